/**
 * The first state Ticker starts: init resets the counters and the volume table, and the first tick
 * switches to the menu state. Each widget callback forwards to a handler named for it.
 */
public class StateAnalysis extends AbstractWidget
{

	public StateAnalysis(Object p)
	{
		super(p);
	}

	@Override boolean init()
	{
		return onInit();
	}

	@Override void dispose()
	{
		onRelease();
	}

	@Override void onPointer(int type, int x, int y)
	{
		onPointerEvent(type, x, y);
	}

	@Override void onKey(int key)
	{
		onKeyDown(key);
	}

	@Override void onKeyRelease(int key)
	{
		onKeyUp(key);
	}

	@Override void handleKeyPress(int key)
	{
		onQueuedKeyDown(key);
	}

	@Override void handleKeyRelease(int key)
	{
		onQueuedKeyUp(key);
	}

	@Override void tick()
	{
		onProcess();
	}

	@Override void render()
	{
		onDraw();
	}

	@Override void pause()
	{
		onPause();
	}

	@Override void resume()
	{
		onResume();
	}

	/**
	 * Resets the tick counter, the game start stage and the volume table; it always reports ready.
	 */
	boolean onInit()
	{
		System.out.println("StateAnalysis.Analysis_onInit() _s");
		tickCounter = 0;
		gameStartStage = 0;
		SoundPlayer.instance.initVolumeTable();
		System.out.println("StateAnalysis.Analysis_onInit() _e");
		return true;
	}

	void onRelease()
	{
	}

	void onPointerEvent(int type, int x, int y)
	{
	}

	void onKeyDown(int key)
	{
	}

	void onKeyUp(int key)
	{
	}

	void onQueuedKeyDown(int key)
	{
	}

	void onQueuedKeyUp(int key)
	{
	}

	// Leaves the analysis state and switches to the menu state
	void onProcess()
	{
		System.out.println("Analysis_onProcess()");
		previousWidget = null;
		clearTarget(activeWidget);
		activeWidget = StateFactory.instance.createMenuState();
		activeWidget.init();
	}

	void onDraw()
	{
	}

	void onPause()
	{
	}

	void onResume()
	{
	}
}
