import javax.microedition.lcdui.Image;

/**
 * The game session: the player, the inventory, skills, quests and the field play rules. Every
 * screen reads the one object in instance.
 */
public class BattleScene
{
	/**
	 * The single session object; newGame and readSession reset or fill its fields rather than
	 * replacing it.
	 */
	public static BattleScene instance = new BattleScene();
	static boolean overlayActive;
	static boolean returnFlag;
	static boolean hasSave;

	/** Effect text of an item: bank-2 text id with up to two parameters. */
	static class ItemEffect
	{
		int textId;
		int kind;
		int flags;
		int param;
		int extra;
	}

	/** A learned skill as the skill tab lists it. */
	static class Skill
	{
		String name;
		int id;
		int effectId;
		int level;
	}

	/** A quick-slot binding: kind 0 = skill of group category, 1 = item consumables[slot], -1 = empty. */
	static class QuickSlot
	{
		int category;
		int slot;
		int kind;
	}

	/** What a monster hit is aimed at: mode 1 = a level record by index. */
	static class Target
	{
		int mode;
		int index;
	}

	// settings (system.dat) and save slots
	int soundLevel;
	int playerLevel;
	int countdown;
	int playerScore;
	int playerLives;
	int saveSlot;
	boolean loaded;
	long elapsedTime;
	long slotPlayTime;
	boolean dirty;
	boolean dirty2;
	int frame;
	int messageTimer;
	int timer;
	Image leftImage;
	Image rightImage;
	Object[] stringBuffers = new Object[4];
	BufferPair currentSound;

	// banks owned by the session
	byte[] playerBank;
	Item[] playerImages;
	int difficulty2;
	FlagRecord playerAnim = new FlagRecord();
	byte[] uiSpriteData;
	Item[] uiSprites;
	byte[] uiSpriteData2;
	Item[] uiSprites2;
	byte[] hudData;
	byte[] hudData2;
	Item[] hudSprites;
	Item[] hudSprites2;
	byte[] conditionTable;
	byte[] monsterData;
	Item iconCanvas;
	byte[] shopTable;
	byte[] oddsTable;
	CodecTables itemCategories;
	ConfigTable monsterTable;
	Coords[] warpPoints;
	ByteRecord[] objectDefs;
	SkillRecord[] skillRows;
	String[][] questRows;
	byte[] musicData;
	int[] costumeBasic = new int[8];
	LevelRecord[] levelRecords;
	ItemDef[] itemDefs;
	ItemDef currentItemDef;
	ItemEffect[] itemEffects;
	ItemEffect currentItem;

	// player
	int[] stats = new int[80];
	int[] baseStats = new int[10];
	int[] progress = new int[16];
	int[] playerValues = new int[10];
	int playerX;
	int playerY;
	int offsetX;
	int offsetY;
	int viewCenterX;
	int viewCenterY;
	Box cursorBox = new Box();
	boolean active;
	boolean defeated;
	int walkDirection;
	boolean flagBE;
	boolean flagCE;
	int blinkTimer;
	int nearObject = -1;
	int hoverSlot = -1;
	int keyFlags;
	int mode;
	int talkScript;
	int commandId;
	int flashTimer;
	int[] slotBuf = new int[8];
	int statusTimer;

	// combat
	boolean attackActive;
	boolean skillActive;
	boolean hitActive;
	byte[] flashTable = new byte[8];
	int maxDamage;
	int activeEffect;
	Target targetSelect = new Target();
	int[][] killCounts = new int[20][27];
	int[][] killGoals = new int[20][27];
	int totalKills;
	BufferPair droppedItem;
	int dropX;
	int dropY;
	String message;
	Cell[] spriteQueue = new Cell[32];

	// inventory and equipment
	int equipCount;
	int questItemCount;
	EquipRecord[] equipment = new EquipRecord[56];
	PositionRecord[] consumables = new PositionRecord[56];
	PositionRecord[] materials = new PositionRecord[56];
	PositionRecord[] questItems = new PositionRecord[56];
	BufferPair itemBuffer = new BufferPair();
	byte[] listedEquipment = new byte[56];
	byte[] listedItems = new byte[56];
	int[] groupFirstSkill = new int[8];
	int[] questStates = new int[64];
	int[] kindCounts = new int[64];
	int[] groupCounts = new int[8];
	int[] skillGroupCounts = new int[8];
	int[] itemCounts2 = new int[90];
	byte[] worn = new byte[18];
	int[] dataFlags = new int[16];
	int[] actorValues = new int[56];
	int[] monsterFlags = new int[64];
	int lastItemId = -1;
	int consumableCount;
	int materialCount;
	QuickSlot[] quickSlots = new QuickSlot[8];

	// skills
	Skill[] skills = new Skill[0];
	byte[][] skillsByGroup = new byte[5][];

	// quests
	QuestRecord[] questRecords = new QuestRecord[15];
	int questsTaken;
	int currentMap;
	int questCount;
	int pendingCount;
	int[][] targetMapA = new int[15][3];
	int[][] targetMapB = new int[15][3];

	// banks and tables of the session (extension-less resources)
	static final int PLAYER_BANK = 27100;
	static final int UI_BANK = 27501;
	static final int UI_BANK2 = 27502;
	static final int HUD_BANK = 27503;
	static final int HUD_BANK2 = 27504;
	static final int SHOP_TABLE = 30000;
	static final int ODDS_TABLE = 30001;
	static final int CATEGORY_TABLE = 30002;
	static final int MONSTER_TABLE = 30003;
	static final int OBJECT_TABLE = 30005;
	static final int EFFECT_TABLE = 30006;
	static final int CONDITION_TABLE = 30010;
	static final int FLASH_TABLE = 30011;
	// player animations: base * 2 + facing (0 right, 1 left)
	static final int ANIM_STAND = 0;
	static final int ANIM_WALK = 1;
	static final int ANIM_JUMP = 2;
	static final int ANIM_ATTACK = 3;
	static final int ANIM_HURT = 4;
	static final int ANIM_DIE = 5;

	int facing;
	int heldKey;
	int jumpSpeed;
	int attackTimer;

	// the skill in use (useSkill): its power, the condition it puts on the monsters hit and its
	// ticks; a buff and a decoy
	int skillPower;
	int skillCondition;
	int skillTicks;
	int buffStat;
	int buffValue;
	int buffTimer;
	int decoyTimer;
	// the monster conditions (MonsterManager.setState) of skill effect kinds 0 stop, 1 slow, 4 poison
	static final int[] CONDITIONS = { 13, 15, 0, 0, 14 };

	public BattleScene()
	{
		soundLevel = 3;
		// The slot and cell objects are made once; newGame only sets a slot's kind back to -1 and
		// never replaces them.
		for (int i = 0; i < quickSlots.length; i++)
		{
			quickSlots[i] = new QuickSlot();
			quickSlots[i].kind = -1;
		}
		for (int i = 0; i < spriteQueue.length; i++)
		{
			spriteQueue[i] = new Cell();
		}
	}

	// ---- loading, text, save and load, sound ----

	/**
	 * Loads what the session owns, then either the saved slot (loaded) or a new game.
	 */
	void initScene()
	{
		ImageLoader loader = ImageLoader.instance;
		playerBank = loader.loadBytesById(PLAYER_BANK);
		uiSpriteData = loader.loadBytesById(UI_BANK);
		uiSprites = SceneLoader.instance.loadImages(uiSpriteData);
		uiSpriteData2 = loader.loadBytesById(UI_BANK2);
		uiSprites2 = SceneLoader.instance.loadImages(uiSpriteData2);
		hudData = loader.loadBytesById(HUD_BANK);
		hudSprites2 = SceneLoader.instance.loadImages(hudData);
		hudData2 = loader.loadBytesById(HUD_BANK2);
		hudSprites = SceneLoader.instance.loadImages(hudData2);
		conditionTable = loader.loadBytesById(CONDITION_TABLE);
		flashTable = loader.loadBytesById(FLASH_TABLE);
		shopTable = loader.loadBytesById(SHOP_TABLE);
		oddsTable = loader.loadBytesById(ODDS_TABLE);
		itemCategories = CodecTables.parse(loader.loadBytesById(CATEGORY_TABLE), 0);
		monsterTable = ConfigTable.parse(loader.loadBytesById(MONSTER_TABLE), 0);
		byte[] data = loader.loadBytesById(OBJECT_TABLE);
		// Records are ByteRecord.SIZE bytes each; trailing bytes short of a full record are
		// ignored.
		objectDefs = new ByteRecord[data.length / ByteRecord.SIZE];
		for (int i = 0; i < objectDefs.length; i++)
		{
			objectDefs[i] = ByteRecord.read(data, i * ByteRecord.SIZE);
		}
		data = loader.loadBytesById(EFFECT_TABLE);
		// Effect rows are 6 bytes: unsigned text id, signed kind, flags and extra, then a short
		// param at offset 4; row 3 starts at byte 18.
		itemEffects = new ItemEffect[data.length / 6];
		for (int i = 0; i < itemEffects.length; i++)
		{
			itemEffects[i] = new ItemEffect();
			itemEffects[i].textId = Common.unsignedByte(data[i * 6]);
			itemEffects[i].kind = data[i * 6 + 1];
			itemEffects[i].flags = data[i * 6 + 2];
			itemEffects[i].extra = data[i * 6 + 3];
			itemEffects[i].param = Common.readShort(data, i * 6 + 4);
		}
		loadItemDefs();
		loadSkills();
		iconCanvas = new Item();
		// One 14-pixel cell per quick slot: 8 slots give a 112 x 14 image.
		iconCanvas.width = 14 * quickSlots.length;
		iconCanvas.height = 14;
		iconCanvas.image = Image.createImage(iconCanvas.width, iconCanvas.height);
		questRows = GameDataTables.quests;
		// Four records; useSkill's decoy writes record 0.
		levelRecords = new LevelRecord[4];
		costumeBasic = new int[] { 10000, 10100, 10200, 10300, 10400, 10500, 10600, 10700, 10800 };
		viewCenterX = WidgetRenderer.instance.bufferWidth / 2;
		// The view centre is a third of the buffer height, not half of it.
		viewCenterY = WidgetRenderer.instance.bufferHeight / 3;
		// newGame runs even when a slot is loaded: it builds every list and the starting kit, and
		// values the save does not hold (buff and decoy timers, the targeting mode) keep their
		// new-game values.
		newGame();
		if (loaded)
		{
			saveOrLoadData(saveSlot, 1);
		}
		// the view follows the player at his walking speed
		GameMap.instance.setMoveSpeed(stats[74]);
		// Sprites load after the save so that playAnim picks the saved facing.
		playerImages = SceneLoader.instance.loadSprites(playerBank);
		playAnim(ANIM_STAND, true);
	}

	/** Consumable, material and quest item names and kinds from GameDataTables.items. */
	void loadItemDefs()
	{
		String[][] rows = GameDataTables.items;
		itemDefs = new ItemDef[rows.length];
		for (int i = 0; i < rows.length; i++)
		{
			itemDefs[i] = new ItemDef();
			itemDefs[i].kind = (byte) Integer.parseInt(rows[i][0]);
			// An item's icon index is its kind.
			itemDefs[i].iconIndex = itemDefs[i].kind;
			itemDefs[i].type = (byte) Integer.parseInt(rows[i][1]);
			itemDefs[i].name = rows[i][3];
		}
	}

	/**
	 * Skills from GameDataTables.skillTable: group, active (0 passive, 1 active), level, attack
	 * power, the value a buff raises (element 12-17: stats 4-9), the menu's mark
	 * (Skill.effectId), the effect kind (effectKind: 0 stop, 1 slow, 2 hide, 4 poison, 5 decoy), name.
	 * As the skill master's page shows them, duration is how long the effect lasts (seconds: a buff
	 * 10, an effect kind without one 5 a level) and mpCost the MP a use costs at level 1.
	 * groupFirstSkill[g] is the first skill of group g.
	 */
	void loadSkills()
	{
		String[][] rows = GameDataTables.skillTable;
		skillRows = new SkillRecord[rows.length];
		// Groups must be 0-11, as this length also sizes skillsByGroup in indexSkills.
		groupFirstSkill = new int[12];
		for (int i = 0; i < rows.length; i++)
		{
			SkillRecord r = new SkillRecord();
			r.group = Integer.parseInt(rows[i][0]);
			r.active = Integer.parseInt(rows[i][1]);
			r.level = Integer.parseInt(rows[i][2]);
			r.id = i;
			r.element = (byte) Integer.parseInt(rows[i][4]);
			r.power = (short) Integer.parseInt(rows[i][3]);
			r.effectKind = (byte) Integer.parseInt(rows[i][6]);
			// duration is 10 for a buff, 5 for any other effect kind and 0 without one; an active
			// skill of power 4 costs 10 MP, a passive one nothing.
			r.duration = (short) (r.element >= 12 ? 10 : r.effectKind >= 0 ? 5 : 0);
			r.mpCost = (short) (r.active == 0 ? 0 : 6 + r.power);
			r.name = rows[i][7];
			skillRows[i] = r;
		}
		// This expects skillTable sorted by group: with groups 0,0,1,1,1 group 1 starts at row 2,
		// and a group past the last row gets rows.length.
		for (int g = 0; g < groupFirstSkill.length; g++)
		{
			int first = 0;
			while (first < rows.length && skillRows[first].group < g)
			{
				first++;
			}
			groupFirstSkill[g] = first;
		}
	}

	/** Starting values of a new game. */
	void newGame()
	{
		// Fresh arrays, not cleared ones, so nothing of the previous session is shared.
		stats = new int[80];
		baseStats = new int[10];
		progress = new int[16];
		playerValues = new int[10];
		for (int i = 0; i < 4; i++)
		{
			baseStats[i] = 5;
		}
		progress[4] = 0;
		// progress holds 0 attribute points, 2 skill points, 4 experience, 5 experience for the
		// next level, 7 money and 9 level.
		progress[5] = 100;
		progress[7] = 8000;
		progress[9] = 1;
		progress[12] = -1;
		equipment = new EquipRecord[56];
		consumables = new PositionRecord[56];
		materials = new PositionRecord[56];
		questItems = new PositionRecord[56];
		equipCount = 0;
		consumableCount = 0;
		materialCount = 0;
		questItemCount = 0;
		for (int i = 0; i < worn.length; i++)
		{
			// -1 marks an empty worn slot; recalc and toggleEquip test for it.
			worn[i] = -1;
		}
		for (int i = 0; i < quickSlots.length; i++)
		{
			quickSlots[i].kind = -1;
		}
		skills = new Skill[0];
		indexSkills();
		questRecords = new QuestRecord[15];
		questsTaken = 0;
		questStates = new int[64];
		for (int i = 0; i < questStates.length; i++)
		{
			// Every quest starts in state 1; addQuest makes it 2, refreshTaskStates 3 once its
			// goals are met, handleQuest 4.
			questStates[i] = 1;
		}
		killCounts = new int[20][27];
		killGoals = new int[20][27];
		for (int i = 0; i < 20; i++)
		{
			for (int j = 0; j < 27; j++)
			{
				// -1 means no quest counts this monster; addQuest starts the count at 0.
				killCounts[i][j] = -1;
			}
		}
		itemCounts2 = new int[90];
		monsterFlags = new int[64];
		dataFlags = new int[16];
		buffTimer = 0;
		decoyTimer = 0;
		targetSelect.mode = 0;
		// Warp point 3 is both the start map and the first town a defeat returns to.
		AbstractWidget.warpPoint = 3;
		AbstractWidget.townWarpPoint = 3;
		playerX = 40;
		playerY = 0;
		facing = 0;
		walkDirection = 4;
		// The starting kit is equipment category 0 kind 0, worn at once (it is equipment[0], as
		// the list was just emptied), and 5 of consumable category 13 kind 0.
		fillItem(itemBuffer, 0, 0, 0);
		addItem(itemBuffer);
		toggleEquip(0, equipment[0].category, true);
		fillItem(itemBuffer, 13, 0, 5);
		addItem(itemBuffer);
		// recalc runs first so that the maxima exist before HP and MP are filled: level 1 with
		// attributes 1 and 3 at 5 gives 150 HP and 50 MP.
		recalc();
		stats[17] = stats[13];
		stats[18] = stats[14];
	}

	/**
	 * Game-state values from the base attributes, the level and the equipped items.
	 * stats 0-3 attributes, 4-9 attack, defence, hit, dodge, magic attack, magic defence,
	 * 13/14 max HP/MP, 17/18 HP/MP, 32 exp bonus %, 74 walk speed.
	 */
	void recalc()
	{
		for (int i = 0; i < 4; i++)
		{
			stats[i] = baseStats[i];
		}
		// statBonuses are named by texts 25.. (categories 0-3) or 28.. (others) of bank 0,
		// text 25 + s being stats[4 + s]
		int[] bonus = new int[7];
		// Categories 0-3 add their four bonuses to bonus 0-3, later categories to bonus 3-6; bonus
		// 6 becomes stats[10].
		for (int slot = 0; slot < worn.length; slot++)
		{
			if (worn[slot] > -1)
			{
				EquipRecord e = equipment[worn[slot]];
				for (int i = 0; i < 4; i++)
				{
					bonus[i + (e.category > 3 ? 3 : 0)] += e.statBonuses[i];
				}
			}
		}
		// a learned passive skill raises one of the six values, by its place in its group, by its
		// level (more for the skills of higher levels); a buff raises its value while it lasts
		for (int i = 0; i < skills.length; i++)
		{
			SkillRecord row = skillRows[skills[i].id];
			if (row.active == 0)
			{
				// The index is the skill's place in its group modulo 6; a level-3 skill of row
				// level 25 adds 3 * (25 / 10 + 1) = 9.
				bonus[(row.id - groupFirstSkill[row.group]) % 6] += skills[i].level * (row.level / 10 + 1);
			}
		}
		// buffStat is element - 12, so 0-5 for the elements useSkill treats as buffs.
		if (buffTimer > 0)
		{
			bonus[buffStat] += buffValue;
		}
		int level = progress[9];
		// With level 1 and every attribute at 5: attack 11, defence 6, hit 6, dodge 3, magic
		// attack 11, magic defence 6.
		baseStats[4] = baseStats[0] * 2 + level;
		baseStats[5] = baseStats[1] + level;
		baseStats[6] = baseStats[2] + level;
		baseStats[7] = baseStats[2] / 2 + level;
		baseStats[8] = baseStats[3] * 2 + level;
		baseStats[9] = baseStats[3] + level;
		for (int i = 0; i < 6; i++)
		{
			stats[4 + i] = baseStats[4 + i] + bonus[i];
		}
		stats[10] = bonus[6];
		stats[13] = 80 + stats[1] * 10 + level * 20;
		stats[14] = 20 + stats[3] * 5 + level * 5;
		// Walk speed is 4 pixels a tick, used by walkStep.
		stats[74] = 4;
		// A lower maximum (gear taken off, a buff ended) cuts the current HP or MP down to it.
		if (stats[17] > stats[13])
		{
			stats[17] = stats[13];
		}
		if (stats[18] > stats[14])
		{
			stats[18] = stats[14];
		}
		playerValues[9] = level;
	}

	/**
	 * Per-frame player update (GameState runs it before refreshInput): walking, falling,
	 * the running animation, attack hits, blinking and death.
	 */
	void updatePlayer()
	{
		// A drop lasts only for the frame in which pressKey set it.
		droppedItem = null;
		if (blinkTimer > 0)
		{
			blinkTimer--;
		}
		// Experience queued in playerValues[4] is applied here, once a frame.
		if (playerValues[4] > 0)
		{
			addExp(playerValues[4]);
			playerValues[4] = 0;
		}
		updateMovement();
		cursorBox.x = playerX - 7;
		cursorBox.y = playerY - 28;
		cursorBox.width = 14;
		cursorBox.height = 28;
		// attackTimer starts at 6, so a swing hits on its fifth update and attackActive clears on
		// the seventh.
		if (attackActive && attackTimer == 2)
		{
			hitMonsters();
		}
		if (attackTimer > 0)
		{
			attackTimer--;
		}
		else
		{
			attackActive = false;
		}
		animatePlayer();
		if (defeated && stats[17] > 0)
		{
			// a paid revive (App_Start.popup) refilled HP
			setAlive(0, true);
		}
		// Death fires once: defeated blocks this check until a revive clears it.
		if (stats[17] < 1 && !defeated)
		{
			defeated = true;
			playAnim(ANIM_DIE, false);
			GameState.mode = 16;
		}
	}

	void release()
	{
		// Images are cleared while playerBank is still held, as clearImages reads it.
		SceneLoader.instance.clearImages(playerBank, playerImages);
		ImageLoader.instance.dropObject(playerBank);
		ImageLoader.instance.dropObject(uiSpriteData);
		ImageLoader.instance.dropObject(uiSpriteData2);
		ImageLoader.instance.dropObject(hudData);
		ImageLoader.instance.dropObject(hudData2);
		playerBank = null;
		playerImages = null;
		uiSprites = null;
		uiSprites2 = null;
		hudSprites = null;
		hudSprites2 = null;
	}

	String getString(int index, int bank)
	{
		String[] texts = GameDataTables.textTables[bank];
		// An index past the bank's end gives an empty string.
		return index < texts.length ? texts[index] : "";
	}

	/**
	 * mode 0 saves the session to the slot's record store, any other mode loads it.
	 */
	void saveOrLoadData(int slot, int mode)
	{
		// One store per slot: slot 0 uses gdata0.dat.
		String name = "gdata" + slot + ".dat";
		try
		{
			javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore(name, true);
			if (mode == 0)
			{
				byte[] data = writeSession();
				// The session is always record 1: a fresh store gets it from addRecord, later
				// saves overwrite it.
				if (store.getNumRecords() > 0)
				{
					store.setRecord(1, data, 0, data.length);
				}
				else
				{
					store.addRecord(data, 0, data.length);
				}
				// The slot summary is written only after the session record.
				writeSlotSummary(slot);
				hasSave = true;
			}
			else if (store.getNumRecords() > 0)
			{
				readSession(store.getRecord(1));
				recalc();
			}
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			// A failure is only printed: a failed load keeps newGame's values plus whatever
			// readSession read before it stopped.
			System.out.println("BattleScene.saveOrLoadData " + e);
		}
	}

	byte[] writeSession() throws java.io.IOException
	{
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
		// Field order here must match readSession exactly; arrays are written at their current
		// length and read back into arrays of that length, so resizing one breaks existing saves.
		out.writeInt(AbstractWidget.warpPoint);
		out.writeInt(AbstractWidget.townWarpPoint);
		out.writeInt(playerX);
		out.writeInt(playerY);
		out.writeInt(facing);
		out.writeLong(elapsedTime);
		writeInts(out, stats);
		writeInts(out, baseStats);
		writeInts(out, progress);
		writeInts(out, questStates);
		writeInts(out, itemCounts2);
		writeInts(out, monsterFlags);
		for (int i = 0; i < 20; i++)
		{
			writeInts(out, killCounts[i]);
			writeInts(out, killGoals[i]);
		}
		out.write(worn);
		byte[] rec = new byte[EquipRecord.SIZE];
		// Each variable list is preceded by its count; equipment records are EquipRecord.SIZE
		// bytes each.
		out.writeInt(equipCount);
		for (int i = 0; i < equipCount; i++)
		{
			equipment[i].write(rec, 0);
			out.write(rec);
		}
		writeItems(out, consumables, consumableCount);
		writeItems(out, materials, materialCount);
		writeItems(out, questItems, questItemCount);
		for (int i = 0; i < quickSlots.length; i++)
		{
			out.writeInt(quickSlots[i].category);
			out.writeInt(quickSlots[i].slot);
			out.writeInt(quickSlots[i].kind);
		}
		out.writeInt(skills.length);
		for (int i = 0; i < skills.length; i++)
		{
			out.writeInt(skills[i].id);
			out.writeInt(skills[i].level);
		}
		out.writeInt(questsTaken);
		for (int i = 0; i < questsTaken; i++)
		{
			// Quests are saved by id only; readSession rebuilds the rest from questRows.
			out.writeInt(questRecords[i].id);
		}
		writeInts(out, dataFlags);
		out.flush();
		return bytes.toByteArray();
	}

	void readSession(byte[] data) throws java.io.IOException
	{
		java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(data));
		AbstractWidget.warpPoint = in.readInt();
		AbstractWidget.townWarpPoint = in.readInt();
		playerX = in.readInt();
		playerY = in.readInt();
		facing = in.readInt();
		elapsedTime = in.readLong();
		// The derived entries of stats read here are recomputed by the recalc that saveOrLoadData
		// runs after the load.
		readInts(in, stats);
		readInts(in, baseStats);
		readInts(in, progress);
		readInts(in, questStates);
		readInts(in, itemCounts2);
		readInts(in, monsterFlags);
		for (int i = 0; i < 20; i++)
		{
			readInts(in, killCounts[i]);
			readInts(in, killGoals[i]);
		}
		in.readFully(worn);
		byte[] rec = new byte[EquipRecord.SIZE];
		equipCount = in.readInt();
		for (int i = 0; i < equipCount; i++)
		{
			in.readFully(rec);
			equipment[i] = EquipRecord.parse(rec, 0);
			// the 16 name bytes cannot hold every name: it is taken from the table again
			equipment[i].name = getItemName(equipment[i].category, equipment[i].kind);
		}
		consumableCount = readItems(in, consumables);
		materialCount = readItems(in, materials);
		questItemCount = readItems(in, questItems);
		for (int i = 0; i < quickSlots.length; i++)
		{
			quickSlots[i].category = in.readInt();
			quickSlots[i].slot = in.readInt();
			quickSlots[i].kind = in.readInt();
		}
		// newSkill sets level 1 and marks the row learned; the saved level then replaces the 1.
		skills = new Skill[in.readInt()];
		for (int i = 0; i < skills.length; i++)
		{
			skills[i] = newSkill(in.readInt());
			skills[i].level = in.readInt();
		}
		// Rebuilt after skills changes, as the menu lists index into skills.
		indexSkills();
		int quests = in.readInt();
		// addQuest refills questRecords and killGoals; counters already read stay as they are,
		// since they are 0 or more.
		questsTaken = 0;
		for (int i = 0; i < quests; i++)
		{
			// saved by its id: the quest's row of questRows is looked up again
			int id = in.readInt();
			int q = 0;
			while (Integer.parseInt(questRows[q * 13][0]) != id)
			{
				q++;
			}
			addQuest(q);
		}
		// addQuest set every loaded quest to state 2; this restores 3 where the goals are already
		// met.
		refreshTaskStates();
		readInts(in, dataFlags);
	}

	void writeInts(java.io.DataOutputStream out, int[] values) throws java.io.IOException
	{
		for (int i = 0; i < values.length; i++)
		{
			out.writeInt(values[i]);
		}
	}

	void readInts(java.io.DataInputStream in, int[] values) throws java.io.IOException
	{
		for (int i = 0; i < values.length; i++)
		{
			values[i] = in.readInt();
		}
	}

	void writeItems(java.io.DataOutputStream out, PositionRecord[] list, int count) throws java.io.IOException
	{
		byte[] rec = new byte[PositionRecord.SIZE];
		out.writeInt(count);
		for (int i = 0; i < count; i++)
		{
			list[i].write(rec, 0);
			out.write(rec);
		}
	}

	int readItems(java.io.DataInputStream in, PositionRecord[] list) throws java.io.IOException
	{
		byte[] rec = new byte[PositionRecord.SIZE];
		int count = in.readInt();
		for (int i = 0; i < count; i++)
		{
			in.readFully(rec);
			list[i] = PositionRecord.parse(rec, 0);
		}
		return count;
	}

	/**
	 * The main menu's slot lines: record 1 of "initset" holds every slot in the order
	 * GraphicsHelper.loadPlayerFile reads (job, month, day, year, played, level, play time, best
	 * time); the saved slot gets the session's values.
	 */
	void writeSlotSummary(int slot) throws Exception
	{
		SlotSummary r = AbstractWidget.saveSlots[slot];
		java.util.Calendar now = java.util.Calendar.getInstance();
		r.job = (byte) progress[10];
		// Calendar months are 0-based, so January is stored as 1.
		r.month = (byte) (now.get(java.util.Calendar.MONTH) + 1);
		r.day = (short) now.get(java.util.Calendar.DAY_OF_MONTH);
		r.year = (short) now.get(java.util.Calendar.YEAR);
		r.played = 1;
		r.level = (byte) progress[9];
		r.playTime = elapsedTime;
		r.bestTime = slotPlayTime;
		// Both slots go into one record, the other slot's summary as it stands in saveSlots.
		byte[] data = new byte[SlotSummary.SIZE * AbstractWidget.saveSlots.length];
		for (int i = 0; i < AbstractWidget.saveSlots.length; i++)
		{
			AbstractWidget.saveSlots[i].write(data, i * SlotSummary.SIZE);
		}
		javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("initset", true);
		if (store.getNumRecords() > 0)
		{
			store.setRecord(1, data, 0, data.length);
		}
		else
		{
			store.addRecord(data, 0, data.length);
		}
		store.closeRecordStore();
	}

	/**
	 * Record 1 of "system.dat", five ints in the order GraphicsHelper.loadSettings reads them.
	 */
	void saveSystem(int record)
	{
		try
		{
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
			out.writeInt(AbstractWidget.frameDelay);
			out.writeInt(playerLevel);
			out.writeInt(countdown);
			out.writeInt(playerScore);
			out.writeInt(playerLives);
			out.flush();
			byte[] data = bytes.toByteArray();
			javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("system.dat", true);
			// addRecord gives the next free id, so the data lands at id record only if the store
			// holds record - 1 records.
			if (store.getNumRecords() >= record)
			{
				store.setRecord(record, data, 0, data.length);
			}
			else
			{
				store.addRecord(data, 0, data.length);
			}
			store.closeRecordStore();
		}
		catch (Exception e)
		{
			System.out.println("BattleScene.saveSystem " + e);
		}
	}

	void stopAllSounds()
	{
		SoundPlayer.instance.stopAll();
		SoundPlayer.instance.resetState();
	}

	void stopCurrentSound()
	{
		SoundPlayer.instance.stopAll();
	}

	// ---- field play ----

	void playAnim(int anim, boolean loop)
	{
		// Animation ids are base * 2 + facing: walking left is 3.
		SceneLoader.instance.setAnimation(playerBank, playerAnim, anim * 2 + facing, loop);
	}

	/** A key press that GameState hands on: walk, jump, attack, pick up, weapon, quick slots. */
	void pressKey(int key)
	{
		if (defeated)
		{
			return;
		}
		switch (key)
		{
			case GraphicsHelper.KEY_LEFT:
			case GraphicsHelper.KEY_4:
				facing = 1;
				heldKey = key;
				walkDirection = 0;
				playAnim(ANIM_WALK, true);
				break;
			case GraphicsHelper.KEY_RIGHT:
			case GraphicsHelper.KEY_6:
				facing = 0;
				heldKey = key;
				walkDirection = 1;
				playAnim(ANIM_WALK, true);
				break;
			case GraphicsHelper.KEY_UP:
			case GraphicsHelper.KEY_2:
				// A jump starts at -10 and rises 10 + 9 + ... + 1 = 55 pixels over 10 ticks.
				if (jumpSpeed == 0)
				{
					jumpSpeed = -10;
					playAnim(ANIM_JUMP, false);
				}
				break;
			case GraphicsHelper.KEY_DOWN:
			case GraphicsHelper.KEY_8:
				// The drop is seen for one frame only; updatePlayer and beginFrame clear
				// droppedItem.
				droppedItem = itemBuffer;
				dropX = playerX;
				dropY = playerY - 4;
				break;
			case GraphicsHelper.KEY_FIRE:
			case GraphicsHelper.KEY_5:
				if (GameMap.instance.hitIndex == -1 && !attackActive)
				{
					attackActive = true;
					attackTimer = 6;
					playAnim(ANIM_ATTACK, false);
				}
				break;
			case GraphicsHelper.KEY_SOFT_RIGHT:
				if (nearObject > -1)
				{
					takeFromObject(GameMap.instance.mapObjects[nearObject].loot);
				}
				break;
			// indexOf below matches the key code against characters, so these key constants must
			// equal the codes of '1', '3', '7', '9' and '*'.
			case GraphicsHelper.KEY_1:
			case GraphicsHelper.KEY_3:
			case GraphicsHelper.KEY_7:
			case GraphicsHelper.KEY_9:
			case GraphicsHelper.KEY_STAR:
				// keys 1, 3 and 7 are the skill quickSlots 0-2, keys 9 and * the item quickSlots 3 and 4
				useQuickSlot("1379*".indexOf(key));
				break;
		}
	}

	void takeFromObject(BufferPair pair)
	{
		// A kind below 0 marks empty loot.
		if (pair.kind < 0)
		{
			return;
		}
		if (tryCollect(pair))
		{
			collect(pair);
		}
		else
		{
			// With the list full, the loot stays in the object and text 464 is shown.
			showMessage(TextTable.instance.getText(464));
		}
	}

	/** Quick slot: an item (kind 1) is used; a skill (kind 0) is used by useSkill. */
	void useQuickSlot(int i)
	{
		QuickSlot c = quickSlots[i];
		// slot is an index into consumables; the bound check skips a binding left past the list's
		// end.
		if (c.kind == 1 && c.slot < consumableCount)
		{
			PositionRecord item = consumables[c.slot];
			// Only a used item (result 0) costs one; a full HP or MP bar keeps it.
			if (useItem(itemEffects[itemCategories.categoryStart[item.category - 13] + item.kind], 0) == 0)
			{
				removeItem(c.slot, item.category, item.kind, 1);
			}
		}
		else if (c.kind == 0 && !attackActive)
		{
			useSkill(c.slot);
		}
	}

	/**
	 * The learned active skill of skillTable row id, at its level: it costs mpCost + level - 1 MP
	 * and strikes, its power times the level adding tenths to the damage. A buff raises its value
	 * by 5 a level for duration seconds; the effect kind acts for duration seconds a level: it stops,
	 * slows or poisons the monsters hit, hides the player from their blows, or leaves a decoy
	 * where he stands that they go for.
	 */
	void useSkill(int id)
	{
		SkillRecord row = skillRows[id];
		int level = 0;
		// Level stays 0 for an unlearned skill, which the check below refuses.
		for (int i = 0; i < skills.length; i++)
		{
			if (skills[i].id == id)
			{
				level = skills[i].level;
			}
		}
		// With mpCost 10 at level 3 a use takes 12 MP.
		int cost = row.mpCost + level - 1;
		if (level == 0 || row.active == 0 || stats[18] < cost)
		{
			return;
		}
		stats[18] -= cost;
		// Power 4 at level 3 gives 12, which hitMonsters turns into 120% extra damage.
		skillPower = row.power * level;
		int skillEffect = row.effectKind;
		// Hide (2) and kind 3 map to 0 and decoy (5) lies past the table, so these put no
		// condition on monsters.
		skillCondition = skillEffect > -1 && skillEffect < CONDITIONS.length ? CONDITIONS[skillEffect] : 0;
		// At 20 ticks a second, a 5-second effect at level 2 lasts 200 ticks.
		skillTicks = AbstractWidget.ticksPerSecond * row.duration * level;
		if (row.element >= 12)
		{
			buffStat = row.element - 12;
			buffValue = 5 * level;
			// A buff's time does not scale with level; recalc runs after buffTimer is set because
			// it adds the buff only while buffTimer is above 0.
			buffTimer = AbstractWidget.ticksPerSecond * row.duration;
			recalc();
		}
		if (skillEffect == 2)
		{
			blinkTimer = skillTicks;
		}
		else if (skillEffect == 4)
		{
			// poison takes this per mille of the monster's HP a second
			stats[56] = 10 * level;
		}
		else if (skillEffect == 5)
		{
			// The decoy replaces level record 0 and turns targeting to it until update sees
			// decoyTimer run out.
			levelRecords[0] = new LevelRecord();
			levelRecords[0].originX = playerX;
			levelRecords[0].originY = playerY;
			targetSelect.index = 0;
			targetSelect.mode = 1;
			decoyTimer = skillTicks;
		}
		// The skill rides on a normal swing: hitMonsters applies skillPower once and clears
		// skillActive.
		skillActive = true;
		attackActive = true;
		attackTimer = 6;
		playAnim(ANIM_ATTACK, false);
	}

	/** Key release: letting go of the held arrow stops walking. */
	void releaseKey(int key)
	{
		// Only the key that started walking stops it; after pressing the other arrow, releasing
		// the first keeps walking.
		if (key == heldKey)
		{
			heldKey = 0;
			walkDirection = 4;
			if (!attackActive && jumpSpeed == 0)
			{
				playAnim(ANIM_STAND, true);
			}
		}
	}

	void refreshInput()
	{
		keyFlags &= ~8;
		active = !defeated;
	}

	/** Walks by the held direction, stopping at walls, then falls or rises and lands on floors. */
	void updateMovement()
	{
		GameMap map = GameMap.instance;
		// No walking during an attack or while playerY is 0.
		if (walkDirection < 4 && !attackActive && playerY > 0)
		{
			int dx = walkStep(walkDirection) * map.directionOffsets[walkDirection];
			// Collision tiles are one byte per 16-pixel cell in layer map.layerCount, sampled one
			// pixel above the feet at the target x.
			int tile = Common.unsignedByte(map.tileLayers[map.layerCount][map.mapCols * (playerY - 1 >> 4) + (playerX + dx >> 4)]);
			// The wall mask is 0xc0 plus one quarter bit, 8 moving right or 4 moving left in the
			// tile's upper half, shifted to 2 or 1 in its lower half; a wall blocks only when
			// every mask bit is set.
			int mask = (dx > 0 ? 8 : 4) >> ((playerY - 1 >> 3 & 1) << 1) | 0xc0;
			if ((tile & mask) != mask)
			{
				playerX += dx;
			}
			// The clamp applies whether or not the step was blocked.
			if (playerX < MonsterManager.mapMinX)
			{
				playerX = MonsterManager.mapMinX;
			}
			if (playerX > MonsterManager.mapMaxX)
			{
				playerX = MonsterManager.mapMaxX;
			}
		}
		// While rising there is no landing check; jumpSpeed climbs back to 0.
		if (jumpSpeed < 0)
		{
			playerY += jumpSpeed;
			jumpSpeed++;
			return;
		}
		// Falling speeds up by one pixel a tick, capped at 8 below.
		int fall = jumpSpeed + 1;
		for (int row = playerY >> 4; row <= (playerY + fall >> 4) && row < map.mapRows; row++)
		{
			int tile = Common.unsignedByte(map.tileLayers[map.layerCount][row * map.mapCols + (playerX >> 4)]);
			int half = playerX >> 3 & 1;
			// The surface is at the tile top when the upper bit of this half of the tile is set,
			// else 8 pixels down.
			int top = (row << 4) + ((tile & (8 >> half)) > 0 ? 0 : 8);
			// A floor needs bit 0x80 and a bit of this half (0x0a left, 0x05 right) and must lie
			// between the feet and the fall's end: at playerY 45 falling 5, a row-3 top at 48
			// lands the player there.
			if ((tile & 0x80) == 128 && (tile & (10 >> half)) > 0 && top >= playerY && top <= playerY + fall)
			{
				playerY = top;
				if (jumpSpeed > 0 && !attackActive && !defeated)
				{
					playAnim(walkDirection < 4 ? ANIM_WALK : ANIM_STAND, true);
				}
				jumpSpeed = 0;
				return;
			}
		}
		playerY += fall;
		jumpSpeed = fall < 8 ? fall : 8;
		// Falling off the map bottom sets HP to 0, so updatePlayer starts the death.
		if (playerY >= map.pixelHeight)
		{
			playerY = map.pixelHeight - 1;
			stats[17] = 0;
		}
	}

	/** The walking step for a direction, which is also the scroll step. */
	int walkStep(int direction)
	{
		return direction < 4 ? stats[74] : GameMap.MAX_SPEED;
	}

	void stopActions(int slot, boolean redraw)
	{
		attackActive = false;
		skillActive = false;
		attackTimer = 0;
		heldKey = 0;
		jumpSpeed = 0;
		if (redraw)
		{
			playAnim(ANIM_STAND, true);
		}
	}

	/** Player attack box against the live monsters' bodies. */
	void hitMonsters()
	{
		MonsterManager mm = MonsterManager.instance;
		// The attack box is 40 pixels wide on the facing side and 30 tall up from the feet.
		int x1 = facing == 0 ? playerX : playerX - 40;
		for (int k = 0; k < mm.aliveCount; k++)
		{
			int index = mm.aliveIndex[k];
			WorldState m = mm.monsters[index];
			if (m.alive && m.hp > 0 && mm.overlaps(x1, playerY - 30, x1 + 40, playerY, m.posX + m.bodyBox.x, m.posY + m.bodyBox.y, m.posX + (m.bodyBox.width >> 1), m.posY))
			{
				// Attack 11 against a level-3 monster deals 11 - 3 = 8 plus the random part, at
				// least 1.
				int damage = stats[4] + WidgetRenderer.instance.nextRandomInRange(0, stats[4] / 4 + 1) - m.level;
				if (skillActive)
				{
					// skillPower is in tenths: 12 turns 20 damage into 44.
					damage += damage * skillPower / 10;
				}
				mm.takeDamage(index, 0, damage < 1 ? 1 : damage, 0);
				// A condition is put only on monsters this hit left alive.
				if (skillActive && skillCondition > 0 && m.hp > 0)
				{
					mm.setState(index, skillCondition, skillTicks, 0);
				}
			}
		}
		// One swing carries the skill; the next plain attack is unboosted.
		skillActive = false;
	}

	/** Monster index hits the player by its body (kind 1) or its attack box (kind 0). */
	void hitPlayer(int index, int kind)
	{
		if (blinkTimer > 0 || defeated)
		{
			return;
		}
		WorldState m = MonsterManager.instance.monsters[index];
		// A level-4 monster against defence 6 deals 12 + 5 - 3 = 14, halved to 7 by body contact,
		// at least 1.
		int damage = m.level * 3 + 5 - stats[5] / 2;
		if (kind == 1)
		{
			damage /= 2;
		}
		stats[17] -= damage < 1 ? 1 : damage;
		if (stats[17] < 0)
		{
			stats[17] = 0;
		}
		// For 20 ticks of blinking, hitPlayer ignores further hits.
		blinkTimer = 20;
		hitActive = true;
		if (stats[17] > 0 && !attackActive)
		{
			playAnim(ANIM_HURT, false);
		}
	}

	/** Ends effect id if it is the one being picked up. */
	void removeEffect(int id)
	{
		if (activeEffect == id)
		{
			activeEffect = -1;
		}
	}

	void setAlive(int index, boolean on)
	{
		active = on;
		defeated = !on;
		// A revive gives 30 ticks of blinking.
		blinkTimer = on ? 30 : 0;
		playAnim(ANIM_STAND, true);
	}

	void addExp(int exp)
	{
		progress[4] += exp;
		// This loops so that one large gain can cross several levels: level 1 at 90 of 100 gaining
		// 150 ends at level 2 with 140 of 200.
		while (progress[4] >= progress[5])
		{
			progress[4] -= progress[5];
			progress[9]++;
			progress[5] = progress[9] * 100;
			// Each level gives 5 attribute points and 1 skill point.
			progress[0] += 5;
			progress[2]++;
			// recalc runs before the refill, so HP and MP fill to the new level's maximum.
			recalc();
			stats[17] = stats[13];
			stats[18] = stats[14];
		}
	}

	boolean tryCollect(BufferPair drop)
	{
		if (drop.kind == 0)
		{
			return equipCount < 56;
		}
		if (drop.kind == 1)
		{
			int category = drop.item.category;
			// These are the bands listOf uses: 13-32 consumables, 33-37 materials, 38 and up quest
			// items; drop kinds other than 0 and 1 always fit.
			return category < 33 ? consumableCount < 56 : category < 38 ? materialCount < 56 : questItemCount < 56;
		}
		return true;
	}

	void collect(BufferPair drop)
	{
		addItem(drop);
		// Setting kind to -1 empties the loot, so it cannot be taken twice.
		drop.kind = -1;
	}

	/** After a kill the quest goals are checked again. */
	void onMonsterKilled()
	{
		refreshTaskStates();
	}

	void showMessage(String text)
	{
		message = text;
		messageTimer = 30;
	}

	/**
	 * Fills a monster's (index > -1) or a chest's drop: equipment, a consumable of the area, or
	 * nothing (index -1).
	 */
	void rollDrop(BufferPair pair, int group, int kind, int index)
	{
		// A roll below 5 gives equipment of category roll % 4 and below 35 a consumable of
		// category 13; a chest (index -1) always gives at least the consumable.
		int roll = WidgetRenderer.instance.nextRandomInRange(0, 100);
		if (roll < 5)
		{
			fillItem(pair, roll % 4, group % 9, 0);
		}
		else if (roll < 35 || index == -1)
		{
			fillItem(pair, 13, group % 6, 1);
		}
		else
		{
			pair.kind = -1;
		}
	}

	/**
	 * Swaps element i with the last one and returns the shorter count; list order is not kept.
	 */
	int swapRemoveAt(int i, int count, int[] list)
	{
		count--;
		int t = list[i];
		list[i] = list[count];
		list[count] = t;
		return count;
	}

	void drawSprite(byte[] bank, Item[] images, int anim, int x, int y)
	{
		SceneLoader.instance.drawSprites(bank, images, anim, x, y + WidgetRenderer.instance.topInset, 0);
	}

	void drawItemSprite(byte[] bank, Item[] images, int anim, int x, int y)
	{
		SceneLoader.instance.drawSprites(bank, images, anim, x, y + WidgetRenderer.instance.topInset, 0);
	}

	void update()
	{
		if (flashTimer > 0)
		{
			flashTimer--;
		}
		// recalc drops the buff's bonus once it runs out.
		if (buffTimer > 0 && --buffTimer == 0)
		{
			recalc();
		}
		if (decoyTimer > 0 && --decoyTimer == 0)
		{
			targetSelect.mode = 0;
		}
	}

	/** HP, MP and experience bars at the top left. */
	void updateHud()
	{
		javax.microedition.lcdui.Graphics g = WidgetRenderer.instance.bufferGraphics;
		int[] values = { stats[17], stats[13], stats[18], stats[14], progress[4], progress[5] };
		int[] colors = { 0xff0000, 0x2a8ce6, 0xefde3d };
		for (int i = 0; i < 3; i++)
		{
			int y = WidgetRenderer.instance.topInset + 4 + i * 6;
			g.setColor(0);
			g.fillRect(4, y, 62, 5);
			g.setColor(colors[i]);
			// A full bar is 60 pixels: 75 of 150 HP draws 30; a zero maximum draws nothing.
			g.fillRect(5, y + 1, values[i * 2 + 1] > 0 ? 60 * values[i * 2] / values[i * 2 + 1] : 0, 3);
		}
	}

	/** The field message, shown for messageTimer frames. */
	void drawScreen()
	{
		if (messageTimer > 0 && message != null)
		{
			// The timer runs down only while the message is drawn, 30 draws in all.
			messageTimer--;
			TextRenderer.instance.drawText(WidgetRenderer.instance.targetGraphics, message, message.length(), 0, WidgetRenderer.instance.bufferHeight / 2, WidgetRenderer.instance.bufferWidth, 18, 0, 1);
		}
	}

	/** Condition sprites follow the monster they were queued for. */
	void syncPositions()
	{
		for (int i = 0; i < spriteQueue.length; i++)
		{
			if (spriteQueue[i].bank != null)
			{
				// owner is the monster index that enqueueSprite was given as kind.
				WorldState m = MonsterManager.instance.monsters[spriteQueue[i].owner];
				if (m != null)
				{
					spriteQueue[i].x = m.posX;
					spriteQueue[i].y = m.posY + m.bodyBox.y;
				}
			}
		}
	}

	/** Draws and advances the queued sprites; a finished one-shot frees its cell. */
	void flushCommands()
	{
		for (int i = 0; i < spriteQueue.length; i++)
		{
			Cell cell = spriteQueue[i];
			if (cell.bank == null)
			{
				continue;
			}
			// A finished one-shot is freed before it would advance or draw again.
			if (!cell.animState.looping && cell.animState.part >= cell.animState.partCount)
			{
				cell.bank = null;
				continue;
			}
			SceneLoader.instance.advance(cell.bank, cell.animState);
			SceneLoader.instance.drawSprites(cell.bank, cell.images, cell.animState.frame, cell.x + offsetX, cell.y + offsetY + WidgetRenderer.instance.topInset, 0);
		}
	}

	int enqueueSprite(int kind, int anim, int x, int y, byte[] bank, Item[] images, byte layer, boolean loop)
	{
		int i = 0;
		// Takes the first free cell; flushCommands frees cells.
		while (spriteQueue[i].bank != null)
		{
			i++;
		}
		Cell cell = spriteQueue[i];
		cell.bank = bank;
		cell.images = images;
		cell.animState = new FlagRecord();
		cell.owner = (short) kind;
		cell.x = x;
		cell.y = y;
		cell.layer = layer;
		SceneLoader.instance.setAnimation(bank, cell.animState, anim, loop);
		return i;
	}

	void beginFrame()
	{
		droppedItem = null;
		keyFlags &= ~8;
	}

	/** Runs the player animation; a finished one-shot goes back to standing or walking. */
	void animatePlayer()
	{
		if (!playerAnim.looping && playerAnim.part >= playerAnim.partCount)
		{
			// A dead player stays on the last frame of the die animation.
			if (defeated)
			{
				return;
			}
			hitActive = false;
			playAnim(walkDirection < 4 ? ANIM_WALK : ANIM_STAND, true);
		}
		SceneLoader.instance.advance(playerBank, playerAnim);
	}

	void refreshLayout()
	{
		cursorBox.width = 14;
		cursorBox.height = 28;
	}

	// ---- items, equipment, skills, quests ----

	/** Row of ItemTable.items for equipment category/kind, or -1. */
	int equipRow(int category, int kind)
	{
		// A linear scan on category in column 0 and kind in column 2; -1 when no row matches.
		String[][] rows = ItemTable.items;
		for (int i = 0; i < rows.length; i++)
		{
			if (Integer.parseInt(rows[i][0]) == category && Integer.parseInt(rows[i][2]) == kind)
			{
				return i;
			}
		}
		return -1;
	}

	/** The inventory list of an item category: 13-32 consumables, 33-37 materials, 38+ quest items. */
	PositionRecord[] listOf(int category)
	{
		return category < 33 ? consumables : category < 38 ? materials : questItems;
	}

	int countOf(int category)
	{
		return category < 33 ? consumableCount : category < 38 ? materialCount : questItemCount;
	}

	void setCount(int category, int count)
	{
		if (category < 33)
		{
			consumableCount = count;
		}
		else if (category < 38)
		{
			materialCount = count;
		}
		else
		{
			questItemCount = count;
		}
	}

	/**
	 * Equipment (category below 13) goes into equip with kind 0, an item into item with kind 1;
	 * level is the item count.
	 */
	void fillItem(BufferPair pair, int category, int kind, int level)
	{
		if (category < 13)
		{
			// ItemTable columns: 1 name text, 3 level, 4-7 bonuses, 8 maxCount, 9 sprite row and
			// slotCount, 10 extra tag, 11 price, 12 name.
			String[] row = ItemTable.items[equipRow(category, kind)];
			EquipRecord e = new EquipRecord();
			e.category = (short) category;
			e.kind = (short) kind;
			e.nameTextId = (short) Integer.parseInt(row[1]);
			e.level = (short) Integer.parseInt(row[3]);
			for (int i = 0; i < 4; i++)
			{
				e.statBonuses[i] = (short) Integer.parseInt(row[4 + i]);
			}
			e.maxCount = (short) Integer.parseInt(row[8]);
			e.spriteRow = (short) Integer.parseInt(row[9]);
			e.slotCount = (short) Integer.parseInt(row[9]);
			e.extraTagId = (byte) Integer.parseInt(row[10]);
			e.tagIds[0] = -1;
			e.tagIds[1] = -1;
			e.tagIds[2] = -1;
			e.wornSlot = -1;
			// category 9 counts its charge in percent, the others their strengthenings
			e.currentCount = (short) (category == 9 ? 100 : 0);
			e.name = row[12];
			pair.equip = e;
			pair.kind = 0;
			return;
		}
		PositionRecord r = new PositionRecord();
		r.category = (short) category;
		r.kind = (short) kind;
		// slot is the item's global row in itemDefs and itemEffects: the start of its category
		// plus kind.
		r.slot = (short) (itemCategories.categoryStart[category - 13] + kind);
		// A count of 0 or less still gives one item.
		r.count = (short) (level > 0 ? level : 1);
		r.spriteIndex = itemDefs[r.slot].iconIndex;
		r.overlayId = -1;
		pair.item = r;
		pair.kind = 1;
	}

	/** Puts the pair's equipment or items into the inventory. */
	void addItem(BufferPair pair)
	{
		if (pair.kind == 0 && equipCount < 56)
		{
			// Stored as a copy, so the shared itemBuffer can be refilled at once.
			equipment[equipCount++] = pair.equip.copy();
		}
		else if (pair.kind == 1)
		{
			PositionRecord r = pair.item;
			PositionRecord[] list = listOf(r.category);
			int count = countOf(r.category);
			for (int i = 0; i < count; i++)
			{
				// An item already held only adds to its count, even when the list is full.
				if (list[i].category == r.category && list[i].kind == r.kind)
				{
					list[i].count += r.count;
					return;
				}
			}
			// With no stack to join and a full list of 56, the item is not added.
			if (count < 56)
			{
				list[count] = r.copy();
				setCount(r.category, count + 1);
			}
		}
		// Quest goals are checked again after every gain.
		refreshTaskStates();
	}

	/** Removes count of an item (index -1: the first of its kind), or the equipment at index. */
	void removeItem(int index, int category, int kind, int count)
	{
		if (category < 13)
		{
			if (index < 0)
			{
				// Pieces are removed one at a time, each search starting from the list head.
				for (; count > 0; count--)
				{
					index = 0;
					while (index < equipCount && (equipment[index].category != category || equipment[index].kind != kind))
					{
						index++;
					}
					if (index < equipCount)
					{
						removeItem(index, category, kind, 1);
					}
				}
				return;
			}
			// A worn piece is taken off first, so worn never points at a removed index.
			if (equipment[index].wornSlot > -1)
			{
				toggleEquip(index, category, false);
			}
			for (int i = index; i < equipCount - 1; i++)
			{
				equipment[i] = equipment[i + 1];
			}
			equipment[--equipCount] = null;
			// Worn indices past the removed one shift down with the list.
			for (int s = 0; s < worn.length; s++)
			{
				if (worn[s] > index)
				{
					worn[s]--;
				}
			}
			return;
		}
		PositionRecord[] list = listOf(category);
		int n = countOf(category);
		if (index < 0)
		{
			index = 0;
			while (index < n && (list[index].category != category || list[index].kind != kind))
			{
				index++;
			}
			if (index == n)
			{
				return;
			}
		}
		// A stack that still holds items stays in place.
		list[index].count -= count;
		if (list[index].count > 0)
		{
			return;
		}
		for (int i = index; i < n - 1; i++)
		{
			list[i] = list[i + 1];
		}
		list[n - 1] = null;
		setCount(category, n - 1);
		// the item quick slots follow the consumable list: a used-up item empties its slot
		for (int i = 3; i < 5 && category < 33; i++)
		{
			if (quickSlots[i].kind == 1 && quickSlots[i].slot == index)
			{
				quickSlots[i].kind = -1;
			}
			else if (quickSlots[i].kind == 1 && quickSlots[i].slot > index)
			{
				quickSlots[i].slot--;
			}
		}
	}

	/**
	 * Index lists for the screens: group 0 equipment into listedEquipment, groups 1-3 the item lists
	 * into listedItems; kind > -1 keeps only that category. kindCounts counts every category.
	 * NpcMixtureState's groups: 4 refine targets (all equipment, groupCounts[2]), 5 strengthen
	 * targets (currentCount below maxCount, groupCounts[6]), 6 equipment of category kind,
	 * 7 consumables and 8 materials of category kind (list length in kindCounts[kind]).
	 */
	void buildIndex(int group, int kind)
	{
		int n = 0;
		// The groups that list equipment (0, 4-6) and those that list items (1-3, 7-9) do not
		// overlap, so n counts one list.
		for (int i = 0; i < kindCounts.length; i++)
		{
			kindCounts[i] = 0;
		}
		for (int i = 0; i < equipCount; i++)
		{
			EquipRecord e = equipment[i];
			kindCounts[e.category]++;
			if (group == 0 && (kind < 0 || e.category == kind) || group == 4 || group == 5 && e.category < 6 && e.currentCount < e.maxCount
				|| group == 6 && e.category == kind)
			{
				listedEquipment[n++] = (byte) i;
			}
		}
		PositionRecord[][] lists = { consumables, materials, questItems };
		int[] counts = { consumableCount, materialCount, questItemCount };
		for (int l = 0; l < 3; l++)
		{
			for (int i = 0; i < counts[l]; i++)
			{
				// Items add their stack size to kindCounts, equipment one per piece.
				kindCounts[lists[l][i].category] += lists[l][i].count;
				if ((group == l + 1 || group == l + 7) && (kind < 0 || lists[l][i].category == kind))
				{
					// listedItems holds indices into that item list, not a position across lists.
					listedItems[n++] = (byte) i;
				}
			}
		}
		for (int i = 0; i < materialCount; i++)
		{
			actorValues[i] = i;
		}
		if (group == 4)
		{
			groupCounts[2] = n;
		}
		else if (group == 5)
		{
			groupCounts[6] = n;
		}
		else if (group > 5)
		{
			kindCounts[kind] = n;
		}
		else
		{
			groupCounts[group] = n;
		}
	}

	/** Equipping and unequipping are refused while attacking. */
	boolean isFree(int category, int slot)
	{
		return !attackActive;
	}

	/** Equips equipment[index] in its category's slot (taking off what was there) or takes it off. */
	void toggleEquip(int index, int category, boolean on)
	{
		// worn is indexed by category, one piece per category.
		if (worn[category] > -1)
		{
			equipment[worn[category]].wornSlot = -1;
			worn[category] = -1;
		}
		// With on false the slot is simply left empty.
		if (on)
		{
			worn[category] = (byte) index;
			equipment[index].wornSlot = (byte) category;
		}
		recalc();
	}

	/** Binds the item at index of the current item list to quick slot slot. */
	void bindItem(int index, int slot)
	{
		quickSlots[slot].category = consumables[index].category;
		// slot keeps the consumables index; removeItem shifts it when the list closes up.
		quickSlots[slot].slot = index;
		quickSlots[slot].kind = 1;
	}

	/**
	 * Refining: the material materials[stone] (category 34, NpcMixtureState's buildIndex(8, 34) list)
	 * fills the target's first empty socket, firstSocket then secondSocket, with its kind + 1 (0 = empty);
	 * the material is used up.
	 */
	void refineItem(int target, int stone)
	{
		EquipRecord e = equipment[target];
		PositionRecord m = materials[stone];
		// Sockets hold kind + 1 so that 0 stays empty: material kind 0 is stored as 1.
		if (e.firstSocket == 0)
		{
			e.firstSocket = (short) (m.kind + 1);
		}
		else
		{
			e.secondSocket = (short) (m.kind + 1);
		}
		// The material is removed after its kind has been read.
		removeItem(stone, m.category, m.kind, 1);
		recalc();
	}

	String getItemName(int category, int kind)
	{
		if (category < 13)
		{
			return ItemTable.items[equipRow(category, kind)][12];
		}
		return itemDefs[itemCategories.categoryStart[category - 13] + kind].name;
	}

	/** How many of an item are held (equipment counts pieces). */
	int heldCount(int category, int kind)
	{
		int n = 0;
		if (category < 13)
		{
			for (int i = 0; i < equipCount; i++)
			{
				if (equipment[i].category == category && equipment[i].kind == kind)
				{
					n++;
				}
			}
			return n;
		}
		PositionRecord[] list = listOf(category);
		for (int i = 0; i < countOf(category); i++)
		{
			if (list[i].category == category && list[i].kind == kind)
			{
				n += list[i].count;
			}
		}
		return n;
	}

	void clearBuffers()
	{
		itemBuffer = new BufferPair();
		itemBuffer.kind = -1;
		currentSound = null;
	}

	/** Price of the pair's item, or of category/kind when pair is null. */
	int priceOf(BufferPair pair, int category, int kind)
	{
		if (pair != null)
		{
			category = pair.kind == 0 ? pair.equip.category : pair.item.category;
			kind = pair.kind == 0 ? pair.equip.kind : pair.item.kind;
		}
		if (category < 13)
		{
			return Integer.parseInt(ItemTable.items[equipRow(category, kind)][11]);
		}
		return Integer.parseInt(GameDataTables.items[itemCategories.categoryStart[category - 13] + kind][2]);
	}

	/** What the last book did, for the menu's popup (useBook). */
	String actionText;

	/**
	 * Uses the book (category 27) of kind on the player, or on the equipment at index (the books
	 * of level 5), and leaves its text in actionText. 0 = used, 1 = the equipment must be taken
	 * off first, 2 = cannot be used, 3 = not used, actionText says why.
	 */
	int useBook(int kind, int index, String title)
	{
		// Text 400 stays in actionText for results that set no text of their own.
		actionText = TextTable.instance.getText(400);
		// This is read for every kind, though only 3, 4, 10, 11 and 12 use it, so index must be a
		// valid equipment index for all of them.
		EquipRecord e = equipment[index];
		switch (kind)
		{
			case 1:
				// skill reset: the points spent on skill levels come back, the skills are forgotten
				if (skills.length == 0)
				{
					return 2;
				}
				for (int i = 0; i < skills.length; i++)
				{
					// Level 1 comes with learning, so a level-4 skill returns 3 points.
					progress[2] += skills[i].level - 1;
					// Resetting learned lets the skills be learned again.
					skillRows[skills[i].id].learned = 0;
				}
				skills = new Skill[0];
				indexSkills();
				// Quick slots 0-2 are the skill slots and would point at forgotten skills.
				for (int i = 0; i < 3; i++)
				{
					quickSlots[i].kind = -1;
				}
				recalc();
				actionText = TextTable.instance.getText(468);
				return 0;
			case 2:
				// attribute reset: the points raiseAttribute spent on the four attributes come back
				int spent = 0;
				for (int i = 0; i < 4; i++)
				{
					// Each attribute starts at 5: values 8, 5, 6, 5 return 4 points.
					spent += baseStats[i] - 5;
					baseStats[i] = 5;
				}
				if (spent == 0)
				{
					return 2;
				}
				progress[0] += spent;
				recalc();
				actionText = TextTable.instance.getText(469);
				return 0;
			case 3:
				// empty-socket book: the refined sockets of a piece that is not worn are emptied
				if (e.wornSlot > -1)
				{
					return 1;
				}
				if (e.firstSocket == 0)
				{
					return 2;
				}
				e.firstSocket = 0;
				e.secondSocket = 0;
				actionText = TextTable.instance.getText(470);
				return 0;
			case 4:
				// expansion book: one more socket (socketCount), two at most
				if (e.socketCount >= 2)
				{
					actionText = TextTable.instance.getText(472);
					return 3;
				}
				e.socketCount++;
				actionText = TextTable.instance.getText(471);
				return 0;
			case 7:
				// the vault holds money
				progress[7] += 10000;
				actionText = GraphicsHelper.formatString(TextTable.instance.getText(473), GraphicsHelper.formatString(TextTable.instance.getText(466), new Integer(10000), null, null, null, null), null, null, null, null);
				return 0;
			case 8:
			case 9:
				// skill (武功) ability books: 3 or 5 skill points
				progress[2] += kind == 8 ? 3 : 5;
				actionText = TextTable.instance.getText(kind == 8 ? 475 : 476);
				return 0;
			case 10:
				// lifts the limit a failed strengthening set (maxCount, NpcMixtureState.attemptStrengthen)
				int limit = Integer.parseInt(ItemTable.items[equipRow(e.category, e.kind)][8]);
				if (e.maxCount >= limit)
				{
					actionText = TextTable.instance.getText(477);
					return 3;
				}
				e.maxCount = (short) limit;
				actionText = getItemName(27, kind);
				return 0;
			case 11:
			case 12:
				// proficiency books: the wear level drops by 3 or 5
				if (e.level == 0)
				{
					return 2;
				}
				// The wear level stops at 0.
				e.level = (short) Common.max(0, e.level - (kind == 11 ? 3 : 5));
				actionText = TextTable.instance.getText(kind == 11 ? 478 : 479);
				return 0;
			default:
				return 2;
		}
	}

	/**
	 * A consumable's effect row: kind 0 heals HP, 1 MP, 2 recharges the equipment at index.
	 * 0 = used, 1 = no effect (already full), 2 = a kind that cannot be used here.
	 */
	int useItem(ItemEffect e, int index)
	{
		switch (e.kind)
		{
			case 0:
				if (stats[17] >= stats[13])
				{
					return 1;
				}
				// Heals are capped at the maximum: 140 of 150 HP plus 50 gives 150.
				stats[17] = Common.min(stats[13], stats[17] + e.param);
				return 0;
			case 1:
				if (stats[18] >= stats[14])
				{
					return 1;
				}
				stats[18] = Common.min(stats[14], stats[18] + e.param);
				return 0;
			case 2:
				if (equipment[index].currentCount >= 100)
				{
					return 1;
				}
				// A recharge sets the charge to 100 percent.
				equipment[index].currentCount = 100;
				return 0;
			default:
				return 2;
		}
	}

	/** Use-skillRows: kind 3 warps to warp point param (leaves the menu), others act as useItem. */
	void applyItemEffect(int category, int kind)
	{
		ItemEffect e = itemEffects[itemCategories.categoryStart[category - 13] + kind];
		if (e.kind == 3)
		{
			// A warp leaves the menu through StateScript.nextMode 4 and is not passed to useItem.
			AbstractWidget.warpPoint = e.param;
			StateScript.nextMode = 4;
			return;
		}
		useItem(e, 0);
	}

	/** After equipment changed: the player's costume images are reloaded. */
	void reloadCostume(int category)
	{
		if (playerBank != null)
		{
			playerImages = SceneLoader.instance.loadSprites(playerBank);
		}
		recalc();
	}

	/** Spends attribute points on base attribute stat. */
	void raiseAttribute(int stat, int points, int mode)
	{
		progress[0] -= points;
		// progress[0] is the attribute point pool.
		baseStats[stat] += points;
		recalc();
	}

	/** Skill level up with one skill point. */
	void raiseSkill(int index)
	{
		// Each level costs one skill point from progress[2].
		progress[2]--;
		skills[index].level++;
		recalc();
	}

	/** Binds learned skill index to quick slot slot. */
	void bindSkill(int index, int slot)
	{
		quickSlots[slot].category = skillRows[skills[index].id].group;
		// The slot stores the skillRows id, not the skills index, as useSkill looks the level up
		// by id.
		quickSlots[slot].slot = skills[index].id;
		quickSlots[slot].kind = 0;
	}

	Skill newSkill(int id)
	{
		Skill s = new Skill();
		s.id = id;
		s.name = skillRows[id].name;
		s.effectId = Integer.parseInt(GameDataTables.skillTable[id][5]);
		s.level = 1;
		skillRows[id].learned = 1;
		return s;
	}

	/** Learns skill index: 0 learned, 1 already known, 2 level too low. */
	int learnSkill(int index)
	{
		if (skillRows[index].learned != 0)
		{
			return 1;
		}
		if (skillRows[index].level > progress[9])
		{
			return 2;
		}
		// skills grows by one entry for each skill learned.
		Skill[] list = new Skill[skills.length + 1];
		System.arraycopy(skills, 0, list, 0, skills.length);
		list[skills.length] = newSkill(index);
		skills = list;
		indexSkills();
		recalc();
		return 0;
	}

	/** The menu's skill lists: skillsByGroup[g] holds the skills indices of skill group g, skillGroupCounts[g] their count. */
	void indexSkills()
	{
		skillGroupCounts = new int[groupFirstSkill.length];
		// Each group row is sized to hold every skill; indices are stored as bytes.
		skillsByGroup = new byte[groupFirstSkill.length][skills.length];
		for (int i = 0; i < skills.length; i++)
		{
			int g = skillRows[skills[i].id].group;
			skillsByGroup[g][skillGroupCounts[g]++] = (byte) i;
		}
	}

	void setCounter(int index, int value)
	{
		progress[index] = value;
	}

	/** Takes quest q of the questRows table (13 rows per quest) into questRecords. */
	void addQuest(int q)
	{
		QuestRecord r = new QuestRecord();
		// Each quest is 13 rows: row 0 is its head, 11 its name, 12 its text.
		ConfigRow head = ConfigRow.parse(questRows, q * 13);
		r.id = head.id;
		r.icon = head.count;
		r.giverKind = head.level;
		r.details = QuestDetails.fromStrings(questRows, q * 13);
		r.name = questRows[q * 13 + 11][0];
		r.text = questRows[q * 13 + 12][0];
		questRecords[questsTaken++] = r;
		questCount = questsTaken;
		for (int t = 0; t < r.details.goalCount; t++)
		{
			ConfigRow goal = r.details.goals[t];
			// A counter already running for another quest keeps its value, so two quests on one
			// monster share it.
			if (killCounts[goal.id][goal.level] < 0)
			{
				killCounts[goal.id][goal.level] = 0;
			}
			killGoals[goal.id][goal.level] = goal.count;
		}
		questStates[r.id] = 2;
	}

	/** mode 0 accepts the NPC's quest row, mode 1 hands it in for money, experience and items and tells what it gave. */
	String handleQuest(int npc, int row, int mode, String text)
	{
		int q = GameMap.instance.npcs[GameMap.instance.npcSlots[npc]].quests[row];
		if (mode == 0)
		{
			addQuest(q);
			refreshTaskStates();
			return text;
		}
		// Column 0 of the quest's head row is its id.
		int slot = Integer.parseInt(questRows[q * 13][0]);
		int i = 0;
		while (questRecords[i].id != slot)
		{
			i++;
		}
		QuestDetails reward = questRecords[i].details;
		progress[7] += reward.money;
		addExp(reward.exp);
		// the message tells what the quest gave: money, experience, then the items (480/481) under 486
		text = TextTable.instance.getText(483);
		if (reward.money > 0)
		{
			text = GraphicsHelper.formatString(TextTable.instance.getText(484), text, new Integer(reward.money), null, null, null);
		}
		if (reward.exp > 0)
		{
			text = GraphicsHelper.formatString(TextTable.instance.getText(485), text, new Integer(reward.exp), null, null, null);
		}
		String items = "";
		// Each item line is appended through text 480 or 481; the substring below drops the last
		// character of the joined list.
		for (int k = 0; k < 2; k++)
		{
			ConfigRow r = reward.rewardItems[k];
			if (r.count > 0)
			{
				fillItem(itemBuffer, r.id, r.level, r.count);
				addItem(itemBuffer);
				items = GraphicsHelper.formatString(TextTable.instance.getText(r.count > 1 ? 481 : 480), items, getItemName(r.id, r.level), new Integer(r.count), null, null);
			}
		}
		if (items.length() > 0)
		{
			text = GraphicsHelper.formatString(TextTable.instance.getText(486), text, items.substring(0, items.length() - 1), null, null, null);
		}
		for (int t = 0; t < reward.goalCount; t++)
		{
			// Counters go back to -1, untracked.
			killCounts[reward.goals[t].id][reward.goals[t].level] = -1;
		}
		for (; i < questsTaken - 1; i++)
		{
			questRecords[i] = questRecords[i + 1];
		}
		questRecords[--questsTaken] = null;
		questCount = questsTaken;
		// State 4 marks the quest as handed in.
		questStates[slot] = 4;
		return GraphicsHelper.formatString(TextTable.instance.getText(487), text, null, null, null, null);
	}

	/** An active quest whose kill goals are met can be handed in (3), else it stays active (2). */
	void refreshTaskStates()
	{
		questCount = questsTaken;
		pendingCount = 0;
		for (int i = 0; i < questsTaken; i++)
		{
			QuestDetails d = questRecords[i].details;
			boolean done = true;
			// A quest with no goals counts as done at once.
			for (int t = 0; t < d.goalCount; t++)
			{
				if (killCounts[d.goals[t].id][d.goals[t].level] < d.goals[t].count)
				{
					done = false;
				}
			}
			questStates[questRecords[i].id] = done ? 3 : 2;
			if (done)
			{
				pendingCount++;
			}
		}
	}

	void refreshPendingRows()
	{
		refreshTaskStates();
	}

	/** Goal lines of quest index: target name and count/goal. */
	String buildTaskText(String text, int index)
	{
		QuestDetails d = questRecords[index].details;
		StringBuffer sb = new StringBuffer(questRecords[index].text);
		for (int t = 0; t < d.goalCount; t++)
		{
			ConfigRow goal = d.goals[t];
			// Goal names are bank-1 texts at id * 27 + level, matching the 27 columns of
			// killCounts: id 2 at level 5 is text 59.
			sb.append(' ').append(getString(goal.id * 27 + goal.level, 1)).append(' ')
				.append(killCounts[goal.id][goal.level]).append('/').append(goal.count);
		}
		return sb.toString();
	}

	String buildLabel(String text, int index, int a, int b)
	{
		return getString(index, 0);
	}

	/**
	 * An NPC screen (NPC kind) opens: the quest states are brought up to date. currentMap stays
	 * the count of network quests (questRecords[14]) UnitMenuState adds to the quest list.
	 */
	void onNpcScreenOpen(int kind)
	{
		refreshTaskStates();
	}
}
