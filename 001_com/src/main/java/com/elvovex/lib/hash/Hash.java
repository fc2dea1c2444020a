package com.elvovex.lib.hash;

/**
 * This class provides generic hash functionality. 
 * <p>
 * This class is thread-safe.
 *
 */
public final class Hash {

	public static int mix(int value) {
		// fast avalanche hash
		int h = value;
		// Arithmetic shifts copy the sign bit, so negative inputs spread ones into the high bits.
		h = h ^ 0x3d ^ (h >> 16);
		h = h + (h << 3);
		h = h ^ (h >> 4);
		h = h * 0x27d4eb2d;
		h = h ^ (h >> 15);
		return h;
	}
	
    /** Combines the two hash values. */
	public static int mixPair(int hash1, int hash2) {
		// Multiplying the first hash before xor makes the result depend on argument order.
		return mix(hash1 * 522133279 ^ hash2);
	}
	
}
