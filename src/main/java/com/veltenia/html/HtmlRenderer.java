package com.veltenia.html;

import com.veltenia.font.BitmapFont;
import com.veltenia.graphics.Style;

import javax.microedition.lcdui.Graphics;

/**
 * Draws a little HTML: text with &lt;b&gt;...&lt;/b&gt; for bold and
 * &lt;br&gt; or &lt;br/&gt; for a line break, wrapped at spaces to a width.
 * Other tags are skipped.
 */
public final class HtmlRenderer {

	private HtmlRenderer() {
	}

	/**
	 * Draws the text wrapped to the width, with the style's fonts.
	 *
	 * @param height the height to draw in; lines starting below it are left
	 *            out. 0 draws all lines.
	 */
	public static void draw(Graphics g, String html, int x, int y, int width, int height, Style style,
			boolean selected) {
		layout(g, html, x, y, width, height, style, selected);
	}

	/**
	 * @return the height of the text wrapped to the width
	 */
	public static int measure(String html, int width, Style style) {
		return layout(null, html, 0, 0, width, 0, style, false);
	}

	/**
	 * Lays the text out line by line, drawing each piece when g is not null.
	 *
	 * @return the height of the lines
	 */
	private static int layout(Graphics g, String html, int x, int y, int width, int height, Style style,
			boolean selected) {
		if (html == null) {
			return 0;
		}
		BitmapFont normal = style.getFont(selected);
		// The bold font is made on every call, in the style's highlight colour with style 1.
		BitmapFont bold = style.createFont(style.getHighlightColor(selected), 1);
		// Every line uses the taller of the two fonts, so bold text does not shift the lines.
		int lineHeight = Math.max(normal.getHeight(), bold.getHeight());

		BitmapFont font = normal;
		int line = 0; // index of the current line
		int lineWidth = 0; // width used on the current line
		boolean space = false; // white space before the next word
		int length = html.length();
		int i = 0;
		while (i < length) {
			char c = html.charAt(i);
			if (c == '<') {
				// An unclosed '<' takes the rest of the text as one tag.
				int end = html.indexOf('>', i);
				if (end < 0) {
					end = length;
				}
				String tag = html.substring(i + 1, end).trim().toLowerCase();
				if (tag.equals("b")) {
					font = bold;
				} else if (tag.equals("/b")) {
					font = normal;
				} else if (tag.equals("br") || tag.startsWith("br/") || tag.startsWith("br ")) {
					line++;
					lineWidth = 0;
					space = false;
				}
				i = end + 1;
			} else if (c == ' ' || c == '\n' || c == '\t' || c == '\r') {
				space = true;
				i++;
			} else {
				int end = i;
				// A word also ends at '<', so a tag inside a word splits it without adding a
				// space.
				while (end < length && " \n\t\r<".indexOf(html.charAt(end)) < 0) {
					end++;
				}
				String word = html.substring(i, end);
				// A space counts only between words on one line, so leading space is dropped.
				int spaceWidth = (space && lineWidth > 0) ? font.getWidth(" ") : 0;
				int wordWidth = font.getWidth(word);
				// Wrapping happens only after the line has content. A too-wide first word goes to
				// the cut loop instead.
				if (lineWidth > 0 && lineWidth + spaceWidth + wordWidth > width) {
					line++;
					lineWidth = 0;
					spaceWidth = 0;
				}
				// a word wider than a whole line is cut where it reaches the edge
				while (lineWidth == 0 && wordWidth > width && word.length() > 1) {
					int n = word.length() - 1;
					while (n > 1 && font.getWidth(word.substring(0, n)) > width) {
						n--;
					}
					paint(g, font, word.substring(0, n), x, y + line * lineHeight, y, height);
					line++;
					word = word.substring(n);
					wordWidth = font.getWidth(word);
				}
				paint(g, font, word, x + lineWidth + spaceWidth, y + line * lineHeight, y, height);
				lineWidth += spaceWidth + wordWidth;
				space = false;
				i = end;
			}
		}
		// A partly filled line counts as a line. E.g. two full lines plus part of a third at 14 px
		// gives 42.
		return (lineWidth > 0 ? line + 1 : line) * lineHeight;
	}

	private static void paint(Graphics g, BitmapFont font, String s, int x, int lineY, int top, int height) {
		// measure() passes a null g, so nothing is drawn. A height of 0 draws all lines. Otherwise
		// lines starting at or below top + height are skipped.
		if (g != null && (height == 0 || lineY < top + height)) {
			font.drawString(g, s, x, lineY, Graphics.TOP | Graphics.LEFT);
		}
	}
}
