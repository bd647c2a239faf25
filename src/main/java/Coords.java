class Coords
{
	/**
	 * Four 2-byte fields per entry.
	 */
	final static int SIZE = 8;
	int mapId;
	short col;
	short row;
	int targetWarp;

	static Coords readCoords(byte data[], int offset)
	{
		Coords coords = new Coords();

		// mapId and targetWarp are read unsigned, giving 0 to 65535; col and row stay
		// signed.
		coords.mapId = Common.unsignedShort((short)Common.readShort(data, offset));
		offset += 2;
		coords.col = (short)Common.readShort(data, offset);
		offset += 2;
		coords.row = (short)Common.readShort(data, offset);
		offset += 2;
		coords.targetWarp = Common.unsignedShort((short)Common.readShort(data, offset));
		offset += 2;
		return coords;
	}
}
