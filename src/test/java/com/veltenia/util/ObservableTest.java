package com.veltenia.util;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class ObservableTest {

	/**
	 * Pairs setChanged with notifyObservers, so each change call is exactly one notification.
	 */
	static class Source extends Observable {
		void change(Object arg) {
			setChanged();
			notifyObservers(arg);
		}
	}

	@Test
	public void notifiesOnlyAfterSetChangedAndOncePerChange() {
		final Vector seen = new Vector();
		Source source = new Source();
		Observer observer = new Observer() {
			public void update(Observable o, Object arg) {
				seen.addElement(arg);
			}
		};
		source.addObserver(observer);
		source.addObserver(observer); // added once only

		// No setChanged is pending yet, so this call must reach no observer.
		source.notifyObservers("ignored");
		source.change("first");
		source.notifyObservers("ignored again"); // the change was used up

		assertEquals(1, seen.size());
		assertEquals("first", seen.elementAt(0));
	}
}
