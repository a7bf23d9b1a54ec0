package danger.util.format;

import danger.app.Application;
import danger.internal.Date;
import danger.internal.TimeZone;
import danger.text.span.SpannableString;
import danger.text.span.Spanned;
import danger.ui.Font;
import danger.util.LocaleUtils;

import java.io.IOException;
import java.util.Calendar;

/**
 * The Orwellian sounding
 * <code>DateFormat</code> class is used to assist in representing a
 * Date as a String.  The format for the string is indicated by a
 * format string which is very similar to the corresponding
 * SimpleDateFormat string in the JavaSoft class library.
 * <p>
 * A <code>format</code> String consists of characters which are
 * sometimes simply reproduced verbatim and other characters which are
 * replaced with some form of dated-based character data.  The method
 * {@link withFormat} describes the various substitutions.
 * <p>
 * Some formatting methods come from the resource strings of the
 * application.  These formats each have two forms; a *rsrc* form and
 * a *widest* form.  The *rsrc* form is used to build the complete
 * translated string while the *widest* form retrieves the format
 * string and builds a string from the widest forms of the
 * substitutions.
 */

public class DateFormat
{
    /**
     * FORMAT -- A '\'' QUOTE-char character in the format.
     * The next character is reproduced directly if it is another
     * QUOTE-char.  Otherwise the quoted segment is emitted directly
     * until another QUOTE-char.  If that character is followed by
     * another QUOTE-char, it is also reproduced directly.  For
     * example:
     * <blockquote>
     * <code>'My Date is 'd'th of 'MMMM' &#8211; Year is 'yyyy</code>
     * </blockquote>
     *
     * would cause a string like
     *
     * <blockquote>
     * <code>My Date is 17th of March &#8211; Year is 1999</code>
     * </blockquote>
     *
     */
    public static final char QUOTE = '\'';

    /**
     * DESCRIPTION: The era portion of the date.<br>
     * EXAMPLES:	"AD" | "BC" | ...<br>
     *
     */
    public static final char ERA = 'G';

    /**
     * DESCRIPTION:      The year portion of the date.<br>
     * EXAMPLES:         "96" | "1996"<br>
     *
     */
    public final static char YEAR = 'y';

    /**
     * DESCRIPTION:      The month portion of the date.<br>
     * EXAMPLES:         "Jul" | "July" | "07"<br>
     *
     */
    public final static char MONTH = 'M';

    /**
     * DESCRIPTION:      The day portion of the date.<br>
     * EXAMPLES:         "27"<br>
     *
     */
    public final static char DATE = 'd';

    /**
     * DESCRIPTION:      The hour of the day, 1 &#8211; 12.<br>
     * EXAMPLES:         "1" | "12"<br>
     *
     */
    public final static char HOUR_OF12 = 'h';

    /**
     * DESCRIPTION:      The hour of the day, 0 &#8211; 23.<br>
     * EXAMPLES:         "0" | "14" | "23"<br>
     *
     */
    public final static char HOUR_OF24 = 'H';

    /**
     * DESCRIPTION:      The minute of the hour.<br>
     * EXAMPLES:         "30"<br>
     *
     */
    public final static char MINUTE = 'm';

    /**
     * DESCRIPTION:      The second of the minute.<br>
     * EXAMPLES:         "55"<br>
     *
     */
    public final static char SECONDS = 's';

    /**
     * DESCRIPTION:      The day of the week, NOT the day of the month.
     * The number of corresponding letters indicates which form of the name is
     * desired.<br>
     * EXAMPLES:         "Wed" | "Wednesday"<br>
     *
     */
    public final static char DAY = 'E';

    /**
     * DESCRIPTION:      The occurance of the day of the week within the month.
     * EXAMPLES:         3 (for March 16, 1999)

     */
    public final static char DAY_OF_WEEK_IN_MONTH = 'F';

    /**
     * DESCRIPTION:      The "AM|PM" indication.<br>
     * EXAMPLES:         "AM" | "PM"<br>
     *
     */
    public final static char AMPM_MARKER = 'a';

    /**
     * DESCRIPTION:      The one based hour of the day (1-24).<br>
     * EXAMPLES:         "8" | "14"<br>
     *
     */
    public final static char HOUR_IN_DAY = 'k';

    /**
     * DESCRIPTION:      The zero based hour of the AM or PM.<br>
     * EXAMPLES:         "0" | "8" | "11"<br>
     *
     */
    public final static char HOUR_IN_AMPM = 'K';

    /**
     * DESCRIPTION:      The "A|P" indication.
     * EXAMPLES:         "A" | "P"
     *
     */
    public final static char SHORT_AMPM = 'p';

    /**
     * DESCRIPTION:      The timezone.<br>
     * EXAMPLES:         "-0800" (short) |
     *                   "Pacific Standard Time" (long)
     *
     */
    public final static char TIME_ZONE = 'z';

    /**
     * The <i>short4dig</i> form of the date.
     *
     * @param date The date to be converted to a String in the form stated above.
     *
     * @return A String representation of the date following the
     * above description.
     */
    public static final String getShort4DigDate( Date date )
    {
        return withFormat( LocaleUtils.getShort4DigDateFormat(), date );
    }

    /**
     * The short form of the date.
     *
     * @param date The date to be converted to a String in the form stated above.
     *
     * @return A String representation of the date following the
     * above description.
     */
    public static final String getShortDate( Date date )
    {
        return withFormat( LocaleUtils.getShortDateFormat(), date );
    }

    /**
     * The short form of the date sans year.
     *
     * @param date The date to be converted to a String in the form stated above.
     *
     * @return A String representation of the date following the
     * above description.
     */
    public static final String getShortDateNoYear( Date date )
    {
        return withFormat( LocaleUtils.getShortDateNoYearFormat(), date );
    }

    /**
     * The long form of the date.
     *
     * @param date The date to be converted to a String in the form stated above.
     *
     * @return A String representation of the date following the
     * above description.
     */
    public static final String getLongDate( Date date )
    {
        return withFormat( LocaleUtils.getLongDateFormat(), date );
    }

    /**
     * The short form of the time.
     *
     * @param date The date with the time to be converted to a String in the form stated above.
     *
     * @return A String representation of the date following the
     * above description.
     */
    public static final String getShortTime( Date date )
    {
        return withFormat( LocaleUtils.getShortTimeFormat(), date );
    }

    /**
     * Format a date using a format retrieved from the application's
     * resources.
     * 
     * @param key   Key in application's resources to a string
     *              containing the format for the date.
     *
     * @param date  The date to be converted to a String.
     *
     * @return A String representation of the date.
     */

    public static final String fromRsrc( int key, Date date )
    {
    	String format = Application.getCurrentApp().getString( key );
        if ( null == format )
        {
            // a missing format yields an empty string
            return "";
        }
        else
        {
            return withFormat( format, date );
        }
    }

    /**
     * Format a date using a format retrieved from the application's
     * resources.
     * 
     * @param key   Key in application's resources to a string
     *              containing the format for the date.
     *
     * @param date  The date to be converted to a String.
     *
     * @return A String representation of the date.
     */

    public static final String fromRsrc( int key, java.util.Date date )
    {
        Date da = new Date();
        // Milliseconds are truncated toward zero to whole seconds and narrowed to int, so only
        // instants within about 2^31 seconds of the epoch survive the cast.
        da.setUnixTimeGMT( (int)(date.getTime() / 1000) );
        return fromRsrc( key, da );
    }

    /**
     * Format a date using a format retrieved from the application's
     * resources.
     * 
     * @param key   Key in application's resources to a string
     *              containing the format for the date.
     *
     * @param cal   The calendar to be converted to a String.
     *
     * @return A String representation of the date.
     */

    public static final String fromRsrc( int key, Calendar cal )
    {
        // The calendar's own zone is carried over, so fields are computed in that zone. The
        // java.util.Date overloads build a Date with no zone argument.
        TimeZone tz = TimeZone.newFromJavaTimeZone( cal.getTimeZone() );
        java.util.Date date = cal.getTime();
        Date da = new Date( tz );
        da.setUnixTimeGMT( (int)(date.getTime() / 1000) );
        return fromRsrc( key, da );
    }

    /**
     * Format a Java date according to the given format.
     *
     * @param format A string specifying how to format the date.
     *
     * @param date  The date to be converted to a String.
     *
     * @return A String representation of the date in the requested form.
     *
     * @see #withFormat( String, Date )
     */
    public static final String withFormat( String format, java.util.Date date )
    {
        Date da = new Date();
        da.setUnixTimeGMT( (int)(date.getTime() / 1000) );
        return withFormat( format, da );
    }

    /**
     * Format a Java calendar according to the given format.
     *
     * @param format A string specifying how to format the date.
     *
     * @param cal   The calendar to be converted to a String.
     *
     * @return A String representation of the date in the requested form.
     *
     * @see #withFormat( String, Date )
     */
    public static final String withFormat( String format, Calendar cal )
    {
        TimeZone tz = TimeZone.newFromJavaTimeZone( cal.getTimeZone() );
        java.util.Date date = cal.getTime();
        Date da = new Date( tz );
        da.setUnixTimeGMT( (int)(date.getTime() / 1000) );
        return withFormat( format, da );
    }

    /**
     * Create a string representation of a date.
     *
     * The specified <i>format</i> may contain both regular
     * characters and substitution characters.  Substitution
     * characters are described by the class constants; a run of the
     * same substitution character selects the form.  Characters that
     * are not substitution characters are copied verbatim.  The
     * following table provides a list of substituion characters with
     * examples.  The date used for the example is
     * <i>17:40:00 Wed. March 17 1999 AD EST</i>.
     * <table border=1 cellpadding=3 cellspacing=0>
     * <tr><th>Char</th><th>Description</th><th>Length</th><th>Example</th></tr>
     * <tr><td>yy</td><td>Year</td><td>2</td><td>99</td></tr>
     * <tr><td>yyyy</td><td>Year</td><td>4</td><td>1999</td></tr>
     * <tr><td>M</td><td>Month</td><td>1</td><td>3</td></tr>
     * <tr><td>MM</td><td>Month</td><td>2</td><td>03</td></tr>
     * <tr><td>MMM</td><td>Month</td><td>3</td><td>Mar</td></tr>
     * <tr><td>MMMM</td><td>Month</td><td>4+</td><td>March</td></tr>
     * <tr><td>d</td><td>Day of Month</td><td>1-2</td><td>17</td></tr>
     * <tr><td>h</td><td>Hour of 12</td><td>1</td><td>5</td></tr>
     * <tr><td>hh</td><td>Hour of 12</td><td>2</td><td>05</td></tr>
     * <tr><td>H</td><td>Hour of 24</td><td>1-2</td><td>17</td></tr>
     * <tr><td>m</td><td>Minute</td><td>1-2</td><td>40</td></tr>
     * <tr><td>s</td><td>Seconds</td><td>1</td><td>0</td></tr>
     * <tr><td>ss</td><td>Seconds</td><td>2</td><td>00</td></tr>
     * <tr><td>sss</td><td>Seconds</td><td>3</td><td>000</td></tr>
     * <tr><td>E</td><td>Day of Week</td><td>1-3</td><td>Wed</td></tr>
     * <tr><td>EEEE</td><td>Day of Week</td><td>4+</td><td>Wednesday</td></tr>
     * <tr><td>F</td><td>Count of Week Day (Usually 1-5)</td><td>1</td><td>3</td></tr>
     * <tr><td>G</td><td>Era</td><td>any</td><td>AD</td></tr>
     * <tr><td>a</td><td>AM/PM Marker</td><td>any</td><td>PM</td></tr>
     * <tr><td>k</td><td>Hour in Day plus one</td><td>1-2</td><td>18</td></tr>
     * <tr><td>K</td><td>Hour in Day (0-11)</td><td>1</td><td>5</td></tr>
     * <tr><td>p</td><td>Short AM/PM Marker</td><td>any</td><td>P</td></tr>
     * <tr><td>z</td><td>Time Zone offset</td><td>1-3</td><td>-0500</td></tr>
     * <tr><td>zzzz</td><td>Time Zone long</td><td>4+</td><td>Eastern Standard Time</td></tr>
     * <tr><td>'text'</td><td>Quoted Text</td><td>&nbsp;</td><td>text</td></tr>
     * <tr><td>''</td><td>Single Quote</td><td>&nbsp;</td><td>'</td></tr>
     * </table>
     *
     * @param format A string specifying how to format the date.
     *
     * @param date  The date to be converted to a String.
     *
     * @return A String representation of the date in the requested form.
     *
     * @see #widestFromRsrc( int , Font )
     * @see #widestWithFormat( String, Font )
     */

    public final static String withFormat( String format, Date date )
    {
    	CharSequence	string = withFormat( (CharSequence)format, date );
        return string.toString();
    }

    /**
     * Create a SPANNED string representation of a date.  This method
     * is exactly like
     * {@link withFormat(java.lang.String,danger.internal.Date)} but
     * preserves the spans of the format string in the output string.
     *
     * @param format A string specifying how to format the date.
     *
     * @param date  The date to be converted to a String.
     *
     * @return A String representation of the date in the requested form.
     *
     * @see withFormat( String , Date )
     */
	public final static CharSequence withFormat( CharSequence format, Date date )
	{
		StringBuilder	string;
		int[]			offsets;
		int				length;
		int				i = 0;
		char			c;

		// Capacity is only a starting size; long names such as "EEEE" can exceed twice the format
		// length, and the builder grows.
		string = new StringBuilder( format.length() * 2 );
		length = format.length();
	    offsets = null;
    	if ( format instanceof Spanned )
    	{
    		// When the format carries spans, offsets maps every format index to the output index
    		// where that character's expansion starts, so each span can be moved onto the output.
    		// The extra last slot holds the end of the output, for spans that reach the end of the
    		// format.
    		offsets = new int[format.length() + 1];
    	}
	    try
	    {
	        for ( i = 0; i < length; )
	        {
	        	int		count;
	        	
	            count = 1;
	            // Recorded before anything is appended, so this is where this character's
	            // expansion will start.
	            if ( offsets != null )offsets[i] = string.length();
	            c = format.charAt( i++ );
	            if ( QUOTE == c )
	            {
	                    // The helper receives the index just past the quote and writes offsets for
	                    // the characters it consumes. It returns the index after the closing
	                    // quote, so the run counting below never sees quoted text.
	                    i = emitQuotedText( format, length, i, string, offsets );
	                    continue;
	            }
	            while ( i < length && format.charAt( i ) == c )
	            {
	                // Later characters of a run map to the run's start plus their position in it.
	                // For "dd" giving "17", the second 'd' maps to the '7'.
	                if ( offsets != null )offsets[i] = string.length() + count;
	                i++;
	                count++;
	            }
	
	            switch( c )
	            {
	                case ERA:
	                    {
	                        emitEra( date, string );
	                    }
	                    break;
	
	                case YEAR:
	                    {
	                        emitYear( date, string, count );
	                    }
	                    break;
	
	                case MONTH:
	                    {
	                        emitMonth( date, string, count );
	                    }
	                    break;
	
	                case DATE:
	                    {
	                        emitNumber( date.getDay(), string, count, DATE );
	                    }
	                    break;
	
	                case HOUR_OF12:
	                    {
	                        int     hour = date.getHours();
	                        // Maps hour 0 to 12 and 13 to 23 onto 1 to 11, so 00:30 gives "12" and
	                        // 17:40 gives "5".
	                        if ( hour > 12 )
	                        {
	                            hour -= 12;
	                        }
	                        if ( hour < 1 )
	                        {
	                            hour = 12;
	                        }
	                        emitNumber( hour, string, count, HOUR_OF12 );
	                    }
	                    break;
	
	                case HOUR_OF24:
	                    {
	                        emitNumber( date.getHours(), string, count, HOUR_OF24 );
	                    }
	                    break;
	
	                case MINUTE:
	                    {
	                        emitNumber( date.getMinutes(), string, count, MINUTE );
	                    }
	                    break;
	
	                case SECONDS:
	                    {
	                        emitNumber( date.getSeconds(), string, count, SECONDS );
	                    }
	                    break;
	
	                case DAY:
	                    {
	                        emitText( date.getShortDayString(),
	                        			date.getDayString(),
	                        			string, count, DAY );
	                    }
	                    break;
	
	                case DAY_OF_WEEK_IN_MONTH:
	                    {
	                        emitNumber( date.getOrdinalDayOfMonth(), string, count, DAY_OF_WEEK_IN_MONTH );
	                    }
	                    break;
	
	                case AMPM_MARKER:
	                    {
	                        emitAMPM( date, string, count, AMPM_MARKER );
	                    }
	                    break;
	
	                case HOUR_IN_DAY:
	                    {
	                        // One-based hour: 0 gives 1 and 23 gives 24.
	                        emitNumber( date.getHours() + 1, string, count, HOUR_IN_DAY );
	                    }
	                    break;
	
	                case HOUR_IN_AMPM:
	                    {
	                        int     hour = date.getHours();
	                        // Zero-based hour of the half day: 12 gives 0 and 23 gives 11.
	                        if ( hour > 11 )
	                        {
	                            hour -= 12;
	                        }
	                        emitNumber( hour, string, count, HOUR_IN_AMPM );
	                    }
	                    break;
	
	                case SHORT_AMPM:
	                    {
	                        emitShortAMPM( date, string, count, SHORT_AMPM );
	                    }
	                    break;
	
	                case TIME_ZONE:
	                    {
	                        emitTimeZone( date, string, count );
	                    }
	                    break;
	
	                default:
	                    {
	                        for ( ; count > 0; count -- )
	                        {
	                            // Characters that are not substitution letters are copied once per
	                            // repetition, so "--" stays "--". Any letter without a case here,
	                            // such as 'x', is copied too.
	                            string.append( (char)(c & 0xFFFF) );
	                        }
	                    }
	                    break;
	            }
	        }
	        // Filled after the loop because a span reaching the end of the format must end at the
	        // total output length.
	        if ( offsets != null )offsets[length] = string.length();
	    }
	    catch ( IOException e )
	    {
	        // If a helper throws, the stack trace is printed and the output built so far is still
	        // returned, with spans applied.
	        e.printStackTrace();
	    }
	    if ( ( format instanceof Spanned ) == false )
	    {
	        return string;
	    }
	    else
	    {
	    	SpannableString	result;
	    	Object[]		spans;
	    	
	    	result = new SpannableString( string.toString() );
	        spans = ((Spanned)format).getAllSpans( null );
	        if ( spans != null )
	        {
	            for ( i = 0, length = spans.length; i < length; i++ )
	            {
	            	int		start, end, flags, s, e;
	
	            	start = ((Spanned)format).getSpanStart( spans[i] );
	            	end   = ((Spanned)format).getSpanEnd( spans[i] );
	            	flags = ((Spanned)format).getSpanFlags( spans[i] );
	                // Span ends are translated through offsets. A span whose translated range is
	                // empty is dropped rather than set, such as one covering only an opening
	                // quote.
	                s     = offsets[start];
	                e     = offsets[end];
	                if ( e > s )
	                {
	                    result.setSpan( spans[i], s, e, flags );
	                }
	            }
	        }
	        return result;
	    }
	}

    /**
     * The widest form of a date formatted with a format from the
     * application's resources.
     *
     * @param key The key to the format string within the
     *            application's resources.
     *
     * @param font The font to be used for the returned string.
     *
     * @return A String representation of the date following the
     * above description.
     */
    public static final String widestFromRsrc( int key, Font font )
    {
        return widestWithFormat( Application.getCurrentApp().getString( key ), font );
    }

	/**
	 * Widest sample of the locale's short time format in font.
	 */
	public static final String widestShortTime( Font font )
	{
		return widestWithFormat( LocaleUtils.getShortTimeFormat(), font );
	}
	
    /**
     * A Widest form of the {@link #withFormat( String, Date )} method.
     *
     * @param format A string specifying how to format the date.
     *
     * @param font The font to be used for the returned string.
     *
     * @return A String representation of the date in the requested form.
     *
     * @see #widestFromRsrc( int, Font )
     * @see #withFormat( String, Date )
     */

	public final static String widestWithFormat( String format, Font font )
	{
		StringBuilder		string;
		int					length, i = 0, count;
		char				c;
	
		string = new StringBuilder( format.length() * 2 );
		length = format.length();
	    try
	    {
	        // Same scanning rules as withFormat, but each substitution is replaced by the widest
	        // candidate for font and no date is involved.
	        for ( i = 0; i < length; )
	        {
	            count = 1;
	            c     = format.charAt( i++ );
	            if ( QUOTE == c )
	            {
	                    // Null offsets, because this form keeps no spans.
	                    i = emitQuotedText( format, length, i, string, null );
	                    continue;
	            }
	            while ( i < length && format.charAt( i ) == c )
	            {
	                i++;
	                count++;
	            }
	
	            switch( c )
	            {
	                case ERA:
	                    {
	                        emitWidestEra( font, string );
	                    }
	                    break;
	
	                case YEAR:
	                    {
	                        emitWidestYear( font, string, count );
	                    }
	                    break;
	
	                case MONTH:
	                    {
	                        emitWidestMonth( font, string, count );
	                    }
	                    break;
	
	                case DATE:
	                    {
	                        // Day, hours, minutes, seconds and weekday count always reserve two
	                        // digits, whatever the run length.
	                        emitWidestNumber( font, string, count, 2 );
	                    }
	                    break;
	
	                case HOUR_OF12:
	                    {
	                        emitWidestNumber( font, string, count, 2 );
	                    }
	                    break;
	
	                case HOUR_OF24:
	                    {
	                        emitWidestNumber( font, string, count, 2 );
	                    }
	                    break;
	
	                case MINUTE:
	                    {
	                        emitWidestNumber( font, string, count, 2 );
	                    }
	                    break;
	
	                case SECONDS:
	                    {
	                        emitWidestNumber( font, string, count, 2 );
	                    }
	                    break;
	
	                case DAY:
	                    {
	                        emitWidestDay( font, string, count );
	                    }
	                    break;
	
	                case DAY_OF_WEEK_IN_MONTH:
	                    {
	                        emitWidestNumber( font, string, count, 2 );
	                    }
	                    break;
	
	                case AMPM_MARKER:
	                    {
	                        emitWidestAMPM( font, string, count, AMPM_MARKER );
	                    }
	                    break;
	
	                case HOUR_IN_DAY:
	                    {
	                        emitWidestNumber( font, string, count, 2 );
	                    }
	                    break;
	
	                case HOUR_IN_AMPM:
	                    {
	                        emitWidestNumber( font, string, count, 2 );
	                    }
	                    break;
	
	                case SHORT_AMPM:
	                    {
	                        emitWidestShortAMPM( font, string, count, SHORT_AMPM );
	                    }
	                    break;
	
	                case TIME_ZONE:
	                    {
	                        emitWidestTimeZone( font, string, count );
	                    }
	                    break;
	
	                default:
	                    {
	                        for ( ; count > 0; count -- )
	                        {
	                            string.append( (char)(c & 0xFFFF) );
	                        }
	                    }
	                    break;
	            }
	        }
	    }
	    catch ( IOException e )
	    {
	        e.printStackTrace();
	    }
	    return string.toString();
	}


	private static final void emitEra( Date date, StringBuilder string )
	{
	    string.append( date.getEraString() );
	}

	private static final void emitYear( Date date, StringBuilder string, int count )
	throws IOException
	{
	    // Only counts of exactly 2 and 4 produce output, so "y", "yyy" and "yyyyy" emit nothing.
	    // The four-letter form is not padded, so year 99 gives "99".
	    if ( 2 == count )
	    {
	        string.append( date.getShortYearString() );
	    }
	    else if ( 4 == count )
	    {
	        appendNumber( string, date.getYear() );
	    }
	}


	private static final void emitMonth( Date date, StringBuilder string, int count )
	throws IOException
	{
	    // Four or more letters give the full name and three the short name. One or two give
	    // getMonth() zero-padded to the count, so 3 under "MM" gives "03".
	    if ( count >= 4 )
	    {
	        string.append( date.getMonthString() );
	    }
	    else if ( count == 3 )
	    {
	        string.append( date.getShortMonthString() );
	    }
	    else
	    {
	        zeroPad( date.getMonth(), count, string );
	    }
	}


	/**
	 * Counts above 4 produce nothing because zeroPad ignores them, so "ddddd" vanishes from the
	 * output.
	 */
	private static final void emitNumber( int value, StringBuilder string, int length, char position )
	throws IOException
	{
	    zeroPad( value, length, string );
	}


	private static final void emitText( String shortText, String longText, StringBuilder string, int length, char position )
	throws IOException
	{
	    // One to three letters select the short text, four or more the long text.
	    if ( length < 4 )
	    {
	        string.append( shortText );
	    }
	    else
	    {
	        string.append( longText );
	    }
	}

	private static final void emitWidestEra( Font font, StringBuilder string )
	{
	    string.append( getWidest( font, LocaleUtils.getEras() ) );
	}

	private static final void emitWidestMonth( Font font, StringBuilder string, int count )
	throws IOException
	{
	    if ( count >= 4 )
	    {
	        string.append( getWidest( font, LocaleUtils.getLongMonths() ) );
	    }
	    else if ( count == 3 )
	    {
	        string.append( getWidest( font, LocaleUtils.getShortMonths() ) );
	    }
	    else
	    {
	        emitWidestNumber( font, string, count, 2 );
	    }
	}


    private static final void emitWidestYear( Font font, StringBuilder string, int count )
    throws IOException
    {
        if ( 2 == count )
        {
            emitWidestNumber( font, string, count, 2 );
        }
        else if ( 4 == count )
        {
            emitWidestNumber( font, string, count, 4 );
        }
    }


	/**
	 * Picks the digit '0' to '9' with the greatest width in font, keeping the lowest digit on a
	 * tie, and repeats it digits times. The run length of the format letter is ignored, so "d" and
	 * "dd" both reserve two digits.
	 */
	private static final void emitWidestNumber( Font font, StringBuilder string, int length, int digits )
	{
		char	widestNum;
		int		sum, max, i;
	
		// Starting at zero means '0' is used if every digit reports width zero.
		max = 0;
		widestNum = '0';
		for ( i = '0'; i <= '9'; i++ )
		{
			sum = font.charWidth( i );
			if ( sum > max )
			{
				widestNum = (char)i;
				max = sum;
			}
		}
	
		for ( ; digits > 0; digits -- )
		{
			string.append( widestNum );
		}
	}


	private static final void emitWidestDay( Font font, StringBuilder string, int length )
	throws IOException
	{
	    if ( length < 4 )
	    {
	        string.append( getWidest( font, LocaleUtils.getShortDays() ) );
	    }
	    else
	    {
	        string.append( getWidest( font, LocaleUtils.getLongDays() ) );
	    }
	}


	private static final void emitAMPM( Date date, StringBuilder string, int length, char position )
	throws IOException
	{
	    string.append( date.getAMPMString() );
	}

	private static final void emitWidestAMPM( Font font, StringBuilder string, int length, char position )
	throws IOException
	{
	    string.append( getWidest( font, LocaleUtils.getAMPM() ) );
	}

	private static final void emitShortAMPM( Date date, StringBuilder string, int length, char position )
	throws IOException
	{
	    // Requires a non-empty AM/PM string, and only its first character is written.
	    string.append( date.getAMPMString().charAt( 0 ) );
	}


	private static final void emitWidestShortAMPM( Font font, StringBuilder string, int length, char position )
	throws IOException
	{
		String[]	texts;
		// Starts as '\0' with max zero, so an empty AM/PM list or all-zero widths append '\0'.
		// Every entry must be non-empty for charAt(0).
		char		widest = '\0';
		int			max, text, i, sum;
	
	    texts = LocaleUtils.getAMPM();
	    max = 0;
		for ( text = 0; text < texts.length; text++ )
		{
			char	c;
	
			c = texts[text].charAt( 0 );
			sum = font.charWidth( c );
			if ( sum > max )
			{
				widest = c;
				max = sum;
			}
		}
	
	    string.append( widest );
	}


	private static final void emitTimeZone( Date date, StringBuilder string, int length )
	{
	    TimeZone    timeZone = date.getTimeZone();
	
	    // Up to three letters give the numeric offset, four or more the zone's display name.
	    if ( length < 4 )
	    {
	        string.append( formatZoneOffset( date ) );
	    }
	    else
	    {
	    	string.append( timeZone.getDisplayName() );
	    }
	}


	private static final void emitWidestTimeZone( Font font, StringBuilder string, int length )
	{
	    if ( length < 4 )
	    {
	        // Uses the wider sign, '-' on a tie, followed by four widest digits to match the
	        // "+hhmm" shape that formatZoneOffset produces.
	        if ( font.charWidth( '+' ) > font.charWidth( '-' ) )
	        {
	            string.append( '+' );
	        }
	        else
	        {
	            string.append( '-' );
	        }
	        emitWidestNumber( font, string, length, 4 );
	    }
	    else
	    {
	        int		i, count, width, max;
	        String	is, widest;
	    
	        // The long form scans every known zone's display name and keeps the first one with the
	        // greatest width.
	        count = TimeZone.getCount();
	        max = 0;
	        widest = "";
	        for ( i = 0; i < count; i++ )
	        {
	            is = TimeZone.getTimeZoneAt( i ).getDisplayName();
	            width = font.getWidth( is );
	            if ( width > max )
	            {
	                max = width;
	                widest = is;
	            }
	        }
	        string.append( widest );
	    }
	}


	private static final StringBuilder formatZoneOffset( Date date )
	{
	    // The offset is in seconds: -18000 gives "-0500", 19800 gives "+0530" and zero gives
	    // "+0000".
	    int     offset = date.getTimeZoneOffset();
	    int     hrs;
	    int     mins;
	    StringBuilder  string;
	
	    string = new StringBuilder();
	    // The sign is written separately and the offset made positive, so zeroPad only ever sees
	    // non-negative hours and minutes.
	    if ( offset < 0 )
	    {
	        string.append( '-' );
	        offset = -offset;
	    }
	    else
	    {
	        string.append( '+' );
	    }
	    hrs = offset / Date.SECONDS_PER_HOUR;
	    mins = ( offset % Date.SECONDS_PER_HOUR ) / Date.SECONDS_PER_MINUTE;
	    zeroPad( hrs, 2, string );
	    zeroPad( mins, 2, string );
	    return string;
	}


	/**
	 * Entered with i just past an opening quote. Text up to the next single quote is copied
	 * verbatim, and a doubled quote inside yields one quote. A missing closing quote lets the
	 * literal run to the end of the format. Returns the index after the closing quote.
	 */
	private static final int emitQuotedText( CharSequence format, int length, int i, StringBuilder string, int offsets[] )
	throws IOException
	{
		char	c;
	
	    // this is totally inelegant.
	    // We're going to allow "''" two quote marks
	    // to yield one quote mark without begin a
	    // quoted string.
	    if ( i < length && format.charAt( i ) == QUOTE )
	    {
	        string.append( QUOTE );
	        // The second quote maps to just after the single emitted quote.
	        if ( offsets != null )offsets[i] = string.length();
	        i++;
	    }
	    else
	    {
	        /* 
	        we need to definitely limit the literal text so
	        as to transparently ignore phony formatting styles
	        */
	        while ( i < length )
	        {
	            // Each consumed character maps to where its output goes. The closing quote maps to
	            // the end of the literal, so a span ending on it covers the whole literal.
	            if ( offsets != null ) offsets[i] = string.length();
	            c = format.charAt( i++ );
	            if ( c == QUOTE )
	            {
	                if ( i < length && format.charAt( i ) == QUOTE )
	                {
	                    // handle case of double ''
	                    // count that one
	                    // and proceed on with the loop.
	                    string.append( QUOTE );
	                    if ( offsets != null )offsets[i] = string.length();
	                    i++;
	                }
	                else
	                {
	                    break;
	                }
	            }
	            else
	            {
	                // anything inside the quotes
	                // that isn't a quote is copied directly
	                // without regard to meaning.
	                string.append( c );
	            }
	        }
	    }
	    return i;
	}


	/*
	    Used to align hour, minute, day, but not year.
	*/
	private static final void zeroPad( int value, int length, StringBuilder string )
	{
	    // Only lengths 1 to 4 are handled. Any other length appends nothing at all, not even the
	    // value.
	    if ( length < 1 || length > 4 )
	    {
	        return;
	    }
	    // Pads non-negative values to length digits: 7 with length 3 gives "007", 5 with length 4
	    // gives "0005". A value wider than length is not truncated, so 123 with length 2 stays
	    // "123".
	    if ( length == 4 && value < 1000 )
	    {
	        string.append( '0' );
	    }
	    if ( length >= 3 )
	    {
	        if ( value < 100 )
	        {
	            string.append( '0' );
	        }
	    }
	    if ( length >= 2 )
	    {
	    if ( value < 10 )
	    {
	            string.append( '0' );
	        }
	    }
	    appendNumber( string, value );
	}


	private static final void appendNumber( StringBuilder string, int value )
	{
	    // Negative values use StringBuilder's own int formatting. Non-negative ones are written
	    // most significant digit first by recursing on value / 10, so 1999 appends '1', '9', '9',
	    // '9'.
	    if ( value < 0 )
	    {
	        string.append( value );
	    }
	    else if ( value <= 9 )
	    {
	        string.append( (char)( '0' + value ) );
	    }
	    else
	    {
	        appendNumber( string, value / 10 );
	        string.append( (char)( '0' + value % 10 ) );
	    }
	}


	/**
	 * Returns the first entry with the greatest width in font. An empty array or all-zero widths
	 * return "".
	 */
	private static final String getWidest( Font font, String[] texts )
	{
		String	widest;
	    int		text, length;
	    int		sum, max;
	
	    widest = "";
	    max = 0;
		length = texts.length;
		for ( text = 0; text < length; text++ )
		{
			sum = font.getWidth( texts[text] );
			if ( sum > max )
			{
				max = sum;
				widest = texts[text];
			}
		}
		return widest;
	}

}
