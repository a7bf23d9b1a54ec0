/*
 * Node of a circular doubly linked list; the no-argument constructor makes a self-linked head.
 */
package danger.io;

class DropBoxEntry
{
	Storable mObject;
	DropBoxEntry mNext;
	DropBoxEntry mPrev;

	DropBoxEntry() { mNext = mPrev = this; }
	DropBoxEntry(Storable obj) { mObject = obj; }

	void chain(DropBoxEntry head) {
		mPrev = head;
		mNext = mPrev.mNext;
		mNext.mPrev = mPrev.mNext = this;
	}

	void remove() {
		mNext.mPrev = mPrev;
		mPrev.mNext = mNext;
	}
}
