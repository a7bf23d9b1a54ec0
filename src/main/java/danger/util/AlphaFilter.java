package danger.util;

/* Accepts only letters. */
class AlphaFilter extends TextInputFilter 
{
	/**
	 * isLetter accepts letters of every script, not only A to Z. Digits, spaces and punctuation
	 * are dropped.
	 */
	public char processChar(char c) 
	{
		// Anything but a letter returns 0, so the character is dropped.
		if (!Character.isLetter(c))
			return 0;
		
		if (mNext != null) 
			return mNext.processChar(c);
		else
			return c;
	}

	public String processString(String s) 
	{
		// Strips every character that is not a letter before passing the rest on.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (Character.isLetter(c))
				sb.append(c);
		}
		s = sb.toString();
		
		if (mNext != null) 
			s = mNext.processString(s);
			
		return s;
	}
}
