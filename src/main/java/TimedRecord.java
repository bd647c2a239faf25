/**
 * SIZE is 4 bytes + 2 shorts + 2 longs, which is 4 + 4 + 16 = 24.
 */
class TimedRecord {

    static final int SIZE = 24;
    byte byteA;
    byte byteB;
    byte byteC;
    byte byteD;
    short shortA;
    short shortB;
    long longA;
    long longB;

    /**
     * Returns offset + 24, the position just after the record.
     */
    int write(byte[] address, int offset) {
        address[offset++] = byteA;
        address[offset++] = byteB;
        address[offset++] = byteC;
        address[offset++] = byteD;
        Common.writeShort(shortA, address, offset);
        offset += 2;
        Common.writeShort(shortB, address, offset);
        offset += 2;
        Common.writeLong(longA, address, offset);
        offset += 8;
        Common.writeLong(longB, address, offset);
        offset += 8;

        return offset;
    }
}
