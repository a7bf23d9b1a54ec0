/*
 * Represents one vCard content line. Subclass constructors set the tag, then build parameters and
 * values through addParam and addValue, and toString renders TAG;params:value ending in CRLF.
 * addValue escapes each value and picks separators from the text so far and the call count, which
 * lets subclasses keep structured fields at a fixed number of semicolon-separated parts.
 * Parameters can still change after construction, so makePrimary can add type=pref later.
 */
package danger.io.obex;

import danger.util.StringUtils;

class VCardField
{
    /**
     * addValue checks for this exact separator so that skipped leading parts do not leave a stray
     * space.
     */
    public static final String kSpace = " ";
    public static final String kDelim = ";";
    
    /**
     * Line length used by fold; a continuation line counts its leading space toward this limit.
     */
    private static final int kFoldLimit = 75;
    private static final String kCRLF = "\r\n";
    private static final boolean DEBUG = false;

    //------------------------------------------------------------
    protected static final String kFullNameTag = "FN";
    protected static final String kNameTag = "N";
    protected static final String kNicknameTag = "X-NICKNAME";

    protected static final String kBirthdayTag = "BDAY";

    protected static final String kOrganizationTag = "ORG";
    protected static final String kTitleTag = "TITLE";
    protected static final String kPhoneTag = "TEL";

    protected static final String kEmailTag = "EMAIL";
    protected static final String kURLTag = "URL";
    protected static final String kAddressTag = "ADR";

    protected static final String kNoteTag = "NOTE";

    //------------------------------------------------------------

    String mTag = "";
    StringBuilder mParams = new StringBuilder();
    StringBuilder mValue = new StringBuilder();
    /**
     * Counts every addValue call, including null or empty values, so later semicolon-separated
     * parts still get their separator after empty earlier ones.
     */
    int mCount;

    //------------------------------------------------------------

    /*
     * vCard uses backslashes to escape commas, semicolons and
     * backslashes in values.
     */
    private final String quote(String input)
        {
        StringBuilder out = new StringBuilder();
        int length = input.length();
        char c;

        for (int i = 0; i < length; i++)
            {
            c = input.charAt(i);
            // Each semicolon, comma and backslash gets a backslash in front, so a;b becomes a\;b
            // and stays distinct from the separators addValue writes.
            switch (c)
                {
              case ';':
              case ',':
              case '\\':
                out.append('\\');
                out.append(c);
                break;
              default:
                out.append(c);
                }
            }
        return out.toString();
        }

    /**
     * Adds a type=pref parameter; it can run after the field is stored, because the line is only
     * rendered in toString.
     */
    public final void makePrimary()
        {
        addParam("type", "pref");
        }

    protected final void addValue(String v)
        {
        addValue(kDelim, v);
        }

    protected final void addValue(String v, boolean allowEmpty)
        {
        addValue(kDelim, v, allowEmpty);
        }

    protected final void addValue(String d, String v)
        {
        addValue(d, v, true);
        }

    protected final void addValue(String d, String v, boolean allowEmpty)
        {
        debug("addValue(" + d + ", " + v + ", " + allowEmpty + ")");
        debug("mValue before: _" + mValue + "_");
        // A separator is written when text already exists, when an empty value is allowed so its
        // slot is kept, or when an earlier call happened and the separator is not a space. So an
        // empty first value with allowEmpty false writes nothing, while later empty semicolon
        // parts still write a semicolon.
        if (mValue.length() > 0 || (StringUtils.isEmpty(v) && allowEmpty) ||
            (mCount > 0 && !d.equals(kSpace)))
            {
            mValue.append(d);
            }
        // A null value adds only the separator and no text.
        if (null != v)
            mValue.append(quote(v));
        debug("mValue after: _" + mValue + "_");
        mCount++;
        }

    protected void debug(String msg)
        {
        if (DEBUG)
            System.err.println("VCardField:" + msg);
        }
    
    /**
     * Pairs are joined with semicolons in call order, and the value is written as given, without
     * escaping.
     */
    protected void addParam(String k, String v)
        {
        if (mParams.length() > 0)
            mParams.append(";");
        mParams.append(k);
        mParams.append('=');
        mParams.append(v);
        }

    @Override
    public final String toString()
        {
        StringBuilder str = new StringBuilder();
        boolean hasParams = (mParams.length() > 0);
        
        str.append(mTag);
        // The semicolon before the parameters appears only if any exist, giving e.g. NOTE:text or
        // TEL;type=cell:5551234.
        if (mParams.length() > 0)
            str.append(';');
        str.append(mParams);
        str.append(':');
        str.append(mValue);
        str.append(kCRLF);
        return str.toString();
        }

    /** Folds long lines by inserting the sequence "crlf " after every
     * kFoldLimit characters. */
    private final void fold(StringBuilder str)
        {
        int offset = 0;

        while (str.length() - offset > kFoldLimit)
            {
            // CR LF and a space go in at each 75-character mark, then offset moves past only CR
            // and LF so the space counts toward the next line: inserting at 75 leaves offset 77,
            // and the next break falls at 152.
            offset += kFoldLimit;
            str.insert(offset, kCRLF + ' ');
            offset += 2;
            }
        }
}
