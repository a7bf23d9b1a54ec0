package danger.parsing;

/**
* This will return the information needed to attempt to get the URI and send
* post data
*/
public final class ServiceLoadingDocument extends WBXMLDocument
{
	/**
	 * Both fields stay null if there is no "sl" element or attribute.
	 */
	private String mHref;
	private String mAction;

	public ServiceLoadingDocument(WBXMLParser document)
	{
		super(document);
		// 0x05 is the "sl" tag token
		WBXMLElement srvsElement =	findChildElementWithToken(
									0x05);
		if (srvsElement != null)
		{
			WBXMLAttribute href = getAttribute("href", srvsElement);
			if (href != null)
				mHref = href.getStringValue();
			
			WBXMLAttribute action = getAttribute("action", srvsElement);
			if (action != null)
				mAction = action.getStringValue();
		}
	}

	public String getHref()
    {
      return mHref;
    }
    
    public String getAction()
    {
      return mAction;
    }

}//end ServiceLoadingDocument
