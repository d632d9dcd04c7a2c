/*
 * Runs pipelined requests over one socket with a writer thread and a reader thread. send adds to
 * writeQueue, and the writer writes each request followed by an "END" terminator and moves it to
 * readQueue. The reader hands the shared input to that request's listener, then removes it and
 * notifies observers. capacity limits how many requests are queued or waiting for a response at
 * once, and either thread reports an I/O error to observers unless it was halted first.
 */
package com.veltenia.net;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.SocketConnection;

public final class SocketTransport extends Transport {
	private SocketConnection socket;
	
	private OutputStream out;
	
	private ProtocolReader input;
	
	/**
	 * Requests not yet written, in send order; written ones move to readQueue and wait there for
	 * their responses in the same order.
	 */
	private Vector writeQueue = new Vector();
	
	private Vector readQueue = new Vector();
	
	/**
	 * The constructor sets this from the pool's maxQueued.
	 */
	private int capacity = 1;
	
	private ConnectionPool owner;
	
	/**
	 * Both threads exist as soon as the transport does; the constructor links each to the other
	 * and then starts them.
	 */
	private volatile WriterThread writer = new WriterThread();
	
	private volatile ReaderThread reader = new ReaderThread();
	
	private final class WriterThread extends Thread {
		private ReaderThread reader;
		
		private boolean stopped = false;
		
		public final void setReader(ReaderThread reader) {
			this.reader = reader;
		}
		
		/**
		 * Setting the flag before notifying lets a thread blocked in wait wake, see it and leave
		 * its loop.
		 */
		public final void halt() {
			stopped = true;
			synchronized (this) {
				notify();
			}
		}
		
		public final void run() {
			try {
				out = socket.openOutputStream();				
				 
				while (!stopped) {
					 System.out.println("STOPPED WRITE WAITING " + writeQueue.size());					
					 if (writeQueue.size() > 0) {						
						 Communication request = (Communication)writeQueue.elementAt(0);	
						 
						System.out.println(SocketTransport.this.getName() + "starting writing: " + request.getName());						
						
						out.write(request.toBytes());
						// terminator that marks the end of the message
						out.write("END".getBytes());
						out.flush();
						System.out.println("STOPPED WRITING");
						// When halted during a write the request stays in writeQueue, so
						// getPending still returns it.
						if (stopped)
							break;
						
						
						// Locks are taken reader first, then writer, the same order used by
						// isAvailable, getPending and isActive.
						synchronized (reader) {							
							synchronized (this) {
								writeQueue.removeElement(request);							
								readQueue.addElement(request);
								
								reader.notify();
							}
						}
					 }					 
					 else {
					 	try {
							synchronized (this) {
								// The size is checked again under the lock that send holds while
								// adding, so a request added just before the wait is not missed.
								if (writeQueue.size() == 0) {
									System.out.println("start write sleeping");									
									wait();
								}
							}
					 	}					 
					 	catch (Exception e) {
					 		e.printStackTrace();
					 	}
					 }
				 } 
			}
			catch (Exception e) {
				e.printStackTrace();
				// Exceptions caused by close after halt are not reported to observers.
				if (!stopped) {
					setChanged();
					notifyObservers(e);
				}
			}
		}
	}
	
	private final class ReaderThread extends Thread {			
		private WriterThread writer;
		
		private boolean stopped = false;	
		
		public final void setWriter(WriterThread writer) {
			this.writer = writer;
		}
		
		public final void halt() {
			stopped = true;
			synchronized (this) {
				notify();
			}
		}		
		
		public final void run() {
			try {
				input = new ProtocolReader(socket.openDataInputStream());
				input.addObserver(owner);
				
				while (!stopped) {					 	
					if (readQueue.size() > 0) {					
						Communication message = (Communication)readQueue.elementAt(0);							
						
						System.out.println(SocketTransport.this.getName() + "STARTING TO READ: " +  message.getName());
						// The listener reads the response on this thread, and the next response is
						// handled only after it returns, which relies on replies arriving in
						// request order.
						message.getListener().onResponse(SocketTransport.this.getName(), input);
						
						System.out.println("finshed read " + SocketTransport.this.getName());
						
						synchronized (this) {	
							readQueue.removeElementAt(0);
						}
						
						if (stopped)
							break;
													
						synchronized (writer) {									
							writer.notify();																						
						}	
						
						setChanged();
						// The owner passes this on, and NetworkManager then sends the next queued
						// request.
						notifyObservers(message);
					} else {
						try {						
							synchronized (this) {									
								if (readQueue.size() == 0) {										
									System.out.println("entering read wait");
									wait();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}							
			}
			catch (Exception e) {				
				e.printStackTrace();
				
				if (!stopped) {
					setChanged();
					notifyObservers(e);
				}
			}
		}
	}
	
	public SocketTransport (ConnectionPool owner, SocketConnection socket, int capacity) throws IOException {
		this.owner = owner;
		this.capacity = capacity;
		this.socket = socket;
		
		// Turns on TCP keep-alive for the socket, which stays open between requests.
		this.socket.setSocketOption(SocketConnection.KEEPALIVE, 1);
		writer.setReader(reader);
		reader.setWriter(writer);
		
		writer.start();
		reader.start();
	}

	public final void send(Communication request) {		
		System.out.println("ADDING TO SENDING QUEUE: " + request.getName());
		
		synchronized (writer) {
			writeQueue.addElement(request);
			System.out.println("about to notify" + writeQueue.size());
			writer.notify();		
		}
	}

	/**
	 * With capacity 2, one request waiting for its response and one waiting to be written make
	 * this false.
	 */
	public final boolean isAvailable() {
		synchronized (reader) {
			synchronized (writer) {
				return writeQueue.size() + readQueue.size() < capacity;	
			}
		}		
	}
	
	/**
	 * Requests awaiting responses come first, then unwritten ones, so the oldest request is at
	 * index 0.
	 */
	public final Communication[] getPending() {		
		synchronized (reader) {
			synchronized (writer) {
				Communication[] messages = new Communication[writeQueue.size() + readQueue.size()];
				readQueue.copyInto(messages);
				
				for (int i = readQueue.size(); i < messages.length; ++i)
					messages[i] = (Communication)writeQueue.elementAt(i - readQueue.size());
				
				return messages;
			}
		}
	}

	/**
	 * Threads are halted before the streams are closed so the exceptions this causes in them are
	 * not reported as failures.
	 */
	public final void close() {
		reader.halt();	
		writer.halt();	
		
		if (input != null) {
			try {
				input.close();
				input = null;
			} catch (Throwable e1) {}
		}
		
		if (out != null) {
			try {
				out.close();
				out = null;
			} catch (Throwable e2) {}
		}
	}

	public final boolean isActive() {
		synchronized (reader){
			synchronized (writer) {
				return readQueue.size() > 0 || writeQueue.size() > 0;
			}
		}		
	}
}
