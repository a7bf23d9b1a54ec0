package danger.parsing;

public interface WBXMLConstants
{
	int WBXML_HAS_ATTRIBUTES_MASK = 0x80;
	int WBXML_HAS_CONTENT_MASK = 0x40;
	/**
	 * Example: tag byte 0xC6 has both flags set (0x80, 0x40), and 0xC6 & 0x3F = 0x06, the
	 * indication token.
	 */
	int WBXML_TAG_MASK = 0x3F;

	/* WBXML codespaces */
	int WBXML_CONTENT_CODE_SPACE = 1;
	int WBXML_ATTRIBUTE_CODE_SPACE = 2;

	/* public identifiers */
	int WBXLM_PUBLIC_ID_STRING_TABLE = 0x00;
	/**
	 * Only the Service Indication and Service Loading identifiers have token tables in this
	 * interface.
	 */
	int WBXLM_PUBLIC_ID_UNKNOWN = 0x01;
	int WBXLM_PUBLIC_ID_WML_10 = 0x02;
	int WBXLM_PUBLIC_ID_WTA_EVENT_10 = 0x03;
	int WBXLM_PUBLIC_ID_WML_11 = 0x04;
	int WBXLM_PUBLIC_ID_SERVICE_INDICATION_10 = 0x05;
	int WBXLM_PUBLIC_ID_SERVICE_LOADING_10 = 0x06;
	int WBXLM_PUBLIC_ID_CACHE_OPERATION_10 = 0x07;
	int WBXLM_PUBLIC_ID_CHANNEL_11 = 0x08;
	int WBXLM_PUBLIC_ID_WML_12 = 0x09;
	int WBXLM_PUBLIC_ID_WML_13 = 0x0a;
	int WBXLM_PUBLIC_ID_PROVISIONING_10 = 0x0b;
	int WBXLM_PUBLIC_ID_WTA_WML_12 = 0x0c;
	int WBXLM_PUBLIC_ID_CHANNEL_12 = 0x0d;

	/* tags which don't have corresponding string/token values */
	int WBXML_TAG_SWITCH_PAGE = 0x00;
	int WBXML_TAG_END = 0x01;
	int WBXML_TAG_ENTITY = 0x02;
	int WBXML_TAG_STR_I = 0x03;
	int WBXML_TAG_LITERAL = 0x04;
	/**
	 * The groups repeat the same low codes with the two flag bits added: LITERAL 0x04, LITERAL_C
	 * 0x44, LITERAL_A 0x84 and LITERAL_AC 0xC4.
	 */
	int WBXML_TAG_EXT_I_0 = 0x40;
	int WBXML_TAG_EXT_I_1 = 0x41;
	int WBXML_TAG_EXT_I_2 = 0x42;
	int WBXML_TAG_PI = 0x43;
	int WBXML_TAG_LITERAL_C = 0x44;
	int WBXML_TAG_EXT_T_0 = 0x80;
	int WBXML_TAG_EXT_T_1 = 0x81;
	int WBXML_TAG_EXT_T_2 = 0x82;
	int WBXML_TAG_STR_T = 0x83;
	int WBXML_TAG_LITERAL_A = 0x84;
	int WBXML_TAG_EXT_0 = 0xC0;
	int WBXML_TAG_EXT_1 = 0xC1;
	int WBXML_TAG_EXT_2 = 0xC2;
	int WBXML_TAG_OPAQUE = 0xC3;
	int WBXML_TAG_LITERAL_AC = 0xC4;

	/* Service Indication 1.0 tokens */
	WBXMLTagToken[] SERVICE_INDICATION_10_TAG_TOKENS = 
	{
		new WBXMLTagToken("si", 0x05, 0),
		new WBXMLTagToken("indication", 0x06, 0),
		new WBXMLTagToken("info", 0x07, 0),
		new WBXMLTagToken("item", 0x08, 0),
	};

	WBXMLAttributeStartToken[] SERVICE_INDICATION_10_ATTRIBUTE_START_TOKENS =
	{
		new WBXMLAttributeStartToken("action", "signal-none", 0x05),
		new WBXMLAttributeStartToken("action", "signal-low", 0x06),
		new WBXMLAttributeStartToken("action", "signal-medium", 0x07),
		new WBXMLAttributeStartToken("action", "signal-high", 0x08),
		new WBXMLAttributeStartToken("action", "delete", 0x09),

		new WBXMLAttributeStartToken("created", "", 0x0A),
		new WBXMLAttributeStartToken("href", "", 0x0B),
		new WBXMLAttributeStartToken("href", "http://", 0x0C),
		new WBXMLAttributeStartToken("href", "http://www.", 0x0D),
		new WBXMLAttributeStartToken("href", "https://", 0x0E),
		new WBXMLAttributeStartToken("href", "https://www.", 0x0F),
		new WBXMLAttributeStartToken("si-expires", "", 0x10),
		new WBXMLAttributeStartToken("si-id", "", 0x11),
		new WBXMLAttributeStartToken("class", "", 0x12),
		//0x13-0xFF (RESERVED)
	};

	/**
	 * Value codes start at 0x85, so none clashes with the start tokens above, which end at 0x12.
	 */
	WBXMLAttributeValueToken[] SERVICE_INDICATION_10_ATTRIBUTE_VALUE_TOKENS =
	{
		new WBXMLAttributeValueToken(".com/", 0x85),
		new WBXMLAttributeValueToken(".edu/", 0x86),
		new WBXMLAttributeValueToken(".net/", 0x87),
		new WBXMLAttributeValueToken(".org/", 0x88),
		//0x89-0xFF (RESERVED)
	};

	/* Service Loading 1.0 tokens */
	WBXMLTagToken[] SERVICE_LOADING_10_TAG_TOKENS = 
	{
		new WBXMLTagToken("sl", 0x05, 0),
			//0x06-0xFF (RESERVED)
	};

	WBXMLAttributeStartToken[] SERVICE_LOADING_10_ATTRIBUTE_START_TOKENS =
	{
		new WBXMLAttributeStartToken("action", "execute-low", 0x05),
		new WBXMLAttributeStartToken("action", "execute-high", 0x06),
		new WBXMLAttributeStartToken("action", "cache", 0x07),
		new WBXMLAttributeStartToken("href", "", 0x08),
		new WBXMLAttributeStartToken("href", "http://", 0x09),
		new WBXMLAttributeStartToken("href", "http://www.", 0x0A),
		new WBXMLAttributeStartToken("href", "https://", 0x0B),
		new WBXMLAttributeStartToken("href", "https://www.", 0x0C),
		//0x0D-0xFF (RESERVED)
	};

	WBXMLAttributeValueToken[] SERVICE_LOADING_10_ATTRIBUTE_VALUE_TOKENS =
	{
		new WBXMLAttributeValueToken(".com/", 0x85),
		new WBXMLAttributeValueToken(".edu/", 0x86),
		new WBXMLAttributeValueToken(".net/", 0x87),
		new WBXMLAttributeValueToken(".org/", 0x88),
		//0x89-0xFF RESERVED
	};
}
