/**
 * One map object of GameMap.mapObjects: its kind, movement, position, animation and loot.
 */
class Entity {
   int kind;
   int moveType;
   int drawGroup;
   int tint;
   int anim;
   int facing;
   int lives;
   short x;
   short y;
   short minX;
   short maxX;
   int statFlags;
   BufferPair loot;
   FlagRecord animState;
}
