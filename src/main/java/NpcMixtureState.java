/**
 * Trading and crafting screen for one NPC. Keys are queued by queueKey, consumed one per tick
 * by processQueuedKey and routed by dispatchKey on two values kept in NpcMixtureData: menuKind (which tab's
 * logic runs) and menuDepth (how far into that tab the player has gone).
 */
public class NpcMixtureState extends AbstractWidget {

      final static String MIX_DATA_FILE = "mixdata.dat";
      // Tab kinds, the values of menuKinds and menuKind (11 and 12 are not used).
      final static int MENU_BUY = 0x0;
      final static int MENU_SELL = 0x1;
      final static int MENU_QUEST = 0x2;
      final static int MENU_CRAFT_0 = 0x3;
      final static int MENU_CRAFT_1 = 0x4;
      final static int MENU_CRAFT_2 = 0x5;
      final static int MENU_CRAFT_3 = 0x6;
      final static int MENU_STRENGTHEN = 0x7;
      final static int MENU_REFINE = 0x8;
      final static int MENU_HATCH = 0x9;
      final static int MENU_SKILL = 0xa;
      final static int MODE_11 = 0xb;
      final static int MODE_12 = 0xc;
      final static int MENU_PROFESSION = 0xd;
      final static int SUB_1 = 0x1;
      final static int SUB_3 = 0x3;
      final static int SUB_4 = 0x4;
      final static int NONE = -1;
      final static int CMD_0 = 0;
      final static int CMD_1 = 1;
      final static int CMD_2 = 2;
      final static int CMD_3 = 3;
      final static int CMD_4 = 4;
      final static int CMD_5 = 5;

      PopupRecord dialog;
      String statusMessage;
      Recipe[] mixtures;
      byte[] mixtureOffsets = new byte[5];
      Recipe currentMixture;

      /**
       * Returns v shifted by 77, so 3 gives 80.
       */
      static int addOffset(int v) {
              return v + 77;
      }

      public NpcMixtureState(Object owner) {
              super(owner);
      }

      boolean init() {
              return initState();
      }

      void dispose() {
              closeScreen();
      }

      void onPointer(int eventCode, int eventA, int eventB) {
              handlePointer(eventCode, eventA, eventB);
      }

      void onKey(int pressedKey) {
              queueKey(pressedKey);
      }

      void onKeyRelease(int releasedKey) {
              queueKeyRelease(releasedKey);
      }

      void handleKeyPress(int pressedKey) {
              dispatchKey(pressedKey);
      }

      void handleKeyRelease(int pressedKey) {
              dispatchKeyRelease(pressedKey);
      }

      void tick() {
              processQueuedKey();
      }

      void render() {
              advanceFrame();
      }

      void pause() {
              pauseHook();
      }

      void resume() {
              resumeHook();
      }

      /**
       * Pending keys and message-box icons are cleared before loading, so a key left from the
       * previous screen is not replayed here.
       */
      boolean initState() {
              NpcMixtureData snData = (NpcMixtureData) target;
              snData.pressQueued = false;
              snData.releaseQueued = false;
              snData.socketCount = 0;
              snData.sockets[0] = 0;
              snData.sockets[1] = 0;
              WidgetRenderer.instance.drawBackground(WidgetRenderer.instance.palettes[2]);
              // loadResources must run before setupMenu: setupMenu reads npcRole and npcIndex,
              // which loadResources sets.
              loadResources();
              setupMenu();
              return true;
      }

      /**
       * Runs when the screen is left. It applies any queued sound action and then frees everything
       * loadResources and setupMenu obtained.
       */
      void closeScreen() {
              System.out.println("22222222222222222");
              if (BattleScene.instance.pendingCount > 0 && AbstractWidget.currentTrack > -1) {
              }
              if (BattleScene.instance.currentSound != null) {
                      BattleScene.instance.addItem(BattleScene.instance.currentSound);
              }
              releaseResources();
      }

      void handlePointer(int eventCode, int eventA, int eventB) {
      }

      /**
       * Only the first press is kept until processQueuedKey consumes it. Later presses in the same
       * frame are dropped.
       */
      void queueKey(int pressedKey) {
              NpcMixtureData snData = (NpcMixtureData) target;
              if (!snData.pressQueued) {
                      snData.pressQueued = true;
                      snData.queuedKey = pressedKey;
              }
      }

      /**
       * Writes the same queuedKey slot as queueKey, guarded by its own flag.
       */
      void queueKeyRelease(int releasedKey) {
              NpcMixtureData snData = (NpcMixtureData) target;
              if (!snData.releaseQueued) {
                      snData.releaseQueued = true;
                      snData.queuedKey = releasedKey;
              }
      }

      /**
       * Key handler. After remapping, KEY_SOFT_RIGHT backs out, KEY_FIRE selects, KEY_LEFT and
       * KEY_RIGHT step left and right by one, and KEY_UP and KEY_DOWN step a grid up and down by a
       * row of 7. Each tab keeps its cursors as pairs: cursors[n][1] is the absolute index and
       * cursors[n][0] is the cell on the visible page.
       */
      void dispatchKey(int pressedKey) {
              NpcMixtureData snData = (NpcMixtureData) target;
              int nKeyValue = snData.queuedKey;
              int nChange = 0;
              int nButtonChange = 0;
              // number keys are mapped onto the direction and select codes
              switch (nKeyValue) {
                      case GraphicsHelper.KEY_2:
                              nKeyValue = GraphicsHelper.KEY_UP;
                              break;
                      case GraphicsHelper.KEY_4:
                              nKeyValue = GraphicsHelper.KEY_LEFT;
                              break;
                      case GraphicsHelper.KEY_5:
                              nKeyValue = GraphicsHelper.KEY_FIRE;
                              break;
                      case GraphicsHelper.KEY_6:
                              nKeyValue = GraphicsHelper.KEY_RIGHT;
                              break;
                      case GraphicsHelper.KEY_8:
                              nKeyValue = GraphicsHelper.KEY_DOWN;
                              break;
                      default:
                              break;
              }
              // At depth 0 the keys move across the tabs. Changing tab rebuilds that tab's lists
              // through setMenuState.
              if (snData.menuDepth == 0) {
                      switch (nKeyValue) {
                              // Back at the top level closes the screen: resources are released,
                              // the previous widget is restored, and then any mode queued by a
                              // script is started.
                              case GraphicsHelper.KEY_SOFT_RIGHT:
                                      closeScreen();
                                      clearTarget(AbstractWidget.activeWidget);
                                      AbstractWidget.activeWidget = AbstractWidget.previousWidget;
                                      // A mode queued by a script opens a fresh battle state on
                                      // top and is then reset to -1, so it fires only once.
                                      if (StateScript.nextMode > -1) {
                                              switch (StateScript.nextMode) {
                                                      case 2: {
                                                              AbstractWidget.previousWidget = AbstractWidget.activeWidget;
                                                              AbstractWidget.activeWidget = StateFactory.instance.createScriptState();
                                                              AbstractWidget.activeWidget.init();
                                                              ((StateScript) AbstractWidget.activeWidget).setScriptMode(2);
                                                              ((StateScript) AbstractWidget.activeWidget).setScriptArgs(
                                                                              GameMap.instance.npcs[GameMap.instance.npcSlots[StateScript.scriptArgs[0]]].kind,
                                                                              StateScript.nextScene, 3);
                                                              break;
                                                      }
                                                      case 4: {
                                                              AbstractWidget.previousWidget = AbstractWidget.activeWidget;
                                                              AbstractWidget.activeWidget = StateFactory.instance.createScriptState();
                                                              AbstractWidget.activeWidget.init();
                                                              ((StateScript) AbstractWidget.activeWidget).setScriptMode(4);
                                                              ((StateScript) AbstractWidget.activeWidget).setScriptArgs(0, 0, 0);
                                                              break;
                                                      }
                                                      default:
                                                              break;
                                              }
                                              StateScript.nextMode = -1;
                                      }
                                      return;
                              case GraphicsHelper.KEY_RIGHT:
                                      if (snData.cursors[0][1] < snData.menuCount - 1) {
                                              snData.cursors[0][1]++;
                                              nChange = 1;
                                      }
                                      break;
                              case GraphicsHelper.KEY_LEFT:
                                      if (snData.cursors[0][1] > 0) {
                                              snData.cursors[0][1]--;
                                              nChange = 1;
                                      }
                                      break;
                              default:
                                      break;
                      }
                      // menuKind follows the tab cursor on every key, not only when the cursor
                      // moved.
                      snData.menuKind = snData.menuKinds[snData.cursors[0][1]];
                      if (nChange != 0) {
                              switch (snData.menuKind) {
                                      case MENU_BUY:
                                              setMenuState(MENU_BUY, 0);
                                              break;
                                      case MENU_SELL:
                                              setMenuState(MENU_SELL, 0);
                                              break;
                                      case MENU_QUEST:
                                              snData.headerText = GameMap.instance.npcKinds[snData.npcKind].name;
                                              break;
                                      case MENU_CRAFT_0:
                                      case MENU_CRAFT_1:
                                      case MENU_CRAFT_2:
                                      case MENU_CRAFT_3:
                                              setMenuState(snData.menuKind, 0);
                                              break;
                                      case MENU_STRENGTHEN:
                                              computeOdds(0, 0);
                                              setMenuState(MENU_STRENGTHEN, 0);
                                              snData.bodyText = TextTable.instance.getText(154);
                                              break;
                                      case MENU_REFINE:
                                              computeOdds(0, 0);
                                              setMenuState(MENU_REFINE, 0);
                                              snData.bodyText = TextTable.instance.getText(155);
                                              break;
                                      case MENU_HATCH:
                                              computeOdds(0, 0);
                                              setMenuState(MENU_HATCH, 0);
                                              snData.bodyText = TextTable.instance.getText(156);
                                              break;
                                      case MENU_SKILL:
                                              // Location 22 uses a different header text template
                                              // from the other skill locations.
                                              if (snData.npcKind == 22) {
                                                      snData.headerText = GraphicsHelper.formatString(TextTable.instance.getText(157),
                                                                      BattleScene.instance.getString(snData.npcKind + 51, 0), null, null, null, null);
                                                      break;
                                              }
                                              snData.headerText = GraphicsHelper.formatString(TextTable.instance.getText(158),
                                                              BattleScene.instance.getString(snData.npcKind + 51, 0), null, null, null, null);
                                              break;
                                      default:
                                              break;
                              }
                              // Reset so the per-tab block below does not treat the tab switch as
                              // a cursor move.
                              nChange = 0;
                      }
              }
              // Per-tab handling. The two flags set here drive the shared refresh at the end of
              // each case: nChange rebuilds the description of the selected entry, and
              // nButtonChange rebuilds the sub-tab list.
              switch (snData.menuKind) {
                      case MENU_BUY:
                              switch (snData.menuDepth) {
                                      case 0:
                                              if (nKeyValue == GraphicsHelper.KEY_FIRE) {
                                                      nChange = 1;
                                                      snData.menuDepth++;
                                              }
                                              break;
                                      case 1:
                                              switch (nKeyValue) {
                                                      case GraphicsHelper.KEY_SOFT_RIGHT:
                                                              // Leaving the buy grid clears the price and icons,
                                                              // so the footer does not show the last item.
                                                              snData.bodyText = TextTable.instance.getText(169);
                                                              snData.dealPrice = 0;
                                                              snData.socketCount = 0;
                                                              snData.cursors[1][1] = 0;
                                                              snData.cursors[1][0] = 0;
                                                              snData.menuDepth--;
                                                              break;
                                                      case GraphicsHelper.KEY_FIRE: {
                                                              // The grid is padded to whole rows, so a cursor on
                                                              // an empty padding cell selects nothing.
                                                              if (snData.totalCount <= snData.cursors[1][1]) {
                                                                      return;
                                                              }
                                                              BufferPair pGoodsBuf = snData.goods[snData.cursors[1][1]];
                                                              // Popup code 0 means the action choice (buy or view)
                                                              // is open. Code 1 means the quantity or confirm step
                                                              // is open. This handler runs again on each select
                                                              // press to move through the steps.
                                                              if (PopupController.INSTANCE.getCode(dialog) == 0) {
                                                                      if (PopupController.INSTANCE.isChosen(dialog)) {
                                                                              // Code 1 is set right away, so the next select press
                                                                              // goes to the confirmation branch below.
                                                                              int nMenuAction = PopupController.INSTANCE.getSelected(dialog);
                                                                              PopupController.INSTANCE.setCode(dialog, 1);
                                                                              switch (nMenuAction) {
                                                                                      case 0:
                                                                                              // Equipment entries are bought one at a time, with a
                                                                                              // plain yes/no popup.
                                                                                              if (pGoodsBuf.kind == 0) {
                                                                                                      statusMessage = TextTable.instance.getText(159);
                                                                                                      PopupController.INSTANCE.initPopup(dialog, 2, statusMessage, 2, 1);
                                                                                                      break;
                                                                                              }
                                                                                              if (pGoodsBuf.kind == 1) {
                                                                                                      // Stackable entries are capped at 99 held. Selling
                                                                                                      // the quantity picker's limit as 99 minus the amount
                                                                                                      // held stops a purchase from going past 99.
                                                                                                      if (BattleScene.instance.heldCount(pGoodsBuf.item.category,
                                                                                                                      pGoodsBuf.item.kind) >= 99) {
                                                                                                              statusMessage = TextTable.instance.getText(160);
                                                                                                              PopupController.INSTANCE.setCode(dialog, 0);
                                                                                                              PopupController.INSTANCE.initPopup(dialog, 1, statusMessage, 1, 0);
                                                                                                      } else {
                                                                                                              statusMessage = TextTable.instance.getText(161);
                                                                                                              PopupController.INSTANCE.setMaxQuantity(dialog, 99 - BattleScene.instance
                                                                                                                              .heldCount(pGoodsBuf.item.category,
                                                                                                                                              pGoodsBuf.item.kind));
                                                                                                              PopupController.INSTANCE.initPopup(dialog, 3, statusMessage, 2, 1);
                                                                                                      }
                                                                                              }
                                                                                              break;
                                                                                      case 1:
                                                                                              // The view option returns to code 0 and goes to
                                                                                              // depth 2, where the full description scrolls.
                                                                                              PopupController.INSTANCE.setCode(dialog, 0);
                                                                                              PopupController.INSTANCE.setChosen(dialog, false);
                                                                                              nChange = 1;
                                                                                              snData.menuDepth++;
                                                                                              break;
                                                                                      default:
                                                                                              break;
                                                                              }
                                                                              break;
                                                                      }
                                                                      // First select press: open the action choice popup,
                                                                      // centred in the buffer.
                                                                      if (snData.cursors[1][1] < snData.totalCount) {
                                                                              PopupController.INSTANCE.initListPopup(dialog, 2, 47,
                                                                                              WidgetRenderer.instance.bufferWidth / 2,
                                                                                              WidgetRenderer.instance.bufferHeight / 2);
                                                                      }
                                                                      break;
                                                              }
                                                              if (PopupController.INSTANCE.getCode(dialog) == 1 && PopupController.INSTANCE.isChosen(dialog)) {
                                                                      // Each failed check overwrites statusMessage, so the
                                                                      // last failing check decides the message shown.
                                                                      int nBuySuccess = 1;
                                                                      switch (PopupController.INSTANCE.getSelected(dialog)) {
                                                                              case 0:
                                                                                      if (pGoodsBuf.kind == 0) {
                                                                                              // 56 is the inventory capacity; the same limit
                                                                                              // appears in tryMixture and setupMenu.
                                                                                              if (BattleScene.instance.equipCount >= 56) {
                                                                                                      statusMessage = TextTable.instance.getText(162);
                                                                                                      nBuySuccess = 0;
                                                                                              }
                                                                                              // progress[7] is the money held. Equipment costs
                                                                                              // dealPrice once.
                                                                                              if (BattleScene.instance.progress[7] < snData.dealPrice) {
                                                                                                      statusMessage = TextTable.instance.getText(163);
                                                                                                      nBuySuccess = 0;
                                                                                              }
                                                                                      } else if (pGoodsBuf.kind == 1) {
                                                                                              // The category bands below 33, below 38 and below 40
                                                                                              // map to separate inventories, each with its own
                                                                                              // 56-entry limit.
                                                                                              if (pGoodsBuf.item.category < 33) {
                                                                                                      if (BattleScene.instance.consumableCount >= 56) {
                                                                                                              statusMessage = TextTable.instance.getText(164);
                                                                                                              nBuySuccess = 0;
                                                                                                      }
                                                                                              } else if (pGoodsBuf.item.category < 38) {
                                                                                                      if (BattleScene.instance.materialCount >= 56) {
                                                                                                              statusMessage = TextTable.instance.getText(165);
                                                                                                              nBuySuccess = 0;
                                                                                                      }
                                                                                              } else if (pGoodsBuf.item.category < 40 && BattleScene.instance.questItemCount >= 56) {
                                                                                                      statusMessage = TextTable.instance.getText(166);
                                                                                                      nBuySuccess = 0;
                                                                                              }
                                                                                              // Stackable goods cost dealPrice times the quantity
                                                                                              // chosen in the picker.
                                                                                              if (BattleScene.instance.progress[7] < snData.dealPrice
                                                                                                              * PopupController.INSTANCE.getQuantity(dialog)) {
                                                                                                      statusMessage = TextTable.instance.getText(167);
                                                                                                      nBuySuccess = 0;
                                                                                              }
                                                                                      }
                                                                                      if (nBuySuccess == 1) {
                                                                                              statusMessage = TextTable.instance.getText(168);
                                                                                              BattleScene.instance.progress[7] -= snData.dealPrice
                                                                                                              * PopupController.INSTANCE.getQuantity(dialog);
                                                                                              // The chosen quantity is stored on the shop entry
                                                                                              // itself, so addItem adds that many.
                                                                                              snData.goods[snData.cursors[1][1]].item.count =
                                                                                                              (short) PopupController.INSTANCE.getQuantity(dialog);
                                                                                              BattleScene.instance.addItem(snData.goods[snData.cursors[1][1]]);
                                                                                      }
                                                                                      PopupController.INSTANCE.setCode(dialog, 0);
                                                                                      PopupController.INSTANCE.initPopup(dialog, 1, statusMessage, 1, 0);
                                                                                      break;
                                                                              case 1:
                                                                                      PopupController.INSTANCE.setCode(dialog, 0);
                                                                                      PopupController.INSTANCE.setChosen(dialog, false);
                                                                                      break;
                                                                              default:
                                                                                      break;
                                                                      }
                                                              }
                                                              break;
                                                      }
                                                      // Moving right past the last visible cell scrolls
                                                      // the page by one row: the page cell drops by 7
                                                      // while the absolute index keeps rising. For
                                                      // example, with pageSize 21, moving right from
                                                      // absolute 20 / cell 20 gives absolute 21 / cell 14,
                                                      // and the first visible entry becomes 21-14=7.
                                                      case GraphicsHelper.KEY_RIGHT:
                                                              if (snData.cursors[1][1] < snData.entryCount - 1) {
                                                                      snData.cursors[1][1]++;
                                                                      snData.cursors[1][0]++;
                                                                      if (snData.cursors[1][0] > snData.pageSize - 1) {
                                                                              snData.cursors[1][0] -= 7;
                                                                      }
                                                                      nChange = 1;
                                                              }
                                                              break;
                                                      case GraphicsHelper.KEY_LEFT:
                                                              if (snData.cursors[1][1] > 0) {
                                                                      snData.cursors[1][1]--;
                                                                      snData.cursors[1][0]--;
                                                                      if (snData.cursors[1][0] < 0) {
                                                                              snData.cursors[1][0] += 7;
                                                                      }
                                                                      nChange = 1;
                                                              }
                                                              break;
                                                      // A row step is refused when fewer than 7 entries
                                                      // follow. The page cell moves only while it stays
                                                      // inside the page; otherwise the page scrolls
                                                      // instead.
                                                      case GraphicsHelper.KEY_DOWN:
                                                              if (snData.cursors[1][1] < snData.entryCount - 7) {
                                                                      snData.cursors[1][1] += 7;
                                                                      if (snData.cursors[1][0] < snData.pageSize - 7) {
                                                                              snData.cursors[1][0] += 7;
                                                                      }
                                                                      nChange = 1;
                                                              }
                                                              break;
                                                      case GraphicsHelper.KEY_UP:
                                                              if (snData.cursors[1][1] > 6) {
                                                                      snData.cursors[1][1] -= 7;
                                                                      if (snData.cursors[1][0] > 6) {
                                                                              snData.cursors[1][0] -= 7;
                                                                      }
                                                                      nChange = 1;
                                                              }
                                                              break;
                                                      default:
                                                              break;
                                              }
                                              break;
                                      // Depth 2 is the scrolling description. Up and down move
                                      // listCursor, clamped to 0..visibleRows-1, and select or
                                      // back returns to the grid.
                                      case 2:
                                              if (nKeyValue != GraphicsHelper.KEY_FIRE && nKeyValue != GraphicsHelper.KEY_SOFT_RIGHT) {
                                                      if (nKeyValue == GraphicsHelper.KEY_UP) {
                                                              snData.listCursor--;
                                                              if (snData.listCursor < 0) {
                                                                      snData.listCursor = 0;
                                                                      break;
                                                              }
                                                              if (snData.listCursor > snData.visibleRows - 1) {
                                                                      snData.listCursor = snData.visibleRows - 1;
                                                              }
                                                              break;
                                                      }
                                                      if (nKeyValue == GraphicsHelper.KEY_DOWN) {
                                                              snData.listCursor++;
                                                              if (snData.listCursor < 0) {
                                                                      snData.listCursor = 0;
                                                                      break;
                                                              }
                                                              if (snData.listCursor > snData.visibleRows - 1) {
                                                                      snData.listCursor = snData.visibleRows - 1;
                                                              }
                                                      }
                                                      break;
                                              }
                                              nChange = 1;
                                              snData.menuDepth--;
                                              break;
                                      default:
                                              break;
                              }
                              // Refreshes the price and description of the selected entry. The
                              // description text is split into pages 135 wide and 120 high, and
                              // pageStarts receives where each page starts for the renderer.
                              if (nChange != 0) {
                                      if (snData.cursors[1][1] < snData.totalCount) {
                                              snData.dealPrice = BattleScene.instance.priceOf(
                                                              snData.goods[snData.cursors[1][1]], 0, 0);
                                              // menuDepth-1 picks the short footer text (0) on the
                                              // grid and the long description (1) at depth 2.
                                              setItemExplain(snData.goods[snData.cursors[1][1]], snData.menuDepth - 1);
                                              snData.visibleRows = TextRenderer.instance.countPages(new String(snData.bodyText), 135, 120,
                                                              snData.pageStarts);
                                              snData.listCursor = 0;
                                              break;
                                      }
                                      // Padding cell: no price, no icons, placeholder text.
                                      snData.dealPrice = 0;
                                      snData.socketCount = 0;
                                      snData.bodyText = TextTable.instance.getText(170);
                              }
                              break;
                      case MENU_SELL:
                              switch (snData.menuDepth) {
                                      case 0:
                                              if (nKeyValue == GraphicsHelper.KEY_FIRE) {
                                                      // The sell tab has 3 sub-tabs, one per inventory
                                                      // kind.
                                                      snData.entryCount = 3;
                                                      snData.cursors[1][1] = 0;
                                                      snData.menuDepth++;
                                              }
                                              break;
                                      case 1:
                                              switch (nKeyValue) {
                                                      case GraphicsHelper.KEY_SOFT_RIGHT:
                                                              snData.cursors[1][1] = 0;
                                                              nButtonChange = 1;
                                                              snData.menuDepth--;
                                                              break;
                                                      case GraphicsHelper.KEY_FIRE:
                                                              // The sell grid always spans 56 entries (8 rows of
                                                              // 7), the full inventory capacity.
                                                              snData.pageSize = 21;
                                                              snData.entryCount = 56;
                                                              nChange = 1;
                                                              snData.menuDepth++;
                                                              break;
                                                      case GraphicsHelper.KEY_RIGHT:
                                                              if (snData.cursors[1][1] < 2) {
                                                                      snData.cursors[1][1]++;
                                                                      nButtonChange = 1;
                                                              }
                                                              break;
                                                      case GraphicsHelper.KEY_LEFT:
                                                              if (snData.cursors[1][1] > 0) {
                                                                      snData.cursors[1][1]--;
                                                                      nButtonChange = 1;
                                                              }
                                                              break;
                                                      default:
                                                              break;
                                              }
                                              // setMenuState(MENU_SELL, n) rebuilds the index and
                                              // totalCount of the inventory shown in sub-tab n.
                                              if (nButtonChange != 0) {
                                                      setMenuState(MENU_SELL, snData.cursors[1][1]);
                                              }
                                              break;
                                      case 2:
                                              switch (nKeyValue) {
                                                      case GraphicsHelper.KEY_SOFT_RIGHT:
                                                              snData.bodyText = TextTable.instance.getText(176);
                                                              snData.dealPrice = 0;
                                                              snData.socketCount = 0;
                                                              snData.entryCount = 3;
                                                              snData.cursors[2][1] = 0;
                                                              snData.cursors[2][0] = 0;
                                                              snData.menuDepth--;
                                                              break;
                                                      case GraphicsHelper.KEY_FIRE:
                                                              if (snData.totalCount <= snData.cursors[2][1]) {
                                                                      return;
                                                              }
                                                              // Same two-step popup protocol as buying. Code 0 is
                                                              // the action choice and code 1 is the confirmation.
                                                              if (PopupController.INSTANCE.getCode(dialog) == 0) {
                                                                      if (PopupController.INSTANCE.isChosen(dialog)) {
                                                                              switch (PopupController.INSTANCE.getSelected(dialog)) {
                                                                                      case 0:
                                                                                              PopupController.INSTANCE.setCode(dialog, 1);
                                                                                              // Sub-tabs above 0 hold stacked goods: a sell
                                                                                              // quantity up to the held count is asked for.
                                                                                              // Entries with an overlay (overlayId > -1) cannot be
                                                                                              // sold.
                                                                                              if (snData.cursors[1][1] > 0) {
                                                                                                      if (snData.itemList[BattleScene.instance.listedItems[snData.cursors[2][1]]].overlayId > -1) {
                                                                                                              statusMessage = TextTable.instance.getText(171);
                                                                                                              PopupController.INSTANCE.setCode(dialog, 0);
                                                                                                              PopupController.INSTANCE.initPopup(dialog, 1, statusMessage, 1, 0);
                                                                                                              break;
                                                                                                      }
                                                                                                      statusMessage = TextTable.instance.getText(172);
                                                                                                      PopupController.INSTANCE.setMaxQuantity(dialog,
                                                                                                                      snData.itemList[BattleScene.instance.listedItems[snData.cursors[2][1]]].count);
                                                                                                      PopupController.INSTANCE.initPopup(dialog, 3, statusMessage, 2, 1);
                                                                                                      break;
                                                                                              }
                                                                                              // Equipment with wornSlot > -1 is refused, which by
                                                                                              // its use here means the item is in use.
                                                                                              if (snData.equipList[BattleScene.instance.listedEquipment[snData.cursors[2][1]]].wornSlot > -1) {
                                                                                                      statusMessage = TextTable.instance.getText(173);
                                                                                                      PopupController.INSTANCE.setCode(dialog, 0);
                                                                                                      PopupController.INSTANCE.initPopup(dialog, 1, statusMessage, 1, 0);
                                                                                                      break;
                                                                                              }
                                                                                              statusMessage = TextTable.instance.getText(174);
                                                                                              PopupController.INSTANCE.initPopup(dialog, 2, statusMessage, 2, 1);
                                                                                              break;
                                                                                      case 1:
                                                                                              PopupController.INSTANCE.setChosen(dialog, false);
                                                                                              nChange = 1;
                                                                                              // Viewing jumps two levels to depth 4, where
                                                                                              // drawDealView shows the sell detail.
                                                                                              snData.menuDepth += 2;
                                                                                              break;
                                                                                      default:
                                                                                              break;
                                                                              }
                                                                              break;
                                                                      }
                                                                      if (snData.totalCount > snData.cursors[2][1]) {
                                                                              PopupController.INSTANCE.initListPopup(dialog, 2, 49,
                                                                                              WidgetRenderer.instance.bufferWidth / 2,
                                                                                              WidgetRenderer.instance.bufferHeight / 2);
                                                                      }
                                                                      break;
                                                              }
                                                              if (PopupController.INSTANCE.getCode(dialog) == 1 && PopupController.INSTANCE.isChosen(dialog)) {
                                                                      switch (PopupController.INSTANCE.getSelected(dialog)) {
                                                                              case 0:
                                                                                      // Equipment sells one unit. The index must be
                                                                                      // rebuilt and totalCount re-read because the list
                                                                                      // shrank.
                                                                                      if (snData.cursors[1][1] == 0) {
                                                                                              EquipRecord pEquip = snData.equipList[BattleScene.instance.listedEquipment[snData.cursors[2][1]]];
                                                                                              BattleScene.instance.removeItem(BattleScene.instance.listedEquipment[snData.cursors[2][1]],
                                                                                                              pEquip.category, pEquip.kind, 1);
                                                                                              BattleScene.instance.buildIndex(0, -1);
                                                                                              snData.totalCount = BattleScene.instance.equipCount;
                                                                                              BattleScene.instance.progress[7] += snData.dealPrice;
                                                                                      } else {
                                                                                              PositionRecord pGoods = snData.itemList[BattleScene.instance.listedItems[snData.cursors[2][1]]];
                                                                                              // Stacked goods release the chosen quantity. The
                                                                                              // sub-tab is rebuilt so counts and ordering follow.
                                                                                              BattleScene.instance.removeItem(BattleScene.instance.listedItems[snData.cursors[2][1]],
                                                                                                              pGoods.category, pGoods.kind,
                                                                                                              PopupController.INSTANCE.getQuantity(dialog));
                                                                                              setMenuState(MENU_SELL, snData.cursors[1][1]);
                                                                                              // Money received is dealPrice times quantity;
                                                                                              // dealPrice was already divided by 10 in the refresh
                                                                                              // below.
                                                                                              BattleScene.instance.progress[7] += snData.dealPrice
                                                                                                              * PopupController.INSTANCE.getQuantity(dialog);
                                                                                      }
                                                                                      nChange = 1;
                                                                                      statusMessage = TextTable.instance.getText(175);
                                                                                      PopupController.INSTANCE.setCode(dialog, 0);
                                                                                      PopupController.INSTANCE.initPopup(dialog, 1, statusMessage, 1, 0);
                                                                                      break;
                                                                              case 1:
                                                                                      PopupController.INSTANCE.setCode(dialog, 0);
                                                                                      PopupController.INSTANCE.setChosen(dialog, false);
                                                                                      break;
                                                                              default:
                                                                                      break;
                                                                      }
                                                              }
                                                              break;
                                                      case GraphicsHelper.KEY_RIGHT:
                                                              if (snData.cursors[2][1] < snData.entryCount - 1) {
                                                                      snData.cursors[2][1]++;
                                                                      snData.cursors[2][0]++;
                                                                      if (snData.cursors[2][0] > snData.pageSize - 1) {
                                                                              snData.cursors[2][0] -= 7;
                                                                      }
                                                                      nChange = 1;
                                                              }
                                                              break;
                                                      case GraphicsHelper.KEY_LEFT:
                                                              if (snData.cursors[2][1] > 0) {
                                                                      snData.cursors[2][1]--;
                                                                      snData.cursors[2][0]--;
                                                                      if (snData.cursors[2][0] < 0) {
                                                                              snData.cursors[2][0] += 7;
                                                                      }
                                                                      nChange = 1;
                                                              }
                                                              break;
                                                      case GraphicsHelper.KEY_DOWN:
                                                              if (snData.cursors[2][1] < snData.entryCount - 7) {
                                                                      snData.cursors[2][1] += 7;
                                                                      if (snData.cursors[2][0] < snData.pageSize - 7) {
                                                                              snData.cursors[2][0] += 7;
                                                                      }
                                                                      nChange = 1;
                                                              }
                                                              break;
                                                      case GraphicsHelper.KEY_UP:
                                                              if (snData.cursors[2][1] > 6) {
                                                                      snData.cursors[2][1] -= 7;
                                                                      if (snData.cursors[2][0] > 6) {
                                                                              snData.cursors[2][0] -= 7;
                                                                      }
                                                                      nChange = 1;
                                                              }
                                                              break;
                                                      default:
                                                              break;
                                              }
                                              break;
                                      case 4:
                                              if (nKeyValue != GraphicsHelper.KEY_FIRE && nKeyValue != GraphicsHelper.KEY_SOFT_RIGHT) {
                                                      if (nKeyValue == GraphicsHelper.KEY_UP) {
                                                              snData.listCursor--;
                                                              if (snData.listCursor < 0) {
                                                                      snData.listCursor = 0;
                                                                      break;
                                                              }
                                                              if (snData.listCursor > snData.visibleRows - 1) {
                                                                      snData.listCursor = snData.visibleRows - 1;
                                                              }
                                                              break;
                                                      }
                                                      if (nKeyValue == GraphicsHelper.KEY_DOWN) {
                                                              snData.listCursor++;
                                                              if (snData.listCursor < 0) {
                                                                      snData.listCursor = 0;
                                                                      break;
                                                              }
                                                              if (snData.listCursor > snData.visibleRows - 1) {
                                                                      snData.listCursor = snData.visibleRows - 1;
                                                              }
                                                      }
                                                      break;
                                              }
                                              nChange = 1;
                                              // Depth 4 is reached with +2 from depth 2, so it
                                              // returns with -2.
                                              snData.menuDepth -= 2;
                                              break;
                                      default:
                                              break;
                              }
                              if (nChange != 0) {
                                      if (snData.totalCount > snData.cursors[2][1]) {
                                              if (snData.cursors[1][1] == 0) {
                                                      EquipRecord pEquip = snData.equipList[BattleScene.instance.listedEquipment[snData.cursors[2][1]]];
                                                      // Sell price is a tenth of the channel value; for
                                                      // example 250 gives 25, and integer division drops
                                                      // any remainder.
                                                      snData.dealPrice = BattleScene.instance.priceOf(null, pEquip.category, pEquip.kind) / 10;
                                                      // For equipment the kind is menuDepth-2: 0 (short
                                                      // text) on the grid and 2 (long text) at depth 4.
                                                      // For goods, menuDepth-1 gives 1 or 3.
                                                      snData.bodyText = buildExplainText(snData.headerText, new String(snData.bodyText), pEquip,
                                                                      snData.menuDepth - 2);
                                                      snData.headerText = buildHeaderText(snData.headerText, pEquip, snData.menuDepth - 2);
                                              } else {
                                                      PositionRecord pGoods = snData.itemList[BattleScene.instance.listedItems[snData.cursors[2][1]]];
                                                      snData.dealPrice = BattleScene.instance.priceOf(null, pGoods.category, pGoods.kind) / 10;
                                                      snData.bodyText = buildExplainText(snData.headerText, new String(snData.bodyText), pGoods,
                                                                      snData.menuDepth - 1);
                                                      snData.headerText = buildHeaderText(snData.headerText, pGoods, snData.menuDepth - 1);
                                              }
                                              snData.visibleRows = TextRenderer.instance.countPages(new String(snData.bodyText), 135, 120,
                                                              snData.pageStarts);
                                              snData.listCursor = 0;
                                      } else {
                                              snData.dealPrice = 0;
                                              snData.socketCount = 0;
                                              snData.bodyText = TextTable.instance.getText(177);
                                      }
                              }
                              break;
                      case MENU_QUEST:
                              // Quest tab. Quests are rows of 13 strings in questRows per quest id.
                              // String 0 holds the quest's state index, string 11 the title and
                              // string 12 the body.
                              System.out.println(new StringBuffer().append("StateNpcState.Npc_onKeyPress() snData.nMenuDepth : ")
                                              .append(snData.menuDepth).toString());
                              switch (snData.menuDepth) {
                                      case 0:
                                              if (nKeyValue == GraphicsHelper.KEY_FIRE) {
                                                      MonsterData pNpc = GameMap.instance.npcs[GameMap.instance.npcSlots[snData.npcIndex]];
                                                      snData.pageSize = 4;
                                                      // questCount is the number of quests this NPC offers.
                                                      // With none, select leaves the list closed.
                                                      snData.entryCount = pNpc.questCount;
                                                      if (snData.entryCount > 0) {
                                                              snData.menuDepth++;
                                                      }
                                              }
                                              break;
                                      case 1:
                                              switch (nKeyValue) {
                                                      case GraphicsHelper.KEY_SOFT_RIGHT:
                                                              snData.headerText = GameMap.instance.npcKinds[snData.npcKind].name.substring(0);
                                                              snData.cursors[1][1] = 0;
                                                              snData.cursors[1][0] = 0;
                                                              snData.menuDepth--;
                                                              break;
                                                      case GraphicsHelper.KEY_FIRE:
                                                              if (snData.entryCount > snData.cursors[1][1]) {
                                                                      int nQuest = GameMap.instance.npcs[GameMap.instance.npcSlots[snData.npcIndex]].quests[snData.cursors[1][1]];
                                                                      System.out.println(new StringBuffer()
                                                                                      .append("StateNpcState.Npc_onKeyPress() 1 PrecompiledHeader.KEY_SELECT nsQuest : ")
                                                                                      .append(nQuest).toString());
                                                                      // id of the parsed row indexes questStates,
                                                                      // which holds this quest's progress.
                                                                      int nStateSlot = ConfigRow.parse(BattleScene.instance.questRows, nQuest * 13).id;
                                                                      System.out.println(new StringBuffer()
                                                                                      .append("StateNpcState.Npc_onKeyPress() 2 PrecompiledHeader.KEY_SELECT mCnt : ")
                                                                                      .append(nStateSlot).toString());
                                                                      QuestDetails.fromStrings(BattleScene.instance.questRows, nQuest * 13);
                                                                      snData.bodyText = null;
                                                                      snData.bodyText = BattleScene.instance.questRows[nQuest * 13 + 11][0];
                                                                      snData.visibleRows = TextRenderer.instance.countPages(new String(snData.bodyText), 138, 102,
                                                                                      snData.pageStarts);
                                                                      snData.listCursor = 0;
                                                                      // The number of answer buttons depends on progress:
                                                                      // state 0 gives (5-0)/2=2, state 3 gives (5-3)/2=1.
                                                                      snData.pageSize = (5 - BattleScene.instance.questStates[nStateSlot]) / 2;
                                                                      snData.entryCount = snData.pageSize;
                                                                      snData.menuDepth++;
                                                              }
                                                              break;
                                                      case GraphicsHelper.KEY_DOWN:
                                                              if (snData.cursors[1][1] < snData.entryCount - 1) {
                                                                      snData.cursors[1][1]++;
                                                                      // The quest list shows 4 rows. The visible row moves
                                                                      // only until it hits the edge, after which the list
                                                                      // scrolls.
                                                                      if (snData.cursors[1][0] < snData.pageSize - 1) {
                                                                              snData.cursors[1][0]++;
                                                                      }
                                                              }
                                                              break;
                                                      case GraphicsHelper.KEY_UP:
                                                              if (snData.cursors[1][1] > 0) {
                                                                      snData.cursors[1][1]--;
                                                                      if (snData.cursors[1][0] > 0) {
                                                                              snData.cursors[1][0]--;
                                                                      }
                                                              }
                                                              break;
                                                      default:
                                                              break;
                                              }
                                              break;
                                      case 2: {
                                              System.out.println(new StringBuffer()
                                                              .append("StateNpcState.Npc_onKeyPress() snData.nSelectNpc : ").append(snData.npcIndex)
                                                              .toString());
                                              MonsterData pNpc = GameMap.instance.npcs[GameMap.instance.npcSlots[snData.npcIndex]];
                                              System.out.println(new StringBuffer().append("StateNpcState.Npc_onKeyPress() nKeyValue : ")
                                                              .append(nKeyValue).toString());
                                              switch (nKeyValue) {
                                                      case GraphicsHelper.KEY_SOFT_RIGHT:
                                                              snData.pageSize = 4;
                                                              snData.entryCount = pNpc.questCount;
                                                              snData.cursors[2][1] = 0;
                                                              snData.menuDepth = 1;
                                                              break;
                                                      case GraphicsHelper.KEY_FIRE: {
                                                              System.out.println(new StringBuffer()
                                                                              .append("StateNpcState.Npc_onKeyPress() pNObject.nQuestList[snData.nMenuCursor[1][gh2Graphics.CURSOR_VALUE]] : ")
                                                                              .append(pNpc.quests[snData.cursors[1][1]]).toString());
                                                              // String 0 of the quest's label row holds the
                                                              // progress slot as decimal text; a non-numeric value
                                                              // throws NumberFormatException.
                                                              int nSelectedStateSlot = Integer.parseInt(
                                                                              BattleScene.instance.questRows[pNpc.quests[snData.cursors[1][1]] * 13][0]);
                                                              System.out.println(new StringBuffer()
                                                                              .append("pNObject.nQuestList[snData.nMenuCursor[1][gh2Graphics.CURSOR_VALUE]=========================")
                                                                              .append(pNpc.quests[snData.cursors[1][1]]).toString());
                                                              System.out.println(new StringBuffer()
                                                                              .append("StateNpcState.Npc_onKeyPress() mSelectQuest : ")
                                                                              .append(nSelectedStateSlot).toString());
                                                              // The sign of the progress state is dropped. 1 means
                                                              // the quest can be accepted and 3 means it can be
                                                              // handed in.
                                                              int nProgress = Common.abs(BattleScene.instance.questStates[nSelectedStateSlot]);
                                                              System.out.println(new StringBuffer()
                                                                              .append("StateNpcState.Npc_onKeyPress() nQuestProcess : ").append(nProgress)
                                                                              .toString());
                                                              switch (nProgress) {
                                                                      case 1:
                                                                              // Only the first button (cursor 0) accepts. A limit
                                                                              // of 14 active quests is checked before the
                                                                              // confirmation is shown.
                                                                              if (snData.cursors[2][1] == 0) {
                                                                                      if (BattleScene.instance.questCount >= 14) {
                                                                                              statusMessage = TextTable.instance.getText(509);
                                                                                              PopupController.INSTANCE.initPopup(dialog, 1, statusMessage, 1, 0);
                                                                                              break;
                                                                                      }
                                                                                      if (PopupController.INSTANCE.isChosen(dialog)) {
                                                                                              switch (PopupController.INSTANCE.getSelected(dialog)) {
                                                                                                      case 0: {
                                                                                                              BattleScene.instance.handleQuest(snData.npcIndex, snData.cursors[1][1], 0, null);
                                                                                                              statusMessage = TextTable.instance.getText(178);
                                                                                                              PopupController.INSTANCE.initPopup(dialog, 1, statusMessage, 1, 0);
                                                                                                              break;
                                                                                                      }
                                                                                                      case 1:
                                                                                                              PopupController.INSTANCE.setChosen(dialog, false);
                                                                                                              break;
                                                                                                      default:
                                                                                                              break;
                                                                                              }
                                                                                              break;
                                                                                      }
                                                                                      statusMessage = TextTable.instance.getText(179);
                                                                                      PopupController.INSTANCE.initPopup(dialog, 2, statusMessage, 2, 1);
                                                                                      // Returns so the reset to the quest list below does
                                                                                      // not run while the confirmation is open.
                                                                                      return;
                                                                              }
                                                                              break;
                                                                      case 3:
                                                                              statusMessage = BattleScene.instance.handleQuest(snData.npcIndex, snData.cursors[1][1], 1,
                                                                                              statusMessage);
                                                                              PopupController.INSTANCE.initPopup(dialog, 1, statusMessage, 1, 0);
                                                                              break;
                                                                      default:
                                                                              break;
                                                              }
                                                              // After accepting or handing in, the NPC's quest
                                                              // count is re-read. With none left the view falls
                                                              // back to the tab bar.
                                                              snData.pageSize = 4;
                                                              snData.cursors[2][1] = 0;
                                                              snData.entryCount = pNpc.questCount;
                                                              System.out.println(new StringBuffer()
                                                                              .append("StateNpcState.Npc_onKeyPress() snData.nValueCnt : ")
                                                                              .append(snData.entryCount).toString());
                                                              if (snData.entryCount == 0) {
                                                                      snData.cursors[1][1] = 0;
                                                                      snData.cursors[1][0] = 0;
                                                                      snData.menuDepth = 0;
                                                                      break;
                                                              }
                                                              snData.menuDepth = 1;
                                                              break;
                                                      }
                                                      case GraphicsHelper.KEY_RIGHT:
                                                              if (snData.entryCount > 1) {
                                                                      snData.cursors[2][1] = 1;
                                                              }
                                                              break;
                                                      case GraphicsHelper.KEY_LEFT:
                                                              snData.cursors[2][1] = 0;
                                                              break;
                                                      case GraphicsHelper.KEY_DOWN:
                                                              snData.listCursor++;
                                                              if (snData.listCursor < 0) {
                                                                      snData.listCursor = 0;
                                                                      break;
                                                              }
                                                              if (snData.listCursor > snData.visibleRows - 1) {
                                                                      snData.listCursor = snData.visibleRows - 1;
                                                              }
                                                              break;
                                                      case GraphicsHelper.KEY_UP:
                                                              snData.listCursor--;
                                                              if (snData.listCursor < 0) {
                                                                      snData.listCursor = 0;
                                                                      break;
                                                              }
                                                              if (snData.listCursor > snData.visibleRows - 1) {
                                                                      snData.listCursor = snData.visibleRows - 1;
                                                              }
                                                              break;
                                                      default:
                                                              break;
                                              }
                                              break;
                                      }
                                      default:
                                              break;
                              }
                              break;
                      // Crafting tabs. menuKind 3..6 selects one of the mixture groups, index
                      // menuKind-3. Sub-tab 0 crafts from known recipes, and sub-tab 1 learns
                      // recipes from held items.
                      case MENU_CRAFT_0:
                      case MENU_CRAFT_1:
                      case MENU_CRAFT_2:
                      case MENU_CRAFT_3:
                              switch (snData.menuDepth) {
                                      case 0:
                                              if (nKeyValue == GraphicsHelper.KEY_FIRE) {
                                                      snData.cursors[1][1] = 0;
                                                      snData.menuDepth++;
                                              }
                                              break;
                                      case 1:
                                              switch (nKeyValue) {
                                                      case GraphicsHelper.KEY_SOFT_RIGHT:
                                                              nButtonChange = 1;
                                                              snData.cursors[1][1] = 0;
                                                              snData.menuDepth--;
                                                              break;
                                                      case GraphicsHelper.KEY_FIRE:
                                                              nChange = 1;
                                                              snData.cursors[2][1] = 0;
                                                              snData.cursors[2][0] = 0;
                                                              snData.menuDepth++;
                                                              break;
                                                      case GraphicsHelper.KEY_RIGHT:
                                                              // Only two sub-tabs, so the cursor is set rather
                                                              // than stepped.
                                                              if (snData.cursors[1][1] < 1) {
                                                                      snData.cursors[1][1] = 1;
                                                                      nButtonChange = 1;
                                                              }
                                                              break;
                                                      case GraphicsHelper.KEY_LEFT:
                                                              if (snData.cursors[1][1] > 0) {
                                                                      snData.cursors[1][1] = 0;
                                                                      nButtonChange = 1;
                                                              }
                                                              break;
                                                      default:
                                                              break;
                                              }
                                              break;
                                      case 2:
                                              switch (nKeyValue) {
                                                      case GraphicsHelper.KEY_SOFT_RIGHT:
                                                              nButtonChange = 1;
                                                              snData.menuDepth--;
                                                              break;
                                                      case GraphicsHelper.KEY_FIRE:
                                                              // Sub-tab 0: craft. The first select press asks for
                                                              // confirmation and the next press runs tryMixture.
                                                              if (snData.cursors[1][1] == 0) {
                                                                      if (PopupController.INSTANCE.isChosen(dialog)) {
                                                                              switch (PopupController.INSTANCE.getSelected(dialog)) {
                                                                                      case 0: {
                                                                                              // tryMixture returns 2 when made, 0 when materials
                                                                                              // are short, and 1 when the inventory for the
                                                                                              // product is full.
                                                                                              int nResult = tryMixture(snData.menuKind - MENU_CRAFT_0,
                                                                                                              BattleScene.instance.listedItems[snData.cursors[2][1]]);
                                                                                              if (nResult == 2) {
                                                                                                      statusMessage = TextTable.instance.getText(180);
                                                                                              } else if (nResult == 0) {
                                                                                                      statusMessage = TextTable.instance.getText(181);
                                                                                              } else if (nResult == 1) {
                                                                                                      statusMessage = TextTable.instance.getText(182);
                                                                                              }
                                                                                              PopupController.INSTANCE.initPopup(dialog, 1, statusMessage, 1, 0);
                                                                                              break;
                                                                                      }
                                                                                      case 1:
                                                                                              PopupController.INSTANCE.setChosen(dialog, false);
                                                                                              break;
                                                                                      default:
                                                                                              break;
                                                                              }
                                                                              break;
                                                                      }
                                                                      if (snData.totalCount > snData.cursors[2][1]) {
                                                                              statusMessage = TextTable.instance.getText(183);
                                                                              PopupController.INSTANCE.initPopup(dialog, 2, statusMessage, 2, 1);
                                                                      }
                                                                      break;
                                                              }
                                                              // Sub-tab 1: learn a recipe from the selected item.
                                                              if (PopupController.INSTANCE.isChosen(dialog)) {
                                                                      switch (PopupController.INSTANCE.getSelected(dialog)) {
                                                                              case 0: {
                                                                                      int nGroup = snData.menuKind - MENU_CRAFT_0;
                                                                                      short nRecipe = BattleScene.instance.consumables[BattleScene.instance.listedItems[snData.cursors[2][1]]].kind;
                                                                                      // learnRecipe returns 0 when the recipe was new and
                                                                                      // the item was consumed, and 1 when the recipe was
                                                                                      // already known.
                                                                                      if (learnRecipe(nGroup, nRecipe, BattleScene.instance.listedItems[snData.cursors[2][1]]) == 0) {
                                                                                              // When the last copy was consumed, the entry is
                                                                                              // removed from listedItems by shifting the later entries
                                                                                              // down one slot, keeping the list dense.
                                                                                              if (BattleScene.instance.heldCount(28 + nGroup, nRecipe) == 0) {
                                                                                                      snData.totalCount--;
                                                                                                      int nFollowing = snData.totalCount - snData.cursors[2][1];
                                                                                                      if (nFollowing > 0) {
                                                                                                              System.arraycopy(BattleScene.instance.listedItems, snData.cursors[2][1] + 1,
                                                                                                                              BattleScene.instance.listedItems, snData.cursors[2][1], nFollowing);
                                                                                                      }
                                                                                              }
                                                                                              statusMessage = TextTable.instance.getText(184);
                                                                                      } else {
                                                                                              statusMessage = TextTable.instance.getText(185);
                                                                                      }
                                                                                      nChange = 1;
                                                                                      PopupController.INSTANCE.initPopup(dialog, 1, statusMessage, 1, 0);
                                                                                      break;
                                                                              }
                                                                              case 1:
                                                                                      PopupController.INSTANCE.setChosen(dialog, false);
                                                                                      break;
                                                                              default:
                                                                                      break;
                                                                      }
                                                                      break;
                                                              }
                                                              if (snData.totalCount > snData.cursors[2][1]) {
                                                                      statusMessage = TextTable.instance.getText(186);
                                                                      PopupController.INSTANCE.initPopup(dialog, 2, statusMessage, 2, 1);
                                                              }
                                                              break;
                                                      case GraphicsHelper.KEY_RIGHT:
                                                              if (snData.cursors[2][1] < snData.entryCount - 1) {
                                                                      snData.cursors[2][1]++;
                                                                      snData.cursors[2][0]++;
                                                                      if (snData.cursors[2][0] > snData.pageSize - 1) {
                                                                              snData.cursors[2][0] -= 7;
                                                                      }
                                                                      nChange = 1;
                                                              }
                                                              break;
                                                      case GraphicsHelper.KEY_LEFT:
                                                              if (snData.cursors[2][1] > 0) {
                                                                      snData.cursors[2][1]--;
                                                                      snData.cursors[2][0]--;
                                                                      if (snData.cursors[2][0] < 0) {
                                                                              snData.cursors[2][0] += 7;
                                                                      }
                                                                      nChange = 1;
                                                              }
                                                              break;
                                                      case GraphicsHelper.KEY_DOWN:
                                                              if (snData.cursors[2][1] < snData.entryCount - 7) {
                                                                      snData.cursors[2][1] += 7;
                                                                      if (snData.cursors[2][0] < snData.pageSize - 7) {
                                                                              snData.cursors[2][0] += 7;
                                                                      }
                                                                      nChange = 1;
                                                              }
                                                              break;
                                                      case GraphicsHelper.KEY_UP:
                                                              if (snData.cursors[2][1] > 6) {
                                                                      snData.cursors[2][1] -= 7;
                                                                      if (snData.cursors[2][0] > 6) {
                                                                              snData.cursors[2][0] -= 7;
                                                                      }
                                                                      nChange = 1;
                                                              }
                                                              break;
                                                      default:
                                                              break;
                                              }
                                              break;
                                      default:
                                              break;
                              }
                              if (nButtonChange != 0) {
                                      setMenuState(snData.menuKind, snData.cursors[1][1]);
                              }
                              if (nChange != 0) {
                                      if (snData.cursors[1][1] == 0) {
                                              if (snData.totalCount > snData.cursors[2][1]) {
                                                      // mixtureOffsets gives each group's first record,
                                                      // and listedItems holds the entry's index inside the
                                                      // group.
                                                      currentMixture = mixtures[mixtureOffsets[snData.menuKind - MENU_CRAFT_0]
                                                                      + BattleScene.instance.listedItems[snData.cursors[2][1]]];
                                                      // Recipe text is the product name, a colon, and then
                                                      // name(count) for each material with a positive
                                                      // count. Records store materials as triples of
                                                      // (kind, value, count), ingredientCount triples in all.
                                                      snData.bodyText = new StringBuffer()
                                                                      .append(BattleScene.instance.getItemName(currentMixture.productCategory, currentMixture.productKind))
                                                                      .append(":").toString();
                                                      for (int i = 0; i < currentMixture.ingredientCount; i++) {
                                                              System.out.println(new StringBuffer()
                                                                              .append("StateNpcState.Npc_onKeyPress() pFileMixture.nMaterials[").append(i)
                                                                              .append("*3] : ").append(currentMixture.ingredients[i * 3]).toString());
                                                              System.out.println(new StringBuffer()
                                                                              .append("StateNpcState.Npc_onKeyPress() pFileMixture.nMaterials[").append(i)
                                                                              .append("*3+1] : ").append(currentMixture.ingredients[i * 3 + 1]).toString());
                                                              System.out.println(new StringBuffer()
                                                                              .append("StateNpcState.Npc_onKeyPress() pFileMixture.nMaterials[").append(i)
                                                                              .append("*3+2] : ").append(currentMixture.ingredients[i * 3 + 2]).toString());
                                                              if (currentMixture.ingredients[i * 3 + 2] > 0) {
                                                                      snData.bodyText = new StringBuffer().append(snData.bodyText)
                                                                                      .append(GraphicsHelper.formatString("%s(%d)",
                                                                                                      BattleScene.instance.getItemName(currentMixture.ingredients[i * 3],
                                                                                                                      currentMixture.ingredients[i * 3 + 1]),
                                                                                                      new Integer(currentMixture.ingredients[i * 3 + 2]), null, null, null))
                                                                                      .toString();
                                                              }
                                                      }
                                              } else {
                                                      snData.bodyText = TextTable.instance.getText(187);
                                              }
                                      } else if (snData.totalCount > snData.cursors[2][1]) {
                                              snData.bodyText = buildExplainText(null, new String(snData.bodyText),
                                                              snData.itemList[BattleScene.instance.listedItems[snData.cursors[2][1]]], 1);
                                      } else {
                                              snData.bodyText = TextTable.instance.getText(188);
                                      }
                              }
                              break;
                      // Strengthening tab. Slot 0 is the item to improve, slot 1 the material, slot 2
                      // an optional extra. Cursor 3 is the confirm button, which is reached as
                      // depth 3.
                      case MENU_STRENGTHEN:
                              switch (snData.menuDepth) {
                                      case 0:
                                              if (nKeyValue == GraphicsHelper.KEY_FIRE) {
                                                      snData.cursors[1][1] = 0;
                                                      snData.cursors[1][0] = 0;
                                                      snData.menuDepth++;
                                                      nButtonChange = 1;
                                              }
                                              break;
                                      case 1:
                                              switch (nKeyValue) {
                                                      case GraphicsHelper.KEY_SOFT_RIGHT:
                                                              // Backing out clears the chosen slots (computeOdds
                                                              // with nCompute 0 resets them) and returns to the tab
                                                              // bar.
                                                              if (snData.cursors[1][1] > 0) {
                                                                      snData.cursors[1][1] = 0;
                                                                      snData.cursors[1][0] = 0;
                                                                      nButtonChange = 1;
                                                              }
                                                              snData.bodyText = TextTable.instance.getText(191);
                                                              computeOdds(0, 0);
                                                              snData.menuDepth--;
                                                              break;
                                                      case GraphicsHelper.KEY_FIRE:
                                                              snData.cursors[2][1] = 0;
                                                              snData.cursors[2][0] = 0;
                                                              snData.menuDepth++;
                                                              nChange = 1;
                                                              break;
                                                      case GraphicsHelper.KEY_RIGHT:
                                                              if (snData.cursors[1][1] < 3) {
                                                                      snData.cursors[1][1]++;
                                                                      // Stepping right past the third slot moves straight
                                                                      // to the confirm button at depth 3.
                                                                      if (snData.cursors[1][1] < 3) {
                                                                              nButtonChange = 1;
                                                                      } else {
                                                                              snData.menuDepth = 3;
                                                                              snData.bodyText = TextTable.instance.getText(190);
                                                                      }
                                                              }
                                                              break;
                                                      case GraphicsHelper.KEY_LEFT:
                                                              if (snData.cursors[1][1] > 0) {
                                                                      snData.cursors[1][1]--;
                                                                      nButtonChange = 1;
                                                              }
                                                              break;
                                                      default:
                                                              break;
                                              }
                                              break;
                                      case 2:
                                              switch (nKeyValue) {
                                                      case GraphicsHelper.KEY_SOFT_RIGHT:
                                                              nButtonChange = 1;
                                                              snData.cursors[2][1] = 0;
                                                              snData.cursors[2][0] = 0;
                                                              snData.menuDepth--;
                                                              break;
                                                      case GraphicsHelper.KEY_FIRE:
                                                              // The slot cursor is already 3 once all slots are
                                                              // filled, which blocks further picks.
                                                              if (snData.cursors[1][1] < 3 && snData.totalCount > snData.cursors[2][1]) {
                                                                      // Items in use cannot be strengthened.
                                                                      if (BattleScene.instance.equipment[BattleScene.instance.listedEquipment[snData.cursors[2][1]]].wornSlot > -1) {
                                                                              statusMessage = TextTable.instance.getText(192);
                                                                              PopupController.INSTANCE.initPopup(dialog, 1, statusMessage, 1, 0);
                                                                              return;
                                                                      }
                                                                      // currentCount equal to maxCount blocks strengthening.
                                                                      // attemptStrengthen sets maxCount that way after a failure.
                                                                      if (BattleScene.instance.equipment[BattleScene.instance.listedEquipment[snData.cursors[2][1]]].currentCount
                                                                                      == BattleScene.instance.equipment[BattleScene.instance.listedEquipment[snData.cursors[2][1]]].maxCount) {
                                                                              statusMessage = TextTable.instance.getText(193);
                                                                              PopupController.INSTANCE.initPopup(dialog, 1, statusMessage, 1, 0);
                                                                              return;
                                                                      }
                                                                      // Slot numbers match cursors[1][1]: 0 target, 1
                                                                      // material, 2 extra.
                                                                      snData.selectedItems[snData.cursors[1][1]] = BattleScene.instance.listedEquipment[snData.cursors[2][1]];
                                                                      snData.cursors[1][1]++;
                                                                      if (snData.cursors[1][1] < 3) {
                                                                              nButtonChange = 1;
                                                                              snData.menuDepth = 1;
                                                                      } else {
                                                                              snData.menuDepth = 3;
                                                                              snData.bodyText = TextTable.instance.getText(194);
                                                                      }
                                                                      // The success chance is recomputed after every pick.
                                                                      // It stays 0 until both target and material are
                                                                      // chosen.
                                                                      computeOdds(0, 1);
                                                              }
                                                              break;
                                                      case GraphicsHelper.KEY_RIGHT:
                                                              if (snData.cursors[2][1] < snData.entryCount - 1) {
                                                                      snData.cursors[2][1]++;
                                                                      snData.cursors[2][0]++;
                                                                      if (snData.cursors[2][0] > snData.pageSize - 1) {
                                                                              snData.cursors[2][0] -= 7;
                                                                      }
                                                                      nChange = 1;
                                                              }
                                                              break;
                                                      case GraphicsHelper.KEY_LEFT:
                                                              if (snData.cursors[2][1] > 0) {
                                                                      snData.cursors[2][1]--;
                                                                      snData.cursors[2][0]--;
                                                                      if (snData.cursors[2][0] < 0) {
                                                                              snData.cursors[2][0] += 7;
                                                                      }
                                                                      nChange = 1;
                                                              }
                                                              break;
                                                      case GraphicsHelper.KEY_DOWN:
                                                              if (snData.cursors[2][1] < snData.entryCount - 7) {
                                                                      snData.cursors[2][1] += 7;
                                                                      if (snData.cursors[2][0] < snData.pageSize - 7) {
                                                                              snData.cursors[2][0] += 7;
                                                                      }
                                                                      nChange = 1;
                                                              }
                                                              break;
                                                      case GraphicsHelper.KEY_UP:
                                                              if (snData.cursors[2][1] > 6) {
                                                                      snData.cursors[2][1] -= 7;
                                                                      if (snData.cursors[2][0] > 6) {
                                                                              snData.cursors[2][0] -= 7;
                                                                      }
                                                                      nChange = 1;
                                                              }
                                                              break;
                                                      default:
                                                              break;
                                              }
                                              break;
                                      case 3:
                                              switch (nKeyValue) {
                                                      case GraphicsHelper.KEY_SOFT_RIGHT:
                                                              snData.cursors[1][1] = 0;
                                                              computeOdds(0, 0);
                                                              nButtonChange = 1;
                                                              snData.menuDepth = 1;
                                                              break;
                                                      case GraphicsHelper.KEY_FIRE:
                                                              if (PopupController.INSTANCE.isChosen(dialog)) {
                                                                      switch (PopupController.INSTANCE.getSelected(dialog)) {
                                                                              case 0:
                                                                                      // The items are consumed whether the roll succeeds
                                                                                      // or fails.
                                                                                      if (attemptStrengthen()) {
                                                                                              statusMessage = TextTable.instance.getText(195);
                                                                                      } else {
                                                                                              statusMessage = TextTable.instance.getText(196);
                                                                                      }
                                                                                      PopupController.INSTANCE.initPopup(dialog, 1, statusMessage, 1, 0);
                                                                                      computeOdds(0, 0);
                                                                                      snData.cursors[1][1] = 0;
                                                                                      snData.menuDepth = 0;
                                                                                      nButtonChange = 1;
                                                                                      break;
                                                                              case 1:
                                                                                      PopupController.INSTANCE.setChosen(dialog, false);
                                                                                      break;
                                                                              default:
                                                                                      break;
                                                                      }
                                                                      break;
                                                              }
                                                              // Confirm needs a target. With only a target chosen,
                                                              // a message is shown instead of the yes/no prompt.
                                                              if (snData.selectedItems[0] == NONE) {
                                                                      statusMessage = TextTable.instance.getText(197);
                                                              } else {
                                                                      if (snData.selectedItems[1] != NONE) {
                                                                              statusMessage = TextTable.instance.getText(199);
                                                                              PopupController.INSTANCE.initPopup(dialog, 2, statusMessage, 2, 1);
                                                                              return;
                                                                      }
                                                                      statusMessage = TextTable.instance.getText(198);
                                                              }
                                                              PopupController.INSTANCE.initPopup(dialog, 1, statusMessage, 1, 0);
                                                              break;
                                                      case GraphicsHelper.KEY_LEFT:
                                                              // Left from the confirm button returns to the last
                                                              // slot.
                                                              snData.cursors[1][1] = 2;
                                                              snData.menuDepth = 1;
                                                              nButtonChange = 1;
                                                              break;
                                                      default:
                                                              break;
                                              }
                                              break;
                                      default:
                                              break;
                              }
                              if (nButtonChange != 0) {
                                      setMenuState(MENU_STRENGTHEN, snData.cursors[1][1]);
                                      if (snData.cursors[1][1] == 0) {
                                              snData.bodyText = TextTable.instance.getText(200);
                                      } else if (snData.cursors[1][1] == 1) {
                                              snData.bodyText = TextTable.instance.getText(201);
                                      } else if (snData.cursors[1][1] == 2) {
                                              snData.bodyText = TextTable.instance.getText(202);
                                      }
                                      snData.socketCount = 0;
                              }
                              if (nChange != 0) {
                                      if (snData.totalCount > snData.cursors[2][1]) {
                                              snData.bodyText = buildExplainText(snData.headerText, new String(snData.bodyText),
                                                              snData.equipList[BattleScene.instance.listedEquipment[snData.cursors[2][1]]], 0);
                                              snData.headerText = buildHeaderText(snData.headerText,
                                                              snData.equipList[BattleScene.instance.listedEquipment[snData.cursors[2][1]]], 0);
                                      } else {
                                              snData.bodyText = TextTable.instance.getText(203);
                                      }
                              }
                              break;
                      // Refine tab. Slot 0 is the equipment and slot 1 the material. Confirm is
                      // at depth 3.
                      case MENU_REFINE:
                              switch (snData.menuDepth) {
                                      case 0:
                                              if (nKeyValue == GraphicsHelper.KEY_FIRE) {
                                                      nButtonChange = 1;
                                                      snData.cursors[1][1] = 0;
                                                      snData.cursors[1][0] = 0;
                                                      snData.menuDepth++;
                                              }
                                              break;
                                      case 1:
                                              switch (nKeyValue) {
                                                      case GraphicsHelper.KEY_SOFT_RIGHT:
                                                              snData.bodyText = TextTable.instance.getText(205);
                                                              computeOdds(0, 0);
                                                              snData.menuDepth--;
                                                              break;
                                                      case GraphicsHelper.KEY_FIRE:
                                                              nChange = 1;
                                                              snData.cursors[2][1] = 0;
                                                              snData.cursors[2][0] = 0;
                                                              snData.menuDepth++;
                                                              break;
                                                      case GraphicsHelper.KEY_RIGHT:
                                                              if (snData.cursors[1][1] < 2) {
                                                                      snData.cursors[1][1]++;
                                                                      if (snData.cursors[1][1] < 2) {
                                                                              nButtonChange = 1;
                                                                      } else {
                                                                              snData.menuDepth = 3;
                                                                              snData.bodyText = TextTable.instance.getText(204);
                                                                      }
                                                              }
                                                              break;
                                                      case GraphicsHelper.KEY_LEFT:
                                                              if (snData.cursors[1][1] > 0) {
                                                                      snData.cursors[1][1]--;
                                                                      nButtonChange = 1;
                                                              }
                                                              break;
                                                      default:
                                                              break;
                                              }
                                              break;
                                      case 2:
                                              switch (nKeyValue) {
                                                      case GraphicsHelper.KEY_SOFT_RIGHT:
                                                              nButtonChange = 1;
                                                              snData.cursors[2][1] = 0;
                                                              snData.cursors[2][0] = 0;
                                                              snData.socketCount = 0;
                                                              snData.menuDepth--;
                                                              break;
                                                      case GraphicsHelper.KEY_FIRE: {
                                                              byte nItem;
                                                              if (snData.cursors[1][1] == 0) {
                                                                      nItem = BattleScene.instance.listedEquipment[snData.cursors[2][1]];
                                                                      // The equipment must not be in use, must not be of
                                                                      // socketCount 0, and must not already carry a value for its
                                                                      // socketCount: firstSocket for 1, firstSocket times secondSocket for
                                                                      // 2.
                                                                      if (BattleScene.instance.equipment[nItem].wornSlot > -1) {
                                                                              statusMessage = TextTable.instance.getText(206);
                                                                              PopupController.INSTANCE.initPopup(dialog, 1, statusMessage, 1, 0);
                                                                              return;
                                                                      }
                                                                      if (BattleScene.instance.equipment[nItem].socketCount == 0) {
                                                                              statusMessage = TextTable.instance.getText(207);
                                                                              PopupController.INSTANCE.initPopup(dialog, 1, statusMessage, 1, 0);
                                                                              return;
                                                                      }
                                                                      if (BattleScene.instance.equipment[nItem].socketCount == 1) {
                                                                              if (BattleScene.instance.equipment[nItem].firstSocket > 0) {
                                                                                      statusMessage = TextTable.instance.getText(208);
                                                                                      PopupController.INSTANCE.initPopup(dialog, 1, statusMessage, 1, 0);
                                                                                      return;
                                                                              }
                                                                      } else if (BattleScene.instance.equipment[nItem].socketCount == 2
                                                                                      && BattleScene.instance.equipment[nItem].firstSocket
                                                                                                      * BattleScene.instance.equipment[nItem].secondSocket > 0) {
                                                                              statusMessage = TextTable.instance.getText(209);
                                                                              PopupController.INSTANCE.initPopup(dialog, 1, statusMessage, 1, 0);
                                                                              return;
                                                                      }
                                                              } else {
                                                                      nItem = BattleScene.instance.listedItems[snData.cursors[2][1]];
                                                              }
                                                              // Only two slots, so the cursor reaching 2 moves to
                                                              // the confirm step.
                                                              if (snData.cursors[1][1] < 2 && snData.totalCount > snData.cursors[2][1]) {
                                                                      snData.selectedItems[snData.cursors[1][1]] = nItem;
                                                                      snData.cursors[1][1]++;
                                                                      if (snData.cursors[1][1] < 2) {
                                                                              nButtonChange = 1;
                                                                              snData.socketCount = 0;
                                                                              snData.menuDepth = 1;
                                                                      } else {
                                                                              snData.menuDepth = 3;
                                                                              snData.bodyText = TextTable.instance.getText(210);
                                                                      }
                                                              }
                                                              break;
                                                      }
                                                      case GraphicsHelper.KEY_RIGHT:
                                                              if (snData.cursors[2][1] < snData.entryCount - 1) {
                                                                      snData.cursors[2][1]++;
                                                                      snData.cursors[2][0]++;
                                                                      if (snData.cursors[2][0] > snData.pageSize - 1) {
                                                                              snData.cursors[2][0] -= 7;
                                                                      }
                                                                      nChange = 1;
                                                              }
                                                              break;
                                                      case GraphicsHelper.KEY_LEFT:
                                                              if (snData.cursors[2][1] > 0) {
                                                                      snData.cursors[2][1]--;
                                                                      snData.cursors[2][0]--;
                                                                      if (snData.cursors[2][0] < 0) {
                                                                              snData.cursors[2][0] += 7;
                                                                      }
                                                                      nChange = 1;
                                                              }
                                                              break;
                                                      case GraphicsHelper.KEY_DOWN:
                                                              if (snData.cursors[2][1] < snData.entryCount - 7) {
                                                                      snData.cursors[2][1] += 7;
                                                                      if (snData.cursors[2][0] < snData.pageSize - 7) {
                                                                              snData.cursors[2][0] += 7;
                                                                      }
                                                                      nChange = 1;
                                                              }
                                                              break;
                                                      case GraphicsHelper.KEY_UP:
                                                              if (snData.cursors[2][1] > 6) {
                                                                      snData.cursors[2][1] -= 7;
                                                                      if (snData.cursors[2][0] > 6) {
                                                                              snData.cursors[2][0] -= 7;
                                                                      }
                                                                      nChange = 1;
                                                              }
                                                              break;
                                                      default:
                                                              break;
                                              }
                                              break;
                                      case 3:
                                              switch (nKeyValue) {
                                                      case GraphicsHelper.KEY_SOFT_RIGHT:
                                                              nButtonChange = 1;
                                                              snData.cursors[1][1] = 0;
                                                              computeOdds(0, 0);
                                                              snData.menuDepth = 1;
                                                              break;
                                                      case GraphicsHelper.KEY_FIRE:
                                                              if (PopupController.INSTANCE.isChosen(dialog)) {
                                                                      switch (PopupController.INSTANCE.getSelected(dialog)) {
                                                                              case 0: {
                                                                                      statusMessage = TextTable.instance.getText(211);
                                                                                      PopupController.INSTANCE.initPopup(dialog, 1, statusMessage, 1, 0);
                                                                                      // Sets the material into the equipment's first empty
                                                                                      // socket. Both slots are then cleared and the
                                                                                      // equipment list is rebuilt.
                                                                                      BattleScene.instance.refineItem(snData.selectedItems[0], snData.selectedItems[1]);
                                                                                      computeOdds(0, 0);
                                                                                      snData.cursors[1][1] = 0;
                                                                                      setMenuState(MENU_REFINE, 0);
                                                                                      snData.menuDepth = 0;
                                                                                      nButtonChange = 1;
                                                                                      break;
                                                                              }
                                                                              case 1:
                                                                                      PopupController.INSTANCE.setChosen(dialog, false);
                                                                                      break;
                                                                              default:
                                                                                      break;
                                                                      }
                                                                      break;
                                                              }
                                                              if (snData.selectedItems[0] == NONE) {
                                                                      statusMessage = TextTable.instance.getText(212);
                                                              } else {
                                                                      if (snData.selectedItems[1] != NONE) {
                                                                              statusMessage = TextTable.instance.getText(214);
                                                                              PopupController.INSTANCE.initPopup(dialog, 2, statusMessage, 2, 1);
                                                                              return;
                                                                      }
                                                                      statusMessage = TextTable.instance.getText(213);
                                                              }
                                                              PopupController.INSTANCE.initPopup(dialog, 1, statusMessage, 1, 0);
                                                              break;
                                                      case GraphicsHelper.KEY_LEFT:
                                                              nButtonChange = 1;
                                                              snData.cursors[1][1] = 1;
                                                              snData.menuDepth = 1;
                                                              break;
                                                      default:
                                                              break;
                                              }
                                              break;
                                      default:
                                              break;
                              }
                              if (nButtonChange != 0) {
                                      if (snData.cursors[1][1] == 0) {
                                              snData.bodyText = TextTable.instance.getText(215);
                                      } else if (snData.cursors[1][1] == 1) {
                                              snData.bodyText = TextTable.instance.getText(216);
                                      }
                                      setMenuState(MENU_REFINE, snData.cursors[1][1]);
                              }
                              if (nChange != 0) {
                                      if (snData.totalCount > snData.cursors[2][1]) {
                                              if (snData.cursors[1][1] == 0) {
                                                      snData.bodyText = buildExplainText(snData.headerText, new String(snData.bodyText),
                                                                      snData.equipList[BattleScene.instance.listedEquipment[snData.cursors[2][1]]], 0);
                                                      snData.headerText = buildHeaderText(snData.headerText,
                                                                      snData.equipList[BattleScene.instance.listedEquipment[snData.cursors[2][1]]], 0);
                                              } else if (snData.cursors[1][1] == 1) {
                                                      snData.bodyText = buildExplainText(snData.headerText, new String(snData.bodyText),
                                                                      snData.itemList[BattleScene.instance.listedItems[snData.cursors[2][1]]], 1);
                                                      snData.headerText = buildHeaderText(snData.headerText,
                                                                      snData.itemList[BattleScene.instance.listedItems[snData.cursors[2][1]]], 1);
                                              }
                                      } else {
                                              snData.bodyText = TextTable.instance.getText(217);
                                      }
                              }
                              break;
                      // Hatch tab. Two entries from the filtered list (an egg, then a stone) are
                      // hatched by tryHatch.
                      case MENU_HATCH:
                              switch (snData.menuDepth) {
                                      case 0:
                                              if (nKeyValue == GraphicsHelper.KEY_FIRE) {
                                                      snData.cursors[1][0] = 0;
                                                      snData.cursors[1][1] = 0;
                                                      snData.menuDepth++;
                                                      nButtonChange = 1;
                                              }
                                              break;
                                      case 1:
                                              switch (nKeyValue) {
                                                      case GraphicsHelper.KEY_SOFT_RIGHT:
                                                              if (snData.cursors[1][1] > 0) {
                                                                      snData.cursors[1][1] = 0;
                                                                      snData.cursors[1][0] = 0;
                                                                      nButtonChange = 1;
                                                              }
                                                              snData.bodyText = TextTable.instance.getText(219);
                                                              computeOdds(0, 0);
                                                              snData.menuDepth--;
                                                              break;
                                                      case GraphicsHelper.KEY_FIRE:
                                                              nChange = 1;
                                                              snData.cursors[2][1] = 0;
                                                              snData.cursors[2][0] = 0;
                                                              snData.menuDepth++;
                                                              break;
                                                      case GraphicsHelper.KEY_RIGHT:
                                                              if (snData.cursors[1][1] < 2) {
                                                                      snData.cursors[1][1]++;
                                                                      if (snData.cursors[1][1] < 2) {
                                                                              nButtonChange = 1;
                                                                      } else {
                                                                              snData.menuDepth = 3;
                                                                              snData.bodyText = TextTable.instance.getText(218);
                                                                      }
                                                              }
                                                              break;
                                                      case GraphicsHelper.KEY_LEFT:
                                                              if (snData.cursors[1][1] > 0) {
                                                                      snData.cursors[1][1]--;
                                                                      nButtonChange = 1;
                                                              }
                                                              break;
                                                      default:
                                                              break;
                                              }
                                              break;
                                      case 2:
                                              switch (nKeyValue) {
                                                      case GraphicsHelper.KEY_SOFT_RIGHT:
                                                              nButtonChange = 1;
                                                              snData.cursors[2][1] = 0;
                                                              snData.cursors[2][0] = 0;
                                                              snData.menuDepth--;
                                                              break;
                                                      case GraphicsHelper.KEY_FIRE:
                                                              if (snData.cursors[1][1] < 2 && snData.totalCount > snData.cursors[2][1]) {
                                                                      snData.selectedItems[snData.cursors[1][1]] = BattleScene.instance.listedItems[snData.cursors[2][1]];
                                                                      snData.cursors[1][1]++;
                                                                      if (snData.cursors[1][1] < 2) {
                                                                              nButtonChange = 1;
                                                                              snData.menuDepth = 1;
                                                                      } else {
                                                                              snData.bodyText = TextTable.instance.getText(220);
                                                                              snData.menuDepth = 3;
                                                                      }
                                                              }
                                                              break;
                                                      case GraphicsHelper.KEY_RIGHT:
                                                              if (snData.cursors[2][1] < snData.entryCount - 1) {
                                                                      snData.cursors[2][1]++;
                                                                      snData.cursors[2][0]++;
                                                                      if (snData.cursors[2][0] > snData.pageSize - 1) {
                                                                              snData.cursors[2][0] -= 7;
                                                                      }
                                                                      nChange = 1;
                                                              }
                                                              break;
                                                      case GraphicsHelper.KEY_LEFT:
                                                              if (snData.cursors[2][1] > 0) {
                                                                      snData.cursors[2][1]--;
                                                                      snData.cursors[2][0]--;
                                                                      if (snData.cursors[2][0] < 0) {
                                                                              snData.cursors[2][0] += 7;
                                                                      }
                                                                      nChange = 1;
                                                              }
                                                              break;
                                                      case GraphicsHelper.KEY_DOWN:
                                                              if (snData.cursors[2][1] < snData.entryCount - 7) {
                                                                      snData.cursors[2][1] += 7;
                                                                      if (snData.cursors[2][0] < snData.pageSize - 7) {
                                                                              snData.cursors[2][0] += 7;
                                                                      }
                                                                      nChange = 1;
                                                              }
                                                              break;
                                                      case GraphicsHelper.KEY_UP:
                                                              if (snData.cursors[2][1] > 6) {
                                                                      snData.cursors[2][1] -= 7;
                                                                      if (snData.cursors[2][0] > 6) {
                                                                              snData.cursors[2][0] -= 7;
                                                                      }
                                                                      nChange = 1;
                                                              }
                                                              break;
                                                      default:
                                                              break;
                                              }
                                              break;
                                      case 3:
                                              switch (nKeyValue) {
                                                      case GraphicsHelper.KEY_SOFT_RIGHT:
                                                              nButtonChange = 1;
                                                              snData.cursors[1][1] = 0;
                                                              computeOdds(0, 0);
                                                              snData.menuDepth = 1;
                                                              break;
                                                      case GraphicsHelper.KEY_FIRE:
                                                              if (PopupController.INSTANCE.isChosen(dialog)) {
                                                                      switch (PopupController.INSTANCE.getSelected(dialog)) {
                                                                              case 0:
                                                                                      if (tryHatch(snData.selectedItems[0], snData.selectedItems[1])) {
                                                                                              statusMessage = TextTable.instance.getText(221);
                                                                                      } else {
                                                                                              statusMessage = TextTable.instance.getText(222);
                                                                                      }
                                                                                      PopupController.INSTANCE.initPopup(dialog, 1, statusMessage, 1, 0);
                                                                                      computeOdds(0, 0);
                                                                                      snData.cursors[1][1] = 0;
                                                                                      setMenuState(MENU_HATCH, 0);
                                                                                      snData.menuDepth = 0;
                                                                                      nButtonChange = 1;
                                                                                      break;
                                                                              case 1:
                                                                                      PopupController.INSTANCE.setChosen(dialog, false);
                                                                                      break;
                                                                              default:
                                                                                      break;
                                                                      }
                                                                      break;
                                                              }
                                                              if (snData.selectedItems[0] == NONE) {
                                                                      statusMessage = TextTable.instance.getText(223);
                                                              } else if (snData.selectedItems[1] == NONE) {
                                                                      statusMessage = TextTable.instance.getText(224);
                                                              } else {
                                                                      // The hatch prompt is shown only while equipCount
                                                                      // is below the 56 capacity. Otherwise message 225
                                                                      // explains why it cannot run.
                                                                      if (BattleScene.instance.equipCount < 56) {
                                                                              statusMessage = TextTable.instance.getText(226);
                                                                              PopupController.INSTANCE.initPopup(dialog, 2, statusMessage, 2, 1);
                                                                              return;
                                                                      }
                                                                      statusMessage = TextTable.instance.getText(225);
                                                              }
                                                              PopupController.INSTANCE.initPopup(dialog, 1, statusMessage, 1, 0);
                                                              break;
                                                      case GraphicsHelper.KEY_LEFT:
                                                              nButtonChange = 1;
                                                              snData.cursors[1][1] = 1;
                                                              snData.menuDepth = 1;
                                                              break;
                                                      default:
                                                              break;
                                              }
                                              break;
                                      default:
                                              break;
                              }
                              if (nButtonChange != 0) {
                                      if (snData.cursors[1][1] == 0) {
                                              snData.bodyText = TextTable.instance.getText(227);
                                      } else if (snData.cursors[1][1] == 1) {
                                              snData.bodyText = TextTable.instance.getText(228);
                                      }
                                      setMenuState(MENU_HATCH, snData.cursors[1][1]);
                              }
                              if (nChange != 0) {
                                      if (snData.totalCount > snData.cursors[2][1]) {
                                              snData.bodyText = buildExplainText(snData.headerText, new String(snData.bodyText),
                                                              snData.itemList[BattleScene.instance.listedItems[snData.cursors[2][1]]], 1);
                                              snData.headerText = buildHeaderText(snData.headerText,
                                                              snData.itemList[BattleScene.instance.listedItems[snData.cursors[2][1]]], 1);
                                      } else {
                                              snData.bodyText = TextTable.instance.getText(229);
                                      }
                              }
                              break;
                      // Skill tab. The list in itemIndices was built by setupMenu. cursors[4][1]
                      // picks between the two buttons under the list.
                      case MENU_SKILL:
                              switch (snData.menuDepth) {
                                      case 0:
                                              // An empty list keeps the tab at depth 0.
                                              if (nKeyValue == GraphicsHelper.KEY_FIRE && snData.listCount > 0) {
                                                      snData.pageSize = 5;
                                                      snData.entryCount = snData.listCount;
                                                      snData.cursors[4][1] = 0;
                                                      nChange = 1;
                                                      snData.menuDepth++;
                                              }
                                              break;
                                      case 1:
                                              switch (nKeyValue) {
                                                      case GraphicsHelper.KEY_SOFT_RIGHT:
                                                              if (snData.npcKind == 22) {
                                                                      snData.headerText = GraphicsHelper.formatString(TextTable.instance.getText(234),
                                                                                      BattleScene.instance.getString(snData.npcKind + 51, 0), null, null, null, null);
                                                              } else {
                                                                      snData.headerText = GraphicsHelper.formatString(TextTable.instance.getText(235),
                                                                                      BattleScene.instance.getString(snData.npcKind + 51, 0), null, null, null, null);
                                                              }
                                                              snData.cursors[1][1] = 0;
                                                              snData.cursors[1][0] = 0;
                                                              snData.cursors[4][1] = 0;
                                                              snData.menuDepth--;
                                                              break;
                                                      case GraphicsHelper.KEY_FIRE:
                                                              // Selecting past the end of the list does nothing.
                                                              if (snData.cursors[1][1] >= snData.listCount) {
                                                                      return;
                                                              }
                                                              if (snData.cursors[4][1] == 0) {
                                                                      if (PopupController.INSTANCE.isChosen(dialog)) {
                                                                              if (PopupController.INSTANCE.getSelected(dialog) == 0) {
                                                                                      // learnSkill result 0 means learned. The entry is
                                                                                      // then removed from itemIndices by shifting later
                                                                                      // entries down, and entryCount follows listCount.
                                                                                      int nLearnResult = BattleScene.instance.learnSkill(snData.itemIndices[snData.cursors[1][1]]);
                                                                                      if (nLearnResult == 0) {
                                                                                              snData.listCount--;
                                                                                              int nAfter = snData.listCount - snData.cursors[1][1];
                                                                                              if (nAfter > 0) {
                                                                                                      System.arraycopy(snData.itemIndices, snData.cursors[1][1] + 1, snData.itemIndices,
                                                                                                                      snData.cursors[1][1], nAfter);
                                                                                              }
                                                                                              statusMessage = TextTable.instance.getText(230);
                                                                                              PopupController.INSTANCE.initPopup(dialog, 1, statusMessage, 1, 0);
                                                                                              snData.entryCount = snData.listCount;
                                                                                      } else if (nLearnResult == 1) {
                                                                                              statusMessage = TextTable.instance.getText(231);
                                                                                              PopupController.INSTANCE.initPopup(dialog, 1, statusMessage, 1, 0);
                                                                                      } else if (nLearnResult == 2) {
                                                                                              statusMessage = TextTable.instance.getText(232);
                                                                                      } else if (nLearnResult == 3) {
                                                                                              statusMessage = TextTable.instance.getText(510);
                                                                                      }
                                                                                      PopupController.INSTANCE.initPopup(dialog, 1, statusMessage, 1, 0);
                                                                                      break;
                                                                              }
                                                                              PopupController.INSTANCE.setChosen(dialog, false);
                                                                              break;
                                                                      }
                                                                      statusMessage = TextTable.instance.getText(233);
                                                                      PopupController.INSTANCE.initPopup(dialog, 2, statusMessage, 2, 1);
                                                                      break;
                                                              }
                                                              // Button 1 opens the detail view at depth 2.
                                                              nButtonChange = 1;
                                                              break;
                                                      case GraphicsHelper.KEY_RIGHT:
                                                              snData.cursors[4][1] = 1;
                                                              break;
                                                      case GraphicsHelper.KEY_LEFT:
                                                              snData.cursors[4][1] = 0;
                                                              break;
                                                      case GraphicsHelper.KEY_DOWN:
                                                              if (snData.cursors[1][1] < snData.entryCount - 1) {
                                                                      snData.cursors[1][1]++;
                                                                      if (snData.cursors[1][0] < snData.pageSize - 1) {
                                                                              snData.cursors[1][0]++;
                                                                      }
                                                                      nChange = 1;
                                                              }
                                                              break;
                                                      case GraphicsHelper.KEY_UP:
                                                              if (snData.cursors[1][1] > 0) {
                                                                      snData.cursors[1][1]--;
                                                                      if (snData.cursors[1][0] > 0) {
                                                                              snData.cursors[1][0]--;
                                                                      }
                                                                      nChange = 1;
                                                              }
                                                              break;
                                                      default:
                                                              break;
                                              }
                                              if (nButtonChange != 0) {
                                                      SkillRecord pSkill = BattleScene.instance.skillRows[snData.itemIndices[snData.cursors[1][1]]];
                                                      snData.headerText = pSkill.name.substring(0);
                                                      snData.bodyText = GraphicsHelper.formatString(TextTable.instance.getText(236),
                                                                      BattleScene.instance.getString(72 + pSkill.group / 2, 0), null, null, null, null);
                                                      snData.bodyText = GraphicsHelper.formatString(TextTable.instance.getText(237), snData.bodyText,
                                                                      BattleScene.instance.getString(70 + pSkill.active, 0), null, null, null);
                                                      snData.bodyText = GraphicsHelper.formatString(TextTable.instance.getText(238), snData.bodyText,
                                                                      new Integer(pSkill.level), null, null, null);
                                                      if (pSkill.duration > 0) {
                                                              snData.bodyText = GraphicsHelper.formatString(TextTable.instance.getText(239), snData.bodyText,
                                                                              new Integer(pSkill.duration), null, null, null);
                                                      }
                                                      if (pSkill.power > 0) {
                                                              snData.bodyText = GraphicsHelper.formatString(TextTable.instance.getText(240), snData.bodyText,
                                                                              new Integer(pSkill.power), null, null, null);
                                                      }
                                                      if (pSkill.mpCost > 0) {
                                                              snData.bodyText = GraphicsHelper.formatString(TextTable.instance.getText(241), snData.bodyText,
                                                                              new Integer(pSkill.mpCost), null, null, null);
                                                      }
                                                      snData.bodyText = new StringBuffer().append(snData.bodyText)
                                                                      .append(BattleScene.instance.getString(68 + pSkill.id, 2)).toString();
                                                      snData.menuDepth++;
                                              }
                                              break;
                                      case 2:
                                              if (nKeyValue != GraphicsHelper.KEY_FIRE && nKeyValue != GraphicsHelper.KEY_SOFT_RIGHT) {
                                                      break;
                                              }
                                              nChange = 1;
                                              snData.menuDepth--;
                                              break;
                                      default:
                                              break;
                              }
                              if (nChange != 0) {
                                      // An empty or emptied list shows a placeholder header, so
                                      // the skillRows table is not indexed past listCount.
                                      if (snData.cursors[1][1] >= snData.entryCount) {
                                              snData.headerText = TextTable.instance.getText(242);
                                      } else {
                                              SkillRecord pSkill = BattleScene.instance.skillRows[snData.itemIndices[snData.cursors[1][1]]];
                                              snData.headerText = GraphicsHelper.formatString(TextTable.instance.getText(243),
                                                              BattleScene.instance.getString(72 + pSkill.group / 2, 0),
                                                              BattleScene.instance.getString(70 + pSkill.active, 0), null, null, null);
                                      }
                              }
                              break;
                      // One-time choice tab. The chosen index (0..2) is stored in progress[12],
                      // and tab 1 becomes crafting kind 4 plus the choice, matching what setupMenu
                      // builds on later visits.
                      case MENU_PROFESSION:
                              switch (snData.menuDepth) {
                                      case 0:
                                              if (nKeyValue == GraphicsHelper.KEY_FIRE) {
                                                      snData.cursors[1][1] = 0;
                                                      snData.menuDepth++;
                                              }
                                              break;
                                      case 1:
                                              switch (nKeyValue) {
                                                      case GraphicsHelper.KEY_SOFT_RIGHT:
                                                              snData.menuDepth--;
                                                              break;
                                                      case GraphicsHelper.KEY_FIRE:
                                                              if (PopupController.INSTANCE.isChosen(dialog)) {
                                                                      switch (PopupController.INSTANCE.getSelected(dialog)) {
                                                                              case 0:
                                                                                      BattleScene.instance.progress[12] = snData.cursors[1][1];
                                                                                      snData.cursors[1][1] = 0;
                                                                                      snData.menuKinds[1] = BattleScene.instance.progress[12] + MENU_CRAFT_1;
                                                                                      // menuKind is re-read because the tab under the
                                                                                      // cursor changed kind.
                                                                                      snData.menuKind = snData.menuKinds[snData.cursors[0][1]];
                                                                                      setMenuState(snData.menuKinds[1], 0);
                                                                                      break;
                                                                              default:
                                                                                      break;
                                                                      }
                                                                      // The popup is closed after the choice is handled,
                                                                      // whichever option was taken.
                                                                      PopupController.INSTANCE.setChosen(dialog, false);
                                                                      break;
                                                              }
                                                              statusMessage = GraphicsHelper.formatString(TextTable.instance.getText(189),
                                                                              BattleScene.instance.getString(snData.cursors[1][1] + 21, 0), null, null, null, null);
                                                              PopupController.INSTANCE.initPopup(dialog, 2, statusMessage, 2, 1);
                                                              break;
                                                      case GraphicsHelper.KEY_RIGHT:
                                                              if (snData.cursors[1][1] < 2) {
                                                                      snData.cursors[1][1]++;
                                                                      nButtonChange = 1;
                                                              }
                                                              break;
                                                      case GraphicsHelper.KEY_LEFT:
                                                              if (snData.cursors[1][1] > 0) {
                                                                      snData.cursors[1][1]--;
                                                                      nButtonChange = 1;
                                                              }
                                                              break;
                                                      default:
                                                              break;
                                              }
                                              break;
                                      default:
                                              break;
                              }
                              break;
                      default:
                              break;
              }
      }

      void dispatchKeyRelease(int releasedKey) {
      }

      /**
       * Consumes at most one queued key per call. An open popup takes the key first, and only when
       * it declines does the key reach the menus.
       */
      void processQueuedKey() {
              NpcMixtureData snData = (NpcMixtureData) target;
              System.out.println("Npc_onProcess()");
              if (snData.pressQueued) {
                      snData.pressQueued = false;
                      if (PopupController.INSTANCE.handleKey(dialog, snData.queuedKey)) {
                              // A pending item from the popup is applied once and then cleared to
                              // -1.
                              if (BattleScene.instance.lastItemId > -1) {
                                      if (BattleScene.instance.worn[10] == -1) {
                                              BattleScene.instance.setCounter(11, BattleScene.instance.lastItemId);
                                      }
                                      BattleScene.instance.lastItemId = -1;
                              }
                              return;
                      }
                      // A popup closing with an animation frame turns the key into KEY_SOFT_RIGHT.
                      // Frame 2 also resets the depth to 0, which returns to the tab bar.
                      if (PopupController.INSTANCE.getAnimFrame(dialog) > 0) {
                              if (PopupController.INSTANCE.getAnimFrame(dialog) == 1) {
                                      snData.queuedKey = GraphicsHelper.KEY_SOFT_RIGHT;
                              } else {
                                      snData.menuDepth = 0;
                                      snData.queuedKey = GraphicsHelper.KEY_SOFT_RIGHT;
                              }
                              PopupController.INSTANCE.setCode(dialog, 0);
                              PopupController.INSTANCE.setAnimFrame(dialog, 0);
                              PopupController.INSTANCE.setChosen(dialog, false);
                      }
                      dispatchKey(snData.queuedKey);
              }
      }

      void advanceFrame() {
              NpcMixtureData snData = (NpcMixtureData) target;
              renderFrame();
              snData.tick++;
      }

      void pauseHook() {
      }

      void resumeHook() {
      }

      /**
       * Builds the per-visit state. The NPC comes from StateScript.scriptArgs[0], and the location
       * data comes from the NPC's npcKinds entry.
       */
      void loadResources() {
              // 56 shop slots, matching the inventory capacity used throughout.
              BufferPair[] pAction = new BufferPair[56];
              for (int ip = 0; ip < 56; ip++) {
                      pAction[ip] = new BufferPair();
              }
              NpcMixtureData snData = (NpcMixtureData) target;
              snData.npcIndex = StateScript.scriptArgs[0];
              MonsterData pNpc = GameMap.instance.npcs[GameMap.instance.npcSlots[snData.npcIndex]];
              snData.accentColor = WidgetRenderer.instance.packColorByShift(255, 255, 255);
              snData.dimColor = WidgetRenderer.instance.packColorByShift(100, 100, 100);
              snData.activeColor = snData.accentColor;
              snData.brightColor = WidgetRenderer.instance.packColorByShift(53, 97, 205);
              snData.tick = 0;
              snData.scrollTimer = 0;
              snData.menuKind = 0;
              snData.menuDepth = 0;
              snData.pageSize = 4;
              snData.entryCount = 4;
              snData.npcKind = pNpc.kind;
              snData.npcRole = GameMap.instance.npcKinds[pNpc.kind].role;
              snData.shopBase = GameMap.instance.npcKinds[pNpc.kind].shopBase;
              // Every cursor pair starts at 0, so a previous visit's position does not carry over.
              for (int i = 0; i < snData.cursors.length; i++) {
                      for (int j = 0; j < snData.cursors[i].length; j++) {
                              snData.cursors[i][j] = 0;
                      }
              }
              snData.itemList = BattleScene.instance.consumables;
              snData.equipList = BattleScene.instance.equipment;
              // Called with nCompute 0: clears the strengthening slots and the success chance.
              computeOdds(0, 0);
              snData.titleText = "";
              snData.headerText = "";
              snData.bodyText = "";
              snData.pageStarts = new short[20];
              snData.listCursor = 0;
              snData.visibleRows = 0;
              snData.itemIndices = new byte[37];
              for (int ip = 0; ip < 56; ip++) {
                      snData.goods[ip] = pAction[ip];
              }
              dialog = PopupController.INSTANCE.newPopup();
              statusMessage = "";
              snData.menuBank = SceneLoader.instance.loadBank(27500);
              snData.menuImages = SceneLoader.instance.loadImages(snData.menuBank);
              for (int ip = 0; ip < 4; ip++) {
                      snData.buttonFrames[ip] = ImageLoader.instance.loadFrameById(19500 + ip);
              }
              WidgetRenderer.instance.drawBackground(WidgetRenderer.instance.palettes[8]);
              // Skill NPCs (kind 3) load the 10 skill icon sets. Other NPCs load the 27 item
              // and 13 equipment icon sets instead.
              if (snData.npcRole == 3) {
                      for (int ip = 0; ip < 10; ip++) {
                              snData.skillIcons[ip] = ImageLoader.instance.loadFrameById(19600 + ip);
                      }
              } else {
                      for (int ip = 0; ip < 27; ip++) {
                              snData.itemIcons[ip] = ImageLoader.instance.loadFrameById(19610 + ip);
                      }
                      for (int ip = 0; ip < 13; ip++) {
                              snData.equipIcons[ip] = ImageLoader.instance.loadFrameById(19640 + ip);
                      }
              }
              BattleScene.instance.onNpcScreenOpen(pNpc.kind);
      }

      /**
       * Fills menuKinds and menuCount from the NPC kind. Kind 0 gives buy and sell; kind 1 gives
       * crafting, with an optional second tab; kind 2 gives strengthen, refine and hatch; kind 3
       * gives skills. A quest tab is appended when quest labels exist.
       */
      void setupMenu() {
              NpcMixtureData snData = (NpcMixtureData) target;
              snData.menuCount = 0;
              switch (snData.npcRole) {
                      case 0:
                              snData.menuKinds[0] = MENU_BUY;
                              snData.menuKinds[1] = MENU_SELL;
                              snData.menuCount = 2;
                              snData.dealPrice = 0;
                              break;
                      case 1: {
                              snData.menuKinds[0] = MENU_CRAFT_0;
                              snData.menuCount = 1;
                              // progress[12] at -1 means no choice has been made yet. The choice
                              // tab (13) then appears only once dataFlags[10] is 1.
                              if (BattleScene.instance.progress[12] > -1) {
                                      snData.menuKinds[1] = MENU_CRAFT_1 + BattleScene.instance.progress[12];
                                      snData.menuCount++;
                              } else if (BattleScene.instance.dataFlags[10] == 1) {
                                      snData.menuKinds[1] = MENU_PROFESSION;
                                      snData.menuCount++;
                              }
                              // Mixture data: byte 1..5 are the first record of each group, and
                              // the records are 20 bytes each. Group k spans from offset k up to
                              // offset k+1.
                              byte[] bLabels = ImageLoader.instance.loadBytesById(30022);
                              System.arraycopy(bLabels, 1, mixtureOffsets, 0, 5);
                              mixtures = new Recipe[bLabels.length / 20];
                              for (int ip = 0; ip < mixtures.length; ip++) {
                                      mixtures[ip] = Recipe.readFrom(bLabels, ip * 20);
                              }
                              currentMixture = mixtures[1];
                              break;
                      }
                      case 2:
                              snData.menuKinds[0] = MENU_STRENGTHEN;
                              snData.menuKinds[1] = MENU_REFINE;
                              snData.menuKinds[2] = MENU_HATCH;
                              snData.menuCount = 3;
                              snData.dealPrice = 0;
                              snData.bodyText = TextTable.instance.getText(278);
                              break;
                      case 3: {
                              // bit mask of the skill groups offered at this location
                              int nMask = 0;
                              snData.menuKinds[0] = MENU_SKILL;
                              snData.menuCount = 1;
                              snData.listCount = 0;
                              if (snData.npcKind == 22) {
                                      // Location 22 opens the first group and, once progress[10]
                                      // is above 0, also the second. Location 23 needs
                                      // progress[10] equal to 2, and location 24 needs it equal
                                      // to 3.
                                      nMask = 17;
                                      if (BattleScene.instance.progress[10] > 0) {
                                              nMask = 19;
                                      }
                              } else if (snData.npcKind == 23) {
                                      if (BattleScene.instance.progress[10] == 2) {
                                              nMask = 20;
                                      }
                              } else if (snData.npcKind == 24 && BattleScene.instance.progress[10] == 3) {
                                      nMask = 24;
                              }
                              if ((nMask & 1) > 0) {
                                      for (int ip = BattleScene.instance.groupFirstSkill[0]; ip < BattleScene.instance.groupFirstSkill[2]; ip++) {
                                              if (BattleScene.instance.skillRows[ip].learned == 0) {
                                                      // Indices are stored as bytes in a 37-entry array,
                                                      // so listCount must stay at or below 37.
                                                      snData.itemIndices[snData.listCount] = (byte) ip;
                                                      snData.listCount++;
                                              }
                                      }
                              }
                              if ((nMask & 2) > 0) {
                                      for (int ip = BattleScene.instance.groupFirstSkill[2]; ip < BattleScene.instance.groupFirstSkill[4]; ip++) {
                                              if (BattleScene.instance.skillRows[ip].learned == 0) {
                                                      snData.itemIndices[snData.listCount] = (byte) ip;
                                                      snData.listCount++;
                                              }
                                      }
                              }
                              if ((nMask & 4) > 0) {
                                      for (int ip = BattleScene.instance.groupFirstSkill[4]; ip < BattleScene.instance.groupFirstSkill[6]; ip++) {
                                              if (BattleScene.instance.skillRows[ip].learned == 0) {
                                                      snData.itemIndices[snData.listCount] = (byte) ip;
                                                      snData.listCount++;
                                              }
                                      }
                              }
                              if ((nMask & 8) > 0) {
                                      for (int ip = BattleScene.instance.groupFirstSkill[6]; ip < BattleScene.instance.groupFirstSkill[8]; ip++) {
                                              if (BattleScene.instance.skillRows[ip].learned == 0) {
                                                      snData.itemIndices[snData.listCount] = (byte) ip;
                                                      snData.listCount++;
                                              }
                                      }
                              }
                              for (int ip = BattleScene.instance.groupFirstSkill[8]; ip < BattleScene.instance.groupFirstSkill[10]; ip++) {
                                      if (BattleScene.instance.skillRows[ip].learned == 0) {
                                              snData.itemIndices[snData.listCount] = (byte) ip;
                                              snData.listCount++;
                                      }
                              }
                              break;
                      }
                      default:
                              break;
              }
              if (BattleScene.instance.questRows.length > 0) {
                      System.out.println(new StringBuffer().append("snData.nMenuListCount================")
                                      .append(snData.menuCount).toString());
                      // The quest tab goes last. When the NPC has quests it starts selected.
                      snData.menuKinds[snData.menuCount] = MENU_QUEST;
                      snData.menuCount++;
                      if (GameMap.instance.npcs[GameMap.instance.npcSlots[snData.npcIndex]].questCount > 0) {
                              snData.cursors[0][0] = snData.menuCount - 1;
                              snData.cursors[0][1] = snData.cursors[0][0];
                      }
              }
              // Built from cursors[0][1] while menuKind uses cursors[0][0]; the two are equal
              // after the block above.
              setMenuState(snData.menuKinds[snData.cursors[0][1]], 0);
              snData.menuKind = snData.menuKinds[snData.cursors[0][0]];
      }

      /**
       * Rebuilds the list for menu kind nKind and sub-tab nSubTab. It sets totalCount (real entries)
       * and entryCount (grid size rounded up to whole rows of 7, at least 21).
       */
      void setupSubState(int nKind, int nSubTab) {
              NpcMixtureData snData = (NpcMixtureData) target;
              switch (nKind) {
                      case MENU_BUY: {
                              NpcKind pTerrain = GameMap.instance.npcKinds[snData.npcKind];
                              snData.listCount = 0;
                              int nShop;
                              // Shop type 1 picks a later stock as progress[10] grows past 1, and
                              // type 3 picks one by the progress[12] choice.
                              if (pTerrain.shopType == 1) {
                                      if (BattleScene.instance.progress[10] > 1) {
                                              nShop = pTerrain.shopBase + BattleScene.instance.progress[10] - 2;
                                      } else {
                                              nShop = pTerrain.shopBase;
                                      }
                              } else if (pTerrain.shopType == 3) {
                                      if (BattleScene.instance.progress[12] > -1) {
                                              nShop = pTerrain.shopBase + BattleScene.instance.progress[12] + 1;
                                      } else {
                                              nShop = pTerrain.shopBase;
                                      }
                              } else {
                                      nShop = pTerrain.shopBase;
                              }
                              // shopTable begins with 16-bit offsets per shop. The entry count is
                              // the byte span to the next shop halved, because each entry is 2
                              // bytes. Subtraction binds before the shift.
                              int nStart = Common.readShort(BattleScene.instance.shopTable, nShop * 2);
                              snData.listCount = Common.readShort(BattleScene.instance.shopTable, (nShop + 1) * 2)
                                              - Common.readShort(BattleScene.instance.shopTable, nShop * 2) >> 1;
                              for (int i = 0; i < snData.listCount; i++) {
                                      // An entry whose first byte is 19 is skipped, and listCount
                                      // drops by 2, which also shortens this loop.
                                      if (BattleScene.instance.shopTable[nStart + i * 2] != 19) {
                                              BattleScene.instance.fillItem(snData.goods[i],
                                                              BattleScene.instance.shopTable[nStart + i * 2],
                                                              BattleScene.instance.shopTable[nStart + i * 2 + 1], 1);
                                      } else {
                                              snData.listCount -= 2;
                                      }
                              }
                              snData.bodyText = TextTable.instance.getText(279);
                              snData.totalCount = snData.listCount;
                              snData.pageSize = 21;
                              if (snData.totalCount > snData.pageSize) {
                                      // Rounds up to whole rows; for example totalCount 23 gives
                                      // 23/7=3, plus 1, times 7 = 28.
                                      snData.entryCount = snData.totalCount / 7 + (snData.totalCount % 7 > 0 ? 1 : 0);
                                      snData.entryCount *= 7;
                                      break;
                              }
                              snData.entryCount = 21;
                              break;
                      }
                      case MENU_SELL:
                              switch (nSubTab) {
                                      case 0:
                                              BattleScene.instance.buildIndex(0, -1);
                                              snData.equipList = BattleScene.instance.equipment;
                                              snData.totalCount = BattleScene.instance.equipCount;
                                              break;
                                      case 1:
                                              BattleScene.instance.buildIndex(1, -1);
                                              snData.itemList = BattleScene.instance.consumables;
                                              snData.totalCount = BattleScene.instance.consumableCount;
                                              break;
                                      case 2:
                                              BattleScene.instance.buildIndex(2, -1);
                                              snData.itemList = BattleScene.instance.materials;
                                              snData.totalCount = BattleScene.instance.materialCount;
                                              break;
                                      default:
                                              break;
                              }
                              snData.bodyText = TextTable.instance.getText(280);
                              break;
                      case MENU_QUEST:
                              snData.headerText = GameMap.instance.npcKinds[snData.npcKind].name.substring(0);
                              break;
                      case MENU_CRAFT_0:
                      case MENU_CRAFT_1:
                      case MENU_CRAFT_2:
                      case MENU_CRAFT_3: {
                              int nCount = 0;
                              if (nSubTab == 0) {
                                      // Size of group nKind-3, taken from the next group's start. For
                                      // example offsets 0, 12, ... gives 12 recipes for the first
                                      // group.
                                      int nRange = mixtureOffsets[nKind - 2] - mixtureOffsets[nKind - 3];
                                      for (int i = 0; i < nRange; i++) {
                                              // monsterFlags holds a 1 for each known recipe. Only
                                              // known recipes are listed, stored by index inside
                                              // the group.
                                              if (BattleScene.instance.monsterFlags[i + mixtureOffsets[nKind - MENU_CRAFT_0]] == 1) {
                                                      BattleScene.instance.listedItems[nCount] = (byte) i;
                                                      nCount++;
                                              }
                                      }
                                      snData.totalCount = nCount;
                                      if (nKind == MENU_CRAFT_0) {
                                              snData.bodyText = TextTable.instance.getText(281);
                                      } else if (nKind == MENU_CRAFT_1) {
                                              snData.bodyText = TextTable.instance.getText(282);
                                      } else if (nKind == MENU_CRAFT_2) {
                                              snData.bodyText = TextTable.instance.getText(283);
                                      } else if (nKind == MENU_CRAFT_3) {
                                              snData.bodyText = TextTable.instance.getText(284);
                                      }
                              } else {
                                      // Sub-tab 1 lists held items of kind 25+nKind, the ones that
                                      // can teach a recipe of this group.
                                      BattleScene.instance.buildIndex(7, 25 + nKind);
                                      snData.totalCount = BattleScene.instance.kindCounts[25 + nKind];
                                      if (nKind == MENU_CRAFT_0) {
                                              snData.bodyText = TextTable.instance.getText(285);
                                      } else if (nKind == MENU_CRAFT_1) {
                                              snData.bodyText = TextTable.instance.getText(286);
                                      } else if (nKind == MENU_CRAFT_2) {
                                              snData.bodyText = TextTable.instance.getText(287);
                                      } else if (nKind == MENU_CRAFT_3) {
                                              snData.bodyText = TextTable.instance.getText(288);
                                      }
                              }
                              snData.pageSize = 21;
                              if (snData.totalCount > snData.pageSize) {
                                      snData.entryCount = snData.totalCount / 7 + (snData.totalCount % 7 > 0 ? 1 : 0);
                                      snData.entryCount *= 7;
                                      break;
                              }
                              snData.entryCount = 21;
                              break;
                      }
                      case MENU_STRENGTHEN:
                              switch (nSubTab) {
                                      case 0:
                                              BattleScene.instance.buildIndex(5, -1);
                                              snData.totalCount = BattleScene.instance.groupCounts[6];
                                              break;
                                      case 1:
                                              BattleScene.instance.buildIndex(6, 9);
                                              snData.totalCount = BattleScene.instance.kindCounts[9];
                                              break;
                                      case 2:
                                              BattleScene.instance.buildIndex(6, 8);
                                              snData.totalCount = BattleScene.instance.kindCounts[8];
                                              break;
                                      default:
                                              break;
                              }
                              snData.pageSize = 21;
                              if (snData.totalCount > snData.pageSize) {
                                      snData.entryCount = snData.totalCount / 7 + (snData.totalCount % 7 > 0 ? 1 : 0);
                                      snData.entryCount *= 7;
                                      break;
                              }
                              snData.entryCount = 21;
                              break;
                      default:
                              break;
              }
      }

      /**
       * Sets up the data for tab nKind and sub-tab nSubTab. Tabs 8 to 10 are handled here; the rest
       * go to setupSubState.
       */
      void setMenuState(int nKind, int nSubTab) {
              NpcMixtureData snData = (NpcMixtureData) target;
              switch (nKind) {
                      case MENU_BUY:
                              setupSubState(nKind, nSubTab);
                              break;
                      case MENU_SELL:
                              setupSubState(nKind, nSubTab);
                              break;
                      case MENU_QUEST:
                              setupSubState(nKind, nSubTab);
                              break;
                      case MENU_CRAFT_0:
                      case MENU_CRAFT_1:
                      case MENU_CRAFT_2:
                      case MENU_CRAFT_3:
                              setupSubState(nKind, nSubTab);
                              break;
                      case MENU_STRENGTHEN:
                              setupSubState(nKind, nSubTab);
                              break;
                      case MENU_REFINE:
                              switch (nSubTab) {
                                      case 0:
                                              BattleScene.instance.buildIndex(4, -1);
                                              snData.totalCount = BattleScene.instance.groupCounts[2];
                                              break;
                                      case 1:
                                              BattleScene.instance.buildIndex(8, 34);
                                              snData.itemList = BattleScene.instance.materials;
                                              snData.totalCount = BattleScene.instance.kindCounts[34];
                                              break;
                                      default:
                                              break;
                              }
                              snData.pageSize = 21;
                              if (snData.totalCount > snData.pageSize) {
                                      snData.entryCount = snData.totalCount / 7 + (snData.totalCount % 7 > 0 ? 1 : 0);
                                      snData.entryCount *= 7;
                                      break;
                              }
                              snData.entryCount = 21;
                              break;
                      case MENU_HATCH:
                              snData.totalCount = 0;
                              switch (nSubTab) {
                                      case 0:
                                              // Keeps held entries with frameId 35 and value above
                                              // 1. tryHatch relies on value-2 being at least 0.
                                              for (int i = 0; i < BattleScene.instance.materialCount; i++) {
                                                      if (BattleScene.instance.materials[BattleScene.instance.actorValues[i]].category == 35
                                                                      && BattleScene.instance.materials[BattleScene.instance.actorValues[i]].kind > 1) {
                                                              BattleScene.instance.listedItems[snData.totalCount] = (byte) BattleScene.instance.actorValues[i];
                                                              snData.totalCount++;
                                                      }
                                              }
                                              break;
                                      case 1:
                                              for (int i = 0; i < BattleScene.instance.materialCount; i++) {
                                                      if (BattleScene.instance.materials[BattleScene.instance.actorValues[i]].category == 35
                                                                      && BattleScene.instance.materials[BattleScene.instance.actorValues[i]].kind == 0) {
                                                              BattleScene.instance.listedItems[snData.totalCount] = (byte) BattleScene.instance.actorValues[i];
                                                              snData.totalCount++;
                                                              // Sub-tab 1 of the hatch tab lists only the first matching
                                                              // entry.
                                                              break;
                                                      }
                                              }
                                              break;
                                      default:
                                              break;
                              }
                              snData.itemList = BattleScene.instance.materials;
                              snData.pageSize = 21;
                              if (snData.totalCount > snData.pageSize) {
                                      snData.entryCount = snData.totalCount / 7 + (snData.totalCount % 7 > 0 ? 1 : 0);
                                      snData.entryCount *= 7;
                                      break;
                              }
                              snData.entryCount = 21;
                              break;
                      case MENU_SKILL:
                              if (snData.npcKind == 22) {
                                      snData.headerText = GraphicsHelper.formatString(TextTable.instance.getText(289),
                                                      BattleScene.instance.getString(snData.npcKind + 51, 0), null, null, null, null);
                                      break;
                              }
                              snData.headerText = GraphicsHelper.formatString(TextTable.instance.getText(290),
                                              BattleScene.instance.getString(snData.npcKind + 51, 0), null, null, null, null);
                              break;
                      default:
                              break;
              }
      }

      /**
       * Must mirror loadResources. The npcRole test chooses the same icon sets that were loaded.
       */
      void releaseResources() {
              NpcMixtureData snData = (NpcMixtureData) target;
              SceneLoader.instance.clearImages(snData.menuBank, snData.menuImages);
              SceneLoader.instance.unloadBank(snData.menuBank);
              if (snData.npcRole == 3) {
                      for (int ip = 0; ip < 10; ip++) {
                              ImageLoader.instance.releaseFrame(snData.skillIcons[ip]);
                      }
              } else {
                      for (int ip = 0; ip < 27; ip++) {
                              ImageLoader.instance.releaseFrame(snData.itemIcons[ip]);
                      }
                      for (int ip = 0; ip < 13; ip++) {
                              ImageLoader.instance.releaseFrame(snData.equipIcons[ip]);
                      }
              }
              for (int ip = 0; ip < 4; ip++) {
                      ImageLoader.instance.releaseFrame(snData.buttonFrames[ip]);
              }
              switch (snData.npcRole) {
                      case 1:
                              if (mixtures != null) {
                                      ImageLoader.instance.disposeObject(mixtures);
                              }
                              break;
                      default:
                              break;
              }
              ImageLoader.instance.disposeObject(snData.itemIndices);
              ImageLoader.instance.disposeObject(snData.titleText);
              ImageLoader.instance.disposeObject(snData.headerText);
              ImageLoader.instance.disposeObject(snData.bodyText);
              ImageLoader.instance.disposeObject(snData.pageStarts);
              for (int ip = 0; ip < 56; ip++) {
                      ImageLoader.instance.disposeObject(snData.goods[ip]);
              }
              ImageLoader.instance.disposeObject(statusMessage);
              PopupController.INSTANCE.disposePopup(dialog);
              BattleScene.instance.clearBuffers();
      }

      void renderFrame() {
              drawScreen();
              PopupController.INSTANCE.drawPopup(dialog);
      }

      /**
       * Centres a 170 by 186 panel below the header; for example screenWidth 240 gives x = 35.
       */
      void drawScreen() {
              int nWidth = 170;
              int nHeight = 186;
              int nX = (WidgetRenderer.instance.width - nWidth) / 2;
              int nY = (WidgetRenderer.instance.height - nHeight - WidgetRenderer.instance.topInset) / 2
                              + WidgetRenderer.instance.topInset;
              NpcMixtureData snData = (NpcMixtureData) target;
              // The widget underneath is updated first, so this panel draws over it.
              AbstractWidget.previousWidget.render();
              drawMenuFrame(nX, nY, snData.menuKind);
      }

      void drawMenuFrame(int nStartX, int nStartY, int nKind) {
              GraphicsHelper.setSoftKeyLabels(TextTable.instance.getText(2), null);
              int nWidth = 170;
              int nHeight = 186;
              int nTabX = nStartX + 2;
              int nTabY = nStartY + 2;
              int nBoxX = nStartX + 2;
              int nBoxY = nStartY + 20;
              int nBoxW = nWidth - 4;
              int nBoxH = nHeight - 22;
              int nMaxTabs = 3;
              NpcMixtureData snData = (NpcMixtureData) target;
              Item pTab = snData.buttonFrames[1];
              WidgetRenderer.instance.fillClippedRect(nBoxX, nBoxY, nBoxW, nBoxH, snData.brightColor, 4);
              // Tabs are 44 px apart; the highlight sits behind the selected one.
              WidgetRenderer.instance.fillClippedRect(nTabX + 44 * snData.cursors[0][1], nTabY, 41, 18, snData.brightColor, 4);
              for (int i = 0; i < snData.menuCount; i++) {
                      int nTextY;
                      if (snData.cursors[0][1] == i) {
                              nTextY = 5;
                              WidgetRenderer.instance.drawScaledIcon(0, WidgetRenderer.instance.bufferGraphics, 45, 0, 45, 20, pTab.image,
                                              pTab.width, nStartX + 44 * i, nStartY, 0);
                      } else {
                              nTextY = 7;
                              WidgetRenderer.instance.drawScaledIcon(0, WidgetRenderer.instance.bufferGraphics, 0, 0, 45, 16, pTab.image,
                                              pTab.width, nStartX + 44 * i, nStartY + 4, 0);
                      }
                      String s = BattleScene.instance.getString(163 + snData.menuKinds[i], 0);
                      TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, s, s.length(), nStartX + 44 * i,
                                      nStartY + nTextY, 45, 20, 0, 1);
              }
              WidgetRenderer.instance.setPenColor(255, 255, 255);
              // The box's top edge starts after the drawn tabs, leaving the tabs open onto the
              // box. With 2 tabs it starts at 131-44 = 87.
              WidgetRenderer.instance.drawHorizontalLine(WidgetRenderer.instance.targetGraphics, nBoxX + 131 - 44 * (nMaxTabs - snData.menuCount),
                              nBoxY - 1, nBoxW - 131 + 44 * (nMaxTabs - snData.menuCount));
              WidgetRenderer.instance.drawHorizontalLine(WidgetRenderer.instance.targetGraphics, nBoxX, nStartY + nHeight - 2, nBoxW);
              WidgetRenderer.instance.drawVerticalLine(WidgetRenderer.instance.targetGraphics, nBoxX - 1, nBoxY - 1, nBoxH + 2);
              WidgetRenderer.instance.drawVerticalLine(WidgetRenderer.instance.targetGraphics, nBoxX + nBoxW, nBoxY - 1, nBoxH + 2);
              WidgetRenderer.instance.setPenColor(0, 0, 0);
              WidgetRenderer.instance.drawHorizontalLine(WidgetRenderer.instance.targetGraphics,
                              nBoxX - 1 + 131 - 44 * (nMaxTabs - snData.menuCount), nBoxY - 2,
                              nBoxW + 2 - 131 + 44 * (nMaxTabs - snData.menuCount));
              WidgetRenderer.instance.drawHorizontalLine(WidgetRenderer.instance.targetGraphics, nBoxX - 1, nStartY + nHeight - 1, nBoxW + 2);
              WidgetRenderer.instance.drawVerticalLine(WidgetRenderer.instance.targetGraphics, nBoxX - 2, nBoxY - 2, nBoxH + 4);
              WidgetRenderer.instance.drawVerticalLine(WidgetRenderer.instance.targetGraphics, nBoxX + nBoxW + 1, nBoxY - 2, nBoxH + 4);
              // The 156 by 154 content area is centred in the box.
              drawDealView(nBoxX + (nBoxW - 156) / 2, nBoxY + (nBoxH - 154) / 2, snData.menuKind);
      }

      void drawNpcView(int nStartX, int nStartY, int nKind) {
              NpcMixtureData snData = (NpcMixtureData) target;
              TextRenderer.instance.fontSize = 4;
              if (nKind == MENU_QUEST) {
                      MonsterData pNpc = GameMap.instance.npcs[GameMap.instance.npcSlots[snData.npcIndex]];
                      TextRenderer.instance.setColorRgb(16777215);
                      if (snData.menuDepth < 2) {
                              int nBoxX = nStartX;
                              int nBoxY = nStartY;
                              int nBoxW = 156;
                              int nTitleH = 22;
                              WidgetRenderer.instance.drawButtonFrame(snData.buttonFrames[3], nBoxX, nBoxY, nBoxW, nTitleH, 0);
                              TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, snData.headerText,
                                              snData.headerText.length(), nBoxX, nBoxY + 6, nBoxW, nTitleH, 0, 1);
                              int nListY = nBoxY + (nTitleH + 3);
                              int nListH = 90;
                              WidgetRenderer.instance.drawButtonFrame(snData.buttonFrames[3], nBoxX, nListY, nBoxW, nListH, 0);
                              int nRowX = nBoxX + 6;
                              int nRowY = nListY + 9;
                              if (snData.menuDepth > 0) {
                                      // The row highlight uses the cursor pair of the current
                                      // depth.
                                      WidgetRenderer.instance.drawRoundedBox(nRowX + 16, nRowY + snData.cursors[snData.menuDepth][0] * 19, 84, 16);
                              }
                              int nShown = 4;
                              int nFirst = snData.cursors[1][1] - snData.cursors[1][0];
                              // Shows at most 4 rows, fewer near the end of the NPC's quest list.
                              if (pNpc.questCount - nFirst < nShown) {
                                      nShown = pNpc.questCount - nFirst;
                              }
                              for (int i = 0; i < nShown; i++) {
                                      int nQuestId = pNpc.quests[i + nFirst];
                                      ConfigRow pQuestRow = ConfigRow.parse(BattleScene.instance.questRows, nQuestId * 13);
                                      int nState = BattleScene.instance.questStates[pQuestRow.id] + 7;
                                      SceneLoader.instance.drawSprites(snData.menuBank, snData.menuImages, 12 + pQuestRow.count, nRowX,
                                                      nRowY + i * 19, 0);
                                      QuestDetails.fromStrings(BattleScene.instance.questRows, nQuestId * 13);
                                      String csLab = BattleScene.instance.questRows[nQuestId * 13 + 11][0];
                                      String csShown;
                                      // Titles wider than 73 px are cut to their first 5
                                      // characters plus "...".
                                      if (GraphicsHelper.textWidth(csLab) > 73) {
                                              csShown = new StringBuffer().append(csLab.substring(0, 5)).append("...").toString();
                                      } else {
                                              csShown = new String(csLab);
                                      }
                                      TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, csShown, csShown.length(),
                                                      nRowX + 16 + 1, nRowY + 3 + i * 19, 90, 16, 0, 0);
                                      String csState = Common.getStringFromBankA(BattleScene.instance.playerBank, nState);
                                      TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, csState, csState.length(),
                                                      nRowX + 105, nRowY + 3 + i * 19, 44, 16, 0, 0);
                              }
                              WidgetRenderer.instance.drawProgressBar(nBoxX + 144, nListY + 4, 82, snData.cursors[1][1], pNpc.questCount);
                              WidgetRenderer.instance.drawPanelEdges(nBoxX, nListY + (nListH + 3), nBoxW, 36, 0, 5);
                      } else if (snData.menuDepth == 2) {
                              int nOffset = 0;
                              int nQuest = pNpc.quests[snData.cursors[1][1]];
                              ConfigRow pQuest = ConfigRow.parse(BattleScene.instance.questRows, nQuest * 13);
                              QuestDetails.fromStrings(BattleScene.instance.questRows, nQuest * 13);
                              int nBoxX = nStartX - 5;
                              int nBoxY = nStartY;
                              int nBoxW = 166;
                              int nTitleH = 22;
                              WidgetRenderer.instance.drawButtonFrame(snData.buttonFrames[3], nBoxX, nBoxY, nBoxW, nTitleH, 0);
                              SceneLoader.instance.drawSprites(snData.menuBank, snData.menuImages, 12 + pQuest.count, nBoxX + 4, nBoxY + 3, 0);
                              String csLab = BattleScene.instance.questRows[nQuest * 13 + 11][0];
                              TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, csLab, csLab.length(), nBoxX,
                                              nBoxY + 6, nBoxW, nTitleH, 0, 1);
                              int nBodyY = nBoxY + (nTitleH + 3);
                              int nBodyH = 112;
                              WidgetRenderer.instance.drawButtonFrame(snData.buttonFrames[3], nBoxX, nBodyY, nBoxW, nBodyH, 1);
                              if (BattleScene.instance.questStates[pQuest.id] < 3) {
                                      if (BattleScene.instance.questStates[pQuest.id] == 0) {
                                              csLab = BattleScene.instance.questRows[nQuest * 13 + 12][0];
                                      } else {
                                              csLab = BattleScene.instance.questRows[nQuest * 13 + 12][0];
                                      }
                              }
                              TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, csLab, csLab.length(), nBoxX + 5,
                                              nBodyY + 5, nBoxW - 10 - 8, nBodyH - 10, snData.pageStarts[snData.listCursor], 0);
                              int nBarX = nBoxX + nBoxW - 12;
                              int nBarY = nBodyY + 4;
                              if (snData.visibleRows > 1) {
                                      WidgetRenderer.instance.drawProgressBar(nBarX, nBarY, 104, snData.listCursor, snData.visibleRows);
                              }
                              int nAnswerX = nStartX;
                              int nAnswerY = nBodyY + (nBodyH + 4);
                              int nAnswerW = 42;
                              int nAnswerH = 13;
                              int nShift;
                              // Two answer buttons are drawn from the next label and without the
                              // centring shift used for a single button.
                              if (snData.entryCount == 2) {
                                      nShift = 0;
                                      nOffset = 1;
                              } else {
                                      nShift = (82 - nAnswerW) / 2;
                              }
                              WidgetRenderer.instance.drawRoundedBox(nAnswerX + 37 + snData.cursors[snData.menuDepth][1] * 50 + nShift, nAnswerY, nAnswerW,
                                              nAnswerH + 2);
                              for (int i = 0; i < snData.entryCount; i++) {
                                      TextRenderer.instance.setColorRgb(16777215);
                                      String csButton = BattleScene.instance.getString(i + nOffset + 39, 0);
                                      TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, csButton, csButton.length(),
                                                      nAnswerX + 37 + i * 50 + nShift, nAnswerY + 3, nAnswerW, TextRenderer.instance.font.lineHeight, 0, 1);
                              }
                      }
              } else if (nKind == MENU_REFINE) {
                      String[] csLabels = {TextTable.instance.getText(340), TextTable.instance.getText(341)};
                      int nX = nStartX;
                      int nY = nStartY + 8;
                      int nTabW = 29;
                      int nTabH = 16;
                      int nTabX = nX + 1;
                      int nTabY = nY;
                      for (int i = 0; i < 2; i++) {
                              if (snData.menuDepth > 0 && snData.menuDepth < 3 && snData.cursors[1][1] == i) {
                                      WidgetRenderer.instance.drawRoundedBox(nTabX + 32 * i, nTabY, nTabW, nTabH);
                              } else {
                                      WidgetRenderer.instance.drawPanelEdges(nTabX + 32 * i, nTabY, nTabW, nTabH, 0, 5);
                              }
                              TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, csLabels[i], csLabels[i].length(),
                                              nTabX + 32 * i - 5, nTabY + 3, 40, 20, 0, 1);
                      }
                      SceneLoader.instance.drawSprites(snData.menuBank, snData.menuImages, 22, nTabX + 96, nTabY + 2, 0);
                      WidgetRenderer.instance.drawDigitRow(snData.buttonFrames[2], BattleScene.instance.progress[7], nTabX + 112, nTabY + 6, 0);
                      int nGridX = nX;
                      int nGridY = nY + 20;
                      int nGridW = 156;
                      WidgetRenderer.instance.drawButtonFrame(snData.buttonFrames[3], nGridX, nGridY, nGridW, 68, 0);
                      nGridX += 5;
                      int nCellY = nY + 27;
                      for (int iy = 0; iy < 3; iy++) {
                              for (int ix = 0; ix < 7; ix++) {
                                      SceneLoader.instance.drawSprites(snData.menuBank, snData.menuImages, 6, nGridX + ix * 20, nCellY + iy * 19, 4);
                              }
                      }
                      nGridX++;
                      int nIconY = nY + 28;
                      int nRows = 21;
                      // First visible entry = absolute cursor minus page cell.
                      int nScroll = snData.cursors[2][1] - snData.cursors[2][0];
                      if (snData.totalCount - nScroll < nRows) {
                              nRows = snData.totalCount - nScroll;
                      }
                      for (int i = 0; i < nRows; i++) {
                              if (snData.cursors[1][1] == 0) {
                                      EquipRecord pEquip = snData.equipList[BattleScene.instance.listedEquipment[i + nScroll]];
                                      Item pIcon = snData.equipIcons[pEquip.category];
                                      WidgetRenderer.instance.drawScaledIcon(0, WidgetRenderer.instance.bufferGraphics, pEquip.spriteRow * 14, 0, 14, 14,
                                                      pIcon.image, pIcon.width, nGridX + i % 7 * 20, nIconY + i / 7 * 19, 0);
                                      if (pEquip.wornSlot > -1) {
                                              SceneLoader.instance.drawSprites(snData.menuBank, snData.menuImages, 16, nGridX + i % 7 * 20,
                                                              nIconY + i / 7 * 19, 0);
                                      }
                              } else {
                                      PositionRecord pGoods = snData.itemList[BattleScene.instance.listedItems[i + nScroll]];
                                      Item pIcon = snData.itemIcons[pGoods.category - 13];
                                      WidgetRenderer.instance.drawScaledIcon(0, WidgetRenderer.instance.bufferGraphics, pGoods.spriteIndex * 14, 0, 14, 14,
                                                      pIcon.image, pIcon.width, nGridX + i % 7 * 20, nIconY + i / 7 * 19, 0);
                              }
                      }
                      nGridX--;
                      int nCursorY = nY + 27;
                      WidgetRenderer.instance.setPenColor(255, 255, 255);
                      if (snData.menuDepth == 2) {
                              WidgetRenderer.instance.drawClippedRect(WidgetRenderer.instance.targetGraphics,
                                              nGridX + snData.cursors[snData.menuDepth][0] % 7 * 20,
                                              nCursorY + snData.cursors[snData.menuDepth][0] / 7 * 19, 16, 16);
                      }
                      WidgetRenderer.instance.drawProgressBar(nX + 144, nY + 26, 56, snData.cursors[2][1] / 7, snData.entryCount / 7);
                      int nSlotX = nX + 4;
                      int nSlotY = nY + 91;
                      for (int i = 0; i < 2; i++) {
                              WidgetRenderer.instance.drawPanelEdges(nSlotX + 20 * i, nSlotY, 16, 16, 0, 5);
                              if (snData.selectedItems[i] > NONE) {
                                      if (i == 0) {
                                              EquipRecord pEquip = snData.equipList[snData.selectedItems[i]];
                                              Item pIcon = snData.equipIcons[pEquip.category];
                                              WidgetRenderer.instance.drawScaledIcon(0, WidgetRenderer.instance.bufferGraphics, pEquip.spriteRow * 14, 0, 14, 14,
                                                              pIcon.image, pIcon.width, nSlotX + i % 7 * 20, nSlotY + i / 7 * 19, 0);
                                      } else {
                                              PositionRecord pGoods = snData.itemList[snData.selectedItems[i]];
                                              Item pIcon = snData.itemIcons[pGoods.category - 13];
                                              WidgetRenderer.instance.drawScaledIcon(0, WidgetRenderer.instance.bufferGraphics, pGoods.spriteIndex * 14, 0, 14,
                                                              14, pIcon.image, pIcon.width, nSlotX + i % 7 * 20, nSlotY + i / 7 * 19, 0);
                                      }
                              }
                              if (snData.menuDepth == 1 && snData.cursors[1][1] == i) {
                                      WidgetRenderer.instance.drawClippedRect(WidgetRenderer.instance.targetGraphics, nSlotX + 20 * snData.cursors[1][1],
                                                      nSlotY, 16, 16);
                              }
                      }
                      TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, TextTable.instance.getText(342),
                                      TextTable.instance.getText(342).length(), nSlotX + 40 - 4, nSlotY + 2, 40, 20, 0, 1);
                      if (snData.menuDepth > 2) {
                              WidgetRenderer.instance.drawRoundedBox(nSlotX + 40, nSlotY, 33, 16);
                      } else {
                              WidgetRenderer.instance.drawPanelEdges(nSlotX + 40, nSlotY, 33, 16, 0, 5);
                      }
                      int nMsgX = nX;
                      int nMsgY = nY + 110;
                      int nMsgH = 36;
                      WidgetRenderer.instance.drawPanelEdges(nMsgX, nMsgY, nGridW, nMsgH, 0, 5);
                      drawMessageBox(new String(snData.bodyText), nMsgX - 4, nMsgY, nGridW, nMsgH);
              } else if (nKind == MENU_SKILL) {
                      String[] csLabels = {TextTable.instance.getText(344), TextTable.instance.getText(345)};
                      if (snData.menuDepth == 2) {
                              SkillRecord pSkill = BattleScene.instance.skillRows[snData.itemIndices[snData.cursors[1][1]]];
                              int nBoxX = nStartX;
                              int nBoxY = nStartY;
                              int nBoxW = 156;
                              int nTitleH = 20;
                              WidgetRenderer.instance.drawButtonFrame(snData.buttonFrames[3], nBoxX, nBoxY, nBoxW, nTitleH, 0);
                              TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, snData.headerText,
                                              snData.headerText.length(), nBoxX, nBoxY + 5, nBoxW, nTitleH, 0, 1);
                              Item pIcon = snData.skillIcons[pSkill.group];
                              // The icon column is the effect's position within its group, as an
                              // offset from groupFirstSkill[group].
                              WidgetRenderer.instance.drawScaledIcon(0, WidgetRenderer.instance.bufferGraphics,
                                              (pSkill.id - BattleScene.instance.groupFirstSkill[pSkill.group]) * 14, 0, 14, 14, pIcon.image,
                                              pIcon.width, nBoxX + 4, nBoxY + 3, 0);
                              int nBodyY = nBoxY + (nTitleH + 2);
                              int nBodyH = 132;
                              WidgetRenderer.instance.drawButtonFrame(snData.buttonFrames[3], nBoxX, nBodyY, nBoxW, nBodyH, 1);
                              String cs = new String(snData.bodyText);
                              TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, cs, cs.length(), nBoxX + 8, nBodyY + 6,
                                              nBoxW - 18, nBodyH + 50, 0, 0);
                              WidgetRenderer.instance.drawProgressBar(nBoxX + 144, nBodyY + 4, 124, 0, 0);
                              return;
                      }
                      int nBoxX = nStartX;
                      int nBoxY = nStartY;
                      int nBoxW = 156;
                      int nTitleH = 22;
                      WidgetRenderer.instance.drawButtonFrame(snData.buttonFrames[3], nBoxX, nBoxY, nBoxW, nTitleH, 0);
                      TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, snData.headerText, snData.headerText.length(),
                                      nBoxX, nBoxY + 6, nBoxW, nTitleH, 0, 1);
                      int nListY = nBoxY + (nTitleH + 3);
                      int nListH = 112;
                      WidgetRenderer.instance.drawButtonFrame(snData.buttonFrames[3], nBoxX, nListY, nBoxW, nListH, 1);
                      int nRowX = nBoxX + 8;
                      int nRowY = nListY + 9;
                      if (snData.menuDepth > 0) {
                              WidgetRenderer.instance.drawRoundedBox(nRowX + 20, nRowY + snData.cursors[snData.menuDepth][0] * 19, 112, 16);
                      }
                      int nRows = 5;
                      // Shows at most 5 rows, and never more than the list holds past the scroll
                      // position.
                      if (nRows > snData.listCount) {
                              nRows = snData.listCount;
                      }
                      int nScroll = snData.cursors[1][1] - snData.cursors[1][0];
                      if (snData.listCount - nScroll < nRows) {
                              nRows = snData.listCount - nScroll;
                      }
                      for (int i = 0; i < nRows; i++) {
                              byte nIndex = snData.itemIndices[i + nScroll];
                              SkillRecord pSkill = BattleScene.instance.skillRows[nIndex];
                              Item pIcon = snData.skillIcons[pSkill.group];
                              WidgetRenderer.instance.drawScaledIcon(0, WidgetRenderer.instance.bufferGraphics,
                                              14 * (pSkill.id - BattleScene.instance.groupFirstSkill[pSkill.group]), 0, 14, 14, pIcon.image,
                                              pIcon.width, nRowX, nRowY + i * 19, 0);
                              TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, pSkill.name, pSkill.name.length(),
                                              nRowX + 24, nRowY + 4 + i * 19, 68, 16, 0, 0);
                              String cs = GraphicsHelper.formatString("(Lv%d)", new Integer(pSkill.level), null, null, null, null);
                              TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, cs, cs.length(), nRowX + 66 + 15 + 5 + 8,
                                              nRowY + 3 + i * 19, 44, 16, 0, 0);
                      }
                      WidgetRenderer.instance.drawProgressBar(nBoxX + 144, nListY + 4, 104, snData.cursors[1][1], snData.listCount);
                      int nButtonX = nBoxX + 24;
                      int nButtonY = nListY + (nListH + 4);
                      int nButtonW = 48;
                      int nButtonH = 14;
                      for (int i = 0; i < 2; i++) {
                              // The second button sits 64 px to the right of the first.
                              nButtonX += (112 - nButtonW) * i;
                              WidgetRenderer.instance.drawPanelEdges(nButtonX - 1, nButtonY - 1, nButtonW + 1, nButtonH + 1, 0, 4);
                              if (snData.cursors[4][1] == i && snData.menuDepth > 0) {
                                      WidgetRenderer.instance.drawRoundedBox(nButtonX - 1, nButtonY - 1, nButtonW + 1, nButtonH + 1);
                              }
                              TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, csLabels[i], csLabels[i].length(), nButtonX,
                                              nButtonY + 2, nButtonW, 20, 0, 1);
                      }
              } else {
                      drawCraftView(nStartX, nStartY, nKind);
              }
      }

      void drawCraftView(int nStartX, int nStartY, int nKind) {
              NpcMixtureData snData = (NpcMixtureData) target;
              TextRenderer.instance.fontSize = 4;
              if (nKind == MENU_STRENGTHEN) {
                      String[] csLabels = {TextTable.instance.getText(346), TextTable.instance.getText(347), TextTable.instance.getText(348)};
                      int nX = nStartX;
                      int nY = nStartY + 8;
                      int nTabW = 29;
                      int nTabH = 16;
                      int nTabX = nX + 1;
                      int nTabY = nY;
                      for (int i = 0; i < 3; i++) {
                              if (snData.menuDepth > 0 && snData.menuDepth < 3 && snData.cursors[1][1] == i) {
                                      WidgetRenderer.instance.drawRoundedBox(nTabX + 32 * i, nTabY, nTabW, nTabH);
                              } else {
                                      WidgetRenderer.instance.drawPanelEdges(nTabX + 32 * i, nTabY, nTabW, nTabH, 0, 5);
                              }
                              TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, csLabels[i], csLabels[i].length(),
                                              nTabX + 32 * i - 4, nTabY + 3, 40, 20, 0, 1);
                      }
                      SceneLoader.instance.drawSprites(snData.menuBank, snData.menuImages, 22, nTabX + 96, nTabY + 2, 0);
                      WidgetRenderer.instance.drawDigitRow(snData.buttonFrames[2], BattleScene.instance.progress[7], nTabX + 112, nTabY + 6, 0);
                      int nGridX = nX;
                      int nGridY = nY + 20;
                      int nGridW = 156;
                      WidgetRenderer.instance.drawButtonFrame(snData.buttonFrames[3], nGridX, nGridY, nGridW, 68, 0);
                      nGridX += 5;
                      int nCellY = nY + 27;
                      for (int iy = 0; iy < 3; iy++) {
                              for (int ix = 0; ix < 7; ix++) {
                                      SceneLoader.instance.drawSprites(snData.menuBank, snData.menuImages, 6, nGridX + ix * 20, nCellY + iy * 19, 4);
                              }
                      }
                      nGridX++;
                      int nIconY = nY + 28;
                      int nRows = 21;
                      int nScroll = snData.cursors[2][1] - snData.cursors[2][0];
                      if (snData.totalCount - nScroll < nRows) {
                              nRows = snData.totalCount - nScroll;
                      }
                      for (int i = 0; i < nRows; i++) {
                              EquipRecord pEquip = snData.equipList[BattleScene.instance.listedEquipment[i + nScroll]];
                              Item pIcon = snData.equipIcons[pEquip.category];
                              WidgetRenderer.instance.drawScaledIcon(0, WidgetRenderer.instance.bufferGraphics, pEquip.kind * 14, 0, 14, 14,
                                              pIcon.image, pIcon.width, nGridX + i % 7 * 20, nIconY + i / 7 * 19, 0);
                              if (pEquip.wornSlot > -1) {
                                      SceneLoader.instance.drawSprites(snData.menuBank, snData.menuImages, 16, nGridX + i % 7 * 20,
                                                      nIconY + i / 7 * 19, 0);
                              }
                      }
                      nGridX -= 2;
                      int nCursorY = nY + 26;
                      WidgetRenderer.instance.setPenColor(255, 255, 255);
                      if (snData.menuDepth == 2) {
                              WidgetRenderer.instance.drawClippedRect(WidgetRenderer.instance.targetGraphics,
                                              nGridX + snData.cursors[snData.menuDepth][1] % 7 * 20,
                                              nCursorY + snData.cursors[snData.menuDepth][0] / 7 * 19, 16, 16);
                      }
                      WidgetRenderer.instance.drawProgressBar(nX + 144, nY + 26, 56, snData.cursors[2][1] / 7, snData.entryCount / 7);
                      int nSlotX = nX + 4;
                      int nSlotY = nY + 91;
                      for (int i = 0; i < 3; i++) {
                              if (snData.selectedItems[i] > NONE) {
                                      EquipRecord pEquip = snData.equipList[snData.selectedItems[i]];
                                      Item pIcon = snData.equipIcons[pEquip.category];
                                      WidgetRenderer.instance.drawScaledIcon(0, WidgetRenderer.instance.bufferGraphics, pEquip.spriteRow * 14, 0, 14, 14,
                                                      pIcon.image, pIcon.width, nSlotX + i % 7 * 20, nSlotY + i / 7 * 19, 0);
                              } else {
                                      WidgetRenderer.instance.drawPanelEdges(nSlotX + 20 * i, nSlotY, 16, 16, 0, 5);
                              }
                              if (snData.menuDepth == 1 && snData.cursors[1][1] == i) {
                                      WidgetRenderer.instance.drawClippedRect(WidgetRenderer.instance.targetGraphics, nSlotX + 20 * snData.cursors[1][1],
                                                      nSlotY, 16, 16);
                              }
                      }
                      String csLab = TextTable.instance.getText(349);
                      TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, csLab, csLab.length(), nSlotX + 60 - 4,
                                      nSlotY + 2, 40, 20, 0, 1);
                      snData.titleText = GraphicsHelper.formatString(TextTable.instance.getText(351), new Integer(snData.successChance), null,
                                      null, null, null);
                      TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, snData.titleText, snData.titleText.length(),
                                      nSlotX + 96, nSlotY + 4, 60, 20, 0, 1);
                      if (snData.menuDepth > 2) {
                              WidgetRenderer.instance.drawRoundedBox(nSlotX + 60, nSlotY, 33, 16);
                      } else {
                              WidgetRenderer.instance.drawPanelEdges(nSlotX + 60, nSlotY, 33, 16, 0, 5);
                      }
                      int nMsgX = nX;
                      int nMsgY = nY + 110;
                      int nMsgH = 36;
                      WidgetRenderer.instance.drawPanelEdges(nMsgX, nMsgY, nGridW, nMsgH, 0, 5);
                      drawMessageBox(new String(snData.bodyText), nMsgX, nMsgY, nGridW, nMsgH);
              } else if (nKind == MENU_HATCH) {
                      String[] csLabels = {TextTable.instance.getText(352), TextTable.instance.getText(353)};
                      int nX = nStartX;
                      int nY = nStartY + 8;
                      int nTabW = GraphicsHelper.textWidth(csLabels[0]) + 5;
                      int nTabH = 16;
                      int nTabX = nX + 1;
                      int nTabY = nY;
                      for (int i = 0; i < 2; i++) {
                              if (snData.menuDepth > 0 && snData.menuDepth < 3 && snData.cursors[1][1] == i) {
                                      WidgetRenderer.instance.drawRoundedBox(nTabX + (nTabW + 2) * i, nTabY, nTabW, nTabH);
                              } else {
                                      WidgetRenderer.instance.drawPanelEdges(nTabX + (nTabW + 2) * i, nTabY, nTabW, nTabH, 0, 5);
                              }
                              TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, csLabels[i], csLabels[i].length(),
                                              nTabX - 1 + (nTabW + 2) * i, nTabY + 3, 45, 20, 0, 1);
                      }
                      SceneLoader.instance.drawSprites(snData.menuBank, snData.menuImages, 22, nTabX + 96, nTabY + 2, 0);
                      WidgetRenderer.instance.drawDigitRow(snData.buttonFrames[2], BattleScene.instance.progress[7], nTabX + 112, nTabY + 6, 0);
                      int nGridX = nX;
                      int nGridY = nY + 20;
                      int nGridW = 156;
                      WidgetRenderer.instance.drawButtonFrame(snData.buttonFrames[3], nGridX, nGridY, nGridW, 68, 0);
                      nGridX += 5;
                      int nCellY = nY + 27;
                      for (int iy = 0; iy < 3; iy++) {
                              for (int ix = 0; ix < 7; ix++) {
                                      SceneLoader.instance.drawSprites(snData.menuBank, snData.menuImages, 6, nGridX + ix * 20, nCellY + iy * 19, 4);
                              }
                      }
                      nGridX++;
                      int nIconY = nY + 28;
                      for (int i = 0; i < snData.totalCount; i++) {
                              PositionRecord pGoods = snData.itemList[BattleScene.instance.listedItems[i]];
                              Item pIcon = snData.itemIcons[pGoods.category - 13];
                              WidgetRenderer.instance.drawScaledIcon(0, WidgetRenderer.instance.bufferGraphics, pGoods.spriteIndex * 14, 0, 14, 14,
                                              pIcon.image, pIcon.width, nGridX + i % 7 * 20, nIconY + i / 7 * 19, 0);
                      }
                      nGridX--;
                      int nCursorY = nY + 27;
                      WidgetRenderer.instance.setPenColor(255, 255, 255);
                      if (snData.menuDepth == 2) {
                              WidgetRenderer.instance.drawClippedRect(WidgetRenderer.instance.targetGraphics,
                                              nGridX + snData.cursors[snData.menuDepth][0] % 7 * 20,
                                              nCursorY + snData.cursors[snData.menuDepth][0] / 7 * 19, 16, 16);
                      }
                      WidgetRenderer.instance.drawProgressBar(nX + 144, nY + 26, 56, snData.cursors[2][1] / 7, snData.entryCount / 7);
                      int nSlotX = nX + 4;
                      int nSlotY = nY + 91;
                      for (int i = 0; i < 2; i++) {
                              WidgetRenderer.instance.drawPanelEdges(nSlotX + 20 * i, nSlotY, 16, 16, 0, 5);
                              if (snData.selectedItems[i] > NONE) {
                                      PositionRecord pGoods = snData.itemList[snData.selectedItems[i]];
                                      Item pIcon = snData.itemIcons[pGoods.category - 13];
                                      WidgetRenderer.instance.drawScaledIcon(0, WidgetRenderer.instance.bufferGraphics, pGoods.spriteIndex * 14, 0, 14, 14,
                                                      pIcon.image, pIcon.width, nSlotX + i % 7 * 20 + 1, nSlotY + i / 7 * 19 + 1, 0);
                              }
                              if (snData.menuDepth == 1 && snData.cursors[1][1] == i) {
                                      WidgetRenderer.instance.drawClippedRect(WidgetRenderer.instance.targetGraphics, nSlotX + 20 * snData.cursors[1][1],
                                                      nSlotY, 16, 16);
                              }
                      }
                      String csLab = TextTable.instance.getText(354);
                      TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, csLab, csLab.length(), nSlotX + 40 - 4,
                                      nSlotY + 2, 40, 20, 0, 1);
                      if (snData.menuDepth > 2) {
                              WidgetRenderer.instance.drawRoundedBox(nSlotX + 40, nSlotY, 33, 16);
                      } else {
                              WidgetRenderer.instance.drawPanelEdges(nSlotX + 40, nSlotY, 33, 16, 0, 5);
                      }
                      int nMsgX = nX;
                      int nMsgY = nY + 110;
                      int nMsgH = 36;
                      WidgetRenderer.instance.drawPanelEdges(nMsgX, nMsgY, nGridW, nMsgH, 0, 5);
                      drawMessageBox(new String(snData.bodyText), nMsgX, nMsgY, nGridW, nMsgH);
              } else if (nKind != MENU_CRAFT_0 && nKind != MENU_CRAFT_1 && nKind != MENU_CRAFT_2 && nKind != MENU_CRAFT_3) {
                      if (nKind == MENU_PROFESSION) {
                              String[] csLabels = {TextTable.instance.getText(364), TextTable.instance.getText(365),
                                              TextTable.instance.getText(366)};
                              String cs = TextTable.instance.getText(367);
                              int nBoxX = nStartX;
                              int nBoxY = nStartY;
                              int nBoxW = 156;
                              int nBoxH = 132;
                              WidgetRenderer.instance.drawButtonFrame(snData.buttonFrames[3], nBoxX, nBoxY, nBoxW, nBoxH, 0);
                              TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, cs, cs.length(), nBoxX + 6, nBoxY + 4,
                                              nBoxW - 12, nBoxH - 4, 0, 0);
                              int nButtonX = nBoxX + 12;
                              int nButtonY = nBoxY + nBoxH + 6;
                              int nButtonW = 40;
                              int nButtonH = 15;
                              for (int i = 0; i < 3; i++) {
                                      if (i == snData.cursors[1][1] && snData.menuDepth > 0) {
                                              WidgetRenderer.instance.drawRoundedBox(nButtonX + 46 * i, nButtonY, nButtonW, nButtonH);
                                      } else {
                                              WidgetRenderer.instance.drawPanelEdges(nButtonX + 46 * i, nButtonY, nButtonW, nButtonH, 0, 4);
                                      }
                                      TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, csLabels[i], csLabels[i].length(),
                                                      nButtonX + 46 * i + 3, nButtonY + 3, nButtonW, 40, 0, 0);
                              }
                      }
              } else {
                      String[][] csLabels = {{TextTable.instance.getText(356), TextTable.instance.getText(357)},
                                      {TextTable.instance.getText(358), TextTable.instance.getText(359)},
                                      {TextTable.instance.getText(360), TextTable.instance.getText(361)},
                                      {TextTable.instance.getText(362), TextTable.instance.getText(363)}};
                      int nX = nStartX;
                      int nY = nStartY + 8;
                      int nTabW = 29;
                      int nTabH = 16;
                      int nTabX = nX + 1;
                      int nTabY = nY;
                      for (int i = 0; i < 2; i++) {
                              if (snData.menuDepth > 0 && snData.cursors[1][1] == i) {
                                      WidgetRenderer.instance.drawRoundedBox(nTabX + 32 * i, nTabY, nTabW, nTabH);
                              } else {
                                      WidgetRenderer.instance.drawPanelEdges(nTabX + 32 * i, nTabY, nTabW, nTabH, 0, 5);
                              }
                              TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, csLabels[nKind - MENU_CRAFT_0][i],
                                              csLabels[nKind - MENU_CRAFT_0][i].length(), nTabX + 32 * i - 5, nTabY + 3, 40, 20, 0, 1);
                      }
                      SceneLoader.instance.drawSprites(snData.menuBank, snData.menuImages, 22, nTabX + 96, nTabY + 2, 0);
                      WidgetRenderer.instance.drawDigitRow(snData.buttonFrames[2], BattleScene.instance.progress[7], nTabX + 112, nTabY + 6, 0);
                      int nGridX = nX;
                      int nGridY = nY + 20;
                      int nGridW = 156;
                      WidgetRenderer.instance.drawButtonFrame(snData.buttonFrames[3], nGridX, nGridY, nGridW, 68, 0);
                      nGridX += 5;
                      int nCellY = nY + 27;
                      for (int iy = 0; iy < 3; iy++) {
                              for (int ix = 0; ix < 7; ix++) {
                                      SceneLoader.instance.drawSprites(snData.menuBank, snData.menuImages, 6, nGridX + ix * 20, nCellY + iy * 19, 4);
                              }
                      }
                      nGridX++;
                      int nIconY = nY + 28;
                      int nRows = 21;
                      int nScroll = snData.cursors[2][1] - snData.cursors[2][0];
                      if (snData.totalCount - nScroll < nRows) {
                              nRows = snData.totalCount - nScroll;
                      }
                      if (snData.cursors[1][1] == 0) {
                              for (int i = 0; i < nRows; i++) {
                                      // Product icons below kind 13 come from the item icon sets.
                                      // Others use the monster sets with an icon from the actor
                                      // table.
                                      currentMixture = mixtures[mixtureOffsets[nKind - MENU_CRAFT_0] + BattleScene.instance.listedItems[i + nScroll]];
                                      Item pIcon;
                                      int nSprite;
                                      if (currentMixture.productCategory < 13) {
                                              pIcon = snData.equipIcons[currentMixture.productCategory];
                                              nSprite = currentMixture.productKind;
                                      } else {
                                              BattleScene.instance.currentItemDef = BattleScene.instance.itemDefs[BattleScene.instance.itemCategories.categoryStart[currentMixture.productCategory - 13]
                                                              + currentMixture.productKind];
                                              pIcon = snData.itemIcons[currentMixture.productCategory - 13];
                                              nSprite = BattleScene.instance.currentItemDef.iconIndex;
                                      }
                                      WidgetRenderer.instance.drawScaledIcon(0, WidgetRenderer.instance.bufferGraphics, nSprite * 14, 0, 14, 14, pIcon.image,
                                                      pIcon.width, nGridX + i % 7 * 20, nIconY + i / 7 * 19, 0);
                              }
                      } else {
                              for (int i = 0; i < nRows; i++) {
                                      Item pIcon = snData.itemIcons[25 + nKind - 13];
                                      WidgetRenderer.instance.drawScaledIcon(0, WidgetRenderer.instance.bufferGraphics, 0, 0, 14, 14, pIcon.image,
                                                      pIcon.width, nGridX + i % 7 * 20, nIconY + i / 7 * 19, 0);
                              }
                      }
                      WidgetRenderer.instance.setPenColor(255, 255, 255);
                      nGridX -= 2;
                      int nCursorY = nY + 27;
                      if (snData.menuDepth == 2) {
                              WidgetRenderer.instance.drawClippedRect(WidgetRenderer.instance.targetGraphics,
                                              nGridX + snData.cursors[snData.menuDepth][0] % 7 * 20,
                                              nCursorY + snData.cursors[snData.menuDepth][0] / 7 * 19, 16, 16);
                      }
                      WidgetRenderer.instance.drawProgressBar(nX + 144, nY + 26, 56, snData.cursors[2][1] / 7, snData.entryCount / 7);
                      int nMsgX = nX;
                      int nMsgY = nY + 92;
                      int nMsgH = 54;
                      WidgetRenderer.instance.drawPanelEdges(nMsgX, nMsgY, nGridW, nMsgH, 0, 5);
                      String cs = new String(snData.bodyText);
                      TextRenderer.instance.drawPage(WidgetRenderer.instance.targetGraphics, cs, cs.length(), nMsgX + 5, nMsgY + 6,
                                      nGridW - 10, nMsgH - 12, 0, 0);
              }
      }

      /**
       * Top-level panel drawing. Modes 0 (buy) and 1 (sell) are drawn here, and the others go to
       * drawNpcView and drawCraftView.
       */
      void drawDealView(int nStartX, int nStartY, int nKind) {
              NpcMixtureData snData = (NpcMixtureData) target;
              TextRenderer.instance.fontSize = 4;
              if (nKind == MENU_BUY) {
                      int nX = nStartX;
                      int nY = nStartY + 8;
                      int nTabW = 29;
                      int nTabH = 16;
                      int nTabX = nX + 1;
                      int nTabY = nY;
                      // Depth 2 in the buy tab shows the scrolling description of the selected
                      // entry instead of the grid.
                      if (snData.menuDepth == 2) {
                              int nBoxX = nStartX - 5;
                              int nBoxY = nStartY;
                              int nBoxW = 166;
                              int nTitleH = 20;
                              BufferPair pGoodsBuf = snData.goods[snData.cursors[1][1]];
                              WidgetRenderer.instance.drawButtonFrame(snData.buttonFrames[3], nBoxX, nBoxY, nBoxW, nTitleH, 0);
                              TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, snData.headerText,
                                              snData.headerText.length(), nBoxX, nBoxY + 5, nBoxW, nTitleH, 0, 1);
                              Item pIcon;
                              short nSprite;
                              if (pGoodsBuf.kind == 0) {
                                      pIcon = snData.equipIcons[pGoodsBuf.equip.category];
                                      nSprite = pGoodsBuf.equip.spriteRow;
                              } else {
                                      pIcon = snData.itemIcons[pGoodsBuf.item.category - 13];
                                      nSprite = pGoodsBuf.item.spriteIndex;
                              }
                              WidgetRenderer.instance.drawScaledIcon(0, WidgetRenderer.instance.bufferGraphics, nSprite * 14, 0, 14, 14, pIcon.image,
                                              pIcon.width, nBoxX + 4, nBoxY + 3, 0);
                              int nBodyY = nBoxY + (nTitleH + 2);
                              int nBodyH = 132;
                              WidgetRenderer.instance.drawButtonFrame(snData.buttonFrames[3], nBoxX, nBodyY, nBoxW, nBodyH, 1);
                              String cs = new String(snData.bodyText);
                              TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, cs, cs.length(), nBoxX + 6, nBodyY + 6,
                                              nBoxW - 18, nBodyH - 12, snData.pageStarts[snData.listCursor], 0);
                              int nBarX = nBoxX + 144;
                              int nBarY = nBodyY + 4;
                              if (snData.visibleRows > 1) {
                                      WidgetRenderer.instance.drawProgressBar(nBarX, nBarY, 124, snData.listCursor, snData.visibleRows);
                              }
                              return;
                      }
                      SceneLoader.instance.drawSprites(snData.menuBank, snData.menuImages, 22, nTabX + 96, nTabY + 2, 0);
                      TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, TextTable.instance.getText(368),
                                      TextTable.instance.getText(368).length(), nTabX + 52 - 10, nTabY + 4, 50, TextRenderer.instance.font.lineHeight, 0, 0);
                      System.out.println(new StringBuffer().append("StateNpcState.draw() snData.nDealPrice : ").append(snData.dealPrice)
                                      .toString());
                      WidgetRenderer.instance.drawDigitRow(snData.buttonFrames[2], snData.dealPrice, nTabX + 112, nTabY + 7, 0);
                      int nGridX = nX;
                      int nGridY = nY + 20;
                      int nGridW = 156;
                      WidgetRenderer.instance.drawButtonFrame(snData.buttonFrames[3], nGridX, nGridY, nGridW, 68, 0);
                      nGridX += 5;
                      int nCellY = nY + 27;
                      for (int iy = 0; iy < 3; iy++) {
                              for (int ix = 0; ix < 7; ix++) {
                                      SceneLoader.instance.drawSprites(snData.menuBank, snData.menuImages, 6, nGridX + ix * 20, nCellY + iy * 19, 4);
                              }
                      }
                      int nIconX = nX + 6;
                      int nIconY = nY + 28;
                      int nRows = 21;
                      int nScroll = snData.cursors[1][1] - snData.cursors[1][0];
                      System.out.println(new StringBuffer().append("nMaxCount ================").append(nRows).toString());
                      System.out.println(new StringBuffer().append("snData.m_nMarketCount  ==============").append(snData.listCount)
                                      .toString());
                      System.out.println(new StringBuffer().append("nScrollIndex ===============").append(nScroll).toString());
                      // Caps the rows drawn when fewer than 21 entries remain after the scroll
                      // position.
                      if (snData.totalCount - nScroll < nRows) {
                              nRows = snData.listCount - nScroll;
                      }
                      for (int i = 0; i < nRows; i++) {
                              BufferPair pGoodsBuf = snData.goods[i + nScroll];
                              Item pIcon;
                              short nSprite;
                              if (pGoodsBuf.kind == 0) {
                                      pIcon = snData.equipIcons[pGoodsBuf.equip.category];
                                      nSprite = pGoodsBuf.equip.spriteRow;
                              } else {
                                      pIcon = snData.itemIcons[pGoodsBuf.item.category - 13];
                                      nSprite = pGoodsBuf.item.spriteIndex;
                              }
                              WidgetRenderer.instance.drawScaledIcon(0, WidgetRenderer.instance.bufferGraphics, nSprite * 14, 0, 14, 14, pIcon.image,
                                              pIcon.width, nIconX + i % 7 * 20, nIconY + i / 7 * 19, 0);
                      }
                      WidgetRenderer.instance.setPenColor(255, 255, 255);
                      int nCursorX = nX + 5;
                      int nCursorY = nY + 27;
                      if (snData.menuDepth > 0) {
                              WidgetRenderer.instance.drawClippedRect(WidgetRenderer.instance.targetGraphics,
                                              nCursorX + snData.cursors[snData.menuDepth][0] % 7 * 20,
                                              nCursorY + snData.cursors[snData.menuDepth][0] / 7 * 19, 16, 16);
                      }
                      WidgetRenderer.instance.drawProgressBar(nX + 144, nY + 26, 56, snData.cursors[1][1] / 7, snData.entryCount / 7);
                      int nMoneyX = nX + 1;
                      int nMoneyY = nY + 91;
                      SceneLoader.instance.drawSprites(snData.menuBank, snData.menuImages, 22, nMoneyX + 96, nMoneyY + 2, 0);
                      TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, TextTable.instance.getText(370),
                                      TextTable.instance.getText(370).length(), nMoneyX + 52 - 10, nMoneyY + 5, 50, TextRenderer.instance.font.lineHeight, 0,
                                      0);
                      WidgetRenderer.instance.drawDigitRow(snData.buttonFrames[2], BattleScene.instance.progress[7], nMoneyX + 112, nMoneyY + 7, 0);
                      int nMsgX = nX;
                      int nMsgY = nY + 110;
                      int nMsgH = 36;
                      WidgetRenderer.instance.drawPanelEdges(nMsgX, nMsgY, nGridW, nMsgH, 0, 5);
                      drawMessageBox(new String(snData.bodyText), nMsgX - 4, nMsgY, nGridW + 3, nMsgH);
              } else if (nKind == MENU_SELL) {
                      String[] csLabels = {TextTable.instance.getText(372), TextTable.instance.getText(373), TextTable.instance.getText(374)};
                      // Sell detail view, reached at depth 4.
                      if (snData.menuDepth == 4) {
                              int nBoxX = nStartX;
                              int nBoxY = nStartY;
                              int nBoxW = 156;
                              int nTitleH = 20;
                              WidgetRenderer.instance.drawButtonFrame(snData.buttonFrames[3], nBoxX, nBoxY, nBoxW, nTitleH, 0);
                              TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, snData.headerText,
                                              snData.headerText.length(), nBoxX, nBoxY + 5, nBoxW, nTitleH, 0, 1);
                              Item pIcon;
                              short nSprite;
                              if (snData.cursors[1][1] == 0) {
                                      EquipRecord pEquip = snData.equipList[BattleScene.instance.listedEquipment[snData.cursors[2][1]]];
                                      pIcon = snData.equipIcons[pEquip.category];
                                      nSprite = pEquip.spriteRow;
                              } else {
                                      PositionRecord pGoods = snData.itemList[BattleScene.instance.listedItems[snData.cursors[2][1]]];
                                      pIcon = snData.itemIcons[pGoods.category - 13];
                                      nSprite = pGoods.spriteIndex;
                              }
                              WidgetRenderer.instance.drawScaledIcon(0, WidgetRenderer.instance.bufferGraphics, nSprite * 14, 0, 14, 14, pIcon.image,
                                              pIcon.width, nBoxX + 4, nBoxY + 3, 0);
                              int nBodyY = nBoxY + (nTitleH + 2);
                              int nBodyH = 132;
                              WidgetRenderer.instance.drawButtonFrame(snData.buttonFrames[3], nBoxX, nBodyY, nBoxW, nBodyH, 1);
                              String cs = new String(snData.bodyText);
                              TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, cs, cs.length(), nBoxX + 8, nBodyY + 6,
                                              nBoxW - 18, nBodyH - 12, snData.pageStarts[snData.listCursor], 0);
                              int nBarX = nBoxX + 144;
                              int nBarY = nBodyY + 4;
                              if (snData.visibleRows > 1) {
                                      WidgetRenderer.instance.drawProgressBar(nBarX, nBarY, 124, snData.listCursor, snData.visibleRows);
                              }
                              return;
                      }
                      int nX = nStartX;
                      int nY = nStartY + 8;
                      int nTabW = 29;
                      int nTabH = 16;
                      int nTabX = nX + 1;
                      int nTabY = nY;
                      for (int i = 0; i < 3; i++) {
                              if (snData.menuDepth > 0 && snData.cursors[1][1] == i) {
                                      WidgetRenderer.instance.drawRoundedBox(nTabX + 32 * i, nTabY, nTabW, nTabH);
                              } else {
                                      WidgetRenderer.instance.drawPanelEdges(nTabX + 32 * i, nTabY, nTabW, nTabH, 0, 5);
                              }
                              TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, csLabels[i], csLabels[i].length(),
                                              nTabX + 32 * i - 5, nTabY + 3, 40, 20, 0, 1);
                      }
                      SceneLoader.instance.drawSprites(snData.menuBank, snData.menuImages, 22, nTabX + 96, nTabY + 2, 0);
                      WidgetRenderer.instance.drawDigitRow(snData.buttonFrames[2], snData.dealPrice, nTabX + 112, nTabY + 7, 0);
                      int nGridX = nX;
                      int nGridY = nY + 20;
                      int nGridW = 156;
                      WidgetRenderer.instance.drawButtonFrame(snData.buttonFrames[3], nGridX, nGridY, nGridW, 68, 0);
                      nGridX += 5;
                      int nCellY = nY + 27;
                      for (int iy = 0; iy < 3; iy++) {
                              for (int ix = 0; ix < 7; ix++) {
                                      SceneLoader.instance.drawSprites(snData.menuBank, snData.menuImages, 6, nGridX + ix * 20, nCellY + iy * 19, 4);
                              }
                      }
                      WidgetRenderer.instance.setPenColor(0, 0, 0);
                      int nIconX = nX + 6;
                      int nIconY = nY + 28;
                      int nRows = 21;
                      int nScroll = snData.cursors[2][1] - snData.cursors[2][0];
                      if (snData.totalCount - nScroll < nRows) {
                              nRows = snData.totalCount - nScroll;
                      }
                      if (snData.cursors[1][1] == 0) {
                              for (int i = 0; i < nRows; i++) {
                                      EquipRecord pEquip = snData.equipList[BattleScene.instance.listedEquipment[i + nScroll]];
                                      Item pIcon = snData.equipIcons[pEquip.category];
                                      WidgetRenderer.instance.drawScaledIcon(0, WidgetRenderer.instance.bufferGraphics, pEquip.spriteRow * 14, 0, 14, 14,
                                                      pIcon.image, pIcon.width, nIconX + i % 7 * 20, nIconY + i / 7 * 19, 0);
                                      if (pEquip.wornSlot > -1) {
                                              SceneLoader.instance.drawSprites(snData.menuBank, snData.menuImages, 16, nIconX + i % 7 * 20,
                                                              nIconY + i / 7 * 19, 0);
                                      }
                              }
                      } else {
                              for (int i = 0; i < nRows; i++) {
                                      PositionRecord pGoods = snData.itemList[BattleScene.instance.listedItems[i + nScroll]];
                                      Item pIcon = snData.itemIcons[pGoods.category - 13];
                                      WidgetRenderer.instance.drawScaledIcon(0, WidgetRenderer.instance.bufferGraphics, pGoods.spriteIndex * 14, 0, 14, 14,
                                                      pIcon.image, pIcon.width, nIconX + i % 7 * 20, nIconY + i / 7 * 19, 0);
                                      WidgetRenderer.instance.drawBorderRect(WidgetRenderer.instance.targetGraphics, nIconX + i % 7 * 20 + 7,
                                                      nIconY + i / 7 * 19 + 9, 9, 7);
                                      // Stack counts are drawn as two digits; for example 7
                                      // becomes "07".
                                      String cs = GraphicsHelper.formatString("%02d", new Integer(pGoods.count), null, null, null, null);
                                      WidgetRenderer.instance.drawNumberText(snData.buttonFrames[2], cs, nIconX + i % 7 * 20 + 16, nIconY + i / 7 * 19 + 10, 1, 0);
                                      if (pGoods.overlayId > -1) {
                                              SceneLoader.instance.drawSprites(snData.menuBank, snData.menuImages, pGoods.overlayId + 14,
                                                              nIconX + i % 7 * 20, nIconY + i / 7 * 19, 5);
                                      }
                              }
                      }
                      WidgetRenderer.instance.setPenColor(255, 255, 255);
                      int nCursorX = nX + 5;
                      int nCursorY = nY + 27;
                      if (snData.menuDepth > 1) {
                              WidgetRenderer.instance.drawClippedRect(WidgetRenderer.instance.targetGraphics,
                                              nCursorX + snData.cursors[2][0] % 7 * 20, nCursorY + snData.cursors[2][0] / 7 * 19, 16, 16);
                      }
                      // The sell grid is always 56 entries, so the bar uses 8 rows.
                      WidgetRenderer.instance.drawProgressBar(nX + 144, nY + 26, 56, snData.cursors[2][1] / 7, 8);
                      int nMoneyX = nX + 1;
                      int nMoneyY = nY + 91;
                      SceneLoader.instance.drawSprites(snData.menuBank, snData.menuImages, 22, nMoneyX + 96, nMoneyY + 2, 0);
                      TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, TextTable.instance.getText(375),
                                      TextTable.instance.getText(375).length(), nMoneyX + 52 - 10, nMoneyY + 5, 50, TextRenderer.instance.font.lineHeight, 0,
                                      0);
                      WidgetRenderer.instance.drawDigitRow(snData.buttonFrames[2], BattleScene.instance.progress[7], nMoneyX + 112, nMoneyY + 7, 0);
                      int nMsgX = nX;
                      int nMsgY = nY + 110;
                      int nMsgH = 36;
                      WidgetRenderer.instance.drawPanelEdges(nMsgX, nMsgY, nGridW, nMsgH, 0, 5);
                      drawMessageBox(new String(snData.bodyText), nMsgX - 4, nMsgY, nGridW + 2, nMsgH);
              } else {
                      drawNpcView(nStartX, nStartY, nKind);
              }
      }

      /**
       * Returns 1 when the recipe is already known, leaving the item. Otherwise it marks the
       * recipe known and consumes one copy of the item (kind 28+group).
       */
      int learnRecipe(int nGroup, int nRecipe, int nSlot) {
              if (BattleScene.instance.monsterFlags[mixtureOffsets[nGroup] + nRecipe] == 1) {
                      return 1;
              }
              BattleScene.instance.monsterFlags[mixtureOffsets[nGroup] + nRecipe] = 1;
              BattleScene.instance.removeItem(nSlot, 28 + nGroup, nRecipe, 1);
              return 0;
      }

      /**
       * Crafts recipe nRecipe of group nGroup. Material checks come first, then the space check for
       * the product's inventory. Materials are consumed only after both checks pass, so a refusal
       * costs nothing.
       */
      int tryMixture(int nGroup, int nRecipe) {
              currentMixture = mixtures[mixtureOffsets[nGroup] + nRecipe];
              for (int ip = 0; ip < currentMixture.ingredientCount; ip++) {
                      if (currentMixture.ingredients[ip * 3 + 2] > BattleScene.instance.heldCount(currentMixture.ingredients[ip * 3],
                                      currentMixture.ingredients[ip * 3 + 1])) {
                              BattleScene.instance.saveOrLoadData(BattleScene.instance.saveSlot, 0);
                              return 0;
                      }
              }
              // productCategory bands choose the inventory: below 13 one store, below 33 another, below 38
              // a third, and the remaining store otherwise. Each holds 56.
              if (currentMixture.productCategory < 13) {
                      if (BattleScene.instance.equipCount == 56) {
                              return 1;
                      }
              } else if (currentMixture.productCategory < 33) {
                      if (BattleScene.instance.consumableCount == 56) {
                              return 1;
                      }
              } else if (currentMixture.productCategory < 38) {
                      if (BattleScene.instance.materialCount == 56) {
                              return 1;
                      }
              } else if (BattleScene.instance.questItemCount == 56) {
                      return 1;
              }
              for (int ip = 0; ip < currentMixture.ingredientCount; ip++) {
                      BattleScene.instance.removeItem(-1, currentMixture.ingredients[ip * 3], currentMixture.ingredients[ip * 3 + 1],
                                      currentMixture.ingredients[ip * 3 + 2]);
              }
              BattleScene.instance.fillItem(BattleScene.instance.itemBuffer, currentMixture.productCategory, currentMixture.productKind, 1);
              BattleScene.instance.addItem(BattleScene.instance.itemBuffer);
              BattleScene.instance.saveOrLoadData(BattleScene.instance.saveSlot, 0);
              return 2;
      }

      /**
       * With nCompute 0, clears all four strengthening slots and the chance. Otherwise, once target and
       * material are set, computes successChance. Slot 3 stores the table row index.
       */
      void computeOdds(int nOddsKind, int nCompute) {
              NpcMixtureData snData = (NpcMixtureData) target;
              ByteTable.parse(BattleScene.instance.oddsTable, 0);
              if (nCompute == 0) {
                      for (int i = 0; i < 4; i++) {
                              snData.selectedItems[i] = NONE;
                      }
                      snData.successChance = 0;
                      return;
              }
              if (nOddsKind == 0) {
                      if (snData.selectedItems[0] == NONE || snData.selectedItems[1] == NONE) {
                              return;
                      }
                      // Every 5 previous strengthenings move to the next row of the chance grid.
                      int nBand = BattleScene.instance.equipment[snData.selectedItems[0]].currentCount / 5;
                      // Row index = material kind*4 + category/2 + category/5, in 16-byte rows;
                      // for example kind 1 and category 5 give 4+2+1 = 7, offset 112.
                      snData.selectedItems[3] = (byte) (BattleScene.instance.equipment[snData.selectedItems[1]].kind * 4
                                      + BattleScene.instance.equipment[snData.selectedItems[0]].category / 2
                                      + BattleScene.instance.equipment[snData.selectedItems[0]].category / 5);
                      ByteTable pOdds = ByteTable.parse(BattleScene.instance.oddsTable, snData.selectedItems[3] * 16);
                      // Chance = base + factor * material count / 100, plus the extra item's
                      // bonus, plus 5 when the extra item matches the table's preferred value.
                      snData.successChance = pOdds.grid[nBand][0]
                                      + pOdds.grid[nBand][1] * BattleScene.instance.equipment[snData.selectedItems[1]].currentCount / 100;
                      if (snData.selectedItems[2] > NONE) {
                              snData.successChance += pOdds.grid[nBand][2];
                              if (pOdds.grid[nBand][3] == BattleScene.instance.equipment[snData.selectedItems[2]].kind) {
                                      snData.successChance += 5;
                              }
                      }
              }
      }

      /**
       * Rolls 0..99 against successChance. Success adds the table row to the stats and counts one
       * strengthening. Failure sets maxCount to the current count, which blocks further strengthening.
       * The material and the extra are consumed either way, and the data is saved.
       */
      boolean attemptStrengthen() {
              NpcMixtureData snData = (NpcMixtureData) target;
              ByteTable pOdds = ByteTable.parse(BattleScene.instance.oddsTable, snData.selectedItems[3] * 16);
              boolean succeeded = false;
              int nChance = WidgetRenderer.instance.nextRandomInRange(0, 99);
              short nType = BattleScene.instance.equipment[snData.selectedItems[0]].category;
              if (nChance < snData.successChance) {
                      for (int i = 0; i < 4; i++) {
                              // Type 0 never gains stat 1 and type 1 never gains stat 0.
                              if ((nType != 0 || i != 1) && (nType != 1 || i != 0)) {
                                      BattleScene.instance.equipment[snData.selectedItems[0]].statBonuses[i] += pOdds.row[i];
                              }
                      }
                      BattleScene.instance.equipment[snData.selectedItems[0]].currentCount++;
                      succeeded = true;
              } else {
                      BattleScene.instance.equipment[snData.selectedItems[0]].maxCount =
                                      BattleScene.instance.equipment[snData.selectedItems[0]].currentCount;
              }
              // The later of the two goes first, as removeItem closes the gap it leaves.
              BattleScene.instance.removeItem(Math.max(snData.selectedItems[1], snData.selectedItems[2]), 0, 0, 1);
              if (Math.min(snData.selectedItems[1], snData.selectedItems[2]) > NONE) {
                      BattleScene.instance.removeItem(Math.min(snData.selectedItems[1], snData.selectedItems[2]), 0, 0, 1);
              }
              BattleScene.instance.saveOrLoadData(BattleScene.instance.saveSlot, 0);
              return succeeded;
      }

      /**
       * Hatches two entries (an egg, then a stone) into a result drawn from the chance table at
       * byte 320. Both inputs are consumed even when no result is produced.
       */
      boolean tryHatch(int nEgg, int nStone) {
              boolean hatched = false;
              int nResult = -1;
              int nChance = WidgetRenderer.instance.nextRandomInRange(0, 99);
              ChanceTable pOdds = ChanceTable.parse(BattleScene.instance.oddsTable, 320);
              // The first input's value-2 selects the row. The list feeding this keeps only values
              // above 1.
              int nRow = BattleScene.instance.materials[nEgg].kind - 2;
              // A roll of 0..24 divided by 6 gives 0..4; 4 comes only from 24 itself.
              int nColumn = WidgetRenderer.instance.nextRandomInRange(0, 24) / 6;
              for (int ir = 0; ir < 8; ir++) {
                      // The first column whose threshold exceeds the roll wins, giving result
                      // row*8+column. No match leaves nResult at -1.
                      if (pOdds.chances[nRow][nColumn][ir] > nChance) {
                              nResult = nRow * 8 + ir;
                              break;
                      }
              }
              // The second input is taken by its kind: a used-up first input shifts the list under nStone.
              PositionRecord pStone = BattleScene.instance.materials[nStone];
              BattleScene.instance.removeItem(nEgg, BattleScene.instance.materials[nEgg].category, BattleScene.instance.materials[nEgg].kind, 1);
              BattleScene.instance.removeItem(-1, pStone.category, pStone.kind, 1);
              if (nResult > -1) {
                      BattleScene.instance.fillItem(BattleScene.instance.itemBuffer, 8, nResult, 0);
                      BattleScene.instance.addItem(BattleScene.instance.itemBuffer);
                      hatched = true;
              }
              BattleScene.instance.saveOrLoadData(BattleScene.instance.saveSlot, 0);
              return hatched;
      }

      void onEmptyHook() {
      }

      void loadBytes(byte[] bLabels, int nSet) {
      }

      /**
       * Shows a one-button message and stores mode as the popup's animation frame. processQueuedKey
       * turns a nonzero frame into a back key when the popup closes.
       */
      void showMessage(String statusMessage, int mode) {
              this.statusMessage = statusMessage;
              PopupController.INSTANCE.setCode(dialog, 0);
              PopupController.INSTANCE.initPopup(dialog, 1, this.statusMessage, 1, 0);
              PopupController.INSTANCE.setAnimFrame(dialog, mode);
      }

      /**
       * Builds the description of a shop entry. nDetail 0 gives the short footer text, with at
       * most two stats and the kind icons. Other values give the long text, with '|' separating
       * lines.
       */
      void setItemExplain(BufferPair pExplainItem, int nDetail) {
              NpcMixtureData snData = (NpcMixtureData) target;
              int nStatNames = 25;
              byte nFormat = 0;
              snData.bodyText = null;
              int nStatsLeft = 2;
              snData.socketCount = 0;
              System.out.println(new StringBuffer().append("StateNpcState.TEMPsetItemExplain() pExplainItem.nSelect : ")
                              .append(pExplainItem.kind).toString());
              switch (pExplainItem.kind) {
                      case -1:
                              snData.bodyText = new StringBuffer().append(TextTable.instance.getText(379)).append(snData.bodyText).toString();
                              break;
                      case 0: {
                              EquipRecord pItem = pExplainItem.equip;
                              // Kinds above 3 take their stat names from a later string range.
                              if (pItem.category > 3) {
                                      nStatNames = 28;
                              }
                              if (nDetail == 0) {
                                      snData.socketCount = pItem.socketCount;
                                      snData.sockets[0] = pItem.firstSocket;
                                      snData.sockets[1] = pItem.secondSocket;
                                      snData.bodyText = new StringBuffer().append(pItem.name).append("(")
                                                      .append(BattleScene.instance.getString(pItem.nameTextId + 33, 0)).append(")  ").toString();
                                      if (pItem.level > 0) {
                                              snData.bodyText = new StringBuffer().append(snData.bodyText).append(" Lv").append(pItem.level)
                                                              .append("| ").toString();
                                      }
                                      if (pItem.category == 9) {
                                              snData.bodyText = new StringBuffer().append(snData.bodyText).append(TextTable.instance.getText(500))
                                                              .append(pItem.currentCount).append("%| ").toString();
                                      }
                                      for (int i = 0; i < 4; i++) {
                                              if (pItem.statBonuses[i] > 0) {
                                                      snData.bodyText = new StringBuffer().append(snData.bodyText)
                                                                      .append(BattleScene.instance.getString(nStatNames + i, 0)).append(pItem.statBonuses[i])
                                                                      .toString();
                                                      nStatsLeft--;
                                              }
                                              // The short form stops after two positive stats to
                                              // fit the footer.
                                              if (nStatsLeft == 0) {
                                                      return;
                                              }
                                      }
                                      return;
                              }
                              snData.headerText = "";
                              snData.headerText = new StringBuffer().append(pItem.name).append("|").toString();
                              if (pItem.level > 0) {
                                      snData.bodyText = GraphicsHelper.formatString("Lv%d(%s)|", new Integer(pItem.level),
                                                      BattleScene.instance.getString(pItem.nameTextId + 33, 0), null, null, null);
                              }
                              if (pItem.category < 6) {
                                      String s = GraphicsHelper.formatString("%s(%d/%d)|", BattleScene.instance.getString(32, 0),
                                                      new Integer(pItem.currentCount), new Integer(pItem.maxCount), null, null);
                                      if (snData.bodyText == null) {
                                              snData.bodyText = s;
                                      } else {
                                              snData.bodyText = new StringBuffer().append(snData.bodyText).append(s).toString();
                                      }
                              } else if (pItem.category == 9) {
                                      String s = GraphicsHelper.formatString(TextTable.instance.getText(380), new Integer(pItem.currentCount), null,
                                                      null, null, null);
                                      if (snData.bodyText == null) {
                                              snData.bodyText = s;
                                      } else {
                                              snData.bodyText = new StringBuffer().append(snData.bodyText).append(s).toString();
                                      }
                              }
                              for (int i = 0; i < 4; i++) {
                                      if (pItem.statBonuses[i] > 0) {
                                              String s = GraphicsHelper.formatString("%s: %d|", BattleScene.instance.getString(nStatNames + i, 0),
                                                              new Integer(pItem.statBonuses[i]), null, null, null);
                                              if (snData.bodyText == null) {
                                                      snData.bodyText = s;
                                              } else {
                                                      snData.bodyText = new StringBuffer().append(snData.bodyText).append(s).toString();
                                              }
                                      }
                              }
                              for (int i = 0; i < 3; i++) {
                                      if (pItem.tagIds[i] > -1) {
                                              String s = GraphicsHelper.formatString("%s|", BattleScene.instance.getString(pItem.tagIds[i], 6), null, null,
                                                              null, null);
                                              if (snData.bodyText == null) {
                                                      snData.bodyText = s;
                                              } else {
                                                      snData.bodyText = new StringBuffer().append(snData.bodyText).append(s).toString();
                                              }
                                      }
                              }
                              if (pItem.extraTagId > -1) {
                                      String s = GraphicsHelper.formatString("%s|", BattleScene.instance.getString(pItem.extraTagId + 35, 6), null, null,
                                                      null, null);
                                      if (snData.bodyText == null) {
                                              snData.bodyText = s;
                                              break;
                                      }
                                      snData.bodyText = new StringBuffer().append(snData.bodyText).append(s).toString();
                              }
                              break;
                      }
                      case 1: {
                              PositionRecord pGoods = pExplainItem.item;
                              CodecTables pConfig = BattleScene.instance.itemCategories;
                              BattleScene.instance.currentItemDef = BattleScene.instance.itemDefs[pConfig.categoryStart[pGoods.category - 13]
                                              + pGoods.kind];
                              BattleScene.instance.currentItem = BattleScene.instance.itemEffects[pConfig.categoryStart[pGoods.category - 13]
                                              + pGoods.kind];
                              if (nDetail == 0) {
                                      snData.bodyText = BattleScene.instance.currentItemDef.name.substring(0);
                                      break;
                              }
                              String s = "";
                              snData.headerText = BattleScene.instance.currentItemDef.name.substring(0);
                              if (BattleScene.instance.currentItem.kind > 0) {
                                      if (BattleScene.instance.currentItem.kind == 2) {
                                              nFormat |= 0x20;
                                      } else {
                                              nFormat |= 0x10;
                                      }
                              }
                              // Kind 2 sets 0x20 and other positive kinds set 0x10. These bits are
                              // combined with the item flags to choose how param and extra are
                              // filled into the text: as numbers or as looked-up strings.
                              switch ((byte) (nFormat | BattleScene.instance.currentItem.flags)) {
                                      case 0:
                                              s = BattleScene.instance.getString(BattleScene.instance.currentItem.textId, 2);
                                              break;
                                      case 16:
                                              s = GraphicsHelper.formatString(BattleScene.instance.getString(BattleScene.instance.currentItem.textId, 2),
                                                              new Integer(BattleScene.instance.currentItem.param), null, null, null, null);
                                              break;
                                      case 17:
                                              s = GraphicsHelper.formatString(BattleScene.instance.getString(BattleScene.instance.currentItem.textId, 2),
                                                              new Integer(BattleScene.instance.currentItem.param),
                                                              new Integer(BattleScene.instance.currentItem.extra), null, null, null);
                                              break;
                                      case 18:
                                              s = GraphicsHelper.formatString(BattleScene.instance.getString(BattleScene.instance.currentItem.textId, 2),
                                                              new Integer(BattleScene.instance.currentItem.param),
                                                              BattleScene.instance.getString(BattleScene.instance.currentItem.extra, 3), null, null, null);
                                              break;
                                      case 32:
                                              s = GraphicsHelper.formatString(BattleScene.instance.getString(BattleScene.instance.currentItem.textId, 2),
                                                              BattleScene.instance.getString(BattleScene.instance.currentItem.param, 3), null, null, null, null);
                                              break;
                                      case 33:
                                              s = GraphicsHelper.formatString(BattleScene.instance.getString(BattleScene.instance.currentItem.textId, 2),
                                                              BattleScene.instance.getString(BattleScene.instance.currentItem.param, 3),
                                                              new Integer(BattleScene.instance.currentItem.extra), null, null, null);
                                              break;
                                      case 34:
                                              s = GraphicsHelper.formatString(BattleScene.instance.getString(BattleScene.instance.currentItem.textId, 2),
                                                              BattleScene.instance.getString(BattleScene.instance.currentItem.param, 3),
                                                              BattleScene.instance.getString(BattleScene.instance.currentItem.extra, 3), null, null, null);
                                              break;
                                      default:
                                              break;
                              }
                              if (snData.bodyText == null) {
                                      snData.bodyText = s;
                                      break;
                              }
                              snData.bodyText = new StringBuffer().append(snData.bodyText).append("|").append(s).toString();
                              break;
                      }
                      default:
                              break;
              }
      }

      /**
       * Header text for an entry. Even kinds are read as EquipRecord. Kind 2 uses the item name and
       * kind 3 the current effect's name, and only when csStr is not null.
       */
      String buildHeaderText(String csStr, Object pObject, int nKind) {
              EquipRecord pItem = null;
              if ((nKind & 1) == 0) {
                      pItem = (EquipRecord) pObject;
              }
              if (nKind == 2 && csStr != null) {
                      csStr = pItem.name.substring(0);
              }
              if (nKind == 3 && csStr != null) {
                      csStr = BattleScene.instance.currentItemDef.name.substring(0);
              }
              return csStr;
      }

      /**
       * Description for a grid entry. Even nTextKind values expect a EquipRecord and odd ones a
       * PositionRecord. 0 is the short form, 2 the long equipment text, 1 the effect name, and 3
       * the effect text. Odd kinds also set currentItemDef and currentItem, which buildHeaderText
       * kind 3 then reads.
       */
      String buildExplainText(String csTitle, String csMsg, Object pObject, int nTextKind) {
              NpcMixtureData snData = (NpcMixtureData) target;
              int nStatsLeft = 2;
              int nStatNames = 25;
              EquipRecord pItem = null;
              byte nFormat = 0;
              String csResult = null;
              snData.socketCount = 0;
              if ((nTextKind & 1) == 0) {
                      pItem = (EquipRecord) pObject;
                      if (pItem.category > 3) {
                              nStatNames = 28;
                      }
                      snData.socketCount = pItem.socketCount;
                      snData.sockets[0] = pItem.firstSocket;
                      snData.sockets[1] = pItem.secondSocket;
              } else {
                      PositionRecord pGoods = (PositionRecord) pObject;
                      CodecTables pConfig = BattleScene.instance.itemCategories;
                      BattleScene.instance.currentItemDef = BattleScene.instance.itemDefs[pConfig.categoryStart[pGoods.category - 13]
                                      + pGoods.kind];
                      BattleScene.instance.currentItem = BattleScene.instance.itemEffects[pConfig.categoryStart[pGoods.category - 13]
                                      + pGoods.kind];
              }
              if (nTextKind == 0) {
                      csResult = GraphicsHelper.formatString("%s(%s)|", pItem.name, BattleScene.instance.getString(pItem.nameTextId + 33, 0),
                                      null, null, null);
                      if (pItem.level > 0) {
                              String cs = GraphicsHelper.formatString(" Lv%d|", new Integer(pItem.level), null, null, null, null);
                              if (csResult == null) {
                                      csResult = cs;
                              } else {
                                      csResult = new StringBuffer().append(csResult).append(cs).toString();
                              }
                      }
                      if (pItem.category == 9) {
                              csResult = GraphicsHelper.formatString(TextTable.instance.getText(378), csResult, new Integer(pItem.currentCount),
                                              null, null, null);
                      }
                      for (int i = 0; i < 4; i++) {
                              if (pItem.statBonuses[i] > 0) {
                                      String cs = GraphicsHelper.formatString(" %s %d", BattleScene.instance.getString(nStatNames + i, 0),
                                                      new Integer(pItem.statBonuses[i]), null, null, null);
                                      if (csResult == null) {
                                              csResult = cs;
                                      } else {
                                              csResult = new StringBuffer().append(csResult).append(cs).toString();
                                      }
                                      nStatsLeft--;
                              }
                              if (nStatsLeft == 0) {
                                      return csResult;
                              }
                      }
                      return csResult;
              }
              if (nTextKind == 2) {
                      if (csTitle != null) {
                              pItem.name.substring(0);
                      }
                      if (pItem.level > 0) {
                              csResult = GraphicsHelper.formatString(" Lv%d(%s)|", new Integer(pItem.level),
                                              BattleScene.instance.getString(pItem.nameTextId + 33, 0), null, null, null);
                      }
                      if (pItem.category < 6) {
                              String cs = GraphicsHelper.formatString("%s(%d/%d)|", BattleScene.instance.getString(32, 0),
                                              new Integer(pItem.currentCount), new Integer(pItem.maxCount), null, null);
                              if (csResult == null) {
                                      csResult = cs;
                              } else {
                                      csResult = new StringBuffer().append(csResult).append(cs).toString();
                              }
                      } else if (pItem.category == 9) {
                              String cs = GraphicsHelper.formatString(TextTable.instance.getText(380), new Integer(pItem.currentCount), null, null,
                                              null, null);
                              if (csResult == null) {
                                      csResult = cs;
                              } else {
                                      csResult = new StringBuffer().append(csResult).append(cs).toString();
                              }
                      }
                      for (int i = 0; i < 4; i++) {
                              if (pItem.statBonuses[i] > 0) {
                                      String cs = GraphicsHelper.formatString("%s:%d|", BattleScene.instance.getString(nStatNames + i, 0),
                                                      new Integer(pItem.statBonuses[i]), null, null, null);
                                      if (csResult == null) {
                                              csResult = cs;
                                      } else {
                                              csResult = new StringBuffer().append(csResult).append(cs).toString();
                                      }
                              }
                      }
                      for (int i = 0; i < 3; i++) {
                              if (pItem.tagIds[i] > -1) {
                                      String cs3 = BattleScene.instance.getString(pItem.tagIds[i], 6);
                                      if (csResult == null) {
                                              csResult = new StringBuffer().append(cs3).append("|").toString();
                                      } else {
                                              csResult = new StringBuffer().append(csResult).append(cs3).append("|").toString();
                                      }
                              }
                      }
                      if (pItem.extraTagId > -1) {
                              String cs3 = BattleScene.instance.getString(pItem.extraTagId + 35, 6);
                              if (csResult == null) {
                                      csResult = new StringBuffer().append(cs3).append("|").toString();
                              } else {
                                      csResult = new StringBuffer().append(csResult).append(cs3).append("|").toString();
                              }
                      }
              } else if (nTextKind == 1) {
                      csResult = BattleScene.instance.currentItemDef.name.substring(0);
              } else if (nTextKind == 3) {
                      String cs2 = "";
                      if (csTitle != null) {
                              BattleScene.instance.currentItemDef.name.substring(0);
                      }
                      if (BattleScene.instance.currentItem.kind > 0) {
                              if (BattleScene.instance.currentItem.kind == 2) {
                                      nFormat |= 0x20;
                              } else {
                                      nFormat |= 0x10;
                              }
                      }
                      switch ((byte) (nFormat | BattleScene.instance.currentItem.flags)) {
                              case 0:
                                      cs2 = BattleScene.instance.getString(BattleScene.instance.currentItem.textId, 2);
                                      break;
                              case 16:
                                      cs2 = GraphicsHelper.formatString(BattleScene.instance.getString(BattleScene.instance.currentItem.textId, 2),
                                                      new Integer(BattleScene.instance.currentItem.param), null, null, null, null);
                                      break;
                              case 17:
                                      cs2 = GraphicsHelper.formatString(BattleScene.instance.getString(BattleScene.instance.currentItem.textId, 2),
                                                      new Integer(BattleScene.instance.currentItem.param), new Integer(BattleScene.instance.currentItem.extra),
                                                      null, null, null);
                                      break;
                              case 18:
                                      cs2 = GraphicsHelper.formatString(BattleScene.instance.getString(BattleScene.instance.currentItem.textId, 2),
                                                      new Integer(BattleScene.instance.currentItem.param),
                                                      BattleScene.instance.getString(BattleScene.instance.currentItem.extra, 3), null, null, null);
                                      break;
                              case 32:
                                      cs2 = GraphicsHelper.formatString(BattleScene.instance.getString(BattleScene.instance.currentItem.textId, 2),
                                                      BattleScene.instance.getString(BattleScene.instance.currentItem.param, 3), null, null, null, null);
                                      break;
                              case 33:
                                      cs2 = GraphicsHelper.formatString(BattleScene.instance.getString(BattleScene.instance.currentItem.textId, 2),
                                                      BattleScene.instance.getString(BattleScene.instance.currentItem.param, 3),
                                                      new Integer(BattleScene.instance.currentItem.extra), null, null, null);
                                      break;
                              case 34:
                                      cs2 = GraphicsHelper.formatString(BattleScene.instance.getString(BattleScene.instance.currentItem.textId, 2),
                                                      BattleScene.instance.getString(BattleScene.instance.currentItem.param, 3),
                                                      BattleScene.instance.getString(BattleScene.instance.currentItem.extra, 3), null, null, null);
                                      break;
                              default:
                                      break;
                      }
                      if (csResult == null) {
                              csResult = cs2;
                      } else {
                              csResult = new StringBuffer().append(csResult).append("|").append(cs2).toString();
                      }
              }
              return csResult;
      }

      /**
       * Vertically centres two text lines in the box. Each kind icon takes 9 px, and 4 more px are
       * taken from the text width when any are drawn.
       */
      void drawMessageBox(String csMessage, int nX, int nY, int nWidth, int nHeight) {
              NpcMixtureData snData = (NpcMixtureData) target;
              int nDrawX = nX + 5;
              int nDrawWidth = nWidth - 10;
              int nDrawHeight = (TextRenderer.instance.font.lineHeight + 2) * 2 - 2;
              int nDrawY = nY + (nHeight - nDrawHeight) / 2;
              if (snData.socketCount > 0) {
                      for (int i = 0; i < snData.socketCount; i++) {
                              SceneLoader.instance.drawSprites(snData.menuBank, snData.menuImages, 25 + snData.sockets[i], nDrawX + i * 9,
                                              nDrawY + (nDrawHeight - 12) / 2, 0);
                      }
                      nDrawX += snData.socketCount * 9 + 4;
                      nDrawWidth -= snData.socketCount * 9 + 4;
              }
              TextRenderer.instance.drawPage(WidgetRenderer.instance.targetGraphics, snData.bodyText, snData.bodyText.length(), nDrawX + 3,
                              nDrawY, nDrawWidth, nDrawHeight, 0, 0);
      }
}
