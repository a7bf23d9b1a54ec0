// Stands in for the device's GIF decoder: javax.imageio reads the frames, which are laid over
// one another at their offsets as the animation plays.
package danger.ui;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

public class DesktopGIFCodec extends GIFCodecImpl {

	public DesktopGIFCodec() {
	}

	/** The reader and the picture so far of an animation being decoded. */
	private static class Context {
		ImageReader reader;
		BufferedImage canvas;
		int next;
		int delay;
	}

	private static Context open(byte[] data, int offset, int length) {
		try {
			ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data, offset, length));
			Iterator it = ImageIO.getImageReadersByFormatName("gif");
			if (!it.hasNext())
				return null;
			Context c = new Context();
			c.reader = (ImageReader) it.next();
			c.reader.setInput(in, false);
			c.canvas = new BufferedImage(c.reader.getWidth(0), c.reader.getHeight(0), BufferedImage.TYPE_INT_ARGB);
			return c;
		} catch (IOException e) {
			return null;
		}
	}

	/** Lays the next frame over the picture; null after the last one. */
	private static Bitmap nextFrame(Context c) {
		try {
			BufferedImage frame = c.reader.read(c.next);
			int x = 0, y = 0;
			c.delay = 0;
			IIOMetadataNode root = (IIOMetadataNode) c.reader.getImageMetadata(c.next).getAsTree("javax_imageio_gif_image_1.0");
			for (int i = 0; i < root.getLength(); i++) {
				IIOMetadataNode n = (IIOMetadataNode) root.item(i);
				if (n.getNodeName().equals("ImageDescriptor")) {
					x = Integer.parseInt(n.getAttribute("imageLeftPosition"));
					y = Integer.parseInt(n.getAttribute("imageTopPosition"));
				} else if (n.getNodeName().equals("GraphicControlExtension")) {
					c.delay = Integer.parseInt(n.getAttribute("delayTime")) * 10;
				}
			}
			c.next++;
			Graphics2D g = c.canvas.createGraphics();
			g.drawImage(frame, x, y, null);
			g.dispose();
			return AwtImages.toBitmap(c.canvas);
		} catch (IndexOutOfBoundsException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}

	Bitmap decode(byte[] pData, int iOffset, int iLength) {
		return AwtImages.toBitmap(AwtImages.read(pData, iOffset, iLength));
	}

	AnimatedBitmap decodeAnimation(byte[] pData, int iOffset, int iLength) {
		AnimatedBitmap ab = new AnimatedBitmap();
		decodeAnimation(ab, pData, iOffset, iLength);
		return ab;
	}

	/**
	 * sb is not read, and the size is that of image 0 as the reader reports it, got by opening the
	 * data afresh.
	 */
	Point getDimensions(AnimatedBitmap sb, byte[] pData, int iOffset, int iLength) {
		Context c = open(pData, iOffset, iLength);
		return c == null ? null : new Point(c.canvas.getWidth(), c.canvas.getHeight());
	}

	/**
	 * Each frame goes in with FLAG_DO_NOT_RESTORE whatever disposal method the GIF names, because
	 * nextFrame always draws it over the picture so far.
	 */
	void decodeAnimation(AnimatedBitmap sb, byte[] pData, int iOffset, int iLength) {
		Context c = open(pData, iOffset, iLength);
		if (c != null) {
			Bitmap b;
			while ((b = nextFrame(c)) != null)
				sb.addFrame(b, c.delay, AnimatedBitmap.FLAG_DO_NOT_RESTORE);
		}
		sb.doneAddingFrames();
	}

	void decodeAnimationHeader(AnimatedBitmap sb, byte[] pData, int iOffset, int iLength) {
		sb.setDecodeContext(open(pData, iOffset, iLength));
	}

	Bitmap decodeAnimationFrame(AnimatedBitmap sb) {
		Context c = (Context) sb.getDecodeContext();
		return c == null ? null : nextFrame(c);
	}
}
