/**
 * A door or event tile of GameMap.effects. GameState.pressKey compares col/row with tile coordinates.
 */
class SpawnData
{
    int startX;
    int targetWarp;
    short x;
    short y;
    short col;
    short row;
    short kind;
    int npcKind;
    int script;
    int timeout;
    FlagRecord animState;
}
