/**
 * SIZE is the number of bytes parse consumes: 2 + 2 + 1 + 1 + 1 + 1 = 8.
 */
class RecordHeader2 {

    static final int SIZE = 8;
    short srcX;
    short srcY;
    int width;
    int height;
    byte image;
    byte byteB;

    static RecordHeader2 parse(byte[] address, int startOffset) {
        RecordHeader2 header = new RecordHeader2();
        int offset = startOffset;
        header.srcX = (short) Common.readShort(address, offset);
        offset += 2;
        header.srcY = (short) Common.readShort(address, offset);
        offset += 2;
        // These two bytes are widened without sign, so they land in the range 0 to 255, while
        // image and byteB keep their sign.
        header.width = Common.unsignedByte(address[offset++]);
        header.height = Common.unsignedByte(address[offset++]);
        header.image = address[offset++];
        header.byteB = address[offset++];

        return header;
    }
}
