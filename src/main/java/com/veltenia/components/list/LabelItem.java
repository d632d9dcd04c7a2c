package com.veltenia.components.list;

import com.veltenia.font.BitmapFont;

import javax.microedition.lcdui.Graphics;

/** A cell with one line of plain text, cut with "..." if too long. */
public class LabelItem extends ListItem {

	private final String text;

	public LabelItem(String text) {
		// Null text is stored as "".
		this.text = text == null ? "" : text;
	}

	protected int getHeight() {
		return getTheme().getFont(false).getHeight();
	}

	protected int getWidth() {
		return getTheme().getFont(false).getWidth(text);
	}

	public void paint(ListRow row, Graphics g, boolean active, int x, int w, int y, int h) {
		// The row's theme is used when a row is given. The size is still measured with this item's
		// theme, inactive font.
		BitmapFont font = (row != null ? row.getTheme() : getTheme()).getFont(active);
		font.drawString(g, font.truncate(text, w, "..."), x, y, Graphics.TOP | Graphics.LEFT);
	}
}
