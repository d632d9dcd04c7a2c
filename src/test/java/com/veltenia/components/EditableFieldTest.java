package com.veltenia.components;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EditableFieldTest {

	private static void press(EditableField field, int key) {
		// Action 0: the field acts on the key code alone.
		field.handleKey(key, 0);
	}

	@Test
	public void multiTapCaseToggleAndDelete() {
		TextFormItem field = new TextFormItem();
		press(field, '4');
		press(field, '4'); // second tap on the same key: g -> h
		press(field, '3'); // another key starts a new letter
		press(field, '3');
		press(field, '#'); // next letter upper case
		press(field, '5');
		press(field, '5');
		press(field, '5');
		// Taps 4,4 give h, 3,3 give e, and # then 5,5,5 give L.
		assertEquals("heL", field.getText());
		// Key code -8 removes the last letter.
		press(field, -8);
		assertEquals("he", field.getText());
		press(field, '5'); // after the case-toggled letter, lower case again
		assertEquals("hej", field.getText());
	}

	@Test
	public void numericModeTakesDigitsOnly() {
		PhoneNumberInput input = new PhoneNumberInput();
		press(input, '*');
		press(input, '4');
		press(input, '4');
		press(input, '#');
		// The * key gives +, and # adds nothing in numeric mode.
		assertEquals("+44", input.getText());
	}

	@Test
	public void anEmptyMaskLeavesTheTextAsItIs() {
		assertEquals("1234", new InputMask("", new String[] { "DD" }).format("1234"));
	}

	@Test
	public void theComboTextRowTakesTextBeforeItsPanel() {
		ContentItem row = new ContentItem();
		row.setText("Tampere");
		assertEquals("Tampere", row.getText());
	}
}
