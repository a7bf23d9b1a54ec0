/*
 * Draws one bitmap as a sprite, centred on the sprite's position through a hot spot set to half
 * the bitmap's width and height.
 */
package danger.ui;

public class BitmapSprite extends danger.ui.Sprite {

	public BitmapSprite() {
		super();
	}

	public BitmapSprite(Bitmap b) {
		super();
		setBitmap(b);
	}

	public void setBitmap(Bitmap b) {
		mBitmap = b;
		mHotSpot.h = (mBitmap.getWidth() / 2);
		mHotSpot.v = (mBitmap.getHeight() / 2);
	}

	public void paint(Pen p) {
		// Shifting drops the low 16 bits of mX and mY before the hot spot offset is subtracted.
		p.drawBitmap((mX >> 16) - mHotSpot.h, (mY >> 16) - mHotSpot.v, mBitmap);
	}
	
	private Bitmap mBitmap;
}
