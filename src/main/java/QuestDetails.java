/**
 * copy() and writeTo() handle only stats[0..3]. The fifth stat is set only by fromStrings and is
 * never written.
 */
class QuestDetails
{
    /**
     * This matches writeTo: 4 + 12 + 4 + 8 = 28 fixed bytes, and the seven ConfigRows make 56 only
     * if each writes 4 bytes.
     */
    static final int SIZE = 56;
    byte typeId;
    byte goalCount;
    short power;
    ConfigRow[] goals;
    int money;
    int mp;
    int exp;
    byte armor;
    byte weapon;
    byte shield;
    byte elseLabel;
    ConfigRow[] rewardItems;
    short[] stats;
    
    QuestDetails() {
        // Every goal and reward item is pre-filled with a ConfigRow, so copy and parse can write into them
        // without null checks.
        this.goals = new ConfigRow[5];
        this.rewardItems = new ConfigRow[2];
        this.stats = new short[5];
        for (int i = 0; i < this.goals.length; ++i) {
            this.goals[i] = new ConfigRow();
        }
        for (int i = 0; i < this.rewardItems.length; ++i) {
            this.rewardItems[i] = new ConfigRow();
        }
    }
    
    QuestDetails copy() {
        final QuestDetails r = new QuestDetails();
        r.typeId = this.typeId;
        r.goalCount = this.goalCount;
        r.power = this.power;
        for (int i = 0; i < 5; ++i) {
            // Each goal and reward row is replaced by its copy() result instead of being shared.
            r.goals[i] = this.goals[i].copy();
        }
        r.money = this.money;
        r.mp = this.mp;
        r.exp = this.exp;
        r.armor = this.armor;
        r.weapon = this.weapon;
        r.shield = this.shield;
        r.elseLabel = this.elseLabel;
        for (int i = 0; i < 2; ++i) {
            r.rewardItems[i] = this.rewardItems[i].copy();
        }
        // stats[4] is not copied and stays 0 in the copy.
        for (int i = 0; i < 4; ++i) {
            r.stats[i] = this.stats[i];
        }
        return r;
    }
    
    /**
     * Starting from the row after "row", this reads: a header row, five goal rows, one row of
     * seven values, two reward item rows, then one stats row with five values. That is 10 rows in total.
     * Any number that does not parse throws NumberFormatException.
     */
    static QuestDetails fromStrings(final String[][] s, int row) {
        final QuestDetails r = new QuestDetails();
        // The row passed in is skipped; the header is read from the next row.
        ++row;
        // The casts keep only the low bits, so 300 parsed into a byte becomes 44.
        r.typeId = (byte)Integer.parseInt(s[row][0]);
        r.goalCount = (byte)Integer.parseInt(s[row][1]);
        r.power = (short)Integer.parseInt(s[row][2]);
        ++row;
        for (int i = 0; i < 5; ++i) {
            r.goals[i].id = (byte)Integer.parseInt(s[row][0]);
            r.goals[i].count = (byte)Integer.parseInt(s[row][1]);
            r.goals[i].level = (short)Integer.parseInt(s[row][2]);
            ++row;
        }
        // This is the seven-value row: money, mp and exp as full ints, then four equipment bytes.
        r.money = Integer.parseInt(s[row][0]);
        r.mp = Integer.parseInt(s[row][1]);
        r.exp = Integer.parseInt(s[row][2]);
        r.armor = (byte)Integer.parseInt(s[row][3]);
        r.weapon = (byte)Integer.parseInt(s[row][4]);
        r.shield = (byte)Integer.parseInt(s[row][5]);
        r.elseLabel = (byte)Integer.parseInt(s[row][6]);
        ++row;
        for (int i = 0; i < 2; ++i) {
            r.rewardItems[i].id = (byte)Integer.parseInt(s[row][0]);
            r.rewardItems[i].count = (byte)Integer.parseInt(s[row][1]);
            r.rewardItems[i].level = (short)Integer.parseInt(s[row][2]);
            ++row;
        }
        // The stats row needs at least five columns, or ArrayIndexOutOfBoundsException is thrown.
        for (int i = 0; i < 4; ++i) {
            r.stats[i] = (short)Integer.parseInt(s[row][i]);
        }
        r.stats[4] = (short)Integer.parseInt(s[row][4]);
        return r;
    }
    
    /**
     * Returns the position just past the last byte written. The layout is 4 header bytes, then the
     * goals, then 12 bytes of ints, 4 bytes of equipment, the reward items, and 8 bytes of stats.
     */
    int writeTo(final byte[] buf, int pos) {
        buf[pos++] = this.typeId;
        buf[pos++] = this.goalCount;
        // pos is passed by value, so each writeShort and writeInt must be followed by an explicit
        // advance.
        Common.writeShort(this.power, buf, pos);
        pos += 2;
        for (int i = 0; i < 5; ++i) {
            pos = this.goals[i].writeTo(buf, pos);
        }
        Common.writeInt(this.money, buf, pos);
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
            pos = this.rewardItems[j].writeTo(buf, pos);
        }
        // Only four stats are written, 8 bytes in total.
        for (int k = 0; k < 4; ++k) {
            Common.writeShort(this.stats[k], buf, pos);
            pos += 2;
        }
        return pos;
    }
}
