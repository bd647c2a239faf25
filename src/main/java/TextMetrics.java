/**
 * The constructor reads font metrics from GraphicsHelper, so a TextMetrics should only be built
 * once those metrics are available.
 */
class TextMetrics {

    int slotA;
    int lineHeight;
    int doubleSpace;
    int spaceWidth;
    int textHeight;
    int slotB;
    int[] slotOffsets;
    int[] slotSizes;
    int slotC;
    Point[] slotPoints;

    TextMetrics() {
        slotOffsets = new int[3];
        slotSizes = new int[2];
        // The array is allocated but its 12 entries stay null until something fills them.
        slotPoints = new Point[12];
        // This has to be read first, because lineHeight is derived from it.
        textHeight = GraphicsHelper.textHeight();
        // Line height is the text height plus 2 pixels of spacing; for example a 12-pixel font
        // gives a 14-pixel line.
        lineHeight = textHeight + 2;
        spaceWidth = GraphicsHelper.textWidth(" ");
        // For example, a 4-pixel space gives 8.
        doubleSpace = spaceWidth * 2;
    }
}
