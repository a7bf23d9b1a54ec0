// Stands in for the device's display and keyboard: pens draw into an off-screen framebuffer
// image, and each screen flip (off2On) copies it to the on-screen one. With a display the
// on-screen image is shown in an AWT window whose typed keys, arrows and the device's buttons go
// to EventManager.processEvent as raw key events; headless the framebuffer is all there is.
package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.system.DesktopSettings;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

public class DesktopScreen extends ScreenImpl {

	public DesktopScreen(int width, int height) {
		// 0.2 mm a pixel, in micrometres
		super(width, height, width * 200, height * 200);
		mBack = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		mFront = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		if (!GraphicsEnvironment.isHeadless())
			openWindow(width, height);
	}

	private void openWindow(int width, int height) {
		mCanvas = new java.awt.Canvas() {
			public void paint(Graphics g) {
				synchronized (mFront) {
					g.drawImage(mFront, 0, 0, null);
				}
			}

			public void update(Graphics g) {
				paint(g);
			}
		};
		mCanvas.setSize(width, height);
		mCanvas.setFocusTraversalKeysEnabled(false);
		mCanvas.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				int code = arrowCode(e.getKeyCode());
				if (code != 0)
					sendKey(code);
				code = buttonCode(e.getKeyCode());
				if (code != 0)
					EventManager.processEvent(new Event(EventType.EVENT_RAW_KEY_DOWN, code));
			}

			// the buttons go up when the desktop key does, so the menu key can be held for a chord
			public void keyReleased(KeyEvent e) {
				int code = buttonCode(e.getKeyCode());
				if (code != 0)
					EventManager.processEvent(new Event(EventType.EVENT_RAW_KEY_UP, code));
			}

			public void keyTyped(KeyEvent e) {
				char c = e.getKeyChar();
				if (c == '\n')
					c = '\r';	// AWT types Enter as '\n'; the device's Return key is '\r'
				// Escape is the back button (keyPressed), not a typed character
				if (c != KeyEvent.CHAR_UNDEFINED && c < 128 && c != 27)
					sendKey(DesktopSettings.KEY_BASE + c);
			}
		});
		Frame frame = new Frame("DesktopDevice");
		frame.add(mCanvas);
		frame.setResizable(false);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		frame.pack();
		frame.setVisible(true);
		mCanvas.requestFocus();
	}

	// the device's raw codes of the d-pad: up, down, left, right
	private static int arrowCode(int awtKey) {
		switch (awtKey) {
			case KeyEvent.VK_UP:	return 96;
			case KeyEvent.VK_DOWN:	return 97;
			case KeyEvent.VK_LEFT:	return 98;
			case KeyEvent.VK_RIGHT:	return 99;
		}
		return 0;
	}

	// the device's raw codes of its buttons: F1 menu, Escape back, F2 the wheel's press, Page Up
	// and Page Down the volume up and down
	private static int buttonCode(int awtKey) {
		switch (awtKey) {
			case KeyEvent.VK_F1:	return 104;
			case KeyEvent.VK_ESCAPE:	return 105;
			case KeyEvent.VK_F2:	return 106;
			case KeyEvent.VK_PAGE_UP:	return 115;
			case KeyEvent.VK_PAGE_DOWN:	return 116;
		}
		return 0;
	}

	/** A key press and release as the device's keyboard reported them. */
	public static void sendKey(int rawCode) {
		EventManager.processEvent(new Event(EventType.EVENT_RAW_KEY_DOWN, rawCode));
		EventManager.processEvent(new Event(EventType.EVENT_RAW_KEY_UP, rawCode));
	}

	/** The on-screen image: what the last screen flip showed. */
	public BufferedImage getFramebuffer() {
		return mFront;
	}

	void off2On() {
		synchronized (mFront) {
			Graphics g = mFront.getGraphics();
			g.drawImage(mBack, 0, 0, null);
			g.dispose();
		}
		if (mCanvas != null)
			mCanvas.repaint();
	}

	void invalidate() {
		if (mCanvas != null)
			mCanvas.repaint();
	}

	boolean isEventSenderThread() {
		return java.awt.EventQueue.isDispatchThread();
	}

	void getScreenBitmap(Bitmap bm) {
		Bitmap copy = new Bitmap(getWidth(), getHeight());
		synchronized (mFront) {
			for (int y = 0; y < getHeight(); y++)
				for (int x = 0; x < getWidth(); x++)
					copy.setPoint(x, y, mFront.getRGB(x, y), Bitmap.COPYBITS_SRCOVER);
		}
		bm.setTo(copy);
	}

	/**
	 * Old-style names: a family, style words and a size, as "TwigBold12"; only the families of
	 * DesktopFontManager are installed.
	 */
	Font createFont(String fontName) {
		int end = fontName.length();
		while (end > 0 && Character.isDigit(fontName.charAt(end - 1)))
			end--;
		if (end == fontName.length())
			return null;
		int size = Integer.parseInt(fontName.substring(end));
		String rest = fontName.substring(0, end);
		String family = familyOf(rest);
		if (family == null)
			return null;
		return new AwtFont(fontName, family, size, Font.stringToStyle(rest.substring(family.length())));
	}

	/** name is "Family.ttf" or "Family-Style.ttf". */
	Typeface createTypeface(String name) {
		if (name.endsWith(".ttf"))
			name = name.substring(0, name.length() - 4);
		int dash = name.indexOf('-');
		String family = dash < 0 ? name : name.substring(0, dash);
		if (!isFamily(family))
			return null;
		return new AwtTypeface(family, dash < 0 ? 0 : Font.stringToStyle(name.substring(dash + 1)), null);
	}

	Typeface createTypeface(byte[] fontData) {
		try {
			java.awt.Font f = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT,
					new java.io.ByteArrayInputStream(fontData));
			int style = (f.isBold() ? Font.F_BOLD : 0) | (f.isItalic() ? Font.F_ITALIC : 0);
			return new AwtTypeface(f.getFamily(), style, f);
		} catch (Exception e) {
			return null;
		}
	}

	private static String familyOf(String name) {
		for (int i = 0; i < FAMILIES.length; i++)
			if (name.startsWith(FAMILIES[i]))
				return FAMILIES[i];
		return null;
	}

	private static boolean isFamily(String name) {
		for (int i = 0; i < FAMILIES.length; i++)
			if (FAMILIES[i].equalsIgnoreCase(name))
				return true;
		return false;
	}

	// the families the desktop has, each drawn with an AWT logical face
	static final String[] FAMILIES = { "Twig" };

	Pen createBitmapPen(Bitmap bm, int left, int top) {
		return new AwtPen(bm, left, top);
	}

	Pen createPen(int left, int top) {
		return new AwtPen(mBack, left, top);
	}

	private final BufferedImage mBack;
	private final BufferedImage mFront;
	private java.awt.Canvas mCanvas;
}
