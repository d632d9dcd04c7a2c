/*
 * Paints a component background as a solid fill with a bevel one default-font line tall along the
 * top, in its own colours. Padding and the zero border are inherited from YellowFillTheme.
 */
package themes;

import com.veltenia.components.Component;
import com.veltenia.graphics.Clip;
import com.veltenia.graphics.Decorator;
import com.veltenia.graphics.Style;
import com.veltenia.panels.Styles;

import javax.microedition.lcdui.Graphics;

/**
 * Grey fill theme.
 */
public final class GreyFillTheme extends YellowFillTheme {
	
	public GreyFillTheme(Style parent) {
		super(parent);
	}

	public final void paintBackground(Graphics g, int x, int y, int w, int h, boolean f, Decorator decorator, Component component) {
		g.setColor(14277081);
  	g.fillRect(x, y, w, h);
 		Clip.drawBevel(g, x, y, w, Styles.defaultStyle.getFontHeight(), 15329769, 14277081);
  }
}
