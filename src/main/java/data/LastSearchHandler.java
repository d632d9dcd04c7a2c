package data;

import com.veltenia.midlet.GekkoMIDlet;

import helper.Strings;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import midlet.MIDlet;

import network.PagedListings;
import network.ResponseListener;

/**
 * Holds the parameters of the most recent search so it can be saved, restored and run again when
 * this view is opened.
 */
public final class LastSearchHandler implements ViewHandler, ResponseListener {

	private String title;
	private String searchText;
	private String locationName;
	private double latitude;
	private double longitude;

	private int pageNum;
	private int searchType;
	private boolean mapMode = false;

	private MIDlet midlet;

	public final void open(MIDlet midlet, int width, int height) {
		this.midlet = midlet;
		runSearch(width, height);
	}

	/**
	 * The field order here must match load exactly. Nulls are written as empty strings, so after
	 * load every string field is non-null. mapMode is not saved.
	 */
	public final void save(DataOutputStream dos) throws IOException {
		dos.writeUTF(Strings.nullToEmpty(title));
		dos.writeInt(pageNum);
		dos.writeInt(searchType);

		dos.writeUTF(Strings.nullToEmpty(searchText));
		dos.writeUTF(Strings.nullToEmpty(locationName));
		dos.writeDouble(latitude);
		dos.writeDouble(longitude);

	}

	public final void load(DataInputStream dis) throws IOException {
		title = dis.readUTF();
		pageNum = dis.readInt();
		searchType = dis.readInt();
		searchText = dis.readUTF();
		locationName = dis.readUTF();
		latitude = dis.readDouble();
		longitude = dis.readDouble();
	}

	public final String getKey() {
		return "lastSearchViewHandler";
	}

	public final void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	public final void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public final void setSearchType(int searchType) {
		this.searchType = searchType;
	}

	public final void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public final void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public final void setMapMode(boolean mapMode) {
		this.mapMode = mapMode;
	}

	/**
	 * searchText must not be null, and locationName must not be null when searchText is empty. An
	 * empty search text with a location name runs a geo search; anything else runs a keyword
	 * search.
	 */
	private void runSearch(int width, int height) {
		if (searchText.equals("") && !locationName.equals("")) {
			// search for location
			this.midlet
					.getNetworkRequests()
					.requestGeoSearch(locationName, searchType,
							"search", this);
		} else {
			panels.ResultsPanel.categoryName = searchText; // the results header names the search text, as a home search sets it
			this.midlet
					.getNetworkRequests()
					.requestSearch(searchText,
							locationName,
							null,
							null,
							latitude > 0.0 ? String.valueOf(latitude) : null,
							longitude > 0.0 ? String.valueOf(longitude) : null,
							searchType, pageNum, width, height, "search",
							false, 20, this);
		}
	}

	/**
	 * Only status 0 is handled. The branch repeats the test in runSearch, so the fields must not
	 * change between the request and its response. A geo search with no hits shows nothing.
	 */
	public final void onResponse(PagedListings response) {
		if (0 == response.getStatus()) {
			try {
				// search for location
				if (searchText.equals("") && !locationName.equals("")) {
					// more than one - let the user choose
					if (response.getPage(0).length > 1) {
						((GekkoMIDlet) midlet).getGameEngine().show(
								"resultsMapDisambiguation", response, true);
					}
					// only one - show it
					else if (response.getPage(0).length > 0) {
						((GekkoMIDlet) midlet).getGameEngine().show(
								"showLocationListing",
								response.getFirstItem(), true);
					}

				} else { // search for keyword

					// Response type 0 shows results as a list or a map; any other type shows
					// disambiguation.
					if (response.getResponseType() == 0) {
						if (mapMode) {
							((GekkoMIDlet) midlet).getGameEngine().show("mapResults",
									response);
						} else {
							((GekkoMIDlet) midlet).getGameEngine().show("results",
									response, true);
						}
					}
					else {
						((GekkoMIDlet) midlet).getGameEngine().show("resultsDisambiguation",
								response, true);
					}

				}
			} catch (Throwable e) {
				// Failures here, including the GekkoMIDlet casts, are only printed, so no view
				// opens.
				e.printStackTrace();
			}
		}
	}

}
