package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.app.Timer;
import danger.font.FontManager;
import danger.internal.BitmapIDs;
import danger.system.Bitmaps;
import danger.util.StringUtils;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

import java.util.Vector;

/**
 *    A DialogWindow specialized for showing simple messages.  Usually this
 *    is used to display simple messages and provide yes/no or yes/cancel
 *    options.
 *
 *    <p>The AlertWindow contains an optional bitmap, positioned to the left
 *    of the message text.  The AlertWindow automatically computes its size
 *    based on the text size that it must display.  The typical usage is to
 *    instantiate the AlertWindow to display some text and to provide some
 *    callback when the user clicks the dialog buttons.
 *
 *    <p>The size of the bitmap is limited to some small size that depends on
 *    the screen size.  The getMaxBitmapWidth() and getMaxBitmapHeight()
 *    methods return the limits.
 *
 * @see Window
 * @see DialogWindow
 *
 * @hide
 */
public class AlertWindow extends DialogWindow {
    /**
     * Picks the maximum bitmap size for the screen type we're running on.
     * Dimension type 1 gets the smaller size.
     */
    static void init()
    {
        if (Screen.getDimensionType() == 1)
            sMaxBitmapSize = MAX_BITMAP_SIZE;
        else
            sMaxBitmapSize =  QVGA_MAX_BITMAP_SIZE;
    }

    /**
     * Creates a new AlertWindow.  The title and message strings are both
     * empty.  Use setTitle() and setMessage() to give the AlertWindow
     * some text.
     *
     * @see #setTitle
     * @see #setMessage
     */
    public AlertWindow()
    {
        this("");
    }

    /**
     * Creates a new AlertWindow with the given message and an empty title.
     *
     * @param message the message to display in the dialog
     */
    public AlertWindow(String message)
    {
        this("", message);
    }

    /**
     * Creates a new AlertWindow with the given message and an empty title.
     *
     * @param message the message to display in the dialog
     */
    public AlertWindow(CharSequence message)
    {
        this("", message);
    }

    /**
     * Creates a new AlertWindow with the given title and message.
     *
     * @param title   the title of the dialog
     * @param message the message to display in the dialog
     */
    public AlertWindow(String title, String message)
    {
        this(title, message, false);
    }

    /**
     * Creates a new AlertWindow with the given title and message.
     *
     * @param title   the title of the dialog
     * @param message the message to display in the dialog
     */
    public AlertWindow(String title, CharSequence message)
    {
        this(title, message, false);
    }

    /**
     * Creates a new AlertWindow with the given message and modality
     * and an empty title.
     *
     * @param message the message to display in the dialog
     * @param modal   true for a modal AlertWindow
     */
    public AlertWindow(String message, boolean modal)
    {
        this("", message, modal);
    }

    /**
     * Creates a new AlertWindow with the given message and modality
     * and an empty title.
     *
     * @param message the message to display in the dialog
     * @param modal   true for a modal AlertWindow
     */
    public AlertWindow(CharSequence message, boolean modal)
    {
        this("", message, modal);
    }

    /**
     * Creates a new AlertWindow with the given title, message and modality.
     *
     * @param title   the title of the dialog
     * @param message the message to display in the dialog
     * @param modal   true for a modal AlertWindow
     */
    public AlertWindow(String title, String message, boolean modal)
    {
        this(title, message, modal, 0);
    }

    /**
     * Creates a new AlertWindow with the given title, message and modality.
     *
     * @param title   the title of the dialog
     * @param message the message to display in the dialog
     * @param modal   true for a modal AlertWindow
     */
    public AlertWindow(String title, CharSequence message, boolean modal)
    {
        this(title, message, modal, 0);
    }

    /**
     * Creates a new AlertWindow with the given title, message, modality
     * and window style flags.
     *
     * @param title   the title of the dialog
     * @param message the message to display in the dialog
     * @param modal   true for a modal AlertWindow
     * @param flags   the window style flags
     *
     * @see Window#WINDOW_STYLE_SAVE_BELOW
     */
    public AlertWindow(String title, String message, boolean modal, int flags)
    {
        this(title, (CharSequence) message, modal, flags);
    }

    /**
     * Creates a new AlertWindow with the given title, message, modality
     * and window style flags.
     *
     * @param title   the title of the dialog
     * @param message the message to display in the dialog
     * @param modal   true for a modal AlertWindow
     * @param flags   the window style flags
     *
     * @see Window#WINDOW_STYLE_SAVE_BELOW
     */
    public AlertWindow(String title, CharSequence message, boolean modal, int flags)
    {
        super(title, flags, modal);
        setMessage(message);
        // need default frame button for ok
        setDefaultFrameButton(0);

        setBitmap(Bitmaps.get(BitmapIDs.ID_ICON_NOTICE));
        m_setBitmapCalled = false;
    }

    public void onSystemFontChangedInternal(int size)
    {
        synchronized (this) {
            if ((mNeedLayout || mNeedToAddBottomFrameButtons) && !isVisible()) {
                // If the window is visible this happens later in paint().
                // We're not visible yet, and our width/height matter if
                // super.onSystemFontChangedInternal() calls positionDialog(),
                // so lay out now to have the dialog positioned properly.
                layout();
            }
        }

        super.onSystemFontChangedInternal(size);

        if (mFont == null) {
            useMaxMessageFontSize();
            mNeedLayout = true;
            invalidate();
        } else if (mUsingDefaultFont) {
            mFont = mFont.findVariant(FontManager.getCurrentFontSize());
            useMaxMessageFontSize();
            mNeedLayout = true;
            invalidate();
        }
    }

    /**
     * Changes the bitmap displayed by the AlertWindow.
     *
     * @param bitmap  the new bitmap
     *
     * @see #getMaxBitmapWidth()
     * @see #getMaxBitmapHeight()
     */
    public void setBitmap(Bitmap bitmap)
    {
        if (bitmap == null ||
            bitmap.getWidth() <= getMaxBitmapWidth() && bitmap.getHeight() <= getMaxBitmapHeight())
            mBitmap = bitmap;
        else
            mBitmap = bitmap.scaleTo(getMaxBitmapWidth(), getMaxBitmapHeight());
        m_setBitmapCalled = true;
        // layout must be redone
        mNeedLayout = true;
        invalidate();
    }

    /**
     * Returns the bitmap at the upper-left corner of the AlertWindow.
     *
     * @return any bitmap shown by the AlertWindow or null if no bitmap has
     *         been set
     */
    public Bitmap getBitmap()
    {
        return mBitmap;
    }

    /**
     * Changes the message text in the AlertWindow.
     *
     * @param message  the new message
     *
     * @see #setMessageFormatText(String, String, String)
     */
    public void setMessage(String message)
    {
        setMessage((CharSequence) message);
    }

    /**
     * Changes the message text in the AlertWindow.
     *
     * @param message  the new message
     */
    public final void setMessage(CharSequence message)
    {
        mMessage = danger.util.StringUtils.stringOrSpannedString(message);
        mNeedLayout = true;
        invalidate();
    }

    public CharSequence getSleepScreenMessageCharSequence()
    {
        CharSequence msg = super.getSleepScreenMessageCharSequence();
        if (msg == null) {
            msg = mMessage;
        }
        return msg;
    }

    /**
     * Returns the message displayed in the AlertWindow.
     *
     * @see #getMessageSequence
     */
    public String getMessage()
    {
        return mMessage == null ? null : mMessage.toString();
    }

    /**
     * Returns the message displayed in the AlertWindow as a CharSequence.
     *
     * @return the message
     *
     * @see #getMessage
     */
    public CharSequence getMessageSequence()
    {
        return mMessage;
    }

    /**
     * Changes the font used by the AlertWindow for displaying the
     * message.
     *
     * @param font  the new Font to use
     *
     * @see Font
     * @see #getMessageFont()
     */
    public void setMessageFont(Font font)
    {
        mFont = font;
        // see if it's a system font; in that case if the system font size changes
        // we want to change our font as well
        mUsingDefaultFont = Font.isSystemFontVariant(mFont);
        useMaxMessageFontSize();
        mNeedLayout = true;
        invalidate();
    }

    /**
     * Changes the maximum size of the message font.
     *
     * @param size   the maximum font size, in points
     *
     * @see #setMessageFont(Font)
     * @see #getMessageFont
     */
    public void setMaxMessageFontSize(int size)
    {
        mMaxMessageFontSize = size;
        if (useMaxMessageFontSize()) {
            mNeedLayout = true;
            invalidate();
        }
    }

    private boolean useMaxMessageFontSize()
    {
        if (mMaxMessageFontSize > 0 && getMessageFont().getSize() > mMaxMessageFontSize) {
            mFont = getMessageFont().findVariant(mMaxMessageFontSize);
            return true;
        }
        return false;
    }

    /**
     * Returns the font used by the AlertWindow for displaying the
     * message.
     *
     * @return the current Font
     *
     * @see Font
     * @see #setMessageFont(Font)
     */
    public Font getMessageFont()
    {
        if (mFont != null)
            return mFont;
        else
            return Font.findSystemFont();
    }

    /**
     * Reports the ImageView used by the AlertWindow to display its icon.
     * You can use this to change some of the ImageView's attributes, but
     * you shouldn't add child views to the ImageView.
     *
     * @return the internal ImageView used to display the bitmap
     *
     * @see View
     * @see #addChildBelowMessageArea
     */
    public final ImageView getImageView()
    {
        return mImageView;
    }

    /**
     * Returns a textbox used by the AlertWindow to display its message.
     * You can use this to change some of the TextBox's attributes, but
     * you shouldn't add child views to the TextBox.
     *
     * @return the internal TextBox used to display the message
     *
     * @see TextBox
     */
    public final StaticTextBox getMessageView()
    {
        return mMessageView;
    }

    /**
     * Returns a ScrollView that's used to display the text message,
     * if the message is too long to fit on screen.  You can use this
     * to change some of the ScrollView's attributes, but you shouldn't
     * add child views to the ScrollView.
     *
     * @return the internal ScrollView used to display the message, or
     *         null if the message is short enough to fit entirely on screen
     *
     * @see ScrollView
     */
    public final ScrollView getScrollView()
    {
        return mScrollView;
    }

    public void setWindowStyle(int flags)
    {
        super.setWindowStyle(flags);
        if (isSystemDialog() && !m_setBitmapCalled) {
            setBitmap(Bitmaps.get(BitmapIDs.ID_ICON_CAUTION));
        }
    }

    /**
     * Sets whether or not the AlertWindow should always display exactly zero
     * buttons.  Normally, when no first frame button has been added and
     * the window is not auto-dismissing, the AlertWindow adds a default
     * button along the bottom.  This method allows you to suppress it.
     *
     * @param forceNoButtons  true to cause the AlertWindow not to
     *                        automatically show a default button, false for
     *                        AlertWindow to use default behavior
     *
     */
    public void setForceNoButtons(boolean forceNoButtons)
    {
        m_forceNoButtons = forceNoButtons;
    }

    /**
     * Reports whether or not the AlertWindow will automatically provide a
     * default button when it is constructed without any other buttons.
     *
     * @return true if the AlertWindow never shows a default button, false
     *         if the AlertWindow will automatically create one under the
     *         default conditions
     *
     * @see #setForceNoButtons
     * @see #setAutoDismiss
     */
    public final boolean getForceNoButtons()
    {
        return m_forceNoButtons;
    }

    /**
     * Makes the AlertWindow dismiss itself automatically, either after
     * a delay once it is shown, or when the user presses a button while
     * no frame buttons are visible.
     *
     * @param autoDismissMS  the number of milliseconds to wait after showing
     *                       before automatically dismissing the window, or 0
     *                       for no timed dismissal
     * @param eventWhat  the event type to send to the window after
     *                   autodismiss has occurred, or 0 to send no event
     * @param eventWhatDetail a detail to use when constructing
     *                   the event to send to the window
     * @param eventUserData the userdata member to use when constructing
     *                   the event to send to the window
     * @param eventRecipient the recipient member to use when constructing
     *                   the event to send to the window
     *
     * @see Event
     * @see DialogWindow
     */
    public void setAutoDismiss(int autoDismissMS, int eventWhat,
                               int eventWhatDetail, Object eventUserData,
                               Listener eventRecipient)
    {
        Event autoDismissEvent = null;
        if (eventWhat != 0) {
            autoDismissEvent = new Event(eventRecipient, eventWhat, 0,
                                         eventWhatDetail, eventUserData);
        }
        setAutoDismiss(autoDismissMS, autoDismissEvent);
    }

    /**
     * Makes the AlertWindow dismiss itself automatically, either after
     * a delay once it is shown, or when the user presses a button while
     * no frame buttons are visible.
     *
     * @param autoDismissMS  the number of milliseconds to wait after showing
     *                       before automatically dismissing the window, or 0
     *                       for no timed dismissal
     * @param autoDismissEvent  the event to send to the window after
     *                          autodismiss has occurred, or null to send
     *                          no event
     *
     * @see Event
     * @see DialogWindow
     */
    public void setAutoDismiss(int autoDismissMS, Event autoDismissEvent)
    {
        m_autoDismiss = true;
        m_autoDismissMS = autoDismissMS;
        m_autoDismissEvent = autoDismissEvent;
    }

    /**
     * Reports whether or not the AlertWindow dismisses itself automatically.
     *
     * @return true if the AlertWindow automatically dismisses, false
     *         otherwise
     *
     * @see #setAutoDismiss
     */
    public final boolean getAutoDismiss()
    {
        return m_autoDismiss;
    }

    /**
     * Reports the number of milliseconds that the AlertWindow will wait
     * after being shown before dismissing itself.
     *
     * @return the delay, in milliseconds, before the AlertWindow
     *         automatically dismisses, or 0 for no timed dismissal
     */
    public final int getAutoDismissMS()
    {
        return m_autoDismissMS;
    }

    /**
     * Reports the Event to send the Window immediately after
     * AutoDismiss occurs.
     *
     * @return the event, or null if no Event is sent
     */
    public final Event getAutoDismissEvent()
    {
        return m_autoDismissEvent;
    }

    protected int getMaxMessageHeight()
    {
        // Use the real screen height, not Window.getHeight()
        // which may be our previous height
        int availHeight = getTitleBarHeight() * 2 + 5;
        int realWindowHeight = Screen.getHeight();
        int maxMessageHeight = realWindowHeight - availHeight;

        if (mLayoutButtonsVertically) {
            int numButtons = 0;
            for (int i = 0; i < 3; ++i)
                if (mButtons[i] != null)
                    ++numButtons;
            maxMessageHeight += getTitleBarHeight() - 13 * numButtons;
        }

        // Subtract the maximum height of any columns at the bottom
        if (mMoreChildren != null) {
            int maxY = 0;
            int count = mMoreChildren.size();
            for (int i = 0; i < count; ++i) {
                BottomChild c = (BottomChild) mMoreChildren.elementAt(i);
                int y = c.getVOffset() + c.getView().getHeight();
                if (y > maxY) maxY = y;
            }
            maxMessageHeight -= maxY;
        }

        return maxMessageHeight;
    }

    protected void layoutBitmap(Rect rect)
    {
        mImageViewWidth = 0;
        mImageViewHeight = 0;
        if (mBitmap != null) {
            // the image should be top left + inset
            mImageView = new ImageView(mBitmap);
            mImageView.setPosition(rect.left, rect.top + TOP_ICON_MARGIN);
            mImageView.show();
            addChild(mImageView);
            mImageViewWidth = mImageView.getWidth();
            mImageViewHeight = mImageView.getHeight();
        }
    }

    protected int layoutMessage(int x, int boxWidth, int top, int boxBottom)
    {
        int messageHeight = 0;
        if (mMessage != null && mMessage.length() != 0) {
            int maxMessageHeight = getMaxMessageHeight();

            mMessageView = new StaticTextBox("");
            mMessageView.setAcceptFocus(false);
            mMessageView.setHasBorder(false);
            mMessageView.setPosition(x, top);
            mMessageView.setWidth(boxWidth);
            mMessageView.setTransparent(true);
            mMessageView.setFont(getMessageFont());
            mMessageView.setAutoResize(true);

            // view that we're going to add to the window
            View messageOrScrollView;

            mMessageView.setText(mMessage);
            // If the message is too big, do the scrolling thing
            if (mMessageView.getHeight() > maxMessageHeight) {
                mScrollView = new ScrollView();
                mScrollView.setPosition(x, top);
                mScrollView.setActualSize(boxWidth, maxMessageHeight);
                mScrollView.setTransparent(true);
                mMessageView.setWidth(mScrollView.getContentWidth() - 2);
                mMessageView.setPosition(0, 0);
                mScrollView.addChild(mMessageView);
                mScrollView.show();
                messageOrScrollView = mScrollView;
            } else
                messageOrScrollView = mMessageView;

            mMessageView.setAutoResize(false);
            addChild(messageOrScrollView);

            messageHeight = messageOrScrollView.getHeight();
            mMessageView.show();

            if (messageOrScrollView == mScrollView)
                setFocusedChild(mScrollView);

            // message is centered vertically
            if (top + messageHeight < boxBottom) {
                messageOrScrollView.setPosition(x, top + ((boxBottom - top - messageHeight) / 2));
                messageHeight = boxBottom - top;
            }
        }
        return messageHeight;
    }

    private int layoutMoreChildren(int x, int top)
    {
        if (mMoreChildren == null) return 0;
        int maxY = 0;
        int count = mMoreChildren.size();
        // Place this directly under the message
        for (int i = 0; i < count; ++i) {
            BottomChild c = (BottomChild) mMoreChildren.elementAt(i);
            View v = c.getView();
            int y = c.getVOffset();
            v.setLeft(x + c.getHOffset());
            v.setTop(top + y);
            v.show();
            addChild(v);

            y += v.getHeight();
            if (y > maxY) maxY = y;
        }
        mMoreChildrenAdded = true;
        return maxY;
    }

    class BottomChild {
        public BottomChild(View v, int hoffset, int voffset)
        {
            mView = v; mHOffset = hoffset; mVOffset = voffset;
        }
        public View getView() {
            return mView;
        }
        public int getHOffset() {
            return mHOffset;
        }
        public int getVOffset() {
            return mVOffset;
        }
        View mView;
        int  mHOffset;
        int  mVOffset;
    }

    public void addChildBelowMessageArea(View child,
                                         int horizontalMargin, int verticalMargin)
    {
        BottomChild c = new BottomChild(child, horizontalMargin, verticalMargin);
        if (mMoreChildren == null)
            mMoreChildren = new Vector();
        mMoreChildren.addElement(c);
        mNeedLayout = true;
        invalidate();
    }

    protected void removeContentChildren() {
        if (mImageView != null) {
            removeChild(mImageView);
            mImageView = null;
        }
        if (mScrollView != null) {
            mScrollView.removeChild(mMessageView);
            removeChild(mScrollView);
            mMessageView = null;
            mScrollView = null;
        } else if (mMessageView != null) {
            removeChild(mMessageView);
            mMessageView = null;
        }
        if (mMoreChildren != null && mMoreChildrenAdded) {
            for (int i = 0, count = mMoreChildren.size(); i < count; ++i)
                removeChild(((BottomChild) mMoreChildren.elementAt(i)).getView());
            mMoreChildrenAdded = false;
        }
    }

    /**
     * Narrows the dialog if it is too wide relative to its height.
     */
    synchronized boolean adjustAspectRatio()
    {
        boolean result = false;
        if (!mAdjustingAspectRatio &&
            getWidth() * 100 > getHeight() * MAX_ASPECT_RATIO) {
            mAdjustingAspectRatio = true;
            setWidth(getHeight() * MAX_ASPECT_RATIO / 100);
            layout();
            reflowFrameButtons();
            positionDialog();
            mAdjustingAspectRatio = false;
            result = true;
        }
        return result;
    }

    public void paint(Pen p)
    {
        synchronized (this) {
            if (mNeedLayout || mNeedToAddBottomFrameButtons) {
                layout();
                reflowFrameButtons();
                positionDialog();
            }
        }
        super.paint(p);
    }

    protected boolean layout()
    {
        removeContentChildren();

        Rect contentRect = getContentRect();
        int top = contentRect.top + TOP_ICON_MARGIN;
        int contentWidth = contentRect.right - contentRect.left;
        layoutBitmap(contentRect);

        int x = contentRect.left + mImageViewWidth + GAP3;
        int w = contentWidth - (mImageViewWidth + GAP3);
        top += layoutMessage(x, w, top, top + mImageViewHeight);

        top += layoutMoreChildren(contentRect.left, top);

        // if there is no first frame button, add in a default one
        if (!m_autoDismiss && !m_forceNoButtons && mNeedToAddBottomFrameButtons && mButtons[0] == null)
            addFrameButton(0, (String) null, 4, 0, 0, null, '\u0002');

        mNeedLayout = false;
        return true;
    }

    public boolean receiveEvent(Event e)
    {
        // If we have autodismiss then we just disappear when the user clicks
        // anywhere (otherwise the user might click two buttons, or the same
        // button twice).
        boolean wantDismiss = false;
        switch (e.type) {
        case EventType.EVENT_TIMER:
            wantDismiss = true;
            break;
        case EventType.EVENT_WIDGET_UP:
        case EventType.EVENT_KEY_UP:
            if (m_autoDismiss && !hasVisibleFrameButtons())
                wantDismiss = true;
            break;
        }

        if (wantDismiss) {
            synchronized (this) {
                if (isVisible()) {
                    hide();
                    if (m_autoDismissEvent != null) {
                        sendEventToWindow(new Event(m_autoDismissEvent));
                    }
                }
            }
            return true;
        }

        return super.receiveEvent(e);
    }

    protected void onHide()
    {
        if (m_autoDismissTimer != null) {
            m_autoDismissTimer.stop();
            m_autoDismissTimer = null;
        }
    }

    protected void showInternal()
    {
        synchronized (this) {
            if (mNeedLayout || mNeedToAddBottomFrameButtons) layout();
        }
        super.showInternal();
        if (m_autoDismiss && m_autoDismissMS > 0) {
            m_autoDismissTimer = new danger.app.Timer(m_autoDismissMS, false, this);
            m_autoDismissTimer.start();
        }
    }

    public Bitmap getSleepScreenImage()
    {
        return getBitmap();
    }

    /**
     * Formats the current message with the given argument and sets the
     * result as the window's message.
     *
     * @param format  the first argument for the message format
     *
     * @see StringFormat
     */
    public void setMessageFormatText(String format)
    {
        setMessageFormatText(format, null, null);
    }

    /**
     * Formats the current message with the given arguments and sets the
     * result as the window's message.
     *
     * @param format  the first argument for the message format
     * @param arg1  the second argument for the message format
     *
     * @see StringFormat
     */
    public void setMessageFormatText(String format, String arg1)
    {
        setMessageFormatText(format, arg1, null);
    }

    /**
     * Formats the current message with the given arguments and sets the
     * result as the window's message.
     *
     * @param format  the first argument for the message format
     * @param arg1  the second argument for the message format
     * @param arg2  the third argument for the message format
     *
     * @see StringFormat
     */
    public void setMessageFormatText(String format, String arg1, String arg2)
    {
        String[] formatArgs = { format, arg1, arg2 };
        setMessageFormatText(formatArgs);
    }

    /**
     * Formats the current message with a list of string arguments and
     * sets the result as the window's message.
     *
     * @param parts  an array of strings containing the arguments
     *
     * @see StringFormat
     */
    public void setMessageFormatText(String[] parts)
    {
        setMessageFormatText((CharSequence[]) parts);
    }

    /**
     * Formats the current message with a list of CharSequence arguments
     * and sets the result as the window's message.
     *
     * @param parts  the arguments for the message format
     *
     * @see StringFormat
     */
    public void setMessageFormatText(CharSequence[] parts)
    {
        CharSequence f;
        f = StringFormat.withFormat(mMessage, parts);
        setMessage(f);
    }

    /**
     * Formats the current message with a date and sets the result as the
     * window's message.
     *
     * @param date  a <code>danger.internal.Date</code> object
     */
    public void setMessageFormatDate(danger.internal.Date date)
    {
        CharSequence f;
        f = DateFormat.withFormat(mMessage, date);
        setMessage(f);
    }

    /**
     * Reports the maximum size of the keyed bitmap that will be displayed by an
     * AlertWindow.  Larger bitmaps are scaled down to this size.
     *
     * @return the maximum size of the keyed bitmap that will be displayed.
     */

    static public final int getMaxBitmapWidth()
    {
        return sMaxBitmapSize;
    }

    /**
     * Reports the maximum size of the keyed bitmap that will be displayed by an
     * AlertWindow.  Larger bitmaps are scaled down to this size.
     *
     * @return the maximum size of the keyed bitmap that will be displayed.
     */
    static public final int getMaxBitmapHeight()
    {
        return sMaxBitmapSize;
    }

    /**
     * The maximum available size of the keyed bitmap, in pixels, that can be
     * displayed by an AlertWindow.
     * @see #getMaxBitmapWidth()
     * @see #getMaxBitmapHeight()
     */
    static public final int MAX_BITMAP_SIZE = 64;

    /** The actual available size of the keyed bitmap depends on the screen type. */
    static private int sMaxBitmapSize;

    /** The actual available size of the keyed bitmap depends on the screen type. */
    static private final int QVGA_MAX_BITMAP_SIZE = 85;

    /** gap between bitmap and top edge */
    static final int TOP_ICON_MARGIN = 3;

    /** horizontal gap between image and text */
    static final int IMAGE_TEXT_GAP = 3;

    /** the standard 3 pixels */
    static final int GAP3 = 3;

    // state that we need to handle changes in the system
    // font size.
    private boolean mAdjustingAspectRatio = false;
    private Font mFont;
    private int mMaxMessageFontSize; // 0 means no max, otherwise the maximum point size
    private boolean mUsingDefaultFont = true;
    private Bitmap mBitmap;
    private boolean m_setBitmapCalled = false;

    // how much room is our bitmap really taking up?
    int mImageViewWidth;
    int mImageViewHeight;
    boolean mNeedLayout;

    // support simple dialogs without buttons
    boolean m_forceNoButtons = false;

    // autodismiss info
    protected Event m_autoDismissEvent = null;
    boolean m_autoDismiss = false;
    int m_autoDismissMS = 0;
    protected Timer m_autoDismissTimer;

    // references to our sub views
    private ImageView mImageView;
    private StaticTextBox mMessageView;
    private ScrollView mScrollView;
    private CharSequence mMessage;
    private Vector mMoreChildren;
    private boolean mMoreChildrenAdded;

    private static final int MAX_ASPECT_RATIO = 395;

    private static final int BUTTON_HEIGHT = 10;
}
