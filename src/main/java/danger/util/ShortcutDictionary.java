package danger.util;

import danger.SystemStrings;
import danger.system.Preferences;
import danger.system.Settings;
import danger.system.Strings;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
	A dictionary of auto-text strings.  This is a singleton.

	If you change the contents of this a save() must be done manually.
*/
public final class ShortcutDictionary extends Dictionary
{

	/* Public API */

	/**
		Singleton init.
	*/
	private ShortcutDictionary()
	{
		// restore() may set sDirty and save; clearing it afterwards means a freshly constructed
		// instance always starts clean, even if restore() already migrated or fell back to
		// defaults.
		restore();
		sDirty = false;
	}
	
	/**
		Create a new instance.
	*/
	public static void initialize()
	{
		if (sMe == null)
			sMe = new ShortcutDictionary();

		ShortcutRules.initialize();

		MetaKeyDictionary.initialize();
	}
	
	/**
		Get the singleton.
	*/
	public static ShortcutDictionary getInstance()
	{
		return sMe;
	}

	/**
		In case settings changes, let's reload up our built-in settings.
	*/
	public static void reload()
	{
		if (sMe != null)
			sMe.restore();
	}

	/**
		Restore the built-in rules.  If there aren't any, then use the
		defaults for the current locale and save it away.
	*/
	private void restore()
	{
		// First we get the built-in auto text.  Right now, we try to restore
		// settings for the current locale.  If they don't exist then we look
		// for them without the locale.
		String data = Preferences.getStringValue("AUTOTEXTRULES" + Settings.getLocale().toString());

		// No entry for this locale: fall back to the locale-less key, drop that key, and mark
		// dirty so the data gets rewritten under the locale-specific key.
		if (data == null) {
			data = Preferences.getStringValue("AUTOTEXTRULES");
			Preferences.remove("AUTOTEXTRULES");
			sDirty = true;
		}
		
		// Built-in rules fall back to the resource defaults both when nothing is stored and when
		// the stored string fails to parse.
		if (data == null)
			restoreDefaults();
		else
			try	{
				sBuiltInTable = parseStringArray(data);
			} catch (Exception ex) {
				DEBUG.p("Failed to restore auto text settings...using defaults");
				ex.printStackTrace();
				restoreDefaults();
			}

		// Now we get the user defined settings
		data = Preferences.getStringValue("AUTOTEXTUSERRULES");
		
		// User rules that are missing or fail to parse become an empty table rather than the
		// defaults.
		if (null == data)
			sUserTable = new Hashtable();
		else	{
			try	{
				sUserTable = parseStringArray(data);
			} catch (Exception ex) {
				DEBUG.p("Failed to restore user auto text settings.");
				ex.printStackTrace();
				sUserTable = new Hashtable();
			}
		}

		// Saving here persists a migration from the locale-less key, or defaults that were just
		// loaded.
		if (sDirty)
			save();
	}

	/**
		Gets the default strings for the current locale and removes
		user rules that duplicate them.
	*/
	public void restoreDefaults()
	{
		String data = Strings.get(SystemStrings.ID_DEFAULT_SHORTCUTS);
		try	{
			sBuiltInTable = parseStringArray(data);
		} catch (Exception ex) {
			DEBUG.p("Failed to restore default auto text settings.");
			ex.printStackTrace();
			sBuiltInTable = new Hashtable();
		}

		// Built-in keys win: any user rule with the same lowercased key is dropped so one key
		// never lives in both tables.
		removeDuplicatesFromUserTable();
		sDirty = true;
	}

	/**
		Remove all the user defined rules.
	*/
	public void removeUserRules()
	{
		if (sUserTable != null)
			sUserTable.clear();
		sDirty = true;
	}

	/**
		Returns true if this user table has rules in it.
	*/
	public boolean hasUserRules()
	{
		return (sUserTable != null && !sUserTable.isEmpty());
	}

	/**
		This removes any user added strings that overlap with built in strings.
	*/
	private void removeDuplicatesFromUserTable()
	{
		// Guards the first restore(), where the user table is not loaded yet when defaults are
		// applied.
		if (sBuiltInTable == null || sUserTable == null)
			return;

		Enumeration keys = sBuiltInTable.keys();

		while(keys.hasMoreElements())	{
			String key = (String)keys.nextElement();
			sUserTable.remove(key);
		}
	}

	/**
		Parse out rules from a single string.  These are stored as separate
		strings containing
			key/replacement pairs, where the key and replacement
		are delimited by tabs as in:
			key1 <TAB> replacement1 <TAB> key2 <TAB> replacement2 <TAB>
	*/
	private Hashtable parseStringArray(String data) throws RuntimeException
	{
		Hashtable table = new Hashtable();
		// Delimiters are returned as tokens so an empty field shows up as a delimiter where text
		// was expected, instead of being silently skipped.
		StringTokenizer st = new StringTokenizer(data, "\t\0", true);	// return delimiters as tokens
		
		while (st.hasMoreElements()) {
			String key = st.nextToken();
			// Every key must be followed by one delimiter, a value and another delimiter; a
			// trailing key with no value makes nextToken() throw, which callers treat as a parse
			// failure.
			char c = key.charAt(0);
			if (c == '\t' ||	c == '\0')
				throw new RuntimeException("Autotext entry with no key.");

			// Skips the delimiter after the key.
			st.nextToken();

			String val = st.nextToken();
			char t = val.charAt(0);
			if (t == '\t' ||	t == '\0')
				throw new RuntimeException("Autotext entry with no value.");

			// Skips the delimiter after the value; a missing final delimiter throws
			// NoSuchElementException, also caught by callers.
			st.nextToken();

			// Keys are stored lowercased, which is what get() and put() rely on for
			// case-insensitive lookup.
			table.put(key.toLowerCase(), val);
		}
		
		return table;
	}


	/**
		Write out all the rules back into a string.
	*/
	public void save()
	{
		// Only writes when something changed since the last save or restore.
		if (!sDirty)
			return;

		StringBuilder sb = new StringBuilder();
		String keyStr;
		String replStr;
		Enumeration keys = sBuiltInTable.keys();

		while(keys.hasMoreElements())	{
			String rawKey = (String)keys.nextElement();
			keyStr = sanitize(rawKey);
			// The lookup uses the original key; tabs and NULs are stripped only from what is
			// written.
			replStr = sanitize((String)sBuiltInTable.get(rawKey));

			// Empty keys or values are skipped, since parseStringArray rejects an empty field.
			if (!keyStr.equals("") && !replStr.equals(""))	{
				sb.append(keyStr);
				sb.append("\t");
				sb.append(replStr);	
				sb.append("\t");
			}
		}

		Preferences.setStringValue("AUTOTEXTRULES" + Settings.getLocale().toString(), sb.toString());

		sb = new StringBuilder();
		keys = sUserTable.keys();

		while(keys.hasMoreElements())	{
			String rawKey = (String)keys.nextElement();
			keyStr = sanitize(rawKey);
			replStr = sanitize((String)sUserTable.get(rawKey));

			if (!keyStr.equals("") && !replStr.equals(""))	{
				sb.append(keyStr);
				sb.append("\t");
				sb.append(replStr);	
				sb.append("\t");
			}
		}

		Preferences.setStringValue("AUTOTEXTUSERRULES", sb.toString());

		sDirty = false;
	}
		

	/**
		Filters out any tabs or nulls.
	*/
	private String sanitize(String src)
	{
		// Fast path: returns the same string when it holds no tab or NUL.
		if (src.indexOf('\t') < 0 && src.indexOf('\0') < 0)
			return src;

		StringBuilder sb = new StringBuilder();
		int len = src.length();
		char c;

		for (int i=0; i < len; i++)	{
			c = src.charAt(i);

			if (c != '\t' && c != '\0')
				sb.append(c);
		}

		return sb.toString();
	}

	public int size()
	{
		// The two tables never share a key after put() or restoreDefaults(), so this sum counts
		// distinct keys.
		return sBuiltInTable.size() + sUserTable.size();
	}

	public boolean isEmpty()
	{
		return  (sBuiltInTable.isEmpty() && sUserTable.isEmpty());
	}

	/**
		Returns combined key's.
	*/
	public Enumeration keys()
	{
		// Copies into a new table with user entries last, so a user value overrides a built-in one
		// for the same key.
		Hashtable ht = new Hashtable();
		ht.putAll(sBuiltInTable);
		ht.putAll(sUserTable);
		
		return ht.keys();
	}
	
	/**
		Get enumeration of just the built-in keys.
	*/
	public Enumeration builtInKeys()
	{
		return sBuiltInTable.keys();
	}

	/**
		Get enumeration of just the user defined keys.
	*/
	public Enumeration userKeys()
	{
		return sUserTable.keys();
	}

	/**
		Returns combined elements.
	*/
	public Enumeration elements()
	{
		Hashtable ht = new Hashtable();
		ht.putAll(sBuiltInTable);
		ht.putAll(sUserTable);
		
		return ht.elements();
	}

	/**
		Get enumeration of just the built-in elements.
	*/
	public Enumeration builtInElements()
	{
		return sBuiltInTable.elements();
	}

	/**
		Get enumeration of just the user defined elements.
	*/
	public Enumeration userElements()
	{
		return sUserTable.elements();
	}

	public Object get(Object key)
	{
		Object value = null;
		String lckey = ((String)key).toLowerCase();

		// User rules are checked before built-in ones.
		value = sUserTable.get(lckey);

		if (null == value)
			value = sBuiltInTable.get(lckey);

		if (value != null) {
			// Meta-key override?
			Object metaValue = MetaKeyDictionary.lookup((String)value);

			if (metaValue != null)
				value = metaValue;
		}

		return value;
	}

	/**
		While this looks for any built-in items as a dup and removes it,
		it does not streamline the table enough to match the built in table.

		Keys are case insensitive.
	*/
	public Object put(Object key, Object value) throws NullPointerException
	{
		String lckey = ((String)key).toLowerCase();
		Object retVal =  sUserTable.put(lckey, value);

		// Removing the built-in entry keeps the key in only one table.
		sBuiltInTable.remove(lckey);
		
		sDirty = true;
		return retVal;
	}

	public Object remove(Object key)
	{
		// The key is not lowercased here, so a mixed-case key finds no entry.
		Object retVal = sUserTable.remove(key);

		if (null == retVal)
			retVal = sBuiltInTable.remove(key);

		if (retVal != null)
			sDirty = true;

		return retVal;
	}

	/**
		Clear the whole table.
	*/
	public void removeAll()
	{
		sBuiltInTable.clear();
		sUserTable.clear();
		sDirty = true;
	}

	/**
		Replace the old key with a new one.
		@returns Returns old value.
	*/
	public Object updateKey(String oldKey, String newKey)
	{
		if (newKey == null)
			return null;

		// The value moves to the user table under the lowercased new key, even if it was a
		// built-in rule.
		Object retVal = remove(oldKey);
		
		if (null != retVal)	{
			this.put(newKey, retVal);
			sDirty = true;
		}

		return retVal;
	}
		
	/* Local members and methods */

	private static ShortcutDictionary sMe = null;
	private static Hashtable sBuiltInTable;
	private static Hashtable sUserTable;
	private static boolean sDirty;
}
