/*
 * Forwards location callbacks to a Locator: a valid fix with qualified coordinates sets status 8
 * and copies latitude, longitude, speed and altitude, while an invalid fix sets status 4.
 * setLocator must be called before any callback, since both handlers use the field directly.
 */
package com.veltenia.midp;

import javax.microedition.location.Coordinates;
import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;

public class GLocationListener implements LocationListener {

    Locator locator;

    public final void setLocator(Locator locator) {
        this.locator = locator;
    }


    public void locationUpdated(LocationProvider locationProvider, Location location) {
        // The coordinates are fetched before the validity check; the null test below covers a fix
        // that has none.
        Coordinates coordinates = location.getQualifiedCoordinates();
        if (location.isValid() && coordinates != null) {
            locator.setStatus(8);

            locator.setLatitude(coordinates.getLatitude());
            locator.setLongitude(coordinates.getLongitude());
            locator.setSpeed(location.getSpeed());
            locator.setAltitude(coordinates.getAltitude());
        } else {
            locator.setStatus(4);
        }
    }

    public void providerStateChanged(LocationProvider locationProvider, int newState) {
        // Every state other than AVAILABLE maps to status 4.
        if (newState  == LocationProvider.AVAILABLE) {
            this.locator.setStatus(8);
        } else {
            this.locator.setStatus(4);
        }
    }
}
