/**
 * The constructor fills only counts and the ShortRect fields, so every rectA, rectB, rectC and
 * rectArray entry is non-null once the object is built.
 */
class WorldState {

    int field01;
    int field02;
    int field03;
    int field04;
    int field05;
    ShortRect rectA;
    ShortRect rectB;
    ShortRect rectC;
    ShortRect[] rectArray;
    int field06;
    int field07;
    int field08;
    int field09;
    int field10;
    int field11;
    int field12;
    int field13;
    int field14;
    int field15;
    int field16;
    int field17;
    int field18;
    int field19;
    int field20;
    int field21;
    int field22;
    int field23;
    int field24;
    int field25;
    int field26;
    int field27;
    int field28;
    int field29;
    int field30;
    int field31;
    int field32;
    int field33;
    int field34;
    int field35;
    int field36;
    int field37;
    int field38;
    int field39;
    int field40;
    int field41;
    int field42;
    int field43;
    int field44;
    int field45;
    int field46;
    int field47;
    int field48;
    int field49;
    int field50;
    int field51;
    int field52;
    int field53;
    int field54;
    int field55;
    int field56;
    int field57;
    int field58;
    int field59;
    int field60;
    int field61;
    int field62;
    byte byteA;
    byte byteB;
    byte byteC;
    byte byteD;
    boolean flagA;
    boolean flagB;
    boolean flagC;
    boolean flagD;
    byte byteE;
    byte byteF;
    boolean flagE;
    byte byteG;
    int field63;
    /**
     * flagRecord, bytes, items and pairBuffer are not created by the constructor and stay null
     * until something assigns them.
     */
    FlagRecord flagRecord;
    byte[] bytes;
    Item[] items;
    BufferPair pairBuffer;
    int field64;
    int field65;
    int field66;
    int[] counts;

    WorldState() {
        counts = new int[4];
        rectA = new ShortRect();
        rectB = new ShortRect();
        rectC = new ShortRect();
        // There are 4 entries, the same length as counts.
        rectArray = new ShortRect[4];
        for (int index = 0; index < rectArray.length; index++) {
            rectArray[index] = new ShortRect();
        }
    }
}
