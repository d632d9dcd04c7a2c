// Compile-only stand-in for BlackBerry net.rim.blackberry.api.mail.Message.
package net.rim.blackberry.api.mail;

/**
 * Empty bodies store nothing, unlike BlackBerry's Message, which keeps the recipients, subject and
 * content.
 */
public final class Message {
	public void addRecipient(int type, Address address) {
	}

	public void setSubject(String subject) {
	}

	public void setContent(Object content) {
	}
}
