/**
 * Plain holder of sprite state fields with four spare data slots.
 */
class Sprite {
   int g_iGroup;
   int g_iItem;
   int g_iEntry;
   int g_iEvent;
   int g_iAlarm;
   int g_iTimer;
   int g_iRemain;
   int g_iCount;
   int g_iX;
   int g_iY;
   int g_iDepth;
   int[] g_iData = new int[4];
}
