/*
 * Draws text field backgrounds from two nine-patch images. The focused image is used when f is
 * true and the plain one otherwise, each sized to the width and height it is given.
 */
package themes;

import com.veltenia.components.Component;
import com.veltenia.graphics.Decorator;
import com.veltenia.graphics.NinePatchImage;
import com.veltenia.graphics.Style;
import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.lcdui.Graphics;

/**
 * Text style
 */
public final class TextFocusTheme extends Style {
	/**
	 * Static and shared by all instances. Both images are loaded together on the first
	 * construction, because the null check tests only focusedText.
	 */
	private static NinePatchImage focusedText, plainText;
	

	public TextFocusTheme(Style parent) {
		super(parent);
    if (focusedText == null) {
  		focusedText = new NinePatchImage(GekkoMIDlet.loadImage("/text_focus.png"));
  		plainText = new NinePatchImage(GekkoMIDlet.loadImage("/text.png"));
    }
	}

	public final void paintBackground(Graphics g, int x, int y, int w, int h, boolean f, Decorator decorator, Component component) {		
    (f ? focusedText : plainText).setContentWidth(w);
    (f ? focusedText : plainText).setContentHeight(h+2);
    (f ? focusedText : plainText).paint(g, x, y);
	}

	public final int getMinWidth() {
		// The focused image's maximum height is used for both focus states.
		return focusedText.getMaxHeight();
	}
}
