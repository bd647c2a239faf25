class ShortRect
{
	/**
	 * Four shorts of 2 bytes each, read in Common's current byte order.
	 */
	static final int SIZE = 8;

	short left;
	short top;
	short right;
	short bottom;

	static ShortRect parse(byte[] data, int offset)
	{
		ShortRect r = new ShortRect();
		r.left = (short) Common.readShort(data, offset);
		offset += 2;
		r.top = (short) Common.readShort(data, offset);
		offset += 2;
		r.right = (short) Common.readShort(data, offset);
		offset += 2;
		r.bottom = (short) Common.readShort(data, offset);
		offset += 2;
		return r;
	}
}
