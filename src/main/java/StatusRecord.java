/**
 * A plain holder with no logic of its own; every field starts at Java's default (0, false or null)
 * until something assigns it.
 */
class StatusRecord {

    String scrollObj;
    int height;
    int mode;
    int style;
    int textY;
    int width;
    int entryCount;
    int group;
    int iconSize;
    int iconWidth;
    int id;
    int index;
    int posX;
    int posY;
    int scroll;
    int y;
    int maxCursor;
    int code;
    int animFrame;
    boolean focused;
    boolean pressed;
    boolean bold;
    boolean disabled;
    boolean visible;
    boolean hidden;
    boolean highlighted;
    Item item;
    String text;
}
