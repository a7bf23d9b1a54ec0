package danger.text;

/**
 * Reads the levels of a CollationKey. Each is a string of weights, empty when the key's
 * string has no weight at that level or the level was not asked for.
 */
public class CollationKeyUtils
{
    // no instantiations
    private CollationKeyUtils()
    {
    }

    /**
     * This is empty unless the key was made with PRIMARY.
     */
    public static String getBase(CollationKey key)
    {
        return key.mBase;
    }

    public static String getAccent(CollationKey key)
    {
        return key.mAccent;
    }

    public static String getCase(CollationKey key)
    {
        return key.mCase;
    }

    /**
     * This level holds the characters themselves, not weights, and is filled only under IDENTICAL.
     */
    public static String getPunctuation(CollationKey key)
    {
        return key.mPunctuation;
    }
}
