/**
 * Eight raw bytes read in order; data must hold at least offset + SIZE bytes.
 */
class ByteRecord
{
	static final int SIZE = 8;

	byte first;
	byte second;
	byte third;
	byte fourth;
	byte fifth;
	byte b5;
	byte seventh;
	byte b7;

	static ByteRecord read(byte[] data, int offset)
	{
		ByteRecord r = new ByteRecord();

		r.first = data[offset++];
		r.second = data[offset++];
		r.third = data[offset++];
		r.fourth = data[offset++];
		r.fifth = data[offset++];
		r.b5 = data[offset++];
		r.seventh = data[offset++];
		r.b7 = data[offset++];
		return r;
	}
}
