package danger.app;

import danger.internal.Date;
import danger.internal.LocaleResources;
import danger.system.Config;
import danger.util.format.DateFormat;

public class ComponentVersion
{
    /**
     * The flags for the publisher versions
     */
    public int     mPubFlags;
    /**
     * The partner ID for the publisher versions
     */
    public int     mPubPartner;
    /**
     * The major version number for the publisher versions
     */    
    public int     mPubMajor;
    /**
     * The minor version number for the publisher versions
     */
    public int     mPubMinor;
    /**
     * The flags for the requirement versions
     */
    public int     mReqFlags;
    /**
     * The partner id for the requirement versions
     */
    public int     mReqPartner;
    /**
     * The major version number for the requirement versions
     */
    public int     mReqMajor;
    /**
     * The minor version number for the requirement versions
     */
    public int     mReqMinor;
    /**
     * The timestamp of the component
     */
    public int     mTimestamp;
    /**
     * The build number of the component
     */
    public int     mBuildNumber;
    
    /**
     * The name tag of the component
     */
    public String  mName;
    /**
     * The origin of the component
     */
    public String  mOrigin;

    /**
     * Flag to indicate a developer build
     */
    public static final int FLAG_DEVELOPER = 65536;
    /**
     * Flag to indicate a sticky version
     */
    public static final int FLAG_STICKY = 131072;
    /**
     * Special flag for TINA
     */
    public static final int FLAG_TINA = 1;

    /**
     * Constructs a new (blank) component version object with the
     * given name tag.
     *
     * @param name the name of the component tag
     */
    public ComponentVersion (String name)
    {
        mName = name;
    }
    
    /**
     * Check whether this published version satisfies the specified requirements.
     *
     * @return true or false
     */
    public boolean satisfies(final ComponentVersion reqs)
    {
        // Partner 0 on the published side matches any required partner. Major versions must be
        // equal, and the minor version only needs to be at least the required one.
        if ((mPubPartner == reqs.mReqPartner) || mPubPartner == 0)
            if (mPubMajor == reqs.mReqMajor)
                if (mPubMinor >= reqs.mReqMinor)
                    return true;
        return false;
    }

    /**
     * Get the build time timestamp of the given component in the
     * localized format.
     *
     * @return a String with the timestamp of the component, or
     *  "(unknown)" if the timestamp is not available.
     *
     */

    public String getTimeStamp()
    {
        if (mTimestamp != 0) {
            final Date date = new Date();
            date.setDangerTimeGMT(mTimestamp);
            // mTimestamp is taken as a GMT time in the platform's own epoch, not Unix millis.
            return DateFormat.fromRsrc(LocaleResources.ID_COMPONENTVERSION_DATE, date);
        } else {
            return "(unknown)";
        }
    }

    /**
     * Get the build time timestamp and origin of the given
     * component in a localized format.
     *
     * @return a String obejct with the timestamp and origin of the
     *     component.
     */
    public String getDescription()
    {
        return getVersionString(false) + " " + mOrigin + " " + getTimeStamp();
    }

    /**
     * Set the version information of this component based on the
     * given version information.
     *
     * @param copy the version information of the component
     */
    public void set(ComponentVersion copy)
    {
        if (copy == null) return;
        mPubFlags = copy.mPubFlags;
        mPubPartner = copy.mPubPartner;
        mPubMajor = copy.mPubMajor;
        mPubMinor = copy.mPubMinor;
    
        mReqFlags = copy.mReqFlags;
        mReqPartner = copy.mReqPartner;
        mReqMajor = copy.mReqMajor;
        mReqMinor = copy.mReqMinor;
    
        mTimestamp = copy.mTimestamp;
        mBuildNumber = copy.mBuildNumber;
    
        mName = copy.mName;
        mOrigin = copy.mOrigin;
    }
    

    /**
     * Convert the version object to a string suitable for display.
     *
     * @param vdebug a boolean to indicate to be verbose
     *
     * @return a String with the version information
     */
    public String getVersionString(boolean vdebug)

    {
        int Vver;

        int subminor = 0;
        int bnum = 0;

        if (mName.equals("radio")) {
            // Radio builds whose upper half of mPubMajor is 5 or more pack three decimal digits
            // into the low 16 bits. For example, 0x5007B has a low half of 123 and shows as
            // "v1.2.3".
            if (!vdebug && (mPubMajor >> 16) >= 5) {
                int n, m, p;

                // n.m.p
                // mPubMajor bits 15:0 hold the version as decimal digits nmp

                int vm = (mPubMajor & 0xFFFF);
                p = vm % 10;   // patch #
                n = vm / 10;
                m = n % 10;    // minor version
                n = n / 10;    // major version

                return "v" + n + "." + m + "." + p;

            } else {

                // N.MMM.P
                // mPubMajor bits 31:16 is N
                // mPubMajor bits 15:0  is MMM, zero padded to three digits
                // mPubMinor is P
                int p;

                int vm;
                vm = (mPubMajor & 0xFFFF);
                String temp = "";
                // Pads the number to three digits. For example, 0x20007 with mPubMinor 4 gives
                // "2.007.4".
                if (vm < 100) {
                    temp = "0";
                }
                if (vm < 10) {
                    temp = temp + "0";
                }
                temp = temp + vm;
                p = mPubMinor;
                return (mPubMajor >> 16) + "." + temp + "." + p;
            }
        }

        // For developer builds of "libs", mPubMajor holds a uid instead of a version.
        if ((mName.equals("libs") && ((mPubFlags & FLAG_DEVELOPER) != 0) ))
            return "(custom, uid " + mPubMajor + ")";

        // The top byte of mPubMinor is the subminor and the low 24 bits are the build number. For
        // example, 0x03000010 gives subminor 3 and build 16.
        subminor = mPubMinor >> 24 & 0xFF;
        bnum = (mPubMinor & 0x00FFFFFF);
        Vver = (mPubMajor & 0xFFFF);
        String version = "";

        // Recovery version 1 with no subminor keeps the subminor in the build-number bits, so the
        // two are moved.
        if (mName.equals("recovery") && Vver == 1 && subminor == 0) {
            subminor = bnum;
            bnum = 0;
        }

        Vver = (mPubMajor >> 16);
        if (Vver > 0)
            version = "v" + Vver + ":" + (mPubMajor & 0xFFFF) + ".";
        else
            version = "v" + (mPubMajor & 0xFFFF) + ".";
        // The build number is left out on "external" configs unless verbose output is asked for.
        if (bnum > 0 && (vdebug || !Config.hasOption("external")))
            version = version + subminor + "/" + bnum;
        else
            version = version + subminor;
        if ((mPubFlags & FLAG_DEVELOPER) != 0)
            version = version + "D";

        if (vdebug) {
            if ((mPubFlags & FLAG_STICKY) != 0)
                version = version + "S";
            if ((mPubFlags & FLAG_TINA) != 0)
                version = version + "-tina";
        }
        return version;
    }
    
    /**
     * Get a verbose string representing this component.
     *
     * @return the String representing the current object
     */
    public String toString()
    {
        String out = "";
    
        out += mName + ": " + getDescription() + " ";
        out += "Pub " + mPubPartner + "." + mPubMajor + "." + mPubMinor + " " + mPubFlags + " ";
        out += "Req " + mReqPartner + "." + mReqMajor + "." + mReqMinor + " " + mReqFlags;
        return out;
    }

}
