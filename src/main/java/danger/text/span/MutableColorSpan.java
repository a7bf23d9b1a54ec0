package danger.text.span;

/**
 * A color span whose foreground and background can be changed.
 */
public class MutableColorSpan
        extends ColorSpan.Standard
        implements MutableSpan
{

    public MutableColorSpan()
    {
        // Starts with both colors unused; the color values only matter once the matching has-flag
        // is set.
        super (0, false, 0, false);
    }

    @Override
    public Object clone()
    {
        // Copies the current colors and flags so later setters on either object do not affect the
        // other.
        return new MutableColorSpan(mForeground, mHasForeground, mBackground, mHasBackground);
    }

    public MutableColorSpan(int color, boolean hasForegroundColor, int backgroundColor, boolean hasBackgroundColor) {
        super(color, hasForegroundColor, backgroundColor, hasBackgroundColor);
    }

    /**
     * Set the foreground color
     * @param color the new foreground color
     */
    public void setForeground(int color)
    {
        // Has no visible effect until setHasForeground(true) is also called.
        this.mForeground = color;
    }

    /**
     * Set the background color
     * @param color the new background color
     */
    public void setBackground(int color)
    {
        // Has no visible effect until setHasBackground(true) is also called.
        this.mBackground = color;
    }

    /**
     * Set if there is a foreground
     * @param hasForeGround whether the foreground color is used
     */
    public void setHasForeground(boolean hasForeGround)
    {
        this.mHasForeground = hasForeGround;
    }

    /**
     * Set if there is a background
     * @param hasBackground whether the background color is used
     */
    public void setHasBackground(boolean hasBackground)
    {
        this.mHasBackground = hasBackground;
    }
}
