/*
 * Holds an editable, expanded copy of one contact: names, flags, birthday, icon, and arrays of
 * labeled items (street addresses, emails, IM accounts, phone numbers, favorite phone numbers,
 * URLs, birthdays and a note). initializeFromContact fills it from a Contact and splits phone
 * numbers into a regular list and a favorites list when the favorites lookup is available; copy
 * deep-copies another instance. Items are added through addItem, which takes IDs from
 * GetNextItemID, or through addStreetAddress, which takes IDs from its own range of 1 to 10. Each
 * add or remove replaces the array with a new one of the new size. A list that becomes empty is
 * usually stored as null, and the count getters report null as zero.
 */
package danger.internal.contacts;

import danger.app.Bundle;
import danger.app.Registrar;
import danger.audio.RingToneObject;
import danger.contacts.Contact;
import danger.contacts.ContactsManager;
import danger.internal.Date;
import danger.messaging.im.IMServices;
import danger.system.Hardware;
import danger.ui.Bitmap;
import danger.ui.IconGallery;
import danger.ui.ImageCodec;
import danger.util.DEBUG;
import danger.util.LocaleUtils;
import danger.util.format.DateFormat;

import java.util.ArrayList;

/**
 * Mutable holder whose item arrays are replaced whole, never resized in place, so a reference
 * taken from a field keeps showing the old contents after an add or remove.
 */
public class ExpandedContact
{

    /**
     * Per-instance identifier; the constructor sets it to a negative value through initializeUID,
     * and copy leaves it alone.
     */
    protected int mUID;
    protected int mCategoryID;
    /**
     * Birthday parts; a year of 0 or less means no birth date for hasBirthDate and getBirthDate.
     */
    protected int mBirthYear, mBirthMonth, mBirthDate;
 
    protected int mDangerID;
    protected int mFlags;

    protected int mCardLastMod;
    protected int mServiceLastMod;
    protected int mDeviceLastMod;

    /**
     * Raw JPEG bytes decoded by getIcon; when null or empty, the gallery icon in mIcon is used
     * instead.
     */
    protected byte[] mCustomIcon;
    /**
     * Gallery icon number; getIcon passes it to IconGallery.getIcon reduced by one.
     */
    protected int mIcon;

    protected String mFirstName;
    protected String mLastName;
    protected String mMiddleName;

    protected String mNickName;

    protected String mCompany;
    protected String mTitle;

    protected String mDangerName;
    protected String mDangerDomain;

    protected String mCallingCardNotes;
    protected String mCallingCardTagLine;

    /**
     * Counter raised by touch(); copy does not carry it over.
     */
    protected int mTouchCount = 0;
    protected int mCDRToken = 0;

    protected LabeledStreetAddress mStreetAddresses[];
    protected LabeledContactData mEmailAddresses[];
    protected LabeledContactData mIMAccounts[];
    protected LabeledPhoneData mPhoneNumbers[];
    /**
     * Phone numbers that initializeFromContact found in the favorites list; a number goes into
     * this array or into mPhoneNumbers, never both.
     */
    protected LabeledPhoneData mFavoritePhoneNumbers[];
    protected LabeledContactData mURLs[];
    protected LabeledContactData mBirthdays[];
    protected LabeledContactData mNote[];   // holds a single note

    public static final int kFlag_IsCallingCard      = 0x0001;
    public static final int kFlag_IsMe              = 0x0002;
    public static final int kFlag_IsInTrash         = 0x0004;

    public static final int kFlag_BirthdayCalendar  = 0x0008; // Add birthday to calendar


    /**
     * Shared by all instances and raised on every initializeUID call, so two contacts created
     * while Hardware.getDate() returns the same value still get different UIDs.
     */
    protected static int mBaseUID = 0;


    public ExpandedContact()
    {
        // Names start empty rather than null; buildDisplayName reads mLastName.length() without a
        // null check.
        mFirstName = "";
        mLastName = "";
        
        initializeUID();
    }

    final void initializeUID()
    {
        // The counter is added to the current date before negation, giving each new contact a
        // distinct negative-style ID; the post-increment means the first contact adds 0.
        mUID = -(Hardware.getDate() + mBaseUID++);
    }

    // Copies another contact's values into this one; the item arrays
    // are deep-copied.
    final void copy(ExpandedContact ec)
    {
        // mUID and mTouchCount are not copied, so the destination keeps its own identity and touch
        // count.
        mCategoryID = ec.mCategoryID;
        mIcon = ec.mIcon;
        mFirstName = ec.mFirstName;
        mLastName = ec.mLastName;
        mMiddleName = ec.mMiddleName;
        mNickName = ec.mNickName;
        mCompany = ec.mCompany;
        mTitle = ec.mTitle;
        mBirthYear = ec.mBirthYear;
        mBirthMonth = ec.mBirthMonth;
        mBirthDate = ec.mBirthDate;
        mDangerID = ec.mDangerID;
        mDangerName = ec.mDangerName;
        mDangerDomain = ec.mDangerDomain;
        mFlags = ec.mFlags;
        mCDRToken = ec.mCDRToken;
        mCallingCardNotes = ec.mCallingCardNotes;
        mCallingCardTagLine = ec.mCallingCardTagLine;
        mCardLastMod = ec.mCardLastMod;
        mServiceLastMod = ec.mServiceLastMod;
        mDeviceLastMod = ec.mDeviceLastMod;
        
        // For each array that exists in the source, deep
        // copy to make a new, identical object in the dest.
        int numOfItems = 0;
        int i = 0;
        
        // Address (LabeledStreetAddress)
        numOfItems = (ec.mStreetAddresses != null) ? ec.mStreetAddresses.length : 0;
        // A source array of length zero comes out as null here, not as an empty array, matching
        // the null-for-empty rule of the count getters.
        if (numOfItems > 0)
        {
            mStreetAddresses = new LabeledStreetAddress[numOfItems];
            for (i=0; i<numOfItems; i++)
            {
                mStreetAddresses[i] = new LabeledStreetAddress(ec.mStreetAddresses[i]);

            }
        }
        else
        {
            mStreetAddresses = null;
        }
        
        // Email (LabeledContactData)
        numOfItems = (ec.mEmailAddresses != null) ? ec.mEmailAddresses.length : 0;
        if (numOfItems > 0)
        {
            mEmailAddresses = new LabeledContactData[numOfItems];
            for (i=0; i<numOfItems; i++)
            {
                mEmailAddresses[i] = new LabeledContactData(ec.mEmailAddresses[i]);
                
            }
        }
        else
        {
            mEmailAddresses = null;
        }
        
        // IM (LabeledContactData)
        numOfItems = (ec.mIMAccounts != null) ? ec.mIMAccounts.length : 0;
        if (numOfItems > 0)
        {
            mIMAccounts = new LabeledContactData[numOfItems];
            for (i=0; i<numOfItems; i++)
            {
                mIMAccounts[i] = new LabeledContactData(ec.mIMAccounts[i]);
                
            }
        }
        else
        {
            mIMAccounts = null;
        }
        
        // Phone (LabeledPhoneData)
        numOfItems = (ec.mPhoneNumbers != null) ? ec.mPhoneNumbers.length : 0;
        if (numOfItems > 0)
        {
            mPhoneNumbers = new LabeledPhoneData[numOfItems];
            for (i=0; i<numOfItems; i++)
            {
                mPhoneNumbers[i] = new LabeledPhoneData(ec.mPhoneNumbers[i]);
            }
        }
        else
        {
            mPhoneNumbers = null;
        }
        
        // Favorites (LabeledPhoneData)
        numOfItems = (ec.mFavoritePhoneNumbers != null) ? ec.mFavoritePhoneNumbers.length : 0;
        if (numOfItems > 0)
        {
            mFavoritePhoneNumbers = new LabeledPhoneData[numOfItems];
            for (i=0; i<numOfItems; i++)
            {
                mFavoritePhoneNumbers[i] = new LabeledPhoneData(ec.mFavoritePhoneNumbers[i]);
            }
        }
        else
        {
            mFavoritePhoneNumbers = null;
        }
        
        // URL (LabeledContactData)
        numOfItems = (ec.mURLs != null) ? ec.mURLs.length : 0;
        if (numOfItems > 0)
        {
            mURLs = new LabeledContactData[numOfItems];
            for (i=0; i<numOfItems; i++)
            {
                mURLs[i] = new LabeledContactData(ec.mURLs[i]);
            }
        }
        else
        {
            mURLs = null;
        }
 
        // Birthday (LabeledContactData)
        numOfItems = (ec.mBirthdays != null) ? ec.mBirthdays.length : 0;
        if (numOfItems > 0)
        {
            mBirthdays = new LabeledContactData[numOfItems];
            for (i=0; i<numOfItems; i++)
            {
                mBirthdays[i] = new LabeledContactData(ec.mBirthdays[i]);
            }
        }
        else
        {
            mBirthdays = null;
        }

        // Note (LabeledContactData) - singular
        if ((ec.mNote != null) && (ec.mNote.length > 0))
        {
            mNote = new LabeledContactData[1];
            mNote[0] = new LabeledContactData(ec.mNote[0]);
        }
        else
        {
            mNote = null;
        }
        
        // icon
        if (ec.mCustomIcon != null)
        {
            // The icon bytes are duplicated so later edits to either contact's icon array do not
            // reach the other.
            mCustomIcon = new byte[ec.mCustomIcon.length];
            System.arraycopy(ec.mCustomIcon, 0, mCustomIcon, 0, mCustomIcon.length);
        }
        else
        {
            mCustomIcon = null;
        }
        
    }

	// Returns the given phonelist as a simple array
    private final LabeledPhoneData[] getPhonesAsArray(ArrayList a)
    {
        int phoneListSize = a.size();
        // With an empty list this returns a zero-length array, not null, so both phone fields are
        // non-null after initializeFromContact.
        LabeledPhoneData[] allPhones = new LabeledPhoneData[phoneListSize];
        
        for(int i = 0; i < phoneListSize; i++)
        {
            // The cast assumes the list holds only LabeledPhoneData, which is what
            // initializeFromContact puts in it.
            allPhones[i] = (LabeledPhoneData)a.get(i);
        }
        
        return allPhones;
    }
    
	/**
	 * Initializes this contact from the given Contact.
	 *
	 * @param contact is the Contact to copy
	 * @return the Contact that was passed in, or null if it was null
	 */
	public Contact initializeFromContact(Contact contact)
	{
		if (null == contact)
			return null;

		mFlags = contact.getFlags();
		mBirthDate = contact.getBirthDate();
		mBirthMonth = contact.getBirthMonth();
		mBirthYear = contact.getBirthYear();
		// The birthday item is built only when the month is non-zero; its text is the date
		// formatted with the locale's medium date format.
		if (mBirthMonth != 0) {
            mBirthdays = new LabeledContactData[1];
            LabeledContactData ld = new LabeledContactData(LabeledContactData.kDataType_Birthday);
            Date d = new Date(mBirthYear, mBirthMonth, mBirthDate);
            ld.mData = DateFormat.withFormat(LocaleUtils.getMediumDateFormat(), d);
            mBirthdays[0] = ld;
        }
        mIcon = contact.getIconIndex();
		mCategoryID = contact.getCategoryID();

		mTitle = contact.getTitle();
		mCompany = contact.getCompany();
		mNickName = contact.getNickname();
		mMiddleName = contact.getMiddleName();
		mLastName = contact.getLastName();
		mFirstName = contact.getFirstName();
		// The icon bytes are stored as returned by the Contact, with no copy made here.
		mCustomIcon = contact.getCustomIconData();

		int count, i;

		count = contact.getEmailCount();
		// A zero count leaves the array null, and the loop then does not run, so no element is
		// written to null.
		mEmailAddresses = (count > 0) ? new LabeledContactData[count] : null;
		for (i = 0; i < count; i++) {
			LabeledContactData ld = new LabeledContactData(LabeledContactData.kDataType_Email);
			ld.mUID = contact.getEmailUID(i);
			ld.setLabel(contact.getEmailLabel(i));
			ld.mData = contact.getEmailAddress(i);
			mEmailAddresses[i] = ld;
		}

        // do we support favorites?
        ContactsManager cm = ContactsManager.getInstance();
        Bundle b = Registrar.getMy5Bundle();

        // Favorites are looked up only when the bundle exists and is visible to the user and a
        // ContactsManager instance is available; otherwise every number goes to the regular list.
        boolean myServicesPresent = (b != null && !b.invisibleToUser() && cm != null);
        final int phoneCount = contact.getPhoneCount();

        // create the list
        ArrayList allPhoneData = new ArrayList(phoneCount);
        // Initial capacity only; the list grows if more favorites are found.
        ArrayList favoritePhoneData = new ArrayList(5);

        for (int phoneCntr = 0; phoneCntr < phoneCount; phoneCntr++)
        {
            int inboundID;
			LabeledPhoneData lc = new LabeledPhoneData();
			lc.mUID = contact.getPhoneUID(phoneCntr);

			lc.setLabel(contact.getPhoneLabel(phoneCntr));
			lc.mPhoneNumber = contact.getPhoneNumber(phoneCntr);
            
            // An ID of 0 means no custom SMS tone, so mSMSRingTone is left unset; the filter flags
            // are read only when a tone exists.
            inboundID = contact.getSMSRingToneID(phoneCntr);
			if(inboundID != 0)
			{
				lc.mSMSRingTone = new RingToneObject(inboundID);
				// pass along the filter flags for this sound
				inboundID = contact.getSMSRingToneFlags(phoneCntr);
				lc.mSMSRingTone.setFilterFlags(inboundID);
			}

			// The same rule applies to the call ring tone: 0 means none, and the flags are read
			// only when a tone exists.
			inboundID = contact.getRingToneID(phoneCntr);
			if(inboundID != 0)
			{
				lc.mPhoneRingTone = new RingToneObject(inboundID);
				// pass along the filter flags for this sound
				inboundID = contact.getRingToneFlags(phoneCntr);
				lc.mPhoneRingTone.setFilterFlags(inboundID);
			}
            
            if (myServicesPresent)
            {
                // see if this contact is in our fave list
                // if so. OK. add it to the fave list.
                // else. add it to the regular list
                if(cm.isFavoriteNumberConsiderContact(lc.mPhoneNumber, contact.getUID()))
                {
                    lc.mIsFavorite = true;  // mark it as a favorite
                    favoritePhoneData.add(lc);
                }
                else
                {
                    allPhoneData.add(lc);
                }
            }
            else
            {
                allPhoneData.add(lc);
            }
		}

        // add it to the allPhones array
		mPhoneNumbers = getPhonesAsArray(allPhoneData);
        
        // and the favorites
        mFavoritePhoneNumbers = getPhonesAsArray(favoritePhoneData);
        
		// IM accounts, URLs and addresses follow the same pattern as email: the array is null for
		// a zero count, and each item keeps the source's UID and label.
		count = contact.getIMCount();
		mIMAccounts = (count > 0) ? new LabeledContactData[count] : null;
		for (i = 0; i < count; i++) {
			LabeledContactData ld = new LabeledContactData(LabeledContactData.kDataType_IM);
			ld.mUID = contact.getIMUID(i);
			ld.setLabel(contact.getIMLabel(i));
			ld.mData = contact.getIMAccount(i);
			mIMAccounts[i] = ld;
		}

		count = contact.getURLCount();
		mURLs = (count > 0) ? new LabeledContactData[count] : null;
		for (i = 0; i < count; i++) {
			LabeledContactData ld = new LabeledContactData(LabeledContactData.kDataType_URL);
			ld.mUID = contact.getURLUID(i);
			ld.setLabel(contact.getURLLabel(i));
			ld.mData = contact.getURLAddress(i);
			mURLs[i] = ld;
		}

		count = contact.getAddressCount();
		mStreetAddresses = (count > 0) ? new LabeledStreetAddress[count] : null;
		for (i = 0; i < count; i++) {
			LabeledStreetAddress a = new LabeledStreetAddress();
			a.mUID = contact.getAddressUID(i);
			a.mZip = contact.getZipCode(i);
			a.mCountry = contact.getCountry(i);
			a.mState = contact.getState(i);
			a.mCity = contact.getCity(i);
			a.setLabel(contact.getAddressLabel(i));
			a.mStreet = contact.getAddress(i);
			mStreetAddresses[i] = a;
		}

		// A note element is always created, even when the Contact's note is empty, so mNote is
		// non-null after this method.
		mNote = new LabeledContactData[1];
		LabeledContactData ln = new LabeledContactData(LabeledContactData.kDataType_Note);
		ln.mData = contact.getNote();
		mNote[0] = ln;

		return contact;
	}

	/**
	 * Add a new item (phone, email, etc.) to this contact.  The
	 * type of the item added is determined by its data type.
	 * Phone numbers and street addresses are handed to
	 * addPhoneNumber and addStreetAddress.
	 *
	 * @param data is the data to add.  A free uid is assigned to it.
	 */
	public final void addItem(LabeledContactData data)
	{
		LabeledContactData oldList[] = null;
		
		// Phones and street addresses leave here for their own add methods; the other handled
		// types pick the array that will be grown.
		switch(data.mDataType)
		{
			case LabeledContactData.kDataType_Phone:
				addPhoneNumber((LabeledPhoneData)data);
				return;
			case LabeledContactData.kDataType_Email:
				oldList = mEmailAddresses;
				break;
			case LabeledContactData.kDataType_IM:
				oldList = mIMAccounts;
				break;
			case LabeledContactData.kDataType_URL:
				oldList = mURLs;
				break;
			case LabeledContactData.kDataType_StreetAddress:
				addStreetAddress((LabeledStreetAddress)data);
				return;
			case LabeledContactData.kDataType_Birthday:
				oldList = mBirthdays;
				break;
			case LabeledContactData.kDataType_Note:
				oldList = mNote;
				break;
		}

		// Assign a uid for this new item
		final int uid = GetNextItemID();
		// When no ID is free the item is dropped quietly and the list stays unchanged.
		if (uid == -1)
			return; // no free uid left
		data.mUID = uid;

		// Make the resized list
		int oldCount = (oldList != null) ? oldList.length: 0;
		// Example: two emails already present gives oldCount 2, a new array of 3, and the new item
		// at index 2.
		LabeledContactData resizedList[] = new LabeledContactData[oldCount + 1];

		// Copy the old items to the resized list
		if (oldList != null)
			System.arraycopy(oldList, 0, resizedList, 0, oldCount);

		// Place the new item at the end of the list
		resizedList[oldCount] = data;

		// Put the new list back in place
		switch(data.mDataType)
		{
			case LabeledContactData.kDataType_Email:
				mEmailAddresses = resizedList;
				break;
			case LabeledContactData.kDataType_IM:
				mIMAccounts = resizedList;
				break;
			case LabeledContactData.kDataType_URL:
				mURLs = resizedList;
				break;
			case LabeledContactData.kDataType_Birthday:
				mBirthdays = resizedList;
				break;
			case LabeledContactData.kDataType_Note:
				mNote = resizedList;
				break;
		}
	}

	protected void addPhoneNumber(LabeledPhoneData data)
	{
		LabeledPhoneData oldList[] = mPhoneNumbers;

		// Assign a uid for this multi-formatted phone number
		final int uid = GetNextItemID();
		if (uid == -1)
			return; // no free uid left
		data.mUID = uid;

		// Make the resized list
		int oldCount = (oldList != null) ? oldList.length: 0;
		LabeledPhoneData resizedList[] = new LabeledPhoneData[oldCount + 1];

		// Copy the old items to the resized list
		if (oldList != null)
			System.arraycopy(oldList, 0, resizedList, 0, oldCount);

		// Place the new item at the end of the list
		resizedList[oldCount] = data;

		// Put the new list back in place
		mPhoneNumbers = resizedList;
	}

	protected void addStreetAddress(LabeledStreetAddress data)
	{
		LabeledStreetAddress oldList[] = mStreetAddresses;
		final int oldCount = (oldList != null) ? oldList.length: 0;

		// Assign a uid for this multi-line address
		int uid = 1, dex = 0;
		for (; uid <= 10; uid++) {
			for (dex = 0; dex < oldCount; dex++)
				if (mStreetAddresses[dex].mUID == uid)
					break;
			if (dex == oldCount) {
				data.mUID = uid;
				break;
			}
		}
		// With all ten IDs taken, the item is not added and its mUID is not changed.
		if (uid > 10) {
			DEBUG.p("MutableContact.AddStreetAddress: no more IDs available");
			return;
		}

		// Make the resized list
		LabeledStreetAddress resizedList[];
		if (oldList != null) {
			resizedList = new LabeledStreetAddress[oldCount + 1];
			// Copy the old items to the resized list
			System.arraycopy(oldList, 0, resizedList, 0, oldCount);
			// Place the new item at the end of the list
			resizedList[oldCount] = data;
		}
		else {
			resizedList = new LabeledStreetAddress[1];
			resizedList[0] = data;
		}
		// Put the new list back in place
		mStreetAddresses = resizedList;
	}


	/**
	 * GetNextItemID - returns the lowest item ID (1 to 41) that is not
	 * used by any phone number, email address, IM account or URL of this
	 * contact, or -1 if none is free.
	 */
	final int GetNextItemID()
	{
	    // The count getters treat null arrays as empty, so the scans below need no null checks.
	    final int phoneCount = getPhoneCount();
	    final int emailCount = getEmailCount();
	    final int imCount = getIMCount();
	    final int urlCount = getURLCount();

		int itemID;
		int dataIndex;
		final int maxItemID = 41;

		// For each candidate, phones are scanned first, then emails, then IM accounts, then URLs.
		// A list is searched only if the ID was not found in the one before. The outer loop breaks
		// only when the ID is missing from all four. Example: phones use 1 and 2 and an email uses
		// 3, so 1, 2 and 3 are rejected and 4 is returned.
		for(itemID = 1; itemID <= maxItemID; itemID++)
		{
			for(dataIndex = 0; dataIndex<phoneCount;dataIndex++ )
				if(mPhoneNumbers[dataIndex].mUID == itemID)
					break;

			if(dataIndex == phoneCount)
			{
				for(dataIndex = 0; dataIndex<emailCount ; dataIndex++)
					if(mEmailAddresses[dataIndex].mUID == itemID)
						break;
			
				if(dataIndex == emailCount)
				{
					for(dataIndex = 0; dataIndex<imCount; dataIndex++)
						if(mIMAccounts[dataIndex].mUID == itemID)
							break;
				
					if(dataIndex == imCount)
					{
						for(dataIndex = 0; dataIndex<urlCount; dataIndex++)
							if(mURLs[dataIndex].mUID == itemID)
								break;
				
						// not found - phone, email, im, or url.
						if(dataIndex == urlCount)
						break;
					}
				}
			}
		}

		// Running past 41 means all 41 IDs are in use; callers treat -1 as failure.
		if (itemID > maxItemID)
		{
			DEBUG.p("MutableContact.GetNextItemID couldn't find a free item ID");
			itemID = -1;
		}

		return itemID;
	}

	// Copies the contents of the 'from' array to the 'to' array,
	// omitting the individual in the 'from' array that is at the
	// specified index.  The replacement list doesn't contain the
	// uid of the omitted entry, so that uid can be reused without
	// confusion within the contact.  ('to' must be one element
	// shorter than 'from'.  'index' has a 0 origin)
	private void copyArrayExcept(Object from[], Object to[], int index)
	{
		// Example: from has 4 elements and index is 1, so to gets from[0], from[2], from[3]. The
		// index is not checked; an index equal to to.length keeps the first to.length elements.
		int count = to.length;
		for (int i = 0; i < count; i++) {
			if (i < index)
				to[i] = from[i];
			else
				to[i] = from[i + 1];
		}
	}
	
	public final void removeStreetAddress(final int index) {
	    // A null list means there is nothing to remove. A single-element list becomes null
	    // whatever the index, so empty lists stay null as elsewhere.
	    if (mStreetAddresses == null)
	        return;
	    else if (mStreetAddresses.length == 1)
	        mStreetAddresses = null;
	    else {
	        LabeledStreetAddress resizedList[] =
	                new LabeledStreetAddress[mStreetAddresses.length - 1];
	        copyArrayExcept(mStreetAddresses, resizedList, index);
	        // Put the new list back in place
	        mStreetAddresses = resizedList;
	    }
	}
	
	/**
	 * Same removal scheme as removeStreetAddress: an array one shorter is built, and the removed
	 * entry's UID becomes free for GetNextItemID.
	 */
	public final void removeEmailAddress(final int index) {
	    if (mEmailAddresses == null)
	        return;
	    else if (mEmailAddresses.length == 1)
	        mEmailAddresses = null;
	    else {
	        LabeledContactData resizedList[] =
	                new LabeledContactData[mEmailAddresses.length - 1];
	        copyArrayExcept(mEmailAddresses, resizedList, index);
	        // Put the new list back in place
	        mEmailAddresses = resizedList;
	    }
	}
	
	public final void removeIMAccount(final int index) {
	    if (mIMAccounts == null)
	        return;
	    else if (mIMAccounts.length == 1)
	        mIMAccounts = null;
	    else {
	        LabeledContactData resizedList[] =
	                new LabeledContactData[mIMAccounts.length - 1];
	        copyArrayExcept(mIMAccounts, resizedList, index);
	        // Put the new list back in place
	        mIMAccounts = resizedList;
	    }
	}
	
	/**
	 * Removes only from mPhoneNumbers; favorite numbers kept in mFavoritePhoneNumbers are not
	 * affected.
	 */
	public final void removePhoneNumber(final int index) {
	    if (mPhoneNumbers == null)
	        return;
	    else if (mPhoneNumbers.length == 1)
	        mPhoneNumbers = null;
	    else {
	        LabeledPhoneData resizedList[] =
	                new LabeledPhoneData[mPhoneNumbers.length - 1];
	        copyArrayExcept(mPhoneNumbers, resizedList, index);
	        // Put the new list back in place
	        mPhoneNumbers = resizedList;
	    }
	}
	
	public final void removeURL(final int index) {
	    if (mURLs == null)
	        return;
	    else if (mURLs.length == 1)
	        mURLs = null;
	    else {
	        LabeledContactData resizedList[] =
	                new LabeledContactData[mURLs.length -1];
	        copyArrayExcept(mURLs, resizedList, index);
	        // Put the new list back in place
	        mURLs = resizedList;
	    }
	}
	
    public final int getAddressCount()
    {
        return (mStreetAddresses != null) ? mStreetAddresses.length : 0;
    }

    public final int getEmailCount()
    {
        return (mEmailAddresses != null) ? mEmailAddresses.length : 0;
    }

    public final int getIMCount()
    {
        return (mIMAccounts != null) ? mIMAccounts.length : 0;
    }

	/**
	 * Counts only IM accounts whose buddy name and service label both pass the IMServices checks,
	 * so the result is at most getIMCount().
	 */
	public final int getMessagableIMCount()
	{
		int messageCount = 0;
		int imCount = getIMCount();
		for (int i = 0; i < imCount; i++)
		{
			if (IMServices.isValidBuddyName(mIMAccounts[i].mData) &&
			    IMServices.isValidServiceLabel(mIMAccounts[i].getLabel()))
			{
				messageCount++;
			}
		}
		return messageCount;
	}

    public final int getPhoneCount()
    {
        return (mPhoneNumbers != null) ? mPhoneNumbers.length : 0;
    }

    public final int getURLCount()
    {
        return (mURLs != null) ? mURLs.length : 0;
    }

    public final String getFirstName()
    {
        // The name getters return an empty string in place of null, so callers can compare and
        // concatenate without null checks.
        return (mFirstName != null) ? mFirstName : "";
    }

    public final String getLastName()
    {
        return (mLastName != null) ? mLastName : "";
    }

    public final String getMiddleName()
    {
        return (mMiddleName != null) ? mMiddleName : "";
    }

    public final String getNickname()
    {
        return (mNickName != null) ? mNickName : "";
    }

    public final String getCompany()
    {
        return (mCompany != null) ? mCompany : "";
    }

    public final String getTitle()
    {
        return (mTitle != null) ? mTitle : "";
    }

    public final boolean hasBirthDate()
    {
        // A birth date counts as present only when the year is positive, whatever the month and
        // day hold.
        return (mBirthYear > 0);
    }

    public final Date getBirthDate()
    {
        if (mBirthYear > 0)
        {
            return new Date(mBirthYear, mBirthMonth, mBirthDate);
        }

        // Fallback date used when no birth year is set; callers should check hasBirthDate to tell
        // it apart from a real date.
        return new Date(2000, 1, 1);
    }

    public final boolean addBirthdayToCalendar()
    {
        // Reads the calendar bit only; the setter below changes this bit and leaves every other
        // flag as it was.
        return ((mFlags & kFlag_BirthdayCalendar) != 0);
    }

    public final void addBirthdayToCalendar(boolean add)
    {
        if (add)
        {
            mFlags |= kFlag_BirthdayCalendar;
        }
        else
        {
            mFlags &= ~kFlag_BirthdayCalendar;
        }
    }

    public final boolean isTrash()
    {
        return ((mFlags & kFlag_IsInTrash) != 0);
    }

    public final void setIsTrash(boolean trash)
    {
        if (trash)
        {
            mFlags |= kFlag_IsInTrash;
        }
        else
        {
            mFlags &= ~kFlag_IsInTrash;
        }
    }

    public final boolean isMine()
    {
        return ((mFlags & kFlag_IsMe) != 0);
    }

    /**
     * Both setting and clearing the "me" flag wipe the account ID, name and domain fields first.
     */
    public final void setIsMine(boolean isMine)
    {
        mDangerID = 0;
        mDangerName = null;
        mDangerDomain = null;
        if (isMine)
        {
            mFlags |= kFlag_IsMe;
        }
        else
        {
            mFlags &= ~kFlag_IsMe;
        }
    }

    public final void touch()
    {
        mTouchCount++;
    }

    public final int getTouchCount()
    {
        return mTouchCount;
    }

    public final String buildDisplayName()
    {
        // Joins the first, middle and last name with single spaces and skips empty parts. Example:
        // first "A", middle null, last "C" gives "A C".
        String name = "";

        if (mFirstName != null && mFirstName.length() > 0)
        {
            name = new String(mFirstName);
        }
        if (mMiddleName != null && mMiddleName.length() > 0)
        {
            if (name.length() > 0)
            {
                name += " ";
            }
            name += mMiddleName;
        }
        if (mLastName.length() > 0)
        {
            if (name.length() > 0)
            {
                name += " ";
            }
            name += mLastName;
        }
        return name;
    }


    public final Bitmap getIcon(int size)
    {
        if (mCustomIcon != null && mCustomIcon.length > 0)
        {
            // The custom icon is decoded to a square of the size's dimension and copied into a new
            // bitmap of that size. If decoding returns null, that bitmap is returned blank rather
            // than falling back to the generic icon.
            int dim = ContactDetailView.getIconDimension(size);
            Bitmap fromJPG =
                ImageCodec.decodeJPEG(mCustomIcon, 0, mCustomIcon.length, 265, dim, dim);

            Bitmap scaled = new Bitmap(dim, dim);

            if (null != fromJPG)
            {
                scaled.copyScaled(fromJPG);
            }

            return scaled;
        }
        else
        {
            // Gallery lookup with the stored index reduced by one; a null result falls through to
            // the generic contact icon.
            Bitmap icon = IconGallery.getIcon(0, size, mIcon - 1);
            if (null != icon)
            {
                return icon;
            }
        }

        return IconGallery.getGenericContactIcon(size);
    }

}
