// Stands in for the device's image codec library (shared by the PNG, JPEG and GIF stand-ins):
// decoding and encoding hand on to javax.imageio, and decoded images become Bitmaps.
package danger.ui;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

final class AwtImages {

	private AwtImages() {
	}

	static BufferedImage read(byte[] data, int offset, int length) {
		try {
			return ImageIO.read(new ByteArrayInputStream(data, offset, length));
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Opaque images go to the screen's color space; images with alpha to ARGB32 (770), which
	 * the pens draw from.
	 */
	static Bitmap toBitmap(BufferedImage img) {
		if (img == null)
			return null;
		int w = img.getWidth(), h = img.getHeight();
		Bitmap b = img.getColorModel().hasAlpha()
				? new Bitmap(null, w, h, ColorSpace.RGB32_ARGB, 0xffffffff, Bitmap.PALETTE_NONE)
				: new Bitmap(w, h);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				b.setPoint(x, y, img.getRGB(x, y), Bitmap.COPYBITS_SRCOVER);
		return b;
	}

	static BufferedImage toImage(Bitmap b) {
		BufferedImage img = new BufferedImage(Math.max(1, b.getWidth()), Math.max(1, b.getHeight()),
				BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++)
				img.setRGB(x, y, b.getPoint(x, y));
		return img;
	}

	/** Scales down (never up) to fit within width by height, keeping the aspect ratio. */
	static BufferedImage fit(BufferedImage img, int width, int height) {
		if (img == null || width <= 0 || height <= 0
				|| (img.getWidth() <= width && img.getHeight() <= height))
			return img;
		double s = Math.min((double) width / img.getWidth(), (double) height / img.getHeight());
		int w = Math.max(1, (int) (img.getWidth() * s)), h = Math.max(1, (int) (img.getHeight() * s));
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		java.awt.Graphics2D g = out.createGraphics();
		g.drawImage(img, 0, 0, w, h, null);
		g.dispose();
		return out;
	}

	static byte[] write(BufferedImage img, String format) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (!ImageIO.write(img, format, out))
			throw new IOException("no " + format + " writer");
		return out.toByteArray();
	}
}
