package danger.ui;

/**
 * Holder for a single row of data in a LabeledGrid
 */
class LabeledGridRow {
    
    // The constructor expects user params
    LabeledGridRow (int id, View label, View view1, View view2, int flags) {
        mID = id;
        mLabel = label;
        mView1 = view1;
        mView2 = view2;
        mFlags = flags;
        // Rows start visible, matching views that were just added.
        mVisible = true;
    }
    
    /**
     * Returns false when nothing changed so the grid can skip relayout; otherwise the state and
     * all present views change together.
     */
    boolean setVisible(boolean visible) {
        if (visible == mVisible) {
            return false;
        }
        mVisible = visible;
        if (mLabel != null) {
            mLabel.setVisible(visible);
        }
        if (mView1 != null) {
            mView1.setVisible(visible);
        }
        if (mView2 != null) {
            mView2.setVisible(visible);
        }
        return true;
    }

    View getView(int col) {
        // Any column other than the label and left view columns returns the right view, which may
        // be null.
        if ( col == LabeledGrid.LABEL_COL ) {
            return mLabel;
        }
        else if( col == LabeledGrid.VIEW_COL_LEFT ) {
            return mView1;
        }
        else {
            return mView2;
        }
    }
    
    //--------------------------------------------------------------------------
    //                          Member vars
    //--------------------------------------------------------------------------
    
    // user ctor params

    int mID;
    
    View mLabel;
    View mView1, mView2;  // mView2 is null if only using one view/col
    int mFlags;     // see flag constants

    boolean mVisible;
}
