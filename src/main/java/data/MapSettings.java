/*
 * Holds a map position and three on/off flags, and converts them to and from a byte array of two
 * doubles followed by three booleans. fromBytes and toBytes use the same field order, so bytes
 * written by one read back through the other.
 */
package data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class MapSettings {
	private double latitude;
	private double longitude;
	private boolean whitePageEnabled;
	private boolean pageChoiceEnabled;
	private boolean callEnabled;
	
	/**
	 * Defaults enable all three flags and leave the position at 0.0, 0.0; fromBytes starts from
	 * these values.
	 */
	public MapSettings(){
		whitePageEnabled = true;
		pageChoiceEnabled = true;
		callEnabled = true;
	}
	
	public MapSettings(double latitude, double longitude, boolean whitePageEnabled,boolean pageChoiceEnabled, boolean callEnabled ) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.whitePageEnabled = whitePageEnabled;
		this.pageChoiceEnabled = pageChoiceEnabled;
		this.callEnabled = callEnabled;
	}
	
	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public boolean isWhitePageEnabled() {
		return whitePageEnabled;
	}
	public boolean isPageChoiceEnabled() {
		return pageChoiceEnabled;
	}
	
	public static MapSettings fromBytes(byte[] b) {
		MapSettings m = new MapSettings();
		try {
			// Null input returns the defaults. An array that ends partway through keeps the fields
			// already read and the defaults for the rest, because the IOException is only printed.
			if (b != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(b);
				DataInputStream dis = new DataInputStream(bais);
				m.latitude = dis.readDouble();
				m.longitude = dis.readDouble();
				m.whitePageEnabled = dis.readBoolean();
				m.pageChoiceEnabled = dis.readBoolean();
				m.callEnabled = dis.readBoolean();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return m;
	}
	
	/**
	 * Produces 8 + 8 + 1 + 1 + 1 = 19 bytes; it returns null only if an IOException is caught.
	 */
	public static byte[] toBytes(MapSettings mapSettings) {
		byte[] result = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeDouble(mapSettings.getLatitude());
			dos.writeDouble(mapSettings.getLongitude());
			dos.writeBoolean(mapSettings.isWhitePageEnabled());
			dos.writeBoolean(mapSettings.isPageChoiceEnabled());
			dos.writeBoolean(mapSettings.isCallEnabled());
			result = baos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public boolean isCallEnabled() {
		return callEnabled;
	}
}
