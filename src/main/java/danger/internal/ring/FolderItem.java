package danger.internal.ring;

import danger.SystemStrings;
import danger.internal.theme.Theme;
import danger.internal.theme.ThemeManager;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.RecordingPen;
import danger.ui.SplashScreen;
import danger.ui.Style;
import danger.util.LineBreaker;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

import java.util.Comparator;

/**
 * Ring item holding child items; its preview lists the children and, with auto promote on and
 * exactly one child, it takes on that child's icons, bitmaps and preview.
 */
public class FolderItem extends Item {

//=============================================
//
//                  Constructors
//
//=============================================
    
    public FolderItem() {
        // Passes false so the base constructor skips setTheme, because the override below touches
        // mItems and the field initializers have not run yet at that point.
        super(false);
        setTheme(ThemeManager.getActiveTheme());
    }

//=============================================
//
//                  Preview
//
//=============================================

    /**
     * FolderItem renders a preview of list of its items, when that data fits in the splash screen.
     */
    public RecordingPen.Record getPreviewRecord(Style style) {
        
        // Counts the items drawn so the rest can be reported as hidden.
        int numVisibleFolderItems = 0;
        int y = 0;
        
        int numFolderItems = mItems.size();
        
        // if there are no items on the folder, then don't render a splash screen
        if (numFolderItems == 0) {
            // An empty folder yields no record, so no splash screen is shown.
            return null;
        }
        
        // let the sole item handle its own preview
        if (numFolderItems == 1 && mAutoPromoteSingleItem) {
            // Not cached, so the child's current preview is always returned.
            return getItem(0).getPreviewRecord(style);
        }
        
        // cached path
        if (mRecordingPenRecord != null) { 
            // The cache is cleared by every mutator below; changing a child's own label or icon
            // does not clear it.
            return mRecordingPenRecord;
        }

        // render item labels (items titles) into the record
        RecordingPen pen = new RecordingPen();
        
        // y starts below the folder title, or at one ascent when the title is empty.
        y = drawTitle(0, y, pen, style);

        // draw items
        Item item;
        Font boldFont = Font.findBoldOutlineSystemFont();
        
        // compute spacing
        int ascent = boldFont.getAscent();
        int itemHeight, y2, i;
        int iconSize;
        
        // Smaller icon and row height for splash screens 160 pixels tall or less.
        if (maxScreenHeight <= 160) {
            iconSize = 16;
            itemHeight = 17;
        }
        else {
            iconSize = 20;
            itemHeight = 22;
        }
        
        int fontHeight = boldFont.getHeight(); 
        if (fontHeight > itemHeight)
            itemHeight = fontHeight;
        
        // Lowest y at which another row may start, leaving room for the row, one ascent, and the
        // 10 pixel bottom margin where the hidden count is drawn.
        int lastLegalItemY = (maxScreenHeight - 10) - itemHeight - ascent;
        
        pen.setFont(boldFont);
        
        int xOffset = 2;
        
        // Counts only rows started; a row that begins at lastLegalItemY may still reach below it
        // by one or two row heights.
        for (i=0; i<numFolderItems; i++) {
            
            // don't draw items after we've run out of room
            if (y > lastLegalItemY)
                break;
            
            item = getItem(i);

            // item icon
            Bitmap smallIconBitmap = item.getSmallIcon();
            
            if (smallIconBitmap != null) {
                // Centers the icon in an iconSize square; an icon larger than the square gets a
                // negative offset.
                y2 = y + (iconSize - smallIconBitmap.getHeight())/2;
                pen.drawBitmap(xOffset + (iconSize - smallIconBitmap.getWidth())/2, y2, smallIconBitmap);
            }
            
            CharSequence folderLabel = item.getFolderLabel();
            int labelXOffset = xOffset + (iconSize + 4);
            
            if (folderLabel != null) {

                int fontWidth = boldFont.getWidth(folderLabel);
                int maxTextWidth = maxScreenWidth - 8 - labelXOffset;
                
                // Breaks onto two lines when the label is too wide and a second row fits, or when
                // this is the last item and two rows fit above the bottom margin.
                if (((fontWidth > maxTextWidth) && ((y+itemHeight) <= lastLegalItemY)) ||
                        ((i == (numFolderItems-1)) && ((y+itemHeight*2) <= (maxScreenHeight-10)))) {
                    LineBreaker lineBreaker = 
                        new LineBreaker(folderLabel, boldFont, maxTextWidth);
                    
                    int lineBreak = lineBreaker.nextLineBreak(0);
                    
                    
                    // Assumes the label is a String; any other CharSequence throws
                    // ClassCastException here.
                    String itemLabel1 = 
                        ((String) folderLabel).substring(0, lineBreaker.getLineVisibleLength());
                    
                    // Second line runs from the break to the end, and drawDisplayString is given
                    // maxTextWidth to fit it.
                    String itemLabel2 = 
                        ((String) folderLabel).substring(lineBreak, folderLabel.length());
                    
                    StringUtils.drawDisplayString(pen, labelXOffset, y + ascent, itemLabel1, maxTextWidth, boldFont);
                    StringUtils.drawDisplayString(pen, labelXOffset, y + itemHeight + ascent, itemLabel2, maxTextWidth, boldFont);
                    y += (itemHeight*2);

                } else {
                    StringUtils.drawDisplayString(pen, labelXOffset, y + ascent + 2, (String) folderLabel, maxTextWidth, boldFont);
                    y += itemHeight;
                }
            }
            else {
                y += itemHeight;
            }
            
            numVisibleFolderItems++;
        }

        // Items after the row loop breaks are counted here; for example 12 items with 7 drawn
        // reports 5.
        int numHiddenItems = numFolderItems - numVisibleFolderItems;
        
        if (numHiddenItems > 0) {
            
            String numItemsStr = 
                StringFormat.fromRsrc(SystemStrings.ID_RING_FOLDER_MORE, 
                        Integer.toString(numHiddenItems));
            
            int numItemsStrWidth = boldFont.getWidth(numItemsStr);
            
            pen.drawText(maxScreenWidth - 8 - numItemsStrWidth, 
                    maxScreenHeight - 10, numItemsStr);
        }

        // Cached until a mutator calls flushRecordingPenRecord.
        mRecordingPenRecord = pen.getRecord();
        
        return mRecordingPenRecord;
    }
    
    /**
     * Return the splash sreen record associated with this folder.
     * 
     * @return The Record for a splash screen preview given the current items.
     */
    public RecordingPen.Record getPreviewRecord() {
        // Returns only the cached record, which is null before the first build or after a flush;
        // it never builds one.
        return mRecordingPenRecord;
    }
    
    public void flushRecordingPenRecord() {
        mRecordingPenRecord = null;
    }
    
//=============================================
//
//                       Child Items
//
//=============================================

    
    /**
     * Removes all the items from the folder.
     */
    public void removeAllItems() {
        mItems.removeAllItems();
        flushRecordingPenRecord();
    }
    
    /**
     * Add an item to the folder.
     * 
     * @param item
     * @return Item The added item.
     */
    public Item addItem(Item item) {
        flushRecordingPenRecord();
        return mItems.addItem(item);
    }
    
    /**
     * Return the number of items contained in the folder.
     * 
     * @return The number of items in the <code>FolderItem</code>.
     */
    public int getNumItems() {
            return mItems.size();
    }
    
    /**
     * Return the <code>Item</code> at index <code>index</code>.
     * 
     * @param index The index of the <code>Item</code> to return.
     * @return Item The item at <code>index</code>
     */
    public Item getItem(int index) {
            return mItems.getItem(index);
    }
    
    /**
     * Return the index of a given <code>Item</code>.
     * 
     * @param item The <code>Item</code> to look for.
     * @return The index of <code>item</code>.
     */
    public int indexOf(Item item) {
        return mItems.indexOf(item);
    }

    /**
     * Return whether or not an item exists in the folder.
     * 
     * @param item
     * @return boolean True if <code>item</code> is contained
     * in this folder
     */
    public boolean hasItem(Item item) {
        return mItems.hasItem(item);
    }
    
    /**
     * Swaps two items' positions in the folder.
     * 
     * @param first The index of the first item to swap
     * @param second The index of the second item to swap
     */
    public void swapItems(int first, int second) {
        mItems.swap(first, second);
        flushRecordingPenRecord();
    }
    
    /**
     * Moves an item to a new position in the folder.
     * 
     * @param from The position to move from
     * @param to The position to move to
     */
    public void moveItem(int from, int to) {
        mItems.moveItem(from, to);
        flushRecordingPenRecord();
    }
    
    /**
     * Sorts the folder using a custom <code>Comparator</code>.
     * 
     * @param comparator
     */
    public void sort(Comparator comparator) {
        mItems.sort(comparator);
        flushRecordingPenRecord();
    }
    
    /**
     * Sorts the folder by the label text.
     *
     */
    public void sortByFolderLabel() {
        mItems.sortByFolderLabel();
        flushRecordingPenRecord();
    }
            
//=============================================
//
//                       Folder Properties
//
//=============================================
    
    public void setTheme(Theme theme) {
        // The base constructor does not call this, so FolderItem's own constructor supplies the
        // active theme.
        flushRecordingPenRecord();
        // Applies the item bitmaps first so that the folder bitmaps below replace them when the
        // theme defines them.
        setThemeInternal(theme);
        
        // get folder-specific bitmaps
        Bitmap bitmap = theme.getBitmap("ring-folder-oval-small");        
        if (bitmap != null) {
            setSmallRingBitmap(bitmap);
        }
        
        bitmap = theme.getBitmap("ring-folder-oval-large");
        if (bitmap != null) {
            setLargeRingBitmap(bitmap);
        }
        
        int size = mItems.size();
        
        for (int i = 0; i < size; i++) {
            // Passes the theme on to children, so they match the folder.
            getItem(i).setTheme(theme);
        }
        
        onThemeChanged();
    }
    
    /**
     * Determines which <code>Item</code> will be focused when the folder reaches
     * the top of the <code>Ring</code>. By default the first <code>Item</code>
     * is focused.
     * 
     * @param item The <code>Item</code> to focus by default.
     */
    public void setSelectedItem(Item item) {
        mSelectedItem = item;
    }
    
    /**
     * Get the <code>Item</code> that is focused by default.
     * 
     * @return Item The <code>Item</code> that has focus.
     */
    public Item getSelectedItem() {
        // With no explicit choice, defaults to the first child, or null when the folder is empty.
        if (mSelectedItem == null) {
            if (getNumItems() > 0) { 
                return getItem(0);
            } else {
                return null;
            }
        }
        
        return mSelectedItem; 
    }
    
    /**
     * If a folder contains only one item, the ring renders that item in the same
     * manner as any ordinary item. If auto promote is enabled, the ring will
     * render the single item as an ordinary item. If auto promote is disabled,
     * the ring will render the folder of one as a folder.
     * 
     * @param autoPromoteSingleItem
     */
    public void setAutoPromoteSingleItem(boolean autoPromoteSingleItem) {
        mAutoPromoteSingleItem = autoPromoteSingleItem;
        flushRecordingPenRecord();
    }
    
    /**
     * By default, the ring shows a folder which contains a single item as a regular ring item.
     * 
     * @return boolean <code>true</code> if auto promote is enabled, <code>false</code> otherwise.
     */
    public boolean getAutoPromoteSingleItem() {
        return mAutoPromoteSingleItem;
    }
    
    /**
     * If a folder has no items on it at the time the ring checks it for autohide,
     * it will be hidden from the ring.
     * 
     * @param autoHide <code>true</code> if the folder should auto hide if empty,
     * or <code>false</code> if it should remain on the ring. 
     */
    public void setAutoHideIfEmpty(boolean autoHide) {
        mAutoHideIfEmpty = autoHide;
    }
    
    /**
     * @return Whether or not the folder should be hidden from the ring if it is empty.
     */
    public boolean getAutoHideIfEmpty() {
        return mAutoHideIfEmpty;
    }
    
//=============================================
//
//                       Specialized Behaviors
//
//=============================================
    
    public Bitmap getSmallRingBitmap() {
        // Keeps the ring oval consistent with the promoted single child.
        if (mItems.size() == 1 && mAutoPromoteSingleItem) {
            return getItem(0).getSmallRingBitmap();
        }
        return super.getSmallRingBitmap();
    }
    
    public Bitmap getLargeRingBitmap() {
        if (mItems.size() == 1 && mAutoPromoteSingleItem) {
            return getItem(0).getLargeRingBitmap();
        }
        return super.getLargeRingBitmap();
    }
    
    public Bitmap getSmallIcon() {
        if (mItems.size() == 1 && mAutoPromoteSingleItem) {
            return getItem(0).getSmallIcon();
        }
        return super.getSmallIcon();
    }
    
    public Bitmap getLargeIcon() {
        if (mItems.size() == 1 && mAutoPromoteSingleItem) {
            return getItem(0).getLargeIcon();
        }
        return super.getLargeIcon();
    }
    
    public Item findItem(ItemTester tester) {
        // Searches only direct children and does not descend into nested folders.
        return mItems.findItem(tester, false);
    }
    
    public boolean shouldAutoPromote() {
        return mAutoPromoteSingleItem && mItems.size() == 1; 
    }
    
    public boolean shouldAutoHide() { 
        return mAutoHideIfEmpty && mItems.size() == 0;
    }

//=============================================
//
//                       Member Variables
//
//=============================================

    
    private ItemVector mItems = new ItemVector();
    
    private Item mSelectedItem;
    
    private RecordingPen.Record mRecordingPenRecord;
    
    private boolean mAutoPromoteSingleItem = true;
    
    private boolean mAutoHideIfEmpty = true;
    
    /**
     * Measured once per instance when it is created.
     */
    private int maxScreenWidth = SplashScreen.getMaxWidth();
    private int maxScreenHeight = SplashScreen.getMaxHeight();
}
