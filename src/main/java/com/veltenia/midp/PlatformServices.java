/*
 * Factory methods probe for optional device APIs and return a helper only when the probe passes,
 * otherwise null. Each probe checks a system property, the platform string or a class looked up by
 * name. The helper is then instantiated by name, so a missing API surfaces as an exception caught
 * inside the factory. Mail sending tries the BlackBerry sender first and falls back to a mailto
 * platform request.
 */
package com.veltenia.midp;

import com.veltenia.midlet.GekkoMIDlet;
import com.veltenia.panels.Panel;

public abstract class PlatformServices {
    
    /**
     * Model substrings matched against the upper-cased platform string by isSupportedDevice. A
     * match makes createLocator return null.
     */
    public static String[] excludedModels = new String[]{"E51","E65","6630","E50","E60","E61","E61i",
        "E75","E70","6120","6290","5500","N70","N73","N76","N80"};

    /**
     * CHeck if we can create the PIM handler!
     * @return the PIM handler, or null if PIM is not available
     */
    public static PIMHandler createPimHandler() {
        PIMHandler handler = null;

        try {
            String s = System.getProperty("microedition.pim.version");
            // A missing or empty PIM version property, or the literal "null" in any case, means
            // PIM is unavailable.
            if (s == null || (s != null && s.length() == 0) || (s != null && s.toLowerCase().equals("null"))) {
                return null;
            }
            Class c = Class.forName("javax.microedition.pim.PIM");
            if (c == null) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }

        try {
            // An instantiation failure is swallowed, so null is returned then as well.
            handler = (PIMHandler) Class.forName("com.veltenia.midp.PIMHandler").newInstance();
        } catch (Exception ex) {
        }
        return handler;
    }

    public static void startKeyListener() {
        try {
            // Only acts on BlackBerry. Any failure while loading or registering is silently
            // ignored and no listener is installed.
            if (!GekkoMIDlet.isBlackBerry()) {
                return;
            }
            Class c = Class.forName("net.rim.device.api.system.KeyListener");
            if (c == null) {
                return;
            }
            BlackberryKeyListener listener = (BlackberryKeyListener) 
                    Class.forName("com.veltenia.midp.BlackberryKeyListener").newInstance();
            if (listener != null) {
                listener.register();
            }
        } catch (Exception e) {
        }
    }
    /**
     *
     * @param address - String
     * @param subject - String
     * @param text - Body of the email as a String.
     * @return boolean, true if the platform is willing to send the mail (!!!).
     */
    public static final boolean sendMail(String address, String subject, String text) {
        try	{
                // The BlackBerry email sender is tried first. If its classes are missing or
                // sending throws, the stack trace is printed and the mailto request is tried
                // instead.
                if (Class.forName("net.rim.blackberry.api.invoke.Invoke") != null
                        && Class.forName("net.rim.blackberry.api.invoke.MessageArguments") != null) {
                    BlackberryEmailSender sender = (BlackberryEmailSender) Class.forName("com.veltenia.midp.BlackberryEmailSender").newInstance();
                    sender.sendEmail(address, subject, text);
                    return true;
                }
		} catch (Exception ex)	{
                    ex.printStackTrace();
		}

		try	{
			// A true result from platformRequest means the MIDlet must exit before the request is
			// served, so it quits. True is returned whether or not it quit.
			if (Panel.midlet.platformRequest("mailto:" + address))	{
				Panel.midlet.quitApp();
			}
			return true;
		}
		catch (Exception e)	{
                    e.printStackTrace();
		}

		// Reached only when both the BlackBerry sender and the platform request threw.
		return false;
    }

    /**
     * Check if we can create the SMS Handler
     * @return the SMS handler, or null if messaging is not available
     */
    public static SMSHandler createSmsHandler() {
        SMSHandler handler = null;
        try {
            Class c = Class.forName ( "javax.wireless.messaging.Message" );
            if (c == null) {
                return null;
            }

        } catch (Exception ex) {
            return null;
        }

        try {
            // Unlike the PIM factory, an instantiation failure here prints its stack trace before
            // null is returned.
            handler = (SMSHandler) Class.forName("com.veltenia.midp.SMSHandler").newInstance();
        } catch (Exception e)	{
            e.printStackTrace();
        }

        return handler;
    }

    /**
     * Use this to get a locator, it will be null if a locator is not possible
     * on the platform.
     * @return the locator, or null
     */
    public static Locator createLocator() {
        Locator locator = null;
        try {
            // Excluded models get no locator even when the location API is present. Throwable is
            // caught, so errors from loading Locator also yield null.
            if (!isSupportedDevice()) {
                return null;
            }
            Class c = Class.forName("javax.microedition.location.Location");
            if (c == null) {
                return null;
            }
            // newInstance uses the no-argument constructor, so this locator refuses stale data.
            locator = (Locator) Class.forName("com.veltenia.midp.Locator").newInstance();
        } catch (Throwable e) {
        }
        return locator;
    }

    public static BlackberryInformation createInformation() {
        BlackberryInformation information = null;
        try {
            // The presence of the Keypad class is the only test for creating the information
            // helper.
            Class c = Class.forName("net.rim.device.api.ui.Keypad");
            if (c == null) {
                return null;
            }
            information = (BlackberryInformation) Class.forName("com.veltenia.midp.BlackberryInformation").newInstance();
        } catch (Exception e) {
        }
        return information;
    }

    private static boolean isSupportedDevice() {
        for (int i = 0; i < excludedModels.length; i++) {
            // This is a substring match. For example, the platform "e60/1.0" upper-cases to
            // "E60/1.0", which contains "E60", so the method returns false.
            if (GekkoMIDlet.getPlatform().toUpperCase().indexOf(excludedModels[i]) > -1) {
                return false;
            }
        }
        return true;
    }

    public static BlackberryUrlFormatter createUrlFormatter() {
        BlackberryUrlFormatter formatter = null;
        try {
            // Needs both the BlackBerry platform check and the service-record class. Any Throwable
            // leads to null.
            if (!GekkoMIDlet.isBlackBerry()) {
                return null;
            }
            Class c = Class.forName("net.rim.device.api.servicebook.ServiceRecord");
            if (c == null) {
                return null;
            }
            formatter = (BlackberryUrlFormatter) Class.forName("com.veltenia.midp.BlackberryUrlFormatter").newInstance();
        } catch (Throwable e) {
        }
        return formatter;
    }

}
