package danger.text;

/**
 * The sort weights of a string, one string of weights for each level of difference. A level
 * left out of the strength it was made with is empty. CollationKeyUtils hands out the levels.
 */
public final class CollationKey
{
    /**
     * Only DangerCollator makes keys, and each argument holds one char per weight, so
     * String.compareTo orders the weights as unsigned 16-bit values.
     */
    CollationKey(String base, String accent, String caseWeights, String punctuation)
    {
        mBase = base;
        mAccent = accent;
        mCase = caseWeights;
        mPunctuation = punctuation;
    }

    /**
     * Compares the levels in turn, base letters first and punctuation last; the first level
     * that differs decides. Keys made with different strengths do not compare sensibly.
     */
    public int compareTo(CollationKey target)
    {
        int result = mBase.compareTo(target.mBase);
        if (result == 0)
            result = mAccent.compareTo(target.mAccent);
        if (result == 0)
            result = mCase.compareTo(target.mCase);
        if (result == 0)
            result = mPunctuation.compareTo(target.mPunctuation);
        return result;
    }

    /**
     * These are package-private so that CollationKeyUtils and DangerCollator's matching can read
     * the levels directly.
     */
    final String mBase;
    final String mAccent;
    final String mCase;
    final String mPunctuation;
}
