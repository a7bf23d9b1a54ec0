package danger.parsing;

/**
 * Each tag token has the XML element name, the token value, and the
 * WAP Code Page that is associated with the token.
 */
class WBXMLTagToken
{
    private final String mName;

    private final int mCodePage;

    private final int mToken;

    /**
     * The code page is stored, but no getter exposes it.
     */
    WBXMLTagToken( String name, int token, int codePage )
    {
        mName = name;
        mToken = token;
        mCodePage = codePage;
    }

    public final String getName()
    {
        return mName;
    }

    public final int getToken()
    {
        return mToken;
    }

}
