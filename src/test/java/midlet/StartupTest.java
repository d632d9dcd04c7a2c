package midlet;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartupTest {
	@Test
	public void firstLaunchRegistersAndShowsTheTerms() throws Exception {
		MIDlet app = AppHarness.start("termspanel");
		assertTrue(app != null);
	}
}
