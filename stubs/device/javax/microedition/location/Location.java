// Stand-in for JSR-179 javax.microedition.location.Location: a fix (or no fix) made by the LocationProvider stand-in.
package javax.microedition.location;

public class Location {

	private Coordinates coordinates;

	Location(Coordinates coordinates) {
		this.coordinates = coordinates;
	}

	public boolean isValid() {
		return coordinates != null;
	}

	public Coordinates getQualifiedCoordinates() {
		return coordinates;
	}

	public float getSpeed() {
		return Float.NaN;
	}
}
