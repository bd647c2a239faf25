/**
 * Plain rectangle record holding edges, padding, type and flags; it has no behaviour.
 */
class Box {
   int x;
   int y;
   int width;
   int height;
   int right;
   int bottom;
   int paddingLeft;
   int paddingTop;
   int type;
   int flags;
}
