/**
 * SIZE counts 8 bytes: 1 + 1 + 2 + 2 + 1 + 1. parse and write must keep the same field order for a
 * record to survive a round trip.
 */
class PositionRecord {

    static final int SIZE = 8;
    short shortA;
    short shortB;
    short shortC;
    short shortD;
    byte byteA;
    byte byteB;

    PositionRecord copy() {
        PositionRecord record = new PositionRecord();
        record.shortA = shortA;
        record.shortB = shortB;
        record.shortC = shortC;
        record.shortD = shortD;
        record.byteA = byteA;
        record.byteB = byteB;

        return record;
    }

    static PositionRecord parse(byte[] address, int startOffset) {
        PositionRecord record = new PositionRecord();
        int offset = startOffset;
        // Both of these fields are read as unsigned bytes (0 to 255) and written back as their low
        // byte, so any value above 255 is cut when written.
        record.shortA = (short) Common.unsignedByte(address[offset++]);
        record.shortB = (short) Common.unsignedByte(address[offset++]);
        record.shortC = (short) Common.readShort(address, offset);
        offset += 2;
        record.shortD = (short) Common.readShort(address, offset);
        offset += 2;
        record.byteA = address[offset++];
        record.byteB = address[offset++];

        return record;
    }

    /**
     * Returns the offset just past the written bytes, which is offset + 8, so calls can be
     * chained.
     */
    int write(byte[] address, int offset) {
        address[offset++] = (byte) shortA;
        address[offset++] = (byte) shortB;
        Common.writeShort(shortC, address, offset);
        offset += 2;
        Common.writeShort(shortD, address, offset);
        offset += 2;
        address[offset++] = byteA;
        address[offset++] = byteB;

        return offset;
    }
}
