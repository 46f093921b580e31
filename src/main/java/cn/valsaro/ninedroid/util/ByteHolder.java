/*
 * Holds one byte array whose length is fixed at construction; callers use the public field
 * directly.
 */
package cn.valsaro.ninedroid.util;

/**
 * A byte buffer of fixed size, e.g. one firmware image.
 */
public class ByteHolder {

	public byte[] data;

	public ByteHolder(int size) {
		data = new byte[size];
	}
}
