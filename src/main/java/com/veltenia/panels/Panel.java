package com.veltenia.panels;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.veltenia.components.Component;
import com.veltenia.components.TextInputItem;
import com.veltenia.graphics.Decorator;
import com.veltenia.graphics.Rect;
import com.veltenia.graphics.Style;
import com.veltenia.midlet.GameView;
import com.veltenia.midlet.GekkoMIDlet;
import com.veltenia.midlet.PanelCommand;

/**
 * A screen: a named page holding a column of components, with a title, two
 * soft key labels and an optional menu of commands. The PanelManager shows it
 * under one of its names; GameView lays it out, paints it and feeds it input.
 * Components are placed in screen coordinates, moved by the scroll position.
 */
public abstract class Panel {

	/** The running MIDlet, set when it initialises. */
	public static GekkoMIDlet midlet;

	public String name;
	public String title = "";
	public String okLabel = "";
	public String cancelLabel = "";
	public Object menuData;
	public Panel overlay;
	public boolean refreshRequested;
	public Object[] displayState;

	private String[] names = new String[0];
	private Style style;
	private int flags;
	private int padding;
	private final int[] margins = new int[4];
	private final int[] insets = new int[4];
	private final Vector components = new Vector();
	private int focusIndex = -1;
	private boolean entered;
	private boolean dirty = true;
	/**
	 * Only boxY starts at -1; it stays negative until the first layout call, and scrollIntoView
	 * waits for it.
	 */
	private int boxX, boxY = -1;
	private int contentHeight;
	private int scroll;
	private int scrollOffset;
	private int thumbHeight;
	private int lastPointerY;

	protected Panel(GekkoMIDlet midlet) {
		style = Styles.defaultStyle;
	}

	// --- names and lifecycle (PanelManager, StatsTracker) ---

	/** Sets the names the panel is shown under (they are its ids too). */
	protected final void setEntries(String[] names) {
		this.names = names;
	}

	public String[] getNames() {
		return names;
	}

	/** Shown under name; value is the state saved when last left, data the caller's argument. */
	public void onShow(String name, Object value, Object data) {
		this.name = name;
	}

	/** Becomes the current panel (not when coming back from its own overlay). */
	public void onEnter() {
		// Set before the loop, so components added from here on are shown by addComponent.
		entered = true;
		for (int i = 0; i < components.size(); i++) {
			((Component) components.elementAt(i)).onShow(0);
		}
		// Focus is only moved when none is valid; from -1 going DOWN it lands on the first
		// focusable component.
		if (getFocused() == null) {
			moveFocus(Canvas.DOWN);
		}
	}

	public void onShown() {
	}

	public void onBlur() {
	}

	public void onHide() {
		entered = false;
		for (int i = 0; i < components.size(); i++) {
			((Component) components.elementAt(i)).onHide();
		}
	}

	public void onDestroy() {
	}

	public void resume() {
	}

	public void pause() {
	}

	public Object getState() {
		return null;
	}

	public Object saveState() {
		return getState();
	}

	// --- input (GameView) ---

	public PanelCommand[] getCommands() {
		return null;
	}

	public void handleCommand(PanelCommand command) {
	}

	/** Fire on a button of this panel. */
	public void onSelect() {
	}

	/** Keys go to the focused component; up/down without one move the focus or scroll. */
	public void handleKey(int keyCode, int action) {
		Component focused = getFocused();
		// Soft keys are left to subclasses; the base class does not even request a repaint for
		// them.
		if (action == -6 || action == -7) {
			return;
		}
		if (focused != null) {
			focused.handleKey(keyCode, action);
		} else if (action == Canvas.UP || action == Canvas.DOWN) {
			moveFocus(action);
		}
		refreshRequested = true;
	}

	public void handlePointerPressed(int x, int y) {
		lastPointerY = y;
		for (int i = 0; i < components.size(); i++) {
			Component c = (Component) components.elementAt(i);
			// The first focusable component, in column order, that contains the point takes the
			// focus.
			if (c.canFocus() && c.getX() <= x && x < c.getX() + c.getWidth()
					&& c.getY() <= y && y < c.getY() + c.getHeight()) {
				setFocus(i);
				c.selectAt(x, y);
				break;
			}
		}
		refreshRequested = true;
	}

	public void handlePointerDragged(int x, int y) {
		// Dragging up scrolls the content down: a drag from y 100 to 80 scrolls by 20.
		scroll(lastPointerY - y);
		lastPointerY = y;
	}

	public void handlePointerReleased(int x, int y) {
	}

	// --- components (also the container API components call on their parent) ---

	/** Creates a component of the class with the style (null keeps its own) and adds it. */
	public Component createComponent(Class type, Style style) {
		Component c;
		try {
			// The class needs a public no-argument constructor; any failure becomes an
			// IllegalArgumentException.
			c = (Component) type.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException(e.toString());
		}
		if (style != null) {
			c.setStyle(style);
		}
		addComponent(c);
		return c;
	}

	/** Adds the component at the end of the column, once. */
	public void addComponent(Component c) {
		// A component already in the column is ignored, so it is never added twice.
		if (!components.contains(c)) {
			components.addElement(c);
			c.setParent(this);
			if (entered) {
				c.onShow(0);
			}
			invalidate();
		}
	}

	public void setFocus(int index) {
		Component old = getFocused();
		if (old != null) {
			old.deselect();
		}
		// The index is not checked; out of range, getFocused returns null. setFocus(Component)
		// with an unknown component gives -1.
		focusIndex = index;
		Component c = getFocused();
		if (c != null) {
			c.selectEdge(Canvas.DOWN);
			scrollIntoView(c);
		}
		refreshRequested = true;
	}

	public void setFocus(Component c) {
		setFocus(components.indexOf(c));
	}

	public Component getFocused() {
		return focusIndex >= 0 && focusIndex < components.size() ? (Component) components.elementAt(focusIndex) : null;
	}

	public int getFocusedIndex() {
		return focusIndex;
	}

	public int getItemCount() {
		return components.size();
	}

	public Component getItemAt(int index) {
		return (Component) components.elementAt(index);
	}

	/** Moves the focus to the next component that takes it going UP or DOWN, else scrolls. */
	public void moveFocus(int direction) {
		int step = direction == Canvas.UP ? -1 : 1;
		// The search starts next to the focus. From -1 going UP the loop does not run, so the
		// panel scrolls instead.
		for (int i = focusIndex + step; i >= 0 && i < components.size(); i += step) {
			Component c = (Component) components.elementAt(i);
			if (c.canFocus() && c.canMove(direction)) {
				Component old = getFocused();
				if (old != null) {
					old.deselect();
				}
				focusIndex = i;
				c.selectEdge(direction);
				scrollIntoView(c);
				refreshRequested = true;
				return;
			}
		}
		// Nothing focusable that way: scroll by a quarter of the visible height, e.g. 50 px for
		// 200.
		scroll(step * getSize() / 4);
	}

	private void scrollIntoView(Component c) {
		if (boxY < 0) {
			return;
		}
		// Margins count, so the space around the component comes into view too.
		int top = c.getY() - c.getMargin(Graphics.TOP);
		int bottom = c.getY() + c.getHeight() + c.getMargin(Graphics.BOTTOM);
		if (top < boxY) {
			scroll(top - boxY);
		} else if (bottom > getBottom()) {
			// The min keeps the top in view when the component is taller than the visible area.
			scroll(Math.min(bottom - getBottom(), top - boxY));
		}
	}

	/** After a row was activated: the panel is painted again. */
	public void clear() {
		refreshRequested = true;
		GekkoMIDlet.repaintCurrent();
	}

	/** A component changed its size: lay out again and repaint. */
	public void invalidate() {
		dirty = true;
		refreshRequested = true;
		GekkoMIDlet.repaintCurrent();
	}

	// --- style and box ---

	public Style getStyle() {
		return style;
	}

	public void setStyle(Style style) {
		this.style = style;
	}

	/** Graphics.TOP: top-aligned, Graphics.VCENTER: centred, otherwise at the bottom (as a dialog). */
	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setMargins(int top, int right, int bottom, int left) {
		set(margins, top, right, bottom, left);
	}

	public void setPadding(int top, int right, int bottom, int left) {
		set(insets, top, right, bottom, left);
	}

	private void set(int[] sides, int top, int right, int bottom, int left) {
		sides[0] = top;
		sides[1] = right;
		sides[2] = bottom;
		sides[3] = left;
		invalidate();
	}

	private static int index(int side) {
		// Any value other than TOP, RIGHT or BOTTOM maps to the left side.
		return side == Graphics.TOP ? 0 : side == Graphics.RIGHT ? 1 : side == Graphics.BOTTOM ? 2 : 3;
	}

	/** The space between components. */
	public int getPadding() {
		return padding;
	}

	/**
	 * Unlike the four-side setPadding, which sets the insets, this sets the gap between components
	 * and does not lay out again.
	 */
	public void setPadding(int padding) {
		this.padding = padding;
	}

	/** Outer margin of the panel's box on a side (Graphics.TOP, RIGHT, BOTTOM, LEFT). */
	public int getMargin(int side) {
		return margins[index(side)];
	}

	/** Inner padding of the panel's box on a side. */
	public int getInset(int side) {
		return insets[index(side)];
	}

	public static int getBorder() {
		return Styles.defaultStyle.getBorder(Graphics.LEFT);
	}

	/** Top of the panel area, under the title bar. */
	public int getTop() {
		return midlet.getTopBar().getFont(false).getHeight();
	}

	/** Bottom of the visible content. */
	public int getBottom() {
		return getTop() + getHeight() - getMargin(Graphics.BOTTOM);
	}

	/** Width of the panel area, less the soft key column and the scroll bar. */
	public int getWidth() {
		return GekkoMIDlet.getScreenWidth() - GekkoMIDlet.getSoftKeyHeight() - (hasScroll() ? getScrollBarWidth() : 0);
	}

	/** Height of the panel area between the title and the soft key bar. */
	public int getHeight() {
		return GekkoMIDlet.getScreenHeight() - getTop() - getBottomBarHeight();
	}

	/** Height of the box with its margins; a dialog or menu takes less. */
	public int getMaxHeight() {
		return getHeight();
	}

	public int getOffsetY() {
		return 0;
	}

	/** Height of the visible content area. */
	public int getSize() {
		return getMaxHeight() - getMargin(Graphics.TOP) - getMargin(Graphics.BOTTOM);
	}

	public int getContentWidth() {
		return getWidth() - getMargin(Graphics.LEFT) - getMargin(Graphics.RIGHT) - getInset(Graphics.LEFT) - getInset(Graphics.RIGHT);
	}

	public int getContentHeight() {
		// Layout is redone lazily, only after invalidate or a change of box.
		if (dirty) {
			layoutContent();
		}
		return contentHeight;
	}

	public int getBottomBarHeight() {
		return GekkoMIDlet.isLayoutReady() || GekkoMIDlet.isBlackBerry() ? 0 : midlet.getBottomBar().getFont(false).getHeight();
	}

	// --- layout and paint (GameView.drawPanelContents) ---

	/** Places the components in a column at the box's content origin. */
	public void layoutContent() {
		dirty = false;
		int x = boxX + getInset(Graphics.LEFT);
		// Components get screen coordinates, moved up by the scroll position.
		int y = boxY + getInset(Graphics.TOP) - scroll;
		int height = 0;
		for (int i = 0; i < components.size(); i++) {
			// Padding goes only between components that take space. Heights 20, 0, 30 with padding
			// 4 give 54.
			int used = ((Component) components.elementAt(i)).layout(x, y + height + (height > 0 ? padding : 0), getContentWidth());
			if (used > 0) {
				height += used + (height > 0 ? padding : 0);
			}
		}
		contentHeight = height;
	}

	/** The box of the panel, margins excluded. */
	public void layout(Graphics g, int x, int y, int width, int height) {
		boxX = x;
		boxY = y;
		// Clamped again, as a new box can change the visible size.
		scrollTo(scroll);
	}

	public void setScrollOffset(int offset) {
		scrollOffset = offset;
	}

	public int getScroll() {
		return scroll;
	}

	public void scroll(int delta) {
		scrollTo(scroll + delta);
	}

	public void scrollTo(int position) {
		// When the content fits, max is negative and the position clamps to 0.
		int max = getContentHeight() + getInset(Graphics.TOP) + getInset(Graphics.BOTTOM) - getSize();
		scroll = Math.max(0, Math.min(position, max));
		// Laid out on every scroll, since component positions include the scroll.
		layoutContent();
		refreshRequested = true;
	}

	/** Paints the box background and the components (inside the content clip). */
	public void drawScrollBar(Graphics g, int x, int y, Decorator decorator) {
		// The background is no taller than the content, so short menus and dialogs get a fitting
		// box.
		int height = Math.min(getSize(), contentHeight + getInset(Graphics.TOP) + getInset(Graphics.BOTTOM));
		getStyle().paintBackground(g, boxX, boxY, getWidth() - getMargin(Graphics.LEFT) - getMargin(Graphics.RIGHT), height, false, decorator, null);
		for (int i = 0; i < components.size(); i++) {
			((Component) components.elementAt(i)).draw(g, decorator);
		}
		refreshRequested = false;
	}

	public void drawFrame(Graphics g, int titleX, int titleY) {
		if (title != null && title.length() > 0) {
			midlet.drawTitle(g, this);
		}
	}

	/** Soft key labels: a bar at the bottom, or a column at the right in landscape. */
	public void drawLabels(Graphics g, int x, int y, String ok, String cancel, boolean landscape) {
		if (!landscape) {
			midlet.drawBottomBar(g, ok == null ? "" : ok, cancel == null ? "" : cancel);
			return;
		}
		g.setColor(midlet.getBottomBar().getFillColor(true));
		g.fillRect(x, y, GekkoMIDlet.getSoftKeyHeight(), GekkoMIDlet.getScreenHeight());
		midlet.getBottomBar().getFont(false).drawString(g, cancel == null ? "" : cancel, x, y, Graphics.TOP | Graphics.LEFT);
		midlet.getBottomBar().getFont(false).drawString(g, ok == null ? "" : ok, x, GekkoMIDlet.getScreenHeight(), Graphics.BOTTOM | Graphics.LEFT);
	}

	public boolean hasScroll() {
		// Reads the stored height without laying out: layoutContent asks getContentWidth, which
		// asks this.
		return contentHeight + getInset(Graphics.TOP) + getInset(Graphics.BOTTOM) > getSize();
	}

	public int getScrollBarWidth() {
		// At least 3 px, whatever the line height.
		return Math.max(3, GekkoMIDlet.getLineHeight());
	}

	/** Paints the scroll bar track and gives its bounds. */
	public Rect getScrollBarBounds(Graphics g, int x, int y, int width, int height) {
		g.setColor(getStyle().getBarColor(false));
		g.fillRect(x, y, width, height);
		return new Rect(x, y, width, height);
	}

	public int getScrollRange() {
		return contentHeight;
	}

	public void drawScrollThumb(Graphics g, int x, int y, int width, int height) {
		g.setColor(getStyle().getFillColor(true));
		g.fillRect(x, y, width, height);
	}

	public void setThumbHeight(int thumbHeight) {
		this.thumbHeight = thumbHeight;
	}

	// --- dialogs ---

	/** A message over this panel; either key closes it. */
	public void showMessage(String message, String ok, String cancel) {
		showDialog(message, ok, cancel, 0);
	}

	/** A dialog over this panel; flag 4: quit the MIDlet when the left key answers it. */
	public void showDialog(String message, String ok, String cancel, int flags) {
		Dialog.open(message, ok, cancel, null, null, flags);
	}

	/** A dialog over the current panel; the listener gets the answer with the tag. */
	public static void showDialog(String message, String ok, String cancel, DialogListener listener, Object tag) {
		Dialog.open(message, ok, cancel, listener, tag, 0);
	}

	/** The dialog panel: a text shown over the panel that asked for it. */
	private static final class Dialog extends Panel {

		private static Dialog instance;
		private final TextInputItem text = new TextInputItem();
		private Object[] request;

		private Dialog() {
			super(Panel.midlet);
			setEntries(new String[] {"gekkoDialogPanel"});
			text.setSelectable(false);
			addComponent(text);
		}

		static void open(String message, String ok, String cancel, DialogListener listener, Object tag, int flags) {
			if (instance == null) {
				instance = new Dialog();
				// One dialog instance, added to the engine once and reused for every dialog.
				midlet.getGameEngine().addPanel(instance);
			}
			// a new dialog replaces one that is showing, over the same panel
			Panel under = GameView.currentPanel == instance ? instance.overlay : GameView.currentPanel;
			midlet.getGameEngine().show("gekkoDialogPanel",
					new Object[] {message, ok, cancel, listener, tag, new Integer(flags)}, false, under);
		}

		public void onShow(String name, Object value, Object data) {
			super.onShow(name, value, data);
			if (data != null) {
				request = (Object[]) data;
				text.setText((String) request[0]);
				okLabel = (String) request[1];
				cancelLabel = (String) request[2];
			}
		}

		public int getMaxHeight() {
			return Math.min(getHeight(), getContentHeight() + getInset(Graphics.TOP) + getInset(Graphics.BOTTOM)
					+ getMargin(Graphics.TOP) + getMargin(Graphics.BOTTOM));
		}

		public void handleKey(int keyCode, int action) {
			if (action == -6 || action == -7 || (action == Canvas.FIRE && keyCode != Canvas.KEY_NUM5)) {
				// -7 answers 0; -6 or fire answers 1.
				int choice = action == -7 ? 0 : 1;
				// Kept locally: the listener may open a new dialog, which replaces request.
				Object[] answered = request;
				midlet.getGameEngine().goBack();
				// With flag 4 and answer 1, the MIDlet quits and the listener is not called.
				if (choice == 1 && (((Integer) answered[5]).intValue() & 4) != 0) {
					midlet.quitApp();
				} else if (answered[3] != null) {
					((DialogListener) answered[3]).onResult(answered[4], choice);
				}
			} else {
				super.handleKey(keyCode, action);
			}
		}
	}
}
