/*
 * Carries state between a line-breaking scan and its caller: seven byte tables answer
 * per-character class questions, and the record methods store where the scan chose to break, how
 * far it looked and why it stopped, for the matching getters to read back. Each class test passes
 * the character's code as an index into its own table through BitUtils.get. The tables and result
 * fields are package-private and start out null or zero until set from within the package.
 */
package danger.util;

public class LineBreakerArguments
{

    public LineBreakerArguments()
    {
    }

    public boolean isWordBreak(char c)
    {
        return BitUtils.get(mWordBreakCharacters, (int)c);
    }

    public boolean isHyphenBreak(char c)
    {
        return BitUtils.get(mHyphenBreakCharacters, (int)c);
    }

    public boolean isLineBreak(char c)
    {
        return BitUtils.get(mLineBreakCharacters, (int)c);
    }

    public boolean isTab(char c)
    {
        return BitUtils.get(mTabCharacters, (int)c);
    }

    public boolean noBreakBefore(char c)
    {
        return BitUtils.get(mNoBreakBeforeCharacters, (int)c);
    }

    public boolean noBreakAfter(char c)
    {
        return BitUtils.get(mNoBreakAfterCharacters, (int)c);
    }

    public boolean noBreakAround(char c)
    {
        return BitUtils.get(mNoBreakAroundCharacters, (int)c);
    }

    /**
     * Stores the chosen break index, the width up to it and the index of the next non-space
     * character; recordExaminedWidth separately keeps the furthest point scanned, so a caller can
     * hold both.
     */
    public void recordBreakpoint(int breakpoint, int widthToBreak, int nextNonSpace)
    {
        mBreakpoint = breakpoint;
        mWidthToBreak = widthToBreak;
        mNextNonSpace = nextNonSpace;
    }

    public void recordExaminedWidth(int lastExamined, int widthToLast)
    {
        mLastExamined = lastExamined;
        mWidthToLast = widthToLast;
    }

    public void recordWhy(int why)
    {
        mWhy = why;
    }

    public int getBreakpoint()
    {
        return mBreakpoint;
    }

    public int getWidthToBreak()
    {
        return mWidthToBreak;
    }

    public int getLastExamined()
    {
        return mLastExamined;
    }

    public int getWidthToLast()
    {
        return mWidthToLast;
    }

    public int getVisibleBeforeBreakpoint()
    {
        return mVisibleBeforeBreakpoint;
    }

    public void recordVisibleBeforeBreakpoint(int ncharacters)
    {
        mVisibleBeforeBreakpoint = ncharacters;
    }

    public int getVisibleExamined()
    {
        return mVisibleExamined;
    }

    public void recordVisibleExamined(int ncharacters)
    {
        mVisibleExamined = ncharacters;
    }

    /**
     * Reasons a scan may store with recordWhy: a line-break character, a tab, or running out of
     * characters.
     */
    public static final int WHY_LINE_BREAK = 0;
    public static final int WHY_TAB = 1;
    public static final int WHY_OUT_OF_CHARACTERS = 2;

    byte mWordBreakCharacters[];
    byte mHyphenBreakCharacters[];
    byte mLineBreakCharacters[];
    byte mTabCharacters[];
    byte mNoBreakBeforeCharacters[];
    byte mNoBreakAfterCharacters[];
    byte mNoBreakAroundCharacters[];

    int mBreakpoint;

    int mWidthToBreak;

    int mLastExamined;

    int mWidthToLast;

    int mNextNonSpace;

    int mWhy;

    /**
     * Count of visible characters before the breakpoint, the counterpart of mVisibleExamined
     * below.
     */
    int mVisibleBeforeBreakpoint;

    int mVisibleExamined;     // number of visible characters up to and
                                  // including the lastExamined character.
}
