/*
 * Sends one Communication over an HTTP connection. send starts a worker thread that POSTs the
 * request bytes, checks the response code and hands the response stream to the request's listener
 * through a ProtocolReader. It then notifies observers with the message on success or with the
 * Throwable on failure. Its finally block closes and nulls the connection, so each instance
 * handles a single request.
 */
package com.veltenia.net;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

public final class HttpTransport extends Transport {
	protected HttpConnection http;
	
	private Thread worker;
	
	private Communication message;
	
	private OutputStream out;
	
	private ProtocolReader reader;
	
	private ConnectionPool connector;
	
	private boolean cancelled = false;
	
	public HttpTransport(ConnectionPool connector, HttpConnection connection) {
		this.connector = connector;
		this.http = connection;	
		
		System.out.println("CONSTRUCTOR: " + connection.getURL());
	}

	public final String getName() {
		return http.getURL();
	}

	/**
	 * Keeps the request in message so getPending can return it if the worker reports an error.
	 */
	public final synchronized void send(final Communication request) {
		System.out.println("HANDLING HTTP COMMUNICATION");
		
		message = request;
		
		System.out.println("STARTING RUN: " + http.getURL() + http.toString());
		
		worker = new Thread() {
			private final Communication message = request;
			
			public final void run() {
				try {
					http.setRequestProperty("Connection", "close");
					http.setRequestProperty("Content-Type", "text/xml");
					http.setRequestProperty("Content-Language", "en-US");
					http.setRequestMethod("POST");
					out = http.openOutputStream();
					
					System.out.println("WRITING TO URL " + http.getURL());
					out.write(message.toBytes());
					
					out.close();
					out = null;
					int responseCode;
					// For any code other than 200 the body is printed and an IOException is
					// thrown, which the catch reports to observers as a failure.
					if ((responseCode = http.getResponseCode())!=HttpConnection.HTTP_OK) {	
						System.out.println("RESPONSE CODE NOT OK: " + responseCode);
						InputStream is = http.openInputStream();
						
						int character;
						while ((character = is.read()) != -1) {
							System.out.print((char)character);
						}
				
						throw new IOException("ResponseCode:" + responseCode + " - " + http.getURL() + http.toString());
					}
					
					if (!cancelled) {
						reader = new ProtocolReader(new DataInputStream(http.openInputStream()));
						// The connector observes the reader so the byte counts it reports are
						// added to its total.
						reader.addObserver(connector);
						// The listener reads the whole response on the worker thread before the
						// completion notice below is sent.
						this.message.getListener().onResponse(HttpTransport.this.getName(), reader);
					}
					
					reader.close();
					reader = null;
					
					setChanged();
					// ConnectionPool frees this transport's slot on this notice and passes it on,
					// and NetworkManager then starts the next send.
					notifyObservers(message);
				}
				catch (Throwable t) {					
					if (!cancelled) {
						setChanged();
						notifyObservers(t);
					}
				} finally {
					try {
						if (reader != null){
							reader.close();
						}
							
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					
					try {
						if (out != null) {
							out.close();
						}							
					} catch (Exception e) {}
					
					try {
						if (http != null) {
							http.close();
						}							
					} catch (Throwable e) {}					
					
					//Cleanup
					reader = null;
					out = null;
					http = null;					
				}				
			}
		};
		
		worker.start();
	}
	
	/**
	 * worker is set by the first send and never cleared, so this is true only before send has been
	 * called.
	 */
	public final synchronized boolean isAvailable() {
		return worker == null;
	}

	public final Communication[] getPending() {
		return new Communication[] {message};
	}

	/**
	 * Closes only the streams; the connection itself is closed by the worker's finally block.
	 */
	public final void close() {
		if (reader != null) {
			try {
				reader.close();
				reader = null;
			} catch (Throwable e1) {}
		}
		
		if (out != null) {
			try {
				out.close();
				out = null;
			} catch (Throwable e2) {}
		}		
	}

	/**
	 * True while the request body is being written or the response is being read.
	 */
	public final synchronized boolean isActive() {
		return reader != null || out != null;
	}
}
