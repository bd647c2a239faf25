/**
 * Position, size, status and linked record of one entity.
 */
class Entity {
   int layer;
   int timer;
   int width;
   int state;
   int frame;
   int flagsA;
   int lives;
   short speedX;
   short speedY;
   short hitWidth;
   short hitHeight;
   int statFlags;
   BufferPair animation;
   FlagRecord behavior;
}
