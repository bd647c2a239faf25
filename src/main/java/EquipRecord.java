/**
 * A piece of equipment (BattleScene.equipment), saved with the session.
 * SIZE adds up the field layout: 4 + 16 + 8 + 1 + 3 + 6 + 2 + 9 + 2 = 51. parse and write must
 * walk the fields in the same order.
 */
class EquipRecord {

    static final int SIZE = 51;
    /**
     * Like kind, spriteRow and slotCount, parse fills this from one byte widened without sign, so
     * it holds 0 to 255; write keeps only the low 8 bits, so 300 would be saved and read back as
     * 44.
     */
    short category;
    short kind;
    short spriteRow;
    short slotCount;
    String name;
    short[] statBonuses;
    byte extraTagId;
    byte[] tagIds;
    short[] shortArrayB;
    byte wornSlot;
    byte socketCount;
    short firstSocket;
    short secondSocket;
    short nameTextId;
    short level;
    short currentCount;
    short maxCount;
    short shortK;
    short shortL;
    short shortM;
    short shortN;

    /**
     * Allocates the arrays at the fixed lengths 4, 3 and 3 that parse, write and copy index; name
     * stays null until parse or a caller sets it.
     */
    EquipRecord() {
        statBonuses = new short[4];
        tagIds = new byte[3];
        shortArrayB = new short[3];
    }

    /**
     * Reads 51 bytes from offset, so address needs at least offset + 51 entries; the moved offset
     * is local, and callers must add SIZE themselves to reach the next record.
     */
    static EquipRecord parse(byte[] address, int offset) {
        EquipRecord record = new EquipRecord();
        record.category = (short) Common.unsignedByte(address[offset++]);
        record.kind = (short) Common.unsignedByte(address[offset++]);
        record.spriteRow = (short) Common.unsignedByte(address[offset++]);
        record.slotCount = (short) Common.unsignedByte(address[offset++]);
        // Name is stored as a fixed 16-byte field
        byte[] nameBytes = new byte[16];
        System.arraycopy(address, offset, nameBytes, 0, nameBytes.length);
        offset += nameBytes.length;
        // trim drops the zero padding that write leaves after a short name, but it also drops
        // leading or trailing spaces, so such a name does not come back unchanged.
        record.name = new String(nameBytes).trim();
        int index = 0;
        for (; index < 4; ++index) {
            record.statBonuses[index] = (short) Common.readShort(address, offset);
            offset += 2;
        }
        // extraTagId, tagIds, wornSlot and socketCount keep the byte's sign, so a stored 0xFF
        // reads as -1, unlike the unsigned fields around them.
        record.extraTagId = address[offset++];
        index = 0;
        for (; index < 3; ++index) {
            record.tagIds[index] = address[offset++];
        }
        index = 0;
        for (; index < 3; ++index) {
            record.shortArrayB[index] = (short) Common.readShort(address, offset);
            offset += 2;
        }
        record.wornSlot = address[offset++];
        record.socketCount = address[offset++];
        record.firstSocket = (short) Common.unsignedByte(address[offset++]);
        record.secondSocket = (short) Common.unsignedByte(address[offset++]);
        record.nameTextId = (short) Common.unsignedByte(address[offset++]);
        record.level = (short) Common.unsignedByte(address[offset++]);
        record.currentCount = (short) Common.unsignedByte(address[offset++]);
        record.maxCount = (short) Common.unsignedByte(address[offset++]);
        record.shortK = (short) Common.unsignedByte(address[offset++]);
        record.shortL = (short) Common.unsignedByte(address[offset++]);
        record.shortM = (short) Common.unsignedByte(address[offset++]);
        // shortN fills the last two bytes, offsets 49 and 50 of the record, after the nine single
        // bytes at offsets 40 to 48.
        record.shortN = (short) Common.readShort(address, offset);
        offset += 2;

        return record;
    }

    /**
     * Returns the offset just past the record, which is offset + 51.
     */
    int write(byte[] address, int offset) {
        address[offset++] = (byte) category;
        address[offset++] = (byte) kind;
        address[offset++] = (byte) spriteRow;
        address[offset++] = (byte) slotCount;
        // The 16 name bytes are cleared first, and a longer name is cut at 16 bytes.
        for (int i = 0; i < 16; i++) {
            address[offset + i] = 0;
        }
        if (name != null) {
            // getBytes uses the platform charset; a name that encodes to 20 bytes keeps only its
            // first 16.
            byte[] nameBytes = name.getBytes();
            System.arraycopy(nameBytes, 0, address, offset, Math.min(nameBytes.length, 16));
        }
        offset += 16;
        int index = 0;
        for (; index < 4; ++index) {
            // Shorts are written with Common.writeShort at the same positions where parse calls
            // Common.readShort.
            Common.writeShort(statBonuses[index], address, offset);
            offset += 2;
        }
        address[offset++] = extraTagId;
        index = 0;
        for (; index < 3; ++index) {
            address[offset++] = tagIds[index];
        }
        index = 0;
        for (; index < 3; ++index) {
            Common.writeShort(shortArrayB[index], address, offset);
            offset += 2;
        }
        address[offset++] = wornSlot;
        address[offset++] = socketCount;
        address[offset++] = (byte) firstSocket;
        address[offset++] = (byte) secondSocket;
        address[offset++] = (byte) nameTextId;
        address[offset++] = (byte) level;
        address[offset++] = (byte) currentCount;
        address[offset++] = (byte) maxCount;
        address[offset++] = (byte) shortK;
        address[offset++] = (byte) shortL;
        address[offset++] = (byte) shortM;
        Common.writeShort(shortN, address, offset);
        offset += 2;
        return offset;
    }

    /**
     * Builds a new record with its own statBonuses, tagIds and shortArrayB arrays, so changing the
     * copy's arrays leaves this record as it was; name must not be null, since substring is called
     * on it.
     */
    EquipRecord copy() {
        EquipRecord record = new EquipRecord();
        record.category = category;
        record.kind = kind;
        record.spriteRow = spriteRow;
        record.slotCount = slotCount;
        record.name = name.substring(0);
        int index = 0;
        for (; index < 4; ++index) {
            record.statBonuses[index] = statBonuses[index];
        }
        record.extraTagId = extraTagId;
        index = 0;
        for (; index < 3; ++index) {
            record.tagIds[index] = tagIds[index];
        }
        index = 0;
        for (; index < 3; ++index) {
            record.shortArrayB[index] = shortArrayB[index];
        }
        record.wornSlot = wornSlot;
        record.socketCount = socketCount;
        record.firstSocket = firstSocket;
        record.secondSocket = secondSocket;
        record.nameTextId = nameTextId;
        record.level = level;
        record.currentCount = currentCount;
        record.maxCount = maxCount;
        record.shortK = shortK;
        record.shortL = shortL;
        record.shortM = shortM;
        record.shortN = shortN;

        return record;
    }
}
