/**
 * Set by the mall when one of its two offers is confirmed: inSpecialScreen for offer 0,
 * inCutscene for offer 1. GameCanvas opens the purchase popup for it and clears the flag.
 */
class ModeFlags {
   /**
    * These are static, so one pending offer flag is shared by every screen until GameCanvas clears
    * it.
    */
   static boolean inSpecialScreen;
   static boolean inCutscene;
}
