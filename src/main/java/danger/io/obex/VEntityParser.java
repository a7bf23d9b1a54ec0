package danger.io.obex;

import danger.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

//======================================================================
//================================================== VEntityParser
//======================================================================
/**
 * All the work is done in the constructor.
 * Breaks the text stream into a series of complete fields.
 * These still need to be further parsed.
 *
 * @see VEntityField
 */
public class VEntityParser
{
    /** the list of fields we parse from a vCard-like VEntity */
    private VEntityField[] mFields;

    public VEntityParser(String str)
        {
        String  rest;
        // Everything from the first END:VCARD, in any case, is dropped; with none the whole text
        // is parsed.
        int n = str.toLowerCase().indexOf("end:vcard");

        if (n != -1)
            {
            rest = unfoldLines(str.substring(0, n));
            }
        else
            {
            rest = unfoldLines(str);
            }
        parseFields(rest);
        }

    public final int numFields()
        {
        return mFields.length;
        }

    public final VEntityField getField(int i)
        {
        return mFields[i];
        }

    /**
     * Return all of the fields with the given name. ITEM prefixes
     * are ignored.
     */
    public final List<VEntityField> getFields(String fieldName)
        {
        int nFields = numFields();
        List<VEntityField> selected = new ArrayList<VEntityField>(nFields);
        
        for (int i = 0; i < nFields; i++)
            {
            VEntityField field = getField(i);
            if (field.mName.equalsIgnoreCase(fieldName))
                {
                selected.add(field);
                }
            }
        return selected;
        }
    
    //------------------------------------------------------------
        
    /**
     * Unfolds lines into their logical representation. VCard
     * fields can span multiple lines, so the file is first
     * unfolded before being parsed into individual fields.
     */
    public static String unfoldLines(String str)
        {
        int length;

        // Line feeds are removed first, leaving CR as the only line break.
        str = StringUtils.stripLF(str);
        length = str.length();

        char[] buffer = new char[length];
        int  n;

        // The loop stops one short so charAt(i + 1) stays in range. An empty string makes length
        // -1, so the loop is skipped, but the final charAt throws.
        length--;
        n = 0;
        int i;
        for (i = 0; i < length; i++)
            {
            char c = str.charAt(i);

            if ('\r' == c)
                {
                // we don't do any special handling for embedded newlines

                char cc = str.charAt(i + 1);
                if ('\t' == cc || ' ' == cc)
                    {
                    // A CR followed by a tab or space is a fold: both are dropped, joining the
                    // lines. If that fold ends the string, i passes length and nothing more is
                    // appended.
                    i++;
                    continue;
                    }
                }
            buffer[n++] = c;
            }
        // the last character has no successor to check; keep it unless a fold consumed it
        if (i == length)
            buffer[n++] = str.charAt(i);
        return new String(buffer, 0, n);
        }

    private void parseFields(String str)
        {
        // Each CR ends a field; empty lines vanish since the tokenizer skips empty tokens.
        StringTokenizer f = new StringTokenizer(str, "\r");
        int nFields = f.countTokens();

        mFields = new VEntityField[nFields];
        for (int i = 0; i < nFields; i++)
            {
            String s = f.nextToken();

            // turn escaped "\n" sequences into real newlines
            s = s.replaceAll("\\\\n", "\n");
            mFields[i] = new VEntityField(s);
            }
        }

    //------------------------------------------------------------
        
    /**
     * Removes escapes from a string.
     */
    public static String unquoteString(String str)
        {
        StringBuilder out = new StringBuilder();
        int length = str.length();
        char c;
        
        for (int i = 0; i < length; i++)
            {
            c = str.charAt(i);
            // A backslash is dropped and the next char kept as is; a trailing lone backslash makes
            // charAt throw.
            if (c == '\\')
                c = str.charAt(++i);
            out.append(c);
            }
        return out.toString();
        }
}
