/*
 * Builds a TITLE line whose single value is the escaped job title.
 */
package danger.io.obex;

class TitleField extends VCardField
{
    public TitleField(String title)
        {
        mTag = kTitleTag;
        addValue(title);
        } 
}
