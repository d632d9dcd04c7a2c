/*
 * Base for the connections ConnectionPool manages: subclasses send requests, report availability,
 * activity and pending requests, and notify observers of completions and errors.
 */
package com.veltenia.net;

import com.veltenia.util.Observable;

public abstract class Transport extends Observable {
	private String name = "";

	public abstract void send(Communication request);
	
	public abstract boolean isAvailable();
	
	public abstract Communication[] getPending();
	
	public abstract void close();
	
	public abstract boolean isActive();
	
	public final void setName(String value) {
		name = value;
	}
	
	public String getName() {
		return name;
	}
}
