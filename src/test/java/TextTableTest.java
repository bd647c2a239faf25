/*
 * Checks how TextTable.splitText breaks text into the given array, at '|' and at newlines and by
 * wrapping at a pixel width, and returns the start index plus the number of lines stored.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextTableTest
{
	private static int split(String s, int width, String[] lines)
	{
		if(BitmapFont.instance == null)
			BitmapFont.instance = new BitmapFont();
		return TextTable.splitText(s, width, lines, 0);
	}

	@Test
	public void splitsAtBarsAndNewlines()
	{
		String[] lines = new String[4];
		assertEquals(3, split("ab|cd\nef", 60, lines));
		assertEquals("ab", lines[0]);
		assertEquals("cd", lines[1]);
		assertEquals("ef", lines[2]);
	}

	@Test
	public void wrapsLinesWiderThanTheWidth()
	{
		// ASCII advances 6 pixels: 18 pixels hold three characters
		String[] lines = new String[4];
		assertEquals(3, split("abcdefg", 18, lines));
		assertEquals("abc", lines[0]);
		assertEquals("def", lines[1]);
		assertEquals("g", lines[2]);
	}

	@Test
	public void emptyTailAndNullTextStoreNothing()
	{
		String[] lines = new String[4];
		assertEquals(1, split("ab|", 60, lines));
		// Null text stores nothing and returns the start index unchanged: 2 in, 2 out.
		assertEquals(2, TextTable.splitText(null, 60, lines, 2));
	}
}
