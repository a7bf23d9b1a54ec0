/*
 * Collects the WSP numeric code assignments that the parser compares against: PDU type bytes,
 * well-known parameter codes, well-known header field codes and the names for short-integer
 * content dispositions. WSPBinaryPDUParser refers to these by name, matching the PDU type byte
 * directly and the field and disposition codes after short-integer decoding. Only part of the set
 * is acted on there. parse() handles the two push types, and parseHeaders() has readers for a
 * subset of field codes, sending the rest to its unknown-field skip.
 */
package danger.parsing;

public interface WSPParserConstants extends BinaryPDUParserConstants {

    // WSP PDU type assignments
    public static final int WSP_PDU_TYPE_CONNECT=0x01;

    public static final int WSP_PDU_TYPE_CONNECT_REPLY=0x02;

    public static final int WSP_PDU_TYPE_REDIRECT=0x03;

    public static final int WSP_PDU_TYPE_REPLY=0x04;

    public static final int WSP_PDU_TYPE_DISCONNECT=0x05;

    /**
     * PUSH and CONFIRMED_PUSH are the only PDU types parse() acts on; any other type is logged and
     * its headers are left unread.
     */
    public static final int WSP_PDU_TYPE_PUSH=0x06;

    public static final int WSP_PDU_TYPE_CONFIRMED_PUSH=0x07;

    public static final int WSP_PDU_TYPE_SUSPEND=0x08;

    public static final int WSP_PDU_TYPE_RESUME=0x09;

    public static final int WSP_PDU_TYPE_GET=0x40;

    public static final int WSP_PDU_TYPE_OPTIONS=0x41;

    public static final int WSP_PDU_TYPE_HEAD=0x42;

    public static final int WSP_PDU_TYPE_DELETE=0x43;

    public static final int WSP_PDU_TYPE_TRACE=0x44;

    public static final int WSP_PDU_TYPE_POST=0x60;

    public static final int WSP_PDU_TYPE_PUT=0x61;

    public static final int WSP_PDU_TYPE_DATA_FRAGMENT_PDU=0x80;

    // Well-known parameters.
    // These are "assigments for parameters that use short integer encodings".
    public static final int WSP_PARAMETER_Q = 0x00;
    /**
     * None of the parameter codes is referenced by WSPBinaryPDUParser, where Content-Disposition
     * parameters go to readParameters as a byte span. Code 0x04 has no constant, so the list jumps
     * from TYPE at 0x03 to NAME at 0x05.
     */
    public static final int WSP_PARAMETER_CHARSET = 0x01;
    public static final int WSP_PARAMETER_LEVEL = 0x02;
    public static final int WSP_PARAMETER_TYPE = 0x03;
    public static final int WSP_PARAMETER_NAME = 0x05;
    public static final int WSP_PARAMETER_FILENAME = 0x06;
    public static final int WSP_PARAMETER_DIFFERENCES = 0x07;
    public static final int WSP_PARAMETER_PADDING = 0x08;
    public static final int WSP_PARAMETER_TYPE_1_2 = 0x09;
    public static final int WSP_PARAMETER_START = 0x0a;
    public static final int WSP_PARAMETER_START_INFO = 0x0b;
    public static final int WSP_PARAMETER_COMMENT = 0x0c;
    public static final int WSP_PARAMETER_DOMAIN = 0x0d;
    public static final int WSP_PARAMETER_MAX_AGE = 0x0e;
    public static final int WSP_PARAMETER_PATH = 0x0f;
    public static final int WSP_PARAMETER_SECURE = 0x10;
    public static final int WSP_PARAMETER_SEC = 0x11;
    public static final int WSP_PARAMETER_MAC = 0x12;
    public static final int WSP_PARAMETER_CREATION_DATE = 0x13;
    public static final int WSP_PARAMETER_MODIFICATION_DATE = 0x14;
    public static final int WSP_PARAMETER_READ_DATE = 0x15;
    public static final int WSP_PARAMETER_SIZE = 0x16;
    /**
     * Codes 0x17 to 0x1d give a second set of codes for name, filename, start, start-info,
     * comment, domain and path, separate from the earlier codes with the same names.
     */
    public static final int WSP_PARAMETER_NAME_1_4 = 0x17;
    public static final int WSP_PARAMETER_FILENAME_1_4 = 0x18;
    public static final int WSP_PARAMETER_START_1_4 = 0x19;
    public static final int WSP_PARAMETER_START_INFO_1_4 = 0x1a;
    public static final int WSP_PARAMETER_COMMENT_1_4 = 0x1b;
    public static final int WSP_PARAMETER_DOMAIN_1_4 = 0x1c;
    public static final int WSP_PARAMETER_PATH_1_4 = 0x1d;

    // Well-known header field names.
    // These are "assigments for header fields that use short integer encodings".
    public static final int WSP_FIELD_ACCEPT = 0x00;
    /**
     * Field codes are matched in parseHeaders() against a short-integer value, so each must fit in
     * 7 bits; every code listed here is at most 0x47.
     */
    public static final int WSP_FIELD_ACCEPT_CHARSET_DEPRECATED = 0x01;
    public static final int WSP_FIELD_ACCEPT_ENCODING_DEPRECATED = 0x02;
    public static final int WSP_FIELD_ACCEPT_LANGUAGE = 0x03;
    public static final int WSP_FIELD_ACCEPT_RANGES = 0x04;
    public static final int WSP_FIELD_AGE = 0x05;
    public static final int WSP_FIELD_ALLOW = 0x06;
    public static final int WSP_FIELD_AUTHORIZATION = 0x07;
    public static final int WSP_FIELD_CACHE_CONTROL_DEPRECATED = 0x08;
    public static final int WSP_FIELD_CONNECTION = 0x09;
    public static final int WSP_FIELD_CONTENT_BASE_DEPRECATED = 0x0a;
    public static final int WSP_FIELD_CONTENT_ENCODING = 0x0b;
    public static final int WSP_FIELD_CONTENT_LANGUAGE = 0x0c;
    public static final int WSP_FIELD_CONTENT_LENGTH = 0x0d;
    public static final int WSP_FIELD_CONTENT_LOCATION = 0x0e;
    public static final int WSP_FIELD_CONTENT_MD5 = 0x0f;
    public static final int WSP_FIELD_CONTENT_RANGE_DEPRECATED = 0x10;
    public static final int WSP_FIELD_CONTENT_TYPE = 0x11;
    public static final int WSP_FIELD_DATE = 0x12;
    public static final int WSP_FIELD_ETAG = 0x13;
    public static final int WSP_FIELD_EXPIRES = 0x14;
    public static final int WSP_FIELD_FROM = 0x15;
    public static final int WSP_FIELD_HOST = 0x16;
    public static final int WSP_FIELD_IF_MODIFIED_SINCE = 0x17;
    public static final int WSP_FIELD_IF_MATCH = 0x18;
    public static final int WSP_FIELD_IF_NONE_MATCH = 0x19;
    public static final int WSP_FIELD_IF_RANGE = 0x1a;
    public static final int WSP_FIELD_IF_UNMODIFIED_SINCE = 0x1b;
    public static final int WSP_FIELD_LOCATION = 0x1c;
    public static final int WSP_FIELD_LAST_MODIFIED = 0x1d;
    public static final int WSP_FIELD_MAX_FORWARDS = 0x1e;
    public static final int WSP_FIELD_PRAGMA = 0x1f;
    public static final int WSP_FIELD_PROXY_AUTHENTICATE = 0x20;
    public static final int WSP_FIELD_PROXY_AUTHORIZATION = 0x21;
    public static final int WSP_FIELD_PUBLIC = 0x22;
    public static final int WSP_FIELD_RANGE = 0x23;
    public static final int WSP_FIELD_REFERER = 0x24;
    public static final int WSP_FIELD_RETRY_AFTER = 0x25;
    public static final int WSP_FIELD_SERVER = 0x26;
    public static final int WSP_FIELD_TRANSFER_ENCODING = 0x27;
    public static final int WSP_FIELD_UPGRADE = 0x28;
    public static final int WSP_FIELD_USER_AGENT = 0x29;
    public static final int WSP_FIELD_VARY = 0x2a;
    public static final int WSP_FIELD_VIA = 0x2b;
    public static final int WSP_FIELD_WARNING = 0x2c;
    public static final int WSP_FIELD_WWW_AUTHENTICATE = 0x2d;
    /**
     * This deprecated code and the current one at 0x45 both lead to parseContentDisposition.
     */
    public static final int WSP_FIELD_CONTENT_DISPOSITION_DEPRECATED = 0x2e;
    /**
     * An application id value is stored only when given as a short integer; a text id is read and
     * dropped.
     */
    public static final int WSP_FIELD_X_WAP_APPLICATION_ID = 0x2f;
    public static final int WSP_FIELD_X_WAP_CONTENT_URI = 0x30;
    public static final int WSP_FIELD_X_WAP_INITIATOR_URI = 0x31;
    public static final int WSP_FIELD_ACCEPT_APPLICATION = 0x32;
    public static final int WSP_FIELD_BEARER_INDICATION = 0x33;
    public static final int WSP_FIELD_PUSH_FLAG = 0x34;
    public static final int WSP_FIELD_PROFILE = 0x35;
    public static final int WSP_FIELD_PROFILE_DIFF = 0x36;
    public static final int WSP_FIELD_PROFILE_WARNING_DEPRECATED = 0x37;
    public static final int WSP_FIELD_EXPECT = 0x38;
    public static final int WSP_FIELD_TE = 0x39;
    public static final int WSP_FIELD_TRAILER = 0x3a;
    public static final int WSP_FIELD_ACCEPT_CHARSET = 0x3b;
    public static final int WSP_FIELD_ACCEPT_ENCODING = 0x3c;
    public static final int WSP_FIELD_CACHE_CONTROL_DEPRECATED_2 = 0x3d;
    public static final int WSP_FIELD_CONTENT_RANGE = 0x3e;
    public static final int WSP_FIELD_X_WAP_TOD = 0x3f;
    public static final int WSP_FIELD_CONTENT_ID = 0x40;
    public static final int WSP_FIELD_SET_COOKIE = 0x41;
    public static final int WSP_FIELD_COOKIE = 0x42;
    /**
     * parseEncodingVersionField consumes this field's value without storing it; only the text
     * header form sets the parser's encoding version.
     */
    public static final int WSP_FIELD_ENCODING_VERSION = 0x43;
    public static final int WSP_FIELD_PROFILE_WARNING = 0x44;
    public static final int WSP_FIELD_CONTENT_DISPOSITION = 0x45;
    /**
     * Its value is stored as the raw byte that follows the code.
     */
    public static final int WSP_FIELD_X_WAP_SECURITY = 0x46;
    public static final int WSP_FIELD_CACHE_CONTROL = 0x47;

    /**
     * Indexed by the disposition byte minus 0x80, so the order must stay 128, 129, 130;
     * parseContentDisposition maps only those three bytes, which keeps the index within 0 to 2.
     */
    public static final String[] WSP_CONTENT_DISPOSITIONS =  { "Form-data" /*128*/, "Attachment" /*129*/, "Inline" /*130*/ };
}
