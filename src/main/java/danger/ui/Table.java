package danger.ui;

import java.util.Vector;

/**
 *  This class represents a Table widget.
 *
 */

public class Table extends Control {
    /**
     * Row and column counts track the current structure only after autoSize has run; before that
     * they hold constructor values or zero.
     */
    private int mNumRows;
    private int mNumCols;
    private int mBorderWidth;
    private int mBorderColor;
    private int mSpacingColor;
    private int mCellSpacing;
    private int mCellPadding;

    private int[] mColWidths;
    private int[] mRowHeights;

    private boolean mSizeChanged;
    private boolean mUseFixedFormat;

    //  rowlist is a Vector of rows
    //  each row is a Vector of TableCells
    private Vector mRowList = new Vector();

    public Table() {
        mSizeChanged = true;
        mBorderColor = mStyle.getFrameColor(false);
        mSpacingColor = mStyle.getFrameColor(false);
    }

    /**
     * Fixed-format tables need this constructor, because setNthColumnWidth and setNthRowHeight
     * index arrays sized here.
     */
    public Table(int cols,int rows) {
        this();
        mNumCols = cols;
        mNumRows = rows;
        mColWidths = new int[mNumCols];
        mRowHeights = new int[mNumRows];
    }

    /**
     *  You can set this to true to indicate the table
     *  is using the same row heights or column widths.
     *  This will make the size calculations for the
     *  table more efficient.  The widths and heights
     *  will also remain constant unless
     *  setNthColumnWidth or setNthRowHeight are called
     *  to explicitly change them.
     */
    public void setUseFixedColRowSize(boolean yesNo) {
        mUseFixedFormat = yesNo;
    }

    public boolean getUseFixedColRowSize() {
        return mUseFixedFormat;
    }

    /**
     *  You MUST call this method to inform the table that
     *  its structure has changed (see autoSize())
     */
    public void sizeChanged() {
        mSizeChanged = true;
    }

    public int getColumns() {
        return mNumCols;
    }

    public int getRows() {
        return mNumRows;
    }

    /**
     *  Set the border width for the table.
     */
    public void setBorderWidth(int borderWidth) {
        mBorderWidth = borderWidth;
        sizeChanged();
    }

    /**
     *  Get the border width for the table.
     */
    public int getBorderWidth() {
        return mBorderWidth;
    }

    /**
     *  Set the space between cells.
     */
    public void setCellSpacing(int spacing) {
        // The flag is set before the value changes; either order works since nothing resizes until
        // autoSize.
        sizeChanged();
        mCellSpacing = spacing;
    }

    /**
     *  Get the space between cells.
     */
    public int getCellSpacing() {
        return mCellSpacing;
    }

    /**
     *  Set the space between a cell border and its contents.
     */
    public void setCellPadding(int cellPadding) {
        // Padding does not mark the size as changed and is not read by autoSize or paint.
        mCellPadding = cellPadding;
    }

    /**
     *  Get the space between a cell border and its contents.
     */
    public int getCellPadding() {
        return mCellPadding;
    }

    /**
     *  Set the color of the table border and cell borders.
     */
    public void setBorderColor(int color) {
        mBorderColor = color;
    }

    /**
     *  Get the color of the table border and cell borders.
     */
    public int getBorderColor() {
        return mBorderColor;
    }

    /**
     *  Set the color of the space between cells.  This normally
     *  uses the default frame color, but can be overriden by
     *  this method.
     */
    public void setSpacingColor(int color) {
        mSpacingColor = color;
    }

    /**
     *  Get the color of the space between cells.
     */
    public int getSpacingColor() {
        return mSpacingColor;
    }

    /**
     *  Get the cell at the given column and row or null if
     *  there's no such cell.<P>
     * 
     *  The given column and row numbers are based on the
     *  *current* table structure, as described by autoSize().
     */
    public TableCell getTableCell(int row,int col) {

        // Negative indexes are not rejected and will make elementAt throw.
        if (row >= mNumRows || col >= mNumCols)
            return null;

        Vector cellVector = (Vector)mRowList.elementAt(row);
        int count = cellVector.size();
        int currentCol = 0;
        TableCell cell = null;

        // Walks the row adding spans; a column covered by a wider cell that starts earlier gives
        // null, e.g. spans 2,1 with col 1 gives null.
        for (int i = 0; i < count; i++) {
            cell = (TableCell)cellVector.elementAt(i);

            if (currentCol == col)
                return cell;
            else if (currentCol + cell.getColSpan() > col)
                break;
            else
                currentCol += cell.getColSpan();
            cell = null;
        }
        return cell;
    }


    /**
     *  Set the size of a column for a fixed size table.
     *  This will <i>not</i> work if you have rowspans or colspans.<P>
     *  sizeChanged() should be called after this call.
     */
    public void setNthColumnWidth(int column,int width) {
        // Out-of-range columns are ignored, but in a table built with the no-argument constructor
        // the array is null until autoSize sizes it.
        if (column >= mNumCols)
            return;
        if (mColWidths[column] != width) {
            mColWidths[column] = width;
            sizeChanged();
        }
    }

    /**
     * Set the size of a row for a fixed size table.
     * This will <i>not</i> work if you have rowspans or colspans.<P>
     * sizeChanged() should be called after this call.
     */
    public void setNthRowHeight(int row,int height) {
        if (row >= mNumRows)
            return;
        if(mRowHeights[row] != height) {
            mRowHeights[row] = height;
            sizeChanged();
        }
    }

    /**
     *  This method adds a row to the end of the Table.  The Vector
     *  should have TableCell elements, in the number of columns
     *  for the table or less if some cells have a colSpan.<P>
     *  sizeChanged() should be called after this call.
     */
    public boolean addRow(Vector  row) {

        if (row == null)
            return false;

        mRowList.addElement(row);
        sizeChanged();
        return true;
    }

    /**
     *  This must be called after the table structure has changed.
     *  It will calculate row and column sizes and row and column count.
     */
    public void autoSize() {
        int i, row, col;
        int myWidth, myHeight;

        // Returns early when nothing changed, so callers may call this on every layout.
        if (!mSizeChanged)  //  if table is unchanged, then return
            return;

        // Fixed format skips all measuring and keeps the widths and heights set by hand.
        if (!mUseFixedFormat) {

            // determine how many cells are in this row
            // to determine if we need to change the column count

            int cellCount = 0;
            // Column count comes from the first row alone; an empty table counts as a row of no
            // cells.
            Vector cellVector = mRowList.isEmpty() ? new Vector() : (Vector)mRowList.elementAt(0);
            int rowSize = cellVector.size();

            TableCell cell;
            for (i = 0; i < rowSize; i++)  {
                cell = (TableCell)cellVector.elementAt(i);
                cellCount+= cell.getColSpan();
            }

            if (cellCount != mNumCols) {
                mNumCols = cellCount;
                mColWidths = new int[mNumCols];
            }

            //  now take each column width from the cells of the first row

            int colIndex = 0, colWidth, colSpan, thisColumnWidth;
            for (i = 0; i < rowSize; i++) {
                cell = (TableCell)cellVector.elementAt(i);
                colSpan = cell.getColSpan();
                colWidth = cell.getWidth();

                // Spacing inside the span is removed and the rest split evenly, e.g. width 100,
                // span 3, spacing 5 gives 30 each.
                if (colSpan > 1)  {
                    colWidth -= (mCellSpacing * (colSpan - 1));
                    colWidth /= colSpan;
                }
                for (col = 0; col < colSpan; col++) {
                    // The last column takes the remainder of the full width, without subtracting
                    // spacing, e.g. 100 - 2*30 = 40.
                    if (col > 0 && col == colSpan - 1)
                        // assume the last column is different width
                        //so make up the difference
                        thisColumnWidth = cell.getWidth() - (colWidth * (colSpan - 1));
                    else
                        thisColumnWidth = colWidth; // this will over-write larger widths
                    // Later rows never change column widths; the first row alone decides them.
                    mColWidths[colIndex++] = thisColumnWidth;
                }
            }

            // if num of rows changed, update the array
            if (mRowList.size() != mNumRows) {
                mNumRows = mRowList.size();
                mRowHeights = new int[mNumRows];
            }

            for (row = 0; row < mNumRows; row++) {
                cellVector =  (Vector)mRowList.elementAt(row);
                cell = (TableCell)cellVector.elementAt(0);
                // Each row height is the height of its first cell.
                mRowHeights[row] = cell.getHeight();
            }
        }

        // do table height/width
        myWidth = 2*mBorderWidth + mCellSpacing * (mNumCols - 1);
        myHeight = 2*mBorderWidth + mCellSpacing * (mNumRows - 1);

        for (col = 0; col < mNumCols; col++) {
            myWidth += mColWidths[col];
        }

        for (row = 0; row < mNumRows; row++) {
            myHeight += mRowHeights[row];
        }

        setSize(myWidth,myHeight);
        mSizeChanged = false;
    }

    /**
     *  Draw into pen.
     */
    public void paint(Pen pen) {
        TableCell      cell;
        Vector          thisRow;
        Rect rc = RectCache.uninitialized();
        int colSize, cellCount = 0;
        int heightOffset,widthOffset, thisColumnWidth;

        super.paint(pen);

        int myWidth = getWidth();
        int myHeight = getHeight();

        pen.setColor (getBackgroundColor());
        pen.fillRect (0, 0, myWidth, myHeight);

        pen.setColor(mBorderColor);

        // draw top table border
        pen.fillRect(0,0,myWidth,mBorderWidth);

        // draw right table border
        pen.fillRect(myWidth - mBorderWidth,0,myWidth,myHeight);

        // draw bottom table border
        pen.fillRect(0,myHeight - mBorderWidth,myWidth,myHeight);

        // draw left table border
        pen.fillRect(0,0,mBorderWidth,myHeight);

        // draw each cell, including partial cells in first and last column

        heightOffset = mBorderWidth;

        for (int row = 0; row < mNumRows; row++) {
            thisRow = (Vector)mRowList.elementAt(row);
            cellCount = 0;
            widthOffset = mBorderWidth;
            // Paint uses the first cell's height for the whole row, as autoSize does.
            cell  = (TableCell)thisRow.elementAt(0);
            int cellHeight = cell.getHeight();

            colSize = thisRow.size();
            for (int col = 0; col < colSize; col++) {
                cell = (TableCell)thisRow.elementAt(col);
                thisColumnWidth = cell.getWidth();
                // draw the cell
                rc.left = widthOffset;
                rc.top = heightOffset;
                rc.right = rc.left + thisColumnWidth;
                rc.bottom = rc.top + cellHeight;

                // call cell to draw itself
                cell.paint(pen,rc);

                // draw right table cell spacing
                if (col < colSize - 1) {
                    pen.setColor(mSpacingColor);
                    // Gaps between cells use the cell spacing that autoSize counts in.
                    pen.fillRect(rc.right,rc.top,rc.right + mCellSpacing,rc.bottom);
                }
                widthOffset += thisColumnWidth + mCellSpacing;
                cellCount += cell.getColSpan();
            }

            // draw bottom table cell spacing
            if (row < mNumRows - 1)  {
                pen.setColor(mSpacingColor);
                pen.fillRect(mBorderWidth,cellHeight + heightOffset,
                                        myWidth - mBorderWidth, cellHeight + heightOffset + mCellSpacing);
            }
            heightOffset += cellHeight + mCellSpacing;
        }
        RectCache.release(rc);
    }
}
