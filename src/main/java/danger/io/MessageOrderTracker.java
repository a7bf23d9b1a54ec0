package danger.io;

import danger.app.Application;

import java.util.Vector;

/**
* Helper class for ensuring messages between applications and desktop
* are processed in order.
*/

class MessageOrderTracker
{

  MessageOrderTracker()
  {
    mHasValidHighestAllowedSequence = false;
  }

  static void _debug(String x) {
  }

  void invalidateHighestAllowedSequence()
  {
	mHasValidHighestAllowedSequence = false;
  }

  boolean getHasValidHighestAllowedSequence()
  {
	return mHasValidHighestAllowedSequence;
  }
  void setHighestAllowedSequence(short sequenceNumber)
  {
	mHighestAllowedSequence = sequenceNumber;
	mHasValidHighestAllowedSequence = true;
  }

  short getHighestAllowedSequence()
  {
	return mHighestAllowedSequence;
  }

  void updateHighestAllowedSequence(short newSequence)
  { // If no value exists, set to newSequence.
	// If the new sequence is lower than the highest allowed sequence,
	// set it to be so.
	if (!getHasValidHighestAllowedSequence())
	{
		setHighestAllowedSequence(newSequence);
		return;
	}

	// Lowers the limit only, using a wrap-safe short difference; a higher sequence never raises
	// it.
	if ((short) (newSequence - mHighestAllowedSequence) < 0)
	{
		setHighestAllowedSequence(newSequence);
	}
  }

  void addObjectToPendingList(Storable object, short sequence)
  {
	SequencedStorable sequencedObject;
	sequencedObject = new SequencedStorable(object, sequence);
	mPendingObjects.addElement(sequencedObject);
  }

  void dispatchPendingObjects()
  { // These are assumed to already be in order...
	for (int i = 0; i < mPendingObjects.size(); ++i)
	{
		SequencedStorable sequencedObject;
		sequencedObject = (SequencedStorable) mPendingObjects.elementAt(i);
		if (getHasValidHighestAllowedSequence()
				&& (short) (mHighestAllowedSequence - sequencedObject.getSequenceNumber()) < 0)
		{ // Stop at the first object beyond the highest allowed sequence.
			break;
		}
		// Removing first, then stepping the index back, keeps the loop on the next element; a
		// failed dispatch is logged and the object is dropped.
		mPendingObjects.removeElementAt(i);
		--i;
		// Process the object.
		try	{
			Storable object;
			object = sequencedObject.getObject();
			// Masks the short so the sequence logs as 0 to 65535 rather than as a negative number.
			int sequence = 0xffff&sequencedObject.mSequence;
			_debug("dispatch object ("+"classID="+object.getClassID()+", seq="+sequence+")");
			Service.dispatchObject(object, (short) 0, false);
		}
		catch (Exception ex) {
			System.err.println("MessageOrderTracker.dispatchObjects: caught " + ex);
		}
	}
  }

  Vector getPendingObjects() { return mPendingObjects; }
  void clearPendingObjects() { mPendingObjects.removeAllElements(); }

  Application mApplication;
  short mHighestAllowedSequence; // Ordering value
  boolean mHasValidHighestAllowedSequence;
  Vector mPendingObjects = new Vector();
}
