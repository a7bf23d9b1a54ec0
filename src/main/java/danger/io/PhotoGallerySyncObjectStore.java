/*
 * Carries photo rename and rotate edits as sync transactions. renameRecord and rotateRecord
 * serialize a command code, the photo's uid and the new name or angle into a byte payload, then
 * send it through a new transaction. handleNetworkEvent decodes the payload of an incoming
 * PhotoRecordTransaction into a call on the matching PhotoRecord, found by uid in the PhotoGallery
 * instance. Events of other types, or with other command codes, go to the SyncObjectStore base
 * handler. Errors in encoding or handling are printed and swallowed rather than rethrown.
 */
package danger.io;

import danger.app.Listener;
import danger.app.PhotoGallery;
import danger.app.PhotoRecord;
import danger.app.PhotoRecordTransaction;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public
class PhotoGallerySyncObjectStore extends SyncObjectStore
{
    //----------------------------------------------------------------------

    public static final int EVENT_PHOTO_SYNCOBJECT_ROTATE = -1010;
    /**
     * Command codes written as the first int of an outgoing payload and matched against an
     * incoming transaction's mCommand.
     */
    public static final int EVENT_PHOTO_SYNCOBJECT_RENAME = -1011;

    //----------------------------------------------------------------------

    public PhotoGallerySyncObjectStore(
        int id,
        Listener listener,
        SyncObjectTransaction transaction
        )
    {
        super( id, listener, transaction );
    }

    //----------------------------------------------------------------------

    @Override
    public boolean handleNetworkEvent( Object ev )
    {
        if ( ev instanceof PhotoRecordTransaction )
        {
            PhotoRecordTransaction txn = (PhotoRecordTransaction) ev;
            // Stays null when txn.mBytes is null.
            ObjectInputStream dis = null;
            ByteArrayInputStream bis = null;

            try {
                if ( txn.mBytes != null )
                {
                    bis = new ByteArrayInputStream(txn.mBytes);
                    dis = new ObjectInputStream( bis );
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }

            int version = txn.mVersion;

            // Only the two photo commands are handled here; any other code leaves the switch and
            // falls through to the base class.
            switch( txn.mCommand )
            {
                case EVENT_PHOTO_SYNCOBJECT_RENAME:
                    try
                    {
                        handleNetworkRenamePhoto(dis,version);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // Returns true even when decoding or the rename failed, so the event is never
                    // passed on to the base class.
                    return true;

                case EVENT_PHOTO_SYNCOBJECT_ROTATE:
                    try
                    {
                        handleNetworkRotatePhoto(dis,version);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    return true;

            }
        }

        return super.handleNetworkEvent(ev);
    }

    //----------------------------------------------------------------------

    public void renameRecord( PhotoRecord rec )
    {
        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream dos = new ObjectOutputStream( bos );

            // Payload layout is command code, uid, then the name as a length-prefixed string;
            // writeString turns a null name into an empty string.
            dos.writeInt( EVENT_PHOTO_SYNCOBJECT_RENAME );
            dos.writeInt( rec.getUid() );
            dos.writeString( rec.getName() );

            SyncObjectTransaction txn = newTransaction();
            txn.mCommand = EVENT_PHOTO_SYNCOBJECT_RENAME;
            txn.mBytes = bos.toByteArray();
            txn.send( true );
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //----------------------------------------------------------------------

    public void rotateRecord( PhotoRecord rec, int degrees )
    {
        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream dos = new ObjectOutputStream( bos );

            // Command code, uid and angle are each written as a four-byte big-endian int, so the
            // payload is always twelve bytes.
            dos.writeInt( EVENT_PHOTO_SYNCOBJECT_ROTATE );
            dos.writeInt( rec.getUid() );
            dos.writeInt( degrees );

            SyncObjectTransaction txn = newTransaction();
            txn.mCommand = EVENT_PHOTO_SYNCOBJECT_ROTATE;
            txn.mBytes = bos.toByteArray();
            txn.send( true );
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //----------------------------------------------------------------------

    protected void handleNetworkRenamePhoto( ObjectInputStream dis, int version )
        throws IOException
    {
        // Reads four big-endian bytes for the uid, then a length header and that many bytes for
        // the name; a payload that ends early throws IOException.
        int uid = dis.readInt();
        String name = dis.readString();

        // A uid with no matching record is ignored without error.
        PhotoRecord rec = PhotoGallery.instance().getRecordWithUid(uid);
        if ( rec != null )
        {
            rec.setName( name );
        }
    }
    
    //----------------------------------------------------------------------

    protected void handleNetworkRotatePhoto( ObjectInputStream dis, int version )
        throws IOException
    {
        int uid = dis.readInt();
        int degrees = dis.readInt();

        PhotoRecord rec = PhotoGallery.instance().getRecordWithUid(uid);
        if ( rec != null )
        {
            rec.rotatePhoto( degrees );
        }
    }
}
