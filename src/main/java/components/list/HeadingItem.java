/*
 * A row holding only the waypoint's name as text, padded like the bullet and label rows.
 */
package components.list;

import com.veltenia.components.list.ListItem;
import com.veltenia.components.list.TextItem;
import com.veltenia.midlet.GekkoMIDlet;

import data.Waypoint;

public final class HeadingItem extends BaseItem {
	public HeadingItem(Waypoint step) {
		super(new ListItem[] { new TextItem(step.getName()) });
		this.setPadding(5, 5, GekkoMIDlet.getLeftMargin() / 2, GekkoMIDlet.getLeftMargin() / 2);
	}
}
