package com.veltenia.panels;

import com.veltenia.midlet.GekkoMIDlet;

/**
 * The framework's main panel, painted with the root panel style.
 */
public class GamePanel extends Panel {

	public GamePanel(GekkoMIDlet midlet, RootPanel rootPanel) {
		super(midlet);
		setEntries(new String[] {"gekkoGamePanel"});
		setStyle(rootPanel);
	}
}
