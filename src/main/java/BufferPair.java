/**
 * Holds one EquipRecord and one PositionRecord, both created with the object.
 */
class BufferPair {
    int index;
    int count;
    EquipRecord primaryBuffer = new EquipRecord();
    PositionRecord secondaryCache = new PositionRecord();
}
