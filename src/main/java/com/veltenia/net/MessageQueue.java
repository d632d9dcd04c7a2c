/*
 * Holds pending Communications ordered by descending priority. Normal adds are refused once
 * capacity is reached, while forceful inserts, used to put back requests from a failed transport,
 * are not. Every insert notifies observers, which prompts NetworkManager to try a send. next
 * discards requests that may not be retried and reports their own error to their listener.
 */
package com.veltenia.net;

import java.util.Vector;

import com.veltenia.util.Observable;

public final class MessageQueue extends Observable {
	private int capacity = 20;
	
	private Vector items = new Vector();
	
	public final void clear() {
		items = new Vector();
	}
	
	/**
	 * i stays 0 because the head is removed on every pass, so requests that may not be retried are
	 * failed and dropped until a retryable one is found.
	 */
	public final Communication next() {
		for (int i = 0; i < items.size(); ) {
			Communication message = (Communication)items.elementAt(i);
			items.removeElement(message);
			
			if (message.canRetry())
				return message;
			
			message.getListener().onFailure(message.getError());
		}
		
		return null;
	}
	
	protected final boolean add(Communication message) {
		return insert(message, false);
	}
	
	/**
	 * A Replaceable request first removes one queued Replaceable of the same class; this happens
	 * before the capacity check, so at a full 20 the replacement still fits.
	 */
	protected final boolean insert(Communication message, boolean forceful) {
		if (message instanceof Replaceable) {
			for (int i = 0; i < items.size(); ++i) {
				Communication replace = (Communication)items.elementAt(i);
				
				if ((replace instanceof Replaceable) && message.getClass() == replace.getClass()) {
					items.removeElement(replace);
					break;
				}
			}
		}
		
		if (!forceful && size() >= capacity) {
			System.err.println("Communication Not Added: Queue full");
			return false;
		}
		
		// Normal adds go after requests of equal priority and forceful ones before them: with
		// priorities 5, 3, 3, a new 3 lands at index 3 normally and at index 1 when forceful.
		int index = 0;
		if (forceful) {
			while (index < size() && message.getPriority() < ((Communication)items.elementAt(index)).getPriority())
				++index;
		}
		else {
			while (index < size() && message.getPriority() <= ((Communication)items.elementAt(index)).getPriority())
				++index;	
		}		
		
		items.insertElementAt(message, index);

		System.out.println("NOTIFYING OBSERVERS");
		setChanged();
		notifyObservers();

		return true;
	}
	
	public final int size() {
		return items.size();
	}
	
	/**
	 * Empties the queue: requests that may still retry get source as the failure, the rest get
	 * their own error inside next.
	 */
	public final void failAll(Throwable source) {
		Communication message;
		
		while ((message = next()) != null)
			message.getListener().onFailure(source);
	}
}
