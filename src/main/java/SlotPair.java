/**
 * Holds two UnitState and two Box objects, all created by the constructor, so both arrays have
 * non-null entries once built.
 */
class SlotPair {

    int intA;
    int intB;
    int intC;
    int intD;
    boolean flagA;
    boolean flagB;
    boolean flagC;
    UnitState[] units;
    Box[] boxes;

    SlotPair() {
        units = new UnitState[2];
        boxes = new Box[2];

        for (int index = 0; index < 2; index++) {
            units[index] = new UnitState();
            boxes[index] = new Box();
        }
    }
}
