/*
 * Tag token pairing an attribute name with the value prefix its token implies.
 */
package danger.parsing;

final class WBXMLAttributeStartToken extends WBXMLTagToken
{
  private final String mPrefix;

  WBXMLAttributeStartToken(String string, String prefix, int token)
  {
    super(string, token, 0);
    mPrefix = prefix;
  }
  
  public String getPrefix()
  {
    return mPrefix;
  }
}
