package com.veltenia.graphics;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A stack of clip rectangles, and drawing helpers for the themes.
 */
public final class Clip {

	/** The clips in force before each apply(), as int[] {x, y, w, h}. */
	private static final Vector stack = new Vector();

	private Clip() {
	}

	/** Forgets all saved clips (start of a frame). */
	public static void reset() {
		// This drops the saved clips without setting any of them back on g.
		stack.removeAllElements();
	}

	/** Saves the current clip and narrows it to the given rectangle. */
	public static void apply(Graphics g, int x, int y, int w, int h) {
		// clipRect() intersects with the current clip, so nested apply() calls can only narrow it.
		stack.addElement(new int[] { g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight() });
		g.clipRect(x, y, w, h);
	}

	/** Puts back the clip saved by the last apply(); does nothing when none is saved. */
	public static void restore(Graphics g) {
		// An extra restore() leaves the clip unchanged.
		if (stack.isEmpty()) {
			return;
		}
		int[] c = (int[]) stack.lastElement();
		stack.removeElementAt(stack.size() - 1);
		g.setClip(c[0], c[1], c[2], c[3]);
	}

	/** @return the number of clips applied and not yet restored */
	public static int getLevel() {
		return stack.size();
	}

	/** Fills the upper half with the top colour and the lower half with the bottom colour. */
	public static void drawBevel(Graphics g, int x, int y, int w, int h, int topColor, int bottomColor) {
		// With an odd h, the bottom half gets the extra row.
		int half = h / 2;
		g.setColor(topColor);
		g.fillRect(x, y, w, half);
		g.setColor(bottomColor);
		g.fillRect(x, y + half, w, h - half);
	}

	/**
	 * Draws a frame in the colour, with corners rounded by arc (0 = square),
	 * filled or as an outline, with a solid or dotted line.
	 */
	public static void drawFrame(Graphics g, int x, int y, int w, int h, int arc, int color, boolean filled,
			boolean dotted) {
		int oldStroke = g.getStrokeStyle();
		g.setColor(color);
		g.setStrokeStyle(dotted ? Graphics.DOTTED : Graphics.SOLID);
		if (filled) {
			g.fillRoundRect(x, y, w, h, arc, arc);
		} else {
			// The outline uses w - 1 and h - 1 because drawRoundRect() covers one more pixel than
			// its size. This keeps it inside w by h.
			g.drawRoundRect(x, y, w - 1, h - 1, arc, arc);
		}
		// The stroke style is put back, but the colour stays set.
		g.setStrokeStyle(oldStroke);
	}

	/** Fills the rectangle with a vertical gradient from the top colour to the bottom colour. */
	public static void fillGradient(Graphics g, int x, int y, int w, int h, int topColor, int bottomColor) {
		for (int i = 0; i < h; i++) {
			// Dividing by h - 1 makes the last row exactly the bottom colour. For h of 1, 1 is
			// used to avoid dividing by zero.
			g.setColor(mix(topColor, bottomColor, i, h > 1 ? h - 1 : 1));
			g.drawLine(x, y + i, x + w - 1, y + i);
		}
	}

	private static int mix(int from, int to, int step, int steps) {
		// Each channel is masked to 8 bits in channel(). Any alpha byte is dropped.
		int r = channel(from >> 16, to >> 16, step, steps);
		int gr = channel(from >> 8, to >> 8, step, steps);
		int b = channel(from, to, step, steps);
		return (r << 16) | (gr << 8) | b;
	}

	private static int channel(int from, int to, int step, int steps) {
		from &= 0xFF;
		to &= 0xFF;
		// This uses integer division, e.g. from 0 to 255 at step 1 of 4 gives 63.
		return from + (to - from) * step / steps;
	}
}
