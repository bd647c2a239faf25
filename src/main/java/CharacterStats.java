/**
 * 20-byte character stat block.
 */
class CharacterStats {
    /**
     * Fields are filled only by parse; in the byte layout each count sits just before its table
     * value.
     */
    int serial;
    int imageCount;
    int imageTable;
    int clipCount;
    int clipTable;
    int frameCount;
    int frameTable;
    int animCount;
    int animTable;

    /**
     * Reads 20 bytes: a 4-byte serial, then eight 16-bit fields widened to 0..65535, so a raw
     * 0xFFFF becomes 65535, not -1. The offset parameter is a local copy, so the caller must
     * advance its own offset by 20.
     */
    static CharacterStats parse(byte[] data, int offset) {
        CharacterStats stats = new CharacterStats();
        stats.serial = Common.readInt(data, offset);
        offset += 4;
        stats.imageCount = Common.unsignedShort((short) Common.readShort(data, offset));
        offset += 2;
        stats.imageTable = Common.unsignedShort((short) Common.readShort(data, offset));
        offset += 2;
        stats.clipCount = Common.unsignedShort((short) Common.readShort(data, offset));
        offset += 2;
        stats.clipTable = Common.unsignedShort((short) Common.readShort(data, offset));
        offset += 2;
        stats.frameCount = Common.unsignedShort((short) Common.readShort(data, offset));
        offset += 2;
        stats.frameTable = Common.unsignedShort((short) Common.readShort(data, offset));
        offset += 2;
        stats.animCount = Common.unsignedShort((short) Common.readShort(data, offset));
        offset += 2;
        stats.animTable = Common.unsignedShort((short) Common.readShort(data, offset));
        offset += 2;
        return stats;
    }
}
