/**
 * Plain holder for map, camera, player, score and timer values. It has no behaviour, and its three
 * ShortRect fields and four-slot int array are allocated when the object is created.
 */
class SessionData {
    int mapWidth;
    int mapHeight;
    int cameraX;
    int cameraY;
    int tileSize;
    int tileCount;
    int spawnX;
    int spawnY;
    int scrollX;
    int scrollY;
    int selectedIndex;
    short playerLevel;
    short playerLives;
    int score;
    int pageIndex;
    int tickCount;
    ShortRect primaryBuffer = new ShortRect();
    ShortRect secondaryBuffer = new ShortRect();
    ShortRect tertiaryBuffer = new ShortRect();
    int bonusTimer;
    int pauseTimer;
    int stateFlags;
    int[] slotValues = new int[4];
    FlagRecord resourcePool;
    byte[] rawData;
    Item[] objectList;
}
