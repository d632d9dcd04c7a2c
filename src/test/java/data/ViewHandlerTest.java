package data;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** "Show last" (J27): a stored last view is read back and stored again unchanged. */
public class ViewHandlerTest {

	private static Venue venue(String name) {
		return new Venue(name, "Rossi", "Mario", "Mannerheimintie 1", "Helsinki", "00100",
				"60.17", "24.94", null, "09 123 456", 0, "id7");
	}

	/**
	 * The bytes written here are the stored record form that the tests compare.
	 */
	private static byte[] bytes(ViewHandler h) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		h.save(new DataOutputStream(out));
		return out.toByteArray();
	}

	private static DataInputStream in(byte[] b) {
		return new DataInputStream(new ByteArrayInputStream(b));
	}

	@Test
	public void mapViewKeepsItsPanelAndListing() throws Exception {
		byte[] saved = bytes(new MapViewHandler("showLocationListing", venue("Pizzeria Uno")));
		MapViewHandler back = new MapViewHandler();
		back.load(in(saved));
		// Byte equality of save, load, save shows that load reads every field save writes, in the
		// same order.
		assertArrayEquals(saved, bytes(back));
	}

	@Test
	public void routeKeepsBothStops() throws Exception {
		byte[] saved = bytes(new RouteViewHandler("mapRoute", venue("Koti"), venue("Työ"), true));
		RouteViewHandler back = new RouteViewHandler();
		back.load(in(saved));
		assertArrayEquals(saved, bytes(back));
	}

	@Test
	public void lastSearchWithoutTitleIsStored() throws Exception {
		LastSearchHandler h = new LastSearchHandler();
		h.setSearchText("pizza");
		h.setLocationName("Helsinki");
		h.setSearchType(0);
		h.setPageNum(1);
		byte[] saved = bytes(h);
		LastSearchHandler back = new LastSearchHandler();
		back.load(in(saved));
		assertArrayEquals(saved, bytes(back));
	}
}
