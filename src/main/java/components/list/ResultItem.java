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

	public ResultItem(Venue listing, PagedListings map) {
		super();
		this.listing = listing;
		this.map = map;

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

			map.setSelectedListing(listing);

			ResultDetailsPanel.resultPanelName = "result";
			if (map.getItems().contains(listing)) {
				Panel.midlet.getGameEngine().enter("listDetails",
						map, false);
			} else {
				Panel.midlet.getGameEngine().enter("listingAdvert",
						new Object[] { listing, map }, false);
			}

		} else {

			ResultDetailsPanel.resultPanelName = "result";
			Panel.midlet.getGameEngine().enter("listDetailsListing",
					listing, false);
		}
	}

	public Style getTheme() {
		if (cachedGraphics == null && listing.getBackgroundColors().getY() != -1) {
			cachedGraphics = new Style(super.getTheme());
			cachedGraphics.setRightOffsets(
					listing.getBackgroundColors().getX() != -1 ? listing.getBackgroundColors().getX()
							: cachedGraphics.getRightOffset(true),
					listing.getBackgroundColors().getY() != -1 ? listing.getBackgroundColors().getY()
							: cachedGraphics.getRightOffset(false));
			cachedGraphics.setOffsets(
					listing.getForegroundColors().getX() != -1 ? listing.getForegroundColors()
							.getX() : cachedGraphics.getLeftOffset(true),
					getTheme().getHeightFont(true).getHeight(), listing
							.getForegroundColors().getY() != -1 ? listing.getForegroundColors()
							.getY() : cachedGraphics.getLeftOffset(false),
					getTheme().getHeightFont(false).getHeight());
			cachedGraphics.setBottomOffsets(
					listing.getBorderColors().getX() != -1 ? listing.getBorderColors()
							.getX() : cachedGraphics.getBottomOffset(true),
					listing.getBorderColors().getY() != -1 ? listing.getBorderColors()
							.getY() : cachedGraphics.getBottomOffset(false));
		}
		return (cachedGraphics != null && !(com.veltenia.midlet.GameView.currentPanel instanceof ResultDetailsPanel)) ? cachedGraphics
				: super.getTheme();
	}

}
