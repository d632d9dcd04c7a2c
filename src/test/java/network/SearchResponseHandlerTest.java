package network;

import static org.junit.Assert.assertEquals;

import com.veltenia.cxml.Element;
import com.veltenia.net.ProtocolReader;

import data.Venue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** A DO_SEARCH_REPLY read by SearchResponseHandler and handed to the panel as PagedListings. */
public class SearchResponseHandlerTest {

	private PagedListings delivered;

	private final ResponseListener panel = new ResponseListener() {
		public void onResponse(PagedListings listings) {
			delivered = listings;
		}
	};

	private void answer(Element reply) throws Exception {
		SearchResponseHandler handler = new SearchResponseHandler(new Element("DO_SEARCH"),
				new PagedListings("pizza", "Helsinki", "", "", "", "", 0, 1, 0, panel));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The reply is written through the same registry the app reads with, then handed to
		// onResponse as a server stream.
		MessageTypes.registry.write(reply, new DataOutputStream(bytes));
		handler.onResponse("test", new ProtocolReader(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
	}

	private static Element response(String type, int yellow, int white) {
		Element response = new Element("searchResponse");
		response.setAttribute("searchType", type);
		response.setAttribute("cenLat", "60.17");
		response.setAttribute("cenLon", "24.94");
		response.setAttribute("corZoom", new Integer(5));
		response.setAttribute("totalYellowItems", new Integer(yellow));
		response.setAttribute("totalWhiteItems", new Integer(white));
		return response;
	}

	private static Element listing(String title, String id) {
		Element listing = new Element("listing");
		listing.setAttribute("title", title);
		// The listing id travels in the query attribute, as getListingId shows below.
		listing.setAttribute("query", id);
		listing.setAttribute("lat", "60.1");
		listing.setAttribute("lon", "24.9");
		return listing;
	}

	@Test
	public void yellowReplyBecomesTheResultPage() throws Exception {
		Element reply = new Element("DO_SEARCH_REPLY");
		reply.setAttribute("searchType", "YELLOWPAGES");
		Element yellow = response("YELLOWPAGES", 12, 3);
		Element first = listing("Pizzeria Uno", "id7");
		Element tel = new Element("telData");
		// The main number comes from the telData child of the listing.
		tel.setAttribute("telNumber", "09 123 456");
		first.addChild(tel);
		yellow.addChild(first);
		yellow.addChild(listing("Pizza Due", "id8"));
		reply.addChild(yellow);
		Element white = response("WHITEPAGES", 12, 3);
		white.addChild(listing("Mario Rossi", "p1"));
		reply.addChild(white);

		answer(reply);

		assertEquals(0, delivered.getStatus());
		// Only the two yellow-pages listings make up this page.
		assertEquals(2, delivered.getItems().size());
		assertEquals(12, delivered.getTotalCount());
		assertEquals(2, delivered.getPageCount());
		// Taken from corZoom of the response.
		assertEquals(5, delivered.getZoom());
		assertEquals(60.17, delivered.getLatitude(), 1e-9);
		Venue venue = delivered.getFirstItem();
		assertEquals("Pizzeria Uno", venue.getName());
		assertEquals("id7", venue.getListingId());
		assertEquals("09 123 456", venue.getMainNumber());
		// A YELLOWPAGES listing is search type 0.
		assertEquals(0, venue.getSearchType());
		// The white-pages listing goes to the parent PagedListings, not this page.
		assertEquals(1, delivered.getParent().getItems().size());
	}

	@Test
	public void emptyReplyMeansNoResults() throws Exception {
		Element reply = new Element("DO_SEARCH_REPLY");
		reply.setAttribute("searchType", "YELLOWPAGES");
		reply.addChild(response("YELLOWPAGES", 0, 0));

		answer(reply);

		// An empty reply gives status 3, where a result page gives 0.
		assertEquals(3, delivered.getStatus());
		assertEquals(0, delivered.getTotalCount());
	}
}
