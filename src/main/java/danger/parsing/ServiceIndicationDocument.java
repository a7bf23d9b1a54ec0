/*
 * Pulls the fields of a Service Indication out of a parsed WBXML tree. The constructor hands the
 * parser to the base document and finds the child element with token 0x06. It copies that
 * element's first string content and its href, action, si-id, created and si-expires attributes
 * into fields, decoding the two dates from opaque BCD bytes. The getters return those stored
 * values, each null when its source was missing.
 */
package danger.parsing;

import danger.internal.Date;
import danger.internal.TimeZone;

/**
* The ServiceIndication class is used when SI is received, can return url info 
* when SI has href and content info for simple messages  
*/
public final class ServiceIndicationDocument extends WBXMLDocument
{
	private String mIndicationContent;
	private String mHref;
	private String mID;
	private Date mCreationDate;
	private Date mExpirationDate;
	private String mAction;

	public ServiceIndicationDocument(WBXMLParser document)
	{
		super(document);
		// 0x06 is the "indication" tag token
		WBXMLElement indElement = 
				findChildElementWithToken(0x06);
		if (indElement != null)
		{
			// Only the first content part is read; any later strings, entities or other parts are
			// ignored.
			if (indElement.hasContent())
			{
			  WBXMLContent indContent = indElement.getContentParts().get(0);
			  if (indContent.getType() == WBXMLContent.STRING_TYPE)
			  {
			    mIndicationContent = indContent.getString();
			  }
			}
			
			WBXMLAttribute href = getAttribute("href", indElement);
			if (href != null)
				mHref = href.getStringValue();
				
			WBXMLAttribute action = getAttribute("action", indElement);
			if (action != null)
				mAction = action.getStringValue();
			
			WBXMLAttribute id = getAttribute("si-id", indElement);
			if (id != null)
				mID = id.getStringValue();
			
			WBXMLAttribute created = getAttribute("created", indElement);
			if (created != null)
 				mCreationDate = convertOpaqueDataToDate(created);
			
			WBXMLAttribute expires = getAttribute("si-expires", indElement);
			if (expires != null)
				mExpirationDate = convertOpaqueDataToDate(expires);
		}
	}
	
	public String getIndicationContent()
    {
      return mIndicationContent;
    }

	public String getHref()
    {
      return mHref;
    }
    
    public String getID()
    {
    	return mID;
    }
    
    public Date getCreationDate()
    {
    	return mCreationDate;
    }
    
    public Date getExpirationDate()
    {
    	return mExpirationDate;
    }
    
    public String getAction()
    {
    	return mAction;
    }
    
    private static Date convertOpaqueDataToDate(WBXMLAttribute attr)
    {
    	byte[] data = attr.getOpaqueValue();
    	int year = 0;
    	int month = 0;
    	int day = 0;
    	int hours = 0;
    	int minutes = 0;
    	int seconds = 0;
    	
    	// A null or too-short opaque value throws inside this block and is swallowed, so every
    	// field not yet assigned stays 0 and a Date is still built.
    	try
    	{
    	//each byte holds two BCD digits; the year spans the first two bytes
    	year = (((data[0] / 0x10)*10)+(data[0] % 0x10))*100+((data[1] / 0x10)*10)+(data[1] % 0x10);
    	// Example: a byte of 0x12 gives (0x12/0x10)*10 + 0x12%0x10 = 1*10 + 2 = 12.
    	month = ((data[2] / 0x10)*10)+(data[2] % 0x10);
    	day = ((data[3] / 0x10)*10)+(data[3] % 0x10);
    	hours = ((data[4] / 0x10)*10)+(data[4] % 0x10);
    	minutes = ((data[5] / 0x10)*10)+(data[5] % 0x10);
    	seconds = ((data[6] / 0x10)*10)+(data[6] % 0x10);
    	} catch (Exception e)	{};
    	
    //Throwaway timezone handling for now  	
    	Date d = new Date(year, month, day);
    	d.setHours(hours);
    	d.setMinutes(minutes);
    	d.setSeconds(seconds);
    	// Every decoded date gets this same fixed timezone; no zone is read from the bytes.
    	d.setTimeZone(TimeZone.getTimeZone(24));
    	return d;
    }
}//end ServiceIndicationDocument
