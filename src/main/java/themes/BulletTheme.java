/*
 * Paints a bevelled row background with a bullet image at its top-left corner, and widens the left
 * padding so content clears the bullet. The image sits in a static field loaded by the first
 * constructor call and shared by all instances, so an instance must be built before any paint or
 * sizing call.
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
 * Bullet style.
 */
public final class BulletTheme extends Style {
	private static Image bulletImage;
	
	public BulletTheme(Style parent) {
		super(parent);
    setPadding(0, 5, 0, 0);
    // Load bullet image
    if (bulletImage == null)
      bulletImage = GekkoMIDlet.loadImage("/black_bullet.png");
	}


  public final void paintBackground(Graphics graphics, int x, int y, int width, int height, boolean focused, Decorator decorator, Component component) {
  	if (focused) {
 			// The focused bevel is one pixel wider and taller than the area, and a line in another
 			// colour is drawn across its top edge.
 			Clip.drawBevel(graphics, x, y, width+1, height+1, 3172005, 8434677);
			graphics.setColor(16724788);
    	graphics.drawLine(x, y, x+width, y);
  	} else {
  		Clip.drawBevel(graphics, x, y, width, height, 14408667, 14540253);
    }
    graphics.drawImage(bulletImage, x+2, y+2, Graphics.TOP|Graphics.LEFT);
  }
  

  public final int getPadding(int which) {
    // Left padding is the bullet width plus a 4-pixel gap plus the parent's value; e.g. an 8-pixel
    // bullet and a parent value of 5 give 17.
    if (which == Graphics.LEFT)
      return bulletImage.getWidth() + 4 + super.getPadding(which);
    return super.getPadding(which);
  }

	public final int getMinWidth() {
		return bulletImage.getHeight() + 4;
	}
}
