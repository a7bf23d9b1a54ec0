// Stands in for the device's bitmap and TrueType font engine: a java.awt.Font at a pixel size,
// measured with the AWT font metrics.
package danger.ui;

import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.lang.ref.WeakReference;

class AwtFont extends Font {

	AwtFont(String name, String family, int size, int style) {
		this(name, family, size, style, null);
	}

	/** base, when given, is the font data's own face; otherwise a logical AWT face is used. */
	AwtFont(String name, String family, int size, int style, java.awt.Font base) {
		mName = name;
		mFamily = family;
		mSize = size;
		mStyle = style;
		int awtStyle = 0;
		if ((style & F_BOLD) != 0)
			awtStyle |= java.awt.Font.BOLD;
		if ((style & F_ITALIC) != 0)
			awtStyle |= java.awt.Font.ITALIC;
		String awtName = (style & F_MONOSPACE) != 0 ? java.awt.Font.MONOSPACED : java.awt.Font.SANS_SERIF;
		mAwtFont = base != null ? base.deriveFont(awtStyle, (float) size)
				: new java.awt.Font(awtName, awtStyle, size);
		mMetrics = METRICS_IMAGE.createGraphics().getFontMetrics(mAwtFont);
		mReference = new WeakReference(this);
	}

	java.awt.Font getAwtFont() {
		return mAwtFont;
	}

	public String getName() { return mName; }
	public String getFamily() { return mFamily; }
	public int getSize() { return mSize; }
	public int getStyle() { return mStyle; }
	public boolean isScalable() { return true; }
	public int getLineGap() { return mMetrics.getLeading(); }
	public int getAscent() { return mMetrics.getAscent(); }
	public int getDescent() { return mMetrics.getDescent(); }

	public int charWidth(int ch) {
		return mMetrics.charWidth(ch);
	}

	public int getWidth(char[] data, int offset, int length) {
		return mMetrics.charsWidth(data, offset, length);
	}

	public int getWidth(String text) {
		return mMetrics.stringWidth(text);
	}

	public int getWidth(String text, int offset, int length) {
		return mMetrics.stringWidth(text.substring(offset, offset + length));
	}

	WeakReference getReference() {
		return mReference;
	}

	private static final BufferedImage METRICS_IMAGE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);

	private final String mName;
	private final String mFamily;
	private final int mSize;
	private final int mStyle;
	private final java.awt.Font mAwtFont;
	private final FontMetrics mMetrics;
	private final WeakReference mReference;
}
