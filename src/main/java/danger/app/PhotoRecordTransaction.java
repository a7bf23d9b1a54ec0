package danger.app;

import danger.io.NetworkObject;
import danger.io.Storable;
import danger.io.SyncObject;
import danger.io.SyncObjectTransaction;

/**
  * The PhotoRecordTransaction class implements a SyncObjectTransaction containing
  * a SyncObject PhotoRecord.
  */
public class PhotoRecordTransaction extends SyncObjectTransaction implements Storable
{

/**
  * The default constructor instantiates a new PhotoRecordTransaction.
  */
public PhotoRecordTransaction()
	{
	// Every transaction is stamped with the gallery's current protocol version at construction.
	super(PhotoGallery.getProtocolVersion());
	}

/**
 * Factory hook so the base class can create further transactions of this same type.
 */
protected SyncObjectTransaction newSyncObjectTransaction()
	{
	return new PhotoRecordTransaction();
	}

/**
  * The newSyncObject method returns a new PhotoRecord object.
  * This is an abstract method that must be overridden by a subclass.
  */
protected SyncObject newSyncObject()
	{
	// Factory hook that fixes the SyncObject type of this transaction to PhotoRecord.
	return new PhotoRecord();
	}

/**
  * The getClassID method returns the class ID for the PhotoRecordTransaction object.
  */
	public int getClassID() { return NetworkObject.TYPE_PHOTO_RECORD_TRANSACTION; }


}  //	PhotoRecordTransaction
