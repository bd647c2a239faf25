import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** StateScript's modes 0 and 2 as GameState pushes them, with the scripts of src/main/resources/script.txt. */
public class StateScriptTest
{
	GameState game;
	StateScript script;

	/** A MicroEmulator device with no window, so that images can be made. */
	@BeforeClass
	public static void device()
	{
		// The same windowless device BattleSceneTest sets up.
		BattleSceneTest.device();
	}

	@Before
	public void setUp()
	{
		// Entries 0 and 4 are what the tests below expect the NPCs of kind 2 and kind 18 to say.
		GameDataTables.textTables[7] = new String[] { "Swords, spears.", "", "", "", "Fine weather.", "" };
		// place names: bank 5 (GameMap.updateStatusText)
		GameDataTables.textTables[5] = new String[] { "Town" };
		game = new GameState(new KeyQueue());
		// The script is pushed over the game screen, which it returns to when done.
		AbstractWidget.previousWidget = game;
		script = (StateScript) StateFactory.instance.createScriptState();
		AbstractWidget.activeWidget = script;
		script.init();
		// Reset, so a mode one test leaves behind is not seen by the next.
		GameState.mode = 0;
		StateScript.nextMode = -1;
	}

	@Test
	public void theWeaponSellerTalksThenOpensItsShop()
	{
		script.setScriptMode(2);
		script.setScriptArgs(2, 0, 3);
		script.tick();
		// The speaker is column 5 of the NPC's row.
		assertEquals(GameDataTables.npcTable[2][5], script.speaker);
		assertEquals("Swords, spears.", script.text);
		// the page waits for fire
		script.onKey(-2);
		script.tick();
		assertEquals("Swords, spears.", script.text);
		assertSame(script, AbstractWidget.activeWidget);
		script.onKey(-5);
		script.tick();
		assertNull(script.text);
		// Mode 8 is where GameState opens the NPC's shop screen.
		assertEquals(8, GameState.mode);
		assertSame(game, AbstractWidget.activeWidget);
	}

	@Test
	public void aVillagerOnlyTalks()
	{
		script.setScriptMode(2);
		script.setScriptArgs(18, 0, 3);
		script.tick();
		assertEquals("Fine weather.", script.text);
		// 53 is the 5 key; any key ends the villager's page.
		script.onKey(53);
		script.tick();
		assertEquals(0, GameState.mode);
		assertSame(game, AbstractWidget.activeWidget);
	}

	@Test
	public void aNewGameEntersTheTownAtTheStartPoint()
	{
		GameMap.instance.resetTracking();
		BattleScene.instance.loaded = false;
		AbstractWidget.warpPoint = 3;
		script.setScriptMode(0);
		script.setScriptArgs(0, 0, 0);
		script.tick();
		assertEquals(4000, StateScript.currentMapId);
		assertEquals(40, GameMap.instance.mapCols);
		// Tile column 3, row 18 of 16-pixel tiles: x is 56, y is 288.
		assertEquals(3 * 16 + 8, BattleScene.instance.playerX);
		assertEquals(18 * 16, BattleScene.instance.playerY);
		// seven NPCs (the last one only talks) and the door to the field
		assertEquals(7, GameMap.instance.npcCount);
		// Slots are indexed by NPC kind: the villager, kind 18, is slot 6, the weapon seller, kind
		// 2, slot 0.
		assertEquals(6, GameMap.instance.npcSlots[18]);
		assertEquals(0, GameMap.instance.npcSlots[2]);
		assertEquals(1, GameMap.instance.effectCount);
		// The door leads to warp point 2, the field the later tests enter.
		assertEquals(2, GameMap.instance.effects[0].targetWarp);
		// the town is the checkpoint "return to village" leads to
		assertEquals(3, AbstractWidget.townWarpPoint);
		assertEquals("Town", GameMap.instance.statusText);
		assertSame(game, AbstractWidget.activeWidget);
	}

	/** Mode 0 as GameState pushes it: the map of warp point p. */
	void enter(int p)
	{
		AbstractWidget.warpPoint = p;
		script.setScriptMode(0);
		// The script args from the last setScriptArgs are left as they were.
		script.tick();
	}

	/** The NPC screen of the NPC of kind k, as GameState's mode 8 opens it; then keys. */
	NpcMixtureState talkTo(int k, int[] keys)
	{
		script.setScriptArgs(k, 0, 3);
		// Made directly, as mode 8 would make it, without going through GameState.
		AbstractWidget.activeWidget = StateFactory.instance.createNpcMixtureState();
		AbstractWidget.activeWidget.init();
		NpcMixtureState npc = (NpcMixtureState) AbstractWidget.activeWidget;
		for (int i = 0; i < keys.length; i++)
		{
			npc.onKey(keys[i]);
			npc.tick();
		}
		return npc;
	}

	/** A new game: GameState.initGame starts the session and pushes the script screen, which enters the town. */
	BattleScene newGame() throws Exception
	{
		TestDevice.font();
		BattleScene s = BattleScene.instance = new BattleScene();
		AbstractWidget.activeWidget = game;
		// init pushes the script screen, so the active widget afterwards is the script.
		game.init();
		script = (StateScript) AbstractWidget.activeWidget;
		script.tick();
		return s;
	}

	@Test
	public void theCraftersOneTimeChoiceOpensOnceThePlayerHasBeenInTheField() throws Exception
	{
		BattleScene s = newGame();
		// crafting, then the quest tab
		assertEquals(2, ((NpcMixtureData) talkTo(6, new int[0]).target).menuKinds[1]);
		enter(2);
		// Entering the field sets data flag 10, which the crafter's choice tab waits for.
		assertEquals(1, s.dataFlags[10]);
		enter(3);
		// the choice tab, into it, the second profession, fire asks, yes
		NpcMixtureState npc = talkTo(6, new int[] { -4, -5, -4, -5, -5 });
		assertEquals(1, s.progress[12]);
		assertEquals(5, ((NpcMixtureData) npc.target).menuKinds[1]);
	}

	@Test
	public void theSkillMasterMakesThePlayerAnAssassinAndTheSaveKeepsIt() throws Exception
	{
		BattleScene s = newGame();
		assertEquals(0, s.progress[10]);
		script.setScriptMode(2);
		script.setScriptArgs(22, 0, 3);
		script.tick();
		script.onKey(-5);
		script.tick();
		assertEquals(1, s.progress[10]);
		script.onKey(-5);
		script.tick();
		assertEquals(8, GameState.mode);
		// his screen now lists the skills of groups 2 and 3 beside those of 0, 1, 8 and 9
		NpcMixtureData master = (NpcMixtureData) talkTo(22, new int[0]).target;
		// The list holds the skills of groups 0 to 3 and 8 and 9.
		assertEquals(s.groupFirstSkill[4] + s.groupFirstSkill[10] - s.groupFirstSkill[8], master.listCount);
		// Saves to slot 0; the session read back must still have progress[10] set.
		s.saveOrLoadData(0, 0);
		assertEquals(1, BattleSceneTest.session(true, 0).progress[10]);
	}

	@Test
	public void theWeaponSellersQuestIsAcceptedMetInTheFieldAndHandedIn() throws Exception
	{
		BattleScene s = newGame();
		// the quest tab is up; the list, the quest, accept, yes, message closed
		NpcMixtureState npc = talkTo(2, new int[] { -5, -5, -5, -5, -5 });
		assertEquals(2, ((NpcMixtureData) npc.target).menuKind);
		assertEquals("清除尸骨鬼", s.questRecords[0].name);
		assertEquals(2, s.questStates[0]);
		enter(2);
		MonsterManager mm = MonsterManager.instance;
		// Both indices are taken before any kill, so the loop hits the two monsters alive at the
		// start.
		int[] alive = { mm.aliveIndex[0], mm.aliveIndex[1] };
		for (int i = 0; i < 2; i++)
		{
			// Damage equal to the monster's hp kills it.
			mm.takeDamage(alive[i], 0, mm.monsters[alive[i]].hp, 0);
		}
		assertEquals(2, s.killCounts[0][0]);
		enter(3);
		int money = s.progress[7];
		int potions = s.heldCount(13, 0);
		int exp = s.progress[4];
		int level = s.progress[9];
		// the list, the quest, hand in, message closed
		talkTo(2, new int[] { -5, -5, -5, -5 });
		assertEquals(4, s.questStates[0]);
		assertEquals(money + 200, s.progress[7]);
		assertEquals(potions + 3, s.heldCount(13, 0));
		// Fifty experience, unless it caused a level-up.
		assertTrue(s.progress[4] == exp + 50 || s.progress[9] > level);
		// Handing in frees the quest's slot.
		assertEquals(0, s.questsTaken);
	}
}
