package danger.io.obex;

import java.util.StringTokenizer;

//======================================================================
//================================================== VEntityField
//======================================================================
/**
 * Parses a field from a vCard format file.
 * Some fields are labelled ITEM<number>.Field name
 * instead of just Field name. The label is part of
 * the name, not the value; it is stripped from the
 * name and its number kept in mItemNumber.
 *
 * A line from a vCard (2.x at least) is of the
 * form:
 * <pre>
 *   fieldname;prop1;prop2;...:value
 *   note that value consists of sub-values,
 *   further delimited by semicolons.
 * </pre>
 *
 * @see VEntityParser
 * @see Property
 */
public class VEntityField
{
    /** the name of the field */
    public String mName;
    /** the value of the field */
    public String mValue;

    /** The ITEM number of the field, 0 if there is none. */
    public int mItemNumber;

    /** the properties of the field */
    protected Property[] mProperties;

    static final String ITEM_LABEL = "ITEM";

    public VEntityField(String aLine)
        {
        // Splits at the first colon only, so colons inside the value stay in it. A line without a
        // colon gets an empty name, value and property list.
        int n = aLine.indexOf(':');
        
        if (-1 == n)
            {
            mName = "";
            mValue = "";
            mProperties = new Property[0];
            }
        else
            {
            mValue = aLine.substring(n + 1);

            parseProperties(aLine.substring(0, n));
            }
        }

    /**
     * Find out how many names/value pairs there are.
     * A value is optional, but always reported as empty
     * instead of null.
     */
    public final int numProperties()
        {
        // Zero when the line had no parameters.
        return mProperties.length;
        }

    /**
     * Ask for a property name.
     *
     * @param index the zero-based index of the property.
     */
    public final String propertyName(int index)
        {
        return mProperties[index].mName;
        }

    /**
     * Ask for a property value.
     *
     * @param index the zero-based index of the property.
     */
    public final String propertyValue(int index)
        {
        return mProperties[index].mValue;
        }

    //------------------------------------------------------------

    private void parseProperties(String line)
        {
        // Tokenizing drops empty segments, so ";;" between parameters yields no empty property. An
        // empty name part makes nextToken throw.
        StringTokenizer parts = new StringTokenizer(line, ";");
        int nParts = parts.countTokens();
        String value;
        String label;
            
        value = parts.nextToken();
        label = getItemLabel(value);
        // The ITEM label is stripped from the name: "item2.TEL" gives name "TEL" and item number
        // 2.
        mName = value.substring(label.length(), value.length());
        mItemNumber = parseItemNumber(label);
            
        // The first token is the name, so the remaining tokens are the properties.
        mProperties = new Property[nParts - 1];
        for (int i = 1; i < nParts; i++)
            {
            mProperties[i - 1] = new Property();
            value = parts.nextToken();

            int n = value.indexOf('=');
            // A bare parameter such as "HOME" is stored as TYPE=HOME, upper-cased; named
            // parameters keep the value's case but upper-case the name.
            if (-1 == n)
                {
                value = value.toUpperCase();
                mProperties[i - 1].mName = "TYPE";
                mProperties[i - 1].mValue = value;
                }
            else
                {
                mProperties[i - 1].mName = value.substring(0, n).toUpperCase();
                mProperties[i - 1].mValue = value.substring(n + 1);
                }
            }
        }

    private int parseItemNumber(String label)
        {
        String value = "";

        try
            {
            // The label has a trailing period, which we want
            // to chop away.
            value = label.substring(ITEM_LABEL.length(), label.length() - 1);
            return Integer.parseInt(value);
            }
        catch (Exception e)
            {
            System.err.println("parseItemNumber: Couldn't parse: " + value);
            return 0;
            }
        }
    
    private String getItemLabel(String str)
        {
        String upper = str.toUpperCase();
        try
            {
            // Finds "ITEM" anywhere, case-insensitively, and keeps the original case up to and
            // including the first period; if the period comes before ITEM the substring throws and
            // "" is returned.
            int n = upper.indexOf(ITEM_LABEL);
            int f = upper.indexOf('.');

            if (n < 0 || f < 0)
                return "";
            else
                return str.substring(n, f + 1);
            }
        catch (Exception e)
            {
            System.err.println("getItemLabel: Couldn't parse: " + str);
            return "";
            }
        }
}
