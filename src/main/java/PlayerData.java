/**
 * copy() and writeTo() handle only stats[0..3]. The fifth stat is set only by fromStrings and is
 * never written.
 */
class PlayerData
{
    static final int SIZE = 56;
    byte typeId;
    byte targetCount;
    short power;
    ConfigRow[] targets;
    int hp;
    int mp;
    int exp;
    byte armor;
    byte weapon;
    byte shield;
    byte elseLabel;
    ConfigRow[] skills;
    short[] stats;
    
    PlayerData() {
        // Every slot and skill is pre-filled with a ConfigRow, so copy and parse can write into them
        // without null checks.
        this.targets = new ConfigRow[5];
        this.skills = new ConfigRow[2];
        this.stats = new short[5];
        for (int i = 0; i < this.targets.length; ++i) {
            this.targets[i] = new ConfigRow();
        }
        for (int i = 0; i < this.skills.length; ++i) {
            this.skills[i] = new ConfigRow();
        }
    }
    
    PlayerData copy() {
        final PlayerData r = new PlayerData();
        r.typeId = this.typeId;
        r.targetCount = this.targetCount;
        r.power = this.power;
        for (int i = 0; i < 5; ++i) {
            r.targets[i] = this.targets[i].copy();
        }
        r.hp = this.hp;
        r.mp = this.mp;
        r.exp = this.exp;
        r.armor = this.armor;
        r.weapon = this.weapon;
        r.shield = this.shield;
        r.elseLabel = this.elseLabel;
        for (int i = 0; i < 2; ++i) {
            r.skills[i] = this.skills[i].copy();
        }
        for (int i = 0; i < 4; ++i) {
            r.stats[i] = this.stats[i];
        }
        return r;
    }
    
    /**
     * Starting from the row after "row", this reads: a header row, five slot rows, one row of
     * seven values, two skill rows, then one stats row with five values. That is 10 rows in total.
     * Any number that does not parse throws NumberFormatException.
     */
    static PlayerData fromStrings(final String[][] s, int row) {
        final PlayerData r = new PlayerData();
        ++row;
        r.typeId = (byte)Integer.parseInt(s[row][0]);
        r.targetCount = (byte)Integer.parseInt(s[row][1]);
        r.power = (short)Integer.parseInt(s[row][2]);
        ++row;
        for (int i = 0; i < 5; ++i) {
            r.targets[i].id = (byte)Integer.parseInt(s[row][0]);
            r.targets[i].count = (byte)Integer.parseInt(s[row][1]);
            r.targets[i].level = (short)Integer.parseInt(s[row][2]);
            ++row;
        }
        r.hp = Integer.parseInt(s[row][0]);
        r.mp = Integer.parseInt(s[row][1]);
        r.exp = Integer.parseInt(s[row][2]);
        r.armor = (byte)Integer.parseInt(s[row][3]);
        r.weapon = (byte)Integer.parseInt(s[row][4]);
        r.shield = (byte)Integer.parseInt(s[row][5]);
        r.elseLabel = (byte)Integer.parseInt(s[row][6]);
        ++row;
        for (int i = 0; i < 2; ++i) {
            r.skills[i].id = (byte)Integer.parseInt(s[row][0]);
            r.skills[i].count = (byte)Integer.parseInt(s[row][1]);
            r.skills[i].level = (short)Integer.parseInt(s[row][2]);
            ++row;
        }
        for (int i = 0; i < 4; ++i) {
            r.stats[i] = (short)Integer.parseInt(s[row][i]);
        }
        r.stats[4] = (short)Integer.parseInt(s[row][4]);
        return r;
    }
    
    /**
     * Returns the position just past the last byte written. The layout is 4 header bytes, then the
     * targets, then 12 bytes of ints, 4 bytes of equipment, the skills, and 8 bytes of stats.
     */
    int writeTo(final byte[] buf, int pos) {
        buf[pos++] = this.typeId;
        buf[pos++] = this.targetCount;
        Common.writeShort(this.power, buf, pos);
        pos += 2;
        for (int i = 0; i < 5; ++i) {
            pos = this.targets[i].writeTo(buf, pos);
        }
        Common.writeInt(this.hp, buf, pos);
        pos += 4;
        Common.writeInt(this.mp, buf, pos);
        pos += 4;
        Common.writeInt(this.exp, buf, pos);
        pos += 4;
        buf[pos++] = this.armor;
        buf[pos++] = this.weapon;
        buf[pos++] = this.shield;
        buf[pos++] = this.elseLabel;
        for (int j = 0; j < 2; ++j) {
            pos = this.skills[j].writeTo(buf, pos);
        }
        for (int k = 0; k < 4; ++k) {
            Common.writeShort(this.stats[k], buf, pos);
            pos += 2;
        }
        return pos;
    }
}
