/*
 * A row showing a venue's display name between bold tags. Activating it saves a map handler for
 * the venue under the key "showLocationListing" as the last view, then asks the game engine to
 * show that key with the venue.
 */
package components.list;

import com.veltenia.components.list.ListItem;
import com.veltenia.components.list.TextItem;
import com.veltenia.midlet.GekkoMIDlet;
import com.veltenia.panels.Panel;

import data.MapViewHandler;
import data.Venue;
import helper.LastViewStore;
import midlet.MIDlet;

/** One of several places that match a location search; selecting it shows the place on the map. */
public final class LocationItem extends BaseItem {
	private final Venue location;

	public LocationItem(Venue location) {
		super(new ListItem[] { new TextItem("<b>" + location.getDisplayName() + "</b>") });
		this.location = location;
		this.setPadding(5, 5, GekkoMIDlet.getLeftMargin() / 2, GekkoMIDlet.getLeftMargin() / 2);
	}

	public void activate() {
		MapViewHandler vh = new MapViewHandler("showLocationListing", location);
		// The handler key repeats the name passed to the constructor, so the saved view and the
		// shown one use the same key.
		vh.setHandlerKey("showLocationListing");
		// Saved before show is called; the cast throws ClassCastException unless Panel.midlet is a
		// midlet.MIDlet.
		LastViewStore.saveLastHandler((MIDlet) Panel.midlet, vh);
		Panel.midlet.getGameEngine().show("showLocationListing", location, true);
	}
}
