package data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class MapSettings {
	private double latitude;
	private double longitude;
	private boolean showLabels;
	private boolean showRoutes;
	private boolean showTraffic;
	
	public MapSettings(){
		showLabels = true;
		showRoutes = true;
		showTraffic = true;
	}
	
	public MapSettings(double latitude, double longitude, boolean showLabels,boolean showRoutes, boolean showTraffic ) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.showLabels = showLabels;
		this.showRoutes = showRoutes;
		this.showTraffic = showTraffic;
	}
	
	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public boolean isShowLabels() {
		return showLabels;
	}
	public boolean isShowRoutes() {
		return showRoutes;
	}
	
	public static MapSettings fromBytes(byte[] b) {
		MapSettings m = new MapSettings();
		try {
			if (b != null) {
				ByteArrayInputStream bais = new ByteArrayInputStream(b);
				DataInputStream dis = new DataInputStream(bais);
				m.latitude = dis.readDouble();
				m.longitude = dis.readDouble();
				m.showLabels = dis.readBoolean();
				m.showRoutes = dis.readBoolean();
				m.showTraffic = dis.readBoolean();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return m;
	}
	
	public static byte[] toBytes(MapSettings mapSettings) {
		byte[] result = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeDouble(mapSettings.getLatitude());
			dos.writeDouble(mapSettings.getLongitude());
			dos.writeBoolean(mapSettings.isShowLabels());
			dos.writeBoolean(mapSettings.isShowRoutes());
			dos.writeBoolean(mapSettings.isShowTraffic());
			result = baos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public boolean isShowTraffic() {
		return showTraffic;
	}
}
