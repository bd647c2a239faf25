/**
 * Holds one SaveRecord and one PositionRecord, both created with the object.
 */
class BufferPair {
    int index;
    int count;
    SaveRecord primaryBuffer = new SaveRecord();
    PositionRecord secondaryCache = new PositionRecord();
}
