// Stand-in for the app's servers (the server list, the update scripts, the JSON API and the image
// server), for tests and the host runner: a small HTTP server on 127.0.0.1, JDK only. It keeps
// its state in memory and reads its seed data from stubs/server/data. One server answers under
// four bases, each a path prefix: /v2 (apiUrl), /code (serverCode), /files (serverSuffix) and
// /php (updateServerUrl); the server list hands out the last three.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Executors;

public class StubServer {

    /** Where the seed data lives, relative to the project's folder. */
    public static final Path DATA = Paths.get("stubs", "server", "data");

    private final HttpServer http;
    /** The bases that the server list hands out: serverCode, serverSuffix, updateServerUrl. */
    public final List<String> serverList = Collections.synchronizedList(new ArrayList<>());
    /** The newest app version that the server holds. */
    public volatile int latestVersionCode;
    public volatile String latestVersionName;
    /** "Y" when the newest version must be installed before the app may go on. */
    public volatile String forceUpdate;
    /** Every request received, as "METHOD /path?query", oldest first. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private StubServer(HttpServer http) throws IOException {
        this.http = http;
        Properties version = load("app_version.properties");
        latestVersionCode = Integer.parseInt(version.getProperty("versionCode"));
        latestVersionName = version.getProperty("versionName");
        forceUpdate = version.getProperty("forceUpdate");
        String base = baseUrl();
        serverList.add(base + "/code");
        serverList.add(base + "/files");
        serverList.add(base + "/php");
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StubServer server = new StubServer(http);
        http.createContext("/", server::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    static Properties load(String name) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(DATA.resolve(name))) {
            properties.load(in);
        }
        return properties;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(method + " " + path + (query == null ? "" : "?" + query));
        byte[] body = readAll(exchange.getRequestBody());
        Reply reply;
        try {
            reply = route(method, path, body);
        } catch (RuntimeException e) {
            reply = Reply.text(500, "Server error: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(String method, String path, byte[] body) {
        if (path.equals("/app_new/APP_SERVER_LIVE.php")) {
            return Reply.text(200, serverListLine());
        }
        if (path.equals("/php/APP_START_UPDATE_AOS.php")) {
            return Reply.text(200, updateCheckLine());
        }
        return Reply.text(404, "Not found: " + method + " " + path);
    }

    /** x+serverCode+serverSuffix+updateServerUrl; field 0 is not read by the app. */
    String serverListLine() {
        synchronized (serverList) {
            StringBuilder line = new StringBuilder("SUCCESS");
            for (String base : serverList) {
                line.append('+').append(base);
            }
            return line.toString();
        }
    }

    /** SUCCESS/N when no update is forced, else SUCCESS/Y/versionCode of the newest version. */
    String updateCheckLine() {
        return "Y".equals(forceUpdate) ? "SUCCESS/Y/" + latestVersionCode : "SUCCESS/N";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** One answer: status, content type and body. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
