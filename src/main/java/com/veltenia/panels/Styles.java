package com.veltenia.panels;

import com.veltenia.graphics.Style;

/**
 * Holds the framework's shared styles.
 */
public final class Styles {

	/** The style every panel and component starts from; set when the MIDlet initialises. */
	public static Style defaultStyle;
}
