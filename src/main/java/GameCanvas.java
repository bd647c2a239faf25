/*
 * Full-screen MIDP canvas that lays the game out on a fixed 240x320 area and uses shared static
 * flags to decide which layer gets each key and each paint call. keyPressed walks a chain of
 * checks (pause, splash, popup menus, revive offer, overlay, ending screen) and hands the key to
 * the first one that matches, queuing it to GraphicsHelper only when none applies. paint draws the
 * splash and, on its first call, only stores the Graphics in the shared helpers. Later calls draw
 * the loading screen and then one of the pause screen, a popup page, the ending text or a single
 * Ticker tick. hideNotify silences audio and pauses until the fire key is pressed.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas
{
static boolean active = true;
/**
 * These are static so App_Start.popup and other screens can set them; keyPressed and paint test
 * them in a fixed order and serve only the first that holds.
 */
static boolean menuOpen;
static boolean waiting;
static boolean popupDismissed;
static boolean listOpen;
static boolean infoOpen;
protected boolean repaintFlag = false;
protected int action = 0;
static GameCanvas instance = null;
/**
 * Built in the constructor; its frame count gates key handling until it passes 140.
 */
static SplashScreen splash;

GameState scene;
int counter;

int pointerX = 0;
int pointerY = 0;

/**
 * Refreshed from getWidth and getHeight on every paint, so both stay 0 until the first frame.
 */
int screenWidth;
int screenHeight;

private int fps = 0;
/**
 * Counts paint calls; drawDebugInfo turns the count into fps once per second and resets it.
 */
public static int frameCounter = 0;

private long lastFpsTime = 0L;

public int totalMemory = 0;
public int freeMemory = 0;
int reservedWidth;
int reservedHeight;
/**
 * Set by hideNotify; only the fire key in keyPressed clears it.
 */
static boolean paused;
static boolean gameCleared;

public static GameCanvas getInstance()
{
if (instance == null)
{
instance = new GameCanvas();
}
return instance;
}

public GameCanvas()
{
System.out.println("App_Paint.App_Paint()");
this.setFullScreenMode(true);

// The layout stays 240x320 whatever the device size, so the centre works out to 120,160; the clip
// size is set only after these values exist.
Common.layoutWidth = 240;
Common.layoutHeight = 320;

Common.layoutCenterX = Common.layoutWidth / 2;
Common.layoutCenterY = Common.layoutHeight / 2;
GraphicsHelper.reset();
GraphicsHelper.setClipSize(Common.layoutWidth, Common.layoutHeight);
splash = new SplashScreen(this);
splash.loadLogo();
}
protected boolean dispatchKey(int kind, int code)
{
Ticker.instance.handleInput(kind, code, 0);
return true;
}
final void resetRepaint()
{
this.repaintFlag = false;
if (this.action != 0)
{
this.action = 0;
}
}
public void requestRepaint()
{
this.repaint();
}
protected void keyPressed(int code)
{
if (paused)
{
if (code == GraphicsHelper.KEY_FIRE)
{
paused = false;
// hideNotify stopped every player, so the last track is restarted in its looping slot 2, but only
// once the splash is past frame 140.
if (splash.frame > 140)
{
SoundPlayer.instance.playSound(AbstractWidget.currentTrack, 2);
}
}
}
else if (splash.frame < 140)
{
// Until the splash hands over, keys reach only the sound prompt's soft keys.
if (splash.frame >= 60)
{
splash.onSoftKey(code);
}
}
else if (menuOpen)
{
App_Start.popup.handleKey(code);
}
else if (App_Start.popup.reviveOffer[0] > 0 && !popupDismissed && GameState.mode == 16)
{
// Same condition under which paint shows the revive page, so keys reach the page that is on
// screen.
App_Start.popup.handleKey(code);
}
else if (listOpen)
{
App_Start.popup.handleKey(code);
}
else if (infoOpen)
{
App_Start.popup.handleKey(code);
}
else if (BattleScene.overlayActive)
{
App_Start.popup.handleOverlayKey(code);
}
else if (gameCleared)
{
if (code == GraphicsHelper.KEY_FIRE)
{
gameCleared = false;
// The new menu state is initialised before setState(5), and the cast requires createMenuState to
// return a SaveMenuScreen.
AbstractWidget.activeWidget = StateFactory.instance.createMenuState();
AbstractWidget.activeWidget.init();
((SaveMenuScreen)AbstractWidget.activeWidget).setState(5);
SoundPlayer.instance.playSound(31001, 2);
}
}
else
{
// Every other key is queued as type 1, a press; keyReleased queues type 2 in every state, even
// while paused.
this.queueKey(1, code);
}
}
protected void keyReleased(int code)
{
this.queueKey(2, code);
}

protected void pointerPressed(int x, int y)
{
// On a screen wider than tall, the layout is centred on both axes; otherwise it is centred
// horizontally with a fixed 30-pixel top offset. On 320x240 the offsets are 40 and -40, so a tap
// at 160,120 becomes 120,160.
if (screenWidth > screenHeight)
{
this.pointerX = x - (screenWidth - Common.layoutWidth) / 2;
this.pointerY = y - (screenHeight - Common.layoutHeight) / 2;
}
else
{
this.pointerX = x - (screenWidth - Common.layoutWidth) / 2;
this.pointerY = y - 30;
}
}
public void queueKey(int type, int keyCode)
{
GraphicsHelper.queueEvent(type, keyCode);
}

public void paint(Graphics g)
{
splash.paintIntro(g);

frameCounter++;

this.screenWidth = this.getWidth();
this.screenHeight = this.getHeight();

// The first frame only hands the Graphics over to the drawing helpers
if(GraphicsHelper.currentGraphics == null)
{
Common.screen = this;
GraphicsHelper.currentGraphics = g;
BitmapFont.instance.graphics = g;
Common.graphics = g;
// Returning here leaves the first frame with only the splash; game drawing starts on the next
// repaint.
return;
}

// Drawn before the layers below, so anything they draw lands on top of it.
this.drawLoading();
if (paused)
{
// x is 120 minus half the text width and y is 160 minus half a glyph height, which centres the
// line.
Common.graphics.setColor(0);
Common.graphics.fillRect(0, 0, Common.layoutWidth, Common.layoutHeight);
GraphicsHelper.setColorComponents(Common.graphics, 255, 255, 255);
GraphicsHelper.drawAlignedText(Common.graphics, "\u6309\u786e\u8ba4\u952e\u7ee7\u7eed", ((Common.layoutWidth / 2)-(BitmapFont.instance.stringWidth("\u6309\u786e\u8ba4\u952e\u7ee7\u7eed") / 2)), ((Common.layoutHeight / 2)-(BitmapFont.instance.glyphHeight / 2)), 0);
}
else
{
// A mall offer confirmed in the menu opens the purchase popup.
if (ModeFlags.inSpecialScreen || ModeFlags.inCutscene)
{
// Both flags are cleared after opening, so the popup opens once per request.
App_Start.popup.open(App_Start.instance.selectedMode);
ModeFlags.inSpecialScreen = false;
ModeFlags.inCutscene = false;
}
if (App_Start.popup.countingDown)
{
// Each frame reduces blinkTimer by one, and the countdown ends once it goes below zero.
if (--BattleScene.instance.blinkTimer < 0)
{
App_Start.popup.countingDown = false;
}
}
if (menuOpen)
{
App_Start.popup.page = 0;
App_Start.popup.paint(g);
}
else if (listOpen)
{
App_Start.popup.paint(g);
}
else if (infoOpen)
{
App_Start.popup.paint(g);
}
else if (BattleScene.overlayActive)
{
App_Start.popup.paintOverlay(g);
}
else
{
if (App_Start.popup.reviveOffer[0] == 0 && GameState.mode == 16)
{
// A mode-16 state with no revive offer left moves to mode 80 in the same frame, so the revive page
// is skipped.
GameState.mode = 80;
}
if ((App_Start.popup.reviveOffer[0] > 0 && !popupDismissed) && GameState.mode == 16)
{
App_Start.popup.page = 2;
App_Start.popup.paint(g);
}
else
{
// Whenever the popup is not shown, the dismissed flag and the selection are cleared and the revive
// offer is armed again, so the next popup starts fresh.
popupDismissed = false;
App_Start.popup.selection = 0;
App_Start.popup.reviveOffer[0] = 1;
if (gameCleared)
{
// One line at y 60, then five lines around the centre at -2, -1, 0, +1 and +2 glyph heights; with
// 16-pixel glyphs they land at 128, 144, 160, 176 and 192.
Common.graphics.setColor(0);
Common.graphics.fillRect(0, 0, Common.layoutWidth, Common.layoutHeight);
GraphicsHelper.setColorComponents(Common.graphics, 255, 255, 255);
GraphicsHelper.drawAlignedText(Common.graphics, "\u606d\u559c\u901a\u5173", ((Common.layoutWidth / 2) - (BitmapFont.instance.stringWidth("\u606d\u559c\u901a\u5173") / 2)), 60, 0);
GraphicsHelper.drawAlignedText(Common.graphics, "\u51fb\u8d25\u4e86\u5341\u4e8c\u5996\u7533\u7684\u6668\u5e0c\u548c\u9b3c\u9b42\u5ba2", ((Common.layoutWidth / 2)-(BitmapFont.instance.stringWidth("\u51fb\u8d25\u4e86\u5341\u4e8c\u5996\u7533\u7684\u6668\u5e0c\u548c\u9b3c\u9b42\u5ba2") / 2)), (Common.layoutHeight / 2) - BitmapFont.instance.glyphHeight * 2, 0);
GraphicsHelper.drawAlignedText(Common.graphics, "\u7ee7\u7eed\u8e0f\u4e0a\u4e86\u524d\u5f80\u9f99\u4e34\u57ce\u6c42\u533b\u7684\u65c5\u9014\uff0c", ((Common.layoutWidth / 2) - (BitmapFont.instance.stringWidth("\u7ee7\u7eed\u8e0f\u4e0a\u4e86\u524d\u5f80\u9f99\u4e34\u57ce\u6c42\u533b\u7684\u65c5\u9014\uff0c") / 2)), (Common.layoutHeight / 2) - BitmapFont.instance.glyphHeight, 0);
GraphicsHelper.drawAlignedText(Common.graphics, "\u9884\u77e5\u9b3c\u9b42\u5ba2\u547d\u8fd0\u5982\u4f55\uff0c\u656c\u8bf7\u671f\u5f85\uff0c", ((Common.layoutWidth / 2) - (BitmapFont.instance.stringWidth("\u9884\u77e5\u9b3c\u9b42\u5ba2\u547d\u8fd0\u5982\u4f55\uff0c\u656c\u8bf7\u671f\u5f85\uff0c") / 2)), Common.layoutHeight / 2, 0);
GraphicsHelper.drawAlignedText(Common.graphics, "\u5341\u4e8c\u5996\u575b2_\u6b66\u59ec\u7bc7\u5b8c\u7ed3\u7248\uff01", ((Common.layoutWidth / 2) - (BitmapFont.instance.stringWidth("\u5341\u4e8c\u5996\u57662_\u6b66\u59ec\u7bc7\u5b8c\u7ed3\u7248\uff01") / 2)), (Common.layoutHeight / 2) + BitmapFont.instance.glyphHeight, 0);
GraphicsHelper.drawAlignedText(Common.graphics, "\u6309\u786e\u8ba4\u952e\u8fd4\u56de\u4e3b\u83dc\u5355", (Common.layoutWidth/ 2) - (BitmapFont.instance.stringWidth("\u6309\u786e\u8ba4\u952e\u8fd4\u56de\u4e3b\u83dc\u5355") / 2), (Common.layoutHeight / 2) + (BitmapFont.instance.glyphHeight*2), 0);
}
else
{
// The game advances only on frames where no pause, popup, overlay or ending screen is drawn.
Ticker.instance.onTick();
}
}
}
}
}

public void drawDebugInfo()
{
// Once more than 1000 ms have passed, the paint calls counted since the previous sample become the
// fps value.
if ((System.currentTimeMillis() - lastFpsTime) > 1000L)
{
lastFpsTime = System.currentTimeMillis();
this.fps = frameCounter;
frameCounter = 0;
}

Common.graphics.setColor(0xFF0000); // 颜色值:红色
Common.graphics.setColor(255, 0, 0); // 颜色值:红色
Common.graphics.drawString("刷新率Fps:" + this.fps, 2, 30, 0);

// Values are divided by 1024, so 2097152 bytes shows as 2048.
Common.graphics.drawString("总内存数:" + (totalMemory / 1024), 2, 60, 0);
Common.graphics.drawString("内存耗用Mem:" + ((totalMemory - freeMemory) / 1024), 2, 90, 0);
Common.graphics.drawString("剩余内存:" + (freeMemory / 1024), 2, 120, 0);
}

public void drawLoading()
{
// The white text drawn one pixel left, right, down and up gives the blue text an outline.
if (LoadingThread.started)
{
Common.graphics.setColor(0);
Common.graphics.fillRect(0, 0, Common.layoutWidth, Common.layoutHeight);
Common.graphics.setColor(255, 255, 255);
GraphicsHelper.drawAlignedText(Common.graphics, "\u52a0 \u8f7d \u4e2d ...", ((Common.layoutWidth / 2) - (BitmapFont.instance.stringWidth("\u52a0 \u8f7d \u4e2d ...") / 2)) + 1, ((Common.layoutHeight / 2) - (BitmapFont.instance.glyphHeight / 2)), 0);
GraphicsHelper.drawAlignedText(Common.graphics, "\u52a0 \u8f7d \u4e2d ...", ((Common.layoutWidth / 2) - (BitmapFont.instance.stringWidth("\u52a0 \u8f7d \u4e2d ...") / 2)) - 1, (Common.layoutHeight / 2) - (BitmapFont.instance.glyphHeight / 2), 0);
GraphicsHelper.drawAlignedText(Common.graphics, "\u52a0 \u8f7d \u4e2d ...", ((Common.layoutWidth / 2) - (BitmapFont.instance.stringWidth("\u52a0 \u8f7d \u4e2d ...") / 2)), ((Common.layoutHeight / 2) - (BitmapFont.instance.glyphHeight / 2)) + 1, 0);
GraphicsHelper.drawAlignedText(Common.graphics, "\u52a0 \u8f7d \u4e2d ...", ((Common.layoutWidth / 2) - (BitmapFont.instance.stringWidth("\u52a0 \u8f7d \u4e2d ...") / 2)), ((Common.layoutHeight / 2) - (BitmapFont.instance.glyphHeight / 2)) - 1, 0);
Common.graphics.setColor(4, 194, 249);
GraphicsHelper.drawAlignedText(Common.graphics, "\u52a0 \u8f7d \u4e2d ...", (Common.layoutWidth/ 2) - (BitmapFont.instance.stringWidth("\u52a0 \u8f7d \u4e2d ...") / 2), (Common.layoutHeight / 2) - (BitmapFont.instance.glyphHeight / 2), 0);
GraphicsHelper.drawAlignedText(Common.graphics, "\u52a0 \u8f7d \u4e2d ...", (Common.layoutWidth/ 2) - (BitmapFont.instance.stringWidth("\u52a0 \u8f7d \u4e2d ...") / 2), (Common.layoutHeight / 2) - (BitmapFont.instance.glyphHeight / 2), 0);
GraphicsHelper.drawAlignedText(Common.graphics, "\u52a0 \u8f7d \u4e2d ...", (Common.layoutWidth/ 2) - (BitmapFont.instance.stringWidth("\u52a0 \u8f7d \u4e2d ...") / 2), (Common.layoutHeight / 2) - (BitmapFont.instance.glyphHeight / 2), 0);
GraphicsHelper.drawAlignedText(Common.graphics, "\u52a0 \u8f7d \u4e2d ...", (Common.layoutWidth/ 2) - (BitmapFont.instance.stringWidth("\u52a0 \u8f7d \u4e2d ...") / 2), (Common.layoutHeight / 2) - (BitmapFont.instance.glyphHeight / 2), 0);
Common.graphics.setClip(0, 0, Common.layoutWidth, Common.layoutHeight);
}
}
protected void hideNotify()
{
// showNotify does nothing, so when the app returns the game stays paused and silent until the fire
// key.
SoundPlayer.instance.stopAll();
paused = true;
}
protected void showNotify()
{
}
/**
 * Both softKeyLabels entries must already hold non-null strings, since equals is called on them.
 */
public void storeSoftKeyLabels(char[] left, char[] right)
{
String leftText = null;
String rightText = null;

if (left != null) 
	{ leftText = new String(left); } else { leftText = ""; } 
if (right != null) 
	{ rightText = new String(right); } else { rightText = ""; }

// The labels are stored only when one of them differs; null input is stored as an empty string.
if (!GraphicsHelper.softKeyLabels[0].equals(leftText) || !GraphicsHelper.softKeyLabels[1].equals(rightText)) 
	{ GraphicsHelper.softKeyLabels[0] = leftText; GraphicsHelper.softKeyLabels[1] = rightText; }
}

// Leaving a game for the main menu closes whatever popup or ending screen was over it.
void resetGame()
{
menuOpen = false;
listOpen = false;
infoOpen = false;
popupDismissed = false;
gameCleared = false;
App_Start.popup.countingDown = false;
}

/**
 * Returns after msec milliseconds, or earlier if another thread calls notify on this canvas; 0
 * waits until notified, and any exception, an interrupt included, is ignored.
 */
synchronized void waitMillis(int msec)
{
try
{
// Object.wait needs this object's monitor, which the synchronized method holds.
super.wait(msec);
}
catch(Exception exception) { }
}


}
