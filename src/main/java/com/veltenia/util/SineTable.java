/*
 * Fills a 91-entry table of rounded sin×1000 once, when the class loads, then maps any integer
 * angle onto 0..90 by quadrant symmetry.
 */
package com.veltenia.util;

/**
 * Integer sine: sin(degrees) scaled by 1000, from a table of 0..90 degrees.
 */
public final class SineTable {

	private static final int[] TABLE = new int[91];

	static {
		for (int i = 0; i <= 90; i++) {
			TABLE[i] = (int) (Math.sin(Math.toRadians(i)) * 1000 + 0.5);
		}
	}

	private SineTable() {
	}

	public static int sin(int degrees) {
		degrees %= 360;
		// Java's % keeps the sign, so -90 stays -90 and is shifted to 270, which returns
		// -TABLE[90] = -1000.
		if (degrees < 0) {
			degrees += 360;
		}
		if (degrees <= 90) {
			return TABLE[degrees];
		} else if (degrees <= 180) {
			return TABLE[180 - degrees];
		} else if (degrees <= 270) {
			return -TABLE[degrees - 180];
		}
		return -TABLE[360 - degrees];
	}
}
