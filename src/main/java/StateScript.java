import java.util.Vector;

/**
 * Script screen pushed over GameState. Mode 0 enters the map of warpPoint, mode 2 runs
 * script scriptArgs[1] of NPC kind scriptArgs[0] (npcTable row), mode 4 plays the scene of
 * a killed boss (nextScene) and moves to the map a script chose. When done it hands control back
 * to previousWidget.
 *
 * The scripts are the text file /script.txt, one command per line, numbers after the word:
 *   map N            what map N holds; runs when the map is entered
 *   talk K N         script N of NPC kind K (N 0 = talking to it)
 *   after S          scene S, played after a boss with pendingScene S is killed
 *   tile K C R A     GameMap.addNpc               object I C R   GameMap.spawnObject
 *   door P           GameMap.addEffectFromBank    effect C R N S GameMap.addEffect
 *   params I N V D T GameMap.setEffectParams (N 2: an event tile running script D of NPC kind V)
 *   monster (17)     MonsterManager.spawnMonster  boss I S       MonsterManager.setPendingScene
 *   say B T          a page of dialogue, text T of bank B
 *   warp P           GameMap.warpTo(P): the map of warp point P follows
 *   end              the game is cleared
 *   point P M C R L  warp point P: map M, tile C R, linked point L (BattleScene.warpPoints)
 *   quest K Q        the NPC of kind K on this map offers quest Q (GameDataTables.quests)
 *   flag I V         BattleScene.dataFlags[I] = V (10: the crafter offers its one-time choice)
 *   job C            the player's class becomes C (BattleScene.progress[10]: 0 学徒, 1 刺客, 2 忍者, 3 杀手)
 */
public class StateScript extends AbstractWidget
{
	/**
	 * These constants are indexes into WORDS, so both lists must keep the same order.
	 */
	static final int MAP = 0, TALK = 1, AFTER = 2, TILE = 3, OBJECT = 4, DOOR = 5, EFFECT = 6, PARAMS = 7, MONSTER = 8, BOSS = 9, SAY = 10, WARP = 11, END = 12, POINT = 13, QUEST = 14, FLAG = 15, JOB = 16;
	static final String[] WORDS = {"map", "talk", "after", "tile", "object", "door", "effect", "params", "monster", "boss", "say", "warp", "end", "point", "quest", "flag", "job"};

	/** A mode queued by a script (2 or 4), -1 for none. */
	static int nextMode = -1;
	/** Scene of the killed boss (its pendingScene), 0 for none. */
	static int nextScene;
	/** Map id of the map being played (4001 hides MonsterManager's panel). */
	static int currentMapId;
	/** setScriptArgs' values: NPC kind, script number, kind of call. */
	static int[] scriptArgs = new int[3];
	static int scriptMode;
	/** 6 on Continue: the map and position come from the save. */
	static int scriptStep;
	/** The script file, an int[] per line: the command, then its numbers. */
	static Vector rows;

	/** Next line to run, -1 before the script started. */
	int line = -1;
	String speaker;
	/** The page shown, null while none waits for a key. */
	String text;
	boolean keyPending;
	int pendingKey;
	boolean cleared;

	StateScript(Object target)
	{
		super(target);
	}

	void setScriptMode(int mode)
	{
		scriptMode = mode;
		scriptStep = 0;
		line = -1;
	}

	void setScriptArgs(int a, int b, int c)
	{
		scriptArgs[0] = a;
		scriptArgs[1] = b;
		scriptArgs[2] = c;
	}

	void setScriptStep(int step)
	{
		scriptStep = step;
	}

	void onKey(int key)
	{
		// Only the first key before the next tick is kept; later ones are dropped.
		if (!keyPending)
		{
			keyPending = true;
			pendingKey = key;
		}
	}

	void tick()
	{
		if (rows == null)
		{
			// The file is read once and kept in the static rows for the rest of the run.
			loadScript();
		}
		// This is called every tick but does nothing once warpPoints exists.
		loadPoints();
		if (scriptMode == 0)
		{
			// Mode 0 runs the whole map section and hands back within the same tick.
			enterMap();
			handBack();
			return;
		}
		if (line == -1)
		{
			startScript();
		}
		if (keyPending)
		{
			keyPending = false;
			// Only fire or 5 turns the page; other keys are consumed with no effect.
			if (pendingKey == GraphicsHelper.KEY_FIRE || pendingKey == GraphicsHelper.KEY_5)
			{
				text = null;
			}
		}
		// Lines run until a say line sets a page or the section ends.
		while (text == null && more())
		{
			run((int[])rows.elementAt(line++));
		}
		// No page left means the section has ended, so finish runs in the same tick.
		if (text == null)
		{
			finish();
		}
	}

	void render()
	{
		// Mode 0 draws nothing because it finishes within one tick.
		if (scriptMode == 0 || AbstractWidget.previousWidget == null)
		{
			return;
		}
		AbstractWidget.previousWidget.render();
		if (text == null)
		{
			return;
		}
		WidgetRenderer r = WidgetRenderer.instance;
		TextRenderer t = TextRenderer.instance;
		// The box holds four text lines plus 16 pixels (a 12-pixel font gives 64) and sits 4
		// pixels above the bottom.
		int h = t.fontHeight * 4 + 16;
		int y = r.height - h - 4;
		r.fillClippedRect(4, y, r.width - 8, h, r.zeroColor, 4);
		r.setPenColor(255, 255, 255);
		r.drawClippedRect(r.targetGraphics, 4, y, r.width - 8, h);
		t.setColor(255, 255, 0);
		// startScript always sets speaker before any page can show.
		t.drawText(r.targetGraphics, speaker, speaker.length(), 10, y + 4, r.width - 20, t.fontHeight, 0, 0);
		t.setColor(255, 255, 255);
		t.drawText(r.targetGraphics, text, text.length(), 10, y + 8 + t.fontHeight, r.width - 20, h - 12 - t.fontHeight, 0, 0);
	}

	/** Mode 0: the old map goes, the map of warpPoint is loaded and filled by its script. */
	void enterMap()
	{
		GameMap map = GameMap.instance;
		BattleScene bs = BattleScene.instance;
		// On Continue BattleScene.initScene has loaded the save: warpPoint and the position are its own.
		boolean resume = scriptStep == 6 && bs.loaded;
		// Everything of the old map is released before the new map loads.
		map.releaseResources();
		map.releaseNpcs();
		map.clearObjects();
		map.clearEffects();
		MonsterManager.instance.clearAll();
		MonsterManager.instance.flushLoaded();
		MonsterManager.instance.reset();
		map.resetTracking();
		Coords warp = bs.warpPoints[AbstractWidget.warpPoint];
		currentMapId = warp.mapId;
		map.loadMap(currentMapId);
		// Towns (column 0) are where "return to village" leads.
		if (map.mapColumn == 0)
		{
			AbstractWidget.townWarpPoint = AbstractWidget.warpPoint;
		}
		if (!resume)
		{
			// The player is placed 8 pixels into the warp tile, at col * TILE_SIZE + 8.
			bs.playerX = warp.col * GameMap.TILE_SIZE + 8;
			// the row under the feet, as doors (GameState) and monsters count it
			bs.playerY = warp.row * GameMap.TILE_SIZE + map.pixelPad;
		}
		// A map without a section gives -1, and more() then runs nothing.
		line = find(MAP, currentMapId, -1);
		while (more())
		{
			run((int[])rows.elementAt(line++));
		}
		// The target and view use the final position, after the script's lines have run.
		map.setTarget(bs.playerX, bs.playerY);
		map.centerView(bs.playerX, bs.playerY);
		map.updateStatusText();
		playMusic(currentMapId);
		// Clearing the step means only the first entry after Continue keeps the saved position.
		scriptStep = 0;
	}

	void startScript()
	{
		// GameState put the loading screen up for mode 4; the scene is played on the field.
		if (LoadingThread.running)
		{
			LoadingThread.stopLoading();
		}
		text = null;
		// -2 marks the script as started so tick does not start it again; more() is false for it
		// until a find succeeds.
		line = -2;
		if (scriptMode == 2)
		{
			speaker = GameMap.instance.npcKinds[scriptArgs[0]].name;
			// find gives -1 when no matching talk section exists, and the script ends at once.
			line = find(TALK, scriptArgs[0], scriptArgs[1]);
		}
		else
		{
			speaker = "";
			if (nextScene > 0)
			{
				line = find(AFTER, nextScene, -1);
			}
			else
			{
				// A scripted map change: warpPoint is already set.
				nextMode = 4;
			}
			// The scene is used once; a later call without a killed boss sees 0.
			nextScene = 0;
		}
	}

	/** The script has run out: go on as it asked, else back to the field. */
	void finish()
	{
		if (cleared)
		{
			((GameState)AbstractWidget.previousWidget).dispose();
			this.clearTarget(AbstractWidget.previousWidget);
			this.clearTarget(AbstractWidget.activeWidget);
			AbstractWidget.previousWidget = null;
			GameCanvas.gameCleared = true;
			return;
		}
		// Shop, crafter, smith and skill master open their screen; it honours nextMode on close.
		if (scriptMode == 2 && GameMap.instance.npcKinds[scriptArgs[0]].role >= 0 && GameMap.instance.npcKinds[scriptArgs[0]].role <= 3)
		{
			GameState.mode = 8;
			handBack();
			return;
		}
		if (nextMode == 4)
		{
			nextMode = -1;
			// The loader starts and this widget switches to mode 0, which enters the map of
			// warpPoint on the next tick.
			Common.loader.start();
			setScriptMode(0);
			return;
		}
		handBack();
	}

	void handBack()
	{
		this.clearTarget(AbstractWidget.activeWidget);
		// The field below becomes active again, and this widget is dropped.
		AbstractWidget.activeWidget = AbstractWidget.previousWidget;
	}

	void run(int[] r)
	{
		GameMap map = GameMap.instance;
		// MAP, TALK, AFTER and POINT lines, and unknown words (-1), do nothing here.
		switch (r[0])
		{
			case TILE:
				map.addNpc(r[1], r[2], r[3], r[4]);
				break;
			case OBJECT:
				map.spawnObject(r[1], r[2], r[3]);
				break;
			case DOOR:
				map.addEffectFromBank(r[1]);
				break;
			case EFFECT:
				map.addEffect(r[1], r[2], r[3], r[4]);
				break;
			case PARAMS:
				map.setEffectParams(r[1], r[2], r[3], r[4], r[5]);
				break;
			case MONSTER:
				// This uses all 17 numbers; a row holds 18 ints, the command and 17 values.
				MonsterManager.instance.spawnMonster(r[1], r[2], r[3], r[4], r[5], r[6], r[7], r[8], r[9], r[10], r[11], r[12], r[13], r[14], r[15], r[16], r[17]);
				break;
			case BOSS:
				MonsterManager.instance.setPendingScene(r[1], 0, r[2]);
				break;
			case SAY:
				// say B T stores bank B in r[1] and text T in r[2]; getString takes them in the
				// reverse order.
				text = BattleScene.instance.getString(r[2], r[1]);
				break;
			case WARP:
				map.warpTo(r[1]);
				break;
			case QUEST:
				// quest K Q needs an NPC of kind K placed on this map earlier, found through
				// npcSlots.
				MonsterData npc = map.npcs[map.npcSlots[r[1]]];
				npc.quests[npc.questCount++] = r[2];
				break;
			case FLAG:
				BattleScene.instance.dataFlags[r[1]] = r[2];
				break;
			case JOB:
				BattleScene.instance.progress[10] = r[1];
				break;
			case END:
				cleared = true;
				// Moving line to the end makes more() false, so no later command runs.
				line = rows.size();
				break;
		}
	}

	/** Whether the section has a line left: it ends at the next header. */
	boolean more()
	{
		// The section stops at any MAP, TALK or AFTER header, and at the end of the file.
		return line > -1 && line < rows.size() && ((int[])rows.elementAt(line))[0] != MAP && ((int[])rows.elementAt(line))[0] != TALK && ((int[])rows.elementAt(line))[0] != AFTER;
	}

	/** The line after the header "word a b" (b -1: any), or -1. */
	static int find(int word, int a, int b)
	{
		for (int i = 0; i < rows.size(); i++)
		{
			int[] r = (int[])rows.elementAt(i);
			// The first matching header wins; later duplicates are never reached.
			if (r[0] == word && r[1] == a && (b < 0 || r[2] == b))
			{
				return i + 1;
			}
		}
		return -1;
	}

	static void loadScript()
	{
		rows = new Vector();
		byte[] data = ImageLoader.instance.readResource("script.txt");
		// A missing file leaves rows empty, so every find gives -1 and no script runs.
		if (data == null)
		{
			return;
		}
		// The file is decoded with the platform default encoding.
		String s = new String(data);
		int start = 0;
		while (start < s.length())
		{
			int end = s.indexOf('\n', start);
			if (end < 0)
			{
				end = s.length();
			}
			String l = s.substring(start, end);
			start = end + 1;
			// Everything from '#' on is a comment.
			if (l.indexOf('#') > -1)
			{
				l = l.substring(0, l.indexOf('#'));
			}
			// words are split on spaces, tabs and \r
			Vector words = new Vector();
			int w = -1;
			for (int i = 0; i <= l.length(); i++)
			{
				// Any char up to space, including tab and \r, ends a word, and i == length closes
				// the last one.
				if (i == l.length() || l.charAt(i) <= ' ')
				{
					if (w > -1)
					{
						words.addElement(l.substring(w, i));
					}
					w = -1;
				}
				else if (w < 0)
				{
					w = i;
				}
			}
			// Blank and comment-only lines add no row.
			if (words.size() == 0)
			{
				continue;
			}
			// A row holds the command and up to 17 numbers; extra words are ignored and missing
			// ones stay 0.
			int[] r = new int[18];
			// An unknown word keeps -1, so run ignores the line and it does not end a section.
			r[0] = -1;
			for (int k = 0; k < WORDS.length; k++)
			{
				if (WORDS[k].equals(words.elementAt(0)))
				{
					r[0] = k;
				}
			}
			for (int k = 1; k < words.size() && k < r.length; k++)
			{
				// A word that is not a number throws NumberFormatException and stops the load.
				r[k] = Integer.parseInt((String)words.elementAt(k));
			}
			rows.addElement(r);
		}
	}

	/** A session without warp points (a new one) takes those of the script's point lines. */
	static void loadPoints()
	{
		if (BattleScene.instance.warpPoints == null)
		{
			// The array is sized as the highest point number plus one: points 0, 2 and 5 give 6
			// slots, with 1, 3 and 4 left null.
			int n = 0;
			for (int i = 0; i < rows.size(); i++)
			{
				int[] r = (int[])rows.elementAt(i);
				if (r[0] == POINT && r[1] >= n)
				{
					n = r[1] + 1;
				}
			}
			BattleScene.instance.warpPoints = new Coords[n];
			for (int i = 0; i < rows.size(); i++)
			{
				int[] r = (int[])rows.elementAt(i);
				if (r[0] == POINT)
				{
					Coords c = new Coords();
					c.mapId = r[2];
					c.col = (short)r[3];
					c.row = (short)r[4];
					c.targetWarp = r[5];
					// If a point number repeats, the last line's values win.
					BattleScene.instance.warpPoints[r[1]] = c;
				}
			}
		}
	}

	/** The map's music, as UnitMenuState picks it when its menu closes. */
	static void playMusic(int map)
	{
		// Any map not listed below plays track 31008.
		int track = 31008;
		switch (map)
		{
			case 4000:
			case 4001:
			case 4009:
			case 4003:
				track = 31002;
				break;
			case 4002:
				track = 31005;
				break;
			case 4004:
			case 4005:
				track = 31003;
				break;
			case 4006:
				track = 31007;
				break;
			case 4007:
				track = 31006;
				break;
			case 4008:
				track = 31004;
				break;
		}
		AbstractWidget.currentTrack = track;
		SoundPlayer.instance.playSound(track, 2);
	}
}
