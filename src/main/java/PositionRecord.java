/**
 * Holds an 8-byte record that parse reads and write stores in the same order: two bytes widened
 * without sign, two shorts through Common.readShort and Common.writeShort, then two bytes kept
 * signed (1 + 1 + 2 + 2 + 1 + 1 = 8). copy returns a new record with all six fields set from this
 * one.
 */
class PositionRecord {

    static final int SIZE = 8;
    short category;
    short kind;
    short slot;
    short count;
    byte spriteIndex;
    byte overlayId;

    PositionRecord copy() {
        PositionRecord record = new PositionRecord();
        record.category = category;
        record.kind = kind;
        record.slot = slot;
        record.count = count;
        record.spriteIndex = spriteIndex;
        record.overlayId = overlayId;

        return record;
    }

    static PositionRecord parse(byte[] address, int startOffset) {
        PositionRecord record = new PositionRecord();
        int offset = startOffset;
        record.category = (short) Common.unsignedByte(address[offset++]);
        record.kind = (short) Common.unsignedByte(address[offset++]);
        record.slot = (short) Common.readShort(address, offset);
        offset += 2;
        record.count = (short) Common.readShort(address, offset);
        offset += 2;
        record.spriteIndex = address[offset++];
        record.overlayId = address[offset++];

        return record;
    }

    /**
     * Returns offset + 8, where the next record begins; category and kind keep only their low 8
     * bits, matching the 0 to 255 range parse reads.
     */
    int write(byte[] address, int offset) {
        address[offset++] = (byte) category;
        address[offset++] = (byte) kind;
        Common.writeShort(slot, address, offset);
        offset += 2;
        Common.writeShort(count, address, offset);
        offset += 2;
        address[offset++] = spriteIndex;
        address[offset++] = overlayId;

        return offset;
    }
}
