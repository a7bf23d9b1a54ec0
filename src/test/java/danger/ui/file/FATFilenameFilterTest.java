/*
 * Checks that FATFilenameFilter drops characters a FAT name cannot hold, both when typed key by
 * key into a TextBuffer and when a pasted string goes through processString ahead of a length
 * filter.
 */
package danger.ui.file;

import danger.util.TextBuffer;
import danger.util.TextInputFilter;

import junit.framework.TestCase;

public class FATFilenameFilterTest extends TestCase
{
    /**
     * Inserts one character at a time, so each goes through the filter as a keystroke.
     */
    private static TextBuffer typeInto(TextInputFilter filter, String typed)
    {
        TextBuffer text = new TextBuffer();
        text.setInputFilter(filter);
        for (int i = 0; i < typed.length(); i++)
            text.insert(typed.charAt(i));
        return text;
    }

    public void testTypedCharsFATCannotHoldAreDropped()
    {
        // The colon, question mark, tab and angle brackets are dropped.
        assertEquals("myfile1.txt", typeInto(new FATFilenameFilter(), "my:file?\t<1>.txt").toString());
        assertEquals("Photos 2008 (1) + copy_#2.jpg",
                typeInto(new FATFilenameFilter(), "Photos 2008 (1) + copy_#2.jpg").toString());
    }

    public void testPastedNameIsStrippedThenPassedDownTheChain()
    {
        TextInputFilter filter = new FATFilenameFilter();
        filter.attach(TextInputFilter.newLengthFilter(8));
        // With a limit of 8, ab leaves room for six more; the stripped paste cdef.jpg has eight,
        // so only cdef.j fits.
        TextBuffer text = typeInto(filter, "ab/");
        assertEquals("ab", text.toString());

        // A pasted string is stripped first, then the length filter keeps what still fits.
        assertEquals("cdef.j", filter.processString("c\\d|e\"f*.jpg"));
    }
}
