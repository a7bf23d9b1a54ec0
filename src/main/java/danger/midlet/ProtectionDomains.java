/*
 * Holds every protection domain by name in one instance built at class load from a text resource
 * in the apps.midp bundle. parseText hands each key-value pair to parseKeyValuePair: a "domain"
 * line opens a domain, and later lines add settings to it until another domain or an "alias" line.
 * Alias lists exist only while parsing.
 */
package danger.midlet;

import danger.app.Bundle;
import danger.app.Resource;
import danger.app.ResourceDatabase;

import java.util.Collection;
import java.util.HashMap;

public class ProtectionDomains extends ConfigurationMap
{
	public static ProtectionDomain[] getDomains()
	{
		final Collection c = INSTANCE.values();
		final ProtectionDomain[] pd = new ProtectionDomain[c.size()];
		c.toArray(pd);
		return pd;
	}

	/**
	 * A null or unknown name falls back to the UNTRUSTED domain; an unknown name is also reported
	 * on stderr.
	 */
	public static ProtectionDomain getDomain(String name)
	{
		if (name == null) {
			return UNTRUSTED;
		} else {
			ProtectionDomain ret = (ProtectionDomain)INSTANCE.get(name);
			if (ret != null) {
				return ret;
			} else {
				System.err.println("unknown protection domain "+name+"; assuming untrusted");
				return UNTRUSTED;
			}
		}
	}

	public static UntrustedDomain getUntrustedDomain()
	{
		return UNTRUSTED;
	}

	/**
	 * UNTRUSTED must be initialised before INSTANCE, because the constructor puts it into the map;
	 * without the bundle or resource it is the only domain.
	 */
	private static final UntrustedDomain UNTRUSTED = new UntrustedDomain();
	private static final ProtectionDomains INSTANCE = new ProtectionDomains();

	private static final int PROTECTION_DOMAIN_DATA_TYPE = 0xFF;

	private HashMap mAliases;
	private ConfiguredProtectionDomain mCurrentDomain;

	private ProtectionDomains()
	{
		super();

		put("UNTRUSTED", UNTRUSTED);

		final Bundle r = Bundle.findByName("apps.midp");
		if (r == null) {
			return;
		}
		ResourceDatabase rez = r.getResources();
		Resource res = rez.getResource(PROTECTION_DOMAIN_DATA_TYPE, -10077);
		if (res == null) {
			return;
		}
		final byte[] data = new byte[res.getSize()];
		res.getBytes(data, 0, data.length);

		mAliases = new HashMap();
		try {
			parseText(new String(data));
		} finally {
			mAliases = null;
			mCurrentDomain = null;
		}
	}

	boolean parseKeyValuePair(String name, String value)
	{
		if (name.equals("domain")) {
			if (containsKey(value)) {
				throw new RuntimeException("attempt to redefine domain "+value);
			}
			mCurrentDomain = new ConfiguredProtectionDomain(value);
			put(value, mCurrentDomain);
		} else if (name.equals("alias")) {
			// An alias line closes the current domain, so setting lines after it are rejected
			// until the next domain line. The first token names the alias, the rest are its
			// members.
			mCurrentDomain = null;
			String[] aliases = split(value, ", \t\n\r\f");
			mAliases.put(aliases[0], aliases);
		} else if (mCurrentDomain == null) {
			return false;
		} else if (name.equals("allow")) {
			addSetting(value, 16, 16);
		} else {
			// Any other key is a setting name, optionally followed by a default in parentheses,
			// else 2. Both must translate and the default may not exceed the setting, or the line
			// is rejected.
			int defaultVal = 2;
			int i = name.indexOf('(');
			int end;
			if (i >= 0) {
				end = name.indexOf(')', i);
				if (end <= i) {
					return false;
				}
				defaultVal = MIDletSecurityManager.translateSetting(
					name.substring(i + 1, end).trim());
				if (defaultVal == -1) {
					return false;
				}
				name = name.substring(0, i).trim();
			}
			final int threatLevel = MIDletSecurityManager.translateSetting(name);
			if (threatLevel == -1) {
				return false;
			} else if (defaultVal > threatLevel) {
				return false;
			}

			addSetting(value, threatLevel, defaultVal);
		}
		return true;
	}

	private void addSetting(String alias, int threatLevel, int defaultVal)
	{
		// An alias expands to its members, skipping index 0, which holds the alias name; any other
		// value is a single permission name.
		String[] aliases = (String [])mAliases.get(alias);
		if (aliases != null) {
			for (int j = 1; j < aliases.length; j++) {
				mCurrentDomain.addSetting(aliases[j], threatLevel, defaultVal);
			}
		} else {
			mCurrentDomain.addSetting(alias, threatLevel, defaultVal);
		}
	}
}
