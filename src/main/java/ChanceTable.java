/**
 * Hatching odds: rows of 5 x 8 unsigned byte thresholds (0..99), as many rows as the data holds
 * from the offset on.
 */
class ChanceTable
{
	int chances[][][];

	static ChanceTable parse(byte data[], int offset)
	{
		ChanceTable t = new ChanceTable();
		// Integer division drops a trailing partial row: 100 bytes from the offset give 2 rows,
		// and the last 20 bytes go unread.
		t.chances = new int[(data.length - offset) / 40][5][8];
		for(int i = 0; i < t.chances.length; i++)
			for(int j = 0; j < 5; j++)
				for(int k = 0; k < 8; k++)
					t.chances[i][j][k] = Common.unsignedByte(data[offset++]);
		return t;
	}
}
