package com.veltenia.components;

import com.veltenia.graphics.Drawable;
import com.veltenia.graphics.TiledImage;

import javax.microedition.lcdui.Graphics;

/** Shows one image, placed left, centred (anchor 1) or right in its row. */
public class ImageItem extends Component {

	private Drawable image;
	private int anchor = Graphics.LEFT;

	public void setImage(Drawable image) {
		this.image = image;
		relayout();
	}

	/**
	 * Only the paint position changes, so there is no relayout.
	 */
	public void setAnchor(int anchor) {
		this.anchor = anchor;
	}

	/**
	 * Only a TiledImage adds height. Any other Drawable gives 0, leaving the style's minimum
	 * height and the padding.
	 */
	public int getContentHeight() {
		return image instanceof TiledImage ? ((TiledImage) image).getTiledHeight() : 0;
	}

	public void paint(Graphics g, int x, int y, int w, int h) {
		if (image != null) {
			// HCENTER is tested before RIGHT, so a mask with both bits is centred.
			if ((anchor & Graphics.HCENTER) != 0) {
				image.paint(g, x + w / 2, y, Graphics.TOP | Graphics.HCENTER);
			} else if ((anchor & Graphics.RIGHT) != 0) {
				image.paint(g, x + w, y, Graphics.TOP | Graphics.RIGHT);
			} else {
				image.paint(g, x, y, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
}
