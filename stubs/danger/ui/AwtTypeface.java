// Stands in for the device's TrueType typefaces: a family whose fonts are AWT fonts of any size.
package danger.ui;

class AwtTypeface extends Typeface {

	AwtTypeface(String family, int style, java.awt.Font base) {
		mFamily = family;
		mStyle = style;
		mBase = base;
	}

	public String getFamily() { return mFamily; }
	public int getStyle() { return mStyle; }

	// any size can be made
	public int[] getPreferredSizes() { return null; }

	Font createFont(int size, int style) {
		String name = mFamily + (style == 0 ? "" : "-" + Font.styleToString(style)) + "-" + size;
		return new AwtFont(name, mFamily, size, style, mBase);
	}

	private final String mFamily;
	private final int mStyle;
	private final java.awt.Font mBase;
}
