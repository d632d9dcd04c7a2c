package com.veltenia.graphics;

import javax.microedition.lcdui.Graphics;

/**
 * Small shapes drawn with lines.
 */
public final class Shapes {

	private Shapes() {
	}

	/**
	 * Draws a square box of the given size: style 1 is checked (with a check
	 * mark), 4 unchecked (empty).
	 */
	public static void drawBox(Graphics g, int color, int x, int y, int size, int style) {
		g.setColor(color);
		g.drawRect(x, y, size - 1, size - 1);
		if (style == 1) {
			int third = size / 3;
			int midX = x + third + 1;
			int bottom = y + size - 3;
			g.drawLine(x + 2, bottom - third + 1, midX, bottom);
			g.drawLine(midX, bottom, x + size - 3, y + 2);
		}
	}
}
