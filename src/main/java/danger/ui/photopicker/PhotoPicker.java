package danger.ui.photopicker;

import danger.app.Listener;
import danger.ui.ScreenWindow;

/**
 * The Photo Picker, When launched, it allows the user to pick one or more photos from
 * the photo library.  Or allow the user to take a picture and use it.
 * 
 */
public abstract class PhotoPicker extends ScreenWindow
{
    /**
     * allocates a new PhotoPicker.
     */
    public static final PhotoPicker createPicker()
    {
        // Returns null when no creator has been registered.
        PhotoPicker picker = null;
        if( sCreator != null )
        {
            picker = sCreator.createNewPicker();
        }
        return picker;
    }

    /**
     * Set the creator.
     */
    public static final void setCreator( final PhotoPickerCreator pc )
    {
        // A single static creator serves every caller; setting it again replaces the previous one.
        sCreator = pc;
    }

    /**
     * Same as the two-argument form but with two extra values for the event.
     */
    public abstract void setEvent( Listener listener, int where, int a1, int a2 );

    /**
     * Set a listener that gets called when the user selects photos.
     * @param listener - Listener to set.
     * @param where - receive method parameter on the listener when the event is sent.
     */
    public abstract void setEvent( Listener listener, int where );

    /**
     * Set the start in camera capture mode option.
     *
     * @param captureEnabled - enable the start in camera mode option.
     */
    public abstract void setStartInCaptureView( final boolean captureEnabled );

    /**
     * Set the maximum number of photos that can be selected
     * @param maxCount - maximum number of photos.
     */
    public abstract void setMaxSelectionCount( final int maxCount );

    public abstract int getMaxSelectionCount();

    /**
     * Set the maximum size of data that the photos represent.
     * @param byteCount - number of bytes.
     */
    public abstract void setMaxSelectionByteCount( final long byteCount );
    
    public abstract long getMaxSelectionByteCount();

    private static PhotoPickerCreator sCreator;
}
