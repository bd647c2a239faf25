/**
 * Plain field holder; both coordinate arrays are created with six entries.
 */
class SpriteHeader {
    short width;
    byte kind;
    byte orientation;
    int length;
    int byteOffset;
    short height;
    short[] xCoords = new short[6];
    short[] yCoords = new short[6];
    int extra;
}
