/**
 * A mutable set of int counters for one slot, plus a four-entry stats array and a three by three
 * matrix, both allocated by the constructor.
 */
class SaveSlot
{
    int kind;
    int level;
    int hp;
    int attack;
    int defense;
    int speed;
    int gold;
    int exp;
    int kills;
    int maxHp;
    int timer;
    int extra;
    int depth;
    int itemCount;
    int mana;
    int jumpCount;
    int charge;
    int fleeCount;
    int[] stats;
    int index;
    int levelId;
    int dropRate;
    int stage;
    int[][] matrix;
    boolean isFull;
    boolean isBoss;
    
    SaveSlot() {
        this.stats = new int[4];
        this.matrix = new int[3][3];
    }
}
