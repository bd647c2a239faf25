/**
 * Reads the row's columns as id, count, level, in that order. As a quest goal or reward item it is
 * written as 4 bytes.
 */
class ConfigRow
{
    static final int RECORD_SIZE = 4;
    int id;
    short level;
    int count;
    
    static ConfigRow parse(final String[][] s, final int row) {
        final ConfigRow r = new ConfigRow();
        r.id = Integer.parseInt(s[row][0]);
        r.count = Integer.parseInt(s[row][1]);
        r.level = (short)Integer.parseInt(s[row][2]);
        return r;
    }

    ConfigRow copy() {
        final ConfigRow r = new ConfigRow();
        r.id = this.id;
        r.count = this.count;
        r.level = this.level;
        return r;
    }

    int writeTo(final byte[] buf, int pos) {
        buf[pos++] = (byte)this.id;
        buf[pos++] = (byte)this.count;
        Common.writeShort(this.level, buf, pos);
        return pos + 2;
    }
}
