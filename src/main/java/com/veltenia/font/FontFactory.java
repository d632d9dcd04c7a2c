package com.veltenia.font;

/**
 * Makes the fonts of a Style.
 */
public interface FontFactory {

	/**
	 * @param fontSize the size in pixels
	 * @param color the text colour (0xRRGGBB)
	 * @param style the font style: 0 plain, 1 bold
	 */
	BitmapFont create(int fontSize, int color, int style);
}
