/*
 * Decodes a binary WSP push PDU, given as a string or a parser stream, into header values held in
 * fields. After construction, parse() reads an optional transaction byte (connectionless data
 * only), then the PDU type. For push or confirmed-push types it reads the headers length, the
 * header content type and then each header until that length runs out, sending each well-known
 * field code to one small reader per field. Every reader moves the shared inherited mStream
 * cursor, so each must consume exactly its own value for the next header to start in the right
 * place. getDataAsByteArray depends on mHeadersLength, so its size is meaningful only after
 * parse().
 */
package danger.parsing;

import danger.internal.Date;
import danger.util.DEBUG;

/**
 * A binary PDU parser for WSP data.
 */
public final class WSPBinaryPDUParser extends BinaryPDUParser {

    // Data members == == == == == == == == == == == == == == == == == == ==

    private boolean mIsConnectionlessData;

    /**
     * Set only for connectionless data; otherwise it stays at the -1 given by init().
     */
    private int mTransactionIdentifer;
    /**
     * Stays -1 until parse() reads the PDU type byte; only the push and confirmed-push values lead
     * to header parsing.
     */
    private int mPDUTypeIdentifer;
    /**
     * Decoded uintvar that bounds the header area, content type included; it is 0 until parse()
     * reads it.
     */
    private int mHeadersLength;
    /**
     * Content type that sits before the header fields, kept apart from mContentTypeValue, which
     * comes from a Content-Type header inside them.
     */
    private String mHeaderContentType;
    /**
     * Set only from a text application header named Encoding-Version in any letter case; the
     * well-known Encoding-Version field is consumed but not stored here.
     */
    private String mEncodingVersion;

    /**
     * Age, allow and content length use -1 to mean not seen (see init()); a repeated header
     * overwrites the earlier value.
     */
    private int mAgeValue;
    private int mAllowValue;
    private int mContentLengthValue;
    private String mContentLocationValue;

    private String mContentTypeValue;
    /**
     * Each date header holds the long-integer seconds count from the PDU, wrapped in
     * danger.internal.Date.
     */
    private Date mDateValue;
    private String mEtagValue;
    private Date mExpiresValue;
    private String mFromValue;

    private String mHostValue;
    private Date mIfModifiedSinceValue;
    private String mIfMatchValue;
    private String mIfNoneMatchValue;
    private String mIfRangeValue;
    private Date mIfUnmodifiedSinceValue;
    private Date mLastModifiedValue;
    private String mLocationValue;

    private int mMaxForwardsValue;
    private String mRefererValue;
    private String mServerValue;
    private String mUpgradeValue;
    private String mUserAgentValue;
    private String mViaValue;

    /**
     * Only an application id sent as a short integer is stored; a text id leaves -1.
     */
    private int mXWapApplicationIDValue;
    private String mXWapContentURIValue;
    private String mXWapInitiatorURIValue;
    private int mBearerIndicationValue;
    private int mPushFlagValue;
    private String mProfileValue;
    private Date mXWapTodValue;
    private String mContentIDValue;
    private int mWapSecurityValue;

    /**
     * Holds either a name from WSP_CONTENT_DISPOSITIONS or the text value found in the PDU.
     */
    private String mContentDispositionValue;

    // Constructors == == == == == == == == == == == == == == == == == == ==

    public WSPBinaryPDUParser( final String wspBinaryPduData, final boolean isConnectionlessData ) {
        super ( wspBinaryPduData );
        init( isConnectionlessData );
    }

    public WSPBinaryPDUParser( final ParserInputStream stream, final boolean isConnectionlessData ) {
        super( stream );
        init( isConnectionlessData );
    }

    /**
     * Shared by both constructors; int fields listed here get -1 as a not-seen marker, while the
     * others start at Java defaults of 0 or null.
     */
    private void init( final boolean isConnectionlessData ) {
        mIsConnectionlessData = isConnectionlessData;

        mTransactionIdentifer = -1;
        mPDUTypeIdentifer = -1 ;

        mAgeValue = -1;
        mAllowValue = -1;
        mContentLengthValue = -1;

        mXWapApplicationIDValue = -1;
        mBearerIndicationValue = -1;
        mPushFlagValue = -1;
    }

    // Public == == == == == == == == == == == == == == == == == == == == ==

    public String getHeaderContentType() {
        return mHeaderContentType;
    }

    public String getContentLocationValue() {
        return mContentLocationValue;
    }

    public String getContentIDValue() {
        return mContentIDValue;
    }

    public String getContentDispositionValue() {
        return mContentDispositionValue;
    }

    /**
     * Counts the bytes of the PDU up to the end of its headers and returns mStream.copy of that
     * many. Example: connectionless data with mHeadersLength 200 gives 202, plus 1 because 200
     * needs a second uintvar byte (200 >> 7 is 1), plus 1 for the tid, so 204.
     */
    public byte[] getDataAsByteArray() {
        // We need to account for the fact that there is a 2-byte PUSH header
        // (ContentType, Tid-Type-Byte)
        int n = mHeadersLength + 2;

        // the headers length is a uintvar and may span more than one byte.
        for ( int v = mHeadersLength >> 7; v > 0; v >>= 7 ) {
            // Each further 7 bits of the length add one uintvar byte: 127 adds none, 128 adds one,
            // 16384 adds two.
            n++;
        }

        // if this is connectionless, we need to account for the enclosing
        // 1 byte tid value.
        if ( mIsConnectionlessData ) {
            n++;
        }

        return mStream.copy( n );
    }

    /**
     * The transaction byte, present only for connectionless data, must be read before the PDU type
     * byte. Any Exception is caught and logged with a dump of the stream bytes and a stack trace,
     * so the caller gets no error signal and fields already set keep their values.
     */
    public void parse() {
        try {
            if ( mIsConnectionlessData ) {
                parseTransactionIdentifier();
            }

            parsePDUTypeIdentifier();

            switch ( mPDUTypeIdentifer ) {
                case WSPParserConstants.WSP_PDU_TYPE_PUSH:
                case WSPParserConstants.WSP_PDU_TYPE_CONFIRMED_PUSH:
                    parseAsPushData();
                    break;

                // Other PDU types are only logged; no headers are read and every value keeps its
                // initial state.
                default:
                    DEBUG.p("WSPBinaryPDUParser.parse() was given an unsupported WSP PDU type: " + mPDUTypeIdentifer );
            }
        }
        catch ( Exception e ) {
            DEBUG.p("WSPBinaryPDUParser.parse() caught exception = " + e);
            debugDumpStreamBytes();
            e.printStackTrace();
        }
    }

    // Private == == == == == == == == == == == == == == == == == == == ==

    private void parseAsPushData() {
        // The header area is measured from just after the headers-length uintvar, so it includes
        // the content type. currentPosition minus bytesParsed equals startPosition, making
        // maxPosition startPosition + mHeadersLength. Example: start 3, a one-byte content type
        // and length 10 give 4 - 1 + 10 = 13.
        parseHeadersLength();
        int startPosition = mStream.getCurrentPosition();
        parseHeaderContentType();
        int bytesParsed = mStream.getCurrentPosition() - startPosition;
        int currentPosition = mStream.getCurrentPosition();
        int remainder = bytesParsed;

        int maxPosition = currentPosition - remainder + mHeadersLength;
        parseHeaders( maxPosition );
    }

    /**
     * Reads headers until the stream position reaches maxPositionParam, an absolute position, or a
     * peek returns -1. The first byte picks the kind: 0x20 to 0x7f starts a text name and value
     * pair, 0x80 to 0xff a well-known field code, and anything below 0x20 is dropped one byte at a
     * time.
     */
    public void parseHeaders( final int maxPositionParam ) {
        while ( mStream.getCurrentPosition() < maxPositionParam && peekUInt8() != -1 ) {
            int value = peekUInt8();

            // Parse an application header (text)
            if ( value >= 0x20 && value <= 0x7f ) {
                parseApplicationHeader();
            }

            // If not a text application header, then try for a 'well-known' one,
            // which are numeric.
            else if ( ( value >= 0x80 &&
                        value <= 0xff ) ) {
                // a 'well-known-field'
                int fieldCode = readShortInteger();

                // The case labels run from 0x00 to 0x47, so the short-integer read turns the
                // high-bit byte into that code, for example 0x85 into the Age code 0x05.
                switch ( fieldCode ) {
                    case WSPParserConstants.WSP_FIELD_AGE:
                        parseAgeField();
                        break;

                    case WSPParserConstants.WSP_FIELD_ALLOW:
                        parseAllowField();
                        break;

                    // The deprecated and the current Content-Disposition codes share one reader.
                    case WSPParserConstants.WSP_FIELD_CONTENT_DISPOSITION_DEPRECATED:
                    case WSPParserConstants.WSP_FIELD_CONTENT_DISPOSITION:
                        parseContentDisposition();
                        break;

                    case WSPParserConstants.WSP_FIELD_CONTENT_ID:
                        parseContentIDField();
                        break;

                    case WSPParserConstants.WSP_FIELD_CONTENT_LENGTH:
                        parseContentLengthField();
                        break;

                    case WSPParserConstants.WSP_FIELD_CONTENT_LOCATION:
                        parseContentLocationField();
                        break;

                    case WSPParserConstants.WSP_FIELD_CONTENT_TYPE:
                        parseContentTypeField();
                        break;

                    case WSPParserConstants.WSP_FIELD_DATE:
                        parseDateField();
                        break;

                    case WSPParserConstants.WSP_FIELD_ETAG:
                        parseEtagField();
                        break;

                    case WSPParserConstants.WSP_FIELD_EXPIRES:
                        parseExpiresField();
                        break;

                    case WSPParserConstants.WSP_FIELD_FROM:
                        parseFromField();
                        break;

                    case WSPParserConstants.WSP_FIELD_HOST:
                        parseHostField();
                        break;

                    case WSPParserConstants.WSP_FIELD_IF_MATCH:
                        parseIfMatchField();
                        break;

                    case WSPParserConstants.WSP_FIELD_IF_MODIFIED_SINCE:
                        parseIfModifiedSinceField();
                        break;

                    case WSPParserConstants.WSP_FIELD_IF_NONE_MATCH:
                        parseIfNoneMatchField();
                        break;

                    case WSPParserConstants.WSP_FIELD_IF_RANGE:
                        parseIfRangeField();
                        break;

                    case WSPParserConstants.WSP_FIELD_IF_UNMODIFIED_SINCE:
                        parseIfUnmodifiedSinceField();
                        break;

                    case WSPParserConstants.WSP_FIELD_LOCATION:
                        parseLocationField();
                        break;

                    case WSPParserConstants.WSP_FIELD_LAST_MODIFIED:
                        parseLastModifiedField();
                        break;

                    case WSPParserConstants.WSP_FIELD_MAX_FORWARDS:
                        parseMaxForwardsField();
                        break;

                    case WSPParserConstants.WSP_FIELD_REFERER:
                        parseRefererField();
                        break;

                    case WSPParserConstants.WSP_FIELD_SERVER:
                        parseServerField();
                        break;

                    case WSPParserConstants.WSP_FIELD_UPGRADE:
                        parseUpgradeField();
                        break;

                    case WSPParserConstants.WSP_FIELD_USER_AGENT:
                        parseUserAgentField();
                        break;

                    case WSPParserConstants.WSP_FIELD_VIA:
                        parseViaField();
                        break;

                    case WSPParserConstants.WSP_FIELD_X_WAP_APPLICATION_ID:
                        parseXWapApplicationIDField();
                        break;

                    case WSPParserConstants.WSP_FIELD_X_WAP_CONTENT_URI:
                        parseXWapContentURIField();
                        break;

                    case WSPParserConstants.WSP_FIELD_X_WAP_INITIATOR_URI:
                        parseXWapInitiatorURIField();
                        break;

                    case WSPParserConstants.WSP_FIELD_X_WAP_SECURITY:
                        parseWapSecurityField();
                        break;

                    case WSPParserConstants.WSP_FIELD_X_WAP_TOD:
                        parseXWapTodField();
                        break;

                    case WSPParserConstants.WSP_FIELD_BEARER_INDICATION:
                        parseBearerIndicationField();
                        break;

                    case WSPParserConstants.WSP_FIELD_PUSH_FLAG:
                        parsePushFlagField();
                        break;

                    case WSPParserConstants.WSP_FIELD_PROFILE:
                        parseProfileField();
                        break;

                    case WSPParserConstants.WSP_FIELD_ENCODING_VERSION:
                        parseEncodingVersionField();
                        break;

                    default:
                        // Unrecognised codes are logged, and parseUnknownField then skips their
                        // values so the loop can go on with the next header.
                        DEBUG.p("WSPBinaryPDUParser.parseHeaders got unsupported or unknown 'well-known-field': " + fieldCode);
                        debugDumpStreamBytes();

                        parseUnknownField();
                        break;
                }
            }
            else {
                readUInt8();
            }
        }
    }

    private void parseTransactionIdentifier() {
        mTransactionIdentifer = readUInt8();
    }

    private void parsePDUTypeIdentifier() {
        mPDUTypeIdentifer = readUInt8();
    }

    private void parseHeadersLength() {
        mHeadersLength = readUIntVar();
    }

    private void parseHeaderContentType() {
        mHeaderContentType = readContentType();
    }

    /**
     * Both name and value are read to keep the cursor aligned, but only Encoding-Version, compared
     * ignoring case, is kept.
     */
    private void parseApplicationHeader() {
        String headerName = readTextString();
        String headerValue = readTextString();

        if ( headerName.compareToIgnoreCase( "Encoding-Version" ) == 0 ) {
            mEncodingVersion = headerValue;
        }
    }

    private void parseAgeField() {
        mAgeValue = readIntegerValue();
    }

    private void parseAllowField() {
        mAllowValue = readShortInteger();
    }

    private void parseContentLengthField() {
        mContentLengthValue = readIntegerValue();
    }

    private void parseContentLocationField() {
        mContentLocationValue = readTextString();
    }

    private void parseContentTypeField() {
        mContentTypeValue = readContentType();
    }

    /**
     * Expires, If-Modified-Since, If-Unmodified-Since, Last-Modified and X-Wap-Tod are read the
     * same way: a long integer passed to Date unchanged.
     */
    private void parseDateField() {
        int seconds = readLongInteger();
        mDateValue = new Date( seconds );
    }

    private void parseEncodingVersionField() {
        // The version value is consumed but not stored.
        int b = peekUInt8();
        // A high-bit first byte means a short integer; anything else is read as a text string, so
        // the cursor moves past the value in both cases.
        if ( b >= ( 0x80 ) ) {
            readShortInteger();
        } else {
            readTextString();
        }

        DEBUG.p("*** WSPBinaryPDUParser.parseEncodingVersion() - incomplete");
    }

    private void parseEtagField() {
        mEtagValue = readTextString();
    }

    private void parseExpiresField() {
        int seconds = readLongInteger();
        mExpiresValue = new Date( seconds );
    }

    private void parseFromField() {
        mFromValue = readTextString();
    }

    private void parseHostField() {
        mHostValue = readTextString();
    }

    private void parseIfModifiedSinceField() {
        int seconds = readLongInteger();
        mIfModifiedSinceValue = new Date( seconds );
    }

    private void parseIfMatchField() {
        mIfMatchValue = readTextString();
    }

    private void parseIfNoneMatchField() {
        mIfNoneMatchValue = readTextString();
    }

    private void parseIfRangeField() {
        mIfRangeValue = readTextString();
    }

    private void parseIfUnmodifiedSinceField() {
        int seconds = readLongInteger();
        mIfUnmodifiedSinceValue = new Date( seconds );
    }

    private void parseLastModifiedField() {
        int seconds = readLongInteger();
        mLastModifiedValue = new Date( seconds );
    }

    private void parseLocationField() {
        mLocationValue = readTextString();
    }

    private void parseMaxForwardsField() {
        mMaxForwardsValue = readIntegerValue();
    }

    private void parseRefererField() {
        mRefererValue = readTextString();
    }

    private void parseServerField() {
        mServerValue = readTextString();
    }

    private void parseUpgradeField() {
        mUpgradeValue = readTextString();
    }

    private void parseUserAgentField() {
        mUserAgentValue = readTextString();
    }

    private void parseViaField() {
        mViaValue = readTextString();
    }

    /**
     * startPos is taken before the value length, so bytesReadSoFar counts the length prefix as
     * well as the disposition token. Example: a one-byte length of 5 and the token 0x81 give
     * bytesReadSoFar 2, parametersLength 3, and readParameters gets an end 3 bytes past the token.
     */
    private void parseContentDisposition() {
        int startPos = mStream.getCurrentPosition();
        int length = readValueLength();
        int b = peekUInt8();

        // Assume that this is in fact a short int
        if ( b == 0x80 || b == 0x81 || b == 0x82 ) {
            // Bytes 0x80 to 0x82 index WSP_CONTENT_DISPOSITIONS as 0 to 2, so 0x81 gives
            // Attachment; any other byte, including other high-bit values, is read as text.
            int val = readUInt8();
            mContentDispositionValue = WSPParserConstants.WSP_CONTENT_DISPOSITIONS[ val - 0x80 ];
        }
        else {
            mContentDispositionValue = readTextString();
        }

        // let's try and skip past its parameters.
        int bytesReadSoFar = mStream.getCurrentPosition() - startPos;
        int parametersLength = length - bytesReadSoFar;
        int end = mStream.getCurrentPosition() + parametersLength;
        readParameters( end );
    }

    private void parseXWapApplicationIDField() {
        int b = peekUInt8();
        if ( b >= 0x80 ) {
            mXWapApplicationIDValue = readShortInteger();
        }
        else {
            // Text application ids are skipped.
            readTextString();
        }
    }

    private void parseXWapContentURIField() {
        mXWapContentURIValue = readTextString();
    }

    private void parseXWapInitiatorURIField() {
        mXWapInitiatorURIValue = readTextString();
    }

    private void parseBearerIndicationField() {
        mBearerIndicationValue = readIntegerValue();
    }

    private void parsePushFlagField() {
        mPushFlagValue = readShortInteger();
    }

    private void parseProfileField() {
        mProfileValue = readTextString();
    }

    private void parseXWapTodField() {
        int seconds = readLongInteger();
        mXWapTodValue = new Date( seconds );
    }

    private void parseContentIDField() {
        // Read as a quoted string, unlike the other text-valued fields.
        mContentIDValue = readQuotedString();
    }

    private void parseWapSecurityField() {
        // Stores the raw byte without short-integer decoding.
        mWapSecurityValue = readUInt8();
    }

    /**
     * Called if the current byte stream data doesn't represent some
     * existing header field (eg, because we're getting deprecated PDU
     * data)
     */
    private void parseUnknownField() {
        // Get the field length
        mStream.mark( Integer.MAX_VALUE );
        // The mark just set lets the text branch rewind to this byte so readTextString sees the
        // whole string.
        int firstByte = readUInt8();

        // Then see if we have a short-length value type
        if ( firstByte <= 30 ) {
            mStream.advancePosition( firstByte );
        }
        // If it's a long-length value type, read it
        else if ( firstByte == 31 ) {
            int lengthValue = readUIntVar();
            mStream.advancePosition( lengthValue );
        }
        // If it's text data, read it
        else if ( firstByte >= 0x20 &&
                  firstByte <= 0x7f ) {
            // backup and read it (might be null, etc. - readTextString()
            // determines all this)
            mStream.reset();
            readTextString();
        }
    }
}
