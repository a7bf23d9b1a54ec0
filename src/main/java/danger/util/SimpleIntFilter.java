package danger.util;

/* Accepts digits, and a minus sign at the start of text that has none yet. */
class SimpleIntFilter extends TextInputFilter 
{
	public char processChar(char c) 
	{
		// Nothing goes in front of a minus sign, so the sign stays first and the text can
		// still parse.
		if (mText.getPoint() == 0 && mText.length() > 0 && mText.charAt(0) == '-')
			return 0;
		
		// A minus passes only at point 0 into text not starting with '-'. With "-12" and point 0,
		// both '-' and digits are refused.
		if (c == '-') {
			if (mText.getPoint() != 0)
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
