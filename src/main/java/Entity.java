/**
 * Position, size, status and linked record of one entity.
 */
class Entity {
   int x;
   int y;
   int z;
   int mode;
   int count;
   int param;
   int life;
   short dx;
   short dy;
   short w;
   short h;
   int statFlags;
   BufferPair entry;
   FlagRecord node;
}
