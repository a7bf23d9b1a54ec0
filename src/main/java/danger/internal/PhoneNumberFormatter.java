package danger.internal;

import danger.system.Settings;
import danger.text.span.DrawnSpan;
import danger.text.span.Spannable;
import danger.text.span.Spanned;
import danger.ui.Font;
import danger.ui.Pen;
import danger.util.LineBreakerArguments;
import danger.util.StringUtils;

/**
 *
 * formats a phone number for something suitable for display to the user.
 *
 */
public class PhoneNumberFormatter {
    /**
     * Each line is one pattern and the table is scanned top to bottom, so the first match wins and
     * more specific entries must come before general ones. 'x' matches one character other than
     * '+', '-' marks where a hyphen goes, and a trailing '=' lets the number run on past the
     * pattern. "xxx-xxxx" has no '=', so it only matches a number of exactly seven characters, or
     * a shorter prefix of one.
     */
    private static final String sFormatTableRaw = "*=\n" +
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
                                            "+xxx-x=\n";
    
    /**
     * One pattern per line of sFormatTableRaw, in the same order, without the newline characters.
     */
    private static final String sFormatTable[];
    
    // cached PhoneFormat class, used to look up the formatting spans
    static  Class phoneFormatArrayClass;

    // split the raw table into one pattern per line
    static {
        String big = sFormatTableRaw;
        String largeArray[] = null;
        
        // Initial guess at the number of lines. If it is too small the loop below catches the
        // overflow and doubles it; if it is too large the array is trimmed to fit.
        int max = 101;
        int i;
        
        int p = 0;
        int oldIndex = 0;
        
        int length = big.length();
        while (true)
        {
            try
            {
                
                int count = 0;
                largeArray = new String[max];
                p = 0;
                // The bound on i only guards the loop; the real exit is when no newline remains
                // after p. Any text after the last newline would be dropped, so every entry needs
                // its trailing "\n".
                for (i = 0; i < length; i++)
                {
                    int newIndex = big.indexOf('\n', p);
                    if (newIndex == -1)
                    {
                        break;
                    }
                    oldIndex = p;
                    p = newIndex + 1;
                    String small = big.substring(oldIndex, newIndex);
                    
                    largeArray[count++] = small;
                }
                // If count differs from max the array is trimmed to count, so sFormatTable never
                // has null slots. Doubling can leave max larger than count, which also prints this
                // message.
                if (count != max)
                {
                    System.err.println("****** BAD SIZE FOR PhoneNumberFormatter LIST; ADJUST max TO BE " +
                                        count + " ******");
                    String newArray[] = new String[count];
                    System.arraycopy(largeArray, 0, newArray, 0, count);
                    largeArray = newArray;
                }

            }
            catch (ArrayIndexOutOfBoundsException ex)
            {
                // Too many lines for the current array, so double the size and rescan the table
                // from the start.
                max *= 2;
                
                continue;
            }
            break;  // didn't fault
        }
        sFormatTable = largeArray;
    }

    /**
     *
     * tries to match an incoming numeric/alphanumeric Phone number to one of the given patterns in the format table.  returns the
     * version of the Phone Number formatted to one of the patterns in the format table.  For example,
     * "8005551212 would return "800-555-1212
     * 
     */
    public static String formatPhoneNumber(String inNumber)
    {
        // Not static, so short numbers are still formatted; for example, "911" with no '=' to
        // match is returned as is.
        return formatPhoneNumber(inNumber, false);
    }

    /**
     *  Returns true if the formatter table contains entries
     *  applicable to the current locale, false otherwise.
     */
    
    public static boolean isFormatterActive()
    {
        String country;
        
        country = Settings.getLocale().getCountry();
        
        // Only US and CA locales use the table; every other country leaves numbers as they are.
        if (country.equals("US") || country.equals("CA"))
        {
            return true;
        }
        return false;
    }
    
    
    /**
     *
     * tries to match an incoming numeric/alphanumeric Phone number to one of the given patterns in the format table.  returns the
     * version of the Phone Number formatted to one of the patterns in the format table.  For example,
     * "8005551212 would return "800-555-1212
     *
     *  @param inNumber String representation of the phone number to
     *                  format.
     *  @param isStatic If the number being formatted is a static
     *                  AdressBook number where length of 4 is ok
     *                  (since static could be 911, etc).
     *
     */
    public static String formatPhoneNumber(String inNumber, boolean isStatic)
    {
        // A null number gives an empty string rather than an exception.
        if (inNumber == null) return "";

        // if the formatter is not in use for the current locale, just
        // return whatever we were given.
        
        if (! isFormatterActive())
        {
            return inNumber;
        }
        
	String country = Settings.getLocale().getCountry();

	if (!country.equals("US") && !country.equals("CA"))
        {
	    return inNumber;            // not US or Canada
        }
        
        // Static numbers shorter than five characters, such as "911" or "4357", are returned
        // exactly as passed, punctuation included.
        if ((isStatic && inNumber.length() < 5))
            return inNumber;            // static and too short
        
	// Matching is done on the filtered number, so "(555)212.1234" is treated as "5552121234".
	String number = PhoneUtils.filterStringLeaveLetters(inNumber);

	for (int i=0; i<sFormatTable.length; i++)
	{
	    if (matchNumberToPattern(number, sFormatTable[i]))
	    {
		return formatNumberToPattern(number, sFormatTable[i]);
	    }
	}

	// With no matching pattern, the filtered number is returned, not the original input.
	return number;
    }

    /**
     *
     * Use the pattern table to format a phone number displayed in an
     * editable field.  As digits are inserted, add or remove
     * formatting as needed to approximate the desired format style
     * from the pattern table.
     * 
     *
     *  @param inNumber Text of the phone number to format.
     *
     */
    
    public static void format(Spannable inNumber)
    {
        if (! isFormatterActive())
        {
            return;
        }
        String country = Settings.getLocale().getCountry();
        if (!country.equals("US") && !country.equals("CA"))
        {
            return;
        }
        
        String number = PhoneUtils.filterStringLeaveLetters(inNumber.toString());
        
        for (int i=0; i<sFormatTable.length; i++)
        {
            if (matchNumberToPattern(number, sFormatTable[i]))
            {
                // Old spans are cleared only once a pattern matches. With no match, the existing
                // formatting on the text is left in place.
                removeFormatting(inNumber);
                formatNumberToPattern(inNumber, number, sFormatTable[i]);
                return;
            }
        }
    }
    

    
    /**
     *
     *  remove the formatting from an EditText.  This is done by
     *  removing all spans of class PhoneFormat.
     *
     */
    
    public static void removeFormatting(Spannable text)
    {
        Class cls = phoneFormatArrayClass;
        
        if (cls == null)
        {
            // The array type name is loaded with keepArray false, so this gives the PhoneFormat
            // element class. The result is cached for later calls.
            cls = loadClass("[Ldanger.internal.PhoneNumberFormatter$PhoneFormat;", false);
            phoneFormatArrayClass = cls;
        }
        
        Object[] spans = text.getAllSpans(cls);
        if (spans != null)
        {
            // Spans are removed from last to first, so each removal only works on the array
            // already fetched.
            for (int i = spans.length - 1; i >= 0; --i)
            {
                text.removeSpan(spans[i]);
            }
        }
    }

    
    /**
     *  Given the text as seen in an EditText and a cursor position,
     *  and the text that the phone formatter gives back for that
     *  text, figure out where the cursor should go so the user
     *  doesn't get bitten by hidden formatting characters.
     */
    
    public static int findNewInsertionPoint(String prev, int prevInsertion, String result)
    {
        if (! isFormatterActive())
        {
            return prevInsertion;
        }
        // This works out to the count of kept characters before the cursor. For example, prev
        // "(555)2" with the cursor at 6 filters to "5552", which gives 4.
        int insertion = (prevInsertion +
                         PhoneUtils.filterStringLeaveLetters(prev.substring(0, prevInsertion)).length() -
                         prevInsertion);
        int len = result.length();
        
        if (insertion < 0)
            insertion = 0;
        
        int i;
        
        // Walk the result until that many counted characters are passed. Hyphens are skipped, so
        // the cursor lands after them: "15" at 2 becomes 3 in "1-5".
        for (i = 0; insertion > 0 && i < len; ++i)
        {
            char c = result.charAt(i);
            
            // These must be the same characters that filtering keeps, or the cursor drifts away
            // from the text typed.
            if (c == '+' || c == ',' || c == ';' || c == '*' || c == '#' || Character.isLetterOrDigit(c))
            {
                --insertion;
            }
        }
        
        return i;
    }
    
    /**
     *
     * pattern looks like xxx-xxx-xxxx.  x means any character except '+'.  '-' means skip
     *
     */
    private static final boolean matchNumberToPattern(String number, String format)
    {
        boolean ret = false;
        int n = 0, f = 0;
        int nCount = number.length();
        int fCount = format.length();
    	
        // A number that runs out before the pattern ends still matches, which is why partial input
        // like "1555" takes the "1-xxx-xxx-xxxx" shape.
        while ((n < nCount) && (f < fCount))
        {
            char fc = format.charAt(f);
            if (fc == '-')
            {
                ++f;
                continue;
            }
            if (fc == '=')
            {
                ret = true; // matches until now
                break;
            }
            
            char nc = number.charAt(n);
            // wildcard matches anything but '+'
            if (fc == 'x' && nc != '+')
            {
                ret = true;
                ++f;
                ++n;
                continue;
            }
            
            if (fc == nc)
            {
                ret = true;
                ++f;
                ++n;
            }
            else
            {
                ret = false;
                break;
            }
        }
        // Reaching the end of a pattern with no '=' while digits remain is a mismatch. An empty
        // number never sets ret, so it matches nothing.
        if (ret && f == fCount && n != nCount)
        {
            ret = false;
        }
        return ret;
    }
	
    /**
     *
     * pattern looks like xxx-xxx-xxxx.  x means one character of the number.  '-' means
     * a '-'.
     *
     */
    private static final String formatNumberToPattern(String number, String format)
    {

        int nCount = number.length(), fCount = format.length();
        int n = 0, f = 0;
    	
        StringBuffer buffer = new StringBuffer(nCount + 4);
    	
        // the "=" is ignored
        while ((n < nCount) && (f < fCount))
        {
            char nc = number.charAt(n);
            // format has '-'?
            if (format.charAt(f) == '-')
            {
                ++f;
                
                // hack to ignore '-' within numbers of a mostly alpha string
                if (n != 0 &&
                    Character.isLetter(number.charAt(n - 1)) &&
                    Character.isLetter(nc))
                {
                    continue;
                }
                // otherwise insert a '-'
                buffer.append('-');
            }
            else
            {
                buffer.append(nc);
                ++f;
                ++n;
            }
        }
        
        // copy any extra characters
        
        for (; n < nCount; ++n)
        {
            buffer.append(number.charAt(n));
        }

        return buffer.toString();
    }

    /**
     *  This pattern parallels formatNumberToPattern() above, except
     *  that the goal is to update a Spanned where we don't actually
     *  need to rebuild a string - just set mark parts of it as
     *  Spans. 
     *
     *  @param source Spanned that contains the data we are proessing.
     *  @param number The filtered string version of what we are
     *                looking at.  Since we should be
     *                able to map characters from this string
     *                directly to source, all spans' start and end
     *                values should be valid.
     *  @param format The format pattern for the formatting.
     */
    
    
    private static final void formatNumberToPattern(Spannable source, String number, String format)
    {

        int nCount = number.length(), fCount = format.length();
        int sCount = source.length();
        int n = 0, f = 0;
        int s = 0;
        
        // n indexes the filtered number, f the pattern and s the source text. All three move
        // forward only.
        while ((n < nCount) && (f < fCount))
        {
            char nc = number.charAt(n);
            
            // look for current char in the source text
            while (s < sCount && Character.toUpperCase(nc) != Character.toUpperCase(source.charAt(s)))
            {
                
                //  no match; could be punctuatio like a hyphen
                
                char c = source.charAt(s);
                
                // if c has a hyphen, use up any that came from the
                // format here too.
                if (f < fCount && format.charAt(f) == c)
                    ++f;
                
                ++s;
            }

            // format has '-'?
            if (format.charAt(f) == '-')
            {
                // The hyphen is drawn after the previous source character, on a one-character span
                // from s-1 to s.
                ++f;

                // don't put a hyphen in the middle of all-letter strings.
                if (n != 0 && Character.isLetter(number.charAt(n - 1)) && Character.isLetter(nc))
                    continue;

                // previous char is lower case: upper case it and add the dash
                if (s != 0 && Character.isLowerCase(source.charAt(s - 1)))
                {
                    // remove and previous phone formats that
                    // overlap this range so we don't double up on
                    // them.
                    int start = s - 1;
                    // Earlier spans on that character, such as an upper-case-only one, are removed
                    // first so it is not drawn twice.
                    int end = s;

                    Class cls = phoneFormatArrayClass;
                    
                    if (cls == null)
                    {
                        cls = loadClass("[Ldanger.internal.PhoneNumberFormatter$PhoneFormat;", false);
                        phoneFormatArrayClass = cls;
                    }

                    Object[] rem = source.getSpansOverlapping(start, end, cls);
                    
                    if (rem != null)
                    {
                        for (int k = rem.length - 1; k >= 0; --k)
                        {
                            source.removeSpan(rem[k]);
                        }
                    }
                    
                    // One span both upper-cases the character and draws the hyphen after it.
                    source.setSpan(new PhoneFormat(true, true), s - 1, s, 1);
                }
                else
                {
                    // otherwise insert a '-'
                    source.setSpan(new PhoneFormat(false, true), s - 1, s, 1);
                }
            }
            else
            {
                // uppercase anything that should be upper case
                if (s < sCount && Character.isLowerCase(source.charAt(s)))
                {
                    // The span only changes how the character is drawn; the stored text keeps its
                    // lower case.
                    source.setSpan(new PhoneFormat(true, false), s, s + 1, 1);
                }
                ++f;
                ++n;
                ++s;
            }
        }
    }

    // a DrawnSpan is *also* a LineBreakCandidate.  We implement
    // findLineBreakCandidate() as just adding our width to the
    // LineBreakerArguments.
    
    private static class PhoneFormat implements DrawnSpan
    {
        private boolean mUpper;
        private boolean mDash;
        
        public PhoneFormat(boolean upper, boolean dash)
        {
            mUpper = upper;
            mDash = dash;
        }
        
        // DrawnSpan's

        public int drawText(Pen pen, CharSequence source, int start, int length, int x, int start_n, int baseline_n, int bottom_n, Object[] spans)
        {
            int h = 0;

            if (mUpper)
                h += pen.drawText(x + h, baseline_n, StringUtils.substring(source, start, start+length).toUpperCase());
            else
                h += pen.drawText(x + h, baseline_n, source, start, length);

            if (mDash)
            {
                h += pen.drawText(x + h, baseline_n, "-");
            }
            
            return h;
        }

        public int getWidth(Font f, CharSequence source, int start, int length, Object[] spans)
        {
            int h = 0;

            if (mUpper)
                h += f.getWidth(StringUtils.substring(source, start, start+length).toUpperCase());
            else
                h += f.getWidth(source, start, length);

            if (mDash)
            {
                h += f.charWidth('-');
            }
            
            return h;
        }
        
        public int getAdvance(Font f, CharSequence source, int start, int length, Object[] spans)
        {
            int h = 0;

            if (mUpper)
                h += f.getAdvance(StringUtils.substring(source, start, start+length).toUpperCase());
            else
                h += f.getAdvance(source, start, length);

            if (mDash)
            {
                h += f.charWidth('-');
            }
            
            return h;
        }
        
        public int getVerticalDimensions(Font f, CharSequence source, int start, int length, Object[] spans)
        {
            int ascent = f.getAscent();
            int descent = f.getDescent();
            // The total height is packed into the high 16 bits and the descent into the low 16
            // bits.
            return (ascent + descent) << 16 | descent;
        }

        // LineBreakCandidate's

        public boolean findLineBreakCandidate(Font f, int targetWidth, CharSequence source, int start_n, LineBreakerArguments args, Object[] spans)
        {
            // The range comes from this span's own start and end in source; the start_n argument
            // is not used.
            int start = ((Spanned)source).getSpanStart(this);
            int end = ((Spanned)source).getSpanEnd(this);
            int h = 0;
            
            if (mUpper)
                h += f.getAdvance(StringUtils.substring(source, start, end).toUpperCase());
            else
                h += f.getAdvance(source, start, end - start);

            if (mDash)
            {
                h += f.charWidth('-');
            }

            // The whole span, including the added hyphen, is placed or not as one unit, so the
            // line never breaks between the character and its hyphen.
            if (args.getWidthToLast() + h > targetWidth)
            {
                return false; // doesn't fit on the line
            }
                        
            // we fit on the line.
            
            args.recordExaminedWidth(end, args.getWidthToLast() + h);
            args.recordWhy(2);
            args.recordVisibleExamined(end);
            return true;
        }
        
    }
    
    /**
     * With keepArray false, an array type name gives its element class. A missing class is
     * rethrown as NoClassDefFoundError, which is unchecked.
     */
    static Class loadClass(String name, boolean keepArray)
    {
        try
        {
            Class c = Class.forName(name);
            
            if (keepArray == false)
            {
                c = c.getComponentType();
            }
            return c;
        }
        catch (ClassNotFoundException e)
        {
            String message = e.getMessage();
            throw new NoClassDefFoundError(message);
        }
    }
}
