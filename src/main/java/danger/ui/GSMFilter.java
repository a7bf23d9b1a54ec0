/*
 * Filters text input so that only digits, '*' and '#' remain, then passes the result to the next
 * filter in the chain, if there is one.
 */
package danger.ui;

import danger.util.TextInputFilter;

/* Accepts only digits, '*' and '#'. */
class GSMFilter extends TextInputFilter
{
    public char processChar( char val )
    {
        if( !Character.isDigit( val ) &&
                val != '*' && val !='#' ) {
            // Character 0 marks a rejected character, and the next filter never sees it.
            // Character.isDigit also accepts non-ASCII Unicode digits.
            return (char) 0;
        }
        if( mNext != null ) return mNext.processChar( val );
        return val;
    }

    public String processString(String val)
    {
        StringBuilder sb = new StringBuilder();

        int len = val.length();
        for( int i=0; i<len; i++) {
            char curChar = val.charAt(i);
            if( Character.isDigit(curChar) ||
                    curChar == '*' || curChar == '#' ) {
                sb.append( curChar );
            }
        }
        val = sb.toString();

        if( mNext != null ) val = mNext.processString( val );
        return val;
    }
}
