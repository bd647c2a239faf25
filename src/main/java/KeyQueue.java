/**
 * GameState's target: one queued key press and one queued key release, sharing the key code.
 */
class KeyQueue {
   /**
    * The press and release are queued separately but share the key code in queuedKey.
    */
   boolean pressQueued;
   boolean releaseQueued;
   int g_iTypeCent;
   int queuedKey;
}
