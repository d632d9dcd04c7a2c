package com.veltenia.components;

/** The button under the name TermsPanel loads by string. */
public class j extends ActionButton {

	public void setHeight(int layout) {
		setLayout(layout);
	}

	public void setSize(int width) {
		setWidth(width);
	}

	public void setSize(int sides, int value) {
		setSidePadding(sides, value);
	}

	public void setSpacing(int sides, int value) {
		setSidePadding(sides, value);
	}
}
