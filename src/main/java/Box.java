/**
 * Rectangle record holding position, size, padding, type and flag fields.
 */
class Box {
   int g_iLeft;
   int g_iTop;
   int g_iWidth;
   int g_iHeight;
   int g_iRight;
   int g_iBottom;
   int g_iPaddingLeft;
   int g_iPaddingTop;
   int g_iType;
   int g_iFlags;
}
