/*
 * Shared static helpers: packing ints, shorts and longs in either byte order, unsigned widening,
 * fixed-length string reads, text bank lookups and marker removal, plus the graphics, screen and
 * loading thread that other code reaches through these statics. Each read and write method checks
 * byteOrder on every call, so changing it switches all later encoding at once.
 */
import javax.microedition.lcdui.Graphics;

public class Common
{
	public static final byte ZERO = 0;

	public static Graphics graphics;
	public static GameCanvas screen;

	static int scratchA;
	static int layoutWidth;
	static int layoutHeight;
	static int layoutCenterX;
	static int layoutCenterY;
	static boolean softKeysSet = false;
	static char[] leftSoftKey;
	static char[] rightSoftKey;

	// byte order value for most significant byte first
	static final int BIG_ENDIAN = 1;
	/**
	 * Starts at 2, which is not BIG_ENDIAN, so each read and write below puts the least
	 * significant byte first until this is set to 1.
	 */
	static int byteOrder = 2;
	static LoadingThread loader = new LoadingThread();


	static int max(int a, int b)
	{
		return a > b ? a : b;
	}

	static int min(int a, int b)
	{
		return a < b ? a : b;
	}

	/**
	 * Integer.MIN_VALUE comes back unchanged and negative, because negating it overflows.
	 */
	static int abs(int v)
	{
		return v > 0 ? v : -v;
	}

	/**
	 * Maps -128..-1 to 128..255, so -1 gives 255; the same result as b & 0xff.
	 */
	static int unsignedByte(byte b)
	{
		return b >= 0 ? b : b + 256;
	}

	static int unsignedShort(short s)
	{
		return s >= 0 ? s : s + 65536;
	}

	/**
	 * The result is 0..65535 and is never sign-extended: bytes 0x34, 0x12 give 0x1234
	 * little-endian and 0x3412 big-endian.
	 */
	static int readShort(byte[] arr, int offset)
	{
		if(byteOrder == BIG_ENDIAN)
		{
			return (arr[offset] & 0xff) << 8 | (arr[offset + 1] & 0xff);
		}

		return (arr[offset] & 0xff) | ((arr[offset + 1] & 0xff) << 8);
	}


	/**
	 * Only the low 16 bits of v are written; any higher bits are dropped.
	 */
	static void writeShort(int v, byte[] arr, int offset)
	{
		if(byteOrder == BIG_ENDIAN)
		{
			arr[offset++] = (byte) ((v >> 8) & 0xff);
			arr[offset++] = (byte) (v & 0xff);
		}
		else
		{
			arr[offset++] = (byte) (v & 0xff);
			arr[offset++] = (byte) ((v >> 8) & 0xff);
		}
	}

	/**
	 * The byte shifted left by 24 lands in the sign bit, so a most significant byte of 0x80 or
	 * more gives a negative result.
	 */
	static int readInt(byte[] arr, int offset)
	{
		if(byteOrder == BIG_ENDIAN)
		{
			return ((arr[offset] & 0xff) << 24) | ((arr[offset + 1] & 0xff) << 16) | ((arr[offset + 2] & 0xff) << 8) | (arr[offset + 3] & 0xff);
		}

		return ((arr[offset] & 0xff) | ((arr[offset + 1] & 0xff) << 8) | ((arr[offset + 2] & 0xff) << 16) | ((arr[offset + 3] & 0xff) << 24));
	}

	static void writeInt(int v, byte[] arr, int offset)
	{
		if(byteOrder == BIG_ENDIAN)
		{
			arr[offset++] = (byte) ((v >> 24) & 0xff);
			arr[offset++] = (byte) ((v >> 16) & 0xff);
			arr[offset++] = (byte) ((v >> 8) & 0xff);
			arr[offset++] = (byte) (v & 0xff);
		}
		else
		{
			arr[offset++] = (byte) (v & 0xff);
			arr[offset++] = (byte) ((v >> 8) & 0xff);
			arr[offset++] = (byte) ((v >> 16) & 0xff);
			arr[offset++] = (byte) ((v >> 24) & 0xff);
		}
	}

	/**
	 * Each byte is masked with 0xFFL so the shift happens on a long; an int shift by 32 or more
	 * would wrap modulo 32.
	 */
	static long readLong(byte[] arr, int offset)
	{
		if(byteOrder == BIG_ENDIAN)
		{
			return ((arr[offset] & 0xffL) << 56) | ((arr[offset + 1] & 0xFFL) << 48) | ((arr[offset + 2] & 0xFFL) << 40) | ((arr[offset + 3] & 0xFFL) << 32) | ((arr[offset + 4] & 0xFFL) << 24) | ((arr[offset + 5] & 0xFFL) << 16) | ((arr[offset + 6] & 0xFFL) << 8) | (arr[offset + 7] & 0xFFL);
		}

		return (arr[offset] & 0xffL) | ((arr[offset + 1] & 0xFFL) << 8) | ((arr[offset + 2] & 0xFFL) << 16) | ((arr[offset + 3] & 0xFFL) << 24) | ((arr[offset + 4] & 0xFFL) << 32) | ((arr[offset + 5] & 0xFFL) << 40) | ((arr[offset + 6] & 0xFFL) << 48) | ((arr[offset + 7] & 0xFFL) << 56);

	}

	static void writeLong(long v, byte[] arr, int offset)
	{
		if(byteOrder == BIG_ENDIAN)
		{
			arr[offset++] = (byte) ((v >> 56) & 0xFFL);
			arr[offset++] = (byte) ((v >> 48) & 0xFFL);
			arr[offset++] = (byte) ((v >> 40) & 0xFFL);
			arr[offset++] = (byte) ((v >> 32) & 0xFFL);
			arr[offset++] = (byte) ((v >> 24) & 0xFFL);
			arr[offset++] = (byte) ((v >> 16) & 0xFFL);
			arr[offset++] = (byte) ((v >> 8) & 0xFFL);
			arr[offset++] = (byte) (v & 0xFFL);
		}
		else
		{
			arr[offset++] = (byte) (v & 0xFFL);
			arr[offset++] = (byte) ((v >> 8) & 0xFFL);
			arr[offset++] = (byte) ((v >> 16) & 0xFFL);
			arr[offset++] = (byte) ((v >> 24) & 0xFFL);
			arr[offset++] = (byte) ((v >> 32) & 0xFFL);
			arr[offset++] = (byte) ((v >> 40) & 0xFFL);
			arr[offset++] = (byte) ((v >> 48) & 0xFFL);
			arr[offset++] = (byte) ((v >> 56) & 0xFFL);
		}
	}

	/**
	 * Copies len bytes, decodes them in the platform default encoding and trims leading and
	 * trailing characters at or below a space, such as zero padding.
	 */
	static String readString(byte[] arr, int offset, int len)
	{
		byte[] nameBytes = new byte[len];

		System.arraycopy(arr, offset, nameBytes, 0, len);
		return new String(nameBytes).trim();
	}

	/**
	 * The lookup uses only index, taken straight from GameDataTables.strings; an index outside
	 * that array throws.
	 */
	static String getStringFromBankA(byte[] data, int index)
	{
		String retString = null;

		retString = GameDataTables.strings[index];
		System.out.println(new StringBuffer().append("Get_gh2BArrayString retString===").append(retString).toString());
		return retString;
	}

	/**
	 * The same lookup, against text table 0.
	 */
	static String getStringFromBankB(byte[] data, int index)
	{
		String retString = null;

		retString = GameDataTables.textTables[0][index];
		System.out.println(new StringBuffer().append("Get_gh2BArrayString retString===").append(retString).toString());
		return retString;
	}

	/**
	 * The same lookup, against text table 4.
	 */
	static String getStringFromBankC(byte[] data, int index)
	{
		String retString = null;

		retString = GameDataTables.textTables[4][index];
		System.out.println(new StringBuffer().append("Get_gh2BArrayString retString===").append(retString).toString());
		return retString;
	}

	// Removes every occurrence of f from s
	static String removeAll(String s, String f)
	{
		String ret = s;
		String sub = null;
		String sub2 = null;
		int lineLen = f.length();
		int pos = 0;
		boolean status = false;

		pos = ret.indexOf(f);
		if(pos > -1)
			status = true;
		// Each pass searches again from the start of the shortened string, so a match formed by
		// joining the pieces is removed too: removeAll("$$11", "$1") gives "$1" and then "". f
		// must not be empty, because indexOf("") is 0 and the loop would never end.
		while(true)
		{
			pos = ret.indexOf(f);
			if(pos < 0)
				break;

			// A match at the very start just drops the first f.length() characters.
			if(pos == 0)
			{
				ret = ret.substring(lineLen);
			}
			else
			{
				sub = ret.substring(0, pos);
				sub2 = ret.substring(pos + lineLen);
				ret = new StringBuffer().append(sub).append(sub2).toString();
			}
		}
		return ret;
	}
}
