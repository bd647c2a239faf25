import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point; the constructor publishes the instance and creates the purchase thread
 * before startApp runs.
 */
public class App_Start extends MIDlet
{
	public static App_Start instance;
	static SmsPurchaseThread smsThread;
	boolean started = false;
	public void pauseApp()
	{
	}


	public void destroyApp(boolean c)
	{
		cleanup();
	}

	public void startApp()
	{
		// startApp can be called again after a pause, so this guard keeps AppRunner from being
		// created twice.
		if(started) return;
		started = true;

		AppRunner.createInstance();
		AppRunner.instance.start2();
	}
	public App_Start()
	{
		instance = this;
		smsThread = new SmsPurchaseThread(this);
	}

	public  void resumeApp()
	{
		System.out.println("resumeApp");
	}
	
	public  void cleanup()
	{
	}
}
