package data;

/**
 * A vertex of a route polyline (lp: lpY the latitude, lpX the longitude, lpZ); rank is the lowest zoom at which it is drawn.
 */
public final class LocationPoint {
    private final double latitude;
    private final double longitude;
    private final int rank;

    /**
     * Latitude comes first, then longitude; neither is range-checked.
     */
    public LocationPoint(double latitude, double longitude, int rank) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.rank = rank;
    }

    public final double getLatitude() {
        return latitude;
    }

    public final double getLongitude() {
        return longitude;
    }

    public final int getRank() {
        return rank;
    }
}
