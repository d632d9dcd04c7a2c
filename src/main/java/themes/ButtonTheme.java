/*
 * Draws buttons from two nine-patch frames, one for focus and one for the normal state, stretched
 * to the component's size. All three images are static and loaded together on the first
 * construction, with buttonImage alone checked as the guard.
 */
package themes;

import com.veltenia.components.Component;
import com.veltenia.graphics.Decorator;
import com.veltenia.graphics.NinePatchImage;
import com.veltenia.graphics.Style;
import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Button style.
 */
public final class ButtonTheme extends Style {
	private static Image buttonImage;
	private static NinePatchImage focusedButtonFrame, buttonFrame;
	

	public ButtonTheme(Style parent) {
		super(parent);
    if (buttonImage == null) {
	    buttonImage = GekkoMIDlet.loadImage("/button.png");
  		focusedButtonFrame = new NinePatchImage(GekkoMIDlet.loadImage("/button_focus.png"));
  		buttonFrame = new NinePatchImage(buttonImage);
    }
	}

	public final void paintBackground(Graphics g, int x, int y, int w, int h, boolean f, Decorator decorator, Component component) {
		// Side padding is set again on every paint to half the focused frame's maximum width; e.g.
		// a 20-pixel frame gives 10 on each side.
		setPaddingFor(Graphics.LEFT, focusedButtonFrame.getMaxWidth()/2);
		setPaddingFor(Graphics.RIGHT, focusedButtonFrame.getMaxWidth()/2);
    (f ? focusedButtonFrame : buttonFrame).setContentWidth(w);
    (f ? focusedButtonFrame : buttonFrame).setContentHeight(h+2);
    (f ? focusedButtonFrame : buttonFrame).paint(g, x, y-1);
	}

	public final int getMinWidth() {
		return buttonImage.getHeight();
	}
}
