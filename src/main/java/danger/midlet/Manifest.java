/*
 * Reads a MIDlet suite's attribute text into a key-value map and exposes it as typed attributes,
 * MIDlet entries, push entries and a permission set. For a bundle, getManifest builds one Manifest
 * on first request and caches it in sManifests. The bundle constructor reads both descriptor
 * files, then replaces each numbered "MIDlet-n" and "MIDlet-Push-n" string with a MIDletInfo or
 * PushInfo stored under the same key. Permission parsing happens in init, which does its work at
 * most once per instance and can be put off by passing init=false.
 */
package danger.midlet;

import danger.app.Application;
import danger.app.Bundle;
import danger.util.WeakHashtable;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Manifest extends ConfigurationMap
{
	public static final String NAME = "MIDlet-Name";
	public static final String VERSION = "MIDlet-Version";
	public static final String VENDOR = "MIDlet-Vendor";
	public static final String ICON = "MIDlet-Icon";
	public static final String DESCRIPTION = "MIDlet-Description";
	public static final String INFO_URL = "MIDlet-Info-URL";
	public static final String JAR_URL = "MIDlet-Jar-URL";
	public static final String JAR_SIZE = "MIDlet-Jar-Size";
	public static final String DATA_SIZE = "MIDlet-Data-Size";
	public static final String PROFILE = "MicroEdition-Profile";
	public static final String CONFIGURATION = "MicroEdition-Configuration";
	public static final String PERMISSIONS = "MIDlet-Permissions";
	public static final String PERMISSIONS_OPT = "MIDlet-Permissions-Opt";
	public static final String INSTALL_NOTIFY = "MIDlet-Install-Notify";
	public static final String DELETE_NOTIFY = "MIDlet-Delete-Notify";
	public static final String DELETE_CONFIRM = "MIDlet-Delete-Confirm";
	public static final String PROTECTION_DOMAIN = "com.danger.MIDlet-Protection-Domain";

	/**
	 * mRegistered is set only by a successful register, so unregister touches the registry only
	 * for connections this object registered.
	 */
	public static final class PushInfo
	{
		public final String connection;
		public final String midletClassName;
		public final String allowedSender;

		private boolean mRegistered;

		/**
		 * Failures are printed and swallowed, leaving mRegistered false.
		 */
		public void register() {
			try {
				PushRegistry.registerConnection(connection, midletClassName, allowedSender);
				mRegistered = true;
			} catch (ConnectionNotFoundException e) {
				System.err.println("Unsupported connection: "+connection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void unregister() {
			if (mRegistered) {
				PushRegistry.unregisterConnection(connection);
				mRegistered = false;
			}
		}

		private PushInfo(String conn, String midletClassName, String allowed)
		{
			this.connection = conn;
			this.midletClassName = midletClassName;
			this.allowedSender = allowed;
		}
	}

	public static final class MIDletInfo
	{
		public final String name;
		public final int num;
		public final String iconName;
		public final String midletClassName;

		public Image icon;
		public Class midletClass;

		/**
		 * Puts midletClass in the MIDletSecurityManager thread-local while the constructor runs,
		 * and the finally block restores the previous value even when construction fails. Returns
		 * null on failure, including when init never found the class.
		 */
		public MIDlet newInstance()
		{
			final ThreadLocal tl = MIDletSecurityManager.getApprovedMIDletClass();
			Object oldClass = tl.get();
			try {
				tl.set(midletClass);
				return (MIDlet)midletClass.newInstance();
			} catch (Exception e) {
				System.err.println("Could not instantiate "+midletClass);
				e.printStackTrace();
				return null;
			} finally {
				tl.set(oldClass);
			}
		}

		private MIDletInfo(String name, String iconName, String midletClassName, int num)
		{
			this.name = name;
			this.num = num;
			this.iconName = iconName;
			this.midletClassName = midletClassName;
		}

		/**
		 *	Performs late initialization of the MIDletInfo: loads the
		 *	midlet class and, if one is named, its icon.
		 */
		private void init()
		{
			try {
				midletClass = Class.forName(midletClassName);
			} catch (ClassNotFoundException e) {
				System.err.println("Could not find class "+midletClassName);
			}
			// The icon is read as a resource of the MIDlet class, so it needs the class to have
			// resolved; an empty iconName means no icon.
			if ((midletClass != null) && (iconName != null) &&
				(iconName.length() > 0)) {
				try {
					icon = Image.createImage(midletClass.getResourceAsStream(iconName));
				} catch (Exception e) {
					System.err.println("Could not load icon "+iconName);
				}
			}
		}
	}

	private static final WeakHashtable sManifests = new WeakHashtable();

	public static Manifest getCurrentManifest()
	{
		return getCurrentManifest(true);
	}

	/**
	 *	Retrieves the MIDP Manifest for a given Application, constructing
	 *	one if necessary.
	 *
	 *	@param app The application to return the manifest for.
	 *	@return The Manifest, never null.
	 */
	public static Manifest getManifest(Application app)
	{
		return getManifest(app, true);
	}

	static Manifest getManifest(Bundle b)
	{
		return getManifest(b, true);
	}

	static Manifest getCurrentManifest(boolean init)
	{
		return getManifest(Application.getCurrentApp(), init);
	}

	static Manifest getManifest(Application app, boolean init)
	{
		return getManifest(app.getBundle(), init);
	}

	/**
	 * The same bundle always gets the same instance. With init false the permission table stays
	 * empty until a later call passes true, so checkPermission returns false meanwhile.
	 */
	public static Manifest getManifest(Bundle app, boolean init)
	{
		Manifest ret = (Manifest)sManifests.get(app);
		if (ret == null) {
			ret = new Manifest(app);
			sManifests.put(app, ret);
		}
		if (init) ret.init();
		return ret;
	}

	public boolean isTrustedThirdParty()
	{
		return "Trusted Third Party".equals(
			getStringAttribute(PROTECTION_DOMAIN));
	}

	public Manifest(InputStream is) throws IOException
	{
		this(inputStreamToString(is));
	}

	/**
	 * Unlike the bundle constructor, this does not turn MIDlet-n or MIDlet-Push-n entries into
	 * info objects, so getNumMIDlets and getNumPush return 0.
	 */
	public Manifest(String s)
	{
		super();
		parseText(s);
		init();
	}

	public String getStringAttribute(String s)
	{
		return (String)get(s);
	}

	public boolean getBooleanAttribute(String s)
	{
		// Only the exact, case-sensitive "true" counts; a missing key gives false.
		return "true".equals(get(s));
	}

	public int getIntAttribute(String s)
	{
		// Throws NumberFormatException when the attribute is missing or not a decimal integer.
		return Integer.parseInt((String)get(s));
	}

	public int getNumMIDlets()
	{
		return mNumMIDlets;
	}

	public boolean isMIDletSuite()
	{
		return mNumMIDlets > 1;
	}

	/**
	 * i must be 1 to getNumMIDlets(); other values find no entry and init throws
	 * NullPointerException. init runs on every call, so the class lookup and icon load repeat.
	 */
	public MIDletInfo getMIDlet(int i)
	{
		final MIDletInfo ni = (MIDletInfo)get(MIDLET_PREFIX + i);
		ni.init();
		return ni;
	}

	/**
	 * Each MIDlet visited before the match is initialised too; returns null when no class name
	 * matches.
	 */
	public MIDletInfo getMIDlet(String s)
	{
		for (int i = 1; i <= mNumMIDlets; i++) {
			MIDletInfo ni = getMIDlet(i);
			if (s.equals(ni.midletClassName))
				return ni;
		}
		return null;
	}

	public int getNumPush()
	{
		return mNumPush;
	}

	public PushInfo getPush(int i)
	{
		return (PushInfo)get(PUSH_PREFIX + i);
	}

	public void registerPushForMIDlet(String s)
	{
		for (int i = 1; i <= mNumPush; i++) {
			final PushInfo pi = getPush(i);
			if (s.equals(pi.midletClassName))
				pi.register();
		}
	}

	public void unregisterPushForMIDlet(String s)
	{
		for (int i = 1; i <= mNumPush; i++) {
			final PushInfo pi = getPush(i);
			if (s.equals(pi.midletClassName))
				pi.unregister();
		}
	}

	public boolean checkPermission(String perm)
	{
		return mPermissions.containsKey(perm);
	}

	private Manifest(Bundle app)
	{
		super();
		readFile(app, "/META-INF/MANIFEST.MF");
		readFile(app, "/META-INF/com/danger/MIDlet.jad");

		// Numbering must be contiguous from 1: with MIDlet-1, MIDlet-2 and MIDlet-4 present, the
		// scan stops at the missing MIDlet-3 and counts 2.
		while (true) {
			String midlet = getMIDletString(mNumMIDlets + 1);
			if (midlet == null)
				break;
			String[] entries = splitAtCommas(midlet, 3);
			// Incrementing first gives each MIDletInfo its 1-based number, which is also its key
			// suffix.
			mNumMIDlets++;
			setMIDlet(mNumMIDlets, new MIDletInfo(entries[0], entries[1], entries[2],mNumMIDlets));
		}

		while (true) {
			String push = getPushString(mNumPush + 1);
			if (push == null) break;
			String[] entries = splitAtCommas(push, 3);
			mNumPush++;
			setPush(mNumPush, new PushInfo(entries[0], entries[1], entries[2]));
		}
	}

	private boolean mInit;
	private void init()
	{
		if (mInit) return;
		mInit = true;

		// Required and optional permissions become one comma list, e.g. "a,b" plus "c" gives
		// "a,b,c"; mPermissions keeps no distinction between them.
		String perms = getStringAttribute(PERMISSIONS);
		if (perms == null) perms = "";
		String opt = getStringAttribute(PERMISSIONS_OPT);
		if (opt != null) perms += ',' + opt;
		String[] npermIn = null;
		String[] npermOut = null;
		npermIn = split(perms, ",");
		for (int i = 0; i < npermIn.length; i++) {
			mPermissions.put(npermIn[i], npermIn[i]);
		}
	}

	private int mNumMIDlets;
	private int mNumPush;

	private final Hashtable mPermissions = new Hashtable();

	private static final String MIDLET_PREFIX = "MIDlet-";
	private static final String PUSH_PREFIX = "MIDlet-Push-";

	boolean parseKeyValuePair(String key, String value)
	{
		if (key.length() > 0) {
			put(key, value);
			return true;
		} else {
			return false;
		}
	}

	private String getMIDletString(int num)
	{
		return (String)get(MIDLET_PREFIX + num);
	}

	private String getPushString(int num)
	{
		return (String)get(PUSH_PREFIX + num);
	}

	private void setMIDlet(int num, MIDletInfo info)
	{
		put(MIDLET_PREFIX + num, info);
	}

	private void setPush(int num, PushInfo info)
	{
		put(PUSH_PREFIX + num, info);
	}
}
