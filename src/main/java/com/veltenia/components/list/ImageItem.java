/*
 * Paints an optional TiledImage as a list cell; the cell's size is the image's tiled size, and a
 * null image gives a zero-size cell that paints nothing.
 */
package com.veltenia.components.list;

import com.veltenia.graphics.TiledImage;

import javax.microedition.lcdui.Graphics;

/** A cell showing an image. */
public class ImageItem extends ListItem {

	protected final TiledImage image;

	public ImageItem(TiledImage image) {
		this.image = image;
	}

	protected int getHeight() {
		return image == null ? 0 : image.getTiledHeight();
	}

	protected int getWidth() {
		return image == null ? 0 : image.getTiledWidth();
	}

	public void paint(ListRow row, Graphics g, boolean active, int x, int w, int y, int h) {
		if (image != null) {
			// Anchored top-left at x, y; w and h are not used, so the image is neither centred in
			// nor clipped to the cell here.
			image.paint(g, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
