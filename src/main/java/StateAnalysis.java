/**
 * Adapter that forwards each widget callback to a differently named handler, so the handler names
 * do not match the events they serve.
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
		onEnter();
	}

	@Override void onPointer(int type, int x, int y)
	{
		onTick(type, x, y);
	}

	@Override void onKey(int key)
	{
		onLoad(key);
	}

	@Override void onKeyRelease(int key)
	{
		onSave(key);
	}

	@Override void handleKeyPress(int action)
	{
		onResize(action);
	}

	@Override void handleKeyRelease(int action)
	{
		onStop(action);
	}

	@Override void tick()
	{
		onUpdate();
	}

	@Override void render()
	{
		onHide2();
	}

	@Override void pause()
	{
		onLeave();
	}

	@Override void resume()
	{
		onResumeState();
	}

	/**
	 * Resets the slot and counter fields and the volume table; it always reports ready.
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

	void onEnter()
	{
	}

	void onTick(int type, int x, int y)
	{
	}

	void onLoad(int key)
	{
	}

	void onSave(int key)
	{
	}

	void onResize(int action)
	{
	}

	void onStop(int action)
	{
	}

	// Leaves the analysis state and switches to the menu state
	void onUpdate()
	{
		System.out.println("Analysis_onProcess()");
		previousWidget = null;
		clearTarget(activeWidget);
		activeWidget = StateFactory.instance.createMenuState();
		activeWidget.init();
	}

	void onHide2()
	{
	}

	void onLeave()
	{
	}

	void onResumeState()
	{
	}
}
