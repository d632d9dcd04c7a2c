/*
 * Paints a bevelled row with a pointer icon drawn to the left of the component's label. The icon
 * is static and loaded by the first instance.
 */
package themes;

import com.veltenia.components.Component;
import com.veltenia.graphics.Clip;
import com.veltenia.graphics.Decorator;
import com.veltenia.graphics.Style;
import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Pointer style.
 */
public final class PointerTheme extends Style {
	private static Image pointerIcon;

	public PointerTheme(Style parent) {
		super(parent);
		setPadding(0, 10, 0, 0);
		if (pointerIcon == null)
			pointerIcon = GekkoMIDlet.loadImage("/icon_pointer.png");
	}


	public final void paintBackground(Graphics g, int x, int y, int w, int h, boolean f, Decorator decorator, Component component) {
		if (f) {
			Clip.drawBevel(g, x, y, w+1, h+1, 3303337, 8434677);
			g.setColor(16724788);
    	g.drawLine(x, y, x+w, y);
		} else {
  	  // The fill uses whatever colour the graphics context already holds.
  	  g.fillRect(x, y, w, h);
 			Clip.drawBevel(g, x, y, w, h, 14408667, 14540253);
    }
    // The icon's x is the right edge minus the right padding, the icon width, the label width in
    // the border font for this focus state, and 5; e.g. w=100, padding 0, icon 8 and label 40 give
    // x+47. The icon is centred vertically.
    g.drawImage(pointerIcon, x+w-getPadding(Graphics.RIGHT)-pointerIcon.getWidth()-getBorderFont(f).getWidth(component.getLabel())-5, y+h/2, Graphics.LEFT | Graphics.VCENTER);
  }
  
	public final int getMinWidth() {
		return pointerIcon.getHeight() + 4;
	}
	
}
