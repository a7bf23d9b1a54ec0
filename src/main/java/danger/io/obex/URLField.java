/*
 * Builds a URL line with the labels as a type parameter and the escaped address as its value.
 */
package danger.io.obex;

class URLField extends VCardField
{
    public URLField(String url, String types)
        {
        mTag = kURLTag;
        addParam("type", types);
        addValue(url);
        }
}
