package danger.util;

/* Turns every character to upper case. */
class AllCapsFilter extends TextInputFilter 
{
	public char processChar(char c) 
	{
		// Every character is passed on, upper cased.
		c = Character.toUpperCase(c);
		
		if (mNext != null) 
			return mNext.processChar(c);
		else
			return c;
	}

	public String processString(String s) 
	{
		// Upper-casing the whole string can lengthen it, such as ß to SS, which processChar cannot
		// do. It also follows the default locale.
		s = s.toUpperCase();
		
		if (mNext != null) 
			s = mNext.processString(s);
			
		return s;
	}
}
