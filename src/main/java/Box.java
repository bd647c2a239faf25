/**
 * Rectangle record holding position, size, padding, type and flag fields.
 */
class Box {
   int x;
   int y;
   int width;
   int height;
   int g_iRight;
   int g_iBottom;
   int g_iPaddingLeft;
   int g_iPaddingTop;
   int g_iType;
   int g_iFlags;
}
