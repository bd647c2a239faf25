/**
 * One 20-byte recipe record: kind, ingredient count, product category and kind, then up to five
 * (category, kind, quantity) triples and a state byte.
 */
class Flags
{
	byte entries[] = new byte[15];
	byte kind;
	byte state;
	byte flagA;
	byte flagsB;
	byte flagsC;
	byte flagsD;
	byte flagE;
	byte flagF;
	short xPos;
	short yPos;

	static Flags readFrom(byte data[], int offset)
	{
		Flags record = new Flags();
		record.kind = data[offset++];
		record.flagsB = data[offset++];
		record.flagsC = data[offset++];
		record.flagsD = data[offset++];
		System.arraycopy(data, offset, record.entries, 0, record.entries.length);
		offset += record.entries.length;
		record.state = data[offset++];
		return record;
	}
}
