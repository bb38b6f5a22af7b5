// Part of the stand-in server (see StubServer): the print files. A print ticket names a user and
// an image; its SKON files are zips that the server packs from the image (upright "_N" or turned
// 180 degrees "_R"), served under the serverSuffix base. Each download counts as a print of that
// image for that user, on the device the user signed in with last, on that date.
package server;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import server.StubServer.Reply;
import server.StubServer.Request;

public final class Prints {

    /** What a ticket prints: whose print it is, which image, and what kind ("create" or "design"). */
    static final class Ticket {
        final String loginId;
        final String imageId;
        final String printType;
        final String fileName;
        final byte[] png;

        Ticket(String loginId, String imageId, String printType, String fileName, byte[] png) {
            this.loginId = loginId;
            this.imageId = imageId;
            this.printType = printType;
            this.fileName = fileName;
            this.png = png;
        }
    }

    /** One downloaded print file. */
    public static final class Print {
        public final String loginId;
        public final String imageId;
        public final String printType;
        public final String device;
        public final LocalDate date;

        public Print(String loginId, String imageId, String printType, String device, LocalDate date) {
            this.loginId = loginId;
            this.imageId = imageId;
            this.printType = printType;
            this.device = device;
            this.date = date;
        }
    }

    private final StubServer server;
    private final Map<String, Ticket> tickets = new ConcurrentHashMap<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    public final List<Print> all = new ArrayList<>();

    Prints(StubServer server) {
        this.server = server;
        server.on("GET", "/files/skon/([^/]+)/([^/]+)_([NR])\\.zip", this::download);
        server.on("GET", "/files/prints/([^/]+)\\.png", this::image);
        server.on("GET", "/v2/app/prints/count", request -> counted(request, null));
        server.on("GET", "/v2/app/prints/count/(prinker|design)", request -> counted(request, request.group(1)));
    }

    /** The base URL of this user's print files for an image: fileName + "_N.zip" or "_R.zip" below it. */
    public String skonPath(String loginId, String imageId, String printType, String fileName, byte[] png) {
        String ticket = UUID.randomUUID().toString();
        tickets.put(ticket, new Ticket(loginId, imageId, printType, fileName, png));
        images.put(imageId, png);
        return server.baseUrl() + "/files/skon/" + ticket;
    }

    private Reply download(Request request) {
        Ticket ticket = tickets.get(request.group(1));
        if (ticket == null || !ticket.fileName.equals(request.group(2))) {
            return Reply.text(404, "No such print file");
        }
        Accounts.User user = server.accounts.user(ticket.loginId);
        String device = "";
        synchronized (user.devices) {
            if (!user.devices.isEmpty()) {
                device = user.devices.get(user.devices.size() - 1).get("deviceName");
            }
        }
        synchronized (all) {
            all.add(new Print(ticket.loginId, ticket.imageId, ticket.printType, device, LocalDate.now()));
        }
        return Reply.bytes("application/zip", skon(ticket.fileName, ticket.png, request.group(3).equals("R")));
    }

    private Reply image(Request request) {
        byte[] png = images.get(request.group(1));
        return png == null ? Reply.text(404, "No such image") : Reply.bytes("image/png", png);
    }

    /**
     * The user's prints between start and end (YYYYMMDD, both days included): the count, or by
     * device ("prinker": deviceSerial, count), or by image ("design": printType, thumbnail, count).
     */
    private Reply counted(Request request, String by) {
        Accounts.User user = server.accounts.userOf(request);
        if (user == null) {
            return Reply.unauthorized();
        }
        LocalDate start;
        LocalDate end;
        try {
            start = LocalDate.parse(request.query.get("start"), DateTimeFormatter.BASIC_ISO_DATE);
            end = LocalDate.parse(request.query.get("end"), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException e) {
            return Reply.json("result", "false", "responseObject", "0");
        }
        Map<String, Map<String, Object>> rows = new LinkedHashMap<>();
        int total = 0;
        synchronized (all) {
            for (Print print : all) {
                if (!print.loginId.equals(user.loginId) || print.date.isBefore(start) || print.date.isAfter(end)) {
                    continue;
                }
                total++;
                String key = "prinker".equals(by) ? print.device : print.printType + "/" + print.imageId;
                Map<String, Object> row = rows.computeIfAbsent(key, k -> new LinkedHashMap<>());
                if ("prinker".equals(by)) {
                    row.put("deviceSerial", print.device);
                } else {
                    row.put("printType", print.printType);
                    row.put("thumbnail", server.baseUrl() + "/files/prints/" + print.imageId + ".png");
                }
                row.put("count", String.valueOf(Integer.parseInt(String.valueOf(row.getOrDefault("count", "0"))) + 1));
            }
        }
        if (by == null) {
            return Reply.json("result", "true", "responseObject", String.valueOf(total));
        }
        return Reply.json("result", "true", "responseObject", new ArrayList<Object>(rows.values()));
    }

    /** The server's packing of an image for the printer: a zip holding the image as fileName.png. */
    static byte[] skon(String fileName, byte[] png, boolean turned) {
        try {
            byte[] image = png;
            if (turned) {
                BufferedImage upright = ImageIO.read(new ByteArrayInputStream(png));
                AffineTransform turn = AffineTransform.getRotateInstance(Math.PI, upright.getWidth() / 2.0, upright.getHeight() / 2.0);
                BufferedImage rotated = new AffineTransformOp(turn, AffineTransformOp.TYPE_NEAREST_NEIGHBOR).filter(upright, null);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(rotated, "png", out);
                image = out.toByteArray();
            }
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                out.putNextEntry(new ZipEntry(fileName + ".png"));
                out.write(image);
                out.closeEntry();
            }
            return zip.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
