/*
 * Bundles the arguments of one tone addition (audio bytes, name, type, product and resource IDs,
 * rights, origin, notification flag, and success and failure events) into package-visible fields;
 * the constructor copies each parameter unchanged, with no checks.
 */
package danger.audio;

import danger.app.Event;

class ToneToAdd
{
	byte[] mAudioData;
	int mToneType;
	String mName;
	String mProductID;
	boolean mShowNotification;
	int mResourceID;
	int mRights;
	int mOrigin;
	Event mSuccessCallback;
	Event mFailureCallback;

	public ToneToAdd(int theResourceID, byte[] theAudioData,
					String theName, int theToneType, String theProductID,
					Event theSuccessCallback, Event theFailureCallback,
					int theOrigin, int theRights, boolean theShowNotification)
	{
		mAudioData = theAudioData;
		mToneType = theToneType;
		mName = theName;
		mShowNotification = theShowNotification;
		mOrigin = theOrigin;
		mRights = theRights;
		mProductID = theProductID;
		mResourceID = theResourceID;

		mSuccessCallback = theSuccessCallback;
		mFailureCallback = theFailureCallback;
	}

}
