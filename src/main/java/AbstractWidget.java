/**
 * Base of every screen. Ticker drives the active widget: keys go to onKey/onKeyRelease/onPointer,
 * tick runs once per tick and render draws. dispose is where a screen releases what it loaded.
 */
public class AbstractWidget
{
	/** The widget that receives ticks and keys. */
	static AbstractWidget activeWidget;
	/** The widget underneath, restored when an overlay closes. */
	static AbstractWidget previousWidget;
	static AbstractWidget pendingWidget;
	/** The two save slots. */
	static SlotSummary[] saveSlots = new SlotSummary[2];
	/** Frame delay in milliseconds. */
	static int frameDelay;
	static int elseFlag;
	/** Tick counter, incremented by Ticker every tick. */
	static int tickCounter;
	/** Menu to game hand-over: 2 waits a few ticks, 1 starts the game state, 0 idle. */
	static int gameStartStage;
	static int gCounter;
	/** Requested sound track id, -1 for none. */
	static int currentTrack;
	/** Warp point whose map is entered next (index into BattleScene.warpPoints). */
	static int warpPoint;
	/** Warp point of the last town entered, where a defeat sends the player back. */
	static int townWarpPoint;
	/** Half the buffer size, set when a game starts. */
	static int bufferCenterX;
	/**
	 * Half the buffer height, set together with bufferCenterX.
	 */
	static int bufferCenterY;
	/** Ticks per second, set by Ticker from the frame delay. */
	static int ticksPerSecond;
	/** Last key code handed to the widget. */
	static int lastKey;
	static int baseDelay;
	static int pendingAction;

	/** The holder object the subclass casts to its own record type. */
	Object target;

	/**
	 * The base keeps target as given until clearTarget drops it.
	 */
	AbstractWidget(Object target)
	{
		this.target = target;
	}

	/**
	 * The base screen has nothing to load, so its init always succeeds.
	 */
	boolean init()
	{
		return true;
	}

	/**
	 * This and the hooks below do nothing here; a screen overrides only the ones it uses.
	 */
	void dispose()
	{
	}

	void onPointer(int type, int x, int y)
	{
	}

	void onKey(int key)
	{
	}

	void onKeyRelease(int key)
	{
	}

	void handleKeyPress(int key)
	{
	}

	void handleKeyRelease(int key)
	{
	}

	void tick()
	{
	}

	void render()
	{
	}

	void pause()
	{
	}

	void resume()
	{
	}

	/** Drops the widget's holder; its resources must be released before, as release reads the target. */
	void clearTarget(AbstractWidget w)
	{
		w.target = null;
	}
}
