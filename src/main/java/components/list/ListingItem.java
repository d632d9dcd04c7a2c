/*
 * A list row for a Venue that shows the venue's address line; activating it logs the pick and then
 * opens a view of the venue. When a PagedListings is given, activation marks the venue as selected
 * in it and saves a MapListingViewHandler as the last view. It then shows the page, or an advert
 * view when the venue is not one of the page's items. Without a page, a MapViewHandler is saved
 * and the single venue is shown. getTheme lazily builds a style from the venue's own colours.
 */
package components.list;

import com.veltenia.components.list.ListItem;
import com.veltenia.components.list.TextItem;
import com.veltenia.graphics.Style;
import com.veltenia.panels.Panel;

import java.util.Vector;

import data.Itinerary;
import data.MapListingViewHandler;
import data.MapViewHandler;
import data.Venue;
import helper.LastViewStore;
import helper.Strings;
import log.LogBuffer;
import midlet.MIDlet;
import network.PagedListings;
import panels.ResultDetailsPanel;

public final class ListingItem extends BaseItem {
	Venue listing;
	/**
	 * Page of results the venue came from; null means the venue is opened on its own.
	 */
	private PagedListings map = null;
	/**
	 * Per-venue style built once by getTheme; it stays null for venues whose background Y colour
	 * is -1.
	 */
	private Style listingStyle = null;
	/**
	 * Tag passed to LogBuffer.log on each activation.
	 */
	private String logTag;

	public ListingItem(Venue listing, String logTag, PagedListings map) {
		super();
		this.listing = listing;
		this.map = map;
		this.logTag = logTag;
		this.items = new ListItem[] {
				new TextItem(listing.getAddressLine()),
		};
	}

	public void activate() {
		Vector v = new Vector();
		
		// The log fields start with the 1-based position, e.g. index 4 logs "5".
		v.addElement("" + (listing.getIndex() + 1));
		// Search type 1 logs two dashes and then "first, last" name. Other types log a label
		// chosen from the background colours, the joined category names and the note.
		if (listing.getSearchType() == 1) {
			v.addElement("-");
			v.addElement("-");
			v.addElement(listing.getFirstName() + ", " + listing.getLastName());

		} else {
			
			// When both background colour components are -1, the label is "SetupFee" if format
			// text is present and "-" if not; any other colour value gives "GoldSL".
			v.addElement((listing.getBackgroundColors().getX() == -1 && listing.getBackgroundColors().getY() == -1) ? (Strings.isNotEmpty(listing.getFormatText()) ? "SetupFee" : "-") : "GoldSL");
			
			// joinNames leaves a trailing ", " after the last category.
			v.addElement(Itinerary.joinNames(listing.getCategories()));
			v.addElement(listing.getNote());

		}
		// The log code depends on the search type: 250 for type 1 and 150 for every other type.
		if (listing.getSearchType() == 1) {
			LogBuffer.log(250, logTag, v);
		} else {
			LogBuffer.log(150, logTag, v);
		}

		if (map != null) {

			map.setSelectedListing(listing);

			// Remember this view
			MapListingViewHandler vh = new MapListingViewHandler(
					"mapResult", map);
			vh.setHandlerKey("mapResult");
			LastViewStore.saveLastHandler((MIDlet) Panel.midlet, vh);

			// A venue that is not among the page's items is shown through the advert view, which
			// receives both the venue and the page.
			if (!map.getItems().contains(listing)) {
				Panel.midlet.getGameEngine().show("advertListing",
						new Object[] { listing, map }, true);
			} else {
				Panel.midlet.getGameEngine().show("mapResult", map,
						true);
			}

		} else {

			// With no page, the saved handler and the shown view both use the same fixed key, so
			// reopening the saved handler returns to this view.
			MapViewHandler vh = new MapViewHandler("showLocationListing",
					listing);
			vh.setHandlerKey("showLocationListing");
			LastViewStore.saveLastHandler((MIDlet) Panel.midlet, vh);

			Panel.midlet.getGameEngine().show("showLocationListing",
					listing, true);
		}
	}

	public Style getTheme() {
		// The style is built on the first call only, and only when the background Y colour is set.
		// A venue with Y of -1 never gets a custom style and always falls back to sharedStyle.
		if (listingStyle == null && listing.getBackgroundColors().getY() != -1) {
			listingStyle = new Style(super.getTheme());
			// Each colour pair takes the venue's value where it is not -1, and otherwise keeps the
			// value copied from the base theme.
			listingStyle.setFillColor(
					listing.getBackgroundColors().getX() != -1 ? listing.getBackgroundColors().getX()
							: listingStyle.getFillColor(true),
					listing.getBackgroundColors().getY() != -1 ? listing.getBackgroundColors().getY()
							: listingStyle.getFillColor(false));
			// The nested getTheme calls find listingStyle already set, so they do not rebuild it.
			// They return listingStyle, or sharedStyle while a ResultDetailsPanel is current, and
			// the font heights are taken from that style.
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
		// The custom style is withheld while the current panel is a ResultDetailsPanel;
		// sharedStyle is used there instead.
		return (listingStyle != null && !(com.veltenia.midlet.GameView.currentPanel instanceof ResultDetailsPanel)) ? listingStyle
				: sharedStyle;
	}
	/**
	 * Fallback style shared by all ListingItems; unlike ResultItem, this class returns it rather
	 * than the inherited theme.
	 */
	public static Style sharedStyle;
}
