/*
 * Upper-cases a lowercase character typed at the start of the text or right after whitespace, when
 * auto capitalization is on, then passes the result down the filter chain.
 */
package danger.util;

import danger.audio.Meta;

class InitialCapsFilter extends TextInputFilter {
	InitialCapsFilter ()
	{
	}
	
	public char processChar(char c) 
	{
		if (ShortcutRules.getInstance().getAutoCapitalization() &&
				Character.isLowerCase(c)) {
			int pt = mText.getPoint();
			boolean doCap = (pt == 0);
			char prevChar = 0;
			if (!doCap && pt > 0) {
				prevChar = mText.charAt(pt-1);
				if (Character.isWhitespace(prevChar)) {
					doCap = true;
				}
			}
			// skip re-capitalizing the same character at the same position
			if ((doCap)&&
				(c != mLastCapChar ||
					 pt != mLastCapPoint)) {				
					mLastCapChar = c;
					mLastCapPoint = pt;
					c = Character.toUpperCase(c);			
					Meta.play(Meta.FEEDBACK_AUTO_CAP);
				}
		}
		
		if (mNext != null)
			return mNext.processChar(c);
		else
			return c;
	}

	/**
	 * Whole strings are never capitalized here; they only pass to the next filter.
	 */
	public String processString(String s) 
	{
		if (mNext != null) 
			s = mNext.processString(s);
		
		return s;
	}
	
	private int mLastCapPoint = -1;
	private char mLastCapChar = 0;
}
