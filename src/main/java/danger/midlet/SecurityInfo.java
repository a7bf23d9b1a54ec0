/*
 * Keeps a MIDlet's 53 per-permission settings with the permission derived from each, loaded from
 * and saved to Settings under mSettingsKey. Settings use the codes -1, 2, 4, 8 and 16; permissions
 * are 1 for 16, 0 for 2, and -1 for -1, 4 and 8. setSetting and computePermissionsFromSettings
 * keep both arrays in step, checkpoint and revert snapshot them, and save writes only when mDirty
 * is set.
 */
package danger.midlet;

import danger.system.Settings;

import java.util.Hashtable;

final class SecurityInfo extends FlashInfo
{
	static SecurityInfo getSecurityInfo(String prefix, String suffix, String domain)
	{
		String key = prefix + suffix;
		if (domain != null) {
			key += domain;
		}
		synchronized (sSecurityInfos) {
			SecurityInfo info = (SecurityInfo)sSecurityInfos.get(key);
			if (info == null) {
				info = new SecurityInfo(prefix, suffix, domain);
				sSecurityInfos.put(key, info);
			}
			return info;
		}
	}

	int getPermission(int inumPerm)
	{
		return mPermissions[inumPerm];
	}

	/**
	 * Changes only the derived permission; mSettings and mDirty stay as they are, so save does not
	 * store it.
	 */
	void setPermission(int inumPerm, int value)
	{
		if (value != 0 &&
			value != 1 &&
			value != -1) {
			throw new IllegalArgumentException("invalid permission value");
		}
		mPermissions[inumPerm] = value;
	}

	int getSetting(int inumPerm)
	{
		return mSettings[inumPerm];
	}

	void setSetting(int inumPerm, int value)
	{
		// An unchanged value is a no-op; an unknown one throws before anything is modified.
		if (value != mSettings[inumPerm]) {
			switch (value) {
				case -1:
				case 4:
				case 8:
					mPermissions[inumPerm] = -1;
					break;
				case 2:
					mPermissions[inumPerm] = 0;
					break;
				case 16:
					mPermissions[inumPerm] = 1;
					break;
				default:
					throw new IllegalArgumentException("invalid setting value");
			}
			mSettings[inumPerm] = (byte)value;
			mDirty = true;
		}
	}

	int getAllowedSettings(int inumPerm)
	{
		return mProtectionDomain.getAllowedSettings(inumPerm);
	}

	ProtectionDomain getProtectionDomain()
	{
		return mProtectionDomain;
	}

	Object checkpoint()
	{
		// Cloning here and again in revert keeps later edits out of the snapshot and lets it be
		// reverted to more than once.
		return new CheckpointInfo(mSettings.clone(), mPermissions.clone(), mDirty);
	}

	void revert(Object o)
	{
		CheckpointInfo c = (CheckpointInfo)o;
		// Settings and permissions are both restored.
		mSettings = c.settings.clone();
		mPermissions = c.permissions.clone();
		mDirty = c.dirty;
	}

	void restoreDefaults()
	{
		for (int i = 0; i < 53; i++) {
			setSetting(i, mProtectionDomain.getDefaultSetting(i));
		}
	}

	void save()
	{
		if (mDirty) {
			// When every setting equals its domain default the stored key is removed, so the next
			// load refills from the defaults.
			boolean areDefaults = true;
			for (int i = 0; i < 53; i++) {
				if (mSettings[i] != mProtectionDomain.getDefaultSetting(i)) {
					areDefaults = false;
					break;
				}
			}
			if (areDefaults) {
				Settings.remove(mSettingsKey);
			} else {
				Settings.setByteValue(mSettingsKey, mSettings.clone());
			}
			Settings.save();
			mDirty = false;
		}
	}

	void computePermissionsFromSettings()
	{
		mPermissions = new int[53];
		int i = 0;
		for (; i < 53; i++) {
			switch (mSettings[i]) {
				case -1:
					// A -1 stays only when getPermissionGroup gives a group; otherwise the domain
					// default replaces it and i-- reruns this index with the new value.
					if (MIDletSecurityManager.getPermissionGroup(i) == -1) {
						// reset to the domain default and evaluate this entry again
						mSettings[i] = (byte)mProtectionDomain.getDefaultSetting(i);
						i--;
						mDirty = true;
						break;
					}
					mPermissions[i] = -1;
					break;
				// Stored 0 and 1 are rewritten as 2 and 16, e.g. a stored 1 becomes setting 16
				// with permission 1, and mark the object dirty so save stores the new codes.
				case 0:
					mSettings[i] = 2;
					mPermissions[i] = 0;
					mDirty = true;
					break;
				case 1:
					mSettings[i] = 16;
					mPermissions[i] = 1;
					mDirty = true;
					break;
				case 2:
					mPermissions[i] = 0;
					break;
				case 4:
				case 8:
					mPermissions[i] = -1;
					break;
				case 16:
					mPermissions[i] = 1;
					break;
				// Unknown codes leave the permission at 0 from the fresh array.
				default:
					break;
			}
		}
		save();
	}

	private SecurityInfo(String prefix, String suffix, String domain)
	{
		super("MIDP_SECURITY", prefix, suffix);
		mProtectionDomain = ProtectionDomains.getDomain(domain);
		final byte[] settings = Settings.getByteValue(mSettingsKey);
		// A shorter stored array is copied as far as it goes and the rest filled from domain
		// defaults: with 50 stored bytes, indices 50 to 52 get defaults.
		if (settings != null && settings.length >= 53) {
			mSettings = settings.clone();
		} else {
			mSettings = new byte[53];
			int i;
			if (settings != null) {
				System.arraycopy(settings, 0, mSettings, 0, i = settings.length);
			} else {
				i = 0;
			}
			while (i < 53) {
				mSettings[i] = (byte)mProtectionDomain.getDefaultSetting(i);
				i += 1;
			}
		}
		computePermissionsFromSettings();
	}

	private static final class CheckpointInfo
	{
		byte[] settings;
		int[] permissions;
		boolean dirty;

		private CheckpointInfo(byte[] settings, int[] permissions, boolean dirty)
		{
			this.settings = settings;
			this.permissions = permissions;
			this.dirty = dirty;
		}
	}

	private byte[] mSettings;
	private int[] mPermissions;
	private final ProtectionDomain mProtectionDomain;
	private boolean mDirty;

	private static final Hashtable sSecurityInfos = new Hashtable();
}
