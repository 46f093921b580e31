/*
 * Static helpers that pack and unpack little-endian register values, masking wherever Java's
 * signed short and byte would otherwise spread sign bits.
 */
package cn.valsaro.ninedroid.util;

/**
 * Conversions between register values and bytes. Registers hold 16-bit values, low byte first.
 */
public class ByteConverter {

	/**
	 * Two registers as one 32-bit value, the first one low: (0x5678, 0x1234) gives 0x12345678.
	 */
	public static int combineShorts(short low, short high) {
		// Without the mask, a low value such as (short)0x8000 would sign-extend to 0xFFFF8000 and
		// wipe out the high half.
		return (low & 0xFFFF) | (high << 16);
	}

	/**
	 * The low and the high byte of a register, each 0..255: 0x4241 gives {0x41, 0x42}.
	 */
	public static short[] splitShort(short value) {
		return new short[] { (short) (value & 0xFF), (short) ((value >> 8) & 0xFF) };
	}

	/**
	 * Four bytes, low byte first.
	 */
	public static byte[] intToBytes(int value) {
		// 0x12345678 gives {0x78, 0x56, 0x34, 0x12}; each cast keeps only the lowest eight bits.
		return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
	}
}
