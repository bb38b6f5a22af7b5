// Part of the stand-in server (see StubServer): the posted designs, the users' remaining uploads
// (from the plan allowances in stubs/server/data/plans.properties), the upload call and the photo
// filters (a Sobel edge filter).
package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import server.StubServer.Reply;
import server.StubServer.Request;

public final class Designs {

    /** One posted design. */
    public static final class Design {
        public final int imageId;
        public final String owner;
        public final String description;
        public final String categoryId;
        /** "1" private, "2" public. */
        public final String accessibility;
        /** "-1" not given, "0" all ages, "1" adults. */
        public final String ageGroup;
        public final byte[] png;
        /** Shown, but without its buttons. */
        public volatile boolean blind;
        /** The editors' pick it belongs to: current, before, monthly, or "-". */
        public volatile String pick = "-";

        public Design(int imageId, String owner, String description, String categoryId, String accessibility,
               String ageGroup, byte[] png) {
            this.imageId = imageId;
            this.owner = owner;
            this.description = description;
            this.categoryId = categoryId;
            this.accessibility = accessibility;
            this.ageGroup = ageGroup;
            this.png = png;
        }

        /** The #tags of the description, without the #. */
        public List<String> tags() {
            List<String> tags = new ArrayList<>();
            java.util.regex.Matcher tag = java.util.regex.Pattern.compile("#([^\\s#,\\[\\]\"]+)").matcher(description == null ? "" : description);
            while (tag.find()) {
                tags.add(tag.group(1));
            }
            return tags;
        }
    }

    private final StubServer server;
    private final Properties allowances;
    private final AtomicInteger nextId = new AtomicInteger(1);
    public final List<Design> all = new ArrayList<>();

    Designs(StubServer server) throws IOException {
        this.server = server;
        allowances = StubServer.load("plans.properties");
        for (String line : java.nio.file.Files.readAllLines(StubServer.DATA.resolve("designs.tsv"), java.nio.charset.StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t");
            int id = Integer.parseInt(f[0]);
            Design design = new Design(id, f[1], f[6], f[2], f[3], f[4], Pictures.design(id));
            design.blind = "Y".equals(f[5]);
            design.pick = f[7];
            all.add(design);
            nextId.set(Math.max(nextId.get(), id + 1));
        }
        server.on("POST", "/code/app/check/image/count", this::count);
        server.on("POST", "/code/app/images/upload", this::upload);
        server.on("POST", "/v2/app/designs/filter", this::filter);
    }

    /** How many designs the user may post, by plan. */
    public int allowance(Accounts.User user) {
        return Integer.parseInt(allowances.getProperty(user.plan, allowances.getProperty("free")));
    }

    /** The designs that this user posted. */
    public synchronized List<Design> postedBy(String loginId) {
        List<Design> posted = new ArrayList<>();
        for (Design design : all) {
            if (design.owner.equals(loginId)) {
                posted.add(design);
            }
        }
        return posted;
    }

    /** A picture's size in mm, printed at 300 dots an inch: {width, height}. */
    static int[] sizeMm(byte[] png) {
        try {
            java.awt.image.BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
            if (image == null) {
                return new int[]{1, 1};
            }
            return new int[]{Math.max(1, Math.round(image.getWidth() * 25.4f / 300)), Math.max(1, Math.round(image.getHeight() * 25.4f / 300))};
        } catch (IOException e) {
            return new int[]{1, 1};
        }
    }

    /** The design with this id, or null. */
    public synchronized Design find(String imageId) {
        for (Design design : all) {
            if (String.valueOf(design.imageId).equals(imageId)) {
                return design;
            }
        }
        return null;
    }

    public int remaining(Accounts.User user) {
        return Math.max(0, allowance(user) - postedBy(user.loginId).size());
    }

    private Reply count(Request request) {
        Accounts.User user = server.accounts.userOf(request);
        if (user == null) {
            return Reply.unauthorized();
        }
        return Reply.json("count", String.valueOf(remaining(user)));
    }

    private Reply upload(Request request) {
        Accounts.User user = server.accounts.userOf(request);
        if (user == null) {
            return Reply.unauthorized();
        }
        Multipart form = new Multipart(request.contentType, request.body);
        byte[] image = form.parts.get("imageFile");
        if (image == null || image.length == 0) {
            return Reply.json("result", "false", "message", "I400");
        }
        if ("true".equals(form.text("isSpen"))) {
            String skonName = "create_" + nextId.getAndIncrement();
            String skonPath = server.prints.skonPath(user.loginId, skonName, "create", skonName, image);
            return Reply.json("skon", skonPath + "/" + skonName + "_N.zip", "skonName", skonName);
        }
        if ("free".equals(user.plan) && remaining(user) == 0) {
            return Reply.json("result", "false", "message", "I403");
        }
        Design design = new Design(nextId.getAndIncrement(), user.loginId, form.text("description"),
                form.text("categoryId"), form.text("accessibility"), form.text("ageGroup"), image);
        synchronized (this) {
            all.add(design);
        }
        return Reply.json("result", "true", "message", "I200");
    }

    private Reply filter(Request request) {
        Multipart form = new Multipart(request.contentType, request.body);
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(form.parts.get("imageFile")));
            if (image == null) {
                return Reply.text(400, "Not an image");
            }
            BufferedImage edges = edges(image, "black-edge".equals(form.text("filterName")));
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(edges, "png", png);
            return Reply.bytes("image/png", png.toByteArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The image's edges as dark lines on white (Sobel gradient of the brightness). "edge" keeps
     * the strength of each edge as a grey level; "black-edge" turns every clear edge pure black.
     */
    static BufferedImage edges(BufferedImage image, boolean black) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[][] grey = new int[h][w];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = image.getRGB(x, y);
                int alpha = rgb >>> 24;
                int luma = (299 * ((rgb >> 16) & 255) + 587 * ((rgb >> 8) & 255) + 114 * (rgb & 255)) / 1000;
                grey[y][x] = (luma * alpha + 255 * (255 - alpha)) / 255; // transparent counts as white
            }
        }
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int gx = 0;
                int gy = 0;
                if (x > 0 && y > 0 && x < w - 1 && y < h - 1) {
                    gx = grey[y - 1][x + 1] + 2 * grey[y][x + 1] + grey[y + 1][x + 1]
                            - grey[y - 1][x - 1] - 2 * grey[y][x - 1] - grey[y + 1][x - 1];
                    gy = grey[y + 1][x - 1] + 2 * grey[y + 1][x] + grey[y + 1][x + 1]
                            - grey[y - 1][x - 1] - 2 * grey[y - 1][x] - grey[y - 1][x + 1];
                }
                int strength = Math.min(255, (int) Math.sqrt((double) gx * gx + gy * gy));
                int level = black ? (strength > 64 ? 0 : 255) : 255 - strength;
                out.setRGB(x, y, (level << 16) | (level << 8) | level);
            }
        }
        return out;
    }
}
