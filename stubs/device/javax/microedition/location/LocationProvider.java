// Stand-in for JSR-179 javax.microedition.location.LocationProvider. The position comes from the system properties
// listings.gps.lat and listings.gps.lon (degrees), read again at every update; while they are absent there is no fix.
package javax.microedition.location;

public class LocationProvider {

	public static final int AVAILABLE = 1;

	private LocationListener listener;

	public static LocationProvider getInstance(Criteria criteria) {
		return new LocationProvider();
	}

	public void setLocationListener(LocationListener listener, int interval, int timeout, int maxAge) {
		this.listener = listener;
		if (listener == null) {
			return;
		}
		final long period = interval > 0 ? interval * 1000L : 1000L;
		Thread updater = new Thread() {
			public void run() {
				while (LocationProvider.this.listener != null) {
					LocationProvider.this.listener.locationUpdated(LocationProvider.this, new Location(currentFix()));
					try {
						Thread.sleep(period);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		updater.setDaemon(true);
		updater.start();
	}

	static Coordinates currentFix() {
		String lat = System.getProperty("listings.gps.lat");
		String lon = System.getProperty("listings.gps.lon");
		if (lat == null || lon == null) {
			return null;
		}
		try {
			return new Coordinates(Double.parseDouble(lat), Double.parseDouble(lon), Float.NaN);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
