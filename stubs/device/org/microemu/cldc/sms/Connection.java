// Stand-in for the JSR-120 "sms://" protocol under MicroEmulator 2.0.4: its ConnectorImpl opens a URL "proto:..." by
// loading org.microemu.cldc.<proto>.Connection and calling ClosedConnection.open(url). A sent message (address and
// text) is printed to stdout.
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

	private String address;

	public javax.microedition.io.Connection open(String name) throws IOException {
		Connection connection = new Connection();
		connection.address = name.substring("sms://".length());
		return connection;
	}

	public Message newMessage(String type) {
		return new Text();
	}

	public void send(Message message) throws IOException {
		if (address == null || address.length() == 0) {
			throw new IOException("no address");
		}
		System.out.println("SMS to " + address + ": " + ((Text) message).text);
	}

	public void close() throws IOException {
	}

	static final class Text implements TextMessage {

		String text;

		public void setPayloadText(String text) {
			this.text = text;
		}
	}
}
