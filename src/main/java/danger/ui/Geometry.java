/*
 * A View that stores a frame colour and framed/filled flags for shape views; the fill colour is
 * the view's background colour. No drawing happens here.
 */
package danger.ui;

public class Geometry extends View
{
    public Geometry()
    {
        // The defaults come from mStyle, and a new shape starts both framed and filled.
        setFrameColor(mStyle.getFrameColor(false));
        setFillColor(mStyle.getBackgroundColor(false));
        mFramed = true;
        mFilled = true;
    }
    
    
    public void setFillColor(int c)
    {
        // The fill colour is the background colour, so setFillColor and setBackgroundColor change
        // the same value.
        setBackgroundColor(c);
    }
    public int getFillColor()
    {
        return getBackgroundColor();
    }


    public void setFrameColor(int c)
    {
        mFrameColor = c;
    }
    public int getFrameColor()
    {
        return mFrameColor;
    }

    public void setFramed(boolean value)
    {
        mFramed = value;
    }
    public boolean isFramed()
    {
        return mFramed;
    }

    public void setFilled(boolean value)
    {
        mFilled = value;
    }
    public boolean isFilled()
    {
        return mFilled;
    }


    private int mFrameColor;
    private boolean mFramed;
    private boolean mFilled;
}
