package danger.util;

import danger.text.span.SpanUtils;

/**
 * Pasteboard - Simple cut and paste
 */
public class Pasteboard {

    public static String getString() { return sString.toString(); }
    public static CharSequence getSequence() { return SpanUtils.cleanse(sString); }

    public static void setString(String s)
    {
        try {
            // A null argument raises NullPointerException, which is caught so the pasteboard keeps
            // its previous contents.
            if (s.length() == 0) return; // dont ever set empty text
            sString = s;
        } catch (NullPointerException ex) {
            
        }
    }
    
    public static void setSequence(CharSequence s)
    {
        if (s == null) return;
        CharSequence c = SpanUtils.cleanse(s);
        // Empty text, including text that cleanses to empty, never replaces the current contents.
        if (c.length() == 0) return; // dont ever set empty text
        sString = c;
        
    }
    
    /**
     * Starts empty so getters never see null.
     */
    private static CharSequence sString = "";
	
	
}
