package danger.util.format;

import danger.app.Application;
import danger.text.span.Spanned;
import danger.util.TextBuffer;

/**
 * StringFormat provides tools for building strings from a format
 * rather than as string concatenation.  The format is maintained in
 * the application's string resources and contains pointers to other
 * strings that will be substituded into the final string.
 * <p>
 * The format strings use a syntax like that described by the
 * <i>java.text.MessageFormat</i> class from the JavaSoft class
 * library.  This consists of putting the substitution values in the
 * resource string followed by the corresponding format string.  In
 * the danger platform, the <code>MARKER</code> character (<code>^</code>),
 * the index into the table of substitution values, and an optional
 * format character is used to describe the substitution.
 * <p>
 * For example, a string <code>Personal Information</code> could
 * fill in for one of the substitution values producing a string like
 * <code>Full Name: Personal Information</code> from a string
 * definition like <code>Full Name: ^0</code>.
 * <p>
 * A format character of <code>CAP</code> (<code>+</code>) capitalizes
 * the first character of the resulting substitution value.  The string
 * <code>this is a test of capitalization</code> produces the result
 * string <code>Full Name: This is a test of capitalization</code> from the
 * definition string <code>Full Name: ^+0</code>.
 * <p>
 * A substitution may be used more than once and may appear out of order.
 * <p>
 * The caret (&#94;) acts as an <i>escape</i> character and indicates the
 * start of a string substitution. If the character following the ^ is also
 * a caret, a caret is emitted. Unknown string references are not included in
 * the result string. The ^ does not appear in a signature without being
 * escaped.
 */

public class StringFormat
{
    private static final char MARKER = '^';
    private static final char CAP = '+';

	/**
	 * Format a string using a format retrieved from the application's
	 * resources. The string resource referred to by <i>key</i>
	 * contains the format for the target string its substitution values.
	 * See the class description for a description of the syntax of the
	 * format string.
	 *
	 * @param key   Key in application's resources to a string
	 *              containing the format for the resulting
	 *              string.
	 *
     * @param s0    The first substitution value. Corresponds to ^0
     *              in a format string.
	 *
	 * @return A String containing the result of the substitutions.
	 */
	
	public static final CharSequence fromRsrc( int key,
								  CharSequence s0 )
	{
		String	format = Application.getCurrentApp().getString( key );

		if ( null == format )
		{
			// A missing resource gives null here, not an empty string.
			return null;
		}

		// The array is a CharSequence[], so even plain String arguments take the TextBuffer path,
		// not the String fast path.
		return withFormat( format, new CharSequence[] { s0 } );
	}
	
	/**
	 * Format a string using a format retrieved from the application's
	 * resources. The string resource referred to by <i>key</i>
	 * contains the format for the target string its substitution values.
	 * See the class description for a description of the syntax of the
	 * format string.
	 *
	 * @param key   Key in application's resources to a string
	 *              containing the format for the resulting
	 *              string.
	 *
     * @param s0    The first substitution value. Corresponds to ^0
     *              in a format string.
	 *
	 * @return A String containing the result of the substitutions.
	 */
	
	public static final String fromRsrc( int key,
								  String s0 )
	{
		// Missing arguments are passed as null, which only matters if the format refers to ^1 or
		// ^2.
		return fromRsrc( key, s0, null, null );
	}
	
	/**
	 * Format a string using a format retrieved from the application's
	 * resources. The string resource referred to by <i>key</i>
	 * contains the format for the target string its substitution values.
	 * See the class description for a description of the syntax of the
	 * format string.
	 *
	 * @param key   Key in application's resources to a string
	 *              containing the format for the resulting
	 *              string.
	 *
     * @param s0    The first substitution value. Corresponds to ^0
     *              in a format string.
     *
	 * @param s1    The second substitution value. Corresponds to ^1
	 *              in a format string.
	 *
	 * @return A String containing the result of the substitutions.
	 */
	
	public static final String fromRsrc( int key,
								  String s0,
								  String s1 )
	{
		return fromRsrc( key, s0, s1, null );
	}
	
	/**
	 * Format a string using a format retrieved from the application's
	 * resources. The string resource referred to by <i>key</i>
	 * contains the format for the target string its substitution values.
	 * See the class description for a description of the syntax of the
	 * format string.
	 *
	 * @param key   Key in application's resources to a string
	 *              containing the format for the resulting
	 *              string.
	 *
     * @param s0    The first substitution value. Corresponds to ^0
     *              in a format string.
     *
	 * @param s1    The second substitution value. Corresponds to ^1
	 *              in a format string.
	 *
     * @param s2    The third substitution value. Corresponds to ^2
     *              in a format string.
	 *
	 * @return A String containing the result of the substitutions.
	 */
	
	public static final String fromRsrc( int key,
								  String s0,
								  String s1,
								  String s2 )
	{
		String	format = Application.getCurrentApp().getString( key );

		if ( null == format )
		{
			return null;
		}

		return withFormat( format, new String[] { s0, s1, s2 } );
	}
	
	/**
	 * Format a string using a format retrieved from the application's
	 * resources. The string resource referred to by <i>key</i>
	 * contains the format for the target string its substitution values.
	 * See the class description for a description of the syntax of the
	 * format string.
	 *
	 * @param key   Key in application's resources to a string
	 *              containing the format for the resulting
	 *              string.
	 *
     * @param args  The substitution values. Corresponds to ^0
     *              in a format string.
     *
	 * @return A String containing the result of the substitutions.
	 */
	
	public static final String fromRsrc( int key,
								  String[] args )
	{
		String	format = Application.getCurrentApp().getString( key );

		if ( null == format )
		{
			return null;
		}

		return withFormat( format, args );
	}
	
	/**
	 * Format a string using the given format. See
	 * the class description for a description of the syntax of the
	 * format string.	 
	 *
	 * @param format A String with substitution info for the resulting
	 *              string.
	 *
     * @param s0    The first substitution value. Corresponds to ^0
     *              in a format string.
     *
	 * @return A String containing the result of the substitutions.
	 */
	
	public static final String withFormat( String format,
								    String s0 )
	{
		return withFormat( format, s0, null, null );
	}
	
	/**
	 * Format a string using the given format. See
	 * the class description for a description of the syntax of the
	 * format string.	 
	 *
	 * @param format A String with substitution info for the resulting
	 *              string.
	 *
     * @param s0    The first substitution value. Corresponds to ^0
     *              in a format string.
     *
	 * @param s1    The second substitution value. Corresponds to ^1
	 *              in a format string.
	 *
	 * @return A String containing the result of the substitutions.
	 */
	
	public static final String withFormat( String format,
								    String s0,
								    String s1 )
	{
		return withFormat( format, s0, s1, null );
	}
	
	/**
	 * Format a string using the given format. See
	 * the class description for a description of the syntax of the
	 * format string.	 
	 *
	 * @param format A String with substitution info for the resulting
	 *              string.
	 *
     * @param s0    The first substitution value. Corresponds to ^0
     *              in a format string.
     *
	 * @param s1    The second substitution value. Corresponds to ^1
	 *              in a format string.
	 *
     * @param s2    The third substitution value. Corresponds to ^2
     *              in a format string.
	 *
	 * @return A String containing the result of the substitutions.
	 */
	
	public static final String withFormat( String format,
								    String s0,
								    String s1,
								    String s2 )
	{
		return withFormat( format, new String[] { s0, s1, s2 } );
	}
	
	/**
	 * Format a string using the given format. See
	 * the class description for a description of the syntax of the
	 * format string.	 
	 *
	 * @param format A String with substitution info for the resulting
	 *              string.
	 *
     * @param args  The substitution values. Corresponds to ^0
     *              in a format string.
     *
	 * @return A String containing the result of the substitutions.
	 */
	
	public static final String withFormat( String format,
								    String[] args )
	{
		int			index, max;
		char		c;
		StringBuilder		result;

		result = new StringBuilder();
		max = format.length();
		for ( index = 0; index < max; index++ )
		{
			c = format.charAt( index );
			// A marker as the last character is copied literally.
			if ( MARKER == c && index + 1 < max )
			{
				boolean		caps = false;
	
				// we have a marker
				// if the next character is also
				// a marker this is an escape thing
				// so we emit a ^ and continue as if
				// the thing was never there.
				// Emitting the ^ is our job.
				++index;
				c = format.charAt( index );
				if ( MARKER == c )
				{
					result.append( c );
					continue;
				}
				// Capitalization needs a character after '+'. A trailing "^+" takes '+' as the
				// index, which never matches, so both are dropped.
				if ( CAP == c && index + 1 < max )
				{
					caps = true;
					++index;
					c = format.charAt( index );
				}
				// c is a char, so subtracting '0' from anything below '0' wraps to a large value
				// and fails the bound check. Only one character after the marker is read, so "^10"
				// is argument 1 followed by "0". With ten or fewer args only digits select an
				// argument; otherwise the marker and that character are both dropped.
				c -= '0';
				if ( c >= 0 && c < args.length )
				{
					// Capitalizing requires a non-null argument. Without caps, a null argument is
					// appended as "null" by StringBuilder.
					if ( caps )
					{
						String		temp = args[c];
						int			length = temp.length();
						
						if ( length > 0 )
						{
							// Only the first character is upper-cased; the rest is copied
							// unchanged.
							result.append( Character.toUpperCase( temp.charAt( 0 ) ) );
						}
						if ( length > 1 )
						{
							result.append( temp.substring( 1 ) );
						}
					}
					else
					{
						// Substituted text is not rescanned, so a caret inside an argument is
						// copied as is.
						result.append( args[c] );
					}
				}
			}
			else
			{
					result.append( c );
			}
		}
		return result.toString();
	}

	/**
	 * Like withFormat( String, String[] ) but with spanned strings
	 * instead of plain strings.
	 */
	public static final CharSequence withFormat( CharSequence format, CharSequence[] args )
	{
		int				index, max;
		char			c;

		// The fast path needs the array's runtime type to be String[], not just String elements.
		// The paths differ: below, "^^" stays as two carets, "^+" is not handled, and an unknown
		// index leaves the marker and character in the text instead of dropping them.
		if ( format instanceof String && args instanceof String[] )
		{
			return withFormat( (String)format, (String[])args );
		}

		TextBuffer			result;

		result = new TextBuffer();
		result.insert( format );

		max = result.length();
		// Stops one short of the end, so a trailing marker is left in place.
		for ( index = 0; index < max - 1; index++ )
		{
			c = result.charAt( index );
			if ( MARKER == c )
			{
				// we have a marker
				// if the next character is also
				// a marker the pair is skipped over
				// and left in the text as it is.
				c = result.charAt( index + 1 );
				if ( MARKER == c )
				{
					++index;
					continue;
				}
				c -= '0';
				if ( c >= 0 && c < args.length )
				{
					// position just after the substitution marker
					result.setPoint( index + 1 );
					// copy the replacement text over, being careful to preserve spannedness
					if ( args[c] instanceof Spanned )
						result.insert( (Spanned)args[c] );
					else
						result.insert( args[c].toString() );
					// delete the index digit following the inserted text
					result.forwardDeleteChar();
					// delete the substitution marker
					result.setPoint( index + 1 );
					result.delete( 1 );

					// adjust loop variables
					max += args[c].length() - 2;
					index += args[c].length() - 1;
				}
			}
		}
		return result;
	}
}
