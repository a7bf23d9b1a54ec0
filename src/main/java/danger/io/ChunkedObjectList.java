/*
 * Holds the parts and sequence state of a chunked object transfer.
 */
package danger.io;

import danger.app.Application;

import java.util.Vector;

class ChunkedObjectList
{	
	Vector mList;
	String mChunkID;
	short mStartSequence;
	short mTotalParts;
	Application mApplication;
	Storable mMatchingRequest;
}
