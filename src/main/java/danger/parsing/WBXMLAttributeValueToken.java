/*
 * Tag token with an empty name, carrying the string an attribute-value token expands to.
 */
package danger.parsing;

final class WBXMLAttributeValueToken extends WBXMLTagToken
{
  private final String mValue;

  WBXMLAttributeValueToken(String value, int token)
  {
    super("", token, 0);
    mValue = value;
  }
  
  public String getValue()
  {
    return mValue;
  }
}
