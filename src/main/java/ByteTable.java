/**
 * Parses 16 bytes from offset: first the 3x4 grid, row by row, then the 4-byte row.
 */
class ByteTable
{
	static final int COUNT = 16;
	byte[][] grid = new byte[3][4];
	byte[] row = new byte[4];

	static ByteTable parse(byte[] data, int offset)
	{
		ByteTable t = new ByteTable();

		for(int i = 0; i < 3; i++)
			for(int j = 0; j < 4; j++)
				t.grid[i][j] = data[offset++];
		for(int i = 0; i < 4; i++)
			t.row[i] = data[offset++];
		return t;
	}
}
