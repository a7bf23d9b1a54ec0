package danger.parsing;

import java.io.UnsupportedEncodingException;

import danger.util.DEBUG;
import danger.util.StringUtils;

public final class WBXMLParser extends BinaryPDUParser
{
    private int mCurrentToken;

    private int mTagCodePage;

    private int mAttributeCodePage;

    /**
     * The root element of the document.
     */
    private WBXMLElement mRootElement;

    private WBXMLTagToken[] mTagTokenTable;

    private WBXMLAttributeStartToken[] mAttributeStartTokenTable;
    
    private WBXMLAttributeValueToken[] mAttributeValueTokenTable;
    
    // Document Info, from the Header
    private int mMajorVersion;

    private int mMinorVersion;

    private int mPublicIdentifier;

    private int mPublicIdentifierStringTableOffset;

    private int mCharset;

    private byte[] mStringTable;


    public WBXMLParser( byte[] buffer )
    {
        super( buffer );

        init();
    }


    public int getMajorVersion()
    {
        return mMajorVersion;
    }

    public int getMinorVersion()
    {
        return mMinorVersion;
    }

    /**
     * @return the value of the "Public Identifier", or -1 if it is
     * unknown or missing.
     */
    public int getDocumentType()
    {
        return mPublicIdentifier;
    }

    /**
     * Return the root element of the document. The root element's contents
     * will contain a nested structure of elements and their children.
     *
     * @return An element containing all the elements in the document.
     */
    public WBXMLElement getRootElement()
    {
        return mRootElement;
    }


    public void parse()
    {
        try
        {
            // Parse the header of the document: the version, the p.i., the char set, str tbl
            parseVersion();
            parsePublicIdentifier();
            parseCharset();
            parseStringTable();

            // Now we can turn on our token tables.
            updateTokenTables();

            // Done with the header. Let's get the body.
            parseBody();
        }
        catch ( Throwable t )
        {
            // Any failure is logged and swallowed, so callers see a partial result, and the root
            // element can be null.
            DEBUG.p( "WBMXMLParser.parse() caught throwable: " + t );
            DEBUG.p( "Buffer:" );
            DEBUG.p( StringUtils.bytesToHexString( mStream.getBytes() ) );
            DEBUG.p( "End Buffer --------" );
            t.printStackTrace();
        }

    }

    private void parseVersion()
    {
        int versionByte = readUInt8();

        // The high nibble is added to 1 without shifting, so a version byte of 0x13 gives major 17
        // and minor 3.
        mMajorVersion = ( versionByte & 0xf0 ) + 1;
        mMinorVersion = versionByte & 0x0f;
    }

    private void parsePublicIdentifier()
    {

        mPublicIdentifier = readUIntVar();

        // A public identifier of 0 is followed by a string table offset,
        // read here as a single byte.
        if ( mPublicIdentifier == WBXMLConstants.WBXLM_PUBLIC_ID_STRING_TABLE )
        {
            // Only one byte is read here, so an offset of 128 or more would desynchronise the rest
            // of the header.
            mPublicIdentifierStringTableOffset = readUInt8();
        }
    }

    private void parseCharset()
    {
        // Only the registered charset number is kept.
        mCharset = readUIntVar();
    }

    private void parseStringTable()
    {

        int stringTableLength = readUIntVar();

        if ( stringTableLength > 0 )
        {
            // The string table's bytes are kept for the references into it.
            mStringTable = mStream.copy( mStream.getCurrentPosition(), stringTableLength );
            mStream.advancePosition( stringTableLength );
        }
    }

    private void parseBody()
    {
        int tag;

        // At this point, we have something between 0 and n occurrences
        // of  wbxml processing instruction (PI token 67).

        tag = peekNextTag();

        while ( tag == WBXMLConstants.WBXML_TAG_PI )
        {
            parseProcessingInstruction();
            tag = peekNextTag();
        }

        // Now we have the root element:
        mRootElement = parseElement();

        // And possibly some processing instructions (0..n):
        if ( mStream.getCurrentPosition() < mStream.getLength() - 1 )
        {
            tag = peekNextTag();

            while ( tag == WBXMLConstants.WBXML_TAG_PI )
            {
                parseProcessingInstruction();
                tag = peekNextTag();
            }
        }
    }

    private void parseProcessingInstruction()
    {
        int tag = readTag();

        if ( tag != WBXMLConstants.WBXML_TAG_PI )
        {
            DEBUG.p( "WBXMLParser.parseProcessingInstruction() expected PI tag where there wasn't one!" );
        }

        // Read the "Name" of the target of the p.i. This process is the same
        // as attribute parsing, so the same code is used.
        parseAttribute();

        // Consume the END token
        readUInt8();
    }

    private WBXMLElement parseElement()
    {
        WBXMLElement element = new WBXMLElement();

        // Handle switches of code pages
        if ( peekNextTag() == WBXMLConstants.WBXML_TAG_SWITCH_PAGE )
        {
            mTagCodePage = parseSwitchPage();
        }

        int elementToken = readUInt8();

        // Low 6 bits are the tag, 0x80 flags attributes and 0x40 flags content; for example, 0xC5
        // gives tag 5 with both flags set.
        int tag = elementToken & WBXMLConstants.WBXML_TAG_MASK;
        boolean hasAttributes = ( ( elementToken & WBXMLConstants.WBXML_HAS_ATTRIBUTES_MASK ) > 0 );
        boolean hasContent = ( ( elementToken & WBXMLConstants.WBXML_HAS_CONTENT_MASK ) > 0 );

        element.setTag( tag );
        element.setHasAttributes( hasAttributes );
        element.setHasContent( hasContent );

        // The tag has already been masked to 0..63, so only the value 4 can match here.
        if ( isLiteralTag( tag ) )
        {
            // Literal tags are not pre-defined in the tag tokens, so
            // the tag name is taken from the string table.
            int tableIndex = readUInt8();

            String tagValue = getStringFromStringTable( tableIndex );
            element.setLiteralTag( tagValue );
        }

        if ( hasAttributes )
        {
            // At least one attribute is parsed before the END check, because the attribute flag
            // promises one.
            WBXMLAttribute attribute = parseAttribute();
            element.addAttribute( attribute );

            // We'll read attributes until we see the END tag (1).
            while ( peekNextTag() != WBXMLConstants.WBXML_TAG_END )
            {
                attribute = parseAttribute();
                element.addAttribute( attribute );
            }

            // Consume the END token.
            readUInt8();
        }

        if ( hasContent )
        {
            // Peek while to see what the next tag is. If it's the END tag, then
            // we have no content
            int nextTag = peekNextTag();
            // Every content part must move the stream forward, or this loop never reaches END.
            while ( nextTag != WBXMLConstants.WBXML_TAG_END )
            {
                WBXMLContent content = parseContent();
                element.addContent( content );

                // Peek again for the next tag.
                nextTag = peekNextTag();
            }

            // Consume the END token
            readUInt8();
        }

        return element;
    }

    private WBXMLContent parseContent()
    {
        WBXMLContent content = new WBXMLContent();

        // Checks run in this order on the raw token, and anything not otherwise recognised is
        // parsed as a nested element.
        int tag = peekUInt8();

        // Content types: 1 element, 2 string, 3 extension, 4 entity,
        // 5 processing instruction, 6 opaque.
        if ( isStringTag( tag ) )
        {
            String stringValue = parseString();

            content.setType( 2 );
            content.setString( stringValue );
        }
        else
        {
            if ( isExtensionTag( tag ) )
            {
                parseExtension();

                content.setType( 3 );
            }
            else
            {
                if ( isEntityTag( tag ) )
                {
                    // The entity character is not stored in the content.
                    parseEntity();

                    content.setType( 4 );
                }
                else
                {
                    if ( isProcessingInstructionTag( tag ) )
                    {
                        parseProcessingInstruction();

                        content.setType( 5 );
                    }
                    else
                    {
                        if ( isOpaqueTag( tag ) )
                        {
                            // The opaque data is not stored in the content.
                            parseOpaque();
                            content.setType( 6 );
                        }
                        else
                        {
                            WBXMLElement element = parseElement();

                            content.setType( 1 );
                            content.setElement( element );
                        }
                    }
                }
            }
        }

        return content;
    }

    private WBXMLAttribute parseAttribute()
    {
        WBXMLAttribute attribute = new WBXMLAttribute();

        parseAttributeStart( attribute );

        while ( isNextTokenAnAttributeValue() )
        {
            parseAttributeValue( attribute );
        }

        return attribute;
    }

    private void parseAttributeStart( WBXMLAttribute attribute )
    {
        // The raw byte is peeked here, not the masked tag, so attribute tokens keep their full
        // 8-bit value.
        int attributeStartToken = peekUInt8();

        // 4 is the LITERAL token.
        if ( attributeStartToken == WBXMLConstants.WBXML_TAG_LITERAL )
        {
            // Remove the literal token since we've peeked at it.
            readUInt8();

            int tableIndex = readUInt8();
            String name = getStringFromStringTable( tableIndex );

            attribute.setToken( WBXMLConstants.WBXML_TAG_LITERAL );
            attribute.setName( name );
        }
        else
        {
            // Handle switches of code pages
            if ( attributeStartToken == WBXMLConstants.WBXML_TAG_SWITCH_PAGE )
            {
                mAttributeCodePage = parseSwitchPage();
            }

            // Consume the token.
            attributeStartToken = readUInt8();

            String attributeName = getAttributeNameForToken( attributeStartToken );
            
            attribute.setToken( attributeStartToken );
            attribute.setName( attributeName );
            attribute.setPrefix( getAttributePrefixForToken( attributeStartToken ) );
        }
    }

    private void parseAttributeValue( WBXMLAttribute attribute )
    {
        int tag = peekUInt8();

        if ( isStringTag( tag ) )
        {
            String value = parseString();

            attribute.addStringValue( value );
        }
        else
        {
            // The extension token and any payload it carries are consumed.
            if ( isExtensionTag( tag ) )
            {
                // Handle switches of code pages
                if ( tag == WBXMLConstants.WBXML_TAG_SWITCH_PAGE )
                {
                    mAttributeCodePage = parseSwitchPage();
                }

                int extensionToken = readUInt8();
                if ( ( extensionToken >= WBXMLConstants.WBXML_TAG_EXT_I_0 ) && ( extensionToken <= WBXMLConstants.WBXML_TAG_EXT_I_2 ) )
                {
                    // EXT_I: inline string, terminated by 0 (or the end of the data).
                    while ( readUInt8() > 0 )
                    {
                        // Skip the inline string bytes.
                    }
                }
                else if ( ( extensionToken >= WBXMLConstants.WBXML_TAG_EXT_T_0 ) && ( extensionToken <= WBXMLConstants.WBXML_TAG_EXT_T_2 ) )
                {
                    // EXT_T: string table reference.
                    readUIntVar();
                }

                // Extension values are not stored.
            }
            else
            {
                if ( isEntityTag( tag ) )
                {
                    String entityValue = parseEntity();

                    // Entity values are just interpreted as strings.
                    attribute.addStringValue( entityValue );
                }
                else
                {
                    if ( isOpaqueTag( tag ) )
                    {
                        byte[] opaqueData = parseOpaque();

                        attribute.addOpaqueValue( opaqueData );
                    }
                    else
                    {
                        // Handle switches of code pages
                        if ( tag == WBXMLConstants.WBXML_TAG_SWITCH_PAGE )
                        {
                            mAttributeCodePage = parseSwitchPage();
                        }

                        // The value token byte is read only after any page switch has been
                        // consumed.
                        String attributeValue = getAttributeValueForToken( readUInt8() );
                        
                        attribute.addStringValue( attributeValue );
                    }
                }
            }
        }
    }

    private String parseString()
    {
        int tag = readUInt8();
        String string = "";

        // 3 is STR_I (inline string), 131 is STR_T (string table reference).
        if ( tag == WBXMLConstants.WBXML_TAG_STR_I )
        {
            // Read bytes until we hit the string-terminator byte (0).
            StringBuilder stringValue = new StringBuilder();

            int start = mStream.getCurrentPosition();
            int byteValue = readUInt8();
            while ( byteValue != 0 )
            {
                // Each byte becomes one char here; UTF-8 documents are decoded below.
                stringValue.append( (char)byteValue );

                byteValue = readUInt8();
            }

            string = stringValue.toString();

            // 106 is the registered charset number for UTF-8.
            if ( mCharset == 106 )
            {
                try
                {
                    string = new String( mStream.copy( start, mStream.getCurrentPosition() - 1 - start ), "UTF-8" );
                }
                catch ( UnsupportedEncodingException e )
                {
                    // Keep the byte-per-char string.
                }
            }
        }
        else
        {
            // Any other tag yields the empty string after consuming only the tag byte.
            if ( tag == WBXMLConstants.WBXML_TAG_STR_T )
            {
                // Read the UIntVar for the string-table index.
                int index = readUIntVar();

                string = getStringFromStringTable( index );
            }
        }

        return string;
    }

    private int parseSwitchPage()
    {
        int tag = readTag();

        if ( tag != WBXMLConstants.WBXML_TAG_SWITCH_PAGE )
        {
            DEBUG.p( "WBXMLParser.parseSwitch() expected SWITCH_PAGE tag where there wasn't one!" );
        }

        // Returns the new code page.
        return readUInt8();
    }

    private static void parseExtension()
    {
        // Extension tokens are not interpreted.
    }

    private String parseEntity()
    {
        // We don't care about *what* the tag was. It's not used as part of
        // a conditional below.
        readTag();

        int unicodeCode = readUIntVar();
        // The value is narrowed to a single char, so code points above 0xFFFF lose their high
        // bits.
        char[] entityCharacter =
        { (char)unicodeCode };

        return new String( entityCharacter );
    }

    private byte[] parseOpaque()
    {
        // The tag type is ignored; other methods tell an opaque tag apart.
        readTag();

        int length = readUIntVar();

        // Checking the length against the bytes remaining stops a bad length from allocating a
        // huge array or reading past the end.
        int remaining = mStream.getLength() - mStream.getCurrentPosition();
        if ( ( length < 0 ) || ( length > remaining ) )
        {
            throw new IndexOutOfBoundsException( "Opaque length " + length
                    + " exceeds remaining buffer size " + remaining );
        }

        byte[] data = new byte[length];
        for ( int i = 0; i < length; i++ )
        {
            data[i] = (byte)readUInt8();
        }

        return data;
    }

    /**
     * A token that is not in the table gives "". The table is null unless the document type was 5
     * or 6.
     */
    private String getAttributeNameForToken( int token )
    {
        String attributeName = "";
        
        for ( WBXMLAttributeStartToken attributeToken : mAttributeStartTokenTable )
        {
            if ( attributeToken.getToken() == token )
            {
                attributeName = attributeToken.getName();
                break;
            }
        }
        
        return attributeName;
    }
    
    private String getAttributePrefixForToken( int token )
    {
        String attributePrefix = "";
        
        for ( WBXMLAttributeStartToken attributeToken : mAttributeStartTokenTable )
        {
            if ( attributeToken.getToken() == token )
            {
                attributePrefix = attributeToken.getPrefix();
                break;
            }
        }
        
        return attributePrefix;
    }
    
    private String getAttributeValueForToken( int token )
    {
        String attributeValue = "";
        
        for ( WBXMLAttributeValueToken attributeToken : mAttributeValueTokenTable )
        {
            if ( attributeToken.getToken() == token )
            {
                attributeValue = attributeToken.getValue();
                break;
            }
        }
        
        return attributeValue;
    }
    
    
    // The NUL-terminated string at the given offset of the string table, one char a byte as STR_I.
    private String getStringFromStringTable( int index )
    {
        StringBuilder tableString = new StringBuilder();
        for ( int i = index; mStringTable[i] != 0; i++ )
        {
            tableString.append( (char)( mStringTable[i] & 0xff ) );
        }

        return tableString.toString();
    }

    private static boolean isLiteralTag( int tag )
    {
        return ( tag == WBXMLConstants.WBXML_TAG_LITERAL )
                || ( tag == WBXMLConstants.WBXML_TAG_LITERAL_A )
                || ( tag == WBXMLConstants.WBXML_TAG_LITERAL_AC )
                || ( tag == WBXMLConstants.WBXML_TAG_LITERAL_C );
    }

    private static boolean isStringTag( int tag )
    {
        return ( tag == WBXMLConstants.WBXML_TAG_STR_I )
                || ( tag == WBXMLConstants.WBXML_TAG_STR_T );
    }

    private static boolean isOpaqueTag( int tag )
    {
        return ( tag == WBXMLConstants.WBXML_TAG_OPAQUE );
    }

    private boolean isExtensionTag( int tag )
    {
        if ( tag == WBXMLConstants.WBXML_TAG_SWITCH_PAGE )
        {
            // Offset into peeking space since this guy goes
            // into the buffer with his page number.
            tag = peekUInt8( mStream.getCurrentPosition() + 1 );
        }

        return ( ( tag == WBXMLConstants.WBXML_TAG_EXT_I_0 )
                || ( tag == WBXMLConstants.WBXML_TAG_EXT_I_1 )
                || ( tag == WBXMLConstants.WBXML_TAG_EXT_I_2 )
                || ( tag == WBXMLConstants.WBXML_TAG_EXT_T_0 )
                || ( tag == WBXMLConstants.WBXML_TAG_EXT_T_1 )
                || ( tag == WBXMLConstants.WBXML_TAG_EXT_T_2 )
                || ( tag == WBXMLConstants.WBXML_TAG_EXT_0 )
                || ( tag == WBXMLConstants.WBXML_TAG_EXT_1 ) || ( tag == WBXMLConstants.WBXML_TAG_EXT_2 ) );
    }

    private static boolean isProcessingInstructionTag( int tag )
    {
        return ( tag == WBXMLConstants.WBXML_TAG_PI );
    }

    private static boolean isEntityTag( int tag )
    {
        return ( tag == WBXMLConstants.WBXML_TAG_ENTITY );
    }

    private boolean isNextTokenAnAttributeValue()
    {
        int tag = peekUInt8();
        boolean retVal = false;

        // Attribute value tokens start at 128.
        if ( ( isStringTag( tag ) )
                || ( isExtensionTag( tag ) )
                || ( isEntityTag( tag ) )
                || ( isOpaqueTag( tag ) )
                || ( tag >= 128 ) )
        {
            retVal = true;
        }
        else
        {
            if ( tag == WBXMLConstants.WBXML_TAG_SWITCH_PAGE )
            {
                tag = peekUInt8( mStream.getCurrentPosition() + 1 );
                if ( tag >= 128 )
                {
                    retVal = true;
                }
            }
        }

        return retVal;
    }

    /**
     * This function checks the public identifier field of a document,
     * (which must already be parsed and present in this parser), and
     * then initializes the various token tables to that document type.
     */
    private void updateTokenTables()
    {
        // Tables are chosen only by public identifier; other types leave them null.
        switch ( mPublicIdentifier )
        {
            // Service Indication 1.0
            case WBXMLConstants.WBXLM_PUBLIC_ID_SERVICE_INDICATION_10:
                mTagTokenTable = WBXMLConstants.SERVICE_INDICATION_10_TAG_TOKENS;
                mAttributeStartTokenTable = WBXMLConstants.SERVICE_INDICATION_10_ATTRIBUTE_START_TOKENS;
                mAttributeValueTokenTable = WBXMLConstants.SERVICE_INDICATION_10_ATTRIBUTE_VALUE_TOKENS;
                break;

            // Service Loading 1.0
            case WBXMLConstants.WBXLM_PUBLIC_ID_SERVICE_LOADING_10:
                mTagTokenTable = WBXMLConstants.SERVICE_LOADING_10_TAG_TOKENS;
                mAttributeStartTokenTable = WBXMLConstants.SERVICE_LOADING_10_ATTRIBUTE_START_TOKENS;
                mAttributeValueTokenTable = WBXMLConstants.SERVICE_LOADING_10_ATTRIBUTE_VALUE_TOKENS;
                break;

            default:
                break;
        }
    }

    // Reads the next byte as a tag. Mask off
    // the bits that aren't about the tag.
    private int readTag()
    {
        int token = readUInt8();

        return token & WBXMLConstants.WBXML_TAG_MASK;
    }

    // Peeks at the next byte and returns it as a tag.
    // again, just the value of the token.
    private int peekNextTag()
    {
        int nextToken = peekUInt8();

        return nextToken & WBXMLConstants.WBXML_TAG_MASK;
    }

    private void init()
    {
        // The constructor sets these sentinel values; parse() must be called to fill them in.
        mCurrentToken = 0;

        // A value of zero means that we haven't switched out
        // to any code pages - we'll have the default set.
        mTagCodePage = 0;
        mAttributeCodePage = 0;

        mMajorVersion = -1;
        mMinorVersion = -1;
        mPublicIdentifier = -1;
        mPublicIdentifierStringTableOffset = 0;
        mCharset = -1;
    }
}
