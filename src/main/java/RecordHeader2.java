/**
 * SIZE is the number of bytes parse consumes: 2 + 2 + 1 + 1 + 1 + 1 = 8.
 */
class RecordHeader2 {

    static final int SIZE = 8;
    short shortA;
    short shortB;
    int intA;
    int intB;
    byte byteA;
    byte byteB;

    static RecordHeader2 parse(byte[] address, int startOffset) {
        RecordHeader2 header = new RecordHeader2();
        int offset = startOffset;
        header.shortA = (short) Common.readShort(address, offset);
        offset += 2;
        header.shortB = (short) Common.readShort(address, offset);
        offset += 2;
        // These two bytes are widened without sign, so they land in the range 0 to 255, while
        // byteA and byteB keep their sign.
        header.intA = Common.unsignedByte(address[offset++]);
        header.intB = Common.unsignedByte(address[offset++]);
        header.byteA = address[offset++];
        header.byteB = address[offset++];

        return header;
    }
}
