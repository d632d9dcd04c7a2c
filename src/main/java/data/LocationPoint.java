package data;

/**
 * A vertex of a route polyline (lp: lpY, lpX, lpZ); rank is the lowest zoom at which it is drawn.
 * Its readers (Tile, RouteList) take it in the order of the reply, y then x: getFirstValue() is the latitude,
 * while getLatitude() gives the x (lpX, the longitude) and getLongitude() the y (lpY, the latitude), as Tile
 * maps them onto a tile's west/east and north/south edges.
 */
public final class LocationPoint {
    private final double y;
    private final double x;
    private final int rank;

    public LocationPoint(double y, double x, int rank) {
        this.y = y;
        this.x = x;
        this.rank = rank;
    }

    public final double getFirstValue() {
        return y;
    }

    public final double getSecondValue() {
        return x;
    }

    public final double getLatitude() {
        return x;
    }

    public final double getLongitude() {
        return y;
    }

    public final int getRank() {
        return rank;
    }
}
