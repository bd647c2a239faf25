/**
 * Holds one fixed-layout record decoded from bytes and can copy its values into a SpriteHeader.
 * The fields take 2 + 1 + 1 + 1 + 1 + 2 bytes, then six shorts and six more shorts: 8 + 12 + 12 =
 * 32, which matches RECORD_SIZE.
 */
class MapRecord {
    static final int RECORD_SIZE = 32;
    short spriteId;
    byte direction;
    byte count;
    int offsetX;
    int offsetY;
    short delay;
    short[] frameIndices = new short[6];
    short[] frameTimes = new short[6];

    /**
     * offset is a local copy, so the caller has to advance its own position by RECORD_SIZE for the
     * next record; offsetX and offsetY come out unsigned, from 0 to 255.
     */
    static MapRecord read(byte[] data, int offset) {
        MapRecord record = new MapRecord();
        record.spriteId = (short)Common.readShort(data, offset);
        offset += 2;
        record.direction = data[offset++];
        record.count = data[offset++];
        record.offsetX = Common.unsignedByte(data[offset++]);
        record.offsetY = Common.unsignedByte(data[offset++]);
        record.delay = (short)Common.readShort(data, offset);
        offset += 2;

        int i;
        for(i = 0; i < record.frameIndices.length; ++i) {
            record.frameIndices[i] = (short)Common.readShort(data, offset);
            offset += 2;
        }

        for(i = 0; i < record.frameIndices.length; ++i) {
            record.frameTimes[i] = (short)Common.readShort(data, offset);
            offset += 2;
        }

        return record;
    }

    /**
     * Copies the fields in order: spriteId to width, direction to kind, count to orientation,
     * offsetX to length, offsetY to byteOffset, and delay to height. The header arrays must not be
     * longer than 6.
     */
    SpriteHeader toStats() {
        SpriteHeader header = new SpriteHeader();
        header.width = this.spriteId;
        header.kind = this.direction;
        header.orientation = this.count;
        header.length = this.offsetX;
        header.byteOffset = this.offsetY;
        header.height = this.delay;

        int i;
        for(i = 0; i < header.xCoords.length; ++i) {
            header.xCoords[i] = this.frameIndices[i];
        }

        for(i = 0; i < header.yCoords.length; ++i) {
            header.yCoords[i] = this.frameTimes[i];
        }

        return header;
    }
}
