package danger.ui;

import danger.app.DataStore;
import danger.app.Event;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.app.SystemEventIds;
import danger.font.FontManager;
import danger.internal.theme.InstallableTheme;
import danger.internal.theme.ThemeManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import junit.framework.TestCase;

/**
 * Pens drawing on bitmaps, images decoded through the codecs, recorded drawing played back, the
 * system style's colours reaching the screen, and a font size change reaching the views.
 */
public class DrawingStyleTest extends TestCase {

	private UiTestApp mApp;

	protected void setUp() throws Exception {
		mApp = UiTestApp.start();
	}

	private static byte[] encode(String format, int rgb) throws Exception {
		BufferedImage bi = new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 4; y++)
			for (int x = 0; x < 6; x++)
				bi.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(ImageIO.write(bi, format, out));
		return out.toByteArray();
	}

	private static boolean near(int expected, int actual) {
		for (int shift = 0; shift < 24; shift += 8)
			if (Math.abs(((expected >> shift) & 0xff) - ((actual >> shift) & 0xff)) > 24)
				return false;
		return true;
	}

	/** U9: PNG, JPEG and GIF bytes decode to bitmaps of their size and colour; a pen draws them. */
	public void testDecodeAndDrawWithPen() throws Exception {
		Bitmap png = Bitmap.newFromEncodedData(encode("png", 0x0000ff));
		Bitmap jpeg = ImageCodec.decodeJPEG(encode("jpg", 0xff0000));
		Bitmap gif = ImageCodec.decodeGIF(encode("gif", 0x00ff00));
		Bitmap[] all = { png, jpeg, gif };
		int[] colours = { 0x0000ff, 0xff0000, 0x00ff00 };
		for (int i = 0; i < all.length; i++) {
			assertEquals(6, all[i].getWidth());
			assertEquals(4, all[i].getHeight());
			assertTrue(Integer.toHexString(all[i].getPoint(3, 2)), near(colours[i], all[i].getPoint(3, 2)));
		}
		assertTrue(ImageCodec.isGIF(encode("gif", 0)));
		assertFalse(ImageCodec.isGIF(encode("png", 0)));

		Bitmap canvas = new Bitmap(20, 10);
		Pen pen = canvas.createPen();
		pen.setColor(0xffffff);
		pen.fillRect(0, 0, 20, 10);
		for (int i = 0; i < all.length; i++)
			pen.drawBitmap(i * 6, 0, all[i]);
		pen.setColor(0x000000);
		pen.drawLine(0, 8, 19, 8);
		assertTrue(near(0x0000ff, canvas.getPoint(2, 2)));
		assertTrue(near(0xff0000, canvas.getPoint(8, 2)));
		assertTrue(near(0x00ff00, canvas.getPoint(14, 2)));
		assertTrue(near(0x000000, canvas.getPoint(10, 8)));
		assertTrue(near(0xffffff, canvas.getPoint(19, 6)));
	}

	/** U9: converted for the screen with a kept transparent colour, opaque green stays visible. */
	public void testScreenConversionKeepsGreen() throws Exception {
		Bitmap rgb = new Bitmap(null, 2, 1, ColorSpace.RGB24_RGB, -1, 0);
		Pen pen = rgb.createPen();
		pen.setColor(0x00ff00);
		pen.fillRect(0, 0, 1, 1);
		pen.setColor(0xff0000);
		pen.fillRect(1, 0, 2, 1);
		Bitmap screen = Bitmap.convertToScreenColorSpace(rgb, true);
		int green = screen.getPoint(0, 0);
		assertEquals(Integer.toHexString(green), 0xff, green >>> 24);
		assertTrue(Integer.toHexString(green), near(0x00ff00, green));
		assertTrue(near(0xff0000, screen.getPoint(1, 0)));
	}

	/** U9: drawing recorded by a RecordingPen is played back onto another pen. */
	public void testRecordingPenReplays() throws Exception {
		RecordingPen rec = new RecordingPen();
		rec.setColor(0xff0000);
		rec.fillRect(2, 2, 6, 6);
		rec.setColor(0x0000ff);
		rec.drawLine(0, 9, 9, 9);
		assertTrue(rec.hasBeenUsed());

		Bitmap canvas = new Bitmap(10, 10);
		Pen pen = canvas.createPen();
		pen.setColor(0xffffff);
		pen.fillRect(0, 0, 10, 10);
		rec.getRecord().redrawWith(pen);
		assertTrue(near(0xff0000, canvas.getPoint(4, 4)));
		assertTrue(near(0x0000ff, canvas.getPoint(5, 9)));
		assertTrue(near(0xffffff, canvas.getPoint(0, 0)));
	}

	/** U9: ovals, arcs and triangles are played back with the coordinates they were drawn at. */
	public void testRecordingPenReplaysShapeCoordinates() throws Exception {
		RecordingPen rec = new RecordingPen();
		rec.drawOval(1, 2, 3, 4);
		rec.fillOval(1, 2, 3, 4);
		rec.drawArc(1, 2, 3, 4, 5, 6);
		rec.fillArc(1, 2, 3, 4, 5, 6);
		rec.drawTriangle(1, 2, 3, 4, 5, 6);
		rec.fillTriangle(1, 2, 3, 4, 5, 6);

		final StringBuilder got = new StringBuilder();
		rec.getRecord().redrawWith(new RecordingPen() {
			public void drawOval(int a, int b, int c, int d) { got.append(" oval" + a + b + c + d); }
			public void fillOval(int a, int b, int c, int d) { got.append(" filledOval" + a + b + c + d); }
			public void drawArc(int a, int b, int c, int d, int e, int f) {
				got.append(" arc" + a + b + c + d + e + f);
			}
			public void fillArc(int a, int b, int c, int d, int e, int f) {
				got.append(" filledArc" + a + b + c + d + e + f);
			}
			public void drawTriangle(int a, int b, int c, int d, int e, int f) {
				got.append(" triangle" + a + b + c + d + e + f);
			}
			public void fillTriangle(int a, int b, int c, int d, int e, int f) {
				got.append(" filledTriangle" + a + b + c + d + e + f);
			}
		});
		assertEquals(" oval1234 filledOval1234 arc123456 filledArc123456 triangle123456 filledTriangle123456",
				got.toString());
	}

	/** U9: an image of the view's aspect but another size is scaled to fill the view. */
	public void testImageViewScalesSameAspectImage() throws Exception {
		Object size = mApp.run(new Callable() {
			public Object call() {
				ImageView view = new ImageView(new Bitmap(10, 5));
				view.setAutoScale(true, true);
				view.setSize(20, 10);
				return view.getImage().getWidth() + "x" + view.getImage().getHeight();
			}
		});
		assertEquals("20x10", size);
	}

	/** U11: a new system style's background colour reaches the front window on screen. */
	public void testSystemStyleColourOnScreen() throws Exception {
		final Style old = StyleManager.getStyle();
		assertEquals(0xffffff, old.getColor(0) & 0xffffff);
		try {
			mApp.run(new Callable() {
				public Object call() {
					Style s = new Style(old);
					s.setColor(0, 0x00c000);
					StyleManager.setStyle(s);
					mApp.getWindow().invalidate();
					return null;
				}
			});
			UiTestApp.waitFor("the window in the new background", new UiTestApp.Condition() {
				public boolean holds() {
					return near(0x00c000, UiTestApp.framebuffer().getRGB(300, 200));
				}
			});
		} finally {
			mApp.run(new Callable() {
				public Object call() {
					StyleManager.setStyle(old);
					mApp.getWindow().invalidate();
					return null;
				}
			});
		}
	}

	/** U10: a new font size preference reaches a view as a font-changed event (the size before). */
	public void testFontSizeChangeReachesView() throws Exception {
		final int before = FontManager.getCurrentFontSize();
		final int after = before == FontManager.getLargeFontSize() ? FontManager.getSmallFontSize()
				: FontManager.getLargeFontSize();
		final int[] told = { 0 };
		mApp.run(new Callable() {
			public Object call() {
				mApp.getWindow().addChild(new View() {
					public void onSystemFontChanged(int previousSize) {
						told[0] = previousSize;
					}
				});
				return null;
			}
		});
		changeFontSizeOnSysApp(after);
		try {
			UiTestApp.waitFor("the font-changed event with the size before", new UiTestApp.Condition() {
				public boolean holds() {
					return told[0] == before;
				}
			});
			assertEquals(after, Font.findSystemFont().getSize());
		} finally {
			changeFontSizeOnSysApp(before);
		}
	}

	private static InstallableTheme installableTheme(String name) {
		Hashtable h = new Hashtable();
		h.put("name", name);
		h.put("uid", "uid-" + name);
		h.put("ring-background", new byte[] { 1, 2, 3 });
		return new InstallableTheme(h);
	}

	/**
	 * U11: themes installed out of name order, two removed: the stored record left is the theme
	 * still installed.
	 */
	public void testRemovedThemesLeaveTheOtherRecord() throws Exception {
		String left = (String) mApp.run(new Callable() {
			public Object call() throws Exception {
				ThemeManager.initializeFromSysApp(ResourceDatabase.getSystemResources(), 0, 0);
				DataStore store = DataStore.findSharedDataStore("themeManager");
				InstallableTheme cedar = installableTheme("Cedar");
				InstallableTheme aspen = installableTheme("Aspen");
				InstallableTheme birch = installableTheme("Birch");
				assertTrue(ThemeManager.installTheme(cedar));
				assertTrue(ThemeManager.installTheme(aspen));
				assertTrue(ThemeManager.installTheme(birch));
				assertTrue(ThemeManager.removeTheme(aspen));
				assertTrue(ThemeManager.removeTheme(birch));
				assertEquals(1, store.getRecordCount());
				String name = new InstallableTheme(store.getRecordData(0), 0).getName();
				ThemeManager.removeTheme(cedar);
				return name;
			}
		});
		assertEquals("Cedar", left);
	}

	// the size is changed by a system application, as the device's settings do: a font change
	// reaches every application's windows, which an untrusted application may not touch
	private static void changeFontSizeOnSysApp(int size) {
		Registrar.getSysAppBundle().sysSendEvent(new Event(SystemEventIds.DANGER_UI_INVOKE_EVENT_METHOD, 0, 0, new EventMethod(
				DrawingStyleTest.class.getName() + ".changeFontSize", new Event(0, 0, size))));
	}

	/** Run on SysApp's thread by a method event. */
	public static void changeFontSize(Event e) {
		FontManager.setCurrentFontSize(e.data);
	}

	/** U9: a transparent write into a 565 bitmap (colour space 521) reads back as transparent. */
	public void testShortBitmapTransparentWrite() {
		ShortBitmap b = new ShortBitmap(null, 2, 2, 521, 0x1234, 0);
		b.setPoint(0, 0, 0xff00ff00, 0);
		assertEquals(0xff, b.getPoint(0, 0) >>> 24);
		b.setPoint(0, 0, 0x00000000, 0x08);
		assertEquals(0, b.getPoint(0, 0) >>> 24);
	}
}
