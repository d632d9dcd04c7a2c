// Compile-only stand-in for BlackBerry net.rim.device.api.servicebook.ServiceBook.
package net.rim.device.api.servicebook;

public final class ServiceBook {
	public static ServiceBook getSB() {
		return null;
	}

	public ServiceRecord[] getRecords() {
		return null;
	}
}
