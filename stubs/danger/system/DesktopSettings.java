// Stands in for the device's settings store (flash-backed key/value records): values are kept in
// memory for the life of the process, and the keyboard map is the desktop window's own.
package danger.system;

import java.util.Hashtable;
import java.util.Locale;

public class DesktopSettings extends SettingsImpl {

	// Raw key codes the desktop window sends for a typed character c (0..127): KEY_BASE + c.
	// The device's own codes 87..120 are its modifier and widget keys, so characters stay above.
	public static final int KEY_BASE = 256;

	int getIntValue(String key, int defaultVal) {
		Integer i = (Integer) mInts.get(key);
		return i == null ? defaultVal : i.intValue();
	}

	void setIntValue(String key, int val) {
		mInts.put(key, new Integer(val));
	}

	String getStringValue(String key) {
		return (String) mStrings.get(key);
	}

	void setStringValue(String key, String val) {
		if (val == null)
			mStrings.remove(key);
		else
			mStrings.put(key, val);
	}

	String getObfuscatedStringValue(String key) {
		return (String) mObfuscated.get(key);
	}

	void setObfuscatedStringValue(String key, String val) {
		if (val == null)
			mObfuscated.remove(key);
		else
			mObfuscated.put(key, val);
	}

	byte[] getByteValue(String key) {
		return (byte[]) mBytes.get(key);
	}

	void setByteValue(String key, byte[] val) {
		if (val == null)
			mBytes.remove(key);
		else
			mBytes.put(key, val);
	}

	// in memory only: nothing to write or read back
	void save() {
	}

	void restore() {
	}

	void clear() {
		mInts.clear();
		mStrings.clear();
		mObfuscated.clear();
		mBytes.clear();
	}

	void remove(String key) {
		mInts.remove(key);
		mStrings.remove(key);
		mObfuscated.remove(key);
		mBytes.remove(key);
	}

	/**
	 * One keymap per locale in KeyboardManager.Matrix's text form: raw code KEY_BASE + c gives
	 * the character c in every state, since the window sends characters already shifted.
	 */
	String[] getSimKeymap() {
		// one line of entries: KeyboardManager.Matrix fills each line's entries from index 0
		StringBuffer table = new StringBuffer();
		table.append(KEY_BASE + 128).append('\n');
		for (int i = 0; i < KEY_BASE + 128; i++) {
			if (i > 0)
				table.append(',');
			table.append(i < KEY_BASE ? 0 : i - KEY_BASE);
		}
		table.append("\nendkeymap\n");
		String body = "normal\n" + table + "shift\n" + table + "identity\n" + table;
		String def = Locale.getDefault().toString();
		if (def.equals("en_US"))
			return new String[] { "en_US\n" + body };
		return new String[] { "en_US\n" + body, def + "\n" + body };
	}

	private final Hashtable mInts = new Hashtable();
	private final Hashtable mStrings = new Hashtable();
	private final Hashtable mObfuscated = new Hashtable();
	private final Hashtable mBytes = new Hashtable();
}
