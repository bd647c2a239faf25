/**
 * Lifecycle hooks forward to named methods. Keys are queued on the KeyQueue target and consumed once
 * per frame in processFrame.
 */
public class GameState extends AbstractWidget
{
    /**
     * Pending screen change shared by every GameState: pressKey sets 1, 4 or 64, and processFrame
     * performs the matching switch and puts it back to 0. While it is above 0, pressKey and
     * releaseKey ignore all input.
     */
    static int mode;
    /**
     * The popup is taken from PopupController in initGame and handed back in releaseGame, so those
     * two calls must pair.
     */
    static PopupRecord popup;
    String label;
    int counter;
    int limit;
    long startTime;
    long lastTime;
    
    /**
     * The target must be a KeyQueue, because initGame, queuePress, queueRelease and processFrame
     * all cast it to one.
     */
    public GameState(final Object target) {
        super(target);
    }
    
    @Override
    boolean init() {
        return this.initGame();
    }
    
    @Override
    void dispose() {
        this.releaseGame();
    }
    
    @Override
    void onPointer(final int type, final int x, final int y) {
        this.onPointerDrag(type, x, y);
    }
    
    @Override
    void onKey(final int keyCode) {
        this.queuePress(keyCode);
    }
    
    @Override
    void onKeyRelease(final int keyCode) {
        this.queueRelease(keyCode);
    }
    
    @Override
    void handleKeyPress(final int action) {
        this.pressKey(action);
    }
    
    @Override
    void handleKeyRelease(final int focusFlag) {
        this.releaseKey(focusFlag);
    }
    
    @Override
    void tick() {
        this.processFrame();
    }
    
    @Override
    void render() {
        this.renderFrame();
    }
    
    @Override
    void pause() {
        this.onPause();
    }
    
    @Override
    void resume() {
        this.onResume();
    }
    
    /**
     * Resets world, session and monsters, then pushes a battle state in script mode 0. The
     * previous current widget is kept in previousWidget.
     */
    boolean initGame() {
        final KeyQueue t = (KeyQueue)this.target;
        t.pressQueued = false;
        t.releaseQueued = false;
        // Both flags are cleared first, so this -2 is never replayed by processFrame; queuePress
        // and queueRelease overwrite queuedKey before they set a flag.
        t.queuedKey = -2;
        AbstractWidget.tickCounter = 0;
        GameState.mode = 0;
        WidgetRenderer.instance.scrollPending = 0;
        WidgetRenderer.instance.alphaPercent = -20;
        // The screen centre comes from the buffer size; for example, a 240 by 320 buffer gives 120
        // and 160.
        AbstractWidget.bufferCenterX = WidgetRenderer.instance.bufferWidth / 2;
        AbstractWidget.bufferCenterY = WidgetRenderer.instance.bufferHeight / 2;
        AbstractWidget.warpPoint = 3;
        AbstractWidget.townWarpPoint = AbstractWidget.warpPoint;
        StatusBar.instance.shownFrames = 0;
        GameMap.instance.resetTracking();
        BattleScene.instance.initScene();
        MonsterManager.instance.init();
        GameMap.instance.clearNpcs();
        BattleScene.instance.stopAllSounds();
        GameState.popup = PopupController.INSTANCE.newPopup();
        WidgetRenderer.instance.unusedA = 0;
        AbstractWidget.previousWidget = AbstractWidget.activeWidget;
        AbstractWidget.activeWidget = StateFactory.instance.createScriptState();
        // init runs before the script mode and arguments are set, and the casts assume
        // createScriptState returns a StateScript. Script mode 0 with arguments 0, 0, 0 is the
        // same start that processFrame uses for a map change in mode 4.
        AbstractWidget.activeWidget.init();
        ((StateScript)AbstractWidget.activeWidget).setScriptMode(0);
        ((StateScript)AbstractWidget.activeWidget).setScriptArgs(0, 0, 0);
        return true;
    }
    
    /**
     * Frees what the game set up: map resources, NPCs, objects, effects, the status bar, the
     * battle scene, monsters and the popup. It is called from dispose and when processFrame
     * handles mode 32.
     */
    void releaseGame() {
        GameMap.instance.releaseResources();
        BattleScene.instance.stopCurrentSound();
        GameMap.instance.releaseNpcs();
        GameMap.instance.clearObjects();
        GameMap.instance.clearEffects();
        StatusBar.instance.reset();
        GameMap.instance.releaseSlotMap();
        BattleScene.instance.release();
        MonsterManager.instance.release();
        PopupController.INSTANCE.clearPopup(GameState.popup);
    }
    
    /**
     * Pointer input is accepted and ignored.
     */
    void onPointerDrag(final int type, final int x, final int y) {
    }
    
    /**
     * Only the first press per frame is kept. Later presses are dropped until processFrame clears
     * pressQueued. The queuedKey field is shared with queueRelease.
     */
    void queuePress(final int keyCode) {
        final KeyQueue t = (KeyQueue)this.target;
        if (!t.pressQueued) {
            t.pressQueued = true;
            t.queuedKey = keyCode;
        }
    }
    
    /**
     * Follows the same one-per-frame rule as queuePress, with its own flag. Both methods write
     * queuedKey, so if a press and a release arrive before the same frame, processFrame replays
     * both with whichever key was stored last.
     */
    void queueRelease(final int keyCode) {
        final KeyQueue t = (KeyQueue)this.target;
        if (!t.releaseQueued) {
            t.releaseQueued = true;
            t.queuedKey = keyCode;
        }
    }
    
    /**
     * Acts only while no screen change is pending and BattleScene.stats[17] is at least 1. Fire
     * and 5 always go on to BattleScene.pressKey, and they also ask for a talk when an NPC was
     * hit. Down and 8 go on only when the player is not defeated and no tile triggered. The left
     * soft key just opens the unit menu, and every other key is forwarded.
     */
    void pressKey(final int keyCode) {
        if (GameState.mode <= 0 && BattleScene.instance.stats[17] >= 1) {
            switch (keyCode) {
                case GraphicsHelper.KEY_5:
                case GraphicsHelper.KEY_FIRE: {
                    // A hit NPC index means talking: talkScript 0 becomes the script argument when
                    // mode 64 opens the script screen.
                    if (GameMap.instance.hitIndex > -1) {
                        BattleScene.instance.talkScript = 0;
                        GameState.mode = 64;
                    }
                    BattleScene.instance.pressKey(keyCode);
                    return;
                }
                case GraphicsHelper.KEY_8:
                case GraphicsHelper.KEY_DOWN: {
                    // While defeated, the key is dropped entirely and is not even forwarded.
                    if (BattleScene.instance.defeated) {
                        return;
                    }
                    // Scans for an effect on the player's tile. The first match of kind 0 or 2
                    // returns, while a matching tile of any other kind lets the scan go on.
                    for (int i = 0; i < GameMap.instance.effectCount; ++i) {
                        final SpawnData p = GameMap.instance.effects[i];
                        // The cursor is in pixels. Shifting right by 4 gives a 16 px tile, and y
                        // is offset by 2 first. For example, playerX 37 gives tile 2, and playerY
                        // 30 gives (32>>4)=1.
                        if (p.col == BattleScene.instance.playerX >> 4 && p.row == BattleScene.instance.playerY + 2 >> 4) {
                            BattleScene.instance.flagCE = false;
                            BattleScene.instance.flagBE = false;
                            BattleScene.instance.defeated = false;
                            BattleScene.instance.walkDirection = 4;
                            // Movement and actions are reset before either tile kind changes the
                            // screen.
                            BattleScene.instance.stopActions(0, true);
                            // kind 0 changes the map, using targetWarp as the next warpPoint.
                            // kind 2 starts a scripted battle via hitTable.
                            if (p.kind == 0) {
                                GameState.mode = 4;
                                AbstractWidget.warpPoint = p.targetWarp;
                                return;
                            }
                            if (p.kind == 2) {
                                GameState.mode = 64;
                                BattleScene.instance.talkScript = p.script;
                                // npcKind selects an entry of npcSlots, whose value becomes
                                // hitIndex. Mode 64 then reads npcs[hitIndex].targetId as the
                                // first script argument.
                                GameMap.instance.hitIndex = GameMap.instance.npcSlots[p.npcKind];
                                return;
                            }
                        }
                    }
                    BattleScene.instance.pressKey(keyCode);
                    return;
                }
                case GraphicsHelper.KEY_SOFT_LEFT: {
                    // Only the mode changes; the key is not forwarded to BattleScene.
                    GameState.mode = 1;
                    return;
                }
            }
            BattleScene.instance.pressKey(keyCode);
        }
    }
    
    /**
     * Uses the same guard as pressKey, and releases are forwarded unchanged.
     */
    void releaseKey(final int keyCode) {
        if (GameState.mode <= 0 && BattleScene.instance.stats[17] >= 1) {
            BattleScene.instance.releaseKey(keyCode);
        }
    }
    
    /**
     * Stops the loading thread if it still runs, then replays the queued press and then the queued
     * release. After that it either performs one pending screen change and returns, or updates the
     * world. Because the mode check comes after the replay, a press that sets the mode takes
     * effect in this same call.
     */
    void processFrame() {
        final KeyQueue t = (KeyQueue)this.target;
        System.out.println("Game_onProcess()");
        if (LoadingThread.running) {
            LoadingThread.stopLoading();
        }
        if (t.pressQueued) {
            t.pressQueued = false;
            this.pressKey(t.queuedKey);
        }
        if (t.releaseQueued) {
            t.releaseQueued = false;
            this.releaseKey(t.queuedKey);
        }
        if (GameState.mode > 0) {
            System.out.println("StateGame.Game_onProcess() _1 modeChange : " + GameState.mode);
            // Each case saves the current widget as previousWidget before switching, except 32,
            // which releases the game and clears the target instead.
            switch (GameState.mode) {
                case 1: {
                    AbstractWidget.previousWidget = AbstractWidget.activeWidget;
                    // The unit menu is switched to as it is, without calling init.
                    AbstractWidget.activeWidget = AppRunner.unitMenu;
                    break;
                }
                case 2 : {
                    Common.loader.start();
                    AbstractWidget.previousWidget = AbstractWidget.activeWidget;
                    AbstractWidget.activeWidget = StateFactory.instance.createScriptState();
                    AbstractWidget.activeWidget.init();
                    ((StateScript)AbstractWidget.activeWidget).setScriptMode(4);
                    ((StateScript)AbstractWidget.activeWidget).setScriptArgs(0, 0, 0);
                    // Differs from mode 4 only in using script mode 4 instead of 0 and in
                    // resetting StateScript.nextMode.
                    StateScript.nextMode = -1;
                    break;
                }
                case 4: {
                    // Map change: warpPoint was already set from the door tile in pressKey, and
                    // the loader is started before the script screen takes over.
                    Common.loader.start();
                    AbstractWidget.previousWidget = AbstractWidget.activeWidget;
                    AbstractWidget.activeWidget = StateFactory.instance.createScriptState();
                    AbstractWidget.activeWidget.init();
                    ((StateScript)AbstractWidget.activeWidget).setScriptMode(0);
                    ((StateScript)AbstractWidget.activeWidget).setScriptArgs(0, 0, 0);
                    break;
                }
                case 8: {
                    AbstractWidget.previousWidget = AbstractWidget.activeWidget;
                    AbstractWidget.activeWidget = StateFactory.instance.createNpcMixtureState();
                    AbstractWidget.activeWidget.init();
                    break;
                }
                case 32: {
                    // Leaves the game: its resources are released before the menu screen is
                    // created, put in state 5, and sound 31001 is played.
                    this.releaseGame();
                    this.clearTarget(AbstractWidget.activeWidget);
                    AbstractWidget.activeWidget = StateFactory.instance.createMenuState();
                    AbstractWidget.activeWidget.init();
                    ((SaveMenuScreen)AbstractWidget.activeWidget).setState(5);
                    SoundPlayer.instance.playSound(31001, 2);
                    break;
                }
                case 64: {
                    // Does nothing unless a tile was hit. The index is used to look up the
                    // npcs target.
                    if (GameMap.instance.hitIndex > -1) {
                        BattleScene.instance.flagCE = false;
                        BattleScene.instance.flagBE = false;
                        BattleScene.instance.defeated = false;
                        BattleScene.instance.walkDirection = 4;
                        BattleScene.instance.stopActions(0, true);
                        AbstractWidget.previousWidget = AbstractWidget.activeWidget;
                        AbstractWidget.activeWidget = StateFactory.instance.createScriptState();
                        AbstractWidget.activeWidget.init();
                        ((StateScript)AbstractWidget.activeWidget).setScriptMode(2);
                        ((StateScript)AbstractWidget.activeWidget).setScriptArgs(GameMap.instance.npcs[GameMap.instance.hitIndex].targetId, BattleScene.instance.talkScript, 3);
                        break;
                    }
                    break;
                }
                case 80: {
                    AbstractWidget.previousWidget = AbstractWidget.activeWidget;
                    AbstractWidget.activeWidget = StateFactory.instance.createGameOverState();
                    AbstractWidget.activeWidget.init();
                    break;
                }
            }
            // The mode is reset after every value, including values no case handles, and the
            // return skips the world update for this frame.
            GameState.mode = 0;
            return;
        }
        // World update order is status bar, monsters and their effects, player, input, NPCs and
        // objects; then the camera follows the player position just computed.
        StatusBar.instance.update();
        MonsterManager.instance.updateAll();
        MonsterManager.instance.updateEffects();
        BattleScene.instance.updatePlayer();
        BattleScene.instance.refreshInput();
        GameMap.instance.updateNpcs();
        GameMap.instance.updateObjects();
        GameMap.instance.setTarget(BattleScene.instance.playerX, BattleScene.instance.playerY);
        GameMap.instance.scrollHorizontal();
        GameMap.instance.scrollVertical();
        // The draw offset is the buffer size minus the scroll position. For example, bufferWidth
        // 240 and viewX 300 give -60, so a player at x 400 is drawn at 340.
        BattleScene.instance.offsetX = WidgetRenderer.instance.bufferWidth - GameMap.instance.viewX;
        BattleScene.instance.offsetY = WidgetRenderer.instance.bufferHeight - GameMap.instance.viewY;
    }
    
    /**
     * The soft key labels change in only two cases. With no nearby object the label is text 502,
     * and with a nearby object and BattleScene.mode 0 it is text 503; otherwise the previous
     * labels stay.
     */
    void renderFrame() {
        if (BattleScene.instance.nearObject == -1) {
            GraphicsHelper.setSoftKeyLabels(TextTable.instance.getText(0), TextTable.instance.getText(502));
        }
        else if (BattleScene.instance.mode == 0) {
            GraphicsHelper.setSoftKeyLabels(TextTable.instance.getText(0), TextTable.instance.getText(503));
        }
        // flashTimer indexes slotBuf to choose this frame's background buffer.
        WidgetRenderer.instance.drawScrollingBackground(BattleScene.instance.slotBuf[BattleScene.instance.flashTimer]);
        GameMap.instance.drawObjects();
        GameMap.instance.drawNpcs();
        StatusBar.instance.drawStatusText();
        MonsterManager.instance.drawAll();
        WidgetRenderer.instance.selectedIndex = BattleScene.instance.commandId;
        if (BattleScene.instance.active) {
            // Drawn at the player's screen position, moved down by the renderer's topInset.
            SceneLoader.instance.drawSprites(BattleScene.instance.uiSpriteData2, BattleScene.instance.uiSprites2, 5, BattleScene.instance.playerX + BattleScene.instance.offsetX, BattleScene.instance.playerY + BattleScene.instance.offsetY + WidgetRenderer.instance.topInset, 4);
        }
        // While blinkTimer is odd or zero the sprite is drawn. Even nonzero values skip it, which
        // makes the sprite blink.
        if (BattleScene.instance.blinkTimer % 2 != 0 || BattleScene.instance.blinkTimer == 0) {
            BattleScene.instance.drawSprite(BattleScene.instance.playerBank, BattleScene.instance.playerImages, BattleScene.instance.playerAnim.frame + BattleScene.instance.difficulty2, BattleScene.instance.playerX + BattleScene.instance.offsetX, BattleScene.instance.playerY + BattleScene.instance.offsetY);
        }
        // BattleScene.update and updateHud are called during rendering, after the player sprite
        // and before the monster effects are drawn.
        BattleScene.instance.update();
        BattleScene.instance.updateHud();
        MonsterManager.instance.drawEffects();
        BattleScene.instance.syncPositions();
        BattleScene.instance.flushCommands();
        GameMap.instance.drawEffects();
        // The underlay and HUD are drawn only while spareFlag and eventCount are above zero.
        if (GameMap.instance.spareFlag > 0) {
            GameMap.instance.drawUnderlay();
        }
        if (GameMap.instance.eventCount > 0) {
            GameMap.instance.drawHud();
        }
        // Text colour is set to white before the monster float texts and the info panel are drawn.
        TextRenderer.instance.setColor(255, 255, 255);
        MonsterManager.instance.updateFloatTexts();
        MonsterManager.instance.drawInfoPanel();
        BattleScene.instance.drawScreen();
    }
    
    void onPause() {
    }
    
    void onResume() {
    }
}
