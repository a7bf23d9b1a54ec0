package danger.system.phone;

import danger.util.DEBUG;
import danger.util.StringUtils;
import danger.util.TextInputFilter;

final public class GSMADNRecord {
    
    // EF source indices
    private static final int kSourceEF_Other = -1;
    private static final int kSourceEF_ADN = 0;
    private static final int kSourceEF_FDN = 1;
    private static final int kSourceEF_SDN = 2;
    private static final int kSourceEF_IndexLast = 3;
    
    private static final int MANDATORY_LENGTH = 14;
    private static final int BCD_LEN_OFFSET = 0;
    private static final int TON_OFFSET = 1;
    private static final int BCD_OFFSET = 2;
    private static final int BCD_END_OFFSET = 12;
    private static final int CCP_OFFSET = 12;
    private static final int EXT1_OFFSET = 13;
    
    // sizes for each EF, filled in when first record read from EF.
    // if zero it hasn't been filled in yet.
    // these are indexed by the kSourceEF_ constants, above
    private static final int[] sEFRecordSize = new int[kSourceEF_IndexLast];
    
    /**
     * Return record length for EF in bytes,
     * or 0 if the record size isn't yet available for that EF.
     */
    private static int getRecordSizeForEF(int efId) {
        int index = kSourceEF_Other;
        switch (efId) {
        case SIMFiles.EF_FDN: // EF_FDN
            index = kSourceEF_FDN;
            break;
        case SIMFiles.EF_ADN: // EF_ADN
            index = kSourceEF_ADN;
            break;
        case SIMFiles.EF_SDN: // EF_SDN
            index = kSourceEF_SDN;
            break;
        }
        
        final int recordSize;
        // EF ids other than ADN, FDN and SDN always report 0.
        if (index != kSourceEF_Other) {
            recordSize = sEFRecordSize[index];
        } else {
            recordSize = 0;
        }
        return recordSize;
    }
    
    /**
     * Makes a query to the SIM card for an EF record size we haven't seen yet.
     * Exceptions are ignored, record size will just be left unchanged.
     */
    private static void initRecordSizeForEF(int efId, int index) {
        try {
            // Every record of an EF has the length of record 1, so reading it once gives the size
            // for the whole table.
            byte[] efrecord = SIMRecords.getInstance().readSIMEFRecord(efId, 1);
            // On failure the entry stays 0, which callers treat as unknown.
            sEFRecordSize[index] = efrecord.length;
        } catch (SIMIOError simioe) {
            // ignore this error
        } catch (ATDriverError ate) {
            DEBUG.p("ATDriverError in readSIMEFRecord():");
            ate.printStackTrace();
            // ignore this error
        }
    }
    
    static void initRecordSizeTable() {
        
        // query card for the record sizes
        initRecordSizeForEF(SIMFiles.EF_ADN, kSourceEF_ADN); // EF_ADN
        initRecordSizeForEF(SIMFiles.EF_FDN, kSourceEF_FDN); // EF_FDN
        initRecordSizeForEF(SIMFiles.EF_SDN, kSourceEF_SDN); // EF_SDN
    }
    
    public static int getMaxDialingNumberLength() {
        // 10 BCD bytes at two digits each.
        return 20;
    }
    
    public static int getMaxAlphaTagLength(int efId) {
        // Negative (0 - 14) while the size for this EF is still unknown.
        return getRecordSizeForEF(efId) - MANDATORY_LENGTH;
    }
    
    /**
     * mRecordSize stays 0 here, so the record cannot be encoded before a size is set.
     */
    public GSMADNRecord() {
        clear();
    }
    
    /**
     * rec must not be null; every field is copied from it.
     */
    public GSMADNRecord(GSMADNRecord rec) {
        copyFrom(rec);
    }

    /**
     * Create an GSMADNRecord from a SIM EF record.
     * 
     * @param record must not be null
     */
    public GSMADNRecord(byte[] record) throws Exception {
        try {
            
            // Mandatory fields occupy the last 14 bytes, and the alpha tag fills whatever precedes
            // them, so a 28-byte record holds a 14-byte tag.
            if (record.length < MANDATORY_LENGTH) {
                throw new Exception("record format error");
            }
            int stringLength;
            stringLength = (record.length - MANDATORY_LENGTH);
            
            mExt1 = record[stringLength + EXT1_OFFSET];
            // Records whose EXT1 byte is not 0xFF are rejected rather than decoded.
            if (mExt1 != (byte)0xFF) {
                throw new Exception("record format error");
            }
            mAlphaTag = GSMStrings.EFStringToString(record, 0, stringLength);
            
            mTOA = record[stringLength + TON_OFFSET];
        	mDialingNumber = GSMStrings.EFPhoneNumberToString(record,
                    stringLength + BCD_OFFSET, // number offset
                    stringLength + BCD_END_OFFSET, // end offset
                    mTOA); // type of address byte
            
            mCCP = record[stringLength + CCP_OFFSET];
            mExt1 = record[stringLength + EXT1_OFFSET];
            mRecordSize = record.length;
            
        } catch (ArrayIndexOutOfBoundsException aiooe) {
            
            // corner-case paranoia.
            // all referenced array indices above should be within MANDATORY_LENGTH
            // (due to length test at top)
            throw new Exception("record format error");
        }
        
    }
    
    //
    // getters
    //
    
    public boolean isEmpty() {
        return
        StringUtils.isEmpty(mAlphaTag) && StringUtils.isEmpty(mDialingNumber);
    }
    
    /** 
     * Clear stored values so that isEmpty() returns true.
     * (does not modify @link mRecordSize)
     */
    public void clear() {
        mDialingNumber = "";
        mAlphaTag = "";
        // mCCP and mExt1 are left as they were.
        mTOA = (byte)0xFF;
    }
    
    public void copyFrom(GSMADNRecord other) {
        mAlphaTag = other.mAlphaTag;
        mDialingNumber = other.mDialingNumber;
        mTOA = other.mTOA;
        mCCP = other.mCCP;
        mExt1 = other.mExt1;
        mRecordSize = other.mRecordSize;
    }
    
    /**
     * Convert to a byte array suitable for writing to SIM
     * 
     * @param efId EF whose record size is used
     */
    public byte[] getAsEFRecordForEF(int efId) throws Exception {
        // Unknown or unqueried EFs give 0 here, which makes getAsEFRecord throw.
        mRecordSize = getRecordSizeForEF(efId);
        return getAsEFRecord();
    }
    
    /**
     * Convert to a byte array suitable for writing to SIM.
     * Errors throw an exception.
     */
    public byte[] getAsEFRecord() throws Exception {
        byte[] bytes;
        int stringLength;
        
        // Stays 0 for a record built empty until getAsEFRecordForEF supplies a size from the
        // table.
        if (mRecordSize == 0) {
            throw new Exception("record size unknown");
        }
        // Field offsets are relative to stringLength; a 28-byte record puts the length at 14, TON
        // at 15, BCD at 16 to 25, CCP at 26 and EXT1 at 27.
        stringLength = (mRecordSize - MANDATORY_LENGTH);
        bytes = new byte[mRecordSize];
        
        // save space for mandatory fields
        if (mRecordSize < (mAlphaTag.length() + MANDATORY_LENGTH)) {
            throw new Exception("encoding error");
        }
        
        // Set the alpha tag
        try {
            GSMStrings.stringToEFString(bytes, 0, stringLength, mAlphaTag);
        } catch (ArrayIndexOutOfBoundsException aioobe) {
            throw new Exception("encoding error");
        }
        
        // Set the phone number; 0x91 is international, 0x81 unknown type of address
        if ((mDialingNumber.length() > 0) && mDialingNumber.charAt(0) == '+') {
            mTOA = (byte)0x91;
        } else if (mTOA == (byte)0x91) {
            mTOA = (byte)0x81;
        }
        
        int encodedNumberSize = encodePhoneNumber(bytes,
                        stringLength + BCD_OFFSET,
                        stringLength + BCD_END_OFFSET,
                        mDialingNumber);
                        
        // With no encodable digits, both the length and TON bytes are 0xFF, leaving the number
        // slot empty.
        if (encodedNumberSize == 0) {
            bytes[stringLength + TON_OFFSET] = (byte)0xFF;
            bytes[stringLength + BCD_LEN_OFFSET] = (byte)0xFF;
        } else {
            bytes[stringLength + TON_OFFSET] = mTOA;
            // The length byte counts the TON byte plus the BCD bytes, so 2 BCD bytes are written
            // as 3.
            bytes[stringLength + BCD_LEN_OFFSET] = (byte) (encodedNumberSize + 1);
        }
        
        // always clear these bytes
        mExt1 = (byte)0xFF;
        mCCP = (byte)0xFF;
        bytes[stringLength + CCP_OFFSET] = (byte)0xFF;
        bytes[stringLength + EXT1_OFFSET] = (byte)0xFF;
        
        return bytes;
    }
    
    //
    // Utils
    //     
    
    private static byte digitToBCD(char ch) {
        byte ret;
        if (ch >= '0' && ch <= '9') {
            ret = (byte) (ch - '0');
        } else if (ch == '?') {
            ret = 0x0d;
        } else if (ch == ',') {
            ret = 0x0c;
        } else if (ch == '*') {
            ret = 0x0a;
        } else if (ch == '#') {
            ret = 0x0b;
        } else {
            ret = (byte)0xff;
        }
        return ret;
    }
        
    /**
     * BCD-encodes the dialing number into bytes starting at firstOffset,
     * skipping characters that have no BCD code.
     * 
     * @return number of bytes used for the encoded number
     */
    static int encodePhoneNumber(byte[] bytes, int firstOffset, int lastOffset, String dialingNumber) throws Exception {
        int BCDindex;
        int digitIndex;
        byte BCDCharacter;
        
        // set the free BCD space to 0xFF
        for (int i = firstOffset; i < lastOffset; i++)
            bytes[i] = (byte)0xFF;
        
        // Positions count nibbles: byte i holds nibble 2i in its low half and 2i+1 in its high
        // half, so digits fill low nibbles first.
        BCDindex = firstOffset << 1;
        int bcdEnd = ((lastOffset << 1) + 1);
        final int numberLength = dialingNumber.length();
        for (digitIndex = 0; digitIndex < numberLength; digitIndex++) {
            int i;
            BCDCharacter = digitToBCD(dialingNumber.charAt(digitIndex));
            // Characters with no code map to 0xff, which is negative as a byte, so they are
            // skipped; a leading '+' is dropped this way.
            if (BCDCharacter >= 0) {
                if (BCDindex == bcdEnd) {
                    throw new Exception("encoding error");
                }
                
                if (BCDindex % 2 == 0) {
                    i = BCDindex >> 1;
                    bytes[i] = (byte)(bytes[i] & 0xF0);
                    bytes[i] = (byte)(bytes[i] | (BCDCharacter & 0x0F));
                } else {
                    i = BCDindex >> 1;
                    bytes[i] = (byte)(bytes[i] & 0x0F);
                    bytes[i] = (byte)(bytes[i] | (BCDCharacter & 0x0F) << 4);
                }
                BCDindex++;
            }
        }
        // Nibbles used, rounded up to whole bytes. Three digits from firstOffset 2 end at nibble
        // 7, giving ((7+1)>>1) - 2 = 2 bytes; an empty or all-skipped number gives 0.
        return ((BCDindex + 1) >> 1) - firstOffset;
    }

    public static TextInputFilter newNameFilter(int limit) {
        return new NameFilter(limit);
    }
    
    // TextInputFilter which limits the number of raw characters in an ADN record's alphaTag field.
    static final class NameFilter extends TextInputFilter {
        final int mLimit;
        
        public NameFilter(int limit) {
            mLimit = limit;
        }
        
        public char processChar(char c) {
            if ((getFDNNameSize(mText.toString())
                + getFDNNameSize(Character.toString(c)))
                        > mLimit) {
                
                // Returning 0 rejects the character once it would push the name past mLimit units.
                return 0;
            }
            // Accepted input goes on to the next filter in the chain when there is one.
            return (mNext != null) ? mNext.processChar(c) : c;
        }
        
        public String processString(String suggestion) {
            int remainingCharacters = (mLimit -
                            getFDNNameSize(mText.toString()));
            if (remainingCharacters <= 0) {
                return "";
            } else {
                if (remainingCharacters >= getFDNNameSize(suggestion)) {
                    return (mNext != null) ? mNext.processString(suggestion)
                                            : suggestion;
                } else {
                    // Cut to the units still free, counting extended characters as two.
                    String filteredName = truncateFDNName(suggestion,
                                                remainingCharacters);
                    return (mNext != null) ? mNext.processString(filteredName)
                                            : filteredName;
                }
            }
        }
        
        /**
         * FDN name size calculation: extended characters take two units.
         */
        public int getFDNNameSize(String name) {
            final int nameLength = name.length();
            int size = 0;
            for (int j = 0; j < nameLength; j++) {
                if (GSMStrings.isExtendedCharacter(name.charAt(j))) {
                    size += 2;
                } else {
                    size++;
                }
            }
            return size;
        }

        /**
         * Adapted from the above.
         * Chop the name string to a correct length
         */
        public String truncateFDNName(String name, int availableSpace) {
            final int nameLength = name.length();
            int size = availableSpace;
            int j;
            for (j = 0; j < nameLength; j++) {
                if (GSMStrings.isExtendedCharacter(name.charAt(j))) {
                    size -= 2;
                } else {
                    size--;
                }
                // j stops at the character that overflows, so it is excluded; with space 3, plain,
                // plain, extended keeps the first two.
                if (size < 0) break;
            }
            return name.substring(0, j);
        }
        
    }
    
    // decoded alpha tag of the entry
    public String mAlphaTag;
    // decoded dialing number of the entry
    public String mDialingNumber;
    // type of address byte of the BCD encoded phone number
    public byte mTOA;
    public byte mCCP;
    public byte mExt1;
    
    private int mRecordSize;
}
