/*
 * Provides static helpers for phone numbers and for bookkeeping of call time. Strings and byte
 * buffers are filtered for dialing by mapping letters to keypad digits through convertCharToNumber
 * or its precomputed byte table, keeping '+' and optionally the post-dial separators. The filtered
 * results feed the suffix and 0/'+' comparisons. The duration formatters turn seconds into clock
 * strings and back the odometer getters. The odometer keeps current, total and monthly seconds in
 * shared static fields; setOdometerSettingsDB must run before any save or restore, and save
 * requests set flag bits that a pending timer or saveOdometers writes out and clears.
 */
package danger.internal;

import danger.app.EventType;
import danger.net.URL;
import danger.util.ByteArray;
import danger.util.DEBUG;

/**
 * Misc phone utilities.
 */
public class PhoneUtils {

    /**
     * Returns true when <code>a</code> and <code>b</code> are both strings
     * and appear to be the same phone number after filtering them for
     * dialing.
     */
    public static boolean comparePhoneNumbers(String a, String b) {
        // Null on either side is never a match, even when both are null.
        if (a == null || b == null) {
            return false;
        }
        
        // Both sides are filtered first, so letters, dashes and post-dial tails do not affect the
        // result; e.g. "1-800-FLOWERS" and "18003569377" both filter to "18003569377" and match.
        return compareStrippedPhoneNumbers(filterStringForDial(a),
                filterStringForDial(b));
    }
    
    /**
     * Returns true when <code>a</code> and <code>b</code> are both strings
     * and appear to be the same phone number. The strings are expected to
     * be filtered for dialing before being sent here.
     */
    public static boolean compareStrippedPhoneNumbers(String a, String b) {
        if (a == null || b == null) {
            return false;
        }
                
        // Example: "4155551234" and "5551234" match by suffix because the 7-char suffix reaches
        // MIN_LENGTH_PARTIAL_PHONE_NUMBER_MATCH, but "1234" against "5551234" does not; two empty
        // strings match because their lengths are equal.
        boolean retVal = false;

        // One number ends with the other; a short suffix only counts
        // when both numbers have the same length.
        if (a.endsWith(b) && (b.length() >= MIN_LENGTH_PARTIAL_PHONE_NUMBER_MATCH || b.length() == a.length())) {
            retVal = true;
        } else if (b.endsWith(a) && (a.length() >= MIN_LENGTH_PARTIAL_PHONE_NUMBER_MATCH || b.length() == a.length())) {
            retVal = true;
        }
        // Try matches for when one number starts with 0 and the other with +.
        if (a.length() > 0 && b.length() > 0) {
            // If one leading char is 0 and the other is +, and the
            // remaining chars match
            if (!retVal && a.charAt(0) == '0' && b.charAt(0) == '+' &&
                    b.length() > a.length() &&
                    a.length() >= MIN_LENGTH_PARTIAL_PHONE_NUMBER_MATCH &&
                    b.regionMatches(false, b.length() - a.length() + 1, a, 1, a.length() - 1)) {
                // Example: a = "0123456789", b = "+44123456789": b is longer, a has 10 chars, and
                // b from index 12 - 10 + 1 = 3 ("123456789") equals a from index 1, so the leading
                // 0 and the '+' country code are treated as interchangeable.
                retVal = true;
            } else if ((b.charAt(0) == '0') && (a.charAt(0) == '+') &&
                    a.length() > b.length() &&
                    b.length() >= MIN_LENGTH_PARTIAL_PHONE_NUMBER_MATCH &&
                    a.regionMatches(false, a.length() - b.length() + 1, b, 1, b.length() - 1)) {
                // Mirror of the case above with the roles of a and b swapped.
                retVal = true;
            }
        }

        return retVal;
    }
    
    /**
     * Shortest suffix, and shortest 0-led number, accepted as a partial match when the lengths
     * differ; both compare overloads use it.
     */
    static final int MIN_LENGTH_PARTIAL_PHONE_NUMBER_MATCH = 5;
    
    /**
     * Byte-buffer form of the string comparison: only the first aLen and bLen bytes count, and the
     * same suffix and 0/'+' rules apply through ByteArray's endsWith and regionMatches. It has no
     * null check, unlike the string form.
     */
    public static boolean compareStrippedPhoneNumbers(
            byte[] a, int aLen, byte[] b, int bLen) {
        boolean retVal = false;

        // One number ends with the other; a short suffix only counts
        // when both numbers have the same length.
        if (ByteArray.endsWith(a, aLen, b, bLen) && (bLen >= MIN_LENGTH_PARTIAL_PHONE_NUMBER_MATCH || bLen == aLen)) {
            retVal = true;
        } else if (ByteArray.endsWith(b, bLen, a, aLen) && (aLen >= MIN_LENGTH_PARTIAL_PHONE_NUMBER_MATCH || bLen == aLen)) {
            retVal = true;
        }
        // Try matches for when one number starts with 0 and the other with +.
        if (aLen > 0 && bLen > 0) {
            // If one leading char is 0 and the other is +, and the
            // remaining chars match
            if (!retVal && a[0] == '0' && b[0] == '+' &&
                    bLen > aLen &&
                    aLen >= MIN_LENGTH_PARTIAL_PHONE_NUMBER_MATCH &&
                    ByteArray.regionMatches(b, bLen - aLen + 1, a, 1, aLen - 1)) {
                retVal = true;
            } else if ((b[0] == '0') && (a[0] == '+') &&
                    aLen > bLen &&
                    bLen >= MIN_LENGTH_PARTIAL_PHONE_NUMBER_MATCH &&
                    ByteArray.regionMatches(a, aLen - bLen + 1, b, 1, bLen - 1)) {
                retVal = true;
            }
        }

        return retVal;
    }

    /**
     * Pads to two digits only for values below 10, so 7 gives "07" while 125 gives "125".
     */
    private static void appendStringLeadingZero( StringBuilder buf, int value ) {
        if (value < 10) {
            buf.append('0');
        }
        buf.append( value );
    }
    
    /**
     * Format a duration <code>sec</code> (in seconds) into <code>HH:MM:SS</code> or <code>MM:SS</code>.
     */
    public static String formatDurationString(int sec) {
        int hrs = 0;
        StringBuilder buf = new StringBuilder(8);
        // Example: 3725 gives hrs = 1 and "01:", then sec becomes 125 and the rest is "02:05", for
        // "01:02:05"; 125 alone gives "02:05" because the hour part is left out when it is zero.
        hrs = sec / 3600;
        if (hrs > 0) {
            appendStringLeadingZero( buf, hrs );
            buf.append(':');
            sec = sec % 3600;
        }
        appendStringLeadingZero( buf, sec / 60 );
        buf.append(':');
        appendStringLeadingZero( buf, sec % 60 );
        return buf.toString();
    }
    
    /**
     * Format a duration <code>sec</code> (in seconds) into <code>H:MM</code> or <code>M:SS</code>.
     */
    public static String formatDurationStringShort(int sec) {
        int hrs = 0;
        StringBuilder buf = new StringBuilder(5);
        // Example: 3725 gives "1:02", hours and minutes with the seconds dropped; 125 gives
        // "2:05", minutes and seconds. The leading hours or minutes are not padded.
        hrs = sec / 3600;
        if (hrs > 0) {
            buf.append( hrs );
            buf.append(':');
            appendStringLeadingZero( buf, sec % 3600 / 60 );
        } else {
            buf.append( sec / 60 );
            buf.append(':');
            appendStringLeadingZero( buf, sec % 60 );
        }
        return buf.toString();
    }

    /**
     * Check to see if this string could be a phone number: every character
     * must be dialable or one of <code>( ) - , ;</code>.
     */
    public static boolean couldBePhoneNumber(String phn) {
        // Letters pass because convertCharToNumber maps them to keypad digits, so "1-800-FLOWERS"
        // passes while a space makes the result false; an empty string returns true.
        for (int i = 0, N = phn.length(); i < N; ++i) {
            char c = phn.charAt(i);
            if ('\0' == convertCharToNumber(c)) {
                if (c != '(' && c != ')' && c != '-' && c != ',' && c != ';') {
                    return false;
                }
            }
        }
        return true;
    }
        
    /**
     * Letters of either case index MAP_CHAR_TO_KEY from 'a', e.g. 'c' is index 2 and gives '2',
     * 's' is index 18 and gives '7'. Digits, '#', '*' and '+' pass through; everything else,
     * post-dial separators included, gives '\0'.
     */
    public static char convertCharToNumber(char c) {
        if (c >= 'a' && c <= 'z') {
            return MAP_CHAR_TO_KEY.charAt(c - 'a');
        } else if (c >= 'A' && c <= 'Z') {
            return MAP_CHAR_TO_KEY.charAt(c - 'A');
        } else if ((c >= '0' && c <= '9') || c == '#' || c == '*' || c == '+') {
            return c;
        }
        
        return '\0';
    }

    
    /**
     * Precomputes convertCharToNumber for every value 0 to 255 so the byte filter can look up 0xff
     * & byte; values above 127 map to 0 because they are neither letters nor dialable.
     */
    private static byte[] makeCharToNumberMap() {
        byte[] charToNumberMap = new byte[256];
        for (int i = 0; i < charToNumberMap.length; ++i) {
            charToNumberMap[i] = (byte)convertCharToNumber((char)i);
        }
        return charToNumberMap;
    }
    
    /**
     * Built during class initialization, ahead of MAP_CHAR_TO_KEY's declaration; this works only
     * because that field is a compile-time constant string, and would break if it were initialized
     * from a non-constant expression.
     */
    private static final byte[] sCharToNumberMap = makeCharToNumberMap();
        
    /**
     * Holds 26 keypad digits, one per letter from 'a' to 'z' in order.
     */
    private static final String MAP_CHAR_TO_KEY =
        "22233344455566677778889999";
    
    /** Converts a string that may contain phone numbers or letters into a string suitable for dialing. */
    public static String filterStringForDial(String s) {
        return filterStringForDial(s, false);
    }

    /**
     * Returns the count of bytes written to dest, or -1 when src is null; dest needs room for len
     * bytes since each input byte yields at most one output byte. Stops at the first post-dial
     * separator.
     */
    public static int filterStringForDial(
            byte[] src, int offset, int len, byte[] dest) {
        return filterStringForDial(src, offset, len, false, dest);
    }
    
    /** Converts a string that may contain phone numbers or letters into a string suitable for dialing. Leaves post-dial separators intact. */
    public static String filterStringForDialLeavePostDial(String s) {
        return filterStringForDial(s, true);
    }
    
    /** Keeps dialable characters and letters, converting the letters to upper case. */
    public static String filterStringLeaveLetters(String addr) {
        if (addr == null) {
            return null;
        }
        
        int size = addr.length();
        StringBuilder retBuf = new StringBuilder(size);
        
        char c = 0;
        // Unlike filterStringForDial, post-dial separators are kept without ending the scan,
        // letters stay letters, and anything else such as '-', spaces or '(' is dropped.
        for (int i = 0; i < size; ++i)
        {
            c = addr.charAt(i);
            if (c == '+') {
                retBuf.append(c);
            } else if (c == 0) {
                continue;
            } else if ((c >= '0' && c <= '9')
                    || c == '#' || c == '*' || isPostDialSeparator(c)) {
                retBuf.append(c);
            } else if (c >= 'a' && c <= 'z') {
                // Makes the letters uppercase,
                // e.g. "1-800-csr-4yo" becomes "1800CSR4YO"
                retBuf.append((char) (c - ('a' - 'A')));
            } else if (c >= 'A' && c <= 'Z') {
                retBuf.append(c);
            }
        }

        return retBuf.toString();
    }

    /**
     * Parses the phone number from a phone: or tel: URL, up to the first
     * <code>;</code>. Returns null for other schemes or malformed URLs.
     */
    public static String parseTelURL(URL phone) {
        // The protocol strings compared include the trailing colon.
        if (!phone.getProtocol().equals("phone:") && !phone.getProtocol().equals("tel:"))
        {
            DEBUG.p("-parseTelURL null (scheme is " + phone.getProtocol() + ")");
            return null;
        }
        
        String url = phone.getSpec();
        int i = url.indexOf(":");
        int j = url.indexOf(";");
        // Rejected when there is no colon, when a semicolon comes before the colon, or when the
        // colon is the last character and no number follows.
        if ((i < 0) || ((j >= 0) && (j < i)) || (i == url.length() - 1)) {
            // url is malformed
            return null;
        }
        
        // Example: a spec of "tel:+1-555-0100;ext=2" gives i = 3 and the text "+1-555-0100", which
        // filterStringLeaveLetters turns into "+15550100".
        String phnText;
        if (j < 0) {
            phnText = url.substring(i + 1);
        } else {
            phnText = url.substring(i + 1, j);
        }
        
        return filterStringLeaveLetters(phnText);
    }
    /**
     * Mapping of DtmfTone
     */
    public static char mapCharDTMFServices(char c) {
        // Rewrites '@' to '*' and '.' to '#'; every other character is returned unchanged.
        switch(c) {
        case '@':                   // DtmfTone.DTMF_AT:
            return '*';             // DtmfTone.DTMF_ASTERISK;
        case '.':                   // DtmfTone.DTMF_DOT:
            return '#';             // DtmfTone.DTMF_POUND:
        default:
            return c;
        }
    }
    
    public static boolean isPostDialSeparator(char c) {
        return (c == ',' || c == ';' || c == '?');
    }
    
    /** Returns the post dial part of the string, starting at its separator, or "" if no separator was found. */
    public static String extractPostDialString(final String str) {
        final int commaIndex = str.indexOf(',');
        final int semiIndex = str.indexOf(';');
        final int qIndex = str.indexOf('?');

        int separatorIndex = -1;
        
        // A comma or semicolon wins, whichever comes first, and '?' is used only when neither is
        // present. Example: "5551234?9,2" returns ",2".
        if (commaIndex >= 0 && semiIndex >= 0) {
            // Use whichever one is first, comma or semi-colon.
            separatorIndex = commaIndex < semiIndex ? commaIndex :
                semiIndex;
            
        } else if (commaIndex >= 0) {
            separatorIndex = commaIndex;
            
        } else if (semiIndex >= 0) {
            separatorIndex = semiIndex;
            
        } else if (qIndex >= 0) {
            separatorIndex = qIndex;
        }
        
        if (separatorIndex >= 0) {
            // Using separatorIndex as the strip index, return the substring.
            return str.substring(separatorIndex);
        }
        
        return "";
    }
    
    /** Returns true if the dialable characters of the given bytes, up to
        any post-dial separator, start with <code>prefix</code>. */
    public static boolean dialStringStartsWith(
            byte[] dialStr, int off, int len, String prefix) {
        // Compares each dialable byte against the next prefix char: '+' must match literally,
        // letters compare as keypad digits, and other non-dialable bytes such as '-' are skipped
        // without using up the prefix; a post-dial separator ends the walk. Example:
        // "1-800-FLOWERS" with prefix "1800" matches once the fourth prefix char is used up; an
        // empty prefix always matches.
        boolean matches = false;
        int ix = off;
        int iy = 0;
        int prefixLen = prefix.length();
        while (ix < off + len) {
            // Masking gives 0..255, so negative bytes become chars above 127, which convert to 0
            // and are skipped.
            char c = (char)(0xff & dialStr[ix]);
            // Checked before the byte is used, so prefix.charAt is never called past the prefix's
            // end.
            if (iy >= prefixLen) {
                matches = true;
                break;
            }
            if (c == '+') {
                if (prefix.charAt(iy++) != c) {
                    return false;
                }
                // eat the pluses...
                ix += 1;
                continue;
            }
            else if (PhoneUtils.isPostDialSeparator(c)) {
                break;
            }
            else if (c != 0) {
                char cmp = convertCharToNumber(c);
                if (cmp != 0) {
                    if (prefix.charAt(iy++) != cmp) {
                        return false;
                    }
                }
            }
            ix += 1;
        }
        if (iy >= prefixLen) {
            matches = true;
        }
        return matches;
    }
    
    /**
     * Output is never longer than the input, so retBuf is sized to it and p counts the kept chars.
     * Example: "1-800-FLOWERS,123" gives "18003569377", or "18003569377,123" when leavePostDial is
     * true.
     */
    private static String filterStringForDial(String addr, boolean leavePostDial) {
        if (addr == null) {
            return null;
        }
        
        int size = addr.length();
        char[] retBuf = new char[size];
        int p = 0;
        
        char c = 0;
        for (int i = 0; i < size; ++i)
        {
            c = addr.charAt(i);
            if (c == '+') {
                retBuf[p++] = c;
            } else if (isPostDialSeparator(c)) {
                if (leavePostDial) {
                    retBuf[p++] = c;
                } else {
                    break;
                }
            } else if (c == 0) {
                continue;
            } else {
                c = convertCharToNumber(c);
                if (c != 0) {
                    retBuf[p++] = c;
                }
            }
        }

        return new String(retBuf, 0, p);
    }

    private static int filterStringForDial(
            byte[] src, int offset, int len,
            boolean leavePostDial,
            byte[] dest) {
        if (src == null) {
            return -1;
        }
        
        int i = 0;
        int end = offset + len;

        for (int pos = offset; pos < end; ++pos) {
            byte c = src[pos];
            if (c == '+') {
                dest[i++] = c;
            } else if (isPostDialSeparator((char) c)) {
                if (leavePostDial) {
                    dest[i++] = c;
                } else {
                    break;
                }
            } else if (c == 0) {
                continue;
            } else {
                // The table gives the same result as convertCharToNumber on the unsigned byte
                // value.
                c = sCharToNumberMap[0xff & c];
                if (c != 0) {
                    dest[i++] = c;
                }
            }
        }
        
        return i;
    }
    
    ///////////////////////////////////////////
    // ODOMETER                    
    // Keeps track of the time spent in calls
    
    private static final String ODOMETER_KEY = "odometer";
    private static final String TOTAL_ODOMETER_KEY = "total_odometer";
    private static final String MONTH_ODOMETER_KEY = "month_odometer";
    private static final String MONTH_ODOMETER_MONTH_KEY = "month_odometer_month";
    
    private static int sOdometer = 0; // The "current" odometer value, in seconds
    private static int sTotalOdometer = 0; // Total value of the odometer up until now
    /**
     * Seconds counted within the month held in sMonthOdometerMonth; reset to zero when the month
     * changes.
     */
    private static int sMonthOdometer = 0;
    private static int sMonthOdometerMonth = 0; // Month (as from Date.getMonth) the month odometer counts
    
    private static danger.app.SettingsDB sOdometerSettingsDB; // Where to save the odometer value

    /**
     * Each value has a plain and a default save bit; setSaveFlags keeps only the most recently
     * requested bit of each pair, and saveOdometersNow passes whether the default bit was set as
     * setIntValue's third argument.
     */
    private static final int SAVE_ODOMETER = 1;
    private static final int SAVE_ODOMETER_DEFAULT = 2;
    private static final int SAVE_TOTAL = 4;
    private static final int SAVE_TOTAL_DEFAULT = 8;
    private static final int SAVE_MONTH = 0x10;
    private static final int SAVE_MONTH_DEFAULT = 0x20;
    
    private static int sSaveFlags = 0;
    
    public static void setOdometer(int v) { sOdometer = v; }
    /**
     * The month is rolled over first, so seconds added in a new month are not counted toward the
     * previous one.
     */
    public static void increaseOdometer(int offset) {
        updateMonthOdometer();
        sOdometer += offset;
        sTotalOdometer += offset;
        sMonthOdometer += offset;
    }
    public static int getOdometer() { return sOdometer; }
    public static String getOdometerString() { return formatDurationString(sOdometer); }
    public static String getTotalOdometerString() { return formatDurationString(sTotalOdometer); }
    public static String getMonthOdometerString() { updateMonthOdometer(); return formatDurationString(sMonthOdometer); }    
    /**
     * Each value is read in its own try, so a failing key zeroes only that value; the month check
     * afterwards resets a stale monthly count.
     */
    public static void setOdometerSettingsDB(danger.app.SettingsDB db) { 
        sOdometerSettingsDB = db; 
        try {
            sOdometer = sOdometerSettingsDB.getIntValue(ODOMETER_KEY);
        } catch (danger.app.SettingsDBException e2) { sOdometer = 0; }
        try {
            sTotalOdometer = sOdometerSettingsDB.getIntValue(TOTAL_ODOMETER_KEY);
        } catch (danger.app.SettingsDBException e2) { sTotalOdometer = 0; }
        try {
            sMonthOdometer = sOdometerSettingsDB.getIntValue(MONTH_ODOMETER_KEY);
        } catch (danger.app.SettingsDBException e) { sMonthOdometer = 0; }
        try {
            sMonthOdometerMonth = sOdometerSettingsDB.getIntValue(MONTH_ODOMETER_MONTH_KEY);
        } catch (danger.app.SettingsDBException e) { sMonthOdometerMonth = 0; }
        updateMonthOdometer();
    }
    public static void saveOdometer(boolean writeAsDefault) { 
        setSaveFlags(writeAsDefault, SAVE_ODOMETER, SAVE_ODOMETER_DEFAULT);
    }

    private static void setSaveFlags( boolean writeAsDefault, int saveFlag,
            int writeAsDefaultFlag ) {
        // Same lock as saveOdometersNow, so flags set here cannot be interleaved with a write and
        // its flag reset.
        synchronized (PhoneUtils.class) {
            if (writeAsDefault) {
                sSaveFlags |= writeAsDefaultFlag;
                sSaveFlags &= ~saveFlag;
            } else {
                sSaveFlags |= saveFlag;
                sSaveFlags &= ~writeAsDefaultFlag;
            }
        }
        saveOdometersLater();
    }
    
    public static void saveAllOdometers( boolean writeAsDefault ) {
        setSaveFlags(writeAsDefault, SAVE_ODOMETER|SAVE_MONTH|SAVE_TOTAL,
            SAVE_ODOMETER_DEFAULT|SAVE_MONTH_DEFAULT|SAVE_TOTAL_DEFAULT);
    }
    public static void saveMonthOdometer(boolean writeAsDefault) { 
        setSaveFlags(writeAsDefault, SAVE_MONTH, SAVE_MONTH_DEFAULT);
    }
    
    /**
     * Coalesces save requests: saveLater starts a timer only when none is pending, and the timer
     * event writes all flagged values and then clears the reference so a later request starts a
     * new timer.
     */
    private static class OdometerSaver extends danger.app.Listener {
        private danger.app.Timer sTimer;
        private static final int TIMER_SAVE_ODOMETER = 7654;
        /**
         * 1000 * 60 * 60 * 24 = 86,400,000, the delay passed to the timer.
         */
        private static final int SAVE_INTERVAL = 1000 * 60 * 60 * 24;
        public void saveLater() {
            synchronized(this) {
                if (sTimer == null) {
                    sTimer = new danger.app.Timer( SAVE_INTERVAL, false, this, 
                            TIMER_SAVE_ODOMETER, null );
                    sTimer.start();
                }
            }
        }
        public boolean receiveEvent( danger.app.Event ev ) {
            switch (ev.type) {
            case EventType.EVENT_TIMER: // timer event
                if (ev.data == TIMER_SAVE_ODOMETER) {
                    saveOdometersNow();
                    synchronized(this) {
                        sTimer = null;
                    }
                    return true;
                }
                break;
            }
            return super.receiveEvent( ev );
        }
    }
    private static OdometerSaver sOdometerSaver;
    
    private static void saveOdometersLater() {
        if (sOdometerSaver == null) {
            sOdometerSaver = new OdometerSaver();
        }
        sOdometerSaver.saveLater();
    }

    /**
     * Writes flagged values right away instead of waiting for the timer; a pending timer still
     * fires later and writes whatever flags are set by then.
     */
    public static void saveOdometers() { 
        saveOdometersNow(); 
    }

    /**
     * Writes only the values whose plain or default bit is set, then clears every flag; the
     * monthly count and its month are always written together.
     */
    private static void saveOdometersNow() {
        synchronized(PhoneUtils.class) {
            if ((sSaveFlags & (SAVE_ODOMETER|SAVE_ODOMETER_DEFAULT)) != 0) {
                sOdometerSettingsDB.setIntValue(
                        ODOMETER_KEY, sOdometer, (sSaveFlags & SAVE_ODOMETER_DEFAULT) != 0);
            }
            if ((sSaveFlags & (SAVE_TOTAL|SAVE_TOTAL_DEFAULT)) != 0) {
                sOdometerSettingsDB.setIntValue(
                        TOTAL_ODOMETER_KEY, sTotalOdometer, 
                        (sSaveFlags & SAVE_TOTAL_DEFAULT) != 0);
            }
            if ((sSaveFlags & (SAVE_MONTH|SAVE_MONTH_DEFAULT)) != 0) {
                boolean writeDefault = (sSaveFlags & SAVE_MONTH_DEFAULT) != 0;
                sOdometerSettingsDB.setIntValue( 
                        MONTH_ODOMETER_KEY, sMonthOdometer, writeDefault );
                sOdometerSettingsDB.setIntValue( 
                        MONTH_ODOMETER_MONTH_KEY, sMonthOdometerMonth,
                        writeDefault );
            }
            sSaveFlags = 0;
        }
    }
    
    /**
     * Adds the stored values to the in-memory ones, so seconds counted before the restore are
     * kept; one try covers all four reads, so a failure skips the remaining ones. All values are
     * then marked for a plain save.
     */
    public static void restoreOdometer() {
        try {
            sOdometer += sOdometerSettingsDB.getIntValue(ODOMETER_KEY);
            sTotalOdometer += sOdometerSettingsDB.getIntValue(TOTAL_ODOMETER_KEY);
            sMonthOdometer += sOdometerSettingsDB.getIntValue(MONTH_ODOMETER_KEY);
            sMonthOdometerMonth = sOdometerSettingsDB.getIntValue(MONTH_ODOMETER_MONTH_KEY);
        } catch (danger.app.SettingsDBException e) {}
        saveAllOdometers(false);
        updateMonthOdometer();
    }
    
    /**
     * Date.getMonth gives 0 to 11; when it differs from the stored month the monthly count
     * restarts at zero and is scheduled for a default save.
     */
    private static void updateMonthOdometer() {
        int month = (new java.util.Date()).getMonth();
        if (sMonthOdometerMonth != month) {
            sMonthOdometerMonth = month;
            sMonthOdometer = 0;
            saveMonthOdometer(true);
        }
    }
}
