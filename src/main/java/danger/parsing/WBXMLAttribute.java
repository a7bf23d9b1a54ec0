package danger.parsing;

/**
* An element attribute is composed of a name that can be a token, a prefix
* token plus string extensions, or just a string extension.  The value can
* be composed of a prefix token, a string, extension tokens, and entities.
*/
final class WBXMLAttribute {

	private int mToken;
	private String mName;
	private String mPrefix;
	private String mStringValue;
	private byte[] mOpaqueValue;

	/**
	 * Token holds the attribute start token this attribute was built from.
	 */
	public void setToken(int token)
	{
		mToken = token;
	}

	public int getToken()
	{
		return mToken;
	}
	
	public void setName(String name)
	{
		mName = name;
	}
	
	public String getName()
	{
		return mName;
	}
	
	/**
	 * Also resets the string value to the prefix, so call it before addStringValue or appended
	 * parts are lost.
	 */
	public void setPrefix(String prefix)
	{
		mPrefix = prefix;
		mStringValue = mPrefix;
	}

	public String getPrefix()
	{
		return mPrefix;
	}

	/**
	 * With no prefix set first, the value starts as null and concatenation yields "null" followed
	 * by the string.
	 */
	public void addStringValue(String str)
	{
		mStringValue += str;
	}
	
	public String getStringValue()
	{
		return mStringValue;
	}
	
	/**
	 * Each call appends, so repeated opaque parts build up one array in order. The first array is
	 * kept as passed.
	 */
	public void addOpaqueValue(byte[] data)
	{
		if (mOpaqueValue == null)
			mOpaqueValue = data;
		else 
		{ //append arrays
			byte[] tmpBuffer = new byte[mOpaqueValue.length + data.length];
			System.arraycopy(mOpaqueValue, 0, tmpBuffer, 0, mOpaqueValue.length);
			System.arraycopy(data, 0, tmpBuffer, mOpaqueValue.length, data.length);
			mOpaqueValue = tmpBuffer;
		}
	}
	
	public byte[] getOpaqueValue()
	{
		return mOpaqueValue;
	}

}
