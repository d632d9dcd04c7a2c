package com.veltenia.components.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.veltenia.graphics.Style;
import com.veltenia.midlet.GekkoMIDlet;
import com.veltenia.panels.Panel;
import com.veltenia.panels.Styles;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class ScrollableListTest {

	/** A panel showing 30 pixels of content from the scroll position. */
	static class Viewport extends Panel {
		int scroll;
		/**
		 * The direction the list handed the focus on in; 0 while it has not.
		 */
		int movedFocus;

		Viewport() {
			super(null);
		}

		public int getTop() {
			return scroll;
		}

		public int getBottom() {
			return scroll + 30;
		}

		public int getSize() {
			return 30;
		}

		public void scroll(int delta) {
			scroll += delta;
		}

		public void moveFocus(int direction) {
			movedFocus = direction;
		}
	}

	private static ListRow row() {
		return new ListRow(new ListItem[] { new ListItem() {
			protected int getHeight() {
				return 10;
			}

			protected int getWidth() {
				return 10;
			}

			public void paint(ListRow row, Graphics g, boolean active, int x, int w, int y, int h) {
			}
		} });
	}

	@Test
	public void downMovesTheFocusScrollsAndLeavesAtTheEnd() {
		// The default style is static, so each test sets a fresh one.
		Styles.defaultStyle = new Style();
		GekkoMIDlet.setLineHeight(20);
		Viewport panel = new Viewport();
		ScrollableList list = new ScrollableList();
		list.setParent(panel);
		list.setPadding(0, 0, 0, 0);
		list.setItems(new ListRow[] { row(), row(), row(), row(), row() });
		list.layout(0, 0, 100);
		// Shows the list with the first row selected.
		list.onShow(0);

		list.handleKey(0, Canvas.DOWN);
		assertEquals(1, list.getSelectedIndex());
		// Rows are 10 pixels high: the row after row 1 ends at 30, the view's bottom, so nothing
		// scrolls.
		assertEquals(0, panel.scroll);
		list.handleKey(0, Canvas.DOWN);
		assertEquals(2, list.getSelectedIndex());
		assertEquals(10, panel.scroll); // the next row comes into view
		list.handleKey(0, Canvas.DOWN);
		list.handleKey(0, Canvas.DOWN);
		assertEquals(4, list.getSelectedIndex());
		// On the last row the focus has not yet left the list.
		assertEquals(0, panel.movedFocus);
		list.handleKey(0, Canvas.DOWN);
		assertEquals(Canvas.DOWN, panel.movedFocus); // past the last row
	}

	@Test
	public void insertingARowAboveKeepsTheChosenRow() {
		Styles.defaultStyle = new Style();
		ScrollableList list = new ScrollableList();
		list.setParent(new Viewport());
		ListRow first = row();
		list.setItems(new ListRow[] { first, row() });
		list.insertItem(row(), 0); // as ResultsPanel puts "previous page" above a page's rows
		assertSame(first, list.getSelectedItem());
		// The index follows the chosen row down by one.
		assertEquals(1, list.getSelectedIndex());
	}
}
