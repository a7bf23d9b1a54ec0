package danger.app;

/**
 * @hide
 *
 * This class provides support for database searching by searching multiple records
 * until a match is found.  At that point, the matching record contents can be accessed
 * through the DataRecord template object.
 *
 * @see DataRecord
 */

public class DataFinder
{
    /**
     * Fields mOffset and mLength are filled in by DataRecord.findStringContains, which is given
     * this finder.
     */
    DataStore	mDataStore;
    DataRecord	mTemplate;
    /**
     * This is the index where the next search starts. After a match it is one past the matching
     * record.
     */
    int		mRecord;
    int		mOffset;
    int		mColumn;
    int		mLength;
    boolean	mFound;

    public DataFinder(final DataStore ds, DataRecord template)
    {
	mDataStore = ds;
	mTemplate = template;
	mRecord = 0;
    }

    public void rewind()
    {
	mRecord = 0;
	mFound = false;
    }

    public DataRecord findNextContains(final byte string[], final int type, final int column)
    {
	final int count = mDataStore.getRecordCount();
	int i = mRecord;
	final DataRecord template = mTemplate;
	
	for (; i<count; i++) {
	    // The shared template is pointed at each record in turn, so the returned object is
	    // overwritten by the next search.
	    template.mData = mDataStore.getRecordData(i);
	    if (template.findStringContains(this, string, type, column)) {
		mFound = true;
		// The next search resumes at the following record, so further matches in the same record
		// are skipped.
		mRecord = i + 1;
		mColumn = column;
		return template;
	    }
	}
	mFound = false;
	return null;
    }

    public DataRecord findNextContains(final byte string[], final int type)
    {
	final int count = mDataStore.getRecordCount();
	int i = mRecord;
	final DataRecord template = mTemplate;

	for (; i<count; i++) {
	    template.mData = mDataStore.getRecordData(i);
	    final int columns = template.countColumns(type);
	    int column = 0;
	    // Columns are tried in order, and only the first matching column of a record is reported.
	    for (; column < columns; column++) {
		if (template.findStringContains(this, string, type, column)) {
		    mFound = true;
		    mRecord = i + 1;
		    mColumn = column;
		    return template;
		}
	    }
	}
	mFound = false;
	return null;
    }

    /**
     * @return The most recent record matched
     */
    public int getRecordNumber()
    {
	if (mFound)
	    return mRecord - 1;
	return -1;
    }

    public int getColumn()
    {
	if (mFound)
	    return mColumn;
	return -1;
    }

    public int getOffset()
    {
	if (mFound)
	    return mOffset;
	return -1;
    }

    /**
     * @return The length of the matching string
     */
    public int getLength()
    {
	if (mFound)
	    return mLength;
	return -1;
    }

    /**
     * @return The matching string
     */
    public String getMatchedString()
    {
	if (mFound)
	    return new String(mTemplate.mData, mOffset, mLength);
	return null;
    }

}
