package javax.microedition.lcdui;

import danger.midlet.LauncherTest;
import danger.system.DesktopDevice;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.game.Sprite;

import junit.framework.TestCase;

/**
 * M3: an Image decoded from PNG bytes through the platform's codec, drawn with Graphics and read
 * back with getRGB, on the booted desktop device.
 */
public class ImageTest extends TestCase {

    protected void setUp() throws Exception {
        DesktopDevice.boot();
    }

    /** A 4x3 PNG, transparent but for one red pixel at (1, 1). */
    private static byte[] png() throws Exception {
        BufferedImage bi = new BufferedImage(4, 3, BufferedImage.TYPE_INT_ARGB);
        bi.setRGB(1, 1, 0xFFFF0000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(bi, "png", out);
        return out.toByteArray();
    }

    public void testDecodeAndReadBack() throws Exception {
        byte[] data = png();
        // Bytes passed as data, offset and length; an image decoded from bytes is immutable.
        Image img = Image.createImage(data, 0, data.length);
        assertEquals(4, img.getWidth());
        assertEquals(3, img.getHeight());
        assertFalse(img.isMutable());
        int[] px = new int[12];
        img.getRGB(px, 0, 4, 0, 0, 4, 3);
        // Row-major index y * width + x: (1, 1) in a 4-wide image is 5.
        assertEquals(0xFFFF0000, px[1 * 4 + 1]);
        // The top byte is alpha, which is 0 for a transparent pixel.
        assertEquals(0, px[0] >>> 24);

        try {
            img.getGraphics();
            fail("immutable image gave a Graphics");
        } catch (IllegalStateException expected) {
        }
        try {
            // Starting at x = 1, a region 4 wide reaches column 5 of a 4-wide image.
            img.getRGB(px, 0, 4, 1, 0, 4, 3);
            fail("region outside the image");
        } catch (IllegalArgumentException expected) {
        }
        try {
            Image.createImage(new byte[] { 1, 2, 3 }, 0, 3);
            fail("undecodable data");
        } catch (IllegalArgumentException expected) {
        }
    }

    public void testDrawDecodedImage() throws Exception {
        byte[] data = png();
        Image img = Image.createImage(data, 0, data.length);
        // A new mutable image starts opaque white, as px[0] below confirms.
        Image canvas = Image.createImage(10, 10);
        Graphics g = canvas.getGraphics();
        g.setColor(0x0000FF);
        g.fillRect(2, 2, 3, 3);
        // Anchored at its bottom right corner, the image covers (6..9, 7..9).
        g.drawImage(img, 10, 10, Graphics.BOTTOM | Graphics.RIGHT);
        int[] px = new int[100];
        canvas.getRGB(px, 0, 10, 0, 0, 10, 10);
        assertEquals(0xFFFFFFFF, px[0]);
        assertEquals(0xFF0000FF, px[3 * 10 + 3]);
        // Canvas (7, 8) is image pixel (1, 1), since the image's origin is at (6, 7).
        assertEquals(0xFFFF0000, px[8 * 10 + 7]);
        // transparent pixels of the PNG leave the white underneath
        assertEquals(0xFFFFFFFF, px[7 * 10 + 6]);

        try {
            g.drawImage(img, 0, 0, Graphics.BASELINE | Graphics.LEFT);
            fail("baseline is no image anchor");
        } catch (IllegalArgumentException expected) {
        }
    }

    /** A mirrored drawPixels draws the flipped region and leaves the caller's pixels as they were. */
    public void testDrawPixelsMirrorKeepsCallerPixels() throws Exception {
        Image canvas = Image.createImage(2, 1);
        DirectImageGraphics g = (DirectImageGraphics) canvas.getGraphics();
        int[] px = { 0xFFFF0000, 0xFF0000FF };
        // Manipulation 8192 mirrors the row left to right, as the swapped colours in out show. 888
        // gives the pixels as RGB ints.
        g.drawPixels(px, false, 0, 2, 0, 0, 2, 1, 8192, 888);
        // The flip must work on a copy, so the caller's array keeps its order.
        assertEquals(0xFFFF0000, px[0]);
        int[] out = new int[2];
        canvas.getRGB(out, 0, 2, 0, 0, 2, 1);
        assertEquals(0xFF0000FF, out[0]);
        assertEquals(0xFFFF0000, out[1]);
    }

    /** A region 2 wide and 1 high at offset 1, rotated by 270 degrees, is drawn 1 wide and 2 high. */
    public void testDrawPixelsRotatedRegion() throws Exception {
        Image canvas = Image.createImage(2, 2);
        DirectImageGraphics g = (DirectImageGraphics) canvas.getGraphics();
        int[] px = { 0xFF000000, 0xFFFF0000, 0xFF0000FF };
        // Offset 1 skips px[0]. The 2x1 region turned by 270 becomes 1 wide and 2 high in column
        // 0: red at (0, 0), blue at (0, 1), and (1, 0) stays white.
        g.drawPixels(px, false, 1, 3, 0, 0, 2, 1, 270, 888);
        int[] out = new int[4];
        canvas.getRGB(out, 0, 2, 0, 0, 2, 2);
        assertEquals(0xFFFF0000, out[0]);
        assertEquals(0xFF0000FF, out[2]);
        assertEquals(0xFFFFFFFF, out[1]);
    }

    /** A reference pixel defined on a rotated 4x2 sprite lands inside its 2x4 frame. */
    public void testSpriteReferencePixelWhenRotated() throws Exception {
        LauncherTest.runInMIDlet("sprite", new Runnable() {
            public void run() {
                Sprite s = new Sprite(Image.createImage(4, 2));
                s.setTransform(Sprite.TRANS_ROT90);
                s.setPosition(10, 10);
                s.defineReferencePixel(0, 0);
                // the frame's top left corner turns to the top right of the rotated frame
                assertEquals(11, s.getRefPixelX());
                assertEquals(10, s.getRefPixelY());
            }
        });
    }
}
