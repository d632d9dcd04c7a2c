package components.list;

import com.veltenia.components.list.ListItem;
import com.veltenia.components.list.TextItem;
import com.veltenia.midlet.GekkoMIDlet;

import data.Venue;
import midlet.LocalizedStrings;

/**
 * An action bar in the result details: 0 save to contacts, 1 view on map, 2 directions to,
 * 3 directions from, 4 send by SMS. The panel acts on the selected bar's action.
 */
public final class BarItem extends BaseItem {
	private final int action;

	public BarItem(int action, Venue venue, boolean selectable) {
		super();
		this.action = action;
		// Label order matches the action numbers 0 to 4; any other action throws on this lookup.
		String[] labels = { LocalizedStrings.saveToContacts, LocalizedStrings.viewOnMap, LocalizedStrings.directionsToHere,
				LocalizedStrings.directionsFromHere, LocalizedStrings.sendByText };
		this.items = new ListItem[] { new TextItem("<b>" + labels[action] + "</b>") };
		this.setSelectable(selectable);
		// The bar shows only the bold label; the venue is not kept.
		this.setPadding(5, 5, GekkoMIDlet.getLeftMargin() / 2, GekkoMIDlet.getLeftMargin() / 2);
	}

	public int getAction() {
		return action;
	}
}
