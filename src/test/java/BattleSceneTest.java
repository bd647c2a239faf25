import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.util.MemoryRecordStoreManager;

/** The session's save and load and its item, equipment, skill and quest rules, called as the screens call them. */
public class BattleSceneTest
{
	BattleScene s;
	MonsterData npc;

	/** A MicroEmulator device with no window (images) and an in-memory record store (RecordStore). */
	@BeforeClass
	public static void device()
	{
		// This must run before Image.createImage below, which needs the device.
		TestDevice.init();
		Common.layoutWidth = 240;
		Common.layoutHeight = 320;
		Common.graphics = javax.microedition.lcdui.Image.createImage(240, 320).getGraphics();
		WidgetRenderer.instance.initBuffers();
		// The store is made once for the whole class, so saves from one test are still there in
		// later tests.
		recordStore();
	}

	/** The sessions made here lack the warp points StateScript put into the first one: it reads its file again. */
	@AfterClass
	public static void forgetScript()
	{
		StateScript.rows = null;
	}

	static void recordStore()
	{
		final RecordStoreManager store = new MemoryRecordStoreManager();
		MIDletBridge.setMicroEmulator(new MicroEmulator()
		{
			public RecordStoreManager getRecordStoreManager() { return store; }
			public Launcher getLauncher() { return null; }
			public String getAppProperty(String key) { return null; }
			public java.io.InputStream getResourceAsStream(String name) { return BattleSceneTest.class.getResourceAsStream(name); }
			public void notifyDestroyed(MIDletContext c) { }
			public void destroyMIDletContext(MIDletContext c) { }
			public int checkPermission(String permission) { return 1; }
			public boolean platformRequest(String url) { return false; }
		});
	}

	/** A session as GameState.initGame starts it: a new game, or the slot saveSlot when loaded. */
	static BattleScene session(boolean loaded, int slot)
	{
		// The shared instance is replaced, so code that reads BattleScene.instance sees this
		// session.
		BattleScene s = BattleScene.instance = new BattleScene();
		s.loaded = loaded;
		s.saveSlot = slot;
		s.initScene();
		return s;
	}

	@Before
	public void setUp()
	{
		// the main menu's slot summaries (SaveMenuScreen fills these at start)
		for (int i = 0; i < AbstractWidget.saveSlots.length; i++)
		{
			// Summaries are reset before each test so none is left over from an earlier one.
			AbstractWidget.saveSlots[i] = new SlotSummary();
		}
		s = session(false, 0);
	}

	/** The quest giver stands in GameMap's npcs only for its test (a map entry would dispose of it). */
	@After
	public void tearDown()
	{
		// The slot is only cleared if it still holds this test's giver, so anything else put there
		// is left alone.
		if (npc != null && GameMap.instance.npcs[0] == npc)
		{
			GameMap.instance.npcs[0] = null;
		}
	}

	/** Gives count of item (category, kind) as a shop, a drop or a reward hands it on. */
	void give(int category, int kind, int count)
	{
		BufferPair entry = new BufferPair();
		s.fillItem(entry, category, kind, count);
		s.addItem(entry);
	}

	@Test
	public void aSaveLoadsBackIntoAFreshSession()
	{
		// These are changed again before the load (warpPoint to 3 below), so the asserts prove the
		// load restored them.
		AbstractWidget.warpPoint = 2;
		AbstractWidget.townWarpPoint = 3;
		s.playerX = 200;
		s.playerY = 288;
		give(0, 1, 1);
		give(14, 0, 3);
		s.toggleEquip(1, 0, true);
		s.progress[7] = 1234;
		s.progress[9] = 3;
		s.baseStats[0] = 9;
		s.recalc();
		// This is set after recalc, so the value saved is exactly the 17 checked after the load.
		s.stats[17] = 17;
		s.dataFlags[10] = 1;
		// Attack is taken after the weapon is worn and recalc has run, and the load must rebuild
		// the same value.
		int attack = s.stats[4];
		s.saveOrLoadData(1, 0);
		assertTrue(BattleScene.hasSave);
		// the main menu reads the slot summaries back at its start
		AbstractWidget.saveSlots[1] = new SlotSummary();
		GraphicsHelper.loadPlayerFile("initset");
		assertEquals(1, AbstractWidget.saveSlots[1].played);
		assertEquals(3, AbstractWidget.saveSlots[1].level);

		AbstractWidget.warpPoint = 3;
		BattleScene t = session(true, 1);
		assertEquals(2, AbstractWidget.warpPoint);
		assertEquals(3, AbstractWidget.townWarpPoint);
		assertEquals(200, t.playerX);
		assertEquals(288, t.playerY);
		assertEquals(1234, t.progress[7]);
		assertEquals(3, t.progress[9]);
		assertEquals(17, t.stats[17]);
		assertEquals(1, t.dataFlags[10]);
		assertEquals(attack, t.stats[4]);
		// The new game's weapon plus the one given above make 2.
		assertEquals(2, t.equipCount);
		assertEquals(1, t.worn[0]);
		assertEquals(ItemTable.items[1][12], t.equipment[1].name);
		assertEquals(3, t.heldCount(14, 0));
		// The new game's potions are compared against s rather than a fixed count.
		assertEquals(s.heldCount(13, 0), t.heldCount(13, 0));
	}

	@Test
	public void anEmptySlotLeavesTheNewGame()
	{
		BattleScene t = session(true, 0);
		assertEquals(s.progress[7], t.progress[7]);
		assertEquals(1, t.equipCount);
	}

	@Test
	public void aPotionRestoresHpAndIsUsedUp()
	{
		int held = s.heldCount(13, 0);
		s.stats[17] = 1;
		// the item tab: an HP potion (level 4 in GameDataTables.items) is released, then applied
		s.buildIndex(1, -1);
		int i = 0;
		while (s.consumables[s.listedItems[i]].category != 13 || s.consumables[s.listedItems[i]].kind != 0)
		{
			i++;
		}
		PositionRecord tile = s.consumables[s.listedItems[i]];
		s.removeItem(s.listedItems[i], tile.category, tile.kind, 1);
		s.applyItemEffect(tile.category, tile.kind);
		// Expected HP is 1 plus the potion's param, capped at max HP in stats[13].
		assertEquals(Math.min(s.stats[13], 1 + s.itemEffects[s.itemCategories.categoryStart[0]].param), s.stats[17]);
		assertEquals(held - 1, s.heldCount(13, 0));
	}

	@Test
	public void equippingAWeaponRaisesAttackAndTakingItOffLowersIt()
	{
		// The starting weapon is taken off so that bare is measured with nothing worn.
		s.toggleEquip(0, 0, false);
		give(0, 2, 1);
		s.buildIndex(0, -1);
		// The weapon just given is the last listed piece.
		int listA = s.listedEquipment[s.equipCount - 1];
		// UnitMenuState checks the level the piece needs, then calls toggleEquip and reloadCostume
		s.progress[9] = s.equipment[listA].level;
		s.recalc();
		int bare = s.stats[4];
		s.toggleEquip(listA, s.equipment[listA].category, true);
		s.reloadCostume(s.equipment[listA].category);
		// items[2][4] holds, as text, the attack that weapon kind 2 adds.
		assertEquals(bare + Integer.parseInt(ItemTable.items[2][4]), s.stats[4]);
		assertEquals(0, s.equipment[listA].wornSlot);
		s.toggleEquip(listA, 0, false);
		assertEquals(bare, s.stats[4]);
		assertEquals(-1, s.equipment[listA].wornSlot);
	}

	@Test
	public void aSkillIsLearnedLevelledWithSkillPointsAndBound()
	{
		s.progress[9] = 20;
		// The first call learns the skill and returns 0. The second returns 1 and adds no entry.
		assertEquals(0, s.learnSkill(0));
		assertEquals(1, s.learnSkill(0));
		assertEquals(1, s.skills.length);
		s.progress[2] = 2;
		// UnitMenuState's skill tab: raiseSkill while skill points remain
		s.raiseSkill(0);
		assertEquals(2, s.skills[0].level);
		// One skill point is spent: 2 becomes 1.
		assertEquals(1, s.progress[2]);
		s.bindSkill(0, 1);
		assertEquals(0, s.quickSlots[1].kind);
		assertEquals(s.skills[0].id, s.quickSlots[1].slot);
	}

	@Test
	public void aPassiveSkillRaisesItsValueByItsLevel()
	{
		s.progress[9] = 99;
		s.recalc();
		int attack = s.stats[4];
		// skill 0 is the first passive skill of group 0: it raises attack
		s.learnSkill(0);
		// Level 1 adds 1 to attack, and level 2 adds 2.
		assertEquals(attack + 1, s.stats[4]);
		s.progress[2] = 1;
		s.raiseSkill(0);
		assertEquals(attack + 2, s.stats[4]);
	}

	@Test
	public void aBoundActiveSkillCostsByItsRowAndLevelAndABuffWearsOff()
	{
		// At 20 ticks a second, the 10-second buff lasts the 200 updates the loop runs.
		AbstractWidget.ticksPerSecond = 20;
		s.progress[9] = 99;
		s.recalc();
		s.stats[18] = s.stats[14];
		int attack = s.stats[4];
		// skill 6 (active, power 0) raises attack (value 12) for 10 seconds
		s.learnSkill(6);
		s.bindSkill(0, 0);
		s.useQuickSlot(0);
		// The cost is 5 + power 0 + level 1 = 6.
		assertEquals(s.stats[14] - 6, s.stats[18]);
		assertEquals(attack + 5, s.stats[4]);
		for (int i = 0; i < 200; i++)
		{
			s.update();
		}
		assertEquals(attack, s.stats[4]);
		// skill 9 (power 4) at level 2 costs 5 + 4 + 2; with too little MP nothing happens
		s.attackActive = false;
		s.learnSkill(9);
		s.skills[1].level = 2;
		s.bindSkill(1, 1);
		s.stats[18] = 10;
		s.useQuickSlot(1);
		// Skill 9 costs 5 + 4 + 2 = 11, so with 10 MP nothing is spent; with 11 MP it spends all
		// 11.
		assertEquals(10, s.stats[18]);
		s.stats[18] = 11;
		s.useQuickSlot(1);
		assertEquals(0, s.stats[18]);
		assertEquals(8, s.skillPower);
	}

	@Test
	public void aSkillResetBookReturnsThePointsAndForgetsTheSkills()
	{
		// with nothing learned the book cannot be used
		assertEquals(2, s.useBook(1, 0, null));
		s.progress[9] = 99;
		s.learnSkill(0);
		s.learnSkill(6);
		s.skills[0].level = 3;
		s.bindSkill(1, 2);
		s.recalc();
		int attack = s.stats[4];
		assertEquals(0, s.useBook(1, 0, null));
		assertEquals(2, s.progress[2]);
		assertEquals(0, s.skills.length);
		assertEquals(0, s.skillRows[0].learned);
		assertEquals(-1, s.quickSlots[2].kind);
		// Attack drops by 3, which was skill 0's level.
		assertEquals(attack - 3, s.stats[4]);
		// the skill can be learned again
		assertEquals(0, s.learnSkill(0));
	}

	@Test
	public void theEmptySocketBookAsksToTakeTheWeaponOffAndEmptiesItsSockets()
	{
		// the new game's weapon is worn
		assertEquals(1, s.useBook(3, 0, null));
		s.toggleEquip(0, 0, false);
		assertEquals(2, s.useBook(3, 0, null));
		s.equipment[0].firstSocket = 2;
		s.equipment[0].secondSocket = 1;
		assertEquals(0, s.useBook(3, 0, null));
		assertEquals(0, s.equipment[0].firstSocket);
		assertEquals(0, s.equipment[0].secondSocket);
	}

	@Test
	public void theBooksOfAPieceAndOfTheAttributesDoWhatTheirTextsSay()
	{
		EquipRecord w = s.equipment[0];
		// 扩张之书 adds a socket, two at most
		assertEquals(0, s.useBook(4, 0, null));
		assertEquals(0, s.useBook(4, 0, null));
		assertEquals(TextTable.instance.getText(471), s.actionText);
		assertEquals(3, s.useBook(4, 0, null));
		assertEquals(TextTable.instance.getText(472), s.actionText);
		assertEquals(2, w.socketCount);
		// 强火舞海 lifts the limit a failed strengthening set, and only then
		assertEquals(3, s.useBook(10, 0, null));
		assertEquals(TextTable.instance.getText(477), s.actionText);
		// With maxCount equal to currentCount the book acts and lifts maxCount to 255. Before that
		// it returns 3.
		w.maxCount = w.currentCount;
		assertEquals(0, s.useBook(10, 0, null));
		assertEquals(255, w.maxCount);
		// 上级熟练书 lowers the wear level by 5, not below 0
		w.level = 7;
		assertEquals(0, s.useBook(12, 0, null));
		// 7 - 5 = 2. The next use floors at 0, and a use at 0 returns 2.
		assertEquals(2, w.level);
		assertEquals(TextTable.instance.getText(479), s.actionText);
		assertEquals(0, s.useBook(12, 0, null));
		assertEquals(0, w.level);
		assertEquals(2, s.useBook(12, 0, null));
		// the second 技能初始化之书 returns the attribute points raiseAttribute spent
		assertEquals(2, s.useBook(2, 0, null));
		s.progress[0] = 5;
		// Five attribute points are spent, and the book hands all 5 back.
		s.raiseAttribute(1, 3, 0);
		s.raiseAttribute(3, 2, 0);
		int hp = s.stats[13];
		assertEquals(0, s.useBook(2, 0, null));
		assertEquals(5, s.progress[0]);
		assertEquals(5, s.baseStats[1]);
		// Max HP ends 30 lower than it was after the raises.
		assertEquals(hp - 30, s.stats[13]);
		assertEquals(TextTable.instance.getText(469), s.actionText);
	}

	@Test
	public void aConsumableWhoseEffectTheGameCannotActOnIsNotUsedUp()
	{
		// (19, 0) has an effect kind useItem does not know
		give(19, 0, 1);
		s.bindItem(s.consumableCount - 1, 4);
		s.useQuickSlot(4);
		assertEquals(1, s.heldCount(19, 0));
		// categoryStart is indexed by category - 13. useItem returns 2 for an effect it cannot act
		// on.
		assertEquals(2, s.useItem(s.itemEffects[s.itemCategories.categoryStart[19 - 13]], 0));
	}

	/** One quest of questRows: kill 3 of monster group (1, 2); reward 300 money, 50 exp and 2 of item (14, 1). */
	static String[][] quest(int id)
	{
		// In the kill row, the count 3 sits between group 1 and kind 2. In the item row, the count
		// 2 sits between category 14 and kind 1.
		return new String[][] {
			{ "" + id, "0", "0" },
			{ "0", "1", "0" },
			{ "1", "3", "2" }, { "0", "0", "0" }, { "0", "0", "0" }, { "0", "0", "0" }, { "0", "0", "0" },
			{ "300", "0", "50", "0", "0", "0", "0" },
			{ "14", "2", "1" }, { "0", "0", "0" },
			{ "0", "0", "0", "0", "0" },
			{ "Wolves" },
			{ "Thank you." } };
	}

	@Test
	public void aQuestIsAcceptedItsKillsCountedAndHandedInForItsReward()
	{
		s.questRows = quest(5);
		npc = new MonsterData();
		npc.quests[0] = 0;
		// Slot 4 maps to npc 0, and 4 is the index passed to handleQuest.
		GameMap.instance.npcSlots = new byte[87];
		GameMap.instance.npcs[0] = npc;
		GameMap.instance.npcSlots[4] = 0;
		// The states run 1 before accepting, 2 once taken, 3 when the kills are complete, and 4
		// after hand-in.
		assertEquals(1, s.questStates[5]);
		// NpcMixtureState's quest page: accept
		s.handleQuest(4, 0, 0, null);
		assertEquals(1, s.questsTaken);
		assertEquals(2, s.questStates[5]);
		// Accepting sets the quest's kill counter to 0. Handing in leaves it at -1.
		assertEquals(0, s.killCounts[1][2]);
		// three kills as MonsterManager.takeDamage counts them
		for (int k = 0; k < 3; k++)
		{
			s.killCounts[1][2]++;
			// The counter is raised before onMonsterKilled, in the same order takeDamage uses.
			s.onMonsterKilled();
		}
		assertEquals(3, s.questStates[5]);
		int money = s.progress[7];
		int exp = s.progress[4];
		int held = s.heldCount(14, 1);
		// the message tells what was received (texts 483-487, 481)
		assertEquals("$)*任务完成。||$+金钱 $)300钱|$+经验值 $)50|$-物品 $)孔清酒 2个||*接受报酬。|", s.handleQuest(4, 0, 1, null));
		assertEquals(money + 300, s.progress[7]);
		assertEquals(exp + 50, s.progress[4]);
		assertEquals(held + 2, s.heldCount(14, 1));
		assertEquals(4, s.questStates[5]);
		assertEquals(0, s.questsTaken);
		assertEquals(-1, s.killCounts[1][2]);
	}

	@Test
	public void anActiveQuestAndItsKillsSurviveASave()
	{
		s.questRows = quest(5);
		s.addQuest(0);
		s.killCounts[1][2] = 2;
		s.saveOrLoadData(0, 0);
		// Continue as StateScript does it, into a session that holds the quest table
		BattleScene t = session(false, 0);
		t.questRows = quest(5);
		t.saveOrLoadData(0, 1);
		assertEquals(1, t.questsTaken);
		assertEquals(2, t.killCounts[1][2]);
		assertEquals(2, t.questStates[5]);
	}
}
