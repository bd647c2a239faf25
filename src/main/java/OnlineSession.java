/**
 * There is no online play: the session is never active, so saving and category 21 stay usable.
 */
class OnlineSession {
   /**
    * This stays false here; setting it to true would block saving and category 21.
    */
   static boolean active = false;
}
