/**
 * One popup of PopupController (message, yes/no, quantity picker or list).
 * A plain holder with no logic of its own; every field starts at Java's default (0, false or null)
 * until something assigns it.
 */
class PopupRecord {

    String message;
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
    /**
     * quantity and maxQuantity serve only the picker. index holds both the list row and the yes/no
     * answer.
     */
    int quantity;
    int y;
    int maxQuantity;
    int code;
    int animFrame;
    boolean listMode;
    boolean pickerMode;
    boolean hasButtons;
    boolean disabled;
    boolean visible;
    boolean chosen;
    boolean highlighted;
    Item item;
    String text;
}
