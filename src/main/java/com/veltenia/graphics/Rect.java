/*
 * A mutable rectangle: the fields are protected so subclasses can move or resize it, while other
 * code only reads them through the final getters.
 */
package com.veltenia.graphics;

/**
 * A rectangle: position and size.
 */
public class Rect {

	protected int x;
	protected int y;
	protected int width;
	protected int height;

	public Rect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}
}
