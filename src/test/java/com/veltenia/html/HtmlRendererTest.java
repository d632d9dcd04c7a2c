package com.veltenia.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veltenia.font.FontSet;
import com.veltenia.graphics.Lcdui;
import com.veltenia.graphics.Style;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class HtmlRendererTest {

	private Style style;
	private int line;

	@Before
	public void setUp() {
		Lcdui.start();
		style = new Style();
		style.setFontFactory(new FontSet());
		style.setFontSize(14);
		// The height of one line at size 14; every measure is a multiple of it.
		line = style.getFontHeight();
	}

	private int width(String s) {
		return style.getFont(false).getWidth(s);
	}

	@Test
	public void wrapsAtSpacesToTheWidth() {
		String text = "aaaa bbbb cccc";
		assertEquals(line, HtmlRenderer.measure(text, width(text), style));
		// The width holds two words, so cccc wraps to a second line.
		assertEquals(2 * line, HtmlRenderer.measure(text, width("aaaa bbbb"), style));
		// Only one word fits on each line.
		assertEquals(3 * line, HtmlRenderer.measure(text, width("aaaa b"), style));
	}

	@Test
	public void breaksLinesAtBrButNotAfterTheLastLine() {
		// A break at the end adds no empty line.
		assertEquals(3 * line, HtmlRenderer.measure("<b>Title</b><br/>one<br>two<br/>", 1000, style));
		// Two breaks in a row leave an empty middle line.
		assertEquals(3 * line, HtmlRenderer.measure("one<br/><br/>two", 1000, style));
		// Empty text measures 0.
		assertEquals(0, HtmlRenderer.measure("", 1000, style));
	}

	@Test
	public void cutsAWordLongerThanTheLine() {
		String word = "abcdefghijklmnopqrstuvwxyz";
		// At two thirds of its width the word is cut once.
		assertEquals(2 * line, HtmlRenderer.measure(word, width(word) * 2 / 3, style));
	}

	@Test
	public void drawsOnlyLinesStartingInsideTheHeight() {
		Image image = Image.createImage(200, 4 * line);
		// A one-line height at y = line: "one" is drawn, and "two" starts below that height and is
		// not.
		HtmlRenderer.draw(image.getGraphics(), "one<br/>two", 0, line, 200, line, style, false);
		assertTrue(inked(image, line, 2 * line));
		assertFalse(inked(image, 2 * line, 4 * line));
	}

	/** @return whether any pixel in rows from..to-1 is not white */
	private static boolean inked(Image image, int from, int to) {
		int[] rgb = new int[image.getWidth() * (to - from)];
		image.getRGB(rgb, 0, image.getWidth(), 0, from, image.getWidth(), to - from);
		for (int i = 0; i < rgb.length; i++) {
			if ((rgb[i] & 0xFFFFFF) != 0xFFFFFF) {
				return true;
			}
		}
		return false;
	}
}
