/**
 * The bonuses array is always allocated with eight entries.
 */
class MonsterData
{
    byte kind;
    byte rank;
    byte tier;
    byte rarity;
    int id;
    short count;
    short cost;
    int[] bonuses;
    int owner;
    FlagRecord holder;
    byte[] script;
    Item[] effects;
    int targetId;
    int price;
    short width;
    short height;
    
    MonsterData() {
        this.bonuses = new int[8];
    }
}
