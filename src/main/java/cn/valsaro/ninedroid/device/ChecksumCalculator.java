/*
 * Computes the 16-bit frame checksum: bytes from index 2 onward are summed as unsigned values,
 * wrapping at 16 bits, then complemented.
 */
package cn.valsaro.ninedroid.device;

public class ChecksumCalculator {

	/**
	 * Example: bytes 0x03, 0x0A, 0x01 at indexes 2 to 4 with length 3 sum to 0x000E, giving
	 * 0xFFF1.
	 */
	public char computeChecksum(byte[] data, char length) {
		char sum = 0;
		for (int i = 2; i < length + 2; i++) {
			if (data[i] < 0) {
				sum += data[i] + 256;
			} else {
				sum += data[i];
			}
		}
		return (char) (~sum & 0xffff);
	}

	public static boolean enabled = false;
	public static byte header[] = new byte[5];
	public static short values[] = new short[256];

	static final byte[] table = new byte[256];
	static boolean started = false;
	static boolean escaped = false;
	static byte state = 0;
	static byte phase = 0;
	static int index = 0;
}
