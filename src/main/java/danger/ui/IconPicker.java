package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.app.PhotoRecord;
import danger.app.PhotoRecordIPCPayload;
import danger.internal.BitmapIDs;
import danger.system.Bitmaps;
import danger.system.HardwareCapabilities;
import danger.ui.photopicker.PhotoPicker;

import java.util.Vector;

/** The IconPicker is a Control displaying one Bitmap from a set of several Bitmaps that the user can select. 
 <p>In closed state the IconPicker is just a small button with an arrowhead. When the arrow is pressed the
 choices are shown in a matrix with up to four columns. When a Bitmap in the matrix is selected, the
 closed IconPicker displays that selected Bitmap and the button is closed again.</p>
 <p> The IconPicker allows a special Photo Picker icon and the conditional selection of a photo to take its place.</p>
 <p> Changes in the IconPicker selection result in actions for which you can set an Event in the same way
 you do this for Controls.</p>
 @see Control
*/
public class IconPicker extends Control implements IconPickerData
{
    private IconPickerWindow mOpenWindow;

    private Vector mItems; 

    // the cursor variable is where the selections is if it is displayed. 
    // -1 if closed.
    private int mCurrentSelection;

    private int mMaxColumns;
    private int mMaxRows;
    private int mIconCellWidth;
    private int mIconCellHeight;

    // Photo Related Variables
    private PhotoRecord mPhotoRecord;

    private Bitmap mPhotoPickerIcon;
    private String mPhotoPickerTitle;
    private boolean mPhotoPickerSelected;

    // Event Handling Information
    private int mEventType;
    private int mEventData;
    private Object mEventArg;
    private Listener mEventListener;

    private boolean mAllowDuplicates;

    /** Size constant for small icons. Does not indicate the exact height/width in pixels, the IconPicker determines
        the variation in size.*/
    public static final int SMALL_SIZE = 1;
    /** Size constant for medium icons. Does not indicate the exact height/width in pixels, the IconPicker determines
        the variation in size.*/
    public static final int MEDIUM_SIZE = 2;
    /** Size constant for large icons. Does not indicate the exact height/width in pixels, the IconPicker determines
        the variation in size.*/
    public static final int LARGE_SIZE = 3;

    private static final int LARGE_ICON_CELL_SIZE = 32;
    private static final int SMALL_ICON_CELL_SIZE = 32;
    private static final int DEFAULT_ICONS_COUNT = 20;
    private static final int MAX_COLUMNS = 4;

    private static final int ARROW_WIDTH = 7;
    private static final int ARROW_HEIGHT = 4;

    private static final int EVENT_PHOTO_SELECTED = 1024;

    private static final int ICON_TYPE_NORMAL = 0;
    private static final int ICON_TYPE_PHOTO = -1;
    private static final int ICON_TYPE_PHOTO_PICKER = -2;
    private static final int ICON_TYPE_DEFAULT = -3;

    /**
     * One entry of the picker; type is ICON_TYPE_NORMAL or one of the negative special kinds.
     */
    private static class PickerItem {
        public PickerItem(Bitmap b, int type) {
            icon = b;
            this.type = type;
        }
        Bitmap icon;
        int type;
    };

    /**
     * Constructs a new IconPicker with one column and the default cell size.
     *
     */
    public IconPicker() {
        this(SMALL_SIZE);
    }

    /** Constructs a new IconPicker with the default cell size.
     @param defaultSize the amount of icons shown per row in open state */
    public IconPicker(int defaultSize) {
        this(defaultSize, LARGE_ICON_CELL_SIZE);
    }

    /** Might create a new IconPicker with a dimension that is not of one of the standard sizes
        @param mColumns the amount of icons shown per row in open state
        @param cellDimension the width and height of the icon cells
        @see IconPicker#IconPicker(int)
    */
    public IconPicker(int mColumns, int cellDimension) {
        super();
        // -1 means nothing selected; addIcon moves it to 0 once any icon exists.
        mValue = -1;
        // items that are added
        mItems = new Vector(DEFAULT_ICONS_COUNT);
        setMaxColumns(mColumns);
        setIconCellSize(cellDimension);
    }

    /** Set the number of icons shown per row in open state. Maximum four.
     @param maxColumns the amount of icons shown per row in open state*/
    public void setMaxColumns(int maxColumns) {
        // Values above MAX_COLUMNS are clamped to 4; smaller or non-positive values are kept as
        // given.
        mMaxColumns = maxColumns;
        if (mMaxColumns > MAX_COLUMNS)
            mMaxColumns = MAX_COLUMNS;
    }

    /** Set the maximum amount of rows shown in open state.
        @param maxRows the number of icons the widget can show per column */
    public void setMaxRows(int maxRows) {
        mMaxRows = maxRows;
        // per full screen, not the space actually used
        int screenRows = Screen.getHeight() / (mIconCellHeight + 4);
        if (mMaxRows > screenRows)
            mMaxRows = screenRows;
    }

    /** gets the number of rows in open state.*/
    public final int getMaxRows() {
        return mMaxRows;
    }

    /** gets the number of icons shown per row in open state.*/
    public final int getMaxColumns() {
        return mMaxColumns;
    }

    /** Set's the standard size of the icons using a size type.
     @param type One of the size constants. */
    public void setStandardIconCellSize(int type) {
        // Dimension type 1 gets the smaller pixel sizes; any other type gets sizes 1.25 times
        // larger.
        boolean hiresScreen = Screen.getDimensionType() != 1;
        switch (type) {
        case SMALL_SIZE:
            setIconCellSize(hiresScreen ? 20 : 16);
            break;
        case MEDIUM_SIZE:
            setIconCellSize(hiresScreen ? 40 : 32);
            break;
        case LARGE_SIZE:
            setIconCellSize(hiresScreen ? 80 : 64);
            break;
        // Unknown size types leave the current cell size unchanged.
        default:
            break;
        }
    }

    /** Sets the size of the cells. The cells are displayed as a square with the given dimension, but are
        actually rectangles where the extra space is needed for the arrow which indicates the focus.
     @param cellDimension The width and height of the cells */
    public void setIconCellSize(int cellDimension) {
        setIconCellSize(cellDimension, cellDimension);
    }

    /** Sets the size of the cells. The cells are displayed as a square with the given dimension, but are
        actually rectangles where the extra space is needed for the arrow which indicates the focus. If the
	width and the height are different, the widget is sized using the larger of the two for both
	dimensions.
	@param cellWidth the width of the cells
	@param cellHeight the height of the cells
      */
    public void setIconCellSize(int cellWidth, int cellHeight) {
        mIconCellWidth = cellWidth;
        mIconCellHeight = cellHeight;
        // Resizing cells resets any earlier setMaxRows value to the screen-derived maximum.
        mMaxRows = Screen.getHeight() / (mIconCellHeight + 4);
        int width;
        // The control is square, sized from the larger side plus 4 px, e.g. 20x16 cells give a
        // 24x24 control.
        if (mIconCellWidth > mIconCellHeight) {
	    width = mIconCellWidth + 4;
        } else {
	    width = mIconCellHeight + 4;
        }
        setSize(width, width);
    }

    /** Gets the cell width */
    public int getIconCellWidth() {
        return mIconCellWidth;
    }

    /** Gets the cell height */
    public int getIconCellHeight() {
        return mIconCellHeight;
    }

    /** Allows or disallows the addition of icons that already have been added to the picker.*/
    public void setAllowDuplicates(boolean allowDuplicates) {
        mAllowDuplicates = allowDuplicates;
    }

    /** Returns whether the picker allows the addition of icons that already have been added. */
    public boolean getAllowDuplicates() {
        return mAllowDuplicates;
    }

    /** Number of icons added. */
    public int getIconCount() {
        return mItems.size();
    }

    /** Same as getIconCount(). */
    public int iconCount() {
        return getIconCount();
    }

    /** Adds a normal icon to the picker. */
    public final boolean addIcon(Bitmap b) {
        return addIcon(b, ICON_TYPE_NORMAL);
    }

    /**
     * Returns false if the bitmap is larger than a cell or counts as a duplicate; true only when a
     * new entry was appended.
     */
    public final boolean addIcon(Bitmap b, int type) {
        int total = 0;
        if (b.getWidth() > mIconCellWidth || b.getHeight() > mIconCellHeight)
            return false;
        boolean duplicate = false;
        
        total = mItems.size();
        for (int i = 0; i < total; i++) {
            PickerItem item = (PickerItem)mItems.elementAt(i);
            // Special types allow one entry each: a second add swaps the bitmap into the existing
            // entry and reports false.
            if (type == ICON_TYPE_DEFAULT || type == ICON_TYPE_PHOTO_PICKER || type == ICON_TYPE_PHOTO) {
                if (item.type == type) {
                    item.icon = b;
                    duplicate = true;
                    break;
                }
            } else {                        
                // Normal icons match by reference, not by pixel content.
                if (!mAllowDuplicates && item.icon == b) {
                    duplicate = true;
                    break;
                }
            }
        }
        if (!duplicate)
            mItems.addElement(new PickerItem(b, type));
        // The first successful add selects index 0; a rejected first add also does, even though
        // nothing was added.
        if (mValue ==  -1)
            mValue = 0;
        return !duplicate;
    }

    /** Adds a photo icon to the icon picker. You can have at most one photo icon.
     @param b the photo icon */
    public final boolean addPhotoIcon(Bitmap b) {
        return addIcon(b, ICON_TYPE_PHOTO);
    }

    /** Adds a "Use Photo Picker" icon to the IconPicker. */
    public final boolean addPhotoPickerIcon() {
        int icon;
        if (HardwareCapabilities.hasFeature(28)) {
	    icon = BitmapIDs.ID_PHOTO_PICKER_ICON;
        } else {
	    icon = BitmapIDs.ID_IMAGE_GALLERY_ICON;
        }
        Bitmap b = Bitmaps.get(icon);
        return addPhotoPickerIcon(b);
    }

    /** Adds a "Use Photo Picker" icon to the IconPicker. */
    public final boolean addPhotoPickerIcon(Bitmap b) {
        return addIcon(b, ICON_TYPE_PHOTO_PICKER);
    }

    /** Adds a default icon, e.g. something like "Select a Picture.."
     @param b the icon */
    public final boolean addDefaultIcon(Bitmap b) {
        return addIcon(b, ICON_TYPE_DEFAULT);
    }

    /** Sets the icon at the index and repaints the IconPicker. */
    public final void setIcon(Bitmap b, int index) {
        setIcon(b, index, ICON_TYPE_NORMAL);
    }

    /** Sets the icon and its type at the index and repaints the IconPicker. */
    public final void setIcon(Bitmap b, int index, int type) {
        PickerItem item = (PickerItem)mItems.elementAt(index);
        item.icon = b;
        item.type = type;
        invalidate();
    }

    /** Inserts the bitmap into the picker at index and repaints the IconPicker. */
    public final void insertIcon(Bitmap b, int index) {
        insertIcon(b, index, ICON_TYPE_NORMAL);
    }

    /** Inserts the bitmap with the given type into the picker at index and repaints the IconPicker. */
    public final void insertIcon(Bitmap b, int index, int type) {
        // Unlike addIcon, this skips size and duplicate checks and does not shift mValue, so the
        // selected index may then point at a different icon.
        mItems.insertElementAt(new PickerItem(b, type), index);
        invalidate();
    }

    /** Removes the icon from the picker. */
    public final void removeIcon(int index) {
        // Only an empty list resets the selection; otherwise mValue keeps its number even if it
        // now lies past the end.
        mItems.removeElementAt(index);
        if (mItems.size() == 0) {
            mValue = -1;
        }
    }
    /** Removes the icon from the picker. */

    public final void removeIcon(Bitmap b) {
        PickerItem item;
        int total = mItems.size();
        for (int i = 0; i < total; i++) {
            item = (PickerItem)mItems.elementAt(i);
            // Only the first entry holding this exact bitmap reference is removed.
            if (item.icon == b) {
                removeIcon(i);
                break;
            }
        }
        if (0 == mItems.size()) {
            mValue = -1;
        }
    }

    /** Removes all the icons from the picker. */
    public final void removeAllItems() {
        mItems.removeAllElements();
        mValue = -1;
    }

    /** Gets the icon at the index. If the index is not valid, null is returned.*/
    public final Bitmap getIconAt(int index) {
        if (index < 0) {
            return null;
        }
        // Indexes past the end give null here, whereas getIconTypeAt throws.
        if (index > mItems.size() - 1) {
            return null;
        }
        PickerItem item = (PickerItem)mItems.elementAt(index);
        return item.icon;
    }

    public final int getIconTypeAt(int index) {
        if (index < 0 || index >= mItems.size()) {
            throw new IllegalArgumentException("Index out of range");
        }
        return ((PickerItem)mItems.elementAt(index)).type;
    }

    /** Returns the index of the icon which matches the type. For non-special type icons this will
        return the first normal icon (i.e. the lowest index).
     @param type The type of the icon. One of:
     <ul>
     <li>ICON_TYPE_DEFAULT - The "Choose an Icon" Icon
     <li> ICON_TYPE_PHOTO_PICKER - The "Photo Picker" Icon
     <li> ICON_TYPE_PHOTO - A photo the user selected
     <li> ICON_TYPE_NORMAL - A normal icon
     </ul>
     */
    public final int getIconIndex(int type) {
        int total = mItems.size();
        for (int i = 0; i < total; i++) {
            PickerItem item = (PickerItem)mItems.elementAt(i);
            if (item.type == type) {
                return i;
            }
        }
        return -1;
    }

    /** Returns the index of the default icon. */
    public int getDefaultIconIndex() {
        return getIconIndex(ICON_TYPE_DEFAULT);
    }

    /** Returns the index of the photo icon. */
    public int getPhotoIconIndex() {
        return getIconIndex(ICON_TYPE_PHOTO);
    }

    /** Returns the index of the PhotoPicker icon. */
    public int getPhotoPickerIconIndex() {
        return getIconIndex(ICON_TYPE_PHOTO_PICKER);
    }

    /** Returns the current selected normal icon index. */
    public int getNormalIconIndex() {
        // Assumes normal icons come after all special ones, so the offset from the first normal
        // index is its position among normals; -1 when the selection precedes them or none exist.
        int i = mValue - getFirstNormalIconIndex();
        return (i < 0 ? -1 : i);
    }

    /** Returns the index of the first normal icon. */
    public int getFirstNormalIconIndex() {
        return getIconIndex(ICON_TYPE_NORMAL);
    }

    void handleSelect() {
        onHandleSelect();
    }

    protected void onHandleSelect() {
        // Choosing the photo-picker entry opens the photo picker instead of firing the selection
        // event; the event is sent later from handlePhotoSelect.
        if (mPhotoPickerSelected) {
            mPhotoPickerSelected = false;
            showPhotoPicker(false);
            return;
        }

        if (mEventSet) {
            Event e = new Event(mEventListener, mEventType, mEventWhat, mEventData, mEventArg);
            sendEventToWindow(e);
        }
    }

    protected final boolean getPhotoPickerSelected() {
        return mPhotoPickerSelected;
    }

    protected void handlePhotoSelect(PhotoRecordIPCPayload p) {
        if (p == null || p.getRecordCount() == 0)
            return;

        // Only the first record is used since the picker is limited to one selection.
        PhotoRecord r = p.getRecordAt(0);
        if (r == null)
            return;
        mPhotoRecord = r;
        // The photo is scaled down into a cell-sized bitmap so it passes as an ordinary icon.
        Bitmap b = new Bitmap(mIconCellWidth, mIconCellHeight);
        b.copyScaled(r.getDecodedBitmap());
        int photoIndex = getIconIndex(ICON_TYPE_PHOTO);
        if (photoIndex < 0) {
            // A new photo entry goes in at index 0, ahead of all others, so it becomes the
            // selection.
            insertIcon(b, 0, ICON_TYPE_PHOTO);
            setValue(0);
        } else {
            setIcon(b, photoIndex, ICON_TYPE_PHOTO);
            setValue(photoIndex);
        }
        invalidate();
        if (mEventSet) {
            Event e = new Event(mEventListener, mEventType, mEventWhat, mEventData, mEventArg);
            sendEventToWindow(e);
        }
    }

    /** Returns true if the user replaced the picture with a new one.
     @see PhotoPicker */
    public boolean photoChanged() {
        // Stays true once any photo was chosen, even after the selection moves to another icon.
        return mPhotoRecord != null;
    }

    /** Returns the PhotoRecord of the {@link PhotoPicker Photo Picker} when the user has selected a new photo.
        @see PhotoPicker */
    public PhotoRecord getPhotoRecord() {
        // The photo is reported only while the photo entry is the selected one.
        if (mValue != getIconIndex(ICON_TYPE_PHOTO))
            return null;
        return mPhotoRecord;
    }

    /** Returns the Bitmap of the {@link PhotoPicker Photo Picker} when the user has selected a new photo.
        @see PhotoPicker */
    public Bitmap getPhoto() {
        if (mValue != getIconIndex(ICON_TYPE_PHOTO))
            return null;
        if (mPhotoRecord == null)
            return null;

        return mPhotoRecord.getDecodedBitmap();
    }

    /** Gets the Bitmap of the {@link PhotoPicker Photo Picker} in a cropped version when the user has selected a new photo.
        @see PhotoPicker */
    public Bitmap getClippedPhoto() {
        Bitmap src = getPhoto();
        if (src == null)
            return src;

        int srcWidth = src.getWidth();        
        int srcHeight = src.getHeight();
        Rect r;
        // A centered square crop of the short side, e.g. 640x480 takes x 80..560 over all 480
        // rows.
        if (srcWidth > srcHeight) {
            r = RectCache.make((srcWidth-srcHeight) / 2, 0, ((srcWidth-srcHeight) / 2) + srcHeight, srcHeight);
        } else {
            r = RectCache.make(0, (srcHeight-srcWidth) / 2, srcWidth, ((srcHeight-srcWidth) / 2) + srcWidth);
        }
        Bitmap output = new Bitmap(r.getWidth(), r.getHeight());
        Rect srcRect = RectCache.make(0, 0, output.getWidth(), output.getHeight());
        Bitmap.copyBits(output, srcRect, src, r);
        // Rects from RectCache go back to it once used.
        RectCache.release(r);
        RectCache.release(srcRect);
        return output;
    }

    /**
     @param width the int for the width 
     @param height the int for the height 
     @return a full sized bitmap scaled according to width/height given.  If the final width and height are
		the same, a clipped/centered image is returned.
      @see PhotoPicker 
     */
    public Bitmap getScaledPhoto(int width, int height) {
        Bitmap b;
        if (width == height) {
            b = getClippedPhoto();
        } else {
            b = getPhoto();
        }
        if (b == null)
            return null;

        return b.scaleTo(width, height);
    }

    /**
     * @param pen the Pen that will be used for drawing the icon picker. 
     */
    public void paint(Pen pen) {
        drawClosedIconPicker(pen);
    }

    /**
     * 
       @param e the Event that is handled.
       @return true if the event was handled
    */
    public boolean receiveEvent(Event e) {
        switch (e.type) {
        // -3 closes without changing the value; -2 carries the chosen index in e.data and is
        // committed before the select handling runs.
        case IconPickerWindow.EVENT_WINDOW_DISMISSED:
            exitPicker();
            return true;
        case IconPickerWindow.EVENT_ICON_SELECTED:
            mCurrentSelection = e.data;
            exitPicker();
            handleSelect();
            return true;
        case IconPickerWindow.EVENT_CAPTURE_SELECTED:
            showPhotoPicker(true);
            return true;
        case EVENT_PHOTO_SELECTED:            
            handlePhotoSelect((PhotoRecordIPCPayload)e.argument);
            return true;
        default:
            break;
        }
        return super.receiveEvent(e);        
    }

    /**
     * 
       @param p the Pen that is used for drawing the closed icon picker.
    */
    public void drawClosedIconPicker(Pen p) {
        Rect r = getBounds();
        StyleManager.drawElement(4, p, this, r);

        if (mValue != -1) {
            Bitmap b = getIconAt(mValue);
            if (b != null) {
                int x, y;
                x = (r.left+r.right-b.getWidth()) / 2;
                y = (r.top + r.bottom-b.getHeight()) / 2;
                p.drawBitmap(x, y, b);
            }
        }

        if (isEnabled()) {
            // The arrow's 11x6 box sits 3 px in from the bottom-right corner.
            int x = (r.right - 11 -
		3);
            int y = r.bottom - 6 - 3;
            Style.drawOutlinedArrow(p, mStyle, x, y, 
                11, 6, 1);
        }
        RectCache.release(r);
    }

    /**
       @param id the Id of the widget used
       @return whether the event is handled.
    */
    public boolean eventWidgetUp(int id, Event ev) {
        switch (id) {
        case -2:
            enterPicker();
            return true;
        default:
            break;
        }
        return super.eventWidgetUp(id, ev);        
    }

    /**
       method called when a KeyUp event occurs
       @param keyChar the key code for the key which was pushed
       @param ev the event that was occurred
       @return True if keypress is handled
    */
    public boolean eventKeyUp(char keyChar, Event ev) {
        if ('\r' == keyChar) {
            enterPicker();
            return true;
        } else {
            return super.eventKeyUp(keyChar, ev);
        }
    }

    public final void enterPicker() {
        if (mOpenWindow != null) {
            // Guards against opening a second window while one is shown.
            return; // picker window already open
        }

        // nothing to pick
        if (0 == mItems.size()) {
            return;
        }

        selectInitialItem();
        mOpenWindow = new IconPickerWindow(this);
        int dx = 0;
        int dy = 0;
        boolean moved = false;
        Rect pickerRect = getBounds();
        // Offsets the popup 20 px right and 5 px up from the control before converting to screen
        // coordinates.
        pickerRect.translate(20, -5); // Window insets
        localToGlobal(pickerRect);            
        mOpenWindow.setPosition(pickerRect.left, pickerRect.top);
            
        RectCache.release(pickerRect);

        Rect frame = mOpenWindow.getFrame();

        Rect screen = mWindow.getFrame();

        // Just want to adjust for window being off bottom
        if (frame.bottom >= screen.bottom) {
            // how much to change relative
            dy = screen.bottom - frame.bottom;
            moved = true;
        } 
        // Just want to adjust for window being off right
        if (frame.right >= screen.right) {
            // Right overflow leaves a further 2 px margin.
            dx = screen.right- (frame.right + 2);
            moved = true;
        }
            
        if (moved) {
            // Clamped at 0 so a tall or wide popup is never pushed past the top or left edge.
            mOpenWindow.setPosition(Math.max(frame.left + dx, 0), Math.max(frame.top + dy, 0));
        }            
        mOpenWindow.show();
        RectCache.release(frame);
        RectCache.release(screen);
    }

    /** gets the picker's current selection int index -1 for no selection*/
    public final int getCurrentSelection() {
        return mCurrentSelection;
    }

    public Listener getEventListener() {
        return this;
    }

    public final void exitPicker() {
        // Picking the photo-picker entry leaves mValue as it was; the photo picker opens
        // afterwards from handleSelect.
        mPhotoPickerSelected = (mCurrentSelection == getIconIndex(ICON_TYPE_PHOTO_PICKER));
        if (mCurrentSelection != -1 && !mPhotoPickerSelected) {
            mValue = mCurrentSelection;
        }
        mCurrentSelection = -1;
        if (mOpenWindow != null)
            mOpenWindow.hide();
        // Cleared so enterPicker can open a fresh window next time.
        mOpenWindow = null;
        mWindow.invalidate();

    }

    void selectInitialItem() {
        mCurrentSelection = mValue;
        // Clamps a stale mValue left by removals to the last item.
        if (mCurrentSelection >= mItems.size())
            mCurrentSelection = mItems.size() - 1;
    }

    public void setPhotoPickerIconAndTitle(Bitmap icon, String title) {
        mPhotoPickerIcon = icon;
        mPhotoPickerTitle = title;
    }

    void showPhotoPicker(boolean startWithCameraOpen) {
        showPhotoPicker(mPhotoPickerIcon, mPhotoPickerTitle, startWithCameraOpen);
    }

    public void showPhotoPicker(Bitmap icon, String title) {
        showPhotoPicker(icon, title, false);
    }

    private void showPhotoPicker(Bitmap icon, String title, boolean startWithCameraOpen) {
        PhotoPicker pp = PhotoPicker.createPicker();
        pp.setTitle(title);
        pp.setIcon(icon);
        pp.setMaxSelectionCount(1);
        pp.setStartInCaptureView(startWithCameraOpen);
        // The chosen photo comes back to receiveEvent as EVENT_PHOTO_SELECTED.
        pp.setEvent(this, EVENT_PHOTO_SELECTED);
        pp.show();
    }

}
