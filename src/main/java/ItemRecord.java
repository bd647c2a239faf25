/**
 * Eight-byte item record parsed from a byte array.
 */
class ItemRecord {
    static final int SIZE = 8;
    short frame;
    byte dx;
    byte dy;
    byte delay;
    byte hitAnim;
    byte tint;
    byte spacing;
    byte fillMode;

    static ItemRecord parse(byte[] data, int offset) {
        ItemRecord record = new ItemRecord();
        // frame is widened from an unsigned byte, so it is 0..255 even though it is stored in a
        // short.
        record.frame = (short) Common.unsignedByte(data[offset++]);
        record.dx = data[offset++];
        record.dy = data[offset++];
        record.delay = data[offset++];
        record.hitAnim = data[offset++];
        record.tint = data[offset++];
        record.spacing = data[offset++];
        // Reads exactly SIZE bytes, so data must hold at least offset + 8 bytes.
        record.fillMode = data[offset++];
        return record;
    }
}
