// Part of the stand-in server (see StubServer): the admin scripts (printers, cartridges, orders,
// the app's on/off flags) seeded from stubs/server/data/{printers,cartridges,orders}.tsv and
// flags.properties, the users' plan info, and the manual pictures and videos (one placeholder
// picture and one placeholder video, served at each path listed in manual_files.txt).
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import server.StubServer.Reply;
import server.StubServer.Request;

public final class Admin {
    /** The flags in the order of the controller's reply; "-" marks the three unused fields. */
    private static final String[] FLAG_ORDER = {"direct_update", "md_recommend", "like", "top20", "another_company",
            "mainmenu_main_popup", "-", "-", "-", "md_recommend_before", "artist"};

    private final StubServer server;
    /** Printers by serial: the fields of APP_DEVICE_SELECT_MASTER's reply, [1] to [13]. */
    public final Map<String, String[]> printers = new ConcurrentHashMap<>();
    private final Map<String, String[]> cartridges = new ConcurrentHashMap<>();
    private final Map<String, String[]> orders = new ConcurrentHashMap<>();
    /** The app's on/off flags, Y or N. */
    public final Map<String, String> flags = new ConcurrentHashMap<>();
    private final Set<String> manualFiles = new HashSet<>();

    Admin(StubServer server) throws IOException {
        this.server = server;
        load("printers.tsv", printers);
        load("cartridges.tsv", cartridges);
        load("orders.tsv", orders);
        Properties seed = StubServer.load("flags.properties");
        for (String name : seed.stringPropertyNames()) {
            flags.put(name, seed.getProperty(name));
        }
        manualFiles.addAll(Files.readAllLines(StubServer.DATA.resolve("manual_files.txt"), StandardCharsets.UTF_8));
        server.on("GET|POST", "/php/APP_DEVICE_SELECT_MASTER.php", this::selectPrinter);
        server.on("GET|POST", "/php/APP_DEVICE_BLOCK_MASTER.php", this::blockPrinter);
        server.on("GET|POST", "/php/cartridge_Select.php", this::selectCartridge);
        server.on("GET|POST", "/php/ordernum_Select.php", this::selectOrder);
        server.on("GET|POST", "/php/APP_OBJECT_CONTROLLER.php", request -> Reply.text(200, flagsLine()));
        server.on("GET|POST", "/php/APP_OBJECT_CONTROLLER_UPDATE.php", this::updateFlags);
        server.on("POST", "/code/app/user/info", this::userInfo);
        server.on("GET", "/files(/(?:IMAGES|MANUAL)/.*\\.(png|mp4))", this::manualFile);
    }

    private static void load(String name, Map<String, String[]> into) throws IOException {
        for (String line : Files.readAllLines(StubServer.DATA.resolve(name), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                String[] fields = line.split("\t", -1);
                into.put(fields[0], fields);
            }
        }
    }

    /** SUCCESS+lastUser+blocked+uses+first+last+city+country+order+cartridgeL+cartridgeR+model+admin+comment. */
    private Reply selectPrinter(Request request) {
        String[] printer = printers.get(request.form().getOrDefault("device_serial", ""));
        if (printer == null) {
            return Reply.text(200, "FAIL");
        }
        synchronized (printer) {
            return Reply.text(200, "SUCCESS+" + String.join("+", java.util.Arrays.copyOfRange(printer, 1, printer.length)));
        }
    }

    /** Blocks an unblocked printer and unblocks a blocked one: SUCCESS/Y when it is now blocked. */
    private Reply blockPrinter(Request request) {
        Map<String, String> form = request.form();
        String[] printer = printers.get(form.getOrDefault("device_serial", ""));
        if (printer == null) {
            return Reply.text(200, "FAIL");
        }
        synchronized (printer) {
            boolean block = !"Y".equals(printer[2]);
            printer[2] = block ? "Y" : "N";
            printer[12] = form.getOrDefault("user_id", "");
            return Reply.text(200, "SUCCESS/" + printer[2]);
        }
    }

    /** SUCCESS/start/end/count for a cartridge serial such as PACL101-0001. */
    private Reply selectCartridge(Request request) {
        String[] cartridge = cartridges.get(request.form().getOrDefault("cartridge_serial", ""));
        if (cartridge == null) {
            return Reply.text(200, "FAIL");
        }
        return Reply.text(200, "SUCCESS/" + cartridge[1] + "/" + cartridge[2] + "/" + cartridge[3]);
    }

    /** SUCCESS+[blue printers]+[red printers]+user+country+orderDate+deliveryDate. */
    private Reply selectOrder(Request request) {
        String[] order = orders.get(request.form().getOrDefault("ordernum", ""));
        if (order == null) {
            return Reply.text(200, "FAIL");
        }
        return Reply.text(200, "SUCCESS+" + serials(order[1]) + "+" + serials(order[2]) + "+" + order[3] + "+" + order[4]
                + "+" + order[5] + "+" + order[6]);
    }

    private static String serials(String commaSeparated) {
        List<Object> list = new ArrayList<>();
        for (String serial : commaSeparated.split(",")) {
            if (!serial.isEmpty()) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("device_serial", serial);
                list.add(item);
            }
        }
        return Json.write(list);
    }

    String flagsLine() {
        StringBuilder line = new StringBuilder("SUCCESS");
        for (String name : FLAG_ORDER) {
            line.append('/').append(name.equals("-") ? "N" : flags.get(name));
        }
        return line.toString();
    }

    private Reply updateFlags(Request request) {
        for (Map.Entry<String, String> value : request.form().entrySet()) {
            if (flags.containsKey(value.getKey()) && value.getValue().matches("[YN]")) {
                flags.put(value.getKey(), value.getValue());
            }
        }
        return Reply.text(200, flagsLine());
    }

    private Reply userInfo(Request request) {
        if (server.accounts.userOf(request) == null) {
            return Reply.unauthorized();
        }
        Accounts.User user = server.accounts.user(request.field("loginId"));
        if (user == null) {
            return Reply.json("result", "false", "productName", "", "subscriptionStart", "", "subscriptionEnd", "");
        }
        return Reply.json("result", "true", "productName", user.plan, "subscriptionStart", user.subscriptionStart,
                "subscriptionEnd", user.subscriptionEnd);
    }

    private Reply manualFile(Request request) {
        if (!manualFiles.contains(request.group(1))) {
            return Reply.text(404, "Not found");
        }
        boolean video = request.group(2).equals("mp4");
        try {
            byte[] file = Files.readAllBytes(StubServer.DATA.resolve(video ? "manual_placeholder.mp4" : "manual_placeholder.png"));
            return Reply.bytes(video ? "video/mp4" : "image/png", file);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
