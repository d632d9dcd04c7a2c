/*
 * Connects a MessageQueue to a ConnectionPool and observes both. Every queue insert and every
 * completed transport leads to connect, which on a new thread pairs one available transport with
 * the next queued request. Requests from a transport that failed are put back forcefully, while
 * other errors fail the whole queue, and an error mentioning "security" also shuts down and clears
 * the URL list. Registered MIDlets hear when a request is sent and when one finishes.
 */
package com.veltenia.net;

import java.util.Vector;

import com.veltenia.util.Observable;
import com.veltenia.util.Observer;

import midlet.MIDlet;

public class NetworkManager implements Observer {
	private MessageQueue queue;
	
	private ConnectionPool connector;
	
	private Vector listeners = new Vector();

	/**
	 * Serializes queue changes with the acquire-and-send step in connect.
	 */
	public volatile Object lock = new Object();
	
	protected final MessageQueue getQueue() {
		return queue;
	}
	
	protected final ConnectionPool getConnector() {
		return connector;
	}
	
	/**
	 * URLs are set before observers are added, so a connect caused by an insert always has a URL
	 * list to open from.
	 */
	public NetworkManager(MessageQueue queue, String[] urls, int maxConnections, int maxQueued, int maxFailures) {		
		this.queue = queue;				
		connector = new ConnectionPool(maxConnections, maxFailures, maxQueued);	
		connector.setUrls(urls);
		connector.addObserver(this);
		queue.addObserver(this);
	}
	
	public NetworkManager(String[] urls, int maxConnections, int maxQueued, int maxFailures) {
		this(new MessageQueue(), urls, maxConnections, maxQueued, maxFailures);		
	}
	
	public final boolean enqueue(Communication request) {
		synchronized (lock){
			return queue.add(request);	
		}		
	}
	
	/**
	 * Each call sends at most one request on a new thread; when no transport or request is
	 * available it does nothing and relies on a later notification to call it again.
	 */
	public void connect() {
		(new Thread() {
			public final void run() {
				synchronized (lock) {
					
					System.out.println("ATTEMPTING COMMUNICATION1");
					
					Transport connection = connector.acquire();
					
					if (connection != null) {		
						connection.setName("network manager" );
						Communication request = queue.next();
						if (request != null) {
							connection.send(request);
							notifySent(request);
						}			
					}
				}
			}
		}).start();
	}

	public final void update(Observable source, Object o) {
		if (o instanceof Communication[]) {
			Communication[] messages = (Communication[]) o;
			
			for (int i = 0; i < messages.length; ++i) {
				synchronized (lock) {
					// insert notifies the queue's observers, this included, so each put-back
					// request also leads to a connect call.
					queue.insert(messages[i], true);
				}				
			}
		}
		else if (o instanceof Throwable) {
			queue.failAll((Throwable)o);
			// Checked case-insensitively against the error's toString, which includes its class
			// name and message.
			if (((Throwable)o).toString().toLowerCase().indexOf("security") > -1) {
				shutdown();
				connector.clearUrls();
			}
		} else {
			// Covers queue inserts, which notify with no argument, and completions passed on by
			// the pool.
			if (o instanceof Communication)
				notifyFinished((Communication)o);
			
			connect();
		}
	}
	
	/**
	 * Integer division of the pool's byte total, so total must not be 0.
	 */
	public final int getAverageSize(int total) {
		return connector.getTotalBytes() / total;
	}
	
	public final boolean hasWork() {
		return queue.size() > 0 || connector.hasActive(); 
	}
	
	public final void shutdown() {
		connector.closeAll();
		queue.clear();
	}
	
	/**
	 * A MIDlet already registered is not added again.
	 */
	public final void addListener(MIDlet observer) {
		synchronized (listeners) {
			if (!listeners.contains(observer))
				listeners.addElement(observer);
		}		
	}

	protected final void notifySent(Communication m) {
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); ++i)
				((MIDlet)listeners.elementAt(i)).onNetworkEvent(m);
		}
	}
	
	protected final void notifyFinished(Communication m) {
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); ++i)
				((MIDlet)listeners.elementAt(i)).resetNetworkState();
		}		
	}
}
