package com.veltenia.graphics;

import com.veltenia.components.Component;
import com.veltenia.font.BitmapFont;
import com.veltenia.font.FontFactory;

import javax.microedition.lcdui.Graphics;

public class Style {
	private int normalLeft = 0;
	private int focusedLeft = 0;
	private int normalTop;
	private int focusedTop;
	private int contentLeft = 0;
	private int contentTop = 0;
	private int contentWidth;
	private int contentHeight;

	private int normalRight = 0;
	private int focusedRight = 0;
	private int normalBottom = 0;
	private int focusedBottom = 0;
	private int margin = 0;
	private int lineSpacing = 0;
	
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
	private BitmapFont normalHeightFont;
	private BitmapFont focusedHeightFont;
	private BitmapFont lineSpacingFont;
	private BitmapFont normalWidthFont;
	private BitmapFont focusedWidthFont;
	
	private int minWidth = 0;
	private int minHeight = 0;
	private int maxWidth = -1;
	private int maxHeight = -1;

	public Style() {
	}
	
	public Style(Style style) {
		
		normalLeft = style.normalLeft;
		focusedLeft = style.focusedLeft;
		normalTop = style.normalTop;
		focusedTop = style.focusedTop;
		contentLeft = style.contentLeft;
		contentTop = style.contentTop;
		contentWidth = style.contentWidth;
		contentHeight = style.contentHeight;
		normalRight = style.normalRight;
		focusedRight = style.focusedRight;
		normalBottom = style.normalBottom;
		focusedBottom = style.focusedBottom;
		margin = style.margin;
		lineSpacing = style.lineSpacing;
		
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

	public final int getFontHeight() {
		updateFonts();

		return normalHeightFont.getHeight();
	}

	public final void setFontSize(int fontSize) {
		if (fontSize != this.fontSize) {
			// unload
			normalWidthFont = null;
			focusedWidthFont = null;
			normalHeightFont = null;
			focusedHeightFont = null;
			lineSpacingFont = null;

			this.fontSize = fontSize;
		}
	}

	public final void updateFonts() {
		if (normalWidthFont == null) {
			normalWidthFont = fontFactory.create(fontSize, contentLeft, contentWidth);
		}
		if (focusedWidthFont == null) {
			focusedWidthFont = fontFactory.create(fontSize, contentTop, contentHeight);
		}
		if (normalHeightFont == null) {
			normalHeightFont = fontFactory.create(fontSize, normalLeft, normalTop);
		}
		if (focusedHeightFont == null) {
			focusedHeightFont = fontFactory.create(fontSize, focusedLeft, focusedTop);
		}
		if (lineSpacingFont == null) {
			lineSpacingFont = fontFactory.create(fontSize, lineSpacing, focusedTop);
		}
	}

	public final void setOffsets(final int focusedLeftOffset, final int focusedTopOffset, final int normalLeftOffset,
			final int normalTopOffset) {
		this.normalLeft = normalLeftOffset;
		this.focusedLeft = focusedLeftOffset;

		this.focusedTop = focusedTopOffset;
		this.normalTop = normalTopOffset;

		this.normalHeightFont = null;
		this.focusedHeightFont = null;
	}

	public final int getLeftOffset(boolean focused) {
		if (focused) {
			return focusedLeft;
		}
		return normalLeft;
	}

	public final void setRightOffsets(int focusedRightOffset, int normalRightOffset) {
		this.normalRight = normalRightOffset;
		this.focusedRight = focusedRightOffset;
	}

	public final int getRightOffset(boolean focused) {
		if (focused) {
			return focusedRight;
		}
		return normalRight;
	}

	public final void setBottomOffsets(int focusedBottomOffset, int normalBottomOffset) {
		this.normalBottom = normalBottomOffset;
		this.focusedBottom = focusedBottomOffset;
	}

	public final int getBottomOffset(boolean focused) {
		if (focused) {
			return focusedBottom;
		}
		return normalBottom;
	}

	public final void setContentBounds(int contentTop, int contentHeight, int contentLeft, int contentWidth) {
		this.contentLeft = contentLeft;
		this.contentWidth = contentWidth;
		this.contentTop = contentTop;
		this.contentHeight = contentHeight;

		normalWidthFont = null;
		focusedWidthFont = null;
	}

	public final void setMargin(int margin) {
		this.margin = margin;
	}

	public final void setLineSpacing(int lineSpacing) {
		this.lineSpacingFont = null;
		this.lineSpacing = lineSpacing;
	}

	public final BitmapFont getHeightFont(boolean focused) {
		updateFonts();
		if (focused) {
			return focusedHeightFont;
		}
		return normalHeightFont;
	}

	public final BitmapFont getWidthFont(boolean focused) {
		updateFonts();
		if (focused) {
			return focusedWidthFont;
		}
		return normalWidthFont;
	}

	public final BitmapFont createFont(int widthOffset, int heightOffset) {
		return fontFactory.create(fontSize, widthOffset, heightOffset);
	}
	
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
	
	public void paintBackground(Graphics g, int x, int y, int width, int height, boolean focused, Decorator decorator, Component component) {
		int color;
		
		// paint the background color, if one is set
		if ((color = getRightOffset(focused)) != 0) {
			g.setColor(color);
			g.fillRect(x, y, width, height);
		}	
	}
	
	public final void paintBorder(Graphics g, int x, int y, int width, int height, boolean focused) {
		int color;
		
		if ((color = getBottomOffset(focused)) != 0) {
			g.setColor(color);
			g.drawRect(x, y, (width - 1), (height - 1));
		}	
	}
	
	public static Rect fillWhite(Graphics g, int x, int y, int width, int height) {
		g.setColor(0xFFFFFF);
		g.fillRect(x, y, width, height);
		
		return new Rect(x, y, width, height);
	}
	
	public static void fillBlack(Graphics g, int x, int y, int width, int height) {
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
	
	public static Style getDefault() { return com.veltenia.panels.Styles.defaultStyle; }
	public final void setHighlightColors(int focusedColor, int focusedStyle, int color, int style) { setOffsets(focusedColor, focusedStyle, color, style); }
	public final void setFillColor(int focused, int normal) { setRightOffsets(focused, normal); }
	public final void setBarColors(int focused, int normal) { setBottomOffsets(focused, normal); }
	public final void setBorderColors(int focusedColor, int focusedStyle, int color, int style) { setContentBounds(focusedColor, focusedStyle, color, style); }
	public final void setTextColor(int color) { setLineSpacing(color); }
	public final void setBackgroundColor(int color) { setMargin(color); }
	public final void setFontSet(FontFactory fontSet) { setFontFactory(fontSet); }
	public int getPadding() { return getPadding(Graphics.LEFT); }
	public final int getUnitSize() { return getFontHeight(); }
	public final int getSpacing() { return getFontHeight(); }
}
