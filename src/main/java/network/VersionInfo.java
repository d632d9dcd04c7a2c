/*
 * Turns a versionResponce element into a holder of an update message, URL and forced flag, and
 * builds the versionRequest element that asks for one. buildRequest uses the static requestBuilt
 * flag, so only its first call returns an element and later calls return null.
 */
package network;

import com.veltenia.cxml.Element;
import com.veltenia.panels.Panel;

import midlet.MIDlet;

/**
 * A container for the application version information returned by the server.
 */
public final class VersionInfo {
    /**
     * Set on the first buildRequest call and never reset, so callers must handle a null request
     * afterward.
     */
    private static boolean requestBuilt = false;
    private String message;
    private String url;
    private boolean forced;

    private VersionInfo(String message, String url, boolean forced) {
        this.message = message;
        this.url = url;
        this.forced = forced;
    }

    public final String getMessage() {
        return message;
    }

    public final String getUrl() {
        return url;
    }

    public final boolean getForced() {
        return forced;
    }

    /**
     * Parses the returned object to validate and build a version information object.
     */
    public static VersionInfo parse(Element data) {
        VersionInfo result = null;
        // Any other element name makes parse return null.
        if ("versionResponce".equals(data.getName())) {
            String message = (String) data.getAttribute("versionMessage");
            String url = (String) data.getAttribute("versionUrl");
            // 0 means not forced and any other value means forced.
            boolean forced = ((Integer) data.getAttribute("versionForce")).intValue() == 0
                    ? false : true;

            result = new VersionInfo(message, url, forced);
        }
        return result;
    }

    /**
     * Builds a version information request object, only once.
     */
    public static Element buildRequest() {
        Element result = null;
        // The request carries a fixed version and country code plus the current language from the
        // MIDlet.
        if (!requestBuilt) {
            result = new Element("versionRequest");
            result.setAttribute("versionCurrent", "5.96");
            result.setAttribute("languageLang", ((MIDlet) Panel.midlet).getLanguage());
            result.setAttribute("countryCode", "examplecorp");
            requestBuilt = true;
        }
        return result;
    }
}
