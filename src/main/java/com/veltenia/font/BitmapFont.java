package com.veltenia.font;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A font in one colour: the device font whose height is closest to the asked
 * size, in the given style.
 */
public final class BitmapFont {

	private static final int[] SIZES = { Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE };

	private final Font font;
	private final int color;
	private final int size;

	public BitmapFont(int size, int color, int style) {
		this.size = size;
		this.color = color;
		Font best = null;
		for (int i = 0; i < SIZES.length; i++) {
			Font f = Font.getFont(Font.FACE_PROPORTIONAL, style, SIZES[i]);
			// The strict < keeps the earlier, smaller size on a tie. E.g. asked 14 with heights 12
			// and 16 gives the small font.
			if (best == null || Math.abs(f.getHeight() - size) < Math.abs(best.getHeight() - size)) {
				best = f;
			}
		}
		this.font = best;
	}

	/** @return the size asked for, in pixels */
	public final int getSize() {
		// This is the size asked for, which may differ from getHeight().
		return size;
	}

	public final int getHeight() {
		return font.getHeight();
	}

	public final int getWidth(String s) {
		return font.stringWidth(s);
	}

	/**
	 * @return s if it fits in maxWidth, else its longest start that fits
	 *         with the ellipsis after it
	 */
	public final String truncate(String s, int maxWidth, String ellipsis) {
		if (font.stringWidth(s) <= maxWidth) {
			return s;
		}
		// If even the ellipsis does not fit, room goes negative and the ellipsis alone is
		// returned.
		int room = maxWidth - font.stringWidth(ellipsis);
		int n = s.length();
		while (n > 0 && font.substringWidth(s, 0, n) > room) {
			n--;
		}
		return s.substring(0, n) + ellipsis;
	}

	public final void drawString(Graphics g, String s, int x, int y, int anchor) {
		g.setFont(font);
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}
}
