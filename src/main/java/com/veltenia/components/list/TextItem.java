/*
 * A list cell that draws markup text through HtmlRenderer, asking for the full screen width and
 * taking its height from the text wrapped to the width that measure last gave it.
 */
package com.veltenia.components.list;

import com.veltenia.html.HtmlRenderer;
import com.veltenia.midlet.GekkoMIDlet;
import com.veltenia.panels.Styles;

import javax.microedition.lcdui.Graphics;

/**
 * Tekst delen av en liste
 */
public final class TextItem extends ListItem {

	private String text;

	public TextItem(String text) {
		this.text = text;
	}

	protected final int getWidth() {
		return GekkoMIDlet.getScreenWidth();
	}
	
	public final void activate() {}

	public final void paint(ListRow row, Graphics g, boolean active, int x, int w, int y, int h) {

		if(text == null) {
			return;
		}
		
		if(w > 0 && h > 0) {

			w -= getPadding(Graphics.LEFT) + getPadding(Graphics.RIGHT);
			HtmlRenderer.draw(g, text, x, y, w, h, row.getTheme(), row.isActive());
		}
	}

	protected final int getHeight() {

		if(text == null) {
			return 0;
		}
		
		// Wraps to the width from the last measure call minus horizontal padding, so the height
		// follows the row's layout.
		return HtmlRenderer.measure(text, getMeasuredSize() - left - right, Styles.defaultStyle);
	}
}
