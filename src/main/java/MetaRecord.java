/**
 * The fields named byteA to byteD are ints that hold unsigned values from 0 to 255; SIZE is 4 + 4
 * = 8.
 */
class MetaRecord {

    static final int SIZE = 8;
    int intValue;
    int byteA;
    int byteB;
    int byteC;
    int byteD;

    static MetaRecord parse(byte[] address, int start) {
        MetaRecord instance = new MetaRecord();
        int offset = start;
        instance.intValue = Common.readInt(address, offset);
        offset += 4;
        instance.byteA = Common.unsignedByte(address[offset++]);
        instance.byteB = Common.unsignedByte(address[offset++]);
        instance.byteC = Common.unsignedByte(address[offset++]);
        instance.byteD = Common.unsignedByte(address[offset++]);

        return instance;
    }
}
