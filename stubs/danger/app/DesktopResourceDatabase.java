// Stands in for the device's ROM resource databases (the rdb files the platform layer mapped):
// the system one is packed at boot from the plain listing danger/system/resources.txt, the MIDP
// runtime's from danger/midlet/apps.midp.txt, and each application named on the command line gets
// a small one holding its name and class.
package danger.app;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.imageio.ImageIO;

public class DesktopResourceDatabase extends ResourceDatabase {

	DesktopResourceDatabase(byte[] data) {
		mData = data;
		init();
	}

	void getInts(int[] intArray, int byteOffset, int count) {
		// count is in bytes; ints are little-endian throughout, as ByteArray.readInt reads the
		// resources themselves
		for (int i = 0; i < count / 4; i++) {
			int p = byteOffset + i * 4;
			intArray[i] = (mData[p] & 0xff) | ((mData[p + 1] & 0xff) << 8)
					| ((mData[p + 2] & 0xff) << 16) | ((mData[p + 3] & 0xff) << 24);
		}
	}

	void getBytes(byte[] byteArray, int offset, int count) {
		System.arraycopy(mData, offset, byteArray, 0, count);
	}

	String mkstring(int offset, int length) {
		try {
			return new String(mData, offset, length, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * Packs the listing into the rdb layout and makes it the system resource database: the
	 * locale-free rdb underneath, then the locale rdbs linked and sorted as the platform did,
	 * which gives the one for the current locale.
	 */
	public static void installSystemResources(InputStream listing) throws IOException {
		Vector sections = parse(listing);
		sSystemDB = new DesktopResourceDatabase(pack((TreeMap) sections.elementAt(0)));
		ResourceDatabase first = null;
		ResourceDatabase last = null;
		for (int i = 1; i < sections.size(); i++) {
			ResourceDatabase db = new DesktopResourceDatabase(pack((TreeMap) sections.elementAt(i)));
			if (first == null)
				first = db;
			else
				last.addChild(db);
			last = db;
		}
		if (first != null)
			sSystemDB = first.sort();
	}

	/**
	 * An application's own rdb: its name (-1001), class (-1002), flags (-1003, if any), locale
	 * (en_US) and splash screen, sorted as the platform did, which links it ahead of the system one.
	 */
	static ResourceDatabase forApplication(String appName, String className, String flags) {
		TreeMap types = new TreeMap();
		put(types, RSRC_STRING, ID_APP_NAME, utf8(appName));
		put(types, RSRC_STRING, ID_APP_CLASS, utf8(className));
		if (flags != null)
			put(types, RSRC_STRING, ID_APP_FLAGS, utf8(flags));
		put(types, RSRC_STRING, ID_LOCALE, utf8("en_US"));
		// its splash screen (-1008): no views, the header's size alone
		put(types, RSRC_SPLASH_SCREEN, ID_SPLASH_SCREEN_RESOURCE, intBytes(4));
		return new DesktopResourceDatabase(pack(types)).sort();
	}

	/**
	 * The rdb of the MIDP runtime's bundle, apps.midp, packed from its listing
	 * danger/midlet/apps.midp.txt (in the format of parse).
	 */
	static ResourceDatabase forMIDPRuntime() throws IOException {
		Vector sections = parse(DesktopResourceDatabase.class.getResourceAsStream("/danger/midlet/apps.midp.txt"));
		return new DesktopResourceDatabase(pack((TreeMap) sections.elementAt(0))).sort();
	}

	/**
	 * A MIDlet suite's rdb, as the device's installer made it from the JAR: the bundle class is
	 * danger.midlet.Launcher and each JAR entry is a Java resource (id i + 1: the string id of its
	 * name, then the bytes), its name a string of the same id.
	 */
	static ResourceDatabase forMIDletSuite(String appName, String[] names, byte[][] data) {
		TreeMap types = new TreeMap();
		put(types, RSRC_STRING, ID_APP_NAME, utf8(appName));
		put(types, RSRC_STRING, ID_APP_CLASS, utf8("danger.midlet.Launcher"));
		put(types, RSRC_STRING, ID_LOCALE, utf8("en_US"));
		for (int i = 0; i < names.length; i++) {
			put(types, RSRC_STRING, i + 1, utf8(names[i]));
			byte[] r = new byte[4 + data[i].length];
			System.arraycopy(intBytes(i + 1), 0, r, 0, 4);
			System.arraycopy(data[i], 0, r, 4, data[i].length);
			put(types, RSRC_JAVA, i + 1, r);
		}
		return new DesktopResourceDatabase(pack(types)).sort();
	}

	/**
	 * One resource a line: type, id, value. Types: string (the rest of the line), int (decimal
	 * or 0x hex), array (strings separated by '|'), bitmap (WIDTHxHEIGHT: a blank, transparent
	 * PNG of that size stands for the ROM art), or a resource type number with the value in hex.
	 * Blank lines and lines starting with '#' are skipped. "locale NAME" starts the rdb of that
	 * locale. Gives the locale-free rdb's resources, then each locale's.
	 */
	static Vector parse(InputStream in) throws IOException {
		Vector sections = new Vector();
		TreeMap types = new TreeMap();
		sections.addElement(types);
		BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		String line;
		while ((line = r.readLine()) != null) {
			if (line.trim().length() == 0 || line.startsWith("#"))
				continue;
			if (line.startsWith("locale ")) {
				types = new TreeMap();
				sections.addElement(types);
				put(types, RSRC_STRING, ID_LOCALE, utf8(line.substring(7).trim()));
				continue;
			}
			int a = line.indexOf(' ');
			int b = line.indexOf(' ', a + 1);
			String type = line.substring(0, a);
			int id = Integer.parseInt(b < 0 ? line.substring(a + 1) : line.substring(a + 1, b));
			String value = b < 0 ? "" : line.substring(b + 1);
			if (type.equals("string")) {
				put(types, RSRC_STRING, id, utf8(unescape(value)));
			} else if (type.equals("int")) {
				put(types, RSRC_INT, id, intBytes(Integer.decode(value.trim()).intValue()));
			} else if (type.equals("array")) {
				String[] items = value.length() == 0 ? new String[0] : value.split("\\|", -1);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				out.write(intBytes(items.length));
				for (int i = 0; i < items.length; i++) {
					byte[] s = utf8(unescape(items[i]));
					out.write(intBytes(s.length));
					out.write(s);
				}
				put(types, RSRC_STRING_ARRAY, id, out.toByteArray());
			} else if (type.equals("bitmap")) {
				put(types, RSRC_BITMAP, id, blankPNG(value.trim()));
			} else {
				put(types, Integer.parseInt(type), id, hex(value.trim()));
			}
		}
		return sections;
	}

	/**
	 * Header (MAGIC, TOC_LEN, SIZE, FLAGS, TOC_COUNT), then the TOC chunks (TYPE, COUNT,
	 * COUNT x (ID, SIZE, OFFSET), ids ascending), then the data.
	 */
	static byte[] pack(TreeMap types) {
		int tocLen = 0;
		for (Iterator t = types.values().iterator(); t.hasNext(); )
			tocLen += 2 + ((Map) t.next()).size() * 3;
		ByteArrayOutputStream toc = new ByteArrayOutputStream();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		int dataStart = 20 + tocLen * 4;
		for (Iterator t = types.entrySet().iterator(); t.hasNext(); ) {
			Map.Entry te = (Map.Entry) t.next();
			TreeMap items = (TreeMap) te.getValue();
			write(toc, ((Integer) te.getKey()).intValue());
			write(toc, items.size());
			for (Iterator i = items.entrySet().iterator(); i.hasNext(); ) {
				Map.Entry ie = (Map.Entry) i.next();
				byte[] bytes = (byte[]) ie.getValue();
				write(toc, ((Integer) ie.getKey()).intValue());
				write(toc, bytes.length);
				write(toc, dataStart + data.size());
				data.write(bytes, 0, bytes.length);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		write(out, 0);	// MAGIC: not checked by the reader
		write(out, tocLen);
		write(out, dataStart + data.size());
		write(out, 0);
		write(out, types.size());
		byte[] t = toc.toByteArray();
		out.write(t, 0, t.length);
		byte[] d = data.toByteArray();
		out.write(d, 0, d.length);
		return out.toByteArray();
	}

	private static void put(TreeMap types, int type, int id, byte[] value) {
		TreeMap items = (TreeMap) types.get(new Integer(type));
		if (items == null) {
			items = new TreeMap();
			types.put(new Integer(type), items);
		}
		items.put(new Integer(id), value);
	}

	private static void write(ByteArrayOutputStream out, int v) {
		byte[] b = intBytes(v);
		out.write(b, 0, 4);
	}

	private static byte[] intBytes(int v) {
		return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
	}

	private static byte[] utf8(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s.getBytes();
		}
	}

	// "\n" in the listing stands for a line break, "\\" for a backslash
	private static String unescape(String s) {
		return s.replace("\\n", "\n").replace("\\\\", "\\");
	}

	// a transparent PNG of the size given as WIDTHxHEIGHT
	private static byte[] blankPNG(String size) throws IOException {
		int x = size.indexOf('x');
		BufferedImage image = new BufferedImage(Integer.parseInt(size.substring(0, x)),
				Integer.parseInt(size.substring(x + 1)), BufferedImage.TYPE_INT_ARGB);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
		return b;
	}

	private final byte[] mData;
}
