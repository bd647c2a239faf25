/**
 * Parses TOTAL bytes from offset into six int tables, filled in declaration order and row by row,
 * with each byte widened unsigned to 0..255.
 */
class ConfigTable
{
	/**
	 * 216 = 48 + 24 + 12 + 16 + 108 + 8, the cell counts of the six tables.
	 */
	static final int TOTAL = 216;
	int[][] stateTable = new int[4][12];
	int[][] moveTable = new int[2][12];
	int[][] attackTable = new int[3][4];
	int[][] itemTable = new int[4][4];
	int[][] monsterStats = new int[9][12];
	int[][] bonusTable = new int[2][4];

	/**
	 * data must hold offset + TOTAL bytes, or an ArrayIndexOutOfBoundsException is thrown partway
	 * through the parse.
	 */
	static ConfigTable parse(byte[] data, int offset)
	{
		ConfigTable t = new ConfigTable();

		for(int i = 0; i < 4; i++)
			for(int j = 0; j < 12; j++)
				t.stateTable[i][j] = Common.unsignedByte(data[offset++]);
		for(int i = 0; i < 2; i++)
			for(int j = 0; j < 12; j++)
				t.moveTable[i][j] = Common.unsignedByte(data[offset++]);
		for(int i = 0; i < 3; i++)
			for(int j = 0; j < 4; j++)
				t.attackTable[i][j] = Common.unsignedByte(data[offset++]);
		for(int i = 0; i < 4; i++)
			for(int j = 0; j < 4; j++)
				t.itemTable[i][j] = Common.unsignedByte(data[offset++]);
		for(int i = 0; i < 9; i++)
			for(int j = 0; j < 12; j++)
				t.monsterStats[i][j] = Common.unsignedByte(data[offset++]);
		for(int i = 0; i < 2; i++)
			for(int j = 0; j < 4; j++)
				t.bonusTable[i][j] = Common.unsignedByte(data[offset++]);

		return t;
	}
}
