/*
 * Builds a row of a bullet image followed by a text label, with fixed padding of 5, 5 and half the
 * app's left margin.
 */
package components.list;

import com.veltenia.components.list.ImageItem;
import com.veltenia.components.list.ListItem;
import com.veltenia.components.list.TextItem;
import com.veltenia.graphics.TiledImage;
import com.veltenia.midlet.GekkoMIDlet;

public final class BulletItem extends BaseItem {
	private static TiledImage bullet;

	public BulletItem(String label) {
		super();
		// Loaded on the first construction and then shared by every BulletItem through the static
		// field.
		if (bullet == null) {
			bullet = new TiledImage(GekkoMIDlet.loadImage("/black_bullet.png"));
		}
		// Items are set after the no-argument super constructor, because the shared bullet image
		// must be loaded first.
		this.items = new ListItem[] { new ImageItem(bullet), new TextItem(label) };
		this.setPadding(5, 5, GekkoMIDlet.getLeftMargin() / 2, GekkoMIDlet.getLeftMargin() / 2);
	}
}
