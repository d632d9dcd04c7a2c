// Compile-only stand-in for BlackBerry net.rim.blackberry.api.invoke.MessageArguments.
package net.rim.blackberry.api.invoke;

import net.rim.blackberry.api.mail.Message;

public final class MessageArguments {
	public MessageArguments(Message message) {
	}
}
