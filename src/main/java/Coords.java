class Coords
{
	/**
	 * Four 2-byte fields per entry.
	 */
	final static int SIZE = 8;
	int zoneCode;
	short startFrame;
	short tileIndex;
	int animId;

	static Coords readCoords(byte data[], int offset)
	{
		Coords coords = new Coords();

		// zoneCode and animId are read unsigned, giving 0 to 65535; startFrame and tileIndex stay
		// signed.
		coords.zoneCode = Common.unsignedShort((short)Common.readShort(data, offset));
		offset += 2;
		coords.startFrame = (short)Common.readShort(data, offset);
		offset += 2;
		coords.tileIndex = (short)Common.readShort(data, offset);
		offset += 2;
		coords.animId = Common.unsignedShort((short)Common.readShort(data, offset));
		offset += 2;
		return coords;
	}
}
