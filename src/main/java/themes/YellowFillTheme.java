/*
 * Gives components padding of half the default style's font height on every side, no border, and a
 * background drawn as a solid fill plus a bevel one font line tall across the top.
 */
package themes;

import com.veltenia.components.Component;
import com.veltenia.graphics.Clip;
import com.veltenia.graphics.Decorator;
import com.veltenia.graphics.Style;
import com.veltenia.panels.Styles;

import javax.microedition.lcdui.Graphics;

/**
 * Yellow fill theme.
 */
public class YellowFillTheme extends Style {
	
	public YellowFillTheme(Style parent) {
		super(parent);
	}

	public final int getPadding(int which) {
    return Styles.defaultStyle.getFontHeight() / 2;
	}

	public final int getBorder(int which) {
    return 0;
	}


	/**
	 * Unlike the other overrides this method is not final, so GreyFillTheme can repaint with its
	 * own colours.
	 */
	public void paintBackground(Graphics g, int x, int y, int w, int h, boolean f, Decorator decorator, Component component) {
		g.setColor(16766976);
  	g.fillRect(x, y, w, h);
 		Clip.drawBevel(g, x, y, w, Styles.defaultStyle.getFontHeight(), 16772157, 16766976);
  }
}
