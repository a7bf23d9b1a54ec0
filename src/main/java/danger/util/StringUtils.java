package danger.util;

import danger.SystemStrings;
import danger.internal.Date;
import danger.internal.LocaleResources;
import danger.internal.TimeZone;
import danger.system.Strings;
import danger.text.span.CharacterSpan;
import danger.text.span.Spanned;
import danger.text.span.SpannedString;
import danger.ui.Font;
import danger.ui.Pen;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

/**
 * These are basicly some global utility functions.
 */
public final class StringUtils {

    public static void timeFormatChanged() {
        // Call after the time format changes so the today format is reloaded. The other date
        // formats remain cached.
        sTodayFormat = LocaleUtils.getShorterTimeFormat();
    }

    
  // Truncation flags
    public static final int TRUNCATE_AT_END = 2;
    public static final int TRUNCATE_AT_FRONT = 4;
    public static final int TRUNCATE_NO_ELLIPSIS = 8;
    public static final int TRUNCATE_IGNORE_NEWLINES = 16;
    
    /**
     * Truncate a string to fit within an arbitrary size, and optionally add an ellipsis
     * character to denote that the string is getting truncated. The truncation
     * can occur at the front or the end.
     *
     * @param	str				string to be truncated
     * @param	wid_avail		width (in pixels) available to render the string
     * @param	style			font to use
     * @param	truncate_flags	flags to control truncation
     * @returns A possibly truncated "str" value
     */
    static public String truncate	(
        String str,
        int wid_avail,
        Font style,
        int		truncate_flags) {

        return truncateSequence(str, wid_avail, style, truncate_flags).toString();
    }

    
    /**
     * Truncate a string to fit within an arbitrary size, and optionally add an ellipsis
     * character to denote that the string is getting truncated. The truncation
     * can occur at the front or the end.
     *
     * @param	str				string to be truncated
     * @param	wid_avail		width (in pixels) available to render the string
     * @param	style			font to use
     * @param	truncate_flags	flags to control truncation
     * @returns A possibly truncated "str" value
     */
    static public CharSequence truncateSequence	(
            CharSequence str,
            int wid_avail,
            Font style,
            int		truncate_flags) {

        // A null font or an empty input both give "" rather than throwing, so callers may pass
        // either.
        if (null == style)
            return "";

        if (isEmpty(str))
            return "";

        int ellipsis_wid = 0;
	if (0 == (truncate_flags & TRUNCATE_NO_ELLIPSIS))
            ellipsis_wid = style.charWidth(ELLIPSIS);

        CharSequence line = str;
        // Unless TRUNCATE_IGNORE_NEWLINES is set, only the text before the first '\n' or '\r' is
        // measured for fit. `line != str` later detects that a cut happened.
        if ((truncate_flags & TRUNCATE_IGNORE_NEWLINES) == 0) {
            // The string needs to be truncated at hard returns
            line = extractFirstLineFromSequence(str);
        }

	int wid = CharacterSpan.Series.getWidth(style, line);

	// A first line that fits is returned untouched, except when it was cut at a line break. In
	// that case an ellipsis marks the hidden lines, even though the ellipsis width was not checked
	// against `wid_avail`.
	if (wid <= wid_avail) {
            // add ellipsis if the string was cut at a hard return
            if (line != str && ((truncate_flags & TRUNCATE_NO_ELLIPSIS) == 0))
                line = ellipsizeSequence(line);

            return line;
	}

        // The ellipsis width is reserved before the per-character walk so that the kept text plus
        // the ellipsis still fit. With TRUNCATE_NO_ELLIPSIS it is zero and nothing is reserved.
        wid_avail -= ellipsis_wid;

        // Front and end modes both measure `str` one character at a time with getAdvance. A
        // character is kept only while the width left stays above zero, so a character that
        // exactly uses up the width is dropped. Example: 10 px left and three 4 px characters
        // keeps two, since 10-4=6 and 6-4=2 stay positive but 2-4 does not.
        if (TRUNCATE_AT_END == (truncate_flags & TRUNCATE_AT_END)) {
            int index = 0;
            int length = str.length();
            while (index < length && wid_avail > 0) {
                int char_width = CharacterSpan.Series.getAdvance(style, str, index, 1);
                if ((wid_avail -= char_width) > 0)
                    index++;
            }
            str = str.subSequence(0, index);
            if ((truncate_flags & TRUNCATE_NO_ELLIPSIS) == 0) {
                str = ellipsizeSequence(str);
            }
        }
        else {
            int index = 0;
            int length = str.length();
            // This mirrors the end case but walks from the last character backwards, so `index`
            // counts kept characters taken from the tail of `str`.
            while (length - index - 1 >= 0 && wid_avail > 0) {
                int char_width = CharacterSpan.Series.getAdvance(style, str, length - index - 1, 1);
                if ((wid_avail -= char_width) > 0)
                    index++;
            }
            // `index` is the number of trailing characters that fit, so this keeps the last
            // `index` characters. When none fit, the result is empty and only the ellipsis
            // remains.
            str = str.subSequence(length - index, length);
            if ((truncate_flags & TRUNCATE_NO_ELLIPSIS) == 0) {
                str = ellipsizeSequenceAtFront(str);
            }
        }
        
        return str;
    }

    /**
     * Appends a ELLIPSIS character to the end of the string after removing
     * any spaces at the end of the string.
     *
     * @param str the string to ellipsize
     * @returns the ellipsized string
     */
    static public String ellipsize(String str) {
        return ellipsizeSequence(str).toString();
    }

    /**
     * Appends a ELLIPSIS character to the end of the string after removing
     * any spaces at the end of the string.
     *
     * @param str the string to ellipsize
     * @returns the ellipsized string
     */
    static public CharSequence ellipsizeSequence(CharSequence str) {

        int index = str.length() - 1;
        // The scan stops at index 0, so the first character is never examined or removed. A string
        // of only blanks keeps its first blank.
        while (index > 0) {
            char c = str.charAt(index);
            if (' ' == c || '\t' == c)
                index--;
            else
                break;
        }
        // After the increment, `index` is the length without trailing spaces and tabs. Trimming
        // only happens when more than one character would remain, so "a  " stays "a  " and gets
        // the ellipsis after the blanks.
        if (++index != str.length()) {           
            if (index > 1)
                str = str.subSequence(0, index);
        }

        // Spanned input is copied into a SpannedString so its spans survive the appended ellipsis.
        // Plain sequences are flattened to a String.
        if (str instanceof Spanned) {
            return new SpannedString((Spanned) str).suffixWith(String.valueOf(ELLIPSIS));
        }
        else { 
            return str.toString() + ELLIPSIS;  
        }
    }

    /**
     * Prepends a ELLIPSIS character to the front of the string after removing
     * any spaces at the front of the string.
     *
     * @param str the string to ellipsize
     * @returns the ellipsized string
     */
    static public String ellipsizeAtFront(String str) {
        return ellipsizeSequenceAtFront(str).toString();
    }
    /**
     * Prepends a ELLIPSIS character to the front of the string after removing
     * any spaces at the front of the string.
     *
     * @param str the string to ellipsize
     * @returns the ellipsized string
     */
    static public CharSequence ellipsizeSequenceAtFront(CharSequence str) {

        int index = 0;
        int length = str.length();
        // Leading spaces and tabs are skipped. A string made only of blanks becomes "", and the
        // result is then just the ellipsis.
        while (index < length) {
            char c = str.charAt(index);
            if (' ' == c || '\t' == c)
                index++;
            else
                break;
        }
        if (0 != index) {
            if (index < length)
                str = str.subSequence(index, length);
            else
                str = "";
        }

        if (str instanceof Spanned) {
            return new SpannedString((Spanned) str).prefixWith(String.valueOf(ELLIPSIS));
        }
        else {
            return ELLIPSIS + str.toString();
        }
    }

    /**
     * Return the first line of this string,
     * where a line is defined as all characters from the start
     * to the first newline (either `\n' or `\r').
     *
     * If no newline is contained, the input string is returned.
     */
    static public String extractFirstLine(String str) {
        
        return extractFirstLineFromSequence(str).toString();
    }

    /**
     * Return the first line of this string,
     * where a line is defined as all characters from the start
     * to the first newline (either `\n' or `\r').
     *
     * If no newline is contained, the input sequence is returned.
     */
    static public CharSequence extractFirstLineFromSequence(CharSequence str) {
        // Both '\n' and '\r' are searched for and the earlier one wins, so "ab\r\ncd" and "ab\ncd"
        // both give "ab". A string that begins with a break gives an empty sequence.
        String stringVersion = str.toString();
        int pos = stringVersion.indexOf('\n');
        if (pos == -1) {
            pos = stringVersion.indexOf('\r');
            if (pos == -1) {
                // no CR or LF
                return str;
            }
        } else {
            // we have a \n, but its possible that there is \r also
            // so, search for a \r again, and set pos to either the current pos
            // or pos of '\r', whichever is smaller
            int pos2 = stringVersion.indexOf('\r');
            if (pos2 != -1) {
                if (pos2 < pos) {
                    pos = pos2;
                }
            }
        }
        // Returns a subSequence of the original, so a Spanned input keeps its spans for the first
        // line.
        return str.subSequence(0, pos);
    }

    /**
     *
     * Make a string fit in a certain space on screen.
     * Use the whole string if it fits, otherwise 
     * truncate it and put the ellipsis ("...") at the end.
     *
     * @param	str				string to be truncated
     * @param	wid_avail		width (in pixels) available to render the string
     * @param	style			font to use
     * @returns A possibly truncated "str" value.
     */
    static public String makeDisplayString(
        String str, 
        int wid_avail,
        Font style)
    {
        final int origLen = str.length();
        final int min_wid = style.charWidth(ELLIPSIS);
        
        // Even the ellipsis alone must fit. Narrower widths are rejected rather than producing an
        // overflowing string.
        if (wid_avail < min_wid) {
            throw new IllegalArgumentException(
                "wid_avail < ellipsis_wid");
        }
        str = extractFirstLine(str);
        int newLen = str.length();
        // The string is returned unchanged only if it had no line break and is strictly narrower
        // than the space. A string exactly `wid_avail` wide is still sent through truncation.
        if ( newLen == origLen &&
             style.getWidth(str) < wid_avail) 
        {
            return str;
        }
        if (newLen > 0) {
            // Truncation runs without its own ellipsis, against the width minus one ellipsis. One
            // ellipsis is then added below only if the length changed, whether from a line break
            // or from truncation.
            str = truncate(str, wid_avail - min_wid, style, TRUNCATE_AT_END |
                    TRUNCATE_NO_ELLIPSIS);
            newLen = str.length();
        }
        if (origLen != newLen) {
            str = ellipsize(str);
        }
        return str;
    }

    /**
     * Draw the payload of this string at the specified location.
     * This method takes care of truncating the string (if necessary) 
     * and drawing the ellipsis.  The string should be single-line.
     */
    static public int drawDisplayString(
        Pen  pen, 
        int xPos,           //!< position of string payload
        int yPos,           //!< position of string payload
        String str,
        int wid_avail,
        Font style)
    {
        return drawDisplaySubstring(pen, xPos, yPos, str, 0, wid_avail, style);
    }
    

    /**
     * Draw part of the payload of this string at the specified location.
     * This method takes care of truncating the string (if necessary) 
     * and drawing the ellipsis.  The string should be single-line.
     * Spaces and tabs before the ellipsis are not drawn.
     *
     */
    static public int drawDisplaySubstring(
        Pen  pen,           //!< port and port context for drawing
        int xPos,           //!< position of string payload
        int yPos,           //!< position of string payload
        String str,
        int start,
        int wid_avail,
        Font style)
    {
        final int min_wid = style.charWidth(ELLIPSIS);
        
        if (wid_avail < min_wid) {
            throw new IllegalArgumentException(
                "wid_avail < ellipsis_wid");
        }
        // `len` counts from `start` to the end of the string. If that whole tail fits, it is drawn
        // as is and its drawn width is returned.
        int len = str.length() - start;
        int wid = style.getWidth(str, start, len);
        if (wid <= wid_avail) {
            return pen.drawText(xPos, yPos, str, start, len);
        }
        wid_avail -= min_wid;
        // `getFitLtoR` gives how many characters from `start` fit in the width left after
        // reserving the ellipsis.
        int numCharsThatFit = style.getFitLtoR(str, start, wid_avail);

        while (numCharsThatFit > start) {
            char c = str.charAt(numCharsThatFit + start - 1);
            if ('\t' == c || ' ' == c)
                numCharsThatFit--;
            else
                break;
        }
        wid = pen.drawText(xPos, yPos, str, start, numCharsThatFit);
        xPos += wid;
        // Returns the total advance drawn: the kept text plus the ellipsis glyph.
        return wid + pen.drawChar(xPos, yPos, ELLIPSIS);
    }


/**
 * XOR string with rover fuse, if passed string is obscured
 * works in both directions
 * @param pstrIn string to be encoded
 */
static public String obscure(String pstrIn) {
    // Each character is XORed with the fuse character at the same position, and the fuse repeats
    // every 13 characters (`iIndex % iNext`). The output has the same length as the input.
    String strFuse = "3141592653589";
    int iIndex = 0;
    int iLim;
    int iNext;
    char chOut;
    char chIn;
    char chFuse;
    iLim = pstrIn.length();

    StringBuilder sb = new StringBuilder(iLim);

    iIndex = 0;
    iNext = strFuse.length();
    while (iIndex < iLim) {
        chIn = pstrIn.charAt(iIndex);
        chFuse = strFuse.charAt(iIndex % iNext);
        chOut =  (char)(chIn ^ chFuse);
        // control characters are not produced; keep the original character instead
        if (chOut < 32) 
              chOut = chIn;       
        sb.append(chOut);        
        iIndex++;
    }
    return sb.toString();
}

    /**
     * Look for and parse the next int starting at the specified index
     * @param str the string to search
     * @param ind index into the text
     * @return int[2] holding the parsed value and the index after the parsed int
     * @see toInt
     */
    static public int[] toIntNextIndex(
            String str, // String to be parsed
            int ind)    // index into the text
    {
        int[] rv = new int[2];
        rv[0] = 0;
        // `rv[1]` advances only past digits that were parsed. If no digit follows, it stays at
        // `ind` even when whitespace or a '-' was skipped, so callers can detect "nothing parsed".
        rv[1] = ind;
        int len = str.length();
        int i = ind;
        char c;
        
        // get past any whitespace
        while (i < len) {
            c = str.charAt(i);
            if (c != ' ' && c != '\r' && c != '\n' && c != '\t') break;
            i++;
        }

        // handle sign
        int neg = 1;
        // Only '-' is treated as a sign. A '+' stops parsing and yields 0.
        if (i < len && str.charAt(i) == '-') {
            i++;
            neg = -1;
        }

        // handle digits
        while (i < len) {
            c = str.charAt(i);
            if (c < '0') break;
            if (c > '9') break;
            // Digits are accumulated into an int with no bound check, so values beyond the int
            // range wrap around silently.
            rv[0] *= 10;
            rv[0] += (c - '0');
            i++;
            rv[1] = i;
        }

        // The sign is applied after accumulation, so "-" alone or "-x" yields 0.
        rv[0] *= neg;
        return rv;
    }
    

    /**
     * Look for and parse the next int, starting at the specified index.
     * Leading whitespace and an optional minus sign are skipped, the int
     * is then parsed.  The input is ignored starting from the first
     * non-digit character after the int.
     * @param str Source string
     * @param ind Index into the string
     * @return the value of the successfully parsed int, or 0 if no int parsable
     */
    static public int toInt(
            String str, // String to be parsed
            int ind)    // index into the text
    {   
        int[] ints = toIntNextIndex(str, ind);
        return ints[0];
    }
    
    /**
     * Parse an int from a String using a default base
     * 
     * @param str string to parse
     * @return integer parsed from string.
     */
    static public int toInt(String str) {
        return toInt(str, 0);
    }
    
    /**
     * Check if given character is a hexidecimal digit
     * 
     * @param c character to test
     * @return <b>true</b> if the character is a hex digit
     */
    static public boolean isHexDigit(int c) {
        if (c >= '0' && c <= '9') return true;
        if (c >= 'a' && c <= 'f') return true;
        if (c >= 'A' && c <= 'F') return true;
        return false;
    }

    /**
     * Convert string to sentence case (Xxxxx)
     * 
     * @param str input string.
     * @return converted string.
     */
    static public String toSentenceCase(String str)
    {        
        if (str == null || str.length() == 0)
        {
            return str;
        }

        StringBuilder b = new StringBuilder();
        
        b.append(Character.toUpperCase(str.charAt(0)));
        b.append(str.substring(1));
        
        return b.toString();
    }

    static public boolean isActivateChar(int ch) {

        return ch == StringUtils.ACTIVATE_CHAR;
    }

    /**
     * Check if String is empty.  Null values are considered empty.
     * @param input the String to check
     * @return true if the String is null or contains no characters
     */
    static public boolean isEmpty(String input) {

        return isEmpty((CharSequence) input);
    }

    /**
     * Check if CharSequence is empty.  Null values are considered empty.
     * @param input the CharSequence to check
     * @return true if the CharSequence is null or contains no characters
     */
    static public boolean isEmpty(CharSequence input) {

        if (null == input)
                return true;

        if (0 == input.length())
                return true;

        return false;
    }

    /**
     * Check if character is printable, by our definition of the word.
     *
     * @param	ch		input character
     * @returns Whether the character is printable.
     */
    static public boolean	isPrintable(char ch) {
        // Space, all control characters below it, and DEL are not printable. Every char above 0x20
        // apart from 0x7f counts as printable.
        if (ch > 0x20 && ch != 0x7f) return true;
        return false;
    }		

    /**
     * Check if character is a hexidecimal digit
     * 
     * @param c character to test
     * @return <b>true</b> if the character is a hex digit
     */
    static public boolean isHexDigit(char c) {
        // Same result as isHexDigit(int), done by lookup in LEGAL_HEX_CHARS.
        return (LEGAL_HEX_CHARS.indexOf(c) != -1);
    }
    
    /**
     * Convert a HEX character to the ordinal value that it represents
     * 
     * @param c character to convert to number
     * @return integer value of the hex character
     */
    static public int hexCharToInt(char c) {
        if (c >= '0' && c <= '9') return c - '0';
        if (c >= 'a' && c <= 'f') return (c - 'a') + 10;
        if (c >= 'A' && c <= 'F') return (c - 'A') + 10;
        // Non-hex characters map to 0, which looks the same as '0'. Check isHexDigit first when
        // that matters.
        return 0; 
    }
    
    /**
     * Convert a byte array to a human-readable hex string, for example a
     * GUID or a SHA-1 check sum
     * 
     * @param input byte array to display
     */
    static public String bytesToHexString(byte[] input) {
        
        final int len = input.length;
        StringBuilder sb = new StringBuilder(len * 2);
        
        for (int ii = 0; ii < len; ii++) {
            appendTwoUppercaseHexDigits(sb, input[ii]);
        }
        return sb.toString();
    }
    
    /**
     * Convert a string to byte array. Invalid characters are ignored.  
     */
    public static byte[] hexStringToBytes(String hexstring) {
        int len = hexstring.length();
        // The buffer is sized from the raw length, including whitespace and non-hex characters
        // that are skipped. Such bytes stay 0 at the end of the array. A trailing odd nibble is
        // dropped, so "ABC" gives one byte, 0xAB, followed by nothing more.
        byte buffer[] = new byte[len / 2];

        if (buffer != null) {
            int offset = 0;
            int i = 0;
            int nibbles = 0;
            int value = 0;
            char ch;

            while (i < len) {
                ch = hexstring.charAt(i++);

                if (!Character.isWhitespace(ch) && isHexDigit((int)ch)) {
                    // assumes ASCII: letters have bit 0x40 set
                    value = value * 16 + (((ch & 0x40) == 0x40) 
                        ? (ch & 0xF) + 9 : (ch & 0xF));

                    // Two nibbles make one byte, the first being the high nibble. Example: "1f"
                    // gives 0x1F.
                    if (nibbles == 1) {
                        buffer[offset++] = (byte) value;
                        nibbles = 0;
                        value = 0;
                    } else {
                        nibbles++;
                    }
                }
            }
        }
        return buffer;
    }
        
    /**
     * Returns the ordinal number (1st, 2nd, 3rd, 4th, etc.) for the given number
     */
    static public String getOrdinalNumberString(int num) {

        // Negative numbers are formatted by their absolute value, so -2 becomes the ordinal of 2.
        if (num < 0) {
            num = -num;
	}
	    
        final String numStr = String.valueOf(num);
        int rsrcKey;

        // 4 through 20 all use the fourth resource, which keeps 11, 12 and 13 out of the 1/2/3
        // cases. Other numbers pick a resource by their last digit.
        if ((num >= 4) && (num <= 20)) {
            rsrcKey = LocaleResources.ID_ORDINAL_FOURTH;
        }
        else {
            switch (num % 10) {
                case 1:
                    rsrcKey = LocaleResources.ID_ORDINAL_FIRST;
                    break;
                case 2:
                    rsrcKey = LocaleResources.ID_ORDINAL_SECOND;
                    break;
                case 3:
                    rsrcKey = LocaleResources.ID_ORDINAL_THIRD;
                    break;
                default:
                    rsrcKey = LocaleResources.ID_ORDINAL_FOURTH;
                    break;
            }
        }

        // The resource keys are negative ids into the string table, filled with the number as
        // text.
        return StringFormat.fromRsrc(rsrcKey, numStr);
    }		

/**
 * strip a char from a String
 * @param inString String to process
 * @param inChar char to remove
 * @return the input string, stripped of the given char
 */
static public final String stripChar (String inString, char inChar) {
   String outStr ="";
   if (inString == null) {
	DEBUG.p("inString is NULL");
    return outStr;
   }
   int i = 0;
   int j = 0;   
   int inLen = inString.length();
   char outArray[] = new char[inLen];
   char tmpChar;
	
	for (i = 0; i < inLen; i++) { 
		tmpChar = inString.charAt(i);
		if (tmpChar != inChar) {   
            outArray[j++] = tmpChar;
		}
	}
	// When nothing was removed, the original String instance is returned instead of a copy.
	if (inLen == j) {
		outStr = inString;
	} else {
		outStr = new String (outArray, 0, j);
	}
	return outStr;
}

/**
 * strip LF chars from a String
 * @param inString String to process
 * @return the input string, stripped of LF chars
 */
static public final String stripLF (String inString) {
    return stripChar(inString, '\n');
}
/**
 * return a String that has standard CRLF newline chars in it
 * @param  inString String to process
 * @return the input string, converted to use CRLF newline chars
 */
static public final String toCRLF (CharSequence inString) {
    return toStringCRLF(inString.toString());
    }

static public final String toStringCRLF (String inString) {
        
    if (inString == null) return null;
        
    int inLen = inString.length();
    int i = 0;
    int j = 0;   
    
    // The first pass only counts how many characters must be added: one for each lone '\r' or lone
    // '\n'. Existing "\r\n" pairs add nothing. Example: "a\nb\r" has length 4, needs 2 extra, and
    // gives "a\r\nb\r\n".
    for (i = 0; i < inLen; i++) {
        
        char c = inString.charAt(i);
        if ('\r' == c) {
            if (i == (inLen - 1)) {
                j++;
            }
            else {
                char next = inString.charAt(i+1);
                if ('\n' != next) {
                    j++;
                }
            }
        }
        else if ('\n' == c) {
            j++;
        }
    }
    
    char[] outArray = new char[inLen + j];
    j = 0;
            
    for (i = 0; i < inLen; i++) {
        
        char c = inString.charAt(i);
        if ('\r' == c) {
            outArray[j++] = c;
            if (i == (inLen - 1)) {
                outArray[j++] = '\n';
            }
            else {
                char next = inString.charAt(i+1);
                if ('\n' == next) {
                    outArray[j++] = next;
                    // Skips the '\n' of an existing "\r\n" pair so the pair is copied once and not
                    // converted again.
                    i++;
                }
                else {
                    outArray[j++] = '\n';
                }            
            }
        }
        else if ('\n' == c) {
            outArray[j++] = '\r';
            outArray[j++] = c;
        }
        else {
            outArray[j++] = c;
        }
    }

    return new String(outArray, 0, j);
}


/**
 * This method is equivalent to equals(), except that it first checks the identity of the given
 * strings, and then checks for nulls.
 */
static public boolean equalsHandleNulls(String s1, String s2) {
    return ((s1 == s2) || ((s1 != null) && (s2 != null) && s1.equals(s2)));
}

/**
 * Case-insensitive variant of orig.startsWith(prefix)
 *
 * @param orig the original string
 * @param prefix the prefix that the original may start with
 */
static public boolean startsWithIgnoreCase(String orig, String prefix) {
    // Throws if either string is null. A prefix longer than `orig` simply fails to match.
    return orig.regionMatches(true, 0, prefix, 0, prefix.length());
}

/**
 * Case-insensitive variant of orig.startsWith(prefix, start)
 * 
 * @param orig the original string
 * @param start the index position to begin checking in the original string
 * @param prefix the prefix that the original may start with starting at position 'start'. 
 * @return true, if orig starts with prefix at position 'start', false otherwise.
 */
static public boolean startsWithIgnoreCase(String orig, int start, String prefix) {
    return orig.regionMatches(true, start, prefix, 0, prefix.length());
}

/**
 * Case-insensitive variant of orig.endsWith(suffix)
 */
static public boolean endsWithIgnoreCase(String orig, String suffix) {
    int len = orig.length();
    int suffixLen = suffix.length();
    // A suffix longer than the string cannot match. Checking first avoids a negative start offset.
    if (suffixLen > len) {
        return false;
    }
    return orig.regionMatches(true, len - suffixLen, suffix, 0, suffixLen);
}

/**
 * A simple natural order comparison method between 2 Strings
 * For performance reasons this is not exact
 * Leading zeros in numbers are skipped when comparing the digits; if the digits
 * are equal, the number with more leading zeros sorts after the other one
 * @param  s1 String 1 for comparison
 * @param  s2 String 2 for comparison
 * @return positive, negative or 0 to represent greater than, smaller than and 0 for equality.
 */
static public final int compareNaturalOrder(String s1, String s2) {
    int p1      = 0;
    int p2      = 0;
    int count   = 0;
    int sign    = 0;
    int nextp1  = 0;
    int nextp2  = 0;
    int sl1 = s1.length();
    int sl2 = s2.length();

    // Runs of non-digits are compared char by char, and runs of digits where both strings have one
    // are compared as numbers. Example: "a2" sorts before "a10", because the longer run of
    // significant digits is larger.
    while ((p1 < sl1) || (p2 < sl2)) {
        // first try to parse forwards
        while ((p1 < sl1) && (p2 < sl2)) {
            char c1 = s1.charAt(p1);
            char c2 = s2.charAt(p2);
            if (Character.isDigit(c1) && Character.isDigit(c2)) {
                // we have two digits, jump to digit switch
                break;
            }
            if (c1 < c2) {
                return -1;
            } else {
                if (c1 > c2) {
                    return 1;
                }
            }
            p1++;p2++;
        }

        if ((p1 == sl1) && (p2 == sl2)) {
            // both strings are equal
            return 0;
        }

        // check if either string is already at end
        if (p1 == sl1) {
            // A string that runs out first sorts first, so "abc" < "abc1".
            return -1;
        }

        if (p2 == sl2) {
            return 1;
        }

        // digit(s) in both strings from this point on
        // eliminate prepending 0s
        while (s1.charAt(p1) == '0' && p1 < (sl1 - 1) && Character.isDigit(s1.charAt(p1 + 1))) {
            p1++;
            count += 1; // remember we've been here ...
        }
        while (s2.charAt(p2) == '0' && p2 < (sl2 - 1) && Character.isDigit(s2.charAt(p2 + 1))) {
            p2++;
            count -= 1; // remember we've been here ...
        }

        // get the pointers ready
        nextp1  = p1;
        nextp2  = p2;

        // both strings are at non 0 digits, try to forward both strings
        while (nextp1 < sl1 && Character.isDigit(s1.charAt(nextp1))
               && nextp2 < sl2 && Character.isDigit(s2.charAt(nextp2))) {
            nextp1++;
            nextp2++;
        }

        // string with bigger digits is bigger ...
        if (nextp1 < sl1 && Character.isDigit(s1.charAt(nextp1))) {
            return 1;
        }
        if (nextp2 < sl2 && Character.isDigit(s2.charAt(nextp2))) {
            return -1;
        }

        // NOTE: at this point both s1 and s2 have the same number of digits,
        // p points to the first digit of the number string
        // and nextp points at the first character AFTER the number string

        // we know the individual digits are the same, jump to char switch
        while (p1 < nextp1) {
            char c1 = s1.charAt(p1);
            char c2 = s2.charAt(p2);
            if (c1 < c2) {
                return -1;
            } else {
                if (c1 > c2) {
                    return 1;
                }
            }
            p1++;
            p2++;
        }

        // decide wether or not this is smaller
        if (count > 0) {
            return 1;
        } else 
            if (count < 0) {
                return -1;
            }
    }
    return 0;
}

/**
 * A simple natural order comparison method between 2 Strings
 * Ignores case
 * For performance reasons this is not exact
 * Leading zeros in numbers are skipped when comparing the digits; if the digits
 * are equal, the number with more leading zeros sorts after the other one
 * @param  s1 String 1 for comparison
 * @param  s2 String 2 for comparison
 * @return positive, negative or 0 to represent greater than, smaller than and 0 for equality.
 */
static public final int compareNaturalOrderIgnoreCase(String s1, String s2) {
    int p1      = 0;
    int p2      = 0;
    int count   = 0;
    int sign    = 0;
    int nextp1  = 0;
    int nextp2  = 0;
    int sl1 = s1.length();
    int sl2 = s2.length();

    while ((p1 < sl1) || (p2 < sl2)) {
        // first try to parse forwards
        while ((p1 < sl1) && (p2 < sl2)) {
            char c1 = s1.charAt(p1);
            char c2 = s2.charAt(p2);
            if (Character.isDigit(c1) && Character.isDigit(c2)) {
                // we have two digits, jump to digit switch
                break;
            } else {
                // Characters are mapped to upper and then lower case before comparing, so letters
                // whose case mapping is not one-to-one still compare equal. Digit runs below are
                // compared exactly as in compareNaturalOrder.
                c1 = Character.toLowerCase(Character.toUpperCase(c1));
                c2 = Character.toLowerCase(Character.toUpperCase(c2));
                if (c1 < c2) {
                    return -1;
                } else {
                    if (c1 > c2) {
                        return 1;
                    }
                }
            }
            p1++;p2++;
        }

        if ((p1 == sl1) && (p2 == sl2)) {
            // both strings are equal
            return 0;
        }

        // check if either string is already at end
        if (p1 == sl1) {
            return -1;
        }

        if (p2 == sl2) {
            return 1;
        }

        // digit(s) in both strings from this point on
        // eliminate prepending 0s
        while (s1.charAt(p1) == '0' && p1 < (sl1 - 1) && Character.isDigit(s1.charAt(p1 + 1))) {
            p1++;
            count += 1; // remember we've been here ...
        }
        while (s2.charAt(p2) == '0' && p2 < (sl2 - 1) && Character.isDigit(s2.charAt(p2 + 1))) {
            p2++;
            count -= 1; // remember we've been here ...
        }

        // get the pointers ready
        nextp1  = p1;
        nextp2  = p2;

        // both strings are at non 0 digits, try to forward both strings
        while (nextp1 < sl1 && Character.isDigit(s1.charAt(nextp1))
               && nextp2 < sl2 && Character.isDigit(s2.charAt(nextp2))) {
            nextp1++;
            nextp2++;
        }

        // string with bigger digits is bigger ...
        if (nextp1 < sl1 && Character.isDigit(s1.charAt(nextp1))) {
            return 1;
        }
        if (nextp2 < sl2 && Character.isDigit(s2.charAt(nextp2))) {
            return -1;
        }

        // NOTE: at this point both s1 and s2 have the same number of digits,
        // p points to the first digit of the number string
        // and nextp points at the first character AFTER the number string

        // we know the individual digits are the same, jump to char switch
        while (p1 < nextp1) {
            char c1 = s1.charAt(p1);
            char c2 = s2.charAt(p2);
            if (c1 < c2) {
                return -1;
            } else {
                if (c1 > c2) {
                    return 1;
                }
            }
            p1++;
            p2++;
        }

        // decide wether or not this is smaller
        if (count > 0) {
            return 1;
        } else 
            if (count < 0) {
                return -1;
            }
    }
    return 0;
}


    /**
     * Compare two arrays of bytes, ignoring case. 
     * Array b1 is searched from b1Offset to b1Offset + b1Length
     * Array b2 is searched from b2Offset to b2Offset + b2Length
     */
    static public int compareToIgnoreCase(byte[] b1, int b1Offset, int b1Length,
                                          byte[] b2, int b2Offset, int b2Length) {
        char c1;
        char c2;

        int b1_end = b1Offset+b1Length;
        int b2_end = b2Offset+b2Length;
        // OR-ing the values is negative if any of them is negative. This includes an end offset
        // that overflowed int, so bad ranges are rejected before any array access.
        if ((b1Offset | b1Length | b1_end | b2Offset | b2Length | b2_end) < 0
            || b1_end > b1.length || b2_end > b2.length)
            throw new IllegalArgumentException();

        while (b1Offset < b1_end && b2Offset < b2_end) {
            int b;
            int skip1 = 1;
            int skip2 = 1;
            byte c1val = b1[b1Offset];
            byte c2val = b2[b2Offset];
            // A byte with its high bit set in either array starts a multibyte UTF-8 sequence, so
            // both sides are decoded. The low 16 bits of the result hold the char and the upper
            // bits hold the bytes consumed.
            if ((c1val|c2val)<0) {
                b = ByteArray.decodeUtf8Char(b1,b1Offset,b1_end);
                c1 = (char)b;
                skip1 = b>>>16;
                b = ByteArray.decodeUtf8Char(b2,b2Offset,b2_end);
                c2 = (char)b;
                skip2 = b>>>16;
            }
            else
            {
                c1 = (char)c1val;
                c2 = (char)c2val;
            }
            // Upper case is compared first and then lower case, so characters with irregular case
            // mappings can still match.
            if (c1 != c2) {
                c1 = Character.toUpperCase(c1);
                c2 = Character.toUpperCase(c2);
                if (c1 != c2) {
                    c1 = Character.toLowerCase(c1);
                    c2 = Character.toLowerCase(c2);
                    if (c1 != c2) {
                        return c1 - c2;
                    }
                }
            }
            b1Offset+= skip1;
            b2Offset+= skip2;
        }
        /* for the multibyte case, the offset is used to keep 
            track of pos in byte[], so account for difference */
        if (b1Offset < b1_end)
                return 1;
        else if (b2Offset < b2_end)
                return -1;
        else
                return 0;
    }



    /**
     * Compares part of a byte array with a String, ignoring case considerations.
     * Byte array is searched from b1Offset to b1Offset + b1Length
     */
    static public int compareToIgnoreCase(byte[] b1, int b1Offset, int b1Length, String s2) {
        char c1;
        char c2;
        int n = b1Length;
        if (n > s2.length())
                n = s2.length();
        for (int i = 0; i < n; i++) {
            // Casting a negative byte to char sign-extends it to a value above 127. Any non-ASCII
            // byte therefore switches to building a String from the whole range with the platform
            // default charset.
            if ((c1 = (char)b1[i+b1Offset]) > 127) {
                    String s1 = new String(b1,b1Offset,b1Length);
                    return s1.compareToIgnoreCase(s2);
            }
            if ((c2 = s2.charAt(i)) != c1) {
                c1 = Character.toLowerCase(c1);
                c2 = Character.toLowerCase(c2);
                if (c1 != c2) {
                    if (c1 < c2)
                        return -1;
                    else
                        return 1;
                }
            }
        }
        // The lengths compared here are the byte count against the String length. They only match
        // as character counts when all bytes are ASCII.
        if (b1Length < s2.length())
                return -1;
        else if (b1Length > s2.length())
                return 1;
        else
                return 0;
    }


    /**
     * Return the interned value of part of byte array.
     */
    static public String internString(byte[] b, int offset, int len) {
        // The interned instance is shared, so equal byte ranges give the same String object. The
        // bytes are decoded with the platform default charset.
        return new String(b,offset,len).intern();
    }

    /**
     * @param strings arrays of string to find the longest
     * @param sty font style to use in the rendering
     * @returns the width of the widest string in pixels
     */
    static public final int widestWidth(String[] strings, Font sty) {
            
        int maxWid = 0;
        if (null != strings && null != sty) {
            int numStrings = strings.length;
            for (int ii = 0; ii < numStrings; ii++) {
                // A null font or null array gives 0. A null entry is passed to getWidth as is.
                int wid = sty.getWidth(strings[ii]);
                if (wid > maxWid)
                    maxWid = wid;
            }
        }
        else
            maxWid = 0;

        return maxWid;
    }


/**
 * A simple function to trim leading and trailing whitespace from a String and return a new String
 * with the whitespace removed. Unlike java.lang.String.trim(), this function uses the
 * whitespace characters recognized by the Character.isWhitespace(char) function.
 *
 * If no whitespace exists, the input String is returned (i.e. no new String is returned)
 *
 * @param str The String to check for and trim whitespace
 * @return a String with the leading and trailing whitespace trimmed
 */
static public final String trimWhitespace(String str) {
    int start=0, end=str.length();
    if (end == 0) {
        return str;
    }
    
    // Character.isWhitespace covers more than the characters at or below ' ' that String.trim
    // removes, but it does not treat a non-breaking space as whitespace.
    while ((start < end) && Character.isWhitespace(str.charAt(start))) {
        start++;
    }
    
    if (start == end) {
        // The string has length > 0, but contains only whitespace characters.
        return "";
    }
    
    while ((end > start) && Character.isWhitespace(str.charAt(end-1))) {
        end--;
    }
    
    // When nothing was trimmed, the same instance is returned.
    if (str.length() == (end - start)) {
        return str;
    } 
    else {
        return str.substring(start, end);
    }
}

    /**
     * @param msgDate GMT unix time for a single date set on the server.
     */
    static public final String makeDateString(int msgDate) {
    
        String rv;
        
        // sDateNow is shared static state. The time zone is set, the date is set to today and the
        // fields are read under one lock, so concurrent callers cannot mix their values.
        synchronized (sDateNow) {
            sDateNow.setTimeZone(TimeZone.getDefault());
            sDateNow.setToday();
            rv = makeDateString(
                                msgDate,
                                sDateNow.getMonth(),
                                sDateNow.getDay(),
                                sDateNow.getYear(),
                                sDateNow.getUnixTimeGMT());
        }

        return rv;
    }
    

    /**
     * Create a short date string for lists that include the date as a
     * piece of metadata.
     *
     * The format of the string varies if the date is today, within the last year, or before that.
     */
    static public final String makeDateString(
                    int msgDate,
                    int month,
                    int day,
                    int year,
                    int  nowDate)
    {
        // -1 means no date and gives an empty string.
        if (msgDate == -1) {
            return "";
        }
        
        // The three formats are loaded lazily and together. timeFormatChanged only replaces the
        // today format.
        if (sTodayFormat == null ||
            sThisYearFormat == null ||
            sPrevYearFormat == null)
        {
            sTodayFormat = LocaleUtils.getShorterTimeFormat();
            sThisYearFormat = Strings.get(SystemStrings.ID_BROWSE_DATE_FORMAT_THIS_YEAR);
            sPrevYearFormat = Strings.get(SystemStrings.ID_BROWSE_DATE_FORMAT_PREV_YEAR);
        }
        
        // "Within a year" means within 365 days before now, in seconds, ignoring leap days.
        int toOneYearBack = nowDate - (60 * 60 * 24 * 365);
        
        String rv;

        TimeZone timeZone = TimeZone.getDefault();
        synchronized(sDateThen) {
            sDateThen.setTimeZone(timeZone);
            sDateThen.setUnixTimeGMT(msgDate);
    
            // The date is shown as a time when it falls on today's calendar day. It is shown with
            // the this-year format when it is less than 365 days old and not in a later year.
            // Everything else, including dates in a later year, uses the previous-year format.
            if ((year == sDateThen.getYear()) && 
                (month == sDateThen.getMonth()) &&
                (day == sDateThen.getDay()))
            {
                rv = DateFormat.withFormat(sTodayFormat, sDateThen);
            }
            else if (sDateThen.getUnixTimeGMT() > toOneYearBack && sDateThen.getYear() <= year) {
                rv = DateFormat.withFormat(sThisYearFormat, sDateThen);
            }
            else {
                rv = DateFormat.withFormat(sPrevYearFormat, sDateThen);
            }
        }
        
        return rv;
    }


    /**
     * Create the widest-case string for date.  Used for layout and padding
     */
    static public final String widestDateString(Font sty) {

        // Of the three formats makeDateString can use, the one that renders widest in this font is
        // returned, so a layout sized with it fits any date.
        String widest = DateFormat.widestWithFormat(LocaleUtils.getShorterTimeFormat(), sty);
        int widestWid = sty.getWidth(widest);
        
        String candTime = DateFormat.widestFromRsrc(SystemStrings.ID_BROWSE_DATE_FORMAT_THIS_YEAR, sty);
        int candTimeWid = sty.getWidth(candTime);
        if (candTimeWid > widestWid) {
            widestWid = candTimeWid;
            widest = candTime;
        }

        candTime = DateFormat.widestFromRsrc(SystemStrings.ID_BROWSE_DATE_FORMAT_PREV_YEAR, sty);
        candTimeWid = sty.getWidth(candTime);
        if (candTimeWid > widestWid) {
            widest = candTime;
        }

        return widest;
    }


    
    public static final int NONE = 0;
    public static final int KILOBYTE = 1024;
    public static final int MEGABYTE = 1024 * 1024;
    public static final int GIGABYTE = 1024 * 1024 * 1024;
    
    private static final int KILOBYTE_OVER_TEN = 1024 / 10;
    private static final int MEGABYTE_OVER_TEN = (1024 * 1024) / 10;
    /**
     * These are 0.95 of a megabyte and 0.95 of a gigabyte in bytes. Sizes from 0.95 of a unit
     * upward are shown in that unit, so 1,000,000 bytes reads as about 1.0 MB rather than 976 KB.
     */
    private static final int POINT_NINE_FIVE_MEGABYTES  = 996147;
    private static final int GIGABYTE_OVER_TEN = (1024 * 1024 * 1024) / 10;
    private static final int POINT_NINE_FIVE_GIGABYTES = 1020054733;
    
    /**
     * Returns a human-readable String with a size in bytes, using the highest suffix
     * available to avoid showing the user crazy amounts of zeros
     */
    public static String makeSizeString(int sizeInBytes) {
        return makeSizeString((long) sizeInBytes);
    }
    
     /**
     * Returns a human-readable String with a size in bytes, using the highest suffix
     * available to avoid showing the user crazy amounts of zeros
     */
    public static String makeSizeString(long sizeInBytes) {
        return makeSizeString(sizeInBytes, StringUtils.NONE);
    }
    
    /**
     * Returns a human-readable String with a size in bytes, using the highest suffix
     * available to avoid showing the user crazy amounts of zeros
     */
    public static String makeSizeString(int sizeInBytes, final int forceDividend) {
        return makeSizeString((long) sizeInBytes, forceDividend);
    }
    
    private static String sKilobyteFormat = null;
    private static String sDecimalKilobyteFormat = null;
    private static String sMegabyteFormat = null;
    private static String sDecimalMegabyteFormat = null;
    private static String sGigabyteFormat = null;
    private static String sDecimalGigabyteFormat = null;
    private static String sByteFormat = null;
    
    /**
     * Returns a human-readable String with a size in bytes, using the highest suffix
     * available to avoid showing the user crazy amounts of zeros.
     * forceDividend MEGABYTE or GIGABYTE forces at least that unit.
     */
    public static String makeSizeString(long sizeInBytes, final int forceDividend) {
        
        // Zero bytes gives an empty string unless a unit is forced.
        if (sizeInBytes == 0 && forceDividend == StringUtils.NONE) {
            return "";
        }
       
        long newSizeInBytes = sizeInBytes;
        
        long neg = 1;            
        if (newSizeInBytes < 0) {
            neg = -1;
            newSizeInBytes = - newSizeInBytes;
        }

        long dividend;
        long overTenDividend;
        // Forcing GIGABYTE wins over MEGABYTE. Passing KILOBYTE or NONE leaves the choice to the
        // size.
        if (newSizeInBytes < POINT_NINE_FIVE_GIGABYTES && forceDividend != GIGABYTE) {
            if (newSizeInBytes < POINT_NINE_FIVE_MEGABYTES && forceDividend != MEGABYTE) {
                dividend = KILOBYTE;
                overTenDividend = KILOBYTE_OVER_TEN;
            }
            else {
                dividend = MEGABYTE;
                overTenDividend = MEGABYTE_OVER_TEN;
            }
        }
        else {
            dividend = GIGABYTE;
            overTenDividend = GIGABYTE_OVER_TEN;
        }
        
        // The tenths come from the remainder divided by a tenth of the unit. Because 1024/10
        // truncates to 102, the result can reach 10. Example: 2047 bytes gives whole 1 and
        // remainder 1023, and 1023/102 is 10, so this becomes 2 KB with decimal 0.
        long decimal = (newSizeInBytes % dividend) / overTenDividend;

        long whole = (newSizeInBytes / dividend);
        if (decimal >= 10) {
            ++whole;
            decimal -= 10;
        }
        // The sign is put back only on the whole part. The decimal is always non-negative.
        whole *= neg;
        
        // All seven format strings are loaded together on first use, keyed on the first one.
        if (sKilobyteFormat == null) {
            sKilobyteFormat = Strings.get(SystemStrings.ID_KILOBYTES);
            sDecimalKilobyteFormat = Strings.get(SystemStrings.ID_DECIMAL_KILOBYTES);
            sMegabyteFormat = Strings.get(SystemStrings.ID_MEGABYTES);
            sDecimalMegabyteFormat = Strings.get(SystemStrings.ID_DECIMAL_MEGABYTES);
            sGigabyteFormat = Strings.get(SystemStrings.ID_GIGABYTES);
            sDecimalGigabyteFormat = Strings.get(SystemStrings.ID_DECIMAL_GIGABYTES);
            sByteFormat = Strings.get(SystemStrings.ID_BYTES_FMT);
        }
        
        String sizeString;
        // show one decimal if whole number < 100
        switch ((int) dividend) {
            case KILOBYTE:
                // One decimal is shown only below 100 and when it is non-zero. Example: 512 bytes
                // gives whole 0, decimal 5, in the decimal kilobyte format. 1536 bytes gives whole
                // 1, decimal 5.
                if (whole < 100 && decimal != 0) {
                    sizeString = StringFormat.withFormat(sDecimalKilobyteFormat, String.valueOf(whole), String.valueOf(decimal));
                }
                else {
                    sizeString = StringFormat.withFormat(sKilobyteFormat, String.valueOf(whole));
                }
                break;
            case MEGABYTE:
                if (whole < 100 && decimal != 0) {
                    sizeString = StringFormat.withFormat(sDecimalMegabyteFormat, String.valueOf(whole), String.valueOf(decimal));
                }
                else {
                    sizeString = StringFormat.withFormat(String.valueOf(sMegabyteFormat), String.valueOf(whole));
                }
                break;
            case GIGABYTE:
                if (whole < 100 && decimal != 0) {
                    sizeString = StringFormat.withFormat(sDecimalGigabyteFormat, String.valueOf(whole), String.valueOf(decimal));
                }
                else {
                    sizeString = StringFormat.withFormat(sGigabyteFormat, String.valueOf(whole));
                }
                break;
            default:
                sizeString = StringFormat.withFormat(sByteFormat, String.valueOf(whole));
        }  
        
        return sizeString;
    }
    
    /**
     * Returns the word candidate preceding the cursor in CharSequence implementations
     */
    public static String getLastAutoTextWordBefore (CharSequence cs, int cursor) {
    
        int beginOfWord = cursor;
        
        int location = cursor;
        // The scan goes backwards from the cursor. Letters, digits, '@' and '-' move the word
        // start back. An apostrophe is passed over without moving the start, so "'abc" yields
        // "abc" and "don't" yields the whole word.
        while (location > 0) {
            char c = cs.charAt(location - 1);
            if (Character.isLetterOrDigit(c)) {
                beginOfWord = location - 1;
            }
            else {
                switch (c) {
                    case '@':
                    case '-':
                        beginOfWord = location - 1;
                        break;
                    case '\'':
                        // apostrophes continue the word but do not start it
                        break;
                    default: 
                        return substring(cs,beginOfWord,cursor);
                }               
            }
            --location;
        }
        
        return substring(cs,beginOfWord,cursor);
    }
    
    /**
     * Returns the start of a word for the cursor position in the CharSequence specified
     */
    public static int startOfWord(CharSequence cs, int cursor) {
    
        int location = cursor;
        
        // early outs to eat blank spaces
        while (location > 0) {
            // Spaces and tabs before the cursor are skipped, but line breaks are not, so a word on
            // the previous line is never reached.
            char preceeding = cs.charAt(location - 1);
            if (Character.isWhitespace(preceeding) && 
                    preceeding != '\n' && 
                    preceeding != '\r') 
            {
                --location;
            }
            else {
                break;
            }
        }
        
        // ok, we've got location pointing at the first delimiter before the starting 
        // character of the word; find out what kind of word it is
        if (location > 0) {    
            char wordCheck = cs.charAt(location - 1);
            // After an upper-case letter, only upper-case letters are taken, plus an apostrophe
            // that has an upper-case letter before it.
            if (Character.isUpperCase(wordCheck)) {
                while (location > 0) {
                    char preceeding = cs.charAt(location - 1);
                    if ((Character.isUpperCase(preceeding)) ||
                        (((preceeding == '\'') || (preceeding == '\u2019')) && 
                            ((location - 1) > 0) &&
                            Character.isUpperCase(cs.charAt(location - 2)))) {
                        
                        // nothing
                    }
                    else {
                        break;
                    }
                    --location;
                }
            }
            else if (Character.isLowerCase(wordCheck)) {
                // here we restrict to lower case words
                while (location > 0) {
                    char preceeding = cs.charAt(location - 1);
                    // For a lower-case run, the scan then continues over upper-case letters, so
                    // "Hello" returns the index of 'H'. An apostrophe counts when it has a letter
                    // before it.
                    if ((Character.isLowerCase(preceeding)) ||
                        (((preceeding == '\'') || (preceeding == '\u2019')) && 
                            ((location - 1) > 0) &&
                            Character.isLetter(cs.charAt(location - 2)))) {
                        
                        // nothing
                    }
                    else {
                        break;
                    }
                    --location;
                }
                
                while (location > 0) {
                    char preceeding = cs.charAt(location - 1);
                    if ((Character.isUpperCase(preceeding)) ||
                        (((preceeding == '\'') || (preceeding == '\u2019')) && 
                            ((location - 1) > 0) &&
                            Character.isUpperCase(cs.charAt(location - 2)))) {
                        
                        // nothing
                    }
                    else {
                        break;
                    }
                    --location;
                }
            }
            else {
                // a run of characters of the same type
                int mask = Character.getType(wordCheck);
                --location;
                while (location > 0) {
                    char preceeding = cs.charAt(location - 1);
                    if (Character.getType(preceeding) == mask) {
                        // nothing
                    }
                    else {
                        break;
                    }
                    --location;
                }
            }
        }

        return location;
    }


    /**
     * Returns the end of a word for the cursor position in the CharSequence specified
     * @param cs The CharSequence to work on 
     * @param cursor Index of the first character to look at (inclusive)
     * @return Index just after the last character of the word
     */
    static public int endOfWord(CharSequence cs, int cursor) {
        
        final int STRING_LENGTH = cs.length();
        int location = cursor;
        int endOfWord = cursor;
        
        // early outs to eat blank spaces
        while (location < STRING_LENGTH) {
            // Spaces and tabs after the cursor are skipped, but line breaks are not. If only such
            // blanks follow, the result is the original cursor.
            char following = cs.charAt(location);
            if (Character.isWhitespace(following) && 
                    following != '\n' && 
                    following != '\r') 
            {
                ++location;
            }
            else {
                break;
            }
        }
        
        // ok, we've got location pointing at the first delimiter before the starting 
        // character of the word; find out what kind of word it is
        if (location < STRING_LENGTH) {    
            char wordCheck = cs.charAt(location);
            if (Character.isUpperCase(wordCheck)) {
            
                // An upper-case start takes the upper-case letters and then the lower-case letters
                // after them, so both "HELLO" and "Hello" end after the word. An apostrophe counts
                // only when a letter follows it.
                while (location < STRING_LENGTH) {
                    char following = cs.charAt(location);
                    if ((Character.isUpperCase(following)) || 
                        (((following == '\'') || (following == '\u2019')) && ((location + 1) < STRING_LENGTH) && Character.isLetter(cs.charAt(location + 1)))) 
                    {
                        ++location;
                    }
                    else {
                        break;
                    }
                }
                while (location < STRING_LENGTH) {
                    char following = cs.charAt(location);
                    if ((Character.isLowerCase(following)) || 
                        ((following == '\'') || (following == '\u2019')) && (location + 1) < STRING_LENGTH &&
                            Character.isLowerCase(cs.charAt(location + 1)))
                    {
                        ++location;
                    }
                    else {
                        break;
                    }
                }
                endOfWord = location;
            }
            else if (Character.isLowerCase(wordCheck)) {
                // here we restrict to lower case words
                while (location < STRING_LENGTH) {
                    char following = cs.charAt(location);
                    if ((Character.isLowerCase(following)) ||
                         ((following == '\'') || (following == '\u2019')) && (location + 1) < STRING_LENGTH &&
                            Character.isLowerCase(cs.charAt(location + 1)))
                    {
                        ++location;
                    }
                    else {
                        break;
                    }
                }
                endOfWord = location;                
            }
            else {
                // a run of characters of the same type
                int mask = Character.getType(wordCheck);
                // The first character is taken unconditionally, so the result is always at least
                // one past it.
                ++location;
                while (location < STRING_LENGTH) {
                    char following = cs.charAt(location);
                    if (Character.getType(following) == mask) {
                        // nothing
                    }
                    else {
                        break;
                    }
                    ++location;
                }
                endOfWord = location;
            }
        }
        
        return endOfWord;
    }
    
    /**
     * Method will test the CharSequence type and return a String or SpannedString that represents the same value.
     * If we are given a String already, then this will just be returned, otherwise a new string constructed from
     * the incoming CharSequence.
     */
    static public CharSequence stringOrSpannedString(CharSequence cs) {
        if (cs == null) {
            return null;
        }
        else
        if (cs instanceof String) {
            // String and SpannedString are returned as the same instance. Other Spanned types are
            // copied so their spans are kept, and everything else is flattened to a String.
            return cs;
        }
        else
        if (cs instanceof SpannedString) {
            return cs;
        }
        else
        if (cs instanceof Spanned) {
            return new SpannedString(cs);
        }
        else {
            return cs.toString();
        }
    }
    
    static public String substring(CharSequence charSequence, int start, int end) {
        // Types with their own substring or getChars are used directly. Any other CharSequence is
        // copied one char at a time.
        if (charSequence instanceof String || charSequence instanceof StringWrapper) {
            return charSequence.toString().substring(start, end);
        }
        else
        if (charSequence instanceof StringBuffer) {
            return ((StringBuffer)charSequence).substring(start, end);
        }
        else
        if (charSequence instanceof StringBuilder) {
            return ((StringBuilder)charSequence).substring(start, end);
        }
        else {
            char[] array = new char[end - start];
            StringUtils.getChars(charSequence, start, end, array, 0);
            return new String(array);
        }
    }
    
    static public void getChars(CharSequence charSequence, int srcStart, int srcEnd, char[] dest, int destStart) {
        if (charSequence instanceof String || charSequence instanceof StringWrapper) {
            charSequence.toString().getChars(srcStart, srcEnd, dest, destStart);
        }
        else
        if (charSequence instanceof StringBuffer) {
            ((StringBuffer)charSequence).getChars(srcStart, srcEnd, dest, destStart);
        }
        else
        if (charSequence instanceof StringBuilder) {
            ((StringBuilder)charSequence).getChars(srcStart, srcEnd, dest, destStart);
        }
        else
        if (charSequence instanceof GetChars) {
            ((GetChars)charSequence).getChars(srcStart, srcEnd, dest, destStart);
        }
        else {
            for (int index = srcStart; index < srcEnd; ++index) {
                dest[destStart + index - srcStart] = charSequence.charAt(index);
            }
        }
    }
    
    
    private static void appendTwoUppercaseHexDigits(StringBuilder sb, int ii) {

        // Takes the high nibble and then the low nibble of the low byte. The mask drops the sign
        // extension, so a byte of -1 gives "FF". Adding 'A'-10 maps 10..15 to 'A'..'F'. Example:
        // 11 becomes 'B'.
        int c = (ii >> 4) & 0xf;
        c = c + (c < 10 ? '0' : 'A'-10);
        sb.append((char) c);

        c = ii & 0xf;
        c = c + (c < 10 ? '0' : 'A'-10);
        sb.append((char) c);

    }
    
    private static Date sDateNow = new Date();
    private static Date sDateThen = new Date();
    private static String sTodayFormat = null;
    private static String sThisYearFormat = null;
    private static String sPrevYearFormat = null;
    
    public static final char ELLIPSIS = '\u2026';
    public static final char ACTIVATE_CHAR = '\r';
    
    private static final int SECONDS_IN_YEAR = (60 * 60 * 24 * 365);
    
  /** A string containing all legal HEX characters */
  private static final String LEGAL_HEX_CHARS = "0123456789abcdefABCDEF";
}
