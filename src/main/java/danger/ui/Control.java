package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.text.span.CharacterSpan;
import danger.util.LineBreaker;
import danger.util.StringUtils;

/**
 * Base class for controls that can be contained in a control panel.
 */
public abstract class Control extends Container implements ToolTipOwner
{
    /**
     * The x offset of the title text from the left edge of the box. The top edge is left open
     * around the title.
     */
    private static final int IDLE_BOX_DEFAULT_TITLE_OFFSET = 7;


    /**
     * Creates a Control that will appear untitled when its parent control view
     * is rendered.
     */
    public Control() {
        this(null);
    }


    /**
     * Creates a Control with the specified title.
     *
     * @param title  The Control's title string.
     */
    public Control(String title)
    {
        initCommon();
        // mTitle is never null; an empty title means no label is drawn and a plain box is used.
        mTitle = title == null ? "" : title;
    }


    /**
     * Creates a Control with the specified sequence as its title.
     *
     * @param title  The Control's title string.
     */
    public Control(CharSequence title)
    {
        initCommon();
        mTitle = title == null ? "" : StringUtils.stringOrSpannedString(title);
    }


    /**
     * onValueChanged runs only on a real change, so setting the same value again does not notify
     * the parent.
     */
    public void setValue(int x)
    {
        if (x != mValue) {
            mValue = x;
            onValueChanged();
        }
    }

    public int getValue()
    {
        return mValue;
    }

    void onValueChanged()
    {
        if (mParent != null) {
            mParent.onChildValueChanged(this);
        }
    }


    /**
     * Invoked when the user wants to perform the action associated with this
     * Control object.
     **/
    public void sendEvent()
    {
        // Any pending tool tip is stopped before the action runs.
        stopToolTipTimer();
        if (mEventMethod != null) {
            // When an event method is set, the stored event is wrapped as the argument of an
            // EventMethod event of type -34667 aimed at mEventListener. Otherwise the stored event
            // is sent as it is, or nothing when none was set.
            Event event = new Event(mEventListener, -34667,
                                      0,
                                      0,
                                      new EventMethod(mEventMethod, getEvent()));
            sendEventToWindow(event);
        }
        else {
            Event msg = getEvent();
            if (msg != null) {
                sendEventToWindow(msg);
            }
        }
    }

    /**
     * Set an event method call to be sent when the user selects this item.
     * This creates an EventMethod using the supplied method name as the
     * selector and the supplied listener as the target.  The event set using
     * setEvent() is passed as the EventMethod's argument.
     *
     * @param target The instance of the class in which the method is implemented.
     * @param method The name of the method to be sent when this Control is
     * activated.
     **/
    public final void setEventMethod(Listener target, String method)
    {
        mEventListener = target;
        mEventMethod = method;
        // With a method, the event counts as set only once an argument is also present;
        // setEventArg applies the same rule in the other order.
        if (mEventArg != null) {
            mEventSet = true;
        }
    }

    /**
     * Set the argument (Object) to be supplied with the event sent when
     * the user selects this item.
     *
     * @param arg The object to be passed as the event's argument.
     **/
    public void setEventArg(Object arg)
    {
        mEventArg = arg;
        if (mEventMethod != null) {
            mEventSet = true;
        }
    }

    /**
     * Set the event to send when the user selects this item, copying its
     * target, type, what, data and argument.
     *
     * @param event  The event to copy.
     **/
    public void setEvent(Event event)
    {
        setEvent(event.target, event.type, event.what, event.data, event.argument);
    }

    /**
     * Set a new message type to send when the user selects this item.
     *
     * @param type The message type to be sent to the target.
     **/
    public void setEvent(int type)
    {
        setEvent(null, type, 0, 0, null);
    }

    /**
     * Set a new message type to send to the supplied target when the user
     * selects this item.
     *
     * @param target The target of the message to be sent to.
     * @param type The type of message to be sent when this item is activated.
     **/
    public void setEvent(Listener target, int type)
    {
        setEvent(target, type, 0, 0, null);
    }

    /**
     * Set a new event to be sent to the supplied target when the user selects
     * this item.
     *
     * @param target The target of the message to be sent to.
     * @param type   The type of message to be sent when this item is activated.
     * @param data   The data value of the event.
     * @param arg    An Object to be supplied as the "argument" attribute of the event.
     **/
    public void setEvent(Listener target, int type, int data, Object arg)
    {
        setEvent(target, type, 0, data, arg);
    }

    /**
     * Sets all the fields of the event to be sent when the user selects
     * this item.
     *
     * @param mEventTarget The target of the event
     **/
    public void setEvent(Listener mEventTarget, int type, int what, int data, Object arg)
    {
        mEventListener = mEventTarget;
        mEventType = type;
        mEventWhat = what;
        mEventData = data;
        mEventArg = arg;
        mEventSet = true;
    }

    /**
     * Gets a new event built from the current event settings of this Control.
     *
     * @return the event, or null if no event has been set
     **/
    public Event getEvent()
    {
        // Each call returns a new Event, so callers may change it without affecting this control.
        if (!mEventSet) {
            return null;
        }
        return new Event(mEventListener, mEventType, mEventWhat, mEventData, mEventArg);
    }

    /**
     * Sets the target of the Control's event.
     * @param target The new target
     **/
    public void setEventListener(Listener target)
    {
        mEventListener = target;
    }

    /**
     * Obtain the current target of the Control's event.
     * @return mEventListener;
     **/
    public Listener getEventListener()
    {
        return mEventListener;
    }

    /**
     * Obtain the message type of the Control's current event.
     * @return mEventType;
     **/
    public int getEventType()
    {
        return mEventType;
    }

    /**
     * Drawing function used to draw a framed border around a container with a
     * label; used to draw an outline around clickable containers so as to
     * provide user feedback that the container can have an action associated
     * with it.
     *
     * @param pen   the pen object used by Container to draw.
     * @param frame the frame of the container; method assumes that this
     *              rectangle is properly scaled and placed into user space before
     *              it is passed.
     *
     * @see #drawIdleBox(Pen, Rect)
     */
    public void drawFocusBox(Pen pen, Rect frame)
    {
        // The title changes the box shape: with no title a plain rectangle, with a title a frame
        // whose top is lowered to mid-label height and left open behind the text.
        if (!mHasBorder) {
            return;
        }

        //in case the object wants to respect the frame passed in
        int framey = frame.top;
        Font labelFont = mStyle.getLabelFont(isEnabled());

        pen.setFont(labelFont);
        // right and bottom are decremented in the caller's Rect, so the frame passed in is
        // changed; this also applies to frame.top and frame.left below.
        frame.right--;
        frame.bottom--;

        pen.setColor(mStyle.getFrameColor(isEnabled(), false));
        if (mTitle.length() == 0) { //if no title just draw a rect
            pen.drawLine(frame.left + 1, frame.top, frame.right - 1, frame.top);
            pen.drawLine(frame.left, frame.top +  1, frame.left, frame.bottom - 1);
            pen.drawLine(frame.left + 1, frame.bottom, frame.right - 1, frame.bottom);
            pen.drawLine(frame.right, frame.top +  1, frame.right, frame.bottom - 1);
            frame.left ++;frame.top ++;
            pen.drawRect(frame);
        }
        else { //draw a box at the top of the frame and then close the box at the bottom
            int height = labelFont.getAscent() + labelFont.getDescent();

            // The top edge is placed at half the label height, rounded up, measured from the
            // frame's own top; framey keeps the original top for the text baseline.
            frame.top = framey + height - height / 2;
            int ybaseline=height-labelFont.getDescent();

            //draw the top of rect
            pen.drawLine(frame.left + 1, frame.top, frame.left + IDLE_BOX_DEFAULT_TITLE_OFFSET - LABEL_RECT_CORNER, frame.top);
            pen.drawLine(frame.left + IDLE_BOX_DEFAULT_TITLE_OFFSET + 1 + CharacterSpan.Series.getWidth(labelFont, mTitle), frame.top, frame.right - 1, frame.top);

            //now draw the text
            pen.setColor(mStyle.getLabelColor(isEnabled(), false));

            CharacterSpan.Series.drawText(pen, frame.left + IDLE_BOX_DEFAULT_TITLE_OFFSET, framey + ybaseline, mTitle);

            // reset it now
            pen.setColor(mStyle.getFrameColor(isEnabled(), false));
            pen.drawLine(frame.left, frame.top +  1, frame.left, frame.bottom - 1);
            pen.drawLine(frame.left + 1, frame.bottom, frame.right - 1, frame.bottom);
            pen.drawLine(frame.right, frame.top +  1, frame.right, frame.bottom - 1);

            // The second set of lines, one pixel inside, doubles the border so the focused box
            // looks thicker than the idle box.
            pen.drawLine(frame.left + 1, frame.top +  1, frame.left + IDLE_BOX_DEFAULT_TITLE_OFFSET - LABEL_RECT_CORNER, frame.top + 1);
            pen.drawLine(frame.left + IDLE_BOX_DEFAULT_TITLE_OFFSET + 1 + CharacterSpan.Series.getWidth(labelFont, mTitle), frame.top + 1, frame.right - 1, frame.top + 1);
            pen.drawLine(frame.left + 1, frame.top + 2, frame.left + 1, frame.bottom - 2);
            pen.drawLine(frame.left + 1, frame.bottom - 1, frame.right - 1,frame.bottom -1);
            pen.drawLine(frame.right - 1, frame.top +2, frame.right - 1,frame.bottom - 2);
        }
    }


    /**
     * Drawing function used to draw a framed border around a container with a label;
     * used to draw an outline around clickable containers so as to provide user feedback
     * that the container can have an action associated with it.
     *
     * @param pen    the pen object used by Container to draw.
     * @param frame  the frame of the container; method assumes that this
     *               rectangle is properly scaled and placed into user space before
     *               it is passed.
     *
     * @see #drawFocusBox(Pen, Rect)
     */
    public void drawIdleBox(Pen pen, Rect frame)
    {
        drawIdleBox(pen, frame, false);
    }


    /**
     * Drawing function used to draw a framed border around a container with a
     * label; used to draw an outline around clickable containers so as to
     * provide user feedback that the container can have an action associated
     * with it.  Can round the corners to (3,3).
     *
     * @param pen        the pen object used by Container to draw.
     * @param frame      The frame of the container; method assumes that this
     *                   rectangle is properly scaled and placed into user space before
     *                   it is passed.
     * @param roundCorners A boolean controlling whether or not the corners
     *                   should be rounded or sharp.  TRUE means RoundRect should
     *                   be drawn, FALSE means Rect is drawn.
     *
     * @see #drawFocusBox(Pen, Rect)
     */
    public void drawIdleBox(Pen pen, Rect frame, boolean roundCorners)
    {
        if (!mHasBorder) {
            return;
        }

        //in case the object wants to respect the frame passed in
        int framey = frame.top;
        Font labelFont = mStyle.getLabelFont(isEnabled());

        pen.setFont(labelFont);
        int length = mTitle.length();
        if (length != 0) {
            // With a title, the box top drops by half the label's line height so the title line is
            // centred on the top edge; for example ascent 11 and descent 3 lower it by 7.
            frame.top += (labelFont.getAscent() + labelFont.getDescent())/2;
        }
        pen.setColor(mStyle.getFrameColor(isEnabled(), false));

        // A transparent control with a title skips this plain box; the clipped passes further down
        // draw the box in that case.
        if ((!isTransparent()) || length == 0) {
            if (roundCorners) {
                pen.drawRoundRect(frame.left, frame.top, frame.right, frame.bottom,
                                  LABEL_RECT_CORNER, LABEL_RECT_CORNER);
            } else {
                pen.drawRect(frame.left, frame.top, frame.right, frame.bottom);
            }
        }
        if (length != 0) {
            int ascent = labelFont.getAscent();

            // The title wraps to the frame width less the 7-pixel offset on the left and 7 more on
            // the right.
            int wrapSize = frame.getWidth()-IDLE_BOX_DEFAULT_TITLE_OFFSET-7;
            int maxWidth = 0;
            CharSequence[] lines = LineBreaker.breakSequence(mTitle, labelFont, wrapSize);
            for (int i = 0, max = lines.length;  i < max;  i++)
            {
                int fontwidth = CharacterSpan.Series.getWidth(labelFont, lines[i]);
                if (fontwidth > maxWidth) {
                    maxWidth = fontwidth;
                }
            }
            // The gap in the top edge runs 2 pixels beyond each side of the widest title line.
            --maxWidth;
            // When opaque, the gap is made by drawing over the top edge in the background colour.
            // When transparent there is nothing to paint over, so three clipped passes (left of
            // the gap, right of the gap, everything below the top row) draw the box without that
            // span.
            if ((isTransparent()) == false) {
                pen.setColor(mStyle.getBackgroundColor(false));
                pen.drawLine(frame.left + IDLE_BOX_DEFAULT_TITLE_OFFSET - 2,
                             frame.top,
                             frame.left + IDLE_BOX_DEFAULT_TITLE_OFFSET + maxWidth + 2,
                             frame.top);
            } else {
                // when transparent, draw the frame in clipped passes that
                // leave out the part of the top edge behind the title
                for (int pass = 0; pass < 3; pass++) {

                    pen.push();

                    if (pass == 0) {
                        pen.setClip(frame.left, frame.top,
                                    frame.left + IDLE_BOX_DEFAULT_TITLE_OFFSET - 2,
                                    frame.top + 1);
                    } else {
                        if (pass == 1)
                        {
                            pen.setClip(frame.left + IDLE_BOX_DEFAULT_TITLE_OFFSET + maxWidth + 2,
                                        frame.top,
                                        frame.right,
                                        frame.top + 1);
                        } else {
                            pen.setClip(frame.left, frame.top +1, frame.right, frame.bottom);
                        }
                    }

                    if (roundCorners) {
                        pen.drawRoundRect(frame.left, frame.top, frame.right, frame.bottom,
                                          LABEL_RECT_CORNER, LABEL_RECT_CORNER);
                    } else {
                        pen.drawRect(frame.left, frame.top, frame.right, frame.bottom);
                    }

                    pen.pop();
                }
            }

            //now draw the text
            pen.setColor(mStyle.getLabelColor(isEnabled(), false));
            int x = frame.left + IDLE_BOX_DEFAULT_TITLE_OFFSET;
            // The first baseline sits one ascent below the original frame top; each further line
            // moves down by ascent plus descent.
            int y = framey + ascent;
            for (int i = 0, max = lines.length;  i < max;  i++) {
                CharacterSpan.Series.drawText(pen, x, y, lines[i]);
                y += labelFont.getAscent() + labelFont.getDescent();
            }
        }
    }

    /**
     * Get the location in user space where the label of the container should be
     * bottommost (ie should start at this location).  Useful to determine if
     * and where children containers should be placed.
     *
     * @param frame  The frame the container should use to render itself within.
     */
    int getIdleBoxTitleBottom(Rect frame)
    {
        // Must wrap the title exactly as drawIdleBox does (same font and wrap width) or children
        // placed from this result will overlap the title.
        int y = frame.top;
        Font labelFont = mStyle.getLabelFont(isEnabled());
        if (mTitle.length() != 0) {
            int wrapSize = frame.getWidth() - IDLE_BOX_DEFAULT_TITLE_OFFSET - 7;
            int lines = LineBreaker.countLines(mTitle, labelFont, wrapSize);
            y += lines * (labelFont.getAscent() + labelFont.getDescent());
        }

        return y;
    }

    public final void setTitle(String title)
    {
        setTitle((CharSequence) title);
    }

    /**
     * The title is first normalised with stringOrSpannedString; onSetTitle runs only when the
     * title actually changes. Equal Strings count as unchanged, but spanned titles are compared
     * only by identity.
     */
    public final void setTitle(CharSequence title)
    {
        CharSequence old = mTitle;
        title = title == null ? "" : title;
        // Optimize for string.
        title = StringUtils.stringOrSpannedString(title);
        if (old == title) {
            return;
        }
        if (old instanceof String && title instanceof String) {
            if (((String)old).equals((String)title)) {
                return;
            }
        }
        mTitle = title;
        onSetTitle(title.toString());
    }

    public final String getTitle() {
        return mTitle.toString();
    }

    public final CharSequence getTitleSequence() {
        return mTitle;
    }

    /**
     * A null toolTip clears the text but leaves mNeedsToolTip as it was, so a tool tip shown
     * afterwards falls back to the title.
     */
    public final void setToolTip(CharSequence toolTip) {
        mToolTip = StringUtils.stringOrSpannedString(toolTip);
        // Tool tips are only shown by showToolTip() once one has been set.
        if (null != toolTip) {
            mNeedsToolTip = true;
        }
    }

    public final CharSequence getToolTip() {
        if (null == mToolTip) {
            // If there is no explicit ToolTip then return the title
            return getTitleSequence();
        } else {
            return mToolTip;
        }
    }

    public final boolean hasToolTip() {
        return (null != mToolTip);
    }

    public void showToolTip() {
        if (mNeedsToolTip) {
            ToolTipWindow.showToolTip(getToolTip(),
                                      localToGlobalH(10),
                                      localToGlobalV(getHeight()),
                                      mMaxToolTipLines,
                                      getWindow());
        }
    }


    /**
     * Sets the maximum number of lines to be displayed in tool tips.
     * @param maxLines an int specifying the maximum number of lines to 
     * display.
     */
    public void setMaxToolTipLines(int maxLines) {
        mMaxToolTipLines = maxLines;
    }

    /**
     * Returns the maximum number of lines to be displayed in tool tips.
     */
    public final int getMaxToolTipLines(int maximumLines) {
        return mMaxToolTipLines;
    }


    /**
     * Starts the tool tip timer when the control takes focus.
     */
    public void takeFocus(boolean reverse)
    {
        super.takeFocus(reverse);
        resetToolTipTimer();
    }


    /**
     * Stops the tool tip timer when the control loses focus.
     */
    public void loseFocus()
    {
        stopToolTipTimer();
        super.loseFocus();
    }


    void resetToolTipTimer()
    {
        if (mToolTipHandler == null) {
            mToolTipHandler = new ToolTipHandler(this);
        }
        mToolTipHandler.resetTimer();
    }


    /**
     * The handler is dropped after stopping, so resetToolTipTimer creates a new one the next time
     * focus is taken.
     */
    void stopToolTipTimer()
    {
        if (mToolTipHandler != null) {
            mToolTipHandler.stopTimer();
            mToolTipHandler = null;
        }
    }

    public int getBaseline()
    {
        return getHeight();
    }

    protected void onSetTitle(String title)
    {
    }


    /**
     * Sets the hasBorder for the control which determines whether there
     * is a border to be drawn around this control.
     */
    public final void setHasBorder(boolean hasBorder)
    {
        if (hasBorder != mHasBorder) {
            mHasBorder = hasBorder;
            onSetHasBorder(mHasBorder);
        }
    }


    public final boolean getHasBorder()
    {
        return mHasBorder;
    }


    protected void onSetHasBorder(boolean hasBorder)
    {
        invalidate();
    }


    /**
     * Borders are on by default for every constructor.
     */
    private final void initCommon()
    {
        mHasBorder = true;
    }

    int mValue;

    private boolean mHasBorder;
    private CharSequence mTitle;
    private CharSequence mToolTip;
    boolean mNeedsToolTip;
    ToolTipHandler mToolTipHandler;
    int mMaxToolTipLines;

    int mEventType;
    int mEventWhat;
    int mEventData;
    Object mEventArg;
    Listener mEventListener; // used both for event methods and for listener/type/arg events
    private String mEventMethod; // optional
    boolean mEventSet;


    private static final int LABEL_RECT_CORNER = 3;
};
