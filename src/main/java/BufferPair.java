/**
 * Holds one EquipRecord and one PositionRecord, both created with the object.
 */
class BufferPair {
    int kind;
    int count;
    EquipRecord equip = new EquipRecord();
    PositionRecord item = new PositionRecord();
}
