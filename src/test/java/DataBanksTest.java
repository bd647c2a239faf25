/*
 * Loads the game's resource banks by id through ImageLoader and checks that the offsets, counts
 * and entries their readers index are present. The helpers chain parsers: a bank's CharacterStats
 * header at offset 0 gives its anim and frame tables, a Link in the anim table gives where an
 * animation's 8-byte parts start, and ItemRecord or FrameHeader2 reads a part or frame there.
 * sells walks one shop's range of category and kind byte pairs, and other tests call load and
 * sells too.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The placeholder banks BattleScene.initScene loads, read as their callers read them. */
public class DataBanksTest
{
	static byte[] load(int id)
	{
		byte[] data = ImageLoader.instance.loadBytesById(id);
		// A missing bank fails with its id as the message, not with a later NullPointerException.
		assertNotNull("/" + id, data);
		return data;
	}

	static ItemRecord part(byte[] bank, int anim, int step)
	{
		CharacterStats h = CharacterStats.parse(bank, 0);
		// Anim 28 step 3, for example, reads the Link at animTable + 28 * Link.SIZE, then the part
		// at that Link's offset + 24.
		return ItemRecord.parse(bank, Link.parse(bank, h.animTable + anim * Link.SIZE).offset + step * 8);
	}

	static FrameHeader2 frame(byte[] bank, int index)
	{
		// Frames are fixed-size headers, so index n sits n * FrameHeader2.SIZE past frameTable.
		return FrameHeader2.parse(bank, CharacterStats.parse(bank, 0).frameTable + index * FrameHeader2.SIZE);
	}

	/** 18 costume slots; anims base*2+facing; UnitMenuState reads 8 parts of anims 0 and 28; the costume images exist. */
	@Test
	public void playerBank()
	{
		byte[] bank = load(BattleScene.PLAYER_BANK);
		CharacterStats h = CharacterStats.parse(bank, 0);
		assertTrue(h.imageCount >= 18);
		assertTrue(h.animCount > 28);
		// Every animation from 0 through ANIM_DIE * 2 + 1, each base in both facings, must have at
		// least one part; the Links are read 8 bytes apart.
		for (int a = 0; a <= BattleScene.ANIM_DIE * 2 + 1; a++)
		{
			assertTrue(Link.parse(bank, h.animTable + a * 8).length > 0);
		}
		for (int step = 0; step < 8; step++)
		{
			assertTrue(part(bank, 0, step).frame < h.frameCount);
			assertTrue(part(bank, 28, step).frame < h.frameCount);
		}
		// The first clip's image has to be one of the 18 costume slots checked above.
		assertTrue(RecordHeader2.parse(bank, h.clipTable).image < 18);
		int[] costumes = { 10000, 10100, 10300, 10400, 10500, 10600, 10700, 10800, 10001, 10010, 10101, 10201, 10301, 10401, 10501 };
		for (int i = 0; i < costumes.length; i++)
		{
			assertNotNull("" + costumes[i], ImageLoader.instance.loadImageBytes(costumes[i]));
		}
	}

	/** Info icon frame 24; digits clips 0-9, shadow frame 5, float text anim 0; drops stay; condition marks 13-16. */
	@Test
	public void hudBanks()
	{
		assertEquals(1, frame(load(BattleScene.UI_BANK), 24).pieceCount);
		byte[] ui2 = load(BattleScene.UI_BANK2);
		assertTrue(CharacterStats.parse(ui2, 0).clipCount >= 10);
		assertEquals(1, frame(ui2, 5).pieceCount);
		assertTrue(Link.parse(ui2, CharacterStats.parse(ui2, 0).animTable).length > 0);
		byte[] hud = load(BattleScene.HUD_BANK);
		int[] drops = { 0, 1, 2, 3, 4, 5, 6 };
		for (int i = 0; i < drops.length; i++)
		{
			// Index of the drop animation's final part.
			int last = Link.parse(hud, CharacterStats.parse(hud, 0).animTable + drops[i] * 8).length - 1;
			assertEquals(0, part(hud, drops[i], 0).delay);
			// The final part's delay field is used as the index of the animation that follows,
			// whose first frame must have bodies.
			int next = part(hud, drops[i], last).delay;
			assertTrue(next > 0);
			assertTrue(frame(hud, part(hud, next, 0).frame).bodyCount > 0);
		}
		assertEquals(0, part(hud, 21, 0).delay);
		assertTrue(CharacterStats.parse(load(BattleScene.HUD_BANK2), 0).animCount > 16);
		// The condition table is only checked for holding at least (34 + 17) * 2 bytes.
		assertTrue(load(BattleScene.CONDITION_TABLE).length >= (34 + 17) * 2);
		assertTrue(load(BattleScene.FLASH_TABLE).length >= 5);
	}

	/** A one-shot animation (a drop's) advanced past its end holds its last part. */
	@Test
	public void aFinishedOneShotHoldsItsLastPart()
	{
		byte[] hud = load(BattleScene.HUD_BANK);
		FlagRecord anim = new FlagRecord();
		SceneLoader.instance.setAnimation(hud, anim, 0, false);
		// One advance more than partCount, so the animation is pushed past its end.
		for (int i = 0; i <= anim.partCount; i++)
		{
			SceneLoader.instance.advance(hud, anim);
		}
		assertEquals(anim.partCount, anim.part);
		assertEquals(part(hud, 0, anim.partCount - 1).delay, anim.delay);
		assertEquals(part(hud, 0, anim.partCount - 1).frame, anim.frame);
	}

	/** Every placed shop (NPC kinds 2, 4, 8) sells a potion (category 13) and a weapon (category 0). */
	@Test
	public void shopsAndTables()
	{
		int[] kinds = { 2, 4, 8 };
		for (int k = 0; k < kinds.length; k++)
		{
			// Column 1 of an npcTable row is parsed as that NPC's shop index.
			int shop = Integer.parseInt(GameDataTables.npcTable[kinds[k]][1]);
			assertTrue(sells(shop, 13, 0));
			assertTrue(sells(shop, 0, 0));
		}
		CodecTables config = CodecTables.parse(load(BattleScene.CATEGORY_TABLE), 0);
		assertEquals(410, load(BattleScene.CATEGORY_TABLE).length);
		assertEquals("药水", GameDataTables.items[config.categoryStart[0]][3]);
		assertEquals(ConfigTable.TOTAL, load(BattleScene.MONSTER_TABLE).length);
		assertTrue(ConfigTable.parse(load(BattleScene.MONSTER_TABLE), 0).monsterStats[0][1] > 0);
		byte[] type = load(BattleScene.ODDS_TABLE);
		assertTrue(ChanceTable.parse(type, 320).chances.length > 1);
		assertEquals(0, load(BattleScene.OBJECT_TABLE).length % ByteRecord.SIZE);
		byte[] effects = load(BattleScene.EFFECT_TABLE);
		assertEquals(GameDataTables.items.length * 6, effects.length);
		assertEquals(0, effects[1]);
		assertTrue(Common.readShort(effects, 4) > 0);
	}

	/** Recipe 0 of group 0: its book (category 28) and ingredients are sold by the town trader (kind 8). */
	@Test
	public void recipeBank()
	{
		byte[] data = load(30022);
		// Recipes are read at byte 1 of the bank times 20, the spacing between recipe records.
		Recipe recipe = Recipe.readFrom(data, data[1] * 20);
		int shop = Integer.parseInt(GameDataTables.npcTable[8][1]);
		assertTrue(sells(shop, 28, 0));
		assertTrue(recipe.ingredientCount > 0);
		for (int i = 0; i < recipe.ingredientCount; i++)
		{
			// Ingredients are stored as triples of category, kind and count, so i * 3 and i * 3 +
			// 1 are the item to look for.
			assertTrue(sells(shop, recipe.ingredients[i * 3], recipe.ingredients[i * 3 + 1]));
		}
		assertTrue(recipe.productCategory >= 13);
	}

	static boolean sells(int shop, int category, int kind)
	{
		byte[] shops = load(BattleScene.SHOP_TABLE);
		// Two-byte entries at shop * 2 and shop * 2 + 2 bound the shop's goods, so the next shop's
		// start ends this one; each good is a category byte then a kind byte.
		for (int i = Common.readShort(shops, shop * 2); i < Common.readShort(shops, shop * 2 + 2); i += 2)
		{
			if (shops[i] == category && shops[i + 1] == kind)
			{
				return true;
			}
		}
		// Also reached when the range is empty.
		return false;
	}

	/** The text banks are as long as their readers index, and 123.mcd holds every character of them. */
	@Test
	public void textBanks()
	{
		String[][] t = GameDataTables.textTables;
		assertEquals(8, t.length);
		assertTrue(t[0].length > 176);
		assertTrue(t[2].length >= 68 + GameDataTables.skillTable.length);
		assertTrue(t[4].length > 32);
		assertEquals("冥珠城", t[5][0]);
		assertTrue(t[5].length > 32);
		assertTrue(t[6].length > 38);
		assertTrue(t[7].length >= 7);
		assertTrue(GameDataTables.strings.length >= 225 + GameDataTables.skillTable.length);
		byte[] font = GraphicsHelper.loadResource("/123.mcd");
		// The font's glyph count is big-endian in bytes 2 and 3; the character codes follow from
		// byte 4, two big-endian bytes each.
		int n = (font[2] & 0xff) << 8 | font[3] & 0xff;
		StringBuffer chars = new StringBuffer();
		for (int i = 0; i < n; i++)
		{
			chars.append((char) ((font[4 + i * 2] & 0xff) << 8 | font[5 + i * 2] & 0xff));
		}
		String all = chars.toString();
		// b = -1 stands for GameDataTables.strings, checked before the eight text tables.
		for (int b = -1; b < t.length; b++)
		{
			String[] bank = b < 0 ? GameDataTables.strings : t[b];
			for (int i = 0; i < bank.length; i++)
			{
				for (int c = 0; c < bank[i].length(); c++)
				{
					assertTrue(bank[i], all.indexOf(bank[i].charAt(c)) >= 0);
				}
			}
		}
	}
}
