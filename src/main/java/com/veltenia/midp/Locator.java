package com.veltenia.midp;

import javax.microedition.location.LocationProvider;

/**
 * The class used to abstract getting your current location, if available.
 */
public class Locator {

    private Object provider = null;
    private double longitude = 0;
    private double latitude = 0;
    private float speed = 0;
    private float altitude = 0;
    // 2 = not supported, 4 = invalid, 8 = valid
    private int status = 2;
    /**
     * When true, the getters return the last stored values even while the status reads 4
     * (invalid).
     */
    private boolean allowStale ;

    /**
     * Create a Locator. By default, it does NOT allow the locator to return stale
     * (ie. last known good) locations from the getter methods, in case it cannot
     * give an accurate location.
     */
    public Locator() {
        this(false);
    }

    /**
     * Create a Locator. If you set the boolean to true, you will be able
     * to return stale location data from the getter methods.
     * @param allowStale whether stale location data may be returned
     */
    public Locator(boolean allowStale) {
        this.allowStale = allowStale;
        // Any failure here is swallowed: missing API, no provider, or the listener failing to
        // load. The status then stays 2 and every getter throws.
        try {
            Class c = Class.forName("javax.microedition.location.LocationProvider");
            if (c == null) {
                throw new ClassNotFoundException();
            } else {
                // A null criteria asks for any available provider.
                provider = LocationProvider.getInstance(null);
                GLocationListener listener;

                if (provider == null) {
                    throw new InstantiationException();
                } else {
                    listener = (GLocationListener) Class.forName("com.veltenia.midp.GLocationListener").newInstance();
                    listener.setLocator(this);
                    // The status becomes 4 only once a provider and a listener exist. It is set
                    // before registering, so a status the listener reports afterwards is not
                    // overwritten.
                    status = 4;
                    ((LocationProvider) provider).setLocationListener(listener, -1, -1, -1);
                }
            }
        } catch (final Throwable t) {
            t.printStackTrace();
            // no location api
        }
    }

    /**
     * The value is stored as given. The getters treat only 2 and 4 as unusable, so any other value
     * lets them return data.
     */
    public final void setStatus(int locationProviderState) {
        status = locationProviderState;
    }

    /**
     * Return the current status of this Locator.
     * @return the current status.
     */
    public final int getStatus() {
        // a location of exactly 0/0 is treated as not yet received
        if (status != 2 && longitude == 0 && latitude == 0) {
            // This overrides a stored 8 as well. After setStatus(8), getStatus() still returns 4
            // until latitude or longitude is nonzero.
            return 4;
        } else {
            return status;
        }
    }

    public final void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public final void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public final void setSpeed(float speed) {
        this.speed = speed;
    }

    public final void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    /**
     * This method will return the longitude, if it has not been marked as Stale. If
     * the Locator was created with allowStale = true, then it will return it anyway.
     * @return the longitude
     */
    public final double getLongitude() throws LocationException {
        int s = getStatus();

        // This throws for status 2, and for 4 unless allowStale is set. With allowStale and no fix
        // yet, it returns the initial 0.
        if (s == 2
                || (s == 4 && !allowStale)
        ) {
            throw new LocationException();
        }
        return longitude;
    }

    /**
     * This method will return the latitude, if it has not been marked as Stale. If
     * the Locator was created with allowStale = true, then it will return it anyway.
     * @return the latitude
     */
    public final double getLatitude() throws LocationException {
        int s = getStatus();
        if (s == 2
                || (s == 4 && !allowStale)
        ) {
            throw new LocationException();
        }
        return latitude;
    }

    /**
     * This method will return the speed, if it has not been marked as Stale. If
     * the Locator was created with allowStale = true, then it will return it anyway.
     * @return the speed
     */
    public final float getSpeed() throws LocationException {
        int s = getStatus();
        if (s == 2
                || (s == 4 && !allowStale)
        ) {
            throw new LocationException();
        }
        return speed;
    }

    /**
     * This method will return the altitude, if it has not been marked as Stale. If
     * the Locator was created with allowStale = true, then it will return it anyway.
     * @return the altitude
     */
    public final float getAltitude() throws LocationException {
        int s = getStatus();
        if (s == 2
                || (s == 4 && !allowStale)
        ) {
            throw new LocationException();
        }
        return altitude;
    }

    /**
     * A very basic display of this class.
     * @return A string representation of the instance.
     */
    public String toString() {
        // The switch has no default, so an unlisted status leaves the text as just "status: ".
        String description = "status: ";
        switch(getStatus()) {
            case 2:
                description += "not supported";
                break;
            case 4:
                description += "invalid";
                break;
            case 8:
                description += "valid";
                break;
        }

        // All four getters apply the same status check, so either every line is appended or none
        // is.
        try {
            description += "<br>long: " + getLongitude();
            description += "<br>lat: " + getLatitude();
            description += "<br>speed: " + getSpeed();
            description += "<br>altitude: " + getAltitude();
        } catch (Exception e) {
        }

        return description;
    }
}
