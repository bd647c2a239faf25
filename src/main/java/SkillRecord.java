/**
 * A skill row (BattleScene.skillRows, filled from GameDataTables.skillTable by loadSkills).
 * Fixed 44-byte record: 8 single bytes, a 4-byte int, 4 bytes, 8 shorts of 2 bytes, 2 flag bytes
 * and a 10-byte name. readRecord and writeRecord must keep the same order.
 */
class SkillRecord
{
	/**
	 * writeRecord returns its start offset plus this value, so a record written at 44 returns 88.
	 * readRecord also consumes exactly this many bytes.
	 */
	static final int RECORD_SIZE = 44;
	int group;
	int active;

	int id;
	int def;
	int spd;
	int luck;

	int level;
	int exp;
	int gold;

	byte job;
	byte race;
	byte element;
	byte effectKind;

	short duration;
	short power;

	short mpCost;
	/**
	 * Declared int but read from a signed 2-byte field, so readRecord gives -32768 to 32767.
	 */
	int vit;

	short intel;
	short wis;

	short mag;
	short mdef;

	byte learned;
	byte flagB;

	String name = null;

	/**
	 * Reads one record at offset. The caller's offset is not advanced, so stepping through a table
	 * means adding RECORD_SIZE each time. data must hold 44 bytes from offset, or an index
	 * exception is thrown.
	 */
	static SkillRecord readRecord(byte data[], int offset)
	{
		SkillRecord record = new SkillRecord();

			// These eight bytes are read unsigned, 0 to 255, so a stored 0xFF gives 255.
			record.group = Common.unsignedByte(data[(offset++)]);
			record.active = Common.unsignedByte(data[(offset++)]);

			record.id = Common.unsignedByte(data[(offset++)]);
			record.def = Common.unsignedByte(data[(offset++)]);
			record.spd = Common.unsignedByte(data[(offset++)]);
			record.luck = Common.unsignedByte(data[(offset++)]);

			record.level = Common.unsignedByte(data[(offset++)]);
			record.exp = Common.unsignedByte(data[(offset++)]);
			record.gold = Common.readInt(data, offset);
			offset += 4;

			// These four stay signed, so a stored 0xFF gives -1.
			record.job = data[(offset++)];
			record.race = data[(offset++)];
			record.element = data[(offset++)];
			record.effectKind = data[(offset++)];

			// Each cast keeps the low 16 bits as a signed value.
			record.duration = (short)Common.readShort(data, offset);
			offset += 2;
			record.power = (short)Common.readShort(data, offset);
			offset += 2;

			record.mpCost = (short)Common.readShort(data, offset);
			offset += 2;
			record.vit = (short)Common.readShort(data, offset);
			offset += 2;

			record.intel = (short)Common.readShort(data, offset);
			offset += 2;
			record.wis = (short)Common.readShort(data, offset);
			offset += 2;

			record.mag = (short)Common.readShort(data, offset);
			offset += 2;
			record.mdef = (short)Common.readShort(data, offset);
			offset += 2;

			record.learned = data[(offset++)];
			record.flagB = data[(offset++)];

			// The name is decoded with the platform default charset, and trim drops leading and
			// trailing characters up to space, zero padding included.
			byte tmp[] = new byte[10];
			System.arraycopy(data, offset, tmp, 0, tmp.length);
			record.name = new String(tmp).trim();
			offset = offset + tmp.length;

		return record;
	}

	/**
	 * Writes the fields in readRecord's order and returns the offset just past the record. Bytes
	 * are narrowed, so 300 in a byte field is stored as 44.
	 */
	int writeRecord(byte data[], int offset)
	{
		data[(offset++)] = (byte)this.group;
		data[(offset++)] = (byte)this.active;

		data[(offset++)] = (byte)this.id;
		data[(offset++)] = (byte)this.def;
		data[(offset++)] = (byte)this.spd;
		data[(offset++)] = (byte)this.luck;

		data[(offset++)] = (byte)this.level;
		data[(offset++)] = (byte)this.exp;
		Common.writeInt(this.gold, data, offset);
		offset += 4;

		data[(offset++)] = this.job;
		data[(offset++)] = this.race;
		data[(offset++)] = this.element;
		data[(offset++)] = this.effectKind;

		Common.writeShort(this.duration, data, offset);
		offset += 2;
		Common.writeShort(this.power, data, offset);
		offset += 2;

		Common.writeShort(this.mpCost, data, offset);
		offset += 2;
		Common.writeShort(this.vit, data, offset);

		offset += 2;

		Common.writeShort(this.intel, data, offset);
		offset += 2;
		Common.writeShort(this.wis, data, offset);
		offset += 2;

		Common.writeShort(this.mag, data, offset);
		offset += 2;
		Common.writeShort(this.mdef, data, offset);
		offset += 2;

		data[(offset++)] = this.learned;
		data[(offset++)] = this.flagB;

		// The 10 name bytes are cleared first, and a longer name is cut at 10 bytes.
		for (int i = 0; i < 10; i++)
			data[offset + i] = 0;
		if (this.name != null)
		{
 			// getBytes also uses the default charset, matching the decoding in readRecord.
 			byte tmp[] = this.name.getBytes();
			System.arraycopy(tmp, 0, data, offset, Math.min(tmp.length, 10));
		}
		offset += 10;

		return offset;
	}
}
