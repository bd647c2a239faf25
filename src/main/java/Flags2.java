/**
 * Visibility, activity and count fields.
 */
class Flags2 {
   boolean enabled;
   boolean visible;
   int g_iTypeCent;
   int count;
}
