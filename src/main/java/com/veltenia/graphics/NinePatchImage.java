/*
 * Draws a stretchable frame from a nine-patch image whose top row and left column carry runs of
 * opaque black marker pixels. The constructor scans those runs to find the stretchable center
 * band. It then samples the center to choose between a flat colour fill and tiling. paint draws
 * the fixed corners, repeats the edge strips and the middle across the stretched span, and sizes
 * everything from contentWidth and contentHeight.
 */
package com.veltenia.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class NinePatchImage {

	private Image image = null;
	private int contentWidth = 0;
	private int contentHeight = 0;
	private int fillColor;
	private boolean solidFill = false;

	/**
	 * centerX and centerY are image coordinates where each marker run starts, and centerWidth and
	 * centerHeight are run lengths; the first and last rows and columns are never drawn.
	 */
	private int centerX;
	private int centerWidth;
	private int centerY;
	private int centerHeight;

	public NinePatchImage(Image image) {
		this.image = image;

		int[] buf = new int[image.getWidth()];
		image.getRGB(buf, 0, image.getWidth(), 0, 0, image.getWidth(), 1);
		int[] marker = findMarker(buf);
		centerX = marker[0];
		centerWidth = marker[1];

		// only read the left column
		buf = new int[image.getHeight()];
		image.getRGB(buf, 0, 1, 0, 0, 1, image.getHeight());
		marker = findMarker(buf);
		centerY = marker[0];
		centerHeight = marker[1];

		// only read the center
		buf = new int[centerWidth * centerHeight];
		image.getRGB(buf, 0, centerWidth, centerX, centerY, centerWidth, centerHeight);
		fillColor = buf[0];

		// Only an opaque center in which every pixel equals its top-left pixel can be painted with
		// one fillRect; any other center is tiled in paint.
		solidFill = true;
		// check that the fill color is fully opaque
		if (((fillColor & 0xff000000) >>> 24) == 0xff) {
			for (int i = 0; i < buf.length; i++) {
				if (buf[i] != fillColor) {
					solidFill = false;
					break;
				}
			}
		} else {
			solidFill = false;
		}

		// Passing 0 raises both sizes to the fixed border size, so a new instance has no stretched
		// span until the setters are called.
		setContentHeight(0);
		setContentWidth(0);
	}

	/**
	 * Returns {start, length} of the first run of opaque black pixels and stops at the first other
	 * pixel after it, so later runs are ignored; with no match it returns {-1, -1}. Example:
	 * white, black, black, black, white gives {1, 3}.
	 */
	private static int[] findMarker(int[] buf) {
		int startMarker = -1;
		int markerWidth = -1;

		for (int i = 0; i < buf.length; i++) {
			final int j = buf[i];
			if (startMarker < 0 && j == 0xff000000) {
				startMarker = i;
				markerWidth = 1;
			} else if (startMarker >= 0 && j == 0xff000000) {
				markerWidth++;
			} else if (startMarker >= 0 && j != 0xff000000) {
				break;
			}
		}

		return new int[] { startMarker, markerWidth };
	}

	public final void paint(Graphics g, int x, int y) {
		// scaleWidth is what remains for the middle after the fixed left and right borders.
		// Example: a 20-pixel-wide image with centerX 6 and centerWidth 8 has 5-pixel borders;
		// contentWidth 50 leaves 40, so the right corner starts at x + 45 and ends at x + 50.
		int scaleWidth = contentWidth - (image.getWidth() - centerWidth - 2);
		int scaleHeight = contentHeight - (image.getHeight() - centerHeight - 2);

		// // 1. corners
		// top left
		g.drawRegion(image, 1, 1, centerX - 1, centerY - 1, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);

		// top right
		g.drawRegion(image, centerX + centerWidth, 1, image.getWidth() - (centerX + centerWidth + 1), centerY - 1,
				Sprite.TRANS_NONE, x + scaleWidth + centerX - 1, y, Graphics.TOP | Graphics.LEFT);

		// // 2. top and bottom row
		Clip.apply(g, x + centerX - 1, y, scaleWidth, contentHeight);
		// Stepping by centerWidth can make the last tile run past scaleWidth; the region given to
		// Clip.apply just before covers exactly the stretched span.
		for (int i = 0; i < scaleWidth; i += centerWidth) {
			// top
			g.drawRegion(image, centerX, 1, centerWidth, centerY - 1, Sprite.TRANS_NONE, x + i + centerX - 1, y,
					Graphics.TOP | Graphics.LEFT);

			// bottom
			g.drawRegion(image, centerX, centerY + centerHeight, centerWidth, image.getHeight()
					- (centerY + centerHeight + 1), Sprite.TRANS_NONE, x + i + centerX - 1, y + scaleHeight + centerY
					- 1, Graphics.TOP | Graphics.LEFT);
		}
		Clip.restore(g);

		// // 3. left and right column
		Clip.apply(g, x, y + centerY - 1, contentWidth, scaleHeight);
		for (int i = 0; i < scaleHeight; i += centerHeight) {
			// left
			g.drawRegion(image, 1, centerY, centerX - 1, centerHeight, Sprite.TRANS_NONE, x, y + i + centerY - 1,
					Graphics.TOP | Graphics.LEFT);

			// right
			g.drawRegion(image, centerX + centerWidth, centerY, image.getWidth() - (centerX + centerWidth + 1),
					centerHeight, Sprite.TRANS_NONE, x + scaleWidth + centerX - 1, y + i + centerY - 1, Graphics.TOP
							| Graphics.LEFT);
		}
		Clip.restore(g);

		// 4. center
		if (solidFill) {
			g.setColor(fillColor);
			g.fillRect(x + centerX - 1, y + centerY - 1, scaleWidth, scaleHeight);
		} else {
			// fill center tiled
			Clip.apply(g, x + centerX - 1, y + centerY - 1, scaleWidth, scaleHeight);
			for (int i = 0; i < scaleWidth; i += centerWidth) {
				for (int j = 0; j < scaleHeight; j += centerHeight) {
					g.drawRegion(image, centerX, centerY, centerWidth, centerHeight, Sprite.TRANS_NONE, x + i
							+ centerX - 1, y + j + centerY - 1, Graphics.TOP | Graphics.LEFT);
				}
			}
			Clip.restore(g);
		}

		// // 5. corners
		// bottom left
		g.drawRegion(image, 1, centerY + centerHeight, centerX - 1, image.getHeight() - (centerY + centerHeight + 1),
				Sprite.TRANS_NONE, x, y + scaleHeight + centerY - 1, Graphics.TOP | Graphics.LEFT);

		// bottom right
		g.drawRegion(image, centerX + centerWidth, centerY + centerHeight, image.getWidth()
				- (centerX + centerWidth + 1), image.getHeight() - (centerY + centerHeight + 1), Sprite.TRANS_NONE, x
				+ scaleWidth + centerX - 1, y + scaleHeight + centerY - 1, Graphics.TOP | Graphics.LEFT);
	}
	
	public final int getContentHeight() {
		return contentHeight;
	}

	public final int getContentWidth() {
		return contentWidth;
	}

	/**
	 * Clamps upward, so the stored height is never below the fixed top and bottom border height
	 * and scaleHeight in paint is never negative. Example: borders of 4 and 6 store 10 for a
	 * request of 3.
	 */
	public final void setContentHeight(int contentHeight) {
		this.contentHeight = Math.max(contentHeight, getMaxHeight());
	}

	public final void setContentWidth(int contentWidth) {
		this.contentWidth = Math.max(contentWidth, getMaxWidth());
	}

	/**
	 * Image height minus the center band and the two marker rows, which equals the unstretched top
	 * plus bottom parts.
	 */
	public final int getMaxHeight() {
		return image.getHeight() - centerHeight - 2;
	}

	public final int getMaxWidth() {
		return image.getWidth() - centerWidth - 2;
	}


}
