/**
 * Eight raw bytes read in order; data must hold at least offset + SIZE bytes.
 */
class ByteRecord
{
	static final int SIZE = 8;

	byte b0;
	byte b1;
	byte b2;
	byte b3;
	byte b4;
	byte b5;
	byte b6;
	byte b7;

	static ByteRecord read(byte[] data, int offset)
	{
		ByteRecord r = new ByteRecord();

		r.b0 = data[offset++];
		r.b1 = data[offset++];
		r.b2 = data[offset++];
		r.b3 = data[offset++];
		r.b4 = data[offset++];
		r.b5 = data[offset++];
		r.b6 = data[offset++];
		r.b7 = data[offset++];
		return r;
	}
}
