package network;

/**
 * Contains server address information used for connecting and communicating with the server.
 */
public final class ServerAddresses {
    public static String socketUrl = setting("listings.socketUrl", "socket://server.example:1066");
    public static String httpUrl = setting("listings.httpUrl", "http://server.example:8180/edsaCwsServlet/midlet.do");

    public static String storeName = "getjar";

    /** The system property key (e.g. -Dlistings.socketUrl=socket://127.0.0.1:1066) if set, else the built-in address. */
    private static String setting(String key, String builtIn) {
        String value = System.getProperty(key);
        return value == null || value.length() == 0 ? builtIn : value;
    }
}
