package danger.ui;

import danger.app.Application;
import danger.app.Event;
import danger.app.Listener;
import danger.app.PhotoRecord;
import danger.app.PhotoRecordIPCPayload;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.internal.BitmapIDs;
import danger.system.Bitmaps;
import danger.system.HardwareCapabilities;
import danger.ui.photopicker.PhotoPicker;

import java.util.Enumeration;
import java.util.Vector;

public final class MultiGalleryIconPicker extends Control
{
    // ---==============================================================---
    // ---               private constants
    // ---==============================================================---

    static final int ICON_CUSTOM            = -1;
    static final int ICON_UNSET             = -2;

    static final int CROPPER_DISABLED       = -1;
    
    static final int EVENT_CAPTURE_NEW      = 1;
    static final int EVENT_PHOTO_PICKER     = 2;
    static final int EVENT_ICON_GALLERY     = 3;
    static final int EVENT_CURRENT_SELECTION = 4;
    /**
     * The photo and crop events are numbered well above the menu events 1..4, so replies from the
     * photo picker and cropper never collide with menu choices.
     */
    static final int EVENT_PHOTO_SELECTED   = 100;
    private static final int EVENT_PHOTO_CROPPED  = 101;
    
    private static final boolean DEBUG = false;
    
    // ---==============================================================---
    // ---               private member variables
    // ---==============================================================---
    private String mPhotoPickerTitle;
    private Bitmap mPhotoPickerIcon;
    
    private IconListWindow mListWindow;
    
    private IconPickerWindow mGalleryWindow;
    
    private Vector mListItems;              // MenuItem
    private int mMaxRows;
    private int mMaxColumns;
    private int mIconGallerySize;
    private int mIconCellSize;              // height == width

    private int mCurrentGallery;
    private int mDefaultValue;
    private int mUnsetValue;
    private int mUnsetGalleryID     = -1;
    private int mUnsetIconIndex     = -1;

    private int mCropperMode;
    
    private Bitmap mCustomIconImage;
    private Bitmap mCustomIconScaled;
    
    private boolean mCaptureIconAdded  = false;
    private boolean mPhotoPickerIconAdded = false;
    private boolean mCurrentSelectionIconAdded = false;
    
    // ---==============================================================---
    // ---               constructors
    // ---==============================================================---

    public MultiGalleryIconPicker(int size)
    {
        mIconGallerySize = size;
        // cells are larger unless the screen dimension type is 1
        boolean largeCells = Screen.getDimensionType() != 1;
        switch (mIconGallerySize)
        {
            case 0:        // large: 80 px, or 64 px
                mIconCellSize = largeCells ? 80 : 64;
                break;
            case 1:        // medium: 40 px, or 32 px
                mIconCellSize = largeCells ? 40 : 32;
                break;
            case 2:        // small: 20 px, or 16 px
                mIconCellSize = largeCells ? 20 : 16;
                break;
            default:
                throw new IllegalArgumentException("size must be a constant from IconGallery (SIZE_LARGE, SIZE_MEDIUM, SIZE_SMALL)");
        }
        // Four extra pixels give a 2-pixel border on each side; paint() insets by the same 2.
        setSize(mIconCellSize+4, mIconCellSize+4);                  // + 2 pixel border
        
        mMaxRows = 4;
        mMaxColumns = 4;

        mCropperMode = CROPPER_DISABLED;
        
        mListItems = new Vector();
        // Starts with no selection, so a later setDefaultIcon() can take effect.
        setValue(ICON_UNSET);
    }

    // ---==============================================================---
    // ---               public methods
    // ---==============================================================---
    // ---               MultiGalleryIconPicker() additions
    // ---==============================================================---
    
    public void setMaxRows(int maxRows)
    {
        mMaxRows = maxRows;
    }
    
    public void setMaxColumns(int maxCols)
    {
        mMaxColumns = maxCols;
    }
    
    public int getMaxRows()
    {
        return mMaxRows;
    }
    
    public int getMaxColumns()
    {
        return mMaxColumns;
    }
    
    public int getCellSize()
    {
        return mIconCellSize;
    }

    // ---==============================================================---
    // ---               default icon
    // ---==============================================================---
    
    // Used to specify an icon that will appear by default.
    // Only becomes the current selection if nothing is selected yet.
    //
    public void setDefaultIcon(int iconGalleryID, int iconIndex)
    {
        // The default is recorded even when a selection already exists, but it is applied only
        // while the value is still ICON_UNSET.
        mDefaultValue = encodeSelection(iconGalleryID, iconIndex);
        if (getValue() == ICON_UNSET)
            setValue(encodeSelection(iconGalleryID, iconIndex));
    }
    
    // ---==============================================================---
    // ---               unset icon
    // ---==============================================================---
    
    // Unset icon is something that a user might want to pick from the gallery.  It is itself
    // a gallery icon.  Unlike a default icon, which with the right words could be intepreted
    // as an initial preference, the unset icon is similar to the "none" choice on an option
    // menu -- the user is setting it. The use case this is meant to handle is picking a 
    // starting icon for a person if the ones available are not satisfactory.  then later on
    // they find the icon they really wanted and would perfer that one.  But they want to switch
    // back to "none" not the gallery one.
    
    public void setUnsetIcon (int galleryID, int iconIndex)
    {
        mUnsetGalleryID = galleryID;
        mUnsetIconIndex = iconIndex;
        // mUnsetValue is compared in hasUnsetIcon(). Picking this gallery icon therefore counts as
        // "unset" rather than as a real choice.
        mUnsetValue = encodeSelection(mUnsetGalleryID, mUnsetIconIndex);
    }
    
    // ---==============================================================---
    // ---               photo cropping/sizing support
    // ---==============================================================---
    
    public void setCropperMode(int mode)
    {
        mCropperMode = mode;
    }
    
    // ---==============================================================---
    // ---               menu item support
    // ---==============================================================---
    
    // adds an entry that keeps the current selection and closes the picker.
    //
    public void addCurrentSelectionIcon()
    {
        if (mCurrentSelectionIconAdded)
            throw new IllegalStateException("only one current selection icon can be added to an icon picker");
        // Each add* method appends in call order, so the menu shows entries in the order they were
        // added.
        String menuTitle = ResourceDatabase.getSysString(ResourceIDs.ID_MGIPICKER_CURRENT);
        MenuItem menuItem = new MenuItem(menuTitle);
        menuItem.setEvent(this, EVENT_CURRENT_SELECTION);
        mListItems.addElement(menuItem);
        mCurrentSelectionIconAdded = true;
    }
    
    public void addCaptureIcon()
    {
        if (mCaptureIconAdded)
            throw new IllegalStateException("only one photo capture icon can be added to an icon picker");

        // The capture entry needs hardware feature 28 and fails at setup time rather than when the
        // user picks it.
        if (!HardwareCapabilities.hasFeature(28))
            throw new IllegalStateException("device does not have camera hardware");
        
        String menuTitle  = ResourceDatabase.getSysString(ResourceIDs.ID_MGIPICKER_CAPTURE);
        Bitmap menuIcon = Bitmaps.get(BitmapIDs.ID_PHOTO_PICKER_ICON);
        MenuItem menuItem = new MenuItem(menuTitle);
        menuItem.setIcon(menuIcon);
        menuItem.setEvent(this, EVENT_CAPTURE_NEW);
        mListItems.addElement(menuItem);
        mCaptureIconAdded = true;
    }
    
    // adds an icon to the list of things the user can choose to launch the system's
    // photo picker application.  This lets the user add custom icons or photophones.
    // add this first if you want it to be in the user interface first.
    //
    public void addPhotoPickerIcon()
    {
        if (mPhotoPickerIconAdded)
            throw new IllegalStateException("only one photo picker icon can be added to an icon picker");

        String menuTitle  = ResourceDatabase.getSysString(ResourceIDs.ID_MGIPICKER_SELECT);
        Bitmap menuIcon = Bitmaps.get(BitmapIDs.ID_GALLERY_ICON);
        MenuItem menuItem = new MenuItem(menuTitle);
        menuItem.setIcon(menuIcon);
        menuItem.setEvent(this, EVENT_PHOTO_PICKER);
        mListItems.addElement(menuItem);
        mPhotoPickerIconAdded = true;
    }

    // adds an icon gallery to the list of icon galleries the user can choose
    // from.  menuItemTitle must be non-null.
    //
    public void addIconGallery(String menuItemTitle, int iconGalleryID)
    {
        if (menuItemTitle == null) throw new NullPointerException("title cannot be null");
        
        Bitmap menuIcon= Bitmaps.get(BitmapIDs.ID_FOLDER_ICON);
        MenuItem menuItem = new MenuItem(menuItemTitle);
        menuItem.setIcon(menuIcon);
        menuItem.setEvent(this, EVENT_ICON_GALLERY, iconGalleryID);
        mListItems.addElement(menuItem);
    }
    
    // ---==============================================================---
    // ---               event handling
    // ---==============================================================---

    public boolean receiveEvent(Event event)
    {
        switch(event.type)
        {
            // Menu dismissal also closes the gallery window, because exitPicker() calls
            // exitGalleryPicker() first.
            case -4:           // the menu window has been dismissed
                exitPicker();
                return true;
            case -3:           // the gallery window has been dismissed
                exitGalleryPicker();
                return true;
            case -2:           // an icon was picked in the gallery window
                // event.data is the index inside the gallery open at that moment; handleIconSelect
                // pairs it with mCurrentGallery.
                handleIconSelect(event.data);
                return true;
            case EVENT_ICON_GALLERY:
                enterGalleryPicker(event.data);
                return true;
            case EVENT_PHOTO_SELECTED:
                debug("photo selected");
                // The photo picker and cropper report failure by passing an Exception as the
                // argument. In that case an alert is shown and the selection is left unchanged.
                if (event.argument instanceof Exception)
                {
                    debug("photo selected error");
                    showAlertMsg(ResourceIDs.ID_UNSUPPORTED_IMAGE);
                }
                else 
                {
                    handlePhotoSelect((PhotoRecordIPCPayload)event.argument);
                }
                return true;
            case EVENT_PHOTO_CROPPED:
                debug("photo cropped");
                if (event.argument instanceof Exception)
                {
                    debug("photo cropped error");
                    showAlertMsg(ResourceIDs.ID_UNSUPPORTED_IMAGE);
                }
                else 
                {
                    handlePhotoCropped((Bitmap)event.argument);
                }
                return true;
            //
            // forward the appropriate events
            //
            case EVENT_CAPTURE_NEW:
                // The menu is closed before launching the photo picker, so it is not left open
                // behind the external picker.
                exitPicker();
                showPhotoPicker(true);
                return true;
            case EVENT_PHOTO_PICKER:
                exitPicker();
                showPhotoPicker(false);
                return true;
            case EVENT_CURRENT_SELECTION:
                exitPicker();
                return true;
            case -1:
                // Type -1 is treated as the custom-selection entry only when a capture or
                // photo-picker entry exists. Even then it always opens in capture view.
                if (mCaptureIconAdded || mPhotoPickerIconAdded)
                {
                    // ummm... this should be the custom selection icon
                    exitPicker();
                    showPhotoPicker(true);
                }
                // else it's the current selection icon, so we should just 
                // ignore this
                return true;
        }
        return super.receiveEvent(event);
    }
    
    // ---==============================================================---
    // ---               UI methods
    // ---==============================================================---
    
    public void paint(Pen pen)
    {
        Rect rc = getBounds();
        StyleManager.drawElement(Style.ICON_PICKER_FRAME, pen, this, rc);
        
        // Draw icon
        
        rc.inset(2);            // pen border
        
        Bitmap image = getSelectedIcon();
        if (image == null)
        {
            if (mUnsetGalleryID >= 0 && mUnsetIconIndex >= 0)
                image = IconGallery.getIcon(mUnsetGalleryID, mIconGallerySize, mUnsetIconIndex);
                
        }
        if (image != null)
        {
            // Gallery icons may be larger than the cell, so they are scaled every paint and then
            // centred. For example, a 30x20 image in a 32 cell is offset by dx=1, dy=6.
            image = scaleIcon(image);        
            int dx = (mIconCellSize - image.getWidth()) / 2;
            int dy = (mIconCellSize - image.getHeight()) / 2;
            pen.drawBitmap(rc.left + dx, rc.top + dy, image);
        }
		if (isEnabled())
		{
			// The drop arrow is 11x6, placed 1 pixel inside the bottom-right corner of the inset
			// rectangle.
			int bX = rc.right - 11 - 1;
			int bY = rc.bottom - 6 -
				1;
			Style.drawOutlinedArrow(pen, mStyle, bX, bY, 11, 6, 1);
		}
    }
    
    public boolean eventWidgetUp(int keyCode, Event details)
    {
        switch(keyCode)
        {
            case -2:
                enterPicker();
                return true;
        }
        return super.eventWidgetUp(keyCode, details);
    }

    public boolean eventKeyUp(char keyCode, Event details)
    {
        switch (keyCode)
        {
        case '\r':
            enterPicker();
            return true;
        }
        return super.eventKeyUp(keyCode, details);
    }
    
    // ---==============================================================---
    // ---               list support
    // ---==============================================================---
    
    public void enterPicker()
    {
        // A second request while the menu is showing is ignored, so a new window is not stacked on
        // top.
        if (mListWindow != null && mListWindow.isVisible())
        {
            // window is already up... this is probably a double click on
            // the canvas and really does not make sense as an action.
            return;
        }
        int width = 0;
        // first pass through to figure out the width...
        for (Enumeration e = mListItems.elements(); e.hasMoreElements();)
        {
            MenuItem item = (MenuItem)e.nextElement();
            int iconWidth = Font.findBoldSystemFont().getWidth(item.getTitle());
            // The current-selection entry sets no icon, so only items with an icon add its width.
            Bitmap icon = item.getIcon();
            if (icon != null)
                iconWidth += icon.getWidth();
            width = Math.max(width, iconWidth);
        }
        width += 15;        // standard menu margin
        // The width is capped at the screen width so a long title cannot make the menu wider than
        // the screen.
        width = Math.min(width, Screen.getWidth());
        
        mListWindow = new IconListWindow(width);
        for (int i = 0, s = mListItems.size(); i < s; i++)
        {
            MenuItem item = (MenuItem)mListItems.elementAt(i);
            mListWindow.addItem(item);
        }
    
        positionRelative(this, mListWindow);
        mListWindow.setValue(0);
        mListWindow.show();
    }
    
    public void exitPicker()
    {
        exitGalleryPicker();
        if (mListWindow != null)
        {
            mListWindow.hide();
            mListWindow = null;
        }
    }

    public void enterGalleryPicker(int galleryID)
    {
        // Reopens the menu when it is not already visible, so the gallery can be anchored to
        // mListWindow below.
        enterPicker();
        // Set before any icon can be picked. handleIconSelect relies on it to encode the gallery.
        mCurrentGallery = galleryID;
        
        GalleryPickerData g = new GalleryPickerData(galleryID);
        mGalleryWindow = new IconPickerWindow(g);
        
        // The current icon is highlighted only when the selection really belongs to this gallery.
        // Custom and unset values decode to meaningless gallery/index pairs, so they fall back to
        // position 0.
        if (!hasCustomIcon() && !hasUnsetIcon() && galleryID == getSelectedGallery())
            mGalleryWindow.setCurrentSelection(getSelectedIndex());
        else
            mGalleryWindow.setCurrentSelection(0);
        
        positionRelative(mListWindow, mGalleryWindow);
        mGalleryWindow.show();
    }

    public void exitGalleryPicker()
    {
        if (mGalleryWindow != null)
        {
            mGalleryWindow.hide();
            mGalleryWindow = null;
            // -1 marks that no gallery is open.
            mCurrentGallery = -1;
        }
    }
  
    // ---==============================================================---
    // ---               selection handling
    // ---==============================================================---
    
    private void handleIconSelect(int iconID)
    {
        // mCurrentGallery must still hold the open gallery here. exitPicker() resets it, so the
        // order cannot be swapped.
        setValue(encodeSelection(mCurrentGallery, iconID));
        sendEvent();
        exitPicker();
    }
    
    private void handlePhotoSelect(PhotoRecordIPCPayload payload)
    {
        // A null or empty payload means the user backed out; nothing changes and no event is sent.
        if (payload == null || payload.getRecordCount() == 0)
        {
            // user cancelled the photo picker
            return;
        }
        PhotoRecord record = payload.getRecordAt(0);
        // A null record means the photo no longer exists; it is ignored even when cropping is
        // enabled.
        if (record == null || mCropperMode == CROPPER_DISABLED)
        {
            // there's no photo (it's been deleted) or we're not
            // supposed to crop...
            if (record == null)
                return;
            setCustomIcon(record.getDecodedBitmap());
            sendEvent();
        }
        else
        {
            Event done = new Event(this, EVENT_PHOTO_CROPPED);
            // The same event is used for both success and failure replies. receiveEvent tells them
            // apart by whether the argument is an Exception.
            PhotoCropper cropper = PhotoCropper.create(record, done, done);
            cropper.setCroppingMode(mCropperMode);
            cropper.show();
        }
    }
    
    private void handlePhotoCropped(Bitmap bitmap)
    {
        // As on the uncropped path, listeners are notified of the cropped icon.
        setCustomIcon(bitmap);
        sendEvent();
    }

    // ---==============================================================---
    // ---               Custom Icons
    // ---==============================================================---
    
    public void setCustomIcon(Bitmap image)
    {
        if (image == null) throw new NullPointerException("image cannot be null");
        mCustomIconImage = image;
        // The scaled copy is cached so paint() does not rescale a large photo on each redraw. The
        // full image is kept for getCustomIcon().
        mCustomIconScaled= scaleIcon(image);
        setValue(ICON_CUSTOM);
        invalidate();           // update the UI
    }
    
    public boolean hasCustomIcon()
    {
        return getValue() == ICON_CUSTOM;
    }
    
    public Bitmap getCustomIcon()
    {
        return mCustomIconImage;
    }
 
    public boolean hasUnsetIcon()
    {
        int value = getValue();
        // Counts both "never set" and an explicit choice of the configured unset gallery icon.
        return (value == ICON_UNSET || value == mUnsetValue);
    }
    
    // ---==============================================================---
    // ---               launching the photo picker
    // ---==============================================================---

    // sets the strings & icon used as defaults by the icon picker
    // when launching the system picker
    public void setPhotoPickerIconAndTitle(Bitmap icon, String title)
    {
        if (icon == null) throw new NullPointerException("icon cannot be null");
        if (title == null) throw new NullPointerException("title cannot be null");
        mPhotoPickerIcon = icon;
        mPhotoPickerTitle = title;
    }
    
    void showPhotoPicker(boolean startWithCamera)
    {
        showPhotoPicker(mPhotoPickerIcon, mPhotoPickerTitle, startWithCamera);
    }
    
    // displays the system photo picker application to allow the user to pick
    // a photo to use as a custom photo icon.
    void showPhotoPicker(Bitmap customIcon, String customTitle)
    {
        if (customIcon == null) throw new NullPointerException("icon cannot be null");
        if (customTitle == null) throw new NullPointerException("title cannot be null");
        showPhotoPicker(customIcon, customTitle, false);
    }

    private void showPhotoPicker(Bitmap customIcon, String customTitle, boolean showPhotophone)
    {
        PhotoPicker picker = PhotoPicker.createPicker();
        picker.setTitle(customTitle);
        picker.setIcon(customIcon);
        // Only the first record is used by handlePhotoSelect, so the picker limits selection to
        // one photo.
        picker.setMaxSelectionCount(1);
        picker.setStartInCaptureView(showPhotophone);
        picker.setEvent(this, EVENT_PHOTO_SELECTED);
        picker.show();
    }

    // ---==============================================================---
    // ---               getters & setters
    // ---==============================================================---
    
    private int encodeSelection(int iconGalleryID, int iconIndex)
    {
        // Packs a selection into one int: gallery ID in the high 16 bits, icon index in the low
        // 16. Gallery 3, index 7 gives 3<<16 | 7 = 196615. A negative index would set the high
        // bits too, so indexes are expected to lie in 0..65535.
        return iconGalleryID << 16 | iconIndex;        
    }

    public int getSelectedGallery()
    {
        // Masking after the shift keeps the gallery ID in 0..65535. Without it a negative value
        // would sign-extend, so ICON_CUSTOM (-1) would read as gallery 65535 rather than -1.
        return getValue() >> 16 & 0xFFFF;
    }
    
    public int getSelectedIndex()
    {
        // Low 16 bits only. ICON_UNSET (-2) reads as index 65534, so callers check
        // hasCustomIcon()/hasUnsetIcon() before trusting this.
        return getValue() & 0xFFFF;
    }
 
    public void setSelection(int iconGalleryID, int iconIndex)
    {
        setValue(encodeSelection(iconGalleryID, iconIndex));
    }
    
    private Bitmap getSelectedIcon()
    {
        if (getValue() == ICON_CUSTOM)
        {
            return mCustomIconScaled;
        }
        if (getValue() == ICON_UNSET)
        {
            return null;
        }
        return IconGallery.getIcon(getSelectedGallery(), mIconGallerySize, getSelectedIndex());
    }
    
    public void setValue(int value)
    {
        super.setValue(value);
    }
    
    public int getValue()
    {
        return super.getValue();
    }
    
    // ---==============================================================---
    // ---               initializing the picker windows
    // ---==============================================================---
    
    private void positionRelative(View anchor, View window)
    {
        // place the window slightly right of and above the anchor's top left corner
        Rect rc = anchor.getBounds();
        // The offset is applied in the anchor's local space before converting to global
        // coordinates.
        rc.translate(20, -5);
        anchor.localToGlobal(rc);
        window.setPosition(rc.left, rc.top);
        // Rects come from RectCache and are returned after use; each getBounds/getFrame result
        // here is released once.
        RectCache.release(rc);
        //
        // that's given us the placement, but if you click in the lower right corner or the
        // left edge, the window will be off the screen.  the following code makes the 
        // window visible if it's off screen
        //
        // first get the bounds of both the window and the window bounds
        //
        rc = window.getFrame();
        Rect rcBox = getWindow().getFrame();       
        int dx = 0;
        int dy = 0;
        boolean __bModified = false;

        // Only the bottom and right edges are pulled back inside the window frame. The later
        // Math.max calls keep the left and top from going negative.
        if (rc.bottom >= rcBox.bottom) 
        {
            dy = rcBox.bottom - rc.bottom;
            __bModified = true;
        }
        if (rc.right >= rcBox.right)
        {
            // Two more pixels are kept clear on the right for the window border.
            dx = (rcBox.right - (rc.right+2));
            __bModified = true;
        }
        
        // just pad this out for the window border to make sure this window
        // can be moved (there should be at least a border of 2 pixels around
        // the window
        //
        if (__bModified)
            window.setPosition(Math.max(rc.left+dx,0),Math.max(rc.top+dy,0));
        RectCache.release(rc);
        RectCache.release(rcBox);

    }
    
    // ---==============================================================---
    // ---               private methods
    // ---==============================================================---
    
    void showAlertMsg(int msgID)
    {
        AlertWindow msg = Application.getCurrentApp().getResources().getAlert(msgID, null);
        msg.show();
    }
    
    void debug(String s)
    {
    }
    
    private Bitmap scaleIcon(Bitmap image)
    {
        int imageW = image.getWidth();
        int imageH = image.getHeight();
        // Only shrinks: images already within the cell are returned unchanged.
        if (imageW > mIconCellSize || imageH > mIconCellSize)
        {
            int width;
            int height;
            //
            // scale the image
            //
            if (image.getWidth() > image.getHeight())
            {
                // wide image, so scale to image width
                height = (image.getHeight() * mIconCellSize) / image.getWidth();
                width = mIconCellSize;
            }
            else
            {
                // Square images take this branch and become cell x cell.
                width = (image.getWidth() * mIconCellSize) / image.getHeight();
                height = mIconCellSize;
            }
            image = image.scaleTo(width, height);
        }
        return image;
    }
    
    // ---==============================================================---
    // ---               nested classes
    // ---==============================================================---

    class GalleryPickerData implements IconPickerData
    {
        private int mGalleryID;

        public GalleryPickerData(int galleryID)
        {
            mGalleryID = galleryID;
        }

        public int getIconCellWidth()
        {
            return mIconCellSize;
        }

        public int getIconCellHeight()
        {
            return mIconCellSize;
        }

        public int getMaxRows()
        {
            return mMaxRows;
        }
                
        public int getMaxColumns()
        {
            return mMaxColumns;
        }
        
        public int getIconCount()
        {
            // Counts come from the gallery at this picker's size class, so the indexes match those
            // used by getSelectedIcon().
            return IconGallery.getIconCount(mGalleryID, mIconGallerySize);
        } 

        public Bitmap getIconAt(int position)
        {
            return IconGallery.getIcon(mGalleryID, mIconGallerySize, position);
        }

        public Listener getEventListener()
        {
            return MultiGalleryIconPicker.this;
        }
        
        public int getCurrentSelection()
        {
            // Returns the decoded low 16 bits even when the selection is from another gallery or
            // is custom. The window's initial highlight is set separately in enterGalleryPicker.
            return getSelectedIndex();
        }

    }

    
} // class MultiGalleryIconPicker
