package danger.util;

/* Drops line breaks, so the text stays on one line. */
class NewlineFilter extends TextInputFilter 
{
	public char processChar(char c) 
	{
		// Both characters are dropped, so "\r\n" leaves nothing at all, not a space.
		if (c == '\n' || c == '\r')
			return 0;
		
		if (mNext != null) 
			return mNext.processChar(c);
		else
			return c;
	}

	public String processString(String s) 
	{
		// Strips every '\n' and '\r' before passing the rest on.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Pasted lines are joined with nothing between them.
			if (c != '\n' && c != '\r')
				sb.append(c);
		}
		s = sb.toString();
		
		if (mNext != null) 
			s = mNext.processString(s);
			
		return s;
	}
}
