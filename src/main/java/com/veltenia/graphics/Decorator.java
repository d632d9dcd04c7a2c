package com.veltenia.graphics;

/**
 * The area of one painted frame, handed to the paint code. GameView keeps two
 * and swaps them every frame.
 */
public final class Decorator extends Rect {

	public Decorator(int x, int y, int width, int height) {
		super(x, y, width, height);
	}

	/**
	 * Changes this object in place, so anyone holding it sees the new bounds.
	 */
	public final void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
