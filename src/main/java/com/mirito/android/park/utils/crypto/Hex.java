/*
 * Encodes bytes as lowercase hex. Each byte becomes two ASCII bytes, high nibble first: (byte)
 * 0xA5 gives 'a' then '5'. The & 0x0f after the shift matters because a negative byte shifted
 * right keeps its sign: 0xA5 >> 4 is -6, and masking it gives 10, which is 'a'.
 */
package com.mirito.android.park.utils.crypto;

public class Hex {

	private static final byte[] DIGITS = "0123456789abcdef".getBytes();

	public byte[] encode(byte[] data) {
		byte[] out = new byte[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			out[i * 2] = DIGITS[(data[i] >> 4) & 0x0f];
			out[i * 2 + 1] = DIGITS[data[i] & 0x0f];
		}
		return out;
	}
}
