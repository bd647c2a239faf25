/**
 * Shows a centred game-over panel over the previous widget and lets the player pick one of two or
 * three options; the third appears only when BattleScene.instance.heldCount(18, 0) is positive.
 * The short lifecycle methods forward to internal ones, and every internal method shares the
 * GameOverData that initialize fills in target. Keys arrive through onKey and are held in
 * keyPending/pendingKey; processFrame offers a held key to the popup first and then to handleKey.
 * handleKey only sets the shared AbstractWidget.pendingAction, which processFrame carries out
 * after advancing the world and then resets to 0. For the first four frames draw only darkens the
 * scene and input is dropped.
 */
public class GameOverScreen extends AbstractWidget {
    /**
     * Cursor positions, which also index the labels array built in draw and pick the description
     * text.
     */
    static final int OPTION_TOWN = 0;
    static final int OPTION_MENU = 1;
    static final int OPTION_REVIVE = 2;
    static final int OPTION_3 = 3;

    public GameOverScreen(Object context) {
        super(context);
    }

    void onPointer(int x, int y, int type) {
        this.handlePointer(x, y, type);
    }

    boolean init() {
        return this.initialize();
    }

    void handleKeyPress(int key) {
        this.handleKey(key);
    }

    void onKey(int key) {
        this.setPendingKey(key);
    }

    void handleKeyRelease(int key) {
        this.onRelease(key);
    }

    void onKeyRelease(int key) {
        this.handleReleasedKey(key);
    }

    void render() {
        this.draw();
    }

    void tick() {
        this.processFrame();
    }

    void dispose() {
        this.release();
    }

    void resume() {
        this.resumeScreen();
    }

    void pause() {
        this.pauseScreen();
    }

    /**
     * Paints the background with palette 10, loads frame 548 as the icon sheet, opens a popup that
     * this screen owns until release, and lays out the panel; it always returns true.
     */
    boolean initialize() {
        WidgetRenderer.instance.drawBackground(WidgetRenderer.instance.palettes[10]);
        Item frame = ImageLoader.instance.loadFrameById(548);
        PopupRecord popup = PopupController.INSTANCE.newPopup();
        GameOverData slot = (GameOverData)this.target;
        slot.target = frame;
        slot.top = WidgetRenderer.instance.topInset;
        slot.width = 136;
        slot.height = 146;
        // Centres the panel horizontally, e.g. a width of 240 gives (240 - 136) / 2 = 52.
        slot.x = (WidgetRenderer.instance.width - slot.width) / 2;
        // Centres the panel within the area below topInset, e.g. height 320 and inset 20 give (320
        // - 20 - 146) / 2 + 20 = 97.
        slot.y = (WidgetRenderer.instance.height - WidgetRenderer.instance.topInset - slot.height) / 2 + WidgetRenderer.instance.topInset;
        // The description box sits 7 pixels in and 94 down, so 7 + 123 = 130 and 94 + 45 = 139
        // both stay inside the 136 by 146 panel.
        slot.innerX = slot.x + 7;
        slot.innerY = slot.y + 94;
        slot.innerWidth = 123;
        slot.innerHeight = 45;
        slot.phase = 0;
        slot.flashTimer = 0;
        slot.cursor = 0;
        slot.timerValue = 0;
        // optionCount is only passed to paintOverlay in draw; the number of selectable options
        // comes from effectValue instead.
        slot.optionCount = 3;
        slot.frameCounter = 0;
        slot.owner = popup;
        // The held count decides whether the third option exists and is printed in its label; it
        // is read once here, so it is not refreshed while the screen stays open.
        slot.effectValue = BattleScene.instance.heldCount(18, 0);
        WidgetRenderer.instance.selectedIndex = WidgetRenderer.instance.zeroColor;
        return true;
    }

    void release() {
        ImageLoader.instance.releaseFrame(((GameOverData)this.target).target);
        PopupController.INSTANCE.clearPopup(((GameOverData)this.target).owner);
    }

    void handlePointer(int x, int y, int type) {
    }

    /**
     * Only the first key since the last processFrame is kept; any further presses before then are
     * discarded.
     */
    void setPendingKey(int key) {
        GameOverData slot = (GameOverData)this.target;
        if(!slot.keyPending) {
            slot.keyPending = true;
            slot.pendingKey = key;
        }

    }

    void handleReleasedKey(int key) {
    }

    void handleKey(int key) {
        GameOverData slot = (GameOverData)this.target;
        // map numeric keypad keys to navigation codes
        switch(key) {
            // Characters '2' and '8' become -1 and -2, which move the cursor; '5' becomes -5,
            // which confirms; '4' and '6' become -3 and -4, which phase 0 has no case for.
            case 50:
                key = -1;
                break;
            case 52:
                key = -3;
                break;
            case 53:
                key = -5;
                break;
            case 54:
                key = -4;
                break;
            case 56:
                key = -2;
        }

        // Once an action is queued, every key is ignored until processFrame performs it and resets
        // pendingAction to 0.
        if(AbstractWidget.pendingAction > 0) {
            return;
        }

        // optionLimit is the wrap size: from cursor 2 with three options, down gives (2 + 1) % 3 =
        // 0, and from cursor 0, up gives -1, which wraps to 2.
        int optionLimit = 2;
        if(slot.effectValue > 0) {
            optionLimit = 3;
        }

        switch(slot.phase) {
            case 0:
                switch(key) {
                    case -5:
                        if(slot.cursor == OPTION_TOWN) {
                            AbstractWidget.pendingAction = 1;
                        } else if(slot.cursor == OPTION_MENU) {
                            AbstractWidget.pendingAction = 3;
                        } else if(slot.cursor == OPTION_REVIVE) {
                            // Calls removeItem with 18, the same value counted in initialize, at
                            // the moment of choosing; the revival itself runs in processFrame.
                            BattleScene.instance.removeItem(-1, 18, 0, 1);
                            AbstractWidget.pendingAction = 2;
                        }
                        break;
                    case -2:
                        slot.cursor = (slot.cursor + 1) % optionLimit;
                        break;
                    case -1:
                        --slot.cursor;
                        if(slot.cursor < 0) {
                            slot.cursor = optionLimit - 1;
                        }
                }
        }

    }

    void onRelease(int key) {
    }

    /**
     * Frames 0 to 3 only count up and clear the input flags, which matches the four overlay passes
     * in draw.
     */
    void processFrame() {
        GameOverData slot = (GameOverData)this.target;
        System.out.println("GameOver_onProcess()");
        if(slot.frameCounter < 4) {
            ++slot.frameCounter;
            slot.keyPending = false;
            slot.repeatFlag = false;
        } else {
            if(slot.keyPending) {
                slot.keyPending = false;
                // A key the popup accepts ends the frame here, so the world update below is
                // skipped for that frame.
                if(PopupController.INSTANCE.handleKey(slot.owner, slot.pendingKey)) {
                    return;
                }

                this.handleKey(slot.pendingKey);
            }

            // The world keeps running behind the panel: status bar, monsters, player movement and
            // animation, NPCs, objects and map scrolling.
            StatusBar.instance.update();
            MonsterManager.instance.updateAll();
            MonsterManager.instance.updateEffects();
            BattleScene.instance.updateMovement();
            BattleScene.instance.beginFrame();
            GameMap.instance.stepSize = BattleScene.instance.walkStep(BattleScene.instance.walkDirection);
            BattleScene.instance.animatePlayer();
            // Places cursorBox 7 left of and 28 above the player position.
            BattleScene.instance.cursorBox.x = (short)(BattleScene.instance.playerX - 7);
            BattleScene.instance.cursorBox.y = (short)(BattleScene.instance.playerY - 28);
            BattleScene.instance.refreshLayout();
            GameMap.instance.updateNpcs();
            GameMap.instance.updateObjects();
            GameMap.instance.setTarget(BattleScene.instance.playerX, BattleScene.instance.playerY);
            GameMap.instance.scrollHorizontal();
            GameMap.instance.scrollVertical();
            // Turns the map view position into buffer-relative offsets for drawing.
            BattleScene.instance.offsetX = WidgetRenderer.instance.bufferWidth - GameMap.instance.viewX;
            BattleScene.instance.offsetY = WidgetRenderer.instance.bufferHeight - GameMap.instance.viewY;
            // Every action first clears the battle flags and sets the timer to -2.
            if(AbstractWidget.pendingAction > 0) {
                BattleScene.instance.defeated = false;
                BattleScene.instance.attackActive = false;
                BattleScene.instance.skillActive = false;
                BattleScene.instance.dirty2 = false;
                BattleScene.instance.timer = -2;
                BattleScene.instance.hitActive = false;
                switch(AbstractWidget.pendingAction) {
                    // Town return restores stats 17 and 18 from 13 and 14 and the move speed from
                    // stat 74, marks the player alive, hands control back to previousWidget, and
                    // sets the town warp point with GameState.mode 4.
                    case 1:
                        BattleScene.instance.removeEffect(20);
                        BattleScene.instance.stats[17] = BattleScene.instance.stats[13];
                        BattleScene.instance.stats[18] = BattleScene.instance.stats[14];
                        GameMap.instance.setMoveSpeed(BattleScene.instance.stats[74]);
                        BattleScene.instance.setAlive(0, true);
                        this.release();
                        this.clearTarget(AbstractWidget.activeWidget);
                        // clearTarget runs before activeWidget is reassigned, so it acts on this
                        // screen's data, not on the previous widget's.
                        BattleScene.instance.messageTimer = AbstractWidget.baseDelay * 3;
                        AbstractWidget.activeWidget = AbstractWidget.previousWidget;
                        AbstractWidget.warpPoint = AbstractWidget.townWarpPoint;
                        GameState.mode = 4;
                        AbstractWidget.pendingAction = 0;
                        break;
                    // Revive does the same restore as case 1 but stays in place, with no warp
                    // point or mode change, and ends with a sound volume call.
                    case 2:
                        BattleScene.instance.removeEffect(20);
                        BattleScene.instance.stats[17] = BattleScene.instance.stats[13];
                        BattleScene.instance.stats[18] = BattleScene.instance.stats[14];
                        GameMap.instance.setMoveSpeed(BattleScene.instance.stats[74]);
                        BattleScene.instance.setAlive(0, true);
                        this.release();
                        this.clearTarget(AbstractWidget.activeWidget);
                        BattleScene.instance.messageTimer = AbstractWidget.baseDelay * 3;
                        AbstractWidget.activeWidget = AbstractWidget.previousWidget;
                        AbstractWidget.pendingAction = 0;
                        SoundPlayer.instance.setVolumeLevel(31013, 1);
                        break;
                    // Action 3 tears down both this screen and the focus state, then opens the
                    // menu state set to 5; previousWidget is nulled so draw cannot later reach it.
                    case 3:
                        this.release();
                        this.clearTarget(AbstractWidget.activeWidget);
                        AbstractWidget.activeWidget = AbstractWidget.previousWidget;
                        ((GameState)AbstractWidget.activeWidget).dispose();
                        this.clearTarget(AbstractWidget.activeWidget);
                        AbstractWidget.activeWidget = StateFactory.instance.createMenuState();
                        AbstractWidget.activeWidget.init();
                        ((SaveMenuScreen)AbstractWidget.activeWidget).setState(5);
                        SoundPlayer.instance.playSound(31001, 2);
                        AbstractWidget.previousWidget = null;
                        AbstractWidget.pendingAction = 0;
                }
            }

        }
    }

    /**
     * Renders previousWidget first so that the panel is drawn over it; previousWidget must be
     * non-null here.
     */
    void draw() {
        GameOverData slot = (GameOverData)this.target;
        int iconWidth = 6;
        String[] labels = new String[]{TextTable.instance.getText(49), TextTable.instance.getText(51), TextTable.instance.getText(50)};
        AbstractWidget.previousWidget.render();

        // One overlay pass per elapsed frame, so the scene darkens over four frames, e.g. two
        // passes on the third frame.
        for(int i = 0; i < slot.frameCounter; ++i) {
            WidgetRenderer.instance.paintOverlay(slot.optionCount);
        }

        if(slot.frameCounter >= 4) {
            WidgetRenderer.instance.setPenColor(255, 255, 255);
            WidgetRenderer.instance.drawClippedRect(WidgetRenderer.instance.targetGraphics, slot.x, slot.y, slot.width, slot.height);
            TextRenderer.instance.setColor(255, 255, 0);
            TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, TextTable.instance.getText(52), TextTable.instance.getText(52).length(), 0, slot.y + 10, WidgetRenderer.instance.width, TextRenderer.instance.fontHeight, 0, 1);
            TextRenderer.instance.setColor(255, 255, 255);
            int visibleOptions = 3;
            if(slot.effectValue <= 0) {
                visibleOptions = 2;
            }

            // visibleOptions follows the same rule as optionLimit in handleKey, so the cursor can
            // only land on a drawn row.
            for(int i = 0; i < visibleOptions; ++i) {
                String text;
                if(i == OPTION_REVIVE) {
                    // The revive row adds the held count, e.g. a label followed by "(2)" when two
                    // are held.
                    text = GraphicsHelper.formatString("%s(%d)", labels[i], new Integer(slot.effectValue), null, null, null);
                } else {
                    text = labels[i];
                }

                // Row i is drawn at slot.y + 34 + i * (fontHeight + 16), starting at x = width / 2
                // - 34.
                TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, text, text.length(), WidgetRenderer.instance.width / 2 - slot.width / 4, slot.y + 34 + i * (TextRenderer.instance.fontHeight + 16), WidgetRenderer.instance.width - (WidgetRenderer.instance.width / 2 - slot.width / 4), TextRenderer.instance.fontHeight, 0, 0);
            }

            // The low two bits of tickCounter pick a source offset: 0 keeps offset 0 and width 6,
            // values 1 to 3 give offsets 6, 9, 12 with width 4.
            int iconOffset = AbstractWidget.tickCounter & 3;
            if(iconOffset > 0) {
                iconOffset = iconOffset * 3 + 3;
                iconWidth = 4;
            }

            // The icon uses the same row formula with the cursor index, 6 pixels inside the panel,
            // so it lines up with the selected label.
            WidgetRenderer.instance.drawScaledIcon(0, WidgetRenderer.instance.bufferGraphics, 0, iconOffset, 22, iconWidth, slot.target.image, slot.target.width, slot.x + 6, slot.y + 34 + slot.cursor * (TextRenderer.instance.fontHeight + 16), 0);
            WidgetRenderer.instance.setPenColor(150, 150, 150);
            WidgetRenderer.instance.drawClippedRect(WidgetRenderer.instance.targetGraphics, slot.innerX, slot.innerY, slot.innerWidth, slot.innerHeight);
            TextRenderer.instance.setColor(252, 0, 0);
            // The red description under the options changes with the cursor, using text 54, 58 or
            // 56.
            switch(slot.cursor) {
                case OPTION_TOWN:
                    TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, TextTable.instance.getText(54), TextTable.instance.getText(54).length(), slot.innerX + 4, slot.innerY + 4, slot.innerWidth - 8, slot.innerHeight - 8, 0, 0);
                    break;
                case OPTION_MENU:
                    TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, TextTable.instance.getText(58), TextTable.instance.getText(58).length(), slot.innerX + 4, slot.innerY + 4, slot.innerWidth - 8, slot.innerHeight - 8, 0, 0);
                    break;
                case OPTION_REVIVE:
                    TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, TextTable.instance.getText(56), TextTable.instance.getText(56).length(), slot.innerX + 4, slot.innerY + 4, slot.innerWidth - 8, slot.innerHeight - 8, 0, 0);
            }

            TextRenderer.instance.setColor(255, 255, 255);
            // The popup is painted last, so it appears above the panel.
            PopupController.INSTANCE.paintPopup(slot.owner);
        }
    }

    void pauseScreen() {
    }

    void resumeScreen() {
    }
}
