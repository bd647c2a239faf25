/**
 * Lifecycle hooks forward to named methods. Keys are queued on the Flags2 target and consumed once
 * per frame in processFrame.
 */
public class GameState extends AbstractWidget
{
    static int mode;
    static StatusRecord savedGame;
    String label;
    int counter;
    int limit;
    long startTime;
    long lastTime;
    
    public GameState(final Object target) {
        super(target);
    }
    
    @Override
    boolean isReady() {
        return this.initGame();
    }
    
    @Override
    void cleanupState() {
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
    void onRepeat(final int keyCode) {
        this.queueRelease(keyCode);
    }
    
    @Override
    void onAction(final int action) {
        this.handleKeyEvent(action);
    }
    
    @Override
    void onFocus(final int focusFlag) {
        this.handleHoldKey(focusFlag);
    }
    
    @Override
    void onHide() {
        this.processFrame();
    }
    
    @Override
    void update() {
        this.renderFrame();
    }
    
    @Override
    void paint() {
        this.onPause();
    }
    
    @Override
    void onDestroy() {
        this.onResume();
    }
    
    /**
     * Resets world, session and monsters, then pushes a battle state in script mode 0. The
     * previous current widget is kept in focusWidget.
     */
    boolean initGame() {
        final Flags2 t = (Flags2)this.target;
        t.enabled = false;
        t.visible = false;
        // -2 marks that no key is queued yet.
        t.count = -2;
        AbstractWidget.slotCount = 0;
        GameState.mode = 0;
        WidgetRenderer.Graphics2.scrollPending = 0;
        WidgetRenderer.Graphics2.alphaPercent = -20;
        AbstractWidget.STATE_D = WidgetRenderer.Graphics2.bufferWidth / 2;
        AbstractWidget.STATE_E = WidgetRenderer.Graphics2.bufferHeight / 2;
        AbstractWidget.STATE_B = 3;
        AbstractWidget.STATE_C = AbstractWidget.STATE_B;
        StatusBar.instance.value = 0;
        GameMap.WorldRegistry.resetTracking();
        BattleScene.GameSession.initScene();
        MonsterManager.instance.init();
        GameMap.WorldRegistry.clearLiveTiles();
        BattleScene.GameSession.stopAllSounds();
        GameState.savedGame = PopupController.DialogController.newPopup();
        WidgetRenderer.Graphics2.unusedA = 0;
        AbstractWidget.focusWidget = AbstractWidget.current;
        AbstractWidget.current = StateFactory.instance.createBattleState();
        AbstractWidget.current.isReady();
        ((StateScript)AbstractWidget.current).setScriptMode(0);
        ((StateScript)AbstractWidget.current).setStateBytes(0, 0, 0);
        return true;
    }
    
    void releaseGame() {
        GameMap.WorldRegistry.releaseResources();
        BattleScene.GameSession.stopCurrentSound();
        GameMap.WorldRegistry.clearLiveItems();
        GameMap.WorldRegistry.clearObjects();
        GameMap.WorldRegistry.clearEffects();
        StatusBar.instance.reset();
        GameMap.WorldRegistry.releaseSlotMap();
        BattleScene.GameSession.release();
        MonsterManager.instance.release();
        PopupController.DialogController.clearPopup(GameState.savedGame);
    }
    
    void onPointerDrag(final int type, final int x, final int y) {
    }
    
    /**
     * Only the first press per frame is kept. Later presses are dropped until processFrame clears
     * enabled. The count field is shared with queueRelease.
     */
    void queuePress(final int keyCode) {
        final Flags2 t = (Flags2)this.target;
        if (!t.enabled) {
            t.enabled = true;
            t.count = keyCode;
        }
    }
    
    void queueRelease(final int keyCode) {
        final Flags2 t = (Flags2)this.target;
        if (!t.visible) {
            t.visible = true;
            t.count = keyCode;
        }
    }
    
    void handleKeyEvent(final int keyCode) {
        // Input is ignored while a mode change is pending, or when stats[17] is below 1.
        if (GameState.mode <= 0 && BattleScene.GameSession.stats[17] >= 1) {
            switch (keyCode) {
                case 53:
                case -5: {
                    if (GameMap.WorldRegistry.hitIndex > -1) {
                        BattleScene.GameSession.lastFrame = 0;
                        GameState.mode = 64;
                    }
                    BattleScene.GameSession.countA(keyCode);
                    return;
                }
                case 56:
                case -2: {
                    if (BattleScene.GameSession.defeated) {
                        return;
                    }
                    for (int i = 0; i < GameMap.WorldRegistry.effectCount; ++i) {
                        final SpawnData p = GameMap.WorldRegistry.animations[i];
                        // The cursor is in pixels. Shifting right by 4 gives a 16 px tile, and y
                        // is offset by 2 first. For example, cursorX 37 gives tile 2, and cursorY
                        // 30 gives (32>>4)=1.
                        if (p.minLevel == BattleScene.GameSession.cursorX >> 4 && p.maxLevel == BattleScene.GameSession.cursorY + 2 >> 4) {
                            BattleScene.GameSession.flagCE = false;
                            BattleScene.GameSession.flagBE = false;
                            BattleScene.GameSession.defeated = false;
                            BattleScene.GameSession.cooldown = 4;
                            BattleScene.GameSession.unequipSlot(0, true);
                            // spawnCount 0 changes the map, using startY as the next STATE_B.
                            // spawnCount 2 starts a scripted battle via hitTable.
                            if (p.spawnCount == 0) {
                                GameState.mode = 4;
                                AbstractWidget.STATE_B = p.startY;
                                return;
                            }
                            if (p.spawnCount == 2) {
                                GameState.mode = 64;
                                BattleScene.GameSession.lastFrame = p.delay;
                                GameMap.WorldRegistry.hitIndex = GameMap.WorldRegistry.hitTable[p.interval];
                                return;
                            }
                        }
                    }
                    BattleScene.GameSession.countA(keyCode);
                    return;
                }
                case -6: {
                    GameState.mode = 1;
                    return;
                }
            }
            BattleScene.GameSession.countA(keyCode);
        }
    }
    
    void handleHoldKey(final int keyType) {
        if (GameState.mode <= 0 && BattleScene.GameSession.stats[17] >= 1) {
            BattleScene.GameSession.bonusC(keyType);
        }
    }
    
    /**
     * Queued keys run first, then any pending mode switch. A switch consumes the whole frame and
     * resets mode to 0, so the world does not update on that frame.
     */
    void processFrame() {
        final Flags2 t = (Flags2)this.target;
        System.out.println("Game_onProcess()");
        if (LoadingThread.running) {
            LoadingThread.stopLoading();
        }
        if (t.enabled) {
            t.enabled = false;
            this.handleKeyEvent(t.count);
        }
        if (t.visible) {
            t.visible = false;
            this.handleHoldKey(t.count);
        }
        if (GameState.mode > 0) {
            System.out.println("StateGame.Game_onProcess() _1 modeChange : " + GameState.mode);
            switch (GameState.mode) {
                case 1: {
                    AbstractWidget.focusWidget = AbstractWidget.current;
                    AbstractWidget.current = AppRunner.game;
                    break;
                }
                case 2 : {
                    Common.loader.load();
                    AbstractWidget.focusWidget = AbstractWidget.current;
                    AbstractWidget.current = StateFactory.instance.createBattleState();
                    AbstractWidget.current.isReady();
                    ((StateScript)AbstractWidget.current).setScriptMode(4);
                    ((StateScript)AbstractWidget.current).setStateBytes(0, 0, 0);
                    StateScript.nextMode = -1;
                    break;
                }
                case 4: {
                    Common.loader.load();
                    AbstractWidget.focusWidget = AbstractWidget.current;
                    AbstractWidget.current = StateFactory.instance.createBattleState();
                    AbstractWidget.current.isReady();
                    ((StateScript)AbstractWidget.current).setScriptMode(0);
                    ((StateScript)AbstractWidget.current).setStateBytes(0, 0, 0);
                    break;
                }
                case 8: {
                    AbstractWidget.focusWidget = AbstractWidget.current;
                    AbstractWidget.current = StateFactory.instance.createResultState();
                    AbstractWidget.current.isReady();
                    break;
                }
                case 32: {
                    // Returns to the menu. Game resources are released before the menu state is
                    // created.
                    this.releaseGame();
                    this.clearTarget(AbstractWidget.current);
                    AbstractWidget.current = StateFactory.instance.createMenuState();
                    AbstractWidget.current.isReady();
                    ((SaveMenuScreen)AbstractWidget.current).setState(5);
                    SoundPlayer.engine.playSound(31001, 2);
                    break;
                }
                case 64: {
                    // Does nothing unless a tile was hit. The index is used to look up the
                    // liveTiles target.
                    if (GameMap.WorldRegistry.hitIndex > -1) {
                        BattleScene.GameSession.flagCE = false;
                        BattleScene.GameSession.flagBE = false;
                        BattleScene.GameSession.defeated = false;
                        BattleScene.GameSession.cooldown = 4;
                        BattleScene.GameSession.unequipSlot(0, true);
                        AbstractWidget.focusWidget = AbstractWidget.current;
                        AbstractWidget.current = StateFactory.instance.createBattleState();
                        AbstractWidget.current.isReady();
                        ((StateScript)AbstractWidget.current).setScriptMode(2);
                        ((StateScript)AbstractWidget.current).setStateBytes(GameMap.WorldRegistry.liveTiles[GameMap.WorldRegistry.hitIndex].targetId, BattleScene.GameSession.lastFrame, 3);
                        break;
                    }
                    break;
                }
                case 80: {
                    AbstractWidget.focusWidget = AbstractWidget.current;
                    AbstractWidget.current = StateFactory.instance.createScreenState();
                    AbstractWidget.current.isReady();
                    break;
                }
            }
            GameState.mode = 0;
            return;
        }
        StatusBar.instance.update();
        MonsterManager.instance.updateAll();
        MonsterManager.instance.updateEffects();
        BattleScene.GameSession.resetNewGame();
        BattleScene.GameSession.refreshInput();
        GameMap.WorldRegistry.updateLiveTiles();
        GameMap.WorldRegistry.updateObjects();
        // The view is scrolled to the cursor before the offsets are derived, so the offsets use
        // this frame's view.
        GameMap.WorldRegistry.setTarget(BattleScene.GameSession.cursorX, BattleScene.GameSession.cursorY);
        GameMap.WorldRegistry.scrollHorizontal();
        GameMap.WorldRegistry.scrollVertical();
        BattleScene.GameSession.offsetX = WidgetRenderer.Graphics2.bufferWidth - GameMap.WorldRegistry.viewX;
        BattleScene.GameSession.offsetY = WidgetRenderer.Graphics2.bufferHeight - GameMap.WorldRegistry.viewY;
    }
    
    void renderFrame() {
        if (BattleScene.GameSession.openMenuIndex == -1) {
            GraphicsHelper.setCharNames(TextTable.TextLookup.getText(0), TextTable.TextLookup.getText(502));
        }
        else if (BattleScene.GameSession.mode == 0) {
            GraphicsHelper.setCharNames(TextTable.TextLookup.getText(0), TextTable.TextLookup.getText(503));
        }
        WidgetRenderer.Graphics2.drawScrollingBackground(BattleScene.GameSession.slotBuf[BattleScene.GameSession.flashTimer]);
        GameMap.WorldRegistry.drawObjects();
        GameMap.WorldRegistry.drawLiveTiles();
        StatusBar.instance.updateStatusText();
        MonsterManager.instance.drawAll();
        WidgetRenderer.Graphics2.selectedIndex = BattleScene.GameSession.commandId;
        if (BattleScene.GameSession.active) {
            SceneLoader.INSTANCE.drawSprites(BattleScene.GameSession.uiSpriteData2, BattleScene.GameSession.uiSprites2, 5, BattleScene.GameSession.cursorX + BattleScene.GameSession.offsetX, BattleScene.GameSession.cursorY + BattleScene.GameSession.offsetY + WidgetRenderer.Graphics2.topInset, 4);
        }
        // While nullCount is odd or zero the sprite is drawn. Even nonzero values skip it, which
        // makes the sprite blink.
        if (BattleScene.GameSession.nullCount % 2 != 0 || BattleScene.GameSession.nullCount == 0) {
            BattleScene.GameSession.drawSprite(BattleScene.GameSession.dataBytes, BattleScene.GameSession.itemScriptIndex, BattleScene.GameSession.scriptReader.bonusA + BattleScene.GameSession.difficulty2, BattleScene.GameSession.cursorX + BattleScene.GameSession.offsetX, BattleScene.GameSession.cursorY + BattleScene.GameSession.offsetY);
        }
        BattleScene.GameSession.update();
        BattleScene.GameSession.updateHud();
        MonsterManager.instance.drawEffects();
        BattleScene.GameSession.syncPositions();
        BattleScene.GameSession.flushCommands();
        GameMap.WorldRegistry.drawEffects();
        if (GameMap.WorldRegistry.spareFlag > 0) {
            GameMap.WorldRegistry.drawUnderlay();
        }
        if (GameMap.WorldRegistry.eventCount > 0) {
            GameMap.WorldRegistry.drawHud();
        }
        TextRenderer.instance.setColor(255, 255, 255);
        MonsterManager.instance.updateFloatTexts();
        MonsterManager.instance.drawInfoPanel();
        BattleScene.GameSession.drawScreen();
    }
    
    void onPause() {
    }
    
    void onResume() {
    }
}
