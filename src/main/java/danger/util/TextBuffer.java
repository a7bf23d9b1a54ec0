package danger.util;

import danger.text.span.SpanWatcherSpan;
import danger.text.span.Spannable;
import danger.text.span.Spanned;
import danger.text.span.SpannedString;
import danger.text.span.StandardSpannable;
import danger.text.span.TextWatcherSpan;

import java.util.Vector;

/**
 * A gap buffer of characters that also keeps spans, with optional
 * input filtering and notification of text and span watchers.
 */
public class TextBuffer implements CharSequence, Spanned, Spannable,
     TextBufferLike
{
    public TextBuffer()
    {
        this(32);
    }

    /**
     * build a TextBuffer with the storage initialized to a capacity
     * of at least c.
     */
    public TextBuffer(int c) {
        c = ArrayUtils.idealCharArrayLength(c);
        mStorage = new char[c];
        mPoint = 0;
        mGapStart = 0;
        mGapLength = c;
    }

    /*
     * Moves the gap so that it starts at the editing point.
     * Maintains spans and the point.
     */
    private void _moveGapToPoint() {
        if (mPoint == mGapStart)
        return;

        /* Logical point, taken before the gap is changed. */
        int point_after = getPoint();

        /* Update all span offsets for the new gap position. */
        for (int i = 0; i < mSpanCount; i++) {
            int start = mSpanStarts[i];
            if (start > mGapStart)
                start -= mGapLength;

            // Flag 1 sends a start that sits exactly at the point to the far side of the gap. Text
            // later inserted at the point then lands before the start and stays outside the span.
            // Without flag 1 the start stays on the near side, and inserted text falls inside the
            // span.
            if ((mSpanFlags[i] & 1) != 0) {
                if (start < point_after)
                    mSpanStarts[i] = start;
                else
                    mSpanStarts[i] = start + mGapLength;
            }
            else if (start <= point_after) {
                mSpanStarts[i] = start;
            }
            else {
                mSpanStarts[i] = start + mGapLength;
            }

            int end = mSpanEnds[i];
            if (end > mGapStart)
                end -= mGapLength;

            // Flag 2 works the other way for ends. An end at the point goes past the gap, so text
            // inserted there lands inside the span. Without flag 2 the end stays at the gap start
            // and inserted text is left out.
            if ((mSpanFlags[i] & 2) != 0) {
                if (end < point_after)
                    mSpanEnds[i] = end;
                else
                    mSpanEnds[i] = end + mGapLength;
            }
            else if (end <= point_after) {
                mSpanEnds[i] = end;
            }
            else {
                mSpanEnds[i] = end + mGapLength;
            }
        }

        /* Move the buffer contents.  Go either forward or backward so that
           the regions do not overlap. */
        int newgapstart = mPoint + mGapLength;

        // When the point is left of the gap, the characters from the point up to the old gap start
        // move to the right end of the gap. mPoint already equals the new gap start.
        if (mPoint < mGapStart) {
            System.arraycopy(mStorage, mPoint, mStorage, newgapstart,
                    mGapStart - mPoint);
        }
        else if (newgapstart > mStorage.length) {
            // When the point is right of the gap, the characters between the gap and the point
            // move left to fill the old gap start. mPoint then becomes a logical offset, so that
            // it equals the new gap start.
            System.arraycopy(mStorage, mGapStart + mGapLength,
                    mStorage, mGapStart,
                    mPoint - (mGapStart + mGapLength));
            mPoint = mGapStart +
                    (mPoint - (mGapStart + mGapLength));
        }
        else {
            System.arraycopy(mStorage, mGapStart + mGapLength,
                    mStorage, mGapStart,
                    newgapstart - (mGapStart + mGapLength));
            mPoint = mPoint - mGapLength;
        }

        /* Move the gap. */
        mGapStart = mPoint;
    }

    /**
     * A span set or removal deferred until the current text change
     * has finished.
     */
    private class PendingSpanChange {
        public PendingSpanChange(Object key, int start, int end, int flags, boolean set) {
            mKey = key; mStart = start; mEnd = end; mFlags = flags; mSet = set; }

        public Object mKey;
        public int    mStart;
        public int    mEnd;
        public int    mFlags;
        public boolean mSet;
    }

/* insert --------------------------------------------------------------- */

    /**
     * Inserts the text into this TextBuffer's set of characters.
     *
     * <p>Will obey any TextInputFilter set using setInputFilter().</p>
     *
     * @param text the text to be inserted at the editing point.
     */
    public synchronized
    void insert(String text)
    {
        insert((CharSequence)text);
    }

    /**
     * Inserts the text into this TextBuffer's set of characters.
     *
     * <p>Will obey any TextInputFilter set using setInputFilter().</p>
     *
     * @param source the text to be inserted at the editing point.
     * If the CharSequence has Spans, so should this TextBuffer.
     */
    public synchronized
    void insert(CharSequence source)
    {
        int inslen = source.length();

        // a Watcher is trying to change the text - that is not acceptable.
        if (mSpanChangeNotification != null) {
            throw (new RuntimeException("Do not make text changes from span change notifications"));
        }

        // Don't make text changes from Before/AfterTextChanged notifications!
        if (mTextChanging) {
            throw (new RuntimeException("Make text changes from afterTextChanged, not textChanged"));
        }

        // The logical point is read before the gap moves. It is where the inserted text starts and
        // the base for offsetting incoming spans.
        int where = getPoint();

        if ( null == mFilter ) {
            mTextChanging = true;
            Object textwatchers = null;

            // At least one gap character is always kept. For example, with a gap of 5, inserting 5
            // characters asks for growth by 1.
            if (inslen >= mGapLength)
                _growBuffer(inslen+1 - mGapLength);
            // The gap must be at the point before watchers are told and before the chars are
            // copied into the gap.
            _moveGapToPoint();
            if ( 0 < mTextWatchers )
                textwatchers = StandardSpannable.notifyTextWillChange(this,
                        where,
                        0);
            StringUtils.getChars(source, 0, inslen, mStorage, mGapStart);
            mPoint += inslen;
            mGapStart += inslen;
            mGapLength -= inslen;

            // Spans arrive in the source's own offsets and are shifted by where. A span object
            // that is already in this buffer is left alone, not moved.
            if (source instanceof Spanned) {
                Spanned sp = (Spanned) source;
                Object[] spans = sp.getAllSpans(null);
                if ( spans != null ) {
                    for (int i = 0; i < spans.length; i++) {
                        Object span = spans[i];
                        int st = sp.getSpanStart(span);
                        int en = sp.getSpanEnd(span);
                        int fl = sp.getSpanFlags(span);
                        // getSpanStart returns -1 only for a key that is not held yet.
                        if ( getSpanStart(span) == -1 ) {
                            setSpanInInsertion(span, st+where, en+where, fl, where, inslen);
                        }
                    }
                }
            }
            // Empty spans flagged 0x10 that touch the insert position are widened over the new
            // text.
            stretchSpans(where, inslen);
            // Pending span changes run only after mTextChanging is cleared, so that setSpan and
            // removeSpan apply them instead of queueing them again.
            StandardSpannable.notifyTextChanged(textwatchers, inslen);
            mTextChanging = false;
            doPendingSpanChanges();
            StandardSpannable.notifyAfterTextChanged(textwatchers);
        }
        else
        {
            CharSequence pretext;
            // If the filter returns null for the whole string or Spanned, the text goes through
            // the per-char path below. The per-char path also handles sources that are neither.
            if ( ( source instanceof String
                    && null != (pretext = mFilter.processString((String)source)) )
              || ( source instanceof Spanned
                    && null != (pretext = mFilter.processSpanned((Spanned)source)) ))
            {

                // The filtered text may differ in length from the source, so lengths and span
                // offsets come from pretext.
                inslen = pretext.length();
                if (inslen >= mGapLength)
                    _growBuffer(inslen+1 - mGapLength);
                _moveGapToPoint();
                // This branch sets mTextChanging after the gap moves. The unfiltered branch sets
                // it before. Either way it is set before watchers are told.
                mTextChanging = true;
                Object textwatchers = null;
                if ( 0 < mTextWatchers )
                    textwatchers = StandardSpannable.notifyTextWillChange(this,
                            where,
                            0);
                StringUtils.getChars(pretext, 0, inslen, mStorage, mGapStart);
                mPoint += inslen;
                mGapStart += inslen;
                mGapLength -= inslen;
                if ( pretext instanceof Spanned ) {
                    Spanned sp = (Spanned)pretext;
                    Object [] spans = sp.getAllSpans(null);
                    if ( spans != null ) {
                        for (int i = 0; i < spans.length; i++) {
                            Object span = spans[i];
                            int st = sp.getSpanStart(span);
                            int en = sp.getSpanEnd(span);
                            int fl = sp.getSpanFlags(span);
                            if ( getSpanStart(span) == -1 ) {
                                setSpanInInsertion(span, st+where, en+where, fl, where, inslen);
                            }
                        }
                    }
                }
                stretchSpans(where, inslen);
                StandardSpannable.notifyTextChanged(textwatchers, inslen);
                mTextChanging = false;
                doPendingSpanChanges();
                StandardSpannable.notifyAfterTextChanged(textwatchers);
            }
            else
            {
                // The gap is not grown here in advance. Each kept char grows it by itself below,
                // because the kept count is not known yet.
                mTextChanging = true;
                Object textwatchers = null;
                _moveGapToPoint();

                if ( 0 < mTextWatchers )
                    textwatchers = StandardSpannable.notifyTextWillChange(this,
                            where,
                            0);

                int [] spanStarts = null;
                int [] spanEnds = null;
                int [] spanFlags = null;
                Object [] spans = null;

                if ( source instanceof Spanned ) {
                    spans = ((Spanned)source).getAllSpans(null);
                    if ( spans != null ) {
                        int numSpans = spans.length;
                        Spanned sp = (Spanned)source;
                        spanStarts = new int[numSpans];
                        spanEnds = new int[numSpans];
                        spanFlags = new int[numSpans];
                        for (int i = 0; i < numSpans; i++) {
                            Object span = spans[i];
                            // After the move, mGapStart equals the logical point, so these offsets
                            // are logical offsets into the buffer. They are shifted back as chars
                            // are dropped.
                            spanStarts[i] = sp.getSpanStart(span) + mGapStart;
                            spanEnds[i] = sp.getSpanEnd(span) + mGapStart;
                            spanFlags[i] = sp.getSpanFlags(span);
                        }
                    }
                }

                int removedseen = 0;
                for (int i = 0; i < inslen; i++) {

                    char c = source.charAt(i);
                    c = mFilter.processChar(c);
                    // A '\0' result means the char is dropped. Span bounds beyond the current
                    // write position move back by one, so they stay on the chars that are kept.
                    if ( '\0' == c )
                    {
                        // the character was filtered out; pull following span offsets back
                        if ( spans != null )
                        {
                            for (int j = 0; j < spans.length; j++) {
                                if (spanStarts[j] > mGapStart)
                                    spanStarts[j] -= 1;
                                if (spanEnds[j] > mGapStart)
                                    spanEnds[j] -= 1;
                            }
                        }
                    }
                    else
                    {
                        // The gap always keeps one free char, as in the bulk path.
                        if (1 >= mGapLength)
                            _growBuffer(1+1 - mGapLength);
                        mStorage[mGapStart] = c;
                        mPoint++;
                        mGapStart++;
                        mGapLength--;
                        // removedseen counts the chars actually written, not the ones removed.
                        removedseen++;
                    }
                }

                if ( spans != null ) {
                    for (int j = 0; j < spans.length; j++) {
                        if ( getSpanStart(spans[j]) == -1 ) {
                            // Empty spans whose low two flag bits equal exactly 1 are dropped when
                            // their text was filtered away. All other spans are kept, even if they
                            // collapsed.
                            if ( spanEnds[j] > spanStarts[j] || ( spanFlags[j] & 3 ) != 1 ) {
                                setSpanInInsertion(spans[j], spanStarts[j], spanEnds[j], spanFlags[j], where, removedseen);
                            }
                        }
                    }
                }

                // The count of kept chars is what watchers and stretched spans see. For example,
                // with 3 of 5 chars kept, watchers are told about 3.
                stretchSpans(where, removedseen);
                StandardSpannable.notifyTextChanged(textwatchers, removedseen);
                mTextChanging = false;
                doPendingSpanChanges();
                StandardSpannable.notifyAfterTextChanged(textwatchers);
            }
        }
    }

    /**
     * Inserts a single character at the current insertion point.
     *
     * <p>Will obey any TextInputFilter set using setInputFilter().</p>
     */
    public synchronized
    void insert(char c)
    {
        // a Watcher is trying to change the text - that is not acceptable.
        if (mSpanChangeNotification != null) {
            throw (new RuntimeException("Do not make text changes from span change notifications"));
        }

        // Don't make text changes from Before/AfterTextChanged notifications!
        if (mTextChanging) {
            throw (new RuntimeException("Make text changes from afterTextChanged, not textChanged"));
        }

        // A filtered-out char makes this a no-op, and no watcher is told.
        if ( null != mFilter ) {
            c = mFilter.processChar(c);
            if ( '\0' == c ) return;
        }

        // The check before the move keeps at least one gap char after the write.
        if (1 >= mGapLength)
            _growBuffer(2 - mGapLength);
        _moveGapToPoint();
        // The point is read after the move. Either order gives the same logical value.
        int where = getPoint();

        mTextChanging = true;
        Object textwatchers = null;

        if ( 0 < mTextWatchers )
            textwatchers = StandardSpannable.notifyTextWillChange(this,
                    where,
                    0);

        mStorage[mGapStart] = c;
        mPoint++;
        mGapStart++;
        mGapLength--;

        stretchSpans(where, 1);
        StandardSpannable.notifyTextChanged(textwatchers, 1);
        mTextChanging = false;
        doPendingSpanChanges();
        StandardSpannable.notifyAfterTextChanged(textwatchers);

    }

    /**
     * Sets the char located at the logical pointer location <var>pos</var> to
     *  character <var>c</var>.
     */
    public synchronized
    void setChar(int pos, char c)
    {
        // a Watcher is trying to change the text - that is not acceptable.
        if (mSpanChangeNotification != null) {
            throw (new RuntimeException("Do not make text changes from span change notifications"));
        }

        // Don't make text changes from Before/AfterTextChanged notifications!
        if (mTextChanging) {
            throw (new RuntimeException("Make text changes from afterTextChanged, not textChanged"));
        }

        // where stays logical for the watchers. pos becomes the storage index past the gap.
        int where = pos;
        if (pos >= mGapStart) {
            pos = pos + mGapLength;
        }

        mTextChanging = true;
        Object textwatchers = null;

        // The watchers are told of a one-char replacement at where. Spans and the point do not
        // change.
        if ( 0 < mTextWatchers )
            textwatchers = StandardSpannable.notifyTextWillChange(this,
                    where,
                    1);

        char old;
        try {
            old = mStorage[pos];
            mStorage[pos] = c;
        } catch (ArrayIndexOutOfBoundsException e) {
            StandardSpannable.notifyTextChanged(textwatchers, 1);
            mTextChanging = false;
            doPendingSpanChanges();
            StandardSpannable.notifyAfterTextChanged(textwatchers);
            return;
        }

        StandardSpannable.notifyTextChanged(textwatchers, 1);
        mTextChanging = false;
        doPendingSpanChanges();
        StandardSpannable.notifyAfterTextChanged(textwatchers);
    }

    /**
     * Clear characters and spans in the buffer.
     */
    public synchronized void clear() {
        // a Watcher is trying to change the text - that is not acceptable.
        if (mSpanChangeNotification != null) {
            throw (new RuntimeException("Do not make text changes from span change notifications"));
        }

        // Don't make text changes from Before/AfterTextChanged notifications!
        if (mTextChanging) {
            throw (new RuntimeException("Make text changes from afterTextChanged, not textChanged"));
        }

        // The length is taken before any spans are removed, so watchers are told the whole old
        // text is replaced.
        int __length = length();
        // Spans that have flag 1 without flag 2 are removed before mTextChanging is set, so the
        // removal takes effect now and is not queued. Walking backwards keeps the indexes valid
        // while removeSpan shifts the arrays.
        for ( int __counter = mSpanCount-1; __counter >= 0; __counter-- )
        {
            int __flags = mSpanFlags[__counter];
            if ( (__flags & 1) != 0
                    && (__flags & 2) == 0 )
            {
                removeSpan(mSpanKeys[__counter]);
            }
        }

        mTextChanging = true;
        Object textwatchers = null;
        if ( 0 < mTextWatchers )
            textwatchers = StandardSpannable.notifyTextWillChange(this,
                    0,
                    __length);

        mPoint = 0;
        mGapStart = 0;
        // The storage is replaced with a new, empty 32-char buffer. The old storage is not reused.
        mStorage = new char[32];
        mGapLength = mStorage.length;
        // The surviving spans collapse to one spot on whichever side of the gap their flags
        // choose. Because the text is empty, each reads back as 0.
        for ( int __counter = mSpanCount-1; __counter >= 0; __counter-- )
        {
            int __flags = mSpanFlags[__counter];
            if ( (__flags & 1) != 0 )
                mSpanStarts[__counter] = 32;
            else
                mSpanStarts[__counter] = 0;

            if ( (__flags & 2) != 0 )
                mSpanEnds[__counter] = 32;
            else
                mSpanEnds[__counter] = 0;
        }
        // Watchers are told that __length chars at 0 became 0 chars.
        StandardSpannable.notifyTextChanged(textwatchers, 0);
        mTextChanging = false;
        doPendingSpanChanges();
        StandardSpannable.notifyAfterTextChanged(textwatchers);
    }

/* delete --------------------------------------------------------------- */

    /**
     * Deletes a single character from before the insertion point.
     *
     * Does nothing if you are at the beginning of the text.
     */
    public void deleteChar()
    {
        delete(1);
    }

    /**
     * Deletes a single character from after the insertion point.
     *
     * Does nothing if you are at the end of the text.
     */
    public synchronized void forwardDeleteChar()
    {
        // a Watcher is trying to change the text - that is not acceptable.
        if (mSpanChangeNotification != null) {
            throw (new RuntimeException("Do not make text changes from span change notifications"));
        }

        // Don't make text changes from Before/AfterTextChanged notifications!
        if (mTextChanging) {
            throw (new RuntimeException("Make text changes from afterTextChanged, not textChanged"));
        }

        if ( getPoint() == length() )
            return;

        // forwardDeleteChar steps over the next char and deletes it backwards, so it follows the
        // same span handling as delete. At the end of the text it returns before moving.
        setPoint(getPoint()+1);
        delete(1);
    }


    /**
     * Deletes a <var>count</var> number of characters from before the insertion point.
     *
     * If <var>count</var> is not positive, does nothing.
     *
     * Does nothing if you are at the beginning of the text.
     */
    public synchronized void delete(int count)
    {
        // a Watcher is trying to change the text - that is not acceptable.
        if (mSpanChangeNotification != null) {
            throw (new RuntimeException("Do not make text changes from span change notifications"));
        }

        // Don't make text changes from Before/AfterTextChanged notifications!
        if (mTextChanging) {
            throw (new RuntimeException("Make text changes from afterTextChanged, not textChanged"));
        }

        // A point of 0 in storage is always logical 0, whichever side of the gap it is on.
        if ((0 == mPoint) || (count<=0))
            return;

        // After the move, mPoint is the logical point. The clamp below limits count to the chars
        // before it. For example, delete(10) at point 3 removes 3.
        _moveGapToPoint();

        if (count > mPoint)
            count = mPoint;

        // Spans are adjusted while the doomed text is still present, before watchers are told and
        // before the gap widens.
        StandardSpannable.alterSpansBeforeDeletion(this, getPoint() - count, count);

        mTextChanging = true;
        Object textwatchers = null;
        if ( 0 < mTextWatchers )
            textwatchers = StandardSpannable.notifyTextWillChange(this,
                    getPoint()-count,
                    count);

        // Deletion only widens the gap backwards. The characters stay in storage but are no longer
        // counted.
        mGapStart -= count;
        mGapLength += count;
        mPoint -= count;


        // Bounds inside the widened gap collapse to one of its edges. Flagged bounds (1 for start,
        // 2 for end) go to the far edge, and the rest go to the near edge. This keeps the
        // insertion behaviour set up in _moveGapToPoint.
        for (int i = mSpanCount - 1; i >= 0; i--)
        {
            if ( (mSpanFlags[i] & 1) != 0
                    && mSpanStarts[i] >= mGapStart )
            {
                if ( mSpanStarts[i] <= mGapStart+mGapLength )
                    mSpanStarts[i] = mGapStart+mGapLength;
            }
            else if ( mSpanStarts[i] > mGapStart
                    && mSpanStarts[i] <= mGapStart+mGapLength )
            {
                mSpanStarts[i] = mGapStart;
            }

            if ( (mSpanFlags[i] & 2) != 0
                    && mSpanEnds[i] >= mGapStart )
            {
                if ( mSpanEnds[i] <= mGapStart+mGapLength )
                    mSpanEnds[i] = mGapStart+mGapLength;
            }
            else if ( mSpanEnds[i] > mGapStart
                    && mSpanEnds[i] <= mGapStart+mGapLength )
            {
                mSpanEnds[i] = mGapStart;
            }

            // A start past its end can only come from bounds that were inconsistent before. Such a
            // span is dropped instead of kept with negative width.
            if ( mSpanStarts[i] > mSpanEnds[i] )
            {
                System.err.println("CAN'T HAPPEN");
                System.err.println("span " + i + " vanishes " + mSpanKeys[i]);
                removeSpan(mSpanKeys[i]);
            }
        }

        // The count of 0 tells watchers that nothing was inserted. The deleted range was given in
        // the earlier call.
        StandardSpannable.notifyTextChanged(textwatchers, 0);
        mTextChanging = false;
        doPendingSpanChanges();
        StandardSpannable.notifyAfterTextChanged(textwatchers);

    }

/* internals ------------------------------------------------- */

    /**
     * Enlarge the storage so the gap grows by at least <var>need</var>
     * characters.
     */
    private void _growBuffer(int need)
    {
        // Storage is replaced rather than extended. All growth goes into the gap, so the text
        // keeps its place on both sides.
        char[] newStorage = new char[ArrayUtils.idealCharArrayLength(
            mStorage.length + need)];

        int newsize = newStorage.length;
        // For example, with 32 chars, a gap of 2 at 10, and need 5, if the new length is 48 then
        // delta is 16. The gap grows to 18, and the 20 chars after it move from index 12 to 28.
        int delta = newsize - mStorage.length;

        // Offsets past the gap start shift by delta. An offset equal to mGapStart stays put, like
        // the text before the gap.
        for (int i = 0; i < mSpanCount; i++) {
            int start = mSpanStarts[i];
            if (start > mGapStart)
                start += delta;
            mSpanStarts[i] = start;

            int end = mSpanEnds[i];
            if (end > mGapStart)
                end += delta;
            mSpanEnds[i] = end;
        }

        /* Copy to buffer taking gap in account. */
        System.arraycopy(mStorage, 0, newStorage, 0, mGapStart);
        // If there is no text after the gap, the second copy is skipped.
        int after = mStorage.length - (mGapStart + mGapLength);
        if (after > 0) {
            System.arraycopy(mStorage, mGapStart + mGapLength,
                    newStorage, mGapStart + delta + mGapLength, after);
        }

        mStorage = newStorage;
        mGapLength += delta;
        // A point equal to mGapStart stays at the gap start.
        if (mPoint > mGapStart)
            mPoint += delta;
    }

    /**
     * The logical length of the text
     */
    public int length() {
        synchronized(this) {
            return mStorage.length - mGapLength;
        }
    }

    /**
     * Returns the char located at the logical pointer location
     */
    public char charAt(int index) {
        synchronized(this) {
            try {
                // Logical indexes at or past the gap start skip the gap. An index outside the text
                // raises IndexOutOfBoundsException through the array access.
                return (index < mGapStart)
                       ? mStorage[index]
                       : mStorage[index + mGapLength];
            } catch (ArrayIndexOutOfBoundsException e) {
                throw new IndexOutOfBoundsException("index=" + index + " length=" + length());
            }
        }
    }

    /**
     * Returns the content of this object as a String
     */
    public synchronized String toString() {
        int len = length();
        if ( 0 == len )
            return "";

        return new String(getChars(0, len));
    }

    /**
     * Returns a new char[] holding the whole text, without the gap and
     * without spans.
     */
    public synchronized char[] getChars() {
        return getChars(0, length());
    }

    /**
     * Returns a new char[] holding part of the text, without the gap and
     * without spans.
     *
     * @param  offset the starting offset into <var>this</var>.
     * @param  len the number of characters to be copied
     */
    public synchronized char[] getChars(int offset, int len) {
        // OR-ing offset and len is negative if either is negative, so one test rejects both.
        if (((offset|len) < 0) || (offset + len > length()))
            throw new IndexOutOfBoundsException();

        return getChars(offset, len, new char[len]);
    }

    /**
     * copy contents into supplied char[]
     *
     * @param  offset the starting offset into <var>this</var>.
     * @param  len the number of characters to be copied
     * @param  buf target char[] to receive the characters - callers responsibility to
     * make sure buf is large enough.
     */
    public synchronized char[] getChars(int offset, int len, char [] buf) {
        getChars(offset,offset+len,buf,0);
        return buf;
    }

    /**
     * copy contents into supplied char[]
     *
     * @param  start the starting offset into <var>this</var>.
     * @param  end last
     * @param  buf target char[] to receive the characters - callers responsibility to
     * make sure buf is large enough.
     * @param  offset into char[]
     */
    public synchronized void getChars(int start, int end, char [] buf, int offset)
    {
        int length = end - start;
        if (((start|length) < 0) || (end > length()))
            throw new IndexOutOfBoundsException();

        // A range that lies wholly on one side of the gap needs one copy. Otherwise it is split at
        // the gap.
        if (end <= mGapStart)
            System.arraycopy(mStorage, start, buf, offset, length);
        else if (start >= mGapStart)
            System.arraycopy(mStorage, start + mGapLength, buf, offset, length);
        else {
            // For example, with a gap of 10 at 4 and a range of 2..6, chars 2..3 come from storage
            // 2..3 and chars 4..5 come from storage 14..15.
            int firstPart = mGapStart - start;
            System.arraycopy(mStorage, start, buf, offset, firstPart);
            System.arraycopy(mStorage, mGapStart + mGapLength, buf, offset + firstPart,
                         length - firstPart);
        }
    }

    /**
     * Sets a filter to filter edits.  Any class that implements the
     * TextInputFilter interface can be used.
     */
    public synchronized
    void setInputFilter(TextInputFilter filter) {
        mFilter = filter;
        // The filter is told which buffer it serves. Setting null removes filtering without a
        // callback.
        if ( null != mFilter )
            mFilter.setText(this);
    }

    /**
     * substring() API
     *
     */
    public synchronized String substring(int start, int end) {
        int len = end - start;
        return new String(getChars(start,len));
    }

    /**
     * "subSequence()" API, since this class implements CharSequence
     *
     */
    public synchronized CharSequence subSequence(int start, int end) {
        // The SpannedString is built from this buffer's text and spans in start..end, under this
        // lock.
        return new SpannedString(this,start,end);
    }

    /**
     * @see getPoint
     */
    public final int getInsertionPoint() { return getPoint(); }

    /**
     * @see setPoint
     */
    public final void setInsertionPoint(int where) {
        setPoint(where);
    }

    /**
     * @see insert(char c)
     */
    public final void insertChar(char c) {
        insert(c);
    }

    /**
     * The returned value is the position as
     * though the text had no gap.
     *
     */
    public int getPoint()
    {
        synchronized(this)
        {
            // mPoint is stored in storage coordinates. A point right after the gap stands for the
            // same logical position as the gap start.
            if (mPoint <= mGapStart) {
                return mPoint;
            }
            else {
                return mPoint - mGapLength;
            }
        }
    }

    /**
     * Sets the point.
     *
     * The value should be the
     * position as though the text had no gap.
     *
     * Values outside the text are clamped to its bounds.
     */
    public synchronized void setPoint(int where) {
        // a Watcher is trying to change the text - that is not acceptable.
        if (mSpanChangeNotification != null) {
            throw (new RuntimeException("Do not make text changes from span change notifications"));
        }

        // Don't make text changes from Before/AfterTextChanged notifications!
        if (mTextChanging) {
            throw (new RuntimeException("Make text changes from afterTextChanged, not textChanged"));
        }

        // Out-of-range values are clamped, not rejected. The gap is not moved here. Moving it is
        // left for the next edit.
        if (where < 0)
            where = 0;
        else
        {
            int __length = (mStorage.length - mGapLength);
            if (where > __length)
                where = __length;
        }
        // A position equal to the gap start is kept before the gap.
        if (where <= mGapStart)
            mPoint = where;
        else
            mPoint = where + mGapLength;
    }

/* USED BY SPANNED INTERFACE */
/* ================================================================================= */

    public int getSpanStart(Object what) {
        synchronized(this)
        {
            return getSpanStart1(what);
        }
    }

    /**
     * The implementation of getSpanStart.
     */
    private int getSpanStart1(Object what) {
        // Keys are matched by identity, not equals. A key not held gives -1.
        for (int i = 0; i < mSpanCount; i++) {
            if (mSpanKeys[i] == what) {
                if (mSpanStarts[i] <= mGapStart)
                    return mSpanStarts[i];
                else
                    return mSpanStarts[i] - mGapLength;
            }
        }
        return -1;
    }

    /**
     * @return the end of the Span <var>what</var> keeps track of.
     */
    public synchronized
    int getSpanEnd(Object what)
    {
        int count = mSpanCount;
        Object[] key = mSpanKeys;

        for (int i = 0; i < count; i++)
        {
            if ((key[i] == what))
            {
                if (mSpanEnds[i] <= mGapStart)
                    return mSpanEnds[i];
                else
                    return mSpanEnds[i] - mGapLength;

            }
        }
        return -1;
    }

    /**
     * @return the combined flags for the the Span <var>what</var> keeps track of.
     */
    public synchronized
    int getSpanFlags(Object what)
    {
        int count = mSpanCount;
        Object[] key = mSpanKeys;

        for (int i = 0; i < count; i++)
        {
            if ((key[i] == what))
            {
                return mSpanFlags[i];
            }
        }
        // An unknown key reads as flags 0, which is the same as a held span with no flags.
        return 0;
    }

    /**
     * Return the next offset after <code>start</code>
     * where a Span transition occurs.
     */
    public int nextSpanTransition(int start, int limit, Class kind) {
        synchronized(this)
        {
            return nextSpanTransition1(start, limit, kind);
        }
    }

    /**
     * The implementation for nextSpanTransition.
     */
    private int nextSpanTransition1(int start, int limit, Class kind)
    {
        int count = mSpanCount;
        Object[] spans = mSpanKeys;
        int[] spanarray_start = mSpanStarts;
        int[] spanarray_end = mSpanEnds;
        int gapstart = mGapStart;
        int gaplen = mGapLength;

        for (int i = 0; i < count; i++)
        {
            int st = spanarray_start[i];
            int en = spanarray_end[i];

            if (st > gapstart)
                st -= gaplen;
            if (en > gapstart)
                en -= gaplen;

            // Only bounds strictly inside (start, limit) count. If none do, limit is returned
            // unchanged.
            if ( st > start
                    && st < limit
                    && ( kind == null
                         || kind.isInstance(spans[i]) ))
                limit = st;

            if ( en > start
                    && en < limit
                    && ( kind == null
                         || kind.isInstance(spans[i]) ))
                limit = en;

        }
        return limit;

    }

    /**
     * return all spans of <var>kind</var>
     * can return null
     *
     * @param  kind Class instance representing the
     *          type of Span to be returned, or null for all.
     */
    public synchronized
    Object[] getAllSpans(Class kind)
    {
        // An empty result is null, never a zero-length array.
        if ( 0 == mSpanCount )
            return null;

        int count = 0;
        for ( int k = 0; k < mSpanCount; k++ )
            if ( kind == null
                    || kind.isInstance(mSpanKeys[k]) )
                count++;
        if ( 0 == count )
            return null;
        Object[] ret = new Object[count];
        int j = 0;
        for ( int k = 0; k < mSpanCount; k++ )
            if ( kind == null
                    || kind.isInstance(mSpanKeys[k]) )
                ret[j++] = mSpanKeys[k];

        return ret;
    }

    /**
     * return an array from <var>kind</var> that overlaps start - end
     * can return null
     *
     * @param  start the starting position for the search
     *         this version excludes <var>end</var>.
     * @param  end the ending position for the search
     *         this version excludes <var>end</var>.
     * @param  kind Class instance representing the
     *          type of Span to be returned.
     */
    public Object[] getSpansOverlapping(int start, int end, Class kind)
    {
        synchronized(this)
        {
            Object[] spans;
            int count;

            // first pass only counts
            count = getOverlap(null, start, end, kind);

            if (0 == count)
                return null;

            spans = new Object[count];
            getOverlap(spans, start, end, kind);
            return spans;
        }
    }

    /**
     * This portion of the method does the actual searching.
     *
     * Whether in a first pass to get a count or the requested pass,
     * visit possibly overlapping spans and
     * store those desired in traversal order.
     *
     */
    private int getOverlap(Object[] ret,
                                int start,
                                int end,
                                Class kind)
    {
        int[] spanarray_end = mSpanEnds;
        int[] spanarray_start = mSpanStarts;
        Object[] spans = mSpanKeys;
        int count = mSpanCount;
        int gapstart = mGapStart;
        int gaplen = mGapLength;

        int spancount = 0;
        final int overMax = count;
        for (int i = 0; i < overMax; i++)
        {
            int sp_end = spanarray_end[i];
            int sp_start = spanarray_start[i];

            if (sp_end > gapstart) sp_end -= gaplen;
            if (sp_start > gapstart) sp_start -= gaplen;

            // Only overlap counts, so a span that merely touches the range does not match. An
            // empty span strictly inside the range, or a query point strictly inside a span, does
            // match.
            if ( sp_end > start
                    && sp_start < end )
            {
                Object span = spans[i];
                if ( kind == null
                        || kind.isInstance(span) )
                {
                    if (ret != null)  ret[spancount] = span;
                    spancount++;
                }
            }
        }
        return spancount;

    }

/* USED BY SPANNABLE INTERFACE */
/* ================================================================================= */

    /**
     * Mark the specified range of text with the specified object.
     * The flags determine how the span will behave when text is
     * inserted at the start or end of the span's range.
     *
     * Watchers are notified.  Span changes made while the text is
     * changing are queued and applied after the change.
     */
    public synchronized
    void setSpan(Object what, int start, int end, int flags)
    {
        setSpan(what, start, end, flags, true);
    }

    /**
     * Sets a span.  When <var>transferWatchers</var> is false, no watcher
     * notifications are sent and the change is never queued.
     */
    private void setSpan(Object what, int start, int end, int flags, boolean transferWatchers)
    {
        // A notification left pending is delivered before any new change starts. Otherwise a
        // second change would overwrite it.
        if ( transferWatchers )
        {
            if ( mSpanChangeNotification != null )
            {
                StandardSpannable.notifySpanSetOrRemoved(mSpanChangeNotification);
                mSpanChangeNotification = null;
            }

            // While the text is changing, the request is queued unchecked. Bounds are checked only
            // when the change is applied.
            if ( mTextChanging )
            {
                queueSpanChange(what, start, end, flags, true);
                return;
            }
        }

        StandardSpannable.boundsCheck(what, start, end, flags, length());

        boolean first = ((flags & 1) != 0);
        boolean last = ((flags & 2) != 0);

        for (int i = 0; i < mSpanCount; i++) {
            if (mSpanKeys[i] == what) {

                int ost = getSpanStart(what);
                int oen = getSpanEnd(what);
                int oflags = getSpanFlags(what);

                // Setting a span to what it already is changes nothing and sends no notification.
                if ( ( oflags == flags )
                        && ( ost == start )
                        && ( oen == end ) ) return;

                if ( transferWatchers && mSpanWatchers > 0 )
                    mSpanChangeNotification = StandardSpannable.notifySpanWillBeSet(this,
                                                        what,
                                                        start,
                                                        end,
                                                        flags);

                mSpanFlags[i] = flags;
                // The same gap-side rule as in _moveGapToPoint applies. A flagged bound equal to
                // the gap start is stored past the gap.
                if (first) {
                    if (start < mGapStart)
                        mSpanStarts[i] = start;
                    else
                        mSpanStarts[i] = start + mGapLength;
                }
                else {
                    if (start <= mGapStart)
                        mSpanStarts[i] = start;
                    else
                        mSpanStarts[i] = start + mGapLength;
                }

                if (last) {
                    if (end < mGapStart)
                        mSpanEnds[i] = end;
                    else
                        mSpanEnds[i] = end + mGapLength;
                }
                else {
                    if (end <= mGapStart)
                        mSpanEnds[i] = end;
                    else
                        mSpanEnds[i] = end + mGapLength;
                }

                if ( transferWatchers )
                {
                    StandardSpannable.notifySpanSetOrRemoved(mSpanChangeNotification);
                    mSpanChangeNotification = null;
                }

                return;
            }
        }

        if ( transferWatchers && mSpanWatchers > 0 )
            mSpanChangeNotification = StandardSpannable.notifySpanWillBeSet(this, what, start, end, flags);

        // Watcher counts go up only for new keys. Resetting an existing key does not count it
        // twice.
        if ( what instanceof SpanWatcherSpan )
            mSpanWatchers++;

        if ( what instanceof TextWatcherSpan )
            mTextWatchers++;

        // removeSpan nulls the arrays when the last span goes, so they are rebuilt here.
        if ( 0 == mSpanCount )
        {
            final int newSize = ArrayUtils.idealObjectArrayLength(1);
            mSpanKeys = new Object[newSize];
            mSpanStarts = new int[newSize];
            mSpanFlags = new int[newSize];
            mSpanEnds = new int[newSize];
        }
        else if ( mSpanCount+1 >= mSpanKeys.length )
        {
            final int newSize = ArrayUtils.idealObjectArrayLength(mSpanCount+1);
            Object [] nkeys = new Object[newSize];
            int [] nstarts = new int[newSize];
            int [] nends = new int[newSize];
            int [] nflags = new int[newSize];

            System.arraycopy(mSpanKeys, 0, nkeys, 0, mSpanCount);
            System.arraycopy(mSpanStarts, 0, nstarts, 0, mSpanCount);
            System.arraycopy(mSpanEnds, 0, nends, 0, mSpanCount);
            System.arraycopy(mSpanFlags, 0, nflags, 0, mSpanCount);

            mSpanKeys = nkeys;
            mSpanStarts = nstarts;
            mSpanEnds = nends;
            mSpanFlags = nflags;
        }

        mSpanKeys[mSpanCount] = what;
        mSpanFlags[mSpanCount] = flags;
        if (first) {
            if (start < mGapStart)
                mSpanStarts[mSpanCount] = start;
            else
                mSpanStarts[mSpanCount] = start + mGapLength;
        }
        else {
            if (start <= mGapStart)
                mSpanStarts[mSpanCount] = start;
            else
                mSpanStarts[mSpanCount] = start + mGapLength;
        }

        if (last) {
            if (end < mGapStart)
                mSpanEnds[mSpanCount] = end;
            else
                mSpanEnds[mSpanCount] = end + mGapLength;
        }
        else {
            if (end <= mGapStart)
                mSpanEnds[mSpanCount] = end;
            else
                mSpanEnds[mSpanCount] = end + mGapLength;
        }

        mSpanCount++;

        if ( transferWatchers )
        {
            StandardSpannable.notifySpanSetOrRemoved(mSpanChangeNotification);
            mSpanChangeNotification = null;
        }
    }

    /**
     * Places a span that came with inserted text.  Spans with flag 4 have
     * their start and end moved forward to line boundaries; those reaching
     * past the insertion point are set through the public setSpan.
     */
    private void setSpanInInsertion(Object what, int start, int end, int flags, int insertPoint, int insertLength)
    {
        // Flag 4 pushes start and end forward until each one follows a line break or reaches the
        // text end. Offset 0 already counts as a boundary.
        if ( (flags & 4) != 0 )
        {
            int len = length();
            while ( start > 0 && start < len
                    && (charAt(start-1) != '\r' && charAt(start-1) != '\n' ) )
                start++;
            while ( end > 0 && end < len
                    && (charAt(end-1) != '\r' && charAt(end-1) != '\n' ) )
                end++;

            // If the span shrinks to nothing after being pushed forward, it is not set.
            if( start >= end )
                return;

            // A span that ends at the end of the text without a final line break gets flags 6, so
            // flag 2 lets it grow with text typed there.
            if (end == len
                    && end != 0
                    && !(charAt(end-1) == '\r' || charAt(end-1) == '\n'))
                 flags = 6;
             else
                 flags = 4;

            // During an insert, the public setSpan queues this change and replays it with watcher
            // notice afterwards. Spans wholly before the insertion point are set at once, and no
            // watcher is told.
            if ( start > insertPoint
                    || end > insertPoint )
                setSpan(what, start, end, flags);
            else
                setSpan(what, start, end, flags, false);
        }
        else
        {
            setSpan(what, start, end, flags, false);
        }
    }


    /**
     * Remove the specified marker object from the buffer.
     * Watchers are notified; the removal is queued while the text
     * is changing.
     */
    public synchronized
    void removeSpan(Object what)
    {
        if ( mSpanChangeNotification != null )
        {
            StandardSpannable.notifySpanSetOrRemoved(mSpanChangeNotification);
            mSpanChangeNotification = null;
        }

        if ( mTextChanging )
        {
            // Only the key matters for a removal. Removing a key that is not held does nothing.
            queueSpanChange(what, 0, 0, 0, false);
            return;
        }

        for (int i = 0; i < mSpanCount; i++)
        {
            if (mSpanKeys[i] == what)
            {
                if ( mSpanWatchers > 0 )
                    mSpanChangeNotification = StandardSpannable.notifySpanWillBeRemoved(this, what);

                // Removing the last span drops the arrays entirely. setSpan rebuilds them.
                if (mSpanCount == 1)
                {
                    mSpanKeys = null;
                    mSpanStarts = null;
                    mSpanEnds = null;
                    mSpanFlags = null;
                    mSpanCount = 0;
                    StandardSpannable.notifySpanSetOrRemoved(mSpanChangeNotification);
                    mSpanChangeNotification = null;

                    if ( what instanceof SpanWatcherSpan )
                        mSpanWatchers--;

                    if ( what instanceof TextWatcherSpan )
                        mTextWatchers--;

                    return;
                }

                // Removal keeps the order of the remaining spans, so later index walks see the
                // same order.
                System.arraycopy(mSpanKeys, i + 1, mSpanKeys, i,
                                 mSpanCount - (i + 1));
                System.arraycopy(mSpanStarts, i + 1, mSpanStarts, i,
                                 mSpanCount - (i + 1));
                System.arraycopy(mSpanEnds, i + 1, mSpanEnds, i,
                                 mSpanCount - (i + 1));
                System.arraycopy(mSpanFlags, i + 1, mSpanFlags, i,
                                 mSpanCount - (i + 1));
                mSpanCount--;

                StandardSpannable.notifySpanSetOrRemoved(mSpanChangeNotification);
                mSpanChangeNotification = null;

                if ( what instanceof SpanWatcherSpan )
                    mSpanWatchers--;

                if ( what instanceof TextWatcherSpan )
                    mTextWatchers--;

                return;
            }
        }
    }


    /**
     * Stretch empty spans flagged with 0x10 over text inserted at
     * their position.
     */
    private void stretchSpans(int pos, int countAdded)
    {
        // Insertion has already moved the gap start, so __gap_end marks the spot where the
        // inserted text ended.
        final int __gap_end = mGapStart + mGapLength;

        for (int i = 0; i < mSpanCount; i++)
        {
            int flags = mSpanFlags[i];
            if ((flags & 0x10) != 0)
            {
                // With both flags set, an empty span parked past the gap has its start pulled back
                // to pos, so it covers the insertion. With neither flag, an empty span left at pos
                // has its end pushed over the new text.
                if ( (flags & 3) == 3
                        && mSpanStarts[i] == __gap_end
                        && mSpanEnds[i] == __gap_end )
                {
                    mSpanStarts[i] = pos;
                }
                else if ( (flags & 3) == 0
                        && mSpanStarts[i] == pos
                        && mSpanEnds[i] == pos )
                {
                    mSpanEnds[i] += countAdded;
                }
            }
        }

    }


    /**
     * Character storage including the gap; never null after construction.
     */
    char[] mStorage;
    /**
     * The gap occupies storage[mGapStart, mGapStart + mGapLength). The logical length is the
     * storage length minus mGapLength.
     */
    int mGapStart;
    int mGapLength;

    /**
     * The four span arrays are parallel, and only the first mSpanCount entries are live. All four
     * are null whenever mSpanCount is 0.
     */
    private Object[] mSpanKeys = null;
    /**
     * mPoint is in storage coordinates. Use getPoint for the logical value.
     */
    private int mPoint;
    private int[] mSpanStarts = null;
    private int[] mSpanEnds = null;
    private int[] mSpanFlags = null;
    private int mSpanCount = 0;
    private int mSpanWatchers = 0;
    private int mTextWatchers = 0;
    private TextInputFilter mFilter;
    /**
     * This is non-null only between a will-be-set or will-be-removed notice and the matching
     * set-or-removed notice. Text edits throw while it is set.
     */
    private Object mSpanChangeNotification;
    /**
     * This is true from the will-change notice to the text-changed notice. Span changes made
     * meanwhile are queued.
     */
    private boolean mTextChanging;

    private Vector mPendingSpanChanges;

    /**
     * Queues a span set or removal requested while the text is changing.
     */
    private void queueSpanChange(Object key, int start, int end, int flags, boolean set) {
        if ( mPendingSpanChanges == null )
            mPendingSpanChanges = new Vector();

        mPendingSpanChanges.addElement(new PendingSpanChange(key, start, end, flags, set));
    }

    /**
     * do pending span changes
     */
    private void doPendingSpanChanges()
    {
        if ( mPendingSpanChanges == null )
            return;

        //
        // apply each pending span change in queue order

        int numPending = mPendingSpanChanges.size();

        // The count is taken first. Replayed changes cannot queue more, because mTextChanging is
        // already false. Entries are taken from the front in queue order.
        for ( int pctr = 0; pctr < numPending; pctr++ )
        {
            PendingSpanChange psc = (PendingSpanChange)mPendingSpanChanges.elementAt(0);
            mPendingSpanChanges.removeElementAt(0);

            if ( psc.mSet )
                setSpan(psc.mKey, psc.mStart, psc.mEnd, psc.mFlags);
            else
                removeSpan(psc.mKey);
        }

    }



}
