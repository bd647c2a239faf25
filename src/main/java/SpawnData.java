/**
 * Spawn or trigger data. GameState.pressKey compares minLevel/maxLevel with tile coordinates.
 */
class SpawnData
{
    int startX;
    int startY;
    short endX;
    short endY;
    short minLevel;
    short maxLevel;
    short spawnCount;
    int interval;
    int delay;
    int timeout;
    FlagRecord sprite;
}
