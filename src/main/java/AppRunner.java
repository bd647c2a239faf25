import java.io.IOException;

import javax.microedition.lcdui.Display;

/**
 * Owns the main loop thread: the first pass does the one-time startup, and every later pass
 * repaints and then sleeps.
 */
public class AppRunner
        implements Runnable {

    App_Start app;
    private Display display;
    GameCanvas canvas;
    public byte state;
    private boolean starting = true;
    public static AppRunner instance;
    int counter = 0;
    /** False while a request to open the more-games link waits for the main loop. */
    public static boolean linkRequestHandled = true;
    static AbstractWidget unitMenu;

    public static final void createInstance() {
        instance = new AppRunner();
    }

    private AppRunner() {
    }

    public void run() {
        // The startup block runs only on the first pass; startThread sets the flag again before it
        // launches a thread.
        if (starting) {
            starting = false;
            startAppCanvas();
            if (GraphicsHelper.queuedKeyRelease == 1) {
            }
            Ticker.instance.onStart();
        }
        do {
            // The casts to int shorten these long memory figures, which is exact only for values
            // below 2^31.
            canvas.totalMemory = (int) Runtime.getRuntime().totalMemory();
            canvas.freeMemory = (int) Runtime.getRuntime().freeMemory();
            canvas.requestRepaint();

            try {
                // Up to splash frame 140 the loop sleeps a fixed 80 ms; after that it sleeps for
                // AbstractWidget.frameDelay milliseconds, which the settings pages may leave below
                // 0 for a moment while they wrap it.
                if (GameCanvas.splash.frame <= 140) {
                    Thread.sleep(80L);
                } else {
                    Thread.sleep(Math.max(0, AbstractWidget.frameDelay));
                }
            } catch (InterruptedException e) {
            }

            canvas.resetRepaint();
            // A false flag asks for the platform link to be opened once
            if (!linkRequestHandled) {
                try {
                    App_Start.instance.platformRequest(App_Start.appData.link.getUrl());
                } catch (Exception e) {
                }

                // The flag is set back to true whether or not the request threw, so the link is
                // attempted only once per request.
                linkRequestHandled = true;
            }
        } while (true);
    }

    /**
     * BitmapFont.instance is assigned before the thread starts, as startAppCanvas, running on that
     * thread, calls load on that instance.
     */
    public final void startThread() {
        starting = true;
        BitmapFont.instance = new BitmapFont();
        new Thread(this).start();
    }

    public final void startAppCanvas() {
        System.out.println("AppRun.Start_App_Canvas() _s");
        state = 0;
        canvas = GameCanvas.getInstance();
        display = Display.getDisplay(App_Start.instance);
        display.setCurrent(canvas);

        try {
            BitmapFont.instance.load("123");
        } catch (IOException e) {
        }
        // the text renderer takes its line height from the font just loaded
        TextRenderer.instance.load("");

        SoundPlayer.instance.update();
        unitMenu = StateFactory.instance.createUnitMenuState();
        unitMenu.init();
        System.out.println("AppRun.Start_App_Canvas() _e");
    }
}
