/*
 * Holds one outgoing message. Callers write the payload through the stream from openOutput, and
 * toBytes turns it into a byte array once and caches it. It also keeps a retry count that
 * recordFailure lowers, the last error, a priority, a name and the listener for the reply.
 */
package com.veltenia.net;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class Communication {
	private int priority = 0;
	
	private int retries = 1;
	
	private String name = "";
	
	private byte[] data;
	
	private ByteArrayOutputStream buffer;
	
	private DataOutputStream output;
	
	private ResponseListener listener;
	
	private Throwable error;
	
	public String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final void setRetries(int retries) {
		this.retries = retries;
	}
	
	/**
	 * The default of 1 keeps this true after the first failure (count 0) and false after the
	 * second (count -1).
	 */
	public final boolean canRetry() {
		return retries >= 0;
	}
	
	public final void recordFailure(Throwable t) {
		System.out.println("COMMUNICATION: FAILURE NOTIFIED");
		this.error = t;
		retries--;
	}	
	
	public final Throwable getError() {
		return error;
	}
	
	public final ResponseListener getListener() {
		return listener;
	}
	
	public final void setListener(ResponseListener listener) {
		this.listener = listener;
	}

	public final int getPriority() {
		return priority;
	}	
		
	protected final byte[] toBytes() {
		// The cached array wins, so output written after a later openOutput is ignored.
		if (data != null)
			return data;
		
		if (output != null) {
			try {
				output.flush();
				data = buffer.toByteArray();
				return data;
			} catch (Exception e) {				
			} finally {
				try {
					output.close();
				} catch (Exception e) {
				}
				
				output = null;
				buffer = null;				
			}
		}
		
		return null;
	}
	
	public final DataOutputStream openOutput() {
		buffer = new ByteArrayOutputStream();
		output = new DataOutputStream(buffer);

		return output;
	}
}
