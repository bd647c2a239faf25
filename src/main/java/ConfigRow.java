/**
 * Reads the row's columns as id, count, level, in that order.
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
}
