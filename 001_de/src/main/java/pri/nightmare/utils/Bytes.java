package pri.nightmare.utils;

public class Bytes {
	private long value;
	private byte[] bytes;

	public Bytes(byte[] in) {
		this(in, 0, in.length);
	}

	/**
	 * Only value is set here and getBytes() returns null; the long constructors set only bytes,
	 * leaving value 0.
	 */
	public Bytes(byte[] in, int start, int length) {
		value = Bytes.byteArrayToLong(in, start, length);
	}

	public Bytes(long in) {
		bytes = Bytes.longToByteArray(in, -1);
	}

	public Bytes(long in, int len) {
		bytes = Bytes.longToByteArray(in, len);
	}

	public long getValue() {
		return value;
	}

	public byte[] getBytes() {
		return bytes;
	}

	/**
	 * Converts the input byte array (big-endian) into a long integer
	 * 
	 * @param in
	 *            a byte array
	 * @param start
	 *            an integer representing the first element of 'in' covered by the
	 *            function
	 * @param length
	 *            an integer representing the number of bytes to convert
	 * @return a long integer (i.e., a 64-bit signed integer)
	 */
	public static long byteArrayToLong(byte[] in, int start, int length) {
		long value = 0;
		for (int i = start; i < start + length; i++) {
			// The shift is 8*(start+length-1-i), so the first byte is most significant: {0x01,
			// 0x02} gives 0x0102 = 258. Java takes shift distances mod 64, so more than 8 bytes
			// overlap.
			value += ((long) (in[i] & 0xFF)) << (8 * (length - i + start - 1));
		}
		return value;
	}

	/**
	 * Converts the input long integer into a big-endian byte array
	 * 
	 * @param in
	 *            a long integer (i.e., a 64-bit signed integer)
	 * @param len
	 *            the number of bytes of the result, or -1 to use the minimal length
	 * @return a byte array
	 */
	public static byte[] longToByteArray(long in, int len) {
		if (len == -1)
			len = (64 - Long.numberOfLeadingZeros(in) + 7) / 8; // Minimal byte length of this number
		byte[] res = new byte[len];
		long act = in;
		for (int i = 0; i < len; i++) {
			res[i] = (byte) (act >> (len - i - 1) * 8);
			res[i] &= 0xFF;
		}
		return res;
	}
}
