package data;

import javax.microedition.lcdui.Graphics;

import com.veltenia.graphics.ImageCache;
import com.veltenia.graphics.Rect;
import com.veltenia.graphics.Sprite;

import resources.AddressFormatter;

/**
 * Data Object for Venues
 */

public final class Venue {

	private static ImageCache flagSprites = null;
	
	private boolean selected = false;
	private boolean hasFocus = false;

	private String name;
	private String city;
	private String street;
	private String postcode;
	private String region;
	private String country;
	private double lat;
	private double lon;
	private String category;
	private String phone;
	private String website;
	private String locationKey;
	private String categoryKey;
	private int rank;
	private int state = 0;

	private String note;
	private String email;
	private String[] phones = null;
	private String[] mobiles = null;
	private String[] faxes = null;
	private String[] urls = null;
	private String[] tags = null;
	private String[] extras = null;

	private NamePair[] coordsList = null;

	private Point primaryContact;
	private Point secondaryContact;
	private Point tertiaryContact;
	private byte[] imageData;
	private String extra = null;

	private boolean starred = false;

	private byte[] thumbnail;

	private boolean copied = false;
	/**
	 * @return Returns the copied.
	 */
	public final boolean isCopied() {
		return copied;
	}

	public final int getState() {
		return state;
	}

	public final void setState(int state) {
		this.state = state;
	}

	public Venue(String name, String country, String region,
			String street, String city, String postcode, String lat,
			String lon, String category, String phone, int rank,
			String website) {
		super();
		this.name = name;
		this.city = city;
		this.street = street;
		this.postcode = postcode;
		this.region = region;
		this.country = country;
		try {
			this.lat = Double.parseDouble(lat);
			this.lon = Double.parseDouble(lon);
		} catch (Exception e) {
		}
		this.category = category;
		this.phone = phone;

		this.rank = rank;
		this.website = website;
	}

	public final double getLatitude() {
		return lat;
	}

	public final void setLatitude(double lat) {
		this.lat = lat;
	}

	public final double getLongitude() {
		return lon;
	}

	public final void setLongitude(double lon) {
		this.lon = lon;
	}

	public Venue() {
	}

	public Venue(String name, String categoryKey, String locationKey) {
		this.name = name;
		this.categoryKey = categoryKey;
		this.locationKey = locationKey;
		System.out.println("CatKey : " + this.categoryKey);
		System.out.println("LocKey : " + this.locationKey);
	}

	public final String getMainNumber() {
		System.out.println("MAIN NUMBER :" + phone + ":");
		if (phone != null && !phone.equals("")) {
			return phone;
		} else {
			return getPhoneNumber();
		}
	}

	private String getPhoneNumber() {
		System.out.println("GETTING SUPP NUM");

		if (getPhones() != null) {
			for (int i = 0; i < getPhones().length; i++) {
				System.out.println("T:" + getPhones()[i]);
			}
		}
		if (getMobiles() != null) {
			for (int i = 0; i < getMobiles().length; i++) {
				System.out.println("M:" + getMobiles()[i]);
			}
		}
		if (getTags() != null) {
			for (int i = 0; i < getTags().length; i++) {
				System.out.println("F:" + getTags()[i]);
			}
		}

		if (getPhones() != null && getPhones().length > 0) {
			return getPhones()[0];
		}
		if (getMobiles() != null && getMobiles().length > 0) {
			return getMobiles()[0];
		}
		return "";
	}

	public final String getDisplayName() {
		if (isPresent(name)) {
			return name;
		} else {
			String addr = "";

			if (isPresent(city)) {
				addr = city;
			}

			if (!addr.equals("") && isPresent(street)) {
				addr += ", ";
			}

			if (isPresent(street)) {
				addr += street;
			}

			if (isPresent(addr)) {
				return addr;
			}

			// nothing - must just display lat/lon
			return null;
		}
	}

	public final String getAddressLine() {
		return AddressFormatter.formatHtml(this);
	}

	public final String getDescription() {
		return AddressFormatter.formatInline(this);
	}

	private static boolean isPresent(String str) {
		return ((str != null) && (!str.equals("")));
	}

	public final int getRank() {
		return rank;
	}

	public final boolean hasCoordinates() {
		if (getLatitude() < 900 && getLongitude() < 900) {
			return true;
		} else {
			return false;
		}
	}

	public final String getStreet() {
		return street == null ? "" : street;
	}

	public final String getCity() {
		return city == null ? "" : city;
	}

	public final String getName() {
		return name == null ? "" : name;
	}

	public final String getLocationKey() {
		return locationKey == null ? "" : locationKey;
	}

	public final String getCategoryKey() {
		return categoryKey == null ? "" : categoryKey;
	}

	public final GeoPoint toGeoPoint() {
		return new GeoPoint(getLatitude(), getLongitude());
	}

	public final String getWebsite() {
		return website;
	}

	public final void setWebsite(String website) {
		this.website = website;
	}

	public final String getPostcode() {
		return postcode;
	}

	public final String getRegion() {
		return region;
	}

	public final String getCountry() {
		return country;
	}

	public final String getCategory() {
		return category;
	}

	public final String getNote() {
		return note;
	}

	public final void setNote(String note) {
		this.note = note;
	}

	public final String getEmail() {
		return email;
	}

	public final void setEmail(String email) {
		this.email = email;
	}

	public final String[] getPhones() {
		return phones;
	}

	public final void setPhones(String[] phones) {
		this.phones = phones;
	}

	public final String[] getFaxes() {
		return faxes;
	}

	public final void setFaxes(String[] faxes) {
		this.faxes = faxes;
	}

	public final String[] getUrls() {
		return urls;
	}

	public final void setUrls(String[] urls) {
		this.urls = urls;
	}

	public final Point getPrimaryContact() {
		return primaryContact;
	}

	public final void setPrimaryContact(Point primaryContact) {
		this.primaryContact = primaryContact;
	}

	public final Point getSecondaryContact() {
		return secondaryContact;
	}

	public final void setSecondaryContact(Point secondaryContact) {
		this.secondaryContact = secondaryContact;
	}

	public final Point getTertiaryContact() {
		return tertiaryContact;
	}

	public final void setTertiaryContact(Point tertiaryContact) {
		this.tertiaryContact = tertiaryContact;
	}

	public final String[] getTags() {
		return tags;
	}

	public final void setTags(String[] tags) {
		this.tags = tags;
	}

	public final String[] getMobiles() {
		return mobiles;
	}

	public final void setMobiles(String[] mobiles) {
		this.mobiles = mobiles;
	}

	public final String[] getExtras() {
		return extras;
	}

	public final void setExtras(String[] extras) {
		this.extras = extras;
	}

	public final NamePair[] getCoordsList() {
		return coordsList;
	}

	public final void setCoordsList(NamePair[] coordsList) {
		this.coordsList = coordsList;
	}

	public final byte[] getImageData() {
		return imageData;
	}

	public final void setImageData(byte[] imageData) {
		this.imageData = imageData;
	}

	public final boolean isSelected() {
		return selected;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}

	public final void setHasFocus(boolean hasFocus) {
		this.hasFocus = hasFocus;
	}

	public final void copyFrom(Venue v) {
		selected = v.selected;
		hasFocus = v.hasFocus;

		name = v.name;
		city = v.city;
		street = v.street;
		postcode = v.postcode;
		region = v.region;
		country = v.country;
		// rank 1 keeps its own coordinates
		if (rank != 1) {
			lat = v.lat;
			lon = v.lon;
		}
		category = v.category;
		phone = v.phone;
		locationKey = v.locationKey;
		categoryKey = v.categoryKey;
		rank = v.rank;

		email = v.email;
		phones = v.phones;
		mobiles = v.mobiles;
		faxes = v.faxes;

		urls = v.urls;
		tags = v.tags;
		extras = v.extras;

		coordsList = v.coordsList;

		imageData = v.imageData;
		
		extra = v.extra;
		
		copied = true;
	}

	public final boolean hasDetails() {
		if ((note != null && note.length() > 0)
				|| (email != null && email.length() > 0)
				|| (phones != null && phones.length > 0)
				|| (mobiles != null && mobiles.length > 0)
				|| (faxes != null && faxes.length > 0)
				|| (urls != null && urls.length > 0)
				|| (tags != null && tags.length > 0)
				|| (extras != null && extras.length > 0)) {
			return true;
		} else {
			return false;
		}
	}

	public final String getExtra() {
		return extra;
	}

	public final void setExtra(String extra) {
		this.extra = extra;
	}

	public final boolean isStarred() {
		return starred;
	}

	public final void setStarred(boolean starred) {
		this.starred = starred;
	}

	public final byte[] getThumbnail() {
		return thumbnail;
	}

	public final void setThumbnail(byte[] thumbnail) {
		this.thumbnail = thumbnail;
	}

	public final Rect drawMarker(Graphics g, int x, int y, boolean selected) {
		if (flagSprites == null) {
			flagSprites = new ImageCache();
			for (int i = 1; i <= 9; i++) {
				flagSprites.addImage("flag" + i, "/flag" + i + ".png");
			}
			flagSprites.addImage("map_glow", "/map_glow.png");
		}		

		//center bottom anchor
		Sprite img;
		
		if ((selected) && ((img = flagSprites.get("map_glow")) != null)) {
			img.paint(g, x, y + 5 + 3, Graphics.HCENTER | Graphics.BOTTOM);				
		}
		if ((img = flagSprites.get("flag" + (getState() + 1))) != null) {
			img.paint(g, x, y + 5, Graphics.HCENTER | Graphics.BOTTOM);
		}
		return new Rect(x - 2, y - 2, 5, 5);
	}

	// index in the page, "formatText" and "logContent" of the listing
	private int index;
	private String formatText;
	private String logContent;

	public final int getIndex() { return index; }
	public final void setIndex(int index) { this.index = index; }
	public final String getSetupFee() { return formatText; }
	public final void setFormatText(String formatText) { this.formatText = formatText; }
	public final String getTrackingCode() { return logContent; }
	public final void setLogContent(String logContent) { this.logContent = logContent; }

	// other names used by callers
	public final int getType() { return getRank(); }
	public final int getKind() { return getRank(); }
	public final Point getSize() { return getPrimaryContact(); }
	public final Point getCoords() { return getPrimaryContact(); }
	public final Point getSlot() { return getPrimaryContact(); }
	public final Point getPadding() { return getSecondaryContact(); }
	public final Point getMargins() { return getTertiaryContact(); }
	public final String getFirstName() { return getRegion(); }
	public final String getLastName() { return getCountry(); }
	public final String getListingId() { return getWebsite(); }
	public final NamePair[] getCategories() { return getCoordsList(); }
	public final String[] getEmails() { return getTags(); }
	public final String[] getWebsites() { return getExtras(); }
}
