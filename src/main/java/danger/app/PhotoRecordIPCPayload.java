package danger.app;

import java.util.Vector;

/** 
  * An object of class xxxIPCPayload represents a vector of
  * xxxRecord objects which is to be sent over the IPC
  */

public final class PhotoRecordIPCPayload
{		
	/**
	 * Holds only PhotoRecord objects; addRecords filters by type, so casts in getRecordAt and
	 * getPayloadByteCount hold for records added through this class.
	 */
	private Vector	mRecords = new Vector();	// xxxRecord records
	private String	mTargetProvider;		// name of target provider
	private IPCRegistryRecord mIPCRegistryRecord;	// provider instance to use for IPC

	/*
	 * Constructor
	 */
	public PhotoRecordIPCPayload()
	{
	}

	/*
	 * Record manipulation routines.
	 * Record object are of type <xxxRecord>
	 */

	public final void addRecord(PhotoRecord record)
	{
		mRecords.addElement(record);
	}


	/*
	 * add all the records in the Vector to this payload.
	 * Note:  records must be of the xxxRecord type.
	 */
	public final void addRecords(Vector records)
	{
		// Any exception, including a null Vector, is swallowed; records already added before the
		// failure stay in the payload.
		try {
			int count = records.size();
			Object obj;
			int ii;
			for (ii = 0; ii < count; ii++) {
				obj = records.elementAt(ii);
				// Elements of any other type, and null elements, are skipped silently rather than
				// rejected.
				if (obj instanceof PhotoRecord)
					addRecord((PhotoRecord) obj);
			}
		} catch (Exception e) {
		}
	}

	public final PhotoRecord getRecordAt(int idx)
	{
		// An out-of-range index yields null instead of throwing, so callers must check the result.
		try {
			return (PhotoRecord) mRecords.elementAt(idx);
		} catch (Exception e) {
			return null;
		}
	}

	/*
	 * Compute the total data size of this payload.
	 * This routine runs the records, so it can potentially
	 *	be slow. 
	 */
	public final long getPayloadByteCount()
	{
		long	total = 0;
		int count = mRecords.size();
		int ii;

		// Sums getRawBitmapDataSize over every record each call; nothing is cached. Example:
		// records of 1000 and 2500 bytes give 3500.
		for (ii = 0; ii < count; ii++)
			total += ((PhotoRecord) mRecords.elementAt(ii)).getRawBitmapDataSize();
		return (total);
	}

	public final int getRecordCount()
	{
		return (mRecords.size());
	}

	public final String getTargetProvider()
	{
		return (mTargetProvider);
	}
	public final void setTargetProvider(String target)
	{
		mTargetProvider = target;
	}
	public final IPCRegistryRecord getRegistryRecord()
	{
		return (mIPCRegistryRecord);
	}
	public final void setRegistryRecord(IPCRegistryRecord regRec)
	{
		mIPCRegistryRecord = regRec;
	}
}
