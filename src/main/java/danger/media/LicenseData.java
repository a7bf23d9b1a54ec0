package danger.media;

import danger.internal.Date;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Parses a little-endian license record; every int is byte-swapped after reading, because
 * DataInputStream reads big-endian.
 */
public class LicenseData
{
    class DateTime {
        public int low;			/* lower 32 bits */
        public int high;		/* higher 32 bits */

	/**
	 * Reads the low word before the high word, matching the order stored in the record.
	 */
	public DateTime(DataInputStream dis) throws IOException {
	    low = swap(dis.readInt());
            high = swap(dis.readInt());
	}
    }

    public final static int DRM_LICENSE_STATE_NORIGHT         = 0;
    public final static int DRM_LICENSE_STATE_UNLIM           = 1;
    public final static int DRM_LICENSE_STATE_COUNT           = 2;
    public final static int DRM_LICENSE_STATE_FROM            = 3;
    public final static int DRM_LICENSE_STATE_UNTIL           = 4;
    public final static int DRM_LICENSE_STATE_FROM_UNTIL      = 5;
    public final static int DRM_LICENSE_STATE_COUNT_FROM      = 6;
    public final static int DRM_LICENSE_STATE_COUNT_UNTIL     = 7;
    public final static int DRM_LICENSE_STATE_COUNT_FROM_UNTIL = 8;
    public final static int DRM_LICENSE_STATE_EXPIRATION_AFTER_FIRSTUSE = 9;
    public final static int DRM_LICENSE_STATE_FORCE_SYNC       = 10;


    /**
     * Holds a value from 0 to 10, matching the DRM_LICENSE_STATE_ constants; the constructor
     * rejects anything else.
     */
    private int mCategory;
    private int mCount = UNLIMITED;
    private DateTime mDateTimes[];
    private int mFlags = 0;

    /**
     * This is the offset between the 1601 file-time epoch and the Unix epoch, counted in 100 ns
     * ticks.
     */
    private static final long conversionDelta = 116444736000000000L;
    /**
     * There are ten million 100 ns ticks per second, despite the name.
     */
    private static final long nsPerSecond = 10000000L;


    /**
     * Constructs a LicenseData object.  This is internal API for
     * playback system use only.
     * @hide
     */
    public LicenseData(byte[] data) throws InvalidLicenseException,
                                           IOException {
	// The first 4 bytes are skipped. Reading past the end of the data throws EOFException rather
	// than a license error.
	DataInputStream dis = new
	    DataInputStream(new ByteArrayInputStream(data,4,data.length));

	// Fail if we try to create a license from an invalid category.
	int category = swap(dis.readInt());
	// Only the categories 0 to 10 are accepted; 11 or a negative value is rejected.
	if ((category < 0) || (category > 10)) {
	    throw new InvalidLicenseException("Illegal license category");
	}
	mCategory = category;

	// Skip remaining license data until begining of time constraints
	int currPlayCount = 0;
	int numPlayCounts = swap(dis.readInt());
	// At most one play count is allowed. A negative count is not rejected here.
	if (numPlayCounts > 1) {
	    throw new InvalidLicenseException("Illegal number of play counts");
	}
	if (numPlayCounts == 1) {
	    mCount = swap(dis.readInt());
	}
	else {
	    // With no play count, 4 more bytes are skipped, so the following fields stay at the same
	    // offset either way.
	    currPlayCount += 4;
	}
        // Skip the fields between the play count and the time constraints.
        int numBytesToSkip = 12 + currPlayCount;
        dis.skipBytes(numBytesToSkip);

	// Extract time constraint info out of the license data 
	int numDateTimes = swap(dis.readInt());
	// The record holds four 8-byte date slots; unused ones are skipped below so that the flags
	// land at the right offset.
	if (numDateTimes > 4) {
	    throw new InvalidLicenseException("Illegal number of dateTimes");
	}
	mDateTimes = new DateTime[numDateTimes];

	for(int i = 0; i < numDateTimes; i++) {
	    mDateTimes[i] = new DateTime(dis);
	}

	// Skip the remaining unused DateTime fields
	for (int j = numDateTimes; j < 4; j++) {
	    dis.skipBytes(8);
	}

	mFlags = swap(dis.readInt());
    }

    /**
     * Returns the category of the license governing the DRM-protected
     * media file.
     * @hide
     */
    public int getCategory() {
	return mCategory;
    }
    
    /**
     * Returns the current play count on this license, or UNLIMITED
     * if the license has no play count limit.
     * @hide
     */
    public int getCurrentPlayCount() {
	// For time-only categories, UNLIMITED is returned even if a count was read.
	return isUnlimited() ? UNLIMITED : mCount;
    }

    /**
     * Returns the start date of the license, or null if it has none.
     */
    public Date getStartDate() {
        return hasStartDate() ?
            new Date((int) fileTimeToUnixTime(mDateTimes[0].high,
                                              mDateTimes[0].low)) :
            null;
    }

    /**
     * Returns the end date of the license, or null if it has none.
     */
    public Date getEndDate() {
        // When a start date exists it occupies slot 0, so the end date moves to slot 1.
        int index = hasStartDate() ? 1 : 0;
        return hasEndDate() ?
            new Date((int) fileTimeToUnixTime(mDateTimes[index].high,
                                              mDateTimes[index].low)) :
            null;
        }

    /**
     * Returns the flags of the license.
     * @hide
     */
    public int getFlags() {
	return mFlags;
    }

    /**
     * Reverses the byte order, e.g. 0x01020304 becomes 0x04030201; the final >>> keeps the top
     * byte from sign-extending.
     */
    private static int swap(int i) {
	return (i & 0x000000ff) << 24 |
	       (i & 0x0000ff00) << 8 |
	       (i & 0x00ff0000) >> 8 |
       		(i & 0xff000000) >>> 24;
    }
	

    private static long swap(long i) {
	return (i & 0x00000000000000ffL) << 56 |
	       (i & 0x000000000000ff00L) << 40 |
	       (i & 0x0000000000ff0000L) << 24 |
	       (i & 0x00000000ff000000L) << 8 |
       	       (i & 0x000000ff00000000L) >> 8 |
		(i & 0x0000ff0000000000L) >> 24 |
		(i & 0x00ff000000000000L) >> 40 |
		(i & 0xff00000000000000L) >> 56;
    }

    private boolean isUnlimited() {
	return mCategory == DRM_LICENSE_STATE_UNLIM || 
               mCategory == DRM_LICENSE_STATE_FROM || 
               mCategory == DRM_LICENSE_STATE_UNTIL || 
               mCategory == DRM_LICENSE_STATE_FROM_UNTIL; 
    }

    private boolean hasStartDate() {
	return mCategory == DRM_LICENSE_STATE_FROM ||
               mCategory == DRM_LICENSE_STATE_FROM_UNTIL ||
               mCategory == DRM_LICENSE_STATE_COUNT_FROM ||
               mCategory == DRM_LICENSE_STATE_COUNT_FROM_UNTIL;
    }

    private boolean hasEndDate() {
	return mCategory == DRM_LICENSE_STATE_UNTIL ||
               mCategory == DRM_LICENSE_STATE_FROM_UNTIL ||
               mCategory == DRM_LICENSE_STATE_COUNT_UNTIL ||
               mCategory == DRM_LICENSE_STATE_COUNT_FROM_UNTIL;
    }

    /**
     * Converts a file time in 100 ns units since 1601 into seconds since
     * the Unix epoch, rounded to the nearest second.
     */
    private long fileTimeToUnixTime(int dateTimeHigh, int dateTimeLow) {

	if((dateTimeHigh == 0) && (dateTimeLow == 0)) {
	    return 0;	// Unlimited expiration dates will be 0,0
	}

        // The low word is masked so its sign bit does not spill into the high word.
        long FTTime = ((long)dateTimeHigh << 32) | (dateTimeLow & 0xffffffffL);

        FTTime = FTTime - conversionDelta;
        // Rounds to the nearest second, e.g. 15,000,000 ticks gives 0 + 1 = 2 seconds.
        FTTime = ((FTTime % nsPerSecond) + (nsPerSecond / 2)) / nsPerSecond + 
                   (FTTime / nsPerSecond);

        return FTTime;
    }

    public final static int UNLIMITED = -1;
}
