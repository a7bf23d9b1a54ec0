/*
 * Extends a scrolling text box so that the clickable spans in its text can be stepped through with
 * the navigation keys and then clicked. One ClickSpan, mClickSpan, marks the selected link.
 * Selecting a link points it at the chosen ClickableSpan and sets it over that span's range.
 * Losing focus, turning link navigation off or jumping to an anchor removes it. Key handlers call
 * the selectNextLink and selectPreviousLink variants, which limit the search to a vertical band
 * (the whole visible area, the lines below or above, or one line) and pick the nearest span after
 * or before the marker. When the superclass cannot page, an event is posted and receiveEvent makes
 * the selection later; clicks, context menus and getClickSpan all act only when clickSpanVisible
 * confirms the marker is attached and on screen.
 */
package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.text.span.AnchorSpan;
import danger.text.span.Anchored;
import danger.text.span.ClickSpan;
import danger.text.span.ClickableSpan;
import danger.text.span.Spannable;
import danger.text.span.Spanned;
import danger.util.StringUtils;

/**
 * The LinkTextBox class and subclasses are special subclasses of
 * ScrollingTextBox that support marked text clicks on hyperlinks
 * (or other clickable spans).
 *
 * @see ClickSpan
 */
public class LinkTextBox extends ScrollingTextBox implements Anchored {
/*........................................................................*/

    // constructor
    public LinkTextBox() {
        this(null);
    }

/*........................................................................*/

    public LinkTextBox(String name) {
        super(name);
    }

/*........................................................................*/

    LinkTextBox(String name,
                CharSequence contents,
                Font defaultFont,
                int tabSize,
                int immediateLayoutLimit) {
        // Package-private constructor that passes contents, font, tab size and immediate layout
        // limit straight to ScrollingTextBox.
        super(name,
                contents,
                defaultFont,
                tabSize,
                immediateLayoutLimit);
    }

/*........................................................................*/

    public void takeFocus(boolean fromInside) {
        // Superclass focus handling runs first. A true fromInside then selects the next link after
        // the marker, which is the first visible link when none is marked. Otherwise it selects
        // the previous link before the marker, which is the last visible one.
        super.takeFocus(fromInside);
        if (mLinksFocusable) {
            if (fromInside) {
                selectNextLink();
            } else {
                selectPreviousLink();
            }
        }
    }

/*........................................................................*/

    public void loseFocus() {
        // Detaching the marker leaves no link selected, so the next takeFocus chooses from the
        // edge of the visible area instead of near the old link.
        super.loseFocus();
        CharSequence contents = getContents();
        if (contents instanceof Spannable) {
            ((Spannable)contents).removeSpan(mClickSpan);
        }
    }

/*........................................................................*/

    public boolean eventWidgetUp(int key, Event evt) {
        // Off screen, or with link navigation turned off, every key goes straight to the
        // superclass with no link handling.
        if (!isOnScreen() || !mLinksFocusable) {
            return super.eventWidgetUp(key, evt);
        }
        switch (key) {
            case -11:
                // With modifier 2 active, key -11 is reported as unhandled without the superclass
                // ever seeing it.
                if (evt.modifierIsActive(2))
                    return false;

                // If the superclass handled the key, the previous visible link is selected at once
                // and the key is consumed.
                if (super.eventWidgetUp(key, evt)) {
                    selectPreviousLink();
                    return true;
                }
                // handled in receiveEvent: select the previous link
                sendEvent(new Event(this, EventType.EVENT_LINK_TEXT_BOX_HAS_PAGED_UP));
                // The key is still reported as unhandled here; the link selection waits until the
                // posted event arrives.
                return false;

            case -10:
            case -1:
                // On key-up, keys -10 and -1 move the marker back to an earlier visible link. If
                // there is none, the key falls through to the superclass.
                if (selectPreviousLink()) {
                    return true;
                }
                break;

            case -2:
            {
                CharSequence contents = getContents();
                // Key -2 clicks only a marker that is attached and on screen, and the click's own
                // result becomes the return value.
                if (contents instanceof Spanned && clickSpanVisible((Spanned)contents)) {
                    return mClickSpan.click(this, evt);
                }
                break;
            }
        }
        return super.eventWidgetUp(key, evt);
    }

/*........................................................................*/

    public boolean eventWidgetDown(int key, Event evt) {
        if (!isOnScreen() || !mLinksFocusable) {
            return super.eventWidgetDown(key, evt);
        }
        switch (key) {
            case -32:
            {
                // vertical movement: positive moves down, negative moves up
                byte count = evt.getVerticalCount();
                // A positive count never falls back to the up-arrow search. If no link lies below,
                // the switch breaks and the superclass gets the event; a zero count does nothing
                // here.
                if (count > 0) {
                    if (handleDownArrow()) {
                        return true;
                    }
                    break;
                }
                if (count < 0 && handleUpArrow()) {
                    return true;
                }
                break;
            }

            case -12:
                if (evt.modifierIsActive(2))
                    return false;

                // Mirrors key -11 on key-up, but moves forward: the next link is selected now, or
                // later in receiveEvent through the posted event.
                if (super.eventWidgetDown(key, evt)) {
                    selectNextLink();
                    return true;
                }
                // handled in receiveEvent: select the next link
                sendEvent(new Event(this, EventType.EVENT_LINK_TEXT_BOX_HAS_PAGED_DOWN));
                return false;

            case -10:
            case -1:
                // On key-down, keys -10 and -1 move the marker forward to the next visible link
                // after it.
                if (selectNextLink()) {
                    return true;
                }
                break;

            case -8:
                // Key -8 with modifier 2 skips link navigation entirely; otherwise it looks for a
                // link on a lower line.
                if (evt.modifierIsActive(2))
                    return super.eventWidgetDown(key, evt);

                if (handleDownArrow()) {
                    return true;
                }
                break;

            case -7:
            {
                // move to next link on the same line
                int dot = getSpanEnd(mClickSpan);
                // A negative end means no link is marked, so key -7 goes to the superclass.
                // Otherwise the search stays inside the marker's own line, clipped to the visible
                // area.
                if (dot >= 0 && selectNextLinkOn(getLineForOffset(dot))) {
                    return true;
                }
                break;
            }

            case -6:
                // Key -6 is the upward counterpart of key -8, with the same modifier 2 bypass.
                if (evt.modifierIsActive(2))
                    return super.eventWidgetDown(key, evt);

                if (handleUpArrow()) {
                    return true;
                }
                break;

            case -5:
            {
                // move to previous link on the same line
                int dot = getSpanStart(mClickSpan);
                // Uses the marker's start line. Only links on that line whose end comes before the
                // marker's end can be chosen.
                if (dot >= 0 && selectPreviousLinkOn(getLineForOffset(dot))) {
                    return true;
                }
                break;
            }
        }
        // Keys not consumed above, including searches that found nothing, fall back to the
        // superclass.
        return super.eventWidgetDown(key, evt);
    }

/*........................................................................*/

    private boolean handleDownArrow() {
        int dot = getSpanEnd(mClickSpan);
        if (dot >= 0) {
            // move to next link below
            return selectNextLinkBelow(getLineForOffset(dot) + 1);
        } else {
            // With no marker attached, this falls back to the first visible link.
            return selectNextLink();
        }
    }

/*........................................................................*/

    private boolean handleUpArrow() {
        // The marker's start is used, so a wrapped link is measured from its first line. The band
        // runs from the visible top to the bottom of the line above.
        int dot = getSpanStart(mClickSpan);
        if (dot >= 0) {
            // move to previous link above
            return selectPreviousLinkAbove(getLineForOffset(dot)-1);
        } else {
            return selectPreviousLink();
        }
    }

/*........................................................................*/

    /**
     * Whether the user may edit the text.  When true, Enter does not
     * click the selected link.
     */
    public boolean getCanMakeChanges() { return false; }

/*........................................................................*/

    public boolean eventKeyUp(char c, Event evt) {
        if (!isOnScreen() || !mLinksFocusable) {
            return super.eventKeyUp(c, evt);
        }

        // Only a carriage return clicks, and only when getCanMakeChanges is false; a subclass
        // returning true lets Enter reach the superclass as an ordinary key.
        if (c == '\r' && !getCanMakeChanges()) {
            CharSequence contents = getContents();
            if (contents instanceof Spanned && clickSpanVisible((Spanned)contents)) {
                return mClickSpan.click(this, evt);
            }
        }
        return super.eventKeyUp(c, evt);
    }

/*........................................................................*/

    /**
     * Check whether there are links or some other willing object inside
     * a rectangle.
     */
    public boolean willFocusWithin(Rect top, boolean directionIsDown) {
        // With links-only focus on, the direction argument is ignored and only the rectangle test
        // remains.
        if (!mAcceptFocusOnlyWhenLinksVisible) {
            return super.willFocusWithin(top, directionIsDown);
        }
        return willFocusWithin(top);
    }

/*........................................................................*/

    public boolean willFocusWithin(Rect r) {
        if (!mAcceptFocusOnlyWhenLinksVisible) {
            return super.willFocusWithin(r);
        }

        // Converts the rectangle into offsets from this view's top. Example: view top 100, height
        // 50, rectangle 160 to 200 gives top 60, which is at least 50, so the result is false.
        int top = r.top - getTop();
        int bot = r.bottom - getTop();
        if (bot < 0 || top >= getHeight()) {
            return false;
        }
        // accept focus only if there are links in the region
        Object[] links = getVisibleSpans(ClickableSpan.CLICKABLE_SPAN_TYPE, top, bot);
        // A non-null array is the same "links found" test the selection code uses, so focus is
        // accepted only when a clickable span overlaps the band.
        return (links != null);
    }

/*........................................................................*/

    /**
     * Get if the accept input focus only if hyperlinks are visible.
     */
    public boolean getAcceptFocusOnlyWhenLinksVisible() {
        return mAcceptFocusOnlyWhenLinksVisible;
    }

/*........................................................................*/

    /**
     * Set if the accept input focus only if hyperlinks are visible.
     * By default, LinkTextBoxes accept input focus them if any part of
     * the text is inside the window.  If you set this to true, then they
     * only accept focus if there are links visible.
     */
    public void setAcceptFocusOnlyWhenLinksVisible(boolean accept) {
        mAcceptFocusOnlyWhenLinksVisible = accept;
    }

/*........................................................................*/

    /**
     * Get the options menu associated with the link, or null if the
     * link has no menu items.
     */
    public Menu getLinkOptionsMenu() {
        // Builds into a fresh menu and returns null instead of an empty menu when the marked link
        // adds no items.
        Menu top = new Menu("");
        if (!addLinkMenuItems(top)) {
            return null;
        }
        return top;
    }

/*........................................................................*/

    /**
     * Append menu items to the specified menu.  If there are items
     * already in this menu, then a divider will be added.  Returns
     * true if anything was added to the menu.
     */
    public boolean addLinkMenuItems(Menu toMenu) {
        CharSequence contents = getContents();
        if (contents instanceof Spanned && clickSpanVisible((Spanned)contents)) {
            // Items come from the marked link's own context menu, which is consulted only when the
            // marker is visible. A null or empty menu leaves toMenu untouched and returns false.
            Menu here = mClickSpan.getContextMenu((Spanned)contents);
            if (here != null) {
                int itemCount = here.itemCount();
                if (itemCount != 0) {
                    // we have at least one item

                    // see if we need a divider
                    if (toMenu.itemCount() != 0) {
                        // A divider separates the link's items from items already in the menu.
                        toMenu.addDivider();
                    }

                    // add all of the new items
                    for (int i = 0; i < itemCount; i++) {
                        toMenu.addItem(here.getItem(i));
                    }
                    return true;
                }
            }
        }
        return false;
    }

/*........................................................................*/

    public boolean showContextMenu(int x) {
        CharSequence contents = getContents();
        if (contents instanceof Spanned && clickSpanVisible((Spanned)contents)) {
            // The visible link's menu is bound to this window, centered, and shows its title only
            // when the title is non-empty. With no visible link, or no menu, the superclass
            // decides.
            Menu m = mClickSpan.getContextMenu((Spanned)contents);
            if (m != null) {
                m.setWindow(getWindow());
                if (!StringUtils.isEmpty(m.getTitle())) {
                    m.setShowTitle(true);
                }
                Layout.centerHorizontal(m);
                Layout.centerVertical(m);
                m.enterMenu(x);
                return true;
            }
        }
        return super.showContextMenu(x);
    }

/*........................................................................*/

    /**
     * @see View#receiveEvent
     */
    public boolean receiveEvent(Event evt) {
        // The paged events are consumed only while focused with link navigation on; otherwise they
        // go to the superclass like any other event.
        if (!isFocused() || !mLinksFocusable) {
            return super.receiveEvent(evt);
        }
        if (evt.type == EventType.EVENT_LINK_TEXT_BOX_HAS_PAGED_DOWN) {
            if (isFocused()) {
                selectNextLink();
            }
            return true;
        } else if (evt.type == EventType.EVENT_LINK_TEXT_BOX_HAS_PAGED_UP) {
            if (isFocused()) {
                selectPreviousLink();
            }
            return true;
        }
        return super.receiveEvent(evt);
    }

/*........................................................................*/

    private int visibleTop() {
        // With no window, the visible area is taken to start at text y 0.
        if (getWindow() == null) {
            return 0;
        }
        // Maps the window's origin into local coordinates, then removes the top border and adds
        // the scroll to get a text y. Example: local top -40, border 2, scroll 100 gives -40 - 2 +
        // 100 = 58.
        Rect r = RectCache.zeroed();
        windowToLocal(r);
        try {
            return r.top - getTopBorder() + getVerticalScroll();
        } finally{
            // The pooled rectangle is released after the return value has been computed.
            RectCache.release(r);
        }
    }

/*........................................................................*/

    private int visibleBottom() {
        Window w = getWindow();
        if (w == null) {
            // With no window, the whole text height counts as visible.
            return getTextHeight();
        }
        // A rectangle spanning the window's height maps the window's bottom edge into local space.
        // It is then converted to text y the same way as in visibleTop.
        Rect r = RectCache.make(0, 0, 0, w.getHeight());
        windowToLocal(r);
        try {
            return r.bottom - getTopBorder() + getVerticalScroll();
        } finally {
            RectCache.release(r);
        }
    }

/*........................................................................*/

    final protected boolean selectNextLink() {
        // Searches the whole visible band with no line limit and no strictlyBelow check.
        return selectNextLink(visibleTop(), visibleBottom(), false);
    }

/*........................................................................*/

    final protected boolean selectNextLinkBelow(int line) {
        // The band starts at the given line, but never above the visible top. strictlyBelow makes
        // the move fail unless the current marker starts above that band.
        return selectNextLink(Math.max(getLineTop(line), visibleTop()), visibleBottom(), true);
    }

/*........................................................................*/

    final protected boolean selectNextLinkOn(int line) {
        // The band is just the given line, clipped to the visible area.
        return selectNextLink(Math.max(getLineTop(line), visibleTop()),
                Math.min(getLineBottom(line), visibleBottom()), false);
    }

/*........................................................................*/

    // if the current link must lie above vtop for a move to happen,
    // set strictlyBelow to true
    private boolean selectNextLink(int vtop, int vbottom, boolean strictlyBelow) {
        // after = -1 stands for "no marker", so any span start qualifies. nextStart = MAX_VALUE
        // lets the first candidate win.
        int after = -1;
        Object next = null;
        int nextStart = Integer.MAX_VALUE;
        CharSequence contents = getContents();
        if (!(contents instanceof Spannable)) {
            return false;
        }

        // lineTop keeps the text-space top for the strictlyBelow test. vtop and vbottom drop the
        // offset that visibleTop and visibleBottom added before they go to getVisibleSpans.
        int lineTop = vtop;
        vtop += getTopBorder() - getVerticalScroll();
        vbottom += getTopBorder() - getVerticalScroll();
        Object[] spans = getVisibleSpans(ClickableSpan.class, vtop, vbottom);
        // With no clickable span in the band, nothing moves and the current marker stays where it
        // is.
        if (spans == null) {
            return false;
        }

        // The marker counts only if it is among the visible ClickSpans. If not, after stays -1 and
        // the first link in the band is chosen.
        Object[] click = getVisibleSpans(ClickSpan.class);
        if (click != null) {
            int nn = click.length;
            for (int i = 0; i < nn; i++) {
                if (click[i] == mClickSpan) {
                    after = getSpanStart(click[i]);
                    // A marker whose start line top is at or below the band top is already on or
                    // past the band. Example: band top 120 and marker line top 120 give false.
                    if (strictlyBelow && getLineTop(getLineForOffset(after)) >= lineTop) {
                        return false;
                    }
                    break;
                }
            }
        }

        getLineForOffset(after);
        if (spans != null) {
            int nn = spans.length;
            // Picks the span with the smallest start strictly after the marker's start. Example:
            // starts 5, 20 and 33 with the marker at 20 give 33; on a tie, the first span found
            // wins.
            for (int i = 0; i < nn; i++) {
                int tstart = getSpanStart(spans[i]);
                if (tstart > after && tstart < nextStart) {
                    next = spans[i];
                    nextStart = tstart;
                }
            }
        }

        if (next == null) {
            return false;
        }
        // The single marker is pointed at the chosen span and set over that span's exact range.
        mClickSpan.setClickable((ClickableSpan)next);
        ((Spannable)contents).setSpan(mClickSpan, getSpanStart(next), getSpanEnd(next), 1);
        return true;
    }

/*........................................................................*/

    final protected boolean selectPreviousLink() {
        return selectPreviousLink(visibleTop(), visibleBottom(), false);
    }

/*........................................................................*/

    final protected boolean selectPreviousLinkAbove(int line) {
        return selectPreviousLink(visibleTop(), Math.min(getLineBottom(line), visibleBottom()), true);
    }

/*........................................................................*/

    final protected boolean selectPreviousLinkOn(int line) {
        return selectPreviousLink(Math.max(getLineTop(line), visibleTop()),
                Math.min(getLineBottom(line), visibleBottom()), false);
    }

/*........................................................................*/

    // if the current link must lie below bline for a move to happen,
    // set strictlyAbove to true
    private boolean selectPreviousLink(int vline, int bline, boolean strictlyAbove) {
        // before = MAX_VALUE stands for "no marker", so any span end qualifies. prevEnd = -1 lets
        // the first candidate win.
        int before = Integer.MAX_VALUE;
        Object prev = null;
        int prevEnd = -1;
        CharSequence t = getContents();

        // lineBottom keeps the text-space bottom for the strictlyAbove test before bline is
        // shifted like vline.
        int lineBottom = bline;
        vline +=    getTopBorder() - getVerticalScroll();
        bline += getTopBorder() - getVerticalScroll();

        if (!(t instanceof Spannable)) {
            return false;
        }
        Object[] spans = getVisibleSpans(ClickableSpan.class, vline, bline);
        if (spans == null) {
            return false;
        }

        // As in the forward search, a marker outside the visible ClickSpans is ignored and before
        // stays MAX_VALUE.
        Object[] click = getVisibleSpans(ClickSpan.class);
        if (click != null) {
            int nn = click.length;
            for (int i = 0; i < nn; i++) {
                if (click[i] == mClickSpan) {
                    before = getSpanEnd(click[i]);
                    // A marker whose end line bottom is at or above lineBottom - 1 is already
                    // within or above the band. Example: band bottom 120 and marker line bottom
                    // 119 give 119 <= 119, so false.
                    if (strictlyAbove && getLineBottom(getLineForOffset(before)) <= lineBottom - 1) {
                        return false;
                    }
                    break;
                }
            }
        }

        getLineForOffset(before);
        if (spans != null) {
            int nn = spans.length;
            for (int i = 0; i < nn; i++) {
                // Picks the span with the largest end strictly before the marker's end. Example:
                // ends 10, 25 and 40 with the marker ending at 40 give 25.
                int tend = getSpanEnd(spans[i]);
                if (tend < before && tend > prevEnd) {
                    prev = spans[i];
                    prevEnd = tend;
                }
            }
        }

        if (prev == null) {
            return false;
        }
        mClickSpan.setClickable((ClickableSpan)prev);
        ((Spannable)t).setSpan(mClickSpan, getSpanStart(prev), getSpanEnd(prev), 1);
        return true;
    }

/*........................................................................*/

    /**
     * Determine whether the click span in t is visible on the screen
     * associated with this Window.
     */
    private boolean clickSpanVisible(Spanned t) {
        // A negative start means the marker is not attached, so there is nothing to show.
        int off = t.getSpanStart(mClickSpan);
        if (off < 0) {
            return false;
        }
        // The rectangle runs from the top of the start point to the bottom of the end point, so a
        // link that wraps across lines is covered whole.
        Rect r = RectCache.uninitialized();
        getPointRect(r, off);
        int top = r.top;
        getPointRect(r, t.getSpanEnd(mClickSpan));
        r.top = top;
        try {
            // Tests first against the view's inner area between its borders, then, in window
            // coordinates, against the window. A link touching an edge still counts as visible.
            if (r.bottom < getTopBorder()) {
                return false;
            }
            if (r.top > getHeight() - getBottomBorder()) {
                return false;
            }
            localToWindow(r);
            if (r.bottom < 0) {
                return false;
            }
            if (r.top > getWindow().getHeight()) {
                return false;
            }
            return true;
        } finally{
            RectCache.release(r);
        }
    }

/*........................................................................*/

    /**
     * Get the underlying ClickSpan object if the link is visible and
     * is actually here.
     */
    public ClickSpan getClickSpan() {
        // Returns null both when no link is marked and when the marked link is off screen.
        CharSequence contents = getContents();
        if (contents instanceof Spanned && clickSpanVisible((Spanned)contents)) {
            return mClickSpan;
        }
        return null;
    }

/*........................................................................*/

    /**
     * Implemented from {@link danger.text.span.Anchored}.
     */
    public boolean moveToAnchor(String anchor) {
        // Uses the first anchor whose name equals the argument. Returns false, and leaves the
        // marker in place, when none matches.
        Object[] anchors = getAllSpans(AnchorSpan.class);
        if (anchors != null) {
            for (int i = 0, numAnchors = anchors.length; i < numAnchors; i++) {
                if (((AnchorSpan)anchors[i]).getAnchor().equals(anchor)) {
                    ((Spannable)getContents()).removeSpan(mClickSpan);
                    // Clears the selected link, then either moves the insertion point to the
                    // anchor (SelectTextBox) or only scrolls the anchor into view.
                    if (this instanceof SelectTextBox) {
                        ((SelectTextBox)this).
                                setInsertionPoint(getSpanStart(anchors[i]));
                    } else {
                        bringPointIntoView(getSpanStart(anchors[i]));
                    }
                    return true;
                }
            }
        }
        return false;
    }

/*........................................................................*/

    /**
     * Set whether links in this text box can be selected with the
     * navigation keys.  When turned off, the ClickSpan is removed from
     * the text.  Use this to keep several LinkTextBoxes from having
     * more than one ClickSpan visible and active at one time.
     */
    public final void setLinksFocusable(boolean focusable) {
        // Locking the contents object makes the flag change and the marker's add or remove one
        // step for any other code that locks the same object.
        synchronized (getContents()) {
            // An unchanged value does nothing, so turning links on again does not reselect.
            if (focusable == mLinksFocusable) {
                return;
            }

            if (focusable) {
                // Turning links on selects the first visible link if there is one; the flag is set
                // even when none is found.
                selectNextLink();
                mLinksFocusable = true;
            } else {
                CharSequence contents = getContents();
                if (contents instanceof Spannable) {
                    ((Spannable)contents).removeSpan(mClickSpan);
                }
                mLinksFocusable = false;
            }
        }
    }

/*........................................................................*/

    /**
     * Get whether links are focusable.
     */
    public final boolean getLinksFocusable() {
        return mLinksFocusable;
    }

/*........................................................................*/

    public boolean pageToHome() {
        // A marker that scrolled out of view is ignored, so after the jump the last visible link
        // is selected.
        if (super.pageToHome()) {
            selectPreviousLink();
            return true;
        }
        return false;
    }

/*........................................................................*/

    public boolean pageToEnd() {
        // Likewise, after the jump to the end the first visible link after any still-visible
        // marker is selected.
        if (super.pageToEnd()) {
            selectNextLink();
            return true;
        }
        return false;
    }

/*........................................................................*/
/*........................................................................*/

    // marks the currently selected link
    final ClickSpan mClickSpan = new ClickSpan(mStyle);

/*........................................................................*/

    // whether links can be selected with the navigation keys
    private boolean mLinksFocusable = true;

/*........................................................................*/

    // if true then only accept focus if there are links visible
    private boolean mAcceptFocusOnlyWhenLinksVisible = false;

}
