package danger.ui;

import danger.text.span.SpannedString;
import danger.util.StringUtils;

/**
 * <p>
 * A scrolling text alert, optionally with an icon, that is shown for a
 * number of loops.
 * <p>
 * Ideally, objects of this class are constructed and sent to a marquee text
 * manager such as TitleBarNotifier and then forgotten about.
 * <p>
 * Marquee messages will be cut off at a maximum display length, which depends
 * on the system font and the screen width.
 */

public class MarqueeAlert
{
    /** Create a new marquee alert without an icon.
        @param text A string representing the text of the marquee alert.
        @param intervalCount The loop count of the alert.
    */
    public MarqueeAlert (String text, int intervalCount)
    {
        // The text is truncated at the end, as in every constructor.
        this (text, null, intervalCount);
    }

    /** Create a new marquee alert with a loop count of -1.
        @param text A string representing the text of the marquee alert.
        @param icon An icon to display along with the text.
    */
    
    public MarqueeAlert (String text, Bitmap icon)
    {
        this (text, icon, -1);
    }

    /** Create a new marquee alert.
        @param text A string representing the text of the marquee alert.
        @param icon An icon to display along with the text.
        @param intervalCount The loop count of the alert.
    */

    public MarqueeAlert (String text, Bitmap icon, int intervalCount)
    {
        setText (text);
        mIcon = icon;
        mLoop = intervalCount;
    }

    /** Create a new marquee alert without an icon.
        @param text A string representing the text of the marquee alert.
        @param intervalCount The loop count of the alert.
    */
    public MarqueeAlert (CharSequence text, int intervalCount)
    {
        this (text, null, intervalCount);
    }

    /** Create a new marquee alert with a loop count of -1.
        @param text A string representing the text of the marquee alert.
        @param icon An icon to display along with the text.
    */
    
    public MarqueeAlert (CharSequence text, Bitmap icon)
    {
        this (text, icon, -1);
    }

    /** Create a new marquee alert.
        @param text A string representing the text of the marquee alert.
        @param icon An icon to display along with the text.
        @param intervalCount The loop count of the alert.
    */

    public MarqueeAlert (CharSequence text, Bitmap icon, int intervalCount)
    {
        setText (text);
        mIcon = icon;
        mLoop = intervalCount;
    }

    /** Returns the current loop indexer */

    public int getLoop ()
    {
        return mLoop;
    }

    /** Set the loop index to the given value.
        @param intervalCount The new loop count of the alert. */

    public void setLoop (int intervalCount)
    {
        mLoop = intervalCount;
    }

    /** Decrease the loop index by a certain amount.
     */

    public void advanceLoopIndex (int amount)
    {
        // Negative amounts increase the loop count.
        mLoop -= amount;

        // the loop index never goes below zero

        if (mLoop < 0)
            mLoop = 0;
    }

    /** Return the icon displayed along with the text. */
        
    public Bitmap getIcon ()
    {
        return mIcon;
    }

    /** Return the text message represented by this marquee alert,
        or null if none. */

    public String getText ()
    {
        return (null == mText) ? null : mText.toString ();
    }

    /** Return the text message represented by this marquee alert,
        or null if none. */

    public CharSequence getTextSequence ()
    {
        return mText;
    }

    public void setText (String text)
    {
        setText (text, TRUNCATE_AT_END);
    }

    public void setText (CharSequence text)
    {
        setText (text, TRUNCATE_AT_END);
    }

    public void setText (String text, int truncate)
    {
        setText ((CharSequence)text, truncate);
    }

    public void setText (CharSequence text, int truncate)
    {
        text = StringUtils.stringOrSpannedString (text);
        
        // Only DONT_TRUNCATE and TRUNCATE_AT_END are accepted.
        if (truncate != DONT_TRUNCATE && truncate != TRUNCATE_AT_END)
            throw new IllegalArgumentException ();

        /* if the caller wants to truncate at the end, then limit
           the text message to sMarqueeMaxChars - 3 to leave room
           for the ellipsis */
           
        if (null != text
            && truncate == TRUNCATE_AT_END
            && text.length () > sMarqueeMaxChars)
        {
            // The limit comes from notifySystemFontChanged. The first sMarqueeMaxChars - 3
            // characters are kept and one ellipsis character is added. For example, limit 40 and
            // text of 50 characters give 38 characters.
            SpannedString s = new SpannedString (text, 0, sMarqueeMaxChars - 3);

            text = s.suffixWith (String.valueOf ('\u2026'));
        }
        
        mText = text;
    }

    /** Find out if the alert has expired.
        @return true if the alert has expired, false otherwise. */
    public boolean hasExpired ()
    {
        // Only a count of exactly zero counts as expired.
        return mLoop == 0 ? true : false;
    }

    /** We cache a *very* rough approximation of the maximum length of a
        string in the marquee. Note that the exact result will *NOT* always fall
        within this range. */
    
    static void notifySystemFontChanged ()
    {
        Font font = Font.findBoldSystemFont ();

        final String testString = "abcdefghijklmnopqrstuvwxyz";
        
        final int strWidth = font.getWidth (testString);
        final int screenWidth = Screen.getWidth ();

        /* Allow about 1.6 screen widths of average lowercase characters. */
        sMarqueeMaxChars = screenWidth * 16 * testString.length ()
                           / (strWidth * 10);
    }
    
    /** This constant is passed as the second argument of setText
        to indicate that the text message does not have to be truncated.
    */

    public static final int DONT_TRUNCATE = 0;

    /** This constant is passed as the second argument of setText
        to indicate that the text message is truncated to the maximum
        marquee length, ending in an ellipsis.
    */

    public static final int TRUNCATE_AT_END = 1;

    private static int sMarqueeMaxChars;

    /**
     * Package-visible and read by MarqueeView.idle. This class never sets it.
     */
    int mTextWidth;
    
    private CharSequence mText;
    private int mLoop;
    private Bitmap mIcon;
}
