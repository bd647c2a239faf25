import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** A new game on the field, played through GameState's keys and frames as Ticker runs them. */
public class FieldPlayTest
{
	AbstractWidget game;
	BattleScene s;

	@BeforeClass
	public static void device() throws Exception
	{
		BattleSceneTest.device();
	}

	/** The sessions made here lack the warp points StateScript put into the first one: it reads its file again. */
	@AfterClass
	public static void forgetScript()
	{
		StateScript.rows = null;
	}

	/** One tick: the screen's frame, then its drawing (Ticker.updateState, Ticker.render). */
	void tick()
	{
		AbstractWidget.activeWidget.tick();
		AbstractWidget.activeWidget.render();
		AbstractWidget.tickCounter++;
	}

	/** Ticks until the script screen pushed over the game has handed control back. */
	void runScript()
	{
		// This stops after at most 50 ticks, so a script that never ends fails the assertion
		// instead of hanging.
		for (int i = 0; i < 50 && AbstractWidget.activeWidget != game; i++)
		{
			tick();
		}
		assertSame(game, AbstractWidget.activeWidget);
	}

	@Before
	public void setUp() throws Exception
	{
		// Fresh slot summaries keep one test's saves from reaching the next.
		for (int i = 0; i < AbstractWidget.saveSlots.length; i++)
		{
			AbstractWidget.saveSlots[i] = new SlotSummary();
		}
		TestDevice.font();
		BattleScene.instance = new BattleScene();
		BattleScene.instance.loaded = false;
		// the script file is read again, so that its warp points go into this session
		StateScript.rows = null;
		// -1 means no script mode is queued.
		StateScript.nextMode = -1;
		// as the main menu's New game starts it
		game = StateFactory.instance.createGameState();
		// Nothing lies beneath the game screen.
		AbstractWidget.previousWidget = null;
		AbstractWidget.activeWidget = game;
		game.init();
		s = BattleScene.instance;
		// The opening script finishes before any test starts.
		runScript();
	}

	/** Holds key for frames ticks (or until stop says so) and lets it go. */
	void hold(int key, int frames)
	{
		game.onKey(key);
		for (int i = 0; i < frames; i++)
		{
			tick();
		}
		game.onKeyRelease(key);
		tick();
	}

	void walkRightTo(int x)
	{
		game.onKey(-4);
		// At most 400 ticks. Walking stops at the first tick that reaches x, so he may end a few
		// pixels past it.
		for (int i = 0; i < 400 && s.playerX < x; i++)
		{
			tick();
		}
		game.onKeyRelease(-4);
		tick();
	}

	@Test
	public void theDoorLeadsToTheFieldWhereAnAttackKillsAMonster()
	{
		assertEquals(4000, StateScript.currentMapId);
		int hp = s.stats[17];
		assertTrue(hp > 0);
		// walk to the door at tile 38 and press down on it
		walkRightTo(38 * 16 + 2);
		assertEquals(38, s.playerX >> 4);
		// the view has followed him: he is drawn on the screen
		assertTrue(s.playerX + s.offsetX > 0 && s.playerX + s.offsetX < WidgetRenderer.instance.bufferWidth);
		game.onKey(-2);
		tick();
		runScript();
		assertEquals(4010, StateScript.currentMapId);
		MonsterManager mm = MonsterManager.instance;
		// The field map 4010 starts with two live monsters.
		assertEquals(2, mm.aliveCount);
		// up to the nearest monster, then fire until it dies
		WorldState m = mm.monsters[mm.aliveIndex[0]];
		// an accepted quest asks for one kill of its kind
		s.questRows = BattleSceneTest.quest(5);
		s.questRows[2] = new String[] { "" + m.group, "1", "" + m.type };
		s.addQuest(0);
		int kills = s.totalKills;
		// Up to 40 rounds of fire plus 8 ticks. The loop ends as soon as a kill is counted.
		for (int round = 0; round < 40 && s.totalKills == kills; round++)
		{
			// He walks closer only when more than 30 pixels away, and stops 24 pixels short of the
			// monster.
			if (m.posX - s.playerX > 30)
			{
				walkRightTo(m.posX - 24);
			}
			game.onKey(-5);
			for (int i = 0; i < 8; i++)
			{
				tick();
			}
		}
		assertEquals(kills + 1, s.totalKills);
		assertTrue(m.hp < 1);
		assertEquals(1, s.killCounts[m.group][m.type]);
		// Quest 5 reaches state 3 once its single kill is made.
		assertEquals(3, s.questStates[5]);
		assertTrue(s.progress[4] > 0 || s.progress[9] > 1);
		// the field's second monster: its experience brings the next level, with points to spend
		m = mm.monsters[mm.aliveIndex[0]];
		for (int round = 0; round < 40 && s.totalKills == kills + 1; round++)
		{
			// Each round he turns toward it: -3 when it is to the left, -4 when it is to the
			// right.
			game.onKey(m.posX < s.playerX ? -3 : -4);
			tick();
			game.onKeyRelease(m.posX < s.playerX ? -3 : -4);
			game.onKey(-5);
			for (int i = 0; i < 8; i++)
			{
				tick();
			}
		}
		tick();
		assertEquals(2, s.progress[9]);
		assertEquals(5, s.progress[0]);
		assertEquals(1, s.progress[2]);
	}

	@Test
	public void thePlayersDeathStartsTheGameOverPath()
	{
		// Zero HP in stats[17] counts as death.
		s.stats[17] = 0;
		tick();
		assertEquals(16, GameState.mode);
		assertTrue(s.defeated);
		// keys are ignored while dead (GameCanvas shows the revive offer; mode 16 stays until it is answered)
		int x = s.playerX;
		game.onKey(-4);
		tick();
		tick();
		assertEquals(x, s.playerX);
		assertEquals(0, GameState.mode);
		// a paid revive (App_Start.popup) refills HP: play resumes
		s.stats[17] = s.stats[13];
		tick();
		assertTrue(!s.defeated);
		hold(-4, 5);
		assertTrue(s.playerX > x);
	}

	@Test
	public void theGameOverScreensFirstChoiceReturnsToTheVillage()
	{
		walkRightTo(200);
		s.stats[17] = 0;
		tick();
		assertEquals(16, GameState.mode);
		// the revive offer answered unpaid (GameCanvas): the game-over screen
		GameState.mode = 80;
		tick();
		AbstractWidget over = AbstractWidget.activeWidget;
		assertTrue(over instanceof GameOverScreen);
		// keys count after its four fade frames
		for (int i = 0; i < 5; i++)
		{
			tick();
		}
		// fire on the first choice: back to the village, healed
		over.onKey(-5);
		tick();
		assertSame(game, AbstractWidget.activeWidget);
		tick();
		runScript();
		assertEquals(4000, StateScript.currentMapId);
		// 3 * 16 + 8 = 56 is the middle of tile 3.
		assertEquals(3 * 16 + 8, s.playerX);
		assertEquals(s.stats[13], s.stats[17]);
		assertTrue(!s.defeated);
	}

	@Test
	public void theReviveChoiceSpendsTheWineAndRevivesInPlace()
	{
		walkRightTo(200);
		BufferPair wine = new BufferPair();
		s.fillItem(wine, 18, 0, 1);
		s.addItem(wine);
		assertEquals(1, s.heldCount(18, 0));
		int x = s.playerX;
		s.stats[17] = 0;
		tick();
		GameState.mode = 80;
		tick();
		AbstractWidget over = AbstractWidget.activeWidget;
		for (int i = 0; i < 5; i++)
		{
			tick();
		}
		// up from the first choice wraps to the third, which is there only while the wine is held
		over.onKey(-1);
		tick();
		over.onKey(-5);
		tick();
		assertSame(game, AbstractWidget.activeWidget);
		assertEquals(0, s.heldCount(18, 0));
		assertEquals(s.stats[13], s.stats[17]);
		assertEquals(x, s.playerX);
	}

	@Test
	public void theQuickSlotKeysUseWhatTheMenuBound()
	{
		// the item tab binds the new game's last potion to channel 3 (key 9); channel 4 (key *) stays empty
		s.bindItem(0, 3);
		// A count of one means a single use empties the slot.
		s.consumables[0].count = 1;
		// With one HP left, the potion's healing shows.
		s.stats[17] = 1;
		game.onKey(42);
		tick();
		// Key 42 ('*') on the empty channel 4 changes nothing.
		assertEquals(1, s.stats[17]);
		game.onKey(57);
		tick();
		assertTrue(s.stats[17] > 1);
		assertEquals(0, s.heldCount(13, 0));
		// the used-up potion empties its slot: key 9 does nothing more
		assertEquals(-1, s.quickSlots[3].kind);
		int hp = s.stats[17];
		// MP is set to full, so the skill's cost on key 7 shows as a drop.
		s.stats[18] = s.stats[14];
		game.onKey(57);
		tick();
		assertEquals(hp, s.stats[17]);
		// the skill tab binds an active skill to channel 2 (key 7): it costs MP
		s.progress[9] = 99;
		s.learnSkill(7);
		s.bindSkill(0, 2);
		game.onKey(55);
		tick();
		assertTrue(s.stats[18] < s.stats[14]);
	}

	@Test
	public void aBoundSkillStopsTheMonsterItHitsAndADecoyDrawsThemOff()
	{
		walkRightTo(38 * 16 + 2);
		game.onKey(-2);
		tick();
		runScript();
		MonsterManager mm = MonsterManager.instance;
		WorldState m = mm.monsters[mm.aliveIndex[0]];
		// skill 17 strikes and stops (effect 0); skill 22 leaves a decoy (effect 5)
		s.progress[9] = 99;
		s.learnSkill(17);
		s.learnSkill(22);
		// back at level 1, so that one blow does not kill
		s.progress[9] = 1;
		s.recalc();
		s.bindSkill(0, 0);
		s.bindSkill(1, 1);
		AbstractWidget.ticksPerSecond = 20;
		for (int round = 0; round < 20 && m.condition != 13; round++)
		{
			if (m.posX - s.playerX > 30)
			{
				walkRightTo(m.posX - 24);
			}
			// MP is refilled every round, so the skill is never refused for its cost.
			s.stats[18] = s.stats[14];
			// Key 49 ('1') fires channel 0, which holds skill 17.
			game.onKey(49);
			for (int i = 0; i < 8; i++)
			{
				tick();
			}
		}
		assertEquals(13, m.condition);
		int x = s.playerX;
		game.onKey(51);
		tick();
		// Key 51 ('3') fires channel 1, the decoy, which first asks for a target (mode 1).
		assertEquals(1, s.targetSelect.mode);
		walkRightTo(x + 40);
		tick();
		// The monster now heads for x, where the decoy was placed.
		assertEquals(x, m.targetX);
	}
}
