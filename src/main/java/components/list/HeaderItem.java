/*
 * Builds a list row that cannot be selected, showing the label wrapped in bold tags with a
 * trailing space. It is indented by the MIDlet's left margin, padded by half that margin, and
 * every header shares one static style.
 */
package components.list;

import com.veltenia.components.list.ListItem;
import com.veltenia.components.list.TextItem;
import com.veltenia.graphics.Style;
import com.veltenia.midlet.GekkoMIDlet;

public final class HeaderItem extends BaseItem {
	public HeaderItem(String label) {
		super();
		this.setSelectable(false);
		this.setMinHeight(14);
		this.items = new ListItem[] { new TextItem("<b>" + label + "</b> ") };
		this.setMargins(0, 0, GekkoMIDlet.getLeftMargin(), GekkoMIDlet
				.getLeftMargin());
		this.setPadding(0, 0, GekkoMIDlet.getLeftMargin() / 2, GekkoMIDlet
				.getLeftMargin() / 2);
	}

	public Style getTheme() {
		return sharedStyle;
	}

	/**
	 * Shared by every HeaderItem and returned as is by getTheme, so getTheme returns null until
	 * this is assigned.
	 */
	public static Style sharedStyle;
}
