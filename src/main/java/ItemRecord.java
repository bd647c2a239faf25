/**
 * Eight-byte item record parsed from a byte array.
 */
class ItemRecord {
    static final int SIZE = 8;
    short code;
    byte level;
    byte mode;
    byte kind;
    byte group;
    byte index;
    byte extra;
    byte tail;

    static ItemRecord parse(byte[] data, int offset) {
        ItemRecord record = new ItemRecord();
        // code is widened from an unsigned byte, so it is 0..255 even though it is stored in a
        // short.
        record.code = (short) Common.unsignedByte(data[offset++]);
        record.level = data[offset++];
        record.mode = data[offset++];
        record.kind = data[offset++];
        record.group = data[offset++];
        record.index = data[offset++];
        record.extra = data[offset++];
        // Reads exactly SIZE bytes, so data must hold at least offset + 8 bytes.
        record.tail = data[offset++];
        return record;
    }
}
