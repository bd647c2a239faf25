/**
 * Plain fields for a map object's size, movement, sprite frames and timing, tiles and events.
 */
class MapObject
{
    int width;
    int height;
    FlagRecord body;
    byte state;
    byte direction;
    short moveSpeed;
    ShortRect sprite;
    int frameIndex;
    long lastTime;
    int frameCount;
    int frameDelay;
    byte[] tiles;
    Item[] events;
}
