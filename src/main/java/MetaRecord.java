/**
 * The fields named cols to layerCount are ints that hold unsigned values from 0 to 255; SIZE is
 * 4 + 4 = 8.
 */
class MetaRecord {

    static final int SIZE = 8;
    int intValue;
    int cols;
    int rows;
    int tilesetCount;
    int layerCount;

    static MetaRecord readFrom(byte[] address, int start) {
        MetaRecord instance = new MetaRecord();
        int offset = start;
        instance.intValue = Common.readInt(address, offset);
        offset += 4;
        instance.cols = Common.unsignedByte(address[offset++]);
        instance.rows = Common.unsignedByte(address[offset++]);
        instance.tilesetCount = Common.unsignedByte(address[offset++]);
        instance.layerCount = Common.unsignedByte(address[offset++]);

        return instance;
    }
}
