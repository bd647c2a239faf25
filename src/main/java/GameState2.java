class GameState2
{
	/**
	 * Fixed-length arrays are created empty; their elements stay null until filled elsewhere.
	 */
	Item items[] = new Item[10];
	Item monsters[] = new Item[27];
	Item quests[] = new Item[13];

	Item shops[] = new Item[4];
	 
	byte saveBytes[];
	Item equipment[];
	PositionRecord positions[];
	SaveRecord saves[];
	int slotCount;

	int selectedIndex;
	int newCount;
	int itemCount;

	int lastSlot;
	int pageIndex;

	int timers[] = new int[3];

	int targetIndex;
	int cursor;
	int menuIndex;

	int index;
	int scrollOffset;
	int stepCount;
	int frameIndex;

	int ranges[][] = new int[10][2];

	byte header[] = new byte[4];

	int attemptCount;
	int questIndex;
	int shopIndex;
	int equipIndex;

	int listLength;
	int posX;
	int actionIndex;
	byte rawBytes[];

	int saveIndex;
	/**
	 * Holds 56 BufferPair slots, all null on creation.
	 */
	BufferPair buffers[] =new BufferPair[56];

	String title;
	 
	String label;
	
	String name;
 
	short shortValues[];

	int turnCount;
	int viewMode;
	int bonus;
	 
	int counters[] = new int[2];

	int delay;
	 
	boolean loaded;
	boolean changed;
 
	int posY;
}
