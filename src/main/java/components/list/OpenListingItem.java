/*
 * A list row that shows a venue's display name in bold, with no margins and five units of top and
 * bottom padding. Activating it hands the venue back to the owning ResultsPanel through
 * openListing.
 */
package components.list;

import com.veltenia.components.list.ListItem;
import com.veltenia.components.list.TextItem;
import com.veltenia.midlet.GekkoMIDlet;

import data.Venue;
import panels.ResultsPanel;

public final class OpenListingItem extends BaseItem {
	Venue listing;
	ResultsPanel panel;
	
	public OpenListingItem(Venue listing, ResultsPanel panel) {
		super();
		this.listing = listing;
		this.panel = panel;
		this.items = new ListItem[] {
                new TextItem("<b>"+listing.getDisplayName()+"</b>"),
		};
        this.setMargins(0, 0, 0, 0);
        this.setPadding(5, 5, GekkoMIDlet.getLeftMargin()/2, GekkoMIDlet.getLeftMargin()/2);
    }
		
	public void activate() {
		panel.openListing(listing);
	}
}
