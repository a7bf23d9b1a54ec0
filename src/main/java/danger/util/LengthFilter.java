/*
 * Keeps the text from growing past mCharLimit characters, so single characters become 0 once the
 * text is full.
 */
package danger.util;

class LengthFilter extends TextInputFilter 
{
	int mCharLimit;
	
	public char processChar(char c) 
	{
		if (mText.length() >= mCharLimit)
			return 0;
		
		if (mNext != null) 
			return mNext.processChar(c);
		else
			return c;
	}

	public String processString(String s) 
	{
		// For example, with mCharLimit 10 and 8 characters already present, "abcd" becomes "ab".
		int limit = mCharLimit - mText.length();
		
		String out;
		if (limit <= 0)
			return "";
		else if (limit < s.length()) 
			out = s.substring(0,limit);
		else
			out = s;
			
		if (mNext != null) 
			out = mNext.processString(out);
			
		return out;
	}
	
}
