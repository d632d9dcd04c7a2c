/*
 * Draws a text area's background by stretching a single nine-patch frame image to the size the
 * component asks for.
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
public final class TextAreaTheme extends Style {
  

	/**
	 * Shared by every instance and loaded only by the first constructor call, so a TextAreaTheme
	 * must exist before paintBackground or getMinWidth uses it.
	 */
	private static NinePatchImage textAreaFrame;
	

	public TextAreaTheme(Style parent) {
		super(parent);
    if (textAreaFrame == null) {
  		textAreaFrame = new NinePatchImage(GekkoMIDlet.loadImage("/textArea.png"));
    }

 
	}
	public final void paintBackground(Graphics g, int x, int y, int w, int h, boolean f, Decorator decorator, Component component) {		
	    textAreaFrame.setContentWidth(w);
	    textAreaFrame.setContentHeight(h+2);
	    textAreaFrame.paint(g, x, y);
	}

	public final int getMinWidth() {
		return textAreaFrame.getMaxHeight();
	}
}
