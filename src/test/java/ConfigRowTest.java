import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConfigRowTest
{
	@Test
	public void parseReadsIdCountLevelFromTheGivenRow()
	{
		// Row 0 differs in every column, so reading the wrong row fails each assertion; 70000
		// narrows to 4464.
		String[][] rows = { { "9", "9", "9" }, { "43", "5", "70000" } };
		ConfigRow r = ConfigRow.parse(rows, 1);
		assertEquals(43, r.id);
		assertEquals(5, r.count);
		// the level column is narrowed to a short
		assertEquals((short) 70000, r.level);
	}
}
