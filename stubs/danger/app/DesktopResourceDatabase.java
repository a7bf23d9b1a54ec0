// Stands in for the device's ROM resource databases (the rdb files the platform layer mapped):
// the system one is packed at boot from the plain listing danger/system/resources.txt, and each
// application named on the command line gets a small one holding its name and class.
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
	 * An application's own rdb: its name (-1001), class (-1002), locale (en_US) and splash
	 * screen, sorted as the platform did, which links it ahead of the system one.
	 */
	static ResourceDatabase forApplication(String appName, String className) {
		TreeMap types = new TreeMap();
		put(types, RSRC_STRING, ID_APP_NAME, utf8(appName));
		put(types, RSRC_STRING, ID_APP_CLASS, utf8(className));
		put(types, RSRC_STRING, ID_LOCALE, utf8("en_US"));
		// its splash screen (-1008): no views, the header's size alone
		put(types, RSRC_SPLASH_SCREEN, -1008, intBytes(4));
		return new DesktopResourceDatabase(pack(types)).sort();
	}

	/**
	 * The rdb of the MIDP runtime's bundle, apps.midp: its name, class, flags and the splash art
	 * (-1006) that suites without their own borrow, blank at the size the splash scales from; the
	 * permission prompt's strings, and MIDletServiceUI's screens, dialogs, menus and strings.
	 * Its protection domain table (-10077) is not in the tree and stays absent: every suite stays
	 * untrusted.
	 */
	static ResourceDatabase forMIDPRuntime() throws IOException {
		TreeMap types = new TreeMap();
		put(types, RSRC_STRING, ID_APP_NAME, utf8("MIDP"));
		put(types, RSRC_STRING, ID_APP_CLASS, utf8("danger.midlet.MIDletServiceUI"));
		// launched at boot (its class initialises PushRegistry, whose SMS listener then runs on
		// its thread while no suite runs), and kept from the chooser: its screens open for a suite
		put(types, RSRC_STRING, ID_APP_FLAGS, utf8("LI"));
		put(types, RSRC_STRING, ID_LOCALE, utf8("en_US"));
		put(types, RSRC_BITMAP, -1006, blankPNG(Bundle.SPLASH_WIDTH + "x" + Bundle.SPLASH_HEIGHT));
		// the large, small and mini icons (sizes made up: 32, 16, 10)
		put(types, RSRC_BITMAP, AppResources.ID_LARGE_ICON, blankPNG("32x32"));
		put(types, RSRC_BITMAP, -1005, blankPNG("16x16"));
		put(types, RSRC_BITMAP, AppResources.ID_MINI_ICON, blankPNG("10x10"));
		// the permission prompt's strings (MIDletSecurityManager.promptUser), made up for the
		// desktop: each group's title and message (^0 the suite, ^1 the permission), the choices
		// and the OK command
		String[] prompt = {
			"-10000", "Allow network access?", "-10001", "^0 wants to use the network: ^1",
			"-10009", "Allow phone call?", "-10010", "^0 wants to make a phone call: ^1",
			"-10011", "Allow local connection?", "-10012", "^0 wants a local connection: ^1",
			"-10013", "Allow auto start?", "-10014", "^0 wants to start by itself: ^1",
			"-10015", "Allow messaging?", "-10016", "^0 wants to use messaging: ^1",
			"-10017", "Allow recording?", "-10018", "^0 wants to record: ^1",
			"-10019", "Allow reading your data?", "-10020", "^0 wants to read your data: ^1",
			"-10021", "Allow changing your data?", "-10022", "^0 wants to change your data: ^1",
			"-10063", "Allow location?", "-10064", "^0 wants your location: ^1",
			"-10082", "Allow file access?", "-10083", "^0 wants to use files: ^1",
			"-10023", "Always", "-10024", "This session", "-10002", "Once",
			"-10003", "Not now", "-10004", "Never", "-10006", "OK" };
		for (int i = 0; i < prompt.length; i += 2)
			put(types, RSRC_STRING, Integer.parseInt(prompt[i]), utf8(prompt[i + 1]));
		// MIDletServiceUI's screens (type 11), dialogs (10) and menus (7), laid out as
		// DialogResourceDecoder and MenuResourceDecoder read them (headers, then 48-byte control
		// headers, 60 with an event data option, each followed by its type's block): the views,
		// radio groups and ids it looks up, with the events its handlers take. Made up for the
		// desktop: the layout (for the 320x240 screen), the menus' items, the permission screens'
		// shared menu (-10093), and the strings -10200 on. The radio groups come empty: load()
		// fills them with the settings the suite's domain allows.
		// the overview (a button a group: -40003 with its number)
		put(types, RSRC_SCREEN, -10036, hex("1800000000000000d4d8ffff9fd8ffff000000004c000000"	// header: menu -10028, title -10081, ids up to 76
			+ "300000000300000046000000000004000000040001002c0100000000000000800000000000000000000000ff0000000004000000"	// 70: the suite's name
			+ "3c000000020001000000000000001800000004000100980000000000bd63ffff28d8ffff00000000000000ff0000000000000000744476451a00000004000000"	// button: Network access, -40003 with 26
			+ "3c0000000200000000000000000018000000a0000100980000000000bd63ffff27d8ffff00000000000000ff0000000000000000744476450200000004000000"	// button: Phone calls, -40003 with 2
			+ "3c000000020000000000000000003200000004000100980000000000bd63ffff26d8ffff00000000000000ff0000000000000000744476451b00000004000000"	// button: Local connectivity, -40003 with 27
			+ "3c0000000200000000000000000032000000a0000100980000000000bd63ffff25d8ffff00000000000000ff0000000000000000744476451c00000004000000"	// button: Starting other applications, -40003 with 28
			+ "3c000000020000000000000000004c00000004000100980000000000bd63ffff24d8ffff00000000000000ff0000000000000000744476451d00000004000000"	// button: Messaging, -40003 with 29
			+ "3c000000020000000000000000004c000000a0000100980000000000bd63ffff23d8ffff00000000000000ff0000000000000000744476451e00000004000000"	// button: Multimedia capture, -40003 with 30
			+ "3c000000020000000000000000006600000004000100980000000000bd63ffff22d8ffff00000000000000ff0000000000000000744476451f00000004000000"	// button: Reading private data, -40003 with 31
			+ "3c0000000200000000000000000066000000a0000100980000000000bd63ffff21d8ffff00000000000000ff0000000000000000744476452000000004000000"	// button: Modifying private data, -40003 with 32
			+ "3c000000020000000000000000008000000004000100980000000000bd63ffff20d8ffff00000000000000ff0000000000000000744476453100000004000000"	// button: Location, -40003 with 49
			+ "3c0000000200000000000000000080000000a0000100980000000000bd63ffff1fd8ffff00000000000000ff0000000000000000744476453200000004000000"));	// button: File access, -40003 with 50
		// Network access
		put(types, RSRC_SCREEN, -10038, hex("180000000000000093d8ffff28d8ffff0000000050000000"	// header: menu -10093, title -10200, ids up to 80
			+ "30000000070000004700000000000400000004000100f00000000000000000800000000000000000000000ff0000000008000000e9d8ffff"	// 71: the permission (menu -10007)
			+ "30000000140000004800000000001e000000040001002c0100000000000000800000000000000000000000ff000000000800000000000000"));	// 72: the settings
		// Phone calls
		put(types, RSRC_SCREEN, -10037, hex("180000000000000093d8ffff27d8ffff0000000050000000"	// header: menu -10093, title -10201, ids up to 80
			+ "300000001400000047000000000004000000040001002c0100000000000000800000000000000000000000ff000000000800000000000000"));	// 71: the settings
		// Local connectivity
		put(types, RSRC_SCREEN, -10039, hex("180000000000000093d8ffff26d8ffff0000000050000000"	// header: menu -10093, title -10202, ids up to 80
			+ "30000000070000004700000000000400000004000100f00000000000000000800000000000000000000000ff0000000008000000afd8ffff"	// 71: the permission (menu -10065)
			+ "30000000140000004800000000001e000000040001002c0100000000000000800000000000000000000000ff000000000800000000000000"));	// 72: the settings
		// Starting other applications
		put(types, RSRC_SCREEN, -10040, hex("180000000000000093d8ffff25d8ffff0000000050000000"	// header: menu -10093, title -10203, ids up to 80
			+ "300000001400000047000000000004000000040001002c0100000000000000800000000000000000000000ff000000000800000000000000"));	// 71: the settings
		// Messaging
		put(types, RSRC_SCREEN, -10041, hex("180000000000000093d8ffff24d8ffff0000000050000000"	// header: menu -10093, title -10204, ids up to 80
			+ "30000000070000004700000000000400000004000100f00000000000000000800000000000000000000000ff0000000008000000e8d8ffff"	// 71: the permission (menu -10008)
			+ "30000000140000004800000000001e000000040001002c0100000000000000800000000000000000000000ff000000000800000000000000"));	// 72: the settings
		// Multimedia capture
		put(types, RSRC_SCREEN, -10042, hex("180000000000000093d8ffff23d8ffff0000000050000000"	// header: menu -10093, title -10205, ids up to 80
			+ "30000000070000004700000000000400000004000100f00000000000000000800000000000000000000000ff0000000008000000d6d8ffff"	// 71: the permission (menu -10026)
			+ "30000000140000004800000000001e000000040001002c0100000000000000800000000000000000000000ff000000000800000000000000"));	// 72: the settings
		// Reading private data
		put(types, RSRC_SCREEN, -10071, hex("180000000000000093d8ffff22d8ffff0000000050000000"	// header: menu -10093, title -10206, ids up to 80
			+ "30000000070000004700000000000400000004000100f00000000000000000800000000000000000000000ff0000000008000000abd8ffff"	// 71: the permission (menu -10069)
			+ "30000000140000004800000000001e000000040001002c0100000000000000800000000000000000000000ff000000000800000000000000"));	// 72: the settings
		// Modifying private data
		put(types, RSRC_SCREEN, -10043, hex("180000000000000093d8ffff21d8ffff0000000050000000"	// header: menu -10093, title -10207, ids up to 80
			+ "30000000070000004700000000000400000004000100f00000000000000000800000000000000000000000ff0000000008000000d5d8ffff"	// 71: the permission (menu -10027)
			+ "30000000140000004800000000001e000000040001002c0100000000000000800000000000000000000000ff000000000800000000000000"));	// 72: the settings
		// Location
		put(types, RSRC_SCREEN, -10068, hex("180000000000000093d8ffff20d8ffff0000000050000000"	// header: menu -10093, title -10208, ids up to 80
			+ "30000000070000004700000000000400000004000100f00000000000000000800000000000000000000000ff0000000008000000aed8ffff"	// 71: the permission (menu -10066)
			+ "30000000140000004800000000001e000000040001002c0100000000000000800000000000000000000000ff000000000800000000000000"));	// 72: the settings
		// File access
		put(types, RSRC_SCREEN, -10086, hex("180000000000000093d8ffff1fd8ffff0000000050000000"	// header: menu -10093, title -10209, ids up to 80
			+ "30000000070000004700000000000400000004000100f00000000000000000800000000000000000000000ff00000000080000009cd8ffff"	// 71: the permission (menu -10084)
			+ "30000000140000004800000000001e000000040001002c0100000000000000800000000000000000000000ff000000000800000000000000"));	// 72: the settings
		// the preferences
		put(types, RSRC_SCREEN, -10060, hex("1800000000000000b3d8ffffa0d8ffff0000000050000000"	// header: menu -10061, title -10080, ids up to 80
			+ "300000000300000046000000000004000000040001002c0100000000000000800000000000000000000000ff0000000004000000"	// 70: the suite's name
			+ "30000000070000004a00000000001800000004000100f00000000000000000800000000000000000000000ff0000000008000000b5d8ffff"	// 74: the device (menu -10059)
			+ "30000000050000004b000000000032000000040001002c0100000000bb63fffffed7ffff00000000000000ff0000000004000000"));	// 75: the 12-key pad, -40005
		// MIDlets security
		put(types, RSRC_SCREEN, -10094, hex("180000000000000091d8ffffffd7ffff0000000050000000"	// header: menu -10095, title -10241, ids up to 80
			+ "300000000500010048000000000004000000040001002c0100000000b463fffffdd7ffff00000000000000ff0000000004000000"));	// 72: third-party MIDlets, -40012
		// the security conflict
		put(types, RSRC_DIALOG, -10078, hex("280000000300000050000000fbd7ffff000000800000030000000000000000000000000000000000"	// header: centered, title -10245, ids up to 80
			+ "30000000150000000000000000000000000000000100f00000000000000000800000000000000000000000ff0000000008000000fad7ffff"	// the message
			+ "30000000140000004700000000002800000000000100f00000000000000000800000000000000000000000ff0000000008000000020000000c00000028d8ffff1a0000000c00000025d8ffff1c000000"	// 71: network access (26) or starting other applications (28)
			+ "30000000170000000000000000000000000000000000000000000000b763ffff0000000000000000000000ff000000000800000010000002"));	// Done, -40009
		// limited security
		put(types, RSRC_DIALOG, -10079, hex("280000000300000050000000f9d7ffff000000800000030000000000000000000000000000000000"	// header: centered, title -10247, ids up to 80
			+ "30000000150000000000000000000000000000000100f00000000000000000800000000000000000000000ff0000000008000000f8d7ffff"	// the message
			+ "30000000170000000000000000000000000000000000000000000000b663ffff0000000000000000000000ff000000000800000010000002"));	// Done, -40010
		// the permission screens' menu: Done (-40000) and Cancel (-40001), the system's words
		put(types, RSRC_MENU, -10093, hex("10000000000000000200000000000000100000000000010091dcffffc063ffff1000000000000200bedcffffbf63ffff"));
		// the overview's menu: Done, Cancel, Restore defaults (-40006), MIDlets security (32810)
		put(types, RSRC_MENU, -10028, hex("10000000000000000400000000000000100000000000010091dcffffc063ffff1000000000000200bedcffffbf63ffff100000000000030000d8ffffba63ffff1000000000000400ffd7ffff2a800000"));
		// the preferences' menu: Done, Cancel, Restore defaults
		put(types, RSRC_MENU, -10061, hex("10000000000000000300000000000000100000000000010091dcffffc063ffff1000000000000200bedcffffbf63ffff100000000000030000d8ffffba63ffff"));
		// MIDlets security's menu: Done, Cancel
		put(types, RSRC_MENU, -10095, hex("10000000000000000200000000000000100000000000010091dcffffc063ffff1000000000000200bedcffffbf63ffff"));
		// the devices: the default one (-40004 with the item and its packed size, 0)
		put(types, RSRC_MENU, -10059, hex("100000002000000001000000000000002000000000000100b2d8ffffbc63ffff00000000000000000000000000000000"));
		// Network access's permissions (-40002 with the number)
		put(types, RSRC_MENU, -10007, hex("1000000000000000ff000000000000001000000000001a0028d8ffffbe63ffff100000000000ff001ed8ffffbe63ffff10000000000001001dd8ffffbe63ffff10000000000003001cd8ffffbe63ffff10000000000004001bd8ffffbe63ffff10000000000026001ad8ffffbe63ffff100000000000290019d8ffffbe63ffff"));
		// Local connectivity's permissions (-40002 with the number)
		put(types, RSRC_MENU, -10065, hex("1000000000000000ff000000000000001000000000001b0026d8ffffbe63ffff100000000000080018d8ffffbe63ffff100000000000240017d8ffffbe63ffff100000000000250016d8ffffbe63ffff100000000000270015d8ffffbe63ffff100000000000280014d8ffffbe63ffff"));
		// Messaging's permissions (-40002 with the number)
		put(types, RSRC_MENU, -10008, hex("1000000000000000ff000000000000001000000000001d0024d8ffffbe63ffff1000000000000a0013d8ffffbe63ffff1000000000000c0012d8ffffbe63ffff100000000000210011d8ffffbe63ffff"));
		// Multimedia capture's permissions (-40002 with the number)
		put(types, RSRC_MENU, -10026, hex("1000000000000000ff000000000000001000000000001e0023d8ffffbe63ffff100000000000120010d8ffffbe63ffff10000000000013000fd8ffffbe63ffff"));
		// Reading private data's permissions (-40002 with the number)
		put(types, RSRC_MENU, -10069, hex("1000000000000000ff000000000000001000000000001f0022d8ffffbe63ffff10000000000014000ed8ffffbe63ffff10000000000015000dd8ffffbe63ffff10000000000016000cd8ffffbe63ffff1000000000002d000bd8ffffbe63ffff"));
		// Modifying private data's permissions (-40002 with the number)
		put(types, RSRC_MENU, -10027, hex("1000000000000000ff00000000000000100000000000200021d8ffffbe63ffff10000000000017000ad8ffffbe63ffff100000000000180009d8ffffbe63ffff100000000000190008d8ffffbe63ffff1000000000002e0007d8ffffbe63ffff1000000000002f0006d8ffffbe63ffff100000000000300005d8ffffbe63ffff"));
		// Location's permissions (-40002 with the number)
		put(types, RSRC_MENU, -10066, hex("1000000000000000ff00000000000000100000000000310020d8ffffbe63ffff1000000000002a0004d8ffffbe63ffff1000000000002c0003d8ffffbe63ffff"));
		// File access's permissions (-40002 with the number)
		put(types, RSRC_MENU, -10084, hex("1000000000000000ff0000000000000010000000000032001fd8ffffbe63ffff100000000000330002d8ffffbe63ffff100000000000340001d8ffffbe63ffff"));
		// the default device (a suite's own rdb may name another, -1010), the settings' labels
		// (for the values 16, 8, 4, 2 and 254), the launcher's two commands, the screens' words
		String[] service = {
			"-10062", "Default", "-10072", "Always allow", "-10073", "Ask once a session",
			"-10074", "Ask every time", "-10075", "Never allow", "-10076", "As for the whole group",
			"-10080", "Preferences", "-10081", "Security", "-10200", "Network access",
			"-10201", "Phone calls", "-10202", "Local connectivity",
			"-10203", "Starting other applications", "-10204", "Messaging", "-10205", "Multimedia capture",
			"-10206", "Reading private data", "-10207", "Modifying private data", "-10208", "Location",
			"-10209", "File access", "-10210", "HTTP", "-10211", "HTTPS", "-10212", "Sockets",
			"-10213", "Secure sockets", "-10214", "OBEX client over TCP", "-10215", "OBEX server over TCP",
			"-10216", "Serial port", "-10217", "Bluetooth client", "-10218", "OBEX client",
			"-10219", "Bluetooth server", "-10220", "OBEX server", "-10221", "SMS", "-10222", "MMS",
			"-10223", "Instant messaging", "-10224", "Recording", "-10225", "Snapshots",
			"-10226", "Read contacts", "-10227", "Read events", "-10228", "Read to-do items",
			"-10229", "Read landmarks", "-10230", "Change contacts", "-10231", "Change events",
			"-10232", "Change to-do items", "-10233", "Change landmarks", "-10234", "Landmark categories",
			"-10235", "Landmark stores", "-10236", "Current location", "-10237", "Proximity alerts",
			"-10238", "Write files", "-10239", "Read files", "-10240", "Restore defaults",
			"-10241", "MIDlets security", "-10242", "12-key pad",
			"-10243", "Allow trusted third-party MIDlets", "-10245", "Security conflict",
			"-10246", "Only one of these can be always allowed. Keep:", "-10247", "Limited security",
			"-10248", "With these settings the MIDlet can send your data out without asking." };
		for (int i = 0; i < service.length; i += 2)
			put(types, RSRC_STRING, Integer.parseInt(service[i]), utf8(service[i + 1]));
		return new DesktopResourceDatabase(pack(types)).sort();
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
