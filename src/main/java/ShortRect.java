/**
 * Reads x, y, width and height as 16-bit values from eight bytes in Common's current byte order;
 * the cast to short makes values above 32767 negative.
 */
class ShortRect
{
	static final int SIZE = 8;

	short x;
	short y;
	short width;
	short height;

	static ShortRect parse(byte[] data, int offset)
	{
		ShortRect r = new ShortRect();
		r.x = (short) Common.readShort(data, offset);
		offset += 2;
		r.y = (short) Common.readShort(data, offset);
		offset += 2;
		r.width = (short) Common.readShort(data, offset);
		offset += 2;
		r.height = (short) Common.readShort(data, offset);
		offset += 2;
		return r;
	}
}
