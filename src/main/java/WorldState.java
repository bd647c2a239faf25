/**
 * The constructor fills only tints and the ShortRect fields, so every bounds, bodyBox, attackBox and
 * animFrames entry is non-null once the object is built.
 */
class WorldState {

    int posX;
    int posY;
    int prevX;
    int prevY;
    int facing;
    ShortRect bounds;
    ShortRect bodyBox;
    ShortRect attackBox;
    ShortRect[] animFrames;
    int action;
    int pendingAction;
    int phase;
    int mode;
    int kind;
    int behavior;
    int shape;
    int timer;
    int wait;
    int lastTargetX;
    int lastTargetY;
    int targetX;
    int targetY;
    int moveTargetX;
    int moveTargetY;
    int rangeLeft;
    int rangeRight;
    int lineY;
    int speedShift;
    int speedBase;
    int onGround;
    int baseGround;
    int animSelect;
    int tintIndex;
    int condition;
    int conditionTimer;
    int stunTimer;
    int effectTimer;
    int conditionOffset;
    int conditionSlot;
    int hp;
    int maxHp;
    int expReward;
    int level;
    int type;
    int group;
    int statsRow;
    int index;
    int icon;
    int cooldownBase;
    int pendingScene;
    int resetMode;
    int groupFlag;
    int aggroCheck;
    int dirState;
    int bobOffset;
    int colorVal;
    int damageAttr;
    int damageValue;
    int flagBits;
    int maxSteps;
    int statA;
    int statC;
    int statD;
    int statE;
    int statF;
    int statG;
    byte attackBoxCount;
    byte bodyBoxCount;
    byte savedBehavior;
    byte savedMode;
    boolean alerted;
    boolean alive;
    boolean holdAnim;
    boolean spawned;
    byte savedShape;
    byte savedTimer;
    boolean flagE;
    byte byteG;
    int statH;
    /**
     * animState, bank, images and loot are not created by the constructor and stay null
     * until something assigns them.
     */
    FlagRecord animState;
    byte[] bank;
    Item[] images;
    BufferPair loot;
    int statI;
    int statJ;
    int field66;
    int[] tints;

    WorldState() {
        tints = new int[4];
        bounds = new ShortRect();
        bodyBox = new ShortRect();
        attackBox = new ShortRect();
        // There are 4 entries, the same length as tints.
        animFrames = new ShortRect[4];
        for (int index = 0; index < animFrames.length; index++) {
            animFrames[index] = new ShortRect();
        }
    }
}
