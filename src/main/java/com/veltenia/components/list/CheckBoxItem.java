/*
 * A list cell holding a checked flag that activation flips, drawn as a box whose size comes from
 * the default style's font size.
 */
package com.veltenia.components.list;

import com.veltenia.graphics.Shapes;
import com.veltenia.panels.Styles;

import javax.microedition.lcdui.Graphics;

/**
 * A simple box that can be checked and unchecked
 */
public class CheckBoxItem extends ListItem {

	private boolean checked;
	private int boxSize = 0;

	public CheckBoxItem(boolean checked) {
		this.checked = checked;
	}

	public int getWidth() {

		// The size is stored in boxSize here, so getHeight and paint see 0 until getWidth has run,
		// as it does when the row measures its cells during layout.
		boxSize = Styles.defaultStyle.getFont(true).getSize();
		
		return boxSize;
	}

	public final boolean isChecked() {
		return checked;
	}
	
	public final void setChecked(boolean checked) {
		this.checked = checked;
	}

	public final void activate() {
		checked = !checked;
	}

	public void paint(ListRow row, Graphics g, boolean active, int x, int w, int y, int h) {
		x += (boxSize / 2);
		// The box is shifted right by half its size; the last argument is 1 when checked and 4
		// when not.
		Shapes.drawBox(g, row.getTheme().getHighlightColor(active), x, y, boxSize, checked ? 1 : 4);
	}

	protected int getHeight() {
		return boxSize;
	}
}
