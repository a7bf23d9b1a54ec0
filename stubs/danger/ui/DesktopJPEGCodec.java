// Stands in for the device's JPEG codec: javax.imageio decodes, encodes and rotates. The EXIF
// parts the device kept (thumbnail, date, description) are not carried: ImageIO's JPEG writer
// writes none.
package danger.ui;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import danger.util.ByteArray;

public class DesktopJPEGCodec extends JPEGCodecImpl {

	public DesktopJPEGCodec() {
	}

	private static int copyOut(byte[] encoded, byte[] dataBuf) {
		if (encoded.length > dataBuf.length)
			return -1;
		System.arraycopy(encoded, 0, dataBuf, 0, encoded.length);
		return encoded.length;
	}

	/**
	 * The quality argument is not passed on: ImageIO's JPEG writer runs with its default settings,
	 * so the output is the same for any quality, where a JPEG encoder taking a quality changes its
	 * compression with it.
	 */
	int encode(Bitmap src, byte[] dataBuf, int quality) {
		try {
			return copyOut(AwtImages.write(AwtImages.toImage(src), "jpeg"), dataBuf);
		} catch (IOException e) {
			return -1;
		}
	}

	int encode(Bitmap src, Bitmap mainBM, String text, byte[] data, int quality) {
		return encode(src, data, quality);
	}

	// (data, offset, length, colorSpace, maxWidth, maxHeight) as ImageCodec passes them
	Bitmap decode(byte[] data, int offset, int length) {
		return AwtImages.toBitmap(AwtImages.read(data, offset, length));
	}

	/**
	 * colorSpace is ignored here: toBitmap picks ARGB32 or the screen's color space only from
	 * whether the decoded image has alpha.
	 */
	Bitmap decode(byte[] data, int offset, int length, int colorSpace, int maxWidth, int maxHeight) {
		return AwtImages.toBitmap(AwtImages.fit(AwtImages.read(data, offset, length), maxWidth, maxHeight));
	}

	Bitmap decodeThumbnail(byte[] data, int offset, int length, int width, int height) {
		return AwtImages.toBitmap(AwtImages.fit(AwtImages.read(data, offset, length), width, height));
	}

	int rotate(byte[] data, int offset, int length, byte[] outputBuf, int degree) {
		BufferedImage img = AwtImages.read(data, offset, length);
		if (img == null)
			return -1;
		try {
			return copyOut(AwtImages.write(rotated(img, degree), "jpeg"), outputBuf);
		} catch (IOException e) {
			return -1;
		}
	}

	private static BufferedImage rotated(BufferedImage img, int degree) {
		degree = ((degree % 360) + 360) % 360;
		boolean swap = degree == 90 || degree == 270;
		int w = swap ? img.getHeight() : img.getWidth(), h = swap ? img.getWidth() : img.getHeight();
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		g.translate(w / 2.0, h / 2.0);
		g.rotate(Math.toRadians(degree));
		g.drawImage(img, -img.getWidth() / 2, -img.getHeight() / 2, null);
		g.dispose();
		return out;
	}

	int setThumbnail(byte[] src, int offset, int length, byte[] data, Bitmap thumbnail, int quality) {
		if (length > data.length)
			return -1;
		System.arraycopy(src, offset, data, 0, length);
		return length;
	}

	// ImageIO reads no EXIF date
	Date getDateTime(byte[] data, int offset, int length) {
		return null;
	}

	Rect getDimensions(byte[] data, int offset, int length) {
		BufferedImage img = AwtImages.read(data, offset, length);
		return img == null ? null : new Rect(0, 0, img.getWidth(), img.getHeight());
	}

	void encode(Bitmap src, FileOutputStream outFstream, int quality) throws IOException {
		outFstream.write(AwtImages.write(AwtImages.toImage(src), "jpeg"));
	}

	void encode(Bitmap src, Bitmap mainBM, String text, FileOutputStream outFstream, int quality) throws IOException {
		encode(src, outFstream, quality);
	}

	private static byte[] readAll(FileInputStream in) throws IOException {
		return ByteArray.fromStream(in);
	}

	Bitmap decode(FileInputStream inFstream) throws IOException {
		byte[] b = readAll(inFstream);
		return decode(b, 0, b.length);
	}

	/**
	 * scale is ignored; only width and height bound the result, through fit.
	 */
	Bitmap decode(FileInputStream inFstream, int width, int height, int scale) throws IOException {
		byte[] b = readAll(inFstream);
		return decode(b, 0, b.length, Screen.getColorSpace(), width, height);
	}

	Bitmap decodeThumbnail(FileInputStream inFstream, int width, int height) throws IOException {
		byte[] b = readAll(inFstream);
		return decodeThumbnail(b, 0, b.length, width, height);
	}

	void setThumbnail(FileInputStream inFstream, FileOutputStream outFstream, Bitmap newThumb, int quality) throws IOException {
		outFstream.write(readAll(inFstream));
	}

	void rotate(FileInputStream inFstream, FileOutputStream outFstream, int degree) throws IOException {
		byte[] b = readAll(inFstream);
		outFstream.write(AwtImages.write(rotated(AwtImages.read(b, 0, b.length), degree), "jpeg"));
	}

	Date getDateTime(FileInputStream inFstream) throws IOException {
		return null;
	}

	Rect getDimensions(FileInputStream inFstream) throws IOException {
		byte[] b = readAll(inFstream);
		return getDimensions(b, 0, b.length);
	}
}
