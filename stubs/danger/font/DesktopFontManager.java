// Stands in for the device's font services: the font properties file and the list of installed
// font files. The desktop has one family, Twig, drawn with the AWT sans-serif face (see
// danger.ui.DesktopScreen); fonts installed at run time are registered with AWT.
package danger.font;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

public class DesktopFontManager extends FontManagerImpl {

	public DesktopFontManager() {
	}

	void initialize() {
	}

	byte[] readProperties() {
		String props =
			"defaultFontSize=12\n" +
			"largeFontSize=14\n" +
			"mediumFontSize=12\n" +
			"smallFontSize=10\n" +
			"systemFont=Twig\n" +
			"boldSystemFont=TwigBold\n" +
			"italicSystemFont=TwigItalic\n" +
			"boldItalicSystemFont=TwigBoldItalic\n" +
			"monoSystemFont=TwigMonospace\n" +
			"monoBoldSystemFont=TwigMonospaceBold\n" +
			"monoItalicSystemFont=TwigMonospaceItalic\n" +
			"monoBoldItalicSystemFont=TwigMonospaceBoldItalic\n" +
			"outlineSystemFont=TwigOutline\n" +
			"italicOutlineSystemFont=TwigItalicOutline\n" +
			"boldOutlineSystemFont=TwigBoldOutline\n" +
			"smallSystemFont=Twig10\n" +
			"splashScreenFont=TwigBold14\n";
		try {
			return props.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return props.getBytes();
		}
	}

	String readInstalledNames(int flags) {
		return mInstalled.toString();
	}

	int getDebugLevel() {
		return mDebugLevel;
	}

	void setDebugLevel(int level) {
		mDebugLevel = level;
	}

	void installFont(byte[] name, byte[] bytes, byte[] abbrev, int fontSize, int style) {
		try {
			java.awt.Font f = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, new ByteArrayInputStream(bytes));
			GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(f);
			mInstalled.append(new String(name, "UTF-8")).append(".ttf;;");
		} catch (Exception e) {
			System.err.println("DesktopFontManager.installFont: " + e);
		}
	}

	private final StringBuffer mInstalled = new StringBuffer("Twig.ttf;;");
	private int mDebugLevel;
}
