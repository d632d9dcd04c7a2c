/*
 * Base class for one cell of a list row: it holds padding, alignment, priority, size limits and an
 * optional theme, and turns the row's slot into the area its subclass paints. During layout the
 * row calls measure to learn how wide the cell wants to be within the space left. On each paint
 * the row calls draw, which records the slot, removes padding, places the cell's own width and
 * height inside the slot by the alignment flags, and passes the result to paint.
 */
package com.veltenia.components.list;

import com.veltenia.graphics.Style;
import com.veltenia.panels.Styles;

import javax.microedition.lcdui.Graphics;

/**
 * En enkelt del som er en del av en celle (ListRow)
 * 
 * Har lett for tre vanlige layouts:
 * - left, top, bottom, right
 * 
 * @see ListRow
 * @see ScrollableList
 */
public abstract class ListItem {

	protected int top, bottom, left, right;
	protected int alignment = Graphics.TOP | Graphics.LEFT;
	private int measuredSize;
	/**
	 * -1 means measure applies no upper bound.
	 */
	private int maxSize = -1;
	/**
	 * ListRow measures higher priorities first; a negative priority also changes how measure
	 * clips.
	 */
	protected int priority;

	protected int x;
	protected int y;
	protected int endX;
	protected int endY;

	protected ListRow row;

	private int minSize;
	private Style theme;
	
	public final void setRow(ListRow row) {
		this.row = row;
	}
	public void activate(){}

	public final void draw(ListRow row, Graphics g, boolean active, int x, int w, int y, int h, int index) {
		this.x = x;
		this.y = y;
		// x, y, endX and endY keep the whole slot before padding and alignment change the local
		// copies.
		endX = x + w;
		endY = y + h;
		x += left;
		w -= left + right;
		y += top;
		h -= bottom + top;
		
		// Alignment only moves the cell when the padded area is larger than it; with the default
		// TOP | LEFT nothing moves.
		if(h > getHeight()) {
			if((alignment & Graphics.BOTTOM) == Graphics.BOTTOM) {
				y += h - getHeight();
				h -= h - getHeight();
			} else if((alignment & Graphics.VCENTER) == Graphics.VCENTER) {
				y += (h - getHeight()) / 2;
				h -= (h - getHeight()) / 2;
			}
		}
		
		// Example: w 100, left and right 5, width 20. Padding leaves 90; RIGHT adds 70 to x and
		// leaves w at 20; HCENTER adds 35 to x and leaves w at 55.
		if(w > getWidth()) {
			if((alignment & Graphics.RIGHT) == Graphics.RIGHT) {
				x += w - getWidth();
				w -= w - getWidth();
			} else if((alignment & Graphics.HCENTER) == Graphics.HCENTER){
				x += (w - getWidth()) / 2;
				w -= (w - getWidth()) / 2;
			}
		}
		
		paint(row, g, active, x, w, y, h);
	}

	/**
	 * @return Height of item
	 */
	protected abstract int getHeight();

	/**
	 * @return Width of item
	 */
	protected abstract int getWidth();
	public abstract void paint(ListRow row, Graphics g, boolean active, int x, int w, int y, int h);

	/**
	 * Wanted width is the cell's own width plus horizontal padding, raised to minSize and capped
	 * by maxSize when that is not -1. With negative priority the cell is all or nothing, getting 0
	 * when it does not fit; otherwise it is clipped to space. Example: width 30, padding 4 and 4,
	 * space 20 gives 20 at priority 0 and 0 at priority -1. The result is kept for
	 * getMeasuredSize.
	 */
	public int measure(ListRow row, int space) {
		measuredSize = getWidth() + left + right;
		measuredSize = Math.max(measuredSize, getMinSize());
		
		if(getMaxSize() != -1) {
			measuredSize = Math.min(measuredSize, getMaxSize());
		}
		
		if(getPriority() < 0) {
			if(measuredSize > space) {
				measuredSize = 0;
			}
		} else {
			measuredSize = Math.min(measuredSize, space);
		}
		
		return measuredSize;
	}

	public final int getMeasuredSize() {
		return measuredSize;
	}

	public final int getTotalHeight() {
		return getHeight() + bottom + top;
	}

	public final void setPadding(int top, int bottom, int left, int right) {
		this.top = top;
		this.bottom = bottom;
		this.left = left;
		this.right = right;
	}
	
	/**
	 * side is one of the Graphics anchor constants; any other value gives 0.
	 */
	public final int getPadding(int side) {
		switch(side) {
		case Graphics.LEFT:
			return left;
		case Graphics.RIGHT:
			return right;
		case Graphics.TOP:
			return top;
		case Graphics.BOTTOM:
			return bottom;
		}
		
		return 0;
	}

	public final void setAlignment(int alignments) {
		this.alignment = alignments;
	}

	public final int getPriority() {
		return priority;
	}
	
	public final void setPriority(int priority) {
		this.priority = priority;
	}
	
	public void onBlur(){}
	public void onFocus(){}

	/**
	 * Falls back to the shared default style when no theme was set.
	 */
	public final Style getTheme() {
		if(theme == null) return Styles.defaultStyle;
		return theme;
	}
	
	public final void setTheme(Style theme) {
		this.theme = theme;
	}

	public final int getMinSize() {
		return minSize;
	}

	public final int getMaxSize() {
		return maxSize;
	}
}
