/*
 * Runs the game's front end, from the intro and animated title through the main menu to each entry
 * page and the hand-off to the game state. Input arrives through queueKey and queueKeyRelease,
 * which only store flags and a key code in the SaveMenuData target; tickFrame consumes them once
 * per tick, calling processKey, and then either runs the game-launch countdown or advances the
 * title animation. processKey moves between stages with setState, and setState calls setupLayout,
 * which fills the box geometry and rowCount that both drawScreen and processKey read. Shared state
 * lives in the target (stage, menuCursor, cursors, helpDepth, hold, rowCount and layout fields)
 * and in static AbstractWidget fields such as saveSlots, gameStartStage, frameDelay and elseFlag.
 * initScreen has to run before the first tick or draw, because it creates the slot summaries,
 * buffers, popup and sprite bank that the rest of the code reads.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu screen driven by a numeric stage stored in the target's stage: STAGE_INTRO (2) the
 * intro panel, STAGE_TITLE_RISE and STAGE_TITLE (3 and 4) the animated title, STAGE_MENU (5) the
 * main menu list, STAGE_ENTRY (6) the page of the chosen entry, an ITEM_ value read through
 * menuItems. STAGE_MAIN and ITEM_QUIT are not used.
 */
public class SaveMenuScreen extends AbstractWidget {
	/**
	 * STAGE_NONE is set by loadMenuSprites just before setState(STAGE_INTRO); drawScreen has no
	 * case for it, so nothing is painted while it holds.
	 */
	static final int STAGE_NONE = 0;
	static final int STAGE_MAIN = 1;
	static final int STAGE_INTRO = 2;
	static final int STAGE_TITLE_RISE = 3;
	static final int STAGE_TITLE = 4;
	static final int STAGE_MENU = 5;
	static final int STAGE_ENTRY = 6;

	/**
	 * ITEM_ values are what menuItems stores and what indexes menuStrings; initScreen stores them
	 * in order, so row n holds item n.
	 */
	static final int ITEM_NEW = 0;
	static final int ITEM_CONTINUE = 1;
	static final int ITEM_MORE_GAMES = 2;
	static final int ITEM_SETTINGS = 3;
	static final int ITEM_HELP = 4;
	static final int ITEM_ABOUT = 5;
	static final int ITEM_EXIT = 6;
	static final int ITEM_QUIT = 7;

	/**
	 * Incremented only while gameStartStage is 2; once it passes 3, tickFrame moves the launch on
	 * to stage 1.
	 */
	int tickCount;
	/**
	 * About page shown, 0 to 4; page p draws aboutStrs[4p] to aboutStrs[4p + 3].
	 */
	int pageIndex = 0;
	/**
	 * Wrapped lines of the open help topic, filled by TextTable.splitText in setupLayout at help
	 * depth 2.
	 */
	String[] entryTexts = new String[50];
	/**
	 * Index of the first help line drawn at depth 2; processHelpKey moves it in steps of 5, one
	 * page.
	 */
	int scrollOffset = 0;
	/**
	 * Number of lines splitText put into entryTexts for the current topic; it bounds drawing and
	 * paging.
	 */
	int entryCount = 0;
	/**
	 * Set the first time the intro stage is entered and not cleared by any code here.
	 */
	boolean dirtyFlag;

	/**
	 * The target passed in is cast to SaveMenuData by every handler, so it must be a SaveMenuData.
	 */
	public SaveMenuScreen(Object t) {
		super(t);
	}

	boolean init() {
		return initScreen();
	}

	void dispose() {
		exitScreen(this);
	}

	void onPointer(int actionType, int x, int y) {
		handlePointer(actionType, x, y);
	}

	/**
	 * A press is only stored here; the stage logic for it runs later in tickFrame, on the tick
	 * thread, through processKey.
	 */
	void onKey(int keycode) {
		queueKey(keycode);
	}

	void onKeyRelease(int keycode) {
		queueKeyRelease(keycode);
	}

	void handleKeyPress(int keycode) {
		handlePressedKey(keycode);
	}

	void handleKeyRelease(int keycode) {
		handleReleasedKey(keycode);
	}

	void tick() {
		tickFrame();
	}

	void render() {
		drawScreen();
	}

	void pause() {
		pauseScreen();
	}

	void resume() {
		resumeScreen();
	}
	/**
	 * Allocates the target's buffers and popup, resets shared game values, creates the slot
	 * summaries, loads the player file and settings, then loads the sprites and opens the intro;
	 * it always returns true.
	 */
	boolean initScreen() {
		SaveMenuData bb = (SaveMenuData) target;

		// The popup record is created inactive here and freed by exitScreen; showMessage and the
		// About page draw it.
		bb.popup = PopupController.INSTANCE.createRecord();
		System.out.println("33333333333333333333333333333333333333333333333333333333");
		PopupController.INSTANCE.setActive(bb.popup, false);

		// These buffers are dropped again in releaseResources, which sets voidBuf, mem and cache
		// to null.
		bb.voidBuf = new byte[28];

		// Both flags start clear so tickFrame has no key to process until queueKey or
		// queueKeyRelease runs.
		bb.pressQueued = false;
		bb.releaseQueued = false;

		bb.mem = new byte[1000];

		bb.cache = new short[20];

		bb.accum = 0;
		bb.zoom = 0;

				// Each slot gets a new SlotSummary; drawScreen, processKey, setupLayout and
				// loadMenuSprites read saveSlots entries without null checks, so this must come
				// before any of them.
				for (int i = 0; i < AbstractWidget.saveSlots.length; i++) {
					AbstractWidget.saveSlots[i] = new SlotSummary();
				}

	GraphicsHelper.loadPlayerFile("initset");

		// countdown also feeds setupLayout, where the slot page shows 1 + countdown rows; these
		// values are set before loadSettings runs.
		BattleScene.instance.playerLevel = 0;
		BattleScene.instance.countdown = 0;
		BattleScene.instance.playerScore = 0;
		BattleScene.instance.soundLevel = 3;
		BattleScene.instance.playerLives = 0;
	  // elseFlag toggles between 0 and 1 on the settings page and is passed to SoundPlayer.setLoop
	  // there.
	  AbstractWidget.elseFlag = 1;

		GraphicsHelper.loadSettings("system.dat");

		// menu entries start in their natural order
		for (int i = 0; i < 7; i++) {
			bb.menuItems[i] = i;
		}
		// menuCount is the number of main menu entries; it must match the seven texts built in
		// drawScreen and the seven entries of menuItems, since both are indexed up to menuCount - 1.
		bb.menuCount = 7;

		TextRenderer.instance.startLine = 0;

	    AbstractWidget.currentTrack = -1;

		// Must run after the slots are filled: loadMenuSprites reads saveSlots[0] and [1] to choose
		// the preselected entry.
		this.loadMenuSprites();

		// Game-state values are cleared before the menu starts, so nothing from an earlier run
		// carries into the next launch.
		BattleScene.instance.frame = 0;
		BattleScene.instance.dirty = false;

		// The clip covers the whole screen so the later fills and sprites are not cut off by a
		// clip left from another widget.
		WidgetRenderer.instance.setClip(0, 0, WidgetRenderer.instance.width, WidgetRenderer.instance.height);

		return true;
	}

	/**
	 * Releases the popup record, the first string buffer and the sprite data. Called both as
	 * dispose and when leaving for the game, so the target must still be valid.
	 */
	void exitScreen(AbstractWidget screen) {
		// The popup is taken from the passed widget's target, while releaseResources works on this
		// screen's own target; dispose passes this, and tickFrame passes
		// AbstractWidget.activeWidget.
		SaveMenuData bb = (SaveMenuData) screen.target;

		// The first string buffer of the battle scene is dropped along with the menu's own
		// resources.
		ImageLoader.instance.dropObject(BattleScene.instance.stringBuffers[0]);
		PopupController.INSTANCE.release(bb.popup);
		this.releaseResources();
	}

	void handlePointer(int type, int x, int y) {}

	/**
	 * Only the first press between two ticks is kept; while pressQueued is true, further presses
	 * are dropped until tickFrame clears the flag.
	 */
	void queueKey(int key) {
		SaveMenuData bb = (SaveMenuData) this.target;
		if (!bb.pressQueued) {
			bb.queuedKey = key;
			bb.pressQueued = true;
		}
	}

	/**
	 * Marks a key release; tickFrame then passes the last stored key code to processKeyRelease.
	 */
	void queueKeyRelease(int key) {
		((SaveMenuData) this.target).releaseQueued = true;
	}

	void handlePressedKey(int key) {}

	void handleReleasedKey(int key) {}

	/**
	 * Consumes the queued press, then the queued release, then does either the launch countdown or
	 * the per-stage animation work.
	 */
	void tickFrame() {
		SaveMenuData bb = (SaveMenuData) this.target;

		// processKey runs with the stored code first, and the flag is cleared after it, so the
		// next event can queue a new key.
		if (bb.pressQueued) {
			this.processKey(bb.queuedKey);
			bb.pressQueued = false;
		}

		if (bb.releaseQueued) {
			// The release passes the last stored press code, since queueKeyRelease stores no code
			// of its own; processKeyRelease returns for every key.
			this.processKeyRelease(bb.queuedKey);
			bb.releaseQueued = false;
		}

		// gameStartStage 2 waits more than three ticks, flushing the loader each time, then moves to 1,
		// which swaps the active widget for the game state on the next tick.
		if (AbstractWidget.gameStartStage > 0) {
			switch (AbstractWidget.gameStartStage) {
				// Stage 1 tears down this screen and puts the game state in its place, then sets
				// gameStartStage to 0 so the switch does not run again.
				case 1:
					Common.loader.start();
					AbstractWidget.pendingWidget = null;
					this.exitScreen(AbstractWidget.activeWidget);
					clearTarget(AbstractWidget.activeWidget);
					// The new state is created and initialised before its script step and the
					// static script fields are set.
					AbstractWidget.activeWidget = StateFactory.instance.createGameState();
					AbstractWidget.activeWidget.init();
					 ((StateScript) AbstractWidget.activeWidget).setScriptStep(1);
					StateScript.scriptMode = 0;
					StateScript.scriptStep = 6;
					AbstractWidget.gameStartStage = 0;
					break;
				case 2:
					// Starting from the field's default of 0, the fourth tick in stage 2 makes
					// tickCount 4, which is more than 3, so stage 1 runs on the next tick.
					this.tickCount++;
					Common.loader.start();
					if (this.tickCount > 3) {
						AbstractWidget.gameStartStage = 1;
					}
					break;
				default:
					break;
			}
		} else {
			switch (bb.stage) {
				case STAGE_TITLE_RISE:
					// setState(STAGE_TITLE_RISE) sets nullFlag to 0, so the first tick here brings
					// it to -1 and switches to STAGE_TITLE; the title moves up by one pixel before
					// setState places it again.
					bb.titleY -= 1;
					bb.nullFlag -= 1;
					if (bb.nullFlag < 0) {
						this.setState(STAGE_TITLE);
					}
					break;
				case STAGE_TITLE:
					// Counts the ticks spent on the title; setState(STAGE_MENU) sets it back to
					// -1.
					bb.nullFlag += 1;
					break;
				case STAGE_ENTRY:
					switch (bb.menuItems[bb.menuCursor]) {
						default:
							break;
					}
					break;
				default:
					break;
			}

			// Advance the sprite animation, looping or restarting it at the last frame.
			if (bb.anim.part == bb.anim.partCount) {
				if (bb.anim.looping) {
					bb.anim.part = 0;
				} else {
					// A non-looping animation, such as animation 0 started by loadMenuSprites, is
					// replaced by animation 2 looping, the same one STAGE_TITLE sets.
					SceneLoader.instance.setAnimation(bb.bank, bb.anim, 2, true);
				}
			}

			// This runs in every stage while no launch is pending; part is compared before it is
			// incremented, so the wrap happens on the tick after part reaches partCount.
			SceneLoader.instance.readState(bb.bank, bb.anim);

			SceneLoader.instance.reset(bb.bank, bb.anim.frame);
			bb.anim.part++;
		}
	}

	/**
	 * Draws the current stage. Stage 6 draws the menu frame first and then the page chosen by
	 * menuItems[menuCursor].
	 */
	void drawScreen() {
		// Paints from the target's stage and cursors; it changes no state except colours, soft-key
		// labels and the frames of the popup record.
		SaveMenuData bb = (SaveMenuData) this.target;

		// Seven menu labels, texts 60 to 66, indexed by the values in menuItems.
		String[] menuStrings = new String[]{
			TextTable.instance.getText(60), TextTable.instance.getText(61),
			TextTable.instance.getText(62), TextTable.instance.getText(63),
			TextTable.instance.getText(64), TextTable.instance.getText(65),
			TextTable.instance.getText(66)
		};
		// STAGE_NONE and any unknown stage fall through the switch and paint nothing.
		switch (bb.stage) {
			case STAGE_INTRO:
				GameCanvas.splash.paintIntro(Common.graphics);
				break;
			case STAGE_TITLE_RISE:
			case STAGE_TITLE:
				// The title stages clear the top 40 rows, draw sprite frame 0 at the title
				// position and the current animation frame at x 45, 80 pixels below the centre
				// line.
				WidgetRenderer.instance.fillClippedRect(0, 0, WidgetRenderer.instance.width, 40,
					WidgetRenderer.instance.zeroColor, 0);
				SceneLoader.instance.drawSprites(bb.bank, bb.images, 0,
					bb.titleX, bb.titleY, 0);
				SceneLoader.instance.drawSprites(bb.bank, bb.images, bb.anim.frame,
					45, bb.centerY + 80, 0);

				// Example: with layoutWidth 240 and a prompt width of 72, the prompt starts at x
				// 120 - 36 = 84, at y 290.
				if (bb.stage == STAGE_TITLE) {
					GraphicsHelper.setColorComponents(Common.graphics, 255, 255, 255);
					GraphicsHelper.drawAlignedText(Common.graphics, "\u6309\u786e\u8ba4\u952e\u7ee7\u7eed",
						Common.layoutWidth / 2 -
						BitmapFont.instance.stringWidth("\u6309\u786e\u8ba4\u952e\u7ee7\u7eed") / 2, 290, 0);
				}
				break;
			case STAGE_MENU:
			case STAGE_ENTRY:
				// Menu and entry pages share this frame: the title sprite, then a grey border that
				// starts one pixel above and left of the filled panel.
				SceneLoader.instance.drawSprites(bb.bank, bb.images, 0,
					bb.titleX, bb.titleY, 7);

				WidgetRenderer.instance.setPenColor(150, 150, 150);

				WidgetRenderer.instance.drawClippedRect(WidgetRenderer.instance.targetGraphics, bb.panelX - 1, bb.panelY - 1,
					bb.panelWidth - 1, bb.panelHeight - 1);
				WidgetRenderer.instance.fillClippedRect(bb.panelX, bb.panelY, bb.panelWidth, bb.panelHeight,
					WidgetRenderer.instance.zeroColor, 4);

				// The list and its cursor are drawn only in the menu stage; entry pages draw their
				// own content over the same panel below.
				if (bb.stage == STAGE_MENU) {
					// Each label is drawn twice: a black copy one pixel lower as a shadow, then
					// the coloured one. Row y = panelY + rowGap + row * (rowGap + fontHeight).
					for (int row = 0; row < bb.menuCount; row++) {
						TextRenderer.instance.setColor(0, 0, 0);
						// The shadow uses menuStrings[row] and the coloured text
						// menuStrings[menuItems[row]]; the two are the same text while menuItems
						// keeps the order initScreen gives it.
						TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, menuStrings[row], menuStrings[row].length(), 1,
							bb.panelY + bb.rowGap + row * (bb.rowGap + TextRenderer.instance.fontHeight) + 1 - 4,
							WidgetRenderer.instance.width, 18, 0, 1);
						// Row 2 has its own colours: red when selected, green when not; any other
						// row is yellow when selected and white otherwise.
						if (bb.menuCursor == row) {
							if (bb.menuCursor == 2) {
								TextRenderer.instance.setColor(255, 0, 0);
							} else {
								TextRenderer.instance.setColor(255, 255, 0);
							}
						} else if (row == 2) {
							TextRenderer.instance.setColor(51, 255, 0);
						} else {
							TextRenderer.instance.setColor(255, 255, 255);
						}
						TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, menuStrings[bb.menuItems[row]],
							menuStrings[bb.menuItems[row]].length(), 0,
							bb.panelY + bb.rowGap + row * (bb.rowGap + TextRenderer.instance.fontHeight) - 4,
							WidgetRenderer.instance.width, 18, 0, 1);
					}
					// Cursor sprite frames 20 to 23; tickCounter & 3 picks one of the four.
					SceneLoader.instance.drawSprites(bb.bank, bb.images, 20 + (AbstractWidget.tickCounter & 3),
						WidgetRenderer.instance.width / 2 - 40,
						bb.panelY + bb.rowGap + bb.menuCursor * (bb.rowGap + TextRenderer.instance.fontHeight) - 3,
						0);
				}
				// The menu stage returns here; the entry stage goes on to draw the chosen page on
				// top of the panel.
				if (bb.stage != STAGE_ENTRY) {
					return;
				}

				GraphicsHelper.setSoftKeyLabels(TextTable.instance.getText(2), null);

				// The page is chosen by the item value under the cursor, not the row index.
				switch (bb.menuItems[bb.menuCursor]) {
					case ITEM_NEW:
					case ITEM_CONTINUE:
						TextRenderer.instance.setColor(255, 255, 0);
						// Each page title is drawn in yellow 8 pixels below the panel top.
						int titleY = bb.panelY + 8;
						TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, menuStrings[bb.menuItems[bb.menuCursor]],
							menuStrings[bb.menuItems[bb.menuCursor]].length(), 0, titleY,
							WidgetRenderer.instance.width, 18, 0, 1);
						TextRenderer.instance.setColor(255, 255, 255);

						// Slot rows sit at slotTop + slot * (slotGap + fontHeight); with the
						// layout from setupLayout and fontHeight 12, that is panelY + 28 and
						// panelY + 48.
						if (bb.menuItems[bb.menuCursor] == ITEM_NEW) {
							// One row per slot shown, where rowCount comes from setupLayout. A played
							// slot shows its save date (month/day/year); an unplayed one shows a
							// fixed placeholder text.
							for (int slot = 0; slot < bb.rowCount; slot++) {
								String s;
								if (AbstractWidget.saveSlots[slot].played > 0) {
									s = GraphicsHelper.formatString("%d/%d/%d", new Integer(AbstractWidget.saveSlots[slot].month), new Integer(AbstractWidget.saveSlots[slot].day), new Integer(AbstractWidget.saveSlots[slot].year), null, null);
								} else {
									s = "\u65e0\u5b58\u6863";  // 无存档
								}
								TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, s, s.length(), 0,
									bb.slotTop + slot * (bb.slotGap + TextRenderer.instance.fontHeight), WidgetRenderer.instance.width, 18, 0, 1);
							}
						} else if (bb.menuItems[bb.menuCursor] == ITEM_CONTINUE) {
							// The Continue page lists the slots in the same way as the New page.
							for (int slot = 0; slot < bb.rowCount; slot++) {
								String s;
								if (AbstractWidget.saveSlots[slot].played > 0) {
									s = GraphicsHelper.formatString("%d/%d/%d", new Integer(AbstractWidget.saveSlots[slot].month), new Integer(AbstractWidget.saveSlots[slot].day), new Integer(AbstractWidget.saveSlots[slot].year), null, null);
								} else {
									s = "\u65e0\u5b58\u6863";  // 无存档
								}
								TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, s, s.length(), 0,
									bb.slotTop + slot * (bb.slotGap + TextRenderer.instance.fontHeight), WidgetRenderer.instance.width, 18, 0, 1);
							}
						}

						// The slot cursor is placed on row cursors[0] with the same row formula as
						// the slot text.
						SceneLoader.instance.drawSprites(bb.bank, bb.images, 20 + (AbstractWidget.tickCounter & 3),
							WidgetRenderer.instance.width / 2 - 35,
							bb.slotTop + bb.cursors[0] * (bb.slotGap + TextRenderer.instance.fontHeight), 0);

						// A second box holds a line about the slot under the cursor.
						WidgetRenderer.instance.setPenColor(150, 150, 150);
						WidgetRenderer.instance.drawClippedRect(WidgetRenderer.instance.targetGraphics, bb.boxX - 1, bb.boxY - 1,
							bb.boxWidth - 1, bb.boxHeight - 1);
						WidgetRenderer.instance.fillClippedRect(bb.boxX, bb.boxY, bb.boxWidth, bb.boxHeight, WidgetRenderer.instance.zeroColor, 4);

						TextRenderer.instance.setColor(180, 0, 0);
						if (bb.menuItems[bb.menuCursor] == ITEM_NEW) {
							// Text 104 is formatted with the zero-based slot index held in
							// cursors[0].
							String s = GraphicsHelper.formatString(TextTable.instance.getText(104), new Integer(bb.cursors[0]), null, null, null, null);
							TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, s, s.length(), 0, bb.boxY + (bb.boxHeight - TextRenderer.instance.fontHeight) / 2, WidgetRenderer.instance.width, 18, 0, 1);
						} else if (bb.menuItems[bb.menuCursor] == ITEM_CONTINUE) {
							// Text index is 72 plus the slot's job, so job must stay
							// within the range that bank holds.
							String s = Common.getStringFromBankB(bb.encoded, 72 + AbstractWidget.saveSlots[bb.cursors[0]].job);
							// The label shows the slot's level and the job name fetched just
							// above; it is drawn with a height of 54 rather than 18.
							s = GraphicsHelper.formatString("\u7b49\u7ea7%d %s", new Integer(AbstractWidget.saveSlots[bb.cursors[0]].level), s, null, null, null);  // Level%d %s
							TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, s, s.length(), 0, bb.boxY + (bb.boxHeight - TextRenderer.instance.fontHeight) / 2, WidgetRenderer.instance.width, 54, 0, 1);
						}
						TextRenderer.instance.setColor(255, 255, 255);
						break;
					case ITEM_SETTINGS:
						// The settings page shows two rows, a speed bar and a volume bar, each
						// with a grey track and a red fill.
						TextRenderer.instance.setColor(255, 255, 0);
						TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, menuStrings[bb.menuItems[bb.menuCursor]],
							menuStrings[bb.menuItems[bb.menuCursor]].length(), 0, bb.panelY + 8, WidgetRenderer.instance.width, 18, 0, 1);

						WidgetRenderer.instance.setPenColor(150, 150, 150);
						WidgetRenderer.instance.drawClippedRect(WidgetRenderer.instance.targetGraphics, bb.boxX - 1, bb.boxY - 1,
							bb.boxWidth - 1, bb.boxHeight - 1);
						WidgetRenderer.instance.fillClippedRect(bb.boxX, bb.boxY, bb.boxWidth, bb.boxHeight, WidgetRenderer.instance.zeroColor, 4);

						TextRenderer.instance.setColor(255, 255, 255);
						// The cursor sprite moves 46 pixels for each step of cursors[0].
						SceneLoader.instance.drawSprites(bb.bank, bb.images, 20 + (AbstractWidget.tickCounter & 3),
							WidgetRenderer.instance.width / 2 - 32,
							bb.boxRowY + bb.cursors[0] * 46 + 3 - 37, 0);

						String speedLabel = TextTable.instance.getText(105);
						TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, speedLabel, speedLabel.length(),
							bb.boxX, bb.boxRowY - 35, bb.boxWidth, TextRenderer.instance.fontHeight * 3, 0, 1);
						// The grey track is one pixel larger than the red bar on every side: 2
						// wider and 6 tall against 4.
						WidgetRenderer.instance.fillClippedRect(bb.boxX + 20 - 1,
							bb.boxRowY + (TextRenderer.instance.fontHeight + 20) - 1 - 35,
							bb.boxWidth - 40 + 2, 6,
							WidgetRenderer.instance.packColorByShift(180, 180, 180), 0);
						// Bar length falls as frameDelay rises: frameDelay 0 gives the full width depth
						// - 40, 200 gives zero. Example: depth 168, frameDelay 50 gives 128 * 150 /
						// 200 = 96.
						WidgetRenderer.instance.fillClippedRect(bb.boxX + 20,
							bb.boxRowY + (TextRenderer.instance.fontHeight + 20) - 35,
							(bb.boxWidth - 40) * (200 - AbstractWidget.frameDelay) / 200, 4,
							WidgetRenderer.instance.packColorByShift(180, 0, 0), 0);

						String volumeLabel = TextTable.instance.getText(108);
						TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, volumeLabel, volumeLabel.length(),
							bb.boxX, bb.boxRowY + bb.rowGap - 50, bb.boxWidth, TextRenderer.instance.fontHeight * 3, 0, 1);
						WidgetRenderer.instance.fillClippedRect(bb.boxX + 20 - 1,
							bb.boxRowY + bb.rowGap + (TextRenderer.instance.fontHeight + 20) - 1 - 50,
							bb.boxWidth - 40 + 2, 6,
							WidgetRenderer.instance.packColorByShift(180, 180, 180), 0);
						// Multiplying before dividing keeps precision: with boxWidth 168, volume 3
						// and a maximum of 5, the fill is 128 * 3 / 5 = 76 pixels; getMaxVolume
						// must not return 0 here.
						WidgetRenderer.instance.fillClippedRect(bb.boxX + 20,
							bb.boxRowY + bb.rowGap + (TextRenderer.instance.fontHeight + 20) - 50,
							(bb.boxWidth - 40) * SoundPlayer.instance.getVolume() / SoundPlayer.instance.getMaxVolume(), 4,
							WidgetRenderer.instance.packColorByShift(180, 0, 0), 0);
						break;
					// The help page draws one of three views chosen by helpDepth, inside a box
					// built by setupLayout for that depth.
					case ITEM_HELP:
						TextRenderer.instance.setColor(255, 255, 0);
						TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, menuStrings[bb.menuItems[bb.menuCursor]],
							menuStrings[bb.menuItems[bb.menuCursor]].length(), 0, bb.panelY + 8, WidgetRenderer.instance.width, 18, 0, 1);

						WidgetRenderer.instance.setPenColor(150, 150, 150);
						WidgetRenderer.instance.drawClippedRect(WidgetRenderer.instance.targetGraphics, bb.boxX - 1, bb.boxY - 1,
							bb.boxWidth - 1, bb.boxHeight - 1);
						WidgetRenderer.instance.fillClippedRect(bb.boxX, bb.boxY, bb.boxWidth, bb.boxHeight, WidgetRenderer.instance.zeroColor, 4);

						TextRenderer.instance.setColor(255, 255, 255);

						// helpDepth is the help depth: 0 the two topic groups, 1 the topic list of the
						// chosen group, 2 the text of one topic split into pages.
						switch (bb.helpDepth) {
							case 0:
								String[] helpSubMenuStrs = new String[]{
										TextTable.instance.getText(112), TextTable.instance.getText(113)
								};
								// rowCount is 2 here, matching the two strings; a larger rowCount would
								// read past the array.
								for (int i = 0; i < bb.rowCount; i++) {
									String s = helpSubMenuStrs[i];
									// The row matching the depth's cursor is drawn in yellow, the
									// others in white.
									if (i == bb.cursors[0]) {
										TextRenderer.instance.setColor(255, 255, 0);
									} else {
										TextRenderer.instance.setColor(255, 255, 255);
									}
									TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, s, s.length(),
										bb.boxX + 4, bb.boxRowY + i * (bb.rowGap + TextRenderer.instance.fontHeight),
										bb.boxWidth - 8, bb.boxHeight - 8, 0, 1);
								}

								// With the depth-0 layout, boxHeight 110 and fontHeight 12 give
								// rowGap 28, so the cursor moves 40 pixels per row.
								SceneLoader.instance.drawSprites(bb.bank, bb.images, 20 + (AbstractWidget.tickCounter & 3),
									bb.boxX + 26, bb.boxRowY + bb.cursors[0] * (bb.rowGap + TextRenderer.instance.fontHeight) + 3, 0);
								break;
							case 1:
								for (int i = 0; i < bb.rowCount; i++) {
									// Topic names come from bank C, starting at hold, the first
									// index of the chosen group set by setupLayout at depth 1.
									String s = Common.getStringFromBankC(bb.qbuf, bb.hold + i);
									if (i == bb.cursors[1]) {
										TextRenderer.instance.setColor(255, 255, 0);
									} else {
										TextRenderer.instance.setColor(255, 255, 255);
									}
									TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, s, s.length(),
										bb.boxX + 4, bb.boxRowY + i * (bb.rowGap + TextRenderer.instance.fontHeight),
										bb.boxWidth - 8, bb.boxHeight - 8, 0, 1);
								}

								SceneLoader.instance.drawSprites(bb.bank, bb.images, 20 + (AbstractWidget.tickCounter & 3),
									bb.boxX + 26, bb.boxRowY + bb.cursors[1] * (bb.rowGap + TextRenderer.instance.fontHeight) + 3, 0);
								break;
							case 2:
								// With cursors[0] 4 and cursors[1] 3 a fixed information table is
								// drawn instead of the wrapped text; otherwise five lines per page
								// are drawn from scrollOffset.
								if (bb.cursors[0] != 4 || bb.cursors[1] != 3) {
									int y = bb.boxY + 4;
									int bottomY = y + (bb.boxHeight - 8);
									// At most five lines are drawn, starting at scrollOffset and
									// stopping early if the next line would start at or below
									// bottomY.
									for (int i = this.scrollOffset; i < this.scrollOffset + 5 && i < this.entryCount; i++) {
										// The colour is taken from TextRenderer's current colour,
										// set to white just before this switch.
										GraphicsHelper.setColorRgb(WidgetRenderer.instance.targetGraphics, TextRenderer.instance.color);
										GraphicsHelper.drawText(WidgetRenderer.instance.targetGraphics, this.entryTexts[i], bb.boxX + 4, y);
										y += TextRenderer.instance.font.lineHeight;
										if (y >= bottomY) {
											break;
										}
									}
								} else {
									// The two arrays are parallel: titleStrs[i] is drawn in the
									// left column and dataStrs[i] in the right, and entry 4 of
									// both is empty.
									String[] dataStrs = new String[]{TextTable.instance.getText(117), "(\uc8fc)\uc608\uc2dc\uac8c\uc784\uc988", "\uc804\uccb4\uc774\uc6a9\uac00", "MO-090710|-003", "", "2009.7.10", "\uc81c2007-|000019\ud638"};
									String[] titleStrs = new String[]{"\uc81c\uba85", "\uc0c1\ud638", "\uc774\uc6a9\ub4f1\uae09", "\ub4f1\uae09\ubd84\ub958|\ubc88\ud638", "", "\uc81c\uc791\ub144\uc6d4\uc77c", "\uc2e0\uace0\ubc88\ud638"};
									// The table replaces the box fill with a solid colour before
									// its text and frames are drawn.
									WidgetRenderer.instance.fillClippedRect(bb.boxX, bb.boxY, bb.boxWidth - 2, bb.boxHeight - 2,
										WidgetRenderer.instance.packColorByShift(0x33, 0x99, 0x33), 0);
									WidgetRenderer.instance.setPenColor(240, 240, 240);
									// Row i sits at boxY + 4 + (fontHeight + 2) * i; with
									// fontHeight 12, each row is 14 pixels below the one before.
									for (int i = 0; i < 7; i++) {
										if (i != 4) {
											// Column 1: labels
											TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, titleStrs[i], titleStrs[i].length(),
												bb.boxX + 2, bb.boxY + 4 + (TextRenderer.instance.fontHeight + 2) * i,
												bb.boxWidth - 8, bb.boxHeight - 8, 0, 0);

											// Column 2: values
											TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, dataStrs[i], dataStrs[i].length(),
												bb.boxX + 56, bb.boxY + 4 + (TextRenderer.instance.fontHeight + 2) * i,
												bb.boxWidth - 8, bb.boxHeight - 8, 0, 0);
										}
									}
									// Label column frame, then one frame per row
									WidgetRenderer.instance.drawClippedRect(WidgetRenderer.instance.targetGraphics, bb.boxX, bb.boxY + 2 + (TextRenderer.instance.fontHeight + 2) * 0, 54, (TextRenderer.instance.fontHeight + 2) * 8);
									// Rows 3 and 6 get frames two rows tall, and row 4 has none,
									// since it holds the empty entry.
									WidgetRenderer.instance.drawClippedRect(WidgetRenderer.instance.targetGraphics, bb.boxX, bb.boxY + 2 + (TextRenderer.instance.fontHeight + 2) * 0, bb.boxWidth - 4, TextRenderer.instance.fontHeight + 2);
									WidgetRenderer.instance.drawClippedRect(WidgetRenderer.instance.targetGraphics, bb.boxX, bb.boxY + 2 + (TextRenderer.instance.fontHeight + 2) * 1, bb.boxWidth - 4, TextRenderer.instance.fontHeight + 2);
									WidgetRenderer.instance.drawClippedRect(WidgetRenderer.instance.targetGraphics, bb.boxX, bb.boxY + 2 + (TextRenderer.instance.fontHeight + 2) * 2, bb.boxWidth - 4, TextRenderer.instance.fontHeight + 2);
									WidgetRenderer.instance.drawClippedRect(WidgetRenderer.instance.targetGraphics, bb.boxX, bb.boxY + 2 + (TextRenderer.instance.fontHeight + 2) * 3, bb.boxWidth - 4, (TextRenderer.instance.fontHeight + 2) * 2);
									// Row 4 is empty so it's skipped
									WidgetRenderer.instance.drawClippedRect(WidgetRenderer.instance.targetGraphics, bb.boxX, bb.boxY + 2 + (TextRenderer.instance.fontHeight + 2) * 5, bb.boxWidth - 4, TextRenderer.instance.fontHeight + 2);
									WidgetRenderer.instance.drawClippedRect(WidgetRenderer.instance.targetGraphics, bb.boxX, bb.boxY + 2 + (TextRenderer.instance.fontHeight + 2) * 6, bb.boxWidth - 4, (TextRenderer.instance.fontHeight + 2) * 2);
								}
								// cursors[0] 4 with cursors[1] 0 covers the box with a plain fill
								// after the text is drawn.
								if (bb.cursors[0] == 4 && bb.cursors[1] == 0) {
									WidgetRenderer.instance.fillClippedRect(bb.boxX, bb.boxY, bb.boxWidth - 2,
										bb.boxHeight - 2, WidgetRenderer.instance.packColorByShift(0x33, 0x99, 0x33), 0);
								}
								break;
						}

						TextRenderer.instance.setColor(255, 255, 255);
						// Example: with hold 1 and rowCount 3, the counter reads <2/3>, 15 pixels
						// above the bottom of the box.
						if (bb.helpDepth == 2) {
							// Page counter shown as hold + 1 over rowCount; processHelpKey keeps hold in
							// step with scrollOffset / 5.
							String pageCounter = GraphicsHelper.formatString("<%d/%d>", new Integer(bb.hold + 1), new Integer(bb.rowCount), null, null, null);
							TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, pageCounter, pageCounter.length(), 0, bb.boxY + bb.boxHeight - 15, WidgetRenderer.instance.width, 18, 0, 1);
						}
						break;
					// About shows 21 strings four at a time; with pageIndex 0 to 4, indexes up to
					// 19 are read.
					case ITEM_ABOUT:
						WidgetRenderer.instance.setPenColor(150, 150, 150);
						WidgetRenderer.instance.drawClippedRect(WidgetRenderer.instance.targetGraphics, bb.boxX - 1, bb.boxY - 1, bb.boxWidth - 1, bb.boxHeight - 1);
						WidgetRenderer.instance.fillClippedRect(bb.boxX, bb.boxY, bb.boxWidth, bb.boxHeight, WidgetRenderer.instance.zeroColor, 4);

						TextRenderer.instance.setColor(255, 255, 255);
						String[] aboutStrs = new String[]{
							"\u6e38\u620f\u540d\u79f0\uff1a", "\u5341\u4e8c\u5996\u575b-\u5973\u5fcd", "\u7bc7",
							"\u7248\u6743\u63d0\u4f9b\uff1a", "\u793a\u4f8b\u8f6f\u4ef6", "\u5de5\u4f5c\u5ba4", "",
							"\u56fd\u5185\u6388\u6743\uff1a", "\u6837\u4f8b\u6388\u6743", "\u4e2d\u5fc3",
							"\u5ba2\u670d\u7535\u8bdd\uff1a", "000-000-0000", "\u90ae\u7bb1\uff1a", "help@example", ".example",
							"\u4e2d\u56fd\u5927\u9646\u5730\u533a\u7531", "\u6837\u4f8b\u51fa\u7248", "\u5de5\u4f5c\u5ba4", "\u53d1\u884c", "", ""};

						TextRenderer.instance.setColor(255, 255, 0);
						TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, menuStrings[bb.menuItems[bb.menuCursor]],
							menuStrings[bb.menuItems[bb.menuCursor]].length(), 0, bb.panelY + 8, WidgetRenderer.instance.width, 18, 0, 1);

						TextRenderer.instance.setColor(255, 255, 255);
						int i;
						// Each page starts at the top of the box, because pageIndex * 4 rows are
						// subtracted from the row offset of i.
						for (i = 0 + this.pageIndex * 4; i < 4 + this.pageIndex * 4; i++) {
							TextRenderer.instance.setColor(255, 255, 255);
							TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, aboutStrs[i], aboutStrs[i].length(),
								bb.boxX + 4, bb.boxRowY + i * (bb.rowGap + TextRenderer.instance.fontHeight) - this.pageIndex * 4 * (bb.rowGap + TextRenderer.instance.fontHeight) - 10,
								bb.boxWidth - 8, bb.boxHeight - 8, 0, 1);
						}
						// After the loop, i is 4 * (pageIndex + 1), so the counter reads <1/5> to
						// <5/5> one row below the last line; its length is taken from "<0/5>",
						// which matches as long as both numbers are one digit.
						TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, "<" + (i / 4) + "/5>", "<0/5>".length(), bb.boxX + 4,
							bb.boxRowY + i * (bb.rowGap + TextRenderer.instance.fontHeight) - this.pageIndex * 4 * (bb.rowGap + TextRenderer.instance.fontHeight) - 10,
							bb.boxWidth - 8, bb.boxHeight - 8, 0, 1);
						// The popup record is drawn last so it appears over the About text.
						PopupController.INSTANCE.drawRecord(bb.popup);
						break;
					case ITEM_EXIT:
						// The Exit entry is drawn entirely by the splash screen.
						GameCanvas.splash.paintExit(Common.graphics);
						break;
					default:
						break;
				}

				// The back label is left off for row-2 and Exit pages; the anchor 8 | 32 matches
				// Graphics.RIGHT | Graphics.BOTTOM, putting the label in the bottom-right corner
				// of the layout.
				if (bb.stage == STAGE_ENTRY && bb.menuItems[bb.menuCursor] != ITEM_MORE_GAMES && bb.menuItems[bb.menuCursor] != ITEM_EXIT) {
					BitmapFont.instance.graphics.setColor(255, 255, 255);
					Graphics graphics = BitmapFont.instance.graphics;
					int textX = Common.layoutWidth;
					int textY = Common.layoutHeight;
					GraphicsHelper
							.drawAlignedText(graphics, "\u8fd4\u56de", textX, textY, 8 | 32);
				}
				break;
		}

	}

	void pauseScreen() {}

	void resumeScreen() {}

	/**
	 * Draws the background, loads the sprite bank and its images into the target, resets the
	 * cursors, picks the preselected entry and opens the intro with animation 0.
	 */
	void loadMenuSprites() {
		WidgetRenderer.instance.drawBackground(WidgetRenderer.instance.palettes[10]);

		FlagRecord animation = new FlagRecord();

		// The bank's bytes stay referenced by bb.bank until releaseResources drops them.
		byte[] spriteData = ImageLoader.instance.loadBytesById(0x6b73);
		Item[] images = SceneLoader.instance.loadImages(spriteData);

		SaveMenuData bb = (SaveMenuData) this.target;
		bb.anim = animation;
		bb.bank = spriteData;
		bb.images = images;

		bb.nullFlag = 0;

		// centerY sets where the title stages draw the animated sprite.
		bb.centerX = WidgetRenderer.instance.width / 2;
		bb.centerY = (WidgetRenderer.instance.height - 0) / 2 + 0;
		// The stage is set to STAGE_NONE directly and then changed through setState, which also
		// clears LoadingThread.running.
		bb.stage = STAGE_NONE;

		// preselect the second entry once a save slot is in use
		if (AbstractWidget.saveSlots[0].played <= 0 && AbstractWidget.saveSlots[1].played <= 0) {
			bb.menuCursor = 0;
		} else {
			bb.menuCursor = 1;
		}
		bb.helpDepth = 0;

		// All four cursor slots are cleared, since the entry pages and help depths index
		// cursors[0] and cursors[1].
		for (int i = 0; i < 4; i++) {
			bb.cursors[i] = 0;
		}

		this.setState(STAGE_INTRO);

		WidgetRenderer.instance.selectedIndex = WidgetRenderer.instance.zeroColor;

		// Animation 0 is not looping, so tickFrame replaces it with looping animation 2 once it
		// ends.
		SceneLoader.instance.setAnimation(bb.bank, bb.anim, 0, false);
	}

	/**
	 * Drops the buffers held by the target and frees the sprite images. Must run after clearImages
	 * has the image list, since bank and images are read there.
	 */
	void releaseResources() {
		((SaveMenuData) this.target).mem = null;
		((SaveMenuData) this.target).cache = null;
		((SaveMenuData) this.target).voidBuf = null;
		((SaveMenuData) this.target).qbuf = null;
		((SaveMenuData) this.target).encoded = null;
		// The images are cleared while bank is still set, and the bank is dropped after that.
		SceneLoader.instance.clearImages(((SaveMenuData) this.target).bank, ((SaveMenuData) this.target).images);
		ImageLoader.instance.dropObject(((SaveMenuData) this.target).bank);
		((SaveMenuData) this.target).anim = null;

	}

	/**
	 * Acts on one key code for the current stage. The code pairs -1 with KEY_NUM2 (50), -2 with
	 * KEY_NUM8 (56), -3 with KEY_NUM4 (52), -4 with KEY_NUM6 (54) and -5 with KEY_NUM5 (53); -7
	 * serves as back.
	 */
	void processKey(int key) {
		SaveMenuData bb = (SaveMenuData) this.target;

		switch (bb.stage) {
			case STAGE_INTRO:
				// Keys are ignored until the splash frame count reaches 60, and after that they
				// are passed to the splash screen.
				if (GameCanvas.splash.frame >= 60) {
					GameCanvas.splash.onSoftKey(key);
				}
				break;
			case STAGE_TITLE_RISE:
				// -7 raises the volume and stores it in soundLevel; any other key skips straight
				// to the title.
				if (key == -7) {
					SoundPlayer.instance.changeVolume(1);
					BattleScene.instance.soundLevel = SoundPlayer.instance.getVolume();
				} else {
					WidgetRenderer.instance.setPenColor(0, 0, 0);
					this.setState(STAGE_TITLE);
				}
				break;
			case STAGE_TITLE:
				// Only -5 leaves the title; if either image fails to load, the exception is
				// swallowed and the menu opens anyway, and a failure on the second image leaves
				// rightImage already assigned.
				if (key == -5) {
					try {
						BattleScene.instance.rightImage = Image.createImage("/main1.png");
						BattleScene.instance.leftImage = Image.createImage("/main2.png");
					} catch (IOException e) {
					}
					this.setState(STAGE_MENU);
					// setState(STAGE_MENU) does not touch menuCursor, so the preselection is
					// applied here after it.
					if (AbstractWidget.saveSlots[0].played <= 0 && AbstractWidget.saveSlots[1].played <= 0) {
						bb.menuCursor = 0;
					} else {
						bb.menuCursor = 1;
					}
				}
				break;
			case STAGE_MENU:
				switch (key) {
					case -5:
					case 53:
						// Row 2 is tested by row index, not item value; it clears
						// AppRunner.linkRequestHandled instead of opening a page.
						if (bb.menuCursor == 2) {
							AppRunner.linkRequestHandled = false;
						} else {
							this.setState(STAGE_ENTRY);
						}
						break;
					case -1:
					case 50:
						// Adding menuCount - 1 instead of subtracting 1 keeps the result
						// non-negative: from 0 with seven entries it goes to 6.
						bb.menuCursor = (bb.menuCursor + (bb.menuCount - 1)) % bb.menuCount;
						SoundPlayer.instance.setVolumeLevel(31009, 1);
						break;
					case -2:
					case 56:
						// From the last row, 6 + 1 wraps to 0 when menuCount is 7.
						bb.menuCursor = (bb.menuCursor + 1) % bb.menuCount;
						SoundPlayer.instance.setVolumeLevel(31009, 1);
						break;
					default:
						break;
				}
				break;
			case STAGE_ENTRY:
				switch (bb.menuItems[bb.menuCursor]) {
					case ITEM_NEW:
						switch (key) {
							case -7:
								this.setState(STAGE_MENU);
								break;
							case -5:
							case 53:
								// If a save exists and flag 3 is set, the game is resumed instead
								// of started; otherwise the chosen slot becomes the start slot and
								// the gameStartStage countdown begins.
								if (BattleScene.hasSave && App_Start.instance.flags[3] > 0) {
									BattleScene.returnFlag = true;
									BattleScene.instance.loaded = false;
								} else {
									Common.loader.start();
									BattleScene.instance.loaded = false;
									// The chosen slot is stored before gameStartStage is set, so
									// the game state created in tickFrame finds it in place.
									BattleScene.instance.saveSlot = bb.cursors[0];
									AbstractWidget.gameStartStage = 2;
								}
								break;
							case -2:
							case -1:
							case 50:
							case 56:
								// Up and down both move the cursor forward; with rowCount 2 either
								// key toggles between 0 and 1, and with rowCount 1 it stays at 0.
								bb.cursors[0] = (bb.cursors[0] + 1) % bb.rowCount;
								SoundPlayer.instance.setVolumeLevel(31010, 1);
								break;
						}
						break;
					case ITEM_CONTINUE:
						switch (key) {
							case -7:
								this.setState(STAGE_MENU);
								break;
							case -5:
							case 53:
								// An unplayed slot ignores the confirm key; a played one copies
								// its play and best times into the battle scene before the launch
								// countdown starts.
								if (AbstractWidget.saveSlots[bb.cursors[0]].played > 0) {
									BattleScene.instance.loaded = true;
									BattleScene.instance.saveSlot = bb.cursors[0];
									BattleScene.instance.elapsedTime = AbstractWidget.saveSlots[BattleScene.instance.saveSlot].playTime;
									BattleScene.instance.slotPlayTime = AbstractWidget.saveSlots[BattleScene.instance.saveSlot].bestTime;
									AbstractWidget.gameStartStage = 2;
								}
								break;
							case -2:
							case -1:
							case 50:
							case 56:
								bb.cursors[0] = (bb.cursors[0] + 1) % bb.rowCount;
								SoundPlayer.instance.setVolumeLevel(31010, 1);
								break;
						}
						break;
					case ITEM_SETTINGS:
						switch (key) {
							case -7:
								// Back from settings saves the system settings with saveSystem(1)
								// and plays sound 31001 before returning to the menu.
								bb.zoom = 0;
								BattleScene.instance.saveSystem(1);
								if (SoundPlayer.instance.getVolume() == 0) {
									SoundPlayer.soundEnabled = true;
								} else {
									SoundPlayer.soundEnabled = true;
								}
								SoundPlayer.instance.playSound(31001, 2);
								this.setState(STAGE_MENU);
								break;
							case -3:
							case 52:
								if (bb.cursors[0] == 0) {
									// frameDelay steps by 50 over 0 to 200 and wraps: 200 + 50 goes
									// back to 0, and 0 - 50 goes to 200 below.
									AbstractWidget.frameDelay += 50;
									if (AbstractWidget.frameDelay > 200) {
										AbstractWidget.frameDelay = 0;
									}
								} else if (bb.cursors[0] == 1) {
									// The volume drops by one; soundLevel follows the volume, and
									// resetState and the feedback sound run only while it is above
									// 0.
									SoundPlayer.instance.changeVolume(-1);
									if (SoundPlayer.instance.getVolume() == 0) {
										BattleScene.instance.soundLevel = 0;
									} else {
										SoundPlayer.instance.resetState();
										BattleScene.instance.soundLevel = SoundPlayer.instance.getVolume();
									}
									if (BattleScene.instance.soundLevel > 0) {
										SoundPlayer.instance.setVolumeLevel(31009, 1);
									}
								} else if (bb.cursors[0] == 2) {
									// Row 2 flips elseFlag between 0 and 1 and passes it to
									// setLoop; setPosX(3) runs only when it becomes 1.
									AbstractWidget.elseFlag = (AbstractWidget.elseFlag + 1) % 2;
									SoundPlayer.instance.setLoop(AbstractWidget.elseFlag);
									if (AbstractWidget.elseFlag == 1) {
										SoundPlayer.instance.setPosX(3);
									}
								}
								break;
							case -4:
							case 54:
								if (bb.cursors[0] == 0) {
									AbstractWidget.frameDelay -= 50;
									if (AbstractWidget.frameDelay < 0) {
										AbstractWidget.frameDelay = 200;
									}
								} else if (bb.cursors[0] == 1) {
									// The volume rises by one, with the same soundLevel handling
									// as the left key.
									SoundPlayer.instance.changeVolume(1);
									if (SoundPlayer.instance.getVolume() == 0) {
										BattleScene.instance.soundLevel = 0;
									} else {
										SoundPlayer.instance.resetState();
										BattleScene.instance.soundLevel = SoundPlayer.instance.getVolume();
									}
									if (BattleScene.instance.soundLevel > 0) {
										SoundPlayer.instance.setVolumeLevel(31009, 1);
									}
								} else if (bb.cursors[0] == 2) {
									AbstractWidget.elseFlag = (AbstractWidget.elseFlag + 1) % 2;
									SoundPlayer.instance.setLoop(AbstractWidget.elseFlag);
									if (AbstractWidget.elseFlag == 1) {
										SoundPlayer.instance.setPosX(3);
									}
								}
								break;
							case -1:
							case 50:
								// The options cursor wraps over rowCount + 1 rows, 0 and 1 when rowCount is
								// 1: the speed and volume rows the page draws. Adding rowCount is the
								// same as subtracting 1 modulo rowCount + 1.
								bb.cursors[0] = (bb.cursors[0] + bb.rowCount) % (bb.rowCount + 1);
								break;
							case -2:
							case 56:
								bb.cursors[0] = (bb.cursors[0] + 1) % (bb.rowCount + 1);
								break;
							default:
								break;
						}
						break;
					case ITEM_HELP:
						processHelpKey(key);
						break;
					case ITEM_ABOUT:
						switch (key) {
							case -7:
								// pageIndex is reset so the next visit to About starts on page 0.
								this.pageIndex = 0;
								this.setState(STAGE_MENU);
								break;
							case -3:
							case 52:
								// Left from page 0 wraps to 4 and right from page 4 wraps to 0,
								// keeping pageIndex in 0 to 4, the range aboutStrs can serve.
								if (this.pageIndex == 0) {
									this.pageIndex = 4;
								} else {
									this.pageIndex--;
								}
								break;
							case -4:
							case 54:
								if (this.pageIndex == 4) {
									this.pageIndex = 0;
								} else {
									this.pageIndex++;
								}
								break;
							default:
								break;
						}
						break;
					case ITEM_EXIT:
						// Every key on the Exit page is passed to the splash screen.
						GameCanvas.splash.onKeyAction(key);
						break;
				}
				break;
		}
	}

	/**
	 * Starts the same launch countdown as the New page's confirm key but leaves
	 * BattleScene.saveSlot unchanged.
	 */
	static void confirmSelection() {
		Common.loader.start();
		BattleScene.instance.loaded = false;
		AbstractWidget.gameStartStage = 2;
	}

	/**
	 * Keys for the help entry, split by helpDepth. Going deeper or back calls setupLayout so rowCount and
	 * row spacing match the new level.
	 */
	void processHelpKey(int key) {
		// hold and rowCount change meaning by depth: the group start and topic count at depth 1,
		// the page index and page count at depth 2.
		SaveMenuData bb = (SaveMenuData) this.target;

		switch (bb.helpDepth) {
			case 0:
				switch (key) {
					case -7:
						this.setState(STAGE_MENU);
						break;
					case -5:
					case 53:
						// helpDepth is raised before setupLayout so the layout for the topic list is
						// built, then the topic cursor starts at the top.
						bb.helpDepth++;
						this.setupLayout();
						bb.cursors[1] = 0;
						break;
					case -1:
					case 50:
						// Adding rowCount - 1 wraps upward: with rowCount 2, 0 goes to 1.
						bb.cursors[0] = (bb.cursors[0] + bb.rowCount - 1) % bb.rowCount;
						break;
					case -2:
					case 56:
						bb.cursors[0] = (bb.cursors[0] + 1) % bb.rowCount;
						break;
					default:
						break;
				}
				break;
			case 1:
				switch (key) {
					case -7:
						// Going back to depth 0 rebuilds the two-row layout and resets hold, while
						// cursors[0] keeps the group that was open.
						bb.helpDepth--;
						this.setupLayout();
						break;
					case -5:
					case 53:
						// setupLayout at depth 2 reads hold, still the group start from depth 1,
						// and adds cursors[1] to find the topic text.
						bb.helpDepth++;
						this.setupLayout();
						break;
					case -1:
					case 50:
						bb.cursors[1] = (bb.cursors[1] + bb.rowCount - 1) % bb.rowCount;
						break;
					case -2:
					case 56:
						bb.cursors[1] = (bb.cursors[1] + 1) % bb.rowCount;
						break;
					default:
						break;
				}
				break;
			case 2:
				switch (key) {
					case -7:
						// setupLayout passes scrollOffset to splitText, so scrollOffset and the
						// page index are zeroed before the next topic can be opened.
						bb.hold = 0;
						this.scrollOffset = 0;
						bb.helpDepth--;
						this.setupLayout();
						break;
					case -4:
					case 54:
						// Example: with 12 lines, the offsets go 0, 5, 10 and stop there, because
						// 15 is not below 12; hold goes 0, 1, 2, matching rowCount 3.
						if (this.scrollOffset + 5 < this.entryCount) {
							this.scrollOffset += 5;
							bb.hold++;
						}
						break;
					case -3:
					case 52:
						if (this.scrollOffset - 5 >= 0) {
							this.scrollOffset -= 5;
							bb.hold--;
						}
						break;
					default:
						break;
				}
				break;
		}
	}

	/**
	 * Releases have no effect in any stage; every key code returns here.
	 */
	void processKeyRelease(int key) {
		switch (key) {
			default:
				return;
		}
	}

	/**
	 * Stores the new stage and prepares it; each call also clears LoadingThread.running.
	 */
	void setState(int stage) {
		LoadingThread.running = false;
		SaveMenuData bb = (SaveMenuData) this.target;
		bb.stage = stage;

		switch (bb.stage) {
			case STAGE_INTRO:
				if (!dirtyFlag) {
					dirtyFlag = true;
				}
				break;
			case STAGE_TITLE_RISE:
				// The rise resets the menu cursor, centres the title two pixels below mid-screen,
				// starts animation 1 without looping and plays sound 31001.
				bb.menuCursor = 0;

				bb.titleX = WidgetRenderer.instance.width / 2;
				bb.titleY = (WidgetRenderer.instance.height - 0) / 2 + 0 + 2;

				bb.nullFlag = 0;

				SceneLoader.instance.setAnimation(bb.bank, bb.anim, 1, false);
				SoundPlayer.instance.playSound(31001, 2);
				break;
			case STAGE_TITLE:
				bb.titleX = WidgetRenderer.instance.width / 2;
				bb.titleY = (WidgetRenderer.instance.height - 0) / 2 + 0 + 2;

				// The title loops animation 2, so tickFrame restarts it rather than replacing it.
				SceneLoader.instance.setAnimation(bb.bank, bb.anim, 2, true);
				break;
			case STAGE_MENU:
				bb.titleX = WidgetRenderer.instance.width / 2;
				bb.titleY = (WidgetRenderer.instance.height - 0) / 2 + 0 + 2;

				bb.nullFlag = -1;

				// Menu box is 180 by 156, centred. rowGap is the gap between rows: with fontHeight
				// 12 and seven entries, (156 - 84) / 8 = 9.
				bb.panelWidth = 180;
				bb.panelHeight = 156;
				// Example: on a 240 by 320 screen the panel sits at x 30, y 82.
				bb.panelX = (WidgetRenderer.instance.width - bb.panelWidth) / 2;
				bb.panelY = (WidgetRenderer.instance.height - 0 - bb.panelHeight) / 2 + 0;
				bb.rowGap = (bb.panelHeight - TextRenderer.instance.fontHeight * bb.menuCount) / (bb.menuCount + 1);
				break;
			case STAGE_ENTRY:
				bb.helpDepth = 0;
				// Opening an entry page resets the first cursor and builds its layout from
				// menuItems[menuCursor], so menuCursor must be set first.
				bb.cursors[bb.helpDepth] = 0;

				this.setupLayout();
				break;
		}
	}

	/**
	 * Lays out the inner box of the current entry page and sets rowCount, the number of rows or pages,
	 * which the key and draw code use as a modulus. rowCount must never be zero there.
	 */
	void setupLayout() {
		SaveMenuData bb = (SaveMenuData) this.target;
		// Entries without a case here, such as row 2, leave the previous layout and rowCount in
		// place.
		switch (bb.menuItems[bb.menuCursor]) {
			case ITEM_NEW:
			case ITEM_CONTINUE:
				// rowCount is 1 plus countdown, but becomes 2 whenever slot 1 has been played;
				// with countdown 0 and slot 1 unused there is one row.
				bb.rowCount = 1;
				bb.rowCount += BattleScene.instance.countdown;

				if (AbstractWidget.saveSlots[1].played > 0) {
					bb.rowCount = 2;
				}

				bb.boxWidth = bb.panelWidth - 12;
				bb.boxX = bb.panelX + 6;
				// Dividing before multiplying gives 156 / 7 * 3 = 66; with fontHeight 12, boxY is
				// panelY + 70, rowGap is 7, slotGap is (70 - 20 - 24) / 3 = 8 and slotTop is
				// panelY + 28.
				bb.boxHeight = bb.panelHeight / 7 * 3;
				bb.boxY = bb.panelY + bb.panelHeight - bb.boxHeight - (TextRenderer.instance.fontHeight + 8);
				bb.rowGap = (bb.boxHeight - TextRenderer.instance.fontHeight * 3) / 4;
				bb.boxRowY = bb.boxY + bb.rowGap;

				bb.slotGap = (bb.boxY - bb.panelY - (8 + TextRenderer.instance.fontHeight) - (TextRenderer.instance.fontHeight * 2)) / 3;
				bb.slotTop = bb.panelY + 8 + TextRenderer.instance.fontHeight + bb.slotGap;
				break;
			case ITEM_SETTINGS:
				bb.rowCount = 1;

				bb.boxWidth = bb.panelWidth - 12;
				bb.boxX = bb.panelX + 6;
				bb.boxHeight = bb.panelHeight / 7 * 5;
				bb.boxY = bb.panelY + bb.panelHeight - bb.boxHeight - (TextRenderer.instance.fontHeight + 8);
				// With boxHeight 110 and fontHeight 12, rowGap is (110 - 24) / 2 = 43 and boxRowY
				// is boxY + 49; rowGap then becomes 67, the spacing the settings draw uses.
				bb.rowGap = (bb.boxHeight - (TextRenderer.instance.fontHeight + 4 + 8) * bb.rowCount) / (bb.rowCount + 1);
				bb.boxRowY = bb.boxY + bb.rowGap + 6;
				bb.rowGap += TextRenderer.instance.fontHeight + 4 + 8;

				bb.slotGap = (bb.boxY - bb.panelY - (8 + TextRenderer.instance.fontHeight) - (TextRenderer.instance.fontHeight * 2)) / bb.rowCount;
				bb.slotTop = bb.panelY + 8 + TextRenderer.instance.fontHeight + bb.slotGap;

				// Opening settings stops every playing sound and sets soundEnabled before any
				// volume change.
				SoundPlayer.soundEnabled = true;
				SoundPlayer.instance.stopAll();

				break;
			case ITEM_HELP:
				switch (bb.helpDepth) {
					case 0:
						bb.boxWidth = bb.panelWidth - 12;
						bb.boxX = bb.panelX + 6;
						bb.boxHeight = bb.panelHeight / 7 * 5;
						bb.boxY = bb.panelY + bb.panelHeight - bb.boxHeight - (TextRenderer.instance.fontHeight + 8);
						// Two rows in a 110-pixel box give rowGap (110 - 24) / 3 = 28.
						bb.rowGap = (bb.boxHeight - TextRenderer.instance.fontHeight * 2) / 3;
						bb.boxRowY = bb.boxY + bb.rowGap;

						bb.slotGap = (bb.boxY - bb.panelY - (8 + TextRenderer.instance.fontHeight) - (TextRenderer.instance.fontHeight * 2)) / 3;
						bb.slotTop = bb.panelY + 8 + TextRenderer.instance.fontHeight + bb.slotGap;

						bb.hold = 0;
						bb.rowCount = 2;

						bb.helpDepth = 0;
						break;
					case 1:
						// hold is the first text index of the chosen group and rowCount its count:
						// groups start at 0, 1, 5, 9 and 12 with 1, 4, 4, 3 and 4 topics.
						if (bb.cursors[0] == 0) {
							bb.hold = 0;
							bb.rowCount = 1;
							// Each group uses the same spacing formula; for four topics it is (110
							// - 48) / 5 = 12.
							bb.rowGap = (bb.boxHeight - TextRenderer.instance.fontHeight * bb.rowCount) / (bb.rowCount + 1);
							bb.boxRowY = bb.boxY + bb.rowGap;
						} else if (bb.cursors[0] == 1) {
							bb.hold = 1;
							bb.rowCount = 4;
							bb.rowGap = (bb.boxHeight - TextRenderer.instance.fontHeight * bb.rowCount) / (bb.rowCount + 1);
							bb.boxRowY = bb.boxY + bb.rowGap;
						} else if (bb.cursors[0] == 2) {
							bb.hold = 5;
							bb.rowCount = 4;
							bb.rowGap = (bb.boxHeight - TextRenderer.instance.fontHeight * bb.rowCount) / (bb.rowCount + 1);
							bb.boxRowY = bb.boxY + bb.rowGap;
						} else if (bb.cursors[0] == 3) {
							bb.hold = 9;
							bb.rowCount = 3;
							bb.rowGap = (bb.boxHeight - TextRenderer.instance.fontHeight * bb.rowCount) / (bb.rowCount + 1);
							bb.boxRowY = bb.boxY + bb.rowGap;
						} else if (bb.cursors[0] == 4) {
							bb.hold = 12;
							bb.rowCount = 4;
							bb.rowGap = (bb.boxHeight - TextRenderer.instance.fontHeight * bb.rowCount) / (bb.rowCount + 1);
							bb.boxRowY = bb.boxY + bb.rowGap;
						}
						break;
					case 2:
						// Example: group start 1 and topic cursor 2 give text 17 + 1 + 2 = 20.
						bb.hold = 17 + bb.hold + bb.cursors[1];
						bb.rowGap = 4;
						bb.boxRowY = bb.boxY + bb.rowGap;
						String s = Common.getStringFromBankC(bb.qbuf, bb.hold);
						// strip the markup tokens before wrapping the text into lines
						s = Common.removeAll(s, TextTable.instance.getText(504));
						s = Common.removeAll(s, TextTable.instance.getText(505));
						s = Common.removeAll(s, TextTable.instance.getText(506));
						s = Common.removeAll(s, TextTable.instance.getText(507));
						s = Common.removeAll(s, TextTable.instance.getText(508));
						s = Common.removeAll(s, "$노랑$");
						s = Common.removeAll(s, "$흰색$");
						s = Common.removeAll(s, "$주황$");
						s = Common.removeAll(s, "$빨강$");
						s = Common.removeAll(s, "$그린$");
						s = Common.removeAll(s, "$-");
						s = Common.removeAll(s, "$+");
						s = Common.removeAll(s, "$1");
						s = Common.removeAll(s, "$3");
						s = Common.removeAll(s, "$)");
						s = Common.removeAll(s, "$:");
						s = Common.removeAll(s, "$(");
						s = Common.removeAll(s, "$@");
						s = Common.removeAll(s, "$*");
						s = Common.removeAll(s, "$ ");

						// Lines are wrapped to boxWidth - 8, 160 pixels with the usual panel, and
						// stored in entryTexts, with the count returned.
						this.entryCount = TextTable.splitText(s, bb.boxWidth - 8, this.entryTexts, this.scrollOffset);
						// Pages are five lines each, rounded up: 12 lines give 3 pages and 10 give
						// 2.
						bb.rowCount = this.entryCount / 5 + (this.entryCount % 5 > 0 ? 1 : 0);
						// From here on, hold is the page index that processHelpKey and the page
						// counter use.
						bb.hold = 0;
						break;
				}
				break;
			case ITEM_ABOUT:
				bb.boxWidth = bb.panelWidth - 12;
				bb.boxX = bb.panelX + 6;
				bb.boxHeight = bb.panelHeight / 7 * 5;
				bb.boxY = bb.panelY + bb.panelHeight - bb.boxHeight - (TextRenderer.instance.fontHeight + 8);
				bb.hold = 0;
				// Four lines per page, spaced (110 - 48) / 5 + 12 = 24 pixels apart with
				// fontHeight 12.
				bb.rowCount = 4;

				bb.helpDepth = 0;
				bb.cursors[0] = 6;

				bb.rowGap = (bb.boxHeight - TextRenderer.instance.fontHeight * bb.rowCount) / (bb.rowCount + 1);
				bb.boxRowY = bb.boxY + bb.rowGap;

				bb.slotGap = (bb.boxY - bb.panelY - (8 + TextRenderer.instance.fontHeight) - (TextRenderer.instance.fontHeight * 2)) / bb.rowCount;
				bb.slotTop = bb.panelY + 8 + TextRenderer.instance.fontHeight + bb.slotGap;
				break;
			case ITEM_EXIT:
				// The Exit page only loads the splash screen's exit images; it sets no layout.
				GameCanvas.splash.loadExitImages();
				break;
		}
	}

	/**
	 * Puts the text into the popup record with code 0 and the given animation frame. Surrounding
	 * spaces are trimmed.
	 */
	void showMessage(String text, int animFrame) {
		// The text replaces the target's mem buffer and goes into the popup as a trimmed string;
		// getBytes and new String use the platform's default charset both ways.
		SaveMenuData bb = (SaveMenuData) this.target;

		bb.mem = text.getBytes();
		PopupController.INSTANCE.setCode(bb.popup, 0);
		PopupController.INSTANCE.initPopup(bb.popup, 1, new String(bb.mem).trim(), 1, 0);
		PopupController.INSTANCE.setAnimFrame(bb.popup, animFrame);
	}

	/**
	 * Sets up a popup record: default flags, a fixed width of 180, a height from the number of
	 * wrapped lines, extra height and flags per mode, and a centred position.
	 */
	static void configurePopup(PopupRecord popup, int mode, String text, int style, int yOffset) {
		popup.message = text;
		popup.mode = mode;
		popup.quantity = 0;
		popup.entryCount = 1;
		popup.style = style;

		// y is set from yOffset, but the box is placed by posX and posY, which are worked out
		// below.
		int pos = yOffset + 39;
		popup.y = pos;

		popup.listMode = false;
		popup.pickerMode = false;
		popup.hasButtons = false;
		popup.disabled = false;
		popup.visible = true;
		popup.chosen = false;
		popup.highlighted = false;
		popup.index = 0;
		popup.group = 4;
		popup.id = 0;

		int boxWidth = 180;
		popup.width = boxWidth;
		// Example: two wrapped lines with fontHeight 12 give 20 + 2 * 14 - 2 = 46.
		popup.height = 20 + TextRenderer.instance.layoutLines(popup.message, boxWidth - 16, 100, null) * (TextRenderer.instance.fontHeight + 2) - 2;

		// textY is taken before the mode adds height, so it stays 6 pixels above the bottom of the
		// message area.
		popup.textY = popup.height - 6;

		switch (popup.mode) {
			// Mode 1 forces style 1 whatever was passed; modes 1, 2 and 4 add a button or icon
			// row, and mode 3 adds a picker row.
			case 1:
				popup.hasButtons = true;
				popup.style = 1;
				popup.height += 4 + (TextRenderer.instance.fontHeight + 6);
				break;
			case 2:
				popup.hasButtons = true;
				popup.height += 4 + (TextRenderer.instance.fontHeight + 6);
				break;
			case 3:
				popup.pickerMode = true;
				popup.height += 8 + (TextRenderer.instance.fontHeight + 4);
				break;
			case 4:
				popup.highlighted = true;
				popup.iconWidth = popup.iconSize = 30;
				popup.height += 4 + (TextRenderer.instance.fontHeight + 6);
				break;
			default:
				break;
		}

		pos = (WidgetRenderer.instance.width - popup.width) / 2;
		popup.posX = pos;
		// Example: a mode-1 popup of height 46 + 22 = 68 on a 320-pixel screen gets posY 126,
		// which moves textY from 40 to 166.
		pos = (WidgetRenderer.instance.height - 0 - popup.height) / 2 + 0;
		popup.posY = pos;

		popup.textY += pos;
	}

}
