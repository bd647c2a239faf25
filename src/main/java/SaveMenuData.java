/**
 * Holder of SaveMenuScreen (StateFactory.createMenuState). Its per-level arrays are sized for 5
 * levels with 4 entries each.
 */
class SaveMenuData {
   int accum;
   int boxY;
   int boxX;
   int[] steps = new int[4];
   int[] menuItems = new int[9];
   int boxRowY;
   int charIndex;
   int boxWidth;
   int rowGap;
   int slotGap;
   int elseIndex;
   int flag;
   int menuCount;
   int panelY;
   int hold;
   int boxHeight;
   int panelX;
   int slotTop;
   int menuCursor;
   int panelWidth;
   int stage;
   int newFlag;
   int nullFlag;
   int rowCount;
   int tempo;
   byte[] qbuf;
   short[] cache;
   byte[] mem;
   byte[] voidBuf;
   byte[] bank;
   FlagRecord anim;
   byte[] encoded;
   Item[] images;
   int tryCount;
   int panelHeight;
   int zoom;
   int g_iInfHead;
   int[] g_aiTmpInfLevel = new int[5];
   int[][] g_aiTmpInfWidth = new int[5][4];
   int[][] g_aiTmpInfHeight = new int[5][4];
   /**
    * Each status text holds at most 12 characters.
    */
   char[][][] g_acInfStatus = new char[5][4][12];
   /**
    * One long is kept for each level and entry.
    */
   long[][] g_alInfData = new long[5][4];
   PopupRecord cfg;
   String g_sFileName;
   boolean bFlag;
   boolean longFlag;
}
