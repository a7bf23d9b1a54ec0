/*
 * Exercises the static helpers of danger.util.ByteArray under JUnit 3: three-way comparison of
 * byte ranges, plain and case-insensitive substring search, index search, whole-array equality,
 * region matching, prefix tests, reading a whole InputStream into an array, and reading and
 * writing ints and shorts at byte offsets. Every test builds its own arrays, mostly from the UTF-8
 * bytes of short ASCII words, so no state passes between tests and they can run in any order. The
 * exception cases share one shape: make the call, call fail() if it returns, and let a catch of
 * the expected exception type end the block quietly. The int and short tests pair each write with
 * a read, so their expected numbers pin down a byte layout with the low byte first.
 */
package tests.danger.util.ByteArray;

import danger.util.ByteArray;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import junit.framework.TestCase;

import tests.testmonkey.annotation.Bug;

/**
 * As a junit.framework.TestCase subclass, JUnit 3 runs each public void no-argument method whose
 * name starts with "test" in its own fresh instance; there are no instance fields, so nothing
 * carries over between tests.
 */
public class TEST extends TestCase
{

  protected final static boolean VERBOSE = true;

  /**
   * Prints unconditionally to standard output behind a "DEBUG: " prefix; the compareTo exception
   * tests call it to record the value that came back when a call they expected to throw returned
   * normally, just before fail() ends the test.
   */
  protected static void log(String msg) {
    System.out.println("DEBUG: " + msg);
  }

  /*
   *  compareTo  ===============================================================
   */

  public void test_compareTo_Equal() throws UnsupportedEncodingException {
    // compareTo takes an (array, offset, length) triple for each side, and the assertions demand
    // exactly 0, 1 or -1 rather than any value of the right sign. Two null arrays compare as equal
    // without an exception, so the offset and length passed with them are not checked against
    // anything.
    byte[] a = null;
    byte[] b = null;
    assertEquals("Nulls should be equal", 0, ByteArray.compareTo(a, 1, 1, b, 1, 1));

    // Both arrays hold the same seven bytes, so each pair of identical ranges must give 0,
    // including the empty range at offset 0.
    a = "Firefly".getBytes("utf-8");
    b = "Firefly".getBytes("utf-8");
    assertEquals("Should be equal: entire array", 0, ByteArray.compareTo(a, 0, 7, b, 0, 7));
    assertEquals("Should be equal: none of array", 0, ByteArray.compareTo(a, 0, 0, b, 0, 0));
    // Offset 1 with length 5 is "irefl" on both sides.
    assertEquals("Should be equal: middle of array", 0, ByteArray.compareTo(a, 1, 5, b, 1, 5));
    assertEquals("Should be equal: end of array", 0, ByteArray.compareTo(a, 6, 1, b, 6, 1));
    // Offset 4 with length -2 must give 0 here, while in the exception test length -2 from offset
    // 0 must throw; any change to length validation has to keep both outcomes.
    assertEquals("Should be equal: middle of array, backwards", 0, ByteArray.compareTo(a, 4, -2, b, 4, -2));
    assertEquals("Should be greater than: none of array", 0, ByteArray.compareTo(a, 0, 0, b, 0, 0));

    a = "firefly".getBytes("utf-8");
    b = "flywheel".getBytes("utf-8");
    byte[] c = "xreflex".getBytes("utf-8");
    // Ranges from different arrays at different offsets are compared byte by byte: "firefly" from
    // index 4 for 3 bytes is "fly", the same as "flywheel" from index 0.
    assertEquals("Substring should be equal: substring end/beg", 0, ByteArray.compareTo(a, 4, 3, b, 0, 3));
    // "firefly" from index 2 for 4 bytes and "xreflex" from index 1 for 4 bytes are both "refl".
    assertEquals("Substring should be equal: substring middle", 0, ByteArray.compareTo(a, 2, 4,  c, 1, 4));
    // "firefly" from index 5 and "flywheel" from index 1, two bytes each, are both "ly".
    assertEquals("Substring should be equal: partial substring", 0, ByteArray.compareTo(a, 5, 2, b, 1, 2));

  }

  /**
   * Every out-of-range offset or length must raise ArrayIndexOutOfBoundsException specifically;
   * another IndexOutOfBoundsException subtype would escape the catch and error the test. Both
   * words are seven bytes, so valid offsets run from 0 to 6.
   */
  @Bug(bugNumber=58386, dateFiled="7/31/07")
  public void test_compareTo_Exceptions() throws UnsupportedEncodingException {
    byte[] a = "firefly".getBytes("utf-8");
    byte[] b = "flyfish".getBytes("utf-8");

    try {
      // Offset -1 on the first array, paired with a valid one-byte range on the second, so the
      // error must come from the first side.
      ByteArray.compareTo(a, -1, 1, b, 0,  1);
      fail("Offset a out of bounds: before beginning");
    }
    catch (ArrayIndexOutOfBoundsException e) { /* expected */ }

    try {
      // The mirror case: the first range is valid and the second starts at -1.
      ByteArray.compareTo(a, 0, 1, b, -1,  1);
      fail("Offset b out of bounds: before beginning");
    }
    catch (ArrayIndexOutOfBoundsException e) { /* expected */ }

    try {
      // Offset 7 equals the array length, one past the last byte.
      ByteArray.compareTo(a,  7, 1, b,  5, 1);
      fail("Offset a out of bounds: after end");
    }
    catch (ArrayIndexOutOfBoundsException e) { /* expected */ }

    try {
      ByteArray.compareTo(a,  5, 1, b,  7, 1);
      fail("Offset b out of bounds: after end");
    }
    catch (ArrayIndexOutOfBoundsException e) { /* expected */ }

    // The next four calls repeat the offset cases with length 0: even an empty range must start
    // inside the array, so offsets -1 and 7 still throw instead of comparing nothing and returning
    // 0.
    try {
      int result = ByteArray.compareTo(a, -1, 0, b, 0,  0);
      // Reached only if compareTo returned; the result is logged so a failing run shows what came
      // back.
      log("Offset a: before: " + result);
      fail("Offset a out of bounds: before beginning");
    }
    catch (ArrayIndexOutOfBoundsException e) { /* expected */ }

    try {
      int result = ByteArray.compareTo(a, 0, 0, b, -1,  0);
      log("Offset b: before: " + result);
      fail("Offset b out of bounds: before beginning");
    }
    catch (ArrayIndexOutOfBoundsException e) { /* expected */ }

    try {
      int result = ByteArray.compareTo(a,  7, 0, b,  5, 0);
      log("Offset a: after: " + result);
      fail("Offset a out of bounds: after end");
    }
    catch (ArrayIndexOutOfBoundsException e) { /* expected */ }

    try {
      int result = ByteArray.compareTo(a,  5, 0, b,  7, 0);
      log("Offset b: after: " + result);
      fail("Offset b out of bounds: after end");
    }
    catch (ArrayIndexOutOfBoundsException e) { /* expected */ }

    // Length -2 from offset 0 must throw, unlike length -2 from offset 4 in the equality test.
    try {
      int result = ByteArray.compareTo(a,  0, -2, b,  0, 0);
      log("Length a: before: " + result);
      fail("Length a out of bounds: before beginning");
    }
    catch (ArrayIndexOutOfBoundsException e) { /* expected */ }

    try {
      int result = ByteArray.compareTo(a,  0, 0, b,  0, -2);
      log("Length b: before: " + result);
      fail("Length b out of bounds: before beginning");
    }
    catch (ArrayIndexOutOfBoundsException e) { /* expected */ }

    try {
      // Offset 5 plus length 3 is 8, one past the 7-byte array; the second side, 5 plus 1, is in
      // range, so the error must come from the first side's bounds.
      int result = ByteArray.compareTo(a,  5, 3, b,  5, 1);
      log("Length a: after: " + result);
      fail("Length a out of bounds: after end");
    }
    catch (ArrayIndexOutOfBoundsException e) { /* expected */ }

    try {
      // The mirror case: the first side is in range and the second runs to index 7.
      int result = ByteArray.compareTo(a,  5, 1, b,  5, 3);
      log("Length b: after: " + result);
      fail("Length b out of bounds: after end");
    }
    catch (ArrayIndexOutOfBoundsException e) { /* expected */ }

  }


  public void test_compareTo_AGreaterThanB() throws UnsupportedEncodingException {
    // A non-null array outranks null with result exactly 1, and the first side's range is not
    // checked either: offset 1 with length 1 lies outside this one-byte array, yet no exception is
    // expected.
    byte[] a = new byte[1];
    byte[] b = null;
    assertEquals("Byte array should be greater than null", 1, ByteArray.compareTo(a, 1, 1, b, 1, 1));

    a = "firefly".getBytes("utf-8");
    b = "Firefly".getBytes("utf-8");
    // 'f' is 0x66 and 'F' is 0x46, so the first differing byte decides and the result is 1; over
    // six bytes the very first byte already differs.
    assertEquals("Lowercase should be greater than uppercase: char", 1, ByteArray.compareTo(a, 0, 1, b, 0, 1));
    assertEquals("Lowercase should be greater than uppercase: string", 1, ByteArray.compareTo(a, 0, 6, b, 0, 6));
    // a[4] is 'f' and b[3] is 'e', so these one-byte ranges at different offsets compare 'f'
    // against 'e'.
    assertEquals("f should be greater than e", 1, ByteArray.compareTo(a, 4, 1, b, 3, 1));
    // UTF-8 encodes U+00A5 as C2 A5 and U+00A3 as C2 A3, so offset 1 with length 1 compares the
    // byte A5 with A3. Both exceed 0x7F and are therefore negative as Java bytes (-91 and -93), so
    // this holds under signed or unsigned byte comparison alike and does not decide between them.
    assertEquals("u00b5 should be greater than u00b0: non-ascii-7", 1, ByteArray.compareTo("\u00A5\u00B5".getBytes("utf-8"), 1, 1, "\u00A3\u00B0".getBytes("utf-8"), 1, 1));

    a = "firefly".getBytes("utf-8");
    b = "fire".getBytes("utf-8");
    byte[] c = "ref".getBytes("utf-8");
    // The first six bytes "firefl" and the first three "fir" agree at every shared position, so
    // the longer range counts as greater.
    assertEquals("Full string should be greater than substring: beg", 1, ByteArray.compareTo(a, 0, 6, b, 0, 3));
    // "re" against "firefl" differs at the first byte, 'r' above 'f', so the shorter range is
    // greater: a differing byte decides before length does.
    assertEquals("Substring 'ref' should be greater than full string 'firefly' (r>f)", 1, ByteArray.compareTo(c, 0, 2, a, 0, 6));

  }


  public void test_compareTo_ALessThanB() throws UnsupportedEncodingException {
    byte[] a = null;
    byte[] b = new byte[1];
    // Mirrors the greater-than case: null ranks below any array, and the offset and length on the
    // non-null side are again not checked.
    assertEquals("Null should be less than byte array", -1, ByteArray.compareTo(a, 1, 1, b, 1, 1));

    a = "Firefly".getBytes("utf-8");
    b = "firefly".getBytes("utf-8");
    assertEquals("Uppercase should be less than lowercase: char", -1, ByteArray.compareTo(a, 0, 1, b, 0, 1));
    assertEquals("Uppercase should be less than lowercase: string", -1, ByteArray.compareTo(a, 0, 6, b, 0, 6));
    // a[3] is 'e' and b[4] is 'f'; 'e' comes first, so the result is -1.
    assertEquals("f should be greater than e", -1, ByteArray.compareTo(a, 3, 1, b, 4, 1));
    // The reverse of the non-ASCII case above: byte A3 against A5.
    assertEquals("u00b0 should be less than u00b5: non-ascii-7", -1, ByteArray.compareTo("\u00A3\u00B0".getBytes("utf-8"), 1, 1, "\u00A5\u00B5".getBytes("utf-8"), 1, 1));

    a = "fire".getBytes("utf-8");
    b = "ref".getBytes("utf-8");
    byte[] c = "firefly".getBytes("utf-8");
    // "fir" is a prefix of "firefl", so the shorter range is less.
    assertEquals("Substring should be less than full string: beg", -1, ByteArray.compareTo(a, 0, 3, c, 0, 6));
    // "firefl" against "re" differs at the first byte, 'f' below 'r', so the result is -1 even
    // though the first range is longer.
    assertEquals("Full string 'firefly' should be less than substring 'ref' (f<r)", -1, ByteArray.compareTo(c, 0, 6, b, 0, 2));

  }


  /*
   *  contains  ================================================================
   */

  @Bug(bugNumber=58656, dateFiled="8/7/07")
  public void test_contains() throws UnsupportedEncodingException {
    // contains(bytes, offset, length, key) asks whether key lies wholly inside the window
    // bytes[offset] to bytes[offset + length - 1]; "summertime" is 10 bytes, so offset 0 with
    // length 10 searches all of it.
    byte[] a = "summertime".getBytes("utf-8");

    assertTrue("Substring should be contained in full string: beg", ByteArray.contains(a, 0, 10,  "summer".getBytes("utf-8")));
    assertTrue("Substring should be contained in full string: end", ByteArray.contains(a, 0, 10,  "time".getBytes("utf-8")));
    assertTrue("Substring should be contained in full string: mid, cap", ByteArray.contains("Summer".getBytes("utf-8"), 0, 6,  "umm".getBytes("utf-8")));
    assertTrue("Full string should be contained in full string", ByteArray.contains(a, 0, 10,  a));
    // The first two bytes begin "ome" but the third is 'i'; the full match only starts at index 3,
    // after that partial one.
    assertTrue("Method shouldn't be 'faked out' by partial substring", ByteArray.contains("omiomei".getBytes("utf-8"), 0, 7, "ome".getBytes("utf-8")));
    // An empty key is found in any range, and further down even in an empty range of an empty
    // array.
    assertTrue("0-length string should be contained in full string", ByteArray.contains(a, 0, 10,  new byte[0]));

    assertFalse("String should not contain different string", ByteArray.contains(a, 0, 10,  "summit".getBytes("utf-8")));
    // A six-byte window cannot hold the ten-byte key.
    assertFalse("Smaller string should not contain larger string", ByteArray.contains("summer".getBytes("utf-8"), 0, 6,  a));
    // 'S' and 's' differ, so plain contains must not match across case.
    assertFalse("Case should be respected", ByteArray.contains("Summer".getBytes("utf-8"), 0, 6,  "summer".getBytes("utf-8")));
    // Length 7 covers "summert"; "time" sits at indices 6 to 9, so the window ends three bytes
    // short of it.
    assertFalse("Full string should not contain substring if offset+len wrong: too early", ByteArray.contains(a, 0, 7, "time".getBytes("utf-8")));
    // Offset 6 with length 2 covers only "ti", the start of the key, which is not enough.
    assertFalse("Full string should not contain substring if offset+length wrong: not enough", ByteArray.contains(a, 6, 2, "time".getBytes("utf-8")));
    // An empty range holds no non-empty key.
    assertFalse("0-length string should not contain anything", ByteArray.contains(new byte[0], 0, 0, new byte[1]));

    assertTrue("0-length string should be contained in 0-length string", ByteArray.contains(new byte[0], 0, 0, new byte[0]));

  }


  /**
   * Null arrays raise NullPointerException even with length 0, but bad ranges raise
   * IllegalArgumentException here, not the ArrayIndexOutOfBoundsException that the compareTo tests
   * demand.
   */
  @Bug(bugNumber=58497, dateFiled="8/2/07")
  public void test_contains_Exceptions() throws UnsupportedEncodingException {
    try {
      ByteArray.contains(null, 0, 0, new byte[1]);
      fail("NullPointerException expected: bytes null");
    } catch (NullPointerException e) { /* expected */ }

    try {
      ByteArray.contains(new byte[1], 0, 0, null);
      fail("NullPointerException expected: key null");
    } catch (NullPointerException e) { /* expected */ }

    try {
      // On a one-byte array, offset 1 with length 1 would end at index 1, past the end.
      ByteArray.contains(new byte[1], 1, 1, new byte[0]);
      fail("IllegalArgumentException expected: offset out of bounds");
    } catch (IllegalArgumentException e) { /* expected */ }

    try {
      // Offset 0 plus length 2 overruns the one-byte array.
      ByteArray.contains(new byte[1], 0, 2, new byte[0]);
      fail("IllegalArgumentException expected: len out of bounds");
    } catch (IllegalArgumentException e) { /* expected */ }

    try {
      // A negative offset is rejected even though the length is 1.
      ByteArray.contains(new byte[1], -1, 1, new byte[0]);
      fail("IllegalArgumentException expected: offset neg, out of bounds");
    } catch (IllegalArgumentException e) { /* expected */ }

    try {
      // A negative length is rejected even with offset 0.
      ByteArray.contains(new byte[1], 0, -1, new byte[0]);
      fail("IllegalArgumentException expected: len negative");
    } catch (IllegalArgumentException e) { /* expected */ }

  }


  /*
   *  containsIgnoreCase  ======================================================
   */

  public void test_containsIgnoreCase_Exceptions() throws UnsupportedEncodingException {
    // containsIgnoreCase applies the same argument checks as contains: a null array gives
    // NullPointerException, and a window outside the array or a negative offset or length gives
    // IllegalArgumentException.
    try {
      ByteArray.containsIgnoreCase(null, 0, 0, new byte[1]);
      fail("NullPointerException expected: bytes null");
    } catch (NullPointerException e) { /* expected */ }

    try {
      ByteArray.containsIgnoreCase(new byte[1], 0, 0, null);
      fail("NullPointerException expected: key null");
    } catch (NullPointerException e) { /* expected */ }

    try {
      ByteArray.containsIgnoreCase(new byte[1], 1, 1, new byte[0]);
      fail("IllegalArgumentException expected: offset out of bounds");
    } catch (IllegalArgumentException e) { /* expected */ }

    try {
      ByteArray.containsIgnoreCase(new byte[1], 0, 2, new byte[0]);
      fail("IllegalArgumentException expected: len out of bounds");
    } catch (IllegalArgumentException e) { /* expected */ }

    try {
      ByteArray.containsIgnoreCase(new byte[1], -1, 1, new byte[0]);
      fail("IllegalArgumentException expected: offset neg, out of bounds");
    } catch (IllegalArgumentException e) { /* expected */ }

    try {
      ByteArray.containsIgnoreCase(new byte[1], 0, -1, new byte[0]);
      fail("IllegalArgumentException expected: len negative");
    } catch (IllegalArgumentException e) { /* expected */ }

  }


  /**
   * An empty key is contained in every valid window, including one of length 0.
   */
  public void test_containsIgnoreCase_SearchForZeroLength() throws UnsupportedEncodingException {

    assertTrue("0-length array not contained in 0-length array", ByteArray.containsIgnoreCase(new byte[0], 0, 0, new byte[0]));
    assertTrue("0-length array not contained in array: 0,1", ByteArray.containsIgnoreCase(new byte[1], 0, 1, new byte[0]));
    // Offset 1 with length 0 on a one-byte array is accepted as an empty window at the end,
    // whereas offset 1 with length 1 is rejected in the exception test.
    assertTrue("0-length array not contained in array: 1,0", ByteArray.containsIgnoreCase(new byte[1], 1, 0, new byte[0]));

  }
  
  
  /**
   * Each of the three spellings must be found in each of the three as a full-length match: nine
   * pairs, covering lower, upper and mixed case on both the key and the searched side.
   */
  public void test_containsIgnoreCase_IgnoreCaseFullWord() throws UnsupportedEncodingException {
    byte[] mixedCaseBytes = "GoldenSheet".getBytes("utf-8");
    byte[] lowerCaseBytes = "goldensheet".getBytes("utf-8");
    byte[] upperCaseBytes = "GOLDENSHEET".getBytes("utf-8");

    assertTrue("Should ignore case: full word, mixed in mixed", ByteArray.containsIgnoreCase(mixedCaseBytes, 0, mixedCaseBytes.length, mixedCaseBytes));
    assertTrue("Should ignore case: full word, lower in mixed", ByteArray.containsIgnoreCase(mixedCaseBytes, 0, mixedCaseBytes.length, lowerCaseBytes));
    assertTrue("Should ignore case: full word, upper in mixed", ByteArray.containsIgnoreCase(mixedCaseBytes, 0, mixedCaseBytes.length, upperCaseBytes));
    assertTrue("Should ignore case: full word, mixed in lower", ByteArray.containsIgnoreCase(lowerCaseBytes, 0, lowerCaseBytes.length, mixedCaseBytes));
    assertTrue("Should ignore case: full word, lower in lower", ByteArray.containsIgnoreCase(lowerCaseBytes, 0, lowerCaseBytes.length, lowerCaseBytes));
    assertTrue("Should ignore case: full word, upper in lower", ByteArray.containsIgnoreCase(lowerCaseBytes, 0, lowerCaseBytes.length, upperCaseBytes));
    assertTrue("Should ignore case: full word, mixed in upper", ByteArray.containsIgnoreCase(upperCaseBytes, 0, upperCaseBytes.length, mixedCaseBytes));
    assertTrue("Should ignore case: full word, lower in upper", ByteArray.containsIgnoreCase(upperCaseBytes, 0, upperCaseBytes.length, lowerCaseBytes));
    assertTrue("Should ignore case: full word, upper in upper", ByteArray.containsIgnoreCase(upperCaseBytes, 0, upperCaseBytes.length, upperCaseBytes));

  }


  public void test_containsIgnoreCase_IgnoreCasePartialWord_True() throws UnsupportedEncodingException {
    byte[] mixedCaseBytes = "GoldenSheet".getBytes("utf-8");
    byte[] lowerCaseBytes = "goldensheet".getBytes("utf-8");
    byte[] upperCaseBytes = "GOLDENSHEET".getBytes("utf-8");

    // "lDeN" matches indices 2 to 5 of the 11-byte word, "lden", with the key's own case mixed.
    byte[] keyBytes = "lDeN".getBytes("utf-8");
    assertTrue("Should ignore case: partial word lDeN in mixed", ByteArray.containsIgnoreCase(mixedCaseBytes, 0, mixedCaseBytes.length, keyBytes));
    assertTrue("Should ignore case: partial word lDeN in lower", ByteArray.containsIgnoreCase(lowerCaseBytes, 0, lowerCaseBytes.length, keyBytes));
    assertTrue("Should ignore case: partial word lDeN in upper", ByteArray.containsIgnoreCase(upperCaseBytes, 0, upperCaseBytes.length, keyBytes));

    // "GOL" matches at the start, indices 0 to 2.
    keyBytes = "GOL".getBytes("utf-8");
    assertTrue("Should ignore case: partial word GOL in mixed", ByteArray.containsIgnoreCase(mixedCaseBytes, 0, mixedCaseBytes.length, keyBytes));
    assertTrue("Should ignore case: partial word GOL in lower", ByteArray.containsIgnoreCase(lowerCaseBytes, 0, lowerCaseBytes.length, keyBytes));
    assertTrue("Should ignore case: partial word GOL in upper", ByteArray.containsIgnoreCase(upperCaseBytes, 0, upperCaseBytes.length, keyBytes));

    // "sheet" matches at the end, indices 6 to 10.
    keyBytes = "sheet".getBytes("utf-8");
    assertTrue("Should ignore case: partial word sheet in mixed", ByteArray.containsIgnoreCase(mixedCaseBytes, 0, mixedCaseBytes.length, keyBytes));
    assertTrue("Should ignore case: partial word sheet in lower", ByteArray.containsIgnoreCase(lowerCaseBytes, 0, lowerCaseBytes.length, keyBytes));
    assertTrue("Should ignore case: partial word sheet in upper", ByteArray.containsIgnoreCase(upperCaseBytes, 0, upperCaseBytes.length, keyBytes));

    keyBytes = "e".getBytes("utf-8");
    assertTrue("Should ignore case: partial word e in mixed", ByteArray.containsIgnoreCase(mixedCaseBytes, 0, mixedCaseBytes.length, keyBytes));
    assertTrue("Should ignore case: partial word e in lower", ByteArray.containsIgnoreCase(lowerCaseBytes, 0, lowerCaseBytes.length, keyBytes));
    assertTrue("Should ignore case: partial word e in upper", ByteArray.containsIgnoreCase(upperCaseBytes, 0, upperCaseBytes.length, keyBytes));

    // "ee" matches indices 8 and 9, overlapping the single "e" case that matches first at index 4.
    keyBytes = "ee".getBytes("utf-8");
    assertTrue("Should ignore case: partial word ee in mixed", ByteArray.containsIgnoreCase(mixedCaseBytes, 0, mixedCaseBytes.length, keyBytes));
    assertTrue("Should ignore case: partial word ee in lower", ByteArray.containsIgnoreCase(lowerCaseBytes, 0, lowerCaseBytes.length, keyBytes));
    assertTrue("Should ignore case: partial word ee in upper", ByteArray.containsIgnoreCase(upperCaseBytes, 0, upperCaseBytes.length, keyBytes));

    // "eet" matches indices 8 to 10, ending on the last byte.
    keyBytes = "eet".getBytes("utf-8");
    assertTrue("Should ignore case: partial word eet in mixed", ByteArray.containsIgnoreCase(mixedCaseBytes, 0, mixedCaseBytes.length, keyBytes));
    assertTrue("Should ignore case: partial word eet in lower", ByteArray.containsIgnoreCase(lowerCaseBytes, 0, lowerCaseBytes.length, keyBytes));
    assertTrue("Should ignore case: partial word eet in upper", ByteArray.containsIgnoreCase(upperCaseBytes, 0, upperCaseBytes.length, keyBytes));

  }


  public void test_containsIgnoreCase_IgnoreCasePartialWord_False() throws UnsupportedEncodingException {
    byte[] mixedCaseBytes = "GoldenSheet".getBytes("utf-8");
    byte[] lowerCaseBytes = "goldensheet".getBytes("utf-8");
    byte[] upperCaseBytes = "GOLDENSHEET".getBytes("utf-8");

    // The word holds at most two e's in a row, at 8 and 9, so "eee" fails.
    byte[] keyBytes = "eee".getBytes("utf-8");
    assertFalse("Should ignore case: partial word eee not in mixed", ByteArray.containsIgnoreCase(mixedCaseBytes, 0, mixedCaseBytes.length, keyBytes));
    assertFalse("Should ignore case: partial word eee not in lower", ByteArray.containsIgnoreCase(lowerCaseBytes, 0, lowerCaseBytes.length, keyBytes));
    assertFalse("Should ignore case: partial word eee not in upper", ByteArray.containsIgnoreCase(upperCaseBytes, 0, upperCaseBytes.length, keyBytes));

    // "sheet!" would need one byte past the end of the word.
    keyBytes = "sheet!".getBytes("utf-8");
    assertFalse("Should ignore case: partial word sheet! not in mixed", ByteArray.containsIgnoreCase(mixedCaseBytes, 0, mixedCaseBytes.length, keyBytes));
    assertFalse("Should ignore case: partial word sheet! not in lower", ByteArray.containsIgnoreCase(lowerCaseBytes, 0, lowerCaseBytes.length, keyBytes));
    assertFalse("Should ignore case: partial word sheet! not in upper", ByteArray.containsIgnoreCase(upperCaseBytes, 0, upperCaseBytes.length, keyBytes));

    // A key one byte longer than the whole searched window can never match.
    keyBytes = "goldensheet!".getBytes("utf-8");
    assertFalse("Should ignore case: extra letters not in mixed", ByteArray.containsIgnoreCase(mixedCaseBytes, 0, mixedCaseBytes.length, keyBytes));
    assertFalse("Should ignore case: extra letters not in lower", ByteArray.containsIgnoreCase(lowerCaseBytes, 0, lowerCaseBytes.length, keyBytes));
    assertFalse("Should ignore case: extra letters not in upper", ByteArray.containsIgnoreCase(upperCaseBytes, 0, upperCaseBytes.length, keyBytes));

  }


  /**
   * "shee" lies at indices 6 to 9 of the 11-byte "GoldenSheet". With offset k and length 11 - k
   * the window runs from k to 10, which holds the key for k up to 6 and not for k of 7 or 8.
   */
  public void test_containsIgnoreCase_PartialWordOffsets() throws UnsupportedEncodingException {
    byte[] mixedCaseBytes = "GoldenSheet".getBytes("utf-8");
    byte[] keyBytes = "shee".getBytes("utf-8");

    assertTrue("Partial word should be in full length", ByteArray.containsIgnoreCase(mixedCaseBytes, 0, mixedCaseBytes.length, keyBytes));
    assertTrue("Partial word should be in end of word (-1)", ByteArray.containsIgnoreCase(mixedCaseBytes, 1, mixedCaseBytes.length - 1, keyBytes));
    assertTrue("Partial word should be in end of word (-2)", ByteArray.containsIgnoreCase(mixedCaseBytes, 2, mixedCaseBytes.length - 2, keyBytes));
    assertTrue("Partial word should be in end of word (-3)", ByteArray.containsIgnoreCase(mixedCaseBytes, 3, mixedCaseBytes.length - 3, keyBytes));
    assertTrue("Partial word should be in end of word (-4)", ByteArray.containsIgnoreCase(mixedCaseBytes, 4, mixedCaseBytes.length - 4, keyBytes));
    assertTrue("Partial word should be in end of word (-5)", ByteArray.containsIgnoreCase(mixedCaseBytes, 5, mixedCaseBytes.length - 5, keyBytes));
    assertTrue("Partial word should be in end of word (-6)", ByteArray.containsIgnoreCase(mixedCaseBytes, 6, mixedCaseBytes.length - 6, keyBytes));

    assertFalse("Partial word should not be in end of word (too small)", ByteArray.containsIgnoreCase(mixedCaseBytes, 7, mixedCaseBytes.length - 7, keyBytes));
    assertFalse("Partial word should not be in end of word (too small)", ByteArray.containsIgnoreCase(mixedCaseBytes, 8, mixedCaseBytes.length - 8, keyBytes));

    // Length 10 from 0 ends at index 9, still covering the key; length 9 ends at index 8 and cuts
    // off its last 'e'.
    assertTrue("Partial word should be in beg of word (-1)", ByteArray.containsIgnoreCase(mixedCaseBytes, 0, mixedCaseBytes.length - 1, keyBytes));
    assertFalse("Partial word should not be in beg of word (-2)", ByteArray.containsIgnoreCase(mixedCaseBytes, 0, mixedCaseBytes.length - 2, keyBytes));

    // Offset 1 with length 9 covers indices 1 to 9 and holds the key; length 8 covers 1 to 8 and
    // does not; offset 2 with length 8 covers 2 to 9 and does.
    assertTrue("Partial word should be in middle of word (1,-2)", ByteArray.containsIgnoreCase(mixedCaseBytes, 1, mixedCaseBytes.length - 2, keyBytes));
    assertFalse("Partial word should not be in middle of word (1,-3)", ByteArray.containsIgnoreCase(mixedCaseBytes, 1, mixedCaseBytes.length - 3, keyBytes));
    assertTrue("Partial word should be in middle of word (2,-3)", ByteArray.containsIgnoreCase(mixedCaseBytes, 2, mixedCaseBytes.length - 3, keyBytes));

  }

  public void test_containsIgnoreCase_NonAscii() throws UnsupportedEncodingException {
    // UTF-8 gives each of these letters two bytes starting with C3, and each case pair differs
    // only in the second byte, for example U+00C0 is C3 80 and U+00E0 is C3 A0, U+00D0 is C3 90
    // and U+00F0 is C3 B0; the test expects a match in both directions across these multi-byte
    // sequences.
    byte[] bytes1 = "\u00C0\u00C1\u00C2\u00F0\u00F1\u00F2".getBytes("utf-8");
    byte[] bytes2 = "\u00E0\u00E1\u00E2\u00D0\u00D1\u00D2".getBytes("utf-8");

    assertTrue("Should ignore case: non-ascii, second in first", ByteArray.containsIgnoreCase(bytes1, 0, bytes1.length, bytes2));
    assertTrue("Should ignore case: non-ascii, first in second", ByteArray.containsIgnoreCase(bytes2, 0, bytes2.length, bytes1));
  }  


  /*
   *  decodeUtf8Char  ==========================================================
   */

  public void _test_decodeUtf8Char() throws UnsupportedEncodingException {

  }


  /**
   * Only the argument checks of decodeUtf8Char are covered: a null array gives
   * NullPointerException, and a start offset outside 0 to 4 of a five-byte array gives
   * IndexOutOfBoundsException whatever the third argument, 0, 3 or -2.
   */
  public void test_decodeUtf8Char_UnsupportedEncodingExceptions() {

    try {
      ByteArray.decodeUtf8Char(null, 0, 0);
      fail("NPE expected");
    }
    catch (NullPointerException e) { /* expected */ }

    try {
      ByteArray.decodeUtf8Char(new byte[5], -1, 0);
      fail("IndexOutOfBoundsException expected");
    }
    catch (IndexOutOfBoundsException e) { /* expected */ }

    try {
      ByteArray.decodeUtf8Char(new byte[5], -1, 3);
      fail("IndexOutOfBoundsException expected");
    }
    catch (IndexOutOfBoundsException e) { /* expected */ }

    try {
      // Offset 5 equals the array length, so it is rejected even with a third argument of 0.
      ByteArray.decodeUtf8Char(new byte[5], 5, 0);
      fail("IndexOutOfBoundsException expected");
    }
    catch (IndexOutOfBoundsException e) { /* expected */ }

    try {
      ByteArray.decodeUtf8Char(new byte[5], 5, -2);
      fail("IndexOutOfBoundsException expected");
    }
    catch (IndexOutOfBoundsException e) { /* expected */ }

  }


  public void _test_endsWith() throws UnsupportedEncodingException {

  }


  /**
   * equals compares two whole arrays for the same length and the same bytes. Null equals only
   * null, and an empty array equals another empty array but no non-empty one.
   */
  @Bug(bugNumber=58510, dateFiled="8/2/07")
  public void test_equals() throws UnsupportedEncodingException {
    byte[] testBytes = "testing".getBytes("utf-8");
    assertTrue("Should be equal: 2 arrays", ByteArray.equals(testBytes, "testing".getBytes("utf-8")));
    assertTrue("Should be equal: self", ByteArray.equals(testBytes, testBytes));
    assertTrue("Should be equal: 0-lengths", ByteArray.equals(new byte[0], new byte[0]));

    assertFalse("Should not be equal: first char diff", ByteArray.equals(testBytes, "besting".getBytes("utf-8")));
    assertFalse("Should not be equal: last char diff", ByteArray.equals(testBytes, "testint".getBytes("utf-8")));
    // A shared prefix is not enough; the lengths must match too, as the longer "testings" case
    // shows.
    assertFalse("Should not be equal: substring", ByteArray.equals(testBytes, "test".getBytes("utf-8")));
    assertFalse("Should not be equal: completely different", ByteArray.equals(testBytes, "aaaaa".getBytes("utf-8")));
    assertFalse("Should not be equal: longer", ByteArray.equals(testBytes, "testings".getBytes("utf-8")));
    assertFalse("Should not be equal: 1st array null", ByteArray.equals(null, testBytes));
    assertFalse("Should not be equal: 2nd array null", ByteArray.equals(testBytes, null));
    assertFalse("Should not be equal: 1st array 0-length", ByteArray.equals(new byte[0], testBytes));
    assertFalse("Should not be equal: 2nd array 0-length", ByteArray.equals(testBytes, new byte[0]));

    assertTrue("Should be equal: nulls", ByteArray.equals(null, null));
  }


  /**
   * indexOf(bytes, offset, length, key) returns the key's position in the whole array, not
   * relative to offset, or -1; the standard cases below show a search from offset 1 still
   * reporting 3.
   */
  @Bug(bugNumber=58655, dateFiled="8/7/07")
  public void test_indexOf_EdgeCases() throws UnsupportedEncodingException {

    byte[] base = "ABCD".getBytes("utf-8");
    byte[] subBase = "AB".getBytes("utf-8");
    byte[] singleChar = "D".getBytes("utf-8");

    try {
      // A null array must give NullPointerException; the separate catch turns an
      // ArrayIndexOutOfBoundsException into a failure, so the null check has to come before any
      // range check.
      ByteArray.indexOf(null, 0, 1, new byte[1]);
      fail("NPE expected");
    }
    catch (NullPointerException e) { /* expected */ }
    catch (ArrayIndexOutOfBoundsException e) {
      fail("Wrong exception thrown -- NPE expected");
    }
    try {
      ByteArray.indexOf(base, 0, 3, null);
      fail("NPE expected");
    }
    catch (NullPointerException e) { /* expected */ }

    // The window at offset 0 with length 1 holds only 'A', so 'D' at index 3 lies outside it and
    // the result is -1.
    assertEquals("Length shouldn't be 0", -1, ByteArray.indexOf(base, 0, 1, singleChar));
    assertEquals("Length shouldn't be 0", -1, ByteArray.indexOf(base, 0, 1, new byte[] {10}));

    // Should be -1
    assertEquals("Key should not be found in Base array", -1, ByteArray.indexOf(subBase, 0, 2, singleChar));

    // Offset 3 is where 'D' sits, but length 0 leaves nothing to search, so the result is -1.
    assertEquals("Length shouldn't be 0", -1, ByteArray.indexOf(base, 3, 0, singleChar));

    try {
      // An empty key in an empty array is found at 0 and must not throw.
      assertEquals("0-length Key should be found in 0-length Base array", 0, ByteArray.indexOf(new byte[0], 0, 0, new byte[0]));
    }
    catch (ArrayIndexOutOfBoundsException e) {
      fail("Exception should not be thrown on 0-length Key array");
    }

  }


  /**
   * 'E' does not occur in "ABCD", so any call that returns gives -1, and these assertions only
   * check how bad ranges are treated.
   */
  @Bug(bugNumber=58653, dateFiled="8/7/07")
  public void test_indexOf_OutOfBounds() throws UnsupportedEncodingException {
      
    byte[] base = "ABCD".getBytes("utf-8");
    byte[] singleChar = "E".getBytes("utf-8"); // doesn't exist in string
      
      try {
        // A window starting at -1 must throw; assertEquals only runs if the call returns, and
        // fail() follows it anyway.
        assertEquals("Key should not be found in Base array", -1, ByteArray.indexOf(base, -1, 2, singleChar));
        fail("ArrayIndexOutOfBoundsException expected");
      } catch (ArrayIndexOutOfBoundsException e) { /* expected */ }
      
      // Either result is accepted here: the key isn't found anyway.
      try {
        assertEquals("Key should not be found in Base array", -1, ByteArray.indexOf(base, -5, 9, singleChar));
      } catch (ArrayIndexOutOfBoundsException e) { /* expected */ }

    
    // Searching near end of string should return -1
    assertEquals("Key should not be found in Base array", -1, ByteArray.indexOf(base, 4, -2, singleChar));
    
      try {
        // Offset 4 is one past the last index of the four-byte array.
        ByteArray.indexOf(base, 4, 1, singleChar);
        fail("ArrayIndexOutOfBoundsException expected");
      } catch (ArrayIndexOutOfBoundsException e) { /* expected */ }
      
      try {
        // Offset -1 with length 6 runs off both ends of the array.
        ByteArray.indexOf(base, -1, 6, singleChar);
        fail("ArrayIndexOutOfBoundsException expected");
      } catch (ArrayIndexOutOfBoundsException e) { /* expected */ }
      
      try {
        ByteArray.indexOf(base, -3, 2, singleChar);
        fail("ArrayIndexOutOfBoundsException expected");
      } catch (ArrayIndexOutOfBoundsException e) { /* expected */ }
      
      try {
        // Offset 4 with length -10 must throw, while offset 4 with length -2 above returns -1.
        ByteArray.indexOf(base, 4, -10, singleChar);
        fail("ArrayIndexOutOfBoundsException expected");
      } catch (ArrayIndexOutOfBoundsException e) { /* expected */ }
      
      
      singleChar = "D".getBytes("utf-8");
      try {
        // 'D' sits at index 3, inside the first four bytes, yet length 5 runs past the end and
        // must throw: the whole range is rejected before the search could return 3.
        ByteArray.indexOf(base, 0, 5, singleChar);
        fail("ArrayIndexOutOfBoundsException expected");
      } catch (ArrayIndexOutOfBoundsException e) { /* expected */ }
      
  }  


  public void test_indexOf_StdCases() throws UnsupportedEncodingException {
      
    // Note: Not checked here are <key> or <base> of null or of length 0
      
    byte[] base = "ABCD".getBytes("utf-8");
    // subBase is "AB" and singleChar is "D"; each window runs from offset to offset + length - 1
    // within "ABCD".
    byte[] subBase = "AB".getBytes("utf-8");
      byte[] singleChar = "D".getBytes("utf-8");
      
      // index of key in base is 0
      assertEquals("Key should be found in Base array: entire", 0, ByteArray.indexOf(base, 0, 4, base));   // entire string
      // The four-byte key cannot fit in a two-byte window, so the result is -1.
      assertEquals("Key should not be found in Base array", -1, ByteArray.indexOf(base, 1, 2, base));
      assertEquals("Key should be found in Base array: beg", 0, ByteArray.indexOf(base, 0, 4, subBase));    // beginning portion of string
      assertEquals("Key should be found in Base array: beg", 0, ByteArray.indexOf(base, 0, 3, subBase));    // beginning portion of string
      assertEquals("Key should be found in Base array: beg", 0, ByteArray.indexOf(base, 0, 2, subBase));    // beginning portion of string
      // The window at 0 with length 1 holds 'A' only, too short for "AB".
      assertEquals("Key should not be found in Base array", -1, ByteArray.indexOf(base, 0, 1, subBase));    // beginning portion of string
      // Windows starting after index 0 miss the only 'A', so "AB" is not found.
      assertEquals("Key should not be found in Base array", -1, ByteArray.indexOf(base, 1, 3, subBase));
      assertEquals("Key should not be found in Base array", -1, ByteArray.indexOf(base, 2, 2, subBase));
      assertEquals("Key should not be found in Base array", -1, ByteArray.indexOf(base, 3, 1, subBase));
      
      // index of key in base is 3
      assertEquals("Key should be found in Base array: end", 3, ByteArray.indexOf(base, 0, 4, singleChar));
      // The returned 3 is the index in the whole array, even when the search starts at 1, 2 or 3.
      assertEquals("Key should be found in Base array: end", 3, ByteArray.indexOf(base, 1, 3, singleChar));
      assertEquals("Key should be found in Base array: end", 3, ByteArray.indexOf(base, 2, 2, singleChar));
      assertEquals("Key should be found in Base array: end", 3, ByteArray.indexOf(base, 3, 1, singleChar));   // last char
      // Length 3 from offset 0 ends at index 2, just before 'D'.
      assertEquals("Key should not be found in Base array", -1, ByteArray.indexOf(base, 0, 3, singleChar));   // last char removed
      assertEquals("Key should not be found in Base array", -1, ByteArray.indexOf(base, 0, 2, singleChar));
      assertEquals("Key should not be found in Base array", -1, ByteArray.indexOf(base, 0, 1, singleChar));
      // "AB" has no 'D', whatever window is searched.
      assertEquals("Key should not be found in Base array", -1, ByteArray.indexOf(subBase, 0, 2, singleChar));  // only 2 chars in base
      
  }
  

  public void test_regionMatches() throws UnsupportedEncodingException {
      
      // regionMatches(a, aOffset, b, bOffset, len) is true when len bytes from each offset are
      // equal; for a length of 0 or below it returns true, and the null and empty cases show that
      // no array is read then.
      byte[] b0 = "ABCD".getBytes("utf-8");
      byte[] b1 = "AB".getBytes("utf-8");
      byte[] b2 = "B".getBytes("utf-8");
      byte[] b3 = "DCAB".getBytes("utf-8");
      byte[] b4 = "ABAC".getBytes("utf-8");
      
      assertTrue("Region should match: entire smaller is beg of larger", ByteArray.regionMatches(b0, 0, b1, 0, 2));
      assertTrue("Region should match: part of smaller is mid of larger", ByteArray.regionMatches(b0, 1, b1, 1, 1));
      assertTrue("Region should match: single-element array in mid of larger", ByteArray.regionMatches(b0, 1, b2, 0, 1));
      // b2[0] 'B' equals b1[1] 'B', so the shorter array may be the first argument.
      assertTrue("Region should match: part of larger in smaller", ByteArray.regionMatches(b2, 0, b1, 1, 1));
      assertTrue("Region should match: same part of same array", ByteArray.regionMatches(b0, 0, b0, 0, 2));
      // b4 is "ABAC": indices 0 and 2 are both 'A', so one array can be matched against itself at
      // different offsets.
      assertTrue("Region should match: dif parts of same array", ByteArray.regionMatches(b4, 0, b4, 2, 1));
      assertTrue("Region should match: all of same array", ByteArray.regionMatches(b0, 0, b0, 0, 4));
      // b0 from index 0 is "AB", the same as b3 "DCAB" from index 2.
      assertTrue("Region should match: 2-element part of same-size dif-order array in ref array", ByteArray.regionMatches(b0, 0, b3, 2, 2));
      // b0[3] and b3[0] are both 'D'.
      assertTrue("Region should match: 1 element of same-size dif-order array in ref array: end", ByteArray.regionMatches(b0, 3, b3, 0, 1));
      assertTrue("Region should match: 1 element of same-size dif-order array in ref array: mid", ByteArray.regionMatches(b0, 2, b3, 1, 1));
      assertTrue("Region should match: 0-length arrays", ByteArray.regionMatches(new byte[0], 0, new byte[0], 0, 0));
      assertTrue("Region should match: null arrays", ByteArray.regionMatches(null, 0, null, 0, 0));
      // The length is 0, so the empty first array is never indexed.
      assertTrue("Region should match: 1-element array in 0-length array", ByteArray.regionMatches(new byte[0], 0, b2, 0, 0));
      assertTrue("Region should match: all 0's", ByteArray.regionMatches(b0, 0, b0, 0, 0));
      assertTrue("Region should match: negative length", ByteArray.regionMatches(b0, 0, b0, 0, -1));
      
      // b0 from 0 is "AB" and from 1 is "BC"; they differ at the first byte.
      assertFalse("Region should not match: overlapping parts of same array", ByteArray.regionMatches(b0, 0, b0, 1, 2));
      // b4 from 0 is "AB" and from 2 is "AC"; they agree at the first byte only.
      assertFalse("Region should not match: overlapping parts of same array, matching start", ByteArray.regionMatches(b4, 0, b4, 2, 2));  
      // "ABCD" and "DCAB" share all their letters but not their positions.
      assertFalse("Region should not match: same size, dif arrays", ByteArray.regionMatches(b0, 0, b3, 0, 4));   // entire array (same size, same location)
      
  }
  
  
  public void test_regionMatches_Exceptions() throws UnsupportedEncodingException {
      
      byte[] b0 = "ABCD".getBytes("utf-8");
      byte[] b1 = "AB".getBytes("utf-8");
      
      // A null array with a positive length must give NullPointerException, on either side.
      try {
        ByteArray.regionMatches(b1, 0, null, 0, 2);
        fail("NPE expected");
      }
      catch (NullPointerException e) { /* expected */ }
      
      try {
        ByteArray.regionMatches(null, 0, b1, 0, 2);
        fail("NPE expected");
      }
      catch (NullPointerException e) { /* expected */ }
      
      try {
        // b1 has two bytes and len 4 needs four; b1 and b0 agree on "AB", so the comparison does
        // not stop at a difference before the overrun.
        ByteArray.regionMatches(b1, 0, b0, 0, 4);
        fail("ArrayIndexOutOfBoundsException expected");
      }
      catch (ArrayIndexOutOfBoundsException e) { /* expected */ }
      
      try {
        // Length 5 overruns both arrays, and must still raise ArrayIndexOutOfBoundsException.
        ByteArray.regionMatches(b1, 0, b0, 0, 5);
        fail("ArrayIndexOutOfBoundsException expected");
      }
      catch (ArrayIndexOutOfBoundsException e) { /* expected */ }
      
      try {
        // Negative offsets must raise ArrayIndexOutOfBoundsException, on either side.
        ByteArray.regionMatches(b0, -1, b0, 0, 1);
        fail("ArrayIndexOutOfBoundsException expected");
      }
      catch (ArrayIndexOutOfBoundsException e) { /* expected */ }
      
      try {
        ByteArray.regionMatches(b0, 0, b0, -1, 1);
        fail("ArrayIndexOutOfBoundsException expected");
      }
      catch (ArrayIndexOutOfBoundsException e) { /* expected */ }
      
  }

  
  /*
   *  startsWith  ==============================================================
   */

  public void test_startsWith() throws UnsupportedEncodingException {
    byte[] bytes = "ABCD".getBytes("utf-8");
    byte[] key = "AB".getBytes("utf-8");

    // A one-byte window is shorter than the two-byte key, which yields false rather than an
    // exception.
    assertFalse("Length smaller than key", ByteArray.startsWith(bytes, 0, 1, key));
  }


  /**
   * startsWithIgnoreCase(bytes, offset, length, key) asks whether the window from offset for
   * length bytes begins with key, ignoring case; the window may be longer than the key but not
   * shorter.
   */
  @Bug(bugNumber=58765, dateFiled="8/9/07")
  public void test_startsWithIgnoreCase() throws UnsupportedEncodingException {
    byte[] bytes = "ABCD".getBytes("utf-8");
    byte[] key = "AB".getBytes("utf-8");

    assertTrue("Length same size as key", ByteArray.startsWithIgnoreCase(bytes, 0, 2, key));
    assertTrue("Length larger than key, smaller than bytes", ByteArray.startsWithIgnoreCase(bytes, 0, 3, key));
    assertTrue("Length size of bytes", ByteArray.startsWithIgnoreCase(bytes, 0, 4, key));
    // The prefix is taken at offset, not at index 0: from offset 1 the window starts "BC".
    assertTrue("Key in middle, search to end of bytes", ByteArray.startsWithIgnoreCase(bytes, 1, 3, "BC".getBytes("utf-8")));
    assertTrue("Key in middle, search only matching area", ByteArray.startsWithIgnoreCase(bytes, 1, 2, "BC".getBytes("utf-8")));
    assertTrue("Key at end, search to end of bytes", ByteArray.startsWithIgnoreCase(bytes, 2, 2, "CD".getBytes("utf-8")));

    // An empty key is a prefix of any window, even an empty one in an empty array.
    assertTrue("0-length key should be in 0-length bytes", ByteArray.startsWithIgnoreCase(new byte[0], 0, 0, new byte[0]));
    assertTrue("0-length key should be in bytes", ByteArray.startsWithIgnoreCase(bytes, 1, 0, new byte[0]));

    // A zero-length window cannot start with the two-byte key.
    assertFalse("Length of 0", ByteArray.startsWithIgnoreCase(bytes, 0, 0, key));
    assertFalse("Length smaller than key", ByteArray.startsWithIgnoreCase(bytes, 0, 1, key));
    // From offset 1 the window starts "BC", not "AB".
    assertFalse("Wrong offset", ByteArray.startsWithIgnoreCase(bytes, 1, 2, key));
    assertFalse("Key in middle, mismatch search area", ByteArray.startsWithIgnoreCase(bytes, 0, 3, "BC".getBytes("utf-8")));
    // From offset 1 the window starts "BC", so "CD", though inside it, is not a prefix.
    assertFalse("Key at end, mismatch search area", ByteArray.startsWithIgnoreCase(bytes, 1, 3, "CD".getBytes("utf-8")));
    assertFalse("Key shouldn't be in 0-length bytes", ByteArray.startsWithIgnoreCase(new byte[0], 0, 0, key));
    // A null array with length 0 and a non-empty key gives false, not NullPointerException; the
    // exception test shows a null key still throws.
    assertFalse("Bytes should be allowed to be null", ByteArray.startsWithIgnoreCase(null, 0, 0, key));

  }


  /**
   * Windows outside the array must throw IndexOutOfBoundsException, and a null key throws
   * NullPointerException whether or not the array is null.
   */
  @Bug(bugNumber=58762, dateFiled="8/9/07")
  public void test_startsWithIgnoreCase_Exceptions() throws UnsupportedEncodingException {

    byte[] bytes = "ABCD".getBytes("utf-8");
    byte[] key = "AB".getBytes("utf-8");

    try {
      ByteArray.startsWithIgnoreCase(bytes, -1, 1, key);
      fail("IndexOutOfBoundsException expected");
    }
    catch (IndexOutOfBoundsException e) { /* expected */ }

    try {
      ByteArray.startsWithIgnoreCase(bytes, 1, -1, key);
      fail("IndexOutOfBoundsException expected");
    }
    catch (IndexOutOfBoundsException e) { /* expected */ }

    try {
      // Offset 1 plus length 4 is 5, past the four-byte array.
      ByteArray.startsWithIgnoreCase(bytes, 1, 4, key);
      fail("IndexOutOfBoundsException expected");
    }
    catch (IndexOutOfBoundsException e) { /* expected */ }

    try {
      // Length 5 from offset 0 overruns the four-byte array by one.
      ByteArray.startsWithIgnoreCase(bytes, 0, 5, key);
      fail("IndexOutOfBoundsException expected");
    }
    catch (IndexOutOfBoundsException e) { /* expected */ }

    try {
      ByteArray.startsWithIgnoreCase(bytes, 0, 0, null);
      fail("NPE expected");
    }
    catch (NullPointerException e) { /* expected */ }

    try {
      ByteArray.startsWithIgnoreCase(null, 0, 0, null);
      fail("NPE expected");
    }
    catch (NullPointerException e) { /* expected */ }

    try {
      // Offset 4 equals the array length and must throw even with length 0.
      ByteArray.startsWithIgnoreCase(bytes, 4, 0, key);
      fail("IndexOutOfBoundsException expected");
    }
    catch (IndexOutOfBoundsException e) { /* expected */ }

  }

  
  /*
   *  Misc  ===============================================================
   */

  public void test_fromStream_byteArraySmall() throws IOException {
      
      // fromStream must return every byte the stream yields, in order, in an array of exactly that
      // length.
      byte[] srcArray = new byte[100];
      
      // initialize srcArray
      for (byte i=0; i<srcArray.length; i++) {
        // No cast is needed because the counter i is itself a byte; it would wrap past 127, so the
        // array length has to stay below 128 for the loop to end.
        srcArray[i] = i;
      }
      
      // The ByteArrayInputStream yields exactly the 100 bytes of srcArray and then end of stream.
      ByteArrayInputStream bais = new ByteArrayInputStream(srcArray);
      byte[] destArray = null;
      
      try {
        destArray = ByteArray.fromStream(bais);
      } catch (Exception e) {
        // Any exception, checked or not, is turned into a test failure carrying its text instead
        // of a test error.
        fail("ByteArray.fromStream() threw " + e);
      }
      
      // A null result fails here, before the length check could throw a NullPointerException.
      assertNotNull("ByteArray.fromStream() returned null array", destArray);
      assertEquals("source and destination arrays not same size:", srcArray.length, destArray.length);
      
      for (int i=0; i<srcArray.length; i++) {
        // Each byte is compared at its own index, so a reordering or a dropped byte fails with the
        // index in the message.
        assertEquals("wrong value in destArray[" + i + "] returned by ByteArray.fromStream():", srcArray[i], destArray[i]);
      }
  }
    
  
  public void test_fromStream_byteArrayLarge() throws IOException {
      
      // 800 bytes, eight times the small case; i % 127 keeps every value from 0 to 126, so the
      // cast to byte never goes negative.
      byte[] srcArray = new byte[800];  // large
        
        // initialize srcArray
        for (int i=0; i<srcArray.length; i++) {
          srcArray[i] = (byte) (i % 127);
        }
        
        ByteArrayInputStream bais = new ByteArrayInputStream(srcArray);
        byte[] destArray = null;
        
        try {
          destArray = ByteArray.fromStream(bais);
        } catch (Exception e) {
          fail("ByteArray.fromStream() threw " + e);
        }
        
        assertNotNull("ByteArray.fromStream() returned null array", destArray);
        assertEquals("source and destination arrays not same size:", srcArray.length, destArray.length);
        
        for (int i=0; i<srcArray.length; i++) {
          assertEquals("wrong value in destArray[" + i + "] returned by ByteArray.fromStream():", srcArray[i], destArray[i]);
        }
    }
    
    public void test_fromStream_byteArrayEmpty() throws IOException {
        
        // An empty stream must give a non-null, zero-length array; the comparison loop below then
        // runs zero times.
        byte[] srcArray = new byte[0];  // empty array
        ByteArrayInputStream bais = new ByteArrayInputStream(srcArray);
        byte[] destArray = null;

        try {
          destArray = ByteArray.fromStream(bais);
        } catch (Exception e) {
          fail("ByteArray.fromStream() threw " + e);
        }

        assertNotNull("ByteArray.fromStream() returned null array", destArray);
        assertEquals("source and destination arrays not same size:", srcArray.length, destArray.length);

        for (int i=0; i<srcArray.length; i++) {
          assertEquals("wrong value in destArray[" + i + "] returned by ByteArray.fromStream():", srcArray[i], destArray[i]);
        }
    }
    

  /*
   *  readInt and writeInt  ====================================================
   */

  public void test_readInt_SimpleOffsets() {

    // Singles
    byte[] bytes = new byte[4];
    // writeInt then readInt at the same offset must round-trip each value: zero, small values of
    // both signs, and the int extremes.
    ByteArray.writeInt(bytes, 0, 0);
    assertEquals("Bytes converted incorrectly: zero", 0, ByteArray.readInt(bytes, 0));

    ByteArray.writeInt(bytes, 0, 100);
    assertEquals("Bytes converted incorrectly: small pos", 100, ByteArray.readInt(bytes, 0));

    ByteArray.writeInt(bytes, 0, -100);
    assertEquals("Bytes converted incorrectly: 'small' neg", -100, ByteArray.readInt(bytes, 0));

    ByteArray.writeInt(bytes, 0, Integer.MAX_VALUE);
    assertEquals("Bytes converted incorrectly: large pos", Integer.MAX_VALUE, ByteArray.readInt(bytes, 0));

    ByteArray.writeInt(bytes, 0, Integer.MIN_VALUE);
    assertEquals("Bytes converted incorrectly: 'large' neg", Integer.MIN_VALUE, ByteArray.readInt(bytes, 0));

    // Offsets
    byte[] bytes2 = new byte[10];
    // The array is fresh, so reading at 0 sees only zeros whether or not the write at 3 overlapped
    // it.
    ByteArray.writeInt(bytes2, 3, 0);
    assertEquals("Bytes converted incorrectly: zero", 0, ByteArray.readInt(bytes2, 3));
    assertEquals("Bytes converted incorrectly: zero, wrong offset", 0, ByteArray.readInt(bytes2, 0));

    // Later writes overlap earlier ones, so each value is read back right after its own write;
    // offset 6 is the last start that fits four bytes in ten.
    ByteArray.writeInt(bytes2, 1, 100);
    assertEquals("Bytes converted incorrectly: small pos", 100, ByteArray.readInt(bytes2, 1));

    ByteArray.writeInt(bytes2, 2, -100);
    assertEquals("Bytes converted incorrectly: 'small' neg", -100, ByteArray.readInt(bytes2, 2));

    ByteArray.writeInt(bytes2, 4, Integer.MAX_VALUE);
    assertEquals("Bytes converted incorrectly: large pos", Integer.MAX_VALUE, ByteArray.readInt(bytes2, 4));

    ByteArray.writeInt(bytes2, 6, Integer.MIN_VALUE);
    assertEquals("Bytes converted incorrectly: 'large' neg", Integer.MIN_VALUE, ByteArray.readInt(bytes2, 6));

  }


  public void test_readInt_ComplexOffsets(){

    // Overlapping writes pin down the byte order. writeInt at 0 of 100 stores 64 00 00 00 in hex,
    // and writeInt at 1 then sets indices 1 to 4 to 64 00 00 00, leaving 64 64 00 00 at indices 0
    // to 3. Reading at 0 gives 100 + 100 * 256 = 25700, which holds only with the low byte first;
    // reading at 1 gives 100.
    byte[] bytes = new byte[10];
    ByteArray.writeInt(bytes, 0, 100);
    ByteArray.writeInt(bytes, 1, 100);
    assertEquals("Bytes converted incorrectly: 2 bytes", 25700, ByteArray.readInt(bytes, 0));
    assertEquals("Bytes converted incorrectly: 1 byte", 100, ByteArray.readInt(bytes, 1));

    // MAX_VALUE at 4 fills indices 4 to 7 with FF FF FF 7F; MIN_VALUE at 6 then overwrites 6 to 9
    // with 00 00 00 80. Indices 4 to 7 become FF FF 00 00, which reads as 0xFFFF, 65535.
    ByteArray.writeInt(bytes, 4, Integer.MAX_VALUE);
    ByteArray.writeInt(bytes, 6, Integer.MIN_VALUE);
    assertEquals("Bytes converted incorrectly: offset in middle of large int", 65535, ByteArray.readInt(bytes, 4));

  }


  public void test_readInt_Exceptions(){

    // readInt needs four bytes from the offset: offsets -1, 4 and 2 on this four-byte array all
    // fail, 2 because it would need indices 2 to 5.
    byte[] bytes = new byte[4];

    try {
      ByteArray.readInt(null, 0);
      fail("NPE expected");
    }
    catch (NullPointerException e) { /* expected */ }

    try {
      // An empty array must raise ArrayIndexOutOfBoundsException itself, while the later cases
      // accept any IndexOutOfBoundsException.
      ByteArray.readInt(new byte[0], 0);
      fail("ArrayIndexOutOfBoundsException expected");
    }
    catch (ArrayIndexOutOfBoundsException e) { /* expected */ }

    try {
      ByteArray.readInt(bytes, -1);
      fail("IndexOutOfBoundsException expected");
    }
    catch (IndexOutOfBoundsException e) { /* expected */ }

    try {
      ByteArray.readInt(bytes, 4);
      fail("IndexOutOfBoundsException expected");
    }
    catch (IndexOutOfBoundsException e) { /* expected */ }

    try {
      ByteArray.readInt(bytes, 2);
      fail("IndexOutOfBoundsException expected");
    }
    catch (IndexOutOfBoundsException e) { /* expected */ }
  }


  /**
   * The same round trip for two-byte values, from 0 out to -32768 and 32767, the ends of the short
   * range.
   */
  @Bug(bugNumber=58838, dateFiled="8/10/07")
  public void test_readShort_SimpleOffsets() {

    // Singles
    byte[] bytes = new byte[2];
    ByteArray.writeShort(bytes, 0, 0);
    assertEquals("Bytes converted incorrectly: zero", 0, ByteArray.readShort(bytes, 0));

    ByteArray.writeShort(bytes, 0, 100);
    assertEquals("Bytes converted incorrectly: small pos", 100, ByteArray.readShort(bytes, 0));

    ByteArray.writeShort(bytes, 0, -100);
    assertEquals("Bytes converted incorrectly: 'small' neg short", -100, ByteArray.readShort(bytes, 0));

    ByteArray.writeShort(bytes, 0, 32767);
    assertEquals("Bytes converted incorrectly: large pos", 32767, ByteArray.readShort(bytes, 0));

    ByteArray.writeShort(bytes, 0, -32768);
    assertEquals("Bytes converted incorrectly: 'large' neg", -32768, ByteArray.readShort(bytes, 0));

    // Offsets

    byte[] bytes2 = new byte[8];
    // writeShort at 3 fills indices 3 and 4, so index 0 and 1 stay zero; later writes at 1, 2, 4
    // and 5 overlap, and each read follows its own write.
    ByteArray.writeShort(bytes2, 3, 0);
    assertEquals("Bytes converted incorrectly: zero", 0, ByteArray.readShort(bytes2, 3));
    assertEquals("Bytes converted incorrectly: zero, wrong offset", 0, ByteArray.readShort(bytes2, 0));

    ByteArray.writeShort(bytes2, 1, 100);
    assertEquals("Bytes converted incorrectly: small pos", 100, ByteArray.readShort(bytes2, 1));

    ByteArray.writeShort(bytes2, 2, -100);
    assertEquals("Bytes converted incorrectly: 'small' neg short", -100, ByteArray.readShort(bytes2, 2));

    ByteArray.writeShort(bytes2, 4, 32767);
    assertEquals("Bytes converted incorrectly: large pos", 32767, ByteArray.readShort(bytes2, 4));

    // Offset 5 is not the last start that fits in eight bytes, but its write must still touch only
    // indices 5 and 6.
    ByteArray.writeShort(bytes2, 5, -32768);
    assertEquals("Bytes converted incorrectly: 'large' neg", -32768, ByteArray.readShort(bytes2, 5));

  }


  public void test_readShort_ComplexOffsets(){

    // Low byte first again: writeShort at 0 of 100 stores 64 00 and writeShort at 1 of 100 stores
    // 64 00 at indices 1 and 2, leaving 64 64 at 0 and 1, read as 25700; reading at 1 gives 100.
    byte[] bytes = new byte[8];
    ByteArray.writeShort(bytes, 0, 100);
    ByteArray.writeShort(bytes, 1, 100);
    assertEquals("Bytes converted incorrectly: 2 bytes", 25700, ByteArray.readShort(bytes, 0));
    assertEquals("Bytes converted incorrectly: 1 byte", 100, ByteArray.readShort(bytes, 1));

    // 32767 at 4 puts FF 7F at indices 4 and 5; -32768 at 5 puts 00 80 at 5 and 6, leaving FF 00
    // at 4 and 5, which reads as 255.
    ByteArray.writeShort(bytes, 4, 32767);
    ByteArray.writeShort(bytes, 5, -32768);
    assertEquals("Bytes converted incorrectly: offset in middle of large int", 255, ByteArray.readShort(bytes, 4));

  }


  public void test_readShort_Exceptions(){

    // readShort needs two bytes: offset 1 of this two-byte array has only one, and offset 2 has
    // none.
    byte[] bytes = new byte[2];

    try {
      ByteArray.readShort(null, 0);
      fail("NPE expected");
    }
    catch (NullPointerException e) { /* expected */ }

    try {
      ByteArray.readShort(new byte[0], 0);
      fail("ArrayIndexOutOfBoundsException expected");
    }
    catch (ArrayIndexOutOfBoundsException e) { /* expected */ }

    try {
      ByteArray.readShort(bytes, -1);
      fail("IndexOutOfBoundsException expected");
    }
    catch (IndexOutOfBoundsException e) { /* expected */ }

    try {
      ByteArray.readShort(bytes, 2);
      fail("IndexOutOfBoundsException expected");
    }
    catch (IndexOutOfBoundsException e) { /* expected */ }

    try {
      ByteArray.readShort(bytes, 1);
      fail("IndexOutOfBoundsException expected");
    }
    catch (IndexOutOfBoundsException e) { /* expected */ }

  }


  public void test_writeInt() {

    // Six bytes: an int at 0 fills indices 0 to 3 and must leave 4 and 5 zero; an int at 4 would
    // need 4 to 7 and must throw.
    byte[] bytes = new byte[6];

    ByteArray.writeInt(bytes, 0, Integer.MAX_VALUE);
    assertEquals("Int not written correctly", Integer.MAX_VALUE, ByteArray.readInt(bytes, 0));
    assertEquals("Int not written correctly", 0, ByteArray.readShort(bytes, 4)); // shouldn't have gone in this far

    try {
      // The catch block checks that nothing was stored before the exception, so the whole range
      // must be checked before the first byte is written: indices 4 and 5 still read as 0.
      ByteArray.writeInt(bytes, 4, Integer.MAX_VALUE);
      fail("IndexOutOfBoundsException expected");
    }
    catch (IndexOutOfBoundsException e) {
      // Nothing should have been written out
      assertEquals("Int written, shouldn't have been", Integer.MAX_VALUE, ByteArray.readInt(bytes, 0));
      assertEquals("Int written, shouldn't have been", 0, ByteArray.readShort(bytes, 4)); // shouldn't have gone in this far
    }


  }


  public void test_writeInt_Exceptions(){

    // writeInt needs four bytes from the offset; offset 2 of a four-byte array would need indices
    // 2 to 5.
    byte[] bytes = new byte[4];

    try {
      ByteArray.writeInt(null, 0, 100);
      fail("NPE expected");
    }
    catch (NullPointerException e) { /* expected */ }

    try {
      ByteArray.writeInt(new byte[0], 0, 100);
      fail("ArrayIndexOutOfBoundsException expected");
    }
    catch (ArrayIndexOutOfBoundsException e) { /* expected */ }

    try {
      ByteArray.writeInt(bytes, -1, 100);
      fail("IndexOutOfBoundsException expected");
    }
    catch (IndexOutOfBoundsException e) { /* expected */ }

    try {
      ByteArray.writeInt(bytes, 4, 100);
      fail("IndexOutOfBoundsException expected");
    }
    catch (IndexOutOfBoundsException e) { /* expected */ }

    try {
      ByteArray.writeInt(bytes, 2, Integer.MAX_VALUE);
      fail("IndexOutOfBoundsException expected");
    }
    catch (IndexOutOfBoundsException e) { /* expected */ }

  }


  public void test_writeShort() {

    // Three bytes: a short at 0 fills indices 0 and 1 and leaves index 2 zero.
    byte[] bytes = new byte[3];

    // should fit in the byte[]...
    ByteArray.writeShort(bytes, 0, Short.MAX_VALUE);
    assertEquals("Short not written correctly", Short.MAX_VALUE, ByteArray.readShort(bytes, 0));
    // Short.MAX_VALUE is stored as FF 7F, so the pair at indices 1 and 2 is 7F 00, which reads as
    // 127.
    assertEquals("Short not written correctly", 127, ByteArray.readShort(bytes, 1)); // shouldn't have gone in this far

    // ...should not
    try {
      // Offset 2 would need indices 2 and 3; the catch checks that index 2 was not written before
      // the exception.
      ByteArray.writeShort(bytes, 2, Short.MAX_VALUE);
      fail("IndexOutOfBoundsException expected");
    }
    catch (IndexOutOfBoundsException e) {
      // Nothing should have been written out
      assertEquals("Short written, shouldn't have been", Short.MAX_VALUE, ByteArray.readShort(bytes, 0));
      assertEquals("Short written, shouldn't have been", 127, ByteArray.readShort(bytes, 1)); // shouldn't have gone in this far
    }

    byte[] bytes2 = new byte[3];

    // Writing an int should only store its lower 2 bytes
    try {
        // Only the low two bytes of the int are kept: Integer.MAX_VALUE stores FF FF at indices 0
        // and 1 while index 2 stays 0, so the pair at 1 and 2 reads as 255, and the pair at 0 and
        // 1 is expected to read as 65535.
        ByteArray.writeShort(bytes2, 0, Integer.MAX_VALUE);
        assertEquals("Short not written correctly", 65535, ByteArray.readShort(bytes2, 0));
        assertEquals("Short not written correctly", 255, ByteArray.readShort(bytes2, 1)); // shouldn't have gone in this far
    }
    catch (IndexOutOfBoundsException e) {
      fail("IndexOutOfBoundsException shouldn't be thrown");
    }

  }


  public void test_writeShort_Exceptions(){

    // Two bytes hold a short at offset 0 only; offsets -1, 1 and 2 must throw, and an empty array
    // must raise ArrayIndexOutOfBoundsException itself.
    byte[] bytes = new byte[2];

    try {
      ByteArray.writeShort(null, 0, 100);
      fail("NPE expected");
    }
    catch (NullPointerException e) { /* expected */ }

    try {
      ByteArray.writeShort(new byte[0], 0, 100);
      fail("ArrayIndexOutOfBoundsException expected");
    }
    catch (ArrayIndexOutOfBoundsException e) { /* expected */ }

    try {
      ByteArray.writeShort(bytes, -1, 100);
      fail("IndexOutOfBoundsException expected");
    }
    catch (IndexOutOfBoundsException e) { /* expected */ }

    try {
      ByteArray.writeShort(bytes, 2, 100);
      fail("IndexOutOfBoundsException expected");
    }
    catch (IndexOutOfBoundsException e) { /* expected */ }

    try {
      ByteArray.writeShort(bytes, 1, Short.MAX_VALUE);
      fail("IndexOutOfBoundsException expected");
    }
    catch (IndexOutOfBoundsException e) { /* expected */ }

  }
}
