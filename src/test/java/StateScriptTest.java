import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** StateScript's modes 0 and 2 as GameState pushes them, with the scripts of src/main/resources/script.txt. */
public class StateScriptTest
{
	GameState game;
	StateScript script;

	/** A MicroEmulator device with no window, so that images can be made. */
	@BeforeClass
	public static void device()
	{
		final InputMethod input = new J2SEInputMethod();
		final FontManager fonts = new J2SEFontManager();
		final DeviceDisplay[] display = new DeviceDisplay[1];
		EmulatorContext context = new EmulatorContext()
		{
			public DisplayComponent getDisplayComponent() { return null; }
			public InputMethod getDeviceInputMethod() { return input; }
			public DeviceDisplay getDeviceDisplay() { return display[0]; }
			public FontManager getDeviceFontManager() { return fonts; }
			public java.io.InputStream getResourceAsStream(String name) { return StateScriptTest.class.getResourceAsStream(name); }
			public boolean platformRequest(String url) { return false; }
		};
		display[0] = new J2SEDeviceDisplay(context);
		J2SEDevice device = new J2SEDevice();
		DeviceFactory.setDevice(device);
		device.init(context);
		// the 240x320 screen, as GameCanvas and SplashScreen set it up
		Common.scratchB = 240;
		Common.scratchC = 320;
		Common.graphics = javax.microedition.lcdui.Image.createImage(240, 320).getGraphics();
		WidgetRenderer.instance.initBuffers();
	}

	@Before
	public void setUp()
	{
		GameDataTables.textTables[7] = new String[] { "Swords, spears.", "", "", "", "Fine weather.", "" };
		// place names: bank 5 (GameMap.updateStatusText)
		GameDataTables.textTables[5] = new String[] { "Town" };
		game = new GameState(new Flags2());
		AbstractWidget.focusWidget = game;
		script = (StateScript) StateFactory.instance.createBattleState();
		AbstractWidget.activeWidget = script;
		script.isReady();
		GameState.mode = 0;
		StateScript.nextMode = -1;
	}

	@Test
	public void theWeaponSellerTalksThenOpensItsShop()
	{
		script.setScriptMode(2);
		script.setStateBytes(2, 0, 3);
		script.onHide();
		assertEquals(GameDataTables.npcTable[2][5], script.speaker);
		assertEquals("Swords, spears.", script.text);
		// the page waits for fire
		script.onKey(-2);
		script.onHide();
		assertEquals("Swords, spears.", script.text);
		assertSame(script, AbstractWidget.activeWidget);
		script.onKey(-5);
		script.onHide();
		assertNull(script.text);
		assertEquals(8, GameState.mode);
		assertSame(game, AbstractWidget.activeWidget);
	}

	@Test
	public void aVillagerOnlyTalks()
	{
		script.setScriptMode(2);
		script.setStateBytes(18, 0, 3);
		script.onHide();
		assertEquals("Fine weather.", script.text);
		script.onKey(53);
		script.onHide();
		assertEquals(0, GameState.mode);
		assertSame(game, AbstractWidget.activeWidget);
	}

	@Test
	public void aNewGameEntersTheTownAtTheStartPoint()
	{
		GameMap.INSTANCE.resetTracking();
		BattleScene.instance.loaded = false;
		AbstractWidget.STATE_B = 3;
		script.setScriptMode(0);
		script.setStateBytes(0, 0, 0);
		script.onHide();
		assertEquals(4000, StateScript.currentScene);
		assertEquals(40, GameMap.INSTANCE.mapCols);
		assertEquals(3 * 16 + 8, BattleScene.instance.cursorX);
		assertEquals(18 * 16, BattleScene.instance.cursorY);
		// five NPCs and the door to the field
		assertEquals(5, GameMap.INSTANCE.liveCount);
		assertEquals(0, GameMap.INSTANCE.slotMap[2]);
		assertEquals(1, GameMap.INSTANCE.effectCount);
		assertEquals(2, GameMap.INSTANCE.animations[0].startY);
		// the town is the checkpoint "return to village" leads to
		assertEquals(3, AbstractWidget.STATE_C);
		assertEquals("Town", GameMap.INSTANCE.statusText);
		assertSame(game, AbstractWidget.activeWidget);
	}
}
