package data;

import static org.junit.Assert.assertEquals;

import com.veltenia.panels.Panel;

import java.util.Date;

import midlet.MIDlet;

import org.junit.Test;

/** Search suggestions (J6): what the drop-down offers for the typed text. */
public class SearchHistoryTest {

	private static SearchHistory history(boolean suggestionsOn) {
		MIDlet midlet = new MIDlet();
		// The first flag is the suggestions switch; with it off, filter offers only the fixed
		// entries.
		midlet.setLocationEnabled(suggestionsOn, false);
		// Panel.midlet is a shared static, replaced by a fresh MIDlet on every call.
		Panel.midlet = midlet;
		return new SearchHistory(new String[] { "Hae kartalta" }, new String[] { "Pizza Uno", "Sushi" },
				new String[] { "pizzeria", "pankki", "ravintola" }, new Date(0));
	}

	private static String labels(SearchHistory h) {
		String s = "";
		for (int i = 0; i < h.size(); i++) {
			s += h.get(i).getLabel() + "|";
		}
		return s;
	}

	@Test
	public void fixedEntriesRecentsAndLastWordMatches() {
		// Only the last typed word is matched against the word list; the words before it stay in
		// front, lowercased.
		assertEquals("Hae kartalta|iso pizzeria|", labels(history(true).filter("Iso Pi")));
		assertEquals("Hae kartalta|Pizza Uno|pizzeria|", labels(history(true).filter("pi")));
	}

	@Test
	public void onlyFixedEntriesWhenSuggestionsAreOff() {
		assertEquals("Hae kartalta|", labels(history(false).filter("pi")));
	}

	@Test
	public void storedSuggestionsCutShortLeaveNoHoles() {
		SearchHistory stored = history(true);
		byte[] all = stored.serializeOthers();
		SearchHistory back = history(true);
		back.loadOthers(java.util.Arrays.copyOf(all, all.length - 4)); // the record ends inside its last word
		// The recent read before the cut comes back, and nothing from the cut part shows up as an
		// entry.
		assertEquals("Hae kartalta|Pizza Uno|", labels(back.filter("pi")));
	}
}
