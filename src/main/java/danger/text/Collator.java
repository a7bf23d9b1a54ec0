package danger.text;

/**
 * Compares strings in the order of the current locale. The strengths are bit flags OR-ed
 * together, each one selecting a level of difference that counts: PRIMARY the base letters,
 * SECONDARY the accents, TERTIARY the case and IDENTICAL the punctuation. PRIMARY | IDENTICAL,
 * for example, matches regardless of accents and case.
 */
public abstract class Collator
{
    /**
     * Each flag is 1 << l for level l of a CollationKey, in the order base, accent, case,
     * punctuation. DangerCollator tests the bits that way.
     */
    public static final int PRIMARY = 1;
    public static final int SECONDARY = 2;
    public static final int TERTIARY = 4;
    public static final int IDENTICAL = 8;

    /**
     * Returns the shared DangerCollator, made on first use.
     */
    public static synchronized Collator getInstance()
    {
        // The method is synchronized, so first calls made at the same moment still share one
        // instance.
        if (sInstance == null)
            sInstance = new DangerCollator();
        return sInstance;
    }

    /**
     * Returns less than 0, 0 or more than 0 as source sorts before, with or after target.
     */
    public abstract int compare(String source, String target);

    private static Collator sInstance;
}
