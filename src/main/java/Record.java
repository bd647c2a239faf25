/**
 * Holds a 20-byte record of three ints, one short, two signed bytes and a final int (4 + 4 + 4 + 2
 * + 1 + 1 + 4 = 20), which parse reads and write stores in the same field order, so a change to
 * one must be made in the other.
 */
class Record {

    static final int SIZE = 20;
    int intA;
    int intB;
    int intC;
    short shortA;
    byte byteA;
    byte byteB;
    int intD;

    static Record parse(byte[] address, int offset) {
        Record record = new Record();
        record.intA = Common.readInt(address, offset);
        offset += 4;
        record.intB = Common.readInt(address, offset);
        offset += 4;
        record.intC = Common.readInt(address, offset);
        offset += 4;
        record.shortA = (short) Common.readShort(address, offset);
        offset += 2;
        record.byteA = address[offset++];
        record.byteB = address[offset++];
        record.intD = Common.readInt(address, offset);
        offset += 4;

        return record;
    }

    /**
     * Returns offset + 20; parse returns only the record, so readers advance by SIZE.
     */
    int write(byte[] address, int offset) {
        Common.writeInt(intA, address, offset);
        offset += 4;
        Common.writeInt(intB, address, offset);
        offset += 4;
        Common.writeInt(intC, address, offset);
        offset += 4;
        Common.writeShort(shortA, address, offset);
        offset += 2;
        address[offset++] = byteA;
        address[offset++] = byteB;
        Common.writeInt(intD, address, offset);
        offset += 4;
        return offset;
    }
}
