/**
 * SIZE is 4 bytes + 2 shorts + 2 longs, which is 4 + 4 + 16 = 24.
 */
class TimedRecord {

    static final int SIZE = 24;
    byte lastBonus;
    byte wins;
    byte played;
    byte grade;
    short losses;
    short draws;
    long time;
    long bestTime;

    /**
     * Returns offset + 24, the position just after the record. The bytes are big-endian and in
     * the order GraphicsHelper.loadPlayerFile reads them back with a DataInputStream.
     */
    int write(byte[] address, int offset) {
        address[offset++] = lastBonus;
        address[offset++] = wins;
        offset = writeBigEndian(losses, 2, address, offset);
        offset = writeBigEndian(draws, 2, address, offset);
        address[offset++] = played;
        address[offset++] = grade;
        offset = writeBigEndian(time, 8, address, offset);
        offset = writeBigEndian(bestTime, 8, address, offset);

        return offset;
    }

    static int writeBigEndian(long value, int size, byte[] address, int offset) {
        for (int i = size - 1; i >= 0; i--) {
            address[offset++] = (byte) (value >> (i * 8));
        }
        return offset;
    }
}
