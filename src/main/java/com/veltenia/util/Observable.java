package com.veltenia.util;

import java.util.Vector;

/**
 * A CLDC version of java.util.Observable: observers are notified only after
 * setChanged() has been called, and the changed flag is then cleared.
 */
public class Observable {

	private final Vector observers = new Vector();
	private boolean changed = false;

	public synchronized void addObserver(Observer observer) {
		if (observer == null) {
			throw new NullPointerException();
		}
		if (!observers.contains(observer)) {
			observers.addElement(observer);
		}
	}

	protected synchronized void setChanged() {
		changed = true;
	}

	public void notifyObservers() {
		notifyObservers(null);
	}

	public void notifyObservers(Object arg) {
		Observer[] targets;
		synchronized (this) {
			if (!changed) {
				return;
			}
			changed = false;
			targets = new Observer[observers.size()];
			observers.copyInto(targets);
		}
		for (int i = 0; i < targets.length; i++) {
			targets[i].update(this, arg);
		}
	}
}
