import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The NPC screen's tabs, driven through its key queue as Ticker does (onKey, then tick). */
public class NpcMixtureStateTest
{
	BattleScene s;
	AbstractWidget under;
	NpcMixtureState npc;
	NpcMixtureData data;

	/** The screen without its images (no display here); everything else as loadResources does it. */
	static class Screen extends NpcMixtureState
	{
		Screen()
		{
			super(new NpcMixtureData());
		}

		void loadResources()
		{
			NpcMixtureData g = (NpcMixtureData) target;
			// The NPC kind arrives as the script's first argument, which open sets.
			g.npcIndex = StateScript.scriptArgs[0];
			MonsterData n = GameMap.instance.npcs[GameMap.instance.npcSlots[g.npcIndex]];
			g.npcKind = n.kind;
			g.npcRole = GameMap.instance.npcKinds[n.kind].role;
			g.pageSize = 4;
			g.entryCount = 4;
			g.itemList = BattleScene.instance.consumables;
			g.equipList = BattleScene.instance.equipment;
			computeOdds(0, 0);
			g.titleText = g.headerText = g.bodyText = "";
			g.pageStarts = new short[20];
			g.itemIndices = new byte[37];
			for (int i = 0; i < 56; i++)
			{
				g.goods[i] = new BufferPair();
			}
			dialog = PopupController.INSTANCE.newPopup();
			statusMessage = "";
		}

		void releaseResources()
		{
			BattleScene.instance.clearBuffers();
		}
	}

	@Before
	public void setUp() throws Exception
	{
		TestDevice.font();
		s = BattleScene.instance = new BattleScene();
		s.itemCategories = new CodecTables();
		s.loadItemDefs();
		s.loadSkills();
		s.itemEffects = new BattleScene.ItemEffect[s.itemDefs.length];
		for (int i = 0; i < s.itemEffects.length; i++)
		{
			s.itemEffects[i] = new BattleScene.ItemEffect();
		}
		s.questRows = new String[0][];
		// shop 0 sells item (21, 2) and item (22, 1)
		s.shopTable = new byte[] { 4, 0, 8, 0, 21, 2, 22, 1 };
		// 400 zero bytes, so every odds row reads 0 unless a test sets it.
		s.oddsTable = new byte[400];
		for (int i = 0; i < s.worn.length; i++)
		{
			// -1 in every worn slot means nothing is equipped.
			s.worn[i] = -1;
		}
		StateScript.nextMode = -1;
		// A plain widget to come back to, so leaving the screen can be checked with assertSame.
		under = new AbstractWidget(null);
	}

	/** Opens the screen for the NPC of kind (npcTable row), as GameState mode 8 does. */
	void open(int kind)
	{
		MonsterData n = new MonsterData();
		n.kind = (byte) kind;
		// A fresh table of 87 slots for each open, with the opened kind pointing at npcs[0].
		GameMap.instance.npcSlots = new byte[87];
		GameMap.instance.npcs[0] = n;
		GameMap.instance.npcSlots[kind] = 0;
		StateScript.scriptArgs[0] = kind;
		npc = new Screen();
		data = (NpcMixtureData) npc.target;
		// Back returns to previousWidget.
		AbstractWidget.previousWidget = under;
		AbstractWidget.activeWidget = npc;
		npc.init();
	}

	void press(int key)
	{
		// onKey queues the key and the next tick handles it, so each press needs both.
		npc.onKey(key);
		npc.tick();
	}

	/** Buy tab, first entry, quantity count. */
	void buy(int count)
	{
		press(-5); // into the grid
		press(-5); // buy / view choice
		press(-5); // buy: the quantity picker opens
		// The quantity starts at 1 and each down step adds one, so count - 1 presses are needed.
		for (int i = 1; i < count; i++)
		{
			press(-2);
		}
		press(-5); // quantity chosen
		press(-5); // message closed
	}

	@Test
	public void buyingLowersTheMoneyAndAddsTheItem()
	{
		open(2); // weapon merchant: buy and sell
		assertEquals(0, data.npcRole);
		int price = s.priceOf(null, 21, 2);
		// Money for three items, so buying two leaves exactly one price.
		s.progress[7] = price * 3;
		buy(2);
		assertEquals(price, s.progress[7]);
		assertEquals(2, s.heldCount(21, 2));
	}

	@Test
	public void buyingWithTooLittleMoneyIsRefused()
	{
		open(2);
		int price = s.priceOf(null, 21, 2);
		// One short of the price.
		s.progress[7] = price - 1;
		buy(1);
		assertEquals(price - 1, s.progress[7]);
		assertEquals(0, s.heldCount(21, 2));
	}

	@Test
	public void sellingRemovesTheItemAndPaysATenth()
	{
		open(2);
		s.fillItem(s.itemBuffer, 21, 2, 3);
		s.addItem(s.itemBuffer);
		press(-4); // sell tab
		press(-5); // sub-tabs
		press(-4); // sub-tab 1: items
		press(-5); // into the grid
		press(-5); // sell / view choice
		press(-5); // sell: quantity picker
		press(-5); // one
		assertEquals(2, s.heldCount(21, 2));
		// Integer division rounds the tenth down, so a price of 25 pays 2.
		assertEquals(s.priceOf(null, 21, 2) / 10, s.progress[7]);
	}

	/** Recipe 0 of group 0: two of item (20, 3) make one item (20, 5). */
	void recipe()
	{
		open(6); // craftsman
		// Two 20-byte records. Byte 1 = 1 puts group 0 at record 1, matching mixtureOffsets[0] =
		// 1. In the second record, bytes 22-23 give the product (20, 5) and bytes 24-26 the
		// ingredient triple (20, 3, 2).
		byte[] rec = new byte[40];
		rec[1] = 1;
		rec[2] = 1;
		rec[21] = 1;
		rec[22] = 20;
		rec[23] = 5;
		rec[24] = 20;
		rec[25] = 3;
		rec[26] = 2;
		npc.mixtures = new Recipe[] { Recipe.readFrom(rec, 0), Recipe.readFrom(rec, 20) };
		npc.mixtureOffsets[0] = 1;
		// Only one of the two needed ingredients is held.
		s.fillItem(s.itemBuffer, 20, 3, 1);
		s.addItem(s.itemBuffer);
	}

	@Test
	public void aRecipeLackingAnIngredientIsRefusedAndUsesNothing()
	{
		recipe();
		// 0 means refused, and nothing is used.
		assertEquals(0, npc.tryMixture(0, 0));
		assertEquals(1, s.heldCount(20, 3));
		assertEquals(0, s.heldCount(20, 5));
	}

	@Test
	public void aRecipeWithItsIngredientsMakesItsProduct()
	{
		recipe();
		s.fillItem(s.itemBuffer, 20, 3, 1);
		s.addItem(s.itemBuffer);
		// 2 means the product was made and the ingredients were used.
		assertEquals(2, npc.tryMixture(0, 0));
		assertEquals(0, s.heldCount(20, 3));
		assertEquals(1, s.heldCount(20, 5));
	}

	/** A weapon (index 0) and a stone (index 1), odds row 0 of oddsTable. */
	EquipRecord strengthen(int chance)
	{
		open(7); // smith
		for (int i = 0; i < 4; i++)
		{
			// Bytes 12-15 become 1, 2, 3 and 4, so each bonus index gains a different amount.
			// Index 3 gains 4.
			s.oddsTable[12 + i] = (byte) (i + 1);
		}
		// Two equipment entries: the weapon at index 0 and the stone at index 1.
		s.fillItem(s.itemBuffer, 0, 0, 0);
		s.addItem(s.itemBuffer);
		s.fillItem(s.itemBuffer, 0, 0, 0);
		s.addItem(s.itemBuffer);
		EquipRecord w = s.equipment[0];
		// Already strengthened twice, with room up to 10.
		w.currentCount = 2;
		w.maxCount = 10;
		data.selectedItems[0] = 0;
		data.selectedItems[1] = 1;
		// -1 means no extra is chosen.
		data.selectedItems[2] = -1;
		data.selectedItems[3] = 0;
		// A chance of 100 or 0 fixes the outcome, so no random roll decides these tests.
		data.successChance = chance;
		return w;
	}

	@Test
	public void strengtheningSucceedsByTheOddsAndAddsTheTableRow()
	{
		EquipRecord w = strengthen(100);
		int before = w.statBonuses[3];
		assertTrue(npc.attemptStrengthen());
		assertEquals(before + 4, w.statBonuses[3]);
		assertEquals(3, w.currentCount);
		assertEquals(1, s.equipCount); // the stone is used up
	}

	@Test
	public void strengtheningFailsByTheOddsAndBlocksFurtherTries()
	{
		EquipRecord w = strengthen(0);
		assertFalse(npc.attemptStrengthen());
		// A failure lowers maxCount to the current count of 2, which blocks further tries.
		assertEquals(2, w.maxCount);
		assertEquals(1, s.equipCount);
	}

	@Test
	public void strengtheningUsesUpAnExtraThatStandsAfterTheMaterial()
	{
		EquipRecord w = strengthen(100);
		s.fillItem(s.itemBuffer, 8, 0, 1); // a hatched 灵物, the extra
		s.addItem(s.itemBuffer);
		// The extra sits at index 2, after the material. It is used up along with the stone, and
		// the weapon stays at index 0.
		data.selectedItems[2] = 2;
		assertTrue(npc.attemptStrengthen());
		assertEquals(1, s.equipCount);
		assertSame(w, s.equipment[0]);
	}

	/** The trader's shop once the crafter's profession is chosen (shop type 3: 13 + choice + 1). */
	static int traderShop()
	{
		// With profession 2 this is the trader's base shop + 3.
		return Integer.parseInt(GameDataTables.npcTable[8][1]) + BattleScene.instance.progress[12] + 1;
	}

	/** Refine tab: a piece with a socket (as 扩张之书 gives), then the trader's gem, then yes. */
	@Test
	public void refiningSetsTheTradersGemInTheFreeSocket()
	{
		assertTrue(DataBanksTest.sells(traderShop(), 34, 0));
		open(7); // smith
		s.fillItem(s.itemBuffer, 0, 0, 0);
		s.addItem(s.itemBuffer);
		s.equipment[0].socketCount = 1;
		s.fillItem(s.itemBuffer, 34, 0, 1);
		s.addItem(s.itemBuffer);
		press(-4); // refine tab
		pickTwo(); // the piece, then the gem; confirm?
		press(-5); // yes
		assertEquals(1, s.equipment[0].firstSocket);
		assertEquals(0, s.heldCount(34, 0));
	}

	/** A smith's tab of two slots: the first entry into slot 0, the first into slot 1, then the confirm button asks. */
	void pickTwo()
	{
		press(-5); // slot 0
		press(-5);
		press(-5); // its entry chosen; slot 1
		press(-5);
		press(-5); // its entry chosen
		press(-5); // confirm: the question
	}

	/** One hatch on the hatch tab (the egg, then the stone), its roll from seed. */
	void hatch(long seed)
	{
		pickTwo();
		// The roll follows from randomSeed, which is set just before the yes press.
		WidgetRenderer.instance.randomSeed = seed;
		press(-5); // yes
		press(-5); // message closed
	}

	/** Hatch tab: the trader's eggs (value 2) and hatching stones, odds row 0 of the shipped 30001. */
	@Test
	public void hatchingMakesASpiritOrNothingByTheOddsAndUsesEggAndStone()
	{
		assertTrue(DataBanksTest.sells(traderShop(), 35, 0));
		assertTrue(DataBanksTest.sells(traderShop(), 35, 2));
		// The shipped odds table, so seeds 0 and 2 roll as they do in the game.
		s.oddsTable = DataBanksTest.load(BattleScene.ODDS_TABLE);
		s.fillItem(s.itemBuffer, 35, 2, 2);
		s.addItem(s.itemBuffer);
		s.fillItem(s.itemBuffer, 35, 0, 2);
		s.addItem(s.itemBuffer);
		open(7);
		press(-4);
		press(-4); // hatch tab
		hatch(0); // rolls 0: hatched
		assertEquals(1, s.heldCount(8, 0));
		hatch(2); // rolls 82: nothing; the last egg, listed before the stone, is used up
		// Eggs and stones are used by both tries, so only the hatched spirit remains among the
		// equipment.
		assertEquals(1, s.equipCount);
		assertEquals(0, s.heldCount(35, 2));
		assertEquals(0, s.heldCount(35, 0));
	}

	/** Each profession's tab: its book, bought from the trader, teaches its recipe of 30022, made from what he sells. */
	@Test
	public void eachProfessionLearnsItsRecipeFromItsBookAndCraftsIt()
	{
		for (int p = 0; p < 3; p++)
		{
			s.progress[12] = p;
			assertTrue(DataBanksTest.sells(traderShop(), 29 + p, 0));
			open(6); // crafter
			// Group p + 1 holds profession p's recipes, and its first recipe is the one checked.
			Recipe r = npc.mixtures[npc.mixtureOffsets[p + 1]];
			s.fillItem(s.itemBuffer, 29 + p, 0, 1);
			s.addItem(s.itemBuffer);
			for (int i = 0; i < r.ingredientCount; i++)
			{
				assertTrue(DataBanksTest.sells(traderShop(), r.ingredients[i * 3], r.ingredients[i * 3 + 1]));
				s.fillItem(s.itemBuffer, r.ingredients[i * 3], r.ingredients[i * 3 + 1], r.ingredients[i * 3 + 2]);
				s.addItem(s.itemBuffer);
			}
			press(-4); // the profession's tab
			press(-5);
			press(-4); // sub-tab 1: books
			press(-5);
			press(-5); // learn?
			press(-5); // yes
			press(-5); // message closed
			// Back out of the books sub-tab, then move left to sub-tab 0.
			press(-7);
			press(-3); // sub-tab 0: known recipes
			press(-5);
			press(-5); // make?
			press(-5); // yes
			assertEquals(0, s.heldCount(29 + p, 0));
			assertEquals(1, s.heldCount(r.productCategory, r.productKind));
		}
	}

	@Test
	public void theSkillMastersPageShowsHowLongASkillActsItsPowerAndItsCost()
	{
		s.progress[10] = 0;
		open(22); // skill master
		press(-5); // the list
		for (int i = 0; i < 6; i++)
		{
			// Six steps down reach the seventh entry, 激功体术.
			press(-2);
		}
		press(-4); // 详细情报
		press(-5);
		// 激功体术: a buff of 10 seconds, no power, 6 MP at level 1, as useSkill spends them
		assertEquals("等级： 学徒|种类： 主动|限制等级： 1|暂停时间： 10|消耗精力： 6|主动技能，攻击敌人。", data.bodyText);
	}

	@Test
	public void learningASkillAddsIt()
	{
		s.progress[9] = 99;
		int n = s.skills.length;
		// 0 from learnSkill means the skill was learned.
		assertEquals(0, s.learnSkill(0));
		assertEquals(1, s.skillRows[0].learned);
		assertEquals(n + 1, s.skills.length);
	}

	@Test
	public void backAtDepthZeroLeaves()
	{
		open(2);
		press(-7);
		assertSame(under, AbstractWidget.activeWidget);
	}

	@Test
	public void theCrafterOpensBeforeAProfessionIsChosenAndBackLeaves()
	{
		s.progress[12] = -1; // no profession yet, as in a new game
		open(6);
		assertEquals(3, data.menuKinds[0]);
		press(-7);
		assertSame(under, AbstractWidget.activeWidget);
	}

	@Test
	public void backAtDepthZeroHonoursTheQueuedScriptMode()
	{
		open(2);
		// A queued mode makes Back open a StateScript over under and resets the queue to -1.
		StateScript.nextMode = 4;
		press(-7);
		assertTrue(AbstractWidget.activeWidget instanceof StateScript);
		assertSame(under, AbstractWidget.previousWidget);
		assertEquals(-1, StateScript.nextMode);
	}

	@Test
	public void chanceTableReadsRowsOfFiveByEight()
	{
		byte[] t = new byte[400];
		// 320 + 40 + 8 + 3 = 371 is row 1 (40 bytes, five groups of eight), group 1, entry 3.
		t[320 + 40 + 8 + 3] = 77;
		ChanceTable c = ChanceTable.parse(t, 320);
		// The 80 bytes after offset 320 hold exactly two 40-byte rows.
		assertEquals(2, c.chances.length);
		assertEquals(77, c.chances[1][1][3]);
	}
}
