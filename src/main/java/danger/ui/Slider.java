/*
 * Implements a slider control that keeps its value, range, type and drawing options in a
 * SliderData object, and forwards most getters and setters to it. The control sizes itself from
 * its label area (title, bitmaps and title spacing), adding the bar width for type 2. Type 1
 * paints only the label; other types paint the label and then the bar. Activation by Enter or a
 * widget-up event saves the value and opens a SliderWindow popup, except for type 3, which changes
 * the value in place through scroll. Every value change is clamped in setValue, and scroll then
 * calls sendEvent.
 */
package danger.ui;

import danger.app.Event;

public class Slider extends Control implements ISliderData {
	/**
	 * Created on the first enterPopup call or supplied through setSliderWindow. While it is
	 * non-null, scroll passes new values to it instead of calling setValue directly.
	 */
	SliderWindow mSliderWindow;
	SliderData mSliderData = new SliderData();
	/**
	 * Built once, the first time drawThumb runs, with a size taken from the rectangle at that
	 * moment. It is not rebuilt after that.
	 */
	Bitmap mSliderThumb;

    public Slider () {
        this(null);
    }

    /**
     * The constructors that take no type pass 2, the type that adds the slider portion to the
     * width. The title-only forms use the range 0..100 with a start value of 0.
     */
    public Slider (int minValue, int initialValue, int maxValue) {
        this(null, 2, minValue, initialValue, maxValue);
    }

    public Slider (int sliderType, int minValue, int initialValue, int maxValue) {
		this(null, sliderType, minValue, initialValue, maxValue);
    }

    public Slider (String title) {
        this(title, 2);
    }

    public Slider (String title, int sliderType) {
        this(title, sliderType, 0, 0, 100);
    }

    public Slider (String title, int minValue, int initialValue, int maxValue) {
        this(title, 2, minValue, initialValue, maxValue);
    }

    /**
     * The type is set first because setOwnSize and setSize branch on it. Min and max are set
     * before setValue so the initial value is clamped to the new range; for example, min 10 and
     * initial 5 give a value of 10.
     */
    public Slider (String title, int sliderType, int minValue, int initialValue, int maxValue) {
        setSliderType(sliderType);
        setMinValue(minValue);
        setMaxValue(maxValue);
        setValue(initialValue);
        setTitle(title);

        setOwnSize();
        setSliderPortionWidth(100);
        setPreferredDirection(1);
    }
    
    public void setSliderWindow(SliderWindow f) {
        mSliderWindow = f;
    }
    
    /**
     * Returns the width of the label area. With both bitmaps and title it is bitmap + text + 12 +
     * PAD_BITMAP_STRING; for example 16 + 40 + 12 + 3 = 71. With one of them it is that width +
     * 12, and with neither it is 0.
     */
    static int calcTextIconWidth(SliderData data, Style style) {
        String title = data.getTitle();
        Bitmap[] bitmaps = data.getBitmaps();
        Font font = style.getLabelFont(true);

        int bitmapWidth = data.getMaxBitmapWidth();
        int width = 0;

        if (bitmaps != null && title != null) {
            width = bitmapWidth + font.getWidth(title) + 12 + PAD_BITMAP_STRING;
        } else if (bitmaps == null && title != null) {
            width = 12 + font.getWidth(title);
        } else if (bitmaps != null && title == null) {
            width = 12 + bitmapWidth;
        }

        // Title spacing is added even when there is no title or bitmap. A spacing of 5 then gives
        // a nonzero width, which also shifts the bar in drawUncompressedSlider.
        width += data.getTitleSpacing();

        return width;
    }

    /**
     * Returns the larger of the bitmap height + 7 and the font ascent + 7 when both bitmap and
     * title exist. For example, ascent 10 and bitmap 20 give max(27, 17) = 27. With no bitmaps,
     * the font height is used even when there is no title.
     */
    static int calcTextIconHeight(SliderData data, Style style) {
        int bitmapHeight = data.getMaxBitmapHeight();
        Bitmap[] bitmaps = data.getBitmaps();
        String title = data.getTitle();
        Font font = style.getLabelFont(true);
        int height = font.getAscent() + PAD_FONT_HEIGHT;
        
        if (bitmaps != null && title != null) {
            height = Math.max(bitmapHeight + PAD_BITMAP_HEIGHT, font.getAscent() + PAD_FONT_HEIGHT);
        } else if (bitmaps != null && title == null) {
            height = bitmapHeight + PAD_BITMAP_HEIGHT;
        }

        return height;
    }

    public void resizeToFit() {
        setOwnSize();
    }

    private void setOwnSize() {
        setOwnSize(true);
    }

    /**
     * Passing false changes only the width and leaves the current height as it is.
     * setSliderPortionWidth uses this form.
     */
    private void setOwnSize(boolean resizeHeight) {
        int w = calcTextIconWidth(mSliderData, mStyle);
        int h = calcTextIconHeight(mSliderData, mStyle);

        // Only type 2 reserves room for the bar; the other types size to the label alone.
        if (getSliderType() == 2) {
            w += getSliderPortionWidth();
        }

        if (resizeHeight) {
            setSize(w, h);
        } else {
            setWidth(w);
        }
    }

    /**
     * For type 2, a requested width is read as label width + portion width. For example, label 71
     * and w 171 mean a portion of 100. If that portion differs from the current one, it is stored
     * and the method returns, so h reaches super.setSize only when the portion is unchanged.
     */
    public void setSize(int w, int h) {
        if (getSliderType() == 2) {
            int sliderPortionWidth = w - calcTextIconWidth(mSliderData, mStyle);
            if (sliderPortionWidth != getSliderPortionWidth()) {
                setSliderPortionWidth(sliderPortionWidth);
                return;
            }
        }
        
        super.setSize(w, h);
    }

    public void paint(Pen pen) {
        if (getSliderType() == 1) {
            drawCompressedSlider(pen);
        } else {
            drawUncompressedSlider(pen);
        }
    }

    /**
     * The rectangle from getBounds is handed back to RectCache at the end, so it must not be kept
     * after this call.
     */
    private void drawCompressedSlider(Pen pen) {
        Rect r = getBounds();

        if (getHasFrame()) {
            // The border flag chooses between the frame element and the plain background element.
            StyleManager.drawElement(getHasBorder() ? Style.SLIDER_FRAME : Style.SLIDER_BACKGROUND, pen, this, r);
        }

        r.inset(1);
        r.left += mSliderData.getTitleSpacing();
        drawTitleAndIcon(pen, mStyle, mSliderData, r, isEnabled(), isFocused());
        RectCache.release(r);
    }

    /**
     * The pen state is pushed and popped, so the font, color and shadow changes here do not reach
     * later drawing. With both bitmap and title, the bitmap is right-aligned inside CAP_WIDTH and
     * the text starts at CAP_WIDTH + title spacing. A title alone is centered for type 1, and a
     * bitmap alone is centered.
     */
    static void drawTitleAndIcon(Pen pen, Style style, SliderData data, Rect r, boolean enabled, boolean selected) {
    	pen.push();
        String title = data.getTitle();

        Font font = style.getLabelFont(enabled);

        if (selected && enabled) {
            font = font.findVariant(font.getSize(), 1024);
            pen.setTextShadowColor(style.getColor(Style.FOCUSED_CONTROL_TEXT_SHADOW_COLOR));
        }

        int width = r.getWidth();
        // Text baselines are placed at midHeight + ascent/2. For example, top 0 and height 30 give
        // midHeight 14, and ascent 10 then puts the baseline at 19.
        int midHeight = r.top + r.getHeight()/2 - 1;
        int spacer = CAP_WIDTH;
        int color = style.getLabelColor(enabled, selected);

        pen.setColor(color);
        pen.setFont(font);

        Bitmap bm = data.getCurrentBitmap();

        if (null != bm && null != title) {
            int y = midHeight - bm.getHeight()/2 + 1;
            int ny = midHeight + font.getAscent()/2;

            pen.drawBitmap(width - data.getMaxBitmapWidth() - spacer, y, bm, selected && bm.isGrayscale());

            pen.drawText(spacer + data.getTitleSpacing(), ny, title);
        } else if (null == bm && null != title) {
        	int x = spacer;
            if (data.getSliderType() == 1) {
                // For type 1 the title is centered: width 100 and text width 40 give x = 30.
                x = (width - font.getWidth(title))/2;
            }
            pen.drawText(x + data.getTitleSpacing(), midHeight + font.getAscent()/2, title);
        } else if (null != bm && null == title) {
            pen.drawBitmap(width/2 - bm.getWidth()/2, midHeight - bm.getHeight()/2, bm,
                                   selected && bm.isGrayscale());
        }
        pen.pop();
    }

    /**
     * The method changes the caller's r in place, and the caller releases it afterwards. The steps
     * run in order: frame, end lines, margin inset, value fill, tick marks, thumb. Each step
     * relies on the insets made by the steps before it.
     */
    void drawSlider(Pen pen, Style style, SliderData data, Rect r, boolean selected, boolean enabled, boolean focused) {
        // This is a copy of r taken before any inset, used later to place the thumb vertically
        // across the full height.
        Rect small = RectCache.make(r);

        // if there's a frame, draw the background and the outer frame
        //
        if (data.getHasFrame()) {
            pen.setColor(style.getBackgroundColor(enabled, focused));
            pen.fillRoundRect(r, 3, 3);
            // After the fill, the right and bottom edges move in by one so the outlines fall
            // inside the filled area.
            r.bottom--;
            r.right--;

            if (data.getHasInnerFrame()) {
            	int sz = data.getInnerFrameSize();
                pen.setSize(sz, sz);
                // A 1-pixel inner frame is drawn on the full rectangle, and the trim is put back
                // afterwards.
                if (sz == 1) {
                    r.bottom++;
                    r.right++;
                }
                pen.setColor(style.getSecondaryFrameColor(enabled, focused));
                pen.drawRoundRect(r, 3, 3);
                if (sz == 1) {
                    r.bottom--;
                    r.right--;
                }
            }
        }

        // draw end lines
        //
        if (selected) {
            // This draws the lower half of the left edge and the upper half of the right edge.
            // drawUncompressedSlider passes false for selected, so these lines are not drawn on
            // that path.
            pen.setColor(style.getSecondaryFrameColor(enabled, focused));
            pen.drawLine(r.left, r.bottom - r.getHeight()/2 - 1, r.left, r.bottom - 1);
            pen.drawLine(r.right - 1, r.top, r.right - 1, r.top + r.getHeight()/2);
        }

        // now shrink the r for the actual slider part
        //
        int indicatorMargin = data.getIndicatorMargin();

        // The horizontal margin is applied only when end ticks are shown, leaving room for them.
        if (data.getShowEndTicks() != 0) {
            r.left += indicatorMargin;
            r.right -= indicatorMargin;
        }

        int justify = data.getIndicatorJustification();
        // Justification 0 trims only the bottom, 2 trims only the top, and any other value trims
        // both. The bottom moves by margin - 1, so margin 4 moves the top down 4 and the bottom up
        // 3.
        if (justify == 0) {
            r.bottom -= indicatorMargin - 1;
        } else if (justify == 2) {
            r.top += indicatorMargin;
        } else {   // middle
            r.top += indicatorMargin;
            r.bottom -= indicatorMargin - 1;
        }

        // draw the slider part
        //
        int value = data.getValue();
        int minValue = data.getMinValue();
        int maxValue = data.getMaxValue();
        int leftOfSlider = r.left;
        int rightOfSlider = r.right;
        int horizmax;
        int direction = data.getDirection();
        int rw = r.getWidth() - 1;
        boolean single = data.getIndicateSingleValue();
        int span = Math.max(maxValue - minValue, 1);

        if (direction == 0) {
        	// Fill width scales rw by (value - minValue)/(maxValue - minValue). Example: rw 99,
        	// range 0..10, value 4 gives 99*4/10 = 39 pixels. An empty range is divided as if it
        	// were 1.
        	r.right = r.left + rw*(value - minValue)/span;
            // When only a single value is indicated, the segment for the last step alone is drawn.
            // With rw 99, range 0..10 and value 4, right = left + 39, then left moves by 99*3/10 =
            // 29, leaving a 10-pixel segment. The test is value > 0, not value > minValue.
            if (single && value > 0) {
            	r.left += rw*(value - 1 - minValue)/span;
            }
            // horizmax is the leading edge of the fill, and the thumb is centered on it.
            horizmax = r.right;
        } else {  // filled from the right
            r.left = r.right - rw*(value - minValue)/span;
            if (single && value > 0) {
            	r.right -= rw*(value-1-minValue)/span;
            }
            horizmax = r.left;
        }

        pen.setColor(style.getForegroundColor(enabled, focused));
        pen.fillRect(r);
        // The full width is restored because the tick marks span the whole bar, not only the
        // filled part.
        r.left = leftOfSlider;
        r.right = rightOfSlider;

        // draw tick marks
        //
        pen.setColor(style.getFrameColor(enabled, false));
        pen.setSize(1, 1);

        int ticks = data.getHasTickMarks();

        // Tick mode 2 draws no ticks, 1 always draws them, and 0 draws them only when there are
        // more than 5 pixels per tick. With width 100 and range 0..4, 100/5 = 20, so ticks are
        // drawn at 25, 50 and 75.
        if (ticks != 2) {
        	int numTicks = maxValue - minValue;
        	int sliderEnds = data.getShowEndTicks();
        	// End tick modes: 1 draws the start tick, 2 the end tick, 3 both.
        	boolean firstTick = (sliderEnds == 1 || sliderEnds == 3);
        	boolean lastTick = (sliderEnds == 2 || sliderEnds == 3);

            if (numTicks > 0) {
                int approxPixelsBetweenTicks = r.getWidth()/(numTicks + 1);
                if (ticks == 1 || (ticks == 0 && approxPixelsBetweenTicks > 5)) {

                    int x;

                    if (firstTick) {
                        // The start side follows the direction: the left edge for 0, otherwise the
                        // right edge.
                        x = (direction == 0) ? r.left : r.right;
                        pen.drawLine(x, r.top, x, r.bottom - 1);
                    }

                    if (lastTick) {
                        x = (direction == 0) ? r.right : r.left;
                        pen.drawLine(x, r.top, x, r.bottom - 1);
                    }

                    for (int i = 1; i < numTicks; i++) {
                        if (direction == 0) {
                            x = r.left + r.getWidth()*i/numTicks;
                        } else {    // filled from the right
                            x = r.right - r.getWidth()*i/numTicks;
                        }
                        pen.drawLine(x, r.top, x, r.bottom - 1);
                    }
                }
            }
        }
        
        // The thumb is drawn only when the control is enabled.
        if(data.getHasThumb() && enabled) {
        	// draw thumb
        	//
        	drawThumb(pen, horizmax, small);
        }

        RectCache.release(small);
    }
    
    /**
     * The bitmap is first filled with pure red (255 << 16), which is also set as the transparent
     * color. The corners left outside the rounded fill therefore show through.
     */
    private void createThumb(int w, int h) {
    	final int rc = 6, trans = 255;

    	mSliderThumb = new Bitmap(w, h);
    	mSliderThumb.setTransparentColorRGB(trans << 16);
    	Pen pen = mSliderThumb.createPen();
    	
    	pen.setColor(255, 0, 0);
    	pen.fillRect(0, 0, w, h);
    	pen.setColor(153, 204, 255);
    	pen.fillRoundRect(0, 0, w, h, rc, rc);
    	pen.setColor(113,  130, 209);
    	pen.drawRect(1, 1, w-1, h-1);
    	pen.setColor(0x11,  0x11, 0x11);
    	pen.drawRoundRect(0, 0, w, h, 2, 2);
    }
    
    private void drawThumb(Pen pen, int horizmax, Rect small) {
    	
    	if(mSliderThumb == null) {
    		// For example, a small rectangle 20 pixels tall gives h 22 and w 11, which is rounded
    		// up to 12. The thumb is then centered on horizmax and centered vertically in small.
    		int h = small.bottom - small.top + 2;
    		int w = h/2;
    		// make width an even number
    		w += (w % 2);
    		createThumb(w, h);
    	}

    	pen.drawBitmap(horizmax - mSliderThumb.getWidth()/2,
    			       small.top + (small.bottom - small.top - mSliderThumb.getHeight())/2, mSliderThumb);
    }

    private void drawUncompressedSlider(Pen pen) {
        Rect r = getBounds();

        // The frame and label are painted first, and the bar is then drawn over the area to their
        // right.
        drawCompressedSlider(pen);

        if (calcTextIconWidth(mSliderData, mStyle) != 0) {
            // The bar starts after the label area. For example, width 171 and portion 100 move the
            // left edge by 71. The bar is then inset 2 pixels on each side.
            r.left += getWidth() - getSliderPortionWidth();
        }
        r.top += 2;
        r.bottom -= 2;
        r.left += 2;
        r.right -= 2;

        drawSlider(pen, mStyle, mSliderData, r, false, isEnabled(), isFocused());
        RectCache.release(r);
    }

    /**
     * The first call builds the popup window, and later calls resize the existing one. In both
     * cases it is shown at the control's left edge and vertical middle, converted to global
     * coordinates.
     */
    public void enterPopup() {
    	if(mSliderWindow == null) {
    		mSliderWindow = new SliderWindow(this);
    	} else {
            mSliderWindow.setOwnSize();
    	}

        Point p = new Point();
        p.h = 0;
        p.v = getHeight()/2;
        localToGlobal(p);
        mSliderWindow.showAt(p);
    }

    public void exitPopup() {
        if (mSliderWindow != null) {
            mSliderWindow.hide();
        }
    }

    public boolean eventWidgetDown(int what, Event e) {
        switch (what) {
        // For type 3, these codes change the value in place by the amount from getScrollAmount and
        // consume the event. For other types they go to super.
        case -32:
        case -12:
        case -7:
        case -5:
            if (getSliderType() == 3) {
                scroll(getScrollAmount(e));
                return true;
            }
            break;
        // Hides the popup and returns false without calling super.
        case -9:
            if (mSliderWindow != null) {
                mSliderWindow.hide();
            }
            return false;
        case -8:
        case -6:
            if (getSliderType() == 3) {
                return true;
            }
        }

        return super.eventWidgetDown(what, e);
    }

    public boolean eventWidgetUp(int what, Event e) {
        switch (what) {
        // Saves the value and opens the popup, or for type 3 hides any window.
        case -2:
            activateSlider();
            return true;
        // Restores the saved value and then falls through to -3, so both cases hide the popup and
        // consume the event.
        case -20:
            restoreValue();
        case -3:
        	if (mSliderWindow != null) {
        		mSliderWindow.hide();
        	}
            return true;
        case -11:
            if (getSliderType() == 3) {
                scroll(getScrollAmount(e));
				return true;
			} else {
			    break;
			}
        case -8:
        case -6:
            if (getSliderType() == 3) {
                return true;
            } else {
                break;
            }
        }

        return super.eventWidgetUp(what, e);
    }

    /**
     * A carriage return activates the slider in the same way as widget code -2.
     */
    public boolean eventKeyUp(char scanCode, Event event) {
        if ('\r' == scanCode) {
            activateSlider();
            return true;
        } else {
            return super.eventKeyUp(scanCode, event);
        }
    }

	public danger.app.Event getEvent()
	{
		// Copies mValue into mEventData first so the event built by super carries the current
		// value.
		mEventData = mValue;
		return super.getEvent();
	}

    protected void onSetTitle(String title) {
        mSliderData.setTitle(title);
        setOwnSize();
    }
    
    /**
     * Direction 1 reverses single steps. Code -32 takes a signed byte from bits 8..15 of
     * event.data, so 0x0300 gives 3 and 0xFD00 gives -3. Modifier 2 jumps by the full maxValue,
     * and modifier 16 by a page, each keeping the sign of the base delta.
     */
    public int getScrollAmount(Event event) {
		int delta = 0;
		boolean direction = getDirection() == 1;
		
		switch(event.what) {
		case -32:
			byte b = (byte) (((event.data >> 8) & 0xff));
			delta = (direction ? -b : b);
			break;
		case -16:
        case -7:
			delta = (direction ? -1 : 1);
			break;
		case -15:
        case -5:
			delta = (direction ? 1 : -1);
			break;
		case -12:
			delta = -getPageSize(false);
			break;
		case -11:
			delta = getPageSize(true);
			break;
		}

		// The sign is recorded before the modifiers replace the size. A delta of 0 counts as
		// positive.
		boolean negative = (delta < 0);

		if (event.modifierIsActive(2)) {
			delta = getMaxValue();
			if (negative) {
				delta = -delta;
			}
		} else if (event.modifierIsActive(16)) {
			delta = getPageSize(!negative);

			if (negative) {
				delta = -delta;
			}
		}
		
		return delta;
	}

    protected void onStyleChanged(int style) {
        // Only a label font change alters the label size, so other style changes do not resize the
        // control.
        if (style == Style.LABEL_FONT) {
            setOwnSize();
        }
    }

    /**
     * Clamps to [min, max]; for example, 150 on 0..100 becomes 100. The value is stored both in
     * super and in mSliderData, and getValue reads the mSliderData copy.
     */
    public void setValue(int value) {
        int min = getMinValue();
        int max = getMaxValue();
        if (value < min) {
            value = min;
        }
        if (value > max) {
            value = max;
        }
        super.setValue(value);
        mSliderData.setValue(value);
        invalidate();
    }

    public void setMinValue(int minValue) {
        mSliderData.setMinValue(minValue);
    }

    public void setMaxValue(int maxValue) {
        mSliderData.setMaxValue(maxValue);
    }

    /**
     * Only the width is recomputed here, so the height stays as it was.
     */
    public void setSliderPortionWidth(int sliderPortionWidth) {
        mSliderData.setSliderPortionWidth(sliderPortionWidth);
        setOwnSize(false);
        invalidate();
    }

    public void setSliderType(int type) {
        mSliderData.setSliderType(type);
    }

    public void setBitmaps(Bitmap[] bitmaps) {
        mSliderData.setBitmaps(bitmaps);
        setOwnSize();
    }

    public void setDescription(String description) {
        mSliderData.setDescription(description);
    }

    public void setLabels(String leftLabel, String rightLabel) {
        mSliderData.setLabels(leftLabel, rightLabel);
    }

    public int getValue() {
        return mSliderData.getValue();
    }

    public int getMinValue() {
        return mSliderData.getMinValue();
    }

    public int getMaxValue() {
        return mSliderData.getMaxValue();
    }

    public int getSliderPortionWidth() {
        return mSliderData.getSliderPortionWidth();
    }

    public int getSliderType() {
        return mSliderData.getSliderType();
    }

    public Bitmap[] getBitmaps() {
        return mSliderData.getBitmaps();
    }

    public Bitmap getCurrentBitmap() {
        return mSliderData.getCurrentBitmap();
    }

    public String getDescription() {
        return mSliderData.getDescription();
    }

    public String getLeftLabel() {
        return mSliderData.getLeftLabel();
    }

    public String getRightLabel() {
        return mSliderData.getRightLabel();
    }
    
	/**
	 * Title spacing changes both the label width and the text offset, so the control is resized
	 * and repainted.
	 */
	public void setTitleSpacing(int n)
	{
		mSliderData.setTitleSpacing(n);
		setOwnSize();
		invalidate();
	}

    public void setDirection(int dir) {
        mSliderData.setDirection(dir);
    }

    public int getDirection() {
        return mSliderData.getDirection();
    }

    public void setHasTickMarks(int which) {
        mSliderData.setHasTickMarks(which);
    }

    public int getHasTickMarks() {
        return mSliderData.getHasTickMarks();
    }

    public void setShowEndTicks(int which) {
        mSliderData.setShowEndTicks(which);
    }

    public int getShowEndTicks() {
        return mSliderData.getShowEndTicks();
    }

    public void setHasFrame(boolean hasFrame)
    {
        // Keeps the border flag in step with the frame flag. drawCompressedSlider uses the border
        // flag to choose the frame element.
        super.setHasBorder(hasFrame);
        mSliderData.setHasFrame(hasFrame);
    }

    public boolean getHasFrame() {
        return mSliderData.getHasFrame();
    }

    public void setHasInnerFrame(boolean innerFrame)
    {
        mSliderData.setHasInnerFrame(innerFrame);
    }
 
    void setInnerFrameSize(int size) {
        mSliderData.setInnerFrameSize(size);
    }
    
    public boolean getHasInnerFrame() {
        return mSliderData.getHasInnerFrame();
    }

    int getInnerFrameSize() {
        return mSliderData.getInnerFrameSize();
    }
    
    public void setHasThumb(boolean hasThumb) {
        mSliderData.setHasThumb(hasThumb);
    }
    
    public boolean getHasThumb() {
        return mSliderData.getHasThumb();
    }

    public void setIndicatorMargin(int margin) {
        mSliderData.setIndicatorMargin(margin);
    }

    public int getIndicatorMargin() {
        return mSliderData.getIndicatorMargin();
    }

    public void setIndicatorJustification(int justification) {
        mSliderData.setIndicatorJustification(justification);
    }

    public int getIndicatorJustification() {
        return mSliderData.getIndicatorJustification();
    }

    public void setIndicateSingleValue(boolean yes) {
        mSliderData.setIndicateSingleValue(yes);
    }

    public boolean getIndicateSingleValue() {
        return mSliderData.getIndicateSingleValue();
    }

    /**
     * A zero amount returns early, with no event and no repaint. Otherwise the new value is
     * clamped toward the side it moves to; for example, old 95, amount 10 and max 100 give 100.
     * sendEvent and invalidate run on both paths.
     */
    public void scroll(int amount) {
        if (amount == 0) {
        	return;
        }

        int oldValue = getValue();
        int newValue;
        if ((oldValue + amount) > oldValue) {
            newValue = Math.min(oldValue + amount, getMaxValue());
        } else {
            newValue = Math.max(oldValue + amount, getMinValue());
        }

        if (mSliderWindow != null) {
            mSliderWindow.setValue(newValue);
        } else {
            setValue(newValue);
		}

	sendEvent();
	invalidate();
    }

    public void increment(int amount) {
        scroll(amount);
    }

    public void decrement(int amount) {
        scroll(-amount);
    }

    private int getPageSize(boolean pageIncrement) {
    	int pageSize;
    	
        // Below about 2 pixels per step, paging uses a fixed tenth of the range. Otherwise a page
        // jumps to the middle value first, then to the matching end. An empty range is divided as
        // if it were 1.
        if (((getWidth() - 4 - 2*getIndicatorMargin())/Math.max(getMaxValue() - getMinValue(), 1) <= 2 )) {
            // For example, width 104, margin 0 and range 0..100 give 100/100 = 1 pixel per step,
            // so a page is 100/10 = 10.
            pageSize = (getMaxValue() - getMinValue()) / PAGE_SIZE;
        } else {
            // For example, range 0..10 with enough width gives mid 5. Paging up from 3 moves by 2
            // (to 5), and paging up from 5 moves by 5 (to 10). Paging down from 7 moves by 2, and
            // from 3 moves by 3.
            int mid = getMiddleValue();
            int val= getValue();

            if (pageIncrement) {
                if (val >= mid) {
                    pageSize = getMaxValue() - val;
                } else {
                    pageSize = mid - val;
                }
            } else {
                if (val <= mid) {
                    pageSize = val - getMinValue();
                } else {
                    pageSize = val - mid;
                }
            }
        }
        return pageSize;
    }

    protected int getMiddleValue() {
        // Rounds up, so 0..9 gives 5.
        return (getMaxValue() + getMinValue() + 1) / 2;
    }

    private void restoreValue() {
        // Sends an event only when the value actually changes back.
        if( getValue() != mSavedValue ) {
            setValue(mSavedValue);
            sendEvent();
        }
    }

    private void activateSlider() {
        if (mSliderData.getSliderType() != 3) {
            // The value is saved before the popup opens so that code -20 can restore it.
            mSavedValue = getValue();
            enterPopup();
        } else {
            // Type 3 never creates a window here. This path hides a window only if one was set
            // elsewhere, for example through setSliderWindow.
            if (mSliderWindow != null) {
                mSliderWindow.hide();
            }
        }
    }

    
    /**
     * Written only by activateSlider and read only by restoreValue.
     */
    private int mSavedValue;
	
	/**
	 * The horizontal inset that drawTitleAndIcon applies to label content.
	 */
	final static int CAP_WIDTH = 6;
	
	final static int PAD_BITMAP_STRING = 3;
	final static int PAD_BITMAP_HEIGHT = 7;
	private final static int PAD_FONT_HEIGHT = 7;

    /**
     * The divisor that makes the fallback page size one tenth of the range.
     */
    private final static int PAGE_SIZE = 10;
}
