package danger.parsing;

/** 
* Contains SMS specific constants for SMSParser
*/
public interface SMSParserConstants extends BinaryPDUParserConstants
{
/**
 * Message types
 */
int kDeliverType = 0x00;
/**
 * Deliver and DeliverReport share value 0x00, as do the other pairs below, so the value alone does
 * not tell the two apart.
 */
int kDeliverReportType = 0x00;
int kSubmitType = 0x01; 
int kSubmitReportType= 0x01;
int kStatusReportType= 0x02;
int kCommandType = 0x02;
int kReservedType = 0x03;

/**
 * Indexed by message type value, so each entry names both types that share that value.
 */
String[] kMessageTypeStrings =
{
	"kDeliverType / kDeliverReportType",
	"kSubmitType / kSubmitReportType",
	"kStatusReportType / kCommandType",
	"kReservedType"
};

/**
 * Various values for TP-VPF
 */		
 
int kValidityNotPresent = 0x00;
/**
 * The strings array below lists relative before enhanced, so indexing it by these values gives the
 * wrong name for 0x01 and 0x02.
 */
int kEnhancedValidity = 0x01;
int kRelativeValidity = 0x02;
int kAbsoluteValidity = 0x03;

/**
 * Indexed by the validity format value; order does not match the constants above.
 */
String[] kValidityPeriodFormatStrings = 
{
	"kValidityNotPresent",
	"kRelativeValidity",
	"kEnhancedValidity",
	"kAbsoluteValidity"
};

/**
 * Various PID values
 */		
 
int kImplicitType = 0;
int kTelexType = 1;
int kGroup3TelefaxType = 2;
int kGroup4TelefaxType = 3;
int kVoiceTelephoneType = 4;
int kEuropeanRadioType = 5;
int kNationalPagingType = 6;
int kVideotexType = 7;
//bit 7, 0-6 = 8-14
int kTeletexNoCarrier = 8;
int kTeletexPspdnType = 9;
int kTeletexCspdnType = 10;
int kTeletexPstnType = 11;
int kTeletexIsdnType = 12;
int kUciType = 13;
//15 Reserved
//bit 7, 0-5 = 16-21
int kMessageFacilityType = 16;
int kPublicX400Type = 17;
int kInternetMailType = 18;
//22-24 Reserved
//bit 7, 0-6 = 25-31
int kGsmMobileStationType = 31;

/**
 * Special Values for TP-PID
 */
int kShortMessageType0 = 0x40;
/**
 * Replace types 1 to 7 follow type 0 in sequence, 0x41 to 0x47.
 */
int kReplaceMessageType1 = 0x41;
int kReplaceMessageType2 = 0x42;
int kReplaceMessageType3 = 0x43;
int kReplaceMessageType4 = 0x44;
int kReplaceMessageType5 = 0x45;
int kReplaceMessageType6 = 0x46;
int kReplaceMessageType7 = 0x47;
//bircd GSM 03.40 only
//mhmrd GSM 03.40 only
int kReturnCallType = 0x5F;
//73 – 95 Reserved
//96 – 124 Values specific to each SC 
int kMEDataDownloadType = 0x7D;
int kMEDepersonalizationType = 0x7E;
int kSimDataDownloadType = 0x7F;

/**
 * Various values for TP-DCS
 */
int kGeneralCodingGroup = 0;
int kReservedCodingGroup = 1;
int kMessageWaitingGroup = 2;
int kDataCodingGroup = 3;

/**
 * Indexed by coding group value 0 to 3.
 */
String[] kDataCodingStrings =
{
	"kGeneralCodingGroup",
	"kReservedCodingGroup",
	"kMessageWaitingGroup",
	"kDataCodingGroup"
};

/**
 * Encoding values index kEncodingAlphabetStrings, whose names differ in spelling from these
 * constants.
 */
int kDefaultEncoding7Bit = 0;
int kEncoding8Bit = 1;
int kUCS2Encoding = 2;
int kReservedEncoding = 3;

String[] kEncodingAlphabetStrings =
{
	"k7bitDefaultEncoding",
	"k8bitEncoding",
	"kUCS2Encoding",
	"kReservedEncoding"
};

/**
 * TP-DCS Message Class Values
 */
int kImmediateDisplayClass = 0;
int kMESpecificClass = 1;
int kSIMSpecificClass = 2;
int kTESpecificClass = 3;
/**
 * Value 4 has no counterpart in the other class values and marks that no class is given.
 */
int kNoClassSpecified = 4;

/**
 * Indexed by class value, so it holds five entries, one for kNoClassSpecified.
 */
String[] kMessageClassStrings =
{
	"kImmediateDisplayClass",
	"kMESpecificClass",
	"kSIMSpecificClass",
	"kTESpecificClass",
	"kNoClassSpecified"
};

/**
 * TP-DCS Message Waiting Types
 */
int kVoiceMailWaiting = 0x00;
int kFaxWaiting = 0x01;
int kElectronicMailWaiting = 0x02;
int kOtherMessageWaiting = 0x03;

String[] kMessageWaitingTypeStrings =
{
	"kVoiceMailWaiting",
	"kFaxWaiting",
	"kElectronicMailWaiting",
	"kOtherMessageWaiting"
};

/* Indication types */
int kSetInactive = 0;
int kSetActive = 1;

String[] kMessageWaitingActivationStrings =
{
	"kSetInactive",
	"kSetActive"
};

/**
 * Values 0 to 7 index kAddressTypeStrings in the same order.
 */
int kUnknownAddressType = 0x00;
int kInternationalAddressType = 0x01;
int kNationalAddressType = 0x02;
int kNetworkSpecificAddressType = 0x03;
int kSubscriberAddressType = 0x04;
int kAlphanumericAddressType = 0x05;
int kAbbreviatedAddressType = 0x06;
int kReservedAddressType = 0x07;

String[] kAddressTypeStrings =
{
	"kUnknownAddressType",
	"kInternationalAddressType",
	"kNationalAddressType",
	"kNetworkSpecificAddressType",
	"kSubscriberAddressType",
	"kAlphanumericAddressType",
	"kAbbreviatedAddressType",
	"kReservedAddressType"
};

/**
 * Values 0 to 7 index kNumberingPlanStrings in the same order.
 */
int kUnknownNumberingPlan = 0x00;
int kTelephoneNumberingPlan = 0x01;
int kDataNumberingPlan = 0x02;
int kTelexNumberingPlan = 0x03;
int kNationalNumberingPlan = 0x04;
int kPrivateNumberingPlan = 0x05;
int kERMESNumberingPlan = 0x06;
int kReserverNumberingPlan = 0x07; //i can't figure out what this is supposed to be

String[] kNumberingPlanStrings =
{
	"kUnknownNumberingPlan",
	"kTelephoneNumberingPlan",
	"kDataNumberingPlan",
	"kTelexNumberingPlan",
	"kNationalNumberingPlan",
	"kPrivateNumberingPlan",
	"kERMESNumberingPlan",
	"kReserverNumberingPlan"
};

/**
 * Various values for TP-Status in the Status Report
 */
 int kStatusSMRecievedBySME = 0x00;
 int kStatusSMForwardedBySCButNoConfirmation = 0x01;
 int kStatusSMReplacedBySC = 0x02;
 //0x03 - 0x1F reserved

/* Temporary fault, follow-up trasmission, will retry */ 
 int kStatusCongestionWillRetry = 0x20;
 int kStatusSMEBusyWillRetry = 0x21;
 int kStatusNoSMEResponseWillRetry = 0x22;
 int kStatusServiceRejectedWillRetry = 0x23;
 int kStatusQualityOfServiceUnavailableWillRetry = 0x24;
 int kStatusErrorInSMEWillRetry = 0x25;
 //0x26 - 0x2F reserved 
 //0x30 - 0x3F specific to SC
 
 /* Permanent fault, follow-up transmission, or replace, will not retry 
  or retry with an unchanged short mesage. */
 int kStatusRemoteErrorNoRetry = 0x40;
 int kStatusIncompatibleDestinationNoRetry = 0x41;
 int kStatusSMERejectedConnectionNoRetry = 0x42;
 int kStatusNotObtainableNoRetry = 0x43;
 int kStatusQualityOfServiceUnavailableNoRetry = 0x44;
 int kStatusInterworkingUnavailableNoRetry = 0x45;
 int kStatusSMValidityPeriodExpiredNoRetry = 0x46;
 int kStatusSMDeletedBySMENoRetry = 0x47;
 int kStatusSMDeletedBySCAdminNoRetry = 0x48;
 int kStatusSMDoesNotExistNoRetry = 0x49;
 
 //0x4A - 0x4F Reserved
 //0x50 - 0x5F SC specific
 
 /* Permanent fault, not trying to forward duplicate */
 int kStatusCongestionNoRetry = 0x60;
 int kStatusSMEBusyNoRetry = 0x61;
 int kStatusNoSMEResponseNoRetry = 0x62;
 int kStatusServiceRejectedNoRetry = 0x63;
 int kStatusQualityOfServiceUnavailableNoRetry2 = 0x64;
 int kStatusErrorInSMENoRetry = 0x65;
 
 //0x66 - 0x6F Reserved
 //0x70 - 0x7F SC Specific
 
 //0x80 - 0xDF Reserved
 //0xE0 - 0xFF SC Specific
 
 /**
  * Various values for TP-FCS in the Status Report
  */ 
int kSMType0NotSupportedFailure = 0x81; /* Short Message Type 0 Not Supported  */
int kCannotReplaceSMFailure = 0x82; /* Cannot Replace Short Message  */
int kUnspecifiedTPPIDFailure = 0x8F; /* Unspecified TP-PID error  */
int kMessageClassNotSupportedFailure = 0x91; /* Message Class not supported  */
int kUnspecifiedTPDCSFailure = 0x9F; /* Unspecified TP-DCS error  */
int kTPDUNotSupportedFailure = 0xB0; /* Command Cannot be Actioned, TP-Command not supported  */
int kSIMSMSStorageFullFailure = 0xD0; /* SIM SMS Storage Full  */
int kNoSMSStorageCapabilityInSIMFailure = 0xD1; /* No SMS Storage Capability in SIM  */
int kErrorInMSFailure = 0xD2; /* Error reported by MS  */
int kMemoryCapacityExceededFailure = 0xD3; /* Memory Capacity Exceeded */
/* SIM Application Toolkit Busy Failure – SIM Application Toolkit Busy  */
int kSIMApplicationToolkitBusyFailure = 0xD4;  
int kSIMDataDownloadFailure = 0xD5; /* SIM data download error  */
//0xD6 - 0xDF reserved
//0xE0 - 0xFE reserved
int kUnspecifiedFailure = 0xFF; /* Unspecified Error Cause */

int kStatusReportFromSubmit = 0;
int kStatusReportFromCommand = 1;

/**
 * Indexed by qualifier value 0 or 1.
 */
String[] kStatusReportQualiferStrings =
{
	"kStatusReportFromSubmit",
	"kStatusReportFromCommand"
};

int kRecUnread = 0;
int kRecRead = 1;
int kStoUnsent = 2;
int kStoSent = 3;

/**
 * Indexed by message stat value 0 to 3.
 */
String[] kMessageStatStrings =
{
	"kRecUnread",
	"kRecRead",
	"kStoUnsent",
	"kStoSent"
};

/**
 * Various values for Data Type in SMART messages
 */
int kNormalData = 0x00;
int kVoicestreamNormalData = 0x01; //not sure what this is - seems to be gsm+0x29 bytes of ringtone data appended
int kRingToneData = 0x02;
int kOperatorLogoData = 0x03;
int kCLILogoData = 0x04;
int kEmailNotificationData = 0x05; //not sure what this is
int kVCardData = 0x06;
int kVCalendarData = 0x07;
int kDangerExcavateToneData = 0x08; //danger specific?
int kWapPushClientData = 0x09;
int kNokiaPictureMessage = 0x0a; //nokia8310 - unable to verify
/**
 * Values 0x0b and 0x0c have entries in kUserDataTypeStrings but no constants here.
 */
int kAIMMessageData = 0x0d; //not sure what this is
int k5MessageData = 0x0e; //7146, 7110 - something appended, then region data

//specifed in nokia docs as reserved: 0x0b, 0x0c, 0x0f, 0x10, 0x11 - 0xff

String[] kUserDataTypeStrings =
{
	"kNormalData",
	"kVoicestreamNormalData",
	"kRingToneData",
	"kOperatorLogoData",
	"kCLILogoData",
	"kEmailNotificationData",
	"kVcardData",
	"kVCalendarData",
	"kDangerExcavateToneData",
	"kWapPushClientData",
	"kNokiaPictureMessage",
	"kBREWData", //lg
	"kTalkNowData", //lg
	"kAIMMessageData",
	"k5MessageData"
};

/**
 * For Handling Nokia Smart Messaging
 */ //lets just check for "//SCK" for now
String kNokiaSmartMessagePrefix = "//SCK"; 

/**
 * This maps WSP Mime types to service types
 */ 
String[][] kWSPContentTypeToServiceMappings =
{//0x00 Reserved 00-0F
	{"*/*",""}, //Wildcard
	{"text/*",""}, /* Content separator */
	{"text/html", "wap"},
	{"text/plain",""}, /* application/octet-stream  ??*/
	{"text/x-hdml", "wap"},
	{"text/x-ttml",""},
	{"text/x-vCalendar",""},
	{"text/x-vCard",""},
	{"text/vnd.wap.wml", "wap"},
	{"text/vnd.wap.wmlscript", "wap"},
	{"text/vnd.wap.wta-event", "wap"},
		//0x00-0F Reserved
	{"multipart/*",""}, /* Multipart content separator */
	{"multipart/mixed",""},
	{"multipart/form-data",""},
	{"multipart/byteranges",""},
	{"multipart/alternative",""},
		//0x00-0F Reserved
	{"application/*",""}, /* Content-separator */
	{"application/java-vm",""},
	{"application/x-www-form-urlencoded",""}, /* Compatibility only */
	{"application/x-hdmlc", "wap"}, /* Compatibility only */
	{"application/vnd.wap.wmlc", "wap"},
	{"application/vnd.wap.wmlscriptc", "wap"},
	{"application/vnd.wap.wta-eventc", "wap"},
	{"application/vnd.wap.uaprof", "wap"},
	{"application/vnd.wap.wtls-ca-certificate", "wap"},
	{"application/vnd.wap.wtls-user-certificate", "wap"},
	{"application/x-x509-ca-cert",""},
	{"application/x-x509-user-cert",""},
		//Compat Only 0xFF – 0x2F unassigned.
	{"image/*",""},
	{"image/gif",""}, /* Compat Only */
	{"image/jpeg", ""}, /* Compat Only */
	{"image/tiff",""}, /* Compat Only */
	{"image/png",""},
	{"image/vnd.wap.wbmp",""},
		//0x00-0F Reserved
	{"application/vnd.wap.multipart.*", "wap"},
	{"application/vnd.wap.multipart.mixed", "wap"},
	{"application/vnd.wap.multipart.form-data", "wap"},
	{"application/vnd.wap.multipart.byteranges", "wap"},
	{"application/vnd.wap.multipart.alternative", "wap"},
	{"application/xml",""},
	{"text/xml",""},
	{"application/vnd.wap.wbxml", "wap"},
	{"application/x-x968-cross-cert",""},
	{"application/x-x968-ca-cert",""},
	{"application/x-x968-user-cert",""},
	{"text/vnd.wap.si", "wap"},
	{"application/vnd.wap.sic", "wap"}, /* Same as wml */
	{"text/vnd.wap.sl", "wap"},
	{"application/vnd.wap.slc", "wap"}, /* same as wmlscriptc */
	{"text/vnd.wap.co", "wap"},
	{"application/vnd.wap.coc", "wap"}, /* same as wta-eventc */
	{"application/vnd.wap.multipart.related", "wap"},
	{"application/vnd.wap.sia", "wap"},
	{"text/vnd.wap.connectivity-xml",""},
	{"application/vnd.wap.connectivity-wbxml",""},
	{"application/pkcs7-mime",""},
	{"application/vnd.wap.hashed-certificate",""},
	{"application/vnd.wap.signed-certificate",""},
	{"application/vnd.wap.cert-response",""},
	{"application/xhtml+xml", "wap"}, /* Mobile */
	{"application/wml+xml", "wap"}, /* Micro */
	{"text/css",""}, /* for transfer to clients */
	{"application/vnd.wap.mms-message", "mms"},
	{"application/vnd.wap.rollover-certificate",""},
	{"application/vnd.wap.locc+wbxml",""}, /* LoCCI binary */
	{"application/vnd.wap.loc+xml",""}, /* LoCCI Textual */
	{"application/vnd.syncml.dm+wbxml",""},
	{"application/vnd.syncml.dm+xml",""},
	{"application/vnd.syncml.notification",""},
		//0x42 - 0xFF Reserved
	{"application/vnd.wap.xhtml+xml", ""},//Mobile Binary XHTML
	{"application/vnd.wv.csp.cir", ""}, /* Win Talk */
	//OMA Digital Download
	{"application/vnd.oma.dd+xml",""},
	{"application/vnd.oma.drm.message",""},
	{"application/vnd.oma.drm.content",""},
	{"application/vnd.oma.drm.rights+xml",""},
	{"application/vnd.oma.drm.rights+wbxml",""},
};

};
