import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameMapTest
{
	/** The placeholder map 4000: 40x20 tiles, one tileset, one drawn layer plus the flag layer. */
	@Test
	public void loadMapReadsHeaderTilesetsLayersAndFlags()
	{
		GameMap map = GameMap.instance;
		map.loadMap(4000);
		assertEquals(0, map.mapColumn);
		assertEquals(0, map.mapZone);
		assertEquals(0, map.mapVariant);
		assertEquals(40, map.mapCols);
		assertEquals(20, map.mapRows);
		// With 16-pixel tiles, 40 columns give 640 pixels.
		assertEquals(40 * 16, map.pixelWidth);
		assertEquals(20 * 16, map.pixelHeight);
		assertEquals(1, map.imageCount);
		assertEquals(1, map.layerCount);
		assertEquals(14000, map.tilesets[0].imageId);
		assertEquals(2, map.tilesets[0].columns);
		// drawn layer: sky (tile 1) above, ground (tile 0) on the two bottom rows
		assertEquals(1, map.tileLayers[0][0]);
		// Layers are row-major with 40 tiles per row, so 19 * 40 is the first tile of the bottom
		// row.
		assertEquals(0, map.tileLayers[0][19 * 40]);
		// flag layer: the ground is solid, and its bits 8/4 in column 0 give pixelPad 0
		assertEquals(0xcf, map.tileLayers[1][18 * 40 + 5] & 0xff);
		// The row above the ground carries no flags.
		assertEquals(0, map.tileLayers[1][17 * 40 + 5]);
		assertEquals(0, map.pixelPad);
		// Monsters keep 9 pixels in from either end: 9 and 631.
		assertEquals(9, MonsterManager.mapMinX);
		assertEquals(40 * 16 - 9, MonsterManager.mapMaxX);
	}

	/** NPC kinds come from GameDataTables.npcTable. */
	@Test
	public void npcKindsFollowNpcTable()
	{
		GameMap map = GameMap.instance;
		assertEquals(GameDataTables.npcTable.length, map.npcKinds.length);
		NpcKind shop = map.npcKinds[2];
		assertNotNull(shop);
		assertEquals(0, shop.role);
		assertEquals(0, shop.shopBase);
		assertEquals(2, shop.frameOffset);
		assertEquals(-1, shop.shopType);
		assertEquals(GameDataTables.npcTable[2][5], shop.name);
		assertTrue(map.npcKinds[0].role == 5);
	}

	/** An NPC of npcTable kind 2 on the town map: placed on its tile, found by kind, met by the cursor box. */
	@Test
	public void addNpcPlacesTheNpcAndUpdateNpcsFindsItUnderTheCursor()
	{
		TestDevice.init();
		GameMap map = GameMap.instance;
		// Clearing tracking and NPCs first makes this NPC npcs[0].
		map.resetTracking();
		map.clearNpcs();
		map.loadMap(4000);
		map.addNpc(2, 8, 17, 0);
		assertEquals(1, map.npcCount);
		// npcSlots maps a kind to its index in npcs, and goes back to -1 on release.
		assertEquals(0, map.npcSlots[2]);
		MonsterData npc = map.npcs[0];
		assertEquals(2, npc.kind);
		assertEquals(2, npc.targetId);
		// x is the middle of tile 8: 8 * 16 + 8 = 136.
		assertEquals(8 * 16 + 8, npc.x);
		// y = 18 * 16 = 288 is the bottom of the given row 17, where the ground begins.
		assertEquals(18 * 16, npc.y);
		assertNotNull(npc.images[0].image);
		BattleScene bs = BattleScene.instance;
		bs.active = true;
		// A 14x28 box standing just left of the NPC must meet it. The same box 100 pixels to the
		// right must not.
		bs.cursorBox.x = npc.x - 20;
		bs.cursorBox.y = npc.y - 28;
		bs.cursorBox.width = 14;
		bs.cursorBox.height = 28;
		map.updateNpcs();
		assertEquals(0, map.hitIndex);
		bs.cursorBox.x = npc.x + 100;
		map.updateNpcs();
		assertEquals(-1, map.hitIndex);
		map.releaseNpcs();
		assertEquals(0, map.npcCount);
		assertEquals(-1, map.npcSlots[2]);
	}
}
