/*
 * Holds a component's look: highlight, border, bar, fill and text colours with font styles,
 * padding and border widths per side, and size limits. Fonts are built lazily by updateFonts
 * through the font factory and cached. Each setter that changes a font input drops only the cached
 * fonts built from it, so the next font getter rebuilds them. A font factory has to be set before
 * any font getter runs. The paint helpers draw the fill colour and a bar-coloured outline, each
 * skipped when its colour is 0.
 */
package com.veltenia.graphics;

import com.veltenia.components.Component;
import com.veltenia.font.BitmapFont;
import com.veltenia.font.FontFactory;

import javax.microedition.lcdui.Graphics;

public class Style {
	private int normalColor = 0;
	private int focusedColor = 0;
	private int normalStyle;
	private int focusedStyle;
	private int borderColor = 0;
	private int focusedBorderColor = 0;
	private int borderStyle;
	private int focusedBorderStyle;

	private int normalFill = 0;
	private int focusedFill = 0;
	private int normalBar = 0;
	private int focusedBar = 0;
	private int backgroundColor = 0;
	private int textColor = 0;
	
	/**
	 * Defaults give two pixels of padding on every side and a two-pixel border only at the bottom.
	 */
	private int paddingLeft = 2;
	private int paddingRight = 2;
	private int paddingTop = 2;
	private int paddingBottom = 2;
	private int borderTop = 0;
	private int borderRight = 0;
	private int borderBottom = 2;
	private int borderLeft = 0;

	private int fontSize;
	private FontFactory fontFactory;
	private BitmapFont normalFont;
	private BitmapFont focusedFont;
	private BitmapFont textFont;
	private BitmapFont normalBorderFont;
	private BitmapFont focusedBorderFont;
	
	private int minWidth = 0;
	private int minHeight = 0;
	/**
	 * A negative maximum means no limit; the getters turn it into Integer.MAX_VALUE.
	 */
	private int maxWidth = -1;
	private int maxHeight = -1;

	public Style() {
	}
	
	/**
	 * Copies every setting and shares the same font factory but leaves the cached fonts null, so
	 * the copy builds its own fonts on first use.
	 */
	public Style(Style style) {
		
		normalColor = style.normalColor;
		focusedColor = style.focusedColor;
		normalStyle = style.normalStyle;
		focusedStyle = style.focusedStyle;
		borderColor = style.borderColor;
		focusedBorderColor = style.focusedBorderColor;
		borderStyle = style.borderStyle;
		focusedBorderStyle = style.focusedBorderStyle;
		normalFill = style.normalFill;
		focusedFill = style.focusedFill;
		normalBar = style.normalBar;
		focusedBar = style.focusedBar;
		backgroundColor = style.backgroundColor;
		textColor = style.textColor;
		
		fontSize = style.fontSize;
		fontFactory = style.fontFactory;
		
		paddingLeft = style.paddingLeft;
		paddingBottom = style.paddingBottom;
		paddingTop = style.paddingTop;
		paddingRight = style.paddingRight;
		
		borderTop = style.borderTop;
		borderRight = style.borderRight;
		borderBottom = style.borderBottom;
		borderLeft = style.borderLeft;
		
		minWidth = style.minWidth;
		minHeight = style.minHeight;
		maxWidth = style.maxWidth;
		maxHeight = style.maxHeight;
	}

	public final void setFontFactory(FontFactory fontFactory) {
		this.fontFactory = fontFactory;
	}

	/**
	 * Builds any missing fonts first, then reports the normal font's height.
	 */
	public final int getFontHeight() {
		updateFonts();

		return normalFont.getHeight();
	}

	/**
	 * A new size drops all five cached fonts because each was built at the old size; repeating the
	 * current size keeps them.
	 */
	public final void setFontSize(int fontSize) {
		if (fontSize != this.fontSize) {
			// unload
			normalBorderFont = null;
			focusedBorderFont = null;
			normalFont = null;
			focusedFont = null;
			textFont = null;

			this.fontSize = fontSize;
		}
	}

	/**
	 * Creates only the fonts that are still null; textFont combines textColor with focusedStyle.
	 */
	public final void updateFonts() {
		if (normalBorderFont == null) {
			normalBorderFont = fontFactory.create(fontSize, borderColor, borderStyle);
		}
		if (focusedBorderFont == null) {
			focusedBorderFont = fontFactory.create(fontSize, focusedBorderColor, focusedBorderStyle);
		}
		if (normalFont == null) {
			normalFont = fontFactory.create(fontSize, normalColor, normalStyle);
		}
		if (focusedFont == null) {
			focusedFont = fontFactory.create(fontSize, focusedColor, focusedStyle);
		}
		if (textFont == null) {
			textFont = fontFactory.create(fontSize, textColor, focusedStyle);
		}
	}

	/**
	 * Focused values come first in the argument order. Only the normal and focused fonts are
	 * dropped; border and text fonts keep theirs.
	 */
	public final void setHighlightColors(final int focusedColor, final int focusedStyle, final int color,
			final int style) {
		this.normalColor = color;
		this.focusedColor = focusedColor;

		this.focusedStyle = focusedStyle;
		this.normalStyle = style;

		this.normalFont = null;
		this.focusedFont = null;
	}

	public final int getHighlightColor(boolean focused) {
		if (focused) {
			return focusedColor;
		}
		return normalColor;
	}

	public final void setFillColor(int focused, int normal) {
		this.normalFill = normal;
		this.focusedFill = focused;
	}

	public final int getFillColor(boolean focused) {
		if (focused) {
			return focusedFill;
		}
		return normalFill;
	}

	public final void setBarColors(int focused, int normal) {
		this.normalBar = normal;
		this.focusedBar = focused;
	}

	public final int getBarColor(boolean focused) {
		if (focused) {
			return focusedBar;
		}
		return normalBar;
	}

	public final void setBorderColors(int focusedBorderColor, int focusedBorderStyle, int borderColor, int borderStyle) {
		this.borderColor = borderColor;
		this.borderStyle = borderStyle;
		this.focusedBorderColor = focusedBorderColor;
		this.focusedBorderStyle = focusedBorderStyle;

		normalBorderFont = null;
		focusedBorderFont = null;
	}

	public final void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public final void setTextColor(int textColor) {
		this.textFont = null;
		this.textColor = textColor;
	}

	public final BitmapFont getFont(boolean focused) {
		updateFonts();
		if (focused) {
			return focusedFont;
		}
		return normalFont;
	}

	public final BitmapFont getBorderFont(boolean focused) {
		updateFonts();
		if (focused) {
			return focusedBorderFont;
		}
		return normalBorderFont;
	}

	/**
	 * Builds a new font at the current size and does not cache it.
	 */
	public final BitmapFont createFont(int color, int style) {
		return fontFactory.create(fontSize, color, style);
	}
	
	/**
	 * Expects exactly one of the four Graphics side constants; a combination such as TOP | LEFT
	 * throws.
	 */
	public int getPadding(int position) {
		switch (position) {
		case Graphics.TOP:
			return paddingTop;
		case Graphics.RIGHT:
			return paddingRight;
		case Graphics.BOTTOM:
			return paddingBottom;
		case Graphics.LEFT:
			return paddingLeft;
		default:
			throw new IllegalArgumentException("Must be one of Graphics.TOP, RIGHT, BOTTOM, LEFT");
		}
	}
	
	public int getBorder(int position) {
		switch (position) {
		case Graphics.TOP:
			return borderTop;
		case Graphics.RIGHT:
			return borderRight;
		case Graphics.BOTTOM:
			return borderBottom;
		case Graphics.LEFT:
			return borderLeft;
		default:
			throw new IllegalArgumentException("Must be one of Graphics.TOP, RIGHT, BOTTOM, LEFT");
		}
	}
	
	public final void setPadding(int top, int right, int bottom, int left) {
		paddingTop = top;
		paddingRight = right;
		paddingBottom = bottom;
		paddingLeft = left;
	}
	
	public final void setBorder(int top, int right, int bottom, int left) {
		borderTop = top;
		borderRight = right;
		borderBottom = bottom;
		borderLeft = left;
	}
	
	/**
	 * Direction is a bit mask, so one call can set several sides: Graphics.TOP | Graphics.BOTTOM
	 * with 4 sets both to 4. If none of the four side bits is present, for example HCENTER alone,
	 * nothing changes and an IllegalArgumentException is thrown.
	 */
	public final void setPaddingFor(int direction, int amount) {
		boolean set = false;
		
		if ((direction & Graphics.BOTTOM) == Graphics.BOTTOM) {
			set = true;
			paddingBottom = amount;
		}
		
		if ((direction & Graphics.LEFT) == Graphics.LEFT) {
			set = true;
			paddingLeft = amount;
		}
		
		if ((direction & Graphics.TOP) == Graphics.TOP) {
			set = true;
			paddingTop = amount;
		}
		
		if ((direction & Graphics.RIGHT) == Graphics.RIGHT) {
			set = true;
			paddingRight = amount;
		}
		
		if (!set) {
			throw new IllegalArgumentException("Direction must a combination of Graphics.TOP, RIGHT, BOTTOM, LEFT");
		}
	}
	
	/**
	 * Same bit-mask handling as setPaddingFor, applied to the border widths.
	 */
	public final void setBorderFor(int direction, int amount) {
		boolean set = false;
		
		if ((direction & Graphics.BOTTOM) == Graphics.BOTTOM) {
			set = true;
			borderBottom = amount;
		}
		
		if ((direction & Graphics.LEFT) == Graphics.LEFT) {
			set = true;
			borderLeft = amount;
		}
		
		if ((direction & Graphics.TOP) == Graphics.TOP) {
			set = true;
			borderTop = amount;
		}
		
		if ((direction & Graphics.RIGHT) == Graphics.RIGHT) {
			set = true;
			borderRight = amount;
		}
		
		if (!set) {
			throw new IllegalArgumentException("Direction must a combination of Graphics.TOP, RIGHT, BOTTOM, LEFT");
		}
	}
	
	/**
	 * A fill value of 0 counts as no fill, so nothing is drawn for it.
	 */
	public void paintBackground(Graphics g, int x, int y, int width, int height, boolean focused, Decorator decorator, Component component) {
		int color;
		
		// paint the background color, if one is set
		if ((color = getFillColor(focused)) != 0) {
			g.setColor(color);
			g.fillRect(x, y, width, height);
		}	
	}
	
	/**
	 * drawRect covers width + 1 by height + 1 pixels, so one is taken off each to keep the outline
	 * inside the box; a bar colour of 0 skips drawing.
	 */
	public final void paintBorder(Graphics g, int x, int y, int width, int height, boolean focused) {
		int color;
		
		if ((color = getBarColor(focused)) != 0) {
			g.setColor(color);
			g.drawRect(x, y, (width - 1), (height - 1));
		}	
	}
	
	/**
	 * Returns a Rect of the same area that was filled.
	 */
	public static Rect fillWhite(Graphics g, int x, int y, int width, int height) {
		g.setColor(0xFFFFFF);
		g.fillRect(x, y, width, height);
		
		return new Rect(x, y, width, height);
	}
	
	public static void fillBlack(Graphics g, int x, int y, int width, int height) {
		// Graphics.setColor uses only the low 24 bits, all zero here, so this paints black.
		g.setColor(0xFF000000);
		g.fillRect(x, y, width, height);
	}
	
	public final int getMinHeight() {
		return minHeight;
	}

	public int getMinWidth() {
		return minWidth;
	}

	public final int getMaxHeight() {
		if (maxHeight > -1) { return maxHeight; } 
		return Integer.MAX_VALUE;
	}

	public final int getMaxWidth() {
		if (maxWidth > -1) { return maxWidth; }
		return Integer.MAX_VALUE;
	}
	
	/**
	 * Returns the left padding only.
	 */
	public int getPadding() { return getPadding(Graphics.LEFT); }
}
