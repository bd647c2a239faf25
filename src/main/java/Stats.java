/**
 * Reads a 12-byte record matching SIZE: level and three bonuses as unsigned bytes (0 to 255), then
 * points and mask as 4-byte ints through Common.readInt. copyStats builds a new instance whose own
 * bonuses array receives the three values, so the copy shares no array with the source.
 */
class Stats
{
	static final int SIZE = 12;
	short level;
	short bonuses[] = new short[3];
	 
	int points;
	 
	int mask;

	static Stats readStats(byte data[], int offset)
	{		 
			Stats itemStats = new Stats();
			itemStats.level = (short)Common.unsignedByte(data[(offset++)]);
			itemStats.bonuses[0] = (short)Common.unsignedByte(data[(offset++)]);
			itemStats.bonuses[1] = (short)Common.unsignedByte(data[(offset++)]);
			itemStats.bonuses[2] = (short)Common.unsignedByte(data[(offset++)]);
			itemStats.points = Common.readInt(data, offset);
			offset += 4;
 			itemStats.mask = Common.readInt(data, offset);
			offset += 4;
		return itemStats;
	}

	Stats copyStats()
	{
		Stats newStats = new Stats();
 	 	
		newStats.level = this.level;
		
		newStats.bonuses[0] = this.bonuses[0];
		newStats.bonuses[1] = this.bonuses[1];
		newStats.bonuses[2] = this.bonuses[2];
				
		newStats.points = this.points;
		newStats.mask = this.mask;
		return newStats;
	}
}
