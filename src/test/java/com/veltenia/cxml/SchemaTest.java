package com.veltenia.cxml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.veltenia.net.ProtocolReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import network.MessageTypes;

import org.junit.Test;

/** Message trees written and read back through MessageTypes.registry, as the handlers and the stub server do. */
public class SchemaTest {

	/**
	 * Writes through the same registry the app uses, so the tests follow its declared layout.
	 */
	static byte[] encode(Element e) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		MessageTypes.registry.write(e, new DataOutputStream(bytes));
		return bytes.toByteArray();
	}

	static Element decode(byte[] bytes) throws IOException {
		return MessageTypes.registry.read(new ProtocolReader(new DataInputStream(new ByteArrayInputStream(bytes))));
	}

	@Test
	public void requestComesBackWithEveryDeclaredAttribute() throws IOException {
		Element request = new Element("DO_SEARCH");
		Element data = new Element("searchdata");
		data.setAttribute("keyword", "pizza");
		data.setAttribute("viewOn", new Integer(1));
		request.addChild(data);
		Element meta = new Element("metaData");
		// A null value is written and read back as the empty string.
		meta.setAttribute("appId", null);
		meta.setAttribute("clientTime", new Long(1234567890123L));
		request.addChild(meta);

		// Only some attributes are set; the rest must come back with their defaults.
		Element read = decode(encode(request));

		assertEquals("DO_SEARCH", read.getName());
		Element[] children = read.getChildren();
		assertEquals(2, children.length);
		assertEquals("pizza", children[0].getAttribute("keyword"));
		assertEquals(new Integer(1), children[0].getAttribute("viewOn"));
		// Attributes never set read back as "" for text and 0 for numbers.
		assertEquals("", children[0].getAttribute("location"));
		assertEquals(new Integer(0), children[0].getAttribute("detailScreenWidth"));
		assertEquals(0, children[0].getChildren().length);
		assertEquals("", children[1].getAttribute("appId"));
		assertEquals(new Long(1234567890123L), children[1].getAttribute("clientTime"));
		// A name the element does not declare reads as null, not as a default.
		assertNull(children[1].getAttribute(""));
	}

	@Test
	public void replyCarriesTextAndBinaryValues() throws IOException {
		// The bytes 0 and -1 check that binary values pass through unchanged.
		byte[] logo = { (byte) 0x89, 'P', 'N', 'G', 0, -1 };
		Element reply = new Element("DO_SEARCH_REPLY");
		reply.setAttribute("searchType", "YELLOWPAGES");
		Element response = new Element("searchResponse");
		Element listing = new Element("listing");
		listing.setAttribute("title", "Pizzeria Uno");
		Element image = new Element("businessLogo");
		image.setValue(logo);
		listing.addChild(image);
		response.addChild(listing);
		reply.addChild(response);
		Element suggestions = new Element("GET_SUGGESTIONS_REPLY");
		Element suggestion = new Element("suggestion");
		suggestion.setValue("pizzeria");
		suggestions.addChild(suggestion);
		reply.addChild(suggestions);

		Element read = decode(encode(reply));

		// responseStatus was never set, so it reads back as 0.
		assertEquals(new Integer(0), read.getAttribute("responseStatus"));
		Element readListing = read.getChild("searchResponse").getChild("listing");
		assertEquals("Pizzeria Uno", readListing.getAttribute("title"));
		assertArrayEquals(logo, (byte[]) readListing.getChild("businessLogo").getValue());
		assertEquals("pizzeria", read.getChild("GET_SUGGESTIONS_REPLY").getChildren()[0].getValue());
	}

	@Test
	public void layoutIsPositional() {
		Element version = new Element("versionResponce");
		version.setAttribute("versionMessage", "a");
		version.setAttribute("versionForce", new Integer(1));

		// Names are not written, so these bytes change with the declared order and types of the
		// attributes.
		assertArrayEquals(new byte[] { 0, 0, 0, (byte) 0x81, 0, 1, 'a', 0, 0, 0, 0, 0, 1 }, encode(version));
	}

	@Test(expected = IOException.class)
	public void unknownElementIdIsRejected() throws IOException {
		// An id missing from the registry makes read throw IOException.
		decode(new byte[] { 0, 0, 0, 3 });
	}
}
