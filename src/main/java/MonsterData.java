/**
 * The quests array is always allocated with eight entries.
 */
class MonsterData
{
    byte kind;
    byte role;
    byte shopType;
    byte rarity;
    int tint;
    short x;
    short y;
    int[] quests;
    int questCount;
    FlagRecord animState;
    byte[] bank;
    Item[] images;
    int targetId;
    int price;
    short width;
    short topY;
    
    MonsterData() {
        this.quests = new int[8];
    }
}
