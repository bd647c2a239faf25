/**
 * RECORD_SIZE is 5 single bytes plus an 18-byte name, which comes to 23.
 */
class ProfileRecord {

    static final int RECORD_SIZE = 23;
    byte mapKind;
    byte baseCount;
    byte frameOffset;
    byte shopType;
    byte linkId;
    String name;

    static ProfileRecord parse(byte[] address, int offset) {
        ProfileRecord instance = new ProfileRecord();
        instance.mapKind = address[offset++];
        instance.baseCount = address[offset++];
        instance.frameOffset = address[offset++];
        instance.shopType = address[offset++];
        instance.linkId = address[offset++];
        instance.name = Common.readString(address, offset, 18);
        offset += 18;

        return instance;
    }
}
