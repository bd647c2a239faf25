/**
 * The fields named kind to checksum are ints that hold unsigned values from 0 to 255; SIZE is 4 + 4
 * = 8.
 */
class MetaRecord {

    static final int SIZE = 8;
    int intValue;
    int kind;
    int flags;
    int version;
    int checksum;

    static MetaRecord readFrom(byte[] address, int start) {
        MetaRecord instance = new MetaRecord();
        int offset = start;
        instance.intValue = Common.readInt(address, offset);
        offset += 4;
        instance.kind = Common.unsignedByte(address[offset++]);
        instance.flags = Common.unsignedByte(address[offset++]);
        instance.version = Common.unsignedByte(address[offset++]);
        instance.checksum = Common.unsignedByte(address[offset++]);

        return instance;
    }
}
