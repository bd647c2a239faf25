class Coords
{
	/**
	 * Four 2-byte fields per entry.
	 */
	final static int SIZE = 8;
	int originX;
	short originY;
	short width;
	int height;

	static Coords readCoords(byte data[], int offset)
	{
		Coords coords = new Coords();

		// originX and height are read unsigned, giving 0 to 65535; originY and width stay signed.
		coords.originX = Common.unsignedShort((short)Common.readShort(data, offset));
		offset += 2;
		coords.originY = (short)Common.readShort(data, offset);
		offset += 2;
		coords.width = (short)Common.readShort(data, offset);
		offset += 2;
		coords.height = Common.unsignedShort((short)Common.readShort(data, offset));
		offset += 2;
		return coords;
	}
}
