/**
 * A drawing pen (style and colour, see GraphicsHelper.setStyle), WidgetRenderer's penStyle; the
 * other fields and the four spare data slots are not used.
 */
class Pen {
   int style;
   int color;
   int g_iEntry;
   int g_iEvent;
   int g_iAlarm;
   int g_iTimer;
   int g_iRemain;
   int g_iCount;
   int g_iX;
   int g_iY;
   int g_iDepth;
   /**
    * These four ints are allocated with every Pen even though nothing reads them.
    */
   int[] g_iData = new int[4];
}
