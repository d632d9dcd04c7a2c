package com.veltenia.components.list;

import com.veltenia.graphics.TiledImage;

import javax.microedition.lcdui.Graphics;

/** An action icon (e.g. "remove"), shown on the focused row only. */
public class ActionItem extends ImageItem {

	public ActionItem(TiledImage icon) {
		super(icon);
	}

	public void paint(ListRow row, Graphics g, boolean active, int x, int w, int y, int h) {
		if (active) {
			super.paint(row, g, active, x, w, y, h);
		}
	}
}
