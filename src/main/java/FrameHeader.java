/**
 * Eight-byte record header parsed from a byte array.
 */
class FrameHeader {
    static final int headerSize = 8;
    int frameId;
    short flags;
    short count;
    byte typeCode;
    byte level;

    static FrameHeader parse(byte[] data, int offset) {
        FrameHeader header = new FrameHeader();
        // frameId is read as an unsigned 16-bit value, so it stays 0..65535, while flags and count
        // keep the sign of their raw shorts.
        header.frameId = Common.unsignedShort((short) Common.readShort(data, offset));
        offset += 2;
        header.flags = (short) Common.readShort(data, offset);
        offset += 2;
        header.count = (short) Common.readShort(data, offset);
        offset += 2;
        // The two trailing single bytes complete the headerSize of 8 bytes: three 2-byte fields
        // plus typeCode and level.
        header.typeCode = data[offset++];
        header.level = data[offset++];
        return header;
    }
}
