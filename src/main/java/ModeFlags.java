/**
 * Set by the mall when one of its two offers is confirmed: firstOfferConfirmed for offer 0,
 * secondOfferConfirmed for offer 1. GameCanvas opens the purchase popup for it and clears the flag.
 */
class ModeFlags {
   static boolean firstOfferConfirmed;
   static boolean secondOfferConfirmed;
}
