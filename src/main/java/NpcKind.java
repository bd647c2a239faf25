/**
 * An NPC kind (GameMap.npcKinds, a row of GameDataTables.npcTable): role (0 trader, 1 crafter,
 * 2 smith, 3 skill master; any other talks only), shop base, frame offset, shop type, link and name.
 * RECORD_SIZE is 5 single bytes plus an 18-byte name, which comes to 23.
 */
class NpcKind {

    static final int RECORD_SIZE = 23;
    byte role;
    byte shopBase;
    byte frameOffset;
    byte shopType;
    byte linkId;
    String name;

    static NpcKind parse(byte[] address, int offset) {
        NpcKind instance = new NpcKind();
        // The five bytes are kept signed, so a stored value above 127 reads back negative.
        instance.role = address[offset++];
        instance.shopBase = address[offset++];
        instance.frameOffset = address[offset++];
        instance.shopType = address[offset++];
        instance.linkId = address[offset++];
        // The name is a fixed 18-byte field starting at offset + 5, after the five single bytes.
        instance.name = Common.readString(address, offset, 18);
        offset += 18;

        return instance;
    }
}
