/*
 * Tests the stock TextInputFilter chains, typing into a TextBuffer key by key and pasting through
 * processString, and the TextInputVerifier checks for integers, decimals, digits and email
 * addresses.
 */
package danger.util;

import junit.framework.TestCase;

public class TextInputFilterTest extends TestCase
{
    private static TextBuffer typeInto(TextInputFilter filter, String typed)
    {
        TextBuffer text = new TextBuffer();
        text.setInputFilter(filter);
        for (int i = 0; i < typed.length(); i++)
            text.insert(typed.charAt(i));
        return text;
    }

    public void testNumericChainDropsLettersThenStopsAtLength()
    {
        TextInputFilter filter = TextInputFilter.newNumericFilter();
        filter.attach(TextInputFilter.newLengthFilter(4));

        // Letters fail the numeric filter; digits pass until four are held, so the 5 is refused.
        TextBuffer text = typeInto(filter, "a1b2c3d4e5");
        assertEquals("1234", text.toString());

        // A pasted string goes through processString down the same chain, which keeps only
        // what still fits.
        text.clear();
        // The numeric filter leaves 5551234567; with the buffer cleared, the length filter keeps
        // the first four.
        assertEquals("5551", filter.processString("(555) 123-4567"));
    }

    public void testAllCapsAndNewlineAndAlpha()
    {
        TextInputFilter filter = TextInputFilter.newNewlineFilter();
        filter.attach(TextInputFilter.newAllCapsFilter());
        // CR and LF are dropped, the space stays, and the caps filter raises the letters.
        assertEquals("AB CD", typeInto(filter, "ab\r\n cd\n").toString());

        // Digits, the hyphen and the space all fail the alpha filter.
        assertEquals("abc", typeInto(TextInputFilter.newAlphaFilter(), "a1b-c 2").toString());
    }

    public void testSimpleIntKeepsOneLeadingMinus()
    {
        // A minus after the first digit is refused, as is the x.
        TextBuffer text = typeInto(TextInputFilter.newSimpleIntFilter(), "1-2x3");
        assertEquals("123", text.toString());

        text.setInsertionPoint(0);
        text.insert('-');
        // The second minus is refused, so one sign is kept.
        text.insert('-');
        assertEquals("-123", text.toString());

        // Nothing can go in front of the sign.
        text.setInsertionPoint(0);
        text.insert('9');
        assertEquals("-123", text.toString());
        assertTrue(TextInputVerifier.newIntVerifier().verify(text));
    }

    public void testSimpleDoubleKeepsOnePoint()
    {
        // The second point and the e are dropped.
        TextBuffer text = typeInto(TextInputFilter.newSimpleDoubleFilter(), "-1.5.2e3");
        assertEquals("-1.523", text.toString());
        assertTrue(TextInputVerifier.newDoubleVerifier().verify(text));
    }

    public void testEmailAddressFilterAndVerifier()
    {
        TextBuffer text = typeInto(TextInputFilter.newEmailAddressFilter(),
                                   "\"Jo Doe\" <jo.doe@example.com>");
        assertEquals("JoDoejo.doe@example.com", text.toString());

        TextInputVerifier v = TextInputVerifier.newEmailAddressVerifier();
        assertTrue(v.verify(text));
        assertTrue(v.verify("a+b@mail.example.org"));
        // Rejected: a domain with no dot, an empty local part, a doubled @, an empty domain label,
        // a space.
        assertFalse(v.verify("jo.doe@example"));
        assertFalse(v.verify("@example.com"));
        assertFalse(v.verify("jo@@example.com"));
        assertFalse(v.verify("jo@example..com"));
        assertFalse(v.verify("jo doe@example.com"));
    }

    public void testNumericVerifier()
    {
        TextInputVerifier v = TextInputVerifier.newNumericVerifier();
        assertTrue(v.verify("0123"));
        assertFalse(v.verify("12a"));
        // Only digits pass, so a sign or empty text fails.
        assertFalse(v.verify("-1"));
        assertFalse(v.verify(""));
    }
}
