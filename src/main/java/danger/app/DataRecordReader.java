package danger.app;

import danger.text.Collator;
import danger.text.DangerCollator;
import danger.ui.Pen;
import danger.util.ByteArray;
import danger.util.DEBUG;
import danger.util.StringUtils;

/**
 * Helper class for working with data records contained in a byte[] array.
 * <p>
 * The array starts with a table of 2-byte offsets, one per record.  Each record starts with a
 * 2-byte column count.  Variable length columns follow it, each stored as a 2-byte length and
 * that many bytes of content.  Be aware that this class makes no sanity checks on the data that
 * you pass it.  If you pass it garbage byte[] arrays you will likely read outside of the bounds
 * of them and cause an exception.
 * <p>
 * There are two ways that you can access the data contained in these records.  The first way is to
 * grab a byte[] array containing the content of a single column using the
 * {@link #getByteArray(byte[],int,int) getByteArray()} method, and then use the ByteArray methods
 * for working with single values.  The drawback is that constantly creating new byte[] arrays
 * creates more garbage.
 * <p>
 * The second way to access the data in a record is to use one of the many <code>get</code> methods.
 * For example, retrieving the first column of the tenth record in the array (zero indexed) looks
 * like this:
 *
 * <pre>
 *
 *         String value = DataRecordReader.getInternString(data, 9, 0);
 *
 * </pre>
 */
public class DataRecordReader {

    // Make sure we can't instantiate this class.
    private DataRecordReader() {
    }


    // ********************************************************************************************
    // *****  Informational methods.
    // ********************************************************************************************

    /**
     * Returns the number of columns in a data record.
     *
     * @param data the byte[] array containing the data
     * @param record the zero based number of the record to retrieve the column count from
     * @return the number of columns
     */
    public static int countColumns(byte[] data, int record) {
        // The outer read fetches the record's start offset from the 2-byte table entry at record *
        // 2; the inner read takes the column count stored there. Record 3 reads its offset from
        // bytes 6 and 7.
        return ByteArray.readShort(data, ByteArray.readShort(data, (record << 1)));
    }


    // ********************************************************************************************
    // *****  Primitives retrieval methods.
    // ********************************************************************************************

    /**
     * Reads an int value from the specified record's column.
     *
     * @param data the byte[] array containing the data
     * @param record the zero based number of the record to read the int value from
     * @param column the zero based number of the column to read the int value from
     * @return the int value
     */
    public static int getInt(byte[] data, int record, int column) {
        // This assumes every column in the record is a fixed 4-byte int with no length prefix, so
        // column 2 of a record at offset 40 is read at 40 + 8 + 2 = 50. It does not work on
        // records laid out with length-prefixed columns.
        int offset = ByteArray.readShort(data, (record << 1)) + (column << 2) + 2;
        return ByteArray.readInt(data, offset);
    }

    /**
     * Reads a short value from the specified record's column.
     *
     * @param data the byte[] array containing the data
     * @param record the zero based number of the record to read the short value from
     * @param column the zero based number of the column to read the short value from
     * @return the short as an int value
     */
    public static int getShort(byte[] data, int record, int column) {
        // Like getInt, this assumes 2-byte fixed columns after the column count: column 3 of a
        // record at offset 40 is read at 40 + 6 + 2 = 48.
        int offset = ByteArray.readShort(data, (record << 1)) + (column << 1) + 2;
        return ByteArray.readShort(data, offset);
    }

    /**
     * Reads a String value from the specified record's column.
     *
     * @param data the byte[] array containing the data
     * @param record the zero based number of the record to read the String value from
     * @param column the zero based number of the column to read the String value from
     * @return the String value represented by the chosen column of the chosen record of the data
     *     array, or null if the record has no such column
     */
    public static String getString(byte[] data, int record, int column) {
        int offset = ByteArray.readShort(data, (record << 1));
        // A column index at or past the stored count means the record has no such column, which is
        // reported as null rather than as an empty string.
        if (column >= ByteArray.readShort(data, offset)) {    // check for null
            return null;
        }
        offset += 2;
        // The pre-increment loop below runs exactly column times, skipping that many
        // length-prefixed columns; column 0 skips nothing.
        column++;
        while (--column > 0) {
            // Each step jumps over one length field (2 bytes) plus its content, so a column of
            // length 5 advances the offset by 7.
            offset += ByteArray.readShort(data, offset) + 2;
        }
        int in = offset + 2;
        int len = ByteArray.readShort(data, offset);    // string size
        // An empty column returns "" so callers can tell it apart from a missing column, which
        // returns null.
        if (len == 0) {                                        // is string empty?
            return "";
        }
        // This uses the platform default charset to turn the bytes into a String.
        return new String(data, in, len);
    }

    /**
     * Reads an interned String value from the specified record's column.
     *
     * @param data the byte[] array containing the data
     * @param record the zero based number of the record to read the String value from
     * @param column the zero based number of the column to read the String value from
     * @return the String value represented by the chosen column of the chosen record of the data
     *     array, or null if the record has no such column
     */
    public static String getInternString(byte[] data, int record, int column) {
        int offset = ByteArray.readShort(data, (record << 1));
        // Same layout walk as getString; only the final conversion differs.
        if (column >= ByteArray.readShort(data, offset)) {    // check for null
            return null;
        }
        offset += 2;
        column++;
        while (--column > 0) {
            offset += ByteArray.readShort(data, offset) + 2;
        }
        int in = offset + 2;
        int len = ByteArray.readShort(data, offset);    // string size
        if (len == 0) {                                    // is string empty?
            return "";
        }
        // The string is built through StringUtils.internString, so equal column contents may give
        // the same String instance.
        return StringUtils.internString(data, in, len);
    }

    /**
     * Reads a byte[] array that contains the data from the specified record's column.
     *
     * @param data the byte[] array containing the data records
     * @param record the zero based number of the record to read the String value from
     * @param column the zero based number of the column to read the String value from
     * @return a byte[] array that contains the data, or null if the record has no such column
     */
    public static byte[] getByteArray(byte[] data, int record, int column) {
        int offset = ByteArray.readShort(data, (record << 1));
        // A missing column gives null; an existing empty column gives a zero-length array.
        if (column >= ByteArray.readShort(data, offset)) {    // check for null
            return null;
        }
        offset += 2;
        column++;
        while (--column > 0) {
            offset += ByteArray.readShort(data, offset) + 2;
        }
        int in = offset + 2;
        int len = ByteArray.readShort(data, offset);    // find string size
        // This always allocates a new array, even for an empty column; the class comment describes
        // the drawIng/get alternatives that avoid this garbage.
        byte[] map = new byte[len];                        // create byte map
        System.arraycopy(data, in, map, 0, len);        // fill byte map
        return map;                                        // return byte map
    }


    // ********************************************************************************************
    // *****  String search methods.
    // ********************************************************************************************

    /**
     * Generic string find method that implements all the possible search modes.  Returns false if
     * the record has no such column.
     *
     * @param data the byte[] array containing the data records
     * @param finder the object to store the result of the search in, may be null
     * @param str the string being searched for, may not be null
     * @param rec the zero based record number that you want to search within
     * @param column the zero based column number that you want to search within
     * @param mode 0 for an exact match, 1 for contains, 2 for starts with; add 32768 to ignore
     *     case
     * @return true if a match was found, false otherwise
     */
    public static boolean findString(byte[] data,
                                     DataFinder finder,
                                     byte[] str,
                                     int rec,
                                     int column,
                                     int mode) {
        // convert from record/field pair to byte[] array index.
        int col = 0,
                rc = (rec << 1),
                offset = ByteArray.readShort(data, rc);

        // iterate to column on record
        if (column >= ByteArray.readShort(data, offset)) {
            return false;
        }
        offset += 2;
        // col counts up from 0, so this skips exactly column earlier columns before reading the
        // wanted one's length.
        while (col++ < column) {
            offset += ByteArray.readShort(data, offset) + 2;
        }
        int len = ByteArray.readShort(data, offset);
        boolean result = false;
        // Modes are 0 exact, 1 contains, 2 starts with; adding 32768 selects the ignore-case
        // version, so 32769 is contains ignoring case.
        switch (mode) {
            case 2:
                result = ByteArray.startsWith(data, offset + 2, len, str);
                break;
            case 1:
                result = ByteArray.contains(data, offset + 2, len, str);
                break;
            case 0:
                // An exact match is a length check followed by contains: with equal lengths,
                // containment can only succeed at position 0, so the whole column matches.
                result = len == str.length
                        && ByteArray.contains(data, offset + 2, len, str);
                break;
            case 32770:
                result = ByteArray.startsWithIgnoreCase(data, offset + 2, len, str);
                break;
            case 32769:
                result = ByteArray.containsIgnoreCase(data, offset + 2, len, str);
                break;
            case 32768:
                result = len == str.length && ByteArray.containsIgnoreCase(data, offset + 2,
                                                                           len, str);
                break;
            default:
                // An unknown mode leaves result false, so the call reports no match after logging.
                DEBUG.p("Unrecognized parameter passed to DataRecordHelper.findString");
        }

        if (result) {
            if (finder != null) {
                // The finder is given the content start (past the length field) and the column
                // length, not the span of the match itself.
                finder.mOffset = offset + 2; // reference start of string
                finder.mLength = len;
            }
            return true;
        }
        return false;
    }

    /**
     * Generic i18n collation string find method that implements all the possible search modes.
     * Returns false if the record has no such column, or if the column is empty and the searched
     * string is not.
     *
     * @param data the byte[] array containing the data records
     * @param collator the collator used to compare the strings
     * @param finder the object to store the result of the search in, may be null
     * @param str the string being searched for, may not be null
     * @param rec the zero based record number
     * @param column the zero based column number
     * @param mode 0 for an exact match, 1 for contains, 2 for starts with; add 32768 to ignore
     *     case
     * @return true if a match was found, false otherwise
     */
    public static boolean findString(byte[] data,
                                     DangerCollator collator,
                                     DataFinder finder,
                                     byte[] str,
                                     int rec,
                                     int column,
                                     int mode) {
        // convert from record/field pair to byte[] array index.
        int col = 0,
                rc = (rec << 1),
                offset = (data[rc] & 0xFF) | ((data[rc + 1] & 0xFF) << 8);

        // iterate to column on record
        if (column >= ((data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8))) {
            return false;
        }
        offset += 2;
        while (col++ < column) {
            offset += ((data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8)) + 2;
        }
        int len = (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8);
        // An empty column can match only an empty search string; the collator is never called in
        // that case.
        if (len == 0 && str.length != 0) {
            return false;
        }

        boolean result = false;
        switch (mode) {
            case 2:
                // Case-sensitive modes compare at primary, tertiary and identical strength; the
                // ignore-case modes below leave out TERTIARY, so case differences are not counted.
                result = collator.startsWith(data, offset + 2, len, str, 0, str.length,
                                             Collator.PRIMARY | Collator.TERTIARY |
                                             Collator.IDENTICAL);
                break;
            case 1:
                result = collator.contains(data, offset + 2, len, str, 0, str.length,
                                           Collator.PRIMARY | Collator.TERTIARY |
                                           Collator.IDENTICAL);
                break;
            case 0:
                // An exact match is a collator comparison that returns 0, so strings the collator
                // treats as equal match even if their bytes differ.
                result = collator.compare(data, offset + 2, len, str, 0, str.length,
                                          Collator.PRIMARY | Collator.TERTIARY |
                                          Collator.IDENTICAL) == 0;
                break;
            case 32770:
                result = collator.startsWith(data, offset + 2, len, str, 0, str.length,
                                             Collator.PRIMARY | Collator.IDENTICAL);
                break;
            case 32769:
                result = collator.contains(data, offset + 2, len, str, 0, str.length,
                                           Collator.PRIMARY | Collator.IDENTICAL);
                break;
            case 32768:
                result = collator.compare(data, offset + 2, len, str, 0, str.length,
                                          Collator.PRIMARY | Collator.IDENTICAL) == 0;
                break;
            default:
                DEBUG.p("Unrecognized parameter passed to DataRecordHelper.findString");
        }

        if (result) {
            if (finder != null) {
                finder.mOffset = offset + 2; // reference start of string
                finder.mLength = len;
            }
            return true;
        }
        return false;
    }

    /**
     * Searches a particular column of a particular record for a case sensitive occurrence of a
     * search string. A search is only attempted if the record has the specified column.
     *
     * @param data the byte[] array containing the data records
     * @param finder the object to store the result of the search in, may be null
     * @param str the string being searched for, may not be null
     * @param rec the zero based record number
     * @param column the zero based column number
     * @return true if a match was found, false otherwise
     */
    public static boolean findStringContains(byte[] data,
                                             DataFinder finder,
                                             byte[] str,
                                             int rec,
                                             int column) {
        return DataRecordReader.findString(data, finder, str, rec, column,
                                           1);
    }

    /**
     * Same as findStringContains, but the case of characters is ignored.
     *
     * @param data the byte[] array containing the data records
     * @param finder the object to store the result of the search in, may be null
     * @param str the string being searched for, may not be null
     * @param rec the zero based record number
     * @param column the zero based column number
     * @return true if a match was found, false otherwise
     * @see #findStringContains
     */
    public static boolean findStringContainsIgnoreCase(byte[] data,
                                                       DataFinder finder,
                                                       byte[] str,
                                                       int rec,
                                                       int column) {
        return DataRecordReader.findString(data, finder, str, rec, column,
                                           32769);
    }

    /**
     * Checks whether a particular column of a particular record starts with a search string,
     * case sensitive. A search is only attempted if the record has the specified column.
     *
     * @param data the byte[] array containing the data records
     * @param finder the object to store the result of the search in, may be null
     * @param str the string being searched for, may not be null
     * @param rec the zero based record number
     * @param column the zero based column number
     * @return true if a match was found, false otherwise
     */
    public static boolean findStringStartsWith(byte[] data,
                                               DataFinder finder,
                                               byte[] str,
                                               int rec,
                                               int column) {
        return DataRecordReader.findString(data, finder, str, rec, column,
                                           2);
    }

    /**
     * Same as findStringStartsWith, but the case of characters is ignored.
     *
     * @param data the byte[] array containing the data records
     * @param finder the object to store the result of the search in, may be null
     * @param str the string being searched for, may not be null
     * @param rec the zero based record number
     * @param column the zero based column number
     * @return true if a match was found, false otherwise
     * @see #findStringStartsWith
     */
    public static boolean findStringStartsWithIgnoreCase(byte[] data,
                                                         DataFinder finder,
                                                         byte[] str,
                                                         int rec,
                                                         int column) {
        return DataRecordReader.findString(data, finder, str, rec, column,
                                           32770);
    }

    /**
     * Checks whether a particular column of a particular record exactly matches a search string,
     * case sensitive. A search is only attempted if the record has the specified column.
     *
     * @param data the byte[] array containing the data records
     * @param finder the object to store the result of the search in, may be null
     * @param str the string being searched for, may not be null
     * @param rec the zero based record number
     * @param column the zero based column number
     * @return true if a match was found, false otherwise
     */
    public static boolean findStringExactMatch(byte[] data,
                                               DataFinder finder,
                                               byte[] str,
                                               int rec,
                                               int column) {
        return DataRecordReader.findString(data, finder, str, rec, column,
                                           0);
    }

    /**
     * Same as findStringExactMatch, but the case of characters is ignored.
     *
     * @param data the byte[] array containing the data records
     * @param finder the object to store the result of the search in, may be null
     * @param str the string being searched for, may not be null
     * @param rec the zero based record number
     * @param column the zero based column number
     * @return true if a match was found, false otherwise
     * @see #findStringExactMatch
     */
    public static boolean findStringExactMatchIgnoreCase(byte[] data,
                                                         DataFinder finder,
                                                         byte[] str,
                                                         int rec,
                                                         int column) {
        return DataRecordReader.findString(data, finder, str, rec, column,
                                           32768);
    }


    // ********************************************************************************************
    // *****  Individual column drawText methods.
    // ********************************************************************************************

    /**
     * Draws a string of text located within the data array with the pen.  Nothing is drawn if the
     * record has no such column or the string is empty.
     *
     * @param data the byte[] array containing the data records
     * @param record the zero based record number to pull the string out of
     * @param column the zero based column number to pull the string out of
     * @param pen the pen to draw with
     * @param x the left side origin of the text, a pixel offset relative to the pen's x origin
     * @param y the baseline of the text, a pixel offset relative to the pen's y origin
     */
    public static void drawString(byte[] data, int record, int column, Pen pen, int x, int y) {
        int offset = getStringOffset(data, record, column);
        // getStringOffset returns 0 for a missing column. A real content offset is always at least
        // 4 (after a table entry and a length field), so 0 cannot be a valid result.
        if (offset > 0) {
            int length = ByteArray.readShort(data, offset - 2);
            if (length > 0) {
                pen.drawText(x, y, data, offset, length);
            }
        }
    }


    // ********************************************************************************************
    // *****  Offset methods.
    // ********************************************************************************************

    // Returns the offset to the content of a particular column in a record, or zero if the record
    // has no such column; the two bytes before the content hold its length
    public static int getStringOffset(byte[] data, int record, int column) {
        // The record's start comes from the little-endian table entry at record * 2.
        int offset = (data[record << 1] & 0xFF) | ((data[(record << 1) + 1] & 0xFF) << 8);
        if (column >= ((data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8))) {
            return 0;
        }
        offset += 2;
        for (int i = 0; i < column; i++) {
            offset += ((data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8)) + 2;
        }
        // The result points past the column's 2-byte length field, so callers read the length at
        // offset - 2.
        return offset + 2;
    }

    /**
     * Returns the content length of the column, or 0 when the record has no such column.
     */
    public static int getStringLength(byte[] data, int record, int column) {
        int length = 0;
        int offset = getStringOffset(data, record, column);
        if (offset > 0) {
            length = ByteArray.readShort(data, offset - 2);
        }
        return length;
    }


    // ********************************************************************************************
    // *****  String comparison methods.
    // ********************************************************************************************

    /**
     * Compares the String value indicated by the data record, record, and column with the match
     * String using the given collator.  If the record has no such column the comparison is made
     * against an empty String.
     *
     * @param collator the collator used for the comparison
     * @param data the byte[] array containing the data records
     * @param record the zero based record number to pull the string out of
     * @param column the zero based column number to pull the string out of
     * @param match a String to compare the String indicated by record and column to
     * @return an integer indicating whether the record, column indicated String was less than,
     *     equal to, or greater than the match String
     */
    public static int collate(DangerCollator collator,
                              byte[] data,
                              int record,
                              int column,
                              String match) {
        int offset = getStringOffset(data, record, column);
        int length = 0;
        if (offset > 0) {
            length = ByteArray.readShort(data, offset - 2);  // retrieve size
        }
        // For a missing column, offset and length are both 0, so the compare sees an empty string,
        // as the method comment says.
        return collator.compare(data, offset, length, match);
    }

    /**
     * Compares the String value indicated by the data record, record, and column with the match
     * String and returns an integer indicating lexically which String sorts before the other.  In
     * this case characters are compared without regard to case.  Missing columns are treated as
     * empty Strings.
     *
     * @param data the byte[] array containing the data records
     * @param record the zero based record number to pull the string out of
     * @param column the zero based column number to pull the string out of
     * @param match a String to compare the String indicated by record and column to
     * @return an integer indicating whether the record, column indicated String was less than,
     *     equal to, or greater than the match String
     * @see DangerCollator
     */
    public static int stringCompareIgnoreCase(byte[] data, int record, int column, String match) {
        int offset = getStringOffset(data, record, column);
        int length = 0;
        if (offset > 0) {
            length = ByteArray.readShort(data, offset - 2);
        }
        // Missing columns reach here as an empty span (offset 0, length 0), so they compare as "".
        return StringUtils.compareToIgnoreCase(data, offset, length, match);
    }
}
