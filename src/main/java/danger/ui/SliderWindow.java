/*
 * Pops up a window that shows one Slider enlarged with its title, icon, description and end
 * labels, and lets the user adjust it there. Its slider accessors forward to the wrapped slider,
 * so the window and the slider share one set of data. setOwnSize derives the title-area width and
 * the window height from that data and rebuilds the label children; it runs at construction and
 * again after the description or labels change. onShow saves the slider's type and thumb setting
 * and forces type 3 with a thumb, and onHide puts the saved ones back, so the two must pair up.
 * Input events go to the slider and trigger a repaint.
 */
package danger.ui;

import danger.app.Event;
import danger.system.HardwareCapabilities;

public class SliderWindow extends Window implements ISliderData
{
    /**
     * Starts with a range of 0 to 0 and a value of 0.
     */
    public SliderWindow(String title)
    {
        this(title, 0, 0, 0);
    }

    public SliderWindow(String title, int min, int current, int max)
    {
        // Creates the slider as type 3 and links it back to this window; the portion width of 100
        // must be in place before setOwnSize reads it.
        mSlider = new Slider(title, 3, min, current, max);
        mSlider.setSliderWindow(this);
        setSliderPortionWidth(100);
        
        init();
        setOwnSize();
    }

    /**
     * Uses the given slider as is, without linking it to this window or setting its portion width.
     */
    public SliderWindow(Slider slider)
    {
        mSlider = slider;

        init();
        setOwnSize();
    }

    protected void setOwnSize()
    {
        int screenWidth = Screen.getWidth();
        // The window is 20 pixels narrower than the screen, e.g. 220 on a 240-wide screen.
        int width = screenWidth - 20;
        
        if (mSlider != null)
        {
            // Type 1 gives the title area almost the whole slider width.
            if (getSliderType() == 1)
                mLabelWidth = mSlider.getWidth() - 2;
            else
            {
                int labelWidth = Slider.calcTextIconWidth(mSlider.mSliderData, mStyle);
                int sliderWidth = getSliderPortionWidth();
                int sliderWindowWidth = mSlider.getWidth();

                // Otherwise the title area is what remains of the slider once the portion width is
                // taken out: a slider width of 150 with a portion of 100 gives 50, and with no
                // title or icon the area shrinks to the left margin, 6.
                if (labelWidth == 0)
                    mLabelWidth = LEFT_MARGIN;
                else if (sliderWindowWidth > sliderWidth)
                    mLabelWidth = sliderWindowWidth - sliderWidth;
                else
                    mLabelWidth = mSlider.getWidth();
            }
        }
        else    
            mLabelWidth = LEFT_MARGIN + Slider.calcTextIconWidth(mSlider.mSliderData, mStyle);
        
        // The base height covers the title band and track; label heights are added below it.
        int height = WINDOW_BASE_HEIGHT;
        
        String description = getDescription();
        String leftLabel = getLeftLabel();
        String rightLabel = getRightLabel();
        
        // If there are any labels at all...
        if (description != null || leftLabel != null || rightLabel != null)
        {
            int labelHeight = 0;

            // Clears the children from a previous call so that resizing after setDescription or
            // setLabels does not stack duplicate text boxes.
            removeAllChildren();
            
            // ...if there's a description...
            if (description != null)
            {
                StaticTextBox descriptionTextBox = new StaticTextBox();
                
                descriptionTextBox.setLeft(5);
                descriptionTextBox.setWidth(width - 10);
                // The description sits just below the base area, and its auto-resized height plus
                // 5 becomes the label height.
                descriptionTextBox.setTop(WINDOW_BASE_HEIGHT);
                descriptionTextBox.setText(description);
                descriptionTextBox.setTransparent(true);
                descriptionTextBox.setHasBorder(false);
                descriptionTextBox.setAutoResize(true);
                addChild(descriptionTextBox);               
                
                descriptionTextBox.show();
                
                labelHeight = descriptionTextBox.getHeight() + 5;               
            }
            
            // ...if there's a left label...
            if (leftLabel != null)
            {
                StaticText leftLabelText = new StaticText();
                
                leftLabelText.setText(leftLabel, 16);
                leftLabelText.setTransparent(true);
                
                leftLabelText.setLeft(LEFT_MARGIN);               
                // Both end labels sit at a fixed top of 37, so they only raise the added height
                // when they are taller than what the description already added.
                leftLabelText.setTop(37);
                
                addChild(leftLabelText);
                
                leftLabelText.show();
                
                int leftLabelTextHeight = leftLabelText.getHeight();
                
                if (leftLabelTextHeight > labelHeight)
                    labelHeight = leftLabelTextHeight;
            }
            
            // ...if there's a right label
            if (rightLabel != null)
            {
                StaticText rightLabelText = new StaticText();
                
                rightLabelText.setText(rightLabel, 16);
                rightLabelText.setTransparent(true);
                
                rightLabelText.setTop(37);
                rightLabelText.setRight(width - RIGHT_MARGIN);
                
                addChild(rightLabelText);
                
                rightLabelText.show();
                
                int rightLabelTextHeight = rightLabelText.getHeight();
                
                if (rightLabelTextHeight > labelHeight)
                    labelHeight = rightLabelTextHeight;
            }
            
            // Example: a description 20 high gives 25, and labels 14 high do not change it, so the
            // height becomes 42 + 25 = 67, then 82 after the margins below.
            height += labelHeight;
        }

        // Adds 8 + 8 - 1 = 15 pixels of top and bottom margin.
        height = height + (BOTTOM_MARGIN + TOP_MARGIN - 1);
        setSize(width, height);
    }

    private void init()
    {
        autoHideIfIdle(true);
        setPreferredDirection(1);
    }

    public void showAt(Point p)
    {
        int height = getHeight();
        int width = getWidth();
        int left = p.h;
        // Anchors the window's left edge at p.h and centers it vertically on p.v.
        int top = p.v - (height / 2);

        // Move it over to the left a little when there is hardly any title or icon
        if (Slider.calcTextIconWidth(mSlider.mSliderData, mStyle) < 6)
            left -= LEFT_MARGIN;        
        
        // Try to put the thing centered around the height and left position
        setPosition(left, top);
        
        int screenWidth = Screen.getWidth();
        
        // If the left is off the page
        if (left < 0)
            left = 0;
        // If the right is off the page
        else if ( (left + width) > screenWidth )
            left = screenWidth - width;
            
        int screenHeight = Screen.getHeight();
        
        // If the top is off the page
        if (top < 0)
            top = 0;
        // If the bottom is off the page
        else if ( (top + height) > screenHeight )
            top = screenHeight - height;
        
        // The position is set again once clamped to the screen: a 220-wide window at left 40 on a
        // 240-wide screen moves to left 20, and a top of -11 becomes 0.
        setPosition(left, top);
        
        show();
    }

    public boolean eventWidgetDown(int btn, Event event)
    {
        boolean handled = false;
        
        if (mSlider != null)
        {
            // Gives the slider the event first and repaints either way; the superclass sees the
            // event only if the slider did not handle it.
            handled = mSlider.eventWidgetDown(btn, event);
            invalidate();
        }
        
        return handled || super.eventWidgetDown(btn, event);
    }

    public boolean eventWidgetUp(int btn, Event event)
    {
        boolean handled = false;
        
        if (mSlider != null)
        {
            handled = mSlider.eventWidgetUp(btn, event);
            invalidate();
        }
        
        return handled || super.eventWidgetUp(btn, event);
    }

    public boolean eventKeyUp(char key, Event event)
    {
        // The superclass handles the key first and decides the result; the slider is still told
        // about the key.
        boolean ret = super.eventKeyUp(key, event);

        if (mSlider != null)
            mSlider.eventKeyUp(key, event);

        return ret;
    }

    protected void onHide()
    {
        // Restores what onShow saved; before any onShow, the saved fields are 0 and false.
        mSlider.setSliderType(mOriginalSliderType);
        mSlider.setHasThumb(mOriginalHasThumb);
    }

    protected void onShow()
    {
        mOriginalSliderType = mSlider.getSliderType();
        // Forces type 3 with a thumb while the window is shown, whatever the slider used before.
        mSlider.setSliderType(3);
        
        mOriginalHasThumb = mSlider.getHasThumb();
        mSlider.setHasThumb(true);
    }

    public void paint(Pen p)
    {
        Rect inner = getBounds();
        
        drawFrame(p);          
        
        // Shrinks the rectangle to its last drawable pixel, then insets it by one pixel on each
        // side except the bottom, which is reset next.
        inner.right -= 1;
        inner.bottom -= 1;
        
        // Add an inset
        inner.left += 1;
        inner.bottom += 0;
        inner.top += 1;
        inner.right -= 1;
        
        // The title band is 42 - 10 - 3 = 29 pixels high, measured from the inset top.
        inner.bottom = inner.top + (WINDOW_BASE_HEIGHT - SLIDER_HEIGHT - 3);

        int right = inner.right;
        // Limits the title and icon to mLabelWidth; the saved right edge is restored after
        // drawing.
        inner.right = inner.left + mLabelWidth;

        Slider.drawTitleAndIcon(p, mStyle, mSlider.mSliderData, inner, true, false);

        inner.right = right;

        // The track spans the margins, starts 3 pixels above the title band's bottom and is 10
        // high; with bounds from 0,0 to 220,82 it runs from 6 to 213 across and from 27 to 37
        // down.
        inner.left = LEFT_MARGIN;
        inner.right = (right - RIGHT_MARGIN) + 1;
        inner.top = inner.bottom - 3;
        inner.bottom = inner.top + SLIDER_HEIGHT;

        p.setSize(1, 1);
        
        // The left and right arrows are drawn only on hardware with this feature
        if (HardwareCapabilities.hasFeature(6))
        {
            // The left arrow
            Style.drawArrow(p, mStyle, inner.left, inner.bottom + 1, ARROW_WIDTH, ARROW_HEIGHT, 
                    false, 1);            
            // The right arrow
            Style.drawArrow(p, mStyle, inner.right - ARROW_WIDTH, inner.top - (ARROW_HEIGHT + 1), ARROW_WIDTH, ARROW_HEIGHT, 
                    false, 0);
        }
        
        mSlider.drawSlider(p, mStyle, mSlider.mSliderData, inner, 
                           true, true, false);

        // inner is handed to RectCache.release after its last use and must not be touched
        // afterward; the children paint over the slider.
        RectCache.release(inner);
        
        paintChildren(p);
    }

    /**
    * Draws the window frame.
    */
    protected void drawFrame(Pen p)
    {
        Rect inner = getBounds();
        
        // Draws the style's slider-window frame over the full bounds.
        StyleManager.drawElement(Style.SLIDER_WINDOW_FRAME, p, this, inner);
        
        RectCache.release(inner);
    }
    
    public void setTitle(String val)
    {
        mSlider.setTitle(val);
    }
    
    public void setValue(int val)
    {
        mSlider.setValue(val);
    }
    
    public void setMinValue(int val)
    {
        mSlider.setMinValue(val);
    }
    
    public void setMaxValue(int val)
    {
        mSlider.setMaxValue(val);
    }
    
    public void setSliderPortionWidth(int val)
    {
        mSlider.setSliderPortionWidth(val);
    }
    
    public void setSliderType(int val)
    {
        mSlider.setSliderType(val);
    }
    
    public void setBitmaps(Bitmap[] bitmaps)
    {
        mSlider.setBitmaps(bitmaps);
    }
    
    public void setDescription(String val)
    {
        // The description and labels change the window's children and height, so the size is
        // recomputed.
        mSlider.setDescription(val);
        setOwnSize();
    }
    
    public void setLabels(String left, String right)
    {
        mSlider.setLabels(left, right);
        setOwnSize();
    }
    
    public String getTitle()
    {
        return mSlider.getTitle();
    }
    
    public int getValue()
    {
        return mSlider.getValue();
    }
    
    public int getMinValue()
    {
        return mSlider.getMinValue();
    }
    
    public int getMaxValue()
    {
        return mSlider.getMaxValue();
    }
    
    public int getSliderPortionWidth()
    {
        return mSlider.getSliderPortionWidth();
    }
    
    public int getSliderType()
    {
        return mSlider.getSliderType();
    }

    public Bitmap[] getBitmaps()
    {
        return mSlider.getBitmaps();
    }
    
    public Bitmap getCurrentBitmap()
    {
        return mSlider.getCurrentBitmap();
    }
    
    public String getDescription()
    {
        return mSlider.getDescription();
    }
    
    public String getLeftLabel()
    {
        return mSlider.getLeftLabel();
    }
    
    public String getRightLabel()
    {
        return mSlider.getRightLabel();
    }
    
    public void setDirection(int val)
    {
        mSlider.setDirection(val);
    }
    
    public int getDirection()
    {
        return mSlider.getDirection();
    }
    
    public void setHasTickMarks(int val)
    {
        mSlider.setHasTickMarks(val);
    }
    
    public int getHasTickMarks()
    {
        return mSlider.getHasTickMarks();
    }
    
    public void setShowEndTicks(int val)
    {
        mSlider.setShowEndTicks(val);
    }
    
    public int getShowEndTicks()
    {
        return mSlider.getShowEndTicks();
    }
    
    public void setHasFrame(boolean val)
    {
        mSlider.setHasFrame(val);
    }
    
    public boolean getHasFrame()
    {
        return mSlider.getHasFrame();
    }
    
    public void setHasInnerFrame(boolean val)
    {
        mSlider.setHasInnerFrame(val);
    }
    
    public boolean getHasInnerFrame()
    {
        return mSlider.getHasInnerFrame();
    }
    
    public void setHasThumb(boolean val)
    {
        mSlider.setHasThumb(val);
    }
    
    public boolean getHasThumb()
    {
        return mSlider.getHasThumb();
    }
    
    public void setIndicatorMargin(int val)
    {
        mSlider.setIndicatorMargin(val);
    }
    
    public int getIndicatorMargin()
    {
        return mSlider.getIndicatorMargin();
    }
    
    public void setIndicatorJustification(int val)
    {
        mSlider.setIndicatorJustification(val);
    }
    
    public int getIndicatorJustification()
    {
        return mSlider.getIndicatorJustification();
    }
    
    public void setIndicateSingleValue(boolean val)
    {
        mSlider.setIndicateSingleValue(val);
    }
    
    public boolean getIndicateSingleValue()
    {
        return mSlider.getIndicateSingleValue();
    }
    
    /**
     * Hold the slider's type and thumb setting from the last onShow until onHide restores them.
     */
    private int mOriginalSliderType;
    private boolean mOriginalHasThumb;
    private Slider mSlider;
    /**
     * Width of the title and icon area, set by setOwnSize and used by paint.
     */
    private int mLabelWidth;
    
    /**
     * Track height, also subtracted when sizing the title band.
     */
    private static final int SLIDER_HEIGHT = 10;

    /**
     * Height before any labels are added; also the top of the description box.
     */
    private static final int WINDOW_BASE_HEIGHT = 42;
    private static final int LEFT_MARGIN = 6;
    private static final int RIGHT_MARGIN = LEFT_MARGIN;
    
    private static final int TOP_MARGIN = 8;
    private static final int BOTTOM_MARGIN = 8;
    
    /**
     * Size of the arrows drawn beside the track.
     */
    private static final int ARROW_WIDTH = 7;
    private static final int ARROW_HEIGHT = 4;
}
