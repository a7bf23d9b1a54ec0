package danger.util;

/**
 * GetChars is a <code>CharSequence</code> style interface intended for fast range iteration 
 * over  a typically mutable CharSequence.  GetChars allows for iteration without iterator 
 * object allocations.
 * <p>
 */
public interface GetChars extends CharSequence {
	/**
	 * Copy the characters from start to end of this CharSequence 
	 * to the destination character array dest starting at position offset.
	 *
	 * @param start index of first character to copy
	 * @param end end of the range of characters to copy
	 * @param dest Destination array. 
	 * @param offset Start copying into position "offset". 
	 */ 
	public void getChars(int start, int end, char[] dest, int offset);
}
