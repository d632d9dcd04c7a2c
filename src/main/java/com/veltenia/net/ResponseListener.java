/*
 * Receives a reply's sender and reader, or the failure cause.
 */
package com.veltenia.net;

public interface ResponseListener {	
	public void onResponse(String sender, ProtocolReader reader) throws Exception;	
	
	public void onFailure(Throwable t);	
}
