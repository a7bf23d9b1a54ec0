/*
 * Exercises PackedIntVector, a two-dimensional int table, through JUnit 3 test methods that each
 * run against a fresh four-column table. setUp appends four copies of the row 10, 20, 30, 40, and
 * tearDown empties the table and drops it, so no test sees another's edits. The tests pin down
 * indexing rules: reads and writes accept rows 0 to numRows-1 and columns 0 to numColumns-1, and
 * anything outside raises ArrayIndexOutOfBoundsException. They also cover how null, longer or
 * shorter row arrays are handled, how inserts and removals shift rows, and how column deltas cover
 * every row, a tail of rows or a counted run.
 */
package tests.danger.util.PackedIntVector;

import danger.util.PackedIntVector;

import java.util.Arrays;

import junit.framework.TestCase;

import tests.testmonkey.annotation.Bug;

/**
 * JUnit 3 uses reflection to find each public void method whose name starts with test, and runs it
 * between setUp and tearDown; the methods share only the piv and row fields, which setUp rebuilds
 * each time.
 */
public class TEST extends TestCase {

  protected static final boolean VERBOSE = true;
  
  /**
   * Table under test; setUp replaces it before every method, so each one starts from exactly four
   * rows of 10, 20, 30, 40 and may change it freely.
   */
  PackedIntVector piv;
  
  /**
   * Template row used both to fill the table in setUp and as the expected contents in later
   * checks, such as Arrays.equals against valueAt results.
   */
  int[] row;

  /**
   * Prefixes each message with DEBUG: and writes it to standard output.
   */
  protected static void log(String s) {
    System.out.println("DEBUG: " + s);
  }
  
  @Override
  protected void setUp() throws Exception {
    // The constructor yields a table with no rows: the four newRow calls below are what make
    // numRows read 4, and a new piv2 in test_removeRowAt cannot remove row 0.
    piv = new PackedIntVector(4, 4);
    row = new int[] { 10, 20, 30, 40 };
    // The same array is passed four times, yet later checks expect each row to hold its own
    // values: in one method, row 0 of column 2 becomes 32 while row 1 stays 30.
    piv.newRow(row);
    piv.newRow(row);
    piv.newRow(row);
    piv.newRow(row);
  }

  @Override
  protected void tearDown() throws Exception {
    // Rows are cleared and both fields nulled after each method; setUp allocates a new table
    // anyway, so no method can observe edits from a previous one.
    piv.removeAllRows();
    piv = null;
    row = null;
  }
  
  public void test_verifySetUp() {
    
    // valueAt takes the row first and the column second; this full check confirms the fixture
    // every other method assumes, with all sixteen cells holding their column's base value.
    assertEquals("Unexpected number of columns", 4, piv.numColumns());
    assertEquals("Unexpected number of rows", 4, piv.numRows());
    
    assertEquals("Unexpected value", 10, piv.valueAt(0, 0));
    assertEquals("Unexpected value", 20, piv.valueAt(0, 1));
    assertEquals("Unexpected value", 30, piv.valueAt(0, 2));
    assertEquals("Unexpected value", 40, piv.valueAt(0, 3));
    assertEquals("Unexpected value", 10, piv.valueAt(1, 0));
    assertEquals("Unexpected value", 20, piv.valueAt(1, 1));
    assertEquals("Unexpected value", 30, piv.valueAt(1, 2));
    assertEquals("Unexpected value", 40, piv.valueAt(1, 3));
    assertEquals("Unexpected value", 10, piv.valueAt(2, 0));
    assertEquals("Unexpected value", 20, piv.valueAt(2, 1));
    assertEquals("Unexpected value", 30, piv.valueAt(2, 2));
    assertEquals("Unexpected value", 40, piv.valueAt(2, 3));
    assertEquals("Unexpected value", 10, piv.valueAt(3, 0));
    assertEquals("Unexpected value", 20, piv.valueAt(3, 1));
    assertEquals("Unexpected value", 30, piv.valueAt(3, 2));
    assertEquals("Unexpected value", 40, piv.valueAt(3, 3));
    
  }

  /**
   * applyColumnDelta(column, delta) is expected to add delta to that column in every row, leaving
   * the other columns and the table's shape unchanged.
   */
  public void test_applyColumnDelta_ColumnValue() {
    
    // Zero delta on the first column changes nothing
    piv.applyColumnDelta(0, 0);
    
    assertEquals("Unexpected value", 10, piv.valueAt(0, 0));
    assertEquals("Unexpected value", 10, piv.valueAt(1, 0));
    assertEquals("Unexpected value", 10, piv.valueAt(2, 0));
    assertEquals("Unexpected value", 10, piv.valueAt(3, 0));
    
    // Value should be added to every value in this column, including current
    // value at this position
    piv.applyColumnDelta(0, 1);
    
    // The zero delta above left 10, so 10 + 1 gives 11 in each of the four rows.
    assertEquals("Unexpected value", 11, piv.valueAt(0, 0));
    assertEquals("Unexpected value", 11, piv.valueAt(1, 0));
    assertEquals("Unexpected value", 11, piv.valueAt(2, 0));
    assertEquals("Unexpected value", 11, piv.valueAt(3, 0));
    
    // Make sure that other columns were not affected
    assertEquals("Unexpected value", 20, piv.valueAt(0, 1));
    assertEquals("Unexpected value", 40, piv.valueAt(0, 3));
    
    // Add to the last column
    piv.applyColumnDelta(piv.numColumns()-1, 2);
    
    // The column is numColumns()-1, which is 3, and 40 + 2 = 42 in every row.
    assertEquals("Unexpected value", 42, piv.valueAt(0, 3));
    assertEquals("Unexpected value", 42, piv.valueAt(1, 3));
    assertEquals("Unexpected value", 42, piv.valueAt(2, 3));
    assertEquals("Unexpected value", 42, piv.valueAt(3, 3));
    
    // Make sure that adjacent columns were not affected
    assertEquals("Unexpected value", 30, piv.valueAt(3, 2));
    assertEquals("Unexpected value", 30, piv.valueAt(0, 2));
    
    // Subtract from a column
    piv.applyColumnDelta(2, -1);
    
    // 30 - 1 = 29 in every row, so a negative delta subtracts.
    assertEquals("Unexpected value", 29, piv.valueAt(0, 2));
    assertEquals("Unexpected value", 29, piv.valueAt(1, 2));
    assertEquals("Unexpected value", 29, piv.valueAt(2, 2));
    assertEquals("Unexpected value", 29, piv.valueAt(3, 2));
    
    // Do an overflow
    assertEquals("Unexpected value", 42, piv.valueAt(0, 3));
    // Adding Integer.MAX_VALUE to 42 exceeds the int range; the expected result is plain Java int
    // wraparound, not clamping or an exception.
    piv.applyColumnDelta(3, Integer.MAX_VALUE);
    // The expected value is itself computed in int arithmetic: 42 + 2147483647 wraps to
    // -2147483607, so the table must store the same wrapped sum.
    assertEquals("Unexpected value", 42 + Integer.MAX_VALUE, piv.valueAt(0, 3));
    assertEquals("Unexpected value", 42 + Integer.MAX_VALUE, piv.valueAt(1, 3));
    assertEquals("Unexpected value", 42 + Integer.MAX_VALUE, piv.valueAt(2, 3));
    assertEquals("Unexpected value", 42 + Integer.MAX_VALUE, piv.valueAt(3, 3));
    
    // Make sure nothing was changed
    assertEquals("Unexpected number of columns", 4, piv.numColumns());
    assertEquals("Unexpected number of rows", 4, piv.numRows());
    
    // Try to apply value to a non-existent column (-1)
    try {
      // fail throws AssertionFailedError, which this catch does not match, so the method fails
      // only when the call returns normally; the empty catch is the passing path.
      piv.applyColumnDelta(-1, 1);
      fail("Exception expected");
    } catch (ArrayIndexOutOfBoundsException e) {}
    
    // Try to apply value to a non-existent column (4)
    try {
      // 4 equals numColumns, one past the last valid column.
      piv.applyColumnDelta(4, 1);
      fail("Exception expected");
    } catch (ArrayIndexOutOfBoundsException e) {}
   
  }

  /**
   * applyColumnDelta(column, startRow, delta) is expected to change the column from startRow
   * through the last row, so starting at row 0 covers all four rows; startRow must lie within 0 to
   * numRows-1.
   */
  @Bug(bugNumber=57817, dateFiled="7/19/07")
  public void test_applyColumnDelta_ColumnRowValue() {
    
    assertEquals("Unexpected value", 30, piv.valueAt(0, 2));
    
    // Apply 2 to column 2 starting at row 0
    piv.applyColumnDelta(2, 0, 2);
    
    // 30 + 2 = 32 at row 0 itself, so the start row is included in the change.
    assertEquals("Unexpected value", 32, piv.valueAt(0, 2));
    
    // The following rows are affected as well
    assertEquals("Unexpected value", 32, piv.valueAt(1, 2));
    assertEquals("Unexpected value", 32, piv.valueAt(2, 2));
    assertEquals("Unexpected value", 32, piv.valueAt(3, 2));
    assertEquals("Unexpected value", 32, piv.valueAt(3, 2));
    
    // Now, negative delta
    piv.applyColumnDelta(2, 0, -2);
    
    // Check the last row
    assertEquals("Unexpected value", 30, piv.valueAt(3, 2));
    
    // Adjacent columns should not be affected
    assertEquals("Unexpected value", 40, piv.valueAt(2, 3));
    
    // Try row below 0
    try {
      // A negative start row is expected to throw, even though the column index 1 is valid.
      piv.applyColumnDelta(1,-1, 1);
      fail("Exception expected");
    } catch (ArrayIndexOutOfBoundsException e) {}
    
    // Try row above numRows-1
    try {
      // 4 equals numRows here, so a start just past the last row throws instead of being treated
      // as an empty range.
      piv.applyColumnDelta(1, 4, 1);
      fail("Exception expected");
    } catch (ArrayIndexOutOfBoundsException e) {}
    
  }

  /**
   * applyColumnDelta(column, startRow, numValues, delta) changes a counted run of rows in one
   * column. A positive count covers startRow through startRow+numValues-1. A negative count covers
   * the |numValues| rows just above startRow, leaving startRow itself unchanged, and a count of
   * zero changes nothing.
   */
  @Bug(bugNumber=57819, dateFiled="7/19/07")
  public void test_applyColumnDelta_ColumnRowNumValues() {
    
    assertEquals("Unexpected value", 30, piv.valueAt(0, 2));
    
    // Apply 2 to row 0 only, column 2
    piv.applyColumnDelta(2, 0, 1, 2);
    
    // A count of 1 from row 0 touches only row 0: 30 + 2 = 32 there, while row 1 keeps 30.
    assertEquals("Unexpected value", 32, piv.valueAt(0, 2));
    assertEquals("Unexpected value", 30, piv.valueAt(1, 2));
    
    // Make sure that columns before this one were not affected
    assertEquals("Unexpected value", 20, piv.valueAt(1, 1));

    // Zero values to change, nothing is affected
    piv.applyColumnDelta(1, 1, 0, 2); 
    
    // The count of 0 at row 1 of column 1 left 20 untouched.
    assertEquals("Unexpected value", 20, piv.valueAt(1, 1));
    assertEquals("Unexpected value", 10, piv.valueAt(1, 0));
    
    // Start 1 with count 3 covers rows 1, 2 and 3, which drop from 10 to 9, while row 0 stays 10;
    // 1 + 3 = 4 equals numRows, the furthest end this range reaches.
    piv.applyColumnDelta(0, 1, 3, -1); 
    
    assertEquals("Unexpected value", 10, piv.valueAt(0, 0));
    assertEquals("Unexpected value", 9, piv.valueAt(1, 0));
    assertEquals("Unexpected value", 9, piv.valueAt(2, 0));
    assertEquals("Unexpected value", 9, piv.valueAt(3, 0));
    
    // Make sure that other columns were not affected
    assertEquals("Unexpected value", 40, piv.valueAt(0, 3));
    assertEquals("Unexpected value", 40, piv.valueAt(1, 3));
    assertEquals("Unexpected value", 40, piv.valueAt(2, 3));
    assertEquals("Unexpected value", 40, piv.valueAt(3, 3));
    
    // A count of -1 from row 2 reaches back one row: row 1 drops to 39, while row 2 itself keeps
    // 40.
    piv.applyColumnDelta(3, 2, -1, -1); 
    
    assertEquals("Unexpected value", 40, piv.valueAt(2, 3));
    assertEquals("Unexpected value", 39, piv.valueAt(1, 3));
    
    // Make sure that the columns were not affected
    assertEquals("Unexpected value", 20, piv.valueAt(2, 1));
    
    // Test a negative number of values again
    piv.applyColumnDelta(1, 2, -2, 1); 
    
    // A count of -2 from row 2 covers rows 1 and 0, which go from 20 to 21; rows 2 and 3 keep 20.
    assertEquals("Unexpected value", 20, piv.valueAt(2, 1));
    assertEquals("Unexpected value", 21, piv.valueAt(1, 1));
    assertEquals("Unexpected value", 21, piv.valueAt(0, 1));
    assertEquals("Unexpected value", 20, piv.valueAt(3, 1));
    
  }

  /**
   * With four rows, every run must fit inside rows 0 to 3 and start at a valid row, or the call
   * throws.
   */
  public void test_applyColumnDelta_ColumnRowNumValues_Exceptions() {

    try {
      // Start 1 with count 5 would need rows 1 through 5, past the last row, 3.
      piv.applyColumnDelta(1, 1, 5, 1);
      fail("Exception expected");
    } catch (ArrayIndexOutOfBoundsException e) {}
    
    try {
      // Five rows above row 1 would reach row -4.
      piv.applyColumnDelta(1, 1, -5, 1);
      fail("Exception expected");
    } catch (ArrayIndexOutOfBoundsException e) {}
    
    try {
      // A negative start row is rejected even with a one-row count.
      piv.applyColumnDelta(1, -1, 1, 1);
      fail("Exception expected");
    } catch (ArrayIndexOutOfBoundsException e) {}
    
    try {
      // Start 4 equals numRows, so it is out of range even though the count is positive.
      piv.applyColumnDelta(1, 4, 1, 1);
      fail("Exception expected");
    } catch (ArrayIndexOutOfBoundsException e) {}
    
  }
  
  /**
   * ensureCapacity is expected to leave the visible shape unchanged: after requests of 0, -1 and
   * 12, numRows and numColumns both still read 4, and none of the requests throws, not even the
   * negative one.
   */
  public void test_ensureCapacity() {
    
    // needed capacity of 0 rows. Original capacity - 4
    piv.ensureCapacity(0);
    
    assertEquals("Unexpected number of columns", 4, piv.numColumns());
    assertEquals("Unexpected number of rows", 4, piv.numRows());
    
    // needed capacity of -1 rows. Original capacity - 4
    piv.ensureCapacity(-1);
    
    assertEquals("Unexpected number of columns", 4, piv.numColumns());
    assertEquals("Unexpected number of rows", 4, piv.numRows());
    
    // needed capacity of 12 rows. Original capacity - 4
    piv.ensureCapacity(12);
    
    assertEquals("Unexpected number of columns", 4, piv.numColumns());
    assertEquals("Unexpected number of rows", 4, piv.numRows());
    
  }

  /**
   * newRow() appends a zero-filled row and returns its index, which equals the row count before
   * the call: 4 the first time, then 5.
   */
  public void test_newRow() {
    
    int result = piv.newRow();
    
    assertEquals("Unexpected value returned", 4, result);
    assertEquals("Unexpected number of columns", 4, piv.numColumns());
    assertEquals("Unexpected number of rows", 5, piv.numRows());
    
    // All values should be 0 at this point
    assertEquals("Unexpected value", 0, piv.valueAt(4, 0));
    assertEquals("Unexpected value", 0, piv.valueAt(4, 1));
    assertEquals("Unexpected value", 0, piv.valueAt(4, 2));
    assertEquals("Unexpected value", 0, piv.valueAt(4, 3));
    
    // Repeat the same call then
    result = piv.newRow();

    assertEquals("Unexpected value returned", 5, result);
    assertEquals("Unexpected number of rows", 6, piv.numRows());
    
    // All values should be 0 at this point
    assertEquals("Unexpected value", 0, piv.valueAt(5, 0));
    assertEquals("Unexpected value", 0, piv.valueAt(5, 1));
    assertEquals("Unexpected value", 0, piv.valueAt(5, 2));
    assertEquals("Unexpected value", 0, piv.valueAt(5, 3));
    
  }

  public void test_newRow_Array() {
    
    // newRow(int[]) returns the new index just as newRow() does, and fills the row from the
    // array's leading values.
    int result = piv.newRow(this.row);
    
    assertEquals("Unexpected value returned", 4, result);
    assertEquals("Unexpected number of columns", 4, piv.numColumns());
    assertEquals("Unexpected number of rows", 5, piv.numRows());
    
    assertEquals("Unexpected value", 10, piv.valueAt(4, 0));
    assertEquals("Unexpected value", 20, piv.valueAt(4, 1));
    assertEquals("Unexpected value", 30, piv.valueAt(4, 2));
    assertEquals("Unexpected value", 40, piv.valueAt(4, 3));
    
    // Array longer than the number of columns; extra values are ignored
    int[] newValues = new int[] { 100, 200, 300, 400, 500, 600 };
    
    // Only the first four values, 100 to 400, land in the row; 500 and 600 are dropped and the
    // column count stays 4.
    result = piv.newRow(newValues);
    
    assertEquals("Unexpected value returned", 5, result);
    assertEquals("Unexpected number of columns", 4, piv.numColumns());
    assertEquals("Unexpected number of rows", 6, piv.numRows());

    assertEquals("Unexpected value", 100, piv.valueAt(5, 0));
    assertEquals("Unexpected value", 200, piv.valueAt(5, 1));
    assertEquals("Unexpected value", 300, piv.valueAt(5, 2));
    assertEquals("Unexpected value", 400, piv.valueAt(5, 3));
    
    // Call once with null for array to make sure no exceptions are thrown
    result = piv.newRow(null);

    // Passing null behaves like newRow(): the call returns index 6, the row count becomes 7, and
    // every cell is zero.
    assertEquals("Unexpected value returned", 6, result);
    assertEquals("Unexpected number of columns", 4, piv.numColumns());
    assertEquals("Unexpected number of rows", 7, piv.numRows());

    // All values should be 0 for this row
    assertEquals("Unexpected value", 0, piv.valueAt(6, 0));
    assertEquals("Unexpected value", 0, piv.valueAt(6, 1));
    assertEquals("Unexpected value", 0, piv.valueAt(6, 2));
    assertEquals("Unexpected value", 0, piv.valueAt(6, 3));

    // Call with smaller array then original row. Exception expected
    int[] shortRow = new int[] { 100, 200 };
    
    try {
      // A two-element array for a four-column table is expected to throw
      // ArrayIndexOutOfBoundsException.
      piv.newRow(shortRow);
      fail("Exception expected");
    } catch (ArrayIndexOutOfBoundsException e) {}
    
  }
  
  /**
   * newRowAt(index) inserts a zero row at index and shifts later rows down by one; valid indexes
   * run from 0 through numRows, so 4 appends while 5 throws.
   */
  public void test_newRowAt_Row() {

    // An index past the end is rejected
    try {
      piv.newRowAt(5);
      fail("Exception expected");
    } catch (ArrayIndexOutOfBoundsException e) {}

    // An index equal to the row count appends a row
    piv.newRowAt(4);

    assertEquals("Unexpected number of columns", 4, piv.numColumns());
    assertEquals("Unexpected number of rows", 5, piv.numRows());

    // All values for this new row should be 0
    assertEquals("Unexpected value", 0, piv.valueAt(4, 0));
    assertEquals("Unexpected value", 0, piv.valueAt(4, 1));
    assertEquals("Unexpected value", 0, piv.valueAt(4, 2));
    assertEquals("Unexpected value", 0, piv.valueAt(4, 3));
    
    // Add new row to the beginning
    piv.newRowAt(0);

    // Inserting at 0 pushes the five existing rows down to indexes 1 to 5, which is why row 1 now
    // reads 10, 20, 30, 40.
    assertEquals("Unexpected number of columns", 4, piv.numColumns());
    assertEquals("Unexpected number of rows", 6, piv.numRows());

    assertEquals("Unexpected value", 0, piv.valueAt(0, 0));
    assertEquals("Unexpected value", 0, piv.valueAt(0, 1));
    assertEquals("Unexpected value", 0, piv.valueAt(0, 2));
    assertEquals("Unexpected value", 0, piv.valueAt(0, 3));
    
    assertEquals("Unexpected value", 10, piv.valueAt(1, 0));
    assertEquals("Unexpected value", 20, piv.valueAt(1, 1));
    assertEquals("Unexpected value", 30, piv.valueAt(1, 2));
    assertEquals("Unexpected value", 40, piv.valueAt(1, 3));

    try {
      // -1 throws, just as 5 did.
      piv.newRowAt(-1);
      fail("Exception expected");
    } catch (ArrayIndexOutOfBoundsException e) {}

  }
  
  /**
   * newRowAt(index, int[]) combines insertion with the array rules of newRow(int[]): null gives a
   * zero row, extra values are ignored and a short array throws.
   */
  public void test_newRowAt_RowArray() {
 
    // Add an empty row in the beginning. Won't throw any exceptions
    piv.newRowAt(0, null);
    
    assertEquals("Unexpected number of columns", 4, piv.numColumns());
    assertEquals("Unexpected number of rows", 5, piv.numRows());
    
    assertEquals("Unexpected value", 0, piv.valueAt(0, 0));
    assertEquals("Unexpected value", 0, piv.valueAt(0, 1));
    assertEquals("Unexpected value", 0, piv.valueAt(0, 2));
    assertEquals("Unexpected value", 0, piv.valueAt(0, 3));
    
    // Insert row by using legal index
    piv.newRowAt(5, this.row);
    
    // After the null insert there are five rows, so index 5 is the append position and the new row
    // lands last.
    assertEquals("Unexpected number of columns", 4, piv.numColumns());
    assertEquals("Unexpected number of rows", 6, piv.numRows());

    assertEquals("Unexpected value", 10, piv.valueAt(5, 0));
    assertEquals("Unexpected value", 20, piv.valueAt(5, 1));
    assertEquals("Unexpected value", 30, piv.valueAt(5, 2));
    assertEquals("Unexpected value", 40, piv.valueAt(5, 3));
    
    // Array longer than the number of columns; extra values are ignored
    int[] newValues = new int[] { 100, 200, 300, 400, 500, 600 };
    
    // The table now holds a zero row followed by five template rows; inserting at 3 puts 100 to
    // 400 at row 3 and shifts the previous row 3 to row 4, which still reads 10 to 40.
    piv.newRowAt(3, newValues);
    
    assertEquals("Unexpected number of columns", 4, piv.numColumns());
    assertEquals("Unexpected number of rows", 7, piv.numRows());

    assertEquals("Unexpected value", 100, piv.valueAt(3, 0));
    assertEquals("Unexpected value", 200, piv.valueAt(3, 1));
    assertEquals("Unexpected value", 300, piv.valueAt(3, 2));
    assertEquals("Unexpected value", 400, piv.valueAt(3, 3));

    assertEquals("Unexpected value", 10, piv.valueAt(4, 0));
    assertEquals("Unexpected value", 20, piv.valueAt(4, 1));
    assertEquals("Unexpected value", 30, piv.valueAt(4, 2));
    assertEquals("Unexpected value", 40, piv.valueAt(4, 3));
    
    // Try to insert smaller array then original row
    int[] shortRow = new int[] { 100, 200 };
    
    try {
      // A short array throws on insert too, here at the valid index 1.
      piv.newRowAt(1, shortRow);
      fail("Exception expected");
    } catch (ArrayIndexOutOfBoundsException e) {}
    
    // Try to insert array with illegal index
    try {
      // Index -1 throws even with a full-length array.
      piv.newRowAt(-1, this.row);
      fail("Exception expected");
    } catch (ArrayIndexOutOfBoundsException e) {}
    
  }
  
  /**
   * removeAllRows drops every row but keeps the column count at 4, and calling it on an already
   * empty table leaves both counts unchanged.
   */
  public void test_removeAllRows() {
   
    piv.removeAllRows();
    
    assertEquals("Unexpected number of columns", 4, piv.numColumns());
    assertEquals("Unexpected number of rows", 0, piv.numRows());

    // Repeat the call, nothing will happen
    piv.removeAllRows();
    
    assertEquals("Unexpected number of columns", 4, piv.numColumns());
    assertEquals("Unexpected number of rows", 0, piv.numRows());
    
  }
  
  /**
   * removeRowAt(index) deletes one row and shifts later rows up by one. Because all fixture rows
   * are identical, the value checks after removing row 0 only confirm that three intact rows
   * remain; the counts carry most of this method.
   */
  @Bug(bugNumber=57898, dateFiled="7/20/07")
  public void test_removeRowAt() {
   
    // Remove the first row
    piv.removeRowAt(0);
    
    assertEquals("Unexpected number of columns", 4, piv.numColumns());
    assertEquals("Unexpected number of rows", 3, piv.numRows());
    
    assertEquals("Unexpected value", 10, piv.valueAt(0, 0));
    assertEquals("Unexpected value", 20, piv.valueAt(0, 1));
    assertEquals("Unexpected value", 30, piv.valueAt(0, 2));
    assertEquals("Unexpected value", 40, piv.valueAt(0, 3));
    
    assertEquals("Unexpected value", 10, piv.valueAt(1, 0));
    assertEquals("Unexpected value", 20, piv.valueAt(1, 1));
    assertEquals("Unexpected value", 30, piv.valueAt(1, 2));
    assertEquals("Unexpected value", 40, piv.valueAt(1, 3));
    
    assertEquals("Unexpected value", 10, piv.valueAt(2, 0));
    assertEquals("Unexpected value", 20, piv.valueAt(2, 1));
    assertEquals("Unexpected value", 30, piv.valueAt(2, 2));
    assertEquals("Unexpected value", 40, piv.valueAt(2, 3));
    
    // Remove the last row
    piv.removeRowAt(2);
    
    // With three rows left, 2 is the last index, and removing it leaves two rows.
    assertEquals("Unexpected number of columns", 4, piv.numColumns());
    assertEquals("Unexpected number of rows", 2, piv.numRows());
    
    // Refills the table to four rows so that a middle row can be removed next.
    piv.newRow(this.row);
    piv.newRow(this.row);

    assertEquals("Unexpected number of rows", 4, piv.numRows());
    
    // Try to remove within the range
    piv.removeRowAt(1);
    
    assertEquals("Unexpected number of columns", 4, piv.numColumns());
    assertEquals("Unexpected number of rows", 3, piv.numRows());

    // A newly constructed table has no rows, so removing even index 0 must throw.
    PackedIntVector piv2 = new PackedIntVector(4, 4);
    
    // Try to remove from an empty set
    try {
      piv2.removeRowAt(0);
      fail("Exception expected");
    } catch (ArrayIndexOutOfBoundsException e) {}
    
    try {
      // piv now holds three rows, so 6 is beyond the end.
      piv.removeRowAt(6);
      fail("Exception expected");
    } catch (ArrayIndexOutOfBoundsException e) {}
    
    try {
      piv.removeRowAt(-1);
      fail("Exception expected");
    } catch (ArrayIndexOutOfBoundsException e) {}
    
  }
  
  /**
   * setValue(row, column, value) overwrites one cell; the table is expected to read back a
   * negative number and Integer.MAX_VALUE exactly as they were stored.
   */
  public void test_setValue_RowColumnValue() {

    assertEquals("Unexpected value", 10, piv.valueAt(0, 0));
    piv.setValue(0, 0, 100);
    assertEquals("Unexpected value", 100, piv.valueAt(0, 0));
    
    // Last row/column
    assertEquals("Unexpected value", 40, piv.valueAt(3, 3));
    piv.setValue(3, 3, 400);
    assertEquals("Unexpected value", 400, piv.valueAt(3, 3));
    
    // Try a negative value
    assertEquals("Unexpected value", 20, piv.valueAt(0, 1));
    piv.setValue(0, 1, -20);
    assertEquals("Unexpected value", -20, piv.valueAt(0, 1));
    
    // Try max value
    assertEquals("Unexpected value", 30, piv.valueAt(0, 2));
    piv.setValue(0, 2, Integer.MAX_VALUE);
    assertEquals("Unexpected value", Integer.MAX_VALUE, piv.valueAt(0, 2));
    
    // Try invalid rows and columns
    try {
      // Each of the next four calls puts one index out of range: row -1, column -1, row 4 (equal
      // to numRows) and column 4 (equal to numColumns).
      piv.setValue(-1, 2, 100);
      fail("Exception expected");
    } catch (ArrayIndexOutOfBoundsException e) {}
    
    try {
      piv.setValue(2, -1, 100);
      fail("Exception expected");
    } catch (ArrayIndexOutOfBoundsException e) {}
    
    try {
      piv.setValue(4, 2, 100);
      fail("Exception expected");
    } catch (ArrayIndexOutOfBoundsException e) {}

    try {
      piv.setValue(2, 4, 100);
      fail("Exception expected");
    } catch (ArrayIndexOutOfBoundsException e) {}

  }
  
  /**
   * setValue(row, int[]) overwrites a whole row with the same array rules as newRow(int[]): values
   * beyond the four columns are ignored, null zero-fills the row and a shorter array throws.
   */
  public void test_setVaue_RowArray() {
   
    int[] newValues = new int[] { 100, 200, 300, 400 };
    
    piv.setValue(0, newValues);

    assertEquals("Unexpected number of columns", 4, piv.numColumns());
    assertEquals("Unexpected number of rows", 4, piv.numRows());
    
    assertEquals("Unexpected value", 100, piv.valueAt(0, 0));
    assertEquals("Unexpected value", 200, piv.valueAt(0, 1));
    assertEquals("Unexpected value", 300, piv.valueAt(0, 2));
    assertEquals("Unexpected value", 400, piv.valueAt(0, 3));
    
    // Try the last row now
    piv.setValue(3, newValues);
    
    assertEquals("Unexpected value", 100, piv.valueAt(3, 0));
    assertEquals("Unexpected value", 200, piv.valueAt(3, 1));
    assertEquals("Unexpected value", 300, piv.valueAt(3, 2));
    assertEquals("Unexpected value", 400, piv.valueAt(3, 3));
    
    // Array longer than the number of columns; extra values are ignored
    int[] longRow = new int[] { 100, 200, 300, 400, 500, 600 };
    
    piv.setValue(2, longRow);
    
    assertEquals("Unexpected value", 100, piv.valueAt(2, 0));
    assertEquals("Unexpected value", 200, piv.valueAt(2, 1));
    assertEquals("Unexpected value", 300, piv.valueAt(2, 2));
    assertEquals("Unexpected value", 400, piv.valueAt(2, 3));

    // Try set specified row with null value. every value for that row should be
    // 0
    piv.setValue(2, null);
    
    // null resets row 2, which the longRow call had just set to 100 through 400, back to zeros.
    assertEquals("Unexpected value", 0, piv.valueAt(2, 0));
    assertEquals("Unexpected value", 0, piv.valueAt(2, 1));
    assertEquals("Unexpected value", 0, piv.valueAt(2, 2));
    assertEquals("Unexpected value", 0, piv.valueAt(2, 3));

    // Call with smaller array then original row. Exception expected
    int[] shortRow = new int[] { 100, 200 };
    
    try {
      piv.setValue(1, shortRow);
      fail("Exception expected");
    } catch (ArrayIndexOutOfBoundsException e) {}
    
    // Try an invalid row
    try {
      // A bad row index throws even with a valid array.
      piv.setValue(-1, this.row);
      fail("Exception expected");
    } catch (ArrayIndexOutOfBoundsException e) {}

  }
  
  /**
   * The corners (0,0) and (3,3) give 10 and 40; each index is then taken out of range on one side
   * at a time.
   */
  public void test_valueAt_RowColumn() {
    
    // Get the first element. should be 10
    assertEquals("Unexpected value", 10, piv.valueAt(0, 0));

    // Get the last element. Should be 40
    assertEquals("Unexpected value", 40, piv.valueAt(3, 3));

    // Get invalid values
    try {
      piv.valueAt(-1, 2);
      fail("Exception expected");
    } catch (ArrayIndexOutOfBoundsException e) {}
    
    try {
      piv.valueAt(4, 2);
      fail("Exception expected");
    } catch (ArrayIndexOutOfBoundsException e) {}
    
    try {
      piv.valueAt(2, -1);
      fail("Exception expected");
    } catch (ArrayIndexOutOfBoundsException e) {}
    
    try {
      piv.valueAt(2, 4);
      fail("Exception expected");
    } catch (ArrayIndexOutOfBoundsException e) {}
    
  }
  
  /**
   * valueAt(row) returns the whole row as an int array, which Arrays.equals compares element by
   * element with the template.
   */
  public void test_valueAt_Row() {
    
    assertTrue("Row has unexpected values",
        Arrays.equals(this.row, piv.valueAt(1)));
    assertTrue("Row has unexpected values",
        Arrays.equals(this.row, piv.valueAt(0)));
    assertTrue("Row has unexpected values",
        Arrays.equals(this.row, piv.valueAt(3)));

    // Get invalid values
    try {
      // Row 4 equals numRows and row -1 is below zero, so both throw.
      piv.valueAt(4);
      fail("Exception expected");
    } catch (ArrayIndexOutOfBoundsException e) {}
    
    try {
      piv.valueAt(-1);
      fail("Exception expected");
    } catch (ArrayIndexOutOfBoundsException e) {}
    
  }

  /**
   * valueAt(row, buffer) fills the caller's array with the row's values and returns an array
   * holding them.
   */
  public void test_valueAt_RowArray() {
    
    int[] buffer = new int[4];
    
    piv.valueAt(2, buffer);
    
    assertTrue("Row has unexpected values", Arrays.equals(this.row, buffer));
    
    // Let's Make a bigger array for this
    int[] widerBuffer = new int[5];
    // The five-element buffer gets the four row values in slots 0 to 3, and slot 4 is expected to
    // keep 0, the default of a new int array.
    int[] result = piv.valueAt(3, widerBuffer);
    
    assertEquals("Unexpected value", 10, result[0]);
    assertEquals("Unexpected value", 20, result[1]);
    assertEquals("Unexpected value", 30, result[2]);
    assertEquals("Unexpected value", 40, result[3]);
    assertEquals("Unexpected value", 0, result[4]);
    
    // If row array is null we should return a copy of the row
    int[] copy = piv.valueAt(1, null);
    // With a null buffer, valueAt(1, null) is still expected to return the row's four values.
    assertTrue("Row has unexpected values", Arrays.equals(this.row, copy));
    
    // Try to insert smaller array then original row    
    int[] shortBuffer = new int[2];
    
    try {
      // This call passes the two-element array to setValue and expects the same short-array
      // exception that setValue(row, int[]) raises.
      piv.setValue(1, shortBuffer);
      fail("Exception expected");
    } catch (ArrayIndexOutOfBoundsException e) {}

    // Get invalid values
    try {
      // A negative row throws even when the buffer is large enough.
      piv.valueAt(-1, this.row);
      fail("Exception expected");
    } catch (ArrayIndexOutOfBoundsException e) {}
    
  }
    
}
