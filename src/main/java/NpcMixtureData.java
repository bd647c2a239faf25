/**
 * Holder of NpcMixtureState (StateFactory.createResultState): the NPC screen's tabs, lists,
 * cursors and texts.
 */
class NpcMixtureData
{
	/**
	 * Icon slots of 10, 27 and 13 entries, each null until assigned.
	 */
	Item skillIcons[] = new Item[10];
	Item itemIcons[] = new Item[27];
	Item equipIcons[] = new Item[13];

	/**
	 * Four frame slots, each null until assigned.
	 */
	Item buttonFrames[] = new Item[4];
	 
	byte menuBank[];
	Item menuImages[];
	PositionRecord itemList[];
	EquipRecord equipList[];
	int totalCount;

	int listCursor;
	int entryCount;
	int listCount;

	int visibleRows;
	int pageSize;

	int menuKinds[] = new int[4];

	int npcIndex;
	int menuDepth;
	int menuKind;

	int menuCount;
	int scrollTimer;
	int tick;
	int socketCount;

	/**
	 * Ten rows of two ints, all starting at zero.
	 */
	int cursors[][] = new int[10][2];

	byte selectedItems[] = new byte[4];

	int successChance;
	int npcKind;
	int dealPrice;
	int npcRole;

	int shopBase;
	int queuedKey;
	int accentColor;
	byte itemIndices[];

	int activeColor;
	/**
	 * Fifty-six BufferPair slots are allocated with the holder, each null until assigned.
	 */
	BufferPair goods[] =new BufferPair[56];

	String titleText;
	 
	String headerText;
	
	String bodyText;
 
	short pageStarts[];

	int dimColor;
	int brightColor;
	int bonus;
	 
	int sockets[] = new int[2];

	int delay;
	 
	boolean pressQueued;
	boolean releaseQueued;
 
	int posY;
}
