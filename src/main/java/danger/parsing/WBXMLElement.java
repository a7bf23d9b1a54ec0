/*
 * Mutable tree node that WBXMLParser fills while reading one element token: the masked tag number,
 * a string-table name for literal tags, the attribute and content flags from the token's high
 * bits, and the parsed attributes and content parts in document order. The getters return the
 * internal lists themselves, not copies, so a change made through them alters the element.
 */
package danger.parsing;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a WBXML Element.
 */
public final class WBXMLElement
{
    /**
     * Stays -1 until the parser stores the token with its flag bits masked off.
     */
    private int mTag = -1;

    /**
     * Set only for literal tags; other elements keep "".
     */
    private String mLiteralTag = "";

    private int mCodePage = 0;

    /**
     * This can be true while the content list is empty, when END follows the token straight away.
     */
    private boolean mHasContent = false;

    private boolean mHasAttributes = false;

    private final List<WBXMLContent> mContentParts = new ArrayList<WBXMLContent>();

    private final List<WBXMLAttribute> mAttributeParts = new ArrayList<WBXMLAttribute>();


    public int getTag()
    {
        return mTag;
    }

    public void setTag( int tag )
    {
        mTag = tag;
    }

    public String getLiteralTag()
    {
        return mLiteralTag;
    }

    public void setLiteralTag( String literalTag )
    {
        mLiteralTag = literalTag;
    }

    public int getCodePage()
    {
        return mCodePage;
    }

    public void setCodePage( int codePage )
    {
        mCodePage = codePage;
    }


    public boolean hasContent()
    {
        return mHasContent;
    }

    public void setHasContent( boolean hasContent )
    {
        mHasContent = hasContent;
    }

    public boolean hasAttributes()
    {
        return mHasAttributes;
    }

    public void setHasAttributes( boolean hasAttributes )
    {
        mHasAttributes = hasAttributes;
    }

    public void addContent( WBXMLContent contentPart )
    {
        mContentParts.add( contentPart );
    }

    public List<WBXMLContent> getContentParts()
    {
        return mContentParts;
    }

    public void addAttribute( WBXMLAttribute attribute )
    {
        mAttributeParts.add( attribute );
    }

    public List<WBXMLAttribute> getAttributeParts()
    {
        return mAttributeParts;
    }

}
