package com.veltenia.graphics;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class ClipTest {

	private Graphics g;

	@Before
	public void setUp() {
		// Clip keeps its stack statically, so each test starts it empty.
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
		// Cut to the first clip: x 40 to 60, y 10 to 30.
		assertClip(40, 10, 20, 20);

		Clip.restore(g);
		assertClip(10, 10, 50, 50);
		Clip.restore(g);
		assertClip(0, 0, 100, 80);
		assertEquals(0, Clip.getLevel());
	}

	@Test
	public void restoreOnEmptyStackKeepsClip() {
		Clip.apply(g, 5, 5, 20, 20);
		Clip.restore(g);
		Clip.restore(g); // GameView restores twice after one apply
		// The extra restore leaves the full image clip and the level at 0.
		assertClip(0, 0, 100, 80);
		assertEquals(0, Clip.getLevel());
	}

	@Test
	public void resetForgetsSavedClips() {
		Clip.apply(g, 5, 5, 20, 20);
		Clip.reset();
		assertEquals(0, Clip.getLevel());
		Clip.restore(g);
		// reset only empties the stack; the Graphics keeps the last clip, which restore then
		// cannot undo.
		assertClip(5, 5, 20, 20);
	}

	@Test
	public void scalingATiledImageKeepsThePixelsOfEachTile() {
		Image src = Image.createImage(64, 64);
		Graphics red = src.getGraphics();
		red.setColor(0xFF0000);
		red.fillRect(0, 0, 64, 64);
		TiledImage image = new TiledImage(src, 64, 64, 0); // 2 x 2 tiles of 32
		image.scaleTo(48, 48, 1); // the first new tile reads 42 columns, over two tiles
		int[] row = new int[32];
		image.tiles[0][0].getRGB(row, 0, 32, 0, 0, 32, 1);
		// The first tile's last column still holds the source red.
		assertEquals(0xFFFF0000, row[31]);
	}

	@Test
	public void fillWhiteFillsWithWhite() {
		Image image = Image.createImage(4, 4);
		Style.fillWhite(image.getGraphics(), 0, 0, 4, 4);
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, 1, 1, 1, 1);
		assertEquals(0xFFFFFFFF, pixel[0]);
	}
}
