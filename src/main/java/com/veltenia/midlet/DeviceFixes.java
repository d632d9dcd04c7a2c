/*
 * Sets startup layout flags on GameView and GekkoMIDlet from the device's platform string and from
 * which classes can be loaded. configure first runs a class probe that may defer layout. It then
 * defers layout when the upper-cased platform names neither of two vendors. Last, it marks layout
 * ready when the platform contains any entry of knownModels.
 */
package com.veltenia.midlet;

public final class DeviceFixes {

    /**
     * Entries are matched as substrings of the upper-cased platform string, so an entry also
     * matches any longer model name that contains it. The array is public, static and not final,
     * so other code can change which devices count as known.
     */
    public static String[] knownModels = {
        "E70", "E66", "N82", "N95", "5730", "E90", "6210", "E52", "E55", "E75", "N79", "N85", "N86", "N96"
    };

    public static void configure(GekkoMIDlet midlet, GameView gameView) {
        applyPlatformFixes(midlet, gameView);

        // Both indexOf results below zero means the platform string names neither vendor, and only
        // then is layout deferred here.
        if ((GekkoMIDlet.getPlatform().toUpperCase().indexOf("SONYERICSSON") < 0) && (GekkoMIDlet.getPlatform().toUpperCase().indexOf("NOKIA") < 0)) {

            gameView.deferLayout();

        }

        applyDeviceFlags();
    }

    private static void applyPlatformFixes(GekkoMIDlet midlet, GameView gameView) {
        // The probe runs only when the property equals exactly j2me. A missing property gives
        // null, which equals rejects.
        if ("j2me".equals(System.getProperty("microedition.platform"))) {
            try {
                // Class.forName throws rather than returning null, so an absent probe class lands
                // in the outer catch and leaves layout untouched.
                if (Class.forName("com.samsung.util.a") != null) {

                    // Layout is deferred when the 3D loader class cannot be loaded. Any Throwable
                    // from that lookup, a linkage error included, is treated the same way.
                    try {
                        if (Class.forName("javax.microedition.m3g.Loader") == null) {
                            gameView.deferLayout();
                        }
                    }
                    catch (Throwable error) {
                        gameView.deferLayout();
                    }

                }

            }
            catch (ClassNotFoundException ex) {
            }
        }

        if ("JP-8.3.2".equals(System.getProperty("com.sonyericsson.java.platform"))) {
        }
    }

    private static void applyDeviceFlags() {
        // Only a platform matching knownModels turns on the ready layout, which puts the soft-key
        // column on the right in GameView.
        if (isKnownModel()) {
            GekkoMIDlet.setLayoutReady();
        }
    }

    private static boolean isKnownModel() {
        for (int i = 0; i < knownModels.length; i++) {
            if (GekkoMIDlet.getPlatform().toUpperCase().indexOf(knownModels[i]) > -1) {
                return true;
            }
        }

        return false;
    }
}
