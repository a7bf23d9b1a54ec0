/*
 * Builds hex-string SMS PDUs, either SMS-SUBMIT or SMS-DELIVER, from addresses, flags and a text
 * or binary payload. Each setUserData call copies the payload and picks an alphabet: 8-bit for
 * bytes, otherwise 7-bit unless some character needs UCS2. It then splits the payload into
 * per-message parts sized by that alphabet and by any header elements. encode then turns every
 * part into one PDU string, sharing the splitting state (mUserDataParts, mMaxBytesPerPart) and a
 * persisted concatenation reference number. So data must be set before encode is called, and
 * setPorts or setMaximumPartCount re-split any payload already stored.
 */
package danger.parsing;

import danger.internal.Date;
import danger.system.Settings;
import danger.system.phone.GSMStrings;
import danger.util.DEBUG;

import java.util.ArrayList;
import java.util.List;

/**
 * Not thread-safe in use: all encoder state lives in mutable fields, and the reference number is
 * read and written through Settings without any locking.
 */
public final class SMSPDUEncoder
{
    /**
     * Single-message capacities: septets for 7-bit, octets for 8-bit, characters for UCS2, all out
     * of the 140-octet user data field.
     */
    public static final int kBytesPerMessage7bit = 160;
    public static final int kBytesPerMessage8bit = 140;
    public static final int kBytesPerMessageUCS2 = 70;
    /**
     * Capacities when a 6-octet concatenation header is present: 140-6=134 octets, (140-6)/2=67
     * UCS2 characters, and 160 minus 7 septets (6 octets plus a fill bit) = 153.
     */
    public static final int kBytesPerMessage7bitCat = 153;
    public static final int kBytesPerMessage8bitCat = 134;
    public static final int kBytesPerMessageUCS2Cat = 67;
	
	/**
	 * One hex PDU string per part, rebuilt on each encode call.
	 */
	private final List<String> mEncodedParts;
	/**
	 * Holds String parts for 7-bit and UCS2, byte[] parts for 8-bit; encode casts each element
	 * according to the alphabet.
	 */
	private final List<Object> mUserDataParts;
	/**
	 * Scratch buffer for building 7-bit parts; a part never exceeds mMaxBytesPerPart characters
	 * (at most 160), so 320 leaves headroom.
	 */
	private final char[] mTempCharArray = new char[320];
    private static final int kDefaultMaximumPartCount = 20;
	
    // member data

    private String mSmscAddress = null;
    private int mSmscAddressType = 0; //0 = invalid, use smsc address type

    /**
     * Also chooses which address is written (destination for 1, originating for 0) and whether the
     * message reference and validity or timestamp fields appear.
     */
    private int mMessageTypeIndicator = 1; //0 = SMS-DELIVER, 1 = SMS-SUBMIT
	private final int mRejectDuplicates = 0;
	private final int mMoreMessagesToSend = 0;
	private int mValidityPeriodFormat = 2; //0 = not present, 2 = relative
	/**
	 * Relative validity value added to 166 in encode, so the default 4 becomes octet 0xAA.
	 */
	private int mValidityPeriod = 4;
	private int mReplyPath = 0;

    private int mStatusReportRequest = 0;

	private final int mStatusReportIndicator = 0;
        
	private final int mMessageReference = 0;
    private String mDestinationAddress = "";

	private String mOriginatingAddress = "";

	private final int mProtocolIdentifier  = 0; // short messages can be converted to telexes, faxes, pagers, e-mail
	/**
	 * Any value other than 4 is OR-ed into the low bits of the data coding scheme, together with
	 * the class-present bit.
	 */
	private int mMessageClass = 4; //4 = no message class
	private Date mServiceCenterTimestamp = new Date();
	/**
	 * Upper bound on parts produced when splitting; data beyond it is dropped and flagged in
	 * mUserDataTruncated.
	 */
	private int mMaximumPartCount;
    /**
     * Capacity of one part in the alphabet's units, already reduced for header elements.
     */
    private int mMaxBytesPerPart;
	/**
	 * The value 6 forces a user data header with a fixed port element, in the same way a nonzero
	 * mPorts does.
	 */
	private int mUserDataType;
	private int mUserDataLength;
	/**
	 * Private copy made by setUserData, sized to mUserDataLength.
	 */
	private Object mUserData; // raw user data, either char[] or byte[]
	/**
	 * Set by the splitting step when mMaximumPartCount parts could not hold the whole payload.
	 */
	private boolean mUserDataTruncated;
    /**
     * Destination port in the high 16 bits, source port in the low 16 bits; zero means no port
     * element in the header.
     */
    private int mPorts;
    
    /**
     * Starts with no payload, the 7-bit single-message capacity and the default part limit.
     */
    public SMSPDUEncoder() {

        mMaximumPartCount = kDefaultMaximumPartCount;
		mEncodedParts = new ArrayList<String>(kDefaultMaximumPartCount);
		mUserDataParts = new ArrayList<Object>(kDefaultMaximumPartCount);
        
        mUserDataType = 0;
        mMaxBytesPerPart = kBytesPerMessage7bit;
    }

    public void setMessageTypeIndicator(int indicator) {
        mMessageTypeIndicator = indicator;
    }
	
    public void setSmscAddress(final String smscAddress, final int addressType) {
        mSmscAddress = smscAddress;
        mSmscAddressType = addressType;
    }
    
    public void setRelativeValidityPeriod(final int validityPeriod) {
        mValidityPeriod =  validityPeriod;
        mValidityPeriodFormat = 2;
    }
	
	public void setReplyPath(final boolean replyViaSMSCRequestedByMe) {
        mReplyPath = replyViaSMSCRequestedByMe ? 1 : 0;
	}
    
    public void setStatusReportRequest(final boolean wantsReportWhenConfirmed) {
        mStatusReportRequest = wantsReportWhenConfirmed ? 1 : 0;
	}

    public void setDestinationAddress(final String destinationAddress) {
        mDestinationAddress = destinationAddress;
    }

	public void setOriginatingAddress(final String originatingAddress) {
        mOriginatingAddress = originatingAddress;
    }

    public void setMessageClass(final int classIndex) {
        mMessageClass = classIndex;
    }

    public void setServiceCenterTimestamp(final Date serviceCenterTimestamp) {
        mServiceCenterTimestamp  = serviceCenterTimestamp;
    }

    /**
     * Re-splits the stored payload under the new limit. With no payload yet, mUserData is null,
     * the char[] overload is called with null, and it returns without doing anything.
     */
    public void setMaximumPartCount(final int count) {
       
        mMaximumPartCount = count;
        
        if(mUserData instanceof byte[]) {
            setUserData(mUserDataType, (byte[]) mUserData, mUserDataLength);
        } else {
            setUserData(mUserDataType, (char[]) mUserData, mUserDataLength);
        }
    }
    
    public void setPorts(final int sourcePort, final int destPort) {
        // Example: source 0x1234 and dest 0x23F4 give 0x23F41234. The mask keeps a negative source
        // port from filling the high half.
        mPorts = destPort << 16 | sourcePort & 0xffff;
        
        // Re-splitting is needed because ports shrink the per-part capacity.
        if(mUserData instanceof byte[]) {
            setUserData(mUserDataType, (byte[]) mUserData, mUserDataLength);
        } else {
            setUserData(mUserDataType, (char[]) mUserData, mUserDataLength);
        }
    }

    /**
     * Passes the whole string; its length matches the array, so nothing is trimmed.
     */
    public void setUserData(final int type, final String data) {
        setUserData(type, data.toCharArray(), data.length());
	}
	
	/**
	 * A null array leaves all previous payload and parts unchanged.
	 */
	public void setUserData(final int type, final char[] data, final int length) {
        
        if(data == null) {
            return;
        }
        
		mUserDataType = type;
		// A length longer than the array is clamped, so a too-large count cannot read past the
		// end.
		mUserDataLength = Math.min(length, data.length);
        mUserData = new char[mUserDataLength];
        mUserDataTruncated = false;
		System.arraycopy(data, 0, mUserData, 0, mUserDataLength);
        
		// Alphabet is 2 (UCS2) if any character is outside the 7-bit set, otherwise 0.
		breakUserDataIntoConcatenationParts(getRequiredEncodingAlphabet());
	}

	/**
	 * Same as the char[] overload, but the alphabet is fixed at 8-bit whatever the content.
	 */
	public void setUserData(final int type, final byte[] data, final int length) {
		
        if(data == null) {
            return;
        }
        
        mUserDataType = type;
		mUserDataLength = Math.min(length, data.length);
        mUserData = new byte[mUserDataLength];
        mUserDataTruncated = false;
		System.arraycopy(data, 0, mUserData, 0, mUserDataLength);
        
		// Alphabet index 1 matches what getRequiredEncodingAlphabet returns for byte[] data, so
		// encode and the split agree.
		breakUserDataIntoConcatenationParts(1); //8-bit alphabet
	}
    
    public boolean isUserDataTrunctated() {
        return mUserDataTruncated;
    }
	
	public List<String> getEncodedMessageParts() {
		return mEncodedParts;
	}
	
	public List<Object> getUserDataMessageParts() {
		return mUserDataParts;
	}
    
    //returns max number of encoded user data bytes we can have per SMS message, accounting for UDH if necessary
    public final int getMaxBytesPerMessagePart() {
        // Set during the latest split; before any payload it is the 160 set in the constructor.
        return mMaxBytesPerPart;
    }
	
	/**
	 * Reports a size estimate for the stored payload rather than for the encoded PDU.
	 */
	public int getMessageByteCount() {
        
        if(mUserData instanceof byte[]) {
            // Example: 10 bytes report 20.
            return ((byte[]) mUserData).length * 2; //return twice current byte count for 8-bit data
        }
        
        //if a character is outside the 7-bit alphabet (UCS2 needed), just return the array length
        final char[] userData = (char[]) mUserData;
        char c;
        int byteCount = 0;
        for(int i = 0; i < mUserDataLength; i++) {
        
            c = userData[i];
            
            // The first character outside the 7-bit set ends the count and gives the character
            // count instead; userData.length equals mUserDataLength because setUserData sizes the
            // copy.
            if(GSMStrings.isIn7BitAlphabet(c) == false) {
                return userData.length;
            }
            
            byteCount++;
            // Example: "a€b" counts 4 if € is an extended character (escape plus code).
            if(GSMStrings.isExtendedCharacter(c) == true) { //extended char takes up 2 bytes
                byteCount++;
            }
        }
        
        return byteCount;
    }
	
	/**
	 * Builds one PDU per stored part into mEncodedParts. If no SMSC address was set, the default
	 * given here is stored in mSmscAddress and reused by later calls. A thrown exception is logged
	 * and swallowed, so the list then holds only the parts finished before it.
	 */
	public void encode(final String defaultSmscAddress) {
	
		try {
			
            // Results of a previous encode are discarded first.
            mEncodedParts.clear();
            
            // Recomputed from the stored payload so it matches the alphabet used when splitting.
            final int encodeAlphabet = getRequiredEncodingAlphabet();
			
			final int partCount = mUserDataParts.size();
			final boolean isConcatenated = partCount > 1;
			int addressType;
			int addressLength;
			int charCount;
			int currentPart; //one-based
			boolean isLast;
			
			//encode all PDUs in the sequence
			for(currentPart = 1; currentPart <= partCount && currentPart <= 255; currentPart++) {
				
                // The part loop is capped at 255 because part numbers are written into a single
                // header octet.
                final StringBuilder pduSB = new StringBuilder();
                
                // Only the last part may request a status report.
                isLast = currentPart == partCount;
                
				// (i) SMSC address
                if(mSmscAddress == null) {//use defaults
                    mSmscAddress = defaultSmscAddress;
                }
                
				// A null or empty SMSC address gives a zero length octet.
				if(mSmscAddress != null && mSmscAddress.length() > 0) {
					
                    StringBuilder smscAddressBuilder = new StringBuilder(mSmscAddress);
                    // Starts at 1 to count the type octet in semi-octets. Example: "+1234567"
                    // loses the '+', becomes "1234567F", so charCount = 9 and the length octet is
                    // (9+1)/2 = 5: type plus four address octets.
                    charCount = 1; //charCount represents the total number of bytes after the smsc length octet
                    
                    int smscAddressType = 129; //national
                    
                    //if address is international strip the + and use the international type
                    if(smscAddressBuilder.charAt(0) == '+') {
                        
                        //trim off the + char
                        smscAddressBuilder.deleteCharAt(0);
                        smscAddressType = 145; //international
                        
                    }
                    
                    // An explicit type from setSmscAddress overrides 129/145, but the '+' has
                    // already been stripped.
                    if(mSmscAddressType != 0) {
                        smscAddressType = mSmscAddressType;
                    }
                    
                    //if not even, append an F
                    if(smscAddressBuilder.length() % 2 == 1) {
                        smscAddressBuilder.append('F');
                    }
                    
                    //swap address nibbles
                    String smscAddress = SMSPDUParser.swapNibbles(smscAddressBuilder.toString());
                    charCount += smscAddress.length();
                    
                    //pdu octet
                    pduSB.append(GSMStrings.toHexString((charCount + 1) / 2, 2)); //length of address (with type octet)
                    pduSB.append(GSMStrings.toHexString(smscAddressType, 2)); //add type octet
                    pduSB.append(smscAddress);
                    
				}
				else { //pdu octet
                    
                    // With no SMSC field, the PDU begins with zero length.
                    pduSB.append("00"); //add zero smsc address length instead
                }
				
				// (ii) first octet
				int firstByte = 0x00 | mMessageTypeIndicator;
                
                // Example: a submit with relative validity gives 0x01 | 2<<3 = 0x11. A header
                // makes it 0x51, and a status report on the last part makes it 0x71.
                if(mMessageTypeIndicator == 1) { //encode for submit
                    firstByte |= mRejectDuplicates << 2 | mValidityPeriodFormat << 3;
                } else if(mMessageTypeIndicator == 0) { //encode for deliver
                    firstByte |= mMoreMessagesToSend << 2;
                }

                if(mReplyPath != 0) {
                    firstByte |= 0x01 << 7;
                }
                
				// This condition must match the one in encodeUserDataAsDefault7Bit and
				// makeUserDataHeader, or the header flag and the header bytes disagree.
				if(isConcatenated || mUserDataType == 6 || mPorts != 0) { //user data header
					firstByte |= (0x01 << 6);
				}
                
                if(mMessageTypeIndicator == 1) {
                    
                    // Only on the last part of a concatenated series.
                    if(mStatusReportRequest == 1 && isLast == true) { //if request report & is last in series
                        firstByte |= (0x01 << 5);
                    }
                } else if(mMessageTypeIndicator == 0) {
                    
                    if(mStatusReportIndicator != 0) {
                        firstByte |= (0x01 << 5);
                    }
                }

                //pdu octet
                pduSB.append(GSMStrings.toHexString(firstByte, 2));
                
				// (iv) message reference
                if(mMessageTypeIndicator == 1) {
                    // Always 0 here, since the field is final and has no setter.
                    pduSB.append(GSMStrings.toHexString(mMessageReference, 2));
                }

				// (v) destination or originating address
                
                String address = mMessageTypeIndicator == 1 ? mDestinationAddress : mOriginatingAddress;
                
                // A null address is treated like an empty one, which gives type 2.
                if(address == null) {
                    address = "";
                }
                
                final StringBuilder addressBuilder = new StringBuilder(address);
                
                // The type is taken before the '+' is removed, so a leading '+' gives
                // international (1).
                addressType = getAddressType(address);
                
                //if international number strip the leading +
                if(addressBuilder.length() > 0 && addressBuilder.charAt(0) == '+') {
                    addressBuilder.deleteCharAt(0);
                }
                
                addressLength = addressBuilder.length();
                
                // Numeric addresses get an 'F' pad to whole octets. The length field still counts
                // real digits, because addressLength was taken before padding.
                if(addressType != 5) {
                    
                    //if not even, append an F
                    if(addressLength % 2 == 1) {
                        addressBuilder.append('F');
                    }
                }
                
                address = addressBuilder.toString();
                if(addressType == 5) { //alphanumeric address
                    address = GSMStrings.encode7BitTo8BitString(address);
                } else { //swap address nibbles
                    address = SMSPDUParser.swapNibbles(address);
                }
                
                // Alphanumeric length is the semi-octet count of the packed 7-bit text. Example:
                // "Hello" is 5×7=35 bits, which is 4 octets plus a remainder, so 5 octets and 10
                // semi-octets. The type octet below is 0x80|type<<4 plus a low bit for numbers:
                // 0x81 national, 0x91 international, 0xA1 empty, 0xD0 alphanumeric.
                if(addressType == 5) { //note: addressLength is number of semi octets
                    
                    addressLength *= 7;
                    addressLength /= 8;
                    
                    if(addressBuilder.length() * 7 % 8 > 0) {
                        addressLength++;
                    }
                    
                    addressLength *= 2; //number is 8bit alphabet so bytes per char is 2
                }
                
                //pdu octet
                pduSB.append(GSMStrings.toHexString(addressLength, 2));
                
                //type
                pduSB.append(GSMStrings.toHexString(0x80 | addressType << 4 | (addressType != 5 ? 1 : 0), 2));
                
                // The protocol identifier that follows is final and always 0.
                pduSB.append(address);
                
				// (vi) TP protocol identifier
                
                pduSB.append(GSMStrings.toHexString(mProtocolIdentifier, 2));
				
				// (vii) TP data coding scheme
                
                //encoding alphabet:
                //00 = 7bit
                //01 = 8bit
                //10 = 16bitUnicode
                //11 = reserved/special
                
                firstByte = encodeAlphabet << 2;
                
                // Example: UCS2 (2<<2 = 0x08) with class 1 gives 0x08|0x10|1 = 0x19, and 7-bit
                // with no class gives 0x00.
                if(mMessageClass != 4) {
                
                    //bit 5 indicates a class is present & is either 0 (immediate display, class0) or 1 (mobile storable, class1)
                    
                    firstByte |= 0x10 | mMessageClass;
                }
                
                // Reuses firstByte as scratch for the data coding scheme octet.
                pduSB.append(GSMStrings.toHexString(firstByte, 2));
                
				// (viii) validity period
                
                if(mMessageTypeIndicator == 1) { //encode for submit
                    // In the relative format, octets 167 to 196 count (value − 166) days.
                    pduSB.append(GSMStrings.toHexString(166 + mValidityPeriod, 2));
                } else if(mMessageTypeIndicator == 0) {
                    // A deliver carries a 7-octet timestamp in place of a validity period.
                    pduSB.append(encodeServiceCenterTimeStamp(mServiceCenterTimestamp));
                }
				
				// (ix) user data
                
                final Object userDataPart = mUserDataParts.get(currentPart - 1);
				
                // The cast must match what the split stored: String for 0 and 2, byte[] for 1. An
                // unknown alphabet appends no user data.
                if(encodeAlphabet == 0) {
                
                    // User Data Length
                    encodeUserDataAsDefault7Bit((String)userDataPart, isConcatenated, currentPart, partCount, pduSB);
                
                } else if(encodeAlphabet == 2) {
                	
                	encodeUserDataAsUCS2((String)userDataPart, isConcatenated, currentPart, partCount, pduSB);
				} else if(encodeAlphabet == 1) {
					
                    encodeUserDataAs8bit((byte[])userDataPart, isConcatenated, currentPart, partCount, pduSB);
                }
                
                // The built PDU is added even if the alphabet branch appended nothing.
                mEncodedParts.add(pduSB.toString());
			}
    		
            // Incremented once per encode, after all parts, so every part of one message shares a
            // reference number.
            if(isConcatenated) {
    			incrementConcatenationReferenceNumber();
            }
		}
		catch(Exception e) {
			// The method name in this message differs from encode.
			DEBUG.p("SMSPDUEncoder.encodeData() caught exception: " + e.toString());
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Writes the user data length in septets (header included) and then the packed text. Extended
	 * characters cost an escape septet each, so "a€" counts 3.
	 */
	private void encodeUserDataAsDefault7Bit(final String userData, final boolean isConcatenated, final int currentPart, final int partCount, final StringBuilder pduSB) {
	
	    int index;
	    int charCount = 0;
	    final int length = userData.length();
        
	    for(index = 0; index < length; index++) {
			
			if(GSMStrings.isExtendedCharacter(userData.charAt(index))) {
            
                charCount++; //account for escape character
            }
            
            charCount++;
        }
		
		StringBuilder udhSB = new StringBuilder();
		
		index = 0;
		final int septetsPerOctet = 7;
		final int octetsPerSeptet = 8;
        
		// The same header condition as in encode's first octet.
		if(isConcatenated == true || mUserDataType == 6 || mPorts != 0) { //user data header
			
            udhSB = makeUserDataHeader(isConcatenated, currentPart, partCount);
            
			// Converts header hex digits to septets, rounded down. Example: concatenation only is
			// "05" plus 10 digits = 12 hex digits, so 12*8/7/2 = 6.
			charCount += udhSB.length() * octetsPerSeptet / septetsPerOctet / 2;
			// Fill bits pad the header to a septet boundary. Example: 6 octets = 48 bits, 48 % 7 =
			// 6, so 1 fill bit and 7 header septets in total.
			index = (udhSB.length() / 2 * octetsPerSeptet) % septetsPerOctet;
			
            if(index > 0) {
                index = septetsPerOctet - index; //# of fill bits
                charCount++; //increase for last frankentette if bits required
            }
		}
		
        // Written after the header count is added, so the length covers header and text together.
        pduSB.append(GSMStrings.toHexString(charCount, 2));
        
		// The fill bit count is passed so packing starts on the boundary after the header.
		udhSB.append(GSMStrings.encode7BitTo8BitString(userData, index));
		pduSB.append(udhSB);
	}
	
	/**
	 * UCS2 user data: the length octet counts bytes, 2 per character plus header octets. Example:
	 * 64 characters with concatenation and ports (12 header octets) gives 128+12 = 140.
	 */
	private void encodeUserDataAsUCS2(final String userData, final boolean isConcatenated, final int currentPart, final int partCount, final StringBuilder sb) {
	
		int index;
		int length = userData.length();
	
		// An empty builder when no header applies, so its length adds nothing.
		final StringBuilder udhSB = makeUserDataHeader(isConcatenated, currentPart, partCount);
		
		//bytes per char = 2, user data also includes UDH, so total length = (2 * length) + (udhSB.length() / 2)
	
		sb.append(GSMStrings.toHexString((2 * length) + (udhSB.length() / 2), 2));
		// Each character becomes 4 hex digits (16 bits).
		sb.append(udhSB); //user data header
        
		for(index = 0; index < length; index++) {
			sb.append(GSMStrings.toHexString(userData.charAt(index), 4)); //16 bit unicode yo!
		}
	}
	
	/**
	 * 8-bit user data: the length octet is payload bytes plus header octets, and each byte becomes
	 * 2 hex digits.
	 */
	private void encodeUserDataAs8bit(final byte[] userData, final boolean isConcatenated, final int currentPart, final int partCount, final StringBuilder sb) {
	
		int index;
		int length = userData.length;
	
		// An empty builder when no header applies.
		final StringBuilder udhSB = makeUserDataHeader(isConcatenated, currentPart, partCount);
		
		//bytes per char = 1, user data also includes UDH, so total length = length + (udhSB.length() / 2)
	
		sb.append(GSMStrings.toHexString(length + (udhSB.length() / 2), 2));
		sb.append(udhSB);
	
		for(index = 0; index < length; index++) {
        
            // Writes each raw byte in part order, with no alphabet conversion.
            sb.append(GSMStrings.toHexString(userData[index], 2));
        }
	}
    
    /**
     * Returns the header as hex, starting with its length octet, or an empty builder when neither
     * concatenation nor ports apply. Example: both give "0B" + "0003RRNNCC" + "0504DDDDSSSS", that
     * is 1+11 = 12 octets.
     */
    private StringBuilder makeUserDataHeader(final boolean isConcatenated, final int currentPart, final int partCount) {
		final StringBuilder udhSB = new StringBuilder(24); //user data header
		
		int udhLength = 0;
		
		//concatenation part
		if(isConcatenated == true) {
            // 5 octets: IEI, IEDL and three data octets.
            udhLength += 5;
		}
		
		//voicemail port part
		if(mUserDataType == 6 || mPorts != 0) {
            // 6 octets: IEI, IEDL and two 16-bit ports.
            udhLength += 6;
        }
		
		//update udh length field
		if(udhLength > 0) {
			udhSB.append(GSMStrings.toHexString(udhLength, 2));
            
			if(isConcatenated == true) { //IEI = 00 (concatenated), IEDL = 03, ref# = high order nipble + low order nipple, parts count, current part 
				// Reads the current reference number, which stays the same for every part of one
				// encode.
				udhSB.append("0003" + GSMStrings.toHexString(getConcatenationReferenceNumber(), 2) + GSMStrings.toHexString(partCount, 2) + GSMStrings.toHexString(currentPart, 2));
			}
			
			if(mUserDataType == 6) { //IEI = 05, IEDL = 04, dest port, source port, all in high order nipple/low order nipple
				// mUserDataType 6 takes precedence over any ports set with setPorts.
				udhSB.append("050423F40000"); //all other fields are zeros
			} else if(mPorts != 0) {
                // Destination port then source port, each as 4 hex digits taken from mPorts.
                udhSB.append("0504");
                udhSB.append(GSMStrings.toHexString(mPorts >>> 16, 4));
                udhSB.append(GSMStrings.toHexString(mPorts & 0xFFFF, 4));
            }
		}
        
        return udhSB;
	}
	
	/**
	 * Returns 1 for byte data, 2 if any character needs UCS2, and 0 otherwise. Null or empty char
	 * data gives 0.
	 */
	private int getRequiredEncodingAlphabet() {
        
        if(mUserData instanceof byte[]) {
            return 1; //8-bit
        }
        
		int index;
        int encodingAlphabet = 0; //7-bit default alphabet
        final char[] userData = (char[]) mUserData;
        final int length = mUserDataLength;
        
		for(index = 0; index < length && encodingAlphabet == 0; index++) {
            
			final char c = userData[index];
            
            // Printable ASCII except 96 (backtick) is accepted directly; other characters go to
            // the GSM table check. The loop stops at the first rejected character.
            if((c >= (char) 32 && c <= (char) 95) || (c >= (char) 97 && c <= (char) 126) || GSMStrings.isIn7BitAlphabet(c) == true) {
				continue;
            }
            
			// Setting this also ends the loop through its condition.
			encodingAlphabet = 2; //16-bit unicode
		}
        
		return encodingAlphabet;
	}
	
	//returns true if this is too big for a single, unconcatenated message
	private boolean isConcatenatedMessage(final int encodingAlphabet) {
		
        final char[] userData;
        final int length;
        // 1 when a port element will be in the header; it scales the header space reserved below.
        final int portHeader = (mUserDataType == 6 || mPorts != 0) ? 1 : 0;
        
		switch(encodingAlphabet) {
		
			case 0: { //7-bit, bytes per message = 160
				
				int byteCount = 0;
                userData = (char[]) mUserData;
                length = mUserDataLength;
				
				// More characters than capacity means concatenation, without needing to count.
				if(length > kBytesPerMessage7bit) {
                    return true;
                }
                
				// Counting stops once past 160, because the exact total is then no longer needed.
				for(int index = 0; index < length && byteCount <= kBytesPerMessage7bit; index++) {
					
                    if(GSMStrings.isExtendedCharacter(userData[index]) == true) {
						
                        byteCount += 2; //create an extra, single-septet char
					}
					else {
						byteCount++;
					}
				}
				
				// Example: with ports, 153 septets exceed 152 and force concatenation.
				return (byteCount > kBytesPerMessage7bit - 8 * portHeader);
			}
            
            case 1: { //8-bit
                // With ports, more than 133 bytes forces concatenation.
                return mUserDataLength > kBytesPerMessage8bit - 7 * portHeader;
            }
	       
			case 2: { //bytes per message = 70 (16 bit per char)
				// With ports, more than 66 characters forces concatenation.
				return mUserDataLength > kBytesPerMessageUCS2 - 4 * portHeader;
			}
		}
		
		// Reached only for an alphabet other than 0, 1 or 2.
		throw new IllegalArgumentException("invalid alphabet " + encodingAlphabet);
	}
    
    /**
     * Sets mMaxBytesPerPart and refills mUserDataParts for the given alphabet. At most
     * mMaximumPartCount parts are made, and there is always at least one, empty if needed.
     * mUserDataTruncated is set if data remained.
     */
    private void breakUserDataIntoConcatenationParts(final int encodingAlphabet) {
        
        int userDataIndex;
        int maxPhysicalCharCount;
        // Whether one message is too small decides between the single and concatenated capacities.
        final boolean isConcat = isConcatenatedMessage(encodingAlphabet);
        
        switch(encodingAlphabet) {
            
            case 0: {
                // With ports this becomes 145 concatenated or 152 single, which leaves room for
                // the 7-bit header septets.
                mMaxBytesPerPart = isConcat ? kBytesPerMessage7bitCat : kBytesPerMessage7bit;
                
                if(mUserDataType == 6 || mPorts != 0) {
                    mMaxBytesPerPart -= 8;
                }
                break;
            }
            
            case 1: {
                mMaxBytesPerPart = isConcat ? kBytesPerMessage8bitCat : kBytesPerMessage8bit;
                
                if(mUserDataType == 6 || mPorts != 0) {
                    // Ports cost 6 header octets when concatenated (134 → 128), or 7 with the
                    // length octet when single (140 → 133).
                    mMaxBytesPerPart -= isConcat ? 6 : 7;
                }
                break;
            }
            
            case 2: {
                mMaxBytesPerPart = isConcat ? kBytesPerMessageUCS2Cat : kBytesPerMessageUCS2;
                
                if(mUserDataType == 6 || mPorts != 0) {
                    // In characters: 67 → 64 concatenated, 70 → 66 single.
                    mMaxBytesPerPart -= isConcat ? 3 : 4;
                }
                break;
            }
            
            default: {
                throw new IllegalArgumentException("invalid alphabet " + encodingAlphabet);
            }
        }
        
        int physicalSegmentLength;
        // Old parts are dropped before refilling.
        mUserDataParts.clear();
        
        userDataIndex = 0;
        
		switch(encodingAlphabet) {
		
			case 0: { //7-bit, bytes per message = 160
				
				int index;
				int charCount;
				int length = mUserDataLength;
				final char[] userData = (char[]) mUserData;
				char c;
				
				// Each pass cuts one part; userDataIndex moves on by the number of characters
				// taken. A limit of 0 makes no parts here.
				for(userDataIndex = 0, index = 0; userDataIndex < length && index < mMaximumPartCount; index++, userDataIndex += physicalSegmentLength) {
                    
					// Counts septets, not characters, because the capacity is in septets.
					for(charCount = 0, physicalSegmentLength = 0; charCount < mMaxBytesPerPart && (userDataIndex + physicalSegmentLength) < length; ) { //counting bytes allows us to ignore the UDH byte count!
						
						c = userData[userDataIndex + physicalSegmentLength];
						// An extended character is never split across parts. Example: with 153
						// capacity and 152 used, it starts the next part.
						if(GSMStrings.isExtendedCharacter(c) == true && charCount + 2 > mMaxBytesPerPart) {
							break;
						}
						mTempCharArray[physicalSegmentLength] = c;
						physicalSegmentLength++;
                        
                        //character count is either 1 or 2, depending on whether the character is extended
                        
						if(GSMStrings.isExtendedCharacter(c) == true) {
                            charCount += 2;
                        } else {
                            charCount++;
                        }
					}
					
					// Copies out of the shared scratch buffer, so the next part can reuse it.
					mUserDataParts.add(new String(mTempCharArray, 0, physicalSegmentLength));
				}
                
                // Empty input still yields one empty part, so encode writes one PDU.
                if(mUserDataParts.isEmpty()) {
                    mUserDataParts.add("");
                }
                
                break;
			}
            
			case 1: { //8-bit
				
				maxPhysicalCharCount = mMaxBytesPerPart;
				
				// When the payload fits, the stored array itself becomes the only part, without a
				// copy.
				if(mUserDataLength <= maxPhysicalCharCount && mMaximumPartCount > 0) { //needs no concatenation headers, or disallow them
					
                    userDataIndex = mUserDataLength;
                    // The single part is the stored payload itself, so it reflects mUserData as it
                    // is at encode time.
                    mUserDataParts.add(mUserData);					
				} else {
					
                    final byte[] userData = (byte[]) mUserData;
                    int index;
                    
                    for(userDataIndex = 0, index = 0; userDataIndex < mUserDataLength && index < mMaximumPartCount; index++, userDataIndex += physicalSegmentLength) {
                        
                        // The last part takes whatever is left. Example: 300 bytes with 134
                        // capacity gives 134, 134, 32.
                        physicalSegmentLength = maxPhysicalCharCount < (mUserDataLength - userDataIndex) ? maxPhysicalCharCount : (mUserDataLength - userDataIndex);
                        
                        final byte[] s1 = new byte[physicalSegmentLength];
                        System.arraycopy(userData, userDataIndex, s1, 0, physicalSegmentLength);
                        mUserDataParts.add(s1);
                    }
				}
                
                if(mUserDataParts.isEmpty()) {
                    mUserDataParts.add(new byte[0]);
                }
                
                break;
			}
            
			case 2: { //bytes per message = 70 (16 bit per char)
				
				maxPhysicalCharCount = mMaxBytesPerPart;
				
				// When the text fits, the whole string becomes the only part.
				if(mUserDataLength <= maxPhysicalCharCount && mMaximumPartCount > 0) { //needs no concatenation headers, or disallow them
					userDataIndex = mUserDataLength;
					mUserDataParts.add(new String((char[]) mUserData));
				} else {
                    
                    final char[] userData = (char[]) mUserData;
                    int index;
                    
					// Splits into chunks of the capacity. Example: 150 characters with 67 capacity
					// gives 67, 67, 16.
					for(userDataIndex = 0, index = 0; userDataIndex < mUserDataLength && index < mMaximumPartCount; index++, userDataIndex += physicalSegmentLength) {
						
						physicalSegmentLength = maxPhysicalCharCount < (mUserDataLength - userDataIndex) ? maxPhysicalCharCount : (mUserDataLength - userDataIndex);
						mUserDataParts.add(new String(userData, userDataIndex, physicalSegmentLength));
				    } //for index
				}
                
                if(mUserDataParts.isEmpty()) {
                    mUserDataParts.add("");
                }
                
                break;
			}
		}
        
        // Data left over after mMaximumPartCount parts means the payload was cut short.
        if(userDataIndex < mUserDataLength) {
            mUserDataTruncated = true;
        }
    }
	
	/**
	 * Returns 7 octets as hex: year, month, day, hour, minute, second as two-digit fields, then a
	 * time zone in quarter hours. A null date uses a new Date.
	 */
	private static String encodeServiceCenterTimeStamp(Date serviceCenterTimestamp) {
		
		if(serviceCenterTimestamp == null) {
			serviceCenterTimestamp = new Date();
		}
		
		final StringBuilder sb = new StringBuilder();
		
		sb.append(serviceCenterTimestamp.getShortYearString());
		sb.append(serviceCenterTimestamp.getMonth() < 10 ? "0" : "");
		sb.append(serviceCenterTimestamp.getMonth());
		sb.append(serviceCenterTimestamp.getDay() < 10 ? "0" : "");
		sb.append(serviceCenterTimestamp.getDay());
		sb.append(serviceCenterTimestamp.getHours() < 10 ? "0" : "");
		sb.append(serviceCenterTimestamp.getHours());
		sb.append(serviceCenterTimestamp.getMinutes() < 10 ? "0" : "");
		sb.append(serviceCenterTimestamp.getMinutes());
		sb.append(serviceCenterTimestamp.getSeconds() < 10 ? "0" : "");
		sb.append(serviceCenterTimestamp.getSeconds()); 
        
        // The offset is looked up at this instant, so daylight saving is taken into account.
        final long unixTimeGMT = 1000L * serviceCenterTimestamp.getUnixTimeGMT();
		
        //timezone
        final int offset = serviceCenterTimestamp.getTimeZone().getOffset(unixTimeGMT);
        //negative offsets set the sign bit of the timezone field
        final boolean isNegativeOffset = offset < 0;
		// Whole hours × 4 gives quarter hours; any partial hour is dropped. Example: an offset of
		// −5 h gives 20.
		final int tzb = (Math.abs(offset) / Date.SECONDS_PER_HOUR) << 2; //offset is in seconds, tzb is in quarter hours
		
		//swap bytes mask tzb. set and clear high order bits as necessary
		sb.append(GSMStrings.toHexString(((tzb / 10) | (isNegativeOffset ? 0x08 : 0)), 1));
		// Example: 20 gives "2" with the sign bit, so "A", then "0". The whole string then goes
		// through swapNibbles, as the address fields do.
		sb.append(GSMStrings.toHexString(tzb % 10, 1));
		
		return SMSPDUParser.swapNibbles(sb.toString());
	}
	
	//returns 0 for a national number, 1 for an international number, 5 for an alphanumeric address, 2 if empty
	private static int getAddressType(final String destinationAddress) {
    
        // Null or empty returns 2, which encode writes as type octet 0xA1.
        if(destinationAddress == null || destinationAddress.length() < 1) {
            return 2;
        }
        
		int index, length = destinationAddress.length();
		// A leading '+' is skipped when checking the digits.
		boolean isInternationalAddress = destinationAddress.charAt(0) == '+';
		boolean isSimpleNumberAddress = true;
		
		for(index = isInternationalAddress ? 1 : 0; index < length && isSimpleNumberAddress == true; index++) {
			isSimpleNumberAddress = destinationAddress.charAt(index) >= '0' && destinationAddress.charAt(index) <= '9';
        }
        
		// Any non-digit makes the address alphanumeric. Example: "+44x" gives 5, and "+441" gives
		// 1.
		return isSimpleNumberAddress == true ? (isInternationalAddress ? 1 : 0) : 5;
	}
	
    /**
     * Read from persistent Settings, with 10 when no value is stored yet.
     */
    private static int getConcatenationReferenceNumber() {
        return Settings.getIntValue("sms:concatenation_reference_number", 10);
    }
    
    private static void incrementConcatenationReferenceNumber() {
        // Wraps with % 255, so values run from 0 to 254 and fit the single header octet.
        Settings.setIntValue("sms:concatenation_reference_number", (getConcatenationReferenceNumber() + 1) % 255);
    }
    
}
