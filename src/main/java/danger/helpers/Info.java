/*
 * Holds up to POSSIBLE_FIELDS contact strings in fixed slots, each with an include flag, and lets
 * callers read or write the included slots by their position among the included ones, skipping
 * excluded slots.
 */
package danger.helpers;

class Info
{
    static final int POSSIBLE_FIELDS = 9;
    static final int INDEX_FIRSTNAME = 0;
    static final int INDEX_MIDDLENAME = 1;
    static final int INDEX_LASTNAME = 2;
    static final int INDEX_NICKNAME = 3;
    static final int INDEX_COMPANY = 4;
    static final int INDEX_MAIL = 5;
    static final int INDEX_PHONE = 6;
    static final int INDEX_IM = 7;
    static final int INDEX_PHONE_LABEL = 8;
    static final int INDEX_RINGTONE = 9;

    Info()
    {
        mIncluded = true;
        // New arrays start zeroed, so every slot begins null and excluded until setInclude marks
        // it.
        mFields = new String[POSSIBLE_FIELDS];
        mIncludes = new byte[POSSIBLE_FIELDS];
    }

    void setInclude(int index, boolean include)
    {
        mIncludes[index] = (byte)(include ? 1 : 0);
    }

    boolean getInclude(int index)
    {
        return mIncludes[index] != 0;
    }

    // index counts only the included fields
    String getIncludedStringByIndex(int index)
    {
        int i;

        // Example: with slots 0, 2 and 5 included, index 1 passes slot 0 (index becomes 0), skips
        // slot 1, and stops at slot 2. The index must be below the number of included slots;
        // otherwise i ends at POSSIBLE_FIELDS and the array access throws.
        for (i = 0; i < POSSIBLE_FIELDS; i++) {
            if (mIncludes[i] == 0)
                continue;
            if (--index < 0)
                break;
        }
        return mFields[i];
    }

    void setIncludedStringByIndex(int index, String value)
    {
        int i;

        // Same walk as the getter, so both map a given index to the same slot.
        for (i = 0; i < POSSIBLE_FIELDS; i++) {
            if (mIncludes[i] == 0)
                continue;
            if (--index < 0)
                break;
        }
        mFields[i] = value;
    }

    boolean mIncluded;
    String[] mFields;
    byte[] mIncludes;
}
