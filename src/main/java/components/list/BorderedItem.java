/*
 * Paints a list box over a white fill, outlining it light gray when inactive.
 */
package components.list;

import com.veltenia.components.list.ListItem;

import javax.microedition.lcdui.Graphics;

public final class BorderedItem extends BaseItem {
	public BorderedItem(ListItem[] items) {
		super(items);
	}
	
	public void paintBox(Graphics g, int x, int y, int width, int height) {
		// Filling before the inherited paint keeps the base drawing on top of white.
		g.setColor(0xFFFFFF);
		g.fillRect(x, y, width, height);
		super.paintBox(g, x, y, width, height);
		if (!this.isActive()) {
			g.setColor(0xD9D9D9);
			g.drawRect(x, y, width, height);
		}
	}

}
