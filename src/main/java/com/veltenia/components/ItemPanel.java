package com.veltenia.components;

import com.veltenia.font.BitmapFont;
import com.veltenia.graphics.Decorator;
import com.veltenia.midlet.GameView;
import com.veltenia.panels.MenuPanel;
import com.veltenia.panels.Panel;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A combo box: a text field whose text is the query, and a list of rows for
 * it shown in the "comboBoxListPanel" menu when the field is fired. The
 * label is shown in the field while it is empty.
 */
public abstract class ItemPanel extends TextFormItem {

	/**
	 * -1 means no row is selected.
	 */
	private int selectedIndex = -1;

	/** Closes the combo box list if it is showing. */
	public static void hideMenu() {
		// This goes back whenever any MenuPanel is current, not only the combo box list.
		if (GameView.currentPanel instanceof MenuPanel) {
			Panel.midlet.getGameEngine().goBack();
		}
	}

	public abstract int getItemCount();

	public abstract Option getSelected();

	/** The row at index was chosen. */
	public abstract void onItemSelected(int index);

	/** Label of the soft key that calls onItemActivated(). */
	public abstract String getActionLabel();

	public abstract void onItemActivated();

	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public Object getState() {
		return new Integer(selectedIndex);
	}

	public void handleKey(int keyCode, int type) {
		// FIRE from key 5 goes to the field's own key handling. Other FIRE keys open the list.
		if (type == Canvas.FIRE && keyCode != Canvas.KEY_NUM5) {
			onSelect();
		} else {
			super.handleKey(keyCode, type);
		}
	}

	/** Opens the list over the panel (an overlay, so going back does not enter the panel anew). */
	protected void onSelect() {
		// The panel under this name must be a MenuPanel. owner is set before it is shown, so the
		// list knows its field.
		MenuPanel menu = (MenuPanel) Panel.midlet.getGameEngine().findPanel("comboBoxListPanel");
		menu.owner = this;
		onTextChanged(); // the list shows this field's rows, not those another field's filter set last
		Panel.midlet.getGameEngine().showWithoutPush("comboBoxListPanel", this);
	}

	/**
	 * One line only. The label is not drawn above the text as in TextFormItem.
	 */
	public int getContentHeight() {
		return lineHeight();
	}

	public void paint(Graphics g, int x, int y, int w, int h) {
		// The label stands in for the text only while the field is empty and not selected.
		if (getText().length() == 0 && !isSelected() && getLabel().length() > 0) {
			BitmapFont font = getStyle().getFont(false);
			font.drawString(g, font.truncate(getLabel(), w, "..."), x, y, Graphics.TOP | Graphics.LEFT);
		} else {
			drawLine(g, x, y, w);
		}
	}

	/**
	 * The order is list look, text, then the arrow on top. paintItems() and the arrow get the
	 * outer box, not the padded one.
	 */
	public void drawContent(Graphics g, int x, int y, int w, int h, Decorator decorator) {
		paintItems(g, x, y, w, h, decorator);
		super.drawContent(g, x, y, w, h, decorator);
		paint(g, x, y, w, h, decorator);
	}

	/** Paints under the text (the subclass adds the list's look). */
	public void paintItems(Graphics g, int x, int y, int w, int h, Decorator decorator) {
	}

	/** Paints over the field: a small arrow showing there is a list. */
	public void paint(Graphics g, int x, int y, int w, int h, Decorator decorator) {
		// E.g. lineHeight 15 gives size 5: a downward triangle 10 wide and 5 tall. Its right
		// corner sits at the right padding's inner edge.
		int size = lineHeight() / 3;
		int right = x + w - getPadding(Graphics.RIGHT) - size;
		int top = y + (h - size) / 2;
		g.fillTriangle(right - size, top, right + size, top, right, top + size);
	}
}
