/*
 * Extends the root panel style: after the parent has painted, it draws an extra bevel on whichever
 * component has focus in GameView's current panel, then the bullet image. The image is held per
 * instance, and a failed load is swallowed, which leaves the field null.
 */
package themes;

import com.veltenia.components.Component;
import com.veltenia.graphics.Clip;
import com.veltenia.graphics.Decorator;
import com.veltenia.graphics.Style;
import com.veltenia.midlet.GameView;
import com.veltenia.panels.RootPanel;
import com.veltenia.panels.Styles;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bullet theme that highlights the focused component of the current panel.
 */
public final class HighlightedBulletTheme extends RootPanel {
	private Image bulletImage;
	
	public HighlightedBulletTheme(Style parent) {
		super(parent);
    // Load bullet image
    try {
    	bulletImage = Image.createImage("/black_bullet.png");
    } catch(Exception e) {
    }
	}

  /**
   * Left empty, so no panel-wide background is drawn.
   */
  public final void paintPanelBackground(Graphics g, int x, int y, int w, int h) {
  }
  
  public final void paintBackground(Graphics g, int x, int y, int width, int height, boolean f, Decorator decorator, Component component) {
  	super.paintBackground(g, x, y, width, height, f, decorator, component);
  	
  	// Tests by identity against the current panel's focused component, so the highlight follows
  	// panel focus instead of the f flag.
  	if (component == GameView.currentPanel.getFocused())
  		Clip.drawBevel(g, x, y, width, height, 3172005, 8236525);
 		
    g.drawImage(bulletImage, x+2, y+2, Graphics.TOP|Graphics.LEFT);
  }
  
  public final int getPadding(int which) {
    if (which == Graphics.LEFT)
      return super.getPadding(which) + bulletImage.getWidth() + 4;
    return super.getPadding(which);
  }

	public final int getMinWidth() {
		return bulletImage.getHeight() + 4;
	}
}
