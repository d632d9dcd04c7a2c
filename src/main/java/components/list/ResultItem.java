/*
 * A result row for a Venue, numbered when the venue has an index, that opens a details view when
 * activated. Activation sets ResultDetailsPanel.resultPanelName to "result" and then shows one of
 * three views. These are page details when the venue is among the PagedListings items, an advert
 * view when it is not, and a single-venue view when no page was given. getTheme builds a style
 * from the venue's colours like ListingItem, but falls back to the inherited theme.
 */
package components.list;

import com.veltenia.components.list.ListItem;
import com.veltenia.components.list.TextItem;
import com.veltenia.graphics.Style;
import com.veltenia.midlet.GekkoMIDlet;
import com.veltenia.panels.Panel;

import data.Venue;
import network.PagedListings;
import panels.ResultDetailsPanel;

public final class ResultItem extends BaseItem {
	Venue listing;
	private PagedListings map = null;
	private Style listingStyle = null;

	public ResultItem(Venue listing, PagedListings map) {
		super();
		this.listing = listing;
		this.map = map;

		// An index of -1 gives n = 0 and an unnumbered name; an index of 2 gives n = 3 and a bold
		// "3. Name".
		int n = listing.getIndex() + 1;

		if (n > 0) {
			this.items = new ListItem[] { new TextItem("<b>"
					+ (listing.getIndex() + 1) + ". " + listing.getDisplayName() + "</b>")
			};
		} else {
			this.items = new ListItem[] { new TextItem("<b>"
					+ listing.getDisplayName() + "</b>")
			};
		}
		this.setMargins(0, 0, 0, 0);
		this.setPadding(5, 0, GekkoMIDlet.getLeftMargin() / 2, GekkoMIDlet
				.getLeftMargin() / 2);
	}

	public void activate() {
		if (map != null) {

			// Unlike ListingItem, no view handler is saved here, and views are shown with false as
			// the last argument.
			map.setSelectedListing(listing);

			ResultDetailsPanel.resultPanelName = "result";
			// A venue that is not one of the page's items goes to the advert view, which receives
			// both the venue and the page.
			if (map.getItems().contains(listing)) {
				Panel.midlet.getGameEngine().show("listDetails",
						map, false);
			} else {
				Panel.midlet.getGameEngine().show("listingAdvert",
						new Object[] { listing, map }, false);
			}

		} else {

			ResultDetailsPanel.resultPanelName = "result";
			Panel.midlet.getGameEngine().show("listDetailsListing",
					listing, false);
		}
	}

	public Style getTheme() {
		// The style is built once, and only when the background Y colour is not -1. The nested
		// getTheme calls below find listingStyle already set, so they return it, or the inherited
		// theme while a ResultDetailsPanel is current.
		if (listingStyle == null && listing.getBackgroundColors().getY() != -1) {
			listingStyle = new Style(super.getTheme());
			listingStyle.setFillColor(
					listing.getBackgroundColors().getX() != -1 ? listing.getBackgroundColors().getX()
							: listingStyle.getFillColor(true),
					listing.getBackgroundColors().getY() != -1 ? listing.getBackgroundColors().getY()
							: listingStyle.getFillColor(false));
			listingStyle.setHighlightColors(
					listing.getForegroundColors().getX() != -1 ? listing.getForegroundColors()
							.getX() : listingStyle.getHighlightColor(true),
					getTheme().getFont(true).getHeight(), listing
							.getForegroundColors().getY() != -1 ? listing.getForegroundColors()
							.getY() : listingStyle.getHighlightColor(false),
					getTheme().getFont(false).getHeight());
			listingStyle.setBarColors(
					listing.getBorderColors().getX() != -1 ? listing.getBorderColors()
							.getX() : listingStyle.getBarColor(true),
					listing.getBorderColors().getY() != -1 ? listing.getBorderColors()
							.getY() : listingStyle.getBarColor(false));
		}
		// Venues without a custom style, and every item while a ResultDetailsPanel is current, use
		// the inherited theme.
		return (listingStyle != null && !(com.veltenia.midlet.GameView.currentPanel instanceof ResultDetailsPanel)) ? listingStyle
				: super.getTheme();
	}

}
