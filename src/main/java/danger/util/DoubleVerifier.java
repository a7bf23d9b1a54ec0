/*
 * Accepts text only if Double.parseDouble parses it and it contains no exponent, type suffix or
 * plus sign, so "-1.5" passes but "1e3", "2d" and "+2" fail.
 */
package danger.util;

class DoubleVerifier extends TextInputVerifier
{
    public boolean verify(CharSequence seq) {
        String str = seq.toString();
        if (( -1 != str.indexOf('d') ) ||
            ( -1 != str.indexOf('D') ) ||
            ( -1 != str.indexOf('f') ) ||
            ( -1 != str.indexOf('F') ) ||
            ( -1 != str.indexOf('e') ) ||
            ( -1 != str.indexOf('E') ) ||
            ( -1 != str.indexOf('+') )) {
            return false;
        }
        try {
            Double.parseDouble(str);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }
}
