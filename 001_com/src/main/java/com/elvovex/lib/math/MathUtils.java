package com.elvovex.lib.math;

import com.badlogic.gdx.utils.NumberUtils;
import com.elvovex.lib.random.LcgRandom;

/**
 * Fast math functions based on lookup tables.
 * 
 *
 */
public final class MathUtils {
	
	// >>>>>>>>>>>>>> SINE AND COSINE TABLES <<<<<<<<<<<<<<<
    private static final float[] sinTable = new float[720];
    static {
    	// half degree steps (720 entries for full circle)
        for (int i = 0; i < 720; i++) {
            // Entry i holds the sine of i half degrees, e.g. entry 180 is sin(PI/2) = 1.
            sinTable[i] = (float) Math.sin(2 * Math.PI * i / 720.0);
        }
    }

	// >>>>>>>>>>>>>> INVERSE ARC-TAN TABLE <<<<<<<<<<<<<<<
    private static final int tableSize = (int) Math.sqrt(16384);
    /**
     * A 128 by 128 grid; coordinates are scaled so the larger one lands on index 127.
     */
    private static final float maxIndex = tableSize-1;
    
    private static final float[] atan2Table = new float[16384];
    static {
    	for (int y=0; y<tableSize; y++) {
    		for (int x=0; x<tableSize; x++) {
    			float x0 = ((float) x) / tableSize;
    			float y0 = ((float) y) / tableSize;
    			// Stored row-major by y; atan2 below reads the table with x as the row.
    			atan2Table[y*tableSize + x] = (float) Math.atan2(y0, x0);
    		}
    	}
    }
    
    // largest double below 16385
    private static final double epsilon = NumberUtils.longBitsToDouble(NumberUtils.doubleToLongBits(16385.0) - 1L);
    
    
    // >>>>>>>>>>>>>>>>>>> AUXILIARY <<<<<<<<<<<<<<<<<<<<
    
    // random
    private static final LcgRandom random = new LcgRandom();
    
    // >>>>>>>>>>>>>>>>>> PUBLIC ENDPOINTS <<<<<<<<<<<<<<<<<<
    
    public static final strictfp float sqrt(float value) {
    	return (float) Math.sqrt(value);
    }
	
	public static final strictfp float sin(float angle) {
		// normalize the sine
		int index = (int) (angle / MathUtils.PI2 * 720.0f); // half degree accuracy
		// The int cast truncates toward zero, and the remainder keeps the sign, so negatives are
		// wrapped back into 0..719.
		index = index % 720;
		if (index < 0) {
			index += 720;
		}
		return sinTable[index];
	}

	public static final strictfp float cos(float angle) {
		// Shifting by a quarter turn reuses the sine table, keeping the same half degree accuracy.
		return sin(angle + (MathUtils.PI/2f));
	}
	
	public static final strictfp float atan2(float x0, float y0) {
		float x = x0;
		float y = y0; 
		float mul;
		float add;
		if (y < 0) {
			if (x < 0) {
				y = -y;
				x = -x;
				mul = 1f;
			} else {
				y = -y;
				mul = -1f;
			}
			add = -MathUtils.PI;
		} else {
			if (x < 0) {
				x = -x;
				mul = -1f;
			} else {
				mul = 1f;
			}
			add = 0f;
		}
		// Scales the larger magnitude to maxIndex so both indices stay within 0..127. When both
		// are zero this divides by zero.
		float invDiv = maxIndex / ((y < x) ? x : y);
		int xi = (int)(x * invDiv);
		int yi = (int)(y * invDiv);
		return (atan2Table[xi*tableSize + yi] + add) * mul;
	}

	/** Returns the difference rad - center normalized into the range [-PI,PI). */
	public static final strictfp float normalizeAngle(float rad, float center) {
		// We need to use a floor operation here due to rounding to int for negative numbers.
		float turns = (rad - center + PI)/PI2;  // range is [0,1) where rad is in center-PI..center+PI 
		// Subtracting the floor keeps the fraction in [0,1) also for negative turns, e.g. turns
		// -0.25 gives 0.75.
		return (turns-MathUtils.floorToInt(turns))*PI2 - PI;
	}

	public static strictfp int floorToInt(float x) {
		// The offset makes the cast round down for negatives, e.g. -1.5 gives -2; this holds only
		// for x above -16384.
		return (int) (x + 16384.0) - 16384;
	}

	public static strictfp int roundToInt(float x) {
		// Adds one half before flooring, so 2.5 rounds to 3 and -2.5 to -2.
		return (int) (x + 16384.5) - 16384;
	}

	private static final float PI = (float) Math.PI;
	private static final float PI2 = (float) (2*Math.PI);

	public static strictfp float nextRandom() {
		return random.nextFloat();
	}
	
	public static strictfp float absFloat(float x) {
		return (x >= 0) ? x : -x;
	}
	
	public static strictfp int absInt(int x) {
		// Integer.MIN_VALUE stays negative because its negation overflows; the same holds for
		// Long.MIN_VALUE below.
		return (x >= 0) ? x : -x;
	}
	
	public static strictfp long absLong(long x) {
		return (x >= 0) ? x : -x;
	}
	
	public static strictfp int signum(int x) {
		if (x == 0) {
			return 0;
		} else if (x > 0) {
			return 1;
		} else {
			return -1;
		}
	}
}
