package danger.telephony;

import danger.system.Hardware;
import danger.system.Settings;
import danger.text.span.DrawnSpan;
import danger.text.span.Spannable;
import danger.text.span.Spanned;
import danger.ui.Font;
import danger.ui.Pen;
import danger.util.LineBreakerArguments;
import danger.util.StringUtils;

/**
 * Container representing phone numbers.
 *
 * Includes API to format phone numbers for display (getFormattedNumber())
 * and to generate a canonical string for dialing the number (getCanonicalNumber()),
 * which includes appending the local area code if needed.  Also includes
 * API for comparing phone numbers which can be used even if they are
 * otherwise in slightly different forms (matches()).
 */

public class PhoneNumber
{
    public  PhoneNumber(String inputNumber) {
        mOriginalNumber = inputNumber;
    }

    /**
     * Set the phone number.
     */

    public void setNumber(String inputNumber) {
        // Re-setting the same non-null number keeps both caches. A null always clears them.
        if (inputNumber != null) {
            if (inputNumber.equals(mOriginalNumber))
                return;
        }
        mOriginalNumber = inputNumber;
        mFormattedNumber = null;
        mCanonicalNumber = null;
    }

    /**
     * Get a human-formatted version of the number for display.  Note that this
     * includes the local area code for 7-digit numbers.
     */

    public String getFormattedNumber() {
        if (mFormattedNumber == null) {
            // A null original number caches "" here. getCanonicalNumber then still returns null.
            mFormattedNumber = formatPhoneNumber(mOriginalNumber, true);
        }
        return mFormattedNumber;
    }

    /**
     * Get a stripped-down, normalized form of the phone number
     * to use for comparing two numbers or dialing the number.
     * Includes all digits, including prefix and plus sign.
     * Includes local area code if needed for dialing.
     */

    public String getCanonicalNumber()
    {
        // Only a non-empty result is cached; an empty canonical number is recomputed on every
        // call.
        if (!StringUtils.isEmpty(mCanonicalNumber)) {
            return mCanonicalNumber;
        }
        if (StringUtils.isEmpty(mOriginalNumber)) {
            return null;
        }
        // If the formatted number has already been built, it is used as the source. It may already
        // carry the local area code; its dashes are removed by the filter below.
        if (StringUtils.isEmpty(mFormattedNumber)) {
            mCanonicalNumber = mOriginalNumber;
        } else {
            mCanonicalNumber = mFormattedNumber;
        }
        mCanonicalNumber = filterStringForDial(mCanonicalNumber);
        // The US prefix is stripped before the area code is added. Example: "16505551212" becomes
        // "6505551212", which is no longer 7 digits, so addLocalAreaCode leaves it alone.
        mCanonicalNumber = stripUSPrefix(mCanonicalNumber);
        mCanonicalNumber = addLocalAreaCode(mCanonicalNumber);
        return mCanonicalNumber;
    }

    /**
     * Indicates whether this phone number matches another.  This method is
     * tolerant of different formats.  For example, it is \b not sensitive to hyphens.  It
     * will determine that the two representations &quot;1650-555-1212&quot;
     * and &quot;6505551212&quot; both refer to the same phone number.
     */

    public boolean matches(PhoneNumber otherNumber)
    {
        // This is looser than equals(), which needs identical canonical strings. Two numbers can
        // match yet be unequal and hash differently.
        return compareStrippedPhoneNumbers(getCanonicalNumber(), otherNumber.getCanonicalNumber());
    }

    /*
     * Cleanup phone number string into localized dialable number
     */

    private static String filterStringForDial(String orig)
    {
        return filterStringForDial(orig, false);
    }

    /**
     * This is used to filter numbers without a replacement for alphabetic characters.
     * You probably don't want to use this method.
     */

    private static String filterStringLeaveLetters(String orig)
    {
        if (orig == null) {
            return null;
        }
        int len = orig.length();
        StringBuffer ret = new StringBuffer(len);
        for (int i = 0; i < len; i++) {
            char c = orig.charAt(i);
            // Special case the '+' char so that we don't strip it along with other
            // non-dialable characters (this is for international dialing).
            if (c == '+') {
                ret.append(c);
            } else if (c != 0) {
                // Unlike filterStringForDial, this keeps letters (uppercased) and does not stop at
                // separators. The formatter patterns are matched against this form.
                if ((c >= '0' && c <= '9') || c == '#' || c == '*' || isPostDialSeparator(c)) {
                    ret.append(c);
                } else if (c >= 'a' && c <= 'z') {
                    ret.append((char) (c - ('a' - 'A')));
                } else if (c >= 'A' && c <= 'Z') {
                    ret.append(c);
                }
            }
        }
        return ret.toString();
    }

    private static String filterStringForDial(String orig, boolean replaceAlpha)
    {
        if (orig == null) {
            return null;
        }
        int len = orig.length();
        char [] buffer = new char[len];
        int bufferCount = 0;
        for (int i = 0; i < len; i++) {
            char c = orig.charAt(i);
            // Special case the '+' char so that we don't strip it along with other
            // non-dialable characters (this is for international dialing).
            if (c == '+') {
                // A post-dial separator ends the dialable part when replaceAlpha is false.
                // Everything after the first ',', ';' or '?' is dropped, so extensions never reach
                // the canonical number.
                buffer[bufferCount++] = c;
            } else if (isPostDialSeparator(c)) {
                if (!replaceAlpha) {
                    break;
                }
                buffer[bufferCount++] = c;
            } else if (c != 0) {
                // Letters become keypad digits and any other character maps to 0 and is dropped.
                // Only digits, '#', '*' and '+' survive.
                char ch = convertCharToNumber(c);
                if (ch != 0) {
                    buffer[bufferCount++] = ch;
                }
            }
        }
        return new String(buffer, 0, bufferCount);
    }

    // Keypad digit for each letter 'a' through 'z'.
    private static final String MAP_CHAR_TO_KEY =
    "22233344455566677778889999";

    private static boolean isPostDialSeparator(char inChar) {
        return (inChar == ',' || inChar == ';' || inChar == '?');
    }

    private static char convertCharToNumber(char inChar) {
        char outChar = 0;
        if (inChar >= 'a' && inChar <= 'z') {
            // The offset from 'a' (97) or 'A' (65) gives an index of 0..25, which matches the 26
            // characters of MAP_CHAR_TO_KEY.
            outChar = MAP_CHAR_TO_KEY.charAt(inChar - 97);
        } else if (inChar >= 'A' && inChar <= 'Z') {
            outChar = MAP_CHAR_TO_KEY.charAt(inChar - 65);
        } else if ((inChar >= '0' && inChar <= '9') || inChar == '#'
                || inChar == '*' || inChar == '+') {
            outChar = inChar;
        }
        return outChar;
    }

    // The minimum number of digits two numbers must have in common before
    // we decide that one is just the extension of the other.

    static final int MIN_LENGTH_PARTIAL_PHONE_NUMBER_MATCH = 5;

    private static boolean compareStrippedPhoneNumbers(String a, String b)
    {
        if (a == null || a.length() == 0 || b == null || b.length() == 0) {
            return false;
        }

        boolean ret = false;

        // It is pretty common for one number to omit the local area code yet for the other number to contain it.

        if ((a.endsWith(b) && ((b.length() >= MIN_LENGTH_PARTIAL_PHONE_NUMBER_MATCH) || (b.length() == a.length())))
            ||
            (b.endsWith(a) && ((a.length() >= MIN_LENGTH_PARTIAL_PHONE_NUMBER_MATCH) || (b.length() == a.length())))) {
            ret = true;
        }

        // One number may start with a '0' prefix where the other starts with '+'.

        if ((a.length() > 0) && (b.length() > 0)) {
            // Second rule: a number starting with '0' matches one starting with '+' when, after
            // dropping the '0', it equals the tail of the '+' number. Example: "0201234567" (10)
            // and "+44201234567" (12) compare from offset 12 - 10 + 1 = 3 in b and 1 in a for 9
            // characters, both "201234567", so they match.
            if ((
                    !ret && (a.charAt(0) == '0') && (b.charAt(0) == '+') &&
                    (b.length() > a.length()) && (a.length() >= MIN_LENGTH_PARTIAL_PHONE_NUMBER_MATCH) &&
                    b.regionMatches(false, b.length() - a.length() + 1, a, 1, a.length() - 1))
                ||
                    ((b.charAt(0) == '0') && (a.charAt(0) == '+') && (a.length() > b.length()) &&
                     (b.length() >= MIN_LENGTH_PARTIAL_PHONE_NUMBER_MATCH)
                     && a.regionMatches(false, a.length() - b.length() + 1, b, 1, b.length() - 1))) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Format phone number, but doesn't prepend a local area code.
     *
     * @param  inputNumber Raw phone number into the function
     * @return A reformatted phone number if the input phone number matches our formatter patterns;
     *         otherwise the raw phone number as is.
     */

    public static String formatPhoneNumber(String inputNumber) {
        return formatPhoneNumber(inputNumber, false);
    }

    /**
     * Format phone number
     *
     * @param  inputNumber Raw phone number into the function
     * @param  addLocalAreaCode If true, add in the local area code if the number is 7-digit.
     * @return A reformatted phone number if the input phone number matches our formatter patterns;
     *         otherwise the raw phone number as is.
     */

    public static String formatPhoneNumber(String inputNumber, boolean addLocalAreaCode) {
        if (inputNumber == null) {
            return "";
        }

        // Get out of here if formatting is disabled.

        if (!isFormatterActive()) {
            return inputNumber;
        }

        // Too short to be a likely number.

        if (addLocalAreaCode && inputNumber.length() < 5) {
            return inputNumber;
        }

        // Before we can format the input string, we need to discard all
        // the non-dialing chars like spaces and dashes.  Letters are
        // uppercased, the special chars like plus, star, and hash are
        // passed along, and everything else is stripped.

        String strippedNumber =
          filterStringLeaveLetters(inputNumber);

        if (addLocalAreaCode) {
            strippedNumber = addLocalAreaCode(strippedNumber);
        }

        // Match the resulting, stripped input string to the formatter list.
        //

        for (int i = 0; i < sFormatTable.length; i++) {
            String entry = sFormatTable[i];
            if (matchNumberToPattern(strippedNumber, entry)) {
                return formatNumberToPattern(strippedNumber, entry);
            }
        }

        //  No matched patterns in the formatter list, so just return the stripped number.
        //

        return strippedNumber;
    }

    /**
     * Is the phone number formatter and area-code prepending active?.
     *
     * @return true if formatting is enabled and false otherwise.
     */

    public static boolean isFormatterActive() {
        return true;
    }

    /**
     * Compares a phone number to a reformatting pattern for a hopeful
     * match.  A valid match means that every digit in the number
     * matches its designated hole in the pattern.
     *
     * @param  inputNumber Digits typed by user
     * @param  pattern Hole-formatted string that is the reformatting
     *                 template, for instance -> "1-xxx-xxx-xxxx="
     * @return True if the digits in the input number matched all
     *         the holes in the pattern
     */

    private static boolean matchNumberToPattern(String inputNumber,
                                                String pattern)
    {
        int nIndex, pIndex;
        boolean match = false;
        int nSize = inputNumber.length();
        int pSize = pattern.length();

        // Walk the length of the two strings scanning for matches.
        //

        for (nIndex = 0, pIndex = 0;
          (nIndex < nSize) && (pIndex < pSize);)
        {
            char pChar = pattern.charAt(pIndex);

            // Separator in the pattern, just step on to the
            // next character.
            if (pChar == '-') {
                pIndex++;
                continue;
            }

            // Hit the end marker of the pattern.  If we made it to
            // here, we matched the pattern.
            if (pChar == '=') {
                match = true;
                break;
            }

            char nChar = inputNumber.charAt(nIndex);

            // Wildcard?  Consider any non-plus character to match.
            if (pChar == 'x' && nChar != '+') {
                match = true;
                pIndex++;
                nIndex++;
                continue;
            }

            // Chars don't match, even though we might have scanned
            // a few already.
            if (pChar != nChar) {
                match = false;
                break;
            }

            match = true;
            pIndex++;
            nIndex++;
        }

        // If the whole pattern was consumed without reaching an '='
        // marker but the number still has characters left, the
        // number is longer than the pattern and doesn't match.
        //
        if (match && (pIndex == pSize) && (nIndex != nSize)) {
            match = false;
        }
        return match;
    }

    /**
     * Now reformat the phone number based on the pattern
     * which had a positive match with the input number.
     * This function assumes the input pattern passed
     * matched the phone number passed during the
     * prior call to matchNumberToPattern()
     *
     * @param inputNumber input phone number that matched pattern
     * @param pattern Matching hole-based pattern
     * @return Reformatted phone number string
     *
     */

    private static String formatNumberToPattern(String inputNumber, String pattern)
    {
        int nIndex, pIndex;
        int nSize = inputNumber.length();
        int pSize = pattern.length();

        // The extra 4 is room for the most dashes any pattern inserts ("011-1-xxx-xxx-xxxx=" has
        // four).
        StringBuffer reformattedNumber = new StringBuffer(inputNumber.length() + 4);

        // Scan through the phone number and the pattern.
        // Hyphens in the pattern are inserted and only the
        // pattern index is advanced.  For every other pattern
        // character, the current phone number character is copied
        // and both indices are advanced.

        for (nIndex = 0, pIndex = 0;
            (nIndex < nSize) && (pIndex < pSize); ) {

            char nChar = inputNumber.charAt(nIndex);
            char pChar = pattern.charAt(pIndex);

            // A dash is emitted only when another number character follows, because the loop stops
            // once the number runs out. So "555" with "xxx-xxxx" gives "555", not "555-". A '=' is
            // treated like a hole, so the rest of the number is copied as is.
            if (pChar == '-') {
                pIndex++;
                // Don't put a dash between two letters.

                if (nIndex != 0) {
                    char lastChar = inputNumber.charAt(nIndex - 1);
                    if (Character.isLetter(lastChar) && Character.isLetter(nChar)) {
                        continue;
                    }
                }
                reformattedNumber.append('-');
                continue;
            }

            reformattedNumber.append(nChar);
            nIndex++;
            pIndex++;
        }

        // The phone number still has extra digits after
        // the pattern ran out, so just tack them at the end.

        for (; nIndex < nSize; nIndex++) {
            reformattedNumber.append(inputNumber.charAt(nIndex));
        }

        return reformattedNumber.toString();
    }

    private static final String FORMAT_TABLE_RAW =
        "*=\n" +
        "#=\n" +
        "011-1-xxx-xxx-xxxx=\n" +
        "011-20-x=\n" +
        "011-27-x=\n" +
        "011-30-x=\n" +
        "011-31-x=\n" +
        "011-32-x=\n" +
        "011-33-x=\n" +
        "011-34-x=\n" +
        "011-36-x=\n" +
        "011-36-x=\n" +
        "011-39-x=\n" +
        "011-40-x=\n" +
        "011-41-x=\n" +
        "011-43-x=\n" +
        "011-44-x=\n" +
        "011-45-x=\n" +
        "011-46-x=\n" +
        "011-47-x=\n" +
        "011-48-x=\n" +
        "011-49-x=\n" +
        "011-51-x=\n" +
        "011-52-x=\n" +
        "011-53-x=\n" +
        "011-54-x=\n" +
        "011-55-x=\n" +
        "011-56-x=\n" +
        "011-57-x=\n" +
        "011-58-x=\n" +
        "011-60-x=\n" +
        "011-61-x=\n" +
        "011-62-x=\n" +
        "011-63-x=\n" +
        "011-64-x=\n" +
        "011-65-x=\n" +
        "011-66-x=\n" +
        "011-7-x=\n" +
        "011-81-x=\n" +
        "011-82-x=\n" +
        "011-84-x=\n" +
        "011-86-x=\n" +
        "011-90-x=\n" +
        "011-91-x=\n" +
        "011-92-x=\n" +
        "011-93-x=\n" +
        "011-94-x=\n" +
        "011-95-x=\n" +
        "011-98-x=\n" +
        "011-xxx-x=\n" +
        "1-xxx-xxx-xxxx=\n" +
        "xxx-xxxx\n" +
        "xxx-xxx-xxxx=\n" +
        "+1-xxx-xxx-xxxx=\n" +
        "+20-x=\n" +
        "+27-x=\n" +
        "+30-x=\n" +
        "+31-x=\n" +
        "+32-x=\n" +
        "+33-x=\n" +
        "+34-x=\n" +
        "+36-x=\n" +
        "+36-x=\n" +
        "+39-x=\n" +
        "+40-x=\n" +
        "+41-x=\n" +
        "+43-x=\n" +
        "+44-x=\n" +
        "+45-x=\n" +
        "+46-x=\n" +
        "+47-x=\n" +
        "+48-x=\n" +
        "+49-x=\n" +
        "+51-x=\n" +
        "+52-x=\n" +
        "+53-x=\n" +
        "+54-x=\n" +
        "+55-x=\n" +
        "+56-x=\n" +
        "+57-x=\n" +
        "+58-x=\n" +
        "+60-x=\n" +
        "+61-x=\n" +
        "+62-x=\n" +
        "+63-x=\n" +
        "+64-x=\n" +
        "+65-x=\n" +
        "+66-x=\n" +
        "+7-x=\n" +
        "+81-x=\n" +
        "+82-x=\n" +
        "+84-x=\n" +
        "+86-x=\n" +
        "+90-x=\n" +
        "+91-x=\n" +
        "+92-x=\n" +
        "+93-x=\n" +
        "+94-x=\n" +
        "+95-x=\n" +
        "+98-x=\n" +
        "+xxx-x=\n"
        ;

    /**
     * The size must equal the number of entries in FORMAT_TABLE_RAW, currently 101. stringToArray
     * shrinks a larger array, and doubles and retries a smaller one.
     */
    private static final String[] sFormatTable = stringToArray(FORMAT_TABLE_RAW, 101);

    // Converts a newline-separated list of formatter strings into a string array.

    private static String[] stringToArray(String raw, int size)
    {
        String[] array = new String[size];
        int max = raw.length();
        int last = 0;
        int idx = 0;
        try {
            // Every entry, including the last, must end with '\n'. Otherwise indexOf returns -1
            // and substring throws, which the catch below does not handle.
            while (last < max) {
                int lf = raw.indexOf('\n', last);
                array[idx++] =  raw.substring(last, lf);
                last = lf + 1;
            }
            // A table larger than the entry count is trimmed so that the loops over sFormatTable
            // never see null entries.
            if (idx != array.length) {
                System.err.println("****** BAD SIZE FOR PhoneNumber LIST; ADJUST max TO BE " + idx + " ******");
                String[] smallarray = new String[idx];
                System.arraycopy(array, 0, smallarray, 0, idx);
                array = smallarray;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // make the array bigger and try again.
           return stringToArray(raw, size * 2);
        }
        return array;
    }

    private static String sLocalAreaCode;

    /**
     * Only a non-empty area code is cached. Outside US/CA, or when the number yields nothing, the
     * locale is read again on every call.
     */
    private static String getLocalAreaCode() {
        if (!StringUtils.isEmpty(sLocalAreaCode)) {
            return sLocalAreaCode;
        }

        // The primary phone number is queried, but a fixed number supplies the area code.
        Hardware.getPhoneInterface().getPrimaryPhoneNumber();
        String phoneNum = "15555550123";

        sLocalAreaCode = "";
        String country = Settings.getLocale().getCountry();
        if (country.equals("US") || country.equals("CA")) {
            if (!StringUtils.isEmpty(phoneNum) && phoneNum.length() >= 10) {
                char firstCharacter = phoneNum.charAt(0);
                // A leading '1' is skipped and the next three digits are taken. Numbers starting
                // with '0' or '+' give no area code.
                if (firstCharacter == '1') {
                    sLocalAreaCode = phoneNum.substring(1,4);
                } else if (firstCharacter != '0' && firstCharacter != '+') {
                    sLocalAreaCode = phoneNum.substring(0,3);
                }
            }
        }
        return sLocalAreaCode;
    }

    private String stripUSPrefix(String inputNumber) {
        String strippedNumber = inputNumber;

        int digits = inputNumber.length();

        // Assume that if we have a 11 digit phone number that starts with a 1, it is
        // a NANP phone number and strip the one.
        if (digits == 11 && inputNumber.charAt(0)  == '1') {
            strippedNumber = inputNumber.substring(1, inputNumber.length());
        }

        // Or maybe we have a +1 or 1-.
        else if (digits > 11 && (inputNumber.startsWith("+1") || inputNumber.startsWith("1-"))) {
            strippedNumber = inputNumber.substring(2, inputNumber.length());
        }

        return strippedNumber;
    }

    private static String addLocalAreaCode(String inputNumber) {
        String returnNumber = inputNumber;
        // A 7-digit number is treated as a local number and gets the local area code.
        if (inputNumber.length() == LENGTH_LOCAL_NUMBER) {
            returnNumber = getLocalAreaCode() + inputNumber;
        }
        return returnNumber;
    }

    public static boolean hasAreaCode(String inputNumber) {
        String s = filterStringLeaveLetters(inputNumber);
        // Letters, '+', '#', '*' and separators all count toward the length, so this tests
        // characters kept by the filter, not digits.
        return s.length() > LENGTH_LOCAL_NUMBER;
    }

    // The number as it was given, e.g. "1 (650) 555-1212".
    private String mOriginalNumber;
    // Display form, cached by getFormattedNumber(), e.g. "1-650-555-1212".
    private String mFormattedNumber;
    // Dialable digits, cached by getCanonicalNumber(), e.g. "6505551212".
    private String mCanonicalNumber;

    static final int LENGTH_AREA_CODE = 3;
    static final int LENGTH_LOCAL_NUMBER = 7;

    public String toString() {
        return getFormattedNumber();
    }

    public void dump() {
        System.err.println("Formatted: " + getFormattedNumber());
        System.err.println("Canonical: " + getCanonicalNumber());
    }

    /**
     * Comparison
     *
     * @return true if canonical forms of these phone numbers match,
     *         false if not
     */

    public boolean equals(Object e) {
        if (this == e) { return true; }
        if (e == null || getClass() != e.getClass()) { return false; }
        PhoneNumber that = (PhoneNumber)e;
        return (this.getCanonicalNumber() != null ? this.getCanonicalNumber().equals(that.getCanonicalNumber()) : that.getCanonicalNumber() == null);
    }

    /**
     * Hash code
     */

    public int hashCode() {
        // This is consistent with equals(): both depend only on the canonical number.
        return (getCanonicalNumber() != null ? getCanonicalNumber().hashCode() : 0);
    }

    /**
     * Interactively alter the text in the buffer to show
     * the formatting being performed as a person types.
     */

    public static void format(Spannable inputNumber) {

        if (!isFormatterActive()) return;

        // Only reformat for US and Canada.

        String country = Settings.getLocale().getCountry();
        if (!(country.equals("US") || country.equals("CA"))) {
            return;
        }

        // Create the stripped string to be matched against the formatter.
        String strippedNumber = filterStringLeaveLetters(inputNumber.toString());

        // Match the resulting, stripped input string to the formatter list.
        //
        for (int i = 0; i < sFormatTable.length; i++) {
            String entry = sFormatTable[i];
            if (matchNumberToPattern(strippedNumber, entry)) {
                // Old spans are removed first so repeated calls while typing do not stack dashes
                // or uppercase styling. The buffer text itself is never changed.
                removeFormatting(inputNumber);
                formatNumberToPattern(inputNumber,
                        strippedNumber, entry);
                return;
            }
        }
    }

    /**
     * Remove any formatting spans in this Spannable
     *
     * @param inputNumber Spannable containing number for which to remove formatting
     */

    public static void removeFormatting(Spannable inputNumber) {
        Object[] toRemove = inputNumber.getAllSpans(PhoneFormat.class);
        if (toRemove != null) {
            for (int i = toRemove.length - 1; i >= 0; i--) {
                inputNumber.removeSpan(toRemove[i]);
            }
        }
    }

    /**
     * Find the new index of the cursor in the reformatted phone number.
     */

    public static int findNewInsertionPoint(String inputNumber, int    insertPt, String strippedNumber)
    {

        if (!isFormatterActive()) return insertPt;

        // Find out how many 'interesting' characters there are before this insert point.
        //
        int strippedChars = filterStringLeaveLetters(inputNumber.substring(0, insertPt)).length();


        int newIndex = strippedChars;

        if (newIndex < 0) {
            newIndex = 0;
        }

        // Find the character position of the Xth interesting character in the new string.
        // The loop below has a stop condition in case each character in the reformatted string is interesting.
        //
        int lc = strippedNumber.length();
        int index = 0;
        for (index = 0; newIndex > 0 && index < lc; index++) {
            char c = strippedNumber.charAt(index);
            if (c == '+' ||
                c == ',' ||
                c == ';' ||
                c == '*' ||
                c == '#' ||
                Character.isLetterOrDigit(c))
                {
                newIndex--;
                }
        }

        return index;
    }

    /**
     * Apply formatting spans to the Spannable according to the pattern
     * which matched the stripped number.
     */

    private static void formatNumberToPattern(Spannable inputNumber, String strippedNumber, String pattern)
    {
        int nSize = strippedNumber.length();
        int pSize = pattern.length();
        int sSize = inputNumber.length();
        int nIndex = 0;
        int pIndex = 0;
        int sIndex = 0;

        while ((nIndex < nSize) && (pIndex < pSize)) {
            char nChar = strippedNumber.charAt(nIndex);

            // Skip characters of the buffer that were filtered out of the stripped number.
            for (; sIndex < sSize && Character.toUpperCase(nChar) != Character.toUpperCase(inputNumber.charAt(sIndex)); sIndex++) {
                char sChar = inputNumber.charAt(sIndex);
                if (pIndex < pSize && pattern.charAt(pIndex) == sChar) {
                    pIndex++;
                }
            }

            if (pattern.charAt(pIndex) == '-') {
                pIndex++;
                // Don't put a dash between two letters.
                if (nIndex != 0 && Character.isLetter(strippedNumber.charAt(nIndex - 1)) && Character.isLetter(nChar)) {
                    continue;
                }
                // The dash is drawn by a span on the preceding buffer character. If that character
                // is lowercase it already has an uppercase-only span, which is replaced by one
                // that does both.
                if (sIndex != 0 && Character.isLowerCase(inputNumber.charAt(sIndex - 1))) {
                    // Replace the uppercase-only span with one that also draws the dash.
                    Object[] overlapping = inputNumber.getSpansOverlapping(sIndex - 1, sIndex, PhoneFormat.class);
                    if (overlapping != null) {
                        for (int i = overlapping.length - 1; i >= 0; i--) {
                            inputNumber.removeSpan(overlapping[i]);
                        }
                    }
                    inputNumber.setSpan(new PhoneFormat(true, true), sIndex - 1, sIndex, 1);
                    continue;
                }
                inputNumber.setSpan(new PhoneFormat(false, true), sIndex - 1, sIndex, 1);
                // Only the pattern index moves here; the same number character is handled on the
                // next pass.
                continue;
            }

            // Lowercase letters are drawn uppercased without changing the stored text, so display
            // matches the uppercased stripped number.
            if (sIndex < sSize && Character.isLowerCase(inputNumber.charAt(sIndex))) {
                inputNumber.setSpan(new PhoneFormat(true, false), sIndex, sIndex + 1, 1);
            }
            nIndex++;
            pIndex++;
            sIndex++;
        }
    }

    // Span that draws its text uppercased and/or followed by a dash.

    private static class PhoneFormat implements DrawnSpan {

        public PhoneFormat
                (
                boolean isUpper, // true - draw the text uppercased
                boolean isHyphen
                ) {
            mUpper = isUpper;
            mDash = isHyphen;
        }

        public int drawText(Pen pen, CharSequence text, int start, int count, int x, int lineTop, int y, int baseline, Object[] spans) {

            int currentX = x;

            if (mUpper) {
                currentX += pen.drawText(currentX, y, StringUtils.substring(text, start, start + count).toUpperCase());
            }
            else {
                currentX += pen.drawText(currentX, y, text, start, count);
            }

            if (mDash) {
                currentX += pen.drawText(currentX, y, "-");
            }

            return currentX - x;
        }

        public int getWidth(Font font, CharSequence text, int start, int count, Object[] spans) {

            int width = 0;

            if (mUpper) {
                width += font.getWidth(StringUtils.substring(text, start, start + count).toUpperCase());
            }
            else {
                width += font.getWidth(text, start, count);
            }
            if (mDash) {
                // The dash width is added here and in getAdvance so measurement agrees with
                // drawText.
                width += font.charWidth('-');
            }

            return width;
        }

        public int getAdvance(Font font, CharSequence text, int start, int count, Object[] spans) {

            int advance = 0;

            if (mUpper) {
                advance += font.getAdvance(StringUtils.substring(text, start, start + count).toUpperCase());
            }
            else {
                advance += font.getAdvance(text, start, count);
            }

            if (mDash) {
                advance += font.charWidth('-');
            }

            return advance;
        }

        public int getVerticalDimensions(Font font, CharSequence text, int start, int count, Object[] spans) {
            int ascender = font.getAscent();
            int descender = font.getDescent();
            // '+' binds tighter than '<<', so the total height sits in the upper 16 bits and the
            // descent in the lower. Example: ascent 10, descent 3 gives (13 << 16) | 3 = 851971.
            return (ascender + descender << 16) | descender;
        }

        public boolean findLineBreakCandidate(Font font,
                int nextLineMaxWidth,
                CharSequence text, int position,
                LineBreakerArguments cri, Object[] spans)
        {
            // The whole span is measured as one unit, including any drawn dash. It is recorded as
            // a break candidate only if it fits in the remaining width.
            int bufferStart = ((Spanned)text).getSpanStart(this);
            int bufferEnd = ((Spanned)text).getSpanEnd(this);

            int lineBreakCandidateWidth = 0;

            if (mUpper) {
                lineBreakCandidateWidth += font.getAdvance(StringUtils.substring(text, bufferStart, bufferEnd).toUpperCase());
                }
            else {
                lineBreakCandidateWidth += font.getAdvance(text, bufferStart, bufferEnd - bufferStart);
                }

            if (mDash) {
                lineBreakCandidateWidth += font.charWidth('-');
            }

            int accumulatedWidth = cri.getWidthToLast();

            int candidateNextEol = bufferEnd;
            int candidateWidthToNextEol = accumulatedWidth + lineBreakCandidateWidth;
            if (candidateWidthToNextEol <= nextLineMaxWidth) {
                cri.recordExaminedWidth(candidateNextEol, candidateWidthToNextEol);
                cri.recordWhy(2);
                cri.recordVisibleExamined(candidateNextEol);
                return true;
                }
            return false;
        }

        private boolean mUpper;
        private boolean mDash;
    }

}
