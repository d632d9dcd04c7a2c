package data;

import com.veltenia.midlet.GekkoMIDlet;

import helper.Strings;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import midlet.MIDlet;

import network.PagedListings;
import network.ResponseListener;

public final class LastSearchHandler implements ViewHandler, ResponseListener {

	private String title;
	private String location;
	private String keyword;
	private double latitude;
	private double longitude;

	private int offset;
	private int pageSize;
	private boolean mapMode = false;

	private MIDlet midlet;

	public final void open(MIDlet midlet, int selectedIndex, int y) {
		this.midlet = midlet;
		runSearch(selectedIndex, y);
	}

	public final void save(DataOutputStream dos) throws IOException {
		dos.writeUTF(Strings.nullToEmpty(title));
		dos.writeInt(offset);
		dos.writeInt(pageSize);

		dos.writeUTF(Strings.nullToEmpty(location));
		dos.writeUTF(Strings.nullToEmpty(keyword));
		dos.writeDouble(latitude);
		dos.writeDouble(longitude);

	}

	public final void load(DataInputStream dis) throws IOException {
		title = dis.readUTF();
		offset = dis.readInt();
		pageSize = dis.readInt();
		location = dis.readUTF();
		keyword = dis.readUTF();
		latitude = dis.readDouble();
		longitude = dis.readDouble();
	}

	public final String getKey() {
		return "lastSearchViewHandler";
	}

	public final void setLocation(String location) {
		this.location = location;
	}

	public final void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final void setOffset(int offset) {
		this.offset = offset;
	}

	public final void setPageSize(int pageSize) {
		this.pageSize = pageSize;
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

	public final void a(String location) { setLocation(location); }
	public final void b(String keyword) { setKeyword(keyword); }
	public final void c(String title) { setTitle(title); }
	public final void a(int offset) { setOffset(offset); }
	public final void b(int pageSize) { setPageSize(pageSize); }
	public final void a(double latitude) { setLatitude(latitude); }
	public final void b(double longitude) { setLongitude(longitude); }
	public final void a(boolean mapMode) { setMapMode(mapMode); }

	private void runSearch(int selectedIndex, int y) {
		if (location.equals("") && !keyword.equals("")) {
			// search for location
			this.midlet
					.resumeApp()
					.requestGeoSearch(keyword, pageSize,
							"search", this);
		} else {
			panels.ResultsPanel.categoryName = location; // the results header names the keyword, as a home search sets it
			this.midlet
					.resumeApp()
					.requestSearch(location,
							keyword,
							null,
							null,
							latitude > 0.0 ? String.valueOf(latitude) : null,
							longitude > 0.0 ? String.valueOf(longitude) : null,
							pageSize, offset, selectedIndex, y, "search",
							false, 20, this);
		}
	}

	public final void onResponse(PagedListings response) {
		if (0 == response.getLevel()) {
			try {
				// search for location
				if (location.equals("") && !keyword.equals("")) {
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

					if (response.getSelected() == 0) {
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
				e.printStackTrace();
			}
		}
	}

}
