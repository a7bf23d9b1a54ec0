/*
 * Street-address entry of a contact that keeps five string parts beside the inherited UID and
 * label. It serializes them in a fixed order after the UID and label, formats them as three lines
 * of text, and turns them into a lookup URL. That URL carries the locale and each non-empty part
 * as an encoded query parameter on the service's search redirect host.
 */
package danger.internal.contacts;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.system.ServiceInfo;
import danger.system.Settings;
import danger.util.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LabeledStreetAddress extends LabeledContactData 
{
    // street address specific data
    String mStreet = "";
    /**
     * Like every other address part, this starts as an empty string, so equals, toTextString and
     * BuildLookupURL also work on an instance that was never filled.
     */
    String mCity = "";
    String mState = "";
    String mZip = "";
    String mCountry = "";
	
    public LabeledStreetAddress() 
    {
	// explicit declaration to initialize type
	mDataType = kDataType_StreetAddress;
    }
	
    public LabeledStreetAddress(int dataType) 
    {
	// explicit declaration to initialize type
	mDataType = kDataType_StreetAddress;
    }

    /**
     * Sets mDataType to kDataType_StreetAddress, then calls copy(LabeledStreetAddress),
     * which does not copy mDataType.
     */
    public LabeledStreetAddress(LabeledStreetAddress addrData) 
    {
	mDataType = kDataType_StreetAddress;
	copy(addrData);
    }

    void copy(LabeledStreetAddress addrData) 
    {	
	mUID = addrData.mUID;
	mLabelIndex = addrData.mLabelIndex;
	mStreet = addrData.mStreet;
	mCity = addrData.mCity;
	mState = addrData.mState;
	mZip = addrData.mZip;
	mCountry = addrData.mCountry;
    }

    /**
     * Example: street "Elm St", city "Springfield", state "IL", zip "62701", country "USA" gives
     * "Elm St\nSpringfield IL 62701\nUSA".
     */
    String toTextString () {
	return 
	    mStreet + '\n' +
	    mCity + ' ' + mState + ' ' + mZip + '\n' + 
	    mCountry;
    }

    /**
     * The UID and mDataType are not compared; only the label index and the five parts decide.
     */
    boolean equals(LabeledStreetAddress addrData) {
	return 
	    mLabelIndex == addrData.mLabelIndex	&&
	    mStreet.compareTo(addrData.mStreet) == 0 &&
	    mCity.compareTo(addrData.mCity) == 0 &&
	    mState.compareTo(addrData.mState) == 0 &&
	    mZip.compareTo(addrData.mZip) == 0 &&
	    mCountry.compareTo(addrData.mCountry) == 0;
    }

    public void readFromStream(ObjectInputStream stream, int version) throws IOException {
        mUID = stream.readInt();
        // The parts are read in the same order writeToStream writes them: street, city, state,
        // zip, country.
        setLabel(stream.readString());

	mStreet = stream.readString();
	mCity = stream.readString();
	mState = stream.readString();
	mZip = stream.readString();
	mCountry = stream.readString();
    }

    public void writeToStream(ObjectOutputStream stream, int version) throws IOException {
        stream.writeInt(mUID);
        stream.writeString(getLabel());

	stream.writeString(mStreet);
	stream.writeString(mCity);
	stream.writeString(mState);
	stream.writeString(mZip);
	stream.writeString(mCountry);
    }
    String BuildLookupURL() {
		String url = null;
		StringBuffer buffer = new StringBuffer();
		
		urlAppendParam(buffer, "locale", Settings.getLocale().toString());
		urlAppendParam(buffer, "street", mStreet);
		urlAppendParam(buffer, "city", mCity);
		urlAppendParam(buffer, "state", mState);
		urlAppendParam(buffer, "zip", mZip);
		urlAppendParam(buffer, "country", mCountry);
		
		// append to base url only if buffer is built
		if (buffer.length() > 0) {
			// The parameters are saved first so the same buffer can be cleared and rebuilt with
			// scheme, host and path in front.
			String params = buffer.toString();
			
			buffer.setLength(0);
			buffer.append("http://");
			
			buffer.append(ServiceInfo.getSearchRedirectURL());
			buffer.append("/address?");
			buffer.append(params);
			
			url = buffer.toString();
		}

		// Null when every parameter value, the locale included, was empty.
		return url;
    }
    
    // add param=value to the parameter list; encode the value in the process
    // ie, param1=value1&param2=value2&param3=value3...
    private void urlAppendParam(StringBuffer buffer, String param, String value) {
		// Empty values are left out entirely, so no "param=" pair with a blank value appears.
		if (!StringUtils.isEmpty(value)) {
		    try {
		    	// URLEncoder turns spaces into '+' and escapes other reserved characters; if the
		    	// charset is rejected, the raw value is used.
		    	value = URLEncoder.encode(value, CHAR_ENCODING_ISO8859_1);
		    } catch (UnsupportedEncodingException uee) {
		    	// keep the unencoded value
		    }
		    
			// separate param value pairs by '&'
			if (buffer.length() > 0) {
				// The separator goes only between pairs, so the first pair has no leading '&'.
				buffer.append('&');
			}
			buffer.append(param);
			buffer.append('=');
			buffer.append(value);
		}
    }

    /**
     * Charset name that URLEncoder.encode uses for the byte values it percent-encodes.
     */
    static final String CHAR_ENCODING_ISO8859_1 = "iso-8859-1";
}
