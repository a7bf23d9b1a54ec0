package danger.parsing;

import danger.internal.Date;
import danger.system.phone.GSMStrings;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * MMSBinaryPDUParser is a parser for tokenizing MMS messages from a
 * binary stream. It gives access to the headers and body of an MMS
 * PDU.
 */
public class MMSBinaryPDUParser extends BinaryPDUParser {
  private int          mMessageType;

  /**
   * Both stay -1 until an MMS version field is parsed.
   */
  private int mMMSMajorVersion = -1;
  private int mMMSMinorVersion = -1;

  private String       mMessageID;
  private String       mTransactionID;

  private int          mStatus;
  private int          mResponseStatus;
  private String       mResponseText;

  private int          mRetrieveStatus;
  private String       mRetrieveText;

  private Date         mDate;
  private Date         mExpirationDate;
  private int          mReadStatus;
  private int          mMessageClass;
  private String       mSubject;
  private int          mMessageSize;
  private int          mPriority;
  private String       mContentLocation;

  // When the value is -1 the reply charging field is not defined.
  private int          mReplyCharging;
  private Date         mReplyChargingDeadline;
  private String       mReplyChargingID;
  private int          mReplyChargingSize;

  private boolean      mDeliveryReportRequested;
  private boolean      mReportAllowed;
  private boolean      mReadReport;
  private boolean      mSenderVisibility;
  private Date         mDeliveryTime;

  private String       mFrom;
  /**
   * These stay null until their first field is seen. A field holding only an empty address still
   * creates an empty list.
   */
  private List<String> mCc = null;
  private List<String> mBcc = null;
  private List<String> mTo = null;

  private String       mContentType;
  private byte[]       mBody;

  /**
   * Construct a MMSBinaryPDUParser.
   *
   * @param buf
   *          The bytes to parse.
   */
  public MMSBinaryPDUParser(byte[] buf) {
    // Only sets the -1 defaults; parse() must be called before the getters return header values.
    super(buf);
    init();
  }

  /**
   * One or more recipient addresses to be carbon-copied on the
   * message.
   */
  public final List<String> getCc() {
    return mCc;
  }

  public final String getContentLocation() {
    return mContentLocation;
  }

  /**
   * MIME content type.
   */
  public final String getContentType() {
    return mContentType;
  }

  public final Date getDate() {
    return mDate;
  }

  /**
   * Indication of whether or not a delivery report is requested by the
   * originator.
   */
  public final boolean getDelieveryReportRequested() {
    return mDeliveryReportRequested;
  }

  /**
   * Date when the data retrieved for the message expires.
   */
  public final Date getExpirationDate() {
    return mExpirationDate;
  }

  /**
   * The originator of user device type and address value.
   */
  public final String getFrom() {
    return mFrom;
  }

  public final String getMessageID() {
    return mMessageID;
  }

  public final int getMessageType() {
    return mMessageType;
  }

  public final int getMessageSize() {
    return mMessageSize;
  }

  public final boolean getReadReport() {
    return mReadReport;
  }

  public final int getResponseStatus() {
    return mResponseStatus;
  }

  public final int getRetrieveStatus() {
    return mRetrieveStatus;
  }

  public final String getRetrieveText() {
    return mRetrieveText;
  }

  public final String getSubject() {
    return mSubject;
  }

  /**
   * One or more recipient addresses to be sent the message.
   */
  public final List<String> getTo() {
    return mTo;
  }

  public final String getTransactionID() {
    return mTransactionID;
  }

  public final List<WSPParameterContainer> getParameters() {
    // Filled only when the Content-Type used the value-length form; otherwise the list is empty.
    return mParameters;
  }

  /**
   * @return the binary stream of the MMS body.
   */
  public final byte[] getBody() {
    // Null unless a Content-Type was reached in a send request or retrieve confirmation.
    return mBody;
  }

  /**
   * Parse an MMS message.
   */
  public void parse() {
    // Every exception is logged and swallowed. Fields parsed before a failure keep their values,
    // and callers see no error.
    try {
      // The message type must be the first header, because the following checks depend on it.
      if (readShortInteger() != MMSBinaryPDUParserConstants.MMS_FIELD_X_MMS_MESSAGE_TYPE) {
        throw new Exception("X-MMS-Message-Type field not where it should be!");
      }
      parseMessageTypeField();

      // Whether a transaction ID follows depends on the message type.
      if (expectedTransactionIDField()) {
        if (readShortInteger() != MMSBinaryPDUParserConstants.MMS_FIELD_X_MMS_TRANSACTION_ID) {
          throw new Exception("X-MMS-Transaction-ID not where it should be!");
        }
        parseTransactionIDField();
      } else if (optionalTransactionIDField()) {
        // It is optional that we get a Transaction ID field: check to
        // see if it's present.
        if (peekShortInteger() == MMSBinaryPDUParserConstants.MMS_FIELD_X_MMS_TRANSACTION_ID) {
          readShortInteger();
          parseTransactionIDField();
        }
      }

      if (expectedMMSVersionField()) {
        if (readShortInteger() != MMSBinaryPDUParserConstants.MMS_FIELD_X_MMS_MMS_VERSION) {
          throw new Exception("X-MMS-Version not where it should be!");
        }
        parseMMSVersionField();
      }

      // Header parsing goes on until the end of the stream or until the
      // body of a message that carries one is reached.
      parseHeaders();
    } catch (Exception exc) {
      DEBUG.p("MMSBinaryPDUParser.parse() caught exception = " + exc);
      debugDumpStreamBytes();
      exc.printStackTrace();
    }
  }

  private void parseHeaders() {
    // Parses headers through to the end of the stream.
    parseHeaders(mStream.getLength() - mStream.getCurrentPosition());
  }

  /**
   * The MMS specification defines fields which are either text strings
   * or special encoded values. The parser does not perform a
   * value-length parse on the header container.
   */
  private void parseHeaders(int len) {
    int targetPos = mStream.getCurrentPosition() + len;

    while (mStream.getCurrentPosition() < targetPos) {
      // Tokens are masked to seven bits; field codes are compared without the high bit.
      int token = readShortInteger();
      switch (token) {
        case MMSBinaryPDUParserConstants.MMS_FIELD_BCC:
          parseBccField();
          break;

        case MMSBinaryPDUParserConstants.MMS_FIELD_CC:
          parseCcField();
          break;

        case MMSBinaryPDUParserConstants.MMS_FIELD_X_MMS_CONTENT_LOCATION:
          parseContentLocationField();
          break;

        case MMSBinaryPDUParserConstants.MMS_FIELD_CONTENT_TYPE:
          parseContentTypeField();
          break;

        case MMSBinaryPDUParserConstants.MMS_FIELD_DATE:
          parseDateField();
          break;

        case MMSBinaryPDUParserConstants.MMS_FIELD_X_MMS_DELIVERY_REPORT:
          parseDeliveryReportField();
          break;

        case MMSBinaryPDUParserConstants.MMS_FIELD_X_MMS_DELIVERY_TIME:
          parseDeliveryTimeField();
          break;

        case MMSBinaryPDUParserConstants.MMS_FIELD_X_MMS_EXPIRY:
          parseExpiryField();
          break;

        case MMSBinaryPDUParserConstants.MMS_FIELD_FROM:
          parseFromField();
          break;

        case MMSBinaryPDUParserConstants.MMS_FIELD_X_MMS_MESSAGE_CLASS:
          parseMessageClassField();
          break;

        case MMSBinaryPDUParserConstants.MMS_FIELD_MESSAGE_ID:
          parseMessageIDField();
          break;

        case MMSBinaryPDUParserConstants.MMS_FIELD_X_MMS_MESSAGE_TYPE:
          parseMessageTypeField();
          break;

        case MMSBinaryPDUParserConstants.MMS_FIELD_X_MMS_MMS_VERSION:
          parseMMSVersionField();
          break;

        case MMSBinaryPDUParserConstants.MMS_FIELD_X_MMS_MESSAGE_SIZE:
          parseMessageSizeField();
          break;

        case MMSBinaryPDUParserConstants.MMS_FIELD_X_MMS_PRIORITY:
          parsePriorityField();
          break;

        case MMSBinaryPDUParserConstants.MMS_FIELD_X_MMS_READ_REPORT:
          parseReadReportField();
          break;

        case MMSBinaryPDUParserConstants.MMS_FIELD_X_MMS_REPORT_ALLOWED:
          parseReportAllowedField();
          break;

        case MMSBinaryPDUParserConstants.MMS_FIELD_X_MMS_RESPONSE_STATUS:
          parseResponseStatusField();
          break;

        case MMSBinaryPDUParserConstants.MMS_FIELD_X_MMS_RESPONSE_TEXT:
          parseResponseTextField();
          break;

        case MMSBinaryPDUParserConstants.MMS_FIELD_X_MMS_SENDER_VISIBILITY:
          parseSenderVisibilityField();
          break;

        case MMSBinaryPDUParserConstants.MMS_FIELD_X_MMS_STATUS:
          parseStatusField();
          break;

        case MMSBinaryPDUParserConstants.MMS_FIELD_SUBJECT:
          parseSubjectField();
          break;

        case MMSBinaryPDUParserConstants.MMS_FIELD_TO:
          parseToField();
          break;

        case MMSBinaryPDUParserConstants.MMS_FIELD_X_MMS_TRANSACTION_ID:
          parseTransactionIDField();
          break;

        case MMSBinaryPDUParserConstants.MMS_FIELD_X_MMS_RETRIEVE_STATUS:
          parseRetrieveStatusField();
          break;

        case MMSBinaryPDUParserConstants.MMS_FIELD_X_MMS_RETRIEVE_TEXT:
          parseRetrieveTextField();
          break;

        case MMSBinaryPDUParserConstants.MMS_FIELD_X_MMS_READ_STATUS:
          parseReadStatusField();
          break;

        case MMSBinaryPDUParserConstants.MMS_FIELD_X_MMS_REPLY_CHARGING:
          parseReplyChargingField();
          break;

        case MMSBinaryPDUParserConstants.MMS_FIELD_X_MMS_REPLY_CHARGING_DEADLINE:
          parseReplyChargingDeadlineField();
          break;

        case MMSBinaryPDUParserConstants.MMS_FIELD_X_MMS_REPLY_CHARGING_ID:
          parseReplyChargingIDField();
          break;

        case MMSBinaryPDUParserConstants.MMS_FIELD_X_MMS_REPLY_CHARGING_SIZE:
          parseReplyChargingSizeField();
          break;

        case MMSBinaryPDUParserConstants.MMS_FIELD_X_MMS_PREVIOUSLY_SENT_BY:
          parsePreviouslySentByField();
          break;

        case MMSBinaryPDUParserConstants.MMS_FIELD_X_MMS_PREVIOUSLY_SENT_DATE:
          parsePreviouslySentDateField();
          break;

        default:
          // An unknown tag is only logged; its value bytes are not skipped, so they are read as
          // the next tokens.
          DEBUG.p("MMSBinaryPDUParser.parse came across unknown tag: "
              + GSMStrings.toHexString(token, 2));
          debugDumpStreamBytes();
          break;
      }

      // For message types that carry a body, the body follows the
      // Content-Type field. Keep it and stop parsing immediately!
      if (token == MMSBinaryPDUParserConstants.MMS_FIELD_CONTENT_TYPE && (mMessageType == MMSBinaryPDUParserConstants.MMS_MSG_TYPE_SEND_REQUEST || mMessageType == MMSBinaryPDUParserConstants.MMS_MSG_TYPE_RETRIEVE_CONFIRMATION)) {
        // Everything from the current position to the end of the stream becomes the body. This
        // break leaves the loop, not the switch.
        mBody = mStream.copy(mStream.getCurrentPosition());
        break;
      }
    }
  }

  /**
   * MMS defines a Bcc field which contains one or more recipient
   * addresses. These values are stored off into a List type collector.
   */
  private void parseBccField() {
    // Empty addresses are dropped, but the list is still created.
    String s = readEncodedString();

    if (mBcc == null) {
      mBcc = new ArrayList<String>(5);
    }

    if (!StringUtils.isEmpty(s)) {
      mBcc.add(s);
    }
  }

  /**
   * MMS defines a Cc field which contains one or more recipient
   * addresses. These values are stored off into a List type collector.
   */
  private void parseCcField() {
    String s = readEncodedString();

    if (mCc == null) {
      mCc = new ArrayList<String>(5);
    }

    if (!StringUtils.isEmpty(s)) {
      mCc.add(s);
    }
  }

  private void parseContentLocationField() {
    mContentLocation = readTextString();
  }

  /**
   * MMS defines a Content-Type field; this field indicates the
   * Content-Type value that was encoded following the header
   * information.
   */
  protected final void parseContentTypeField() {
    mContentType = readContentType();
  }

  private void parseDateField() {
    int seconds = readLongInteger();
    mDate = new Date(seconds);
  }

  private void parseDeliveryReportField() {
    // Only 0x80 means requested; any other octet means not requested.
    mDeliveryReportRequested = (readUInt8() == 0x80);
  }

  private void parseDeliveryTimeField() {
    mDeliveryTime = readTimeStamp();
  }

  private void parseExpiryField() {
    mExpirationDate = readTimeStamp();
  }

  private void parseFromField() {
    // Read in the length of the field.
    readValueLength();

    // Spec. defines address value or inserted-address-token 0x81
    if (readUInt8() == 0x80) {
      mFrom = readEncodedString();
    } else {
      mFrom = "";
    }
  }

  /**
   * These read nothing, so the value bytes of these fields are left in the stream.
   */
  private static void parsePreviouslySentByField() {}

  private static void parsePreviouslySentDateField() {}

  private void parseMessageClassField() {
    // Peek so an unknown value can be consumed either as one octet (0x80 and above) or as a text
    // string.
    int byteRead = peekUInt8();
    switch (byteRead) {
      case MMSBinaryPDUParserConstants.MMS_MSG_CLASS_PERSONAL:
      case MMSBinaryPDUParserConstants.MMS_MSG_CLASS_ADVERTISEMENT:
      case MMSBinaryPDUParserConstants.MMS_MSG_CLASS_INFORMATIONAL:
      case MMSBinaryPDUParserConstants.MMS_MSG_CLASS_AUTO:
        mMessageClass = readUInt8();
        break;

      default:
        // If we don't understand the value, read it in and dump it on
        // the floor. Default to 0x80.
        DEBUG.p("MMSBinaryPDUParser: message class undefined");
        if (byteRead >= 0x80) {
          readUInt8();
        } else {
          readTextString();
        }
        // Unrecognised classes fall back to personal.
        mMessageClass = MMSBinaryPDUParserConstants.MMS_MSG_CLASS_PERSONAL;
        break;
    }
  }

  private void parseMessageIDField() {
    mMessageID = readTextString();
  }

  /**
   * Every MMS message must contain an X-Mms-Message-Type field.
   */
  private void parseMessageTypeField() {
    // The raw octet is kept with its high bit, matching the MMS_MSG_TYPE constants it is compared
    // against.
    mMessageType = readUInt8();
  }

  private void parseMessageSizeField() {
    mMessageSize = readLongInteger();
  }

  private void parseMMSVersionField() {
    int version = readShortInteger();

    // For example, 0x92 masks to 0x12, giving major 1 and minor 2.
    mMMSMajorVersion = (version >> 4) & 0x07;
    mMMSMinorVersion = version & 0x0F;
  }

  private void parsePriorityField() {
    mPriority = readUInt8();
  }

  private void parseReadReportField() {
    mReadReport = (readUInt8() == 0x80);
  }

  private void parseReadStatusField() {
    mReadStatus = readUInt8();
  }

  private void parseReplyChargingField() {
    mReplyCharging = readUInt8();
  }

  private void parseReplyChargingDeadlineField() {
    mReplyChargingDeadline = readTimeStamp();
  }

  private void parseReplyChargingIDField() {
    mReplyChargingID = readTextString();
  }

  private void parseReplyChargingSizeField() {
    mReplyChargingSize = readLongInteger();
  }

  private void parseReportAllowedField() {
    mReportAllowed = (readUInt8() == 0x80);
  }

  private void parseResponseStatusField() {
    mResponseStatus = readUInt8();
  }

  private void parseResponseTextField() {
    mResponseText = readEncodedString();
  }

  private void parseRetrieveStatusField() {
    mRetrieveStatus = readUInt8();
  }

  private void parseRetrieveTextField() {
    mRetrieveText = readEncodedString();
  }

  private void parseSenderVisibilityField() {
    // Only 0x81 counts as visible; any other octet gives false.
    mSenderVisibility = (readUInt8() == 0x81);
  }

  private void parseStatusField() {
    mStatus = readUInt8();
  }

  private void parseSubjectField() {
    mSubject = readEncodedString();
  }

  /**
   * MMS defines a To field which contains one or more recipient
   * addresses. These values are stored off into a List type collector.
   */
  private void parseToField() {
    String s = readEncodedString();

    if (mTo == null) {
      mTo = new ArrayList<String>(5);
    }

    if (!StringUtils.isEmpty(s)) {
      mTo.add(s);
    }
  }

  /**
   * MMS defines a Transaction ID field which performs end-to-end
   * correlation with a request.
   */
  private void parseTransactionIDField() {
    mTransactionID = readTextString();
  }

  /**
   * Returns true if the message type indicates that the Transaction
   * ID is expected to follow right behind the Message Type field.
   */
  private boolean expectedTransactionIDField() {
    return (mMessageType == MMSBinaryPDUParserConstants.MMS_MSG_TYPE_SEND_REQUEST
        || mMessageType == MMSBinaryPDUParserConstants.MMS_MSG_TYPE_SEND_CONFIRMATION
        || mMessageType == MMSBinaryPDUParserConstants.MMS_MSG_TYPE_NOTIFICATION_INDICATION
        || mMessageType == MMSBinaryPDUParserConstants.MMS_MSG_TYPE_NOTIFY_RESPONSE_INDICATION
        || mMessageType == MMSBinaryPDUParserConstants.MMS_MSG_TYPE_ACKNOWLEDGE_INDICATION || mMessageType == MMSBinaryPDUParserConstants.MMS_MSG_TYPE_FORWARD_REQUEST);
  }

  /**
   * Returns true if the message type indicates that the Transaction
   * ID may follow right behind the Message Type field.
   */
  private boolean optionalTransactionIDField() {
    return (mMessageType == MMSBinaryPDUParserConstants.MMS_MSG_TYPE_RETRIEVE_CONFIRMATION);
  }

  /**
   * Returns true if the message-type field indicates that the MMS
   * Version field is expected to follow.
   */
  private boolean expectedMMSVersionField() {
    return (mMessageType == MMSBinaryPDUParserConstants.MMS_MSG_TYPE_SEND_REQUEST
        || mMessageType == MMSBinaryPDUParserConstants.MMS_MSG_TYPE_SEND_CONFIRMATION
        || mMessageType == MMSBinaryPDUParserConstants.MMS_MSG_TYPE_NOTIFICATION_INDICATION
        || mMessageType == MMSBinaryPDUParserConstants.MMS_MSG_TYPE_NOTIFY_RESPONSE_INDICATION
        || mMessageType == MMSBinaryPDUParserConstants.MMS_MSG_TYPE_RETRIEVE_CONFIRMATION
        || mMessageType == MMSBinaryPDUParserConstants.MMS_MSG_TYPE_ACKNOWLEDGE_INDICATION
        || mMessageType == MMSBinaryPDUParserConstants.MMS_MSG_TYPE_FORWARD_REQUEST
        || mMessageType == MMSBinaryPDUParserConstants.MMS_MSG_TYPE_DELIVERY_INDICATION
        || mMessageType == MMSBinaryPDUParserConstants.MMS_MSG_TYPE_READ_RECEIPT_INDICATION || mMessageType == MMSBinaryPDUParserConstants.MMS_MSG_TYPE_READ_ORIGINAL_INDICATION);
  }

  /**
   * Reads a time-stamp field from the stream.
   * 
   * @return A Date representing the time-stamp, or null if the
   *         time-stamp is not recognized.
   */
  private Date readTimeStamp() {
    Date date = null;

    // The length is discarded; the token octet alone decides how much more is read.
    readValueLength();

    // 0x80 introduces an absolute date as a long-integer, 0x81 a number
    // of seconds relative to now.
    int byteRead = readUInt8();
    // Any other token reads nothing more and returns null.
    if (byteRead == 0x80) {
      int timeSeconds = readLongInteger();
      date = new Date(timeSeconds);
    } else if (byteRead == 0x81) {
      int seconds = readIntegerValue();
      date = new Date();
      date.addSeconds(seconds);
    }

    return date;
  }

  /**
   * -1 marks a numeric header as not present. Boolean headers default to false, and object headers
   * default to null.
   */
  private void init() {
    mMessageClass    = -1;
    mMessageType     = -1;
    mMessageSize     = -1;
    mMMSMajorVersion = -1;
    mMMSMinorVersion = -1;
    mPriority        = -1;
    mReadStatus      = -1;

    mReplyCharging      = -1;
    mReplyChargingSize  = -1;
    mResponseStatus     = -1;
    mRetrieveStatus     = -1;
    mStatus             = -1;
  }
}
