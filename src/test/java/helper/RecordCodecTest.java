package helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import data.NamePair;
import data.Point;
import data.Venue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** A listing saved into a map view record and read back. */
public class RecordCodecTest {

	@Test
	public void savedListingComesBack() throws Exception {
		// The last name comes before the first name here, as the asserts below show.
		Venue venue = new Venue("Pizzeria Uno", "Rossi", "Mario", "Mannerheimintie 1", "Helsinki", "00100",
				"60.17", "24.94", null, "09 123 456", 1, "id7");
		venue.setPhones(new String[] { "09 111", "09 222" });
		venue.setUrls(new String[] { "m.uno.fi" });
		venue.setCategories(new NamePair[] { new NamePair("cat1", "Pizzeria") });
		Point colours = new Point();
		colours.setX(0xff0000);
		// The -1 checks that a negative value survives the record, not only a colour in
		// 0..0xffffff.
		colours.setY(-1);
		venue.setBackgroundColors(colours);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		RecordCodec.writeRecord(new DataOutputStream(bytes), venue);
		Venue back = RecordCodec.readRecord(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));

		assertEquals("Pizzeria Uno", back.getName());
		assertEquals("Mario", back.getFirstName());
		assertEquals("Rossi", back.getLastName());
		assertEquals("Mannerheimintie 1", back.getStreet());
		assertEquals("Helsinki", back.getCity());
		assertEquals("00100", back.getPostcode());
		// The latitude is passed in as the text "60.17" and read back as a double.
		assertEquals(60.17, back.getLatitude(), 1e-9);
		assertEquals(1, back.getSearchType());
		assertEquals("id7", back.getListingId());
		assertEquals("09 123 456", back.getMainNumber());
		assertArrayEquals(venue.getPhones(), back.getPhones());
		assertArrayEquals(venue.getUrls(), back.getUrls());
		assertEquals("Pizzeria", back.getCategories()[0].getValue());
		assertEquals(0xff0000, back.getBackgroundColors().getX());
		assertEquals(-1, back.getBackgroundColors().getY());
	}

	@Test
	public void aForeignNumberKeepsItsOwnCountryCode() {
		// A number with + keeps its own country code; a leading 0 becomes +358, e.g. 040 123 4567
		// -> +358401234567.
		assertEquals("+4681234567", PhoneNumbers.normalizePhone("+46 8 123 4567"));
		assertEquals("+358401234567", PhoneNumbers.normalizePhone("040 123 4567"));
	}
}
