// Compile-only stand-in for BlackBerry net.rim.blackberry.api.mail.Address.
package net.rim.blackberry.api.mail;

public final class Address {
	public Address(String address, String name) {
	}
}
