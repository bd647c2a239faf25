/**
 * SIZE is 1 flag byte plus 12 ints of 4 bytes each, so 1 + 48 = 49.
 */
class FlagRecord {

    static final int SIZE = 49;
    boolean flag;
    int value01;
    int value02;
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

    static FlagRecord parse(byte[] address, int start) {
        FlagRecord instance = new FlagRecord();
        int offset = start;
        // Only a positive byte counts as true, so 0 and any negative byte (0x80 to 0xFF) read as
        // false.
        instance.flag = (address[offset] > 0);
        ++offset;
        // Each int field starts one byte past a multiple of 4, because of the leading flag byte.
        instance.value01 = Common.readInt(address, offset);
        offset += 4;
        instance.value02 = Common.readInt(address, offset);
        offset += 4;
        instance.value03 = Common.readInt(address, offset);
        offset += 4;
        instance.value04 = Common.readInt(address, offset);
        offset += 4;
        instance.value05 = Common.readInt(address, offset);
        offset += 4;
        instance.value06 = Common.readInt(address, offset);
        offset += 4;
        instance.value07 = Common.readInt(address, offset);
        offset += 4;
        instance.value08 = Common.readInt(address, offset);
        offset += 4;
        instance.value09 = Common.readInt(address, offset);
        offset += 4;
        instance.value10 = Common.readInt(address, offset);
        offset += 4;
        instance.value11 = Common.readInt(address, offset);
        offset += 4;
        instance.value12 = Common.readInt(address, offset);
        offset += 4;

        return instance;
    }
}
