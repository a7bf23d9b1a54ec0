package danger.util;

/**
 * Table of int rows with a fixed column count, stored with a movable row gap so inserts and
 * deletes near the last edit are cheap, plus a per-column value gap so adding a delta to a row
 * range is O(1) amortised.
 */
public class PackedIntVector
{
    public PackedIntVector()
    {
        this(4, 1);
    }
    
    public PackedIntVector(int capacity)
    {
        this(4, capacity);
    }
    
    public PackedIntVector(int capacity, int columns)
    {
        // Minimum capacity of 4 rows; columns of exactly 0 pass the check and later divide by
        // zero.
        if (capacity < 4)
        {
            capacity = 4;
        }
        if (columns < 0)
        {
            columns = 1;
        }
        mNumColumns = columns;
        // Make sure the data array length has size divisible by
        // the number of columns.
        int length = ArrayUtils.idealIntArrayLength(capacity*mNumColumns) 
            / mNumColumns * mNumColumns;
        mData = new int[length];
        mIndexGapPosition = 0;
        // The array starts as one big index gap: zero live rows.
        mIndexGapSize = length/mNumColumns;
        mValueGapPosition = new int[columns];
        mValueGapSize = new int[columns];
    }
    
    
    public int valueAt(int index, int column)
    {
        if ((index | column) < 0 || column >= mNumColumns)
        {
            throw new ArrayIndexOutOfBoundsException();
        }
        // Logical indices at or past the gap map to physical rows after it.
        if (index>=mIndexGapPosition)
        {
            index += mIndexGapSize;
        }
        int value = mData[index*mNumColumns + column];
        // Physical rows at or past the column's value gap hold values offset by its size, which is
        // subtracted on read.
        if (index>=mValueGapPosition[column])
        {
            value -= mValueGapSize[column];
        }
        return value;
    }
    
    
    public int[] valueAt(int index)
    {
        return valueAt(index, null);
    }
    
    
    public int[] valueAt(int index, int[] values)
    {
        if (index<0)
        {
            throw new ArrayIndexOutOfBoundsException();
        }
        if (values==null)
        {
            values = new int[mNumColumns];
        }
        int column = mNumColumns-1;
        while (column>=0)
        {
            values[column] = valueAt(index, column);
            column--;
        }
        return values;
    }
    
    
    public final void ensureCapacity(int minimumExtra)
    {
        if (minimumExtra <= 0)
        {
            return;
        }
        // If we've already got enough space, return now.
        if (mIndexGapSize >= minimumExtra) return;
        
        // Find out how big the allocation can be.
        int origRows = mData.length/mNumColumns;
        int newRows = ArrayUtils.idealIntArrayLength(
            (origRows+minimumExtra)*mNumColumns)/mNumColumns;
        int newLength = newRows*mNumColumns;
        int rowsAdded = newRows-origRows;
        
        // Copy the current contents of the vector into the larger
        // array, widening the index gap by the added rows and
        // shifting value gap positions that lie past it.
        int[] newData = new int[newLength];
        System.arraycopy(mData, 0, newData, 0, mIndexGapPosition*mNumColumns);
        System.arraycopy(mData, mIndexGapPosition*mNumColumns,
            newData, (mIndexGapPosition+rowsAdded)*mNumColumns,
            (origRows-mIndexGapPosition)*mNumColumns);
        for (int i=0; i<mNumColumns; i++)
        {
            // Value gap positions are physical rows; those after the index gap shift by the rows
            // added.
            if (mValueGapPosition[i] >= mIndexGapPosition)
            {
                mValueGapPosition[i] += rowsAdded;
            }
        }
        mIndexGapSize += rowsAdded;
        
        // Update our internal state to reflect the increased size.
        mData = newData;
    }
    
    
    public final int newRow()
    {
        int result = numRows();
        newRowAt(result);
        return result;
    }
    
    
    public final int newRow(int[] firstValue)
    {
        int result = numRows();
        newRowAt(result, firstValue);
        return result;
    }
    
    
    public final void newRowAt(int index)
    {
        newRowAt(index, null);
    }
    
    
    public final void newRowAt(int index, int[] firstValue)
    {
        if (index<0)
        {
            throw new ArrayIndexOutOfBoundsException();
        }
        // The gap must sit at index before taking a row from it, so the new row lands in place.
        moveIndexGapTo(index);
        // The index gap now starts at 'index'; take one row from it.
        ensureCapacity(1);
        mIndexGapPosition++;
        mIndexGapSize--;
        
        // Fill the new row with the given values, or zeros if none
        // were given.
        setValue(index, firstValue);
    }
    
    
    public final void removeRowAt(int index)
    {
        // Moving the gap just past the row lets decrementing its position absorb that row; no
        // bounds check is made.
        moveIndexGapTo(index+1);
        mIndexGapPosition--;
        mIndexGapSize++;
    }
    
    
    public final void setValue(int index, int column, int value)
    {
        if ((index | column) < 0 || column >= mNumColumns)
        {
            throw new ArrayIndexOutOfBoundsException();
        }
        if (index>=mIndexGapPosition)
        {
            index += mIndexGapSize;
        }
        // Stored values past the column's value gap carry its offset, so writes add it.
        if (index>=mValueGapPosition[column])
        {
            value += mValueGapSize[column];
        }
        mData[index*mNumColumns + column] = value;
    }
    
    
    public final void setValue(int index, int[] values)
    {
        boolean zeroFill = (values==null);
        // Cache fields in locals.
        int[] valueGapPosition = mValueGapPosition;
        int[] valueGapSize = mValueGapSize;
        int[] data = mData;
        int numColumns = mNumColumns;
        if (index<0) throw new ArrayIndexOutOfBoundsException();
        if (index>=mIndexGapPosition)
        {
            index += mIndexGapSize;
        }
        for (int i=numColumns-1; i>=0; i--)
        {
            int value = zeroFill ? 0 : values[i];
            if (index>=valueGapPosition[i])
            {
                value += valueGapSize[i];
            }
            data[index*numColumns + i] = value;
        }
    }
    
    
    public final void applyColumnDelta(int column, int delta)
    {
        applyColumnDelta(column, 0, delta);
    }
    
    
    public final void applyColumnDelta(int column, int start, int delta)
    {
        if (column<0 || column>=mNumColumns)
        {
            throw new ArrayIndexOutOfBoundsException();
        }
        // Start is converted to a physical row because value gaps are kept in physical
        // coordinates.
        if (start>=mIndexGapPosition)
        {
            start += mIndexGapSize;
        }
        moveValueGapTo(column, start);
        // Subtracting delta from the gap size raises every read past the gap by delta.
        mValueGapSize[column] -= delta;
    }
    
    
    public final void applyColumnDelta(int column, int start,
        int length, int delta)
    {
        applyColumnDelta(column, start, delta);
        // Undoes the delta at start + length, so only rows in [start, start + length) change.
        applyColumnDelta(column, start + length, -delta);
    }
    
    
    public final void removeAllRows()
    {
        int length = ArrayUtils.idealIntArrayLength(4*mNumColumns)
            / mNumColumns * mNumColumns;
        mData = new int[length];
        mIndexGapPosition = 0;
        mIndexGapSize = length/mNumColumns;
        mValueGapPosition = new int[mNumColumns];
        mValueGapSize = new int[mNumColumns];
    }
    
    
    public final int numColumns()
    {
        return mNumColumns;
    }
    
    
    public final int numRows()
    {
        // Example: 8 physical rows with a 5-row gap gives 3 live rows.
        return mData.length/mNumColumns - mIndexGapSize;
    }
    
    
    // Move the index gap such that its position is index.
    private void moveIndexGapTo(int index)
    {
        if (index < mIndexGapPosition)
        {
            for (int i=0; i<mNumColumns; i++)
            {
                int valueGapPos = mValueGapPosition[i];
                int valueGapSize = mValueGapSize[i];
                int j = mIndexGapPosition-1;
                // This loop moves the rows before the index gap to
                // its far end, re-applying the value gap offset for
                // rows that cross the value gap position.
                while (j>=index)
                {
                    // Strip the offset for the old position and apply it for the new one, so
                    // logical values survive the move.
                    int value = mData[j*mNumColumns + i];
                    if (j>=valueGapPos)
                    {
                        value -= valueGapSize;
                    }
                    int dest = j+mIndexGapSize;
                    if (dest>=valueGapPos)
                    {
                        value += valueGapSize;
                    }
                    mData[dest*mNumColumns + i] = value;
                    j--;
                }
            }
            mIndexGapPosition = index;
        }
        else if (index > mIndexGapPosition)
        {
            for (int i=0; i<mNumColumns; i++)
            {
                int end = index+mIndexGapSize;
                int valueGapPos = mValueGapPosition[i];
                int valueGapSize = mValueGapSize[i];
                int j = mIndexGapPosition+mIndexGapSize;
                // This loop moves the rows after the index gap to
                // its near end, re-applying the value gap offset for
                // rows that cross the value gap position.
                while (j<end)
                {
                    int value = mData[j*mNumColumns + i];
                    if (j>=valueGapPos)
                    {
                        value -= valueGapSize;
                    }
                    int dest = j-mIndexGapSize;
                    if (dest>=valueGapPos)
                    {
                        value += valueGapSize;
                    }
                    mData[dest*mNumColumns + i] = value;
                    j++;
                }
            }
            mIndexGapPosition = index;
        }
    
    }
    
    
    // Move the value gap for column 'column' such that its
    // position is 'index' in the data array.
    private void moveValueGapTo(int column, int index)
    {
        int valueGapPos = mValueGapPosition[column];
        int valueGapSize = mValueGapSize[column];
        // If we're moving the gap to the left, have to move some of the
        // items too.
        if (index < valueGapPos)
        {
            // Rows between the new and old positions move to the gapped side and take on the
            // offset.
            int i = index;
            // Rows now at or past the gap get the gap offset added.
            while (i<valueGapPos)
            {
                int j = i*mNumColumns + column;
                mData[j] += valueGapSize;
                i++;
            }
        }
        // If we're moving the gap to the right, have to move some of
        // the items too.
        else if (index > valueGapPos)
        {
            int i = valueGapPos;
            // Rows now before the gap get the gap offset removed.
            while (i<index)
            {
                int j = i*mNumColumns + column;
                mData[j] -= valueGapSize;
                i++;
            }
        }
        mValueGapPosition[column] = index;
    }
    
    
    
    private int mNumColumns;
    
    private int[] mData;
    private int[] mZeroData;
    private int mIndexGapPosition;
    private int mIndexGapSize;
    private int[] mValueGapPosition;
    private int[] mValueGapSize;
}
