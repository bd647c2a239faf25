/**
 * 20-byte character stat block.
 */
class CharacterStats {
    int serial;
    int hp;
    int attack;
    int defense;
    int speed;
    int magic;
    int resist;
    int crit;
    int dodge;

    static CharacterStats parse(byte[] data, int offset) {
        CharacterStats stats = new CharacterStats();
        // Reads four bytes for serial, then eight unsigned 16-bit fields: 4 + 8 * 2 = 20 bytes in
        // total.
        stats.serial = Common.readInt(data, offset);
        offset += 4;
        // Every stat is widened as unsigned, so a raw value of 0xFFFF becomes 65535, not -1.
        stats.hp = Common.unsignedShort((short) Common.readShort(data, offset));
        offset += 2;
        stats.attack = Common.unsignedShort((short) Common.readShort(data, offset));
        offset += 2;
        stats.defense = Common.unsignedShort((short) Common.readShort(data, offset));
        offset += 2;
        stats.speed = Common.unsignedShort((short) Common.readShort(data, offset));
        offset += 2;
        stats.magic = Common.unsignedShort((short) Common.readShort(data, offset));
        offset += 2;
        stats.resist = Common.unsignedShort((short) Common.readShort(data, offset));
        offset += 2;
        stats.crit = Common.unsignedShort((short) Common.readShort(data, offset));
        offset += 2;
        stats.dodge = Common.unsignedShort((short) Common.readShort(data, offset));
        offset += 2;
        return stats;
    }
}
