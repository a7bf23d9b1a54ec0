// Stands in for the device's native pens (the screen pen and the bitmap pens): drawing goes
// through java.awt.Graphics2D, onto the screen's framebuffer image or, for a bitmap pen, onto an
// ARGB copy of the touched part of the bitmap that is written back after each operation.
package danger.ui;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

class AwtPen extends Pen {

	/** A pen on the screen framebuffer. */
	AwtPen(BufferedImage frame, int left, int top) {
		mFrame = frame;
		mLeft = left;
		mTop = top;
		resetClip();
	}

	/** A pen on a bitmap. */
	AwtPen(Bitmap bitmap, int left, int top) {
		mBitmap = bitmap;
		mLeft = left;
		mTop = top;
		resetClip();
	}

	private AwtPen() {
	}

	private void resetClip() {
		mClipLeft = 0;
		mClipTop = 0;
		mClipRight = surfaceWidth();
		mClipBottom = surfaceHeight();
	}

	private int surfaceWidth() {
		return mFrame != null ? mFrame.getWidth() : mBitmap.getWidth();
	}

	private int surfaceHeight() {
		return mFrame != null ? mFrame.getHeight() : mBitmap.getHeight();
	}

	//
	// Each operation draws between begin and end. The box (local coordinates, right and bottom
	// exclusive) bounds what it touches; for a bitmap pen only that part is copied and written back.
	//

	private int mBoxLeft, mBoxTop, mBoxRight, mBoxBottom;
	private BufferedImage mScratch;

	private Graphics2D begin(int x1, int y1, int x2, int y2) {
		int l = Math.max(mClipLeft, Math.min(x1, x2) + mLeft);
		int t = Math.max(mClipTop, Math.min(y1, y2) + mTop);
		int r = Math.min(mClipRight, Math.max(x1, x2) + mLeft);
		int b = Math.min(mClipBottom, Math.max(y1, y2) + mTop);
		if (l >= r || t >= b)
			return null;
		mBoxLeft = l;
		mBoxTop = t;
		mBoxRight = r;
		mBoxBottom = b;
		Graphics2D g;
		if (mFrame != null) {
			g = mFrame.createGraphics();
		} else {
			mScratch = new BufferedImage(r - l, b - t, BufferedImage.TYPE_INT_ARGB);
			for (int y = t; y < b; y++)
				for (int x = l; x < r; x++)
					mScratch.setRGB(x - l, y - t, mBitmap.getPoint(x, y));
			g = mScratch.createGraphics();
			g.translate(-l, -t);
		}
		g.clipRect(l, t, r - l, b - t);
		g.translate(mLeft, mTop);
		g.setColor(new java.awt.Color(mColor, true));
		if (mDashed)
			g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1,
					new float[] { 2, 2 }, 0));
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				(mHints & HINT_FONT_ANTIALIAS_OFF) != 0 ? RenderingHints.VALUE_TEXT_ANTIALIAS_OFF
						: RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		return g;
	}

	private void end(Graphics2D g) {
		g.dispose();
		if (mBitmap != null) {
			for (int y = mBoxTop; y < mBoxBottom; y++)
				for (int x = mBoxLeft; x < mBoxRight; x++)
					mBitmap.setPoint(x, y, mScratch.getRGB(x - mBoxLeft, y - mBoxTop),
							Bitmap.COPYBITS_SRCOVER_TRANS);
			mScratch = null;
		}
	}

	private Graphics2D beginAll() {
		return begin(mClipLeft - mLeft, mClipTop - mTop, mClipRight - mLeft, mClipBottom - mTop);
	}

	private Graphics2D beginPoly(int[] x, int[] y) {
		int l = Integer.MAX_VALUE, t = Integer.MAX_VALUE, r = Integer.MIN_VALUE, b = Integer.MIN_VALUE;
		for (int i = 0; i < x.length; i++) {
			l = Math.min(l, x[i]);
			r = Math.max(r, x[i]);
			t = Math.min(t, y[i]);
			b = Math.max(b, y[i]);
		}
		return begin(l, t, r + 1, b + 1);
	}

	//
	// Drawing
	//

	public void drawPoint(int x, int y) {
		Graphics2D g = begin(x, y, x + 1, y + 1);
		if (g == null) return;
		g.fillRect(x, y, 1, 1);
		end(g);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		Graphics2D g = begin(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2) + 1, Math.max(y1, y2) + 1);
		if (g == null) return;
		g.drawLine(x1, y1, x2, y2);
		end(g);
	}

	public void drawRect(int x1, int y1, int x2, int y2) {
		Graphics2D g = begin(x1, y1, x2, y2);
		if (g == null) return;
		g.drawRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1) - 1, Math.abs(y2 - y1) - 1);
		end(g);
	}

	public void fillRect(int x1, int y1, int x2, int y2) {
		Graphics2D g = begin(x1, y1, x2, y2);
		if (g == null) return;
		g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
		end(g);
	}

	public void drawOval(int x1, int y1, int x2, int y2) {
		Graphics2D g = begin(x1, y1, x2, y2);
		if (g == null) return;
		g.drawOval(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1) - 1, Math.abs(y2 - y1) - 1);
		end(g);
	}

	public void fillOval(int x1, int y1, int x2, int y2) {
		Graphics2D g = begin(x1, y1, x2, y2);
		if (g == null) return;
		g.fillOval(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
		end(g);
	}

	public void drawArc(int x1, int y1, int x2, int y2, int startAngle, int sweepAngle) {
		Graphics2D g = begin(x1, y1, x2, y2);
		if (g == null) return;
		g.drawArc(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1) - 1, Math.abs(y2 - y1) - 1,
				startAngle, sweepAngle);
		end(g);
	}

	public void fillArc(int x1, int y1, int x2, int y2, int startAngle, int sweepAngle) {
		Graphics2D g = begin(x1, y1, x2, y2);
		if (g == null) return;
		g.fillArc(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1),
				startAngle, sweepAngle);
		end(g);
	}

	public void drawRoundRect(int x1, int y1, int x2, int y2, int arcWidth, int arcHeight) {
		Graphics2D g = begin(x1, y1, x2, y2);
		if (g == null) return;
		g.drawRoundRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1) - 1, Math.abs(y2 - y1) - 1,
				arcWidth, arcHeight);
		end(g);
	}

	public void fillRoundRect(int x1, int y1, int x2, int y2, int arcWidth, int arcHeight) {
		Graphics2D g = begin(x1, y1, x2, y2);
		if (g == null) return;
		g.fillRoundRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1),
				arcWidth, arcHeight);
		end(g);
	}

	public void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		drawPoly(new int[] { x1, x2, x3 }, new int[] { y1, y2, y3 });
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		fillPoly(new int[] { x1, x2, x3 }, new int[] { y1, y2, y3 });
	}

	public void drawPoly(int[] x, int[] y) {
		Graphics2D g = beginPoly(x, y);
		if (g == null) return;
		g.drawPolygon(x, y, Math.min(x.length, y.length));
		end(g);
	}

	public void fillPoly(int[] x, int[] y) {
		Graphics2D g = beginPoly(x, y);
		if (g == null) return;
		g.fillPolygon(x, y, Math.min(x.length, y.length));
		end(g);
	}

	public void fillTexturedPoly(Bitmap bitmap, int[] x, int[] y, int[] u, int[] v) {
		fillTexturedPoly(bitmap, x, y, u, v, bitmap.getWidth(), bitmap.getHeight());
	}

	/**
	 * The texture coordinates (u, v) of the first three vertices fix the affine map from the
	 * bitmap onto the polygon; the bitmap repeats every Lu by Lv pixels.
	 */
	public void fillTexturedPoly(Bitmap bitmap, int[] x, int[] y, int[] u, int[] v, int Lu, int Lv) {
		Graphics2D g = beginPoly(x, y);
		if (g == null) return;
		BufferedImage tex = toImage(bitmap, 0, 0, Math.max(1, Math.min(Lu, bitmap.getWidth())),
				Math.max(1, Math.min(Lv, bitmap.getHeight())), true);
		double du1 = u[1] - u[0], dv1 = v[1] - v[0], du2 = u[2] - u[0], dv2 = v[2] - v[0];
		double det = du1 * dv2 - du2 * dv1;
		if (det != 0) {
			double dx1 = x[1] - x[0], dy1 = y[1] - y[0], dx2 = x[2] - x[0], dy2 = y[2] - y[0];
			double m00 = (dx1 * dv2 - dx2 * dv1) / det, m01 = (dx2 * du1 - dx1 * du2) / det;
			double m10 = (dy1 * dv2 - dy2 * dv1) / det, m11 = (dy2 * du1 - dy1 * du2) / det;
			AffineTransform at = new AffineTransform(m00, m10, m01, m11,
					x[0] - m00 * u[0] - m01 * v[0], y[0] - m10 * u[0] - m11 * v[0]);
			Polygon p = new Polygon(x, y, Math.min(x.length, y.length));
			g.clip(p);
			g.transform(at);
			g.setPaint(new TexturePaint(tex, new java.awt.Rectangle(0, 0, tex.getWidth(), tex.getHeight())));
			try {
				g.fill(at.createInverse().createTransformedShape(p));
			} catch (java.awt.geom.NoninvertibleTransformException e) {
			}
		}
		end(g);
	}

	//
	// Text
	//

	public int drawChar(int x, int y, char c) {
		return drawText(x, y, String.valueOf(c));
	}

	public int drawText(int x, int y, String text) {
		AwtFont font = awtFont();
		if (font == null)
			return 0;
		int width = font.getWidth(text);
		Graphics2D g = begin(x - 1, y - font.getAscent() - 1, x + width + 2, y + font.getDescent() + 2);
		if (g != null) {
			g.setFont(font.getAwtFont());
			if ((mShadowColor >>> 24) != 0) {
				g.setColor(new java.awt.Color(mShadowColor, true));
				g.drawString(text, x + 1, y + 1);
			}
			if ((mOutlineColor >>> 24) != 0) {
				g.setColor(new java.awt.Color(mOutlineColor, true));
				g.drawString(text, x - 1, y);
				g.drawString(text, x + 1, y);
				g.drawString(text, x, y - 1);
				g.drawString(text, x, y + 1);
			}
			g.setColor(new java.awt.Color(mColor, true));
			g.drawString(text, x, y);
			if ((font.getStyle() & Font.F_UNDERLINE) != 0)
				g.drawLine(x, y + 1, x + width - 1, y + 1);
			if ((font.getStyle() & Font.F_STRIKETHROUGH) != 0)
				g.drawLine(x, y - font.getAscent() / 3, x + width - 1, y - font.getAscent() / 3);
			end(g);
		}
		return width;
	}

	private AwtFont awtFont() {
		if (mFont instanceof AwtFont)
			return (AwtFont) mFont;
		Font f = Font.findSystemFont();
		return f instanceof AwtFont ? (AwtFont) f : null;
	}

	//
	// Bitmaps
	//

	static BufferedImage toImage(Bitmap bitmap, int sx1, int sy1, int sx2, int sy2, boolean transparent) {
		BufferedImage img = new BufferedImage(Math.max(1, sx2 - sx1), Math.max(1, sy2 - sy1),
				BufferedImage.TYPE_INT_ARGB);
		for (int y = sy1; y < sy2; y++)
			for (int x = sx1; x < sx2; x++) {
				int argb = bitmap.getPoint(x, y);
				img.setRGB(x - sx1, y - sy1, transparent ? argb : argb | 0xff000000);
			}
		return img;
	}

	public void drawBitmap(int x, int y, Bitmap bitmap) {
		drawBitmap(x, y, bitmap, true);
	}

	public void drawBitmap(int x, int y, Bitmap bitmap, boolean transparent) {
		drawPart(x, y, bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), transparent, 0xff);
	}

	public void drawBitmap(int x, int y, Bitmap bitmap, int alpha) {
		drawPart(x, y, bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), true, alpha & 0xff);
	}

	/** Draws the part (scaleFromX, scaleFromY)-(scaleToX, scaleToY) of the bitmap at x, y. */
	public void drawBitmap(int x, int y, Bitmap bitmap, int scaleFromX, int scaleFromY,
			int scaleToX, int scaleToY) {
		drawPart(x, y, bitmap, scaleFromX, scaleFromY, scaleToX, scaleToY, true, 0xff);
	}

	private void drawPart(int x, int y, Bitmap bitmap, int sx1, int sy1, int sx2, int sy2,
			boolean transparent, int alpha) {
		sx1 = Math.max(0, sx1);
		sy1 = Math.max(0, sy1);
		sx2 = Math.min(bitmap.getWidth(), sx2);
		sy2 = Math.min(bitmap.getHeight(), sy2);
		if (sx1 >= sx2 || sy1 >= sy2)
			return;
		Graphics2D g = begin(x, y, x + sx2 - sx1, y + sy2 - sy1);
		if (g == null) return;
		if (alpha != 0xff)
			g.setComposite(java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.SRC_OVER, alpha / 255f));
		g.drawImage(toImage(bitmap, sx1, sy1, sx2, sy2, transparent), x, y, null);
		end(g);
	}

	//
	// State
	//

	public void offset(int dh, int dv) {
		mLeft += dh;
		mTop += dv;
	}

	public Rect getClipGlobal(Rect r) {
		r.left = mClipLeft;
		r.top = mClipTop;
		r.right = mClipRight;
		r.bottom = mClipBottom;
		return r;
	}

	public Rect getClip(Rect r) {
		r.left = mClipLeft - mLeft;
		r.top = mClipTop - mTop;
		r.right = mClipRight - mLeft;
		r.bottom = mClipBottom - mTop;
		return r;
	}

	/** Narrows the clip to its intersection with the given global rectangle. */
	public void setClipGlobal(int x1, int y1, int x2, int y2) {
		mClipLeft = Math.max(mClipLeft, x1);
		mClipTop = Math.max(mClipTop, y1);
		mClipRight = Math.min(mClipRight, x2);
		mClipBottom = Math.min(mClipBottom, y2);
	}

	public boolean isClipEmpty() {
		return mClipLeft >= mClipRight || mClipTop >= mClipBottom;
	}

	public void setColorAlpha(int color) { mColor = color; }
	public int getColor() { return mColor; }
	/**
	 * The texture color is stored and copied by copy, but no drawing method in this stub reads it.
	 */
	public void setTextureColor(int color) { mTextureColor = color; }
	public int getTextureColor() { return mTextureColor; }
	public void setTextOutlineColor(int color) { mOutlineColor = color; }
	public int getTextOutlineColor() { return mOutlineColor; }
	public void setTextShadowColor(int color) { mShadowColor = color; }
	public int getTextShadowColor() { return mShadowColor; }
	/**
	 * Of the hint bits only HINT_FONT_ANTIALIAS_OFF has an effect, read in begin to turn AWT text
	 * antialiasing off; any other bits are kept and returned but change no drawing.
	 */
	public void setRenderHints(int hints) { mHints = hints; }
	public int getRenderHints() { return mHints; }
	public void setFont(Font f) { mFont = f; }
	public Font getFont() { return mFont; }

	// the pen's line size (callers set it around frames and outlines); lines are drawn one pixel
	// wide here, and the clip stays as it is
	public void setSize(int width, int height) {
	}

	public int getTop() { return mTop; }
	public int getLeft() { return mLeft; }

	public Pen clonePen() {
		AwtPen p = new AwtPen();
		p.copy(this);
		return p;
	}

	public void getVisibleRect(Rect r) {
		getClip(r);
	}

	public int getVisibleTop() { return mClipTop - mTop; }
	public int getVisibleBottom() { return mClipBottom - mTop; }
	public void setDashed(boolean dashed) { mDashed = dashed; }
	public boolean isDashed() { return mDashed; }

	protected void copy(Pen pen) {
		AwtPen p = (AwtPen) pen;
		mFrame = p.mFrame;
		mBitmap = p.mBitmap;
		mLeft = p.mLeft;
		mTop = p.mTop;
		mClipLeft = p.mClipLeft;
		mClipTop = p.mClipTop;
		mClipRight = p.mClipRight;
		mClipBottom = p.mClipBottom;
		mColor = p.mColor;
		mTextureColor = p.mTextureColor;
		mOutlineColor = p.mOutlineColor;
		mShadowColor = p.mShadowColor;
		mHints = p.mHints;
		mFont = p.mFont;
		mDashed = p.mDashed;
	}

	private BufferedImage mFrame;
	private Bitmap mBitmap;
	private int mLeft, mTop;
	private int mClipLeft, mClipTop, mClipRight, mClipBottom;
	private int mColor = 0xff000000;
	private int mTextureColor = 0xff000000;
	private int mOutlineColor;
	private int mShadowColor;
	private int mHints;
	private Font mFont;
	private boolean mDashed;
}
