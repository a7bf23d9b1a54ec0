package danger.ui;

import java.util.Vector;

/**
 * Lays out rows of a label column plus one or two view columns; the label column is as wide as its
 * widest visible label, and the view columns share the rest of the grid's width.
 */
public class LabeledGrid extends Container {

    public LabeledGrid() {
        mRows = new Vector();
        mHorizontalGap = sDefaultHorizontalGap;
        mVerticalGap = sDefaultVerticalGap;
    }

    // utility to determine gaps to encourage conformance
    static void init() {
        // Dimension type 1 gets 2-pixel gaps and every other type gets 3; grids built before this
        // runs start with gaps of 0.
        if (Screen.getDimensionType() == 1) {
            sDefaultVerticalGap = sDefaultHorizontalGap = 2;
        }
        else {
            sDefaultVerticalGap = sDefaultHorizontalGap = 3;
        }
    }
    
    //--------------------------------------------------------------------------
    //                          Public API
    //--------------------------------------------------------------------------
        
    public void addRow(View label, View view1) {
        // A null second view gives a two-column row; the right column only exists once some row
        // has a second view.
        addRow(label, view1, null);
    }
        
    public void addRow(View label, View view1, int flags) {
        addRow(label, view1, null, flags);
    }
    
    public void addRow(View label, View view1, View view2) {
        addRow(label, view1, view2, 0);
    }
    
    /**
     * Add a row to the Grid
     *
     * @param label     View in the Label column (col 0) 
     * @param view1     View in the first view column (col 1)
     * @param view2     View in the second view column, or null (col 2)
     * @param flags     Flags to define how the row is to be laid out
     * @see LabeledGridRow
     */
    public void addRow(View label, View view1, View view2, int flags) {
        // Rows added without an id get id 0, so showRow(0, ...) reaches the first such row only.
        addRow(0, label, view1, view2, flags);
    }

    public void addRow(int id, View label, View view1, View view2, int flags) {
        // The views are added as children before the row is recorded, so they belong to the grid
        // when updateLayout positions them.
        addChild(label);
        addChild(view1);
        if (view2 != null) {
            addChild(view2);
        }
        addedRow(id, label, view1, view2, flags);
    }

    public void addedRow(int id, View label, View view1, View view2, int flags){
        // A StaticText label is sized to its text first, because the label column width is taken
        // from the labels' current widths.
        if (label instanceof StaticText) {
            ((StaticText)label).calcSizeToFit();
        }
        LabeledGridRow row = new LabeledGridRow(id, label, view1, view2, flags);
        mRows.addElement(row);
        if (view2 != null) {
            // Never reset, even when that row is later hidden, so the two-column split stays in
            // place once turned on.
            mHasSecondViewCol = true;
        }
        updateLayout();
    }
    
    /**
     * Retrieve a View from the grid
     *
     * @param rowNum    Which row to retrieve View from
     * @param col       Which column to retrieve View from, use the LABEL_COL |
     *                  VIEW_COL_LEFT | VIEW_COL_RIGHT constants for column values
     * @see #LABEL_COL
     * @see #VIEW_COL_LEFT
     * @see #VIEW_COL_RIGHT
     */
    public View getView(int rowNum, int col) {
        // Row numbers count every added row, hidden ones included; an index outside the list
        // throws from the Vector.
        LabeledGridRow row = (LabeledGridRow)mRows.elementAt(rowNum);
        return row.getView(col);
    }
    
    /**
     * Only the first row with a matching id is changed. Layout is redone only when the visibility
     * actually flips.
     */
    public void showRow(int id, boolean visible) {
        LabeledGridRow row;
        for (int i = 0, size = mRows.size(); i < size; i++)
        {
            row = (LabeledGridRow)mRows.elementAt(i);
            if (row.mID == id) {
                if (row.setVisible(visible)) {
                    updateLayout();
                }
                return;
            }
        }
        // uh oh. Don't think we ever found the row?
        throw new UIException("No row with id " + id);
    }
    
    /**
     * Set horizontal gap between items.  Change must be followed by
     * {@link #updateLayout}.
     *
     * @param h the gap size in pixels
     */
    public void setHorizontalGap(int h) {
        mHorizontalGap = h;
    }
    
    /**
     * Set vertical gap between items.  Change must be followed by
     * {@link #updateLayout}.
     *
     * @param v the gap size in pixels
     */
    public void setVerticalGap(int v) {
        mVerticalGap = v;
    }
    
    /**
     * Explicitly update the layout. This method is called whenever the
     * LabeledGrid is resized, or when a row is added or shown/hidden.
     * It should also be called when there is a change made to the internal
     * layout of one of the subViews in the grid.
     *
     * @see #addRow
     * @see #getView
     * @see #getHeight
     * @see #getWidth
     */
    public void updateLayout() {
        // Cleared around setHeight below so that the setSize override it calls cannot recurse back
        // into this method.
        if (!mOKToUpdateLayout) {
            return;
        }
        int labelColWidth, col1Width, col2Width;
        int top = 0;
        boolean horizontalFocus = false;
        int labelColRight, col1Left, col2Left;

        // Widths are measured from visible rows only, so hiding the row with the widest label can
        // narrow the label column.
        labelColWidth = getMaxColWidth(0);
        labelColRight = labelColWidth;
        col1Left = labelColRight + mHorizontalGap;
        col2Width = 0; // default in case no second view
        if (mHasSecondViewCol) {
            // a fixed-width column keeps its widest view's width and the other
            // column takes the remainder; otherwise the space is split in half
            int availableWidth = getWidth() - col1Left - mHorizontalGap;
            // Column 1 is checked first, so if both columns are fixed, column 2 just gets the
            // remainder.
            if (mCol1WidthType == FIXED_WIDTH) {
                col1Width = getMaxColWidth(1);
                col2Width = availableWidth - col1Width;
            } else if (mCol2WidthType == FIXED_WIDTH) {
                col2Width = getMaxColWidth(2);
                col1Width = availableWidth - col2Width;
            } else {
                col1Width = availableWidth / 2;
                col2Width = availableWidth - col1Width;
            }
            if (col2Width < 0) {
                col2Width = 0;
            }
        } else {
            col1Width = getWidth() - col1Left;
        }
        // A narrow grid would make the computed widths negative; they are clamped to 0 and never
        // passed to setWidth below zero.
        if (col1Width < 0) {
            col1Width = 0;
        }
        // set positions for the three columns
        LabeledGridRow row;
        // Column 2 starts after column 1's computed width even when column 1 is fixed and its
        // views are narrower.
        col2Left = col1Left + col1Width + mHorizontalGap;
        for (int i = 0, size = mRows.size(); i < size; i++) {
            row = (LabeledGridRow)mRows.elementAt(i);
            if (!row.mVisible) {
                continue;
            }
            // speed to access
            View labelView = row.mLabel;
            View col1View = row.mView1;
            View col2View = row.mView2;
            int flags = row.mFlags;
            // first pass sets horizontal left of view & resizes if necessary
            if (!horizontalFocus) {
                // The grid takes focus when any visible row has a focusable view; the check stops
                // after the first match.
                if (labelView.getAcceptFocus() ||
                    (col1View != null && col1View.getAcceptFocus()) ||
                    (col2View != null && col2View.getAcceptFocus()))
                {
                    horizontalFocus = true;
                }
            }
            if (col1View != null) {
                col1View.setLeft(col1Left);
                // Fixed-width columns and rows flagged not to resize keep their own widths and
                // only get moved.
                if (mCol1WidthType != FIXED_WIDTH &&
                        (flags & FLAG_DONT_RESIZE_LEFT_VIEW) == 0) {
                    col1View.setWidth(col1Width);
                    // A StaticTextBox reflows to the new width, so its height must be chosen
                    // before row heights are measured below.
                    if (col1View instanceof StaticTextBox)
                        ((StaticTextBox)col1View).chooseHeight();
                }
            }
            if (col2View != null) {
                col2View.setLeft(col2Left);
                if (mCol2WidthType != FIXED_WIDTH &&
                        (flags & FLAG_DONT_RESIZE_RIGHT_VIEW) == 0) {
                    col2View.setWidth(col2Width);
                    if (col2View instanceof StaticTextBox)
                        ((StaticTextBox)col2View).chooseHeight();
                }
                // Centers the right view on the left view's current position; the vertical
                // placement further down then overrides this top.
                Layout.alignVertical(col2View, col1View);
            }
            
            // second pass to set vertical positions & get row heights
            labelView.setRight(labelColRight);
            // Heights are read after the resizing above so rewrapped text is counted in the row
            // height.
            int labelHeight = labelView.getHeight();
            int view1Height, view2Height;
            view1Height = col1View != null ? col1View.getHeight() : 0;
            view2Height = col2View != null ? col2View.getHeight() : 0;
            // A row is as tall as its tallest view; empty view slots count as height 0.
            int rowHeight = labelHeight;
            if (view1Height > rowHeight) rowHeight = view1Height;
            if (view2Height > rowHeight) rowHeight = view2Height;
            // Alignment flags are checked in this order, so only the first flag set among top,
            // single-line edit text and bottom applies.
            if ((flags & FLAG_ALIGN_TOP) != 0) {
                labelView.setTop(top);
                if (col1View != null) col1View.setTop(top);
                if (col2View != null) col2View.setTop(top);
            } else if ((flags & FLAG_ALIGN_EDIT_TEXT_SINGLE_LINE) != 0) {
                // Hack to force edit text fields with fontMetrics.leading to line up
                int maxLeading = 0;
                if (col1View instanceof EditText) {
                    // Centers the label against a single line of the edit text instead of the
                    // whole field, so multi-line fields keep the label on their first line.
                    maxLeading = ((EditText) col1View).getHeightForLines(1);
                } else if (col2View instanceof EditText) {
                    maxLeading = ((EditText) col2View).getHeightForLines(1);
                } else {
                    maxLeading = labelHeight;
                }
                labelView.setTop(top + (maxLeading - labelHeight) / 2);
                if (col1View != null) col1View.setTop(top);
                if (col2View != null) col2View.setTop(top);
            } else if ((flags & FLAG_ALIGN_BOTTOM) != 0) {
                labelView.setBottom(top + rowHeight);
                if (col1View != null) col1View.setBottom(top + rowHeight);
                if (col2View != null) col2View.setBottom(top + rowHeight);
            } else {
                // Default centering. Example: row height 20 and label 14 puts the label 3 pixels
                // below the row top; odd differences round down.
                labelView.setTop(top + (rowHeight - labelHeight) / 2);
                if (col1View != null)
                    col1View.setTop(top + (rowHeight - view1Height) / 2);
                if (col2View != null)
                    col2View.setTop(top + (rowHeight - view2Height) / 2);
            }
            // A gap is added after the last row as well, so the grid height includes one trailing
            // vertical gap.
            top += rowHeight + mVerticalGap;
        }
        mOKToUpdateLayout = false;
        setHeight(top);
        mOKToUpdateLayout = true;
        // Focus depends only on visible rows, so hiding the only focusable row makes the grid
        // refuse focus.
        setAcceptFocus(horizontalFocus);
    }
    
    /**
     * Set the width type of a view column. Must be called before any row is
     * added.
     *
     * @param col 1 is the first view column, any other value the second view column
     * @param widthType VARIABLE_WIDTH or FIXED_WIDTH; a fixed width column
     *                  is not resized
     */
    public void setColWidthType(int col, int widthType) 
    {
        // Rows already laid out would keep sizes based on the old width type, so the type must be
        // fixed first.
        if( mRows.size() > 0 )
            throw new UIException( "setColWidthType cannot be called after addRow" );

        // Any column number other than 1 selects the right view column, including 0.
        if( col == 1 )
            mCol1WidthType = widthType;
        else
            mCol2WidthType = widthType;

	updateLayout();
    }
    
    /**
     * Resize the grid's width to fit the widest view of each column, plus
     * the gaps between the columns.
     */
    public void resizeWidthToFit() {
	int col1Width = getMaxColWidth(VIEW_COL_LEFT);
	int col2Width = getMaxColWidth(VIEW_COL_RIGHT);
        
        // A gap is added only for a column that has some width; an empty right column adds neither
        // width nor gap.
        if (col1Width > 0) col1Width += mHorizontalGap;
        if (col2Width > 0) col2Width += mHorizontalGap;

	int newWidth = getMaxColWidth(LABEL_COL) + col1Width + col2Width;
	// Example: label 50, left 100, right 0, gap 3 gives 50 + 103 + 0 = 153.
	setWidth(newWidth, false);
    }

    //--------------------------------------------------------------------------
    //                          Overrides
    //--------------------------------------------------------------------------
    
    public void setSize(int width, int height)
    {
        // Read before resizing so a height change from updateLayout can be reported to the parent.
        int oldHeight = getHeight();
        super.setSize(width, height);
        updateLayout();
        
        // If the height changed, inform the parent so it can reflow also
        int newHeight = getHeight();
        // An old height of 0 means the grid has never been laid out, so there is no earlier
        // position for the parent to reflow from.
        if (newHeight != oldHeight && oldHeight != 0) {
            Container parent = getParentContainer();
            if (parent != null) {
                parent.reflowChildren(this, newHeight - oldHeight);
            }
        }
    }
    
    public void onSystemFontChangedInternal(int type) {
        // first give superclass a chance to work
        super.onSystemFontChangedInternal(type);
        // Only a grid whose width was never set explicitly shrinks or grows to its contents after
        // a font change.
        if (!mExplicitWidth) {
	    resizeWidthToFit();
        }
        // Runs even when the width did not change, since new fonts change label and view heights.
        updateLayout();
    }
    
    //--------------------------------------------------------------------------
    //                          Private API
    //--------------------------------------------------------------------------
    
    private int getMaxColWidth(int whichCol)
    {
        View view;
        int max = 0;
        LabeledGridRow row;
	for (int i = 0, size = mRows.size(); i < size; i++)
        {
            row = (LabeledGridRow)mRows.elementAt(i);
            if (!row.mVisible) {
                continue;
            }
            // select the view fromt the proper column
            if (whichCol == 0) {
                view = row.mLabel;
            } else if (whichCol == 1) {
                view = row.mView1;
            } else {
                view = row.mView2;
            }
            if (view == null) {
                continue;
            }
            int w = view.getWidth();
            // figure out if that's more than current value
            if (w > max) {
                max = w;
            }
        }
        return max;
    }
    
    //--------------------------------------------------------------------------
    //                          Member vars
    //--------------------------------------------------------------------------
    
    private Vector mRows;
    
    private int mHorizontalGap;
    private int mVerticalGap;
    
    private int mCol1WidthType = VARIABLE_WIDTH;
    private int mCol2WidthType = VARIABLE_WIDTH;
    /**
     * Cleared only while updateLayout sets the height, to block re-entry through setSize.
     */
    private boolean mOKToUpdateLayout = true;
    
    /**
     * Set by init() for the screen type; 0 until init() runs.
     */
    private static int sDefaultHorizontalGap;
    private static int sDefaultVerticalGap;
    
    private boolean mHasSecondViewCol;
    
    // widthType constants
    public static final int VARIABLE_WIDTH = 0;
    public static final int FIXED_WIDTH = 1;

    // label columns
    public static final int LABEL_COL = 0;
    public static final int VIEW_COL_LEFT = 1;
    public static final int VIEW_COL_RIGHT = 2;

    // flag constants
    public static final int FLAG_DONT_RESIZE_LEFT_VIEW = 1;
    public static final int FLAG_DONT_RESIZE_RIGHT_VIEW = 2;
    public static final int FLAG_ALIGN_TOP = 4;
    public static final int FLAG_ALIGN_BOTTOM = 8;
    public static final int FLAG_ALIGN_EDIT_TEXT_SINGLE_LINE = 16;
}
