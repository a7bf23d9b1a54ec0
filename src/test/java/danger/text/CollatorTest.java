package danger.text;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

import junit.framework.TestCase;

public class CollatorTest extends TestCase
{
    private Locale mLocale;
    private DangerCollator mCollator;

    protected void setUp()
    {
        mLocale = Locale.getDefault();
        Locale.setDefault(Locale.US);
        mCollator = (DangerCollator) DangerCollator.getInstance();
    }

    protected void tearDown()
    {
        Locale.setDefault(mLocale);
    }

    private String[] sort(String[] words, final int strength)
    {
        String[] sorted = words.clone();
        Arrays.sort(sorted, new Comparator() {
            public int compare(Object a, Object b) {
                return mCollator.getCollationKey((String) a, strength)
                    .compareTo(mCollator.getCollationKey((String) b, strength));
            }
        });
        return sorted;
    }

    public void testDefaultOrderIsLettersThenAccentsThenCase()
    {
        assertSame(mCollator, Collator.getInstance());
        String[] sorted = { "banana", "Apple", "apple", "\u00e9clair", "eclair", "Eclair" };
        Arrays.sort(sorted, new Comparator() {
            public int compare(Object a, Object b) {
                return Collator.getInstance().compare((String) a, (String) b);
            }
        });
        assertEquals(Arrays.asList(new String[] { "apple", "Apple", "banana", "eclair", "Eclair", "\u00e9clair" }),
                     Arrays.asList(sorted));
    }

    public void testPrimaryIgnoresCaseAndAccents()
    {
        String[] words = { "Cote", "c\u00f4te", "cote", "cot\u00e9" };
        // A stable sort keeps equal words in their input order.
        assertEquals(Arrays.asList(words), Arrays.asList(sort(words, Collator.PRIMARY)));
        assertEquals(Arrays.asList(new String[] { "Cote", "cote", "cot\u00e9", "c\u00f4te" }),
                     Arrays.asList(sort(words, Collator.PRIMARY | Collator.SECONDARY)));
        assertEquals(Arrays.asList(new String[] { "cote", "Cote", "cot\u00e9", "c\u00f4te" }),
                     Arrays.asList(sort(words, Collator.PRIMARY | Collator.SECONDARY | Collator.TERTIARY)));
    }

    public void testCollationKeyLevels()
    {
        int all = Collator.PRIMARY | Collator.SECONDARY | Collator.TERTIARY | Collator.IDENTICAL;
        CollationKey upper = mCollator.getCollationKey("Re-do", all);
        CollationKey lower = mCollator.getCollationKey("redo", all);
        assertTrue(lower.compareTo(upper) < 0);
        assertEquals(0, mCollator.getCollationKey("Re-do", Collator.PRIMARY)
                     .compareTo(mCollator.getCollationKey("redo", Collator.PRIMARY)));
        assertEquals("-", CollationKeyUtils.getPunctuation(upper));
        assertEquals("", CollationKeyUtils.getPunctuation(mCollator.getCollationKey("Re-do", Collator.PRIMARY)));

        // Punctuation alone has weight only at IDENTICAL; a control character has none at all.
        CollationKey dash = mCollator.getCollationKey("--", Collator.PRIMARY | Collator.IDENTICAL);
        assertEquals("", CollationKeyUtils.getBase(dash));
        assertEquals("--", CollationKeyUtils.getPunctuation(dash));
        CollationKey none = mCollator.getCollationKey("\u0001", all);
        assertEquals("", CollationKeyUtils.getBase(none) + CollationKeyUtils.getAccent(none)
                     + CollationKeyUtils.getCase(none) + CollationKeyUtils.getPunctuation(none));
    }

    public void testStartsWithPrefixMatching()
    {
        int loose = Collator.PRIMARY | Collator.IDENTICAL;
        assertTrue(mCollator.startsWith("\u00c9cole normale", "eco", loose));
        assertFalse(mCollator.startsWith("\u00c9cole normale", "eco", loose | Collator.TERTIARY));
        assertTrue(mCollator.startsWith("Hello, world", "hello,", loose));
        assertFalse(mCollator.startsWith("Hello world", "hello,", loose));
        assertTrue(mCollator.startsWith("Hello, world", "hello", Collator.PRIMARY));
        assertFalse(mCollator.startsWith("He", "hello", Collator.PRIMARY));
    }

    public void testUtf8ByteRangesAsDataRecordUsesThem() throws Exception
    {
        // A record string is a byte range inside a larger buffer, as DataRecord hands it over.
        byte[] data = "\u0000\u0007\u00c9cole Normale".getBytes("UTF-8");
        int offset = 2;
        int length = data.length - offset;
        byte[] word = "ecole".getBytes("UTF-8");
        int caseSensitive = Collator.PRIMARY | Collator.TERTIARY | Collator.IDENTICAL;
        int ignoreCase = Collator.PRIMARY | Collator.IDENTICAL;

        assertTrue(mCollator.startsWith(data, offset, length, word, 0, word.length, ignoreCase));
        assertFalse(mCollator.startsWith(data, offset, length, word, 0, word.length, caseSensitive));
        byte[] part = "NORM".getBytes("UTF-8");
        assertTrue(mCollator.contains(data, offset, length, part, 0, part.length, ignoreCase));
        assertFalse(mCollator.contains(data, offset, length, part, 0, part.length, caseSensitive));

        byte[] same = "ECOLE normale".getBytes("UTF-8");
        assertEquals(0, mCollator.compare(data, offset, length, same, 0, same.length, ignoreCase));
        assertTrue(mCollator.compare(data, offset, length, same, 0, same.length, caseSensitive) != 0);
        assertTrue(mCollator.compare(data, offset, length, "Ecole Normale") > 0);
        assertTrue(mCollator.startsWith(data, offset, length, "\u00e9cole", mCollator.getStrengthMask() & ~Collator.TERTIARY));
    }
}
