/*
 * Pairs a fixed English string with a string resource id; mTranslation caches the resource text
 * once it is looked up.
 */
package danger.internal.contacts;

class StringResourceMap
{
	public String mString;
	public String mTranslation;
	public int mResource;

	public StringResourceMap(String string, int resource)
	{
		mString = string;
		mResource = resource;
	}
}
