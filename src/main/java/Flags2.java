/**
 * Visibility, activity and count fields.
 */
class Flags2 {
   boolean isACtive;
   boolean isVisible;
   int g_iTypeCent;
   int g_iContCount;
}
