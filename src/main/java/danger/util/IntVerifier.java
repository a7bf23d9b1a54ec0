/*
 * Accepts text only if Integer.parseInt succeeds, so empty text, decimals and values outside int
 * range fail.
 */
package danger.util;

class IntVerifier extends TextInputVerifier {
    IntVerifier()
    {
    }
    public boolean verify(CharSequence text) 
    {
	boolean passed = true;
	try {
	    Integer.parseInt(text.toString());
	}
	catch(NumberFormatException e) {
	    passed = false;
	}
	return passed;
    }
}
