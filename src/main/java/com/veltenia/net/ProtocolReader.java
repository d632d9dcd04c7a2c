/*
 * Wraps a DataInputStream and notifies observers with the byte count of each read as an Integer,
 * for example to track progress.
 */
package com.veltenia.net;

import java.io.DataInputStream;
import java.io.IOException;

import com.veltenia.util.Observable;

public final class ProtocolReader extends Observable {
	private DataInputStream stream;
	
	private void reportBytes(int length) {
		setChanged();
		notifyObservers(new Integer(length));
	}
	
	public ProtocolReader(DataInputStream stream) {
		this.stream = stream;
	}
	
	/**
	 * Reports the requested length before reading, not the count actually read.
	 */
	public final int read(byte[] buffer, int offset, int length) throws IOException {
		reportBytes(length);
		return stream.read(buffer, offset, length);
	}

	public final int readInt() throws IOException {
		reportBytes(4);		
		return stream.readInt();
	}

	public final long readLong() throws IOException {
		reportBytes(8);		
		return stream.readLong();
	}

	public final String readUTF() throws IOException {
		String s = stream.readUTF();		
		// Counts the 2-byte length prefix plus the string's bytes in the default charset, so "abc"
		// reports 5.
		reportBytes(2 + s.getBytes().length);
		return s;		
	}

	public final void close() throws IOException {
		stream.close();		
	}
}
