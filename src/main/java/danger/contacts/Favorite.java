/*
 * Models a favorite contact entry (nickname, number, label, ringtone, icon, slot and UI position,
 * linked contact, state) as an abstract type, plus a concrete in-memory FavoriteStub.
 * FaveDataField ordinals travel as plain ints when a change is reported, and FaveDataField.get
 * turns them back into constants. FavoriteStub copies every field from any other Favorite, and
 * each setFaveState call reports a STATE change to ContactsManager. Its getIcon resolves a bitmap
 * in a fixed order: stored custom image data, then an icon gallery entry, then the linked
 * contact's icon, and finally a silhouette picked in turn from a shared list.
 */
package danger.contacts;

import danger.app.ResourceDatabase;
import danger.internal.contacts.ContactDetailView;
import danger.telephony.PhoneNumber;
import danger.ui.ImageCodec;
import danger.ui.PhotoCropper;
import danger.ui.Rect;
import danger.util.Logger;

/**
 * Concrete subclasses must supply every accessor; equals and hashCode in this class are built only
 * from getNickname, getNumber and getSlot on top of the superclass result.
 */
public abstract class Favorite extends danger.app.Listener implements Cloneable
{

    public abstract void updateFrom(Favorite theUpdatedFave);
    public abstract void updateFrom(Favorite theUpdatedFave, boolean updateContact);
    public abstract void setNickname(String theNickname);
    public abstract String getNickname();
    public abstract String getDisplayName();
    public abstract void setIcon(int theIconGallery, int theIconIndex, byte[] theIconData);
    public abstract byte[] getIconData();
    public abstract int getIconDataLength();
    public abstract Contact getContact();
    public abstract void setContact(Contact theContact);
    public abstract String getNumber();
    public abstract void setNumber(String theNumber);
    public abstract PhoneNumber getPhoneNumber();
    public abstract danger.ui.Bitmap getIcon(int iconType, boolean fallbackToContactIcon);
    public abstract int getIconIndex();
    public abstract void setIconIndex(int theIconIndex);
    public abstract int getIconGallery();
    public abstract void setIconGallery(int theIconGallery);
    public abstract int getSlot();
    public abstract void setSlot(int theSlot);
    public abstract String getLabel();
    public abstract void setLabel(String theLabel);
    public abstract int getRingToneID();
    public abstract void setRingToneID(int theRingToneID);
    public abstract int getUIPos();
    public abstract void setUIPos(int theUIPos);
    // get this fave's current state
    public abstract FaveState getFaveState();
    // set this fave's current state
    public abstract void setFaveState(FaveState theFaveState);

    public Object clone(){return new Object();}

    /**
     * The null argument can only bind to the FavoriteStub(Favorite) constructor, so the result is
     * an EMPTY stub and a STATE change is reported while it is built.
     */
    public static Favorite createStub()
    {
        return new FavoriteStub(null);
    }


    /**
     * possible cases for 'state' of a fave
     */
    public enum FaveState
    {
        EMPTY,
        FILLED,
        PENDING
    };

    /**
     * these keys are passed to contacts manager to indicate
     * which 'field' of a fave has changed
     */
    public static enum FaveDataField
    {
        UNKNOWN,
        ALL,
        NAME,
        NUMBER,
        LABEL,
        RINGTONE,
        ICON,
        SLOT,
        UIPOSITION,
        CONTACT,
        STATE;

        /**
         * Maps an ordinal back to its constant and returns UNKNOWN when out of range: get(3) gives
         * NUMBER, get(10) gives STATE, and get(11) or get(-1) give UNKNOWN because there are 11
         * constants.
         */
        public static FaveDataField get(int i) {
            final FaveDataField[] values = FaveDataField.values();
            return (0<=i && i<values.length) ? values[i] : UNKNOWN;
        }

    };

    /** compare nickname (ignoring case), number and slot of two faves;
     * note: if you override this, be sure to override hashCode()
     * so that == faves return == codes
     */
    public boolean equals(Object o)
    {
        if ( this == o ) return true;
        if ( o == null || getClass() != o.getClass() ) return false;

        // The result also depends on the superclass's own equality, so two faves with matching
        // fields still differ if that check fails.
        if(!super.equals(o)) return false;

        if(o instanceof Favorite)
        {
            Favorite rhs = (Favorite)o;

            // nickname
            if(!(this.getNickname().equalsIgnoreCase(rhs.getNickname())))
                return false;
            // number
            if(!(this.getNumber().equals(rhs.getNumber())))
                return false;
            // slot
            if(!(this.getSlot() == rhs.getSlot()))
                return false;
            return true;
        }
        return false;
    }

    public int hashCode()
    {
        // Each field is folded in with a multiplier of 29, and a null nickname or number counts as
        // 0.
        int c = super.hashCode();
        c = (29 * c) +
             ((getNickname() != null) ? getNickname().hashCode() : 0);
        c = (29 * c) +
             ((getNumber() != null) ? getNumber().hashCode() : 0);
        c = (29 * c) + getSlot();
        return c;
    }


    /**
     * Holds all fields directly; positions start at -1 and the state starts at EMPTY, so a fresh
     * stub reads as unassigned.
     */
    public static class FavoriteStub extends Favorite
    {
        private String mName;
        private String mNumber;
        private String mLabel;
        private int mRingToneId = 0;
        private int mServerPosition = -1;
        /**
         * -1 means no separate UI position, so getUIPos falls back to the slot.
         */
        private int mUiPosition = -1;
        private Contact mContact = null;
        private int mIconIndex = -1;
        private int mIconGallery = 0;
        private byte[] mIconData = new byte[0];
        private FaveState mFaveState = FaveState.EMPTY;

        Logger logger = new Logger("FavoriteStub", 0xff);

        /**
         * Silhouette resource picked for this instance; -1 means none has been picked yet. It is
         * kept across getIcon calls until a real icon is found, so one fave keeps the same
         * silhouette.
         */
        private int mDefaultIconID = -1;

        /**
         * Shared by all stubs, so consecutive faves that have no icon get different silhouettes in
         * turn.
         */
        private static int sNextSilhouetteIndex = 0;

        private static final int[] kSilhouetteIconIDs =
        {
            -1310,
            -1306,
            -1307,
            -1308,
            -1309,
        };

        private static final int kMaxSilhouettes = kSilhouetteIconIDs.length;

        /**
         * setFaveState also reports a STATE change, so even a new slot-only stub triggers a change
         * event.
         */
        public FavoriteStub(int theSlot)
        {
            setFaveState(FaveState.EMPTY);
            mServerPosition = theSlot;
        }

        public FavoriteStub(Favorite theFave)
        {
            // A null source leaves every field at its default and only sets the state to EMPTY.
            updateFrom(theFave);
        }

        /**
         * The flag is ignored; the contact is always copied along with the other fields.
         */
        public void updateFrom(Favorite theFave, boolean updateContact)
        {
            updateFrom(theFave);
        }

        public void updateFrom(Favorite theFave)
        {
            if (theFave == null) {
                logger.notice("updateFrom(Favorite fave) : Initializing an empty FavoriteStub");

                setFaveState(FaveState.EMPTY);
                return;
            }

            // Fields are assigned directly rather than through the setters, so a non-null copy
            // reports no change event.
            mName = theFave.getNickname();
            mNumber = theFave.getNumber();
            mLabel = theFave.getLabel();
            mRingToneId = theFave.getRingToneID();
            mServerPosition = theFave.getSlot();
            // getUIPos already falls back to the slot, so the copy stores an explicit value: a
            // source with slot 4 and no UI position gives mUiPosition 4.
            mUiPosition = theFave.getUIPos();
            mFaveState = theFave.getFaveState();
            mContact = theFave.getContact();
            mIconIndex = theFave.getIconIndex();
            mIconGallery = theFave.getIconGallery();
            // Stores the array reference it is given; when the source is a FavoriteStub, both
            // objects share one array.
            mIconData = theFave.getIconData();
        }

        public void setNickname(String theNickname) {
            mName = theNickname;
        }

        public String getNickname() {
            return (mName == null) ? "" : mName;
        }

        public String getDisplayName() {
            return getNickname();
        }

        public void setIcon(int theIconGallery, int theIconIndex, byte[] theIconData) {
            mIconGallery = theIconGallery;
            mIconIndex = theIconIndex;
            mIconData = theIconData;
        }

        public int getIconDataLength() {
            return (mIconData != null) ? mIconData.length : 0;
        }

        public byte[] getIconData() {
            return mIconData;
        }

        public Contact getContact() {
            return mContact;
        }

        public void setContact(Contact theContact) {
            mContact = theContact;
        }

        public String getNumber() {
            return (mNumber == null) ? "" : mNumber;
        }

        public void setNumber(String theNumber) {
            mNumber = theNumber;
        }

        public PhoneNumber getPhoneNumber() {
            return new PhoneNumber(getNumber());
        }

        public danger.ui.Bitmap getIcon(int iconType, boolean fallbackToContactIcon) {
            // Synchronizing on this makes the icon lookup and the default-ID bookkeeping happen as
            // one step for this object.
            synchronized(this) {
                danger.ui.Bitmap ret = getIconInternal(iconType, fallbackToContactIcon);
                if (ret == null) {
                    // Used only when no fave or contact icon resolves; it may still be null if the
                    // silhouette resource yields no bitmaps.
                    ret = getDefaultIcon(iconType);
                }
                else {
                    // we have a fave icon, reset the default ID
                    clearDefaultIconID();
                }

                return ret;
            }
        }

        public int getIconIndex() {
            return mIconIndex;
        }

        public void setIconIndex(int theIconIndex) {
            mIconIndex = theIconIndex;
        }

        public int getIconGallery() {
            return mIconGallery;
        }

        public void setIconGallery(int theIconGallery) {
            mIconGallery = theIconGallery;
        }

        public int getSlot() {
            return mServerPosition;
        }

        public void setSlot(int theSlot) {
            mServerPosition = theSlot;
        }

        public String getLabel() {
            return (mLabel == null) ? "" : mLabel;
        }

        public void setLabel(String theLabel) {
            mLabel = theLabel;
        }

        public int getRingToneID() {
            return mRingToneId;
        }

        public void setRingToneID(int theRingToneID) {
            mRingToneId = theRingToneID;
        }

        public int getUIPos() {
            // Example: slot 2 with no UI position set reports 2; after setUIPos(5) it reports 5.
            if (mUiPosition == -1)
                return mServerPosition;

            return mUiPosition;
        }

        public void setUIPos(int theUIPos) {
            mUiPosition = theUIPos;
        }

        public FaveState getFaveState() {
            return (mFaveState == null) ? FaveState.EMPTY : mFaveState;
        }

        public void setFaveState(FaveState theFaveState) {
            logger.debug("set FaveState " + theFaveState);
            mFaveState = theFaveState;

            // Reported on every call, even when the state is unchanged.
            ContactsManager.fireOnFavoriteChangedEvent(this, FaveDataField.STATE.ordinal());
        }

        /**
         * Shows the icon data length and the contact UID rather than their contents, so the output
         * stays short.
         */
        public String toString() {

            StringBuffer buf = new StringBuffer();

                buf.append("FavoriteStub").append(" ");

                // slot id
                buf.append("mServerPosition: '").append(getSlot()).append("', ");

                // ui position
                buf.append("mUiPosition: '").append(getUIPos()).append("', ");

                // name
                buf.append("mName : '").append(getNickname()).append("', ");

                // number
                buf.append("mNumber : '").append(getNumber()).append("', ");

                // label
                buf.append("mLabel : '").append(getLabel()).append("', ");

                // ringtone
                buf.append("mRingToneId : '").append(getRingToneID()).append("', ");

                // fave state
                buf.append("mFaveState: '").append(getFaveState()).append("', ");

                // icon gallery
                buf.append("mIconGallery : '").append(getIconGallery()).append("', ");

                // icon index
                buf.append("mIconIndex : '").append(getIconIndex()).append("', ");

                // icon data LENGTH ONLY
                buf.append("mIconData.length : '")
                    .append((mIconData != null) ? mIconData.length : "null").append("', ");

                // contact UID
                buf.append("mContact UID: '")
                    .append((mContact != null) ? mContact.getUID() : "null").append("', ");

            return buf.toString();
        }

        public Object clone()
        {
            // The copy shares the icon data array with this object, because updateFrom stores the
            // reference.
            return new FavoriteStub(this);
        }

        private danger.ui.Bitmap getDefaultIcon(int shellIconSize)
        {
            int startIconSize = 0;

            // map the requested icon size to an index into the silhouette array
            switch(shellIconSize)
            {
                // Requested size maps to the highest silhouette index to try: 0 becomes 2, 1 stays
                // 1, 3 stays 3, and any other value becomes 0.
                case 0:
                    startIconSize = 2;
                    break;
                case 1:
                    startIconSize = 1;
                    break;
                case 3:
                    startIconSize = 3;
                    break;
                default:
                    startIconSize = 0;
                    break;
            }

            // Draws a new silhouette ID only when none is held, so repeated calls reuse the same
            // one.
            if (mDefaultIconID == -1)
                mDefaultIconID = getDefaultIconID();

            danger.ui.Bitmap[] silhouettes = ResourceDatabase
                    .getSystemResources()
                    .getBitmapArray(mDefaultIconID);

            if ((silhouettes == null) || (silhouettes.length == 0))
                return null;

            // Steps down to the largest index the array has: a request for index 3 with a
            // two-element array skips 3 and 2 and returns element 1. Because the array is
            // non-empty, index 0 always returns at the latest.
            for (int i = startIconSize; i >= 0; i--)
            {
                if (i < silhouettes.length)
                    return silhouettes[i];
            }

            return null;
        }

        private static int getDefaultIconID()
        {
            // Round-robin over the five IDs: after index 4 has been used, the counter wraps to 0.
            int bitmapID = kSilhouetteIconIDs[sNextSilhouetteIndex];
            sNextSilhouetteIndex = (sNextSilhouetteIndex + 1) % kMaxSilhouettes;

            return bitmapID;
        }

        private void clearDefaultIconID()
        {
            mDefaultIconID = -1;
        }

        private danger.ui.Bitmap getIconInternal(int iconType, boolean fallbackToContactIcon)
        {
            int iconGallery = getIconGallery();
            int iconIndex = getIconIndex();
            byte[] iconData = getIconData();
            danger.ui.Bitmap ret = null;

            logger.debug("*****  gallery : " + iconGallery + "  index : " + iconIndex + " *****");

            // gallery -1 means the icon is stored as custom image data
            if (iconGallery == -1)
            {
                danger.ui.Bitmap temp = null;

                try
                {
                    // Custom data is decoded as JPEG when recognised, otherwise as a flattened
                    // bitmap; any exception leaves ret null so later fallbacks still run.
                    if (ImageCodec.isJPEG(iconData))
                    {
                        temp = danger.ui.Bitmap.newFromJPEGData(iconData);
                    }
                    else
                    {
                        temp = danger.ui.Bitmap.newFromFlattenedData(iconData, 0);
                    }

                    temp = ContactDetailView.scaleIcon(temp, iconType);

                    // The scaled result is wrapped as an immutable bitmap before it is returned.
                    if (temp != null)
                        ret = new danger.ui.ImmutableBitmap(temp);
                }
                catch (java.io.IOException e) {}
                catch (Exception e) {}
            }
            else if (iconIndex != -1 && iconGallery != 0)
            {
                // Gallery 0 or index -1 means no gallery icon is set, so this branch is skipped.
                try
                {
                    // favorite icon could be from any gallery
                    ret =  danger.ui.IconGallery.getIcon(iconGallery, 3, iconIndex);

                    // The size-3 lookup only decides the path: if it finds nothing for a size-3
                    // request from gallery 3, the size-0 icon is scaled up; otherwise the
                    // requested size is fetched again and replaces it.
                    if (ret == null &&
                        iconGallery == 3 &&
                        iconType == 3)
                    {
                        danger.ui.Bitmap temp = danger.ui.IconGallery.getIcon(iconGallery, 0, iconIndex);
                        ret = ContactDetailView.scaleIcon(temp, 3);
                    }
                    else
                    {
                        ret =  danger.ui.IconGallery.getIcon(iconGallery, iconType, iconIndex);
                    }
                }
                catch (Throwable th)
                {
                    logger.notice("icon "+iconIndex+"; gallery "+iconGallery+"; "+th);
                }
            }

            // Contact fallback also writes the contact's icon choice into this fave, so later
            // calls resolve it without the contact.
            if (ret == null && fallbackToContactIcon)
            {
                Contact c = getContact();

                if (c != null)
                {
                    ret = c.getIconAsBitmap(iconType, false);

                    if (c.hasCustomIcon())
                    {
                        // Gallery -1 marks the copied bytes as custom data, so the next call
                        // decodes them in the first branch.
                        setIcon(-1,-1, c.getCustomIconData());
                    }
                    else
                    {
                        int iconIndex1 = c.getIconIndex();

                        // Default Icon
                        if (iconIndex1 <= 0)
                        {
                            // A contact index of 0 or less means the contact has only the default
                            // icon, so null is returned and getIcon supplies a silhouette.
                            ret = null;
                        }
                        else // One of system gallery icons
                        {
                            if (ret == null)
                            {
                                // PeopleList
                                ret = c.getIconAsBitmap(3, false);
                            }

                            // For size 3, the contact's size-0 icon is scaled as a last try.
                            if (ret == null && iconType == 3)
                            {
                                // PeopleList fallback: scale the size-0 icon
                                ret = ContactDetailView.scaleIcon(
                                    c.getIconAsBitmap(0, false),
                                    3);
                            }

                            setIconGallery(3);
                            // Example: a contact icon index of 5 is stored as gallery 3, index 4.
                            setIconIndex(iconIndex1 - 1); // contact icon index is gallery index + 1
                        }
                    }
                }
            }

            // Apply a crop; a null icon is returned as is
            try
            {
                // Any exception, including the null case, leaves ret uncropped; the crop rectangle
                // spans the whole bitmap.
                ret = PhotoCropper.crop(ret, new Rect(ret.getWidth(), ret.getHeight()), 2);
            }
            catch (Exception e) {}

            return ret;
        }
    }
}
