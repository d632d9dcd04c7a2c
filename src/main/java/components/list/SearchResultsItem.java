package components.list;

import com.veltenia.components.list.ListItem;
import com.veltenia.components.list.TextItem;
import com.veltenia.midlet.GekkoMIDlet;
import com.veltenia.panels.Panel;

import data.NamePair;
import data.Venue;
import network.PagedListings;

/** A category of a listing in its details; selecting it opens a search in that category. */
public final class SearchResultsItem extends BaseItem {
	private final NamePair category;

	public SearchResultsItem(PagedListings source, Venue venue, int index, boolean mapMode) {
		super();
		// index must be within the venue's categories, else this throws.
		this.category = venue.getCategories()[index];
		this.items = new ListItem[] { new TextItem(category.getValue()) };
		this.setPadding(5, 5, GekkoMIDlet.getLeftMargin() / 2, GekkoMIDlet.getLeftMargin() / 2);
	}

	public void activate() {
		// The category key is the data for the search panel.
		Panel.midlet.getGameEngine().show("searchByCategoryPanel", category.getKey(), true);
	}
}
