/**
 * An item's definition (BattleScene.itemDefs, from GameDataTables.items: number within its
 * category, type, name).
 * 19 bytes: seven single-byte fields followed by a 12-byte name, converted with the platform
 * charset and trimmed.
 */
class ItemDef
{
    static final int RECORD_SIZE = 19;
    byte flags;
    byte kind;
    byte type;
    byte iconIndex;
    byte group;
    byte rank;
    byte tag;
    String name;
    
    /**
     * Reads 19 bytes from pos, so buf must hold pos + 19. No end offset is returned.
     */
    static ItemDef parse(final byte[] buf, int pos) {
        final ItemDef record = new ItemDef();
        // These are signed bytes, so stored values above 127 read as negative.
        record.flags = buf[pos++];
        record.kind = buf[pos++];
        record.type = buf[pos++];
        record.iconIndex = buf[pos++];
        record.group = buf[pos++];
        record.rank = buf[pos++];
        record.tag = buf[pos++];
        final byte[] nameBytes = new byte[12];
        System.arraycopy(buf, pos, nameBytes, 0, 12);
        record.name = new String(nameBytes).trim();
        return record;
    }
}
