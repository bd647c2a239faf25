/**
 * Plain holder for a label with its size, position, step values and style.
 */
class ItemEntry {
    String label;
    int width;
    int height;
    int x;
    int y;
    int step;
    int stepCount;
    int style;
}
