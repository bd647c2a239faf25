/**
 * Holder of SaveMenuScreen (StateFactory.createMenuState). Its per-level arrays are sized for 5
 * levels with 4 entries each.
 */
class SaveMenuData {
   int accum;
   int alpha;
   int bands;
   int[] steps = new int[4];
   int[] gotoTable = new int[9];
   int byteCount;
   int charIndex;
   int depth;
   int doCount;
   int echo;
   int elseIndex;
   int flag;
   int frames;
   int gain;
   int hold;
   int ifFlag;
   int index;
   int intCount;
   int jumpCount;
   int kind;
   int lineCount;
   int newFlag;
   int nullFlag;
   int rate;
   int tempo;
   byte[] qbuf;
   short[] cache;
   byte[] mem;
   byte[] voidBuf;
   byte[] xBuf;
   FlagRecord unit;
   byte[] encoded;
   Item[] caseList;
   int tryCount;
   int volume;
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
