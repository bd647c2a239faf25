/**
 * Script playback state. Its per-level arrays are sized for 5 levels with 4 entries each.
 */
class PlayerState {
   int g_iBufferSize;
   int g_iRepeatCount;
   int g_iOperanLength;
   int[] g_aiParamLength = new int[4];
   int[] g_aiParamCount = new int[9];
   int g_iPlayTime;
   int g_iIfOffset;
   int g_iIfType;
   int g_iIfNudge;
   int g_iIfHasElse;
   int g_iPlayFileID;
   int g_iPlayLoop;
   int g_iComLength;
   int g_iComTarget;
   int g_iComParamCount;
   int g_iComParamIndexCount;
   int g_iComParamStrCount;
   int g_iInfShow;
   int g_iInfBuffer;
   int g_iInfPlace;
   int g_iInfOffset;
   int g_iInfSize;
   int g_iComboSize;
   int protect;
   int state;
   byte[] g_aiComboData;
   short[] g_aiScript;
   byte[] g_aiMemBlock;
   byte[] g_aiUnitBackup;
   byte[] g_aiImageMirror;
   FlagRecord g_ptrComboState;
   byte[] g_aiComboBackup;
   Item[] head;
   int g_iPartGage;
   int g_iPartMax;
   int g_iFlagInf;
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
   StatusRecord g_PCurrentStatus;
   String g_sFileName;
   boolean g_bPlayComVoice;
   boolean g_bIsPlayingVoice;
}
