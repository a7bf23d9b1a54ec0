package danger.midlet;

import danger.app.AppResources;
import danger.app.Bundle;
import danger.app.ResourceDatabase;
import danger.system.Settings;

import java.util.Hashtable;

/**
 *	A container class for accessing the MIDlet's preference settings.
 */
public final class PreferenceInfo extends FlashInfo
{
	/**
	 *	Get a PreferenceInfo for the given MIDlet.
	 *
	 *	Results are cached: calling this method twice with the same
	 *	prefix and key will give you the same object.
	 *
	 *	@param midlet The MIDlet's bundle, whose resources supply the defaults
	 *	@param prefix The MIDlet's prefix, as passed to the Settings class
	 *	@param key The key appended to the prefix
	 */
	public static PreferenceInfo getPreferenceInfo(
		Bundle midlet, String prefix, String key)
	{
		// The cache key ignores the bundle, so a second call with the same prefix and key returns
		// the first bundle's defaults.
		final String cacheKey = prefix + key;
		synchronized (sPreferenceInfos) {
			PreferenceInfo info = (PreferenceInfo)sPreferenceInfos.get(cacheKey);
			if (info == null) {
				info = new PreferenceInfo(midlet, prefix, key);
				sPreferenceInfos.put(cacheKey, info);
			}
			return info;
		}
	}

	/**
	 *	Get the device name.
	 */
	public String getDeviceName()
	{
		return mDeviceName;
	}

	/**
	 *	Change the device name.
	 */
	void setDeviceName(String val)
	{
		mDeviceName = val;
	}

	/**
	 *	Get the requested width, stored in the upper 16 bits of the
	 *	packed dimensions.
	 */
	public int getWidth()
	{
		// Arithmetic shift: a width that set bit 31 reads back negative; widths should stay below
		// 32768.
		return mPackedDimensions >> 16;
	}

	/**
	 *	Change the requested width.
	 */
	void setWidth(int val)
	{
		// The value is not masked, so a negative width would overwrite the height bits.
		mPackedDimensions = (mPackedDimensions & 0x0000FFFF) | (val << 16);
	}

	/**
	 *	Get the requested height, stored in the lower 16 bits of the
	 *	packed dimensions.
	 */
	public int getHeight()
	{
		return mPackedDimensions & 0xFFFF;
	}

	/**
	 *	Change the requested height.
	 */
	void setHeight(int val)
	{
		// The value is not masked, so a height above 0xFFFF or below zero corrupts the width bits.
		// Example: width 176, height 208 packs to 0x00B000D0.
		mPackedDimensions = (mPackedDimensions & 0xFFFF0000) | val;
	}

	/**
	 *	Get the requested width and height, packed into one int.
	 */
	int getPackedDimensions()
	{
		return mPackedDimensions;
	}

	/**
	 *	Change the requested width and height, packed into one int.
	 */
	void setPackedDimensions(int val)
	{
		mPackedDimensions = val;
	}

	/**
	 *	Find out whether we've requested a 12-pad screen.
	 */
	public boolean getTwelvePad()
	{
		return mTwelvePad;
	}

	/**
	 *	Change whether we've requested a 12-pad screen.
	 */
	void setTwelvePad(boolean val)
	{
		mTwelvePad = val;
	}

	private static final String DEVICE_NAME =
		"-device";
	private static final String PACKED_DIMENSIONS =
		"-dims";

	private static final String TWELVE_PAD =
		"-12";

	private static final String DEVICE_NAME_DEF =
		Bundle.findByName("apps.midp").getResources().getString(-10062);
	private static final int PACKED_DIMENSIONS_DEF = 0;
	private static final boolean TWELVE_PAD_DEF = false;

	private final String mDeviceNameDef;
	private final int mPackedDimensionsDef;
	private final boolean mTwelvePadDef;

	private PreferenceInfo(Bundle midlet, String prefix, String key)
	{
		super("MIDP_PREFERENCES", prefix, key);

		final ResourceDatabase midp = midlet.getResources();
		String deviceName = midp.getString(AppResources.ID_MIDLET_DEVICE_NAME);
		if (deviceName == null) deviceName = DEVICE_NAME_DEF;
		int packedDimensions;
		try {
			// Resource values act as per-bundle defaults; a missing or unreadable entry falls back
			// to the constants.
			packedDimensions = midp.getInt(AppResources.ID_MIDLET_PACKED_DIMENSIONS);
		} catch (RuntimeException e) {
			packedDimensions = PACKED_DIMENSIONS_DEF;
		}
		boolean twelvePad;
		try {
			twelvePad = (midp.getInt(AppResources.ID_MIDLET_TWELVE_PAD) != 0);
		} catch (RuntimeException e) {
			twelvePad = false;
		}

		mDeviceNameDef = deviceName;
		mPackedDimensionsDef = packedDimensions;
		mTwelvePadDef = twelvePad;

		// A stored setting overrides the bundle default; nothing is stored while a value equals
		// its default.
		mDeviceName = Settings.getStringValue(mSettingsKey + DEVICE_NAME);
		if (mDeviceName == null) mDeviceName = mDeviceNameDef;
		mPackedDimensions = Settings.getIntValue(
			mSettingsKey + PACKED_DIMENSIONS, mPackedDimensionsDef);
		mTwelvePad = Settings.getBooleanValue(
			mSettingsKey + TWELVE_PAD, mTwelvePadDef);
	}

	private String mDeviceName;
	private int mPackedDimensions;
	private boolean mTwelvePad;

	private static final Hashtable sPreferenceInfos = new Hashtable();

	Object checkpoint()
	{
		return new CheckpointInfo(mDeviceName,
			mPackedDimensions,
			mTwelvePad);
	}

	void revert(Object o)
	{
		final CheckpointInfo c = (CheckpointInfo)o;
		mDeviceName = c.deviceName;
		mPackedDimensions = c.packedDimensions;
		mTwelvePad = c.twelvePad;
	}

	void restoreDefaults()
	{
		mDeviceName = mDeviceNameDef;
		mPackedDimensions = mPackedDimensionsDef;
		mTwelvePad = mTwelvePadDef;
	}

	void save()
	{
		// Values equal to the default are removed rather than stored, so a later change of the
		// bundle default takes effect.
		if (mDeviceName.equals(mDeviceNameDef)) {
			Settings.remove(mSettingsKey + DEVICE_NAME);
		} else {
			Settings.setStringValue(mSettingsKey + DEVICE_NAME, mDeviceName);
		}
		if (mPackedDimensions == mPackedDimensionsDef) {
			Settings.remove(mSettingsKey + PACKED_DIMENSIONS);
		} else {
			Settings.setIntValue(mSettingsKey + PACKED_DIMENSIONS, mPackedDimensions);
		}
		if (mTwelvePad == mTwelvePadDef) {
			Settings.remove(mSettingsKey + TWELVE_PAD);
		} else {
			Settings.setBooleanValue(mSettingsKey + TWELVE_PAD, mTwelvePad);
		}
	}

	private static final class CheckpointInfo
	{
		String deviceName;
		int packedDimensions;
		boolean twelvePad;

		private CheckpointInfo(String deviceName, int packedDimensions, boolean twelvePad)
		{
			this.deviceName = deviceName;
			this.packedDimensions = packedDimensions;
			this.twelvePad = twelvePad;
		}
	}
}
