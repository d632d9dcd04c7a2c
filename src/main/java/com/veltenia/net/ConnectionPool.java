/*
 * Keeps a fixed number of transport slots filled from an ordered list of server URLs and relays
 * transport events to its own observers. acquire hands out the first transport that can take a
 * request, opening one through openNewTransport when a slot is empty. A URL that worked before is
 * tried first, and repeated failures move urlIndex on to the next URL. As a transport's observer,
 * update turns an error into the transport's pending requests, adds up byte counts from
 * ProtocolReaders and passes everything else through.
 */
package com.veltenia.net;

import com.veltenia.midlet.GekkoMIDlet;
import com.veltenia.midp.BlackberryUrlFormatter;
import com.veltenia.midp.PlatformServices;
import com.veltenia.util.Observable;
import com.veltenia.util.Observer;

public final class ConnectionPool extends Observable implements Observer {
	/**
	 * Sized by maxConnections; a null slot means nothing is open there and acquire may open a new
	 * transport into it.
	 */
	private Transport[] transports;
	
	private String[] urls;
	
	/**
	 * Advanced by recordFailure and set back to 0 by setUrls and when openNewTransport runs past
	 * the end of the list.
	 */
	private int urlIndex;
	
	private int maxQueued;
	
	private int maxFailures;
	
	/**
	 * Failures counted against the current URL; with maxFailures 3, the third failure resets this
	 * to 0 and moves urlIndex from 0 to 1.
	 */
	private int failures = 0;
	
	private Throwable lastError;
	
	private int totalBytes = 0;
	
	public ConnectionPool(int maxConnections, int maxFailures, int maxQueued) {
		transports = new Transport[maxConnections];
		this.maxQueued = maxQueued;
		this.maxFailures = maxFailures;
	}

	/**
	 * Scans the slots in order and returns the first existing available transport, or a newly
	 * opened one placed in the first empty slot. When opening fails, observers get lastError and
	 * the scan goes on to later slots; null means no slot could serve.
	 */
	public final Transport acquire() {
		for (int i = 0; i < transports.length; ++i) {
			if (transports[i] == null) {
				transports[i] = openNewTransport();
				if (transports[i] == null) {
					setChanged();
					notifyObservers(lastError);
				}
				else {
					transports[i].addObserver(this);
					return transports[i];
				}
			}
			else if (transports[i].isAvailable())
				return transports[i];
		}
		
		return null;
	}
	
	/**
	 * The loop returns after the first attempt that does not throw. A thrown attempt records a
	 * failure and retries the same URL until recordFailure advances urlIndex, and passing the last
	 * URL wraps the index so the next call starts over.
	 */
	private Transport openNewTransport() {
		Transport transport;
		
		if (urlIndex < urls.length && (transport = openCachedTransport()) != null)
			return transport;
			
		while (urlIndex < urls.length) {
			try	{	
				System.out.println(currentUrl());
				// The URL is remembered only when a transport came back, so openCachedTransport
				// can prefer it next time.
				if ((transport = TransportFactory.open(this, currentUrl(), maxQueued)) != null)
					GekkoMIDlet.addConnectedUrl(currentUrl());
				return transport;
			}
			catch (Exception e) {
				e.printStackTrace();
				lastError = e;
				recordFailure();
			}
		}
		setChanged();
		notifyObservers(new Exception("Out of urls"));
		urlIndex = 0;
		
		return null;
	}
	
	/**
	 * Asks GekkoMIDlet for a remembered URL matching the current one; if opening it throws, the
	 * remembered URLs are dropped and null sends the caller on to a fresh attempt.
	 */
	private Transport openCachedTransport() {
		Transport transport = null;
		String url = GekkoMIDlet.findConnectedUrl(currentUrl());
		if (null != url) {
			try {
				transport = TransportFactory.open(this, url, maxQueued);
			} catch (Exception e) {
				GekkoMIDlet.clearConnectedUrls();
				e.printStackTrace();
			}
		}
		return transport;
	}
	
	/**
	 * Returns true only when this failure moved on to the next URL; update uses that to cut the
	 * pending request's retries to 1.
	 */
	private boolean recordFailure() {
		failures++;
		GekkoMIDlet.clearConnectedUrls();
		if (failures == maxFailures) {
			failures = 0;
			++urlIndex;
			return true;
		}
		
		return false;
	}
	
	/**
	 * Resets the URL position and failure count; when the platform supplies a formatter, the URLs
	 * are rewritten through it.
	 */
	protected final void setUrls(String[] urls) {
		this.urlIndex = 0;
		this.failures = 0;
		BlackberryUrlFormatter formatter;
		
		if ((formatter = PlatformServices.createUrlFormatter()) != null) {
			this.urls = formatter.formatUrls(urls);
		} else {
			this.urls = urls;
		}
	}
	
	private String currentUrl() {
		return urls[urlIndex];
	}

	/**
	 * Errors from a transport are matched to its pending requests, and sizes from a ProtocolReader
	 * go only to totalBytes.
	 */
	public final void update(Observable source, Object o) {
		if (o instanceof Throwable) {
			Transport transport = (Transport)source;
			GekkoMIDlet.clearConnectedUrls();
			Communication[] pending = transport.getPending();
			
			((Throwable)o).printStackTrace();
			System.out.println("                             "+pending[0]);
			pending[0].recordFailure((Throwable)o);
			if (recordFailure()) {
				pending[0].setRetries(1);			
			}

			// Closing and emptying the slot lets the next acquire open a fresh transport there.
			for (int i = 0; i < transports.length; ++i) {
				if (transports[i] == transport) {
					transport.close();
					transports[i] = null;
					break;
				}						
			}			
			
			setChanged();
			// NetworkManager puts these requests back into its queue with forceful priority.
			notifyObservers(pending);
		}
		else if (source instanceof ProtocolReader && o instanceof Integer) {
			int size = ((Integer)o).intValue();
			
			totalBytes += size;
			return;
		}
		else {
			// An HttpTransport serves one request, so its slot is freed on any non-error
			// notification, while socket transports stay in the pool.
			if (source instanceof HttpTransport)
				removeTransport((Transport) source);
			
			setChanged();
			notifyObservers(o);	
		}
	}
	
	public final int getTotalBytes() {
		return totalBytes;
	}
	
	private void removeTransport(Transport deletedTransport) {
		for (int ii = 0; ii < transports.length; ii++)
		{
			if( deletedTransport == transports[ii])
			{
				transports[ii] = null;
			}
		}
	}
	
	public final boolean hasActive() {
		for (int i = 0; i < transports.length; ++i) {
			if (transports[i] != null && transports[i].isActive())
				return true;
		}
		
		return false;
	}	
	
	public final void closeAll() {
		for (int i = 0; i < transports.length; ++i) {
			if (transports[i] != null)
				transports[i].close();
			transports[i] = null;
		}
	}
	
	/**
	 * With an empty list, openNewTransport reports "Out of urls" on every attempt and acquire
	 * returns null.
	 */
	public final void clearUrls() {
		urls = new String[0];
	}
}
