import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point; the constructor publishes the instance and creates the purchase thread
 * before startApp runs.
 */
public class App_Start extends MIDlet
{
	public static App_Start instance;
	static SmsPurchaseThread smsThread;
	static PurchasePopup popup = new PurchasePopup();
	/** The more-games link; its address is the application property MIDlet-Info-URL. */
	static AppData appData = new AppData();
	/** Purchases granted, by kind: 0 and 1 the two mall offers, 2 revive. */
	int[] flags = new int[4];
	/** Mall offer under the cursor (0 or 1), and the purchase mode the mall asked for. */
	int selectedMode;
	int launchMode;
	boolean started = false;

	static class AppData
	{
		AppLink link = new AppLink();
	}

	static class AppLink
	{
		String url;

		String getUrl()
		{
			return url;
		}
	}

	public void pauseApp()
	{
		// Paused like a hidden canvas: sound stops until fire is pressed.
		if (GameCanvas.instance != null)
			GameCanvas.instance.hideNotify();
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
		appData.link.url = getAppProperty("MIDlet-Info-URL");

		AppRunner.createInstance();
		AppRunner.instance.startThread();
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

	/** Draws the two mall offers, one per 20-pixel row from y 129, centred in the mall box. */
	void drawMenu(Graphics g)
	{
		for (int i = 0; i < 2; i++)
		{
			String s = PurchasePopup.names[i];
			GraphicsHelper.drawAlignedText(g, s, 120 - GraphicsHelper.textWidth(s) / 2, 129 + i * 20 + (20 - BitmapFont.instance.glyphHeight) / 2, 0);
		}
	}
}
