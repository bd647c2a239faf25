/**
 * Position, size, status and linked record of one entity.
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
