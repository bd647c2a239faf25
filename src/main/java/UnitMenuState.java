/*
 * Runs a six-tab character menu drawn over the widget that had focus before it: status, equipment,
 * items, skills, quests and system. onKey and onKeyRelease only latch one key each into the shared
 * UnitMenuData target. tick drains the latch in processFrame, which offers the key to the popup
 * first and then to processKey. processKey changes the static tab and depth fields of UnitMenuData
 * and the per-depth cursors in gridCells, and render reads the same state to draw the previous
 * widget, the panel and the popup. The statics outlive the instance, so init and every exit path
 * reset them. init must run before any other call, because every method casts target and drawing
 * reads the images that init loads; dispose frees them again.
 */
import javax.microedition.lcdui.Graphics;

// 单位 状态 页面
public class UnitMenuState extends AbstractWidget
{
	/**
	 * Seven consecutive state codes, 0 through 6, each one more than the one before.
	 */
	static final int STATE_IDLE = 0x00;
	static final int STATE_SELECT = STATE_IDLE + 1;
	static final int STATE_CONFIRM = STATE_SELECT + 1;
	static final int STATE_EDIT = STATE_CONFIRM + 1;
	static final int STATE_SCROLL = STATE_EDIT + 1;
	static final int STATE_CLOSE = STATE_SCROLL + 1;
	static final int STATE_BACK = STATE_CLOSE + 1;
	/**
	 * Five phase codes, 0 through 4, built the same way as the state codes above.
	 */
	static final int PHASE_START = 0;
	static final int PHASE_MENU = PHASE_START + 1;
	static final int PHASE_LIST = PHASE_MENU + 1;
	static final int PHASE_ITEM = PHASE_LIST + 1;
	static final int PHASE_DETAIL = PHASE_ITEM + 1;

	/**
	 * Receives a new BattleScene when the mall entry (system entry 5) is confirmed at depth 2. The
	 * launch mode is chosen from App_Start.selectedMode in the same step.
	 */
	BattleScene nextState;
	/**
	 * Cursor of the return-to-main-menu confirm: 0 is yes and 1 is no, clamped to 0..1.
	 * drawSystemTab moves its highlight 36 pixels to the right per step, and every way out of that
	 * confirm sets it back to 0.
	 */
	int confirmIndex = 0;

	/**
	 * Hands the target to AbstractWidget. Every method here casts target to UnitMenuData, so the
	 * object passed in must be one.
	 */
	public UnitMenuState( Object target )
	{
		super( target );
	}

	/**
	 * Returns whatever initStateData returns, which is true on every path shown.
	 */
	boolean init( )
	{
		return initStateData( );
	}

	/**
	 * Releases the images, strings, page table and popup that init allocated. Each init needs
	 * exactly one matching dispose, because init allocates a new popup and a new page table each
	 * time.
	 */
	void dispose( )
	{
		releaseResources( );
	}

	/**
	 * Forwards pointer events to handlePointer, which has an empty body, so touches change nothing
	 * on this screen.
	 */
	void onPointer( int param_2, int param_3, int param_4 )
	{
		handlePointer( param_2, param_3, param_4 );
	}

	/**
	 * A press is only latched here. Nothing changes until the next tick runs processFrame.
	 */
	void onKey( int key )
	{
		queueKey( key );
	}

	/**
	 * Releases are latched under their own flag, so a press and a release can both wait for the
	 * same frame.
	 */
	void onKeyRelease( int key )
	{
		queueKeyRelease( key );
	}

	/**
	 * Calls processKey directly, without the popup check that processFrame does first. processKey
	 * folds stateObj.queuedKey rather than this argument; the argument is read only on the help
	 * pages.
	 */
	void handleKeyPress( int param_2 )
	{
		processKey( param_2 );
	}

	/**
	 * processKeyRelease has an empty body, so this call has no effect.
	 */
	void handleKeyRelease( int param_2 )
	{
		processKeyRelease( param_2 );
	}

	/**
	 * Per-frame update: handles at most one latched press and one latched release.
	 */
	void tick( )
	{
		processFrame( );
	}

	/**
	 * Per-frame drawing: previous widget, then the panel, then the popup on top.
	 */
	void render( )
	{
		drawScreen( );
	}

	/**
	 * onSuspend has an empty body, so pausing keeps all menu state as it is.
	 */
	void pause( )
	{
		onSuspend( );
	}

	/**
	 * onRestore has an empty body, so resuming continues from the same tab, depth and cursors.
	 */
	void resume( )
	{
		onRestore( );
	}

	/**
	 * Copies one 14x14 icon cell. The source column is sourceColumn*14 and the destination column
	 * is destColumn*14 in dest (BattleScene.iconCanvas, one cell per quick slot).
	 */
	static void copyIcon( Item source, Item dest, int sourceColumn, int destColumn )
	{
		if( source == null )
		{
			System.out.println( "StateUnitState.drawIconCopy() originalID==null " );
		}

		if( dest == null )
		{
			System.out.println( "StateUnitState.drawIconCopy() copyOjbect==null " );
		}

		// Example: sourceColumn 3 and destColumn 4 copy the 14x14 block at x 42..55 of the source
		// sheet into x 56..69 of dest; the row is always 0 on both sides.
		WidgetRenderer.instance.drawTiledImage( dest, sourceColumn * 14, 0, 14,
				14, source.image, source.width, destColumn * 14, 0,
				0 );
	}

	/**
	 * Prepares the shared UnitMenuData for a fresh opening. It sets colours, resets the static
	 * tab, depth and list sizes, clears every cursor, empties the strings, allocates a 24-entry
	 * page table and a popup, and then loads images. It returns true on every path, so init never
	 * reports failure.
	 */
	boolean initStateData( )
	{
		// Console trace only; nothing reads its output.
		System.out.println( "5555555555555555555555555555555555555555555555555" );
		UnitMenuData stateObj = ( UnitMenuData ) this.target;

		// dimColor is the normal text colour and brightColor the highlighted one; the tab drawing
		// code copies one of them into textColor for each label.
		stateObj.dimColor = WidgetRenderer.instance.packRgb( 100, 100, 100 );
		stateObj.brightColor = WidgetRenderer.instance.packRgb( 255, 255, 255 );
		// textColor starts at the normal colour, so a label drawn before any highlight check is
		// not highlighted.
		stateObj.textColor = stateObj.dimColor;
		stateObj.panelColor = WidgetRenderer.instance.packRgb( 53, 97, 205 );
		// These are statics of UnitMenuData, so they keep their values between openings unless
		// reset. Setting them here and again on each exit path makes every opening start on tab 0
		// at depth 0, with visibleRows and listLength at 4.
		UnitMenuData.frameCount = 0;
		UnitMenuData.LAST_CHAR = 0;
		UnitMenuData.previousTab = 0;
		UnitMenuData.currentTab = 0;
		UnitMenuData.menuDepth = 0;
		UnitMenuData.visibleRows = 4;
		UnitMenuData.listLength = 4;

		// Each row d of gridCells is the cursor for menu depth d: [d][1] is the absolute index
		// into the list and [d][0] the position inside the visible window. All of them start at 0.
		for( int i = 0; i < stateObj.gridCells.length; i++ )
		{
			for( int j = 0; j < stateObj.gridCells[i].length; j++ )
			{
				stateObj.gridCells[i][j] = 0;
			}
		}

		// The item list starts on the consumables, the same list tab 2 shows for kind 0.
		stateObj.itemList = BattleScene.instance.consumables;
		// socketCount 0 makes drawText draw no socket sprites and use the full width of the info
		// box.
		stateObj.socketCount = 0;
		stateObj.sockets[0] = 0;
		stateObj.sockets[1] = 0;
		stateObj.elseLabel = "";
		stateObj.keyName = "";
		stateObj.resourceName = "";
		// Holds the page offsets written by countPages. One page is shown at a time through page.
		stateObj.pageStarts = new short[24];
		stateObj.page = 0;
		stateObj.pageCount = 0;
		// Every popup call below uses this handle, and releaseResources frees it with clearPopup.
		stateObj.currentPopup = PopupController.INSTANCE.newPopup( );
		stateObj.title = "";
		// voidFlag and enabled are the press and release latches. false means no key is waiting,
		// so queueKey and queueKeyRelease will accept the next one.
		stateObj.voidFlag = false;
		stateObj.enabled = false;
		// Images are loaded after the state reset. Drawing reads menuImages, buttonFrames and the
		// icon arrays directly and expects them to be filled.
		loadResources( );

		// The same addItem-or-refresh step runs after a quest is abandoned, except that
		// refreshTaskStates is only called here.
		if( BattleScene.instance.currentSound != null )
		{
			BattleScene.instance.addItem( BattleScene.instance.currentSound );
		} else
		{
			BattleScene.instance.refreshTaskStates( );
		}

		return true;
	}

	/**
	 * Restarts the remembered background track when sound is on, then frees the images, the three
	 * label strings, the page table, the title and the popup.
	 */
	void releaseResources( )
	{
		if( StateScript.currentMapId < 4010 )
		{
		}

		// soundLevel 0 means muted, and currentTrack below 0 means no track was picked by the -7
		// exit in processKey.
		if( BattleScene.instance.soundLevel > 0 && AbstractWidget.currentTrack > -1 )
		{
			SoundPlayer.instance.playSound( AbstractWidget.currentTrack, 2 );
		}

		// Image banks and frame sets are freed before the strings and the popup; no drawing call
		// may run after this point.
		unloadResources( );
		ImageLoader.instance.disposeObject( ( ( UnitMenuData ) target ).elseLabel );
		ImageLoader.instance.disposeObject( ( ( UnitMenuData ) target ).keyName );
		ImageLoader.instance.disposeObject( ( ( UnitMenuData ) target ).resourceName );
		ImageLoader.instance.disposeObject( ( ( UnitMenuData ) target ).pageStarts );
		ImageLoader.instance.disposeObject( ( ( UnitMenuData ) target ).title );
		PopupController.INSTANCE.clearPopup( ( ( UnitMenuData ) target ).currentPopup );
	}

	void handlePointer( int type, int x, int y )
	{
	}

	/**
	 * Only the first key is kept until processFrame consumes it. Later presses in the same frame
	 * are dropped.
	 */
	void queueKey( int key )
	{
		UnitMenuData stateObj = ( UnitMenuData ) this.target;

		// The first key waits in queuedKey until processFrame clears voidFlag; presses arriving
		// before that are dropped, not buffered.
		if( !stateObj.voidFlag )
		{
			stateObj.voidFlag = true;
			stateObj.queuedKey = key;
		}
	}

	/**
	 * Released keys are queued the same way, but under their own flag. They share the queuedKey field
	 * with key presses.
	 */
	void queueKeyRelease( int key )
	{
		UnitMenuData stateObj = ( UnitMenuData ) this.target;

		// enabled plays the same role for releases that voidFlag plays for presses.
		if( !stateObj.enabled )
		{
			stateObj.enabled = true;
			stateObj.queuedKey = key;
		}
	}

	/**
	 * Handles one queued key. Number keys are first folded onto the negative direction codes. At
	 * depth 0 the tab strip is handled, then the per-tab logic runs. Returns false only when the
	 * screen has handed control away through applyExitFlags, so processFrame stops there.
	 */
	boolean processKey( int key )
	{
		UnitMenuData stateObj = ( UnitMenuData ) this.target;
		// processFrame passes queuedKey as the argument, so in that path the two values are the
		// same.
		int foldedKey = stateObj.queuedKey;
		// bRefreshable asks for the list or the info text to be rebuilt at the end of a tab's
		// branch. bOptionChanged does the same for a second cursor: the item kind at tab 2 depth 1
		// and the equipment target at tab 2 depth 4.
		boolean bRefreshable = false;
		boolean bOptionChanged = false;

		// numeric keys are mapped onto the direction / select codes
		switch( foldedKey )
		{
			// Example: 52 becomes -3 and 54 becomes -4, so left and right on the number pad take
			// the same paths as the direction codes. Keys outside these five pass through
			// unchanged.
			case 50:
				foldedKey = -1;
				break;

			case 52:
				foldedKey = -3;
				break;

			case 53:
				foldedKey = -5;
				break;

			case 54:
				foldedKey = -4;
				break;

			case 56:
				foldedKey = -2;
				break;

			default:
				break;
		}

		// The tab strip reacts only at depth 0. At deeper levels left and right go to the tab's
		// own cursor instead of changing tab.
		if( UnitMenuData.menuDepth == 0 )
		{
			switch( foldedKey )
			{
				// -7 leaves the screen. It picks the return track by map id, then uses exit flag
				// 16 to give control back to the focused widget. The statics are reset so the next
				// opening starts on tab 0 at depth 0.
				case -7:
					// soundEnabled follows the current volume, so a player who muted the game
					// leaves the menu with sound disabled.
					if( SoundPlayer.instance.getVolume( ) == 0 )
					{
						SoundPlayer.soundEnabled = false;
					} else
					{
						SoundPlayer.soundEnabled = true;
					}

					// Map ids 4000 through 4009 each have a fixed track, and any other id gets
					// 31008. The id chosen is stored in currentTrack, which releaseResources uses
					// to restart the music.
					switch( StateScript.currentMapId )
					{
						case 4000:
						case 4001:
						case 4009:
							AbstractWidget.currentTrack = 31002;
							SoundPlayer.instance.playSound( 31002, 2 );
							break;

						case 4002:
							AbstractWidget.currentTrack = 31005;
							SoundPlayer.instance.playSound( 31005, 2 );
							break;

						case 4003:
							AbstractWidget.currentTrack = 31002;
							SoundPlayer.instance.playSound( 31002, 2 );
							break;

						case 4004:
						case 4005:
							AbstractWidget.currentTrack = 31003;
							SoundPlayer.instance.playSound( 31003, 2 );
							break;

						case 4006:
							AbstractWidget.currentTrack = 31007;
							SoundPlayer.instance.playSound( 31007, 2 );
							break;

						case 4007:
							AbstractWidget.currentTrack = 31006;
							SoundPlayer.instance.playSound( 31006, 2 );
							break;

						case 4008:
							AbstractWidget.currentTrack = 31004;
							SoundPlayer.instance.playSound( 31004, 2 );
							break;

						default:
							AbstractWidget.currentTrack = 31008;
							SoundPlayer.instance.playSound( 31008, 2 );
							break;
					}

					// Flag 16 is bit 0x10. applyExitFlags turns it into a focus switch and leaves
					// GameState.mode at 0.
					applyExitFlags( 16 );
					UnitMenuData.frameCount = 0;
					UnitMenuData.LAST_CHAR = 0;
					UnitMenuData.previousTab = 0;
					UnitMenuData.currentTab = 0;
					UnitMenuData.menuDepth = 0;
					UnitMenuData.visibleRows = 4;
					UnitMenuData.listLength = 4;
					return false;

				// Fire at depth 0 clears the depth-1 cursor before the per-tab code below raises
				// the depth, so every tab opens on its first entry.
				case -5:
				case 53:
					stateObj.gridCells[1][0] = 0;
					stateObj.gridCells[1][1] = 0;
					break;

				case -4:
				case 54:
					// previousTab remembers the tab being left before currentTab moves.
					UnitMenuData.previousTab = UnitMenuData.currentTab;
					// Wraps to the right: tab 5 goes to 0.
					UnitMenuData.currentTab = ( UnitMenuData.currentTab + 1 ) % 6;
					bRefreshable = true;
					break;

				case -3:
				case 52:
					UnitMenuData.previousTab = UnitMenuData.currentTab;
					// Adding 5 modulo 6 steps left without a negative remainder: tab 0 goes to 5
					// and tab 3 to 2.
					UnitMenuData.currentTab = ( UnitMenuData.currentTab + 5 ) % 6;
					bRefreshable = true;
					break;

				default:
					break;
			}

			if( bRefreshable )
			{
				// Only the default branch exists, so every previous tab takes the same path: all
				// cursors are cleared, then the list for the new tab is set up.
				switch( UnitMenuData.previousTab )
				{
					default:
					{
						for( int i = 0; i < stateObj.gridCells.length; i++ )
						{
							for( int j = 0; j < stateObj.gridCells[i].length; j++ )
							{
								stateObj.gridCells[i][j] = 0;
							}
						}

						switch( UnitMenuData.currentTab )
						{
							// Equipment tab: 21 cells are visible (three rows of seven) out of 56
							// slots, and buildIndex(0, -1) rebuilds listedEquipment for the grid.
							case 1:
								stateObj.listCount = BattleScene.instance.equipCount;
								stateObj.equipList = BattleScene.instance.equipment;
								UnitMenuData.visibleRows = 21;
								UnitMenuData.listLength = 56;
								BattleScene.instance.buildIndex( 0, -1 );
								stateObj.resourceName = TextTable.instance.getText( 386 );
								break;

							case 2:
								// Items tab opens on kind 0, consumables. buildIndex(1, -1)
								// matches the kind+1 argument used when the kind changes later.
								stateObj.listCount = BattleScene.instance.consumableCount;
								stateObj.itemList = BattleScene.instance.consumables;
								UnitMenuData.visibleRows = 21;
								UnitMenuData.listLength = 56;
								BattleScene.instance.buildIndex( 1, -1 );
								stateObj.resourceName = TextTable.instance.getText( 387 );
								break;

							case 3:
								// entryCount 1 is list caseBuffer[0]*2+1 with caseBuffer[0] set to
								// 0 just below, the same formula depth 1 uses when it recomputes
								// the list.
								stateObj.entryCount = 1;
								stateObj.listCount = BattleScene.instance.skillGroupCounts[stateObj.entryCount];
								// caseBuffer holds one label index per skill button, or -1 when
								// the button is closed. Button 0 always gets label 0 and button 3
								// always label 4 here.
								stateObj.caseBuffer[0] = 0;
								stateObj.caseBuffer[3] = 4;

								// Button 1 opens once progress[10] is positive.
								if( BattleScene.instance.progress[10] > 0 )
								{
									stateObj.caseBuffer[1] = 1;
								} else
								{
									stateObj.caseBuffer[1] = -1;
								}

								if( BattleScene.instance.progress[10] > 1 )
								{
									// This slot is open only from a progress[10] of 2 upward. Its
									// value doubles as the label index.
									stateObj.caseBuffer[2] = ( byte ) BattleScene.instance.progress[10];
								} else
								{
									stateObj.caseBuffer[2] = -1;
								}
								break;

							case 4:
								// The quest list counts the taken quests plus currentMap extra
								// rows; drawQuestTab draws rows at or above questsTaken from
								// record 14.
								UnitMenuData.listLength = BattleScene.instance.questsTaken + BattleScene.instance.currentMap;
								// The header text is formatted from text 388 with the list length
								// and progress[8].
								stateObj.keyName = GraphicsHelper.formatString( TextTable.instance.getText( 388 ),
										new Integer( UnitMenuData.listLength ),
										new Integer( BattleScene.instance.progress[8] ),
										null,
										null,
										null );
								stateObj.resourceName = TextTable.instance.getText( 389 );
								break;

							default:
								break;
						}
						break;
					}
				}
			}

			stateObj = ( UnitMenuData ) this.target;
			bRefreshable = false;
		}

		// The per-tab code runs after the tab strip. A fire press at depth 0 therefore first
		// clears the cursor above and then raises the depth here.
		switch( UnitMenuData.currentTab )
		{
			case 0:
				// Tab 0 has two depths. 0 is the overview and 1 moves a four-row cursor (0..3)
				// used for raiseAttribute.
				if( UnitMenuData.menuDepth == 0 )
				{
					if( foldedKey == -5 )
					{
						UnitMenuData.menuDepth++;
					}
					break;
				}

				if( UnitMenuData.menuDepth == 1 )
				{
					switch( foldedKey )
					{
						case -7:
							UnitMenuData.menuDepth--;
							break;

						case -5:
							if( BattleScene.instance.progress[0] > 0 )
							{
								// raiseAttribute is only tried while progress[0] is positive. The
								// overview draws the same indicator under that same condition.
								BattleScene.instance.raiseAttribute( stateObj.gridCells[1][1], 1, 0 );
							}
							break;

						// -2 moves down and -1 moves up. The cursor stops at rows 0 and 3 instead
						// of wrapping, and drawTab draws its box 17 pixels lower per row.
						case -2:
							if( stateObj.gridCells[1][1] < 3 )
							{
								stateObj.gridCells[1][1]++;
							}
							break;

						case -1:
							if( stateObj.gridCells[1][1] > 0 )
							{
								stateObj.gridCells[1][1]--;
							}
							break;

						default:
							break;
					}
				}
				break;

			case 1:
				switch( UnitMenuData.menuDepth )
				{
					case 0:
						// Entering the grid sets bRefreshable, so the short info text for the cell
						// under the cursor is built at the end of this branch.
						if( foldedKey == -5 )
						{
							bRefreshable = true;
							UnitMenuData.menuDepth++;
						}
						break;

					case 1:
						switch( foldedKey )
						{
							case -7:
								// Leaving the grid replaces the info text with text 393 and clears
								// socketCount, so no socket sprites are drawn for it.
								stateObj.resourceName = TextTable.instance.getText( 393 );
								stateObj.socketCount = 0;
								UnitMenuData.menuDepth--;
								break;

							case -5:
							{
								// listedEquipment maps the cursor position to an equipment index. It is
								// rebuilt by buildIndex(0, -1) whenever the list changes.
								byte equipIndex = BattleScene.instance.listedEquipment[stateObj.gridCells[1][1]];

								// isChosen is true once the action list opened further down has
								// been answered; the chosen row is then acted on here. Without an
								// answer the code falls through and opens the list.
								if( PopupController.INSTANCE.isChosen( stateObj.currentPopup ) )
								{
									int result = PopupController.INSTANCE.getSelected( stateObj.currentPopup );

									// Items with a wornSlot above -1 are already worn. For
									// those, row 0 removes the item and row 1 shows details. For
									// the others, row 0 equips, row 1 shows details and row 2
									// releases one.
									if( BattleScene.instance.equipment[equipIndex].wornSlot > -1 )
									{
										if( result == 0 )
										{
											// The slot is checked with isFree on the item's
											// category; a false result shows text 390 instead of
											// changing the equipment.
											if( !BattleScene.instance.isFree( BattleScene.instance.equipment[equipIndex].category, 0 ) )
											{
												stateObj.title = TextTable.instance.getText( 390 );
												PopupController.INSTANCE.initPopup( stateObj.currentPopup, 1, stateObj.title, 1, 0 );
												// A blocked change shows a message and returns
												// early. The popup keeps its chosen flag until the
												// message is dismissed.
												return true;
											}

											BattleScene.instance.toggleEquip( equipIndex, BattleScene.instance.equipment[equipIndex].category, false );
											BattleScene.instance.refreshPendingRows( );
											BattleScene.instance.reloadCostume( BattleScene.instance.equipment[equipIndex].category );
											// The same sound cue follows every equip or unequip
											// that went through.
											SoundPlayer.instance.setVolumeLevel( 31010, 1 );
										} else if( result == 1 )
										{
											// Result 4 is an internal code, not a popup row. It
											// routes to the detail-page setup after the chosen
											// flag is cleared.
											result = 4;
											UnitMenuData.menuDepth++;
										}
									} else if( result == 0 )
									{
										if( !BattleScene.instance.isFree( BattleScene.instance.equipment[equipIndex].category, 0 ) )
										{
											stateObj.title = TextTable.instance.getText( 391 );
											PopupController.INSTANCE.initPopup( stateObj.currentPopup, 1, stateObj.title, 1, 0 );
											return true;
										}

										// Equipping is refused while the item's level is
										// above progress[9].
										if( BattleScene.instance.equipment[equipIndex].level > BattleScene.instance.progress[9] )
										{
											stateObj.title = TextTable.instance.getText( 392 );
											PopupController.INSTANCE.initPopup( stateObj.currentPopup, 1, stateObj.title, 1, 0 );
										} else
										{
											BattleScene.instance.toggleEquip( equipIndex, BattleScene.instance.equipment[equipIndex].category, true );
											BattleScene.instance.refreshPendingRows( );
											BattleScene.instance.reloadCostume( BattleScene.instance.equipment[equipIndex].category );
											SoundPlayer.instance.setVolumeLevel( 31010, 1 );
										}
									} else if( result == 1 )
									{
										result = 4;
										UnitMenuData.menuDepth++;
									} else if( result == 2 )
									{
										// Removes one of the item, then refreshes listCount and
										// listedEquipment so the grid matches the shorter list.
										BattleScene.instance.removeItem( equipIndex, BattleScene.instance.equipment[equipIndex].category, BattleScene.instance.equipment[equipIndex].kind, 1 );
										stateObj.listCount = BattleScene.instance.equipCount;
										BattleScene.instance.buildIndex( 0, -1 );
										bRefreshable = true;
									}

									stateObj = ( UnitMenuData ) this.target;
									// The chosen flag is cleared for every handled result, so the
									// same answer is not applied again on the next press.
									PopupController.INSTANCE.setChosen( stateObj.currentPopup, false );

									if( result == 4 )
									{
										// Result 4 opens the detail page at depth 2. pageCount
										// receives the page count from countPages, and page is
										// the shown page.
										stateObj.keyName = new String( BattleScene.instance.equipment[equipIndex].name );
										// buildLabel type 2 gives the long description. countPages
										// splits it into 138x120 pages and writes their start
										// offsets into pageStarts, which drawTab reads through
										// page.
										stateObj.resourceName = buildLabel( null, stateObj.resourceName, BattleScene.instance.equipment[equipIndex], 2 );
										stateObj.pageCount = TextRenderer.instance.countPages( stateObj.resourceName, 138, 120, stateObj.pageStarts );
										stateObj.page = 0;
									}
									break;
								}

								// listCount is the number of entries, so an index below it is a real
								// item. Fire on an empty cell opens no popup.
								if( stateObj.listCount > stateObj.gridCells[1][1] )
								{
									if( BattleScene.instance.equipment[equipIndex].wornSlot > -1 )
									{
										// Worn items get a two-row list with text base 54, the
										// others a three-row list with base 51. These row counts
										// match the result branches above. The popup is centred on
										// the screen.
										PopupController.INSTANCE.initListPopup( stateObj.currentPopup, 2, 54, WidgetRenderer.instance.width / 2, WidgetRenderer.instance.height / 2 );
									} else
									{
										PopupController.INSTANCE.initListPopup( stateObj.currentPopup, 3, 51, WidgetRenderer.instance.width / 2, WidgetRenderer.instance.height / 2 );
									}
								}
								break;
							}

							// Grid moves keep two cursors. [1][1] is the absolute index, [1][0] is
							// the cell inside the 21-cell window. When the window cell runs past
							// visibleRows-1 it drops by 7, so the window scrolls one row.
							// Example: index 20 in cell 20, right gives index 21, and cell 21
							// becomes 14.
							case -4:
								if( stateObj.gridCells[1][1] < UnitMenuData.listLength - 1 )
								{
									stateObj.gridCells[1][1]++;
									stateObj.gridCells[1][0]++;

									if( stateObj.gridCells[1][0] > UnitMenuData.visibleRows - 1 )
									{
										stateObj.gridCells[1][0] -= 7;
									}

									bRefreshable = true;
								}
								break;

							// Left mirrors right: when the window cell drops below 0 it gains 7,
							// so the window scrolls up one row. Example: index 14 in cell 0
							// becomes index 13 in cell 6.
							case -3:
								if( stateObj.gridCells[1][1] > 0 )
								{
									stateObj.gridCells[1][1]--;
									stateObj.gridCells[1][0]--;

									if( stateObj.gridCells[1][0] < 0 )
									{
										stateObj.gridCells[1][0] += 7;
									}

									bRefreshable = true;
								}
								break;

							case -2:
								// A row down needs 7 more entries inside listLength. The window cell
								// only moves while it is not already on the last row, otherwise
								// the window scrolls instead.
								if( stateObj.gridCells[1][1] < UnitMenuData.listLength - 7 )
								{
									stateObj.gridCells[1][1] += 7;

									// Example with listLength 56 and visibleRows 21: index 10 in
									// cell 10 goes to index 17 in cell 17. From there, index 24
									// keeps cell 17, so the window's first index moves from 0 to
									// 7.
									if( stateObj.gridCells[1][0] < UnitMenuData.visibleRows - 7 )
									{
										stateObj.gridCells[1][0] += 7;
									}

									bRefreshable = true;
								}
								break;

							// Up needs an index of 7 or more. The cell moves up only from the
							// second row or lower; on the top row the window scrolls instead.
							// Example: index 9 in cell 2 becomes index 2, still in cell 2, so the
							// first index drops from 7 to 0.
							case -1:
								if( stateObj.gridCells[1][1] > 6 )
								{
									stateObj.gridCells[1][1] -= 7;

									if( stateObj.gridCells[1][0] > 6 )
									{
										stateObj.gridCells[1][0] -= 7;
									}

									bRefreshable = true;
								}
								break;

							default:
								break;
						}
						break;

					case 2:
						// Fire or back closes the detail page. bRefreshable then rebuilds the
						// short info text for the same cell.
						if( foldedKey == -5 || foldedKey == -7 )
						{
							bRefreshable = true;
							UnitMenuData.menuDepth--;
						} else if( foldedKey == -1 )
						{
							// The page index is clamped to 0..pageCount-1. With pageCount 0 the upper
							// clamp gives -1, and the lower check does not run again after it.
							stateObj.page--;

							if( stateObj.page < 0 )
							{
								stateObj.page = 0;
							} else if( stateObj.page > stateObj.pageCount - 1 )
							{
								stateObj.page = stateObj.pageCount - 1;
							}
						} else if( foldedKey == -2 )
						{
							stateObj.page++;

							if( stateObj.page < 0 )
							{
								stateObj.page = 0;
							} else if( stateObj.page > stateObj.pageCount - 1 )
							{
								stateObj.page = stateObj.pageCount - 1;
							}
						}
						break;

					default:
						break;
				}

				// Runs after any move or return at depth 1 or deeper. A filled cell gets the type
				// 0 short text; an empty cell shows text 394 with no sockets.
				if( bRefreshable && UnitMenuData.menuDepth > 0 )
				{
					if( stateObj.listCount > stateObj.gridCells[1][1] )
					{
						stateObj.resourceName = buildLabel( null, stateObj.resourceName,
								BattleScene.instance.equipment[BattleScene.instance.listedEquipment[stateObj.gridCells[1][1]]], 0 );
					} else
					{
						stateObj.socketCount = 0;
						stateObj.resourceName = TextTable.instance.getText( 394 );
					}
				}
				break;

			case 2:
				switch( UnitMenuData.menuDepth )
				{
					case 0:
						if( foldedKey == -5 )
						{
							UnitMenuData.menuDepth++;
						}
						break;

					case 1:
						switch( foldedKey )
						{
							case -7:
								// Leaving depth 1 snaps the kind back to 0 when another kind was
								// shown. bOptionChanged then reloads the consumable list, so the
								// tab reopens on consumables.
								if( stateObj.gridCells[1][1] > 0 )
								{
									stateObj.gridCells[1][1] = 0;
									bOptionChanged = true;
								}

								UnitMenuData.menuDepth--;
								break;

							case -5:
								// Opens the item grid at depth 2. bRefreshable builds the name and
								// info text for the cell under the grid cursor.
								bRefreshable = true;
								UnitMenuData.menuDepth++;
								break;

							case -4:
								// Kinds run 0..2 without wrapping. [1][0] moves together with
								// [1][1], so drawTab highlights the matching label.
								if( stateObj.gridCells[1][1] < 2 )
								{
									stateObj.gridCells[1][1]++;
									stateObj.gridCells[1][0]++;
									bOptionChanged = true;
								}
								break;

							case -3:
								if( stateObj.gridCells[1][1] > 0 )
								{
									stateObj.gridCells[1][1]--;
									stateObj.gridCells[1][0]--;
									bOptionChanged = true;
								}
								break;

							default:
								break;
						}

						if( bOptionChanged )
						{
							// Changing the kind resets the grid cursor. Each kind swaps both
							// listCount and the itemList array, and buildIndex takes kind+1.
							stateObj.gridCells[2][1] = 0;
							stateObj.gridCells[2][0] = 0;

							if( stateObj.gridCells[1][1] == 0 )
							{
								stateObj.listCount = BattleScene.instance.consumableCount;
								stateObj.itemList = BattleScene.instance.consumables;
							} else if( stateObj.gridCells[1][1] == 1 )
							{
								stateObj.listCount = BattleScene.instance.materialCount;
								stateObj.itemList = BattleScene.instance.materials;
							} else if( stateObj.gridCells[1][1] == 2 )
							{
								stateObj.listCount = BattleScene.instance.questItemCount;
								stateObj.itemList = BattleScene.instance.questItems;
							}

							BattleScene.instance.buildIndex( stateObj.gridCells[1][1] + 1, -1 );
							stateObj.resourceName = TextTable.instance.getText( 395 );
							stateObj.socketCount = 0;
							bOptionChanged = false;
						}
						break;

					case 2:
						switch( foldedKey )
						{
							case -7:
								stateObj.resourceName = TextTable.instance.getText( 398 );
								UnitMenuData.menuDepth--;
								break;

							case -5:
							{
								// listedItems maps the grid position to an itemList index, and item.slot
								// selects its definition in itemDefs.
								byte itemIndex = BattleScene.instance.listedItems[stateObj.gridCells[2][1]];
								PositionRecord item = stateObj.itemList[itemIndex];
								ItemDef itemDef = BattleScene.instance.itemDefs[item.slot];

								// Popup code 0 is the action-list flow. Code 1 marks the
								// quick-slot picker opened from a type 4 item, whose answer is
								// handled further down.
								if( PopupController.INSTANCE.getCode( stateObj.currentPopup ) == 0 )
								{
									if( PopupController.INSTANCE.isChosen( stateObj.currentPopup ) )
									{
										int result = PopupController.INSTANCE.getSelected( stateObj.currentPopup );

										// itemDef.level decides the menu layout. The confirm popup
										// row counts further down must match the results read
										// here: level 1 has one row, level 2 two, levels 3 and 5
										// three, level 4 four.
										switch( itemDef.type )
										{
											// Type 1 has only a details row, so any answer opens
											// the detail page at depth 3.
											case 1:
												result = 4;
												UnitMenuData.menuDepth++;
												break;

											// Type 2: row 0 opens details and row 1 discards the
											// whole stack through result 5.
											case 2:
												if( result == 0 )
												{
													result = 4;
													UnitMenuData.menuDepth++;
													break;
												}

												if( result == 1 )
												{
													result = 5;
												}
												break;

											// Type 3: row 0 uses one unit, row 1 opens details and
											// row 2 discards the stack.
											case 3:
												if( result == 0 )
												{
													// A useBook result of 0 consumes one unit.
													// For kind 7 the data is saved and the item is
													// looked up again, because the save may change
													// itemList.
													if( BattleScene.instance.useBook( item.kind, 0, stateObj.title ) == 0 )
													{
														BattleScene.instance.removeItem( itemIndex, item.category, item.kind, 1 );

														if( item.kind == 7 )
														{
															BattleScene.instance.saveOrLoadData( BattleScene.instance.saveSlot, 0 );
															stateObj = ( UnitMenuData ) this.target;
															itemIndex = BattleScene.instance.listedItems[stateObj.gridCells[2][1]];
															item = stateObj.itemList[itemIndex];
															itemDef = BattleScene.instance.itemDefs[item.slot];
														}
													}

													// When the last unit is used the list shrinks.
													// listCount and the index are updated together.
													if( item.count == 0 )
													{
														bRefreshable = true;
														stateObj.listCount--;
														BattleScene.instance.buildIndex( 1, -1 );
													}

													// actionText is shown whatever useBook returned, so
													// a use that did not go through also reports through
													// the popup.
													stateObj.title = BattleScene.instance.actionText;
													PopupController.INSTANCE.initPopup( stateObj.currentPopup, 1, stateObj.title, 1, 0 );
													break;
												}

												if( result == 1 )
												{
													result = 4;
													UnitMenuData.menuDepth++;
													break;
												}

												if( result == 2 )
												{
													result = 5;
												}
												break;

											case 4:
												// During an online session, using an item of
												// category 21 becomes result 6, which shows text 397
												// instead of using it.
												if( OnlineSession.active && item.category == 21 && result == 0 )
												{
													result = 6;
												}

												if( result == 0 )
												{
													BattleScene.instance.removeItem( itemIndex, item.category, item.kind, 1 );
													BattleScene.instance.applyItemEffect( item.category, item.kind );

													// A positive nextMode set by the item effect closes
													// the menu at once. Example: nextMode 32 becomes 48,
													// so focus returns to the previous widget,
													// GameState.mode becomes 32, and false stops
													// processFrame.
													if( StateScript.nextMode > 0 )
													{
														stateObj.listCount--;
														BattleScene.instance.buildIndex( 1, -1 );
														StateScript.nextMode |= 0x10;
														applyExitFlags( StateScript.nextMode );
														StateScript.nextMode = 0;
														return false;
													}

													if( item.count == 0 )
													{
														bRefreshable = true;
														stateObj.listCount--;
														BattleScene.instance.buildIndex( 1, -1 );
													}
													break;
												}

												if( result == 1 )
												{
													// Row 1 opens the two-row quick-slot picker and sets
													// popup code 1, so the next fire press reaches the
													// binding branch below.
													PopupController.INSTANCE.setCode( stateObj.currentPopup, 1 );
													PopupController.INSTANCE.initListPopup( stateObj.currentPopup, 2, 68, WidgetRenderer.instance.width / 2, WidgetRenderer.instance.height / 2 );
													break;
												}

												if( result == 2 )
												{
													result = 4;
													UnitMenuData.menuDepth++;
													break;
												}

												if( result == 3 )
												{
													result = 5;
												}
												break;

											case 5:
												if( result == 0 )
												{
													stateObj.zoomLevel = item.kind;
													// Level 5 jumps straight to depth 4 and borrows the
													// equipment list (21 cells, 56 entries) to pick a
													// target. zoomLevel keeps the item kind for
													// useBook.
													UnitMenuData.menuDepth = 4;
													stateObj.listCount = BattleScene.instance.equipCount;
													stateObj.equipList = BattleScene.instance.equipment;
													UnitMenuData.visibleRows = 21;
													UnitMenuData.listLength = 56;
													BattleScene.instance.buildIndex( 0, -1 );
													bOptionChanged = true;
													stateObj.title = TextTable.instance.getText( 396 );
													PopupController.INSTANCE.initPopup( stateObj.currentPopup, 1, stateObj.title, 1, 0 );
													break;
												}

												if( result == 1 )
												{
													result = 4;
													UnitMenuData.menuDepth++;
													break;
												}

												if( result == 2 )
												{
													result = 5;
												}
												break;

											default:
												break;
										}

										// Results 4 to 6 are internal codes. 4 builds the type 3
										// description and splits it into 138x120 pages, 5 discards
										// the stack, and 6 shows a refusal message.
										if( result == 4 )
										{
											stateObj.resourceName = buildLabel( null, stateObj.resourceName, stateObj.itemList[itemIndex], 3 );
											stateObj.pageCount = TextRenderer.instance.countPages( stateObj.resourceName, 138, 120, stateObj.pageStarts );
											stateObj.page = 0;
										} else if( result == 5 )
										{
											// Passing item.count removes the whole stack, so
											// listCount drops by one, and the index is rebuilt for
											// the current kind (kind+1).
											BattleScene.instance.removeItem( itemIndex, item.category, item.kind, item.count );
											stateObj.listCount--;
											BattleScene.instance.buildIndex( stateObj.gridCells[1][1] + 1, -1 );
											bRefreshable = true;
										} else if( result == 6 )
										{
											PopupController.INSTANCE.setCode( stateObj.currentPopup, 0 );
											stateObj.title = TextTable.instance.getText( 397 );
											PopupController.INSTANCE.initPopup( stateObj.currentPopup, 1, stateObj.title, 1, 0 );
										}

										PopupController.INSTANCE.setChosen( stateObj.currentPopup, false );
										break;
									}

									// Only a filled cell opens the action list. The rows are 1, 2,
									// 3 and 4 by type, with types 3 and 5 sharing the three-row
									// list at text base 42.
									if( stateObj.listCount > stateObj.gridCells[2][1] )
									{
										switch( itemDef.type )
										{
											case 1:
												PopupController.INSTANCE.initListPopup( stateObj.currentPopup, 1, 58, WidgetRenderer.instance.width / 2, WidgetRenderer.instance.height / 2 );
												break;

											case 2:
												PopupController.INSTANCE.initListPopup( stateObj.currentPopup, 2, 58, WidgetRenderer.instance.width / 2, WidgetRenderer.instance.height / 2 );
												break;

											case 3:
											case 5:
												PopupController.INSTANCE.initListPopup( stateObj.currentPopup, 3, 42, WidgetRenderer.instance.width / 2, WidgetRenderer.instance.height / 2 );
												break;

											case 4:
												PopupController.INSTANCE.initListPopup( stateObj.currentPopup, 4, 56, WidgetRenderer.instance.width / 2, WidgetRenderer.instance.height / 2 );
												break;

											default:
												break;
										}
									}
									break;
								}

								// Code 1 waits for the picker's answer; a fire press before an
								// answer is chosen does nothing here.
								if( PopupController.INSTANCE.getCode( stateObj.currentPopup ) == 1 && PopupController.INSTANCE.isChosen( stateObj.currentPopup ) )
								{
									int result = PopupController.INSTANCE.getSelected( stateObj.currentPopup );
									PopupController.INSTANCE.setCode( stateObj.currentPopup, 0 );
									PopupController.INSTANCE.setChosen( stateObj.currentPopup, false );
									// The picker rows 0 and 1 become quick slots 3 and 4, the two
									// slots drawn on tab 2's header.
									result += 3;
									BattleScene.instance.bindItem( itemIndex, result );
									// Item categories start at 13, so category-13 indexes
									// itemIcons.
									copyIcon( stateObj.itemIcons[BattleScene.instance.quickSlots[result].category - 13],
											BattleScene.instance.iconCanvas,
											stateObj.itemList[itemIndex].spriteIndex,
											result );
									SoundPlayer.instance.setVolumeLevel( 31010, 1 );
									stateObj = ( UnitMenuData ) this.target;
								}
								break;
							}

							// The same two-cursor scrolling as the equipment grid, kept in row 2
							// of gridCells, with the same visibleRows and listLength.
							case -4:
								if( stateObj.gridCells[2][1] < UnitMenuData.listLength - 1 )
								{
									stateObj.gridCells[2][1]++;
									stateObj.gridCells[2][0]++;

									if( stateObj.gridCells[2][0] > UnitMenuData.visibleRows - 1 )
									{
										stateObj.gridCells[2][0] -= 7;
									}

									bRefreshable = true;
								}
								break;

							case -3:
								if( stateObj.gridCells[2][1] > 0 )
								{
									stateObj.gridCells[2][1]--;
									stateObj.gridCells[2][0]--;

									if( stateObj.gridCells[2][0] < 0 )
									{
										stateObj.gridCells[2][0] += 7;
									}

									bRefreshable = true;
								}
								break;

							case -2:
								if( stateObj.gridCells[2][1] < UnitMenuData.listLength - 7 )
								{
									stateObj.gridCells[2][1] += 7;

									if( stateObj.gridCells[2][0] < UnitMenuData.visibleRows - 7 )
									{
										stateObj.gridCells[2][0] += 7;
									}

									bRefreshable = true;
								}
								break;

							case -1:
								if( stateObj.gridCells[2][1] > 6 )
								{
									stateObj.gridCells[2][1] -= 7;

									if( stateObj.gridCells[2][0] > 6 )
									{
										stateObj.gridCells[2][0] -= 7;
									}

									bRefreshable = true;
								}
								break;

							default:
								break;
						}
						break;

					case 3:
						// Item detail page at depth 3. Up and down page through the text; fire or
						// back returns to the grid and rebuilds its text.
						if( foldedKey == -5 || foldedKey == -7 )
						{
							bRefreshable = true;
							UnitMenuData.menuDepth--;
						} else if( foldedKey == -1 )
						{
							stateObj.page--;

							if( stateObj.page < 0 )
							{
								stateObj.page = 0;
							} else if( stateObj.page > stateObj.pageCount - 1 )
							{
								stateObj.page = stateObj.pageCount - 1;
							}
						} else if( foldedKey == -2 )
						{
							stateObj.page++;

							if( stateObj.page < 0 )
							{
								stateObj.page = 0;
							} else if( stateObj.page > stateObj.pageCount - 1 )
							{
								stateObj.page = stateObj.pageCount - 1;
							}
						}
						break;

					case 4:
						switch( foldedKey )
						{
							case -7:
								stateObj.listCount = BattleScene.instance.consumableCount;
								// Leaving depth 4 returns to the item grid at depth 2. The list is
								// restored to consumableCount and the target cursor is cleared.
								stateObj.gridCells[4][0] = 0;
								stateObj.gridCells[4][1] = 0;
								UnitMenuData.menuDepth = 2;
								bRefreshable = true;
								break;

							case -5:
								// useBook is called with the stored kind and the chosen
								// equipment. 0 uses one unit, 1 and 2 show failure texts, others the
								// book's own text (BattleScene.actionText).
								switch( BattleScene.instance.useBook( stateObj.zoomLevel, BattleScene.instance.listedEquipment[stateObj.gridCells[4][1]], stateObj.title ) )
								{
									case 0:
									{
										// The consumed item is found through the item grid cursor
										// [2][1], which stays where it was while the target cursor
										// in row 4 moves.
										byte itemIndex = BattleScene.instance.listedItems[stateObj.gridCells[2][1]];
										PositionRecord item = stateObj.itemList[itemIndex];
										BattleScene.instance.removeItem( itemIndex, item.category, item.kind, 1 );

										if( item.count == 0 )
										{
											stateObj.listCount--;
											BattleScene.instance.buildIndex( 1, -1 );
										}

										stateObj.title = BattleScene.instance.actionText;
										PopupController.INSTANCE.initPopup( stateObj.currentPopup, 1, stateObj.title, 1, 0 );
										break;
									}

									case 1:
										stateObj.title = TextTable.instance.getText( 399 );
										PopupController.INSTANCE.initPopup( stateObj.currentPopup, 1, stateObj.title, 1, 0 );
										break;

									case 2:
										stateObj.title = TextTable.instance.getText( 400 );
										PopupController.INSTANCE.initPopup( stateObj.currentPopup, 1, stateObj.title, 1, 0 );
										break;

									default:
										stateObj.title = BattleScene.instance.actionText;
										PopupController.INSTANCE.initPopup( stateObj.currentPopup, 1, stateObj.title, 1, 0 );
										break;
								}

								// Whatever useBook returns, the screen goes back to depth 2 with
								// listCount set to consumableCount and the target cursor cleared.
								stateObj.listCount = BattleScene.instance.consumableCount;
								stateObj.gridCells[4][0] = 0;
								stateObj.gridCells[4][1] = 0;
								UnitMenuData.menuDepth = 2;
								bRefreshable = true;
								break;

							// Target moves set bOptionChanged, which rebuilds the equipment text
							// below rather than the item text.
							case -4:
								if( stateObj.gridCells[4][1] < UnitMenuData.listLength - 1 )
								{
									stateObj.gridCells[4][1]++;
									stateObj.gridCells[4][0]++;

									if( stateObj.gridCells[4][0] > UnitMenuData.visibleRows - 1 )
									{
										stateObj.gridCells[4][0] -= 7;
									}

									bOptionChanged = true;
								}
								break;

							case -3:
								if( stateObj.gridCells[4][1] > 0 )
								{
									stateObj.gridCells[4][1]--;
									stateObj.gridCells[4][0]--;

									if( stateObj.gridCells[4][0] < 0 )
									{
										stateObj.gridCells[4][0] += 7;
									}

									bOptionChanged = true;
								}
								break;

							case -2:
								if( stateObj.gridCells[4][1] < UnitMenuData.listLength - 7 )
								{
									stateObj.gridCells[4][1] += 7;

									if( stateObj.gridCells[4][0] < UnitMenuData.visibleRows - 7 )
									{
										stateObj.gridCells[4][0] += 7;
									}

									bOptionChanged = true;
								}
								break;

							case -1:
								if( stateObj.gridCells[4][1] > 6 )
								{
									stateObj.gridCells[4][1] -= 7;

									if( stateObj.gridCells[4][0] > 6 )
									{
										stateObj.gridCells[4][0] -= 7;
									}

									bOptionChanged = true;
								}
								break;

							default:
								break;
						}
						break;

					default:
						break;
				}

				if( bOptionChanged )
				{
					// Builds the type 0 equipment text for the target under the depth-4 cursor, or
					// clears the text and sockets when that cell is empty.
					if( stateObj.listCount > stateObj.gridCells[4][1] )
					{
						stateObj.resourceName = buildLabel( null, stateObj.resourceName,
								BattleScene.instance.equipment[BattleScene.instance.listedEquipment[stateObj.gridCells[4][1]]], 0 );
					} else
					{
						stateObj.socketCount = 0;
						stateObj.resourceName = "";
					}
				}

				if( bRefreshable )
				{
					// Rebuilds the name and the type 1 text for the item under the grid cursor.
					// The break skips the empty-cell clear that follows.
					if( stateObj.listCount > stateObj.gridCells[2][1] )
					{
						stateObj.keyName = BattleScene.instance.getItemName( stateObj.itemList[BattleScene.instance.listedItems[stateObj.gridCells[2][1]]].category,
								stateObj.itemList[BattleScene.instance.listedItems[stateObj.gridCells[2][1]]].kind );
						stateObj.resourceName = buildLabel( null, stateObj.resourceName,
								stateObj.itemList[BattleScene.instance.listedItems[stateObj.gridCells[2][1]]], 1 );
						break;
					}

					stateObj.resourceName = "";
				}
				break;

			case 3:
				switch( UnitMenuData.menuDepth )
				{
					case 0:
						if( foldedKey == -5 )
						{
							UnitMenuData.menuDepth++;
						}
						break;

					case 1:
						switch( foldedKey )
						{
							// Back resets the button cursor to 0; bRefreshable then recomputes the
							// list for button 0.
							case -7:
								bRefreshable = true;
								stateObj.gridCells[1][1] = 0;
								stateObj.gridCells[1][0] = 0;
								UnitMenuData.menuDepth--;
								break;

							case -5:
								// Fire enters the two sub-buttons only on an open button
								// (caseBuffer not -1), starting on sub-button 0.
								if( stateObj.caseBuffer[stateObj.gridCells[1][1]] > -1 )
								{
									stateObj.gridCells[2][1] = 0;
									stateObj.gridCells[2][0] = 0;
									UnitMenuData.menuDepth++;
								}
								break;

							case -4:
								// Buttons run 0..3 without wrapping; [1][0] follows [1][1] for the
								// highlight in drawTab.
								if( stateObj.gridCells[1][1] < 3 )
								{
									bRefreshable = true;
									stateObj.gridCells[1][1]++;
									stateObj.gridCells[1][0]++;
								}
								break;

							case -3:
								if( stateObj.gridCells[1][1] > 0 )
								{
									bRefreshable = true;
									stateObj.gridCells[1][1]--;
									stateObj.gridCells[1][0]--;
								}
								break;

							default:
								break;
						}

						if( bRefreshable )
						{
							// A closed button shows no list: listCount becomes 0 and entryCount is
							// just the button index. An open one uses list caseBuffer*2+1.
							// Example: caseBuffer 2 gives list 5.
							if( stateObj.caseBuffer[stateObj.gridCells[1][1]] == -1 )
							{
								stateObj.entryCount = stateObj.gridCells[1][1];
								stateObj.listCount = 0;
							} else
							{
								stateObj.entryCount = stateObj.caseBuffer[stateObj.gridCells[1][1]] * 2 + 1;
								stateObj.listCount = BattleScene.instance.skillGroupCounts[stateObj.entryCount];
							}
						}
						break;

					case 2:
						switch( foldedKey )
						{
							case -7:
								bRefreshable = true;
								stateObj.gridCells[2][1] = 0;
								stateObj.gridCells[2][0] = 0;
								UnitMenuData.menuDepth--;
								break;

							case -5:
								if( stateObj.listCount > 0 )
								{
									// The skill list shows five rows, and its length is the
									// entry count of the chosen list.
									UnitMenuData.visibleRows = 5;
									UnitMenuData.listLength = stateObj.listCount;
									UnitMenuData.menuDepth++;
								}
								break;

							case -4:
								// Right picks sub-button 1 and left sub-button 0; there are only
								// two, so no bounds check is needed.
								stateObj.gridCells[2][1] = 1;
								stateObj.gridCells[2][0] = 1;
								bRefreshable = true;
								break;

							case -3:
								stateObj.gridCells[2][1] = 0;
								stateObj.gridCells[2][0] = 0;
								bRefreshable = true;
								break;

							default:
								break;
						}

						if( bRefreshable )
						{
							if( stateObj.caseBuffer[stateObj.gridCells[1][1]] == -1 )
							{
								stateObj.entryCount = stateObj.gridCells[1][1];
								stateObj.listCount = 0;
							} else
							{
								// (button+1)&1 turns button 0 into 1 and button 1 into 0. This
								// must match the skillsByGroup row used on fire.
								stateObj.entryCount = stateObj.caseBuffer[stateObj.gridCells[1][1]] * 2 + ( ( stateObj.gridCells[2][1] + 1 ) & 1 );
								// Example: caseBuffer 2 gives entryCount 5 with sub-button 0 and 4
								// with sub-button 1.
								stateObj.listCount = BattleScene.instance.skillGroupCounts[stateObj.entryCount];
							}
						}
						break;

					case 3:
						switch( foldedKey )
						{
							case -7:
								// Back clears the skill cursor, so the next opening starts at the
								// top of the list.
								stateObj.gridCells[3][1] = 0;
								stateObj.gridCells[3][0] = 0;
								UnitMenuData.menuDepth--;
								break;

							case -5:
							{
								// Same row formula as entryCount: caseBuffer*2 plus the button
								// parity. Column [3][1] is the chosen skill.
								byte skillIndex = BattleScene.instance.skillsByGroup[( stateObj.caseBuffer[stateObj.gridCells[1][1]] << 1 ) + ( ( stateObj.gridCells[2][1] + 1 ) & 1 )][stateObj.gridCells[3][1]];
								int firstTextId = 64;
								// rowActions maps popup rows to actions, because rows 0 and 1 are
								// optional. Each present optional row also moves the first row's
								// text id back: 1 for row 0, 3 for row 1.
								int[] rowActions = new int[3];
								int rowCount = 0;

								if( PopupController.INSTANCE.getCode( stateObj.currentPopup ) == 0 )
								{
									if( BattleScene.instance.progress[2] > 0 )
									{
										// Example: with progress[2] positive and sub-button 0, the
										// rows are actions 0, 1 and 2 at text base 60. With
										// neither, one row (action 2) remains at base 64.
										firstTextId--;
										rowActions[rowCount++] = 0;
									}

									if( stateObj.gridCells[2][1] == 0 )
									{
										firstTextId -= 3;
										rowActions[rowCount++] = 1;
									}

									rowActions[rowCount++] = 2;

									if( PopupController.INSTANCE.isChosen( stateObj.currentPopup ) )
									{
										int result = PopupController.INSTANCE.getSelected( stateObj.currentPopup );

										// getSelected is a row number and is translated through
										// rowActions. Reading it directly would hit the wrong action
										// whenever an optional row is missing.
										if( rowActions[result] == 0 )
										{
											if( BattleScene.instance.progress[2] > 0 )
											{
												BattleScene.instance.raiseSkill( skillIndex );
											}
										} else if( rowActions[result] == 1 )
										{
											// The assign row opens the three-row quick-slot picker
											// and sets code 1; its answer is handled by the code-1
											// branch below.
											PopupController.INSTANCE.setCode( stateObj.currentPopup, 1 );
											PopupController.INSTANCE.initListPopup( stateObj.currentPopup, 3, 65, WidgetRenderer.instance.width / 2, WidgetRenderer.instance.height / 2 );
										} else if( rowActions[result] == 2 )
										{
											// The details row loads the skill's name and the
											// string at its id plus 225 from musicData; depth 4
											// then shows them.
											stateObj.keyName = BattleScene.instance.skills[skillIndex].name;
											stateObj.resourceName = Common.getStringFromBankA( BattleScene.instance.musicData, BattleScene.instance.skills[skillIndex].id + 225 );
											UnitMenuData.menuDepth++;
										}

										PopupController.INSTANCE.setChosen( stateObj.currentPopup, false );
										break;
									}

									// Without a pending answer, the list is opened with the rows
									// built above.
									PopupController.INSTANCE.initListPopup( stateObj.currentPopup, rowCount, firstTextId, WidgetRenderer.instance.width / 2, WidgetRenderer.instance.height / 2 );
									break;
								}

								if( PopupController.INSTANCE.getCode( stateObj.currentPopup ) == 1 && PopupController.INSTANCE.isChosen( stateObj.currentPopup ) )
								{
									int result = PopupController.INSTANCE.getSelected( stateObj.currentPopup );

									// If the chosen quick slot is taken, the picker is dropped
									// and a message is shown. The popup code goes back to 0.
									if( !BattleScene.instance.isFree( skillIndex, BattleScene.instance.quickSlots[result].slot ) )
									{
										PopupController.INSTANCE.setCode( stateObj.currentPopup, 0 );
										stateObj.title = TextTable.instance.getText( 401 );
										PopupController.INSTANCE.initPopup( stateObj.currentPopup, 1, stateObj.title, 1, 0 );
										return true;
									}

									PopupController.INSTANCE.setCode( stateObj.currentPopup, 0 );
									PopupController.INSTANCE.setChosen( stateObj.currentPopup, false );
									// getSelected is used as the quick slot directly, so the three
									// picker rows become slots 0 to 2, the skill slots that tab 3
									// draws.
									BattleScene.instance.bindSkill( skillIndex, result );
									// The icon column is the skill index minus the category
									// start in groupFirstSkill.
									copyIcon( stateObj.skillIcons[BattleScene.instance.quickSlots[result].category],
											BattleScene.instance.iconCanvas,
											skillIndex - BattleScene.instance.groupFirstSkill[BattleScene.instance.quickSlots[result].category],
											result );
									SoundPlayer.instance.setVolumeLevel( 31010, 1 );
								}
								break;
							}

							case -2:
								// The screen row stops at 4 (five visible rows) while the index
								// keeps moving, so the list scrolls under a fixed highlight.
								if( stateObj.gridCells[3][1] < UnitMenuData.listLength - 1 )
								{
									stateObj.gridCells[3][1]++;

									if( stateObj.gridCells[3][0] < 4 )
									{
										stateObj.gridCells[3][0]++;
									}
								}
								break;

							case -1:
								if( stateObj.gridCells[3][1] > 0 )
								{
									stateObj.gridCells[3][1]--;

									if( stateObj.gridCells[3][0] > 0 )
									{
										stateObj.gridCells[3][0]--;
									}
								}
								break;

							default:
								break;
						}
						break;

					case 4:
						// Fire or back returns to the skill list; no text is rebuilt.
						if( foldedKey == -5 || foldedKey == -7 )
						{
							UnitMenuData.menuDepth--;
						}
						break;

					default:
						break;
				}
				break;

			case 4:
				switch( UnitMenuData.menuDepth )
				{
					case 0:
						// Entering the list sets bRefreshable, which restores four visible rows
						// and the quest count at the end of this tab.
						if( foldedKey == -5 )
						{
							bRefreshable = true;
							UnitMenuData.menuDepth++;
						}
						break;

					case 1:
						switch( foldedKey )
						{
							case -7:
								UnitMenuData.menuDepth--;
								break;

							case -5:
								// Indexes at or above questsTaken refer to the extra record 14. It
								// has a fixed name and one action button.
								if( stateObj.gridCells[1][1] < UnitMenuData.listLength )
								{
									if( stateObj.gridCells[1][1] < BattleScene.instance.questsTaken )
									{
										// zoomLevel keeps the quest index, and drawQuestTab reads
										// it to draw the detail icon.
										stateObj.zoomLevel = stateObj.gridCells[1][1];
										QuestRecord quest = BattleScene.instance.questRecords[stateObj.zoomLevel];
										stateObj.keyName = GameMap.instance.npcKinds[quest.giverKind].name;
										// visibleRows here is the number of buttons on the detail
										// page, 4 minus the quest state. It is then copied into
										// listLength.
										UnitMenuData.visibleRows = 4 - BattleScene.instance.questStates[quest.id];
									} else
									{
										stateObj.zoomLevel = 14;
										stateObj.keyName = "네트웍퀘스트";
										UnitMenuData.visibleRows = 1;
									}

									// The task text is split into pages of 138x102; 102 is the
									// 112-pixel text box in drawQuestTab minus its 10 pixels of
									// margin.
									stateObj.resourceName = BattleScene.instance.buildTaskText( stateObj.resourceName, stateObj.zoomLevel );
									stateObj.pageCount = TextRenderer.instance.countPages( stateObj.resourceName, 138, 102, stateObj.pageStarts );
									stateObj.page = 0;
									stateObj.gridCells[2][1] = 0;
									stateObj.gridCells[2][0] = 0;
									UnitMenuData.listLength = UnitMenuData.visibleRows;
									UnitMenuData.menuDepth++;
								}
								break;

							case -2:
								// The screen row stops at 3 (four visible rows) while the index
								// keeps moving, so the list scrolls.
								if( stateObj.gridCells[1][1] < UnitMenuData.listLength - 1 )
								{
									stateObj.gridCells[1][1]++;

									if( stateObj.gridCells[1][0] < 3 )
									{
										stateObj.gridCells[1][0]++;
									}
								}
								break;

							case -1:
								if( stateObj.gridCells[1][1] > 0 )
								{
									stateObj.gridCells[1][1]--;

									if( stateObj.gridCells[1][0] > 0 )
									{
										stateObj.gridCells[1][0]--;
									}
								}
								break;

							default:
								break;
						}
						break;

					case 2:
						switch( foldedKey )
						{
							case -7:
								bRefreshable = true;
								UnitMenuData.menuDepth--;
								break;

							case -5:
							{
								// Button 0 closes the detail page; only the other button reaches
								// the abandon flow.
								if( stateObj.gridCells[2][1] == 0 )
								{
									bRefreshable = true;
									UnitMenuData.menuDepth--;
									break;
								}

								QuestRecord quest = BattleScene.instance.questRecords[stateObj.gridCells[1][1]];
								QuestDetails questData = quest.details;

								// A quest whose icon is 0 cannot be abandoned. Only a message is
								// shown.
								if( quest.icon == 0 )
								{
									stateObj.title = TextTable.instance.getText( 403 );
									PopupController.INSTANCE.initPopup( stateObj.currentPopup, 1, stateObj.title, 1, 0 );
									return true;
								}

								if( PopupController.INSTANCE.isChosen( stateObj.currentPopup ) )
								{
									if( PopupController.INSTANCE.getSelected( stateObj.currentPopup ) == 0 )
									{
										stateObj.title = TextTable.instance.getText( 404 );
										PopupController.INSTANCE.initPopup( stateObj.currentPopup, 1, stateObj.title, 1, 3 );
										// Sets the quest state to 0, then clears the targetMapA
										// and targetMapB entries of every goal whose id is above
										// 42, indexing them from 43.
										BattleScene.instance.questStates[quest.id] = 0;

										for( int i = 0; i < questData.goalCount; i++ )
										{
											ConfigRow goal = questData.goals[i];

											if( goal.id > 42 )
											{
												BattleScene.instance.targetMapA[goal.id - 43][goal.level] = -1;
												BattleScene.instance.targetMapB[goal.id - 43][goal.level] = -1;
											}
										}

										// close the gap left by the removed quest
										if( BattleScene.instance.questsTaken - stateObj.gridCells[1][1] > 0 )
										{
											// Shifts later quests left over the removed one. The
											// copy must happen before questsTaken is decremented.
											for( int i = stateObj.gridCells[1][1]; i < BattleScene.instance.questsTaken - 1; i++ )
											{
												BattleScene.instance.questRecords[i] = BattleScene.instance.questRecords[i + 1].copy( );
											}
										}

										BattleScene.instance.questsTaken--;

										if( BattleScene.instance.currentSound != null )
										{
											BattleScene.instance.addItem( BattleScene.instance.currentSound );
										}

										// The index is lowered only when the window is scrolled
										// (index above screen row). The screen row stays put, so
										// the window moves up one row for the shorter list.
										if( stateObj.gridCells[1][1] > stateObj.gridCells[1][0] )
										{
											stateObj.gridCells[1][1]--;
										}

										bRefreshable = true;
										UnitMenuData.menuDepth--;
										break;
									}

									// Any answer other than row 0 only clears the choice and keeps
									// the detail page open.
									PopupController.INSTANCE.setChosen( stateObj.currentPopup, false );
									return true;
								}

								// The first fire press opens the two-row confirm. The answer is
								// read on the next press through the isChosen branch above.
								stateObj.title = TextTable.instance.getText( 405 );
								PopupController.INSTANCE.initPopup( stateObj.currentPopup, 2, stateObj.title, 2, 1 );
								return true;
							}

							case -4:
								// The second button exists only when the detail page has more than
								// one button, as set from the quest state.
								if( UnitMenuData.listLength > 1 )
								{
									stateObj.gridCells[2][1] = 1;
									stateObj.gridCells[2][0] = 1;
								}
								break;

							case -3:
								stateObj.gridCells[2][1] = 0;
								stateObj.gridCells[2][0] = 0;
								break;

							case -2:
								// The page only moves while it stays inside 0..pageCount-1, so no
								// clamp is needed afterwards.
								if( stateObj.page < stateObj.pageCount - 1 )
								{
									stateObj.page++;
								}
								break;

							case -1:
								if( stateObj.page > 0 )
								{
									stateObj.page--;
								}
								break;

							default:
								break;
						}

						if( UnitMenuData.menuDepth < 2 )
						{
							// After the detail page has closed, the header is rebuilt from text
							// 406 with the new quest count.
							stateObj.keyName = GraphicsHelper.formatString( TextTable.instance.getText( 406 ),
									new Integer( BattleScene.instance.questsTaken + BattleScene.instance.currentMap ),
									new Integer( BattleScene.instance.progress[8] ), null, null, null );
						}
						break;

					default:
						break;
				}

				if( bRefreshable )
				{
					// Back at the list, visibleRows returns to 4 and listLength to the quest
					// count, replacing the button count used by the detail page.
					UnitMenuData.visibleRows = 4;
					UnitMenuData.listLength = BattleScene.instance.questsTaken + BattleScene.instance.currentMap;
				}
				break;

			case 5:
				switch( UnitMenuData.menuDepth )
				{
					case 0:
						if( foldedKey == -5 )
						{
							UnitMenuData.menuDepth++;
						}
						break;

					case 1:
						switch( foldedKey )
						{
							case -7:
								stateObj.gridCells[1][1] = 0;
								UnitMenuData.menuDepth--;
								break;

							case -5:
							case 53:
								// Six entries in the system tab. 0 saves, 1 is the speed and sound
								// settings, 2 opens the mini-map, 3 is help, 4 returns to the main
								// menu and 5 is the mall.
								switch( stateObj.gridCells[1][1] )
								{
									case 0:
										// Save is a two-step popup: the first press opens a
										// two-row confirm with text 409. After an answer, row 0
										// saves unless an online session is active, and row 1 only
										// clears the choice.
										if( PopupController.INSTANCE.isChosen( stateObj.currentPopup ) )
										{
											int result = PopupController.INSTANCE.getSelected( stateObj.currentPopup );
											PopupController.INSTANCE.setCode( stateObj.currentPopup, 0 );

											if( result == 0 )
											{
												if( OnlineSession.active )
												{
													stateObj.title = TextTable.instance.getText( 407 );
													PopupController.INSTANCE.initPopup( stateObj.currentPopup, 1, stateObj.title, 1, 0 );
													return true;
												}

												BattleScene.instance.saveOrLoadData( BattleScene.instance.saveSlot, 0 );
												stateObj.title = TextTable.instance.getText( 408 );
												PopupController.INSTANCE.initPopup( stateObj.currentPopup, 1, stateObj.title, 1, 0 );
												break;
											}

											if( result == 1 )
											{
												PopupController.INSTANCE.setChosen( stateObj.currentPopup, false );
											}
											break;
										}

										stateObj.title = TextTable.instance.getText( 409 );
										PopupController.INSTANCE.initPopup( stateObj.currentPopup, 2, stateObj.title, 2, 1 );
										break;

									case 1:
										// Opening the settings disables sound and stops all
										// playback first.
										SoundPlayer.soundEnabled = false;
										SoundPlayer.instance.stopAll( );
										UnitMenuData.menuDepth++;
										break;

									case 2:
										// The mini-map screen replaces activeWidget directly and is
										// readied at once, without going through applyExitFlags.
										AbstractWidget.activeWidget = StateFactory.instance.createWorldMapState( );
										AbstractWidget.activeWidget.init( );
										break;

									case 3:
										// Help starts at the group list (delay 0) with two groups,
										// matching the two group labels drawSystemTab shows.
										stateObj.delay = 0;
										stateObj.yOffset = 0;
										UnitMenuData.listLength = 2;
										UnitMenuData.menuDepth++;
										break;

									case 4:
										UnitMenuData.menuDepth++;
										break;

									case 5:
										UnitMenuData.menuDepth++;
										break;

									default:
										break;
								}
								break;

							case -2:
							case 56:
								System.out.println( new StringBuffer( )
										.append( "unitData.nMenuCursor[1][gh2Graphics.CURSOR_VALUE]====555555555555555========" )
										.append( stateObj.gridCells[1][1] ).toString( ) );
								// Wraps through the six entries; adding 5 modulo 6 steps up, so
								// entry 0 goes to 5.
								stateObj.gridCells[1][1] = ( stateObj.gridCells[1][1] + 1 ) % 6;
								break;

							case -1:
							case 50:
								System.out.println( new StringBuffer( )
										.append( "unitData.nMenuCursor[1][gh2Graphics.CURSOR_VALUE]=====================" )
										.append( stateObj.gridCells[1][1] ).toString( ) );
								stateObj.gridCells[1][1] = ( stateObj.gridCells[1][1] + 5 ) % 6;
								break;

							default:
								break;
						}
						break;

					case 2:
						if( stateObj.gridCells[1][1] == 4 )
						{
							switch( foldedKey )
							{
								case -7:
									UnitMenuData.menuDepth--;
									stateObj.gridCells[2][1] = 0;
									confirmIndex = 0;
									break;

								case -5:
								case 53:
									// confirmIndex 0 is yes. The game is reset and flags 48 (0x30)
									// give focus back and leave GameState.mode at 32. The statics are
									// reset, and false stops further processing.
									if( confirmIndex == 0 )
									{
										GameCanvas.instance.resetGame( );
										StateScript.nextMode = 48;
										applyExitFlags( StateScript.nextMode );
										StateScript.nextMode = 0;
										UnitMenuData.frameCount = 0;
										UnitMenuData.LAST_CHAR = 0;
										UnitMenuData.previousTab = 0;
										UnitMenuData.currentTab = 0;
										UnitMenuData.menuDepth = 0;
										UnitMenuData.visibleRows = 4;
										UnitMenuData.listLength = 4;
										return false;
									}

									if( confirmIndex == 1 )
									{
										UnitMenuData.menuDepth--;
										stateObj.gridCells[2][1] = 0;
										confirmIndex = 0;
									}
									break;

								case -4:
								case 54:
									// Right moves to no and left back to yes, each clamped.
									confirmIndex++;

									if( confirmIndex > 1 )
									{
										confirmIndex = 1;
									}
									break;

								case -3:
								case 52:
									confirmIndex--;

									if( confirmIndex < 0 )
									{
										confirmIndex = 0;
									}
									break;

								default:
									break;
							}
							break;
						}

						if( stateObj.gridCells[1][1] == 5 )
						{
							switch( foldedKey )
							{
								case -7:
									UnitMenuData.menuDepth--;
									stateObj.gridCells[2][1] = 0;
									confirmIndex = 0;
									break;

								case -5:
								case 53:
									// Stores a new BattleScene in nextState and sets a launch mode
									// from selectedMode: 0 gives launchMode 1 with
									// inSpecialScreen, 1 gives launchMode 3 with inCutscene. The
									// menu stays at depth 2.
									nextState = new BattleScene( );

									if( App_Start.instance.selectedMode == 0 )
									{
										App_Start.instance.launchMode = 1;
										ModeFlags.inSpecialScreen = true;
										System.out.println( "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa" );
										break;
									}

									if( App_Start.instance.selectedMode == 1 )
									{
										App_Start.instance.launchMode = 3;
										ModeFlags.inCutscene = true;
										System.out.println( "bbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbb" );
									}
									break;

								case -2:
								case 56:
									// selectedMode is clamped to 0..1; drawSystemTab moves its box
									// 20 pixels per step.
									App_Start.instance.selectedMode++;

									if( App_Start.instance.selectedMode > 1 )
									{
										App_Start.instance.selectedMode = 1;
									}
									break;

								case -1:
								case 50:
									App_Start.instance.selectedMode--;

									if( App_Start.instance.selectedMode < 0 )
									{
										App_Start.instance.selectedMode = 0;
									}
									break;

								default:
									break;
							}
							break;
						}

						if( stateObj.gridCells[1][1] == 1 )
						{
							switch( foldedKey )
							{
								case -7:
									// Leaving the settings saves them with saveSystem(1) and
									// resets the settings cursor.
									BattleScene.instance.saveSystem( 1 );
									stateObj.gridCells[2][1] = 0;
									UnitMenuData.menuDepth--;
									break;

								case -4:
								case 54:
									if( stateObj.gridCells[2][1] == 0 )
									{
										// The first setting steps by 50 within 0..200 and wraps at
										// either end. The slider draws (200-frameDelay)/200 of its
										// width.
										AbstractWidget.frameDelay -= 50;

										if( AbstractWidget.frameDelay < 0 )
										{
											AbstractWidget.frameDelay = 200;
										}
										break;
									}

									if( stateObj.gridCells[2][1] == 1 )
									{
										// After a volume change, soundLevel mirrors the new
										// volume, with 0 meaning muted. A sample is played only
										// when audible.
										SoundPlayer.instance.changeVolume( 1 );

										if( SoundPlayer.instance.getVolume( ) == 0 )
										{
											BattleScene.instance.soundLevel = 0;
										} else
										{
											SoundPlayer.instance.resetState( );
											BattleScene.instance.soundLevel = SoundPlayer.instance.getVolume( );
										}

										if( BattleScene.instance.soundLevel > 0 )
										{
											SoundPlayer.instance.setVolumeLevel( 31009, 1 );
										}
										break;
									}

									if( stateObj.gridCells[2][1] == 2 )
									{
										// This row toggles a value between 0 and 1 and passes it
										// to setLoop; turning it on also calls setPosX(3).
										AbstractWidget.elseFlag = ( AbstractWidget.elseFlag + 1 ) % 2;
										SoundPlayer.instance.setLoop( AbstractWidget.elseFlag );

										if( AbstractWidget.elseFlag == 1 )
										{
											SoundPlayer.instance.setPosX( 3 );
										}
									}
									break;

								case -3:
								case 52:
									if( stateObj.gridCells[2][1] == 0 )
									{
										AbstractWidget.frameDelay += 50;

										if( AbstractWidget.frameDelay > 200 )
										{
											AbstractWidget.frameDelay = 0;
										}
										break;
									}

									if( stateObj.gridCells[2][1] == 1 )
									{
										SoundPlayer.instance.changeVolume( -1 );

										if( SoundPlayer.instance.getVolume( ) == 0 )
										{
											BattleScene.instance.soundLevel = 0;
										} else
										{
											SoundPlayer.instance.resetState( );
											BattleScene.instance.soundLevel = SoundPlayer.instance.getVolume( );
										}

										if( BattleScene.instance.soundLevel > 0 )
										{
											SoundPlayer.instance.setVolumeLevel( 31009, 1 );
										}
										break;
									}

									if( stateObj.gridCells[2][1] == 2 )
									{
										AbstractWidget.elseFlag = ( AbstractWidget.elseFlag + 1 ) % 2;
										SoundPlayer.instance.setLoop( AbstractWidget.elseFlag );

										if( AbstractWidget.elseFlag == 1 )
										{
											SoundPlayer.instance.setPosX( 3 );
										}
									}
									break;

								case -2:
								case 56:
									// Up and down both flip between the two rows, since (row+1)%2
									// moves 0 to 1 and 1 to 0.
									stateObj.gridCells[2][1] = ( stateObj.gridCells[2][1] + 1 ) % 2;
									break;

								case -1:
								case 50:
									stateObj.gridCells[2][1] = ( stateObj.gridCells[2][1] + 1 ) % 2;
									break;

								default:
									break;
							}
							break;
						}

						if( stateObj.gridCells[1][1] == 3 )
						{
							// Help has its own three-level state in delay: 0 is the group list, 1
							// the topic list and 2 the text pages. It switches on the raw key, so
							// the cases list the digit codes next to the direction codes.
							switch( stateObj.delay )
							{
								case 0:
									switch( key )
									{
										case -7:
											stateObj.gridCells[2][1] = 0;
											UnitMenuData.menuDepth--;
											break;

										case -5:
										case 53:
											if( stateObj.gridCells[2][1] == 0 )
											{
												// Each group maps to a first topic index (yOffset)
												// and a topic count (listLength). Example: group 3
												// covers topics 9..11.
												stateObj.yOffset = 0;
												UnitMenuData.listLength = 1;
											} else if( stateObj.gridCells[2][1] == 1 )
											{
												stateObj.yOffset = 1;
												UnitMenuData.listLength = 4;
											} else if( stateObj.gridCells[2][1] == 2 )
											{
												stateObj.yOffset = 5;
												UnitMenuData.listLength = 4;
											} else if( stateObj.gridCells[2][1] == 3 )
											{
												stateObj.yOffset = 9;
												UnitMenuData.listLength = 3;
											} else if( stateObj.gridCells[2][1] == 4 )
											{
												stateObj.yOffset = 12;
												UnitMenuData.listLength = 4;
											} else if( stateObj.gridCells[2][1] == 5 )
											{
												stateObj.yOffset = 12;
												UnitMenuData.listLength = 4;
											}

											stateObj.delay++;
											stateObj.gridCells[3][1] = 0;
											break;

										case -2:
										case 56:
											stateObj.gridCells[2][1] = ( stateObj.gridCells[2][1] + 1 ) % UnitMenuData.listLength;
											break;

										case -1:
										case 50:
											// Adding listLength-1 steps back without a negative
											// remainder, so with 4 topics 0 goes to 3.
											stateObj.gridCells[2][1] = ( stateObj.gridCells[2][1] + UnitMenuData.listLength - 1 ) % UnitMenuData.listLength;
											break;

										default:
											break;
									}
									break;

								case 1:
									switch( key )
									{
										case -7:
											stateObj.gridCells[3][1] = 0;
											UnitMenuData.listLength = 2;
											stateObj.delay--;
											break;

										case -5:
										case 53:
											// The topic text id is 17 past the group's first topic
											// plus the topic cursor. Example: group 1, topic 2
											// reads string 20. yOffset now holds this absolute id,
											// and the back path at delay 2 restores the group
											// start.
											stateObj.yOffset = 17 + stateObj.yOffset + stateObj.gridCells[3][1];
											stateObj.resourceName = BattleScene.instance.getString( stateObj.yOffset, 4 );
											// Pages of 148x104 match the text box drawSystemTab
											// uses: 156-8 wide and 124-20 high.
											stateObj.pageCount = TextRenderer.instance.countPages( stateObj.resourceName, 148, 104, stateObj.pageStarts );
											stateObj.page = 0;
											stateObj.delay++;
											break;

										case -2:
										case 56:
											stateObj.gridCells[3][1] = ( stateObj.gridCells[3][1] + 1 ) % UnitMenuData.listLength;
											break;

										case -1:
										case 50:
											stateObj.gridCells[3][1] = ( stateObj.gridCells[3][1] + UnitMenuData.listLength - 1 ) % UnitMenuData.listLength;
											break;

										default:
											break;
									}
									break;

								case 2:
									switch( key )
									{
										case -7:
											// Going back restores the group's topic count, because
											// listLength was only changed by opening the group.
											if( stateObj.gridCells[2][1] == 0 )
											{
												stateObj.yOffset = 0;
												UnitMenuData.listLength = 1;
											} else if( stateObj.gridCells[2][1] == 1 )
											{
												stateObj.yOffset = 1;
												UnitMenuData.listLength = 4;
											} else if( stateObj.gridCells[2][1] == 2 )
											{
												stateObj.yOffset = 5;
												UnitMenuData.listLength = 4;
											} else if( stateObj.gridCells[2][1] == 3 )
											{
												stateObj.yOffset = 9;
												UnitMenuData.listLength = 3;
											} else if( stateObj.gridCells[2][1] == 4 )
											{
												stateObj.yOffset = 12;
												UnitMenuData.listLength = 4;
											} else if( stateObj.gridCells[2][1] == 5 )
											{
												stateObj.yOffset = 12;
												UnitMenuData.listLength = 4;
											}

											stateObj.delay--;
											break;

										case -4:
										case 54:
											// Right and left page the help text, with the page
											// clamped to 0..pageCount-1.
											stateObj.page++;

											if( stateObj.page < 0 )
											{
												stateObj.page = 0;
											} else if( stateObj.page > stateObj.pageCount - 1 )
											{
												stateObj.page = stateObj.pageCount - 1;
											}
											break;

										case -3:
										case 52:
											stateObj.page--;

											if( stateObj.page < 0 )
											{
												stateObj.page = 0;
											} else if( stateObj.page > stateObj.pageCount - 1 )
											{
												stateObj.page = stateObj.pageCount - 1;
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
						break;

					default:
						break;
				}
				break;

			default:
				break;
		}

		return true;
	}

	void processKeyRelease( int key )
	{
	}

	/**
	 * Drains at most one latched press and one latched release per frame. The popup sees the press
	 * first, and when it consumes it processKey does not run. A false from processKey means
	 * control was handed away, so release handling is skipped.
	 */
	void processFrame( )
	{
		UnitMenuData stateObj = ( UnitMenuData ) this.target;
		System.out.println( "Status_onProcess()" );

		if( stateObj.voidFlag )
		{
			// The latch is cleared before handling, so the next onKey can latch a new key whatever
			// path is taken below.
			stateObj.voidFlag = false;

			if( PopupController.INSTANCE.handleKey( stateObj.currentPopup, stateObj.queuedKey ) )
			{
				return;
			}

			if( !processKey( stateObj.queuedKey ) )
			{
				return;
			}
		}

		// Reloads the target, since the press handling above may have replaced what it refers to.
		stateObj = ( UnitMenuData ) this.target;

		if( stateObj.enabled )
		{
			stateObj.enabled = false;
			// processKeyRelease has an empty body, so this only clears the release latch.
			processKeyRelease( stateObj.queuedKey );
		}
	}

	/**
	 * Runs every frame. The focused widget is updated and drawn under the panel, then the popup is
	 * painted on top. frameCount counts frames.
	 */
	void drawScreen( )
	{
		UnitMenuData stateObj = ( UnitMenuData ) this.target;
		drawCentredPanel( );
		PopupController.INSTANCE.paintPopup( stateObj.currentPopup );
		UnitMenuData.frameCount++;
	}

	void onSuspend( )
	{
	}

	void onRestore( )
	{
	}

	/**
	 * Bit 0x10 is stripped before the value goes to GameState.mode. Example: 48 (0x30) restores
	 * focus and sets GameState.mode to 32.
	 */
	void applyExitFlags( int flags )
	{
		// bit 0x10 hands control back to the focused widget
		if( ( flags & 0x10 ) > 0 )
		{
			AbstractWidget.activeWidget = AbstractWidget.previousWidget;
			// Masking with 0xef clears bit 0x10 and every bit above 0xff. Example: 0x130 becomes
			// 0x20.
			flags &= 0xef;
		}

		GameState.mode = flags;
	}

	/**
	 * Every command falls to the default and is ignored.
	 */
	void onCommand( int command )
	{
		switch( command )
		{
			default:
				return;
		}
	}

	/**
	 * Loads menu bank 27500 and its images, then the frame sets: 4 button frames from id 19500, 10
	 * skill sheets from 19600, 27 item sheets from 19610 and 13 equipment sheets from 19640. Each
	 * palette background is drawn before its group loads.
	 */
	void loadResources( )
	{
		WidgetRenderer.instance.drawBackground( WidgetRenderer.instance.palettes[2] );
		( ( UnitMenuData ) target ).menuBank = SceneLoader.instance.loadBank( 27500 );
		( ( UnitMenuData ) target ).menuImages = SceneLoader.instance.loadImages( ( ( UnitMenuData ) target ).menuBank );

		for( int i = 0; i < 4; i++ )
		{
			( ( UnitMenuData ) target ).buttonFrames[i] = ImageLoader.instance.loadFrameById( 19500 + i );
		}

		WidgetRenderer.instance.drawBackground( WidgetRenderer.instance.palettes[8] );

		for( int i = 0; i < 10; i++ )
		{
			( ( UnitMenuData ) target ).skillIcons[i] = ImageLoader.instance.loadFrameById( 19600 + i );
		}

		// Item sheets are indexed elsewhere by category minus 13, which covers categories 13
		// through 39.
		for( int i = 0; i < 27; i++ )
		{
			( ( UnitMenuData ) target ).itemIcons[i] = ImageLoader.instance.loadFrameById( 19610 + i );
		}

		for( int i = 0; i < 13; i++ )
		{
			( ( UnitMenuData ) target ).equipIcons[i] = ImageLoader.instance.loadFrameById( 19640 + i );
		}
	}

	/**
	 * Frees what loadResources loaded, with the same loop counts; a count changed in one must be
	 * changed in the other.
	 */
	void unloadResources( )
	{
		SceneLoader.instance.clearImages( ( ( UnitMenuData ) target ).menuBank, ( ( UnitMenuData ) target ).menuImages );
		SceneLoader.instance.unloadBank( ( ( UnitMenuData ) target ).menuBank );

		for( int i = 0; i < 4; i++ )
		{
			ImageLoader.instance.clearFrame( ( ( UnitMenuData ) target ).buttonFrames[i] );
		}

		for( int i = 0; i < 10; i++ )
		{
			ImageLoader.instance.clearFrame( ( ( UnitMenuData ) target ).skillIcons[i] );
		}

		for( int i = 0; i < 27; i++ )
		{
			ImageLoader.instance.clearFrame( ( ( UnitMenuData ) target ).itemIcons[i] );
		}

		for( int i = 0; i < 13; i++ )
		{
			ImageLoader.instance.clearFrame( ( ( UnitMenuData ) target ).equipIcons[i] );
		}
	}

	/**
	 * Centres the 170x186 panel horizontally and vertically inside the area below topInset.
	 * Example: a 240x320 screen with topInset 20 gives x 35 and y 20+(320-186-20)/2 = 77.
	 */
	void drawCentredPanel( )
	{
		int panelWidth = 170;
		int panelHeight = 186;
		int posx = ( WidgetRenderer.instance.width - panelWidth ) / 2;
		int posy = ( WidgetRenderer.instance.height - panelHeight - WidgetRenderer.instance.topInset ) / 2 + WidgetRenderer.instance.topInset;
		// The previous widget is drawn first, so the menu panel covers it.
		AbstractWidget.previousWidget.render( );
		drawPanel( posx, posy, UnitMenuData.currentTab );
	}

	/**
	 * Draws a gauge that fills from the right plus a current/max label above its right end. The
	 * fill width scales currentValue into width-4 pixels, so maxValue must be non-zero. Example:
	 * 50 of 200 in an 83-wide gauge fills 50*79/200 = 19 pixels.
	 */
	void drawGauge( Item font, int posx, int posy, int width, int height, int rgb1, int rgb2, int currentValue, int maxValue )
	{
		int fillWidth = currentValue * ( width - 4 ) / maxValue;
		String currentStr = new StringBuffer( ).append( "" ).append( currentValue ).toString( );
		String maxStr = new StringBuffer( ).append( "" ).append( maxValue ).toString( );
		int digitCount = maxStr.length( );
		// The number box grows by 8 pixels per digit of maxValue: a three-digit maximum gives 9+24
		// = 33.
		int numberBoxWidth = 9 + 8 * digitCount;
		WidgetRenderer.instance.drawFramedPanel( posx, posy, width, height, 16777215 );
		WidgetRenderer.instance.setPenColor( 184, 220, 217 );
		WidgetRenderer.instance.fillBox( WidgetRenderer.instance.targetGraphics, posx + 2, posy + 1, posx + width - 4, posy + 1 );
		WidgetRenderer.instance.fillBox( WidgetRenderer.instance.targetGraphics, posx + 1, posy + 2, posx + 1, posy + 2 );
		WidgetRenderer.instance.setPenRgb( rgb2 );
		// Each fill rectangle starts fillWidth pixels left of the right edge, so the bar grows
		// leftwards; the darker pair is drawn one pixel lower than the brighter pair.
		WidgetRenderer.instance.drawBorderRect( WidgetRenderer.instance.targetGraphics, posx + 3 + width - fillWidth - 4, posy + 2, fillWidth, 3 );
		WidgetRenderer.instance.drawBorderRect( WidgetRenderer.instance.targetGraphics, posx + 2 + width - fillWidth - 4, posy + 3, fillWidth, 3 );
		WidgetRenderer.instance.setPenRgb( rgb1 );
		WidgetRenderer.instance.drawBorderRect( WidgetRenderer.instance.targetGraphics, posx + 2 + width - fillWidth - 4, posy + 1, fillWidth, 3 );
		WidgetRenderer.instance.drawBorderRect( WidgetRenderer.instance.targetGraphics, posx + 1 + width - fillWidth - 4, posy + 2, fillWidth, 3 );
		WidgetRenderer.instance.drawFramedPanel( posx + width - numberBoxWidth - 2, posy - 5, numberBoxWidth, 7, 0 );
		int numberX = posx + width - numberBoxWidth;
		WidgetRenderer.instance.drawNumberText( font, currentStr, numberX, posy - 4, 0, 0 );
		// The slash sits 4 pixels per digit of maxStr after the number start, plus 1, and the
		// maximum follows 5 pixels after it.
		int slashX = numberX + digitCount * 4 + 1;
		WidgetRenderer.instance.drawNumberText( font, "/", slashX, posy - 4, 0, 0 );
		WidgetRenderer.instance.drawNumberText( font, maxStr, slashX + 5, posy - 4, 0, 0 );
	}

	/**
	 * Draws a black trough, a red fill and a grey outline with single-pixel corner dots inside the
	 * rounded frame.
	 */
	void drawProgressGauge( int posx, int posy, int width, int height, int param_5, int param_6, int currentValue, int maxValue )
	{
		// Example: width 50 at 30 of 60 fills (48*30)/60 = 24 pixels; maxValue must be non-zero.
		int fillWidth = ( width - 2 ) * currentValue / maxValue;
		WidgetRenderer.instance.setPenRgb( 0 );
		WidgetRenderer.instance.drawBorderRect( WidgetRenderer.instance.targetGraphics, posx + 1, posy + 1, width - 2, height - 2 );
		WidgetRenderer.instance.setPenRgb( 16711680 );
		WidgetRenderer.instance.drawBorderRect( WidgetRenderer.instance.targetGraphics, posx + 1, posy + 1, fillWidth, height - 2 );
		WidgetRenderer.instance.setPenRgb( 11184810 );
		WidgetRenderer.instance.drawBorderRect( WidgetRenderer.instance.targetGraphics, posx + 1, posy, width - 2, 1 );
		WidgetRenderer.instance.drawBorderRect( WidgetRenderer.instance.targetGraphics, posx + 1, posy + height - 1, width - 2, 1 );
		WidgetRenderer.instance.drawBorderRect( WidgetRenderer.instance.targetGraphics, posx, posy + 1, 1, height - 2 );
		WidgetRenderer.instance.drawBorderRect( WidgetRenderer.instance.targetGraphics, posx + width - 1, posy + 1, 1, height - 2 );
		WidgetRenderer.instance.drawBorderRect( WidgetRenderer.instance.targetGraphics, posx + 1, posy + 1, 1, 1 );
		WidgetRenderer.instance.drawBorderRect( WidgetRenderer.instance.targetGraphics, posx + 1, posy + height - 2, 1, 1 );
		WidgetRenderer.instance.drawBorderRect( WidgetRenderer.instance.targetGraphics, posx + width - 2, posy + 1, 1, 1 );
		WidgetRenderer.instance.drawBorderRect( WidgetRenderer.instance.targetGraphics, posx + width - 2, posy + height - 2, 1, 1 );
	}

	/**
	 * Draws the panel for one tab: body fill, highlighted tab cell, the tab strip from
	 * buttonFrames[0], white and black borders, the tab body through drawTab, and last the icon of
	 * the active tab on top of everything.
	 */
	void drawPanel( int posx, int posy, int tab )
	{
		Common.graphics.setColor( 16711680 );
		Graphics g = Common.graphics;
		// The fixed label is anchored at its bottom-right corner: 0x20 is Graphics.BOTTOM and 8 is
		// Graphics.RIGHT.
		g.drawString( "返回", 237, 278, 0x20 | 8 );
		GraphicsHelper.setSoftKeyLabels( TextTable.instance.getText( 2 ), null );
		int panelWidth = 170;
		int panelHeight = 186;
		int posInnerX = posx + 2;
		int posInnerY = posy + 2;
		int bodyX = posx + 2;
		int bodyY = posy + 20;
		// The body is the panel less a 2-pixel border on each side and starts 20 pixels down,
		// below the tab strip.
		int bodyWidth = panelWidth - 4;
		int bodyHeight = panelHeight - 22;
		UnitMenuData stateObj = ( UnitMenuData ) this.target;
		Item tabImage = stateObj.buttonFrames[0];

		// 画栏底图
		WidgetRenderer.instance.fillClippedRect( bodyX, bodyY, bodyWidth, bodyHeight, stateObj.panelColor, 4 );
		// Each tab is 28 pixels wide, so the highlight sits at 28*tab.
		WidgetRenderer.instance.fillClippedRect( posInnerX + 28 * tab, posInnerY, 26, 18, stateObj.panelColor, 4 );

		// 画 标签图标
		WidgetRenderer.instance.drawScaledIcon( 0, WidgetRenderer.instance.bufferGraphics, 169, 0, 30, 20,
				tabImage.image, tabImage.width, posx + 28 * tab, posy, 0 );
		// Tabs left of the current one: the first 28*tab pixels of the strip, 15 pixels high. Tab
		// 0 draws nothing here.
		WidgetRenderer.instance.drawScaledIcon( 0, WidgetRenderer.instance.bufferGraphics, 0, 0, 28 * tab, 15,
				tabImage.image, tabImage.width, posx, posy + 5, 0 );
		// The tabs after the current one are copied from the strip in one piece: 5-tab tabs,
		// starting one tab to the right.
		WidgetRenderer.instance.drawScaledIcon( 0, WidgetRenderer.instance.bufferGraphics, 1 + 28 * ( tab + 1 ), 0, 28 * ( 5 - tab ), 15,
				tabImage.image, tabImage.width, posInnerX + 28 * ( tab + 1 ), posy + 5, 0 );

		// 画 边框
		WidgetRenderer.instance.setPenColor( 255, 255, 255 );
		WidgetRenderer.instance.drawHorizontalLine( WidgetRenderer.instance.targetGraphics, bodyX, posy + panelHeight - 2, bodyWidth );
		WidgetRenderer.instance.drawVerticalLine( WidgetRenderer.instance.targetGraphics, bodyX - 1, bodyY - 1, bodyHeight + 2 );
		WidgetRenderer.instance.drawVerticalLine( WidgetRenderer.instance.targetGraphics, bodyX + bodyWidth, bodyY - 1, bodyHeight + 2 );
		WidgetRenderer.instance.setPenColor( 0, 0, 0 );
		WidgetRenderer.instance.drawHorizontalLine( WidgetRenderer.instance.targetGraphics, bodyX - 1, posy + panelHeight - 1, bodyWidth + 2 );
		WidgetRenderer.instance.drawVerticalLine( WidgetRenderer.instance.targetGraphics, bodyX - 2, bodyY - 2, bodyHeight + 4 );
		WidgetRenderer.instance.drawVerticalLine( WidgetRenderer.instance.targetGraphics, bodyX + bodyWidth + 1, bodyY - 2, bodyHeight + 4 );

		// drawTab receives the origin of a 156x154 area centred in the body. Example: a 166x164
		// body gives offsets of 5 and 5.
		drawTab( bodyX + ( bodyWidth - 156 ) / 2, bodyY + ( bodyHeight - 154 ) / 2, tab );

		if( UnitMenuData.menuDepth == 0 )
		{
		}

		// The active tab's 25x15 icon is taken from column 25*tab of the strip's second row (y 15)
		// and drawn last so it sits above the highlight.
		WidgetRenderer.instance.drawScaledIcon( 0, WidgetRenderer.instance.bufferGraphics, 25 * tab, 15, 25, 15,
				tabImage.image, tabImage.width, posInnerX + 1 + 28 * tab, posInnerY + 1, 0 );
	}

	/**
	 * Draws the body of one tab. Tabs 4 and 5 are handed to drawQuestTab and drawSystemTab.
	 * maxPageHeight is set to 4 before any text is drawn.
	 */
	void drawTab( int left, int top, int tab )
	{
		UnitMenuData stateObj = ( UnitMenuData ) this.target;
		TextRenderer.instance.maxPageHeight = 4;
		System.out.println( new StringBuffer( ).append( "npart ===============" ).append( tab ).toString( ) );

		if( tab == 0 )
		{
			int boxWidth = 156;
			int upperHeight = 57;
			WidgetRenderer.instance.drawButtonFrame( stateObj.buttonFrames[3], left, top, boxWidth, upperHeight + 75, 3 );

			// 画 NPC 头像
			ItemRecord portraitFrame = ItemRecord.parse( BattleScene.instance.playerBank,
					Link.parse( BattleScene.instance.playerBank, CharacterStats.parse( BattleScene.instance.playerBank, 0 ).animTable ).offset
					+ AbstractWidget.tickCounter % 8 * 8 );
			// The portrait frame cycles through eight animation steps: tickCounter%8 picks an
			// 8-byte record after the offset of the character's animation table.
			BattleScene.instance.drawItemSprite( BattleScene.instance.playerBank, BattleScene.instance.playerImages,
					portraitFrame.frame + BattleScene.instance.difficulty2, left + 26, top + 44 - WidgetRenderer.instance.topInset );

			int labelX = 38;
			int labelY = 11;
			int labelWidth = 24;
			int labelHeight = 11;
			// Each label is a 24x11 cell cut from menuImages[2] by clipping. The image is shifted
			// left by 24 per cell, so cell n starts at x-24*n. The clip is reset to the full
			// 240x320 screen after each one.
			WidgetRenderer.instance.bufferGraphics.setClip( left + labelX, top + labelY - 2, labelWidth, labelHeight );
			WidgetRenderer.instance.bufferGraphics.drawImage( stateObj.menuImages[2].image, left + labelX, top + labelY - 2, 0 );
			WidgetRenderer.instance.bufferGraphics.setClip( 0, 0, 240, 320 );
			WidgetRenderer.instance.bufferGraphics.setClip( left + labelX, top + labelY * 2, labelWidth, labelHeight );
			WidgetRenderer.instance.bufferGraphics.drawImage( stateObj.menuImages[2].image, left + labelX - labelWidth, top + labelY * 2, 0 );
			WidgetRenderer.instance.bufferGraphics.setClip( 0, 0, 240, 320 );
			WidgetRenderer.instance.bufferGraphics.setClip( left + labelX, top + labelY * 3 + 3, labelWidth, labelHeight );
			WidgetRenderer.instance.bufferGraphics.drawImage( stateObj.menuImages[2].image, left + labelX - labelWidth * 2, top + labelY * 3 + 3, 0 );
			WidgetRenderer.instance.bufferGraphics.setClip( 0, 0, 240, 320 );

			// 画 槽
			int gaugeX = left + 64;
			int gaugeY = top + 11;
			// Three gauges 14 pixels apart, each 83 wide: stats[17] of stats[13], stats[18] of
			// stats[14], and progress[4] of progress[5]. Each maximum must be non-zero, since
			// drawGauge divides by it.
			drawGauge( stateObj.buttonFrames[2], gaugeX, gaugeY, 83, 7, WidgetRenderer.instance.packRgb( 255, 0, 0 ),
					WidgetRenderer.instance.packRgb( 117, 11, 19 ), BattleScene.instance.stats[17], BattleScene.instance.stats[13] );
			gaugeY += 14;
			drawGauge( stateObj.buttonFrames[2], gaugeX, gaugeY, 83, 7, WidgetRenderer.instance.packRgb( 42, 140, 230 ),
					WidgetRenderer.instance.packRgb( 8, 85, 158 ), BattleScene.instance.stats[18], BattleScene.instance.stats[14] );
			gaugeY += 14;
			drawGauge( stateObj.buttonFrames[2], gaugeX, gaugeY, 83, 7, WidgetRenderer.instance.packRgb( 239, 222, 61 ),
					WidgetRenderer.instance.packRgb( 141, 106, 20 ), BattleScene.instance.progress[4], BattleScene.instance.progress[5] );

			int lowerY = top + ( upperHeight + 3 );
			int lowerHeight = 72;
			int rowX = left + 7;
			int rowY = lowerY + 7;

			if( UnitMenuData.menuDepth > 0 )
			{
				// The cursor box moves 17 pixels per row, matching the 0..3 range of the tab 0
				// cursor. The extra marker appears under the same progress[0] condition as
				// raiseAttribute.
				WidgetRenderer.instance.drawRoundedBox( rowX, rowY + stateObj.gridCells[1][1] * 17 - 12, 55, 14 );

				if( BattleScene.instance.progress[0] > 0 )
				{
					SceneLoader.instance.drawSprites( stateObj.menuBank, stateObj.menuImages, 23, rowX + 56,
							rowY + stateObj.gridCells[1][1] * 17 + 3 - 11, 0 );
				}
			}

			WidgetRenderer.instance.drawPanelEdges( left + 76, lowerY + 5 - 15, 74, 75, 0, 4 );

			labelX = 13;
			WidgetRenderer.instance.bufferGraphics.setClip( left + labelX, lowerY + labelY - 15, labelWidth, labelHeight );
			// The lower labels continue the strip at cells 3 to 6, each drawn by shifting the
			// image left by 24 pixels per cell.
			WidgetRenderer.instance.bufferGraphics.drawImage( stateObj.menuImages[2].image, left + labelX - labelWidth * 3, lowerY + labelY - 15, 0 );
			WidgetRenderer.instance.bufferGraphics.setClip( 0, 0, 240, 320 );
			WidgetRenderer.instance.bufferGraphics.setClip( left + labelX, lowerY + labelY * 2 - 9, labelWidth, labelHeight );
			WidgetRenderer.instance.bufferGraphics.drawImage( stateObj.menuImages[2].image, left + labelX - labelWidth * 4, lowerY + labelY * 2 - 9, 0 );
			WidgetRenderer.instance.bufferGraphics.setClip( 0, 0, 240, 320 );
			WidgetRenderer.instance.bufferGraphics.setClip( left + labelX, lowerY + labelY * 3 - 3, labelWidth, labelHeight );
			WidgetRenderer.instance.bufferGraphics.drawImage( stateObj.menuImages[2].image, left + labelX - labelWidth * 5, lowerY + labelY * 3 - 3, 0 );
			WidgetRenderer.instance.bufferGraphics.setClip( 0, 0, 240, 320 );
			WidgetRenderer.instance.bufferGraphics.setClip( left + labelX, lowerY + labelY * 4 + 3, labelWidth, labelHeight );
			WidgetRenderer.instance.bufferGraphics.drawImage( stateObj.menuImages[2].image, left + labelX - labelWidth * 6, lowerY + labelY * 4 + 3, 0 );
			WidgetRenderer.instance.bufferGraphics.setClip( 0, 0, 240, 320 );

			int bonusLabelX = 78;
			int bonusLabelY = 13;
			WidgetRenderer.instance.bufferGraphics.setClip( left + bonusLabelX, lowerY + bonusLabelY - 22, labelWidth, labelHeight );
			WidgetRenderer.instance.bufferGraphics.drawImage( stateObj.menuImages[2].image, left + bonusLabelX - labelWidth * 9, lowerY + bonusLabelY - 22, 0 );
			WidgetRenderer.instance.bufferGraphics.setClip( 0, 0, 240, 320 );
			WidgetRenderer.instance.bufferGraphics.setClip( left + bonusLabelX, lowerY + bonusLabelY * 2 - 23, labelWidth, labelHeight );
			WidgetRenderer.instance.bufferGraphics.drawImage( stateObj.menuImages[2].image, left + bonusLabelX - labelWidth * 10, lowerY + bonusLabelY * 2 - 23, 0 );
			WidgetRenderer.instance.bufferGraphics.setClip( 0, 0, 240, 320 );
			WidgetRenderer.instance.bufferGraphics.setClip( left + bonusLabelX, lowerY + bonusLabelY * 3 - 24, labelWidth, labelHeight );
			WidgetRenderer.instance.bufferGraphics.drawImage( stateObj.menuImages[2].image, left + bonusLabelX - labelWidth * 11, lowerY + bonusLabelY * 3 - 24, 0 );
			WidgetRenderer.instance.bufferGraphics.setClip( 0, 0, 240, 320 );
			WidgetRenderer.instance.bufferGraphics.setClip( left + bonusLabelX, lowerY + bonusLabelY * 4 - 25, labelWidth, labelHeight );
			WidgetRenderer.instance.bufferGraphics.drawImage( stateObj.menuImages[2].image, left + bonusLabelX - labelWidth * 12, lowerY + bonusLabelY * 4 - 25, 0 );
			WidgetRenderer.instance.bufferGraphics.setClip( 0, 0, 240, 320 );
			WidgetRenderer.instance.bufferGraphics.setClip( left + bonusLabelX, lowerY + bonusLabelY * 5 - 26, labelWidth, labelHeight );
			WidgetRenderer.instance.bufferGraphics.drawImage( stateObj.menuImages[2].image, left + bonusLabelX - labelWidth * 13, lowerY + bonusLabelY * 5 - 26, 0 );
			WidgetRenderer.instance.bufferGraphics.setClip( 0, 0, 240, 320 );
			WidgetRenderer.instance.bufferGraphics.setClip( left + bonusLabelX, lowerY + bonusLabelY * 6 - 27, labelWidth, labelHeight );
			WidgetRenderer.instance.bufferGraphics.drawImage( stateObj.menuImages[2].image, left + bonusLabelX - labelWidth * 14, lowerY + bonusLabelY * 6 - 27, 0 );
			WidgetRenderer.instance.bufferGraphics.setClip( 0, 0, 240, 320 );

			int statX = left + 54;
			int statY = lowerY + 10;

			// Four base values, stats[0] to stats[3], drawn as four zero-padded digits 17 pixels
			// apart.
			for( int i = 0; i < 4; i++ )
			{
				String digits = GraphicsHelper.formatString( "%04d", new Integer( BattleScene.instance.stats[i] ), null, null, null, null );
				WidgetRenderer.instance.drawNumberText( stateObj.buttonFrames[2], digits, statX, statY + i * 17 - 10, 1, 3 );
			}

			int bonusX = left + 122;
			int bonusY = lowerY + 9 - 13;

			// Six derived values from stats[4] to stats[9]. The shown number is baseStats plus a
			// bonus, which simplifies to stats[4+i], plus stats[37] for rows 0 and 4 and plus
			// stats[66] for row 3. Example: row 3 with stats[7] 50 and stats[66] 5 shows 0055.
			for( int i = 0; i < 6; i++ )
			{
				int bonus;

				if( i != 0 && i != 4 )
				{
					if( i == 3 )
					{
						bonus = BattleScene.instance.stats[4 + i] - BattleScene.instance.baseStats[4 + i] + BattleScene.instance.stats[66];
					} else
					{
						bonus = BattleScene.instance.stats[4 + i] - BattleScene.instance.baseStats[4 + i];
					}
				} else
				{
					bonus = BattleScene.instance.stats[4 + i] - BattleScene.instance.baseStats[4 + i] + BattleScene.instance.stats[37];
				}

				String digits = GraphicsHelper.formatString( "%04d", new Integer( BattleScene.instance.baseStats[4 + i] + bonus ), null, null, null, null );
				WidgetRenderer.instance.drawNumberText( stateObj.buttonFrames[2], digits, bonusX, bonusY + i * 12, 1, 3 );
			}

			int footerY = lowerY + ( lowerHeight + 2 );
			int footerWidth = 75;
			int footerHeight = 20;
			WidgetRenderer.instance.drawButtonFrame( stateObj.buttonFrames[3], left, footerY, footerWidth, footerHeight, 2 );

			int iconX = 12;
			WidgetRenderer.instance.bufferGraphics.setClip( left + iconX, footerY + bonusLabelY - 8, labelWidth, labelHeight );
			WidgetRenderer.instance.bufferGraphics.drawImage( stateObj.menuImages[2].image, left + iconX - labelWidth * 7, footerY + bonusLabelY - 8, 0 );
			WidgetRenderer.instance.bufferGraphics.setClip( 0, 0, 240, 320 );

			int jobX = left + 42;
			int valueY = footerY + 5;
			WidgetRenderer.instance.drawPanelEdges( jobX, valueY, 27, 12, 0, 4 );
			// The job name is string 72+progress[10] from group 0, centred in a 27x12 box.
			String jobName = BattleScene.instance.getString( 72 + BattleScene.instance.progress[10], 0 );
			TextRenderer.instance.drawText( WidgetRenderer.instance.targetGraphics, jobName, jobName.length( ), jobX, valueY, 27, 12, 0, 1 );

			int rightX = left + ( 156 - footerWidth );
			WidgetRenderer.instance.drawButtonFrame( stateObj.buttonFrames[3], rightX, footerY, footerWidth, footerHeight, 2 );

			int rightIconX = 18;
			WidgetRenderer.instance.bufferGraphics.setClip( rightX + rightIconX - 5, footerY + bonusLabelY - 8, labelWidth, labelHeight );
			WidgetRenderer.instance.bufferGraphics.drawImage( stateObj.menuImages[2].image, rightX + rightIconX - labelWidth * 8 - 5, footerY + bonusLabelY - 8, 0 );
			WidgetRenderer.instance.bufferGraphics.setClip( 0, 0, 240, 320 );

			int pointsX = rightX + 42;
			WidgetRenderer.instance.drawPanelEdges( pointsX, valueY, 27, 12, 0, 4 );
			WidgetRenderer.instance.drawNumberText( stateObj.buttonFrames[2], "+", pointsX + 8, valueY + 3, 1, 1 );
			// Points are drawn as three digits after a plus sign; 7 becomes 007.
			String pointsText = GraphicsHelper.formatString( "%03d", new Integer( BattleScene.instance.progress[0] ), null, null, null, null );
			WidgetRenderer.instance.drawNumberText( stateObj.buttonFrames[2], pointsText, pointsX + 23, valueY + 3, 1, 1 );
		} else if( tab == 1 )
		{
			// Screen offsets of the 11 equipment slots, indexed by category. worn holds the
			// worn item for each slot.
			int[][] slotOffsets =
			{
				{ 10, 8 },
				{ 29, 8 },
				{ 10, 28 },
				{ 29, 28 },
				{ 110, 28 },
				{ 91, 28 },
				{ 91, 8 },
				{ 91, 8 },
				{ 110, 8 },
				{ 129, 28 },
				{ 129, 8 } };

			// Depth 2 draws only the detail page: the title, the icon of the item under the grid
			// cursor, and the long text from pageStarts[page].
			if( UnitMenuData.menuDepth == 2 )
			{
				System.out.println( "StateUnitState.drawPartFrame() MENU_EQUIP 1" );
				int boxWidth = 156;
				int titleHeight = 20;
				WidgetRenderer.instance.drawButtonFrame( stateObj.buttonFrames[3], left, top, boxWidth, titleHeight, 0 );
				TextRenderer.instance.drawText( WidgetRenderer.instance.targetGraphics, stateObj.keyName, stateObj.keyName.length( ), left, top + 5, boxWidth, titleHeight, 0, 1 );
				System.out.println( "StateUnitState.drawPartFrame() MENU_EQUIP 2" );
				byte equipIndex = BattleScene.instance.listedEquipment[stateObj.gridCells[1][1]];
				Item icon = stateObj.equipIcons[stateObj.equipList[equipIndex].category];
				WidgetRenderer.instance.drawScaledIcon( 0, WidgetRenderer.instance.bufferGraphics, stateObj.equipList[equipIndex].spriteRow * 14, 0, 14, 14,
						icon.image, icon.width, left + 4, top + 3, 0 );
				System.out.println( "StateUnitState.drawPartFrame() MENU_EQUIP 3" );
				int textY = top + ( titleHeight + 2 );
				int textHeight = 132;
				WidgetRenderer.instance.drawButtonFrame( stateObj.buttonFrames[3], left, textY, boxWidth, textHeight, 1 );
				TextRenderer.instance.drawText( WidgetRenderer.instance.targetGraphics, stateObj.resourceName, stateObj.resourceName.length( ),
						left + 8, textY + 6, boxWidth - 18, textHeight - 12, stateObj.pageStarts[stateObj.page], 0 );
				System.out.println( "StateUnitState.drawPartFrame() MENU_EQUIP 4" );
				int barX = left + 144;
				int barY = textY + 4;

				// The page bar appears only when the text has more than one page.
				if( stateObj.pageCount > 1 )
				{
					WidgetRenderer.instance.drawProgressBar( barX, barY, 124, stateObj.page, stateObj.pageCount );
				}
				return;
			}

			int boxWidth = 156;
			int upperHeight = 48;
			WidgetRenderer.instance.drawButtonFrame( stateObj.buttonFrames[3], left, top, boxWidth, upperHeight, 1 );
			SceneLoader.instance.drawSprites( stateObj.menuBank, stateObj.menuImages, 5, left, top, 4 );

			// Icons for the 11 worn slots; worn[i] is -1 for an empty slot, and slotOffsets[i]
			// places the icon.
			for( int i = 0; i < 11; i++ )
			{
				if( BattleScene.instance.worn[i] > -1 )
				{
					Item icon = stateObj.equipIcons[stateObj.equipList[BattleScene.instance.worn[i]].category];
					WidgetRenderer.instance.drawScaledIcon( 0, WidgetRenderer.instance.bufferGraphics,
							stateObj.equipList[BattleScene.instance.worn[i]].spriteRow * 14, 0, 14, 14,
							icon.image, icon.width, left + slotOffsets[i][0], top + slotOffsets[i][1], 0 );
				}
			}

			// At depth 1 or deeper, on a filled cell, the slot that matches the item's category is
			// outlined.
			if( UnitMenuData.menuDepth > 0 && stateObj.gridCells[1][1] < stateObj.listCount )
			{
				short slot = stateObj.equipList[BattleScene.instance.listedEquipment[stateObj.gridCells[1][1]]].category;
				WidgetRenderer.instance.drawClippedRect( WidgetRenderer.instance.targetGraphics, left + slotOffsets[slot][0] - 1, top + slotOffsets[slot][1] - 1, 15, 15 );
			}

			ItemRecord portraitFrame = ItemRecord.parse( BattleScene.instance.playerBank,
					Link.parse( BattleScene.instance.playerBank, CharacterStats.parse( BattleScene.instance.playerBank, 0 ).animTable ).offset
					+ ( AbstractWidget.tickCounter & 7 ) * 8 );
			BattleScene.instance.drawItemSprite( BattleScene.instance.playerBank, BattleScene.instance.playerImages,
					portraitFrame.frame + BattleScene.instance.difficulty2, left + 71, top + 40 - WidgetRenderer.instance.topInset );

			// Slot 9's counter is drawn as two digits when its currentCount is below 100.
			if( BattleScene.instance.worn[9] > -1 && BattleScene.instance.equipment[BattleScene.instance.worn[9]].currentCount < 100 )
			{
				WidgetRenderer.instance.setPenColor( 0, 0, 0 );
				String countText = GraphicsHelper.formatString( "%02d", new Integer( BattleScene.instance.equipment[BattleScene.instance.worn[9]].currentCount ), null, null, null, null );
				WidgetRenderer.instance.drawBorderRect( WidgetRenderer.instance.targetGraphics, left + slotOffsets[9][0] + 10, top + slotOffsets[9][1] + 9, 9, 7 );
				WidgetRenderer.instance.drawNumberText( stateObj.buttonFrames[2], countText, left + slotOffsets[9][0] + 11, top + slotOffsets[9][1] + 10, 0, 0 );
			}

			int listY = top + ( upperHeight + 3 );
			int listHeight = 64;
			WidgetRenderer.instance.drawButtonFrame( stateObj.buttonFrames[3], left, listY, boxWidth, listHeight, 0 );
			int cellX = left + 5;
			int cellY = listY + 5;

			for( int i = 0; i < 3; i++ )
			{
				for( int ii = 0; ii < 7; ii++ )
				{
					SceneLoader.instance.drawSprites( stateObj.menuBank, stateObj.menuImages, 6, cellX + ii * 20, cellY + i * 19, 4 );
				}
			}

			WidgetRenderer.instance.setPenColor( 0, 0, 0 );
			int iconX = left + 6;
			int iconY = listY + 6;
			int cellCount = 21;
			// first is the absolute index of the top-left cell. At most 21 cells are drawn, fewer
			// near the end. Example: listCount 30 with index 31 in cell 17 gives first 14 and 16
			// cells.
			int first = stateObj.gridCells[1][1] - stateObj.gridCells[1][0];

			if( stateObj.listCount - first < cellCount )
			{
				cellCount = stateObj.listCount - first;
			}

			for( int i = 0; i < cellCount; i++ )
			{
				byte equipIndex = BattleScene.instance.listedEquipment[i + first];

				// Entries with category -1 leave their cell empty.
				if( stateObj.equipList[equipIndex].category != -1 )
				{
					Item icon = stateObj.equipIcons[stateObj.equipList[equipIndex].category];
					WidgetRenderer.instance.drawScaledIcon( 0, WidgetRenderer.instance.bufferGraphics, stateObj.equipList[equipIndex].spriteRow * 14, 0, 14, 14,
							icon.image, icon.width, iconX + i % 7 * 20, iconY + i / 7 * 19, 0 );

					if( stateObj.equipList[equipIndex].wornSlot > -1 )
					{
						SceneLoader.instance.drawSprites( stateObj.menuBank, stateObj.menuImages, 16, iconX + i % 7 * 20, iconY + i / 7 * 19, 0 );
					}
				}
			}

			WidgetRenderer.instance.setPenColor( 255, 255, 255 );
			int cursorX = left + 5;
			int cursorY = listY + 5;

			if( UnitMenuData.menuDepth > 0 )
			{
				// The cursor uses the window cell of the current depth's row; at depth 1 that is
				// the equipment cell.
				WidgetRenderer.instance.drawClippedRect( WidgetRenderer.instance.targetGraphics,
						cursorX + stateObj.gridCells[UnitMenuData.menuDepth][0] % 7 * 20,
						cursorY + stateObj.gridCells[UnitMenuData.menuDepth][0] / 7 * 19, 15, 15 );
			}

			// The scroll bar shows the cursor's row out of 8, which is 56 slots at 7 per row.
			WidgetRenderer.instance.drawProgressBar( left + 144, listY + 4, 56, stateObj.gridCells[1][1] / 7, 8 );
			int infoY = listY + ( listHeight + 3 );
			int infoHeight = 36;
			WidgetRenderer.instance.drawPanelEdges( left, infoY, boxWidth, infoHeight, 0, 5 );
			drawText( stateObj.resourceName, left, infoY, boxWidth, infoHeight );
		} else if( tab == 2 )
		{
			String[] kindLabels =
			{
				TextTable.instance.getText( 414 ),
				TextTable.instance.getText( 415 ),
				TextTable.instance.getText( 416 ) };

			// Depth 3 draws only the item detail page, in the same layout as the equipment detail
			// page.
			if( UnitMenuData.menuDepth == 3 )
			{
				PositionRecord item = stateObj.itemList[BattleScene.instance.listedItems[stateObj.gridCells[2][1]]];
				int boxWidth = 156;
				int titleHeight = 20;
				WidgetRenderer.instance.drawButtonFrame( stateObj.buttonFrames[3], left, top, boxWidth, titleHeight, 0 );
				TextRenderer.instance.drawText( WidgetRenderer.instance.targetGraphics, stateObj.keyName, stateObj.keyName.length( ), left - 2, top + 5, boxWidth, titleHeight, 0, 1 );
				// Item sheets are indexed by category minus 13, the same rule as the quick-slot
				// icons.
				Item icon = stateObj.itemIcons[item.category - 13];
				WidgetRenderer.instance.drawScaledIcon( 0, WidgetRenderer.instance.bufferGraphics, item.spriteIndex * 14, 0, 14, 14,
						icon.image, icon.width, left + 4, top + 3, 0 );
				int textY = top + ( titleHeight + 2 );
				int textHeight = 132;
				WidgetRenderer.instance.drawButtonFrame( stateObj.buttonFrames[3], left, textY, boxWidth, textHeight, 1 );
				TextRenderer.instance.drawText( WidgetRenderer.instance.targetGraphics, stateObj.resourceName, stateObj.resourceName.length( ),
						left + 8, textY + 6, boxWidth - 18, textHeight - 12, stateObj.pageStarts[stateObj.page], 0 );
				int barX = left + 144;
				int barY = textY + 4;

				if( stateObj.pageCount > 1 )
				{
					WidgetRenderer.instance.drawProgressBar( barX, barY, 124, stateObj.page, stateObj.pageCount );
				}
				return;
			}

			int x = left;
			int boxWidth = 156;
			int upperHeight = 37;
			WidgetRenderer.instance.drawButtonFrame( stateObj.buttonFrames[3], x, top, boxWidth, upperHeight, 1 );
			SceneLoader.instance.drawSprites( stateObj.menuBank, stateObj.menuImages, 7, x, top, 0 );

			for( int i = 3; i < 5; i++ )
			{
				// Quick slots 3 and 4 are the two slots filled from the item list. kind 1 marks
				// an occupied slot here.
				if( BattleScene.instance.quickSlots[i].kind == 1 )
				{
					Item icon = stateObj.itemIcons[BattleScene.instance.quickSlots[i].category - 13];
					WidgetRenderer.instance.drawScaledIcon( 0, WidgetRenderer.instance.bufferGraphics,
							BattleScene.instance.consumables[BattleScene.instance.quickSlots[i].slot].spriteIndex * 14, 0, 14, 14,
							icon.image, icon.width, x + 47 + ( i - 3 ) * 20, top + 12, 0 );
				}
			}

			// progress[7] is drawn as a row of digits at the right of the header.
			WidgetRenderer.instance.drawDigitRow( stateObj.buttonFrames[2], BattleScene.instance.progress[7], x + 109, top + 15, 0 );

			int tabY = top + upperHeight;
			int tabWidth = 50;
			int tabHeight = 14;

			for( int i = 0; i < 3; i++ )
			{
				// The active kind label is highlighted only while the kind cursor is in use (depth
				// above 0).
				if( UnitMenuData.menuDepth > 0 && stateObj.gridCells[1][0] == i )
				{
					// textColor is the text colour in use. brightColor holds the highlight
					// colour and dimColor the normal one.
					stateObj.textColor = stateObj.brightColor;
					WidgetRenderer.instance.drawRoundedBox( x, tabY, tabWidth, tabHeight );
				} else
				{
					stateObj.textColor = stateObj.dimColor;
					WidgetRenderer.instance.drawPanelEdges( x, tabY, tabWidth, tabHeight, 0, 5 );
				}

				TextRenderer.instance.setColorRgb( stateObj.textColor );
				TextRenderer.instance.drawText( WidgetRenderer.instance.targetGraphics, kindLabels[i], kindLabels[i].length( ), x, tabY + 2, tabWidth, 100, 0, 1 );
				x += tabWidth + 2;
			}

			TextRenderer.instance.setColorRgb( WidgetRenderer.instance.whiteColor );
			int gridY = tabY + tabHeight;
			int gridWidth = 156;
			int gridHeight = 64;
			WidgetRenderer.instance.drawButtonFrame( stateObj.buttonFrames[3], left, gridY, gridWidth, gridHeight, 0 );
			int cellX = left + 5;
			int cellY = gridY + 5;

			for( int i = 0; i < 3; i++ )
			{
				for( int ii = 0; ii < 7; ii++ )
				{
					SceneLoader.instance.drawSprites( stateObj.menuBank, stateObj.menuImages, 6, cellX + ii * 20, cellY + i * 19, 4 );
				}
			}

			WidgetRenderer.instance.setPenColor( 0, 0, 0 );
			int iconX = left + 6;
			int iconY = gridY + 6;

			// Depth 4 draws the equipment list so a target can be chosen, using cursor row 4; the
			// other depths draw the current item list from row 2.
			if( UnitMenuData.menuDepth == 4 )
			{
				int cellCount = 21;
				int first = stateObj.gridCells[4][1] - stateObj.gridCells[4][0];

				if( stateObj.listCount - first < cellCount )
				{
					cellCount = stateObj.listCount - first;
				}

				for( int i = 0; i < cellCount; i++ )
				{
					EquipRecord equip = stateObj.equipList[BattleScene.instance.listedEquipment[i + first]];
					Item icon = stateObj.equipIcons[equip.category];
					WidgetRenderer.instance.drawScaledIcon( 0, WidgetRenderer.instance.bufferGraphics, equip.spriteRow * 14, 0, 14, 14,
							icon.image, icon.width, iconX + i % 7 * 20, iconY + i / 7 * 19, 0 );

					if( equip.wornSlot > -1 )
					{
						SceneLoader.instance.drawSprites( stateObj.menuBank, stateObj.menuImages, 16, iconX + i % 7 * 20, iconY + i / 7 * 19, 0 );
					}
				}
			} else
			{
				int cellCount = 21;
				int first = stateObj.gridCells[2][1] - stateObj.gridCells[2][0];

				if( stateObj.listCount - first < cellCount )
				{
					cellCount = stateObj.listCount - first;
				}

				for( int i = 0; i < cellCount; i++ )
				{
					PositionRecord item = stateObj.itemList[BattleScene.instance.listedItems[i + first]];
					Item icon = stateObj.itemIcons[item.category - 13];
					WidgetRenderer.instance.drawScaledIcon( 0, WidgetRenderer.instance.bufferGraphics, item.spriteIndex * 14, 0, 14, 14,
							icon.image, icon.width, iconX + i % 7 * 20, iconY + i / 7 * 19, 0 );
					// Each item cell gets a small box with its count in two digits at the lower
					// right.
					WidgetRenderer.instance.drawBorderRect( WidgetRenderer.instance.targetGraphics, iconX + i % 7 * 20 + 7, iconY + i / 7 * 19 + 9, 9, 7 );
					String countText = GraphicsHelper.formatString( "%02d", new Integer( item.count ), null, null, null, null );
					WidgetRenderer.instance.drawNumberText( stateObj.buttonFrames[2], countText, iconX + i % 7 * 20 + 16, iconY + i / 7 * 19 + 10, 1, 0 );

					// An overlay sprite is drawn when overlayId is 0 or more, taken from menu
					// image overlayId+14.
					if( item.overlayId > -1 )
					{
						SceneLoader.instance.drawSprites( stateObj.menuBank, stateObj.menuImages, item.overlayId + 14, iconX + i % 7 * 20, iconY + i / 7 * 19, 5 );
					}
				}
			}

			WidgetRenderer.instance.setPenColor( 255, 255, 255 );
			int cursorX = left + 5;
			int cursorY = gridY + 5;

			// The grid cursor appears from depth 2 on and uses that depth's row (2 or 4); depth 3
			// returned earlier.
			if( UnitMenuData.menuDepth > 1 )
			{
				WidgetRenderer.instance.drawClippedRect( WidgetRenderer.instance.targetGraphics,
						cursorX + stateObj.gridCells[UnitMenuData.menuDepth][0] % 7 * 20,
						cursorY + stateObj.gridCells[UnitMenuData.menuDepth][0] / 7 * 19, 15, 15 );
			}

			int barX = left + 144;
			int barY = gridY + 4;

			if( UnitMenuData.menuDepth == 4 )
			{
				WidgetRenderer.instance.drawProgressBar( barX, barY, 56, stateObj.gridCells[4][1] / 7, 8 );
			} else
			{
				WidgetRenderer.instance.drawProgressBar( barX, barY, 56, stateObj.gridCells[2][1] / 7, 8 );
			}

			int infoY = gridY + ( gridHeight + 3 );
			int infoHeight = 36;
			WidgetRenderer.instance.drawPanelEdges( left, infoY, gridWidth, infoHeight, 0, 5 );
			drawText( stateObj.resourceName, left, infoY, gridWidth, infoHeight );
		} else if( tab == 3 )
		{
			String[] slotLabels =
			{
				TextTable.instance.getText( 417 ),
				TextTable.instance.getText( 418 ),
				TextTable.instance.getText( 419 ),
				TextTable.instance.getText( 420 ),
				TextTable.instance.getText( 421 ) };

			if( UnitMenuData.menuDepth == 4 )
			{
				// The detail page uses the same list (entryCount) and skill cursor that were
				// open when it was entered.
				byte skillIndex = BattleScene.instance.skillsByGroup[stateObj.entryCount][stateObj.gridCells[3][1]];
				int iconColumn = BattleScene.instance.skills[skillIndex].id - BattleScene.instance.groupFirstSkill[stateObj.entryCount];
				int boxWidth = 156;
				int titleHeight = 20;
				WidgetRenderer.instance.drawButtonFrame( stateObj.buttonFrames[3], left, top, boxWidth, titleHeight, 0 );
				TextRenderer.instance.drawText( WidgetRenderer.instance.targetGraphics, stateObj.keyName, stateObj.keyName.length( ), left, top + 5, boxWidth, titleHeight, 0, 1 );
				Item icon = stateObj.skillIcons[stateObj.entryCount];
				WidgetRenderer.instance.drawScaledIcon( 0, WidgetRenderer.instance.bufferGraphics, 14 * iconColumn, 0, 14, 14,
						icon.image, icon.width, left + 4, top + 3, 0 );
				int textY = top + ( titleHeight + 2 );
				int textHeight = 132;
				WidgetRenderer.instance.drawButtonFrame( stateObj.buttonFrames[3], left, textY, boxWidth, textHeight, 1 );
				// The detail text is drawn from offset 0, with no page index applied.
				TextRenderer.instance.drawText( WidgetRenderer.instance.targetGraphics, stateObj.resourceName, stateObj.resourceName.length( ),
						left + 8, textY + 6, boxWidth - 18, textHeight + 50, 0, 0 );
				WidgetRenderer.instance.drawProgressBar( left + 144, textY + 4, 124, 0, 0 );
				return;
			}

			int boxX = left - 4;
			int boxWidth = 164;
			int boxHeight = 22;
			WidgetRenderer.instance.drawButtonFrame( stateObj.buttonFrames[3], boxX, top, boxWidth, boxHeight, 0 );
			int labelY = top + 4;

			for( int i = 0; i < 4; i++ )
			{
				int x = boxX + 9 + 33 * i;

				if( UnitMenuData.menuDepth > 0 && stateObj.gridCells[1][0] == i )
				{
					stateObj.textColor = stateObj.brightColor;
				} else
				{
					stateObj.textColor = stateObj.dimColor;
				}

				// A closed button (caseBuffer -1) draws a fixed label instead of an entry from
				// slotLabels.
				if( stateObj.caseBuffer[i] > -1 )
				{
					TextRenderer.instance.setColorRgb( stateObj.textColor );
					stateObj.elseLabel = slotLabels[stateObj.caseBuffer[i]];
					TextRenderer.instance.drawPage( WidgetRenderer.instance.targetGraphics, stateObj.elseLabel, stateObj.elseLabel.length( ), x - 2, labelY + 2, 30, 100, 0, 0 );
				} else
				{
					TextRenderer.instance.setColorRgb( stateObj.textColor );
					stateObj.elseLabel = "关闭";
					TextRenderer.instance.drawPage( WidgetRenderer.instance.targetGraphics, stateObj.elseLabel, stateObj.elseLabel.length( ), x - 2, labelY + 2, 30, 100, 0, 0 );
				}
			}

			int countX = boxX + 129 + 7;
			int countY = top + 4;
			int clipX = 138;
			int clipY = 7;
			int iconWidth = 18;
			WidgetRenderer.instance.bufferGraphics.setClip( boxX + clipX, top + clipY - 5, iconWidth + 5, 10 + 2 );
			WidgetRenderer.instance.bufferGraphics.drawImage( stateObj.menuImages[2].image, boxX + clipX - iconWidth * 11 + 5, top + clipY - 5, 0 );
			WidgetRenderer.instance.bufferGraphics.setClip( 0, 0, 240, 320 );
			countY += 9;
			WidgetRenderer.instance.drawPanelEdges( countX, countY, 23, 7, 0, 5 );
			WidgetRenderer.instance.drawNumberText( stateObj.buttonFrames[2], "+", countX + 6, countY + 1, 1, 1 );
			String countText = GraphicsHelper.formatString( "%03d", new Integer( BattleScene.instance.progress[2] ), null, null, null, null );
			WidgetRenderer.instance.drawNumberText( stateObj.buttonFrames[2], countText, countX + 21, countY + 1, 1, 1 );

			int buttonY = top + ( boxHeight + 5 );
			int buttonWidth = 30;
			int buttonHeight = 16;

			for( int i = 0; i < 2; i++ )
			{
				String[] buttonLabels =
				{
					TextTable.instance.getText( 422 ),
					TextTable.instance.getText( 423 ) };
				// boxX grows by 0 and then 33, so the two sub-buttons sit 33 pixels apart, and
				// slotX below is placed after the second one.
				boxX += ( buttonWidth + 3 ) * i;

				if( UnitMenuData.menuDepth > 1 && stateObj.gridCells[2][0] == i )
				{
					WidgetRenderer.instance.drawRoundedBox( boxX + 2, buttonY, buttonWidth, buttonHeight );
					stateObj.textColor = stateObj.brightColor;
				} else
				{
					WidgetRenderer.instance.drawPanelEdges( boxX + 2, buttonY, buttonWidth, buttonHeight, 0, 5 );
					stateObj.textColor = stateObj.dimColor;
				}

				TextRenderer.instance.setColorRgb( stateObj.textColor );
				TextRenderer.instance.drawText( WidgetRenderer.instance.targetGraphics, buttonLabels[i], buttonLabels[i].length( ), boxX + 6, buttonY + 3, 30, 100, 0, 0 );
			}

			int slotX = boxX + ( buttonWidth + 4 );
			buttonY -= 3;
			int slotWidth = 86;
			int slotHeight = 22;
			WidgetRenderer.instance.drawButtonFrame( stateObj.buttonFrames[3], slotX, buttonY, slotWidth, slotHeight, 0 );
			SceneLoader.instance.drawSprites( stateObj.menuBank, stateObj.menuImages, 11, slotX, buttonY, 0 );

			for( int i = 0; i < 3; i++ )
			{
				// Quick slots 0..2 hold skills, and kind 0 marks them filled here. This is the
				// opposite of quick slots 3 and 4.
				if( BattleScene.instance.quickSlots[i].kind == 0 )
				{
					Item icon = stateObj.skillIcons[BattleScene.instance.quickSlots[i].category];
					WidgetRenderer.instance.drawScaledIcon( 0, WidgetRenderer.instance.bufferGraphics,
							( BattleScene.instance.quickSlots[i].slot - BattleScene.instance.groupFirstSkill[BattleScene.instance.quickSlots[i].category] ) * 14, 0, 14, 14,
							icon.image, icon.width, slotX + 6 + 17 * i, buttonY + 4, 0 );
				}
			}

			int listX = left - 4;
			int listY = buttonY + ( slotHeight + 2 );
			WidgetRenderer.instance.drawButtonFrame( stateObj.buttonFrames[3], listX, listY, 164, 106, 0 );
			int rowX = listX + 10;
			int rowY = listY + 7;
			int rowCount = 5;
			// Five rows are visible. first is the skill index in the top row.
			int first = stateObj.gridCells[3][1] - stateObj.gridCells[3][0];

			// Row count is the smaller of 5 and listCount, so a short list draws only its entries.
			if( stateObj.listCount < rowCount )
			{
				rowCount = stateObj.listCount;
			}

			for( int i = 0; i < rowCount; i++ )
			{
				byte skillIndex = BattleScene.instance.skillsByGroup[stateObj.entryCount][i + first];
				int iconColumn = BattleScene.instance.skills[skillIndex].id - BattleScene.instance.groupFirstSkill[stateObj.entryCount];
				Item icon = stateObj.skillIcons[stateObj.entryCount];
				SceneLoader.instance.drawSprites( stateObj.menuBank, stateObj.menuImages, 10, rowX, rowY + i * 19, 4 );
				WidgetRenderer.instance.drawScaledIcon( 0, WidgetRenderer.instance.bufferGraphics, 14 * iconColumn, 0, 14, 14,
						icon.image, icon.width, rowX + 1, rowY + i * 19 + 1, 0 );
				String levelText = GraphicsHelper.formatString( "%02d", new Integer( BattleScene.instance.skills[skillIndex].level ), null, null, null, null );
				WidgetRenderer.instance.drawNumberText( stateObj.buttonFrames[2], levelText, rowX + 97 + 18, rowY + 2 + i * 19 + 3, 0, 0 );

				// A skill with effectId 0 or more gets the overlay sprite effectId+19 on its row.
				if( BattleScene.instance.skills[skillIndex].effectId > -1 )
				{
					SceneLoader.instance.drawSprites( stateObj.menuBank, stateObj.menuImages, BattleScene.instance.skills[skillIndex].effectId + 19, rowX, rowY + i * 19, 5 );
				}

				// The row highlight appears only at depth 3; the marker next to it needs
				// progress[2] above 0, as raiseSkill does.
				if( UnitMenuData.menuDepth > 2 && stateObj.gridCells[3][0] == i )
				{
					WidgetRenderer.instance.drawRoundedBox( rowX + 22, rowY + i * 19, 68, 16 );

					if( BattleScene.instance.progress[2] > 0 )
					{
						SceneLoader.instance.drawSprites( stateObj.menuBank, stateObj.menuImages, 23, rowX + 125, rowY + i * 19 + 5, 0 );
					}
				}

				TextRenderer.instance.setColorRgb( stateObj.brightColor );
				TextRenderer.instance.drawText( WidgetRenderer.instance.targetGraphics, BattleScene.instance.skills[skillIndex].name,
						BattleScene.instance.skills[skillIndex].name.length( ), rowX + 22 + 9, rowY + i * 19 + 3, 100, 100, 0, 0 );
			}

			// The scroll bar uses the absolute skill index out of listLength.
			WidgetRenderer.instance.drawProgressBar( listX + 143, listY + 7, 92, stateObj.gridCells[3][1], UnitMenuData.listLength );
		} else if( tab == 4 )
		{
			drawQuestTab( left, top, tab );
		} else if( tab == 5 )
		{
			drawSystemTab( left, top, tab );
		}
	}

	/**
	 * Draws the quest list at depths 0 and 1 and the quest detail page at depth 2.
	 */
	void drawQuestTab( int left, int top, int tab )
	{
		UnitMenuData stateObj = ( UnitMenuData ) this.target;
		TextRenderer.instance.maxPageHeight = 4;

		if( tab == 4 )
		{
			if( UnitMenuData.menuDepth < 2 )
			{
				int boxWidth = 156;
				int titleHeight = 22;
				WidgetRenderer.instance.drawButtonFrame( stateObj.buttonFrames[3], left, top, boxWidth, titleHeight, 0 );
				TextRenderer.instance.drawText( WidgetRenderer.instance.targetGraphics, stateObj.keyName, stateObj.keyName.length( ), left, top + 6, boxWidth, titleHeight, 0, 1 );
				int listY = top + ( titleHeight + 3 );
				int listHeight = 90;
				WidgetRenderer.instance.drawButtonFrame( stateObj.buttonFrames[3], left, listY, boxWidth, listHeight, 0 );
				int rowX = left + 6;
				int rowY = listY + 9;
				TextRenderer.instance.setColorRgb( 16777215 );

				if( UnitMenuData.menuDepth > 0 )
				{
					WidgetRenderer.instance.drawRoundedBox( rowX + 16, rowY + stateObj.gridCells[UnitMenuData.menuDepth][0] * 19, 84, 16 );
				}

				// At most four rows are drawn; the rest are reached by scrolling.
				int rowCount = UnitMenuData.listLength;
				int first = stateObj.gridCells[1][1] - stateObj.gridCells[1][0];

				if( rowCount > 4 )
				{
					rowCount = 4;
				}

				for( int i = 0; i < rowCount; i++ )
				{
					int questIndex = i + first;
					int stateTextId;

					// Rows past questsTaken use record 14 and take their state text from
					// details.elseLabel; in both cases the text id is the state plus 7.
					if( questIndex < BattleScene.instance.questsTaken )
					{
						stateTextId = BattleScene.instance.questStates[BattleScene.instance.questRecords[questIndex].id] + 7;
					} else
					{
						questIndex = 14;
						stateTextId = BattleScene.instance.questRecords[questIndex].details.elseLabel + 7;
					}

					SceneLoader.instance.drawSprites( stateObj.menuBank, stateObj.menuImages, 12 + BattleScene.instance.questRecords[questIndex].icon, rowX, rowY + i * 19, 0 );
					String name;

					// long quest names are cut to five characters
					if( GraphicsHelper.textWidth( BattleScene.instance.questRecords[questIndex].name ) > 73 )
					{
						name = new StringBuffer( ).append( BattleScene.instance.questRecords[questIndex].name.substring( 0, 5 ) ).append( "..." ).toString( );
					} else
					{
						name = new String( BattleScene.instance.questRecords[questIndex].name );
					}

					TextRenderer.instance.drawText( WidgetRenderer.instance.targetGraphics, name, name.length( ), rowX + 16 + 1, rowY + 3 + i * 19, 90, 16, 0, 0 );
					// The state label is built into elseLabel each row, so elseLabel ends up
					// holding the last row's text.
					stateObj.elseLabel = BattleScene.instance.buildLabel( stateObj.elseLabel, stateTextId, 0, 0 );
					TextRenderer.instance.drawText( WidgetRenderer.instance.targetGraphics, stateObj.elseLabel, stateObj.elseLabel.length( ), rowX + 102, rowY + 3 + i * 19, 44, 16, 0, 0 );
				}

				WidgetRenderer.instance.drawProgressBar( left + 144, listY + 4, 82, stateObj.gridCells[1][1], UnitMenuData.listLength );
				WidgetRenderer.instance.drawPanelEdges( left, listY + ( listHeight + 3 ), boxWidth, 36, 0, 5 );
			} else if( UnitMenuData.menuDepth == 2 )
			{
				int labelStride = 0;
				int boxWidth = 156;
				int titleHeight = 22;
				WidgetRenderer.instance.drawButtonFrame( stateObj.buttonFrames[3], left, top, boxWidth, titleHeight, 0 );
				SceneLoader.instance.drawSprites( stateObj.menuBank, stateObj.menuImages, 12 + BattleScene.instance.questRecords[stateObj.zoomLevel].icon, left + 4, top + 3, 0 );
				TextRenderer.instance.drawText( WidgetRenderer.instance.targetGraphics, stateObj.keyName, stateObj.keyName.length( ), left, top + 6, boxWidth, titleHeight, 0, 1 );
				int textY = top + ( titleHeight + 3 );
				int textHeight = 112;
				WidgetRenderer.instance.drawButtonFrame( stateObj.buttonFrames[3], left, textY, boxWidth, textHeight, 1 );

				// 画出 第一条 任务简介
				TextRenderer.instance.drawText( WidgetRenderer.instance.targetGraphics, stateObj.resourceName, stateObj.resourceName.length( ),
						left + 5, textY + 5, boxWidth - 10 - 8, textHeight - 10, stateObj.pageStarts[stateObj.page], 0 );
				int barX = left + 144;
				int barY = textY + 4;

				if( stateObj.pageCount > 1 )
				{
					WidgetRenderer.instance.drawProgressBar( barX, barY, 104, stateObj.page, stateObj.pageCount );
				}

				int buttonX = left;
				int buttonY = textY + ( textHeight + 4 );
				int buttonWidth = 42;
				int buttonHeight = 15;
				int offset;

				// With two buttons labelStride is 37, so the labels are musicData strings 0 and
				// 37. With one button the stride is 0 and the offset (82-42)/2 = 20 centres it.
				if( UnitMenuData.listLength == 2 )
				{
					offset = 0;
					labelStride = 37;
				} else
				{
					offset = ( 82 - buttonWidth ) / 2;
				}

				// The button highlight moves 50 pixels per step of the detail cursor.
				WidgetRenderer.instance.drawRoundedBox( buttonX + 37 + stateObj.gridCells[UnitMenuData.menuDepth][0] * 50 + offset, buttonY, buttonWidth, buttonHeight );

				for( int i = 0; i < UnitMenuData.listLength; i++ )
				{
					TextRenderer.instance.setColorRgb( 16777215 );
					String label = Common.getStringFromBankA( BattleScene.instance.musicData, i * labelStride );
					TextRenderer.instance.drawText( WidgetRenderer.instance.targetGraphics, label, label.length( ), buttonX + 37 + i * 50 + offset,
							buttonY + ( buttonHeight - TextRenderer.instance.fontHeight ) / 6 + 1, buttonWidth, TextRenderer.instance.fontHeight, 0, 1 );
				}
			}
		}
	}

	/**
	 * Draws the system entries, or the settings, help, return-confirm or mall screen when depth 2
	 * is open on that entry.
	 */
	void drawSystemTab( int left, int top, int tab )
	{
		UnitMenuData stateObj = ( UnitMenuData ) this.target;
		TextRenderer.instance.maxPageHeight = 4;

		if( tab == 5 )
		{
			String[] entryLabels =
			{
				TextTable.instance.getText( 424 ),
				TextTable.instance.getText( 425 ),
				TextTable.instance.getText( 445 ),
				TextTable.instance.getText( 427 ),
				TextTable.instance.getText( 428 ),
				TextTable.instance.getText( 426 ) };

			if( UnitMenuData.menuDepth == 2 && stateObj.gridCells[1][1] == 5 )
			{
				WidgetRenderer.instance.drawButtonFrame( stateObj.buttonFrames[3], left, top, 156, 154, 0 );
				TextRenderer.instance.setColorRgb( 2236962 );
				// The mode highlight moves 20 pixels down per step of selectedMode.
				WidgetRenderer.instance.drawRoundedBox( 75, 129 + App_Start.instance.selectedMode * 20, 90, 20 );
				BitmapFont.instance.graphics.setColor( 255, 255, 255 );
				TextRenderer.instance.setColorRgb( 0 );
				App_Start.instance.drawMenu( WidgetRenderer.instance.bufferGraphics );
				return;
			}

			if( UnitMenuData.menuDepth == 2 && stateObj.gridCells[1][1] == 4 )
			{
				WidgetRenderer.instance.drawButtonFrame( stateObj.buttonFrames[3], left, top, 156, 154, 0 );
				TextRenderer.instance.setColorRgb( 2236962 );
				// The yes/no highlight sits at x 90 for yes and 126 for no.
				WidgetRenderer.instance.drawRoundedBox( 90 + confirmIndex * 36, 180, 25, 20 );
				BitmapFont.instance.graphics.setColor( 255, 255, 255 );
				GraphicsHelper.drawAlignedText( BitmapFont.instance.graphics, "是否返回主菜单",
						Common.layoutWidth / 2 - BitmapFont.instance.stringWidth( "是否返回主菜单" ) / 2,
						Common.layoutHeight / 2 - BitmapFont.instance.glyphHeight / 2, 0 );
				GraphicsHelper.drawAlignedText( BitmapFont.instance.graphics, "是", Common.layoutWidth / 2 - BitmapFont.instance.stringWidth( "是否" ),
						Common.layoutHeight / 2 + BitmapFont.instance.glyphHeight * 2, 0 );
				GraphicsHelper.drawAlignedText( BitmapFont.instance.graphics, "否", Common.layoutWidth / 2 + BitmapFont.instance.stringWidth( "是" ),
						Common.layoutHeight / 2 + BitmapFont.instance.glyphHeight * 2, 0 );
				return;
			}

			if( UnitMenuData.menuDepth == 2 && stateObj.gridCells[1][1] == 1 )
			{
				int boxWidth = 156;
				int titleHeight = 20;
				WidgetRenderer.instance.drawButtonFrame( stateObj.buttonFrames[3], left, top, boxWidth, titleHeight, 0 );
				TextRenderer.instance.setColor( 255, 255, 0 );
				TextRenderer.instance.drawText( WidgetRenderer.instance.targetGraphics, entryLabels[stateObj.gridCells[1][1]],
						entryLabels[stateObj.gridCells[1][1]].length( ), left, top + 6, boxWidth, 18, 0, 1 );
				int bodyY = top + ( titleHeight + 2 );
				WidgetRenderer.instance.drawButtonFrame( stateObj.buttonFrames[3], left, bodyY, boxWidth, 132, 1 );
				ItemRecord portraitFrame = ItemRecord.parse( BattleScene.instance.playerBank,
						Link.parse( BattleScene.instance.playerBank, CharacterStats.parse( BattleScene.instance.playerBank, 0 ).animTable + 224 ).offset
						+ 8 * ( AbstractWidget.tickCounter & 7 ) );
				// The portrait is drawn from a later part of the animation table (offset 224) and
				// moves 37 pixels down per settings row.
				BattleScene.instance.drawItemSprite( BattleScene.instance.playerBank, BattleScene.instance.playerImages, portraitFrame.frame + BattleScene.instance.difficulty2,
						left + 40, bodyY + 47 - WidgetRenderer.instance.topInset + 37 * stateObj.gridCells[2][1] - 4 );
				TextRenderer.instance.setColor( 255, 255, 255 );
				stateObj.resourceName = TextTable.instance.getText( 429 );
				TextRenderer.instance.drawText( WidgetRenderer.instance.targetGraphics, stateObj.resourceName, stateObj.resourceName.length( ),
						left, bodyY + 18 - 11 + 25, boxWidth, TextRenderer.instance.fontHeight * 3, 0, 1 );
				WidgetRenderer.instance.fillClippedRect( left + 20 - 1, bodyY + 34 - 1 - 10 + 25, boxWidth - 40 + 2, 8, WidgetRenderer.instance.packColorByShift( 180, 180, 180 ), 0 );
				// The bar is drawn from (200-frameDelay)/200. A frameDelay of 0 fills the bar, 200
				// empties it.
				WidgetRenderer.instance.fillClippedRect( left + 20, bodyY + 34 - 10 + 25, ( boxWidth - 40 ) * ( 200 - AbstractWidget.frameDelay ) / 200, 6,
						WidgetRenderer.instance.packColorByShift( 180, 0, 0 ), 0 );
				stateObj.resourceName = TextTable.instance.getText( 432 );
				TextRenderer.instance.drawText( WidgetRenderer.instance.targetGraphics, stateObj.resourceName, stateObj.resourceName.length( ),
						left, bodyY + 54 - 10 + 25, boxWidth, TextRenderer.instance.fontHeight * 3, 0, 1 );
				WidgetRenderer.instance.fillClippedRect( left + 20 - 1, bodyY + 70 - 1 - 10 + 25, boxWidth - 40 + 2, 8, WidgetRenderer.instance.packColorByShift( 180, 180, 180 ), 0 );
				// The volume bar scales the current volume into boxWidth-40 pixels. Example:
				// volume 3 of 5 fills 116*3/5 = 69 pixels.
				WidgetRenderer.instance.fillClippedRect( left + 20, bodyY + 70 - 10 + 25, ( boxWidth - 40 ) * SoundPlayer.instance.getVolume( ) / SoundPlayer.instance.getMaxVolume( ), 6,
						WidgetRenderer.instance.packColorByShift( 180, 0, 0 ), 0 );
				return;
			}

			if( UnitMenuData.menuDepth == 2 && stateObj.gridCells[1][1] == 3 )
			{
				int boxWidth = 156;
				int titleHeight = 20;
				WidgetRenderer.instance.drawButtonFrame( stateObj.buttonFrames[3], left, top, boxWidth, titleHeight, 0 );
				TextRenderer.instance.setColor( 255, 255, 0 );
				TextRenderer.instance.drawText( WidgetRenderer.instance.targetGraphics, entryLabels[stateObj.gridCells[1][1]],
						entryLabels[stateObj.gridCells[1][1]].length( ), left, top + 6, boxWidth, 18, 0, 1 );
				int bodyY = top + ( titleHeight + 2 );
				int bodyHeight = 132;
				WidgetRenderer.instance.drawButtonFrame( stateObj.buttonFrames[3], left, bodyY, boxWidth, bodyHeight, 1 );
				bodyY += 8;
				bodyHeight -= 8;
				TextRenderer.instance.setColor( 255, 255, 255 );

				// The help screen follows the delay sub-state set by processKey: 0 groups, 1
				// topics, 2 text.
				switch( stateObj.delay )
				{
					case 0:
					{
						String[] groupLabels =
						{
							TextTable.instance.getText( 435 ),
							TextTable.instance.getText( 436 ) };
						// lineSpacing spreads listLength lines evenly over bodyHeight-20. Example:
						// bodyHeight 124, fontHeight 12 and two lines give (124-20-24)/3 = 26.
						stateObj.lineSpacing = ( bodyHeight - 20 - TextRenderer.instance.fontHeight * UnitMenuData.listLength ) / ( UnitMenuData.listLength + 1 );

						for( int i = 0; i < UnitMenuData.listLength; i++ )
						{
							if( i == stateObj.gridCells[2][1] )
							{
								TextRenderer.instance.setColor( 255, 255, 0 );
							} else
							{
								TextRenderer.instance.setColor( 255, 255, 255 );
							}

							TextRenderer.instance.drawText( WidgetRenderer.instance.targetGraphics, groupLabels[i], groupLabels[i].length( ), left,
									bodyY + ( TextRenderer.instance.fontHeight + stateObj.lineSpacing ) * i + stateObj.lineSpacing, boxWidth, TextRenderer.instance.fontHeight, 0, 1 );
						}
						break;
					}

					case 1:
						stateObj.lineSpacing = ( bodyHeight - 20 - TextRenderer.instance.fontHeight * UnitMenuData.listLength ) / ( UnitMenuData.listLength + 1 );

						for( int i = 0; i < UnitMenuData.listLength; i++ )
						{
							if( i == stateObj.gridCells[3][1] )
							{
								TextRenderer.instance.setColor( 255, 255, 0 );
							} else
							{
								TextRenderer.instance.setColor( 255, 255, 255 );
							}

							String s = BattleScene.instance.getString( stateObj.yOffset + i, 4 );
							TextRenderer.instance.drawText( WidgetRenderer.instance.targetGraphics, s, s.length( ), left,
									bodyY + ( TextRenderer.instance.fontHeight + stateObj.lineSpacing ) * i + stateObj.lineSpacing, boxWidth, TextRenderer.instance.fontHeight, 0, 1 );
						}
						break;

					case 2:
						// Topic 0 of group 4 gets a green background behind its text.
						if( stateObj.gridCells[2][1] == 4 && stateObj.gridCells[3][1] == 0 )
						{
							WidgetRenderer.instance.fillClippedRect( left + 4, bodyY, boxWidth - 8, bodyHeight - 18, WidgetRenderer.instance.packColorByShift( 51, 153, 51 ), 0 );
						}

						TextRenderer.instance.drawText( WidgetRenderer.instance.targetGraphics, stateObj.resourceName, stateObj.resourceName.length( ),
								left + 4, bodyY + 4, boxWidth - 8, bodyHeight - 20, stateObj.pageStarts[stateObj.page], 0 );
						break;

					default:
						break;
				}

				TextRenderer.instance.setColor( 255, 255, 255 );

				if( stateObj.delay == 2 )
				{
					// The page counter is shown 1-based, as <page/count>.
					stateObj.elseLabel = GraphicsHelper.formatString( "<%d/%d>", new Integer( stateObj.page + 1 ), new Integer( stateObj.pageCount ), null, null, null );
					TextRenderer.instance.drawText( WidgetRenderer.instance.targetGraphics, stateObj.elseLabel, stateObj.elseLabel.length( ),
							0, bodyY + bodyHeight - 18, WidgetRenderer.instance.width, 18, 0, 1 );
				}
				return;
			}

			WidgetRenderer.instance.drawButtonFrame( stateObj.buttonFrames[3], left, top, 156, 154, 0 );
			int rowX = left + 41;
			int y = top + 29;

			// Six entries 20 pixels apart; the highlight follows the current depth's cursor once
			// depth is 1 or more.
			for( int ii = 0; ii < 6; ii++ )
			{
				TextRenderer.instance.setColorRgb( 16777215 );

				if( stateObj.gridCells[UnitMenuData.menuDepth][1] == ii && UnitMenuData.menuDepth > 0 )
				{
					TextRenderer.instance.setColorRgb( 15658734 );
					WidgetRenderer.instance.drawRoundedBox( rowX, y + ii * 20 - 10, 72, 16 );
				} else
				{
					WidgetRenderer.instance.drawPanelEdges( rowX, y + ii * 20 - 10, 72, 16, 0, 5 );
				}

				TextRenderer.instance.drawText( WidgetRenderer.instance.targetGraphics, entryLabels[ii], entryLabels[ii].length( ),
						0, y + ii * 20 + 4 - 10, WidgetRenderer.instance.width, TextRenderer.instance.fontHeight, 0, 1 );
			}

			if( stateObj.gridCells[1][1] == 2 )
			{
			}

			TextRenderer.instance.setColorRgb( 16777215 );
		}
	}

	/**
	 * Builds a description with '|' between parts and returns it NUL-terminated. Even types read
	 * an EquipRecord and fill socketCount and sockets for drawText; odd types look up
	 * currentItemDef and currentItem at categoryStart[category-13]+kind.
	 */
	String buildLabel( String dest, String src, Object info, int type )
	{
		UnitMenuData stateObj = ( UnitMenuData ) this.target;
		src.substring( 0 );
		// remaining caps the type 0 text at two stat bonuses.
		int remaining = 2;
		int bonusNameBase = 25;
		EquipRecord equip = null;
		byte valueKind = 0;
		String label = null;
		stateObj.socketCount = 0;

		// even types describe equipment, odd types usable items
		if( ( type & 1 ) == 0 )
		{
			equip = ( EquipRecord ) info;

			// Bonus names start at string 25 for categories 0 to 3 and at 28 above that.
			if( equip.category > 3 )
			{
				bonusNameBase = 28;
			}

			stateObj.socketCount = equip.socketCount;
			stateObj.sockets[0] = equip.firstSocket;
			stateObj.sockets[1] = equip.secondSocket;
		} else
		{
			PositionRecord record = ( PositionRecord ) info;
			CodecTables table = BattleScene.instance.itemCategories;
			BattleScene.instance.currentItemDef = BattleScene.instance.itemDefs[table.categoryStart[record.category - 13] + record.kind];
			BattleScene.instance.currentItem = BattleScene.instance.itemEffects[table.categoryStart[record.category - 13] + record.kind];
		}

		// Type 0 short text: name with its sub-name, level when above 0, a charge line for
		// category 9, then up to two bonuses.
		if( type == 0 )
		{
			label = GraphicsHelper.formatString( "%s(%s)|", equip.name, BattleScene.instance.getString( equip.nameTextId + 33, 0 ), null, null, null );

			if( equip.level > 0 )
			{
				label = new StringBuffer( ).append( label ).append( GraphicsHelper.formatString( " Lv%d|", new Integer( equip.level ), null, null, null, null ) ).toString( );
			}

			if( equip.category == 9 )
			{
				label = new StringBuffer( ).append( label )
						.append( GraphicsHelper.formatString( " \uadc0\ub825\ud63c:%d%%|", new Integer( equip.currentCount ), null, null, null, null ) ).toString( );
			}

			for( int i = 0; i < 4; i++ )
			{
				if( equip.statBonuses[i] > 0 )
				{
					String part = BattleScene.instance.getString( bonusNameBase + i, 0 );
					label = new StringBuffer( ).append( label ).append( GraphicsHelper.formatString( " %s %d", part, new Integer( equip.statBonuses[i] ), null, null, null ) ).toString( );
					remaining--;
				}

				if( remaining == 0 )
				{
					break;
				}
			}
		} else if( type == 2 )
		{
			if( dest != null )
			{
				new String( equip.name );
			}

			// Type 2 long text: a level line, a count line for categories below 6 or a charge line
			// for category 9, all positive bonuses, up to three tags and one extra tag.
			if( equip.level > 0 )
			{
				String levelLine = GraphicsHelper.formatString( " Lv%d(%s)|", new Integer( equip.level ), BattleScene.instance.getString( equip.nameTextId + 33, 0 ), null, null, null );

				if( label != null )
				{
					label = new StringBuffer( ).append( label ).append( levelLine ).toString( );
				} else
				{
					label = new String( levelLine );
				}
			}

			if( equip.category < 6 )
			{
				String countLine = GraphicsHelper.formatString( "%s(%d/%d)|", BattleScene.instance.getString( 32, 0 ), new Integer( equip.currentCount ), new Integer( equip.maxCount ), null, null );

				if( label != null )
				{
					label = new StringBuffer( ).append( label ).append( countLine ).toString( );
				} else
				{
					label = new String( countLine );
				}
			} else if( equip.category == 9 )
			{
				// For category 9 the charge line replaces label entirely; text 440 receives label
				// as its first argument.
				String chargeLine = GraphicsHelper.formatString( TextTable.instance.getText( 440 ), label, new Integer( equip.currentCount ), null, null, null );
				label = new String( chargeLine );
			}

			for( int i = 0; i < 4; i++ )
			{
				if( equip.statBonuses[i] > 0 )
				{
					String bonusLine = GraphicsHelper.formatString( "%s:%d|", BattleScene.instance.getString( bonusNameBase + i, 0 ), new Integer( equip.statBonuses[i] ), null, null, null );

					if( label != null )
					{
						label = new StringBuffer( ).append( label ).append( bonusLine ).toString( );
					} else
					{
						label = new String( bonusLine );
					}
				}
			}

			for( int i = 0; i < 3; i++ )
			{
				if( equip.tagIds[i] > -1 )
				{
					String part = BattleScene.instance.getString( equip.tagIds[i], 6 );

					if( label != null )
					{
						label = new StringBuffer( ).append( label ).append( part ).append( "|" ).toString( );
					} else
					{
						label = new StringBuffer( ).append( part ).append( "|" ).toString( );
					}
				}
			}

			if( equip.extraTagId > -1 )
			{
				String part = BattleScene.instance.getString( equip.extraTagId + 35, 6 );

				if( label != null )
				{
					label = new StringBuffer( ).append( label ).append( part ).append( "|" ).toString( );
				} else
				{
					label = new StringBuffer( ).append( part ).append( "|" ).toString( );
				}
			}
		} else if( type == 1 )
		{
			// Type 1 is only the item's name.
			label = BattleScene.instance.currentItemDef.name;
		} else if( type == 3 )
		{
			String part = "";

			if( dest != null )
			{
				BattleScene.instance.currentItemDef.name.substring( 0 );
			}

			// valueKind gets 0x20 when currentItem.kind is 2 and 0x10 for any other positive kind.
			// Combined with flags it picks a format: 16 to 18 take a numeric param, 32 to 34 a
			// string param. Example: kind 2 with flags 1 gives 33.
			if( BattleScene.instance.currentItem.kind > 0 )
			{
				if( BattleScene.instance.currentItem.kind == 2 )
				{
					valueKind |= 0x20;
				} else
				{
					valueKind |= 0x10;
				}
			}

			switch( ( byte ) ( valueKind | BattleScene.instance.currentItem.flags ) )
			{
				case 0:
					label = BattleScene.instance.getString( BattleScene.instance.currentItem.textId, 2 );
					break;

				case 3:
					label = BattleScene.instance.getString( BattleScene.instance.currentItem.textId, 7 );
					break;

				case 16:
					part = GraphicsHelper.formatString( BattleScene.instance.getString( BattleScene.instance.currentItem.textId, 2 ),
							new Integer( BattleScene.instance.currentItem.param ), null, null, null, null );
					break;

				case 17:
					part = GraphicsHelper.formatString( BattleScene.instance.getString( BattleScene.instance.currentItem.textId, 2 ),
							new Integer( BattleScene.instance.currentItem.param ), new Integer( BattleScene.instance.currentItem.extra ), null, null, null );
					break;

				case 18:
					part = GraphicsHelper.formatString( BattleScene.instance.getString( BattleScene.instance.currentItem.textId, 2 ),
							new Integer( BattleScene.instance.currentItem.param ), BattleScene.instance.getString( BattleScene.instance.currentItem.extra, 3 ), null, null, null );
					break;

				case 32:
					part = GraphicsHelper.formatString( BattleScene.instance.getString( BattleScene.instance.currentItem.textId, 2 ),
							BattleScene.instance.getString( BattleScene.instance.currentItem.param, 3 ), null, null, null, null );
					break;

				case 33:
					part = GraphicsHelper.formatString( BattleScene.instance.getString( BattleScene.instance.currentItem.textId, 2 ),
							BattleScene.instance.getString( BattleScene.instance.currentItem.param, 3 ), new Integer( BattleScene.instance.currentItem.extra ), null, null, null );
					break;

				case 34:
					part = GraphicsHelper.formatString( BattleScene.instance.getString( BattleScene.instance.currentItem.textId, 2 ),
							BattleScene.instance.getString( BattleScene.instance.currentItem.param, 3 ), BattleScene.instance.getString( BattleScene.instance.currentItem.extra, 3 ), null, null, null );
					break;

				default:
					break;
			}

			// label is set only by cases 0 and 3; the other cases leave it null, so part alone
			// becomes the text.
			if( label != null )
			{
				label = new StringBuffer( ).append( label ).append( "|" ).append( part ).toString( );
			} else
			{
				label = part;
			}
		}

		// terminate the text with a NUL character for the renderer
		char[] terminated = new char[label.toCharArray( ).length + 1];
		// Example: "ab" becomes a 3-character string whose last character is NUL.
		System.arraycopy( label.toCharArray( ), 0, terminated, 0, label.toCharArray( ).length );
		terminated[label.toCharArray( ).length] = '\0';
		return new String( terminated );
	}

	/**
	 * Draws the socket sprites and two lines of resourceName, centred vertically in the box.
	 */
	void drawText( String text, int x, int y, int width, int height )
	{
		UnitMenuData stateObj = ( UnitMenuData ) this.target;
		int textX = x + 5;
		int textWidth = width - 10;
		// Example: fontHeight 12 gives (12+2)*2-2 = 26 pixels, which centres in a 36-high box at
		// y+5.
		int textHeight = ( TextRenderer.instance.fontHeight + 2 ) * 2 - 2;
		int textY = y + ( height - textHeight ) / 2;

		if( stateObj.socketCount > 0 )
		{
			for( int i = 0; i < stateObj.socketCount; i++ )
			{
				SceneLoader.instance.drawSprites( stateObj.menuBank, stateObj.menuImages, 25 + stateObj.sockets[i], textX + i * 9, textY + ( textHeight - 12 ) / 2, 0 );
			}

			// Each socket takes 9 pixels plus a 4-pixel gap after the last one; two sockets shift
			// the text by 22.
			textX += stateObj.socketCount * 9 + 4;
			textWidth -= stateObj.socketCount * 9 + 4;
		}

		TextRenderer.instance.drawPage( WidgetRenderer.instance.targetGraphics, stateObj.resourceName, stateObj.resourceName.length( ),
				textX, textY, textWidth, textHeight, 0, 0 );
	}

	/**
	 * Shows msg in a one-row popup and resets the popup code to 0, so the next fire press takes
	 * the code-0 path again.
	 */
	void setMessage( String msg, int param_3 )
	{
		UnitMenuData stateObj = ( UnitMenuData ) this.target;
		stateObj.title = msg;
		PopupController.INSTANCE.setCode( stateObj.currentPopup, 0 );
		PopupController.INSTANCE.initPopup( stateObj.currentPopup, 1, stateObj.title, 1, 0 );
	}
}
