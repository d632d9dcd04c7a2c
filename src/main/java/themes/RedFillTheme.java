/*
 * Fills the area with one solid colour and bevels only a top strip that is one default-font line
 * tall. Everything apart from painting comes from YellowFillTheme.
 */
package themes;

import com.veltenia.components.Component;
import com.veltenia.graphics.Clip;
import com.veltenia.graphics.Decorator;
import com.veltenia.graphics.Style;
import com.veltenia.panels.Styles;

import javax.microedition.lcdui.Graphics;

/**
 * Red fill theme.
 */
public final class RedFillTheme extends YellowFillTheme {
	
	public RedFillTheme(Style parent) {
		super(parent);
	}


	public final void paintBackground(Graphics g, int x, int y, int w, int h, boolean f, Decorator decorator, Component component) {
		g.setColor(15011376);
  	g.fillRect(x, y, w, h);
 		// The bevel height is the default style's font height, not h.
 		Clip.drawBevel(g, x, y, w, Styles.defaultStyle.getFontHeight(), 16724788, 15011376);
  }
}
