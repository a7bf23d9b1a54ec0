package danger.util;

/*
 * Accepts digits, a minus sign at the start of text that has none yet, and one decimal point.
 * Exponents are never let in, matching DoubleVerifier.
 */
class SimpleDoubleFilter extends TextInputFilter 
{
	public char processChar(char c) 
	{
		// Nothing goes in front of a minus sign, so the sign stays first and the text can
		// still parse.
		if (mText.getPoint() == 0 && mText.length() > 0 && mText.charAt(0) == '-')
			return 0;
		
		// A minus passes only at point 0 into text that does not already start with one. For
		// example, typing into "-1.5" at point 0 is refused.
		if (c == '-') {
			if (mText.getPoint() != 0)
				return 0;
		}
		else if (c == '.') {
			// Only one decimal point.
			for (int i = 0; i < mText.length(); i++)
				if (mText.charAt(i) == '.')
					return 0;
		}
		else if (!Character.isDigit(c))
			return 0;
		
		if (mNext != null) 
			return mNext.processChar(c);
		else
			return c;
	}
}
