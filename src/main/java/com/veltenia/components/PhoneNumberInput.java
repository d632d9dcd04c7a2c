package com.veltenia.components;

/** A labelled field for a phone number: digits, '*' gives '+'. */
public class PhoneNumberInput extends TextFormItem {

	public PhoneNumberInput() {
		reset();
	}

	public void reset() {
		super.reset();
		// The mode is set after super.reset(), so every reset keeps it.
		setInputMode(16);
		setText("");
	}
}
