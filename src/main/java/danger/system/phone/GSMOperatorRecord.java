/*
 * Holds one network operator entry: long and short names, which stay settable, plus a fixed
 * numeric code and one of the MODE_ values.
 */
package danger.system.phone;

public final class GSMOperatorRecord {

	public static final int MODE_UNKNOWN = 0;
	public static final int MODE_AVAILABLE = 1;
	public static final int MODE_CURRENT = 2;
	public static final int MODE_FORBIDDEN = 3;

	public String mAlphaLong;
	public String mAlphaShort;
	public final String mNumeric;
	public final int mMode;

	GSMOperatorRecord (String longName, String shortName, String numeric, int mode) {
		mAlphaLong = longName;
		mAlphaShort = shortName;
		mNumeric = numeric;
		mMode = mode;
	}
}
