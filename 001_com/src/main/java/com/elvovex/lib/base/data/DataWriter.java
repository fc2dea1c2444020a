package com.elvovex.lib.base.data;

import java.io.ByteArrayOutputStream;

/**
 * Writes values big-endian into a growing byte array.
 *
 */
public class DataWriter {

	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	public void writeBoolean(boolean value) {
		bytes.write(value ? 1 : 0);
	}

	public void writeByte(byte value) {
		bytes.write(value);
	}

	public void writeInt(int value) {
		for (int shift = 24; shift >= 0; shift -= 8) {
			// write keeps only the low 8 bits, so the shifts 24, 16, 8 and 0 emit the int high
			// byte first: 0x01020304 is written as 01 02 03 04.
			bytes.write(value >>> shift);
		}
	}

	public void writeFloat(float value) {
		// The float travels as its IEEE 754 bit pattern, which DataReader.readFloat turns back
		// into the same float.
		writeInt(Float.floatToIntBits(value));
	}

	/** Returns what has been written so far. */
	public byte[] toByteArray() {
		return bytes.toByteArray();
	}
}
