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
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    /** Where the seed data lives, relative to the project's folder. */
    public static final Path DATA = Paths.get("stubs", "server", "data");

    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /** The users, their tokens and signed-in devices. */
    public final Accounts accounts;
    /** The posted designs. */
    public final Designs designs;
    /** The print files and the prints downloaded. */
    public final Prints prints;
    /** The admin data: printers, cartridges, orders, the app's flags. */
    public final Admin admin;
    /** The catalogue as each user sees it: feeds, likes, lists, reports. */
    public final Catalogue catalogue;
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
        accounts = new Accounts(this);
        designs = new Designs(this);
        prints = new Prints(this);
        admin = new Admin(this);
        catalogue = new Catalogue(this);
        on("GET|POST", "/app_new/APP_SERVER_LIVE.php", request -> Reply.text(200, serverListLine()));
        on("GET|POST", "/php/APP_START_UPDATE_AOS.php", request -> Reply.text(200, updateCheckLine()));
        on("GET|POST", "/php/APP_VERSION_INFO.php", request -> Reply.text(200, "SUCCESS/" + latestVersionName + "/" + latestVersionCode));
        on("GET|POST", "/php/APP_ACCOUNT_NOTICE_AOS.php", this::notices);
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
        http.setExecutor(server.executor);
        http.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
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
        Request request = new Request(method, path, query, exchange.getRequestHeaders().getFirst("Authorization"),
                exchange.getRequestHeaders().getFirst("Content-Type"), readAll(exchange.getRequestBody()));
        Reply reply;
        try {
            reply = route(request);
        } catch (RuntimeException e) {
            reply = Reply.text(500, "Server error: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** Answers requests whose method matches methodRegex and whose whole path matches pathRegex. */
    void on(String methodRegex, String pathRegex, Function<Request, Reply> handler) {
        routes.add(new Route(Pattern.compile(methodRegex), Pattern.compile(pathRegex), handler));
    }

    private Reply route(Request request) {
        for (Route route : routes) {
            Matcher path = route.path.matcher(request.path);
            if (path.matches() && route.method.matcher(request.method).matches()) {
                request.pathGroups = path;
                return route.handler.apply(request);
            }
        }
        return Reply.text(404, "Not found: " + request.method + " " + request.path);
    }

    /** SUCCESS+the notices in the asked language (KR, US or CN; any other as US), a JSON array. */
    private Reply notices(Request request) {
        String language = request.form().getOrDefault("local", "US");
        Map<String, Object> all = Json.parseObject(readData("notices.json"));
        Object notices = all.containsKey(language) ? all.get(language) : all.get("US");
        return Reply.text(200, "SUCCESS+" + Json.write(notices));
    }

    static String readData(String name) {
        try {
            return new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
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

    private static final class Route {
        final Pattern method;
        final Pattern path;
        final Function<Request, Reply> handler;

        Route(Pattern method, Pattern path, Function<Request, Reply> handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    /** One request: method, path, query and form values, bearer token and body. */
    static final class Request {
        final String method;
        final String path;
        final Map<String, String> query;
        final String authorization;
        final String contentType;
        final byte[] body;
        Matcher pathGroups;

        Request(String method, String path, String query, String authorization, String contentType, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = decodeForm(query);
            this.authorization = authorization;
            this.contentType = contentType;
            this.body = body;
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The JSON object of the body; an empty body is an empty object. */
        Map<String, Object> json() {
            return Json.parseObject(text());
        }

        /** A value of the JSON body as text, or null. */
        String field(String name) {
            Object value = json().get(name);
            return value == null ? null : value.toString();
        }

        /** The values of a form-encoded body. */
        Map<String, String> form() {
            return decodeForm(text());
        }

        /** The bearer token, or null. */
        String token() {
            return authorization != null && authorization.startsWith("Bearer ")
                    ? authorization.substring("Bearer ".length()).trim() : null;
        }

        String group(int index) {
            return pathGroups.group(index);
        }
    }

    static Map<String, String> decodeForm(String encoded) {
        Map<String, String> values = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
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

        static Reply bytes(String contentType, byte[] body) {
            return new Reply(200, contentType, body);
        }

        static Reply html(String html) {
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        /** A JSON answer built from alternating keys and values. */
        static Reply json(Object... keysAndValues) {
            Map<String, Object> object = new LinkedHashMap<>();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return new Reply(200, "application/json; charset=utf-8", Json.write(object).getBytes(StandardCharsets.UTF_8));
        }

        /** The answer to a call without a valid token. */
        static Reply unauthorized() {
            return text(401, "Unauthorized");
        }
    }
}
