package danger.io;

import danger.app.Application;

/**
* Node of a hashtable of classes keyed by class id.
*/

class HashNode
{
	HashNode next;
	int mClassId;
	Class mClass;
	/**
	 * Records the application current at construction, not the one that later uses the node.
	 */
	Application mApp; // the application current when the node was constructed
	ObjectDispatcher mHandler;
	int mFlags;

	HashNode(int classId, Class klass) {
		mClassId = classId;
		mClass = klass;
		mApp = Application.getCurrentApp();
	}
}
