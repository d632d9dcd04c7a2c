package com.veltenia.graphics;

import javax.microedition.lcdui.Graphics;

/**
 * Base class of the images the framework paints.
 */
public abstract class Drawable implements Sprite {

	public abstract void paint(Graphics g, int x, int y, int anchor);
}
