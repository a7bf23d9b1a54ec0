// Stands in for the device's PNG decoder: javax.imageio reads the image.
package danger.ui;

public class DesktopPNGCodec extends PNGCodecImpl {

	public DesktopPNGCodec() {
	}

	// the decoded bitmap between allocate and decode
	private final ThreadLocal mDecoded = new ThreadLocal();

	int allocate(byte[] png, int pos, int length, Bitmap results) {
		Bitmap b = AwtImages.toBitmap(AwtImages.read(png, pos, length));
		mDecoded.set(b);
		if (b == null)
			return 0;
		results.setTo(b);
		return ((byte[]) b.mPixels).length;
	}

	void decode(byte[] png, int pos, int length, Bitmap results) {
		Bitmap b = (Bitmap) mDecoded.get();
		mDecoded.set(null);
		if (b != null)
			System.arraycopy((byte[]) b.mPixels, 0, (byte[]) results.mPixels, 0, ((byte[]) b.mPixels).length);
	}
}
