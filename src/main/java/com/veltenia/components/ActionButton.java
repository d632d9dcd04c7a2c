package com.veltenia.components;

import com.veltenia.font.BitmapFont;
import com.veltenia.html.HtmlRenderer;

import javax.microedition.lcdui.Graphics;

/**
 * A button: its text centred, on a number of lines (0 = as many as needed).
 * Fire on it calls the panel's onSelect().
 */
public class ActionButton extends Component {

	private int lines = 0;

	public void setLines(int lines) {
		this.lines = lines;
		relayout();
	}

	/** A button's label is its text. */
	public void setLabel(String label) {
		setText(label);
	}

	protected void onSelect() {
		if (parent != null) {
			parent.onSelect();
		}
	}

	public int getContentHeight() {
		int line = getStyle().getFont(false).getHeight();
		if (lines == 1) {
			return line;
		}
		int height = HtmlRenderer.measure(content, getContentWidth(), getStyle());
		return lines > 1 ? Math.min(height, lines * line) : height;
	}

	public void paint(Graphics g, int x, int y, int w, int h) {
		// A single line is cut with "..." to the width and centred on x + w / 2.
		if (lines == 1) {
			BitmapFont font = getStyle().getFont(isSelected());
			font.drawString(g, font.truncate(content, w, "..."), x + w / 2, y, Graphics.TOP | Graphics.HCENTER);
		} else {
			// Text narrower than w is centred by shifting it right by half the spare width.
			int textWidth = Math.min(w, getStyle().getFont(isSelected()).getWidth(content));
			HtmlRenderer.draw(g, content, x + (w - textWidth) / 2, y, textWidth, h, getStyle(), isSelected());
		}
	}
}
