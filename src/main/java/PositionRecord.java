/**
 * SIZE counts 8 bytes: 1 + 1 + 2 + 2 + 1 + 1. parse and write must keep the same field order for a
 * record to survive a round trip.
 */
class PositionRecord {

    static final int SIZE = 8;
    short frameId;
    short value;
    short slot;
    short entryCount;
    byte spriteIndex;
    byte overlayId;

    PositionRecord copy() {
        PositionRecord record = new PositionRecord();
        record.frameId = frameId;
        record.value = value;
        record.slot = slot;
        record.entryCount = entryCount;
        record.spriteIndex = spriteIndex;
        record.overlayId = overlayId;

        return record;
    }

    static PositionRecord parse(byte[] address, int startOffset) {
        PositionRecord record = new PositionRecord();
        int offset = startOffset;
        // Both of these fields are read as unsigned bytes (0 to 255) and written back as their low
        // byte, so any value above 255 is cut when written.
        record.frameId = (short) Common.unsignedByte(address[offset++]);
        record.value = (short) Common.unsignedByte(address[offset++]);
        record.slot = (short) Common.readShort(address, offset);
        offset += 2;
        record.entryCount = (short) Common.readShort(address, offset);
        offset += 2;
        record.spriteIndex = address[offset++];
        record.overlayId = address[offset++];

        return record;
    }

    /**
     * Returns the offset just past the written bytes, which is offset + 8, so calls can be
     * chained.
     */
    int write(byte[] address, int offset) {
        address[offset++] = (byte) frameId;
        address[offset++] = (byte) value;
        Common.writeShort(slot, address, offset);
        offset += 2;
        Common.writeShort(entryCount, address, offset);
        offset += 2;
        address[offset++] = spriteIndex;
        address[offset++] = overlayId;

        return offset;
    }
}
