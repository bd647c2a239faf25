import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/**
 * The record layer the save, the sprite banks and the tables rest on: Common's readers and
 * writers in both byte orders, and write-then-parse round trips of the records that do both.
 */
public class RecordLayerTest
{
	@After
	public void restoreByteOrder()
	{
		// Order 2 is the default; restoring it keeps other tests from seeing big-endian.
		Common.byteOrder = 2;
	}

	@Test
	public void commonReadsWhatItWritesInBothByteOrders()
	{
		byte[] b = new byte[8];
		// Order 2 writes the low byte first: 0x1234 puts 0x34 at b[0].
		Common.byteOrder = 2;
		Common.writeShort(0x1234, b, 0);
		assertEquals(0x34, b[0]);
		assertEquals(0x1234, Common.readShort(b, 0));
		Common.writeInt(-2, b, 0);
		assertEquals(-2, Common.readInt(b, 0));
		Common.writeLong(0x0102030405060708L, b, 0);
		// The long's lowest byte, 0x08, comes first.
		assertEquals(8, b[0]);
		assertEquals(0x0102030405060708L, Common.readLong(b, 0));

		Common.byteOrder = Common.BIG_ENDIAN;
		Common.writeShort(0x1234, b, 0);
		// Big-endian puts the high byte first: 0x12 at b[0].
		assertEquals(0x12, b[0]);
		assertEquals(0x1234, Common.readShort(b, 0));
		Common.writeInt(0x7f000001, b, 0);
		assertEquals(0x7f, b[0]);
		assertEquals(0x7f000001, Common.readInt(b, 0));
		Common.writeLong(-3L, b, 0);
		assertEquals(-3L, Common.readLong(b, 0));
	}

	@Test
	public void shortsAreNotSignExtendedAndBytesReadUnsigned()
	{
		byte[] b = { (byte) 0xff, (byte) 0xff };
		// Two 0xff bytes read as 65535, not -1.
		assertEquals(0xffff, Common.readShort(b, 0));
		assertEquals(255, Common.unsignedByte((byte) -1));
	}

	/** Bytes that every field keeps through parse and write: a zero-padded ASCII name at nameAt. */
	private static byte[] pattern(int size, int nameAt, int nameLen)
	{
		byte[] b = new byte[size];
		// Every byte differs from its neighbours, so a field written at the wrong offset changes
		// the output.
		for(int i = 0; i < size; i++)
			b[i] = (byte) (i * 37 + 11);
		for(int i = 0; i < nameLen; i++)
			b[nameAt + i] = i < 5 ? (byte) ('a' + i) : 0;
		return b;
	}

	@Test
	public void equipRecordRoundTrip()
	{
		byte[] in = pattern(EquipRecord.SIZE + 3, 7, 16);
		byte[] out = new byte[in.length];
		// The three bytes before the record are copied, so the whole-array compare checks only
		// what write produced.
		System.arraycopy(in, 0, out, 0, 3);
		// write returns the offset just past the record: 3 + SIZE.
		assertEquals(3 + EquipRecord.SIZE, EquipRecord.parse(in, 3).write(out, 3));
		assertArrayEquals(in, out);
		assertEquals("abcde", EquipRecord.parse(in, 3).copy().name);
		// the save writes every item through one buffer: a shorter name leaves nothing behind,
		// a longer one is cut at its 16 bytes
		EquipRecord r = EquipRecord.parse(in, 3);
		r.name = "xy";
		r.write(out, 3);
		assertEquals("xy", EquipRecord.parse(out, 3).name);
		r.name = "abcdefghijklmnopqrst";
		r.write(out, 3);
		assertEquals("abcdefghijklmnop", EquipRecord.parse(out, 3).name);
		assertEquals(EquipRecord.parse(in, 3).statBonuses[0], EquipRecord.parse(out, 3).statBonuses[0]);
	}

	/** A quest's 100-byte name and 310-byte text: a longer name is cut, and nothing of it stays in the text. */
	@Test
	public void questRecordKeepsItsTextsInTheirFields()
	{
		QuestRecord r = new QuestRecord();
		r.details = new QuestDetails();
		// Longer than the 100-byte name field.
		r.name = "nnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnn";
		r.text = "f";
		byte[] out = new byte[QuestRecord.SIZE];
		assertEquals(out.length, r.write(out, 0));
		// The text field is the last 310 bytes: -311 is the name's final byte, -310 the text's
		// first, -309 its zero padding.
		assertEquals('n', out[out.length - 311]);
		assertEquals('f', out[out.length - 310]);
		assertEquals(0, out[out.length - 309]);
	}

	@Test
	public void positionRecordRoundTrip()
	{
		byte[] in = pattern(PositionRecord.SIZE, 0, 0);
		byte[] out = new byte[in.length];
		assertEquals(PositionRecord.SIZE, PositionRecord.parse(in, 0).copy().write(out, 0));
		assertArrayEquals(in, out);
	}

	@Test
	public void skillRecordRoundTrip()
	{
		// A 10-byte name at offset 34.
		byte[] in = pattern(SkillRecord.RECORD_SIZE, 34, 10);
		byte[] out = new byte[in.length];
		assertEquals(SkillRecord.RECORD_SIZE, SkillRecord.readRecord(in, 0).writeRecord(out, 0));
		assertArrayEquals(in, out);
		SkillRecord r = SkillRecord.readRecord(in, 0);
		r.name = "xy";
		r.writeRecord(out, 0);
		assertEquals("xy", SkillRecord.readRecord(out, 0).name);
		r.name = "abcdefghijkl";
		assertEquals(SkillRecord.RECORD_SIZE, r.writeRecord(out, 0));
		// Twelve letters are cut to the field's ten.
		assertEquals("abcdefghij", SkillRecord.readRecord(out, 0).name);
	}
}
