package com.veltenia.graphics;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.Test;

public class ClipTest {

	private Graphics g;

	@Before
	public void setUp() {
		Clip.reset();
		g = Lcdui.graphics(100, 80);
	}

	private void assertClip(int x, int y, int w, int h) {
		assertEquals(x + "," + y + "," + w + "," + h,
				g.getClipX() + "," + g.getClipY() + "," + g.getClipWidth() + "," + g.getClipHeight());
	}

	@Test
	public void nestedClipsIntersectAndRestoreInTurn() {
		Clip.apply(g, 10, 10, 50, 50);
		Clip.apply(g, 40, 0, 50, 30);
		assertEquals(2, Clip.getLevel());
		assertClip(40, 10, 20, 20);

		Clip.restore(g);
		assertClip(10, 10, 50, 50);
		Clip.reset(g);
		assertClip(0, 0, 100, 80);
		assertEquals(0, Clip.getLevel());
	}

	@Test
	public void restoreOnEmptyStackKeepsClip() {
		Clip.apply(g, 5, 5, 20, 20);
		Clip.restore(g);
		Clip.restore(g); // GameView restores twice after one apply
		assertClip(0, 0, 100, 80);
		assertEquals(0, Clip.getLevel());
	}

	@Test
	public void resetForgetsSavedClips() {
		Clip.apply(g, 5, 5, 20, 20);
		Clip.reset();
		assertEquals(0, Clip.getLevel());
		Clip.restore(g);
		assertClip(5, 5, 20, 20);
	}
}
