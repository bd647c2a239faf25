/**
 * Eight-byte record header parsed from a byte array.
 */
class FrameHeader {
    static final int SIZE = 8;
    int clipIndex;
    short x;
    short y;
    byte tint;
    byte level;

    static FrameHeader parse(byte[] data, int offset) {
        FrameHeader header = new FrameHeader();
        // clipIndex is read as an unsigned 16-bit value, so it stays 0..65535, while x and y
        // keep the sign of their raw shorts.
        header.clipIndex = Common.unsignedShort((short) Common.readShort(data, offset));
        offset += 2;
        header.x = (short) Common.readShort(data, offset);
        offset += 2;
        header.y = (short) Common.readShort(data, offset);
        offset += 2;
        // The two trailing single bytes complete the SIZE of 8 bytes: three 2-byte fields
        // plus tint and level.
        header.tint = data[offset++];
        header.level = data[offset++];
        return header;
    }
}
