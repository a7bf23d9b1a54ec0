/*
 * Draws a time as two-digit hours, minutes and seconds separated by colons, using an array of
 * bitmaps where indexes 0–9 are digits and 10 is the colon. setTime splits milliseconds into six
 * single-digit fields and invalidates, and paint draws those fields left to right with fixed pixel
 * advances.
 */
package danger.ui;

import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;

/** A time-position indicator for Danger-style audio recording.
@notyet
*/

public class
AudioRecordTimeIndicator
extends View
{
//
// INSTANCE DATA
// -------------

    private Bitmap[]    mChar;
    /**
     * Suffix 0 holds the ones digit and suffix 1 the tens digit of each field.
     */
    private int         mHour0;
    private int         mHour1;
    private int         mMinute0;
    private int         mMinute1;
    private int         mSecond0;
    private int         mSecond1;

    private static final int COLON_INDEX = 10;
    /**
     * Horizontal advances in pixels; a colon takes 2 pixels less than a digit.
     */
    private static final int kDigitWidth = 12;
    private static final int kColonWidth = kDigitWidth - 2;

//
// CONSTRUCTOR
// -----------

    public
    AudioRecordTimeIndicator()
    {
        // Six digits, two colons and a margin: 6*12 + 2*10 + 4 = 96 pixels.
        setWidth((6 * kDigitWidth) + (2 * kColonWidth) + 4);
    }

    public
    void
    onDecoded()
    {
        // Bitmaps are loaded when the layout is decoded; paint relies on this array being set.
        Bitmap[] bm = ResourceDatabase.getSystemResources().getBitmapArray(ResourceIDs.ID_RECORD_TIMER_BITMAP);

        mChar = bm;
    }

//
// INSTANCE METHODS
// ----------------

    public
    final
    void
    setTime(int millisecs)
    {
        // For example, 3,725,000 ms gives secs=3725, m0=5, secs1=62, m1=2 and secs2=1, so the
        // display reads 01:02:05.
        final int secs = millisecs / 1000;
        final int m0 = secs % 60;
        final int secs1 = (secs - m0) / 60;
        final int m1 = secs1 % 60;
        final int secs2 = (secs1 - m1) / 60;
        final int h0 = (secs2 % 60) % 10;
        final int h1 = (secs2 % 60);

        mHour0 = h0;
        mHour1 = (h1 - h0) / 10;
        mMinute0 = m1 % 10;
        mMinute1 = (m1 - mMinute0) / 10;
        mSecond0 = m0 % 10;
        mSecond1 = (m0 - mSecond0) / 10;

        invalidate();

        return;
    }

    public
    void
    paint(Pen pen)
    {
        Rect b = getBounds();

        int y = b.top + 4;
        int x = b.left;


        // Tens are drawn before ones, and x advances after each bitmap.
        pen.drawBitmap(x,y,bitmapForInteger(mHour1)); x += kDigitWidth;
        pen.drawBitmap(x,y,bitmapForInteger(mHour0)); x += kDigitWidth;

        // So, yeah, we're drawing the colon hack-style.
        //
        pen.drawBitmap(x + 2,y + 2,mChar[COLON_INDEX]); x += kColonWidth;

        pen.drawBitmap(x,y,bitmapForInteger(mMinute1)); x += kDigitWidth;
        pen.drawBitmap(x,y,bitmapForInteger(mMinute0)); x += kDigitWidth;

        // And the colon again.
        //
        pen.drawBitmap(x + 2,y + 2,mChar[COLON_INDEX]); x += kColonWidth;

        pen.drawBitmap(x,y,bitmapForInteger(mSecond1)); x += kDigitWidth;
        pen.drawBitmap(x,y,bitmapForInteger(mSecond0));
    }

//
// PRIVATE
// -------

    private
    final
    Bitmap
    bitmapForInteger(int x)
    {
        // Reduces the value to a single digit, so a non-negative value never selects the colon at
        // index 10.
        x %= 10;

        return mChar[x];
    }
}
