/**
 * RECORD_SIZE is 5 single bytes plus an 18-byte name, which comes to 23.
 */
class ProfileRecord {

    static final int RECORD_SIZE = 23;
    byte byteA;
    byte byteB;
    byte byteC;
    byte byteD;
    byte byteE;
    String name;

    static ProfileRecord parse(byte[] address, int start) {
        ProfileRecord instance = new ProfileRecord();
        int offset = start;
        instance.byteA = address[offset++];
        instance.byteB = address[offset++];
        instance.byteC = address[offset++];
        instance.byteD = address[offset++];
        instance.byteE = address[offset++];
        instance.name = Common.readString(address, offset, 18);
        offset += 18;

        return instance;
    }
}
