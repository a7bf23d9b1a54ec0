package danger.mime;

import java.util.StringTokenizer;

/** The RFC822Header class wraps the information you get from the RFC822Parser. */
public class RFC822Header {

    /** Parses a header line of the form <code>Name: value; key=value; ...</code>.
      */
    public RFC822Header(String incoming) {
        int i;
        // A value without ':' makes the header invalid, and Part.addHeader drops it.
        int colon = incoming.indexOf(':');

        i = incoming.indexOf(';');

        if (-1 == colon) {
            mName = "";
            mRawValue = "";
            mProperties = new Property[0];
            mIsValid = false;
            return;
        }

        mName = strip(incoming.substring(0, colon));
        // Keeps everything after the colon, properties included, without stripping.
        mRawValue = incoming.substring(colon+1);

        // is there a property, or do we have just a value?
        if (-1 == i) {
            mValue = strip(incoming.substring(colon+1));

            mProperties = new Property[0];            // there are no properties
        } else {
            // The value stops at the first ';', e.g. Content-Type: text/plain; charset="utf-8"
            // gives "text/plain" and the property charset=utf-8.
            mValue = strip(incoming.substring(colon+1, i));

            // convert rest of line into "key=value" pairs
            parseProperties(incoming.substring(i+1));
        }

        mIsValid = true;
    }

    /**  Methods that provide access to the RFC822Headers properties.
      */

    public final int numProperties()
    {
        return mProperties.length;
    }
    
    public final String propertyName(int index)
    {
        return mProperties[index].mName;
    }

    public final String propertyValue(int index)
    {
        return mProperties[index].mValue;
    }

    /**
     * Names match case-sensitively and the first match wins. Returns null when the key is absent.
     */
    public final String propertyValue(String key)
    {
        int i;
        String result = null;
        
        for (i = 0; i < mProperties.length; i++) {
            Property p = mProperties[i];
            
            if (p.mName.equals(key)) {
                return p.mValue;
            }
        }
        
        return result;
    }

    /** Helper method, takes an incoming String with properties and parses them into key-value pairs.
      */
    private final void parseProperties(String properties)
    {
        // StringTokenizer skips empty segments, so ";;" adds no property. A ';' inside quotes
        // still splits.
        StringTokenizer st = new StringTokenizer(properties, ";");
        int tokenCount = st.countTokens();
        
        mProperties = new Property[tokenCount];

        for (int i = 0; i < tokenCount; i++) {
            mProperties[i] = new Property();

            String pair = st.nextToken();

            int equal = pair.indexOf('=');
            // Segments without '=' are kept with empty fields so indexes follow token order.
            if (-1 == equal) {
                mProperties[i].mName = "";
                mProperties[i].mValue = "";
            } else {
                mProperties[i].mName = strip(pair.substring(0, equal));
                mProperties[i].mValue = strip(pair.substring(equal+1));
            }
        }
    }

    public String key() {
        return mName;
    }

    public String value() {
        return mValue;
    }

    public final boolean isValid() {
        return mIsValid;
    }


    protected Property[] mProperties;

    private boolean mIsValid;
    private String mName;           // header key
    private String mValue;          // header value
    private String mRawValue;       // unparsed header values

    /** Helper method, strips quotes, parentheses, and whitespace from each segment of the key or property.
      */
    private final String strip(String s) {
        // Removes double quotes, parenthesised comments and backslashes, and trims blanks at both
        // ends. E.g. ' "a b" (x) ' gives "a b".
        int strLength = s.length();
        // create a new char array as big as our incoming string
        char[] tempResult = new char[strLength];

        boolean inString      = false;
        boolean inComment     = false;
        boolean nextCharSlash = false;

        int resultLen = 0;          // keeps track of where to put the next string char in the result string
        int validLen = 0;           // keeps track of the last non-whitespace character to strip whitespace at the end

        for (int i = 0; i < strLength; i++) {
            char c = s.charAt(i);

            if (nextCharSlash) {
                nextCharSlash = false;
            } else {
                switch (c) {
                case '(':
                    // A '(' inside quotes is ordinary text.
                    if (!inString) inComment = true;
                    break;
                // A ')' that closes no comment is stored.
                case ')':
                    if (inComment) {
                        inComment = false;
                        continue; // don't store it in the string, this is a delimiter
                    }
                    break;
                case '"':
                    inString = !inString; // a toggle from 0 to 1 and 1 to 0
                    continue; // don't store it either, this is also a delimiter
                case '\\': // we get to stop comments if we escape the closing paren...
                    // The escaped character bypasses the switch, so a quote or paren after a
                    // backslash is stored, unless inside a comment.
                    nextCharSlash = true; // escape the character, because it might be a ')'
                    continue; // also don't store it and mess up the string
                default:
                    break; // don't care about anything else
                }
            }

            if (!inComment) {
                // eat any beginning spaces
                if (' ' != c && '\t' != c) {
                    // Index of the last non-blank character stored, used to cut trailing blanks.
                    validLen = resultLen;
                } else {
                    // Spaces and tabs are skipped only while nothing has been stored.
                    if (0 == resultLen) {
                        continue;
                    }
                }

                tempResult[resultLen++] = c; // increment result length here
            }
        }

        // trailing spaces after validLen are not counted; nothing stored means an empty result
        return new String(tempResult, 0, resultLen == 0 ? 0 : validLen + 1); // copy only the chars necessary
    }
}
