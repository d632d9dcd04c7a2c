package com.veltenia.graphics;

import javax.microedition.lcdui.Image;

/**
 * Reads pixels for image scaling, checking first that memory is left for them.
 */
public final class PixelUtil {

	private static long reserved = 0;

	private PixelUtil() {
	}

	/**
	 * Reserves room for a w x h ARGB buffer. Collects garbage if it does not
	 * fit, and throws OutOfMemoryError if it still does not.
	 */
	public static synchronized void reserve(int w, int h) throws OutOfMemoryError {
		long needed = (long) w * h * 4;
		Runtime runtime = Runtime.getRuntime();
		if (runtime.freeMemory() - reserved < needed) {
			System.gc();
			if (runtime.freeMemory() - reserved < needed) {
				throw new OutOfMemoryError();
			}
		}
		reserved += needed;
	}

	public static synchronized void release() {
		reserved = 0;
	}

	/**
	 * Image.getRGB for the part of the w x h area that lies inside the image.
	 */
	public static void readPixels(int[] rgb, Image src, int offset, int scanlen, int x, int y, int w, int h) {
		w = Math.min(w, src.getWidth() - x);
		h = Math.min(h, src.getHeight() - y);
		if (w > 0 && h > 0) {
			src.getRGB(rgb, offset, scanlen, x, y, w, h);
		}
	}
}
