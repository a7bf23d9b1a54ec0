package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.text.span.Spannable;
import danger.text.span.Spanned;
import danger.util.StringUtils;
import danger.util.TextBuffer;

/**
 *  A TextField is a text widget that only has a single line.
 *
 *  <p>Its text never wraps, and newlines in the text are
 *  displayed as a substitute character.  Hitting the return
 *  key sends an activate event to the activate listener.
 *
 *  @see EditText
 */

public class TextField extends EditText {

    /**
     *  Constructs an empty TextField.
     */
    public TextField() {
        this(null, false, false);
    }

    /**
     *  Constructs an empty TextField.
     */
    public TextField(boolean editable, boolean underlined) {
        this(null, editable, underlined);
    }

    /**
     *  Constructs a TextField that contains the provided
     *  string.
     */
    public TextField(String stuff) {
        this(stuff, false, false);
    }

    /**
     *  Constructs a TextField that contains the provided
     *  string.
     */
    public TextField(String stuff, boolean editable, boolean underlined) {
        this(stuff, editable, underlined, new TextBuffer());
    }

    /**
     *  Constructs a TextField that contains the provided
     *  string and has the provided buffer.
     */
    public TextField(String stuff, boolean editable, boolean underlined, TextBuffer buffer) {
        super(stuff, editable, underlined, buffer);

        // Newlines are shown and not wrapped, and the single-line height is fixed here and in
        // setSize.
        setPartialFocusOK(false);
        setAdvanceFocusOnReturnKey(true);
        setFinalLineSpacing(0);
    }

    /**
     *  Sets the Width of the TextField.
     *  The height is always that of a single line.
     */
    public void setSize(int width, int height) {
        // The height argument is ignored; the field is always one line high.
        super.setSize(width, getHeightForLines(1));
    }

    /**
     *  Lets an upward move pass to another focusable widget in the
     *  window; sends the activate event on the action key.
     */
    public boolean eventWidgetUp(int eventType, Event event) {
        switch (eventType) {
        // Without modifiers 1 or 2, a move up is returned unhandled when another widget in the
        // window can take focus.
        case -10:
        case -1:
            if (!event.modifierIsActive(2) &&
                    !event.modifierIsActive(1)) {
                Container container = getParentContainer();

                if (container != null) {
                    if (container.getFocusableChildInWindow(false) != null) {
                        /*
                         * Another focusable widget takes the focus.
                         */
                        return false;
                    }
                }
            }
            break;

        case -2:
            sendActivateEvent();
            break;
        }

        return super.eventWidgetUp(eventType, event);
    }

    /**
     *  Lets a downward move pass to another focusable widget in the
     *  window.
     */
    public boolean eventWidgetDown(int eventType, Event event) {
        switch (eventType) {
        case -10:
        case -1:
            if (!event.modifierIsActive(2) &&
                    !event.modifierIsActive(1)) {
                Container container = getParentContainer();

                if (container != null) {
                    if (container.getFocusableChildInWindow(true) != null) {
                        /*
                         * Another focusable widget takes the focus.
                         */
                        return false;
                    }
                }
            }
            break;
        }

        return super.eventWidgetDown(eventType, event);
    }

    /**
     *  An activate key inserts a newline symbol when modifier 2 is
     *  held, and sends the activate event otherwise.
     */
    public boolean eventKeyDown(char c, Event event) {
        // While an input method is active the activate key goes to normal handling.
        if (StringUtils.isActivateChar(c) && !isInputMethodActive()) {
            if (event.modifierIsActive(2)) {
                // Modifier 2 inserts a visible newline symbol instead of a real newline.
                insert('\u240A');
            } else {
                sendActivateEvent();
            }
            return true;
        }

        return super.eventKeyDown(c, event);
    }

    /**
     *  Consumes the release of an activate key held with modifier 2.
     */
    public boolean eventKeyUp(char c, Event event) {
        // Matches eventKeyDown, so the release of an inserted symbol key is also consumed.
        if (StringUtils.isActivateChar(c) && !isInputMethodActive()) {
            if (event.modifierIsActive(2)) {
                return true;
            }
        }

        return super.eventKeyUp(c, event);
    }

    // single-line text widget: no paging
    public boolean pageUp() {
        return false;
    }

    // single-line text widget: no paging
    public boolean pageDown() {
        return false;
    }

    /**
     *  Text in a TextField is never wrapped.
     */
    protected int chooseWrapWidth(int wrapWidth) {
        // never wrap
        return (1 << 30) - 1;
    }

    /**
     *  Auto-resizing is always turned off for textfields.
     */
    public void setAutoResize(boolean onOff) {
        super.setAutoResize(false);
    }

    /**
     *  Set the default Font of the TextField.
     */
    public void setFont (Font font) {
        super.setFont(font);
        // Height 0 lets setSize recompute one line's height for the new font.
        setHeight(0);
    }

    /**
     *  Set a Listener to receive events of the given type
     *  when the return key is hit in a text field.
     */
    public void setActivateListener(Listener listener, int eventType) {
        mActivateListener = listener;
        mActivateEventType = eventType;
    }

    private Listener mActivateListener;
    private int mActivateEventType;

    private void sendActivateEvent() {
        // With no listener, activation does nothing.
        if (mActivateListener == null) {
            return;
        }

        sendEventToWindow(new Event(mActivateListener,
                                    mActivateEventType, 0, 0, this));
    }

    private NewlineMangler mDisplayText = null;

    // Display copy of the text; its spans are kept on the original display text.
    private class NewlineMangler extends TextBuffer {
        public void setSpan(Object span, int start, int end, int flags) {
            ((Spannable) TextField.super.getDisplayText()).setSpan(span, start, end, flags);
        }

        public void removeSpan(Object span) {
            ((Spannable) TextField.super.getDisplayText()).removeSpan(span);
        }

        public int getSpanStart(Object span) {
            return ((Spanned) TextField.super.getDisplayText()).getSpanStart(span);
        }

        public int getSpanEnd(Object span) {
            return ((Spanned) TextField.super.getDisplayText()).getSpanEnd(span);
        }

        public int getSpanFlags(Object span) {
            return ((Spanned) TextField.super.getDisplayText()).getSpanFlags(span);
        }

        public int nextSpanTransition(int start, int limit, Class kind) {
            return ((Spanned) TextField.super.getDisplayText()).nextSpanTransition(start, limit, kind);
        }

        public Object[] getSpansOverlapping(int start, int end, Class kind) {
            return ((Spanned) TextField.super.getDisplayText()).getSpansOverlapping(start, end, kind);
        }
                    
        public Object[] getAllSpans(Class kind) {
            return ((Spanned) TextField.super.getDisplayText()).getAllSpans(kind);
        }
    }

    protected void onTextChanged(int start, int removed, int added) {
        //
        // Look for newlines.  If we find one, create a new mangled version of the TextBuffer in mDisplayText.
        //
        if (mDisplayText == null) {
            boolean hasNewline = false;

            for (int i = start; i < start+added; i++) {
                char ch2 = charAt(i);

                if (ch2 == '\r' || ch2 == '\n') {
                    hasNewline = true;
                    break;
                }
            }

            if (hasNewline) {
                mDisplayText = new NewlineMangler();
                // The copy starts from the whole text; only the new range is scanned because
                // earlier text had no newlines.
                mDisplayText.insert(this.toString());

                for (int i = start; i < start+added; i++) {
                    char ch2 = charAt(i);

                    if (ch2 == '\r' || ch2 == '\n') {
                        mDisplayText.setChar(i, '\uF001');
                    }
                }
            }
        } else {
            // Keeps the copy in step with the text: removed characters go and added ones are
            // copied in with newlines replaced.
            mDisplayText.setPoint(start+removed);
            if (removed > 0) {
                mDisplayText.delete(removed);
            }
            if (added > 0) {
                mDisplayText.insert(StringUtils.substring(this, start, start+added));

                for (int i = start; i < start+added; i++) {
                    char ch2 = charAt(i);

                    if (ch2 == '\r' || ch2 == '\n') {
                        mDisplayText.setChar(i, '\uF001');
                    }
                }
            }
        }

        // The copy is brought up to date before the parent hears of the change, so it reads the
        // current display text.
        super.onTextChanged(start, removed, added);
    }

    protected CharSequence getDisplayText () {
        if (mDisplayText != null) {
            return mDisplayText;
        }

        return super.getDisplayText();
    }
}
