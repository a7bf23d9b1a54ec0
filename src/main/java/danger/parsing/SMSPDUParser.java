/*
 * Decodes one hex-encoded SMS PDU into fields that the getters expose: SMSC info, the message type
 * octet, addresses, protocol and coding scheme, timestamps, the user data header and the user data
 * itself. The constructor turns the hex into a byte stream, and parse() walks it in PDU order
 * through private steps. Each step consumes octets from the shared cursor and writes fields that
 * later steps read. For example, the coding scheme picks how user data is decoded, and header
 * ports pick the content type. Failures are logged and leave the fields partly filled;
 * printToStream dumps the whole state for debugging.
 */
package danger.parsing;

import danger.internal.Date;
import danger.internal.TimeZone;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.phone.GSMStrings;
import danger.util.DEBUG;
import danger.util.StringUtils;

/**
 * One instance wraps one PDU and all parse steps share its cursor and fields, so the getters
 * return parsed values only after parse() has run; before that they return the constructor
 * defaults.
 */
public final class SMSPDUParser
{
    /**
     * Swaps each pair of characters, turning semi-octet order into reading order: "2143" becomes
     * "1234". An odd-length input makes the last pair index past the array, which lands in the
     * catch and returns the input unchanged.
     */
    public static String swapNibbles(String hex)
    {
      try
      {
        byte[] bytes = hex.getBytes();
        int length = hex.length();
        int index = 0;
        while (index < length)
        {
          byte b = bytes[index];
          bytes[index] = bytes[(index + 1)];
          bytes[(index + 1)] = b;
          index += 2;
        }
        return new String(bytes);
      }
      catch (Exception e)
      {
        DEBUG.p("*** SHOW QUILL ***");
        DEBUG.p("SMSPDUParser.SwapNibbles() caught exception = " + e.toString());
        e.printStackTrace();
        return hex;
      }
    }

    /**
     * Expects 14 digits already nibble-swapped: two each for year, month, day, hours, minutes and
     * seconds, then two time zone digits. The year is 2000 plus the two-digit value.
     */
    private static Date convertTimeStampToDate(String timeStamp)
    {
      int year = 2000 + StringUtils.toInt(timeStamp.substring(0, 2));
      int month = StringUtils.toInt(timeStamp.substring(2, 4));
      int day = StringUtils.toInt(timeStamp.substring(4, 6));
      int hours = StringUtils.toInt(timeStamp.substring(6, 8));
      int minutes = StringUtils.toInt(timeStamp.substring(8, 10));
      int seconds = StringUtils.toInt(timeStamp.substring(10, 12));
      // Parsed as hex because the sign bit can make this digit 8 or more, which a decimal parse
      // would reject.
      int zoneHighDigit = Integer.parseInt(timeStamp.substring(12, 13), 16);
      // Bit 3 of the first time zone digit carries the sign
      int sign;
      if ((zoneHighDigit >> 3) == 0)
        sign = 1;
      else
        sign = -1;
      // Quarter hours from GMT: digits "23" give 2*10+3 = 23; digits "88" set the sign bit, mask
      // the high digit to 0 and give 8.
      int quarterHours = (7 & zoneHighDigit) * 10 + StringUtils.toInt(timeStamp.substring(13, 14));
      // Integer division drops partial hours before the sign is applied: 23 quarter hours become 5
      // hours, and "88" becomes -(8/4) = -2.
      int gmtOffset = sign * (quarterHours / 4);
      TimeZone timeZone = TimeZone.getTimeZoneFromGMTOffset(gmtOffset);
      // When no zone matches the whole-hour offset, the device default zone is used, so the clock
      // fields are then read in that zone.
      if (timeZone == null)
        timeZone = TimeZone.getDefault();
      Date date = new Date(timeZone);
      date.set(year, month, day);
      date.setHours(hours);
      date.setMinutes(minutes);
      date.setSeconds(seconds);
      return date;
    }

    private void decodeDestinationPort()
    {
      // Maps mDestinationPort to a user data type, and runs whenever a header element or the smart
      // message prefix sets the port. The configured port is read at class load, so it is not a
      // compile-time constant and can't be a case label; it is tested in default. A configured
      // value equal to one of the listed cases is handled by that case instead.
      switch (this.mDestinationPort)
      {
      default:
        if (this.mDestinationPort == MY5_SMS_DEST_PORT)
        {
          this.mUserDataType = SMSParserConstants.k5MessageData;
          this.mDiscardMessage = true;
        }
        else
        {
          // Any unlisted port resets the type to normal data, replacing a type set by an earlier
          // call.
          this.mUserDataType = SMSParserConstants.kNormalData;
        }
        break;
      case 5505:
        this.mUserDataType = SMSParserConstants.kRingToneData;
        this.mDiscardMessage = true;
        break;
      case 5506:
        this.mUserDataType = SMSParserConstants.kOperatorLogoData;
        break;
      case 5507:
        this.mUserDataType = SMSParserConstants.kCLILogoData;
        break;
      case 5512:
        this.mUserDataType = SMSParserConstants.kEmailNotificationData;
        break;
      case 228:
      case 9205:
        this.mUserDataType = SMSParserConstants.kVCalendarData;
        break;
      case 226:
      case 9204:
        this.mUserDataType = SMSParserConstants.kVCardData;
        break;
      case 5514:
        this.mUserDataType = SMSParserConstants.kNokiaPictureMessage;
        break;
      case 2948:
        this.mUserDataType = SMSParserConstants.kWapPushClientData;
        break;
      case 3590:
        this.mUserDataType = SMSParserConstants.kAIMMessageData;
        break;
      }
    }

    // CPHS message waiting indication carried in an alphanumeric originating address
    private void parseCPHSFormatMWI()
    {
      // Runs last in a deliver so it can override the coding group set from the coding scheme and
      // test the decoded body. It needs an alphanumeric originator whose first two characters map
      // to 7-bit values 0x10 or 0x11, then 0 or 1; a first value of 0x11 sets the indication
      // active. An alphanumeric address shorter than two characters throws, and parse() catches
      // it.
      if (this.mOriginatingAddressType != SMSParserConstants.kAlphanumericAddressType)
        return;
      char first = GSMStrings.get7BitValue(this.mOriginatingAddress.charAt(0));
      if ((first != '\u0010') && (first != '\u0011'))
        return;
      char second = GSMStrings.get7BitValue(this.mOriginatingAddress.charAt(1));
      if ((second != 0) && (second != '\001'))
        return;
      this.mDataCodingGroup = SMSParserConstants.kMessageWaitingGroup;
      this.mMessageWaitingActivation = (first == '\u0011') ? SMSParserConstants.kSetActive : SMSParserConstants.kSetInactive;
      // Only a body of exactly one space marks the message for discard; any other text is kept
      // alongside the indication.
      if (this.mUserData.equals(" "))
        this.mDiscardMessage = true;
    }

    private void parseDataCodingScheme()
    {
      // Decodes the TP-DCS octet by its high bits into the group, alphabet, class and waiting
      // fields that parseUserData and callers read. A branch leaves the fields it does not assign
      // at their earlier values.
      this.mDataEncodingScheme = readOctet();
      this.mDataCodingGroup = SMSParserConstants.kGeneralCodingGroup;
      if (this.mDataEncodingScheme == 0)
      {
        this.mDataCodingGroup = SMSParserConstants.kGeneralCodingGroup;
        this.mCompressedText = 0;
        this.mEncodingAlphabet = SMSParserConstants.kDefaultEncoding7Bit;
        this.mMessageClass = SMSParserConstants.kNoClassSpecified;
      }
      else
      {
        // Bits 7-6 clear: bit 5 is the compression flag, bits 3-2 the alphabet, and bit 4 says
        // whether bits 1-0 hold a class. 0x08 gives alphabet 2 with no class; 0x11 gives alphabet
        // 0 and class 1.
        if ((0x3 & this.mDataEncodingScheme >> 6) == 0)
        {
          this.mDataCodingGroup = SMSParserConstants.kGeneralCodingGroup;
          this.mCompressedText = (0x1 & this.mDataEncodingScheme >> 5);
          this.mEncodingAlphabet = (0x3 & this.mDataEncodingScheme >> 2);
          if ((0x1 & this.mDataEncodingScheme >> 4) == 0)
          {
            this.mMessageClass = SMSParserConstants.kNoClassSpecified;
          }
          else
          {
            this.mMessageClass = (0x3 & this.mDataEncodingScheme);
          }
        }
        else if (((0xF & this.mDataEncodingScheme >> 4) >= 4) && ((0xF & this.mDataEncodingScheme >> 4) <= 11))
        {
          this.mDataCodingGroup = SMSParserConstants.kReservedCodingGroup;
        }
        else if ((0xF & this.mDataEncodingScheme >> 4) == 12)
        {
          this.mDataCodingGroup = SMSParserConstants.kMessageWaitingGroup;
          this.mMessageWaitingActivation = (0x1 & this.mDataEncodingScheme >> 3);
          this.mMessageWaitingType = (0x3 & this.mDataEncodingScheme);
          this.mEncodingAlphabet = SMSParserConstants.kDefaultEncoding7Bit;
          this.mDiscardMessage = true;
        }
        else if ((0xF & this.mDataEncodingScheme >> 4) == 13)
        {
          this.mDataCodingGroup = SMSParserConstants.kMessageWaitingGroup;
          this.mMessageWaitingActivation = (0x1 & this.mDataEncodingScheme >> 3);
          this.mMessageWaitingType = (0x3 & this.mDataEncodingScheme);
          this.mEncodingAlphabet = SMSParserConstants.kDefaultEncoding7Bit;
        }
        else if ((0xF & this.mDataEncodingScheme >> 4) == 14)
        {
          this.mDataCodingGroup = SMSParserConstants.kMessageWaitingGroup;
          this.mMessageWaitingActivation = (0x1 & this.mDataEncodingScheme >> 3);
          this.mMessageWaitingType = (0x3 & this.mDataEncodingScheme);
          this.mEncodingAlphabet = SMSParserConstants.kUCS2Encoding;
        }
        else if ((0xF & this.mDataEncodingScheme >> 4) == 15)
        {
          this.mDataCodingGroup = SMSParserConstants.kDataCodingGroup;
          if ((0x1 & this.mDataEncodingScheme >> 2) == 0)
            this.mEncodingAlphabet = SMSParserConstants.kDefaultEncoding7Bit;
          else
            this.mEncodingAlphabet = SMSParserConstants.kEncoding8Bit;
          this.mMessageClass = (0x3 & this.mDataEncodingScheme);
        }
        // Checked for every nonzero scheme, whichever branch set the class. A zero scheme skips it
        // but sets no class anyway.
        if (this.mMessageClass == SMSParserConstants.kImmediateDisplayClass)
          this.mDiscardMessage = true;
      }
    }

    private void parseDeliverMessageType()
    {
      // Reads the deliver fields in PDU order; each step consumes exactly the octets that precede
      // the next field, so the order can't change.
      parseOriginatingAddress();
      parseProtocolIdentifier();
      parseDataCodingScheme();
      parseServiceCenterTimeStamp();
      parseUserData();
      parseCPHSFormatMWI();
    }

    private void parseDestinationAddress()
    {
      // Unpacks the type, plan and address triple from parseAddressField; the casts follow its
      // array order.
      Object[] addressFields = parseAddressField();
      this.mDestinationAddressType = ((Integer)addressFields[0]).intValue();
      this.mDestinationAddressNumberingPlan = ((Integer)addressFields[1]).intValue();
      this.mDestinationAddress = ((String)addressFields[2]);
    }

    private void parseDischargeTime()
    {
      // Same 7-octet layout as the service centre timestamp, taken from the octets that follow it
      // in a status report.
      this.mDischargeDate = convertTimeStampToDate(swapNibbles(readString(7)));
    }

    private void parseHeaderElement16bitConcatenatedReferenceNumber()
    {
      // Java evaluates the left read first, so the first octet is the high byte: 0x12 then 0x34
      // give reference 0x1234 (4660). One octet each follows for the total part count and this
      // part's sequence number.
      this.mConcatenationReferenceNumber = (readOctet() << 8 | readOctet());
      this.mTotalConcatenationPartCount = readOctet();
      this.mConcatenationSequenceNumber = readOctet();
    }

    private void parseHeaderElement16bitPortAddressing()
    {
      // Two big-endian 16-bit ports, destination first; the destination then picks the content
      // type.
      this.mDestinationPort = (readOctet() << 8 | readOctet());
      this.mOriginatorPort = (readOctet() << 8 | readOctet());
      decodeDestinationPort();
    }

    private void parseHeaderElement8bitConcatenatedReferenceNumber()
    {
      // One octet each for reference, total and sequence: 2A 03 01 is part 1 of 3 with reference
      // 42.
      this.mConcatenationReferenceNumber = readOctet();
      this.mTotalConcatenationPartCount = readOctet();
      this.mConcatenationSequenceNumber = readOctet();
    }

    private void parseHeaderElement8bitPortAddressing()
    {
      // One octet per port; ports above 255 come only from the 16-bit element or the 4-digit smart
      // message prefix.
      this.mDestinationPort = readOctet();
      this.mOriginatorPort = readOctet();
      decodeDestinationPort();
    }

    private void parseHeaderElementSMSMessageIndication()
    {
      int indication = readOctet();
      // A clear bit 7 marks the message for discard and a set bit assigns false, which can clear a
      // discard set earlier by the coding scheme.
      this.mDiscardMessage = ((0x80 & indication) == 0);
      this.mMessageWaitingType = (indication & 0x3);
      // The second octet is read and ignored; parseUserDataHeader moves to the element end
      // afterwards anyway.
      readOctet();
    }

    private Object[] parseAddressField()
    {
      // The first octet is the address length in semi-octets, then comes the type-of-address
      // octet, then (length+1)/2 address octets. Returns {Integer type, Integer plan, String
      // address}, and callers cast by position.
      int digitCount = readOctet();
      int typeOfAddress = readOctet();
      // Type is bits 6-4 and plan bits 3-0; the plan is kept only for the three numeric types,
      // else -1. 0x91 gives type 1, plan 1.
      int addressType = 0x7 & typeOfAddress >> 4;
      int numberingPlan;
      if ((addressType == SMSParserConstants.kUnknownAddressType) || (addressType == SMSParserConstants.kInternationalAddressType) || (addressType == SMSParserConstants.kNationalAddressType))
        numberingPlan = typeOfAddress & 0xF;
      else
        numberingPlan = -1;
      String address;
      if (addressType == SMSParserConstants.kAlphanumericAddressType)
      {
        String alphanumeric = readString((digitCount + 1) / 2);
        // Placeholder address that stands for the CPHS operator name
        if (alphanumeric.equalsIgnoreCase("404D64D35000"))
        {
          address = Hardware.getPhoneInterface().getCPHSOperatorName();
          // An absent operator name becomes empty, so the address stays non-null.
          if (address == null)
            address = "";
        }
        else
        {
          // The length still counts semi-octets of packed 7-bit text, so digitCount*4/7 septets
          // are decoded: 14 semi-octets are 7 octets holding 8 characters.
          String decoded = GSMStrings.decode8BitTo7BitString(GSMStrings.hexStringToByteArray(alphanumeric, 0, alphanumeric.length()), 0, digitCount * 4 / 7);
          address = decoded;
        }
      }
      else
      {
        String packed = readString((digitCount + 1) / 2);
        // 11 digits read 6 octets, which is 12 hex characters; after the swap the odd count leaves
        // a trailing filler f, which is cut off below.
        String digits = swapNibbles(packed);
        int length = digits.length();
        if (length > 0)
        {
          char last = digits.charAt(length - 1);
          if ((last == 'f') || (last == 'F'))
            digits = digits.substring(0, length - 1);
        }
        address = digits;
      }
      return new Object[] { Integer.valueOf(addressType), Integer.valueOf(numberingPlan), address };
    }

    private void parseMessageReference()
    {
      this.mMessageReference = readOctet();
    }

    private void parseMessageTypeIndicator()
    {
      // Bits 1-0 give the type; the whole octet is kept because parseValidityPeriod later reads
      // bits 4-3. 0x44 is type 0 with bit 2 set and bit 6 set, so no more messages are flagged and
      // a header follows.
      this.mMessageTypeIndicator = readOctet();
      this.mMessageType = (0x3 & this.mMessageTypeIndicator);
      // Only deliver and status report assign this, and a clear bit 2 means more messages follow,
      // so the flag is the inverse of the bit; submit leaves it false.
      if ((this.mMessageType == SMSParserConstants.kDeliverType) || (this.mMessageType == SMSParserConstants.kStatusReportType))
        this.mMoreMessagesToSend = ((0x1 & this.mMessageTypeIndicator >> 2) == 0);
      if ((this.mMessageType == SMSParserConstants.kDeliverType) || (this.mMessageType == SMSParserConstants.kSubmitType))
        this.mReplyPath = ((0x1 & this.mMessageTypeIndicator >> 7) == 1);
      // Decides whether parseUserData reads a header before the body.
      this.mUserDataHeaderPresent = ((0x1 & this.mMessageTypeIndicator >> 6) == 1);
      this.mStatusReportQualifier = (0x1 & this.mMessageTypeIndicator >> 5);
    }

    private void parseOriginatingAddress()
    {
      Object[] addressFields = parseAddressField();
      this.mOriginatingAddressType = ((Integer)addressFields[0]).intValue();
      this.mOriginatingAddressNumberingPlan = ((Integer)addressFields[1]).intValue();
      this.mOriginatingAddress = ((String)addressFields[2]);
    }

    private void parseProtocolIdentifier()
    {
      int identifier = readOctet();
      // Bits 7-6 pick the format: 00 keeps the low five bits, 01 keeps the low seven, 10 and 11
      // store -1. 0x21 gives 1; 0x41 gives 0x41.
      switch (3 & identifier >> 6)
      {
      default:
        this.mProtocolIdentifier = -1;
        break;
      case 0:
        this.mProtocolIdentifier = (identifier & 0x1F);
        break;
      case 1:
        this.mProtocolIdentifier = (identifier & 0x7F);
        break;
      case 2:
      case 3:
        this.mProtocolIdentifier = -1;
        break;
      }
    }

    private void parseServiceCenterTimeStamp()
    {
      // Seven octets become 14 hex characters, and the swap puts each semi-octet pair in reading
      // order before the date is built.
      this.mDate = convertTimeStampToDate(swapNibbles(readString(7)));
    }

    private void parseSMSCInformation()
    {
      // The length counts the type octet plus the address octets; 0 means no SMSC info, and the
      // address stays "" with type -1.
      int length = readOctet();
      if (length > 0)
      {
        // The type octet is stored whole, not split into type and plan as in parseAddressField. A
        // length of 7 leaves six address octets, so 12 digits before the filler check.
        this.mSmscAddressType = readOctet();
        this.mSmscAddress = readString(length - 1);
        int digitCount = this.mSmscAddress.length();
        if (digitCount > 0)
        {
          this.mSmscAddress = swapNibbles(this.mSmscAddress);
          char last = this.mSmscAddress.charAt(digitCount - 1);
          if ((last == 'f') || (last == 'F'))
            this.mSmscAddress = this.mSmscAddress.substring(0, digitCount - 1);
        }
      }
    }

    private void parseStatus()
    {
      this.mStatus = readOctet();
    }

    private void parseStatusReportMessageType()
    {
      // The fixed fields come first in PDU order; the parameter block after the status is optional
      // and read only if octets remain.
      parseMessageReference();
      parseDestinationAddress();
      parseServiceCenterTimeStamp();
      parseDischargeTime();
      parseStatus();
      if (this.mStream.getCurrentPosition() < this.mStream.getLength())
      {
        // Bits 0, 1 and 2 gate the protocol identifier, coding scheme and user data, in that
        // order: 0x06 reads the scheme and data but no identifier. Without the scheme, the body is
        // decoded with whatever alphabet the field holds.
        int parameterIndicator = readOctet();
        if ((parameterIndicator & 0x1) == 1)
          parseProtocolIdentifier();
        if (((parameterIndicator >> 1) & 0x1) == 1)
          parseDataCodingScheme();
        if (((parameterIndicator >> 2) & 0x1) == 1)
          parseUserData();
      }
    }

    private void parseSubmitMessageType()
    {
      // The validity period sits between the coding scheme and the user data, and its size comes
      // from MTI bits 4-3, so parseMessageTypeIndicator must have run first.
      parseMessageReference();
      parseDestinationAddress();
      parseProtocolIdentifier();
      parseDataCodingScheme();
      parseValidityPeriod();
      parseUserData();
    }

    private void parseUserData()
    {
      // The header is read before the body and consumes its own octets. For 7-bit text the length
      // counts septets including the header; otherwise it counts octets including the header.
      parseUserDataLength();
      if (this.mUserDataHeaderPresent)
        parseUserDataHeader();
      int headerOctets;
      if (this.mUserDataLength > 0)
      {
        headerOctets = 0;
        if (this.mUserDataHeaderPresent)
          headerOctets = 1 + this.mUserDataHeaderLength;
        if (this.mEncodingAlphabet == SMSParserConstants.kDefaultEncoding7Bit)
        {
          // Fill bits that align the septets after the header
          int fillBits = 0;
          if (this.mUserDataHeaderPresent)
            fillBits = (7 - (headerOctets * 8) % 7) % 7;
          // Septets left for text: with UDL 160 and that header, (1 + 48) / 7 = 7, leaving 153.
          // The count is clamped at 0 if the header claims more.
          int septetCount = this.mUserDataLength - (fillBits + headerOctets * 8) / 7;
          if (septetCount < 0)
            septetCount = 0;
          // Rounds the bits up to whole octets: 153 * 7 + 1 = 1072 bits is 134 octets; without a
          // header, UDL 10 needs (70 + 7) / 8 = 9.
          int octetCount = (septetCount * 7 + fillBits + 7) / 8;
          String hex = readString(octetCount);
          this.mUserData = GSMStrings.decode8BitTo7BitString(GSMStrings.hexStringToByteArray(hex, 0, hex.length() / 2 * 2), 0, septetCount, fillBits);
        }
        else
        {
          // Any alphabet other than the three handled here leaves mUserData at its previous value.
          if (this.mEncodingAlphabet == SMSParserConstants.kEncoding8Bit)
          {
            // 8-bit bodies stay as hex text from readString; only vCards and the two configured
            // originator ports are turned back into bytes, decoded with the platform default
            // charset by new String(byte[]).
            this.mUserData = readString(this.mUserDataLength - headerOctets);
            if ((this.mUserDataType == SMSParserConstants.kVCardData) || (this.mOriginatorPort == MY5_SMS_NOTIFICATION_PORT) || (this.mOriginatorPort == MY5_SMS_WELCOME_PORT))
              this.mUserData = new String(GSMStrings.hexStringToByteArray(this.mUserData, 0, this.mUserData.length()));
          }
          else if (this.mEncodingAlphabet == SMSParserConstants.kUCS2Encoding)
          {
            // Two octets per character, high byte first; an odd trailing octet is ignored, so 7
            // octets give 3 characters.
            int charCount = (this.mUserDataLength - headerOctets) / 2;
            StringBuilder builder = new StringBuilder(charCount);
            try
            {
              for (int index = 0; index < charCount; index++)
              {
                int ucs2Char = readOctet() << 8 | readOctet();
                builder.append((char)ucs2Char);
              }
            }
            catch (IndexOutOfBoundsException e)
            {
              DEBUG.p("*** SHOW QUILL ***");
              DEBUG.p("Warning SMSPDUParser.parseUserData() tried to read more then what was in the stream.");
              DEBUG.p("Buffer:");
              DEBUG.p(this.mPDUString, 64);
              DEBUG.p("*** END SHOW QUILL ***");
            }
            // If the stream ran out, the characters read before that are kept.
            this.mUserData = builder.toString();
          }
        }
      }
      else
      {
        this.mUserData = "";
      }
      // Originators numbered 500 to 699 get the email gateway check, whose result stays null
      // unless the body matches. For submit and status report PDUs the originating address is
      // still the empty default.
      int originatingNumber = StringUtils.toInt(this.mOriginatingAddress);
      if ((originatingNumber >= 500) && (originatingNumber <= 699))
        this.mEmailOriginatingAddress = parseUserDataAsEmailGatewayFormat(this.mUserData);
      // Needs text after the prefix; parsing it can overwrite the header's ports and concatenation
      // fields and strips the prefix from the body.
      if ((this.mUserData.length() > "//SCK".length()) && (this.mUserData.startsWith("//SCK")))
        parseUserDataAsNokiaSmartMessageFormat();
      // Text longer than 20 characters that starts with BEGIN:VCARD, in any case, is reclassified
      // only when no port set another type.
      if ((this.mUserDataType == SMSParserConstants.kNormalData) && (this.mUserData.length() > 20) && (StringUtils.startsWithIgnoreCase(this.mUserData, "BEGIN:VCARD")))
        this.mUserDataType = SMSParserConstants.kVCardData;
      // Applies whether the header port or the smart message prefix set the type.
      if (this.mUserDataType == SMSParserConstants.kWapPushClientData)
        this.mDiscardMessage = true;
    }

    // Expects the sender address containing '@' as the first word, followed by a space and '/'
    private String parseUserDataAsEmailGatewayFormat(String userData)
    {
      try
      {
        byte[] bytes = userData.getBytes();
        int length = bytes.length;
        StringBuilder builder = new StringBuilder(20);
        int hasAtSign = 0;
        int index = 0;

        while ((index < length) && (bytes[index] != 32))
        {
          if (bytes[index] == 64)
            hasAtSign = 1;
          char c = (char)bytes[index];
          index++;
          builder.append(c);
        }

        if (hasAtSign == 0)
          return null;
        // Steps over the space; with no space, or nothing after it, the index reaches the length
        // and null is returned.
        index++;
        if ((index >= length) || (bytes[index] != 47))
          return null;
        return builder.toString();

      }
      catch (Exception e)
      {
        DEBUG.p("*** SHOW QUILL ***");
        DEBUG.p("SMSPDUParser.parseUserDataAsEmailGatewayFormat() caught exception: " + e.toString());
        e.printStackTrace();
        return null;
      }
    }

    private void parseUserDataAsNokiaSmartMessageFormat()
    {
      // Reads after the five "//SCK" characters; an 'L' selects 4 hex digits per port, otherwise
      // 2. An originator port of the same width follows if no space comes next, then, if still no
      // space, 2-digit hex reference, total and sequence. "//SCKL1234ABCD rest" gives ports 0x1234
      // and 0xABCD and leaves "rest".
      int offset = 0 + 5;
      int portDigits = 2;
      if (this.mUserData.charAt(offset) == 'L')
      {
        offset++;
        portDigits = 4;
      }
      this.mDestinationPort = Integer.parseInt(this.mUserData.substring(offset, offset + portDigits), 16);
      int position = offset + portDigits;
      if (this.mUserData.charAt(position) != ' ')
      {
        this.mOriginatorPort = Integer.parseInt(this.mUserData.substring(position, position + portDigits), 16);
        int referenceStart = position + portDigits;
        if (this.mUserData.charAt(referenceStart) != ' ')
        {
          this.mConcatenationReferenceNumber = Integer.parseInt(this.mUserData.substring(referenceStart, referenceStart + 2), 16);
          int totalStart = referenceStart + 2;
          this.mTotalConcatenationPartCount = Integer.parseInt(this.mUserData.substring(totalStart, totalStart + 2), 16);
          int sequenceStart = totalStart + 2;
          this.mConcatenationSequenceNumber = Integer.parseInt(this.mUserData.substring(sequenceStart, sequenceStart + 2), 16);
          int sequenceEnd = sequenceStart + 2;
          this.mIsConcatenatedMessage = true;
          // Position moves past the concatenation fields only here; otherwise the scan below
          // starts at the originator port and walks on to the space.
          position = sequenceEnd;
        }
      }
      decodeDestinationPort();
      // A prefix with no space after it runs off the string and throws
      // StringIndexOutOfBoundsException, which parse() catches.
      while (this.mUserData.charAt(position) != ' ')
        position++;
      this.mUserData = this.mUserData.substring(position + 1);
      // The length now holds the character count of the remaining text, no longer the PDU value.
      this.mUserDataLength = this.mUserData.length();
    }

    private void parseUserDataHeader()
    {
      if (!this.mUserDataHeaderPresent)
        return;
      this.mUserDataHeaderLength = readOctet();
      // The raw header keeps its length octet first, padded to two digits: UDHL 5 with elements 00
      // 03 2A 03 01 gives "0500032a0301".
      this.mUserDataHeader = ((this.mUserDataHeaderLength < 16) ? "0" : "");
      this.mUserDataHeader += Integer.toHexString(this.mUserDataHeaderLength);
      // Keep the raw header as hex, then rewind to parse its elements
      this.mStream.mark(Integer.MAX_VALUE);
      this.mUserDataHeader = (this.mUserDataHeader + readString(this.mUserDataHeaderLength));
      this.mStream.reset();
      // Elements are walked only for a nonempty body; with UDL 0 the cursor stays at the first
      // element, and no body is read afterwards.
      if (this.mUserDataLength > 0)
      {
        // Clamped to the stream length, so a header length that overstates the data ends the walk
        // at the data end.
        int headerEnd = Math.min(this.mStream.getCurrentPosition() + this.mUserDataHeaderLength, this.mStream.getLength());
        // Each element needs two octets for id and length; an element whose length runs past the
        // header end stops the walk.
        while (this.mStream.getCurrentPosition() + 2 <= headerEnd)
        {
          int elementId = readOctet();
          int elementLength = readOctet();
          int elementEnd = this.mStream.getCurrentPosition() + elementLength;
          if (elementEnd > headerEnd)
            break;
          // A handler runs only if the element is long enough for all its reads; shorter elements
          // are skipped but still jumped over.
          switch (elementId)
          {
          case 1:
            if (elementLength >= 2)
              parseHeaderElementSMSMessageIndication();
            break;
          case 0:
            if (elementLength >= 3)
            {
              parseHeaderElement8bitConcatenatedReferenceNumber();
              this.mIsConcatenatedMessage = true;
            }
            break;
          case 8:
            if (elementLength >= 4)
            {
              parseHeaderElement16bitConcatenatedReferenceNumber();
              this.mIsConcatenatedMessage = true;
            }
            break;
          case 4:
            if (elementLength >= 2)
              parseHeaderElement8bitPortAddressing();
            break;
          case 5:
            if (elementLength >= 4)
              parseHeaderElement16bitPortAddressing();
            break;
          default:
            DEBUG.p("*** SHOW QUILL ***");
            DEBUG.p("SMSPDUParser came across unsupported information element in user data header!");
            DEBUG.p("Information Element was: " + elementId);
          }
          // Jumping to the element end keeps the cursor aligned whatever the handler read, such as
          // extra octets in a longer element.
          this.mStream.setCurrentPosition(elementEnd);
        }
        // Leaves the cursor at the first body octet, even when the walk broke early.
        this.mStream.setCurrentPosition(headerEnd);
      }
    }

    private void parseUserDataLength()
    {
      this.mUserDataLength = readOctet();
    }

    private void parseValidityPeriod()
    {
      // MTI bits 4-3 pick the format, and the period is skipped rather than decoded: one octet for
      // relative, seven for enhanced and absolute.
      if ((0x3 & this.mMessageTypeIndicator >> 3) == SMSParserConstants.kValidityNotPresent)
        this.mValidityPeriodFormat = SMSParserConstants.kValidityNotPresent;
      else if ((0x3 & this.mMessageTypeIndicator >> 3) == SMSParserConstants.kRelativeValidity)
      {
        this.mValidityPeriodFormat = SMSParserConstants.kRelativeValidity;
        this.mStream.setCurrentPosition(1 + this.mStream.getCurrentPosition());
      }
      else if ((0x3 & this.mMessageTypeIndicator >> 3) == SMSParserConstants.kEnhancedValidity)
      {
        this.mValidityPeriodFormat = SMSParserConstants.kEnhancedValidity;
        this.mStream.setCurrentPosition(7 + this.mStream.getCurrentPosition());
      }
      else if ((0x3 & this.mMessageTypeIndicator >> 3) == SMSParserConstants.kAbsoluteValidity)
      {
        this.mValidityPeriodFormat = SMSParserConstants.kAbsoluteValidity;
        this.mStream.setCurrentPosition(7 + this.mStream.getCurrentPosition());
      }
    }

    private int readOctet()
    {
      // Each call advances the cursor shared by all parse steps.
      return this.mStream.read();
    }

    private String readString(int octetCount)
    {
      // Returns each octet as two lowercase hex digits, with a leading zero below 16: octets 0x07
      // 0xA1 give "07a1".
      StringBuilder builder = new StringBuilder();
      try
      {
        for (int index = 0; index < octetCount; index++)
        {
          int octet = this.mStream.read();
          if (octet < 16)
            builder.append('0');
          builder.append(Integer.toHexString(octet));
        }
      }
      catch (IndexOutOfBoundsException e)
      {
        DEBUG.p("*** SHOW QUILL ***");
        DEBUG.p("Warning SMSPDUParser.readString() tried to read more then what was in the stream.");
        DEBUG.p("Buffer:");
        DEBUG.p(this.mPDUString, 64);
        DEBUG.p("*** END SHOW QUILL ***");
        // A short stream returns the digits read so far, so callers can get fewer than
        // octetCount*2 characters.
        return builder.toString();
      }

      return builder.toString();
    }

    public int getConcatenationReferenceNumber()
    {
      return this.mConcatenationReferenceNumber;
    }

    public int getConcatenationSequenceNumber()
    {
      return this.mConcatenationSequenceNumber;
    }

    /**
     * Service centre timestamp from a deliver or status report; null until parsed or replaced
     * through setDate.
     */
    public Date getDate()
    {
      return this.mDate;
    }

    public void setDate(Date date)
    {
      this.mDate = date;
    }

    public int getDestinationAddressType()
    {
      return this.mDestinationAddressType;
    }

    public String getDestinationAddress()
    {
      return this.mDestinationAddress;
    }

    /**
     * -1 unless a port header element or the smart message prefix set it.
     */
    public int getDestinationPort()
    {
      return this.mDestinationPort;
    }

    /**
     * Sender found by the email gateway check in parseUserData; null when that check did not run
     * or did not match.
     */
    public String getEmailOriginatingAddress()
    {
      return this.mEmailOriginatingAddress;
    }

    public String getEmailSubject()
    {
      return this.mEmailSubject;
    }

    public int getEncodingAlphabet()
    {
      return this.mEncodingAlphabet;
    }

    public int getMessageClass()
    {
      return this.mMessageClass;
    }

    public int getMessageReference()
    {
      return this.mMessageReference;
    }

    public boolean getMoreMessagesToSend()
    {
      return this.mMoreMessagesToSend;
    }

    /**
     * -1 from the constructor until setMessageStat stores a value; parsing never sets it.
     */
    public int getMessageStat()
    {
      return this.mMessageStat;
    }

    public void setMessageStat(int messageStat)
    {
      this.mMessageStat = messageStat;
    }

    public int getMessageType()
    {
      return this.mMessageType;
    }

    public int getDataCodingGroup()
    {
      return this.mDataCodingGroup;
    }

    public int getMessageWaitingActivation()
    {
      return this.mMessageWaitingActivation;
    }

    public String getOriginatingAddress()
    {
      return this.mOriginatingAddress;
    }

    public int getOriginatingAddressType()
    {
      return this.mOriginatingAddressType;
    }

    /**
     * 0 rather than -1 when no port was parsed, since the constructor leaves this field at its
     * default.
     */
    public int getOriginatorPort()
    {
      return this.mOriginatorPort;
    }

    public int getProtocolIdentifier()
    {
      return this.mProtocolIdentifier;
    }

    public int getStatus()
    {
      return this.mStatus;
    }

    public String getSmscAddress()
    {
      return this.mSmscAddress;
    }

    public int getSmscAddressType()
    {
      return this.mSmscAddressType;
    }

    public int getStorageLocation()
    {
      return this.mStorageLocation;
    }

    public int getStorageSlot()
    {
      return this.mStorageSlot;
    }

    /**
     * Only stored for the caller and printed by printToStream; no parse step reads these.
     */
    public void setStorageInfo(int storageLocation, int storageSlot)
    {
      this.mStorageSlot = storageSlot;
      this.mStorageLocation = storageLocation;
    }

    public int getTotalConcatenationPartCount()
    {
      return this.mTotalConcatenationPartCount;
    }

    /**
     * Decoded text for 7-bit and UCS2 bodies, but hex digits for 8-bit bodies other than the vCard
     * and configured port cases.
     */
    public String getUserData()
    {
      return this.mUserData;
    }

    public int getUserDataContentType()
    {
      return this.mUserDataType;
    }

    public boolean isConcatenatedMessage()
    {
      return this.mIsConcatenatedMessage;
    }

    public boolean isReplyPathSet()
    {
      return this.mReplyPath;
    }

    /**
     * True once any step has marked the message; the message indication header element can set it
     * back to false.
     */
    public boolean shouldDiscardMessage()
    {
      return this.mDiscardMessage;
    }

    public void parse()
    {
      try
      {
        // Type-specific parsing follows the SMSC and MTI steps, and any other message type stops
        // after the MTI. Any exception, such as a truncated PDU or a bad hex digit, is logged with
        // the buffer and leaves the fields as far as parsing got.
        parseSMSCInformation();
        parseMessageTypeIndicator();

        switch (this.mMessageType)
        {
          case SMSParserConstants.kDeliverType:
            parseDeliverMessageType();
            break;
          case SMSParserConstants.kSubmitType:
            parseSubmitMessageType();
            break;
          case SMSParserConstants.kStatusReportType:
            parseStatusReportMessageType();
        }
      }
      catch (Exception e)
      {
        DEBUG.p("SMSPDUParser.parse() caught exception = " + e.toString());
        DEBUG.p("Buffer:");
        DEBUG.p(this.mPDUString, 64);
        e.printStackTrace();
      }
    }

    public void printToStream()
    {
      try
      {
        // Table lookups index by a field only when it is above -1; an index outside a table throws
        // into the catch and ends the dump early.
        String text;
        DEBUG.p("--- Dumping SMS PDU Parser ---");
        DEBUG.p("PDU Buffer:");
        DEBUG.p(this.mPDUString, 64);
        DEBUG.p("Storage Slot: " + this.mStorageSlot);
        DEBUG.p("Storage Location: " + this.mStorageLocation);
        if (this.mMessageStat > -1)
          text = SMSParserConstants.kMessageStatStrings[this.mMessageStat];
        else
          text = "-1";
        DEBUG.p("Message Stat: " + text);
        DEBUG.p("SMSC Address: " + this.mSmscAddress);
        DEBUG.p("SMSC Address Type: 0x" + Integer.toHexString(this.mSmscAddressType));
        if (this.mDate != null)
          text = this.mDate.getMonthString() + ' ' + this.mDate.getDay() + ' ' + this.mDate.getYear() + ", " + this.mDate.getHours() + ':' + this.mDate.getMinutesString() + ':' + this.mDate.getSecondsString();
        else
          text = "<null>";
        DEBUG.p("TP-SCTS: Service center timestamp = " + text);
        if (this.mDischargeDate != null)
          text = this.mDischargeDate.getMonthString() + ' ' + this.mDischargeDate.getDay() + ' ' + this.mDischargeDate.getYear() + ", " + this.mDischargeDate.getHours() + ':' + this.mDischargeDate.getMinutesString() + ':' + this.mDischargeDate.getSecondsString();
        else
          text = "<null>";
        DEBUG.p("TP-DT: Discharge timestamp = " + text);
        if (this.mMessageType > -1)
          text = SMSParserConstants.kMessageTypeStrings[this.mMessageType];
        else
          text = "-1";
        DEBUG.p("TP-MTI: Message Type Indicator = " + text);
        DEBUG.p("TP-RP: Reply Path = " + this.mReplyPath);
        DEBUG.p("TP-MMS: More messages to send = " + (this.mMoreMessagesToSend));
        if (this.mValidityPeriodFormat > -1)
          text = SMSParserConstants.kValidityPeriodFormatStrings[this.mValidityPeriodFormat];
        else
          text = "-1";
        DEBUG.p("TP-VPF: Validity Period Format = " + text);
        DEBUG.p("TP-ST: Status = " + this.mStatus);
        DEBUG.p("TP-SRQ: Status report qualifier = " + this.mStatusReportQualifier);
        DEBUG.p("TP-MR: Message reference = " + this.mMessageReference);
        if (this.mOriginatingAddress == null)
          text = "<null>";
        else
          text = this.mOriginatingAddress;
        DEBUG.p("TP-OA: Originating Address = " + text);
        if (this.mOriginatingAddressType > -1)
          text = SMSParserConstants.kAddressTypeStrings[this.mOriginatingAddressType];
        else
          text = "-1";
        DEBUG.p("       Originating Address Type = " + text);
        if (this.mOriginatingAddressNumberingPlan > -1)
          text = SMSParserConstants.kNumberingPlanStrings[this.mOriginatingAddressNumberingPlan];
        else
          text = "-1";
        DEBUG.p("       Originating Address Plan = " + text);
        if (this.mDestinationAddress == null)
          text = "<null>";
        else
          text = this.mDestinationAddress;
        DEBUG.p("TP-DA: Destination Address = " + text);
        if (this.mDestinationAddressType > -1)
          text = SMSParserConstants.kAddressTypeStrings[this.mDestinationAddressType];
        else
          text = "-1";
        DEBUG.p("       Destination Address Type = " + text);
        if (this.mDestinationAddressNumberingPlan > -1)
          text = SMSParserConstants.kNumberingPlanStrings[this.mDestinationAddressNumberingPlan];
        else
          text = "-1";
        DEBUG.p("       Destination Address Plan  = " + text);
        // Printed raw, so an absent identifier shows as ffffffff; the ports below print the same
        // way.
        DEBUG.p("TP-PID: Protocol Identifier = 0x" + Integer.toHexString(this.mProtocolIdentifier));
        DEBUG.p("TP-DCS: Data Encoding Scheme = 0x" + Integer.toHexString(this.mDataEncodingScheme));
        if (this.mDataCodingGroup > -1)
          text = SMSParserConstants.kDataCodingStrings[this.mDataCodingGroup];
        else
          text = "-1";
        DEBUG.p("        Encoding group = " + text);
        if (this.mEncodingAlphabet > -1)
          text = SMSParserConstants.kEncodingAlphabetStrings[this.mEncodingAlphabet];
        else
          text = "-1";
        DEBUG.p("        Encoding alphabet = " + text);
        DEBUG.p("        Compressed text = " + this.mCompressedText);
        if (this.mMessageClass > -1)
          text = SMSParserConstants.kMessageClassStrings[this.mMessageClass];
        else
          text = "-1";
        DEBUG.p("        Message class = " + text);
        DEBUG.p("        Discard message = " + (this.mDiscardMessage));
        if (this.mMessageWaitingType > -1)
          text = SMSParserConstants.kMessageWaitingTypeStrings[this.mMessageWaitingType];
        else
          text = "-1";
        DEBUG.p("        Message waiting type = " + text);
        if (this.mMessageWaitingActivation > -1)
          text = SMSParserConstants.kMessageWaitingActivationStrings[this.mMessageWaitingActivation];
        else
          text = "-1";
        DEBUG.p("        Message waiting indication = " + text);
        DEBUG.p("TP-UDHI: User data header present = " + (this.mUserDataHeaderPresent));
        DEBUG.p("        User data header length = " + this.mUserDataHeaderLength);
        String line;
        if (this.mUserDataHeader == null)
          line = "<null>";
        else
          line = this.mUserDataHeader;
        DEBUG.p("        User data header = " + line);
        DEBUG.p("        Message is concatenated = " + (this.mIsConcatenatedMessage));
        DEBUG.p("        Concatenation Reference Number = " + this.mConcatenationReferenceNumber);
        DEBUG.p("        Concatenation Sequence Number = " + this.mConcatenationSequenceNumber);
        DEBUG.p("        Total Concatenation Part Count = " + this.mTotalConcatenationPartCount);
        DEBUG.p("        Destination Port = 0x" + Integer.toHexString(this.mDestinationPort));
        DEBUG.p("        Originator Port = 0x" + Integer.toHexString(this.mOriginatorPort));
        DEBUG.p("TP-UD: User Data Length = 0x" + Integer.toHexString(this.mUserDataLength));
        if (this.mUserDataType > -1)
          line = SMSParserConstants.kUserDataTypeStrings[this.mUserDataType];
        else
          line = "-1";
        DEBUG.p("       User data type = " + line);
        line = "       User Data = ";
        DEBUG.p(line);
        if (this.mUserData == null)
          line = "<null>";
        else
          line = this.mUserData;
        DEBUG.p(line, 64);
        if (this.mEmailOriginatingAddress != null)
          DEBUG.p("Internet email address = " + this.mEmailOriginatingAddress);
        if (this.mEmailSubject != null)
          DEBUG.p("Internet email subject = " + this.mEmailSubject);
        DEBUG.p("------------------------------");
      }
      catch (Exception e)
      {
        DEBUG.p("*** SHOW QUILL ***");
        DEBUG.p("SMSPDUParser.printToStream() caught exception = " + e.toString());
        e.printStackTrace();
      }
    }

    public SMSPDUParser(String pduString)
    {
      // The hex is converted to bytes once, and the string is kept only for debug dumps.
      this.mPDUString = pduString;
      this.mStream = new ParserInputStream(GSMStrings.hexStringToByteArray(pduString, 0, pduString.length()));
      // -1 marks fields not yet present, and empty strings keep the address and body non-null.
      // Fields not set here, such as the alphabet, originator port, validity format and header
      // fields, start at Java defaults.
      this.mStorageSlot = -1;
      this.mMessageStat = -1;
      this.mStorageLocation = -1;
      this.mSmscAddressType = -1;
      this.mSmscAddress = "";
      this.mMessageType = -1;
      this.mMessageClass = SMSParserConstants.kNoClassSpecified;
      this.mStatus = -1;
      this.mDestinationPort = -1;
      this.mOriginatingAddress = "";
      this.mOriginatingAddressType = -1;
      this.mOriginatingAddressNumberingPlan = -1;
      this.mDestinationAddress = "";
      this.mDestinationAddressType = -1;
      this.mDestinationAddressNumberingPlan = -1;
      this.mProtocolIdentifier = -1;
      this.mDataCodingGroup = -1;
      this.mMessageWaitingType = -1;
      this.mMessageWaitingActivation = -1;
      // Starting as normal data lets the vCard text check apply when no port sets a type.
      this.mUserDataType = SMSParserConstants.kNormalData;
      this.mUserData = "";
      this.mConcatenationReferenceNumber = -1;
      this.mIsConcatenatedMessage = false;
      this.mTotalConcatenationPartCount = -1;
      this.mEmailOriginatingAddress = null;
      this.mEmailSubject = null;
    }

    private int mCompressedText;
    private int mConcatenationReferenceNumber;
    private int mConcatenationSequenceNumber;
    private Date mDate;
    private int mDataCodingGroup;
    private int mDataEncodingScheme;
    private String mDestinationAddress;
    private int mDestinationAddressNumberingPlan;
    private int mDestinationAddressType;
    private int mDestinationPort;
    private boolean mDiscardMessage;
    private Date mDischargeDate;
    private String mEmailOriginatingAddress;
    private final String mEmailSubject;
    private int mEncodingAlphabet;
    private boolean mIsConcatenatedMessage;
    private int mMessageClass;
    private int mMessageReference;
    private int mMessageType;
    /**
     * Whole MTI octet, kept so parseValidityPeriod can read bits 4-3 later.
     */
    private int mMessageTypeIndicator;
    private int mMessageWaitingActivation;
    private int mMessageWaitingType;
    private boolean mMoreMessagesToSend;
    private String mOriginatingAddress;
    private int mOriginatingAddressNumberingPlan;
    private int mOriginatingAddressType;
    private int mOriginatorPort;
    private final String mPDUString;
    private int mProtocolIdentifier;
    private boolean mReplyPath;
    private int mStatus;
    private int mStatusReportQualifier;
    /**
     * Byte stream whose cursor each read step advances, so the step order fixes which octets each
     * step sees.
     */
    private final ParserInputStream mStream;
    private int mStorageLocation;
    private int mMessageStat;
    private int mStorageSlot;
    private String mSmscAddress;
    private int mSmscAddressType;
    private int mTotalConcatenationPartCount;
    private String mUserData;
    /**
     * Header as hex including its length octet, used only for debug output.
     */
    private String mUserDataHeader;
    private int mUserDataHeaderLength;
    private boolean mUserDataHeaderPresent;
    /**
     * From the PDU, septets or octets depending on the alphabet; smart message parsing replaces it
     * with the remaining text length.
     */
    private int mUserDataLength;
    private int mUserDataType;
    private int mValidityPeriodFormat;
    /**
     * Read from configuration once, when the class loads; a non-positive option value falls back
     * to the built-in port.
     */
    private static final int MY5_SMS_NOTIFICATION_PORT =  Config.getOptionValue("my5_notification_for_update_port") <= 0 ? 5582 :  Config.getOptionValue("my5_notification_for_update_port");
    private static final int MY5_SMS_WELCOME_PORT = Config.getOptionValue("my5_welcome_message_port") <= 0 ? 5581 :  Config.getOptionValue("my5_welcome_message_port");
    private static final int MY5_SMS_DEST_PORT = Config.getOptionValue("my5_message_destination_port") <= 0 ? 5580 :  Config.getOptionValue("my5_message_destination_port");
  }
