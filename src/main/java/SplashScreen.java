/*
 * Runs the intro sequence and the exit confirmation screens on a fixed 240 by 320 MIDP Graphics,
 * loading images from /logo/. Each paintIntro call draws according to the frame counter and then
 * advances it. onSoftKey answers the sound prompt by choosing a volume and moving the counter to
 * 140, where the intro hands over to the active SaveMenuScreen. The exit screens need
 * loadExitImages first. paintExit and onKeyAction work on mode, paintExitButtons and onKeyEvent
 * work on exitMode, and their soft keys either end the application or return the menu to state 5.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen{
	/**
	 * centerX and centerY are derived from this fixed size once, at construction, giving 120 and
	 * 160.
	 */
	int screenWidth = 240;
	int screenHeight = 320;
	public int frame = 0;
	boolean keysEnabled = true;
	byte speed = 25;
	int centerX = this.screenWidth / 2;
	int centerY = this.screenHeight / 2;
	Image firstLogo;
	Image secondLogo;
	GameCanvas canvas;
	GameState game;
	/**
	 * Also builds the UnitMenuState kept in current.
	 */
	public SplashScreen(final GameCanvas gameCanvas) {
		this.current = new UnitMenuState(new UnitMenuData());
		this.canvas = gameCanvas;
	}
	
	/**
	 * Either soft key ends the sound prompt: left sets volume 1 and right sets volume 0. Both drop
	 * the logos, rebuild the renderer buffers and jump frame to 140, so the next paintIntro leaves
	 * the intro. The keys are ignored while keysEnabled is false.
	 */
	void onSoftKey(final int key) {
		if (!this.keysEnabled) {
			return;
		}
		if (key == GraphicsHelper.KEY_SOFT_LEFT) {
			this.releaseLogo();
			this.frame = 140;
			SoundPlayer.instance.setVolume(1);
			WidgetRenderer.instance.initBuffers();
		}else if (key == GraphicsHelper.KEY_SOFT_RIGHT) {
			this.releaseLogo();
			this.frame = 140;
			SoundPlayer.instance.setVolume(0);
			WidgetRenderer.instance.initBuffers();
		}
	}
	UnitMenuState current;
	
	public void drawColorRect(final Graphics graphics, final int color, final int x, final int y, final int width, final int height) {
		graphics.setColor(color);
		// A rect one pixel wide or high is drawn as a line over the same pixels; for example,
		// width 1 and height 10 runs from (x,y) to (x,y+9).
		if (width == 1 || height == 1) {
			graphics.drawLine(x, y, x + width - 1, y + height - 1);
		}
		else {
			graphics.fillRect(x, y, width, height);
		}
	}
	
	public void drawText(final String s, final int x, final int y) {
		GraphicsHelper.drawAlignedText(Common.graphics, s, x, y, 0);
	}
	
	private int textWidth(final String s) {
		return WidgetRenderer.instance.bufferGraphics.getFont().stringWidth(s);
	}
	
	/**
	 * Frames 0 to 4 show the first logo on a coloured fill, and frames 5 to 59 show the second
	 * logo. At 60 the prompt holds, because the decrement and the final increment cancel, so frame
	 * stays 60 until onSoftKey sets 140. Frames 100 to 139 and above 140 draw nothing and only
	 * count up.
	 */
	public void paintIntro(final Graphics graphics) {
		if (this.frame < 5) {
			this.drawColorRect(graphics, 16748288, 0, 0, this.screenWidth, this.screenHeight);
			this.drawLogo(graphics);
		}
		else if (this.frame < 60) {
			this.drawColorRect(graphics, 0, 0, 0, this.screenWidth, this.screenHeight);
			this.drawSecondLogo(graphics);
		}
		else if (this.frame < 100) {
			this.drawColorRect(graphics, 0, 0, 0, this.screenWidth, this.screenHeight);
			graphics.setColor(16777215);
			GraphicsHelper.drawAlignedText(Common.graphics, "\u662f\u5426\u5f00\u542f\u58f0\u97f3\uff1f", this.centerX, this.centerY, GraphicsHelper.TOP | GraphicsHelper.HCENTER);
			GraphicsHelper.drawAlignedText(Common.graphics, "\u662f", 2, 318, GraphicsHelper.BOTTOM | GraphicsHelper.LEFT);
			GraphicsHelper.drawAlignedText(Common.graphics, "\u5426", 238, 318, GraphicsHelper.BOTTOM | GraphicsHelper.RIGHT);
			// hold on the sound prompt until a soft key is pressed
			--this.frame;
		}
		else if (this.frame == 140) {
			// The active widget must be a SaveMenuScreen here. The increment afterwards moves
			// frame to 141, so this branch runs once.
			this.releaseGameImages();
			((SaveMenuScreen)AbstractWidget.activeWidget).setState(3);
		}
		++this.frame;
	}
	
	public void drawLogo(final Graphics graphics) {
		// Anchored HCENTER|TOP, the logo's top edge sits 110 px above screen centre.
		graphics.drawImage(this.firstLogo, this.centerX, this.centerY - 110, Graphics.HCENTER | Graphics.TOP);
	}
	
	public void loadLogo() {
		// Any load failure is swallowed, and if the first image fails the second is not attempted.
		// Resetting frame restarts the intro.
		try {
			this.firstLogo = Image.createImage("/logo/paranm.png");
			this.secondLogo = Image.createImage("/logo/logo_002.png");
		}
		catch (Exception ex) {}
		this.frame = 0;
	}
	
	public void releaseLogo() {
		this.firstLogo = null;
		this.secondLogo = null;
	}
	
	/**
	 * Prints the name and returns null when /logo/<name>.png cannot be created.
	 */
	public Image loadImage(final String name) {
		try {
			return Image.createImage("/logo/" + name + ".png");
		}
		catch (Exception ex) {
			System.out.println("load_Image:" + name + " don't exist!");
			return null;
		}
	}
	Image bgImage;
	Image[] digitImages;
	Image[] buttonImages;
	
	int selectedIndex = 0;
	int optionA = 1;
	int optionB = 2;
	
	String[] labels = { "\u786e\u8ba4\u9000\u51fa", "http://portal.example/go/game" };
	/**
	 * These are the mode values 0 and 1 that paintExit and onKeyAction switch on.
	 */
	static final int MODE_CONFIRM = 0;
	static final int MODE_QUIT = 1;
	int mode;
	int exitMode;
	Image exitImage;
	Image[] exitButtons;
	
	/**
	 * Mode 0 draws the text prompt with buttons 1 and 0. Mode 1 draws the exit image with buttons
	 * 3 and 2. The LEFT|BOTTOM and RIGHT|BOTTOM anchors pin the buttons to the bottom
	 * corners.
	 */
	public void paintExit(final Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
		switch (this.mode) {
			case 0: {
				graphics.setColor(16777215);
				GraphicsHelper.drawAlignedText(Common.graphics, "\u786e\u8ba4\u9000\u51fa", this.screenWidth / 2, this.screenHeight / 2 - 10, GraphicsHelper.TOP | GraphicsHelper.HCENTER);
				graphics.drawImage(this.exitButtons[1], 0, this.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
				graphics.drawImage(this.exitButtons[0], this.screenWidth, this.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
				break;
			}
			case 1: {
				graphics.drawImage(this.exitImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
				graphics.drawImage(this.exitButtons[3], 0, this.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
				graphics.drawImage(this.exitButtons[2], this.screenWidth, this.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
				break;
			}
		}
	}
	int focus = 0;
	
	/**
	 * In mode 0, left quits the application, and right closes the exit screen by putting the
	 * SaveMenuScreen in state 5 and dropping the exit images. In mode 1, left clears
	 * AppRunner.linkRequestHandled and right quits.
	 */
	public void onKeyAction(final int key) {
		switch (key) {
			case GraphicsHelper.KEY_SOFT_LEFT: {
				switch (this.mode) {
					case 0: {
						App_Start.instance.destroyApp(true);
						App_Start.instance.notifyDestroyed();
						
						break;
					}
					case 1: {
						AppRunner.linkRequestHandled = false;
						break;
					}
				}
				break;
			}
			case GraphicsHelper.KEY_SOFT_RIGHT: {
				switch (this.mode) {
					case 0: {
						((SaveMenuScreen)AbstractWidget.activeWidget).setState(5);
						
						releaseExitImages();
						break;
					}
					
					case 1: {
						App_Start.instance.destroyApp(true);
						App_Start.instance.notifyDestroyed();
						break;
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Loads the exit image and buttons 00 to 03. It must run before paintExit or paintExitButtons,
	 * which index exitButtons.
	 */
	public void loadExitImages() {
		this.exitImage = this.loadImage("exit");
		this.exitButtons = new Image[4];
		for (int i = 0; i < 4; ++i) {
			this.exitButtons[i] = this.loadImage("0" + i);
		}
	}
	
	public void releaseExitImages() {
		this.exitImage = null;
		this.exitButtons = null;
	}
	
	/**
	 * Digits come from images 0 to 4 and buttons from images 5 to 7, so buttonImages[2] loads 7.
	 */
	public void loadGameImages() {
		try {
			this.bgImage = this.loadImage("bg");
			this.digitImages = new Image[5];
			for (int length = this.digitImages.length, i = 0; i < length; ++i) {
				this.digitImages[i] = this.loadImage("" + i);
			}
			this.buttonImages = new Image[3];
			for (int length = this.buttonImages.length, j = 0; j < length; ++j) {
				this.buttonImages[j] = this.loadImage("" + (j + 5));
			}
		}
		catch (Exception ex) {}
		this.imageFrame = 0;
	}
	
	/**
	 * Also drops both logo images.
	 */
	public void releaseGameImages() {
		this.bgImage = null;
		this.digitImages = null;
		this.buttonImages = null;
		this.secondLogo = null;
		this.firstLogo = null;
	}
	
	int imageFrame;
	
	public void drawSecondLogo(final Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
		graphics.drawImage(this.secondLogo, this.centerX, this.centerY - 125, Graphics.HCENTER | Graphics.TOP);
	}
	
	/**
	 * Only exitMode 0 draws anything beyond the black fill.
	 */
	public void paintExitButtons(final Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
		switch (this.exitMode) {
			case 0: {
				graphics.setColor(16777215);
				graphics.drawImage(this.exitImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
				graphics.drawImage(this.exitButtons[1], 0, this.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
				graphics.drawImage(this.exitButtons[0], this.screenWidth, this.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
			}
		}
	}
	
	public Object getOwner() {
		return null;
	}
	
	/**
	 * Repeats onKeyAction's mode 1 left and mode 0 right actions, keyed on exitMode 0.
	 */
	public void onKeyEvent(final int key) {
		switch (key) {
			case GraphicsHelper.KEY_SOFT_LEFT:{
				switch (this.exitMode) {
					case 0: {
						AppRunner.linkRequestHandled = false;
						break;
					}
					
				}
				break;
			}
			case GraphicsHelper.KEY_SOFT_RIGHT:{
				switch (this.exitMode) {
					case 0: {
						((SaveMenuScreen)AbstractWidget.activeWidget).setState(5);
						releaseExitImages();
						break;
					}
					
				}
				break;
			}
		}
	}
}
