package network;

/**
 * Contains server address information used for connecting and communicating with the server.
 */
public final class ServerAddresses {
    public static String socketUrl = "socket://server.example:1066";
    public static String httpUrl = "http://server.example:8180/edsaCwsServlet/midlet.do";

    public static String storeName = "getjar";
}
