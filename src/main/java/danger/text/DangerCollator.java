package danger.text;

import danger.util.ByteArray;

import java.text.CollationElementIterator;
import java.text.Normalizer;
import java.text.RuleBasedCollator;
import java.util.Hashtable;
import java.util.Locale;

/**
 * The platform's collator. The weights of letters and digits come from the JDK collator of the
 * current locale (CollationData carries no tables): its primary order is the base letter, its
 * secondary order the accent and its tertiary order the case. Every other character with any
 * weight counts as punctuation, which only IDENTICAL compares. Strings are compared a character
 * at a time after canonical composition, and may also be given as UTF-8 byte ranges.
 */
public class DangerCollator extends Collator
{
    DangerCollator()
    {
    }

    /**
     * Returns the strength used when none is given: every level.
     */
    public int getStrengthMask()
    {
        return mStrength;
    }

    public int compare(String source, String target)
    {
        // Both sides use every level, so strings that differ only in punctuation still compare as
        // different.
        return getCollationKey(source, mStrength).compareTo(getCollationKey(target, mStrength));
    }

    public int compare(byte[] a, int aOffset, int aLength, byte[] b, int bOffset, int bLength)
    {
        return compare(a, aOffset, aLength, b, bOffset, bLength, mStrength);
    }

    public int compare(byte[] a, int aOffset, int aLength, byte[] b, int bOffset, int bLength, int strength)
    {
        return getCollationKey(decode(a, aOffset, aLength), strength)
            .compareTo(getCollationKey(decode(b, bOffset, bLength), strength));
    }

    public int compare(byte[] a, int aOffset, int aLength, String b)
    {
        return compare(decode(a, aOffset, aLength), b);
    }

    /**
     * True when some start of s is equal to prefix at the given strength. An empty prefix, or
     * one without weight at the levels asked for, starts every string.
     */
    public boolean startsWith(String s, String prefix, int strength)
    {
        return matchAt(compose(s), 0, getCollationKey(prefix, strength), strength);
    }

    public boolean startsWith(byte[] a, int offset, int length, String prefix, int strength)
    {
        return startsWith(decode(a, offset, length), prefix, strength);
    }

    public boolean startsWith(byte[] a, int offset, int length, byte[] prefix, int prefixOffset, int prefixLength, int strength)
    {
        return startsWith(decode(a, offset, length), decode(prefix, prefixOffset, prefixLength), strength);
    }

    /**
     * True when s, from some character on, starts with part at the given strength.
     */
    public boolean contains(byte[] a, int offset, int length, byte[] part, int partOffset, int partLength, int strength)
    {
        String s = compose(decode(a, offset, length));
        CollationKey key = getCollationKey(decode(part, partOffset, partLength), strength);

        // Going up to s.length() lets an empty or weightless part match even when s is empty.
        for (int i = 0; i <= s.length(); i++) {
            if (matchAt(s, i, key, strength))
                return true;
        }
        return false;
    }

    /**
     * Returns the weights of s at the levels selected by strength; the other levels are empty.
     */
    public CollationKey getCollationKey(String s, int strength)
    {
        s = compose(s);

        StringBuffer[] levels = new StringBuffer[LEVELS];
        for (int l = 0; l < LEVELS; l++)
            levels[l] = new StringBuffer();

        for (int i = 0; i < s.length(); i++) {
            String[] w = getWeights(s.charAt(i));
            for (int l = 0; l < LEVELS; l++) {
                // Bit l of strength selects level l, so PRIMARY is bit 0 and IDENTICAL is bit 3.
                if ((strength & (1 << l)) != 0)
                    levels[l].append(w[l]);
            }
        }

        return new CollationKey(levels[0].toString(), levels[1].toString(),
                                levels[2].toString(), levels[3].toString());
    }

    /**
     * True when the characters of s from start on begin with what key holds: each character's
     * weights must continue every level of the key, until all the levels are used up.
     */
    private boolean matchAt(String s, int start, CollationKey key, int strength)
    {
        String[] want = { key.mBase, key.mAccent, key.mCase, key.mPunctuation };
        int[] pos = new int[LEVELS];

        for (int i = start; ; i++) {
            // This is checked before the next character is read, so a key that is used up matches
            // even with no characters left.
            boolean done = true;
            for (int l = 0; l < LEVELS; l++) {
                if (pos[l] != want[l].length())
                    done = false;
            }
            if (done)
                return true;

            if (i >= s.length())
                return false;

            String[] w = getWeights(s.charAt(i));
            for (int l = 0; l < LEVELS; l++) {
                // A character with no weight at a level is passed over at that level, so ignorable
                // characters in s do not break a match.
                if ((strength & (1 << l)) == 0 || w[l].length() == 0)
                    continue;
                // A character's weights must fit whole. If they run past the end of the key, as a
                // two-letter base does against a one-letter prefix, the match fails.
                if (!want[l].startsWith(w[l], pos[l]))
                    return false;
                pos[l] += w[l].length();
            }
        }
    }

    /**
     * Returns the weights of one character for the four levels: base, accent, case and
     * punctuation, each as a string of weights. A character may have several base letters, such
     * as the German sharp s, or none at all, such as a control character.
     */
    private String[] getWeights(char c)
    {
        synchronized (this) {
            // The JDK collator follows the current locale; a change of locale drops the weights
            // worked out for the old one.
            Locale locale = Locale.getDefault();
            if (!locale.equals(mLocale)) {
                mLocale = locale;
                mCollator = (RuleBasedCollator) java.text.Collator.getInstance(locale);
                // Canonical decomposition makes the JDK split an accented letter into base and
                // accent elements, and the loop below folds the accent back.
                mCollator.setDecomposition(java.text.Collator.CANONICAL_DECOMPOSITION);
                mWeights.clear();
            }
        }

        Character ch = new Character(c);
        String[] w = (String[]) mWeights.get(ch);
        if (w != null)
            return w;

        StringBuffer base = new StringBuffer();
        StringBuffer accent = new StringBuffer();
        StringBuffer cases = new StringBuffer();
        boolean weighed = false;

        CollationElementIterator it = mCollator.getCollationElementIterator(String.valueOf(c));
        for (int e = it.next(); e != CollationElementIterator.NULLORDER; e = it.next()) {
            int primary = CollationElementIterator.primaryOrder(e);
            int secondary = CollationElementIterator.secondaryOrder(e);
            int tertiary = CollationElementIterator.tertiaryOrder(e);

            if (primary != 0 || secondary != 0 || tertiary != 0)
                weighed = true;

            // Primary orders fit in 16 bits and secondary and tertiary orders in 8, so each one
            // fits in a single char.
            if (primary != 0) {
                base.append((char) primary);
                accent.append((char) secondary);
                cases.append((char) tertiary);
            }
            else if (accent.length() > 0) {
                // A mark that has no base of its own, as the accent split off an accented
                // letter, adds to the weights of the letter before it.
                int last = accent.length() - 1;
                // For example, an element with primary 0 and secondary 5 raises the previous
                // letter's accent weight by 5. A mark that comes before any letter is dropped.
                accent.setCharAt(last, (char) (accent.charAt(last) + secondary));
                cases.setCharAt(last, (char) (cases.charAt(last) + tertiary));
            }
        }

        // Only letters and digits get the first three levels. Any other weighted character counts
        // at the punctuation level by its own code.
        if (Character.isLetterOrDigit(c) && base.length() > 0)
            w = new String[] { base.toString(), accent.toString(), cases.toString(), "" };
        else if (weighed)
            w = new String[] { "", "", "", String.valueOf(c) };
        else
            w = new String[] { "", "", "", "" };

        // Weights are kept per character until the locale changes.
        mWeights.put(ch, w);
        return w;
    }

    /**
     * Joins letters and combining accents into single characters, so each character carries
     * its accent.
     */
    private static String compose(String s)
    {
        // An e followed by a combining acute becomes one character here, so its accent is weighed
        // together with its letter.
        return Normalizer.normalize(s, Normalizer.Form.NFC);
    }

    /**
     * Decodes a UTF-8 byte range.
     */
    private static String decode(byte[] data, int offset, int length)
    {
        // UTF-8 never yields more chars than bytes, so length gives enough room.
        StringBuffer sb = new StringBuffer(length);
        int end = offset + length;

        while (offset < end) {
            int b = ByteArray.decodeUtf8Char(data, offset, end);
            // The low 16 bits hold the char, and the bits above 16 hold the number of bytes it
            // took.
            sb.append((char) b);
            offset += b >>> 16;
        }
        return sb.toString();
    }

    private static final int LEVELS = 4;

    private int mStrength = PRIMARY | SECONDARY | TERTIARY | IDENTICAL;

    private Locale mLocale;
    private RuleBasedCollator mCollator;
    private Hashtable mWeights = new Hashtable();
}
