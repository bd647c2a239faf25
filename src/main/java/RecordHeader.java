/**
 * An eight-byte record read through Common's readers as an int imageId, then two shorts, columns
 * and extra; parse takes buf and a start offset.
 */
class RecordHeader
{
    static final int RECORD_SIZE = 8;
    int imageId;
    short columns;
    short extra;
    
    static RecordHeader parse(final byte[] buf, int pos) {
        final RecordHeader record = new RecordHeader();
        record.imageId = Common.readInt(buf, pos);
        pos += 4;
        record.columns = (short)Common.readShort(buf, pos);
        pos += 2;
        record.extra = (short)Common.readShort(buf, pos);
        pos += 2;
        return record;
    }
}
