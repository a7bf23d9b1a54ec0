package danger.text.span;

import danger.system.DesktopDevice;
import danger.util.TextBuffer;

import junit.framework.TestCase;

public class SpannableStringTest extends TestCase
{
    /** Records the span changes it is told of. */
    static class Recorder implements SpanWatcherSpan
    {
        StringBuffer mLog = new StringBuffer();

        public void spanAdded(Spannable s, Object span, int start, int end, int flags) {
            mLog.append("add " + name(span) + " " + start + "-" + end + ";");
        }

        public void spanRemoved(Spannable s, Object span, int start, int end, int flags) {
            mLog.append("remove " + name(span) + " " + start + "-" + end + ";");
        }

        public void spanChanged(Spannable s, Object span, int oldStart, int oldEnd, int oldFlags,
                                int newStart, int newEnd, int newFlags) {
            mLog.append("change " + name(span) + " " + oldStart + "-" + oldEnd + ">" + newStart + "-" + newEnd + ";");
        }

        private String name(Object span) {
            return span == this ? "self" : span.toString();
        }
    }

    public void testSpanWatchersAreNotified()
    {
        SpannableString s = new SpannableString("Hello world");
        Recorder watcher = new Recorder();
        s.setSpan(watcher, 0, 5, 0);

        Object bold = "bold";
        s.setSpan(bold, 1, 3, 0);
        s.setSpan(bold, 1, 3, 0); // unchanged: no notice
        s.setSpan(bold, 2, 4, 0);
        s.setSpan(bold, 8, 10, 0); // no longer touches the watcher's range
        s.removeSpan(bold);
        s.removeSpan(bold); // not attached: nothing happens
        s.setSpan("far", 7, 9, 0); // outside the watcher: not told

        assertEquals("add self 0-5;add bold 1-3;change bold 1-3>2-4;change bold 2-4>8-10;",
                     watcher.mLog.toString());
        assertEquals(-1, s.getSpanStart(bold));
        assertEquals(1, s.getAllSpans(String.class).length);
        assertNull(s.getSpansOverlapping(0, 7, String.class));
        assertEquals(7, s.nextSpanTransition(0, 11, String.class));

        try {
            s.setSpan(bold, 4, 12, 0);
            fail("span past the end accepted");
        } catch (RuntimeException e) {
        }
    }

    public void testSpannedStringKeepsAndShiftsSpans()
    {
        TextBuffer buffer = new TextBuffer();
        for (char c = 'a'; c <= 'h'; c++)
            buffer.insert(c);
        Object inner = "inner";
        Object across = "across";
        buffer.setSpan(inner, 3, 5, 0);
        buffer.setSpan(across, 1, 7, 2);

        // TextBuffer.subSequence makes a SpannedString; spans are cut to the range and shifted.
        Spanned sub = (Spanned) buffer.subSequence(2, 6);
        assertEquals("cdef", sub.toString());
        assertEquals(1, sub.getSpanStart(inner));
        assertEquals(3, sub.getSpanEnd(inner));
        assertEquals(0, sub.getSpanStart(across));
        assertEquals(4, sub.getSpanEnd(across));

        // Flag 2 lets the end grow over the suffix; flag 0 keeps the start before the prefix.
        SpannedString both = ((SpannedString) sub).suffixWith("\u2026").prefixWith(">");
        assertEquals(">cdef\u2026", both.toString());
        assertEquals(2, both.getSpanStart(inner));
        assertEquals(4, both.getSpanEnd(inner));
        assertEquals(0, both.getSpanStart(across));
        assertEquals(6, both.getSpanEnd(across));

        // Copying into a SpannableString keeps the spans and lets them change.
        SpannableString copy = new SpannableString(both);
        copy.removeSpan(inner);
        assertEquals(2, both.getSpanStart(inner));
        assertEquals(1, copy.getAllSpans(null).length);
    }

    public void testInsertedStringWidensEmptyStretchSpan() throws Exception
    {
        // An empty span flagged 0x10 at the point grows over a plain string as over a char.
        // Copying a string in goes through StringUtils, which reads the device's resources.
        DesktopDevice.boot();
        TextBuffer buffer = new TextBuffer();
        Object mark = "mark";
        buffer.setSpan(mark, 0, 0, 0x10);
        buffer.insert("abc");
        assertEquals(0, buffer.getSpanStart(mark));
        assertEquals(3, buffer.getSpanEnd(mark));
    }
}
