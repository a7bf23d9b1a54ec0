package danger.io;

import danger.util.NETDEBUG;

/**
* Holds sent objects, numbered by sequence, until they are acknowledged.
*/

class DropBox
{
	// Sequence counter for the messages that must be dispatched in order.
	// Sequence numbers are shorts and wrap around.
	static private final DropBoxEntry mDummyHead = new DropBoxEntry();
	/**
	 * State is static, so every DropBox instance shares one queue and sequence counter.
	 */
	static private short sFirstSequence;
	static private short sNumEntries;

	DropBox()
	{
	}

	void ack(short sequenceNumber)
	{
		short x;

		while(true)
		{
			if (mDummyHead.mNext == mDummyHead)
				return;

			// The difference is taken as a short so the comparison works across wraparound; for
			// example ack 2 with first 32766 gives 4 and removes entries.
			x = (short) (sequenceNumber - sFirstSequence);
			if (x < 0)
				return;

			mDummyHead.mNext.remove();
			sFirstSequence++;
			sNumEntries--;
		}
	}

	short add(Storable obj) {

		// Linking after the tail appends in order, so list position plus sFirstSequence gives each
		// entry's sequence number.
		new DropBoxEntry(obj).chain(mDummyHead.mPrev);
		
		return (short) (sFirstSequence + (sNumEntries++));
	}

	void resend()
	{
		resend((short) (sFirstSequence-1)); // resend them all
	}

	/* resend every entry after lastReceivedSequence.
	*/
	void resend(short lastReceivedSequence) {
		short sequence = sFirstSequence;
		DropBoxEntry e = mDummyHead.mNext;
		// Skips entries at or before lastReceivedSequence using a wrap-safe short difference.
		while ((e != mDummyHead) && ((short) (lastReceivedSequence - sequence) >= 0))
		{
			e = e.mNext;
			sequence++;
		}
		while (e != mDummyHead) {
			Storable storable = e.mObject;
			e = e.mNext;

			Service.addObjectToWriteList(storable,
										 sequence++);
		}
	}

	Storable find(short sequenceNumber)
	{
		// A short counter wraps like the short sequence numbers, so a match across the 32767
		// boundary is found.
		short i = sFirstSequence;
		DropBoxEntry e = mDummyHead.mNext;

		while (e != mDummyHead)
		{
			if (sequenceNumber == i)
				return e.mObject;
			i++;
			e = e.mNext;
		}
		return null;
	}

	boolean replaceObject(Storable oldObj, Storable newObj) {
		boolean didReplace = false;
		DropBoxEntry e = mDummyHead.mNext;

		while (e != mDummyHead)
		{
			if (e.mObject == oldObj) {
				e.mObject = newObj;
				didReplace = true;
			}
			e = e.mNext;
		}
		return didReplace;
	}

	/**
	 * Only the counter changes; entries already queued take on new sequence numbers.
	 */
	void setFirstSequence(short firstSequence) {
		DropBox.sFirstSequence = firstSequence;
	}

	short getLastSequence() {
		return (short) (sFirstSequence + sNumEntries - 1);
	}
	
	static void dump() {
		NETDEBUG.p("sFirstSequence = " + sFirstSequence);
		NETDEBUG.p("sNumEntries = " + sNumEntries);
		NETDEBUG.p("last sequence = " + (short) (sFirstSequence + sNumEntries - 1));

		synchronized(mDummyHead) {

			int i = sFirstSequence;
			DropBoxEntry e = mDummyHead.mNext;

			while (e != mDummyHead)
			{
				NETDEBUG.p("Entry " + i + ": " + NetworkObject.getName(e.mObject.getClassID()));
				e = e.mNext;
				i++;
			}
		}
	}
}
