// Part of the stand-in server (see StubServer): users, sign-up check codes, password resets, tokens, signed-in
// devices and plans, seeded from stubs/server/data/users.tsv; the auth and subscription calls.
package server;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import server.StubServer.Reply;
import server.StubServer.Request;

public final class Accounts {

    /** One account. */
    public static final class User {
        public final String loginId;
        public volatile String password;
        public volatile String username;
        public volatile String isSafeMode;
        public volatile String gender;
        public volatile String plan;
        public volatile String pgCode;
        public volatile boolean blocked;
        public volatile String subscriptionStart = "";
        public volatile String subscriptionEnd = "";
        public volatile String description = "";
        /** An artist of the catalogue. */
        public volatile boolean designer;
        /** A master account: the app shows it the admin rows. */
        public volatile boolean master;
        /** Signed-in devices: deviceId, deviceName, loginDate, macAddress, appVersion, osVersion. */
        public final List<Map<String, String>> devices = new ArrayList<>();

        User(String loginId, String password, String username, String isSafeMode, String gender, String plan) {
            this.loginId = loginId;
            this.password = password;
            this.username = username;
            this.isSafeMode = isSafeMode;
            this.gender = gender;
            this.plan = plan;
            this.pgCode = "free".equals(plan) ? "" : "G";
        }
    }

    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, String> loginIdByToken = new ConcurrentHashMap<>();
    /** The device (its mac) that each token was given to. */
    private final Map<String, String> macByToken = new ConcurrentHashMap<>();
    /** The secret last mailed to each address: a sign-up check code or a temporary password. */
    private final Map<String, String> checkCodes = new ConcurrentHashMap<>();
    /** Receipts sent by the app: loginId, productCode, billingToken. */
    public final List<Map<String, String>> receipts = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    Accounts(StubServer server) throws IOException {
        for (String line : Files.readAllLines(StubServer.DATA.resolve("users.tsv"), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t", -1);
            User user = new User(f[0], f[1], f[2], f[3], f[4], f[5]);
            user.blocked = "Y".equals(f[6]);
            user.subscriptionStart = f[7];
            user.subscriptionEnd = f[8];
            user.designer = "Y".equals(f[9]);
            user.description = f[10];
            user.master = "Y".equals(f[11]);
            users.put(user.loginId, user);
        }
        server.on("GET", "/v2/auth/email", this::sendCheckCode);
        server.on("POST", "/v2/users/add", this::signUp);
        server.on("POST", "/v2/auth/login/app", this::signIn);
        server.on("POST", "/v2/app/auth/auto-login", this::autoSignIn);
        server.on("GET", "/v2/auth/forget/password", this::sendResetMail);
        server.on("GET", "/v2/app/subscriptions/my-state", this::myState);
        server.on("POST", "/v2/app/subscriptions/check/receipt/google", this::checkReceipt);
        server.on("POST", "/v2/app/subscriptions/purchase/in-app/google", this::purchase);
        server.on("GET", "/code/public/pop/(terms|policy)", request -> page(request.group(1) + ".html"));
        server.on("GET", "/v2/app/users/my-devices", this::myDevices);
        server.on("PUT", "/v2/app/users/my-devices/logout", this::signOutDevice);
        server.on("POST", "/v2/auth/check/password", this::checkPassword);
        server.on("PUT", "/v2/app/users/update/password", this::updatePassword);
    }

    public User user(String loginId) {
        return users.get(loginId);
    }

    /** The check code or temporary password last mailed to this address (what the user reads in the mail), or null. */
    public String sentCode(String email) {
        return checkCodes.get(email);
    }

    /** The user that the request's bearer token belongs to, or null. */
    User userOf(Request request) {
        return userOfToken(request.token());
    }

    /** Ends a token's session; false if the token was not live. */
    boolean revoke(String token) {
        if (token == null || loginIdByToken.remove(token) == null) {
            return false;
        }
        macByToken.remove(token);
        return true;
    }

    /** The user that this token belongs to, or null. */
    public User userOfToken(String token) {
        String loginId = token == null ? null : loginIdByToken.get(token);
        return loginId == null ? null : users.get(loginId);
    }

    private Reply sendCheckCode(Request request) {
        String email = request.query.get("email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Reply.json("result", "false", "responseObject", "", "code", "U400");
        }
        if (users.containsKey(email)) {
            return Reply.json("result", "false", "responseObject", "", "code", "U200");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        checkCodes.put(email, code);
        System.out.println("stand-in mail to " + email + ": your check code is " + code);
        return Reply.json("result", "true", "responseObject", code, "code", "200");
    }

    /** A known address gets the reset mail (printed): a temporary password that replaces the old one. */
    private Reply sendResetMail(Request request) {
        User user = users.get(String.valueOf(request.query.get("email")));
        if (user != null) {
            user.password = String.format("%08d", random.nextInt(100_000_000));
            checkCodes.put(user.loginId, user.password);
            System.out.println("stand-in mail to " + user.loginId + ": your password has been reset; sign in with the temporary password "
                    + user.password + " and change it in the settings");
        }
        return Reply.json("result", String.valueOf(user != null));
    }

    private Reply signUp(Request request) {
        Map<String, Object> body = request.json();
        String loginId = text(body, "loginId");
        String password = text(body, "password");
        String username = text(body, "username");
        if (loginId.isEmpty() || password.isEmpty() || username.isEmpty()) {
            return Reply.json("result", "false", "code", "U400");
        }
        User user = new User(loginId, password, username, text(body, "isSafeMode"), text(body, "gender"), "free");
        if (users.putIfAbsent(loginId, user) != null) {
            return Reply.json("result", "false", "code", "U200");
        }
        checkCodes.remove(loginId);
        return Reply.json("result", "true", "code", "200");
    }

    private Reply signIn(Request request) {
        Map<String, Object> body = request.json();
        User user = users.get(text(body, "loginId"));
        if (user == null) {
            return Reply.json("result", "false", "code", "U404", "responseObject", "");
        }
        if (user.blocked) {
            return Reply.json("result", "false", "code", "U403", "responseObject", "");
        }
        if (!user.password.equals(text(body, "password"))) {
            return Reply.json("result", "false", "code", "U401", "responseObject", "");
        }
        String token = UUID.randomUUID().toString();
        loginIdByToken.put(token, user.loginId);
        macByToken.put(token, decoded(body, "mac"));
        recordDevice(user, body);
        return signedIn(token);
    }

    private Reply autoSignIn(Request request) {
        User user = userOf(request);
        if (user == null) {
            return Reply.json("result", "false", "code", "U401", "responseObject", "");
        }
        if (user.blocked) {
            return Reply.json("result", "false", "code", "U403", "responseObject", "");
        }
        recordDevice(user, request.json());
        return signedIn(request.token());
    }

    private static Reply signedIn(String token) {
        Map<String, Object> object = new LinkedHashMap<>();
        object.put("token", token);
        return Reply.json("result", "true", "code", "U200", "responseObject", object);
    }

    private void recordDevice(User user, Map<String, Object> body) {
        String mac = decoded(body, "mac");
        Map<String, String> device = new LinkedHashMap<>();
        device.put("deviceId", UUID.nameUUIDFromBytes((user.loginId + "/" + mac).getBytes(StandardCharsets.UTF_8)).toString());
        device.put("deviceName", decoded(body, "deviceName"));
        device.put("loginDate", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        device.put("macAddress", mac);
        device.put("appVersion", decoded(body, "appVersion"));
        device.put("osVersion", decoded(body, "osVersion"));
        synchronized (user.devices) {
            user.devices.removeIf(d -> d.get("macAddress").equals(mac));
            user.devices.add(device);
        }
    }

    private Reply myDevices(Request request) {
        User user = userOf(request);
        if (user == null) {
            return Reply.unauthorized();
        }
        List<Object> contents = new ArrayList<>();
        synchronized (user.devices) {
            for (Map<String, String> device : user.devices) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (String key : new String[]{"deviceName", "loginDate", "macAddress", "deviceId"}) {
                    row.put(key, device.get(key));
                }
                contents.add(row);
            }
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("contents", contents);
        return Reply.json("result", "true", "responseObject", page);
    }

    /** Signs a device out: it leaves the list and its tokens stop working. */
    private Reply signOutDevice(Request request) {
        User user = userOf(request);
        if (user == null) {
            return Reply.unauthorized();
        }
        String deviceId = request.field("deviceId");
        String mac = null;
        synchronized (user.devices) {
            for (Map<String, String> device : user.devices) {
                if (device.get("deviceId").equals(deviceId)) {
                    mac = device.get("macAddress");
                }
            }
            user.devices.removeIf(device -> device.get("deviceId").equals(deviceId));
        }
        if (mac != null) {
            for (Map.Entry<String, String> token : macByToken.entrySet()) {
                if (token.getValue().equals(mac) && user.loginId.equals(loginIdByToken.get(token.getKey()))) {
                    loginIdByToken.remove(token.getKey());
                }
            }
        }
        return Reply.json("result", String.valueOf(mac != null));
    }

    private Reply checkPassword(Request request) {
        User user = userOf(request);
        if (user == null) {
            return Reply.unauthorized();
        }
        return Reply.json("result", "true", "responseObject", String.valueOf(user.password.equals(request.field("password"))));
    }

    /** A new password must have 8 to 20 characters. */
    private Reply updatePassword(Request request) {
        User user = userOf(request);
        if (user == null) {
            return Reply.unauthorized();
        }
        String password = request.field("password");
        if (password == null || password.length() < 8 || password.length() > 20) {
            return Reply.json("result", "false", "code", "U400");
        }
        user.password = password;
        return Reply.json("result", "true", "code", "U200");
    }

    private Reply myState(Request request) {
        User user = userOf(request);
        if (user == null) {
            return Reply.unauthorized();
        }
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("productCode", user.plan);
        state.put("pgCode", user.pgCode);
        state.put("masterFlag", user.master ? "1" : "0");
        return Reply.json("result", "true", "responseObject", state);
    }

    private Reply checkReceipt(Request request) {
        User user = userOf(request);
        if (user == null) {
            return Reply.unauthorized();
        }
        Map<String, Object> body = request.json();
        Map<String, String> receipt = new LinkedHashMap<>();
        receipt.put("loginId", user.loginId);
        receipt.put("productCode", text(body, "productCode"));
        receipt.put("billingToken", text(body, "billingToken"));
        synchronized (receipts) {
            receipts.add(receipt);
        }
        return Reply.json("result", "true");
    }

    /** A purchase counts only with a token that the store issued for that product. */
    private Reply purchase(Request request) {
        User user = userOf(request);
        if (user == null) {
            return Reply.unauthorized();
        }
        String product = request.field("productCode");
        if (!billing.Receipts.isIssued(request.field("billingToken"), product)) {
            return Reply.json("result", "false", "code", "P402");
        }
        user.plan = product;
        user.pgCode = "G";
        user.subscriptionStart = java.time.LocalDate.now().toString();
        user.subscriptionEnd = java.time.LocalDate.now().plusMonths(1).toString();
        return Reply.json("result", "true", "code", "P200");
    }

    private static Reply page(String name) {
        try {
            return Reply.html(new String(Files.readAllBytes(StubServer.DATA.resolve(name)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            return Reply.text(404, "Not found: " + name);
        }
    }

    static String text(Map<String, Object> body, String key) {
        Object value = body.get(key);
        return value == null ? "" : value.toString();
    }

    private static String decoded(Map<String, Object> body, String key) {
        return URLDecoder.decode(text(body, key), StandardCharsets.UTF_8);
    }
}
