import javax.microedition.lcdui.Graphics;

/**
 * The mini-map opened from the system tab of the unit menu: the current map's small map with the
 * player's place, or the world map of the regions. '#' switches between the two, the back key
 * returns to the menu.
 */
public class WorldMapScreen extends AbstractWidget
{
	static final int VIEW_SMALL = 0;
	static final int VIEW_WORLD = 1;
	/** Region columns named in bank 5 from index 10 on; zone names start at 32. */
	static final int REGION_COUNT = 22;

	public WorldMapScreen( Object target )
	{
		super( target );
	}

	boolean init( )
	{
		WorldMapData mapData = ( WorldMapData ) this.target;
		mapData.view = VIEW_SMALL;
		mapData.keyPending = false;
		return true;
	}

	void onKey( int key )
	{
		WorldMapData mapData = ( WorldMapData ) this.target;

		// Only the first key between two ticks is kept. Later ones are dropped until tick takes
		// it.
		if( !mapData.keyPending )
		{
			mapData.keyPending = true;
			mapData.keyCode = key;
		}
	}

	void tick( )
	{
		WorldMapData mapData = ( WorldMapData ) this.target;

		if( !mapData.keyPending )
		{
			return;
		}

		// This is cleared before the key is handled, so the next key can queue up even if this one
		// switches widgets.
		mapData.keyPending = false;

		switch( mapData.keyCode )
		{
			// 35 is the '#' key code.
			case 35:
				mapData.view = 1 - mapData.view;
				break;

			// back to the unit menu, which kept its state while the map was shown
			case -7:
				AbstractWidget.activeWidget = AppRunner.unitMenu;
				break;

			default:
				break;
		}
	}

	void render( )
	{
		WorldMapData mapData = ( WorldMapData ) this.target;
		Graphics g = Common.graphics;
		int boxW = 200;
		int boxH = 220;
		// The 200x220 box is centred. On a 240x320 screen it starts at (20, 50).
		int boxX = ( WidgetRenderer.instance.width - boxW ) / 2;
		int boxY = ( WidgetRenderer.instance.height - boxH ) / 2;

		// The menu underneath is drawn first so the box lies over it.
		AbstractWidget.previousWidget.render( );
		GraphicsHelper.setSoftKeyLabels( TextTable.instance.getText( 2 ), null );
		g.setColor( 0x000000 );
		g.fillRect( boxX, boxY, boxW, boxH );
		g.setColor( 0xffffff );
		g.drawRect( boxX, boxY, boxW - 1, boxH - 1 );

		String title;
		String hint;

		if( mapData.view == VIEW_SMALL )
		{
			title = TextTable.instance.getText( 457 );
			hint = TextTable.instance.getText( 455 );
			// The inner area is inset 5 pixels at the sides and 22 at top and bottom. That leaves
			// room for the title and for the status and hint lines at boxH - 18.
			drawSmallMap( g, boxX + 5, boxY + 22, boxW - 10, boxH - 44 );
		} else
		{
			// "#：世界地图" carries the world map's name after its key prefix
			title = TextTable.instance.getText( 455 ).substring( 2 );
			hint = TextTable.instance.getText( 459 );
			drawWorldMap( g, boxX + 5, boxY + 22, boxW - 10, boxH - 44 );
		}

		g.setColor( 0xffffff );
		GraphicsHelper.drawAlignedText( g, title, boxX + boxW / 2, boxY + 4, Graphics.TOP | Graphics.HCENTER );

		if( GameMap.instance.statusText != null && GameMap.instance.statusText.length( ) > 0 )
		{
			GraphicsHelper.drawAlignedText( g, GameMap.instance.statusText, boxX + 5, boxY + boxH - 18, Graphics.TOP | Graphics.LEFT );
		}

		GraphicsHelper.drawAlignedText( g, hint, boxX + boxW - 5, boxY + boxH - 18, Graphics.TOP | Graphics.RIGHT );
	}

	/**
	 * The current map scaled into the box: the walkable platforms of the flag layer, the doors, the
	 * NPCs and a blinking mark at the player's tile.
	 */
	void drawSmallMap( Graphics g, int x, int y, int w, int h )
	{
		GameMap map = GameMap.instance;

		// The flag layer sits at index layerCount. Bailing out on a zero size also keeps the
		// divisions below from dividing by zero.
		if( map.mapCols <= 0 || map.mapRows <= 0 || map.tileLayers[map.layerCount] == null )
		{
			return;
		}

		// A cell is at least 1 pixel. For example, a 190x176 area and a 40x30 map give min(4, 5) =
		// 4.
		int cell = Math.max( 1, Math.min( w / map.mapCols, h / map.mapRows ) );
		// The map is centred, and leftover pixels are split evenly on both sides.
		int mapX = x + ( w - cell * map.mapCols ) / 2;
		int mapY = y + ( h - cell * map.mapRows ) / 2;
		byte[] flagLayer = map.tileLayers[map.layerCount];
		g.setClip( x, y, w, h );
		g.setColor( 0x203050 );
		g.fillRect( mapX, mapY, cell * map.mapCols, cell * map.mapRows );
		g.setColor( 0x80c060 );

		for( int row = 0; row < map.mapRows; row++ )
		{
			for( int col = 0; col < map.mapCols; col++ )
			{
				// All three bits of 0x8c must be set; one or two alone do not count.
				if( ( flagLayer[row * map.mapCols + col] & 0x8c ) == 0x8c )
				{
					g.fillRect( mapX + col * cell, mapY + row * cell, cell, cell );
				}
			}
		}

		// kind 0 marks a door to another map (see GameState.pressKey)
		g.setColor( 0xffd000 );

		for( int i = 0; i < map.effectCount; i++ )
		{
			SpawnData door = map.effects[i];

			if( door.kind == 0 )
			{
				// A door is drawn two cells high, starting one row above its own row.
				g.fillRect( mapX + door.col * cell, mapY + ( door.row - 1 ) * cell, cell, cell * 2 );
			}
		}

		g.setColor( 0x40a0ff );

		for( int i = 0; i < map.npcCount; i++ )
		{
			if( map.npcs[i] != null )
			{
				// Pixel positions become tiles by dividing by TILE_SIZE. y - 1 puts a y lying
				// exactly on a tile boundary into the tile above.
				g.fillRect( mapX + map.npcs[i].x / GameMap.TILE_SIZE * cell - 1, mapY + ( map.npcs[i].y - 1 ) / GameMap.TILE_SIZE * cell - 1, cell + 2, cell + 2 );
			}
		}

		// Bit 2 of the counter makes the mark blink: 4 ticks shown, 4 hidden.
		if( ( AbstractWidget.tickCounter & 4 ) == 0 )
		{
			g.setColor( 0xff2020 );
			// >> 4 divides the pixel position by 16 to get a tile. y is moved 2 pixels down before
			// the division.
			g.fillRect( mapX + ( BattleScene.instance.playerX >> 4 ) * cell - 1, mapY + ( ( BattleScene.instance.playerY + 2 ) >> 4 ) * cell - 2, cell + 2, cell + 3 );
		}

		// The clip is reset to the whole screen so later drawing is not cut to the map area.
		g.setClip( 0, 0, WidgetRenderer.instance.width, WidgetRenderer.instance.height );
	}

	/**
	 * The regions of bank 5 in two columns; the one the player is in blinks. In a town (column 0)
	 * the town's name stands above the list.
	 */
	void drawWorldMap( Graphics g, int x, int y, int w, int h )
	{
		GameMap map = GameMap.instance;
		// The count is rounded up, so 22 regions fill 11 rows in two columns.
		int rows = ( REGION_COUNT + 1 ) / 2;
		int cellW = w / 2;
		// 16 pixels are kept for the heading. With h = 176, that gives (176 - 16) / 11 = 14 pixels
		// per row.
		int cellH = ( h - 16 ) / rows;
		int listY = y + 16;

		g.setColor( 0xffffff );
		GraphicsHelper.drawAlignedText( g, map.mapColumn == 0 ? BattleScene.instance.getString( map.mapVariant, 5 )
				: BattleScene.instance.getString( 32 + map.mapZone, 5 ), x + w / 2, y, Graphics.TOP | Graphics.HCENTER );

		for( int i = 0; i < REGION_COUNT; i++ )
		{
			// The first 11 regions fill the left column and the rest the right.
			int cx = x + i / rows * cellW;
			int cy = listY + i % rows * cellH;
			String name = BattleScene.instance.getString( 10 + i, 5 );

			// An empty name falls back to the region's 1-based number.
			if( name.length( ) == 0 )
			{
				name = String.valueOf( i + 1 );
			}

			// mapColumn counts regions from 1, so column 0 (a town) highlights none.
			if( map.mapColumn == i + 1 && ( AbstractWidget.tickCounter & 4 ) == 0 )
			{
				g.setColor( 0xff2020 );
				g.fillRect( cx + 1, cy + 1, cellW - 2, cellH - 2 );
			}

			g.setColor( 0x6080a0 );
			g.drawRect( cx + 1, cy + 1, cellW - 3, cellH - 3 );
			g.setColor( 0xffffff );
			GraphicsHelper.drawAlignedText( g, name, cx + 4, cy + 2, Graphics.TOP | Graphics.LEFT );
		}
	}
}
