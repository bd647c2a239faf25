/**
 * Plain data holder with no behavior.
 */
class ItemEntry {
    String label;
    int width;
    int height;
    int x;
    int y;
    int xOffset;
    int yOffset;
    int flags;
}
