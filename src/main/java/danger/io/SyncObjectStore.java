package danger.io;

import danger.app.Event;
import danger.app.Listener;
import danger.internal.Date;
import danger.system.Hardware;
import danger.util.Adler32;
import danger.util.Collections;
import danger.util.LocaleUtils;
import danger.util.VectorUtils;
import danger.util.format.DateFormat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * Keeps a list of SyncObjects sorted by ascending mUID and mirrors local changes to the other side
 * as SyncObjectTransactions. findObjectByID's binary search depends on that sort order, so every
 * insert has to go through insertSorted or be followed by a sort.
 */
public class SyncObjectStore 
{
    // Intialize the Store with a listerner, so you will get
    // messages about updates, and a SyncObjectTransaction for the derived
    // SyncObject that you will be synching
    // The protocol versions change how rich the info about changed objects is
    // between
    public SyncObjectStore(int protocolVersion, Listener listener,
	    SyncObjectTransaction proto) {
	mProtocolVersion = protocolVersion;
	mListener = listener;
	mObjects = new Vector();
	// Orders objects by mUID alone. Two objects with the same UID compare equal, so which one a
	// lookup finds is not defined.
	mComparator = new UIDComparator();
	mTransactionProto = proto;
    }
    
    //
    // Useful accessors
    //
    public SyncObject objectAt(int ii) {
	return (SyncObject)mObjects.elementAt(ii);
    }
    public int objectCount() {
	return mObjects.size();
    }
    
    public static final int SYNC_PROTOCOL_VERSION_1       = 1;
    public static final int SYNC_PROTOCOL_VERSION_2       = 2;
    
    // 
    // Must call start() to start synching
    //
    public void start (int applicationVersion) {
	sendAppVersionPref(applicationVersion);
    }
    public void setProtocolVersion(int version) {
    	switch(version)
	{
	    case SYNC_PROTOCOL_VERSION_1:
	    case SYNC_PROTOCOL_VERSION_2:
		mProtocolVersion = version;
		break;
	    default:
		throw new IllegalArgumentException("invalid version = "+version);
	}
    }
    
    // Add something to the list of objects that need to be synched
    public void addObject(SyncObject obj) {
	// This only adds the object locally and sends nothing. Use addAndUpdateObject when the other
	// side must learn of it.
	VectorUtils.insertSorted(mObjects,obj,mComparator);
    }
    
    // Add a number of objects we know haven't been seen before
    // dont conflict with locally added objects
    public void setObjects(Vector objects) {
	// This may get called in response to a network event, and we
	// don't want to end up with a list that has two copies of the
	// same object.
	synchronized(this) {
	    // When the store is empty, the caller's Vector itself becomes the store and is then sorted
	    // in place. Later changes to that Vector show up here, and changes here show up in the
	    // caller's Vector.
	    if (mObjects.size()==0) {
		// would imagine this to be common case...
		mObjects = objects;
	    } 
	    else 
	    {
		// TODO: be fancy & merge in sorted order
		VectorUtils.addAll(mObjects, objects);
	    }
	    
	    // Sorting again after appending brings back the sorted-by-UID rule. A UID already present
	    // is not removed, so duplicates can remain.
	    Collections.sort(mObjects, mComparator);
	}
    }
    
    // For adding a new object to the database, and telling the other
    // side about it.
    //
    public void addAndUpdateObject(SyncObject obj) {
	// Add to our list
	VectorUtils.insertSorted(mObjects,obj,mComparator);
	// Tell the service about the new object.
	sendUpdateObject(obj, true);
    }
    
    // For removing just one object
    public void removeObject(SyncObject obj) {
	// A UID that is not found is still reported to the other side as deleted.
	int ii = findObjectByID(obj.mUID);
	if (ii!=-1) {
	    mObjects.removeElementAt(ii);
	}
	sendDeleteObject(obj);
    }

    // For removing a whole load of objects
    // caller a must guarantee that all elements are of type SyncObject
    public void removeObjects(List list) {
	final int numObjects = list.size();
	// An empty list returns here before any DELETE transaction is built or sent.
	if (numObjects==0) {
	    return;
	}
	for (int ii = 0; ii < numObjects; ++ii) {
	    SyncObject obj = (SyncObject) list.get(ii);
	    int jj = findObjectByID(obj.mUID);
	    // Each removal is looked up again by UID, so earlier removals from the sorted store cannot
	    // leave stale indices.
	    if (jj != -1) {
	        mObjects.removeElementAt(jj);
	    }
	}
	sendDeleteObjects(list);
    }
    
    // For updating an existing object based on local changes.
    //
    public void updateObject(SyncObject obj) {
	// Tell the service about the update
	sendUpdateObject(obj, true);
	// TODO: could tell user interface about change.
    }
    
    public void moveToTrash(SyncObject obj) {
	// The trash flag travels as a short on the wire: 1 means move to trash, 0 means restore.
	sendSetTrash(obj, 1);
    }
    
    public void retrieveFromTrash(SyncObject obj) {
	sendSetTrash(obj, 0);
    }

    //
    // Utility functions
    //
    
    
    public int findObjectByID(int id) {
	// Binary search over the UID-sorted store. It returns the index, or -1 when absent. For
	// example, with UIDs [-3, 5, 9] and id 9, mid goes 1 then 2, and the result is 2.
	Vector v = mObjects;
	int low = 0;
	int high = v.size()-1;
	
	int mid;
	while(low<=high)
        {
	    // low and high are both at least 0, so the shift works as a halving. It only overflows if
	    // the vector holds more than about a billion entries.
	    mid = (low+high)>>1;
	    SyncObject midVal = (SyncObject)v.elementAt(mid);
	    
	    if (midVal.mUID>id)
	    {
		high = mid-1;
	    }
	    else if (midVal.mUID<id)
	    {
		low = mid+1;
	    }
	    else
	    {
		return mid; // found
	    }
	}
	return -1; // not found
    }
    
    protected void deleteObjectByID(int id)
    {
	int idx = findObjectByID(id);
	if (idx!=-1)
	{
	    mObjects.removeElementAt(idx);
	}
    }
    
    //
    //
    // Event Handling, synching
    //
    //
    
    // These are the event codes that will be sent to the user's event handler.
    // You should bind syncobjects to listeners using these event numbers
    // so that you don't need to guess the derived requests.
    public static final int EVENT_SYNCOBJECT_BASE               = -1000;
    /**
     * VERSION_PREF shares its value with EVENT_SYNCOBJECT_BASE. Codes count down from there, and
     * -1011 is not used.
     */
    public static final int EVENT_SYNCOBJECT_VERSION_PREF       = -1000;
    public static final int EVENT_SYNCOBJECT_UPDATE             = -1001;
    public static final int EVENT_SYNCOBJECT_UPDATE_ALL         = -1002;
    public static final int EVENT_SYNCOBJECT_DELETE             = -1003;
    public static final int EVENT_SYNCOBJECT_DELETE_ALL         = -1004;
    public static final int EVENT_SYNCOBJECT_NEW_ENTRY_ACK      = -1005;
    public static final int EVENT_SYNCOBJECT_ADD                = -1006;
    public static final int EVENT_SYNCOBJECT_SET_TRASH          = -1007;
    public static final int EVENT_SYNCOBJECT_OBJECT_LIST        = -1008;
    public static final int EVENT_SYNCOBJECT_NEW_OBJECTS        = -1009;
    public static final int EVENT_SYNCOBJECT_SYNC_COMPLETE      = -1010;
    
    public static final int EVENT_SYNCOBJECT_OBJECT_SYNC_DONE   = -1012;

    //
    // HandleNetworkEvent
    //
    public boolean handleNetworkEvent(Object object)
    {
	// have to swallow exceptions here and report error
	// just to be safe.
	
	if (object instanceof SyncObjectTransaction)
	{
	    SyncObjectTransaction trans;
	    ObjectInputStream    ois;
	    try 
	    {
		// Only the cast and the stream setup are guarded here. Each command handler below catches
		// its own failure, so a bad payload is logged and the event still counts as handled.
		trans = (SyncObjectTransaction) object;

		ois = null; 
		// A transaction with no bytes leaves ois null. Handlers that read from the stream will
		// then fail inside their own catch.
		if (trans.mBytes != null)
	        {
		    ois = new ObjectInputStream(new ByteArrayInputStream(
							    trans.mBytes));
		}
	    }
	    catch(Exception ex)
	    {
		dp("HandleNetworkEvent caught exception: "+ex);
		ex.printStackTrace();
		return false;
	    }
	    
	    int version = trans.mVersion;
	    // Get command
	    switch (trans.mCommand)
	    {
	    case EVENT_SYNCOBJECT_SET_TRASH:
		try { handleNetworkSetTrash(ois, version);  } 
		catch (Exception ex) 
		{
		    dp("MOVE_TO_TRASH exception: "+ex);
		    ex.printStackTrace();
		}
		return true;
	    case EVENT_SYNCOBJECT_VERSION_PREF:
		try {handleNetworkVersionPref(ois, version);}
		catch (Exception ex) 
		{
		    dp("VERSION_PREF exception: "+ex);
		    ex.printStackTrace();
		}
		return true;
	    case EVENT_SYNCOBJECT_UPDATE_ALL:
		// Only UPDATE_ALL catches Throwable, so even an Error raised while rebuilding the store is
		// swallowed.
		try { handleNetworkUpdateAll(ois, version); }
		catch (Throwable ex) 
		{
		    dp("UPDATE_ALL exception: "+ex);
		    ex.printStackTrace();
		}
		return true;
	    case EVENT_SYNCOBJECT_DELETE_ALL:
		try { handleNetworkDeleteAll(); }
		catch (Exception ex) 
		{
		    dp("DELETE_ALL exception: "+ex);
		    ex.printStackTrace();
		}
		return true;
	    case EVENT_SYNCOBJECT_UPDATE:
		try { handleNetworkUpdateObject(ois, version); }
		catch (Exception ex) 
		{
		    dp("UPDATE exception: "+ex);
		    ex.printStackTrace();
		}
		return true;
	    case EVENT_SYNCOBJECT_DELETE:
		try { handleNetworkDelete(ois, version); }
		catch (Exception ex) 
		{
		    dp("DELETE exception: "+ex);
		    ex.printStackTrace();
		}
		return true;
	    case EVENT_SYNCOBJECT_OBJECT_LIST:
		try { handleNetworkObjectList(ois, version); }
		catch (Exception ex) 
		{
		    dp("OBJECT_LIST exception: "+ex);
		    ex.printStackTrace();
		}
		return true;
	    case EVENT_SYNCOBJECT_NEW_OBJECTS:
		try { handleNetworkGetNewObjects(ois, version); }
		catch (Exception ex) 
		{
		    dp("NEW_OBJECTS exception: "+ex);
		    ex.printStackTrace();
		}
		return true;
	    case EVENT_SYNCOBJECT_SYNC_COMPLETE:
		try { handleNetworkSyncComplete(ois, version); }
		catch (Exception ex) 
		{
		    dp("SYNC_COMPLETE exception: "+ex);
		    ex.printStackTrace();
		}
		return true;
	    case EVENT_SYNCOBJECT_OBJECT_SYNC_DONE:
		try { handleNetworkObjectSyncDone(ois,version); }
		catch (Exception ex)
		{
		    dp("OBJECT_SYNC_DONE exception: "+ex);
		    ex.printStackTrace();
		}
		return true;
	    // An unknown command falls out of the switch and returns false.
	    default:
		break;
	    }
	}
	else if (object instanceof ConnectionStatus)
	{
	    return handleConnectionStatus((ConnectionStatus) object);
	}
	
	else if (object instanceof Response) 
	{
	    return handleResponse((Response) object);
	}
	
	return false;
    }
    
    protected boolean handleConnectionStatus(ConnectionStatus status) {
	return false;
    }
    
    //
    // somebody sent an update request, lets get the response
    //
    protected boolean handleResponse(Response response)
    {
	// A Response is taken to answer one of our own SyncObjectTransactions. Any other request type
	// throws ClassCastException here.
	SyncObjectTransaction request = (SyncObjectTransaction) response.mRequest;
	
	switch (request.mCommand)
	{
	case EVENT_SYNCOBJECT_UPDATE:
	case EVENT_SYNCOBJECT_SET_TRASH:
	{
	    dp("received Response from UPDATE");
	    SyncObject object = request.mObject;
	    
	    // The response carries the UID assigned to the object.
	    UniqueID uid = (UniqueID) response.mResponses[0];
	    int oldID = object.mUID;
	    int newID = uid.mUID;
	    
	    // A change of UID breaks the sort order. The object is found by identity, not by UID
	    // search, then taken out and inserted again at its new sorted position.
	    object.updateUID(newID);
	    
	    int idx = VectorUtils.eqIndexOf(mObjects, object);
	    if (idx != -1)
	    {
		// remove from old idx:
		mObjects.removeElementAt(idx);
		// reinsert at new idx:
		VectorUtils.insertSorted(mObjects, object, mComparator);
	    }
	    
	    // The ack goes out even when the object is no longer in the store.
	    sendNewEntryAck(oldID, newID);
	    return true;
	}
	default:
	    return false;
	}
    }
    
    protected void handleNetworkVersionPref(ObjectInputStream stream, int version)
	throws IOException
	{
	    // The requested protocol version is passed to the listener but never applied to
	    // mProtocolVersion.
	    int pref = stream.readInt();
	    // For now, deny their request to upgrade the protocol
	    // Instead, just tell the user, who might want to do something
	    // clever.
	    dp("preferredProtocolVersion="+pref);
	    sendEvent(EVENT_SYNCOBJECT_VERSION_PREF,pref);        	
	    // always send our objects directly on connection
	    sendUpdateAll();
	}
	
	protected SyncObject readObject(ObjectInputStream stream, int version) 
	    throws IOException
	    {
		SyncObject obj = mTransactionProto.newSyncObject();
		
		int newEntry = stream.readInt();
		// A negative leading int marks an entry the other side has renumbered. That value is the
		// old temporary UID and the next int is the assigned one. For example, -7 then 42 renames
		// local -7 to 42 and acks (-7, 42).
		if (newEntry<0)
		{
		    int id = stream.readInt();
        	    
		    // The other side has assigned a new ID to this object.
		    int oldId = newEntry;
		    newEntry = id;
		    // patch up existing objects if there is one.
		    int ii = findObjectByID(oldId);
		    if (ii!=-1)
		    {
		        SyncObject patched = (SyncObject)mObjects.elementAt(ii);
		        patched.updateUID(newEntry);
		        mObjects.removeElementAt(ii);
		        VectorUtils.insertSorted(mObjects, patched, mComparator);
		    }
		    // tell the other side this so they can
		    // update their list.
		    sendNewEntryAck(oldId, newEntry);
		}
		
		// Read object data
		obj.mUID = newEntry;
		try {
		    obj.readFromStream(stream,version);
		} catch (Exception ex) {
		    dp("ReadObject caught exception: "+ex);
		    ex.printStackTrace();
		    // A parse failure is reported as null instead of being thrown. Callers treat null as
		    // the end of the batch.
		    obj = null;
		}
		return obj;
	    }
	
	// Update all:  build a list of new objects, delete anything
	// that we didn't receive but we still have
	//
	protected void handleNetworkUpdateAll(ObjectInputStream stream, int version)
	    throws IOException
	    {
		// The count is read outside the lock. numIncoming+4 sets capacity, so a negative count
		// below -4 would throw before any object is read.
		int numIncoming = stream.readInt();
		dp("handling UPDATE_ALL count="+numIncoming);
		
		// Lock our own database
		synchronized(this)
		{
		    try 
		    {
			// Reconstitute from data
			// Reuse existing objects if possible (ie the UIDs match)
        	    
			// This newObjects list will become our list at the end of this.
			Vector newObjects = new Vector(numIncoming+4);
        	    
			// The new list is built apart from mObjects, so lookups during the loop still see the
			// old store.
			for (int ii=0; ii<numIncoming; ++ii)
			{
			    SyncObject obj = readObject(stream,version);
			    if (obj==null)
			    {
				// proxy for an exception in readObject
				// give up on the whole batch and keep the current store
				throw new IOException("UPDATE_ALL object could not be read");
			    }
			    
			    // The object may already exist in our database.
			    // In that case merge it into the local copy and keep that.
			    int idx = findObjectByID(obj.mUID);
			    if (idx!=-1)
			    {
				SyncObject oldObj = (SyncObject) mObjects.elementAt(idx);
				updateLocalObject(oldObj,obj);
				// Keeping the local instance preserves identity for listeners that already hold a
				// reference to it.
				obj = oldObj;
			    }
			    
			    VectorUtils.insertSorted(newObjects,obj,mComparator);
			}
        	   
			// Now patch up using objects that are not yet confirmed
			// and therefore missing from the other application side list of received
			// objects.
			// These objects that are currently in our memory list are
			// not yet visible on the other side.
			int size = mObjects.size(); 
			// Unconfirmed objects that the other side has not sent yet are carried over. Without
			// this, replacing the store would lose local additions still in flight.
			for (int ii=0;ii<size;++ii)
			{
			    SyncObject obj = (SyncObject) mObjects.elementAt(ii);
			    if (obj.isConfirmed() == false)
			    {
				dp("preserving unconfirmed object ("+obj.mUID+")");
				VectorUtils.insertSorted(newObjects,obj,mComparator);
				// Also send this puppy back over the wire.
				sendUpdateObject(obj, false);
			    }
			}
        	    
			// Install our new database
			mObjects = newObjects;
		    }catch (Exception ex)
		    {
			dp("HandleNetworkUpdateAll caught exception: "+ex);
			ex.printStackTrace();
		    }
		}
		
		// tell the user about the new array
		// maybe one day we will make the changes in the database
		// remain incremental, but for now just replace.
		sendEvent(EVENT_SYNCOBJECT_UPDATE_ALL,mObjects);
	    }
	
	// 
	// HandleNetworkUpdateObject
	//
	protected void handleNetworkUpdateObject(ObjectInputStream stream, int version) 
	    throws IOException
	    {
		// process a group of updates.
		int count = stream.readInt();
		
		// Lock our own database
		synchronized(this)
		{
		    try 
		    {
			// A null object stops the batch. Updates already applied are kept.
			for (int ii=0; ii<count; ++ii)
			{
			    SyncObject obj = readObject(stream,version);
			    
			    if (obj == null)
			    {
				// parse error...go no further
				break;
			    }
			    
			    int idx = findObjectByID(obj.mUID);
			    if (idx!=-1)
			    {
				SyncObject old = (SyncObject) mObjects.elementAt(idx);
				updateLocalObject(old,obj);
			    }
			    else
			    {
				VectorUtils.insertSorted(mObjects,obj,mComparator);
				// Tell user about the new object.
				sendEvent(EVENT_SYNCOBJECT_ADD,obj);
			    }
			}
		    } catch(Exception ex) {
			dp("HandleNetworkUpdateObject caught exception: "+ex);
			ex.printStackTrace();
		    }
		}
	    }
	
	protected void updateLocalObject(SyncObject old, SyncObject obj)
	    {
		// The two sides are reconciled by device last-mod. A strictly newer local copy wins and is
		// sent back. On a tie or an older local copy, the incoming data is taken.
		if (old.mDeviceLastMod>obj.mDeviceLastMod)
		{
		    // The local copy is newer: keep it, take over the
		    // newer service last-mod and send it back to the other side.
		    dp("(3) resending object ("+old.mUID+" "+old.mDeviceLastMod+"<="+obj.mDeviceLastMod+")");
			    
		    // The service last-mod only moves forward, even when the local data wins.
		    if (old.mServiceLastMod < obj.mServiceLastMod)
		    {
		        dp("(3) stealing slm ("+old.mServiceLastMod+
			   "<"+obj.mServiceLastMod+")");
		        old.updateServiceLastMod(obj.mServiceLastMod);
		    }
		    sendUpdateObject(old,false);
		}
		else
		{
		    old.update(obj);
		    sendEvent(EVENT_SYNCOBJECT_UPDATE,old);
		}
	    }
	
	// 
	// HandleNetworkDelete
	// 
	protected void handleNetworkDelete(ObjectInputStream stream, int version) 
	    throws IOException
	    {
		int count = stream.readInt();
		dp("handling DELETE count="+count);
		
		// we have to handle this count by count so that we can
		// do other things successfully.  But we could be smarter
		// and be more optimal.  But one step at a time.
		for (int ii=0; ii<count; ++ii)
		{
		    int id = stream.readInt();
		    // The value read is compared against the local device last-mod, although
		    // sendDeleteObjects writes the service last-mod in this slot.
		    int deviceLastMod = stream.readInt();
		    int idx = findObjectByID(id);
		    if (idx!=-1)
		    {
			SyncObject obj = (SyncObject) mObjects.elementAt(idx);
			// The delete is applied only when the local copy is not newer. Otherwise the local
			// edit is kept and sent back to the other side.
			if (obj.mDeviceLastMod<=deviceLastMod) // o.m.<=d.
			{
			    mObjects.removeElementAt(idx);
			    dp("Deleting ("+obj.mUID+")");
			    sendEvent(EVENT_SYNCOBJECT_DELETE, obj);
			} else {
			    dp("skipping DELETE, conflict!, resending object ("+obj.mUID+")");
			    sendUpdateObject(obj, false);
			}
		    } else {
			dp("skipping DELETE, object ("+id+") not found");
		    }
		}
	    }
	
	// 
	// HandleNetworkDeleteAll
	// 
	protected void handleNetworkDeleteAll()
	    {
		mObjects.removeAllElements();
		sendEvent(EVENT_SYNCOBJECT_DELETE_ALL,null);
	    }
	
	protected void handleNetworkSetTrash(ObjectInputStream stream, int version)
	    throws IOException
	    {
		// TODO: keep UID->Index for fast updates.  call it the uid->uid cache.
		short code = stream.readShort(); // 1 means "move to trash", 0 means "restore"
		int count = stream.readInt();
		
		dp("handling SET_TRASH count="+count);
		
		for (int ii=0;ii<count;++ii)
		{
		    int id = stream.readInt();
		    int oldDeviceLastMod = stream.readInt();
		    int newServiceLastMod = stream.readInt();
		    
		    int idx = findObjectByID(id);
		    if (idx!=-1) // found it
		    {
			SyncObject obj = (SyncObject) mObjects.elementAt(idx);
			// The service last-mod is brought forward even when the trash request is then refused
			// as stale.
			if (obj.mServiceLastMod < newServiceLastMod)
			{
			    obj.updateServiceLastMod(newServiceLastMod);
			}
			
			if (obj.mDeviceLastMod<=oldDeviceLastMod) // o.m.<=d.
			{
			    sendEvent(EVENT_SYNCOBJECT_SET_TRASH,code, obj);
			}
			else
			{
			    dp("skipping MOVE_TO_TRASH, resending object ("+obj.mUID+")");
			    sendUpdateObject(obj, false);	    
			}
		    }
		}
	    }
	
	//
	// HandleNetworkObjectList
	//
	protected void handleNetworkObjectList(ObjectInputStream stream, int version)
	    throws IOException
	    {
		int numWatching = mObjects.size();
		// Reply with just the list of UIDs of things we are currently
		// storing
		
		SyncObjectTransaction req = newTransaction();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream    oos = new ObjectOutputStream(baos);
		
		req.mCommand = EVENT_SYNCOBJECT_OBJECT_LIST;
		
		oos.writeInt(EVENT_SYNCOBJECT_OBJECT_LIST);
		// The wire layout depends on the protocol version. Version 2 and above add the peer's
		// checksum, and the stream is only read for it then.
		if (mProtocolVersion >= SYNC_PROTOCOL_VERSION_2)
		{
		    // echo back the checksum the other side sent
		    int theirChecksum = stream.readInt();
		    oos.writeInt(theirChecksum);
		}
		// Each entry is three ints, UID, device last-mod and service last-mod, in store order,
		// which is ascending UID.
		oos.writeInt(numWatching);
		
		for (int ii =0;ii<numWatching;++ii)
		{
		    SyncObject obj = (SyncObject) mObjects.elementAt(ii);
		    oos.writeInt(obj.mUID);
		    oos.writeInt(obj.mDeviceLastMod);
		    oos.writeInt(obj.mServiceLastMod);
		}
		req.mBytes = baos.toByteArray();
		dp("sending OBJECT_LIST count="+numWatching);
		req.send();
	    }
	
	//
	// HandleNetworkGetNewObjects
	//
	protected void handleNetworkGetNewObjects(ObjectInputStream stream, int version)
	    throws IOException
	    {
		// Just send all unconfirmed things back.
		int numObjects = mObjects.size();
		
		for (int ii =0;ii<numObjects;++ii)
		{
		    SyncObject obj = (SyncObject) mObjects.elementAt(ii);
		    if (obj.isConfirmed() == false)
		    {
			// send this back over the wire.
			sendUpdateObject(obj, false);
		    }
		}
	    }
	
	//
	// HandleNetworkSyncComplete
	//
	protected void handleNetworkSyncComplete(ObjectInputStream stream, int version)
	    throws IOException
	    {
		int protocol = stream.readInt();
		// TODO: set protocol version up
		sendEvent(EVENT_SYNCOBJECT_SYNC_COMPLETE,protocol);
	    }

	protected void handleNetworkObjectSyncDone(ObjectInputStream stream, int version)
	    throws IOException
	    {
		sendEvent(EVENT_SYNCOBJECT_OBJECT_SYNC_DONE,0);
	    }

	//
	// SendSendAppVersionPref
	//
	protected void sendAppVersionPref(int version)
	{
	    try
	    {
		SyncObjectTransaction  ns = newTransaction();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream    oos = new ObjectOutputStream(baos);
		
		oos.writeInt(EVENT_SYNCOBJECT_VERSION_PREF);
		oos.writeInt(version);
		ns.mCommand = EVENT_SYNCOBJECT_VERSION_PREF;
		ns.mBytes = baos.toByteArray();
		// This sets the transaction version field to the application version, not the protocol
		// version.
		ns.mVersion = version;
		
		dp("sending VERSION_PREF ("+version+")");
		ns.send();
	    }
	    catch(Exception ex)
	    {
		dp("SendAppVersionPref caught exception: "+ex);
		ex.printStackTrace();
	    }
	}
	
	//
	// SendUpdateObject
	//
	protected void sendUpdateObject(SyncObject obj, boolean confirm)
	    {
		try
		{
		    SyncObjectTransaction  ns = newTransaction();
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    ObjectOutputStream    oos = new ObjectOutputStream(baos);
		    
		    // Note that a newly added entry will have a negative UID.
		    
		    int nSendObjects = 1;
		    oos.writeInt(EVENT_SYNCOBJECT_UPDATE);
		    oos.writeInt(nSendObjects);
		    // Each UPDATE carries one object. Negative UIDs mark entries the service has not
		    // assigned yet.
		    obj.writeToStream(oos);
		    ns.mCommand = EVENT_SYNCOBJECT_UPDATE;
		    ns.mBytes = baos.toByteArray();
		    ns.mObject = obj;
		    
		    dp("sending UPDATE ("+obj.mUID+")");
		    ns.send(confirm);
		}
		catch(Exception ex)
		{
		    dp("SendUpdateObject caught exception "+ex);
		    ex.printStackTrace();
		}
	    }
	
	//
	// SendUpdateAll
	//
	public void sendUpdateAll() {
	    sendUpdateAll(0);
	}
	
	/**
	 * Sends only a checksum of the local store, not the objects. From version 2 on, a caller hint
	 * follows it.
	 */
	public void sendUpdateAll(int hint)
	{
	    try
	    {
		SyncObjectTransaction  ns = newTransaction();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream    oos = new ObjectOutputStream(baos);
		int checksum = checksumAll();
		oos.writeInt(EVENT_SYNCOBJECT_UPDATE_ALL);
		oos.writeInt(checksum);
		if (mProtocolVersion >= SYNC_PROTOCOL_VERSION_2)
		    oos.writeInt(hint);
		ns.mCommand = EVENT_SYNCOBJECT_UPDATE_ALL;
		ns.mBytes = baos.toByteArray();
		dp("sending UPDATE_ALL checksum="+checksum);
		ns.send();
	    }
	    catch(Exception ex)
	    {
		dp("SendUpdateAll caught exception: "+ex);
		ex.printStackTrace();
	    }
	}
	
	//
	// SendDeleteObject
	//
	protected void sendDeleteObject(SyncObject obj)
	    {
		Vector v = new Vector(1);
		v.addElement(obj);
		sendDeleteObjects(v);
	    }
	
	//
	// SendDeleteObjects
	//
	protected void sendDeleteObjects(List objs)
	    {
		try
		{
		    SyncObjectTransaction  ns = newTransaction();
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    ObjectOutputStream    oos = new ObjectOutputStream(baos);
		    
		    int nDeleteObjects = objs.size();
		    
		    oos.writeInt(EVENT_SYNCOBJECT_DELETE);
		    oos.writeInt(nDeleteObjects);
		    for (int ii = 0; ii<nDeleteObjects;++ii)
		    {
			SyncObject obj = (SyncObject) objs.get(ii);
			oos.writeInt(obj.mUID);
			oos.writeInt(obj.mServiceLastMod);
		    }
		    ns.mCommand = EVENT_SYNCOBJECT_DELETE;
		    ns.mBytes = baos.toByteArray();
		    dp("sending DELETE");
		    ns.send(true);
		}
		catch(Exception ex)
		{
		    dp("SendDeleteObject caught exception: "+ex);
		    ex.printStackTrace();
		}
	    }
	
	//
	// SendNewEntryAck
	//
	protected void sendNewEntryAck(int oldID, int newID)
	{
	    try
	    {
		SyncObjectTransaction  ns = newTransaction();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream    oos = new ObjectOutputStream(baos);
		
		oos.writeInt(EVENT_SYNCOBJECT_NEW_ENTRY_ACK);
		oos.writeInt(oldID);
		oos.writeInt(newID);
		ns.mCommand = EVENT_SYNCOBJECT_NEW_ENTRY_ACK;
		ns.mBytes = baos.toByteArray();
		dp("Sending NEW_ENTRY_ACK ("+oldID+" > "+newID+")");
		ns.send();
	    }
	    catch(Exception ex)
	    {
		dp("SendNewEntryAck caught exception: "+ex);
		ex.printStackTrace();
	    }
	}
	
	//
	// SendMoveToTrash
	//
	protected void sendSetTrash(SyncObject obj,int trash)
	    {
		try
		{
		    SyncObjectTransaction  ns = newTransaction();
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    ObjectOutputStream    oos = new ObjectOutputStream(baos);
		    // TODO: make this a uidOnly guy instead.
		    obj.touchDeviceMod();
		    
		    oos.writeInt(EVENT_SYNCOBJECT_SET_TRASH);
		    oos.writeShort((short) trash);
		    // Always a single entry, matching the count loop in handleNetworkSetTrash.
		    oos.writeInt(1); // number of entries
		    oos.writeInt(obj.mUID);
		    oos.writeInt(obj.mDeviceLastMod);
		    oos.writeInt(obj.mServiceLastMod);
		    ns.mCommand = EVENT_SYNCOBJECT_SET_TRASH;
		    ns.mBytes = baos.toByteArray();
		    ns.mObject = obj;
		    dp("Sending SET_TRASH ("+obj.mUID+")");
		    ns.send(true);
		}
		catch(Exception ex)
		{
		    dp("SendMoveToTrash caught exception: "+ex);
		    ex.printStackTrace();
		}
	    }
	
	//
	// Construction support
	//
	public SyncObjectTransaction newTransaction()
	    {
		// Returns null if the prototype fails. The send methods then hit NullPointerException
		// inside their own catch blocks.
		try { return mTransactionProto.newSyncObjectTransaction(); }
		catch(Exception ex)
		{
		    dp("NewTransaction caught exception: "+ex);
		    ex.printStackTrace();
		}
		return null;
	    }
	
	//
	//
	// events
	//
	//
	
	protected void sendEvent(int kind,Object note)
	    {
		if (mListener!=null)
		{
		    // Without a listener, every event is dropped silently.
		    mListener.receiveEvent(new Event(kind,0,0,note));
		}
	    }
	
	protected void sendEvent(int kind,int id)
	    {
		if (mListener!=null)
		{
		    mListener.receiveEvent(new Event(kind,0,id));
		}
	    }
	
	protected void sendEvent(int kind,int id,Object note)
	    {
		if (mListener!=null)
		{
		    mListener.receiveEvent(new Event(kind,0,id,note));
		}
	    }
	
	protected void purgeConfirmedObjects()
	{
	    int ii = mObjects.size();
	    // Walking backwards keeps the remaining indices valid while removing. A non-negative UID
	    // counts as confirmed here.
	    while (--ii>=0)
	    {
		SyncObject obj = (SyncObject) mObjects.elementAt(ii);
		if (obj.mUID>=0)
		{
		    mObjects.removeElementAt(ii);
		}
	    }
	}

	protected int checksumAll() {
	    int size = mObjects.size();
	    // An empty store always yields 0 without running Adler32.
	    if (size==0) 
	    {
		// return 0 when we have no objects.
		return 0;
	    }
	    else
	    {
	        int checksum = 0;
	        Adler32    adler32 = new Adler32();
	        ByteArrayOutputStream baos;
	        ObjectOutputStream    oos;
	    
	        try {
	            baos = new ByteArrayOutputStream();
	            oos = new ObjectOutputStream(baos);
		    for (int ii=0;ii<size;++ii)
		    {
		        SyncObject obj = (SyncObject)mObjects.elementAt(ii);
		        // The checksum covers objects in UID order, so both sides must serialize the same
		        // fields in the same order to get a match.
		        obj.writeChecksumData(oos);
		    }
		    adler32.update(baos.toByteArray());
		    // Any serialization failure leaves the checksum at 0, which cannot be told apart from
		    // an empty store.
		    checksum = adler32.getValue();
	        } catch (Throwable ex) {
		    dp("ChecksumAll caught exception: "+ex);
		    ex.printStackTrace();
	        }
	        return checksum;
            }
	}
	
	//
	// Sort comparator for two SyncObjects;
	//
	private static class UIDComparator implements Comparator
	{    
	    public int compare(Object o1,Object o2)
	    {
		SyncObject obj1 = (SyncObject) o1;
		SyncObject obj2 = (SyncObject) o2;
		int uid1 = obj1.mUID;
		int uid2 = obj2.mUID;
		
		// Explicit comparisons avoid the int overflow that uid1 - uid2 would give. For example,
		// uid1 = 2^31-1 and uid2 = -1 would wrap to a negative number.
		return (uid2<uid1) ?  1
		    : (uid2>uid1) ? -1
		    : 0;
	    }
	}
	
	protected Vector                mObjects;
	protected Listener              mListener;
	protected UIDComparator         mComparator;
	protected SyncObjectTransaction mTransactionProto;
	protected int                   mProtocolVersion;
	protected boolean               mSendUpdateOnConnection = false;
	
	
	public final void dp(String str)
	{
	    Date date = new Date();
	    date.setDangerTimeGMT(Hardware.getDate());
	    String plainTime=DateFormat.withFormat(LocaleUtils.getMediumTimeFormat(), date); 
	    System.err.println(plainTime+" "+mDebugAppName+": "+str);
	}
	public void debugAppName(String appname)
	{
	    // A null name keeps the previous debug prefix.
	    if (appname !=null)
	    {
		mDebugAppName = appname;
	    }
	}
	public void debugReset()
	    {
		// Clear the cache of objects.
		mObjects.removeAllElements();
	    }

	protected String mDebugAppName = "SyncObjectStore";
}
