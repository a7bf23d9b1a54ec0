/*
 * Holds one call record (caller name, number, call type, timestamp and duration), all fixed at
 * construction, and orders records by canonical number with newer calls first within the same
 * number.
 */
package danger.telephony;

import danger.internal.Date;

public class CallLogEntry implements Comparable {
    public static final int TYPE_INCOMING = 0;
    public static final int TYPE_OUTGOING = 1;
    public static final int TYPE_MISSED = 2;

    /**
     * The type is stored as given and is not checked against the TYPE_ constants.
     */
    public CallLogEntry(String name, String formattedTelNumber,
                        int type, Date timestamp, int duration) {
        mName = name;
        mNumber = new PhoneNumber(formattedTelNumber);
        mType = type;
        mTimestamp = timestamp;
        mDuration = duration;
    }

    public String getName() {
        return mName;
    }

    public String getFormattedNumber() {
        return mNumber.getFormattedNumber();
    }

    public PhoneNumber getNumber() {
        return mNumber;
    }

    public int getType() {
        return mType;
    }

    public Date getTimestamp() {
        return mTimestamp;
    }

    public int getDuration() {
        return mDuration;
    }

    public int compareTo(Object o) {
        // Any argument that is not an entry, null included, makes this entry sort first.
        if (!(o instanceof CallLogEntry))
            return -1;

        CallLogEntry entry = (CallLogEntry)o;
        // Ordering by canonical number text first keeps entries for the same number adjacent after
        // a sort.
        int compare = getNumber().getCanonicalNumber().compareTo(
                entry.getNumber().getCanonicalNumber());
        if (compare == 0) {
            // more recent calls come first assuming the same number
            int d1 = getTimestamp().getDangerTimeGMT();
            int d2 = entry.getTimestamp().getDangerTimeGMT();
            // For example, d1 = 100 and d2 = 200 gives 1, so the older entry sorts after the newer
            // one; equal times leave 0, and a null timestamp throws NullPointerException.
            if (d1 < d2)
                compare = 1;
            else if (d1 > d2)
                compare = -1;
        }
        return compare;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // getClass is used instead of instanceof, so an instance of a subclass never equals a
        // plain entry.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final CallLogEntry that = (CallLogEntry) o;

        if (mType != that.mType) {
            return false;
        }

        if(mNumber != null ? !mNumber.equals(that.mNumber) : that.mNumber != null) {
            return false;
        }

        return mTimestamp != null ? mTimestamp.equals(that.mTimestamp) : that.mTimestamp == null;
    }

    @Override
    public int hashCode() {
        int result = mName != null ? mName.hashCode() : 0;
        result = 31 * result + (mNumber != null ? mNumber.hashCode() : 0);
        result = 31 * result + mType;
        result = 31 * result + (mTimestamp != null ? mTimestamp.hashCode() : 0);
        result = 31 * result + mDuration;
        return result;
    }

    private String mName;
    private PhoneNumber mNumber;
    private int mType;
    private Date mTimestamp;
    private int mDuration;
}
