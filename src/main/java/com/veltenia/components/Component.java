package com.veltenia.components;

import com.veltenia.graphics.Decorator;
import com.veltenia.graphics.Rect;
import com.veltenia.graphics.Style;
import com.veltenia.midlet.GekkoMIDlet;
import com.veltenia.panels.Panel;
import com.veltenia.panels.Styles;
import com.veltenia.util.Observable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A widget inside a Panel. Box model: margin, then the style's background and
 * padding, then the content. Coordinates are the panel's content coordinates.
 *
 * The panel attaches a component with setParent(this), lays it out with
 * layout(x, y, width) (returns the height taken, margins included, 0 if
 * hidden), paints it with draw(g, decorator), and gives it keys with
 * handleKey(keyCode, action) while it has the focus. Shown/hidden with
 * onShow(int state) / onHide(). Focus: canFocus(), canMove(dir) (may the focus
 * enter going dir), selectEdge(dir) when it enters, deselect() when it leaves;
 * a component that cannot use UP/DOWN calls parent.moveFocus(dir). Fire calls
 * onSelect(); buttons forward it to the panel's onSelect().
 */
public abstract class Component extends Observable {

	/** Text or HTML shown by the component. */
	protected String content = "";

	/** Text the component starts with after reset(). */
	protected String initialText = "";

	protected boolean selectable = true;
	protected boolean visible = true;
	protected boolean ready = false;

	/** The panel holding this component. */
	public Panel parent;

	private Style style;
	private String label;
	private int x, y, width, height;
	private int fixedWidth = -1;
	private int layout = 0;
	private final int[] margins = new int[4];
	/**
	 * A -1 entry means this side has no own padding, so getPadding() falls back to the style.
	 */
	private final int[] paddings = { -1, -1, -1, -1 };
	private boolean selected = false;
	private boolean shown = false;
	private boolean laidOut = false;

	public Component() {
	}

	/**
	 * Keeps the parent, style and shown state. It clears laidOut but does not invalidate the
	 * parent the way the setters do.
	 */
	public void reset() {
		content = initialText;
		selectable = true;
		visible = true;
		selected = false;
		label = null;
		fixedWidth = -1;
		layout = 0;
		for (int i = 0; i < 4; i++) {
			margins[i] = 0;
			paddings[i] = -1;
		}
		laidOut = false;
	}

	/* ---- container ---- */

	public void setParent(Panel panel) {
		parent = panel;
	}

	/** Places the component at (x, y) in a row of the given width. */
	public int layout(int x, int y, int availableWidth) {
		// A hidden component takes no room and is marked as not laid out.
		if (!visible) {
			laidOut = false;
			return 0;
		}
		// margins[3] is left and margins[1] is right. E.g. width 240, left 4, right 6 gives outer
		// 230. With fixedWidth 100 and RIGHT, left is x + 4 + 130.
		int outer = availableWidth - margins[3] - margins[1];
		int w = fixedWidth > 0 ? Math.min(fixedWidth, outer) : outer;
		int left = x + margins[3];
		if ((layout & Graphics.RIGHT) != 0) {
			left += outer - w;
		} else if ((layout & Graphics.HCENTER) != 0) {
			left += (outer - w) / 2;
		}
		this.x = left;
		this.y = y + margins[0];
		// The width may grow past outer up to getMinWidth().
		this.width = Math.max(w, getMinWidth());
		// The width is set before getMinHeight(), because the content height is measured through
		// getContentWidth() at this width.
		laidOut = true;
		this.height = getMinHeight();
		return margins[0] + height + margins[2];
	}

	/**
	 * This only marks the component. The panel does the new layout after invalidate().
	 */
	public void relayout() {
		laidOut = false;
		if (parent != null) {
			parent.invalidate();
		}
	}

	public boolean isLaidOut() {
		return laidOut;
	}

	public void repaint() {
		GekkoMIDlet.repaintCurrent();
	}

	public void refresh() {
		relayout();
		repaint();
	}

	/** Tells the observers (e.g. a map listener) about an event. */
	public void notifyChange(String event) {
		setChanged();
		notifyObservers(event);
	}

	/* ---- lifecycle ---- */

	public void onShow() {
	}

	public void onShow(int state) {
		shown = true;
		onShow();
	}

	public void onHide() {
		shown = false;
	}

	/**
	 * True only while onShow() has run without a later onHide(), and the component is visible.
	 */
	public boolean isShown() {
		return shown && visible;
	}

	/* ---- focus ---- */

	public boolean canFocus() {
		return selectable && visible;
	}

	public boolean isSelected() {
		return selected;
	}

	/** Called by the panel when the focus enters from the given direction. */
	public void selectEdge(int direction) {
		selected = true;
	}

	public void deselect() {
		selected = false;
	}

	/** Whether the focus can move into this component going this way. */
	public boolean canMove(int direction) {
		return true;
	}

	public void selectAt(int x, int y) {
		selected = true;
	}

	/* ---- keys ---- */

	/** Default keys: up/down move the focus on, fire selects. */
	public void handleKey(int keyCode, int action) {
		// With no parent, UP and DOWN are dropped. Keys other than UP, DOWN and FIRE are ignored
		// here.
		if (action == Canvas.UP || action == Canvas.DOWN) {
			if (parent != null) {
				parent.moveFocus(action);
			}
		} else if (action == Canvas.FIRE) {
			onSelect();
		}
	}

	/** Fire on the focused component. */
	protected void onSelect() {
	}

	/* ---- painting ---- */

	public final void draw(Graphics g, Decorator decorator) {
		// A border is painted after the content, so it draws over it. A hidden component paints
		// nothing. Subclasses override the three steps, not draw().
		if (visible) {
			paintBackground(g, x, y, width, height, decorator);
			drawContent(g, x, y, width, height, decorator);
			paintForeground(g, x, y, width, height, decorator);
		}
	}

	public void paintBackground(Graphics g, int x, int y, int w, int h, Decorator decorator) {
		getStyle().paintBackground(g, x, y, w, h, isSelected(), decorator, this);
	}

	/**
	 * The content box is the box less the padding. It can get a negative size if the padding
	 * exceeds the box.
	 */
	public void drawContent(Graphics g, int x, int y, int w, int h, Decorator decorator) {
		int left = getPadding(Graphics.LEFT);
		int top = getPadding(Graphics.TOP);
		paint(g, x + left, y + top, w - left - getPadding(Graphics.RIGHT),
				h - top - getPadding(Graphics.BOTTOM));
	}

	public void paintForeground(Graphics g, int x, int y, int w, int h, Decorator decorator) {
		getStyle().paintBorder(g, x, y, w, h, isSelected());
	}

	/** Paints the content inside the padding. */
	public void paint(Graphics g, int x, int y, int w, int h) {
	}

	/* ---- sizes ---- */

	public int getMinWidth() {
		// A fixed width wins over the style's minimum width.
		return fixedWidth > 0 ? fixedWidth : getStyle().getMinWidth();
	}

	public int getMinHeight() {
		// E.g. style minimum 20, content 12, padding 3 and 3 gives 20. Content 30 gives 36.
		return Math.max(getStyle().getMinHeight(), getContentHeight()
				+ getPadding(Graphics.TOP) + getPadding(Graphics.BOTTOM));
	}

	/** Content height for the content width. */
	public int getContentHeight() {
		return 0;
	}

	public int getContentWidth() {
		// Before the first layout the width is 0, so the parent's content width is used. With no
		// parent, the padding is taken from 0.
		int w = width > 0 ? width : (parent != null ? parent.getContentWidth() : 0);
		return w - getPadding(Graphics.LEFT) - getPadding(Graphics.RIGHT);
	}

	public int getViewWidth() {
		return getContentWidth();
	}

	/** Distance from this component's top to the content end. */
	public int getContentOffset() {
		return getPadding(Graphics.TOP) + getContentHeight();
	}

	/** Top of this component in the panel's content coordinates. */
	public int getScrollOffset() {
		return y;
	}

	public int getScrollPosition() {
		return 0;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * A new Rect is made on each call, so changing it does not move the component.
	 */
	public Rect getBounds() {
		return new Rect(x, y, width, height);
	}

	/** The padding as a Rect: left, top, right (as width) and bottom (as height). */
	public Rect getPaddingRect() {
		return new Rect(getPadding(Graphics.LEFT), getPadding(Graphics.TOP), getPadding(Graphics.RIGHT),
				getPadding(Graphics.BOTTOM));
	}

	/** About a line of text per key press (lineHeight, the screen width / 40, is a rule's width: too slow for tall rows). */
	public int getSpeed() {
		return 4 * GekkoMIDlet.getLineHeight();
	}

	/* ---- box model ---- */

	private static int index(int side) {
		// The order matches the setMargins() and setPadding() arguments. Any other value, LEFT or
		// a combined mask included, maps to left.
		switch (side) {
		case Graphics.TOP:
			return 0;
		case Graphics.RIGHT:
			return 1;
		case Graphics.BOTTOM:
			return 2;
		default:
			return 3;
		}
	}

	public int getMargin(int side) {
		return margins[index(side)];
	}

	public int getPadding(int side) {
		int p = paddings[index(side)];
		// A negative stored padding defers to the style's padding for that side.
		return p >= 0 ? p : getStyle().getPadding(side);
	}

	public void setMargins(int top, int right, int bottom, int left) {
		margins[0] = top;
		margins[1] = right;
		margins[2] = bottom;
		margins[3] = left;
		relayout();
	}

	public void setPadding(int top, int right, int bottom, int left) {
		paddings[0] = top;
		paddings[1] = right;
		paddings[2] = bottom;
		paddings[3] = left;
		relayout();
	}

	public void setPadding(int horizontal, int vertical) {
		setPadding(vertical, horizontal, vertical, horizontal);
	}

	/** Sets the padding of every side in the mask (Graphics.TOP|LEFT...). */
	public void setSidePadding(int sides, int value) {
		// The masks are in index() order, so paddings[i] is the same side as masks[i].
		int[] masks = { Graphics.TOP, Graphics.RIGHT, Graphics.BOTTOM, Graphics.LEFT };
		for (int i = 0; i < 4; i++) {
			if ((sides & masks[i]) != 0) {
				paddings[i] = value;
			}
		}
		relayout();
	}

	/** Fixed width (outer, without margins); 0 or less fills the row. */
	public void setWidth(int width) {
		fixedWidth = width;
		relayout();
	}

	/** Horizontal place in the row: Graphics.LEFT, HCENTER or RIGHT. */
	public void setLayout(int layout) {
		this.layout = layout;
		relayout();
	}

	/* ---- state ---- */

	public Style getStyle() {
		// With no style set, Styles.defaultStyle is used.
		return style != null ? style : Styles.defaultStyle;
	}

	public void setStyle(Style style) {
		this.style = style;
		relayout();
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		relayout();
	}

	/**
	 * This changes focus only, not size, so there is no relayout.
	 */
	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public void setText(String text) {
		// Null is stored as "", so content is never null.
		content = text == null ? "" : text;
		relayout();
	}

	public String getText() {
		return content;
	}

	public void setLabel(String label) {
		this.label = label;
		relayout();
	}

	/** The label text (themes measure it). */
	public String getLabel() {
		return label == null ? "" : label;
	}
}
