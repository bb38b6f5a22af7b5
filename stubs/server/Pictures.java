// Part of the stand-in server (see StubServer): the placeholder pictures it makes itself, one
// plain shape on a light ground, its colour taken from the id.
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

final class Pictures {
    private Pictures() {
    }

    /** A design's picture: a dark filled circle, its hue from the id. */
    static byte[] design(int id) {
        return draw(240, 240, Color.getHSBColor((id * 0.137f) % 1f, 0.7f, 0.45f), false);
    }

    /** A profile picture: a round face in a colour from the name. */
    static byte[] profile(String name) {
        return draw(96, 96, Color.getHSBColor((name.hashCode() & 0xFFFF) / 65535f, 0.5f, 0.8f), true);
    }

    private static byte[] draw(int width, int height, Color color, boolean round) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(round ? Color.DARK_GRAY : new Color(0xF2F2F2));
        g.fillRect(0, 0, width, height);
        g.setColor(color);
        g.fillOval(width / 6, height / 6, width * 2 / 3, height * 2 / 3);
        g.dispose();
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return png.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
