/*
 * Editable, spannable text buffer with an insertion point, character and sequence insertion,
 * counted deletion, clearing, and a pluggable input filter.
 */
package danger.util;

import danger.text.span.Spannable;

public interface TextBufferLike extends Spannable, GetChars
{
    public void setInputFilter(TextInputFilter inputFilter);
    
    public void setInsertionPoint(int point);
    
    public int getInsertionPoint();
       
    public void insert(CharSequence inputString);       
           
    public void insertChar(char input);
    
    public void delete(int count);
    
    public void clear();
    
}
