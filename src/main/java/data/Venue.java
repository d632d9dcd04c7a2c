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

	/**
	 * Shared by all venues and filled on the first drawMarker call.
	 */
	private static ImageCache flagSprites = null;
	
	private boolean selected = false;
	private boolean hasFocus = false;

	private String name;
	private String city;
	private String street;
	private String postcode;
	private String firstName;
	private String lastName;
	private double lat;
	private double lon;
	private String category;
	private String phone;
	private String listingId;
	private String locationKey;
	private String categoryKey;
	private int searchType;
	private int state = 0;

	private String note;
	private String email;
	private String[] phones = null;
	private String[] mobiles = null;
	private String[] faxes = null;
	private String[] urls = null;
	private String[] emails = null;
	private String[] websites = null;

	private NamePair[] categories = null;

	private Point backgroundColors;
	private Point foregroundColors;
	private Point borderColors;
	private byte[] imageData;
	private String extra = null;

	private boolean redirect = false;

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

	/**
	 * If parsing fails, including for null, the coordinate keeps 0.0. When only lon fails, lat
	 * keeps its parsed value.
	 */
	public Venue(String name, String lastName, String firstName,
			String street, String city, String postcode, String lat,
			String lon, String category, String phone, int searchType,
			String listingId) {
		super();
		this.name = name;
		this.city = city;
		this.street = street;
		this.postcode = postcode;
		this.firstName = firstName;
		this.lastName = lastName;
		try {
			this.lat = Double.parseDouble(lat);
			this.lon = Double.parseDouble(lon);
		} catch (Exception e) {
		}
		this.category = category;
		this.phone = phone;

		this.searchType = searchType;
		this.listingId = listingId;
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

	/**
	 * Falls back to the first phones entry, then the first mobiles entry, then "". Emails are
	 * printed but never returned.
	 */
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
		if (getEmails() != null) {
			for (int i = 0; i < getEmails().length; i++) {
				System.out.println("F:" + getEmails()[i]);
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

	/**
	 * Uses the raw fields, not the getters that replace null with "". City "Bern" and street "Main
	 * St" give "Bern, Main St". Returns null when name, city and street are all empty, so callers
	 * must handle null.
	 */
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

	public final int getSearchType() {
		return searchType;
	}

	/**
	 * Either coordinate of 900 or more means there is no position. Zero passes this test, so the
	 * 0.0 left by a failed parse counts as a position.
	 */
	public final boolean hasCoordinates() {
		if (getLatitude() < 900 && getLongitude() < 900) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * These key and address getters return "" for null; getPostcode, getFirstName and getLastName
	 * can return null.
	 */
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

	public final String getListingId() {
		return listingId;
	}

	public final void setListingId(String listingId) {
		this.listingId = listingId;
	}

	public final String getPostcode() {
		return postcode;
	}

	public final String getFirstName() {
		return firstName;
	}

	public final String getLastName() {
		return lastName;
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

	public final Point getBackgroundColors() {
		return backgroundColors;
	}

	public final void setBackgroundColors(Point backgroundColors) {
		this.backgroundColors = backgroundColors;
	}

	public final Point getForegroundColors() {
		return foregroundColors;
	}

	public final void setForegroundColors(Point foregroundColors) {
		this.foregroundColors = foregroundColors;
	}

	public final Point getBorderColors() {
		return borderColors;
	}

	public final void setBorderColors(Point borderColors) {
		this.borderColors = borderColors;
	}

	public final String[] getEmails() {
		return emails;
	}

	public final void setEmails(String[] emails) {
		this.emails = emails;
	}

	public final String[] getMobiles() {
		return mobiles;
	}

	public final void setMobiles(String[] mobiles) {
		this.mobiles = mobiles;
	}

	public final String[] getWebsites() {
		return websites;
	}

	public final void setWebsites(String[] websites) {
		this.websites = websites;
	}

	public final NamePair[] getCategories() {
		return categories;
	}

	public final void setCategories(NamePair[] categories) {
		this.categories = categories;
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

	/**
	 * The arrays and image data are shared with v, not copied. Note, listingId, state, redirect,
	 * thumbnail and the color points keep their own values.
	 */
	public final void copyFrom(Venue v) {
		selected = v.selected;
		hasFocus = v.hasFocus;

		name = v.name;
		city = v.city;
		street = v.street;
		postcode = v.postcode;
		firstName = v.firstName;
		lastName = v.lastName;
		// search type 1 keeps its own coordinates
		if (searchType != 1) {
			lat = v.lat;
			lon = v.lon;
		}
		category = v.category;
		phone = v.phone;
		locationKey = v.locationKey;
		categoryKey = v.categoryKey;
		// This assignment comes after the coordinate check, so that check tests this venue's
		// previous type, not v's.
		searchType = v.searchType;

		email = v.email;
		phones = v.phones;
		mobiles = v.mobiles;
		faxes = v.faxes;

		urls = v.urls;
		emails = v.emails;
		websites = v.websites;

		categories = v.categories;

		imageData = v.imageData;
		
		extra = v.extra;
		
		copied = true;
	}

	/**
	 * Only the note, email and contact arrays count; name, address, phone and categories do not.
	 */
	public final boolean hasDetails() {
		if ((note != null && note.length() > 0)
				|| (email != null && email.length() > 0)
				|| (phones != null && phones.length > 0)
				|| (mobiles != null && mobiles.length > 0)
				|| (faxes != null && faxes.length > 0)
				|| (urls != null && urls.length > 0)
				|| (emails != null && emails.length > 0)
				|| (websites != null && websites.length > 0)) {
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

	public final boolean isRedirect() {
		return redirect;
	}

	public final void setRedirect(boolean redirect) {
		this.redirect = redirect;
	}

	public final byte[] getThumbnail() {
		return thumbnail;
	}

	public final void setThumbnail(byte[] thumbnail) {
		this.thumbnail = thumbnail;
	}

	/**
	 * The glow is painted first and 3 px lower, so the flag sits on top of it. A null sprite is
	 * skipped.
	 */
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
		// State 0 to 8 selects flag1 to flag9; state 2 gives "flag3". Any other state draws no
		// flag.
		if ((img = flagSprites.get("flag" + (getState() + 1))) != null) {
			img.paint(g, x, y + 5, Graphics.HCENTER | Graphics.BOTTOM);
		}
		// The hit area is a fixed 5x5 square around the anchor, not the sprite bounds.
		return new Rect(x - 2, y - 2, 5, 5);
	}

	// index in the page, "formatText" and "logContent" of the listing
	private int index;
	private String formatText;
	private String logContent;

	public final int getIndex() { return index; }
	public final void setIndex(int index) { this.index = index; }
	public final String getFormatText() { return formatText; }
	public final void setFormatText(String formatText) { this.formatText = formatText; }
	public final String getLogContent() { return logContent; }
	public final void setLogContent(String logContent) { this.logContent = logContent; }
}
