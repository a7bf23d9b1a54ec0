/*
 * Shared integer codes for reading MMS binary PDUs: header field identifiers and the enumerated
 * values those fields can carry, grouped by field. Classes that implement this interface see these
 * names unqualified, together with the ones inherited from BinaryPDUParserConstants. The same
 * value repeats across groups (0x80 is a personal class, a send request, low priority and OK
 * alike), so a code means something only once the field it came from is known.
 */
package danger.parsing;

public interface MMSBinaryPDUParserConstants extends BinaryPDUParserConstants {
   
   // Various stuff for parsing MMS binary PDUs
   int MMS_MSG_CLASS_PERSONAL = 0x80;
   int MMS_MSG_CLASS_ADVERTISEMENT = 0x81;
   int MMS_MSG_CLASS_INFORMATIONAL = 0x82;
   int MMS_MSG_CLASS_AUTO = 0x83;

   /**
    * Message types run without gaps from 0x80 to 0x8a, eleven values in all.
    */
   int MMS_MSG_TYPE_SEND_REQUEST = 0x80;
   int MMS_MSG_TYPE_SEND_CONFIRMATION = 0x81;
   int MMS_MSG_TYPE_NOTIFICATION_INDICATION = 0x82;
   int MMS_MSG_TYPE_NOTIFY_RESPONSE_INDICATION = 0x83;
   int MMS_MSG_TYPE_RETRIEVE_CONFIRMATION = 0x84;
   int MMS_MSG_TYPE_ACKNOWLEDGE_INDICATION = 0x85;
   int MMS_MSG_TYPE_DELIVERY_INDICATION = 0x86;
   int MMS_MSG_TYPE_READ_RECEIPT_INDICATION = 0x87;
   int MMS_MSG_TYPE_READ_ORIGINAL_INDICATION = 0x88;
   int MMS_MSG_TYPE_FORWARD_REQUEST = 0x89;
   int MMS_MSG_TYPE_FORWARD_CONFIRMATION = 0x8a;

   /**
    * Only three priority values are defined; any other byte in this field has no name here.
    */
   int MMS_PRIORITY_LOW = 0x80;
   int MMS_PRIORITY_NORMAL = 0x81;
   int MMS_PRIORITY_HIGH = 0x82;

   int MMS_READ_STATUS_READ = 0x80;
   int MMS_READ_STATUS_DELETED_WITHOUT_BEING_READ = 0x81;

   int MMS_REPLY_CHARGE_REQUESTED = 0x80;
   int MMS_REPLY_CHARGE_REQUESTED_TEXT_ONLY = 0x81;
   int MMS_REPLY_CHARGE_ACCEPTED = 0x82;
   int MMS_REPLY_CHARGE_ACCEPTED_TEXT_ONLY = 0x83;

   /**
    * OK is 0x80, the general errors fill 0x81 to 0x88, transient errors sit in 0xc0 to 0xc3 and
    * permanent errors in 0xe0 to 0xe9. Masking with 0xe0 separates the last two groups, e.g. 0xc2
    * & 0xe0 = 0xc0 (transient) and 0xe4 & 0xe0 = 0xe0 (permanent).
    */
   int MMS_RESPONSE_STATUS_OK = 0x80;
   int MMS_RESPONSE_STATUS_ERROR_UNSPECIFIED = 0x81;
   int MMS_RESPONSE_STATUS_ERROR_SERVICE_DENIED = 0x82;
   int MMS_RESPONSE_STATUS_ERROR_MESSAGE_FORMAT_CORRUPT = 0x83;
   int MMS_RESPONSE_STATUS_ERROR_SENDING_ADDRESS_UNRESOLVED = 0x84;
   int MMS_RESPONSE_STATUS_ERROR_MESSAGE_NOT_FOUND = 0x85;
   int MMS_RESPONSE_STATUS_ERROR_NETWORK_PROBLEM = 0x86;
   int MMS_RESPONSE_STATUS_ERROR_CONTENT_NOT_ACCEPTED = 0x87;
   int MMS_RESPONSE_STATUS_ERROR_UNSUPPORTED_MESSAGE = 0x88;
   int MMS_RESPONSE_STATUS_ERROR_TRANSIENT_FAILURE = 0xc0;
   int MMS_RESPONSE_STATUS_ERROR_TRANSIENT_SENDING_ADDRESS_UNRESOLVED = 0xc1;
   int MMS_RESPONSE_STATUS_ERROR_TRANSIENT_MESSAGE_NOT_FOUND = 0xc2;
   int MMS_RESPONSE_STATUS_ERROR_TRANSIENT_NETWORK_PROBLEM = 0xc3;
   int MMS_RESPONSE_STATUS_ERROR_PERMANENT_FAILURE = 0xe0;
   int MMS_RESPONSE_STATUS_ERROR_PERMANENT_SERVICE_DENIED = 0xe1;
   int MMS_RESPONSE_STATUS_ERROR_PERMANENT_MESSAGE_FORMAT_CORRUPT = 0xe2;
   int MMS_RESPONSE_STATUS_ERROR_PERMANENT_SENDING_ADDRESS_UNRESOLVED = 0xe3;
   int MMS_RESPONSE_STATUS_ERROR_PERMANENT_MESSAGE_NOT_FOUND = 0xe4;
   int MMS_RESPONSE_STATUS_ERROR_PERMANENT_CONTENT_NOT_ACCEPTED = 0xe5;
   int MMS_RESPONSE_STATUS_ERROR_PERMANENT_REPLY_CHARGING_LIMITATIONS_NOT_MET = 0xe6;
   int MMS_RESPONSE_STATUS_ERROR_PERMANENT_REPLY_CHARGING_REQUEST_NOT_ACCEPTED = 0xe7;
   int MMS_RESPONSE_STATUS_ERROR_PERMANENT_REPLY_CHARGING_FORWARDING_DENIED = 0xe8;
   int MMS_RESPONSE_STATUS_ERROR_PERMANENT_REPLY_CHARGING_NOT_SUPPORTED = 0xe9;

   /**
    * Uses the same transient/permanent split as the response status, but the numbering inside each
    * group differs (message not found is 0xc1 here and 0xc2 there), so the two sets of values
    * cannot share one lookup table.
    */
   int MMS_RETRIEVE_STATUS_OK = 0x80;
   int MMS_RETRIEVE_STATUS_ERROR_TRANSIENT_FAILURE = 0xc0;
   int MMS_RETRIEVE_STATUS_ERROR_TRANSIENT_MESSAGE_NOT_FOUND = 0xc1;
   int MMS_RETRIEVE_STATUS_ERROR_TRANSIENT_NETWORK_PROBLEM = 0xc2;
   int MMS_RETRIEVE_STATUS_ERROR_PERMANENT_FAILURE = 0xe0;
   int MMS_RETRIEVE_STATUS_ERROR_PERMANENT_SERVICE_DENIED = 0xe1;
   int MMS_RETRIEVE_STATUS_ERROR_PERMANENT_MESSAGE_NOT_FOUND = 0xe2;
   int MMS_RETRIEVE_STATUS_ERROR_PERMANENT_CONTENT_UNSUPPORTED = 0xe3;

   /**
    * Values for the status field, contiguous from 0x80 to 0x86.
    */
   int MMS_STATUS_EXPIRED = 0x80;
   int MMS_STATUS_RETRIEVED = 0x81;
   int MMS_STATUS_REJECTED = 0x82;
   int MMS_STATUS_DEFERRED = 0x83;
   int MMS_STATUS_UNRECOGNISED = 0x84;
   int MMS_STATUS_INDETERMINATE = 0x85;
   int MMS_STATUS_FORWARDED = 0x86;

   /**
    * Field identifiers run without gaps from 0x01 to 0x21, 33 codes, so a table indexed directly
    * by field code needs 0x22 slots.
    */
   int MMS_FIELD_BCC = 0x01;
   int MMS_FIELD_CC = 0x02;
   int MMS_FIELD_X_MMS_CONTENT_LOCATION = 0x03;
   int MMS_FIELD_CONTENT_TYPE = 0x04;
   int MMS_FIELD_DATE = 0x05;
   int MMS_FIELD_X_MMS_DELIVERY_REPORT = 0x06;
   int MMS_FIELD_X_MMS_DELIVERY_TIME = 0x07;
   int MMS_FIELD_X_MMS_EXPIRY = 0x08;
   int MMS_FIELD_FROM = 0x09;
   int MMS_FIELD_X_MMS_MESSAGE_CLASS = 0x0a;
   int MMS_FIELD_MESSAGE_ID = 0x0b;
   int MMS_FIELD_X_MMS_MESSAGE_TYPE = 0x0c;
   int MMS_FIELD_X_MMS_MMS_VERSION = 0x0d;
   int MMS_FIELD_X_MMS_MESSAGE_SIZE = 0x0e;
   int MMS_FIELD_X_MMS_PRIORITY = 0x0f;
   int MMS_FIELD_X_MMS_READ_REPORT = 0x10;
   int MMS_FIELD_X_MMS_REPORT_ALLOWED = 0x11;
   int MMS_FIELD_X_MMS_RESPONSE_STATUS = 0x12;
   int MMS_FIELD_X_MMS_RESPONSE_TEXT = 0x13;
   int MMS_FIELD_X_MMS_SENDER_VISIBILITY = 0x14;
   int MMS_FIELD_X_MMS_STATUS = 0x15;
   int MMS_FIELD_SUBJECT = 0x16;
   int MMS_FIELD_TO = 0x17;
   int MMS_FIELD_X_MMS_TRANSACTION_ID = 0x18;
   int MMS_FIELD_X_MMS_RETRIEVE_STATUS = 0x19;
   int MMS_FIELD_X_MMS_RETRIEVE_TEXT = 0x1a;
   int MMS_FIELD_X_MMS_READ_STATUS = 0x1b;
   int MMS_FIELD_X_MMS_REPLY_CHARGING = 0x1c;
   int MMS_FIELD_X_MMS_REPLY_CHARGING_DEADLINE = 0x1d;
   int MMS_FIELD_X_MMS_REPLY_CHARGING_ID = 0x1e;
   int MMS_FIELD_X_MMS_REPLY_CHARGING_SIZE = 0x1f;
   int MMS_FIELD_X_MMS_PREVIOUSLY_SENT_BY = 0x20;
   int MMS_FIELD_X_MMS_PREVIOUSLY_SENT_DATE = 0x21;
}
