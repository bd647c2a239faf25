/**
 * Holder of UnitMenuState: per-tab cursors, the loaded icon frames, the list being shown and the
 * open popup. The statics keep the menu depth and the current tab between visits.
 */
class UnitMenuData
{
	/** Menu depth. */
	static int menuDepth;
	/** Length of the list shown (topic count in help). */
	static int listLength;
	/** Visible rows. */
	static int visibleRows;
	/** Current tab, 0..5. */
	static int currentTab;
	/** Previous tab. */
	static int previousTab;
	static int frameCount;
	static int LAST_CHAR;

	/**
	 * These are fixed sizes: 4 button frames, 27 item, 13 equipment and 10 skill icons. Entries
	 * stay null until loaded.
	 */
	Item buttonFrames[] = new Item[4];
	Item itemIcons[] = new Item[27];
	Item equipIcons[] = new Item[13];
	Item skillIcons[] = new Item[10];

	/**
	 * These arrays stay null until something assigns them, so check them before use.
	 */
	byte menuBank[];
	Item menuImages[];
	PositionRecord itemList[];
	EquipRecord equipList[];

	/** Cursor and top row of each menu level. */
	int gridCells[][] = new int[10][2];

	/** -1 marks a closed slot. */
	int caseBuffer[] = new int[4];
	int sockets[] = new int[2];
	short pageStarts[];

	PopupRecord currentPopup;

	String title;
	String keyName;
	String resourceName;
	String elseLabel;

	boolean enabled;
	boolean voidFlag;

	/** Page shown and page count. */
	int page;
	int pageCount;
	/** Entry count of the list. */
	int listCount;
	int entryCount;
	int zoomLevel;
	int socketCount;
	/** Queued key code. */
	int queuedKey;
	int delay;
	int yOffset;
	int lineSpacing;

	/** Packed RGB colours: the panel, dim and bright text, and the text colour in use. */
	int panelColor;
	int dimColor;
	int brightColor;
	int textColor;
}
