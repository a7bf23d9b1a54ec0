package danger.ui;

import danger.app.Event;
import danger.audio.Meta;
import danger.system.Hardware;
import danger.system.Preferences;
import danger.text.CollationKey;
import danger.text.CollationKeyUtils;
import danger.text.Collator;
import danger.text.DangerCollator;
import danger.text.span.CharacterSpan;
import danger.util.Collections;
import danger.util.Folder;
import danger.util.StringUtils;

import java.util.Comparator;
import java.util.Vector;

/**
* The FolderView class dislays lists of folders which may contain a list
* of objects.  Folder and item lists may be sorted by the caller.
*
* <p>The FolderView class supports both disclosure and PIM-like views of its
* items.  It displays the currently open folder and its items as a flat list.
* A folder may be opened and closed, but only the contents of an open folder
* will be displayed.
*/

public class FolderView extends Container implements ToolTipOwner {

    /** Create an empty FolderView with no size and no position. */
    public FolderView() {
        this( 0, 0, 0, 0);
    }

    /**
    * Create an empty FolderView with the passed bounding rectangle.
    */
    public FolderView( Rect r) {
        this( r.left, r.top, r.right, r.bottom);
    }

    /**
    * Create an empty FolderView with the passed dimensions.
    */
    public FolderView( int x1, int y1, int x2, int y2) {
		mFolders = new Vector();
        setPosition( x1, y1);
        setSize( x2 - x1, y2 - y1);
        // setSize already recalculates through its override; this repeats it.
        recalcMetrics();
        // -1 in both fields means no selection; addFolder and setFolders later select folder 0.
        mCurrentFolder = -1;
        mCurrentItem = -1;
        setAcceptFocus( true);
        mScrollbar = new Scrollbar( true, this);
        setAtAndSpacePage( true);
        setPreferredDirection(2);
    }



    /**
    * When the system font changes, update the fonts and metrics of this FolderView.
    */
    public void onSystemFontChangedInternal(int what) {
        super.onSystemFontChangedInternal(what);
        // recalcMetrics looks the fonts up again, so line height and line count follow the new
        // system font.
        recalcMetrics();
    }



    /** Create a new folder with title NAME, add it to the folder list and return it. */
    public Folder createFolder(String name) {
        return addFolder(new Folder(name));
    }

    /** Add Folder F to the folder list and return it. */
    public Folder addFolder(Folder f) {
        if (f == null) {
            return null;
        }
        // Titles are unique ignoring case. A folder with a matching title is returned in place of
        // F, and F is not added.
        Folder dup = getFolder(f.getTitle());
        if (dup != null) {
            return dup;
        }
        f.setView(this);
        mFolders.addElement(f);
        // The first folder added becomes the selection.
        if (-1 == mCurrentFolder) {
            setSelection(0, -1);
        }
        adjustActionMenuState();
        invalidate();
        return f;
    }

    /** Remove all folders from this FolderView. */
    public void removeAll() {
        // A new vector replaces the old one, so a vector passed in through setFolders or returned
        // by getFolders is left untouched.
        mFolders = new Vector();
        mCurrentFolder = -1;
        mCurrentItem = -1;
        onSelectionChanged();
        invalidate();
    }

    /**
    * Remove the folder named FOLDERNAME from this FolderView.
    *
    * @return The removed folder or null if no folder named FOLDERNAME exists.
    */
    public Folder removeFolder(String folderName) {
        return removeFolder( getFolderIndex(folderName));
    }

    /**
    * Remove the folder at FOLDERNUM from this FolderView.
    *
    * @return The removed folder or null if FOLDERNUM doesn't specify an existing
    *         folder.
    */
    public Folder removeFolder(int folderNum) {
        if ( folderNum < 0) {
        	return null;
        }
		int nFolders = mFolders.size();
        if (folderNum >= nFolders) {
        	return null;
        }
        // Removing an earlier folder keeps the selection on the same folder. When the current
        // folder is removed, its index falls to the following folder, or to the previous one if it
        // was last.
        if (folderNum < mCurrentFolder) {
            --mCurrentFolder;
        } else if (folderNum == mCurrentFolder) {
            if (1 == nFolders) {
                mCurrentFolder = -1;
                mCurrentItem = -1;
            } else if (mCurrentFolder == nFolders - 1) {
                --mCurrentFolder;
                mCurrentItem = -1;
            }
        }
        Folder f = (Folder)mFolders.elementAt( folderNum);
		mFolders.removeElementAt( folderNum);
        // Runs after removal so clamping sees the shorter list. An item index kept from the
        // removed folder is trimmed to the new folder's items. With no folders left, this only
        // notifies.
        setSelection(mCurrentFolder, mCurrentItem);
        invalidate();
        return f;
    }

    /**
    * Remove the item at ITEMNUM from folder FOLDERNUM.
    *
    * @return The removed item.
    */
    public Object removeFolderItem(int folderNum, int itemNum) {
        Folder f = getFolder(folderNum);
        Object obj = f.getItem(itemNum);
        f.removeItemAt(itemNum);
        // Only an item selection in the same folder is adjusted. Removing the last item moves the
        // selection to the new last item, or to the folder line once the folder is empty.
        if (folderNum == mCurrentFolder) {
            if (-1 != mCurrentItem) {
                int last = f.size() - 1;
                if (mCurrentItem > last) {
                    mCurrentItem = last;
                }
                setSelection(mCurrentFolder, mCurrentItem);
                invalidate();
            }
        }
        return obj;
    }

    /**
     * Remove the specified object OBJ from folder FOLDERNAME.  The folder
     * object is removed by identity comparison.  Note that it's possible to
     * put distinct but identical objects into a folder and comparison by
     * .equals could not tell them apart.
     *
     * @return The removed item or null if no such item exists.
     */
    public Object removeFolderItem(String folderName, Object obj) {
        int n = getFolderIndex(folderName);
        Folder f = getFolder(n);
        int itemNum = f.eqIndexOf(obj);
        if (itemNum == -1) {
            return null;
        }
        return removeFolderItem(n, itemNum);
    }

    /** Remove the item at ITEMNUM from folder FOLDERNAME. */
    public Object removeFolderItem(String folderName, int itemNum) {
        return removeFolderItem(getFolderIndex(folderName), itemNum);
    }

    /** Remove all items from folder FOLDERNAME. */
    public void removeAllFolderItems(String folderName) {
        int n = getFolderIndex(folderName);
        Folder f = getFolder(n);
        f.removeAllItems();
        if (n == mCurrentFolder) {
            mCurrentItem = -1;
            setSelection(mCurrentFolder, mCurrentItem);
        }
        invalidate();
    }

    /** Sort the list of folders according to the passed Comparator. */
    public void sortFolders(Comparator comparator) {
        // Only the order changes. mCurrentFolder is not remapped, so it now refers to whichever
        // folder sorted into that index.
        Collections.sort(mFolders, comparator);
        updateScrollbar();
        invalidate();
    }

    /** Sort all items in all folders according to the passed Comparator. */
    public void sortAllFolderItems(Comparator comparator) {
        int n = mFolders.size();
        for (int i = 0; i < n; ++i) {
            Folder f = (Folder)mFolders.elementAt( i);
            // Item indices, including mCurrentItem, are not remapped.
            f.sort( comparator);
        }
        updateScrollbar();
        invalidate();
    }

    /** Return the number of folders currently shown in this FolderView. */
    public int folderCount() {
        return mFolders.size();
    }

    /** Return the folder with the specified folder name. */
    public Folder getFolder(String folderName) {
        int n = mFolders.size();
        for (int i = 0; i < n; ++i) {
            Folder f = (Folder)mFolders.elementAt( i);
            // Titles differing only in case find the same folder; the first match wins.
            if (f.getTitle().equalsIgnoreCase(folderName)) {
            	return f;
            }
        }
        return null;
    }

    /** Return the folder at folder index FOLDERNUM. */
    public Folder getFolder(int folderNum) {
        if ( folderNum < 0) {
        	return null;
        }
        if (folderNum >= mFolders.size()) {
        	return null;
        }
        return (Folder)mFolders.elementAt( folderNum);
    }

    /**
    * Return the index of the passed folder F in the folders list.
    *
    * @return The index of the passed folder or -1 if no such folder exists.
    */
    public int getFolderIndex(Folder f) {
        return getFolderIndex(f.getTitle());
    }

    /**
    * Return the index of the folder with the passed folder name in the folders
    * list.
    *
    * @return The index of the folder with the passed name or -1 if no such
    *         folder exists.
    */
    public int getFolderIndex(String folderName) {
		int n = mFolders.size();
        for (int i = 0; i < n; ++i) {
            Folder f = (Folder)mFolders.elementAt( i);
            if (f.getTitle().equalsIgnoreCase(folderName)) {
                return i;
            }
        }
        return -1;
    }

    /** Set the folders of this FolderView to Vector FOLDERS. */
    public void setFolders(Vector folders) {
        // The view keeps the passed vector itself, so later changes to it by the caller show up
        // here. The selection moves to the first folder, or stays empty for an empty vector.
        mFolders = folders;
        setSelection(0, -1);
        invalidate();
    }

    /** Return the folders of this FolderView. */
    public Vector getFolders() {
        // Returns the live list; changing it bypasses selection updates, so follow any change with
        // adjustSelection.
        return mFolders;
    }

    /**
    * Return the item or folder currently hilited in this FolderView.  Folders
    * are represented as instances of the Folder class.
    * @see #setSelection
    * @return Either a folder or an item in a folder.
    */
    public Object getSelection() {
        if (-1 == mCurrentFolder) {
            return null;
        }
        if (-1 == mCurrentItem) {
            return mFolders.elementAt(mCurrentFolder);
        }
        return getFolder(mCurrentFolder).getItem(mCurrentItem);
    }


    /**
    * Set the size of this FolderView and recalculate the view metrics based
    * on the changed dimensions.
    */
    public void setSize(int w, int h) {
        super.setSize( w, h);
        recalcMetrics();
    }

    /** Return the line height the FolderView is currently using to lay out lines. */
    public int getLineHeight() {
        return mLineHeight;
    }

    /**
    * Return the number of visible lines the FolderView can show currently.
    * This number changes with the size of the FolderView and the geometry
    * of the border of the FolderView.
    */
    public int getNumDisplayLines() {
        return mNumDisplayLines;
    }

    /** Recalculate the view metrics after a size change. */
    protected void recalcMetrics() {
        mFontPlain = Font.findSystemFont();
        mFontBold = Font.findBoldSystemFont();
        // One pixel of leading per line: ascent 10 and descent 3 give a 14-pixel line.
        mLineHeight = mFontPlain.getAscent() + mFontPlain.getDescent() + 1;

        if ( mHasBorder) {
            // The border takes 2 pixels on each side, so a 100-pixel view with 14-pixel lines
            // shows 96 / 14 = 6 full lines. A partial line is not counted.
            mNumDisplayLines = (getHeight() - 4) / mLineHeight;
        } else {
            mNumDisplayLines = getHeight() / mLineHeight;
        }
        mAscent = mFontPlain.getAscent();
        invalidate();
    }

    /**
    * Return the zero based index of the currently selected line, or -1 if
    * there are no folders.  With all folders closed, this is the folder number
    * of the selected folder.  With one folder open at FOLDER, the index of the
    * item ITEM in the open folder is FOLDER + ITEM + 1.
    *
    * @see #getVisibleItemsAbove
    * @see #getVisibleItemCount
    */
    int selectionIndex() {
        if ( 0 == mFolders.size()) {
            return -1;
        }
        // Folder 0 is the first line, so its item k is at line k + 1 and the folder line itself is
        // at 0.
        if ( 0 == mCurrentFolder) {
            return mCurrentItem + 1;
        }

        // Count each earlier folder line plus the items of the open ones, then add the offset
        // within the current folder. With folder 0 open holding 3 items, item 1 of folder 1 is at
        // 1 + 3 + 1 + 1 = 6.
        int select = 0;
        for (int i = 0; i < mCurrentFolder; ++i) {
            Folder f = getFolder(i);
            ++select;
            if (f.isOpen()) {
                select += f.size();
            }
        }
        select += mCurrentItem + 1;
        return select;
    }

    /** Show or hide the scrollbar displayed at the right edge of the FolderView. */
    public void setHasScrollbar( boolean hasIt) {
        mHasScrollbar = hasIt;
     }

    /** Return true iff the scrollbar of this FolderView is visible. */
    public boolean getHasScrollbar() { return mHasScrollbar; }

    /**
    * Update the scrollbar, make it show the correct knob offset and extent.
    */
    private final void updateScrollbar() {
        updateScrollbar(getVisibleItemCount());
    }

    /**
    * Update the scrollbar, make it show the correct knob offset and extent.
    *
    * @param nitems Number of items visible in the flat list representation
    *               of the folder/item hierarchy.
    */
    private final void updateScrollbar(int nitems) {
        Rect r = getBounds();
        // When every line fits, the scrollbar spans the list height plus 4 pixels of border rather
        // than the whole view. For example, 3 lines of 14 pixels give 46.
        if (nitems <= mNumDisplayLines) {
            r.bottom = r.top + nitems * mLineHeight + 4;
        }
        mScrollbar.setSize(0, r.getHeight());
        mScrollbar.setData(getFirstEntry(nitems), mNumDisplayLines, nitems);
        RectCache.release(r);
    }

    /** Return the amount of horizontal space that the folder rows can occupy. */
    public int getContentWidth() {
        int scrollbarWidth = 0;
        if ( mHasScrollbar) {
            scrollbarWidth = mScrollbar.getWidth();
        }
        return getWidth() - scrollbarWidth;
    }

    /** Display this FolderView and all its visible children on PEN. */
    public void paint(Pen p) {
        boolean moreAbove, moreBelow;
        Rect r = getBounds();
        int select = selectionIndex();
        int max = getVisibleItemCount();

        if (0 == mFolders.size()) {
            drawBackground(p, r, false, false);
            drawEmptyList(p);
            RectCache.release(r);
            return;
        }

        int start = getFirstEntry(max);
        // Store the scroll position so the next getFirstEntry call keeps it unless the selection
        // nears an edge.
        mFirstVisible = start;
        int stop = start + mNumDisplayLines;
        if (stop > max) {
            stop = max;
        }
        moreAbove = (start != 0);
        moreBelow = (stop != max);
        drawBackground(p, r, moreAbove, moreBelow);

        // drawBackground moves r's edges. All four are set again here before the lines are laid
        // out.
        Rect clip = p.getClip();
        if (mHasBorder) {
            r.left = 2;
            r.top = 2;
            r.right = r.left + getWidth() - 4;
        } else {
            r.left = 0;
            r.top = 0;
            r.right = r.left + getWidth();
        }
        if ( mHasScrollbar) {
            r.right -= mScrollbar.getWidth();
        }
        r.bottom = r.top + mLineHeight;

        /* 3 visibility iterators:  inext == current + 1 == iprev + 2 */
        int[] iprev = new int[2];
        int[] i = new int[2];
        int[] inext = new int[2];
        // The three (folder, item) cursors walk the visible lines in step. The previous cursor
        // starts at folder -1 on the first line, and getFolder returns null for -1 and for an
        // index past the last folder, so the first and last lines get null neighbours.
        if (start > 0) {
            getVisibleItemAt(start - 1, iprev, max);
            i[0] = iprev[0];
            i[1] = iprev[1];
            getNextVisibleItem(i);
        } else {
            iprev[0] = -1;
            iprev[1] = -1;
            getVisibleItemAt(start, i, max);
        }
        inext[0] = i[0];
        inext[1] = i[1];
        getNextVisibleItem(inext);

        // Draw one line beyond the last full one so a partly visible bottom line is painted too.
        if (stop < max) {
            ++stop;
        }
        for (int j = start; j < stop; ++j) {
            boolean highlighted = (j == select);
            // Lines outside the clip are skipped, but the cursors and r still advance together.
            if ((r.bottom > clip.top) && (r.top < clip.bottom)) {
                Object curElt = (i[1] >= 0) ? getFolder(i[0]).getItem(i[1]) : getFolder(i[0]);
                Object prevElt = (iprev[1] >= 0) ? getFolder(iprev[0]).getItem(iprev[1]) : getFolder(iprev[0]);
                Object nextElt = (inext[1] >= 0) ? getFolder(inext[0]).getItem(inext[1]) : getFolder(inext[0]);
                // The highlight background and highlighted label colour are used only while the
                // view has focus. Unfocused, the selected line looks like the others.
                if (highlighted && isFocused()) {
                    StyleManager.drawElement( 27, p, this, r);
                }
                p.setColor(getStyle().getLabelColor(true, highlighted && isFocused()));
				if (curElt instanceof Folder) {
					drawFolderLine(p, curElt, r, highlighted, prevElt, nextElt);
				} else {
					drawItemLine(p, curElt, r, highlighted, prevElt, nextElt);
				}
            }
            r.translate(0, mLineHeight);
            iprev[0] = i[0];
            iprev[1] = i[1];
            i[0] = inext[0];
            i[1] = inext[1];
            getNextVisibleItem(inext);
        }
        if ( mHasScrollbar && max > mNumDisplayLines) {
            // Shift the pen to the scrollbar column at the right edge. The scrollbar is painted
            // only when the lines overflow the view.
            p.offset( getWidth() - mScrollbar.getWidth(), 0);
            updateScrollbar( max);
            mScrollbar.paint( p);
        }
        RectCache.release(r);
        RectCache.release(clip);
    }

    /**
    * Draw a line for the folder OBJ within the passed rectangle R.  Set
    * IS_HIGHLIGHTED to true if the folder is highlighted.  This method uses
    * the default folder drawing methods: folders are drawn using their title
    * in bold, with a bitmap indicating open or closed.
    * @see #drawItemLine(Pen, Object, Rect, boolean)
    */
    protected void drawFolderLine(Pen p, Object obj, Rect r, boolean isHilited) {
        Folder f = (Folder)obj;
        // draw folder name after folder icon
        int x = r.left + f.getOpenIcon().getWidth() + getDefaultFolderIconGap();
        // The title starts after the open icon's width in both states, so it does not shift when
        // the folder toggles.
        CharSequence title = StringUtils.truncateSequence( f.getTitleSequence(), r.right - x, mFontBold, 2);
        p.setFont(mFontBold);
        CharacterSpan.Series.drawText(p, x, r.top + mAscent, title);

        // draw the open or closed icon at the left edge
        Bitmap b =  (f.isOpen()) ? f.getOpenIcon() : f.getClosedIcon();
        // Centre the icon vertically within the line.
        p.drawBitmap(r.left + 1, (r.top + r.bottom - b.getHeight()) / 2, b);
    }

    /**
    * Draw a line for the folder OBJ within the passed rectangle R.  Set
    * IS_HIGHLIGHTED to true if the folder is highlighted.  This method uses
    * the default folder drawing methods: folders are drawn using their title
    * in bold, with a bitmap indicating open or closed.
    * @memo Draw a folder line
    * @param p the pen that will draw this folder line.
    * @param obj the folder object to be drawn.
    * @param r the bounding area in which the text will be drawn.
    * @param isHilited whether the folder is highlitghed.
    * @param previous previous element in the list.
    * @param next next element in the list.
    */
    protected void drawFolderLine(Pen p, Object obj, Rect r, boolean isHilited, Object previous, Object next) {
        drawFolderLine(p, obj, r, isHilited);
    }

    /**
    * Draw a line for the list item OBJ within the passed rectangle R.  Set
    * IS_HIGHLIGHTED to true if the list item is highlighted.  This method uses
    * the default item drawing methods: list items are drawn using
    * getItemTitle().  You must override this method if you want this
    * FolderView to show other item attributes.
    * @see #drawFolderLine(Pen, Object, Rect, boolean)
    */
    protected void drawItemLine(Pen p, Object obj, Rect r, boolean isHilited) {
        // draw the title of the item.
        int x = r.left + 2;
        CharSequence title = getItemTitle(obj);
        CharSequence truncTitle = StringUtils.truncateSequence( title, r.right - x, mFontPlain, 2);
        p.setFont(mFontPlain);
        CharacterSpan.Series.drawText(p, x, r.top + mAscent, truncTitle);

        // an item line may need a tooltip if there's not enough space to
        // draw the full title
        if (isHilited) {
            // The flag is set only while drawing the highlighted item, so getToolTip reflects the
            // last paint of the selection.
            if (truncTitle.equals(title)) {
                mNeedsItemToolTip = false;
            } else {
                mNeedsItemToolTip = true;
            }
        }
    }

    /**
    * Draw a line for the list item OBJ within the passed rectangle R.  Set
    * IS_HIGHLIGHTED to true if the list item is highlighted.  This method uses
    * the default item drawing methods: list items are drawn using
    * getItemTitle().  You must override this method if you want this
    * FolderView to show other item attributes.
    * @param p the pen that will draw this folder line.
    * @param obj the item to be drawn.
    * @param r the bounding area in which the text will be drawn.
    * @param isHilited whether the item is highlighted.
    * @param previous previous element in the list.
    * @param next next element in the list.
    * @see #drawFolderLine(Pen, Object, Rect, boolean)
    */
    protected void drawItemLine(Pen p, Object obj, Rect r, boolean isHilited, Object previous, Object next) {
        drawItemLine(p, obj, r, isHilited);
    }

    /**
    * Override this empty method if you want to display an empty FolderView.
    */
    protected void drawEmptyList(Pen p) {
    }

    /**
    * Return the title String of the list object OBJ.  By default, just
    * return OBJ.toString().
    */
    public CharSequence getItemTitle( Object obj) {
        // A null item yields the text "null", so drawing and prefix matching always get a
        // sequence.
        return (null != obj) ? obj.toString() : "null";
    }

    /**
    * Method to toggle collapse/expand state of folder F.
    */
    protected void toggleFolder(Folder f) {
        if (null == f) {
            return;
        }
        // The selection is left as it is. Callers here toggle only while a folder line is
        // selected, and that line stays visible.
        f.setOpen(!f.isOpen());
        invalidate();
    }

    /**
    * Open or close folder F if it isn't in the requested state already.
    */
    private void openFolder(Folder f, boolean open) {
        if (f != null && f.isOpen() != open) {
            f.setOpen(open);
            invalidate();
        }
    }

    /**
    * Method to override to do custom handling of item selections.
    * @param selection the item selected.
    */
    protected void selectItem( Object selection) {
    }

    /**
    * Handle scrolling, navigation and folder open/close events while the
    * focus is in the FolderView.
    * @param keyChar the widget event code recieved.
    * @param e the event that was recieved.
    */
    public boolean eventWidgetDown( int keyChar, Event e) {
        switch (keyChar) {
        case -32: {
            // The count is signed: positive moves down and negative moves up, scaled by the
            // scrollbar's acceleration factor. With modifier bit 2 set, it moves by one folder
            // instead.
            byte count = e.getVerticalCount();
            if (count > 0) {
                boolean handled;
                if ((e.modifiers & 2) != 0) {
                    folderDown( 1);
                    handled = true;
                } else {
                    mScrollbar.updateScrollDown( count);
                    handled = advanceHilite( count * mScrollbar.getAccelerationFactor());
                }
                // Input that moves nothing still reaches the superclass, but the event is always
                // reported as handled.
                if ( ! handled) {
                    super.eventWidgetDown(keyChar, e);
                }
                return true;
            }
            if (count < 0) {
                boolean handled;
                if ((e.modifiers & 2) != 0) {
                    folderUp( 1);
                    handled = true;
                } else {
                    mScrollbar.updateScrollUp( count);
                    handled = reverseHilite( -count * mScrollbar.getAccelerationFactor());
                }
                if ( ! handled) {
                    super.eventWidgetDown(keyChar, e);
                }
                return true;
            }
            break;
        }
        case -12:
            if ((e.modifiers & 2) != 0) {
                pageToEnd();
                return true;
            }
            return pageDown(e.getWheelCount());
        case -10:
        case -1:
            if ((e.modifiers & 2) != 0) {
                folderDown(e.getWheelCount());
                return true;
            }
            return advanceHilite(e.getWheelCount());
        case -8:
            // Without dpad-matches-trackball and without modifier 64, or with modifier 2, this key
            // moves by folders and falls back to the list end. Otherwise it moves one line.
            if ( ! Preferences.getDpadMatchesTrackball() && ! e.modifierIsActive(64) || e.modifierIsActive(2)) {
                if ( folderDown( 1)) {
                    return true;
                }
                return pageToEnd();
            }
            if ( advanceHilite( 1)) {
                return true;
            }
            break;
        case -7:
            // Open the current folder, if it is selected
            if ( (e.modifiers & 0x40) != 0 && mCurrentItem == -1) {
                Folder f = getFolder(mCurrentFolder);
                openFolder( f, true);
                return true;
            }
            break;
        case -6:
            if ( ! Preferences.getDpadMatchesTrackball() && ! e.modifierIsActive(64) || e.modifierIsActive(2)) {
                if ( folderUp( 1)) {
                    return true;
                }
                return pageToHome();
            }
            if ( reverseHilite( 1)) {
                return true;
            }
            break;
        case -5:
            // Close the current folder, if any
            if ( (e.modifiers & 0x40) != 0 && (-1 == mCurrentItem || (e.modifiers & 2) != 0))  {
                // With modifier bit 2, the folder of a selected item can be closed too. The
                // selection then moves to that folder line, since the item is no longer shown.
                int lastFolderNum = (-1 != mCurrentItem) ? mCurrentFolder : -1;
                Folder f = getFolder(mCurrentFolder);
                openFolder( f, false);
                if (lastFolderNum >= 0) {
                    setSelection( lastFolderNum, -1);
                }
                return true;
            }
            break;
        default:
            break;
        }
        return super.eventWidgetDown(keyChar, e);
    }

    /**
     * Handle the action button and upward navigation while the focus is in
     * the FolderView.
     * @param keyChar the widget event code recieved.
     * @param e the event that was recieved.
     */
    public boolean eventWidgetUp(int keyChar, Event e) {
        switch (keyChar) {
        // Activation toggles a selected folder or passes the selected item to selectItem, as
        // Return does in eventKeyUp.
        case -2:
            if (-1 == mCurrentItem) {
                toggleFolder(getFolder(mCurrentFolder));
            } else {
                Object selection = getFolder(mCurrentFolder).getItem(mCurrentItem);
                selectItem(selection);
            }
            return true;
        case -11:
            if ((e.modifiers & 2) != 0) {
                pageToHome();
                return true;
            }
            return pageUp(e.getWheelCount());
        case -10:
        case -1:
            if ((e.modifiers & 2) != 0) {
                folderUp(e.getWheelCount());
                return true;
            }
            return reverseHilite(e.getWheelCount());
        default:
            return super.eventWidgetUp(keyChar, e);
        }
    }

    /**
     * Move up or down one folder on the folder shortcut keys.
     */
    public boolean eventShortcut(char keyChar, danger.app.Event e) {
        if ( '\u0013' == keyChar) {
            folderUp( 1);
            return true;
        } else if ( '\u0014' == keyChar) {
            folderDown( 1);
            return true;
        } else {
            return super.eventShortcut(keyChar, e);
        }
    }

    /**
    * Select the First Folder.
    */
    public boolean pageToHome() {
        // 0x7fff8000 plus any folder index up to 32767 still fits in an int, so the same delta
        // cannot overflow in folderDown. setSelection clamps the result.
        return folderUp(0x7fff8000); // goto 1st folder
    }

    /**
    * Select the Last item of the Last Folder.
    */
    public boolean pageToEnd() {
        folderDown(0x7fff8000); // goto last folder
        // pageDown repeats until advanceHilite makes no progress, which ends on the final visible
        // line.
        pageDown(0x7fff8000);   // goto end of list
        return true;
    }

    /**
    * Scan up the view by one pageful, at the first page, select the top item, at
    * every other page, select 2 items at the top.
    * @param page number of pages to scan.
    */
    private boolean pageUp(int page) {
        int max = getVisibleItemCount();
        int n = 0;
        for (int i = 0; i < page; ++i) {
            int select = selectionIndex();
            int start = getFirstEntry(max);
            mFirstVisible = start;
            boolean scrolled;
            if (start == 0) {
                scrolled = reverseHilite(select);
            } else {
                if ((select - start) <= CONTEXT_LINES) {
                    scrolled = reverseHilite(mNumDisplayLines);
                } else {
                    scrolled = reverseHilite(select - start - CONTEXT_LINES);
                }
            }
            if (!scrolled) {
                break;
            }
            n = i + 1;
        }
        // True when at least one page step moved the selection.
        return (n != 0);
    }

    /**
    * Scan down the view by one pageful, at the last page, select the bottom item, at
    * every other page, select 2 items at the bottom.
    * @param page number of pages to scan.
    */
    private boolean pageDown(int page) {
        int max = getVisibleItemCount();
        int n = 0;
        for (int i = 0; i < page; ++i) {
            int select = selectionIndex();
            int start = getFirstEntry(max);
            mFirstVisible = start;
            boolean scrolled;
            if ((start + mNumDisplayLines) >= max) {
                scrolled = advanceHilite( max - select);
            } else if ((select - start) >= (mNumDisplayLines - CONTEXT_LINES - 1)) {
                scrolled = advanceHilite(mNumDisplayLines);
            } else {
                scrolled = advanceHilite(mNumDisplayLines - CONTEXT_LINES - 1 - (select - start));
            }
            if (!scrolled) {
                break;
            }
            n = i + 1;
        }
        return (n != 0);
    }

    /**
    * Handle a key autorepeat like a key press.
    * @param keyChar the keychar event recieved.
    * @param e the event that was recieved while key was held down.
    */
    public boolean eventKeyRepeat( char keyChar, danger.app.Event e) {
        // Auto-repeat goes through the type-ahead path like a fresh press, including the time
        // check.
        eventKeyDown( keyChar, e);
        return true;
    }

    private void resetKeyInput() {
        mLastKeyTime = 0;
        mPrefixString = "";
    }

    /**
    * Move selection to first folder or item starting with the key character
    * that was just typed.
    * @param keyChar the keychar event recieved.
    * @param e the event that was recieved while key was held down.
    */
    public boolean eventKeyDown( char keyChar, danger.app.Event e) {
        char ch = (char)e.data;
        // Return, and space or '@' while state bit 0x80 is set, go to the superclass instead of
        // the type-ahead search.
        if (ch == '\r' || ((0 != (getState() & 0x80)) && ((ch == ' ') || (ch == '@')))) {
            return super.eventKeyDown(keyChar, e);
        }
		else if (keyChar == 0x08) {
			resetKeyInput();
			return true;
		} else {
			int newTime = Hardware.getSystemTime();
			// Keys more than 1500 system-time units apart start a new prefix. A clock value lower
			// than the last one also resets it.
			if ((newTime - mLastKeyTime > 1500) || (newTime < mLastKeyTime)) {
				mPrefixString = "";
			}
			mLastKeyTime = newTime;
			mPrefixString = mPrefixString + ch;

			// With a folder line selected, the search covers folder titles; otherwise it covers
			// the items of the current folder.
			if (mCurrentItem == -1) {
				int n = matchFolderPrefix(mPrefixString, mCurrentFolder);
				// If the longer prefix matches nothing, retry with only the latest character, so
				// typing a different letter jumps to it.
				if ((n == -1) && (mPrefixString.length() > 1)) {
					mPrefixString = Character.toString(ch);
					n = matchFolderPrefix(mPrefixString, mCurrentFolder);
				}
				if (n != -1) {
					setSelection(n, -1);
				}
			} else {
				int n = matchFolderItemPrefix(mPrefixString, mCurrentItem);
				if ((n == -1) && (mPrefixString.length() > 1)) {
					mPrefixString = Character.toString(ch);
					n = matchFolderItemPrefix(mPrefixString, mCurrentItem);
				}
				if (n != -1) {
					setSelection(mCurrentFolder, n);
				}
			}
			return true;
		}
	}

    /** Handle action (returm) and backspace keyUps as keyboard presses. */
    public boolean eventKeyUp( char keyChar, danger.app.Event e) {
        switch (keyChar) {
        case '\r':
            if (-1 == mCurrentItem) {
                toggleFolder(getFolder(mCurrentFolder));
            } else {
                Object selection = getFolder(mCurrentFolder).getItem(mCurrentItem);
                selectItem(selection);
            }
            return true;
        case '\b':
            // Backspace on a folder line is consumed with no effect. On an item, it plays a sound
            // and removes that item.
            if (-1 == mCurrentItem) {
                return true;
            }
            Meta.play(1879048283);
            removeFolderItem(mCurrentFolder, mCurrentItem);
            return true;
        default:
            return false;
        }
    }

    /**
    * Find the first folder whose title starts with the passed String MATCH,
    * searching after LASTFOLDER for a single character, or from LASTFOLDER
    * on for a longer prefix, and wrapping around the folder list.
    *
    * @return The index of the matching folder or -1 if no matching
    * folder was found.
    */
    private int matchFolderPrefix(String match, int lastFolder) {
        int retval = -1;
		DangerCollator col = (DangerCollator)DangerCollator.getInstance();
		int cmode = Collator.PRIMARY|Collator.IDENTICAL;
		// The same collation mode is used for the key and for startsWith.
		CollationKey ckern = col.getCollationKey(match, cmode);

		// ignore input without any collation weight
		if (CollationKeyUtils.getBase(ckern).equals("") &&
		    CollationKeyUtils.getAccent(ckern).equals("") &&
		    CollationKeyUtils.getCase(ckern).equals("") &&
		    CollationKeyUtils.getPunctuation(ckern).equals("")) {
			return retval;
		}
		int nFolders = folderCount();
		if (nFolders == 0) {
			return retval;
		}
		int folderstart;
		int folderstop;
		// A single character searches from the next folder, so repeating one letter cycles through
		// the matching folders. A longer prefix starts at the current folder so the current match
		// survives as the prefix grows. With 5 folders and lastFolder 2, a prefix scans 2, 3, 4,
		// 0, 1, while a single character scans 3, 4, 0, 1, 2.
		if (match.length() > 1) {
			folderstart = lastFolder;
			folderstop = (folderstart + nFolders - 1) % nFolders;
		} else {
			folderstart = (lastFolder + 1) % nFolders;
			folderstop = lastFolder;
		}

		int lap = folderstart;
		while (true) {
			Folder f = (Folder)mFolders.elementAt(lap);
			if (col.startsWith(f.getTitle(), match, cmode)) {
				retval = lap;
				break;
			}
			if (lap == folderstop) {
				break;
			}
			lap = (lap + 1) % nFolders;
		}
        return retval;
    }

    /**
    * Find the first item within folder mCurrentFolder whose title starts with
    * the passed String MATCH, searching after LASTITEM for a single character,
    * or from LASTITEM on for a longer prefix, and wrapping around the items.
    * @return The index of the matching item or -1 if no matching item
    * was found.
    */
    protected int matchFolderItemPrefix(String match, int lastItem) {
        int retval = -1;
		DangerCollator col = (DangerCollator)DangerCollator.getInstance();
		int cmode = Collator.PRIMARY|Collator.IDENTICAL;
		CollationKey ckern = col.getCollationKey(match, cmode);

		// As in matchFolderPrefix, input whose key carries no base, accent, case or punctuation
		// weight is not searched and yields -1.
		if (CollationKeyUtils.getBase(ckern).equals("") &&
		    CollationKeyUtils.getAccent(ckern).equals("") &&
		    CollationKeyUtils.getCase(ckern).equals("") &&
		    CollationKeyUtils.getPunctuation(ckern).equals("")) {
			return -1;
		}

        Folder f = (Folder)mFolders.elementAt(mCurrentFolder);
        int nItems = f.size();
		int itemstart;
		int itemstop;
		// eventKeyDown calls this only while an item is selected, so nItems is at least 1 there.
		// The start and stop wrap as in matchFolderPrefix.
		if (match.length() > 1) {
			itemstart = lastItem;
			itemstop = (itemstart + nItems - 1) % nItems;
		} else {
			itemstart = (lastItem + 1) % nItems;
			itemstop = lastItem;
		}

        int lap = itemstart;
        while (true) {
            CharSequence itemTitle = getItemTitle(f.getItem(lap));
            // An overridden getItemTitle may return null; such items never match.
            if ((itemTitle != null) && col.startsWith(itemTitle.toString(), match, cmode)) {
                retval = lap;
                break;
            }
            if (lap == itemstop) {
                break;
            }
            lap = (lap + 1) % nItems;
        }
        return retval;
    }

    /**
    * Move the highlight DIST visible lines forward, stepping into open folders
    * and past closed ones.
    *
    * @param dist The number of items to move forward; may move off the end
    * of a folder.
    * @return True if the position of the highlighted item changed, false
    * otherwise.
    */
    protected boolean advanceHilite( int dist) {

        int folderNum = mCurrentFolder;
        int itemNum = mCurrentItem;
        Folder f = getFolder(folderNum);

        int nFolders = mFolders.size();
        // Also covers an empty list, where mCurrentFolder stays -1.
        if (-1 == mCurrentFolder) {
            return false;
        }

        // Each step moves one visible line. From a closed folder it goes to the next folder line;
        // in an open folder it goes through the items and then on to the next folder line. The
        // loop stops at the last line instead of wrapping.
        for( int i = 1; i <= dist; ++i)
        {
            f = getFolder( folderNum);
            if ( ! f.isOpen())
            {
                if ( folderNum + 1 >= nFolders)
                {
                    break; // can't find another folder
                }
                ++folderNum;
                itemNum = -1;
            }
            else if ( itemNum < f.size() - 1)
            {
                ++itemNum;
            }
            else
            {
                if ( folderNum >= nFolders - 1)
                {
                    break; // can't go past last folder
                }
                ++folderNum;
                itemNum = -1;
            }
        }

        boolean changed = (folderNum != mCurrentFolder) ||
                          (itemNum != mCurrentItem);

        if ( changed)
        {
            setSelection( folderNum, itemNum);
        }
        else
        {
            // When nothing moved, the limit sound plays instead of a repaint (true here, false in
            // reverseHilite).
            playLimitSound( true);
        }

        // Any cursor movement ends the current type-ahead prefix.
        resetKeyInput();

        return changed;
    }

    /**
    * Move up by folders. If highlighted at an item in a folder, moving up one
    * selects the parent folder.
    * @param delta number of folders to move up.
    */
	private final boolean folderUp(int delta) {
		int folderNum = mCurrentFolder;
		// From an item, the first step lands on its own folder line and uses up one step of delta.
		// For example, delta 1 from an item in folder 3 selects folder 3.
		if (-1 != mCurrentItem) {
			delta--;
		} else if (0 == mCurrentFolder) {
			return false;
		}
		// Negative results, as from pageToHome's large delta, are clamped to folder 0 by
		// setSelection.
		setSelection(folderNum - delta, -1);
		return true;
	}

    /**
    * Move down by folders and select the folder.
    * @param delta number of folders to move down.
    */
    private final boolean folderDown(int delta) {
		// Returns false on the last folder even when one of its items is selected, and also for an
		// empty list (-1 == -1).
		if (mCurrentFolder == (mFolders.size() - 1)) {
			return false;
		}
		// Overshoot is clamped to the last folder by setSelection.
		setSelection(mCurrentFolder + delta, -1);
		return true;
	}

    /**
    * Try to move the highlight DIST visible lines backward, stepping into
    * open folders and past closed ones.
    *
    * @param dist The number of items to move backward; may move off the start
    * of a folder.
    * @return True if the position of the highlighted item changed, false otherwise.
    */

    protected boolean reverseHilite(int dist) {

        int folderNum = mCurrentFolder;
        int itemNum = mCurrentItem;
        Folder f = getFolder(folderNum);

        if (-1 == mCurrentFolder) {
            return false;
        }

        for(int i = 1; i <= dist; ++i)
        {
            f = getFolder(folderNum);
            // Folder 0 has nothing above it, so steps stop at its folder line, the first line of
            // the list.
            if ( 0 == folderNum)
            {
                if (itemNum - 1 < -1)
                {
                    break; // can't find another folder
                }
                --itemNum;
            }
            else if ( itemNum > -1)
            {
                --itemNum;
            }
            else
            {
                if ( folderNum - 1 < 0)
                {
                    break; // can't go past first folder
                }
                // Stepping back from a folder line lands on the last item of the previous folder
                // if it is open, otherwise on its folder line. An open empty folder gives size - 1
                // = -1, its folder line.
                --folderNum;
                f = getFolder( folderNum);
                if ( f.isOpen())
                {
                    itemNum = f.size() - 1;
                }
                else
                {
                    itemNum = -1;
                }
            }
        }
        boolean changed = ((folderNum != mCurrentFolder) || (itemNum != mCurrentItem));
        if ( changed)
        {
            setSelection( folderNum, itemNum);
        }
        else
        {
            playLimitSound( false);
        }
        resetKeyInput();
        return changed;
    }

	/**
	 * Method to be invoked after the selection has changed.  Subclasses should
	 * override this method in order to be notified after the selection has
	 * changed.
	 */
	public void onSelectionChanged() {}

    /**
    * Highlight the item number ITEMNUM in folder number FOLDERNUM.  Scroll as
    * necessary to make it visible and make sure the redraw includes any
    * associated UI changes if the scroll position changes.  A folder number of
    * 0 with an item number of -1 means that the first folder is highlighted.
    * A folder number of 1 with an item number of 2 would indicate that the
    * third item of the second folder is highlighted.
    *
    * @param folderNum The number of the folder to select.
    * @param itemNum The number of the selected item within the given folder,
    * or -1 for no item.  This number is ignored if the given folder is not
    * open.
    * @see #getSelection
    */
    public void setSelection(int folderNum, int itemNum) {
    	// Out-of-range arguments are clamped rather than rejected: folders to 0..count-1 and items
    	// to -1..size-1. A closed folder always gets item -1.
    	if ( folderNum < 0) {
    		folderNum = 0;
    	}
        int last = mFolders.size() - 1;
        if (folderNum > last) {
            folderNum = last;
        }
        Folder f = getFolder(folderNum);
        // Only an empty list gets here; the selection fields keep their values and listeners are
        // still notified.
        if (f == null) {
          onSelectionChanged();
          return;
        }
        if (itemNum < -1) {
            itemNum = -1;
        }
        last = f.size() - 1;
        if (itemNum > last) {
            itemNum = last;
        }
        if (false == f.isOpen()) {
            itemNum = -1;
        }

        int oldFolderNum = mCurrentFolder;
        int oldItemNum = mCurrentItem;
        mCurrentFolder = folderNum;
        mCurrentItem = itemNum;
		adjustActionMenuState();
        // Comparing the scrollbar value before and after tells whether the view scrolled. If it
        // did, everything is repainted; otherwise only the old and new selected lines are.
        int oldValue = mScrollbar.getValue();
        updateScrollbar();
        int newValue = mScrollbar.getValue();

		// Listeners run after the fields and scrollbar are updated, so overrides see the new
		// selection.
		onSelectionChanged();
        if (null != mToolTipHandler) {
            mToolTipHandler.resetTimer();
        }
        // the view has scrolled; redraw everything.
        if(oldValue != newValue) {
          invalidate();
        }
        else {
          invalidateEntry(oldFolderNum, oldItemNum);
          invalidateEntry(mCurrentFolder, mCurrentItem);
        }
    }

    /**
    * Make the passed object the current selection.  Find the entry that the
    * passed object refers to by reference, expand the necessary folder, and
    * set the appropriate selection.  This method is identical to choosing
    * an entry in this FolderView.
    * @param selection The object to set the selection to.
    * @see #setSelection(int,int)
    */
    public void setSelection(Object selection) {
		if (selection == null) {
			return;
		}
        if (selection == getSelection()) {
            // short-circuit search if possible
            return;
        }
        // search the folder for the sought object, select if found.
        int nFolders = mFolders.size();
        for (int i = 0; i < nFolders; ++i) {
            Folder f = getFolder(i);
            int nItems = f.size();
            for (int j = 0; j < nItems; ++j) {
                // Matches by reference, not equals, and the first occurrence wins. A closed folder
                // holding the object is opened. Only items are searched, not folders.
                if (selection == f.getItem(j)) {
                    if (!f.isOpen()) {
                        f.setOpen(true);
                    }
                    setSelection(i, j);
                    return;
                }
            }
        }
    }

    /**
     * Start a tooltip handler for this FolderView.
     */
     public void takeFocus(boolean direction) {
         // A tooltip handler exists only while the view has focus; setSelection restarts its timer
         // only then.
         mToolTipHandler = new ToolTipHandler(this);
         mToolTipHandler.resetTimer();
        super.takeFocus(direction);
    }

    /**
     * Cancel any running tooltips.
     */
    public void loseFocus() {
        mToolTipHandler.stopTimer();
        mToolTipHandler = null;
        super.loseFocus();
    }

    /**
    * Redraw the passed item entry.
    */
    protected void invalidateEntry(int folderNum, int itemNum)
    {
        int i = mScrollbar.getValue();
        int entry = getEntryNumOfItem( folderNum, itemNum);
        Rect r = getBounds();

        if (mHasBorder) {
            r.left = 2;
            r.top = 2;
            r.right = r.left + getWidth() - 4;
        } else {
            r.left = 0;
            r.top = 0;
            r.right = r.left + getWidth();
        }

        // one line tall plus one pixel
        r.bottom = r.top + mLineHeight + 1;
        // The scrollbar value is taken as the first visible line, so the rectangle sits (entry -
        // first) lines down. A line scrolled off screen gives a rectangle outside the view.
        r.translate( 0, mLineHeight * ( entry - i));
        invalidate( r);
        RectCache.release( r);
    }

    /**
    * Call this method after moving or renaming folders so the FolderView can
    * fix its current selection.
    */
    public void adjustSelection()
    {
        setSelection( mCurrentFolder, mCurrentItem);
    }


    /** Number of extra lines visible in the FolderView.
 * @see getFirstEntry
 */
static final int CONTEXT_LINES = 2;

    /**
    * Return the zero based index of the first entry visible in this FolderView.
    */
    int getFirstEntry()
    {
        return getFirstEntry( getVisibleItemCount());
    }

    /**
    * Return the zero based index of the first line visible in this FolderView,
    * keeping up to CONTEXT_LINES lines around the selection in view.  The
    * first visible line is left unchanged while the selection stays within
    * those bounds.
    * @see getFirstEntry()
    *
    * @param max The total number of visible items in this FolderView.
    */
    int getFirstEntry( int max)
    {
        int select = selectionIndex();
        int start;
        if ( max <= mNumDisplayLines)
        {
            start = 0;
        }
        else
        {
            int nExtra = CONTEXT_LINES;
            // Shrink the context margin until the selection plus nExtra lines on each side fits.
            // With 5 display lines it stays 2; with 4 or 3 it becomes 1; with 2 or 1 it becomes 0.
            while (( 2 * nExtra + 1) > mNumDisplayLines)
            {
                --nExtra;
            }
            // With no display lines at all the loop above ends at -1.
            if (nExtra < 0)
            {
                nExtra = 0;
            }
            if ((select - nExtra) < mFirstVisible)
            {
                // Make sure extra visible items above are in view
                start = select - nExtra;
            }
            else if ((select + nExtra) >= (mFirstVisible + mNumDisplayLines))
            {
                // Hilite has moved down, make sure extra visible items below are in view
                start = select - mNumDisplayLines + nExtra + 1;
            }
            else
            {
                // Hilite may have just moved, but still within the bounds;
                // in any case, make no change to the first visible line
                start = mFirstVisible;
            }
        }
        // Never leave blank lines at the bottom while lines exist above. With max 20 and 8 display
        // lines, start is capped at 12.
        if ((start + mNumDisplayLines) > max)
        {
            start = max - mNumDisplayLines;
        }
        // Covers both a list shorter than the view and a selection near the top.
        if (start < 0)
        {
            start = 0;
        }
        return start;
    }

    /**
    * Store the (folderNumber, itemNumber) tuple of the inNthLine'th visible
    * line of the FolderView in outFolderAndIndex.
    */
    void getVisibleItemAt(int inNthLine, int[] outFolderAndIndex)
    {
        getVisibleItemAt( inNthLine, outFolderAndIndex, getVisibleItemCount());
    }


    /**
    * Store the (folderNumber, itemNumber) tuple of the inNthLine'th visible
    * line of the FolderView in the 2 element array outFolderAndIndex.  The
    * folder number is set to -1 if there is no such line.
    */
    void getVisibleItemAt(int inNthLine, int[] outFolderAndIndex, int inNumVisibleItems)
    {
    int folderAssumedAt = 0;
        if (inNthLine < 0)
        {
            outFolderAndIndex[0] = -1;
            return;
        }
        if (inNthLine >= inNumVisibleItems)
        {
            outFolderAndIndex[0] = -1;
            return;
        }
        int n = mFolders.size();
        for (int i = 0; i < n; ++i) {
            Folder f = (Folder)mFolders.elementAt( i);
            if (folderAssumedAt == inNthLine) {
                outFolderAndIndex[0] = i;  // folder Index
                outFolderAndIndex[1] = -1; // item index
                return;
            }
            if (f.isOpen()) {
                int m = f.size();
                if (m > 0) {
                    if (folderAssumedAt + m >= inNthLine) {
                        outFolderAndIndex[0] = i;                    // folder index
                        outFolderAndIndex[1] = inNthLine - folderAssumedAt - 1; // item index
                        return;
                    }
                    // Empty open folders add nothing here; the folder line itself is counted by
                    // the increment below.
                    folderAssumedAt += m;
                }
            }
            ++folderAssumedAt;
        }
        outFolderAndIndex[0] = -1; // return nothing
    }

    /**
    * Advance the 2 element (folderNumber, itemNumber) tuple in folderAndIndex
    * to the next visible line of the FolderView.
    */
    void getNextVisibleItem(int[] folderAndIndex)
    {
        if (folderAndIndex[0] < 0)
        {
            return;
        }
        Folder f = getFolder(folderAndIndex[0]);
        if (f == null)
        {
            return;
        }
        if (!f.isOpen())
        {
            ++folderAndIndex[0];
            folderAndIndex[1] = -1;
            return;
        }
        int m = f.size();
        if (folderAndIndex[1] + 1 < m)
        {
            ++folderAndIndex[1];
            return;
        }
        // Past the last folder, the index becomes the folder count. getFolder then returns null,
        // and later calls leave the cursor there.
        ++folderAndIndex[0];
        folderAndIndex[1] = -1;
    }

    /**
    * Return the zero based line number of the passed (FOLDERNUM, ITEMNUM).
    * Passing in (0, -1) will return 0.  Passing in (0, 2) will return 3.
    */
    protected int getEntryNumOfItem(int folderNum, int itemNum)
    {
    int folderAssumedAt = 0;
        int entry;

        int n = mFolders.size();
        for (int i = 0; i < n; ++i)
        {
            Folder f = (Folder)mFolders.elementAt( i);
            if (i == folderNum)
            {
                // The folder line sits at folderAssumedAt, so item k is k + 1 lines below it, and
                // itemNum -1 gives the folder line. With folder 0 open holding 3 items, (1, 0)
                // gives 4 + 0 + 1 = 5.
                entry = folderAssumedAt + itemNum;
                ++entry;
                return entry;
            }
            if (f.isOpen())
            {
                folderAssumedAt += f.size();
            }
            ++folderAssumedAt;
        }
        return 0; // return nothing
    }

		/**
		 * Update the state of the action menu items.
		 */
		protected void adjustActionMenuState() {
			// Menu items are refreshed only while a ScreenWindow's action menu is showing.
			if ((mWindow instanceof ScreenWindow) && mWindow.isActionMenuVisible()) {
				ScreenWindow sw = (ScreenWindow)mWindow;
				sw.adjustActionMenuState(sw.getActionMenu());
			}
		}

    
    /**
     * Paint the background of this FolderView element in the RECT provided.
     */
    public void drawBackground(Pen p, Rect r, boolean moreAbove, boolean moreBelow) {
        mMoreAbove = moreAbove;
        mMoreBelow = moreBelow;
        drawBackground(p, r);
    }


    /**
    * Override this method if you want the FolderView to draw its background
    * differently.
    */
    public void drawBackground(Pen p, Rect r) {
        int top;
        int bottom;
        int nDisplayed = getVisibleItemCount();

        // Borderless views draw no background.
        if ( false == getHasBorder()) {
            return;
        }
        if (nDisplayed == 0) {
            return;
        }
        bottom = r.bottom;
        if (nDisplayed <= mNumDisplayLines) {
            // A short list gets a frame just around its lines plus 4 pixels of border.
            r.bottom = r.top + nDisplayed * mLineHeight + 4;
        }
        p.setColor( getStyle().getColor( 28));
        top = r.top;
        int listBottom = r.bottom;

        // The list is drawn as two halves that overlap by 6 pixels, each covering the other's
        // inner corners; an area from 0 to 100 splits at 53 into 0..53 and 47..100. A half next to
        // hidden lines is square-cornered, and a half at a list end is rounded.
        int split = r.top + (r.bottom - r.top) / 2 + 3;
        r.bottom = split;
        if ( mHasScrollbar && (nDisplayed > mNumDisplayLines)) {
            r.right -= mScrollbar.getWidth();
        }
        if (mMoreAbove) {
            p.fillRect(r);
        } else {
            p.fillRoundRect(r, 3, 3);
        }
        r.top = r.bottom - 6;
        if (mMoreBelow) {
            r.bottom = bottom;
            p.fillRect(r);
        } else {
            r.bottom = listBottom;
            p.fillRoundRect(r, 3, 3);
        }
        r.top = top;
        r.bottom = split;
        if (mMoreAbove) {
            // The white fill is inset 2 pixels to leave the frame. With more lines above, the
            // inset is horizontal only, so the fill reaches the edge.
            r.inset(2, 0);
            p.setColor(0xffffff);
            p.fillRect(r);
            r.inset(-2, 0);
        } else {
            r.inset(2, 2);
            p.setColor(0xffffff);
            p.fillRoundRect(r, 3, 3);
            r.inset(-2, -2);
        }
        r.top = r.bottom - 6;
        if (mMoreBelow) {
            r.bottom = bottom;
            r.inset(2, 0);
            p.setColor(0xffffff);
            p.fillRect(r);
        } else {
            r.bottom = listBottom;
            r.inset(2, 2);
            p.setColor(0xffffff);
            p.fillRoundRect(r, 3, 3);
        }
    }

    /**
     * Returns the default Folder Icon Gap width
     */
    public static final int getDefaultFolderIconGap() {
      return COLUMN_GAP;
    }


    /** Enable or disable the border around this FolderView. */
    public void setHasBorder( boolean hasIt)
    {
        mHasBorder = hasIt;
        if (hasIt) {
            mScrollbar.setFloating(false);
            mScrollbar.setTransparent(true);
        } else {
            mScrollbar.setFloating(true);
            mScrollbar.setTransparent(false);
        }
        invalidate();
    }


    /** Return true iff there is a border around this FolderView. */
    public boolean getHasBorder() {
    	return mHasBorder;
    }

    /** Return the index of the currently open folder in the folders list. */
    public int getCurrentFolderIndex() {
        return mCurrentFolder;
    }

    /**
    * Return the index of the currently open item within the folder
    * returned by getCurrentFolderIndex() or -1 if no item is open.
    */
    public int getCurrentItemIndex() {
        return mCurrentItem;
    }

    /**
    * Rename the folder with the passed oldname into the passed newname.
    */
    public void renameFolder(String oldname, String newname) {
        Folder f = getFolder(oldname);
        if (f != null) {
            f.setTitle(newname);
        }
        invalidate();
    }

    /**
    * Remember the currently selected item so it can be restored after
    * a modification of the items in this FolderView.
    * @see #restoreSelection
    */
    protected final void recordSelection() {
        mSavedFolderNum = mCurrentFolder;
        mSavedItemNum = mCurrentItem;
        // Requires a current folder. The folder object is kept so restoreSelection can tell
        // whether the same folder still sits at this index.
        mSavedFolder = (Folder)mFolders.elementAt( mSavedFolderNum);
        if ( mSavedItemNum != -1) {
			mSavedSelection = mSavedFolder.getItem(mSavedItemNum);
        } else {
			mSavedSelection = null;
        }
        mSavedVisibleItemsAbove = getVisibleItemsAbove( mCurrentFolder, mCurrentItem);
    }

    /**
    * Restore the previously remembered selection.  Try local areas before
    * resetting the whole folder.
    * @see #recordSelection
    */
    protected final void restoreSelection() {
		/* If mSavedSelection is null, no item selection was recorded. */
		if (mSavedSelection == null) {
			// A folder-line selection records no item, so it is left as it is.
			return;
		}

        Folder f = (Folder)mFolders.elementAt( mSavedFolderNum);
        // Folders are compared by identity at the saved index. Any other folder there means the
        // saved position no longer applies.
        if ( f != mSavedFolder) {
            // A different folder is now at the saved position, select the 1st folder
            setSelection( 0, -1);
        }
        else if ( f.getItem( mSavedItemNum) == mSavedSelection)
        {
            // The selection still exists in the same location.  Leave the
            // selection, but shift the first visible line by the change in
            // the number of lines above it.
            int visibleItemsAbove = getVisibleItemsAbove( mSavedFolderNum, mSavedItemNum);
            // Shift the scroll position by the lines gained or lost above the item so it stays on
            // the same screen row. If 10 lines were above it at record time and 13 are now,
            // mFirstVisible moves down by 3.
            mFirstVisible = mFirstVisible + visibleItemsAbove - mSavedVisibleItemsAbove;
        }
        else
        {
            // The selection might exist somewhere within the folder, but needs to
            // be found.  Reset the selection index to the equivalent location and
            // scroll accordingly.
            int nItems = f.size();
            for (int i = 0; i < nItems; ++i)
            {
                if ( f.getItem( i) == mSavedSelection)
                {
                    int visibleItemsAbove = getVisibleItemsAbove( mSavedFolderNum, i);
                    mFirstVisible = mFirstVisible + visibleItemsAbove - mSavedVisibleItemsAbove;
                    setSelection( mSavedFolderNum, i);
                    return;
                }
            }
            // The selection doesn't exist in the current folder.  Reset the selection
            setSelection( mSavedFolderNum, -1);
        }
    }

    /**
    * Return the number of visible items from the top of this FolderView's
    * folders list.
    *
    * @see #getVisibleItemsAbove
    * @see #selectionIndex
    */
    protected final int getVisibleItemCount() {
        int count = 0;
        int n = mFolders.size();
        for (int i = 0; i < n; ++i) {
            Folder f = (Folder)mFolders.elementAt( i);
            ++count;
            if (f.isOpen()) {
                count += f.size();
            }
        }
        return count;
    }

    /**
    * Return the number of visible items above the passed FOLDERNUM, ITEMNUM
    * specifier in the folders list.
    *
    * @see #getVisibleItemCount
    * @see #selectionIndex
    */
    private final int getVisibleItemsAbove( int folderNum, int itemNum) {
        int count = 0;
        int n = mFolders.size();
        for (int i = 0; i < n && i < folderNum; ++i) {
            Folder f = (Folder)mFolders.elementAt( i);
            ++count;
            if (f.isOpen()) {
                count += f.size();
            }
        }
        // The result equals the zero-based line index of (folderNum, itemNum), the same value
        // getEntryNumOfItem returns. A folder line (itemNum -1) gives count itself.
        return count + itemNum + 1;
    }

    // *******************TOOL TIP SECTION*******************

    /** 
     * Override to display the ToolTip string centered on the currently
     * hilited entry. You may override this method if you want ToolTipWindows
     * to show up in a different location than at the current highlighted entry.
     */
    public void showToolTip() {
        Folder f = getFolder(mCurrentFolder);
        CharSequence tip = getToolTip(mCurrentFolder, mCurrentItem);
        if (StringUtils.isEmpty(tip)) {
            return;
        }

        // Get the window to display the tooltip for and display it.
        int x = f.getOpenIcon().getWidth() + COLUMN_GAP + 5; // 5 is a magic number.
        // y is the centre of the selected line in global coordinates, counted from the first
        // visible line.
        int y = localToGlobalV((selectionIndex() - getFirstEntry()) * mLineHeight + (mLineHeight >>> 1));
        ToolTipWindow.showToolTip(tip, x, y, mMaxToolTipLines, getWindow());
    }

    /**
     * Set the number of Max ToolTip lines before the tip is truncated.
     */
    public void setMaxToolTipLines(int n) {
        mMaxToolTipLines = n;
    }

    /**
     * Return the ToolTip String of the object at (FOLDERNUM, ITEMNUM).
     * To show a ToolTip for the FolderView currently being hilited, remeber
     * to returhn the ToolTip for the current selection in this method.
     */
    public CharSequence getToolTip( int folderNum, int itemNum) {
        Folder f = getFolder( folderNum);
        if (f == null) {
            return null;
        }

        if (itemNum == -1) {
        	// Showing the tooltip for the folder
            return f.getToolTip();
        }

        // An item tooltip appears only when the last painted highlighted title was truncated.
        if (mNeedsItemToolTip) {
            // Showing the tooltip for the current item.
            return getItemTitle(f.getItem( itemNum));
        }
        
        return null;
    }

    private String mPrefixString = "";
	private Vector mFolders;
    private int mLineHeight ;
    private boolean mHasBorder = true;
    private Font mFontPlain, mFontBold;
    private int mAscent;
    private int mCurrentFolder;
    private int mCurrentItem;
    private Object mSavedSelection;
    private Folder mSavedFolder;
    private int mSavedFolderNum;
    private int mSavedItemNum;
    private int mSavedVisibleItemsAbove;
    private boolean mHasScrollbar;
    private danger.ui.Scrollbar mScrollbar;
    private int mFirstVisible;
    private ToolTipHandler mToolTipHandler;
    private int mMaxToolTipLines;
    // a flag saying whether we're showing a full item title, or part of
    // one; if we're showing part, then we need to show a tooltip
    private boolean mNeedsItemToolTip;
    private static final int COLUMN_GAP = 2;
    private static final int BORDER_SIZE = 2;
    int mNumDisplayLines;
    private boolean mMoreAbove;
    private boolean mMoreBelow;
    private int mLastKeyTime;
}
