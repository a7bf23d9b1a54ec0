/*
 * Stores a table of rows in one byte array, where each row holds columns of a single kind: 4-byte
 * ints, 2-byte shorts, or length-prefixed byte strings. The array begins with a 2-byte offset per
 * row, followed by row bodies that each start with a 2-byte column count. Reads, searches and
 * drawing hand that array to DataRecordReader, while the put and clear methods rebuild it here
 * through resizeRow. resizeRow drops a row's old body, shifts the later rows down and appends a
 * fresh body at the end, so callers keep the old array to copy the contents back. Rows with no
 * body all point at one shared zero-count row placed right after the offset table. The column kind
 * of a row is not stored, so callers must use one accessor family per row, as dump does with its
 * type string.
 */
package danger.app;

import danger.text.DangerCollator;
import danger.ui.Pen;
import danger.util.ByteArray;
import danger.util.StringUtils;

public class DataRecord {
    /**
     * Bytes [0, mRows*2) hold one offset per row, read at row*2, and each offset points at that
     * row's 2-byte column count.
     */
    public byte[] mData;
    /**
     * Sets the size of the offset table; it is not derived from mData, so it must match the
     * array's layout.
     */
    public int mRows;
    
    /** Initializes this DataRecord as a new, empty data-record. */
    public DataRecord(int rowCount) {
        init(rowCount);
    }
    
    /** Initializes this DataRecord as a new, empty data-record. */
    public void init(int rowCount) {
        mRows = rowCount;
        // Example: rowCount 3 gives prefixLength 6 and an 8-byte array whose three offsets all
        // equal 6, where bytes 6..7 stay zero and read as a column count of 0.
        int prefixLength = rowCount*2;
        mData = new byte[2+prefixLength]; // The +2 holds the column count of the shared empty row.
        int offset = 0;
        while (offset < prefixLength) {
            ByteArray.writeShort(mData, offset, prefixLength);
            offset += 2;
        }
    }
    
    /** Initializes this DataRecord as an existing data-record. */
    public DataRecord(byte[] data, int rowCount) {
        // The given array is used as is, so in-place writes such as putInt on an existing column
        // change the caller's array until a resize replaces mData.
        mData = data;
        mRows = rowCount;
    }
    
    /** Returns how many rows this DataRecord has. */
    public int countRows() {
        return mRows;
    }
    
    /** Returns how many columns this DataRecord has in the given row. */
    public int countColumns(int row) {
        return DataRecordReader.countColumns(mData, row);
    }
    
    /** Clears the given row, setting the number of columns in it to 0. */
    public void clearRowInt(int row) {
        // For an int row the body length is count*4, not counting the count short, which resizeRow
        // adds back itself; passing 0 as the new length deletes the body and points the row at the
        // shared empty row.
        int rowOffset = ByteArray.readShort(mData, row*2);
        int columnCount = ByteArray.readShort(mData, rowOffset);
        // A zero count means the row has no body of its own, so there is nothing to remove.
        if (columnCount > 0) {
            resizeRow(row, columnCount*4, 0);
        }
    }
    
    /** Clears the given row, setting the number of columns in it to 0. */
    public void clearRowShort(int row) {
        int rowOffset = ByteArray.readShort(mData, row*2);
        int columnCount = ByteArray.readShort(mData, rowOffset);
        if (columnCount > 0) {
            resizeRow(row, columnCount*2, 0);
        }
    }
    
    /** Clears the given row, setting the number of columns in it to 0. */
    public void clearRowString(int row) {
        int rowOffset = ByteArray.readShort(mData, row*2);
        int columnCount = ByteArray.readShort(mData, rowOffset);
        if (columnCount > 0) {
            // Strings have no fixed width, so the body length is found by walking each length
            // prefix; for strings of 3 and 5 bytes, loc advances by 5 and then by 7, giving 12.
            int loc = rowOffset+2;
            for (int column = 0; column < columnCount; ++column) {
                int stringLength = ByteArray.readShort(mData, loc);
                loc += 2 + stringLength;
            }
            resizeRow(row, loc-(rowOffset+2), 0);
        }
    }
    
    /** Gets a signed 4 byte value from a row in the datarecord */
    public int getInt(int row, int col) {
        return DataRecordReader.getInt(mData, row, col);
    }
    
    /** Gets a 2 byte value from a row in the datarecord. */
    public int getShort(int row, int col) {
        return DataRecordReader.getShort(mData, row, col);
    }
    
    /** Returns the string stored at the given row and column. */
    public String getString(int row, int col) {
        return DataRecordReader.getString(mData, row, col);
    }
    
    /** Returns the string stored at the given row and column as an interned string. */
    public String getInternString(int row, int col) {
        return DataRecordReader.getInternString(mData, row, col);
    }
    
    /** Returns the bytes stored at the given row and column. */
    public byte[] getByteArray(int row, int col) {
        return DataRecordReader.getByteArray(mData, row, col);
    }
    
    /**
     * The mode sits in the low byte, selected by FIND_MASK_MODE, and the ignore-case bit is ORed
     * on top; the two ranges do not overlap.
     */
    public final static int FIND_MODE_EXACT = 0;
    public final static int FIND_MODE_CONTAINS = 1;
    public final static int FIND_MODE_STARTS_WITH = 2;
    public final static int FIND_MODE_ALL_RECORDS = 3;
    public final static int FIND_MASK_MODE = 0x00FF;
    public final static int FIND_FLAG_IGNORE_CASE = 0x8000;

    /**
     * The mode word goes to DataRecordReader unchanged, with any flags it carries.
     */
    public boolean findString(DataFinder finder, byte[] str, int row, int col, int mode) {
        return DataRecordReader.findString(mData, finder, str, row, col, mode);
    }

    public boolean findString(DangerCollator collator, DataFinder finder, byte[] str, int row, int col, int strength) {
        return DataRecordReader.findString(mData, collator, finder, str, row, col, strength);
    }

    public boolean findStringContains(DataFinder finder, byte[] str, int row, int col) {
        return findString(finder, str, row, col, FIND_MODE_CONTAINS);
    }

    public boolean findStringContainsIgnoreCase(DataFinder finder, byte[] str, int row, int col) {
        return findString(finder, str, row, col, FIND_FLAG_IGNORE_CASE|FIND_MODE_CONTAINS);
    }

    public boolean findStringStartsWith(DataFinder finder, byte[] str, int row, int col) {
        return findString(finder, str, row, col, FIND_MODE_STARTS_WITH);
    }

    public boolean findStringStartsWithIgnoreCase(DataFinder finder, byte[] str, int row, int col) {
        return findString(finder, str, row, col, FIND_FLAG_IGNORE_CASE|FIND_MODE_STARTS_WITH);
    }
    
    public boolean findStringExactMatch(DataFinder finder, byte[] str, int row, int col) {
        return findString(finder, str, row, col, FIND_MODE_EXACT);
    }

    public boolean findStringExactMatchIgnoreCase(DataFinder finder, byte[] str, int row, int col) {
        return findString(finder, str, row, col, FIND_FLAG_IGNORE_CASE|FIND_MODE_EXACT);
    }
    
    public void drawString(int row, int col, Pen p, int hAlign, int vAlign) {
        DataRecordReader.drawString(mData, row, col, p, hAlign, vAlign);
    }

    public void putInt(int row, int col, int value) {
        int rowOffset = ByteArray.readShort(mData, row*2);
        int columnCount = ByteArray.readShort(mData, rowOffset);
        
        // An existing column is overwritten in place, and the array keeps its size.
        if (col < columnCount) {
            ByteArray.writeInt(mData, rowOffset+2+(col*4), value);
            return;
        }
        
        // resizeRow discards the row's old body, so the surviving columns are copied back from
        // this reference at the old rowOffset.
        byte[] oldData = mData;
        // Example: writing col 4 in a row of 2 ints resizes the body from 8 to 20 bytes; columns 2
        // and 3 stay zero from the new array.
        int newRowOffset = resizeRow(row, columnCount*4, (col+1)*4);
        // resizeRow leaves the count bytes unset, so the caller writes the new count.
        ByteArray.writeShort(mData, newRowOffset, col+1);
        // When the row was empty, columnCount is 0 and nothing is copied.
        System.arraycopy(oldData, rowOffset+2, mData, newRowOffset+2, columnCount*4);
        ByteArray.writeInt(mData, newRowOffset+2+(col*4), value);
    }

    public void putShort(int row, int col, int value) {
        int rowOffset = ByteArray.readShort(mData, row*2);
        int columnCount = ByteArray.readShort(mData, rowOffset);
        
        if (col < columnCount) {
            ByteArray.writeShort(mData, rowOffset+2+(col*2), value);
            return;
        }
        
        byte[] oldData = mData;
        // Same regrow-and-copy sequence as putInt, with 2-byte columns.
        int newRowOffset = resizeRow(row, columnCount*2, (col+1)*2);
        ByteArray.writeShort(mData, newRowOffset, col+1);
        System.arraycopy(oldData, rowOffset+2, mData, newRowOffset+2, columnCount*2);
        ByteArray.writeShort(mData, newRowOffset+2+(col*2), value);
    }

    public void putString(int row, int col, String value) {    
        if (value == null) {
            // null is stored as a zero-length string, so reading it back cannot tell null from "".
            putByteArray(row, col, new byte[0]);
        } else {
            // getBytes() encodes with the platform default charset.
            putByteArray(row, col, value.getBytes());
        }
    }

    public void putByteArray(int row, int col, byte[] value) {
        // Find the length of the column being replaced and the end of the row.
        int rowStart = ByteArray.readShort(mData, row*2);
        int columnCount = ByteArray.readShort(mData, rowStart);
        rowStart += 2;
        // Stays 0 when col is past the last column, since nothing is replaced then.
        int colLengthBeingReplaced = 0;
        
        int colLocStart = rowStart;
        // Each column is a 2-byte length followed by that many bytes, so colLocStart ends at the
        // first byte after the row body.
        for (int i = 0; i < columnCount; ++i) {
            int columnLength = ByteArray.readShort(mData, colLocStart);
            if (col == i) {
                colLengthBeingReplaced = columnLength;
            }
            colLocStart += 2;
            colLocStart += columnLength;
        }
        int oldRowContentsSize = colLocStart - rowStart;
        // This size still leaves out the prefixes of columns not yet present; those are added in
        // the resize call below.
        int newRowContentsSize = oldRowContentsSize - colLengthBeingReplaced + value.length;
        
        // Appended columns each need a 2 byte length prefix.
        byte[] oldData = mData;
        // Example: a row of "ab" and "c" has a 7-byte body (4+3); writing "xyz" at col 3 gives
        // 7-0+3 = 10, plus (3+1-2)*2 = 4 for two new prefixes, so 14 bytes: 4+3, a 2-byte blank
        // col 2, and 5 for col 3.
        int newRowStart = resizeRow(row, oldRowContentsSize, newRowContentsSize + ((col < columnCount) ? 0 : ((col + 1 - columnCount) * 2)));
        // The count grows only when col is past the end; replacing an inner column keeps it.
        ByteArray.writeShort(mData, newRowStart, Math.max(columnCount, col + 1));
        int oldColumnLoc = rowStart;
        int newColumnLoc = newRowStart + 2;
        // Rebuilds the body column by column from oldData, because resizeRow has already dropped
        // the old body from mData.
        for (int i = 0; i < columnCount; ++i) {
            int columnLength = ByteArray.readShort(oldData, oldColumnLoc);
            if (col == i) {
                ByteArray.writeShort(mData, newColumnLoc, value.length);
                System.arraycopy(value, 0, mData, newColumnLoc + 2, value.length);
                newColumnLoc += value.length + 2;
            } else {
                // Copy old value.
                System.arraycopy(oldData, oldColumnLoc, mData, newColumnLoc, columnLength + 2);
                newColumnLoc += columnLength + 2;
            }
            oldColumnLoc += columnLength + 2;
        }
        // Columns between the old end and col are written as zero-length strings.
        for (int i = columnCount; i < col; ++i) {
            // Do the blank columns here.
            ByteArray.writeShort(mData, newColumnLoc, 0);
            newColumnLoc += 2;
        }
        // This case is reached only when col was not among the existing columns, so the loop above
        // never wrote the value.
        if (columnCount <= col) { // It's the last column and we didn't do it yet.
            ByteArray.writeShort(mData, newColumnLoc, value.length);
            System.arraycopy(value, 0, mData, newColumnLoc + 2, value.length);
        }
    }

    /** 
    Pass 0 for "oldLength" to make the new row.
    Pass 0 for "newLength" to delete the row.
    Returns the offset of the start of the row, or -1 if no row remains.
    */
    private int resizeRow(int row, int oldLength, int newLength) {
        // Lengths here exclude the 2-byte column count. An old length of 0 means the row owns no
        // body, as when it points at the shared empty row, so the new body is appended and nothing
        // else moves.
        if (oldLength == 0) { // New row. 
            if (newLength == 0) {
                return -1; // No effect.
            }
            // Offset of row insertion.
            int insertionPoint = mData.length - oldLength;
            byte[] newData = new byte[mData.length + 2 + newLength];
            System.arraycopy(mData, 0, newData, 0, insertionPoint);
            // The column count bytes of the appended body are left zero for the caller to set.
            ByteArray.writeShort(newData, row*2, insertionPoint);
            mData = newData;
            return insertionPoint;
        } else if (newLength == 0) { // Delete row.
            // Length of the data without the deleted row.
            int insertionPoint = mData.length - (oldLength+2);
            int deletionPoint = ByteArray.readShort(mData, row*2);
            byte[] newData = new byte[insertionPoint];
            System.arraycopy(mData, 0, newData, 0, deletionPoint);
            // Moves everything after the removed body down to close the gap.
            System.arraycopy(mData, deletionPoint+(oldLength+2), newData, deletionPoint, insertionPoint-deletionPoint);
            // Now fixup prefix for rows following.
            int rowCount = mRows*2;
            // Only offsets past the removed body shift; the shared empty row lies before every
            // appended body and is never moved.
            for (int i = 0; i < rowCount; i += 2) {
                int rowOffset = ByteArray.readShort(newData, i);
                if (rowOffset > deletionPoint) {
                    ByteArray.writeShort(newData, i, rowOffset - (oldLength+2));
                }
            }
            // The shared empty row always sits at mRows*2, right after the offset table.
            ByteArray.writeShort(newData, row*2, mRows*2);
            mData = newData;
            return -1;
        } else { // Resize row, keep however much existing data there is.
            // From here on oldLength also covers the count short.
            oldLength = oldLength + 2;
            int insertionPoint = mData.length - (oldLength);
            int deletePoint = ByteArray.readShort(mData, row*2);
            byte[] newData = new byte[insertionPoint+newLength+2]; // The +2 is for the column count.
            System.arraycopy(mData, 0, newData, 0, deletePoint);
            // The row's old body is dropped rather than moved; its contents survive only in the
            // caller's copy of the old array.
            System.arraycopy(mData, deletePoint+oldLength, newData, deletePoint, insertionPoint-deletePoint);
            // Now fixup prefix for rows following and the current row.
            int rowCount = mRows*2;
            for (int i = 0; i < rowCount; i += 2) {
                int rowOffset = ByteArray.readShort(newData, i);
                if (rowOffset > deletePoint) {
                    ByteArray.writeShort(newData, i, rowOffset - (oldLength));
                }
            }
            // The row is re-placed at the end even when it shrinks, so any offset read before the
            // call is stale; callers use the returned offset.
            ByteArray.writeShort(newData, row*2, insertionPoint);
            mData = newData;            
            return insertionPoint;
        }
    }

    public void dump(String recordTypes) {
        int recordTypesCount = recordTypes.length();
        // Rows are counted from recordTypes, not mRows: 's' prints shorts, 'i' ints, '*' strings,
        // and output goes to standard error.
        for (int row = 0; row < recordTypesCount; ++row) {
            char rowChar = recordTypes.charAt(row);
            int colCount = countColumns(row);
            
            System.err.println("Row #" + row + ", Type='" + rowChar + "', Count=" + colCount);
            switch (rowChar) {
            case 's':
                for (int col = 0; col < colCount; ++col) {
                    System.err.println(" - " + getShort(row, col));
                }
                break;

            case 'i':
                for (int col = 0; col < colCount; ++col) {
                    System.err.println(" - " + getInt(row, col));
                }
                break;

            case '*':
                for (int col = 0; col < colCount; ++col) {
                    System.err.println(" - \"" + getString(row, col) + "\"");
                }
                break;

            default:
                System.err.println(" - DataRecord.Dump - '" + rowChar + "': unrecognized template value");            
            }
        }
    }

    /**
     * The returned offset points at the string's first byte, which is why callers read its length
     * two bytes earlier.
     */
    public int getStringOffset(int row, int col) {
        return DataRecordReader.getStringOffset(mData, row, col);
    }

    public int stringCompareIgnoreCase(int row1, int col1, DataRecord o, int row2, int col2) {
        int offset1 = this.getStringOffset(row1, col1);
        int length1 = 0;
        // A non-positive offset is compared as an empty string.
        if (offset1 > 0) {
            length1 = ByteArray.readShort(this.mData, offset1-2);
        }

        int offset2 = o.getStringOffset(row2, col2);
        int length2 = 0;
        if (offset2 > 0) {
            length2 = ByteArray.readShort(o.mData, offset2-2);
        }

        return StringUtils.compareToIgnoreCase(this.mData, offset1, length1, o.mData, offset2, length2);
    }

    public int collate(DangerCollator collator, int row1, int col1, DataRecord o, int row2, int col2) {
        int offset1 = this.getStringOffset(row1, col1);
        int length1 = 0;
        if (offset1 > 0) {
            length1 = ByteArray.readShort(this.mData, offset1-2);
        }

        int offset2 = o.getStringOffset(row2, col2);
        int length2 = 0;
        if (offset2 > 0) {
            length2 = ByteArray.readShort(o.mData, offset2-2);
        }

        return collator.compare(this.mData, offset1, length1, o.mData, offset2, length2);
    }

    /**
     * The skip counts are byte counts, and they are subtracted from both offset and length without
     * clamping.
     */
    public int stringCompareIgnoreCase(int row1, int col1, int skipChars1, DataRecord o, int row2, int col2, int skipChars2) {
        int offset1 = this.getStringOffset(row1, col1);
        int length1 = 0;
        if (offset1 > 0) {
            length1 = ByteArray.readShort(this.mData, offset1-2);
        }

        int offset2 = o.getStringOffset(row2, col2);
        int length2 = 0;
        if (offset2 > 0) {
            length2 = ByteArray.readShort(o.mData, offset2-2);
        }

        int offset1b = offset1+skipChars1;
        int length1b = length1 - skipChars1;
        int offset2b = offset2+skipChars2;
        int length2b = length2 - skipChars2;

        return StringUtils.compareToIgnoreCase(this.mData, offset1b, length1b, o.mData, offset2b, length2b);
    }

    public int collate(DangerCollator collator, int row1, int col1, int skipChars1, DataRecord o, int row2, int col2, int skipChars2) {
        int offset1 = this.getStringOffset(row1, col1);
        int length1 = 0;
        if (offset1 > 0) {
            length1 = ByteArray.readShort(this.mData, offset1-2);
        }

        int offset2 = o.getStringOffset(row2, col2);
        int length2 = 0;
        if (offset2 > 0) {
            length2 = ByteArray.readShort(o.mData, offset2-2);
        }

        int offset1b = offset1+skipChars1;
        int length1b = length1 - skipChars1;
        int offset2b = offset2+skipChars2;
        int length2b = length2 - skipChars2;

        return collator.compare(this.mData, offset1b, length1b, o.mData, offset2b, length2b);
    }

    /**
     * Each string has its first matching ignoreList prefix removed before the case-insensitive
     * compare, and with fuzzyContains any spaces after that prefix are removed too.
     */
    public int stringCompareIgnoreCase(int row1, int col1, DataRecord o, int row2, int col2, byte[][] ignoreList, boolean fuzzyContains) {
        int offset1 = this.getStringOffset(row1, col1);
        int length1 = 0;
        if (offset1 > 0) {
            length1 = ByteArray.readShort(this.mData, offset1-2);
        }
        int prefixMatch = prefixMatch(mData, offset1, length1, ignoreList, fuzzyContains);
        offset1 += prefixMatch;
        length1 -= prefixMatch;

        int offset2 = o.getStringOffset(row2, col2);
        int length2 = 0;
        if (offset2 > 0) {
            length2 = ByteArray.readShort(o.mData, offset2-2);
        }
        prefixMatch = prefixMatch(o.mData, offset2, length2, ignoreList, fuzzyContains);
        offset2 += prefixMatch;
        length2 -= prefixMatch;

        return StringUtils.compareToIgnoreCase(this.mData, offset1, length1, o.mData, offset2, length2);
    }

    /**
     * Entries are tried in list order and the first case-insensitive match wins. Example: with
     * {"the"}, the string "The  Band" and allowSpaces true, the result is 3+2 = 5, so comparison
     * starts at "Band"; no match returns 0.
     */
    private final int prefixMatch(byte[] data, int offset, int length, byte[][] ignoreList, boolean allowSpaces) {
        int len2 = ignoreList.length;
        for (int i = 0; i < len2; ++i) {
            if (length >= ignoreList[i].length) {
                if (0 == StringUtils.compareToIgnoreCase(data, offset, ignoreList[i].length, ignoreList[i], 0, ignoreList[i].length)) {
                    int result = ignoreList[i].length;
                    if (allowSpaces) {
                        int j = result;
                        // Only the ASCII space byte 0x20 is skipped, and the scan stops at the end
                        // of the string.
                        while (j < length && 0x20 == (int)data[offset+j]) {
                            result += 1;
                            j += 1;
                        }
                    }
                    return result;
                }
            }
        }
        return 0;
    }

    public int stringCompareIgnoreCase(int row1, int col1, String str) {
        return DataRecordReader.stringCompareIgnoreCase(mData, row1, col1, str);
    }

    public int collate(DangerCollator collator, int row1, int col1, String str) {
        return DataRecordReader.collate(collator, mData, row1, col1, str);
    }

    public boolean startsWith(DangerCollator collator, int row1, int col1, String str) {
        int offset1 = this.getStringOffset(row1, col1);
        int length = 0;
        if (offset1 > 0) {
            length = ByteArray.readShort(this.mData, offset1-2);
        }
        // Matching uses the collator's own strength mask.
        return collator.startsWith(this.mData, offset1, length, str, collator.getStrengthMask());
    }

    public int getStringLength(int row1, int col1) {
        return DataRecordReader.getStringLength(mData, row1, col1);
    }
}
