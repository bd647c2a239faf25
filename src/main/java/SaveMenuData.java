/**
 * Holder of SaveMenuScreen (StateFactory.createMenuState). Its per-level arrays are sized for 5
 * levels with 4 entries each.
 */
class SaveMenuData {
   int accum;
   int boxY;
   int boxX;
   /**
    * cursors and menuItems have fixed lengths of 4 and 9; nothing here ties them to menuCount or
    * rowCount.
    */
   int[] cursors = new int[4];
   int[] menuItems = new int[9];
   int boxRowY;
   int titleY;
   int boxWidth;
   int rowGap;
   int slotGap;
   int titleX;
   int queuedKey;
   int menuCount;
   int panelY;
   int hold;
   int boxHeight;
   int panelX;
   int slotTop;
   int menuCursor;
   int panelWidth;
   int stage;
   int centerY;
   int nullFlag;
   int rowCount;
   int helpDepth;
   byte[] qbuf;
   short[] cache;
   byte[] mem;
   byte[] voidBuf;
   byte[] bank;
   FlagRecord anim;
   byte[] encoded;
   Item[] images;
   int centerX;
   int panelHeight;
   int zoom;
   int g_iInfHead;
   int[] g_aiTmpInfLevel = new int[5];
   int[][] g_aiTmpInfWidth = new int[5][4];
   int[][] g_aiTmpInfHeight = new int[5][4];
   /**
    * Each of the 5 * 4 = 20 entries has a fixed 12-char buffer rather than a String, and
    * g_alInfData below holds one long per entry.
    */
   char[][][] g_acInfStatus = new char[5][4][12];
   long[][] g_alInfData = new long[5][4];
   PopupRecord popup;
   String g_sFileName;
   boolean releaseQueued;
   boolean pressQueued;
}
