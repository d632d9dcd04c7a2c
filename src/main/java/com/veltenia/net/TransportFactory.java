/*
 * Opens a URL with the platform Connector and wraps the connection as an HttpTransport or a
 * SocketTransport. Exceptions from Connector.open reach ConnectionPool, which counts them as
 * failures of the current URL.
 */
package com.veltenia.net;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;

public abstract class TransportFactory {
	public static Transport open(ConnectionPool owner, String url, int maxRequests) throws Exception {
		Connection connection = Connector.open(url);
		Transport transport;
		if( connection instanceof HttpConnection && ! url.startsWith( "socket://"))
		{
			System.out.println ("JUST BUILD CONNECTION: " + ((HttpConnection)connection).getURL());
			
			transport = new HttpTransport(owner, (HttpConnection)connection);
		}
		else if( connection instanceof SocketConnection)
			transport = new SocketTransport(owner, (SocketConnection)connection, maxRequests); 
		else
			throw new IllegalArgumentException("Invalid url: must be valid http or socket url");
		
		return transport;
	}
	
}
