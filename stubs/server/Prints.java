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
import java.util.ArrayList;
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

        Print(String loginId, String imageId, String printType, String device, LocalDate date) {
            this.loginId = loginId;
            this.imageId = imageId;
            this.printType = printType;
            this.device = device;
            this.date = date;
        }
    }

    private final StubServer server;
    private final Map<String, Ticket> tickets = new ConcurrentHashMap<>();
    public final List<Print> all = new ArrayList<>();

    Prints(StubServer server) {
        this.server = server;
        server.on("GET", "/files/skon/([^/]+)/([^/]+)_([NR])\\.zip", this::download);
    }

    /** The base URL of this user's print files for an image: fileName + "_N.zip" or "_R.zip" below it. */
    public String skonPath(String loginId, String imageId, String printType, String fileName, byte[] png) {
        String ticket = UUID.randomUUID().toString();
        tickets.put(ticket, new Ticket(loginId, imageId, printType, fileName, png));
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
