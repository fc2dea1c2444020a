package com.elvovex.lib.base.data;

import java.nio.ByteBuffer;

/**
 * Reads the big-endian values a DataWriter wrote, from a byte array.
 *
 */
public class DataReader {

	/**
	 * ByteBuffer.wrap reads big-endian by default, the order DataWriter writes in.
	 */
	private final ByteBuffer in;

	public DataReader(byte[] data) {
		in = ByteBuffer.wrap(data);
	}

	public boolean readBoolean() {
		// Any nonzero byte reads as true; DataWriter writes only 1 or 0.
		return in.get() != 0;
	}

	public byte readByte() {
		return in.get();
	}

	public int readInt() {
		return in.getInt();
	}

	public float readFloat() {
		return in.getFloat();
	}
}
