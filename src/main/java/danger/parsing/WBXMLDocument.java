/*
 * Looks up elements and attributes in the tree that WBXMLParser builds. The token search starts at
 * the parser's root element and walks depth first: it checks a node's own tag first, then recurses
 * into its element-type content parts in list order, and stops at the first match. The attribute
 * lookup scans one element's attribute list for an exact name match. Both return null when nothing
 * matches, and the token search also returns null while the root element is still null.
 */
package danger.parsing;

import java.util.List;

/**
 * Represents an entire WBXML document.
 */
public class WBXMLDocument
{
    private final WBXMLParser mParser;

    WBXMLDocument( WBXMLParser parser )
    {
        mParser = parser;
    }

    final WBXMLElement findChildElementWithToken( int token )
    {
        return findChildElementWithToken( token,
                mParser.getRootElement() );
    }

    private WBXMLElement findChildElementWithToken( int token,
            WBXMLElement element )
    {
        WBXMLElement retVal = null;

        if ( element != null )
        {
            if ( element.getTag() == token )
            {
                retVal = element;
            }
            else
            {
                if ( element.hasContent() )
                {
                    List contentParts = element.getContentParts();
                    int numContentParts = contentParts.size();

                    // The retVal check ends the scan as soon as a subtree yields a match, so the
                    // earliest match in document order wins.
                    for ( int i = 0; ( i < numContentParts ) && ( retVal == null ); i++ )
                    {
                        WBXMLContent content = (WBXMLContent)contentParts.get(i);

                        // Type 1 is element content.
                        if ( content.getType() == WBXMLContent.ELEMENT_TYPE )
                        {
                            // Recursion depth equals the nesting depth of the document.
                            retVal = findChildElementWithToken( token, content
                                    .getElement() );
                        }
                    }
                }
            }
        }

        return retVal;
    }

    static WBXMLAttribute getAttribute( String name, WBXMLElement element )
    {
        WBXMLAttribute retVal = null;

        // The check goes by the flag taken from the token bits, not by the list's size.
        if ( element.hasAttributes() )
        {
            List attributeParts = element.getAttributeParts();
            int numAttributes = attributeParts.size();

            for ( int i = 0; ( i < numAttributes ) && ( retVal == null ); i++ )
            {
                WBXMLAttribute attribute = (WBXMLAttribute)attributeParts
                        .get( i );

                // Names of unknown attribute tokens come back from the parser as "", so searching
                // for "" can match those.
                if ( attribute.getName().equals( name ) )
                {
                    retVal = attribute;
                }
            }
        }

        return retVal;
    }

}
