/**
 * Plain holder, with no methods, of thirteen ints, a FlagRecord, a byte array and Items.
 */
class LevelRecord {

    int originX;
    int originY;
    int value03;
    int value04;
    int value05;
    int value06;
    int value07;
    int value08;
    int value09;
    int value10;
    int value11;
    int value12;
    int value13;
    FlagRecord flags;
    byte[] bytes;
    Item[] items;
}
