import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** What the player sees and hears: panels, bitmap text and tracks, on MicroEmulator's offscreen images and players. */
public class DeviceOutputTest
{
	@BeforeClass
	public static void device() throws Exception
	{
		BattleSceneTest.device();
		TestDevice.font();
	}

	static int pixel(Image img, int x, int y)
	{
		int[] rgb = new int[1];
		img.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Alpha is masked off, so comparisons see only RGB.
		return rgb[0] & 0xffffff;
	}

	static int[] pixels(Image img)
	{
		int[] rgb = new int[img.getWidth() * img.getHeight()];
		img.getRGB(rgb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
		return rgb;
	}

	/** The bars of the menu and the monsters: a framed panel is filled down to its bottom edge. */
	@Test
	public void aFramedPanelIsFilledDownToItsBottomEdge()
	{
		WidgetRenderer w = WidgetRenderer.instance;
		javax.microedition.lcdui.Graphics screen = w.targetGraphics;
		// A new mutable MIDP image starts all white, so any non-white pixel was drawn by the
		// panel.
		Image img = Image.createImage(40, 30);
		w.targetGraphics = img.getGraphics();
		try
		{
			w.drawFramedPanel(10, 10, 20, 10, 0x402000);
		}
		finally
		{
			// The renderer is restored in finally, so a failed draw does not leave the shared
			// renderer drawing into this image.
			w.targetGraphics = screen;
		}
		assertTrue(pixel(img, 15, 15) != 0xffffff);
		// The panel's bottom edge is at y 10 + 10 = 20, so y 18 must match the middle at y 15.
		assertEquals(pixel(img, 15, 15), pixel(img, 15, 18));
	}

	/** drawChars draws length characters from offset, as drawCharArray draws them alone. */
	@Test
	public void drawCharsTakesItsCharactersFromTheOffset()
	{
		BitmapFont f = BitmapFont.instance;
		// The shared font's graphics are put back in finally, for the same reason as the panel
		// test.
		javax.microedition.lcdui.Graphics screen = f.graphics;
		Image part = Image.createImage(30, 14);
		Image whole = Image.createImage(30, 14);
		try
		{
			f.graphics = part.getGraphics();
			f.drawChars("xab".toCharArray(), 1, 2, 0, 0, 20);
			f.graphics = whole.getGraphics();
			f.drawCharArray("ab".toCharArray(), 0, 0);
		}
		finally
		{
			f.graphics = screen;
		}
		assertArrayEquals(pixels(whole), pixels(part));
	}

	/** A track the phone cannot play leaves the game silent instead of ending it. */
	@Test
	public void aTrackThatCannotBePlayedStaysSilent()
	{
		SoundPlayer sound = new SoundPlayer();
		// No player accepts this content type, so creating track 0's player fails.
		sound.soundTable[0][1] = "audio/x-unknown";
		// The static sound settings are saved here and restored afterwards, so later tests see
		// them unchanged.
		boolean on = SoundPlayer.soundEnabled;
		int volume = SoundPlayer.volume;
		SoundPlayer.soundEnabled = true;
		SoundPlayer.volume = 4;
		try
		{
			sound.playSound(31001, 2);
		}
		finally
		{
			SoundPlayer.soundEnabled = on;
			SoundPlayer.volume = volume;
		}
		assertNull(sound.players[0]);
	}
}
