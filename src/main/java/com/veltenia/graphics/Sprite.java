package com.veltenia.graphics;

import javax.microedition.lcdui.Graphics;

/**
 * Something that paints itself at an anchor point.
 */
public interface Sprite {

	void paint(Graphics g, int x, int y, int anchor);
}
