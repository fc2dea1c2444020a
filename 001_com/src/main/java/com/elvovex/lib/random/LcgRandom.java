package com.elvovex.lib.random;

/**
 * This class implements a <i>fully portable</i> linear congruential generator.
 * 
 *
 */
public strictfp class LcgRandom {
	
	private long seed;
	
	public LcgRandom() {
		this(System.nanoTime());
	}
	
	public LcgRandom(long seed) {
		// Only the low 48 bits of the seed are kept, matching the generator mask.
		this.seed = seed & ((1L << 48) - 1L);
	}
	
	public long getSeed() {
		return seed;
	}
	
	private long next(int bits) {
    	final long multiplier = 0x5DEECE66DL;
    	final long addend = 0xBL;
    	final long mask = (1L << 48) - 1L;

		seed = (seed * multiplier + addend) & mask;
		// The top bits of the 48 bit state are returned, since the low bits of an LCG have short
		// periods.
		return seed >>> (48 - bits);
	}
	
	// >>>>>>>>>>>>>>>>>>> PUBLIC <<<<<<<<<<<<<<<<<<<<<<<<
	
	public boolean nextBoolean() {
		if (next(1) == 0) {
			return true;
		} else {
			return false;
		}
	}

	/** 
	 * Returns a value in the range [0, max). 
	 */
	public int nextInt(int max) {
		// max must be positive; zero throws ArithmeticException. The modulo slightly favours small
		// values.
		return (int) (next(31) % max);
	}
	
	public float nextFloat() {
		// Divides a 24 bit value by 2^24, giving [0,1): a float holds 24 bits exactly, while a 31
		// bit value near its maximum would round up to 2^31 and give 1.
		return next(24) / (float) (1 << 24);
	}
}
