package app.lanrovel;

/**
 * The one setting that points the app at its servers: the system property "lanrovel.server".
 * When it holds a base such as http://127.0.0.1:8080, an address that the code names keeps its
 * path and takes that scheme, host and port instead of its own; unset, the address stands as is.
 */
public final class ServerAddress {

    private ServerAddress() {
    }

    public static String of(String address) {
        String base = System.getProperty("lanrovel.server");
        if (base == null || base.isEmpty()) {
            return address;
        }
        return address.replaceFirst("^[a-zA-Z]+://[^/]+", base);
    }
}
