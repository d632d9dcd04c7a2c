package com.veltenia.font;

/**
 * The application's fonts: picks the text size for the screen and makes the
 * fonts in it.
 */
public final class FontSet implements FontFactory {

	public final BitmapFont create(int fontSize, int color, int style) {
		return new BitmapFont(fontSize, color, style);
	}

	/**
	 * @return the text size in pixels for a screen of the given size, from
	 *         its shorter side
	 */
	public final int getFontSize(int screenWidth, int screenHeight) {
		// The shorter side is used, so turning the screen keeps the size. E.g. 240x320 gives side
		// 240, so 16.
		int side = Math.min(screenWidth, screenHeight);
		if (side < 176) {
			return 12;
		}
		if (side < 240) {
			return 14;
		}
		if (side < 360) {
			return 16;
		}
		return 20;
	}
}
