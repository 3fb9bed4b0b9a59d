// Replacement server for the app's backend, for tests and tries on this machine: profile pictures,
// a small PNG in one colour (drawn headless) for whoever has uploaded none.
package stubserver;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class Pictures {

    private Pictures() {
    }

    /** A 96x96 PNG filled with the colour ("#RRGGBB"; grey when it cannot be read). */
    public static byte[] solidPng(String colour) {
        System.setProperty("java.awt.headless", "true");
        Color fill;
        try {
            fill = Color.decode(colour);
        } catch (RuntimeException e) {
            fill = Color.GRAY;
        }
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(fill);
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The uploaded picture, or else the solid one. */
    public static StubServer.Reply reply(byte[] uploaded, String uploadedType, String colour) {
        if (uploaded != null) {
            return StubServer.Reply.bytes(uploadedType == null ? "image/png" : uploadedType, uploaded);
        }
        return StubServer.Reply.bytes("image/png", solidPng(colour));
    }
}
