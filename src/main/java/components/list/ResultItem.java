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
	private Style cachedGraphics = null;

	public ResultItem(Venue p, PagedListings map) {
		super();
		this.listing = p;
		this.map = map;

		int n = p.getId() + 1;

		if (n > 0) {
			this.items = new ListItem[] { new TextItem("<b>"
					+ (p.getId() + 1) + ". " + p.getDisplayName() + "</b>")
			};
		} else {
			this.items = new ListItem[] { new TextItem("<b>"
					+ p.getDisplayName() + "</b>")
			};
		}
		this.setMargins(0, 0, 0, 0);
		this.setPadding(5, 0, GekkoMIDlet.getLeftMargin() / 2, GekkoMIDlet
				.getLeftMargin() / 2);
	}

	public void activate() {
		if (map != null) {

			map.setSelectedListing(listing);

			ResultDetailsPanel.resultPanelName = "result";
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
				: super.getTheme();
	}

}
