package com.veltenia.panels;

import javax.microedition.lcdui.Graphics;

import com.veltenia.graphics.Style;

/**
 * The style of the screen behind the panels; subclasses may paint a
 * background behind each panel.
 */
public class RootPanel extends Style {

	public RootPanel(Style style) {
		super(style);
	}

	/** Paints the background of a panel's box; nothing by default. */
	public void paintPanelBackground(Graphics g, int x, int y, int width, int height) {
	}
}
