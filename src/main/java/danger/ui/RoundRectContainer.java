package danger.ui;

public class RoundRectContainer extends Container
{
    public RoundRectContainer()
    {
        setFrameColor(mStyle.getFrameColor(false));
        setFillColor(mStyle.getBackgroundColor(false));
    }
    
    /**
     * change the color of the frame
     */
    public void setFrameColor(int newColor)
    {
        m_frameColor = newColor;
    }
    
    /**
     * change the fill color
     */
    public void setFillColor(int newColor)
    {
        m_fillColor = newColor;
    }
    
    /**
     * change frame pen width
     */
    public void setFramePenSize(int size)
    {
        m_framePenSize = size;
    }
    
    /**
     * change the arc size
     */
    public void setArc(int arcWidth, int arcHeight)
    {
        m_arcWidth = arcWidth;
        m_arcHeight = arcHeight;        
    }
    
    /**
     * get the arc width
     */
    public final int getArcWidth() { return m_arcWidth; }
    
    /**
     * get the arc height
     */
    public final int getArcHeight() { return m_arcHeight; }
    
    /**
     * get the frame color
     */
    public final int getFrameColor() { return m_frameColor; }
    
    /**
     * get the fill color
     */
    public final int getFillColor() { return m_fillColor; }
    
    /**
     * get the frame pen size
     */
    public final int getFramePenSize() { return m_framePenSize; }

    /**
     * draws the filled and framed round rect
     */
    protected void drawBackground(Pen p, Rect contents)
    {
        // Pulling right and bottom in by the pen size keeps a thick frame inside the bounds; the
        // later increments add back one pixel.
        contents.bottom -= m_framePenSize;
        contents.right -= m_framePenSize;
        p.setSize(m_framePenSize, m_framePenSize);
        contents.bottom++;
        contents.right++;
        p.setColor(m_fillColor);
        p.fillRoundRect(contents, m_arcWidth, m_arcHeight);
        
        p.setColor(m_frameColor);
        p.drawRoundRect(contents, m_arcWidth, m_arcHeight);
        // The pen size is put back to 1 so children drawn after this see the default width.
        p.setSize(1, 1);
    }

    public void paint(Pen p)
    {
        if(!isVisible()) {
            return;
        }
        Rect contents = getBounds();
        if(!isTransparent() ) {
            clear(p);
        }
        drawBackground(p, contents);
        // getBounds hands out a cached rect, and drawBackground changes it, so it is released here
        // and must not be reused.
        RectCache.release(contents);
        paintChildren(p);
    }

    private int m_arcWidth = 5;
    private int m_arcHeight = 5;
    private int m_frameColor;
    private int m_fillColor;
    private int m_framePenSize = 1;
}
