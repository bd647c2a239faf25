/**
 * SIZE adds up the field layout: 4 + 16 + 8 + 1 + 3 + 6 + 2 + 9 + 2 = 51. parse and write must
 * walk the fields in the same order.
 */
class SaveRecord {

    static final int SIZE = 51;
    short shortA;
    short shortB;
    short shortC;
    short shortD;
    String name;
    short[] shortArrayA;
    byte byteA;
    byte[] byteArrayA;
    short[] shortArrayB;
    byte byteB;
    byte byteC;
    short shortE;
    short shortF;
    short shortG;
    short shortH;
    short shortI;
    short shortJ;
    short shortK;
    short shortL;
    short shortM;
    short shortN;

    SaveRecord() {
        shortArrayA = new short[4];
        byteArrayA = new byte[3];
        shortArrayB = new short[3];
    }

    static SaveRecord parse(byte[] address, int startOffset) {
        SaveRecord record = new SaveRecord();
        int offset = startOffset;
        record.shortA = (short) Common.unsignedByte(address[offset++]);
        record.shortB = (short) Common.unsignedByte(address[offset++]);
        record.shortC = (short) Common.unsignedByte(address[offset++]);
        record.shortD = (short) Common.unsignedByte(address[offset++]);
        // Name is stored as a fixed 16-byte field
        byte[] nameBytes = new byte[16];
        System.arraycopy(address, offset, nameBytes, 0, nameBytes.length);
        offset += nameBytes.length;
        // The bytes are decoded with the platform default charset, and trim() strips the padding
        // of 0 bytes and spaces from both ends.
        record.name = new String(nameBytes).trim();
        int index = 0;
        for (; index < 4; ++index) {
            record.shortArrayA[index] = (short) Common.readShort(address, offset);
            offset += 2;
        }
        record.byteA = address[offset++];
        index = 0;
        for (; index < 3; ++index) {
            record.byteArrayA[index] = address[offset++];
        }
        index = 0;
        for (; index < 3; ++index) {
            record.shortArrayB[index] = (short) Common.readShort(address, offset);
            offset += 2;
        }
        record.byteB = address[offset++];
        record.byteC = address[offset++];
        record.shortE = (short) Common.unsignedByte(address[offset++]);
        record.shortF = (short) Common.unsignedByte(address[offset++]);
        record.shortG = (short) Common.unsignedByte(address[offset++]);
        record.shortH = (short) Common.unsignedByte(address[offset++]);
        record.shortI = (short) Common.unsignedByte(address[offset++]);
        record.shortJ = (short) Common.unsignedByte(address[offset++]);
        record.shortK = (short) Common.unsignedByte(address[offset++]);
        record.shortL = (short) Common.unsignedByte(address[offset++]);
        record.shortM = (short) Common.unsignedByte(address[offset++]);
        record.shortN = (short) Common.readShort(address, offset);
        offset += 2;

        return record;
    }

    /**
     * Returns the offset just past the record, which is startOffset + 51.
     */
    int write(byte[] address, int startOffset) {
        int offset = startOffset;
        address[offset++] = (byte) shortA;
        address[offset++] = (byte) shortB;
        address[offset++] = (byte) shortC;
        address[offset++] = (byte) shortD;
        // The 16 name bytes are not cleared first, so bytes already in the buffer stay wherever
        // the name is shorter; a name that encodes to more than 16 bytes would spill over the
        // fields that follow it.
        if (name != null) {
            byte[] nameBytes = name.getBytes();
            System.arraycopy(nameBytes, 0, address, offset, nameBytes.length);
        }
        // The offset always advances by the full 16 bytes, even when the name is null, so the
        // later fields keep their positions.
        offset += 16;
        int index = 0;
        for (; index < 4; ++index) {
            Common.writeShort(shortArrayA[index], address, offset);
            offset += 2;
        }
        address[offset++] = byteA;
        index = 0;
        for (; index < 3; ++index) {
            address[offset++] = byteArrayA[index];
        }
        index = 0;
        for (; index < 3; ++index) {
            Common.writeShort(shortArrayB[index], address, offset);
            offset += 2;
        }
        address[offset++] = byteB;
        address[offset++] = byteC;
        // These fields are read as unsigned bytes, so only values from 0 to 255 survive a write
        // followed by a parse.
        address[offset++] = (byte) shortE;
        address[offset++] = (byte) shortF;
        address[offset++] = (byte) shortG;
        address[offset++] = (byte) shortH;
        address[offset++] = (byte) shortI;
        address[offset++] = (byte) shortJ;
        address[offset++] = (byte) shortK;
        address[offset++] = (byte) shortL;
        address[offset++] = (byte) shortM;
        Common.writeShort(shortN, address, offset);
        offset += 2;
        return offset;
    }

    SaveRecord copy() {
        SaveRecord record = new SaveRecord();
        record.shortA = shortA;
        record.shortB = shortB;
        record.shortC = shortC;
        record.shortD = shortD;
        // This call requires name to be non-null, even though write accepts a null name.
        record.name = name.substring(0);
        int index = 0;
        // The arrays are copied element by element, so the copy shares no array with the original.
        for (; index < 4; ++index) {
            record.shortArrayA[index] = shortArrayA[index];
        }
        record.byteA = byteA;
        index = 0;
        for (; index < 3; ++index) {
            record.byteArrayA[index] = byteArrayA[index];
        }
        index = 0;
        for (; index < 3; ++index) {
            record.shortArrayB[index] = shortArrayB[index];
        }
        record.byteB = byteB;
        record.byteC = byteC;
        record.shortE = shortE;
        record.shortF = shortF;
        record.shortG = shortG;
        record.shortH = shortH;
        record.shortI = shortI;
        record.shortJ = shortJ;
        record.shortK = shortK;
        record.shortL = shortL;
        record.shortM = shortM;
        record.shortN = shortN;

        return record;
    }
}
