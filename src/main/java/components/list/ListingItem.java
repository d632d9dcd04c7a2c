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
	private PagedListings map = null;
	private Style cachedGraphics = null;
	private String logTag;

	public ListingItem(Venue p, String logTag2, PagedListings map) {
		super();
		this.listing = p;
		this.map = map;
		this.logTag = logTag2;
		this.items = new ListItem[] {
				new TextItem(listing.getAddressLine()),
		};
	}

	public void activate() {
		Vector v = new Vector();
		
		v.addElement("" + (listing.getId() + 1));
		if (listing.getKind() == 1) {
			v.addElement("-");
			v.addElement("-");
			v.addElement(listing.getFirstName() + ", " + listing.getCountry());

		} else {
			
			v.addElement((listing.getSize().getX() == -1 && listing.getSize().getY() == -1) ? (Strings.isNotEmpty(listing.getSetupFee()) ? "SetupFee" : "-") : "GoldSL");
			
			v.addElement(Itinerary.joinNames(listing.getCategories()));
			v.addElement(listing.getNote());

		}
		if (listing.getKind() == 1) {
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

			if (!map.getItems().contains(listing)) {
				Panel.midlet.getGameEngine().show("advertListing",
						new Object[] { listing, map }, true);
			} else {
				Panel.midlet.getGameEngine().show("mapResult", map,
						true);
			}

		} else {

			MapViewHandler vh = new MapViewHandler("showLocationListing",
					listing);
			vh.setHandlerKey("showLocationListing");
			LastViewStore.saveLastHandler((MIDlet) Panel.midlet, vh);

			Panel.midlet.getGameEngine().show("showLocationListing",
					listing, true);
		}
	}

	public Style getTheme() {
		if (cachedGraphics == null && listing.getSize().getY() != -1) {
			cachedGraphics = new Style(super.getTheme());
			cachedGraphics.setFillColor(
					listing.getSize().getX() != -1 ? listing.getSize().getX()
							: cachedGraphics.getFillColor(true),
					listing.getSize().getY() != -1 ? listing.getSize().getY()
							: cachedGraphics.getFillColor(false));
			cachedGraphics.setHighlightColors(
					listing.getPadding().getX() != -1 ? listing.getPadding()
							.getX() : cachedGraphics.getHighlightColor(true),
					getTheme().getFont(true).getFontHeight(), listing
							.getPadding().getY() != -1 ? listing.getPadding()
							.getY() : cachedGraphics.getHighlightColor(false),
					getTheme().getFont(false).getFontHeight());
			cachedGraphics.setBarColors(
					listing.getMargins().getX() != -1 ? listing.getMargins()
							.getX() : cachedGraphics.getBarColor(true),
					listing.getMargins().getY() != -1 ? listing.getMargins()
							.getY() : cachedGraphics.getBarColor(false));
		}
		return (cachedGraphics != null && !(com.veltenia.midlet.GameView.currentPanel instanceof ResultDetailsPanel)) ? cachedGraphics
				: defaultGraphics;
	}
	public static Style defaultGraphics;
}
