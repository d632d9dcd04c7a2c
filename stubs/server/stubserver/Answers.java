package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import com.veltenia.cxml.Element;

/**
 * The stub server's answers, computed from the data files (listings.txt, strings_LANG.properties):
 * one reply element per request element, following the wire protocol of network/*.
 */
public final class Answers {
	static final int PAGE = 9;

	/** One line of listings.txt. */
	static final class Row {
		String id, type, title, firstName, lastName, street, city, postcode, phone, mobile, fax, email, web, mobileWeb,
				catKey, catText, keywords;
		/** Optional 20th field: "1" = sponsored (its banner opens the listing), "2" = sponsored, the banner opens its web page. */
		String sponsored = "";
		double lat, lon;

		boolean yellow() {
			return "Y".equals(type);
		}

		/** The street name without house number or flat. */
		String streetName() {
			String[] w = street.split(" ");
			StringBuilder sb = new StringBuilder(w[0]);
			for (int i = 1; i < w.length && !Character.isDigit(w[i].charAt(0)); i++)
				sb.append(" ").append(w[i]);
			return sb.toString();
		}

		/** The street name and house number, without staircase or flat. */
		String streetAddress() {
			String[] w = street.split(" ");
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < w.length; i++) {
				sb.append(i == 0 ? "" : " ").append(w[i]);
				if (Character.isDigit(w[i].charAt(0)))
					break;
			}
			return sb.toString();
		}

		String text() {
			return (title + " " + firstName + " " + lastName + " " + catText + " " + keywords.replace(',', ' '))
					.toLowerCase(Locale.ROOT);
		}
	}

	/** A geocoded place: a label and a point. */
	static final class Place {
		final String title, street, city, postcode;
		final double lat, lon;

		Place(String title, String street, String city, String postcode, double lat, double lon) {
			this.title = title;
			this.street = street;
			this.city = city;
			this.postcode = postcode;
			this.lat = lat;
			this.lon = lon;
		}
	}

	final List<Row> rows = new ArrayList<Row>();
	final Map<String, Properties> strings = new HashMap<String, Properties>();
	final long dataTime;
	final double centreLat, centreLon;
	final Tiles tiles;
	/** Logged client actions (LOG_DATA), one line each. */
	public final List<String> actions = Collections.synchronizedList(new ArrayList<String>());
	/** The requests got, one line each: the name and the names of the children ("DO_SEARCH searchdata metaData ..."). */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** When set, replies to requests that carry a versionRequest get a versionResponce with this message. */
	public volatile String upgradeMessage;
	private final AtomicInteger registrations = new AtomicInteger();

	public Answers(File dataDir) throws IOException {
		File listings = new File(dataDir, "listings.txt");
		for (String line : Files.readAllLines(listings.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().length() == 0 || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			// The limit -1 keeps trailing empty fields, so a line whose last fields are blank
			// still counts as 19 or 20 fields.
			if (f.length != 19 && f.length != 20)
				throw new IOException("listings.txt: 19 or 20 fields expected: " + line);
			Row r = new Row();
			r.id = f[0]; r.type = f[1]; r.title = f[2]; r.firstName = f[3]; r.lastName = f[4]; r.street = f[5];
			r.city = f[6]; r.postcode = f[7]; r.lat = Double.parseDouble(f[8]); r.lon = Double.parseDouble(f[9]);
			r.phone = f[10]; r.mobile = f[11]; r.fax = f[12]; r.email = f[13]; r.web = f[14]; r.mobileWeb = f[15];
			r.catKey = f[16]; r.catText = f[17]; r.keywords = f[18];
			if (f.length > 19)
				r.sponsored = f[19];
			rows.add(r);
		}
		double la = 0, lo = 0;
		for (Row r : rows) {
			la += r.lat;
			lo += r.lon;
		}
		// This is the plain mean of all rows. It is the default map centre and the fallback
		// wherever a request gives no point.
		centreLat = la / rows.size();
		centreLon = lo / rows.size();
		for (String lang : new String[] { "fi", "sv", "en" }) {
			Properties p = new Properties();
			Reader in = new InputStreamReader(new FileInputStream(new File(dataDir, "strings_" + lang + ".properties")),
					StandardCharsets.UTF_8);
			try {
				p.load(in);
			} finally {
				in.close();
			}
			strings.put(lang, p);
		}
		dataTime = listings.lastModified();
		tiles = new Tiles(rows);
	}

	/** The reply to one request, or null for a request this server does not know. */
	public Element answer(Element req) {
		logActions(req);
		StringBuilder got = new StringBuilder(req.getName());
		for (int i = 0; req.getChildren() != null && i < req.getChildren().length; i++)
			got.append(' ').append(req.getChildren()[i].getName());
		requests.add(got.toString());
		String n = req.getName();
		Element reply;
		if (n.equals("DO_SYNC"))
			reply = sync(req);
		else if (n.equals("DO_LANGUAGE_SYNC"))
			reply = languageSync(req, false);
		else if (n.equals("DO_SEARCH"))
			reply = search(req);
		else if (n.equals("DO_SEARCH_DETAIL"))
			reply = detail(req);
		else if (n.equals("DO_SEARCH_BY_GEO"))
			return geoSearch(req, false);
		else if (n.equals("DO_SEARCH_ADDRESS_BY_LONLAT"))
			reply = reverseGeocode(req);
		else if (n.equals("DO_SEARCH_ROUTE"))
			return geoSearch(req, true);
		else if (n.equals("GET_ROUTE_LAT_LON"))
			return route(req);
		else if (n.equals("GET_MAP_LATLON") || n.equals("GET_MAP_TILENUM"))
			return tiles.answer(req);
		else
			return null;
		// Only the replies that fall through to here get a versionResponce. Geo search, route and
		// tile replies return early and never carry one.
		if (upgradeMessage != null && req.getChild("versionRequest") != null)
			reply.addChild(el("versionResponce", "versionMessage", upgradeMessage, "versionUrl", "http://m.example/",
					"versionForce", 0));
		return reply;
	}

	// ---- registration and language sync

	private Element sync(Element req) {
		Element reply = el("DO_SYNC_REPLY", "responseStatus", 0);
		// The clock in base 36 plus a counter keeps ids distinct within one run, even for two
		// registrations in the same millisecond.
		reply.addChild(el("DO_REGISTRATION_RESPONSE", "responseStatus", 0, "registrationId",
				"stub-" + Long.toString(System.currentTimeMillis(), 36) + "-" + registrations.incrementAndGet()));
		reply.addChild(languageSync(req.getChild("DO_LANGUAGE_SYNC"), true));
		reply.addChild(opCoConfig());
		return reply;
	}

	/** languageSyncReply > languageResponse (the whole table), GET_SUGGESTIONS_REPLY for stale lists. */
	private Element languageSync(Element sync, boolean always) {
		Element reply = new Element("languageSyncReply");
		Properties table = strings.get(language(str(sync, "languageLang")));
		Element response = new Element("languageResponse");
		for (String key : new TreeSet<String>(table.stringPropertyNames()))
			response.addChild(el("languageData", "languageKey", key, "languageValue", table.getProperty(key)));
		reply.addChild(response);
		// number() reads only Long attributes, so a missing stamp counts as 0 and the list is
		// always sent.
		if (always || number(sync, "keywordSuggestionUpdate") < dataTime)
			reply.addChild(suggestions("things", thingNames()));
		if (always || number(sync, "locationSuggestionUpdate") < dataTime)
			reply.addChild(suggestions("places", placeNames()));
		return reply;
	}

	private Element suggestions(String list, TreeSet<String> items) {
		Element reply = el("GET_SUGGESTIONS_REPLY", "suggestionList", list, "suggestionUpdate", dataTime);
		for (String s : items) {
			Element e = new Element("suggestion");
			e.setValue(s);
			reply.addChild(e);
		}
		return reply;
	}

	private TreeSet<String> thingNames() {
		TreeSet<String> s = new TreeSet<String>();
		for (Row r : rows) {
			s.add(r.title);
			if (r.catText.length() > 0)
				s.add(r.catText);
			for (String k : r.keywords.split(","))
				if (k.length() > 0)
					s.add(k);
		}
		return s;
	}

	private TreeSet<String> placeNames() {
		TreeSet<String> s = new TreeSet<String>();
		for (Row r : rows) {
			s.add(r.city);
			s.add(r.postcode);
			s.add(r.streetName());
		}
		return s;
	}

	private Element opCoConfig() {
		return el("opCoConfigReply", "defaultLatitude", fmt(centreLat), "defaultLongitude", fmt(centreLon),
				"configWhitePage", 1, "configPageChoice", 1, "configCall", 1);
	}

	/** "fi_fi", "en_fi", "sv" ... to a table name; Finnish when unknown. */
	String language(String code) {
		String l = code.toLowerCase(Locale.ROOT);
		if (l.indexOf('_') >= 0)
			l = l.substring(0, l.indexOf('_'));
		return strings.containsKey(l) ? l : "fi";
	}

	// ---- search

	private Element search(Element req) {
		Element data = req.getChild("searchdata"), meta = req.getChild("metaData");
		String type = str(meta, "searchType");
		int page = Math.max(1, integer(meta, "pageNum"));
		List<Row> yellow = new ArrayList<Row>(), white = new ArrayList<Row>();
		String[] words = str(data, "keyword").toLowerCase(Locale.ROOT).trim().split("\\s+");
		String catKey = str(data, "catKey"), locKey = str(data, "locKey").toLowerCase(Locale.ROOT);
		String location = str(data, "location").trim();
		double[] from = point(str(data, "latitude"), str(data, "longitude"));
		Place place = null;
		if (from == null && location.length() > 0) {
			List<Place> places = geocode(location);
			place = places.isEmpty() ? null : places.get(0);
		}
		for (Row r : rows) {
			boolean ok = (catKey.length() == 0 || catKey.equals(r.catKey))
					&& (locKey.length() == 0 || locKey.equals(r.postcode) || locKey.equalsIgnoreCase(r.city));
			String text = r.text();
			for (int i = 0; ok && i < words.length; i++)
				ok = text.indexOf(words[i]) >= 0;
			if (ok && from == null && location.length() > 0)
				ok = place != null && (place.street.length() > 0 || place.postcode.length() == 0
						? place.city.equalsIgnoreCase(r.city) : place.postcode.equals(r.postcode));
			if (ok)
				(r.yellow() ? yellow : white).add(r);
		}
		final double[] centre = from != null ? from
				: place != null && place.street.length() > 0 ? new double[] { place.lat, place.lon } : null;
		Comparator<Row> order = new Comparator<Row>() {
			public int compare(Row a, Row b) {
				if (centre == null)
					return a.title.compareTo(b.title);
				return Double.compare(distance(centre[0], centre[1], a.lat, a.lon),
						distance(centre[0], centre[1], b.lat, b.lon));
			}
		};
		Collections.sort(yellow, order);
		Collections.sort(white, order);
		String main = type.equals("WHITEPAGES") ? "WHITEPAGES" : "YELLOWPAGES";
		Element reply = el("DO_SEARCH_REPLY", "responseStatus", 0, "searchType", main);
		Element didYouMean = catKey.length() == 0 && main.equals("YELLOWPAGES") ? didYouMean(words, yellow, locKey, meta) : null;
		if (didYouMean != null)
			reply.addChild(didYouMean);
		else
			reply.addChild(searchResponse(main, main.equals("WHITEPAGES") ? white : yellow, page, yellow.size(),
				white.size(), meta, centre));
		if (type.equals("ALL") && didYouMean == null)
			reply.addChild(searchResponse("WHITEPAGES", white, page, yellow.size(), white.size(), meta, centre));
		if (req.getChild("DO_LANGUAGE_SYNC") != null)
			reply.addChild(languageSync(req.getChild("DO_LANGUAGE_SYNC"), false));
		if (req.getChild("opCoConfigData") != null)
			reply.addChild(opCoConfig());
		return reply;
	}

	/**
	 * "Did you mean" (responseType 1): a one-word keyword that is a keyword of listings in several categories is answered with
	 * those categories (title, catkey, lockey), from which the client searches again with the chosen catKey.
	 */
	private Element didYouMean(String[] words, List<Row> found, String locKey, Element meta) {
		Map<String, String> categories = new TreeMap<String, String>();
		for (Row r : found)
			if (words.length == 1 && r.catKey.length() > 0 && Arrays.asList(r.keywords.split(",")).contains(words[0]))
				categories.put(r.catText, r.catKey);
		if (categories.size() < 2)
			return null;
		double[] view = view(Collections.singletonList(new double[] { centreLat, centreLon }), integer(meta, "mapWidth"),
				integer(meta, "mapHeight"));
		Element reply = el("searchResponse", "cenLat", fmt(view[0]), "cenLon", fmt(view[1]), "corZoom", (int) view[2],
				"responseType", 1, "totalYellowItems", categories.size(), "totalWhiteItems", 0, "searchType", "YELLOWPAGES");
		for (Map.Entry<String, String> c : categories.entrySet())
			reply.addChild(el("listing", "title", c.getKey(), "catkey", c.getValue(), "lockey", locKey));
		return reply;
	}

	private Element searchResponse(String type, List<Row> found, int page, int yellows, int whites, Element meta,
			double[] centre) {
		// Page 2 covers rows 9 to 17. A page past the end gives an empty list, so the map falls
		// back to the given centre.
		List<Row> items = found.subList(Math.min(found.size(), (page - 1) * PAGE), Math.min(found.size(), page * PAGE));
		List<double[]> points = new ArrayList<double[]>();
		for (Row r : items)
			points.add(new double[] { r.lat, r.lon });
		if (points.isEmpty())
			points.add(centre != null ? centre : new double[] { centreLat, centreLon });
		double[] view = view(points, integer(meta, "mapWidth"), integer(meta, "mapHeight"));
		Element reply = el("searchResponse", "cenLat", fmt(view[0]), "cenLon", fmt(view[1]), "corZoom", (int) view[2],
				"responseType", 0, "totalYellowItems", yellows, "totalWhiteItems", whites, "searchType", type);
		for (Row r : items)
			reply.addChild(listing(r, false));
		Element banner = categoryBanner(found);
		if (banner != null) {
			reply.addChild(el("categoryBannerData", "categoryBannerImageUrl", "", "categoryBannerLinkUrl", ""));
			reply.addChild(banner);
		}
		return reply;
	}

	/**
	 * The category banner: when everything found is in one category that has sponsored listings, those listings, each
	 * with its banner image as the businessLogo (listingIsRedirect 1 and the web address as query for a web banner).
	 */
	private Element categoryBanner(List<Row> found) {
		if (found.isEmpty())
			return null;
		String cat = found.get(0).catKey;
		for (Row r : found)
			if (cat.length() == 0 || !cat.equals(r.catKey))
				return null;
		Element banner = new Element("categoryBanner");
		for (Row r : rows) {
			if (!cat.equals(r.catKey) || r.sponsored.length() == 0)
				continue;
			Element e = listing(r, false);
			if (r.sponsored.equals("2")) {
				e.setAttribute("listingIsRedirect", 1);
				e.setAttribute("query", "http://" + r.web);
			}
			Element logo = new Element("businessLogo");
			logo.setValue(tiles.banner(r.title));
			e.addChild(logo);
			banner.addChild(e);
		}
		return banner.getChildren() == null || banner.getChildren().length == 0 ? null : banner;
	}

	private Element detail(Element req) {
		String id = str(req.getChild("SEARCH_DETAIL_DATA"), "detailQuery");
		Row row = null;
		for (Row r : rows)
			if (r.id.equals(id))
				row = r;
		String type = row != null ? (row.yellow() ? "YELLOWPAGES" : "WHITEPAGES")
				: str(req.getChild("metaData"), "searchType").equals("WHITEPAGES") ? "WHITEPAGES" : "YELLOWPAGES";
		Element response = el("searchResponse", "cenLat", fmt(row != null ? row.lat : centreLat), "cenLon",
				fmt(row != null ? row.lon : centreLon), "corZoom", 2, "responseType", 0, "totalYellowItems",
				row != null && row.yellow() ? 1 : 0, "totalWhiteItems", row != null && !row.yellow() ? 1 : 0,
				"searchType", type);
		if (row != null)
			response.addChild(listing(row, true));
		Element reply = el("DO_SEARCH_REPLY", "responseStatus", 0, "searchType", type);
		reply.addChild(response);
		return reply;
	}

	/** A listing element with its contact children; with the logo when full. */
	private Element listing(Row r, boolean full) {
		Element e = el("listing", "title", r.title, "firstName", r.firstName, "lastName", r.lastName, "street",
				r.street, "city", r.city, "postcode", r.postcode, "lat", fmt(r.lat), "lon", fmt(r.lon), "mainNumber",
				r.phone.length() > 0 ? r.phone : r.mobile, "catkey", r.catKey, "lockey", r.postcode, "query", r.id,
				"extraText", r.catText, "formatText", "", "logContent", r.id, "listingIsRedirect", 0);
		contact(e, "telData", "telNumber", r.phone);
		contact(e, "mobileData", "mobileNumber", r.mobile);
		contact(e, "faxData", "faxNumber", r.fax);
		contact(e, "emailData", "emailAddress", r.email);
		contact(e, "webpageData", "webpageAddress", r.web);
		contact(e, "mobileWebAddressData", "mobileWebAddr", r.mobileWeb);
		if (r.catKey.length() > 0)
			e.addChild(el("categoryData", "categoryText", r.catText, "categoryKey", r.catKey));
		if (full && r.yellow()) {
			Element logo = new Element("businessLogo");
			logo.setValue(tiles.logo(r.title));
			e.addChild(logo);
		}
		return e;
	}

	private static void contact(Element listing, String name, String attribute, String value) {
		if (value.length() > 0)
			listing.addChild(el(name, attribute, value));
	}

	// ---- geocoding

	/** Free-text places (DO_SEARCH_BY_GEO), or places and listings by title (DO_SEARCH_ROUTE). */
	private Element geoSearch(Element req, boolean titles) {
		String text = str(req, "routeFreeText").trim();
		Element reply = el("DO_SEARCH_REPLY", "responseStatus", 0, "searchType", "YELLOWPAGES");
		Element response = el("searchResponse", "cenLat", fmt(centreLat), "cenLon", fmt(centreLon), "corZoom", 6,
				"responseType", 0, "totalYellowItems", 0, "totalWhiteItems", 0, "searchType", "YELLOWPAGES");
		int n = 0;
		if (titles && text.length() > 0)
			for (Row r : rows)
				if (n < PAGE && r.title.toLowerCase(Locale.ROOT).indexOf(text.toLowerCase(Locale.ROOT)) >= 0) {
					response.addChild(listing(r, false));
					n++;
				}
		// n also counts matches past PAGE, so n > 0 holds whenever anything matched; the total
		// below is capped at PAGE.
		for (Place p : geocode(text))
			if (n++ < PAGE)
				response.addChild(place(p));
		response.setAttribute("totalYellowItems", Integer.valueOf(Math.min(n, PAGE)));
		if (n > 0 || titles)
			reply.addChild(response);
		return reply;
	}

	private Element reverseGeocode(Element req) {
		double[] at = point(str(req, "addressLat"), str(req, "addressLon"));
		Element response = el("searchResponse", "cenLat", fmt(at != null ? at[0] : centreLat), "cenLon",
				fmt(at != null ? at[1] : centreLon), "corZoom", 2, "responseType", 0, "totalYellowItems", at != null ? 1 : 0,
				"totalWhiteItems", 0, "searchType", "YELLOWPAGES");
		if (at != null) {
			Row near = rows.get(0);
			for (Row r : rows)
				if (distance(at[0], at[1], r.lat, r.lon) < distance(at[0], at[1], near.lat, near.lon))
					near = r;
			response.addChild(place(new Place("", near.streetAddress(), near.city, near.postcode, at[0], at[1])));
		}
		Element reply = el("DO_SEARCH_REPLY", "responseStatus", 0, "searchType", "YELLOWPAGES");
		reply.addChild(response);
		return reply;
	}

	private static Element place(Place p) {
		return el("listing", "title", p.title, "street", p.street, "city", p.city, "postcode", p.postcode, "lat",
				fmt(p.lat), "lon", fmt(p.lon), "query", "", "listingIsRedirect", 0);
	}

	/** Cities, postcodes and streets of the data that match the text, best first. */
	List<Place> geocode(String text) {
		String t = text.trim().toLowerCase(Locale.ROOT);
		List<Place> found = new ArrayList<Place>();
		if (t.length() == 0)
			return found;
		Map<String, List<Row>> cities = new LinkedHashMap<String, List<Row>>(), codes = new LinkedHashMap<String, List<Row>>(),
				streets = new LinkedHashMap<String, List<Row>>();
		for (Row r : rows) {
			group(cities, r.city, r);
			group(codes, r.postcode, r);
			group(streets, r.streetName(), r);
		}
		for (Map.Entry<String, List<Row>> e : streets.entrySet()) {
			String s = e.getKey().toLowerCase(Locale.ROOT);
			if (t.startsWith(s) || s.startsWith(t)) {
				Row r = e.getValue().get(0);
				String street = t.startsWith(s) && t.length() > s.length() ? e.getKey() + text.trim().substring(s.length())
						: e.getKey();
				double[] c = centroid(e.getValue());
				found.add(new Place(street + ", " + r.postcode + " " + r.city, street, r.city, r.postcode, c[0], c[1]));
			}
		}
		for (Map.Entry<String, List<Row>> e : codes.entrySet())
			if (e.getKey().startsWith(t) || t.indexOf(e.getKey()) >= 0) {
				double[] c = centroid(e.getValue());
				String city = e.getValue().get(0).city;
				// Postcodes, and then cities, are put at the front, so cities come first, then
				// postcodes, then streets.
				found.add(0, new Place(e.getKey() + " " + city, "", city, e.getKey(), c[0], c[1]));
			}
		for (Map.Entry<String, List<Row>> e : cities.entrySet()) {
			String c = e.getKey().toLowerCase(Locale.ROOT);
			if (c.startsWith(t) || (t.indexOf(c) >= 0 && found.isEmpty())) {
				double[] p = centroid(e.getValue());
				found.add(0, new Place(e.getKey(), "", e.getKey(), "", p[0], p[1]));
			}
		}
		return found;
	}

	private static void group(Map<String, List<Row>> groups, String key, Row r) {
		List<Row> l = groups.get(key);
		if (l == null)
			groups.put(key, l = new ArrayList<Row>());
		l.add(r);
	}

	private static double[] centroid(List<Row> rs) {
		double la = 0, lo = 0;
		for (Row r : rs) {
			la += r.lat;
			lo += r.lon;
		}
		return new double[] { la / rs.size(), lo / rs.size() };
	}

	// ---- routes

	private static final Map<String, String[]> ROUTE_TEXT = new HashMap<String, String[]>();
	static {
		// start, turn left, turn right, via, arrive, north, south, east, west, continue
		ROUTE_TEXT.put("fi", new String[] { "Lähde", "Käänny vasemmalle", "Käänny oikealle", "Välipiste", "Olet perillä",
				"pohjoiseen", "etelään", "itään", "länteen", "jatka" });
		ROUTE_TEXT.put("sv", new String[] { "Starta", "Sväng vänster", "Sväng höger", "Delmål", "Du är framme",
				"norrut", "söderut", "österut", "västerut", "fortsätt" });
		ROUTE_TEXT.put("en", new String[] { "Head", "Turn left", "Turn right", "Via point", "You have arrived", "north",
				"south", "east", "west", "continue" });
	}

	private Element route(Element req) {
		List<double[]> stops = new ArrayList<double[]>();
		Element points = req.getChild("routePoints");
		if (points != null)
			for (Element p : points.getChildren()) {
				double[] at = point(str(p, "routePointLat"), str(p, "routePointLon"));
				if (at != null)
					stops.add(at);
			}
		if (stops.size() < 2)
			return el("GET_ROUTE_REPLY", "rdistUnit", "km", "rdist", "-1", "rtime", "", "cenLat", "0", "cenLon", "0");
		String lang = language(str(req, "languageLang"));
		String[] words = ROUTE_TEXT.get(lang);
		// Any transportMode other than 0, including a missing one, counts as driving.
		double speed = integer(req, "transportMode") == 0 ? 5 : 50; // km/h: 0 walking, 1 driving
		// the path: from each stop go along the meridian, then along the parallel to the next stop
		List<double[]> path = new ArrayList<double[]>(); // lat, lon, flag (1 start, 2 end, 4 via, 8 turn, 0 none)
		path.add(new double[] { stops.get(0)[0], stops.get(0)[1], 1 });
		for (int i = 1; i < stops.size(); i++) {
			double[] a = stops.get(i - 1), b = stops.get(i);
			if (a[0] != b[0] && a[1] != b[1])
				path.add(new double[] { b[0], a[1], 8 });
			path.add(new double[] { b[0], b[1], i == stops.size() - 1 ? 2 : 4 });
		}
		Element ris = new Element("ris");
		double total = 0;
		for (int i = 0; i < path.size(); i++) {
			double[] p = path.get(i);
			double len = i + 1 < path.size() ? distance(p[0], p[1], path.get(i + 1)[0], path.get(i + 1)[1]) : 0;
			String text;
			String heading = i + 1 < path.size() ? heading(p, path.get(i + 1), words) : "";
			if (p[2] == 1)
				text = words[0] + " " + heading;
			else if (p[2] == 2)
				text = words[4];
			else if (p[2] == 4)
				text = words[3] + ", " + words[9] + " " + heading;
			else
				text = (leftTurn(path.get(i - 1), p, path.get(i + 1)) ? words[1] : words[2]) + " " + heading;
			if (len > 0 && p[2] != 2)
				text += " " + distanceText(len, lang);
			ris.addChild(el("ri", "riId", i + 1, "riLen", fmt(len), "riTime", fmt(len / speed * 60), "riTxt", text,
					"riLat", fmt(p[0]), "riLon", fmt(p[1]), "riFlag", (int) p[2]));
			total += len;
		}
		List<double[]> lps = new ArrayList<double[]>();
		for (int i = 0; i + 1 < path.size(); i++) {
			double[] a = path.get(i), b = path.get(i + 1);
			// Path points get lpZ 16. Steps in between get 8, 6, 4 or 2 by divisibility; step 4,
			// for example, gets 6.
			int steps = Math.max(1, (int) Math.round(distance(a[0], a[1], b[0], b[1]) / 0.1)); // about 100 m
			for (int s = 0; s < steps; s++)
				lps.add(new double[] { a[0] + (b[0] - a[0]) * s / steps, a[1] + (b[1] - a[1]) * s / steps,
						s == 0 ? 16 : s % 8 == 0 ? 8 : s % 4 == 0 ? 6 : s % 2 == 0 ? 4 : 2 });
		}
		double[] last = path.get(path.size() - 1);
		lps.add(new double[] { last[0], last[1], 16 });
		Element meta = req.getChild("metaData");
		double[] view = view(lps, integer(meta, "mapWidth"), integer(meta, "mapHeight"));
		long minutes = Math.round(total / speed * 60);
		Element reply = el("GET_ROUTE_REPLY", "rdistUnit", "km", "rdist", distanceText(total, lang), "rtime",
				(minutes >= 60 ? minutes / 60 + " h " : "") + minutes % 60 + " min", "routeZoomLevel", (int) view[2],
				"cenLat", fmt(view[0]), "cenLon", fmt(view[1]));
		Element bounds = req.getChild("routeBounds");
		if (bounds == null)
			reply.addChild(ris);
		double[] box = bounds == null ? null
				: new double[] { number(str(bounds, "routeBoundsLatStart")), number(str(bounds, "routeBoundsLatEnd")),
						number(str(bounds, "routeBoundsLonStart")), number(str(bounds, "routeBoundsLonEnd")) };
		for (double[] p : lps)
			if (box == null || (between(p[0], box[0], box[1]) && between(p[1], box[2], box[3])))
				reply.addChild(el("lp", "lpY", fmt(p[0]), "lpX", fmt(p[1]), "lpZ", (int) p[2]));
		return reply;
	}

	private static String heading(double[] a, double[] b, String[] words) {
		if (a[1] == b[1])
			return b[0] > a[0] ? words[5] : words[6];
		return b[1] > a[1] ? words[7] : words[8];
	}

	/** Whether going a to b to c turns left (counter-clockwise, with east as x and north as y). */
	private static boolean leftTurn(double[] a, double[] b, double[] c) {
		return (b[1] - a[1]) * (c[0] - b[0]) - (b[0] - a[0]) * (c[1] - b[1]) > 0;
	}

	private static String distanceText(double km, String lang) {
		String s = km < 1 ? Math.round(km * 1000) + " m" : String.format(Locale.ROOT, "%.1f km", km);
		return lang.equals("en") ? s : s.replace('.', ',');
	}

	// ---- usage log

	private void logActions(Element req) {
		Element log = req.getChild("LOG_DATA");
		if (log == null)
			return;
		Element session = log.getChild("SESSION");
		for (Element a : log.getChildren())
			if (a.getName().equals("LOG_ACTION_DATA")) {
				StringBuilder sb = new StringBuilder();
				sb.append(a.getAttribute("logActionId")).append(' ').append(a.getAttribute("logActionContext"))
						.append(' ').append(a.getAttribute("logActionDate"));
				for (Element p : a.getChildren())
					if (p.getName().equals("LOG_ACTION_PARAMS"))
						sb.append(' ').append(p.getAttribute("paramsValue"));
				sb.append(" session=").append(str(session, "sessionId"));
				actions.add(sb.toString());
				System.out.println("action " + sb);
			}
	}

	// ---- helpers

	/** An element with attributes given as name, value pairs (String, Integer or Long values). */
	static Element el(String name, Object... attributes) {
		Element e = new Element(name);
		for (int i = 0; i < attributes.length; i += 2)
			e.setAttribute((String) attributes[i], attributes[i + 1]);
		return e;
	}

	static String str(Element e, String name) {
		Object v = e == null ? null : e.getAttribute(name);
		return v == null ? "" : v.toString();
	}

	static int integer(Element e, String name) {
		Object v = e == null ? null : e.getAttribute(name);
		// Only Integer attributes count. A missing value or any other type gives 0.
		return v instanceof Integer ? ((Integer) v).intValue() : 0;
	}

	static long number(Element e, String name) {
		Object v = e == null ? null : e.getAttribute(name);
		return v instanceof Long ? ((Long) v).longValue() : 0;
	}

	static double number(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException ex) {
			return Double.NaN;
		}
	}

	/** A lat/lon pair, or null when either does not parse. */
	static double[] point(String lat, String lon) {
		double la = number(lat), lo = number(lon);
		return Double.isNaN(la) || Double.isNaN(lo) ? null : new double[] { la, lo };
	}

	static boolean between(double v, double a, double b) {
		return v >= Math.min(a, b) && v <= Math.max(a, b);
	}

	static String fmt(double d) {
		return String.format(Locale.ROOT, "%.6f", d);
	}

	/** Great-circle distance in km. */
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/**
	 * Centre and zoom that show all points: the most detailed zoom whose map (width x height pixels, 128-pixel tiles)
	 * covers the points' box with a margin. Returns { lat, lon, zoom }.
	 */
	static double[] view(List<double[]> points, int width, int height) {
		double n = -90, s = 90, e = -180, w = 180;
		for (double[] p : points) {
			n = Math.max(n, p[0]);
			s = Math.min(s, p[0]);
			e = Math.max(e, p[1]);
			w = Math.min(w, p[1]);
		}
		double latSpan = Math.max((n - s) * 1.2, 0.004), lonSpan = Math.max((e - w) * 1.2, 0.008);
		int zoom = 0;
		// A width or height under 120 pixels is treated as 120, so a missing size still gives a
		// finite zoom.
		while (zoom < 16 && (Tiles.spanLon(zoom) * Math.max(width, 120) / 128 < lonSpan
				|| Tiles.spanLat(zoom) * Math.max(height, 120) / 128 < latSpan))
			zoom++;
		return new double[] { (n + s) / 2, (e + w) / 2, zoom };
	}
}
