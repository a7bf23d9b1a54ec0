package danger.util;

import danger.internal.Date;
import danger.internal.LocaleResources;
import danger.system.Hardware;
import danger.system.ServiceInfo;
import danger.system.Settings;
import danger.util.format.DateFormat;

/**
 * An implementation class for dangerware meta functions that are directly handled
 * by system libraries.
 *
 *  This class contains the meta function id, and provides an evaluation method
 *  to directly return the meta function's string.
 *
 */

class SystemMetaFunction
{
	
	// meta function selectors

	static final int	DATE_STAMP_META_ID				=	1;
	static final int	TIME_STAMP_META_ID				=	2;
	static final int	EMAIL_META_ID					=	3;
	static final int	PHONE_META_ID					=	4;
	
	/**
	 * Constructor.
	 */

	SystemMetaFunction( int	metaId )
	{
		mID = metaId;
	}
	
	/**
	 * Get the meta string for this id
	 */


	final String getMetaString()
	{
		
		String returnStr = null;
		// Ids outside the four constants return null.
		switch ( mID ) {
			case DATE_STAMP_META_ID:
				returnStr = DateFormat.fromRsrc( LocaleResources.ID_FULL_DATE, new Date() );
				break;
			case TIME_STAMP_META_ID:
				returnStr = DateFormat.getShortTime(new Date() );
				break;
			case EMAIL_META_ID:
				// Plain concatenation, so a null user name or domain shows up as the text "null".
				returnStr = Settings.getUserName() + "@"	+	ServiceInfo.getDefaultMailDomain();
				break;
			case PHONE_META_ID:
				returnStr = Hardware.getPhoneInterface().getPrimaryPhoneNumber();
				break;
			default: {
				break;
			}
		}
		return returnStr;
	}
	
	/**
	 * The meta function id.
	 */
		
	int	mID;

}
