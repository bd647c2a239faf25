import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** One action of each tab of the in-game menu, driven through UnitMenuState's key handling. */
public class UnitMenuStateTest
{
	GameState game;
	UnitMenuData data;
	UnitMenuState menu;
	BattleScene s;

	@Before
	public void setUp() throws Exception
	{
		TestDevice.font();
		s = BattleScene.instance = new BattleScene();
		// -1 marks a slot with nothing worn.
		for (int i = 0; i < s.worn.length; i++)
		{
			s.worn[i] = -1;
		}
		game = new GameState(new KeyQueue());
		data = new UnitMenuData();
		menu = new UnitMenuState(data);
		AppRunner.unitMenu = menu;
		// as GameState mode 1 opens the menu (init ran at boot; its images are left out here)
		AbstractWidget.previousWidget = game;
		AbstractWidget.activeWidget = menu;
		data.currentPopup = PopupController.INSTANCE.newPopup();
		data.pageStarts = new short[24];
		data.title = data.keyName = data.resourceName = data.elseLabel = "";
		data.itemList = s.consumables;
		UnitMenuData.menuDepth = UnitMenuData.currentTab = UnitMenuData.previousTab = 0;
		// Four rows show at a time.
		UnitMenuData.visibleRows = UnitMenuData.listLength = 4;
		GameState.mode = 0;
		StateScript.nextMode = -1;
	}

	void press(int key)
	{
		AbstractWidget.activeWidget.onKey(key);
		AbstractWidget.activeWidget.tick();
	}

	void toTab(int tab)
	{
		while (UnitMenuData.currentTab != tab)
		{
			// Each -4 turns one tab right.
			press(-4);
		}
	}

	@Test
	public void tabsTurnAndTheBackKeyLeavesEachLevel()
	{
		press(-4);
		assertEquals(1, UnitMenuData.currentTab);
		// Tabs wrap: two turns left from tab 1 reach tab 5.
		press(-3);
		press(-3);
		assertEquals(5, UnitMenuData.currentTab);
		// Right from tab 5 wraps to tab 0, the status tab.
		press(-4);
		// status tab: fire enters the attribute cursor, back leaves it, back again leaves the menu
		press(-5);
		assertEquals(1, UnitMenuData.menuDepth);
		press(-7);
		assertEquals(0, UnitMenuData.menuDepth);
		press(-7);
		assertSame(game, AbstractWidget.activeWidget);
		assertEquals(0, GameState.mode);
	}

	@Test
	public void theEquipmentTabEquipsTheChosenPiece()
	{
		EquipRecord robe = new EquipRecord();
		robe.category = 2;
		// Not worn yet; category 2 decides the slot it goes to.
		robe.wornSlot = -1;
		robe.name = "robe";
		s.equipment[0] = robe;
		s.equipCount = 1;
		toTab(1);
		press(-5);
		assertEquals(1, UnitMenuData.menuDepth);
		// fire opens the three-row popup, fire again takes row 0: equip
		press(-5);
		press(-5);
		assertEquals(2, robe.wornSlot);
		// The slot holds the equipment index, 0.
		assertEquals(0, s.worn[2]);
	}

	@Test
	public void theEquipmentTabTakesOffTheWeaponAfterTheBackKeyOnTheMap()
	{
		BattleSceneTest.device();
		s = BattleSceneTest.session(false, 0);
		// The back key on the map, before the menu is driven.
		s.pressKey(-7);
		toTab(1);
		// the new game's weapon: fire opens its popup, fire again takes row 0: take off
		press(-5);
		press(-5);
		press(-5);
		assertEquals(-1, s.equipment[0].wornSlot);
		assertEquals(-1, s.worn[s.equipment[0].category]);
	}

	/** A new game's session whose potions are gone, with two of the travelling trader's book (27, kind), picked in the item tab. */
	void pickBook(int kind)
	{
		BattleSceneTest.device();
		s = BattleSceneTest.session(false, 0);
		data.itemList = s.consumables;
		// With the potions gone, the book is the item list's first entry.
		s.removeItem(0, 13, 0, s.heldCount(13, 0));
		BufferPair book = new BufferPair();
		s.fillItem(book, 27, kind, 2);
		s.addItem(book);
		toTab(2);
		press(-5);
		press(-5);
		assertEquals(2, UnitMenuData.menuDepth);
		// fire opens its popup, fire again takes row 0: use
		press(-5);
		press(-5);
	}

	@Test
	public void theItemTabUsesABook()
	{
		pickBook(8);
		// One of the two books is used up.
		assertEquals(3, s.progress[2]);
		assertEquals(1, s.heldCount(27, 8));
		assertEquals(TextTable.instance.getText(475), data.title);
	}

	@Test
	public void theItemTabUsesABookOnAPieceOfEquipment()
	{
		// use 扩张之书, then pick the new game's weapon from the equipment list
		pickBook(4);
		// Depth 4 is the equipment list the book is used on.
		assertEquals(4, UnitMenuData.menuDepth);
		press(-5); // the prompt to pick one closes
		press(-5);
		assertEquals(1, s.equipment[0].socketCount);
		assertEquals(1, s.heldCount(27, 4));
		assertEquals(TextTable.instance.getText(471), data.title);
	}

	@Test
	public void theSkillTabListsALearnedSkill()
	{
		s.loadSkills();
		s.progress[9] = 99;
		// skill 6 is an active skill of group 1: the apprentice's 外功 list; a passive one is learned first
		assertEquals(0, s.learnSkill(0));
		// learnSkill returns 0 when the skill is learned.
		assertEquals(0, s.learnSkill(6));
		toTab(3);
		press(-5);
		press(-5);
		press(-5);
		assertEquals(3, UnitMenuData.menuDepth);
		assertEquals(1, UnitMenuData.listLength);
		assertEquals(6, s.skills[s.skillsByGroup[1][0]].id);
		// its popup's last row, 查看, shows the skill's own description
		press(-5);
		press(-2);
		press(-5);
		assertEquals(4, UnitMenuData.menuDepth);
		assertEquals(GameDataTables.strings[225 + 6], data.resourceName);
	}

	@Test
	public void theQuestTabRefusesToAbandonAMainQuest()
	{
		QuestRecord quest = new QuestRecord();
		quest.icon = 0;
		quest.name = "main";
		quest.text = "Find the master.";
		quest.details = new QuestDetails();
		s.questRecords[0] = quest;
		s.questsTaken = 1;
		s.questStates[0] = 2;
		GameMap.instance.npcKinds[0].name = "giver";
		toTab(4);
		press(-5);
		press(-5);
		assertEquals(2, UnitMenuData.menuDepth);
		// button 1 is abandon
		press(-4);
		press(-5);
		assertEquals(TextTable.instance.getText(403), data.title);
		assertEquals(1, s.questsTaken);
	}

	@Test
	public void theSystemTabOpensAndClosesTheMiniMap()
	{
		toTab(5);
		press(-5);
		// Two rows down is the mini map.
		press(-2);
		press(-2);
		press(-5);
		assertTrue(AbstractWidget.activeWidget instanceof WorldMapScreen);
		WorldMapData map = (WorldMapData) AbstractWidget.activeWidget.target;
		assertEquals(WorldMapScreen.VIEW_SMALL, map.view);
		// 35 is the pound key; it switches the small view to the world view.
		press(35);
		assertEquals(WorldMapScreen.VIEW_WORLD, map.view);
		// Back returns to the menu at the system tab's list.
		press(-7);
		assertSame(menu, AbstractWidget.activeWidget);
		assertEquals(1, UnitMenuData.menuDepth);
	}

	@Test
	public void mainMenuFromTheSystemTabAsksFirst()
	{
		toTab(5);
		press(-5);
		for (int i = 0; i < 4; i++)
		{
			// Four rows down is the main menu entry.
			press(-2);
		}
		press(-5);
		assertEquals(2, UnitMenuData.menuDepth);
		// "no" keeps the game
		press(-4);
		press(-5);
		assertEquals(1, UnitMenuData.menuDepth);
		assertEquals(0, GameState.mode);
		assertSame(menu, AbstractWidget.activeWidget);
	}
}
