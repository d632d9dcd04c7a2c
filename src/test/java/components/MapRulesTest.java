package components;

import static org.junit.Assert.*;

import org.junit.Test;

public class MapRulesTest {
	@Test
	public void tileKeysWrapAtTheDatelineAndStopAtThePoles() {
		new TileCache(null); // fills the tile bounds per zoom: at 16 (the world) x and y run -4..3
		assertEquals("3:0:16", TileCache.wrapKey("-5:0:16"));
		assertEquals("-4:0:16", TileCache.wrapKey("4:0:16"));
		// At zoom 15 the range doubles to -8..7, so 8 wraps to -8.
		assertEquals("-8:1:15", TileCache.wrapKey("8:1:15"));
		assertNull(TileCache.wrapKey("0:4:16"));
	}
}
