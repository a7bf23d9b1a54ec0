/*
 * Draws the alert at the notifier's current index (the notifier's mList at mCurrentIndex) as a
 * single line of text, shifted horizontally by a scroll position. The owner calls initialize once
 * the view has its height, to compute the text baseline. paint draws inside the view, and
 * drawMessageExternal draws the same text into bounds the caller gives. idle moves the text left
 * by three pixels per call while it does not yet fit in the view.
 */
package danger.ui;

import danger.system.Hardware;
import danger.text.span.CharacterSpan;

import java.util.Vector;

class MarqueeView extends View {
    static final int SCROLL_AMOUNT = -3;
    static final int SCROLL_DELAY = 2;

    TitleBarNotifier mNotifier;
    int mTextYOffset;
    int mScrollPosition;
    int mDelay;

    public MarqueeView(TitleBarNotifier notifier) {
        mNotifier = notifier;
    }

    void initialize() {
        // Centres the text vertically and stores the baseline; for example, height 20, ascent 10
        // and descent 3 give 10 - 6 + 10 = 14, because 13 / 2 truncates to 6.
        int textHeight = TitleBarNotifier.sFont.getAscent() + TitleBarNotifier.sFont.getDescent();

        mTextYOffset = (getHeight() / 2) - (textHeight / 2) + TitleBarNotifier.sFont.getAscent();
    }

    public void paint(Pen pen) {
        Rect frame = getBounds();

        drawMessage(pen, mScrollPosition, mTextYOffset, frame);

        RectCache.release(frame);
    }

    void drawMessageExternal(Pen pen, Rect bounds) {
        // Keeps the text 10 pixels in from the left edge and 6 in from the right edge. The x
        // offset below starts the text at that same left margin, moved by the current scroll.
        pen.setClip(bounds.left + 10, bounds.top, bounds.right - 6, bounds.bottom);
        drawMessage(pen, mScrollPosition + bounds.left + 10, mTextYOffset, bounds);
    }

    void drawMessage(Pen pen, int x, int y, Rect bounds) {
        Vector list = mNotifier.mList;
        int index = mNotifier.mCurrentIndex;
        MarqueeAlert marquee;
        CharSequence text;

        pen.setColor(mStyle.getLabelColor(false));
        pen.setFont(TitleBarNotifier.sFont);

        // Reads the alert fresh on every paint, so the text always follows whatever index the
        // notifier has moved to.
        marquee = (MarqueeAlert)list.elementAt(index);
        if (marquee != null) {
            text = marquee.getTextSequence();
            if (text != null) {
                // The text is drawn with its top at y minus ascent, its baseline at y and its
                // bottom at y plus descent.
                CharacterSpan.Series.drawText(pen, x, y - TitleBarNotifier.sFont.getAscent(),
                                              y, y + TitleBarNotifier.sFont.getDescent(),
                                              text, 0, text.length());
            }
        }
    }

    /** Scrolls the text while it does not fit; returns nonzero while
        more scrolling is needed. */
    int idle() {
        // Acts only once the absolute time has reached mDelay; before that it reports that no
        // scrolling is needed.
        if (Hardware.getAbsoluteTime() >= mDelay) {
            MarqueeAlert marquee;
            int status = 200;
            Rect r;

            marquee = (MarqueeAlert)mNotifier.mList.elementAt(mNotifier.mCurrentIndex);
            if (marquee == null) {
                return 0;
            }

            r = getBounds();

            // Scrolls only while the text is wider than the view and its right end, plus 11 pixels
            // of margin, is still past the right edge. For example, width 100 and text 150 keep
            // scrolling until the position reaches -63, where 150 - 63 + 11 = 98.
            if ((marquee.mTextWidth > r.right - r.left)
                && (marquee.mTextWidth
                   + mScrollPosition
                   + 6
                   + 5 > r.right - r.left)) {
                mScrollPosition += SCROLL_AMOUNT;
            } else {
                status = 0;
            }

            RectCache.release(r);

            return status;
        }

        return 0;
    }
}
