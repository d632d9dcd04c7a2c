/*
 * Holds a picture as a grid of images, tiles[row][column], and scales it into a new grid whose
 * cells are at most 32 by 32 pixels. computeScale turns the requested size into a target size: a
 * negative side is an upper bound that keeps the aspect ratio, and a zero side is derived from the
 * other side. renderTiles splits the target into 32-pixel cells and maps each cell to a source
 * rectangle. renderTile then scales each rectangle, and the source is either one Image or an
 * existing grid read through readSource.
 */
package com.veltenia.graphics;

import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TiledImage extends Drawable {

	private static final class Dimensions {
		int width, height;

		Dimensions(int w, int h) {
			width = w;
			height = h;
		}
	}

	/**
	 * Null until an image is set or scaled; in grids built by renderTiles only the last row and
	 * column can be smaller than 32.
	 */
	public Image[][] tiles;

	public TiledImage() {
		setSingleImage(null);
	}

	public TiledImage(Image src) {
		setSingleImage(src);
	}
	
	public TiledImage(Image src, int newWidth, int newHeight, int method) {
		loadTiles(false, src, newWidth, newHeight, method);
	}

	private void clearTiles() {

		if (tiles == null) {
			return;
		}
		for (int j = 0; j < tiles.length; j++) {
			if (tiles[j] != null) {
				for (int i = 0; i < tiles[j].length; i++) {
					tiles[j][i] = null;
				}
			}
			tiles[j] = null;
		}
		tiles = null;
	}

	/**
	 * Fixed-point ratio with 13 fraction bits: another_dimension * div / by. Example: div 100, by
	 * 50, another 30 gives 819200 / 50 = 16384, times 30 is 491520, shifted right 13 is 60.
	 */
	private static int scaleDimension(int div, int by, int another_dimension) {
		return ((another_dimension * ((div << 13) / by)) >> 13);
	}

	public final TiledImage scaleTo(int toWidth, int toHeight, int smoothing)
		throws OutOfMemoryError {
		if (tiles != null) {
			loadTiles(true, tiles, toWidth, toHeight, smoothing);
		}
		return this;
	}

	public static Image scaleImage(Image src, int toWidth, int toHeight, int smoothing)
		throws OutOfMemoryError {
		final Dimensions d = computeScale(src.getWidth(), src.getHeight(),
			toWidth, toHeight);
		Image ret = renderTile(false, src, 0, 0, src.getWidth(), src
			.getHeight(), d.width, d.height, smoothing);
		return ret;
	}

	private static Dimensions computeScale(int w0, int h0, int toWidth,
		int toHeight) {
		Dimensions d = new Dimensions(toWidth, toHeight);
		
		if (d.width < 0 && d.height == 0) {
			d.width = -d.width;
		}
		if (d.height < 0 && d.width == 0) {
			d.height = -d.height;
		}

		/*
		 * The remaining controls will be needed if a width or height will be
		 * given negative, in which case, it tries to preserve the aspect ratio.
		 * If both sides are negative, though, then it will be minimized.
		 */
		if (d.width < 0 && d.height > 0) {
			// Fits the width to the given height; if that breaks the width bound, the bound wins
			// and the height is derived. Example: a 200 by 100 source asked for -80 by 50 gives r0
			// = 100 > 80, so 80 by 40.
			int r0 = scaleDimension(w0, h0, d.height);
			if (r0 > -d.width) {
				d.width = -d.width;
				d.height = scaleDimension(h0, w0, d.width);
			} else {
				d.width = r0;
			}
		}

		if (d.height < 0 && d.width > 0) {
			int r1 = scaleDimension(h0, w0, d.width);
			if (r1 > -d.height) {
				d.height = -d.height;
				d.width = scaleDimension(w0, h0, d.height);
			} else {
				d.height = r1;
			}
		}

		// Both sides are bounds: fit to the height bound, or to the width bound when that fit is
		// too wide, giving the largest size inside both.
		if (d.height < 0 && d.width < 0) {
			int r2 = scaleDimension(w0, h0, -d.height);
			if (r2 > -d.width) {
				int r3 = scaleDimension(h0, w0, -d.width);
				d.width = -d.width;
				d.height = r3;
			} else {
				d.height = -d.height;
				d.width = r2;
			}
		}

		// A zero side is derived from the other, so two zero sides stay 0 by 0.
		d.width = (d.width == 0 ? scaleDimension(w0, h0, d.height) : d.width);
		d.height = (d.height == 0 ? scaleDimension(h0, w0, d.width) : d.height);
		
		return d;
	}

	public final int getTiledHeight() {
		if (tiles != null) {
			return sumRowHeights(tiles);
		}
		return 0;
	}

	public final int getTiledWidth() {
		if (tiles != null) {
			return sumColumnWidths(tiles);
		}
		return 0;
	}

	private static int sumRowHeights(Image[][] tile) {
		int ret = 0;
		if (tile != null) {
			for (int i = 0; i < tile.length; i++) {
				ret += tile[i][0].getHeight();
			}
		}
		return ret;
	}

	private static int sumColumnWidths(Image[][] tile) {
		int ret = 0;
		if (tile != null) {
			for (int i = 0; i < tile[0].length; i++) {
				ret += tile[0][i].getWidth();
			}
		}
		return ret;
	}

	/**
	 * The anchor first moves x and y to the top-left corner; cells are then placed at multiples of
	 * the first cell's size, matching the layout renderTiles builds.
	 */
	public final void paint(Graphics g, int x, int y, int anchor) {
		if (tiles != null) {
			if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
				y -= sumRowHeights(tiles);
			} else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
				y -= (sumRowHeights(tiles) / 2);
			}

			if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
				x -= sumColumnWidths(tiles);
			} else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
				x -= (sumColumnWidths(tiles) / 2);
			}

			int tw = tiles[0][0].getWidth(), th = tiles[0][0].getHeight();

			for (int cy = 0; cy < tiles.length; cy++) {
				for (int cx = 0; cx < tiles[cy].length; cx++) {
					g.drawImage(tiles[cy][cx], x + cx * tw, y + cy * th, Graphics.LEFT | Graphics.TOP);
				}
			}
		}
	}

	/**
	 * A one-cell grid wider than 32, or any grid whose first cell is taller than 32, is rescaled
	 * from tiles[0][0] alone as a single image; && binds tighter than ||, so the height test
	 * applies to every grid shape.
	 */
	private void loadTiles(boolean fromTiles, Object srcTiles, int toWidth, int toHeight, int smoothing) throws OutOfMemoryError {
		if (fromTiles && 
				((((Image[][])srcTiles).length == 1 && ((Image[][])srcTiles)[0].length == 1 && ((Image[][])srcTiles)[0][0].getWidth() > 32)
						|| ((Image[][])srcTiles)[0][0].getHeight() > 32)) {
			loadTiles(false, ((Image[][])srcTiles)[0][0], toWidth, toHeight, smoothing);
			return;
		}

		final int w0 = fromTiles ? sumColumnWidths((Image[][])srcTiles) : ((Image)srcTiles).getWidth();
		final int h0 = fromTiles ? sumRowHeights((Image[][])srcTiles) : ((Image)srcTiles).getHeight();

		final Dimensions d = computeScale(w0, h0, toWidth, toHeight);

		renderTiles(fromTiles, srcTiles, 0, 0, w0, h0, d.width, d.height, smoothing);
	}

	private void renderTiles(boolean fromTiles, Object srcTiles, int sx, int sy,
			int srcWidth, int srcHeight, final int destWidth, final int destHeight, int smoothing)
		throws OutOfMemoryError {
		// When the platform name contains both tested substrings and the image is already wider
		// than 252 or taller than 80, the grid is left unchanged.
		if (GekkoMIDlet.getPlatform().toUpperCase().indexOf("NOKIA") > -1
				&& GekkoMIDlet.getPlatform().indexOf("6630") > -1
				&& (getTiledWidth() > 252 || getTiledHeight() > 80)) {
			return;
		}
		// Ceiling of destWidth / 32, at least 1. Example: 70 gives 3 cells, the last 70 - 64 = 6
		// wide; 64 gives two full cells; 20 gives one cell 20 wide.
		final int tilesOnX = destWidth > 32 ? (destWidth >> 5)
				+ (((destWidth % 32) != 0) ? 1 : 0) : 1;
		final int tilesOnY = destHeight > 32 ? (destHeight >> 5)
				+ (((destHeight % 32) != 0) ? 1 : 0) : 1;

		final int scaledTileWidth = (destWidth > 32) ? destWidth
				- ((tilesOnX - 1) << 5) : destWidth;
		final int scaledTileHeight = (destHeight > 32) ? destHeight
				- ((tilesOnY - 1) << 5) : destHeight;

		// Source pixels behind one full 32-pixel cell; 140 source pixels into 70 gives 64.
		final int tileWidth = (srcWidth << 5) / destWidth;
		final int tileHeight = (srcHeight << 5) / destHeight;

		int tileStartX = 0;
		int tileStartY = 0;
		int tileRenderWidth = 32;
		int tileRenderHeight = 32;

		Image[][] scaledTiles = new Image[tilesOnY][tilesOnX];

		for (int y = 0; y < tilesOnY; y++) {
			tileRenderHeight = (y == (tilesOnY - 1)) ? scaledTileHeight : 32;
			tileStartY = ((y * srcHeight) << 5) / destHeight;

			for (int x = 0; x < tilesOnX; x++) {
				tileRenderWidth = (x == (tilesOnX - 1)) ? scaledTileWidth : 32;
				// The start comes from the cell index, so rounding does not add up across cells;
				// with 140 into 70 the third cell starts at 128 and reads 140 - 128 = 12 pixels.
				tileStartX = ((x * srcWidth) << 5) / destWidth;

				int rw, rh;
				if (x == (tilesOnX - 1) && y == (tilesOnY - 1)) { // last cell
					rw = srcWidth - tileStartX;
					rh = srcHeight - tileStartY;
				} else if (x == (tilesOnX - 1)) { // last column
					rw = srcWidth - tileStartX;
					rh = tileHeight;
				} else if (y == (tilesOnY - 1)) { // last row
					rw = tileWidth;
					rh = srcHeight - tileStartY;
				} else {
					rw = tileWidth;
					rh = tileHeight;
				}

				// release runs on both paths before an out-of-memory error is passed on, and the
				// old grid survives that error because tiles is only replaced below.
				try {
					PixelUtil.reserve(rw, rh);
					scaledTiles[y][x] = renderTile(fromTiles, srcTiles, sx + tileStartX, sy + tileStartY, rw, rh,
						tileRenderWidth, tileRenderHeight, smoothing);
					PixelUtil.release();
				} catch (OutOfMemoryError ex) {
					PixelUtil.release();
					throw ex;
				}
			}
		}
		// Replaced only after every cell is rendered, because srcTiles may be this same grid.
		clearTiles();
		tiles = null;
		tiles = scaledTiles;
	}

	/**
	 * Smoothing 0 samples nearest pixels, -1 copies the region unscaled with rows renderWidth
	 * apart, and any other value box-averages. An Error runs System.gc and is rethrown; an
	 * Exception is printed and null is returned.
	 */
	private static Image renderTile(boolean fromTiles, Object srcTiles, int tsx, int tsy, int renderWidth, int renderHeight,
		final int scaledTileWidth, final int scaledTileHeight, int smoothing) throws OutOfMemoryError {

		Image ret = null;
		try {
			int[] rgb = new int[scaledTileWidth * scaledTileHeight];
			if (smoothing == 0) {
				fillNearest(rgb, fromTiles, srcTiles, tsx, tsy, renderWidth, renderHeight, scaledTileWidth, scaledTileHeight);
			} else if (smoothing == -1) {
				readSource(rgb, fromTiles, srcTiles, 0, renderWidth, tsx,
					tsy, renderWidth, renderHeight);
			} else {
				fillAveraged(rgb, fromTiles, srcTiles, tsx, tsy, renderWidth, renderHeight, scaledTileWidth, scaledTileHeight);
			}

			ret = Image.createRGBImage(rgb, scaledTileWidth, scaledTileHeight,	true);
		} catch (Error e) {
			System.gc();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return ret;
	}

	/**
	 * Two passes: each source row is averaged down to scaledTileWidth columns into byte planes,
	 * then each column is averaged down to scaledTileHeight rows. Alpha averages over every
	 * sample, but colour only over samples with non-zero alpha, so transparent pixels do not
	 * darken edges.
	 */
	private static void fillAveraged(int[] rgb, boolean fromTiles, Object srcTiles, int tsx, int tsy, int srcWidth, int srcHeight,
			int scaledTileWidth, int scaledTileHeight) {
		int[] col = new int[srcWidth];
		int destIdx = 0;

		// horizontal scale
		int sampledWidth = (srcWidth << 13) / scaledTileWidth;
		int sampledHeight = (srcHeight << 13) / scaledTileHeight;

		byte[] alpha = new byte[scaledTileWidth * srcHeight];
		byte[] red = new byte[alpha.length];
		byte[] green = new byte[alpha.length];
		byte[] blue = new byte[alpha.length];

		for (int y = 0; y < srcHeight; y++) {
			readSource(col, fromTiles, srcTiles, 0, srcWidth, tsx, tsy + y, srcWidth, 1);

			for (int x = 0; x < scaledTileWidth; x++) {
				// Bounds are inclusive and x1 is also the next box's x0, so neighbouring boxes
				// share a pixel. Example: 64 into 32 gives a step of 16384, so x 0 covers source 0
				// to 2 and x 1 covers 2 to 4.
				int x0 = (x * sampledWidth) >> 13;
				int x1 = ((x + 1) * sampledWidth) >> 13;

				if (x1 >= srcWidth) {
					x1 = srcWidth - 1;
				}
				int xtot = x1 - x0 + 1;
				int ape = 0, rtot = 0, gtot = 0, btot = 0, divisor = 0;

				for (int xx = x0; xx <= x1; xx++) {
					int c = col[xx];
					ape += (c >> 24) & 0xff;
					if ((c >> 24 & 0xff) != 0) {
						rtot += (c >> 16) & 0xff;
						gtot += (c >> 8) & 0xff;
						btot += c & 0xff;
						divisor++;
					}
				}
				// apply to tile buffer
				if (divisor > 0) {
					alpha[destIdx] = (byte) (ape / xtot);
					red[destIdx] = (byte) (rtot / divisor);
					green[destIdx] = (byte) (gtot / divisor);
					blue[destIdx] = (byte) (btot / divisor);
				} else {
					alpha[destIdx] = red[destIdx] = green[destIdx] = blue[destIdx] = 0;
				}
				destIdx++;
			}
		}
		// averaged vertical scale
		for (int x = 0; x < scaledTileWidth; x++) {
			destIdx = x;

			for (int y = 0; y < scaledTileHeight; y++) {
				int y0 = (y * sampledHeight) >> 13;
				int y1 = ((y + 1) * sampledHeight) >> 13;

				if (y1 >= srcHeight) {
					y1 = srcHeight - 1;
				}
				int ytot = y1 - y0 + 1;
				int ape = 0, rtot = 0, gtot = 0, btot = 0, divisor = 0;

				int cp = x + (y0 * scaledTileWidth);
				for (int yy = y0; yy <= y1; yy++) {
					ape += alpha[cp] & 0xff;
					if ((alpha[cp] & 0xff) != 0) {
						rtot += red[cp] & 0xff;
						gtot += green[cp] & 0xff;
						btot += blue[cp] & 0xff;
						divisor++;
					}
					cp += scaledTileWidth;
				}
				if (divisor > 0) {
					rgb[destIdx] = ((ape / ytot) << 24) | ((rtot / divisor) << 16) |
						((gtot / divisor) << 8) | (btot / divisor);
				} else {
					rgb[destIdx] = 0;
				}
				destIdx += scaledTileWidth;
			}
		}
	}

	private static void fillNearest(int[] rgb, boolean fromTiles, Object srcTiles, int tsx, int tsy, int srcWidth, int srcHeight,
			int scaledTileWidth, int scaledTileHeight) {

		int[] col = new int[srcWidth];
		int destIdx = 0;

		final int sampleX = (srcWidth << 13) / scaledTileWidth;
		final int sampleY = (srcHeight << 13) / scaledTileHeight;

		for (int y = 0; y < scaledTileHeight; y++) {
			readSource(col, fromTiles, srcTiles, 0, srcWidth, tsx, tsy	+ ((y * sampleY) >> 13), srcWidth, 1);
			for (int x = 0; x < scaledTileWidth; x++) {
				rgb[destIdx++] = col[(x * sampleX) >> 13];
			}
		}
	}

	private static void readSource(int[] rgb, boolean fromTiles, Object srcTiles, int startAt, int scanlen, int sx, int sy, int width,
			int height) {
		if (!fromTiles) {
			PixelUtil.readPixels(rgb, ((Image)srcTiles), startAt, scanlen, sx, sy, width, height);
		} else {
			readTiled(rgb, ((Image[][])srcTiles), startAt, scanlen, sx, sy, width, height);
		}
	}

	/**
	 * Turns sx and sy into a cell row and column plus an offset inside that cell, then walks right
	 * along that row until width pixels are placed.
	 */
	private static void readTiled(int[] rgb, Image[][] t, int startAt, int scanlen, int sx, int sy,
		int width, int readLen) {
		if (t.length == 1 && t[0].length == 1) {
			PixelUtil.readPixels(rgb, t[0][0], startAt, scanlen, sx, sy,
				width, readLen);
			return;
		}

		final int fullWidth = width;

		int sourceY = sy;
		int targetY = sy;
		// Example: row heights 32, 32, 10 with sy 40 leave 8 after row 0, then row 1 goes
		// negative, so the read uses row 1 at y 8.
		for (int y = 0; y < t.length; y++) {
			targetY -= t[y][0].getHeight();
			if (targetY < 0) {
				targetY = y;
				break;
			} else {
				sourceY = targetY;
			}
		}

		int targetX = sx;
		int sourceX = sx;
		for (int x = 0; x < t[targetY].length; x++) {
			targetX -= t[targetY][x].getWidth();
			if (targetX < 0) {
				targetX = x;
				break;
			} else {
				sourceX = targetX;
			}
		}

		// tiles have already been found
		int tile_rows = t[targetY].length;
		// read_bound is what to take from the current cell, capped by the pixels still owed in
		// width. Example: widths 32, 32, 6 with sx 20 and width 20 read 12 from cell 0, then 8
		// from cell 1.
		int read_bound = t[targetY][targetX].getWidth() - sourceX;
		sx = sourceX;
		for (int i = targetX; i < tile_rows; i++) {
			if (read_bound > width) {
				read_bound = width;
			} else {
				width -= read_bound;
			}

			try {
				PixelUtil.readPixels(rgb, t[targetY][i], startAt, scanlen,
					sx, sourceY, read_bound, readLen);
			} catch (Exception e) {
				e.printStackTrace();
			}
			startAt += read_bound;
			// Compares startAt with the requested width, which matches the callers here that all
			// pass startAt 0.
			if (startAt >= fullWidth) {
				return;
			} else {
				sx = 0;
				if (i + 1 < tile_rows) {
					read_bound = t[targetY][i + 1].getWidth();
				}
			}
		}
	}

	private void setSingleImage(Image src) {
		if (src != null) {
			tiles = new Image[][] { new Image[] { src } };
		}
	}
}
