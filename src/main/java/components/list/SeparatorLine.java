/*
 * A list element 2 pixels high and as wide as the screen that paints a light grey bar, starting at
 * the given x, across the full screen width.
 */
package components.list;

import com.veltenia.components.list.ListItem;
import com.veltenia.components.list.ListRow;
import com.veltenia.midlet.GekkoMIDlet;

import javax.microedition.lcdui.Graphics;

public final class SeparatorLine extends ListItem {

	protected int getHeight() {
		return 2;
	}

	protected int getWidth() {
		return GekkoMIDlet.getScreenWidth();
	}

	public void paint(ListRow owner, Graphics g, boolean selected, int x,
			int width, int y, int height) {
		// Resets the clip to the whole screen, so the bar is not cut to the row's bounds.
		g.setClip(0, 0, GekkoMIDlet.getScreenWidth(), GekkoMIDlet
				.getScreenHeight());
		g.setColor(0xD9D9D9);
		g.fillRect(x, y, GekkoMIDlet.getScreenWidth(), 2);
	}

}
