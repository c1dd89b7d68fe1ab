package cn.daltetor.comm;

public class ByteUtils {

	/**
	 * Four bytes from i, least significant first, each taken unsigned.
	 */
	public static int byteToLeInt(byte[] msg, int i) {
		return (msg[i] & 0xFF) | (msg[i + 1] & 0xFF) << 8 | (msg[i + 2] & 0xFF) << 16 | (msg[i + 3] & 0xFF) << 24;
	}
}
