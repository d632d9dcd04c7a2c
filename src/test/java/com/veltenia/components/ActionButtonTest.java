package com.veltenia.components;

import static org.junit.Assert.assertEquals;

import com.veltenia.panels.Panel;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ActionButtonTest {

	static class Screen extends Panel {
		Component selected;

		Screen() {
			super(null);
		}

		public void onSelect() {
			selected = getFocused();
		}
	}

	@Test
	public void fireOnTheFocusedButtonSelects() {
		Screen panel = new Screen();
		ActionButton button = (ActionButton) panel.createComponent(ActionButton.class, null);
		panel.setFocus(button);
		// The key goes to the button, not the panel; the button calls its panel's onSelect() while
		// it has the focus.
		button.handleKey(Canvas.KEY_NUM5, Canvas.FIRE);
		assertEquals(button, panel.selected);
	}
}
