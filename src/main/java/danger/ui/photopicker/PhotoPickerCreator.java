package danger.ui.photopicker;

/**
 * Picker Creator.  Allow the creation of a photo picker from a delegate.
 * 
  */
public interface PhotoPickerCreator
{
    /**
     * Called by PhotoPicker.createPicker each time a new picker is requested.
     */
    public PhotoPicker createNewPicker();
}
