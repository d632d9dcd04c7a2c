package panels;

import com.veltenia.components.ActionButton;
import com.veltenia.components.Component;
import com.veltenia.font.BitmapFont;
import com.veltenia.graphics.TiledImage;
import com.veltenia.midlet.GameView;
import com.veltenia.midlet.GekkoMIDlet;
import com.veltenia.panels.Panel;
import com.veltenia.panels.Styles;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import midlet.LocalizedStrings;

/**
 * The base of the app's panels. The framework calls the Panel hooks; this class keeps the
 * names the panels read (soft key labels, parent panel) in step with Panel's
 * fields, fires onSelect() on FIRE and goes back on the right soft key.
 */
public abstract class BasePanel extends Panel {

	/** The side margin of the bars drawn over the map. */
	public static final Margin margin = new Margin();

	private static BitmapFont barFont;

	/**
	 * The MIDlet given to the constructor, kept as a GekkoMIDlet so the panels can reach its game
	 * engine.
	 */
	protected GekkoMIDlet app;

	/** Soft key labels: left, right, middle and cancel (left/right become okLabel/cancelLabel). */
	protected String leftLabel, rightLabel, middleLabel, cancelLabel;
	/** The labels shown where the soft key labels above are not set. */
	protected String defaultLeftLabel, defaultRightLabel, defaultMiddleLabel, defaultCancelLabel;

	/** The panel this one is shown over (Panel.overlay), when it is a BasePanel. */
	protected BasePanel parentPanel;

	protected BasePanel(GekkoMIDlet midlet) {
		super(midlet);
		app = midlet;
		// Every panel starts with the menu string as its title; onShow refreshes it.
		title = LocalizedStrings.menu;
	}

	/** Called once, when the splash images are loaded. */
	public static void initialize() {
		// drawBar reads barFont, so this must run before any bar is drawn.
		barFont = Styles.defaultStyle.getFont(false);
	}

	public void onShow(String name, Object value, Object data) {
		super.onShow(name, value, data);
		// Worked out on every show, as the panel may be shown over a different one each time.
		parentPanel = overlay instanceof BasePanel ? (BasePanel) overlay : null;
		// An empty title stays empty, so a panel can turn its title off.
		if (title.length() > 0) {
			title = LocalizedStrings.menu; // the strings change with the language
		}
	}

	/**
	 * Right soft key goes back; other keys go to the focused component. FIRE then calls onSelect(),
	 * as buttons do themselves, so that the panels also act on list rows and the map.
	 */
	public void handleKey(int keyCode, int action) {
		// The right soft key goes back before the focused component sees the key.
		if (action == -7) {
			app.getGameEngine().goBack();
		} else {
			super.handleKey(keyCode, action);
			// Buttons call onSelect() themselves, so skipping them keeps it to one call; FIRE from
			// the 5 key is not passed on here.
			if (action == Canvas.FIRE && keyCode != Canvas.KEY_NUM5 && !(getFocused() instanceof ActionButton)) {
				onSelect();
			}
		}
	}

	public void drawLabels(Graphics g, int x, int y, String ok, String cancel, boolean landscape) {
		// Only the panel on screen writes its labels into Panel's okLabel and cancelLabel; others
		// draw what they are given.
		if (this == GameView.currentPanel) {
			ok = okLabel = label(leftLabel, defaultLeftLabel);
			cancel = super.cancelLabel = label(rightLabel, defaultRightLabel);
		}
		super.drawLabels(g, x, y, ok, cancel, landscape);
	}

	/**
	 * Falls back to the default, then to "", so a label is never null.
	 */
	private static String label(String label, String defaultLabel) {
		return label != null ? label : defaultLabel != null ? defaultLabel : "";
	}

	/** Whether the panel is a step back from another one (false for the start screens). */
	protected boolean isBackEnabled() {
		return true;
	}

	/** Whether the panel is shown as a pop-up over another panel. */
	protected boolean isModal() {
		return overlay != null;
	}

	public void handlePointerPressed(int x, int y) {
		onPointerPressed(x, y);
	}

	/** Returns whether the press fell inside the panel's box. */
	public boolean onPointerPressed(int x, int y) {
		super.handlePointerPressed(x, y);
		// Left and top edges count, right and bottom do not: with width 240 and side margins 10, x
		// 10 to 229 is inside.
		return x >= getMargin(Graphics.LEFT) && x < getWidth() - getMargin(Graphics.RIGHT)
				&& y >= getTop() + getMargin(Graphics.TOP) && y < getTop() + getHeight() - getMargin(Graphics.BOTTOM);
	}

	protected boolean shouldHideSoftKeys() {
		return false;
	}

	public final Component createComponent(Class type) {
		return createComponent(type, null);
	}

	public final Component addComponent(Component component, com.veltenia.graphics.Style style) {
		component.setStyle(style);
		addComponent(component);
		return component;
	}

	/** The popup's margins, given as left, top, right, bottom. */
	public final void setMargin(int left, int top, int right, int bottom) {
		// setMargins takes the sides as top, right, bottom, left.
		setMargins(top, right, bottom, left);
	}

	/** Focuses the component; one that cannot take the focus (a disabled header) leaves it where it is. */
	public final void showComponent(Component component) {
		if (component.canFocus())
			setFocus(component);
	}

	/** The map height sent with searches. */
	public int getMapHeight() {
		return getHeight();
	}

	/** The scroll bar width sent with searches, also kept free at the right of list rows. */
	public int getRequestWidth() {
		return getScrollBarWidth();
	}

	/** Draws a bar of text and keypad icons over the map at y. */
	public static void drawBar(Graphics g, int width, int y, String text, TiledImage[] icons, boolean iconsFirst) {
		int x = margin.getSize();
		int height = barFont.getHeight();
		for (int i = 0; i < icons.length; i++) {
			height = Math.max(height, icons[i].getTiledHeight());
		}
		// Two pixels above and below the tallest of the font and the icons.
		height += 4;
		g.setColor(0xFFFFFF);
		g.fillRect(x, y, width, height);
		g.setColor(0x3A68C6);
		// drawRect covers one pixel more than its size, hence the minus ones.
		g.drawRect(x, y, width - 1, height - 1);
		int left = x + 2;
		int right = x + width - 2;
		if (iconsFirst) {
			// Icons go left to right, two pixels apart, with the text after the last one.
			for (int i = 0; i < icons.length; i++) {
				icons[i].paint(g, left, y + height / 2, Graphics.LEFT | Graphics.VCENTER);
				left += icons[i].getTiledWidth() + 2;
			}
			barFont.drawString(g, text, left, y + 2, Graphics.LEFT | Graphics.TOP);
		} else {
			// The first icon goes at the left; the rest are laid leftwards from the right edge,
			// the last one outermost, and the text is centred.
			icons[0].paint(g, left, y + height / 2, Graphics.LEFT | Graphics.VCENTER);
			for (int i = icons.length - 1; i > 0; i--) {
				icons[i].paint(g, right, y + height / 2, Graphics.RIGHT | Graphics.VCENTER);
				right -= icons[i].getTiledWidth() + 2;
			}
			barFont.drawString(g, text, x + width / 2, y + 2, Graphics.HCENTER | Graphics.TOP);
		}
	}

	/** The side margin of the map bars. */
	public static final class Margin {
		public int getSize() {
			// Read on each call, so the bars follow a change of the MIDlet's margin.
			return GekkoMIDlet.getLeftMargin();
		}
	}
}
