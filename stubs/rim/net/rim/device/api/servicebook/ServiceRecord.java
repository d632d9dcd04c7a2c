// Compile-only stand-in for BlackBerry net.rim.device.api.servicebook.ServiceRecord.
package net.rim.device.api.servicebook;

/**
 * Every method returns a fixed value, unlike the device's records.
 */
public final class ServiceRecord {
	public boolean isValid() {
		return false;
	}

	public boolean isDisabled() {
		return false;
	}

	public String getCid() {
		return null;
	}

	public String getUid() {
		return null;
	}
}
