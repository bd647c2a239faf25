/**
 * A save slot's line in the main menu (job, save date, level, play time), stored in "initset".
 * SIZE is 4 bytes + 2 shorts + 2 longs, which is 4 + 4 + 16 = 24.
 */
class SlotSummary {

    static final int SIZE = 24;
    byte job;
    byte month;
    byte played;
    byte level;
    short day;
    short year;
    long playTime;
    long bestTime;

    /**
     * Returns offset + 24, the position just after the record. The bytes are big-endian and in
     * the order GraphicsHelper.loadPlayerFile reads them back with a DataInputStream.
     */
    int write(byte[] address, int offset) {
        address[offset++] = job;
        address[offset++] = month;
        offset = writeBigEndian(day, 2, address, offset);
        offset = writeBigEndian(year, 2, address, offset);
        address[offset++] = played;
        address[offset++] = level;
        // playTime and bestTime take 8 bytes each, the last 16 of the 24.
        offset = writeBigEndian(playTime, 8, address, offset);
        offset = writeBigEndian(bestTime, 8, address, offset);

        return offset;
    }

    /**
     * Only the low size bytes are written and any higher bits are dropped.
     */
    static int writeBigEndian(long value, int size, byte[] address, int offset) {
        for (int i = size - 1; i >= 0; i--) {
            // The highest byte comes first: 258 with size 2 writes 1 and then 2.
            address[offset++] = (byte) (value >> (i * 8));
        }
        return offset;
    }
}
