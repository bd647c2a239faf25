public class Ticker {

    static Ticker instance = new Ticker();
    long lastTime;
    long elapsed;
    boolean paused = false;
    boolean gameOver = false;

    /**
     * If the factory returns null, nothing is set up, and later calls that use activeWidget would
     * fail.
     */
    void onStart() {
        AbstractWidget next = StateFactory.instance.createAnalysisState();
        if (next == null) {
            System.out.println("app start error!!");
            return;
        }
        AbstractWidget.activeWidget = next;
        AbstractWidget.activeWidget.init();
        AbstractWidget.frameDelay = 50;
        AbstractWidget.ticksPerSecond = 1000 / AbstractWidget.frameDelay;
        AbstractWidget.gCounter = 10;
        GraphicsHelper.setFrameDelay(AbstractWidget.frameDelay);
    }

    /**
     * Kind 1 is passed to onKey and kind 2 to onKeyRelease, and each of these also records the
     * code in lastKey; every other kind goes to onPointer.
     */
    void handleInput(int kind, int code, int extra) {
        switch (kind) {
            case 1:
                AbstractWidget.activeWidget.onKey(code);
                AbstractWidget.lastKey = code;
                break;
            case 2:
                AbstractWidget.activeWidget.onKeyRelease(code);
                AbstractWidget.lastKey = code;
                break;
            default:
                AbstractWidget.activeWidget.onPointer(kind, code, extra);
                break;
        }
        // Only kind 1 reaches the hotkeys: '0' switches paused on and off, and '9' sets gameOver
        // only while paused.
        switch (kind) {
            case 1:
                switch (code) {
                    case '0':
                        if (paused) {
                            paused = false;
                            return;
                        }
                        paused = true;
                        return;
                    case '9':
                        if (paused) {
                            gameOver = true;
                        }
                        return;
                }
                break;
        }
    }

    /**
     * The steps run in a fixed order: at most one queued key is handled, softKeysSet is cleared
     * before updateState so the screen can set its soft key labels during the tick, and drawing is
     * skipped while LoadingThread is running.
     */
    void onTick() {
        if (GraphicsHelper.takeKeyPress()) {
            GameCanvas.instance.dispatchKey(1, GraphicsHelper.getQueuedKeyPress());
        } else if (GraphicsHelper.takeKeyRelease()) {
            GameCanvas.instance.dispatchKey(2, GraphicsHelper.getQueuedKeyRelease());
        }
        Common.softKeysSet = false;
        updateState();
        if (!LoadingThread.running) {
            render();
        }
        if (Common.softKeysSet) {
            GameCanvas.instance.storeSoftKeyLabels(Common.leftSoftKey, Common.rightSoftKey);
        } else {
            GameCanvas.instance.storeSoftKeyLabels(null, null);
        }
        if (!GraphicsHelper.stateFlag) {
            SoundPlayer.instance.posX = -1;
        }
        AbstractWidget.tickCounter++;
    }

    void updateState() {
        // This call uses activeWidget without a null check, while render does check it.
        AbstractWidget.activeWidget.tick();
        SoundPlayer.instance.release();
    }

    void render() {
        if (AbstractWidget.activeWidget != null) {
            AbstractWidget.activeWidget.render();
            GraphicsHelper.setRenderMode(Common.graphics, 0, 0);
        }
    }
}
