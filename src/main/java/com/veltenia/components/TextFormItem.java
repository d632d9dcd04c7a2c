package com.veltenia.components;

import com.veltenia.font.BitmapFont;
import com.veltenia.graphics.Clip;
import com.veltenia.util.ChangeListener;
import com.veltenia.util.ChangeSource;

import javax.microedition.lcdui.Graphics;

/**
 * A single-line text field with its label above it. Tells its listener when
 * the user has changed the text.
 */
public class TextFormItem extends EditableField implements ChangeSource {

	private ChangeListener listener;

	public void setListener(ChangeListener listener) {
		this.listener = listener;
	}

	protected void onTextChanged() {
		if (listener != null) {
			listener.onUpdate(this, getText());
		}
	}

	protected final int lineHeight() {
		return getStyle().getFont(false).getHeight();
	}

	public int getContentHeight() {
		// A label takes one extra line above the text.
		return getLabel().length() > 0 ? 2 * lineHeight() : lineHeight();
	}

	public void paint(Graphics g, int x, int y, int w, int h) {
		if (getLabel().length() > 0) {
			BitmapFont font = getStyle().getFont(false);
			font.drawString(g, font.truncate(getLabel(), w, "..."), x, y, Graphics.TOP | Graphics.LEFT);
			y += font.getHeight();
		}
		drawLine(g, x, y, w);
	}

	/** Draws the text on one line, shifted left so that the caret shows. */
	protected final void drawLine(Graphics g, int x, int y, int w) {
		BitmapFont font = getStyle().getFont(isSelected());
		String text = getDisplayText();
		// The caret position is clamped to the display text, so substring() stays in range.
		int caretX = font.getWidth(text.substring(0, Math.min(getCaretPosition(), text.length())));
		// E.g. caretX 130 and w 100 give shift 32, so the caret is drawn at x + 98, 2 px inside
		// the edge.
		int shift = Math.max(0, caretX - w + 2);
		// Each apply() must be matched by the restore() below, or the clip stack is left one
		// deeper.
		Clip.apply(g, x, y, w, font.getHeight());
		font.drawString(g, text, x - shift, y, Graphics.TOP | Graphics.LEFT);
		if (isFocused()) {
			g.drawLine(x + caretX - shift, y, x + caretX - shift, y + font.getHeight() - 1);
		}
		Clip.restore(g);
	}
}
