package com.veltenia.font;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FontSetTest {

	@Test
	public void sizeGrowsWithTheShorterScreenSide() {
		FontSet fonts = new FontSet();
		// Only the shorter side counts: 128 gives 12, 480 gives 20.
		assertEquals(12, fonts.getFontSize(128, 160));
		assertEquals(14, fonts.getFontSize(176, 220));
		assertEquals(16, fonts.getFontSize(240, 320));
		assertEquals(16, fonts.getFontSize(320, 240)); // landscape: same as portrait
		assertEquals(20, fonts.getFontSize(480, 800));
	}
}
