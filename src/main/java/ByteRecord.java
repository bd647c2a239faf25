/**
 * Reads eight signed bytes from data at offset, one per field in declaration order, with no
 * conversion; SIZE is the stride between records.
 */
class ByteRecord
{
	static final int SIZE = 8;

	byte moveType;
	byte lootKind;
	byte palette;
	byte animMode;
	byte drawGroup;
	byte b5;
	byte placement;
	byte b7;

	static ByteRecord read(byte[] data, int offset)
	{
		ByteRecord r = new ByteRecord();

		r.moveType = data[offset++];
		r.lootKind = data[offset++];
		r.palette = data[offset++];
		r.animMode = data[offset++];
		r.drawGroup = data[offset++];
		r.b5 = data[offset++];
		r.placement = data[offset++];
		r.b7 = data[offset++];
		return r;
	}
}
