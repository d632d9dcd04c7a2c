package data;

/**
 * A vertex of a route polyline; rank is the lowest zoom at which it is drawn.
 */
public final class LocationPoint extends GeoPoint {
    private final int rank;

    public LocationPoint(double latitude, double longitude, int rank) {
        super(latitude, longitude);
        this.rank = rank;
    }

    public final double getFirstValue() {
        return getLatitude();
    }

    public final double getSecondValue() {
        return getLongitude();
    }

    public final int getRank() {
        return rank;
    }
}
