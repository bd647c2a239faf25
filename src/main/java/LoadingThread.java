/**
 * Repaint driver for the loading screen. It runs while running is true and uses state 2 for
 * loading, 1 for stopping and 0 for finished.
 */
class LoadingThread implements Runnable
{
	static volatile boolean running = false;
	static volatile int state = 0;
	GameCanvas handler;
	static Thread thread;
	/**
	 * Set by start and never cleared: from the first load on, GameCanvas draws the loading text
	 * under every frame.
	 */
	static boolean started = false;
	static int countdown = 5;

	public void start()
	{
		state = 2;
		started = true;
		running = true;
		thread = new Thread(this);
		thread.start();
	}

	public static void stopLoading()
	{
		System.out.println("Loading_Thread.Stop_Loading()");
		// running stays set: the loop counts state 1 down and clears it itself
		state = 1;
	}

	public void run()
	{
		// In state 2 the countdown is held at 5. After stopLoading, six more 150 ms passes run (5
		// down to -1), about 0.9 s of repaints, before the loop ends.
		while(running)
		{
			try
			{
				Common.screen.requestRepaint();
				if(state == 2)
				{
					countdown = 5;
					Thread.sleep(80L);
				}
				else if(state == 1)
				{
					countdown--;
					if(countdown < 0)
					{
						state = 0;
						running = false;
					}
					Thread.sleep(150);
				}
			}
			catch(InterruptedException _ex)
			{
			}
		}

		thread = null;
	}
}
