package com.veltenia.midp;

/**
 * This is thrown by the methods getLatitude() getLongitude() etc. of Locator.
 * It indicates that the last location was not valid or not retrieved yet.
 */
public final class LocationException extends Exception {

}
