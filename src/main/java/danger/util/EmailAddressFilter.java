package danger.util;

/* Accepts only the characters an email address can hold. */
class EmailAddressFilter extends TextInputFilter 
{
	// Printable ASCII less the space and the characters RFC 2822 keeps out of addresses.
	private static final String sIllegalChars = "()<>[]:;,\\\"";

	/**
	 * True for printable ASCII other than the space and ( ) < > [ ] : ; , \ ".
	 */
	static boolean isLegal(char c)
	{
		// '@' and '.' pass because they are not listed. The space, control characters, DEL and all
		// non-ASCII are refused. EmailAddressVerifier relies on this test.
		return c > ' ' && c < 0x7f && sIllegalChars.indexOf(c) < 0;
	}

	public char processChar(char c) 
	{
		if (!isLegal(c))
			return 0;
		
		if (mNext != null) 
			return mNext.processChar(c);
		else
			return c;
	}

	public String processString(String s) 
	{
		// Strips the illegal characters before passing the rest on.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (isLegal(c))
				sb.append(c);
		}
		s = sb.toString();
		
		if (mNext != null) 
			s = mNext.processString(s);
			
		return s;
	}
}
