/*
 * Shows a venue's category names joined into one line. Activating the row hands the work to a new
 * ResultItem for the same venue and source, and a non-null static sharedStyle sets the theme of
 * all such rows.
 */
package components.list;

import com.veltenia.components.list.ListItem;
import com.veltenia.components.list.TextItem;
import com.veltenia.graphics.Style;
import com.veltenia.midlet.GekkoMIDlet;

import data.Itinerary;
import data.Venue;
import network.PagedListings;

/** The category line of a listing in the results; selecting it opens the details like the title. */
public final class ListingDetailItem extends BaseItem {
	public static Style sharedStyle;
	private final Venue venue;
	private final PagedListings source;

	public ListingDetailItem(Venue venue, PagedListings source) {
		super();
		this.venue = venue;
		this.source = source;
		String names = Itinerary.joinNames(venue.getCategories());
		// Drops the last two characters of the joined names; a 10-character string keeps its first
		// 8, and a string of 2 characters or fewer gives null text.
		this.items = new ListItem[] { new TextItem(names.length() > 2 ? names.substring(0, names.length() - 2) : null) };
		// The first padding value is 0 where the other rows in this package use 5.
		this.setPadding(0, 5, GekkoMIDlet.getLeftMargin() / 2, GekkoMIDlet.getLeftMargin() / 2);
	}

	public void activate() {
		// A new ResultItem is made on each activation and kept by nothing here once activate
		// returns.
		new ResultItem(venue, source).activate();
	}

	public Style getTheme() {
		return sharedStyle != null ? sharedStyle : super.getTheme();
	}
}
