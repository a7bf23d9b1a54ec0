package danger.io;

final class WriteObjectEntry {

	/**
	 * The no-argument entry is a list head linked to itself, so an empty circular list needs no
	 * null checks.
	 */
	WriteObjectEntry() { mNext = this;
						 mPrev = this; }

	WriteObjectEntry(Storable storable) {
		mObject = storable;
		mHasSequence = false;	 }

	WriteObjectEntry(Storable storable, short seq)
	{
		mObject = storable;
		mSequence = seq;
		mHasSequence = true;
	}

	/**
	 * Inserts this entry directly after before. before must already be linked.
	 */
	void chain(WriteObjectEntry before) { mPrev = before;
										  mNext = mPrev.mNext;
										  mNext.mPrev = this;
										  mPrev.mNext = this; }

	/**
	 * Unlinks this entry but leaves its own links as they were.
	 */
	void remove() { mNext.mPrev = mPrev;
					mPrev.mNext = mNext; }

	boolean			mHasSequence;	// Flag indicating if a sequence # is present
	short			mSequence;		// If Synchronizable has a sequence, set it
	Storable		mObject;
	WriteObjectEntry mNext, mPrev;
}
