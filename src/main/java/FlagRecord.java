/**
 * Decodes a fixed 49-byte block into one flag and twelve ints: a single byte first, then anim
 * through value12, each read as 4 bytes with Common.readInt, giving 1 + 12 * 4 = 49. There is only
 * this reader, and parse returns just the record, so a caller walking a buffer must add SIZE
 * itself.
 */
class FlagRecord {

    static final int SIZE = 49;
    boolean looping;
    int anim;
    int partCount;
    int part;
    int frame;
    int dx;
    int dy;
    int delay;
    int hitAnim;
    int tint;
    int layer;
    int value11;
    int value12;

    static FlagRecord parse(byte[] address, int start) {
        FlagRecord instance = new FlagRecord();
        int offset = start;
        // Any positive byte gives true, while 0 and the bytes 0x80 to 0xFF, which are negative
        // when signed, give false.
        instance.looping = (address[offset] > 0);
        ++offset;
        instance.anim = Common.readInt(address, offset);
        offset += 4;
        instance.partCount = Common.readInt(address, offset);
        offset += 4;
        instance.part = Common.readInt(address, offset);
        offset += 4;
        instance.frame = Common.readInt(address, offset);
        offset += 4;
        instance.dx = Common.readInt(address, offset);
        offset += 4;
        instance.dy = Common.readInt(address, offset);
        offset += 4;
        instance.delay = Common.readInt(address, offset);
        offset += 4;
        instance.hitAnim = Common.readInt(address, offset);
        offset += 4;
        instance.tint = Common.readInt(address, offset);
        offset += 4;
        instance.layer = Common.readInt(address, offset);
        offset += 4;
        instance.value11 = Common.readInt(address, offset);
        offset += 4;
        instance.value12 = Common.readInt(address, offset);
        offset += 4;

        return instance;
    }
}
