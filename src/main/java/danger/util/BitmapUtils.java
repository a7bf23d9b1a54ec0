/*
 * Static helpers that hand tiling calls on to the Bitmap's own tile methods; the two short forms
 * first pick default caps at one third and two thirds of the source size.
 */
package danger.util;

import danger.ui.Bitmap;

public class BitmapUtils {
	private BitmapUtils() {}

	public static Bitmap tileHorizontal(Bitmap bitmap, int tileWidth) {
		int width = bitmap.getWidth();
		// Integer division truncates, so a width of 31 gives caps of 10 and 20.
		return tileHorizontal(bitmap, tileWidth, width / 3, (width * 2) / 3);
	}

	public static Bitmap tileHorizontal(Bitmap bitmap, int tileWidth, int leftCap, int rightCap) {
		return bitmap.tileHorizontal(tileWidth, leftCap, rightCap);
	}

	public static Bitmap tileVertical(Bitmap bitmap, int tileHeight) {
		int height = bitmap.getHeight();
		return tileVertical(bitmap, tileHeight, height / 3, (height * 2) / 3);
	}

	public static Bitmap tileVertical(Bitmap bitmap, int tileHeight, int topCap, int bottomCap) {
		return bitmap.tileVertical(tileHeight, topCap, bottomCap);
	}

	public static Bitmap tile(Bitmap src, int w, int h, int leftCap, int rightCap, int topCap, int bottomCap) {
		return src.tile(w, h, leftCap, rightCap, topCap, bottomCap);
	}
}
