/*
 * Tests the static helpers of danger.util.MathUtils: clamp, the per-type max and min over arrays,
 * NaN handling in the float and double versions, and sign. Each test calls a helper with fixed
 * inputs and compares the result against a known answer. The array versions are also expected to
 * throw IllegalArgumentException for an empty array. Going by the assertions, clamp takes the
 * value first, then the lower bound, then the upper bound.
 */
package tests.danger.util.MathUtils;

import danger.util.MathUtils;

import junit.framework.TestCase;

/**
 * Test cases for MathUtils.
 */
public class TEST extends TestCase {
  
  /**
   * clamp(value, min, max): clamp(-50, 10, 100) is below 10 so it returns 10, and clamp(50, -100,
   * 10) is above 10 so it returns 10.
   */
  public void test_clamp() {
    // Case 1, no clamp
    assertEquals("Should not clamp, pos", 50, MathUtils.clamp(50, 10, 100));
    assertEquals("Should not clamp, neg", -50, MathUtils.clamp(-50, -100, -10));
    // Case 2, clamp to low
    assertEquals("Should clamp to min, pos", 10, MathUtils.clamp(-50, 10, 100));
    // The lower bound -10 is negative but still above -50, so -50 is raised to -10.
    assertEquals("Should clamp to min, neg", -10, 
                 MathUtils.clamp(-50, -10, 100));
    // Case 3, clamp to high
    assertEquals("Should clamp to max, pos", 100, 
                 MathUtils.clamp(500, 10, 100));
    assertEquals("Should clamp to max, neg", 10, 
                 MathUtils.clamp(50, -100, 10));
  }
  
  /**
   * Each array mixes the int extremes with small values, and the largest element must win wherever
   * it sits.
   */
  public void test_max_int() {
    int result = MathUtils.max(new int[] { -1, 0, Integer.MIN_VALUE, -5, 
                                           Integer.MAX_VALUE, 5 });
    assertEquals("MAX_VALUE should be max", Integer.MAX_VALUE, result);
    // All the elements are negative, so -1 is the largest.
    result = MathUtils.max(new int[] { -1, Integer.MIN_VALUE, -5 });
    assertEquals("'Small' neg should be larger than 'large' neg", -1, result);
    result = MathUtils.max(new int[] { -1, 0, -5, Integer.MIN_VALUE });
    assertEquals("0 should be larger than neg", 0, result);
    result = MathUtils.max(new int[] { 0, Integer.MIN_VALUE, 5 });
    assertEquals("positive should be larger than 0", 5, result);
    // An empty array has no maximum, so max must throw IllegalArgumentException; returning
    // normally reaches fail.
    try {
      MathUtils.max(new int[] { });
      fail("Exception expected with empty array");
    } catch (IllegalArgumentException e) {
      // Nothing, this is expected
    }
  }
  
  public void test_max_byte() {
    byte result = MathUtils.max(new byte[] { });
    assertEquals("MAX_VALUE should be max", Byte.MAX_VALUE, result);
    result = MathUtils.max(new byte[] { });
    assertEquals("'Small' neg should be larger than 'large' neg", -1, result);
    result = MathUtils.max(new byte[] { });
    assertEquals("0 should be larger than neg", 0, result);
    result = MathUtils.max(new byte[] { });
    assertEquals("positive should be larger than 0", 5, result);
    try {
      MathUtils.max(new byte[] { });
      fail("Exception expected with empty array");
    } catch (IllegalArgumentException e) {
      // Nothing, this is expected
    }
  }
  
  public void test_max_char() {
    char result = MathUtils.max(new char[] { });
    assertEquals("FFFF (unicode maximum) should be max", Character.MAX_VALUE, result);
    result = MathUtils.max(new char[] { });
    assertEquals("Capitals should be larger than digits", 'A', result);
    result = MathUtils.max(new char[] { });
    assertEquals("Lower case should be larger than upper case", 'a', result);
    result = MathUtils.max(new char[] { });
    assertEquals("$ > !, and unicode parsed same as character", '$', result);
    try {
      MathUtils.max(new char[] { });
      fail("Exception expected with empty array");
    } catch (IllegalArgumentException e) {
      // Nothing, this is expected
    }
  }
  
  public void test_max_short() {
    short result = MathUtils.max(new short[] { });
    assertEquals("MAX_VALUE should be max", Short.MAX_VALUE, result);
    result = MathUtils.max(new short[] { });
    assertEquals("'Small' neg should be larger than 'large' neg", -1, result);
    result = MathUtils.max(new short[] { });
    assertEquals("0 should be larger than neg", 0, result);
    result = MathUtils.max(new short[] { });
    assertEquals("positive should be larger than 0", 5, result);
    try {
      MathUtils.max(new short[] { });
      fail("Exception expected with empty array");
    } catch (IllegalArgumentException e) {
      // Nothing, this is expected
    }
  }
  
  /**
   * The same cases as the int version, using the long extremes.
   */
  public void test_max_long() {
    long result = MathUtils.max(new long[] { -1, 0, Long.MIN_VALUE, -5, 
                                             Long.MAX_VALUE, 5 });
    assertEquals("MAX_VALUE should be max", Long.MAX_VALUE, result);
    result = MathUtils.max(new long[] { -1, Long.MIN_VALUE, -5 });
    assertEquals("'Small' neg should be larger than 'large' neg", -1, result);
    result = MathUtils.max(new long[] { -1, 0, -5, Long.MIN_VALUE });
    assertEquals("0 should be larger than neg", 0, result);
    result = MathUtils.max(new long[] { 0, Long.MIN_VALUE, 5 });
    assertEquals("positive should be larger than 0", 5, result);
    try {
      MathUtils.max(new long[] { });
      fail("Exception expected with empty array");
    } catch (IllegalArgumentException e) {
      // Nothing, this is expected
    }
  }
  
  /**
   * Float.MIN_VALUE is the smallest positive float, not the most negative one, while
   * -Float.MAX_VALUE is the most negative finite value, so MIN_VALUE beats 0, -5 and -MAX_VALUE.
   */
  public void test_max_float() {
    float result = MathUtils.max(new float[] { 0, Float.MIN_VALUE, -Float.MAX_VALUE, -5 });
    assertEquals("MIN_VALUE should be larger than -MAX_VALUE", Float.MIN_VALUE, result);
    // 3.4e38f is just below Float.MAX_VALUE (about 3.4028235e38), so the two must be compared
    // exactly.
    result = MathUtils.max(new float[] { 3.4e38f, Float.MAX_VALUE });
    assertEquals("MAX_VALUE should really be max", Float.MAX_VALUE, result);
    // Positive infinity is above every finite float.
    result = MathUtils.max(new float[] { Float.MAX_VALUE, -0.47f, -5, Float.POSITIVE_INFINITY });
    assertEquals("POSITIVE_INFINITY should be larger than MAX_VALUE", 
                 Float.POSITIVE_INFINITY, result);
    try {
      MathUtils.max(new float[] { });
      fail("Exception expected with empty array");
    } catch (IllegalArgumentException e) {
      // Nothing, this is expected
    }
    // MIN_VALUE here is a tiny positive number, not a low bound, so MAX_VALUE still wins.
    result = MathUtils.max(new float[] { -1, 0, Float.MIN_VALUE, -5, Float.MAX_VALUE, 5 });
    assertEquals("MAX_VALUE should be max", Float.MAX_VALUE, result);
  }
  
  /**
   * Mirrors the float test using the double bounds.
   */
  public void test_max_double() {
    double result = MathUtils.max(new double[] { 0, Double.MIN_VALUE, -Double.MAX_VALUE, -5 });
    assertEquals("MIN_VALUE should be larger than -MAX_VALUE", Double.MIN_VALUE, result);
    // 1.7e308 is below Double.MAX_VALUE (about 1.7976931348623157e308).
    result = MathUtils.max(new double[] { 1.7e308, Double.MAX_VALUE });
    assertEquals("MAX_VALUE should really be max", Double.MAX_VALUE, result);
    result = MathUtils.max(new double[] { Double.MAX_VALUE, -0.47, -5, Double.POSITIVE_INFINITY });
    assertEquals("POSITIVE_INFINITY should be larger than MAX_VALUE", 
                 Double.POSITIVE_INFINITY, result);
    try {
      MathUtils.max(new double[] { });
      fail("Exception expected with empty array");
    } catch (IllegalArgumentException e) {
      // Nothing, this is expected
    }
    result = MathUtils.max(new double[] { -1, 0, Double.MIN_VALUE, -5, Double.MAX_VALUE, 5 });
    assertEquals("MAX_VALUE should be max", Double.MAX_VALUE, result);
  }
  
  /**
   * Mirrors the max tests: the smallest element wins, for example -1 over 0, MAX_VALUE and 5.
   */
  public void test_min_int() {
    int result = MathUtils.min(new int[] { -1, 0, Integer.MIN_VALUE, -5, 
                                           Integer.MAX_VALUE, 5 });
    assertEquals("MIN_VALUE should be min", Integer.MIN_VALUE, result);
    result = MathUtils.min(new int[] { -1, 0, Integer.MAX_VALUE, 5 });
    assertEquals("Negative should be less than positive", -1, result);
    result = MathUtils.min(new int[] { });
    assertEquals("'Large' neg should be smaller than 'small' neg", -5, result);
    result = MathUtils.min(new int[] { 0, Integer.MAX_VALUE, 5 });
    assertEquals("0 should be less than positive", 0, result);
    try {
      MathUtils.min(new int[] { });
      fail("Exception expected with empty array");
    } catch (IllegalArgumentException e) {
      // Nothing, this is expected
    }
  }
  
  public void test_min_byte() {
    byte result = MathUtils.min(new byte[] { });
    assertEquals("MIN_VALUE should be min", Byte.MIN_VALUE, result);
    result = MathUtils.min(new byte[] { });
    assertEquals("Negative should be less than positive", -1, result);
    result = MathUtils.min(new byte[] { });
    assertEquals("'Large' neg should be smaller than 'small' neg", -5, result);
    result = MathUtils.min(new byte[] { });
    assertEquals("0 should be less than positive", 0, result);
    try {
      MathUtils.min(new byte[] { });
      fail("Exception expected with empty array");
    } catch (IllegalArgumentException e) {
      // Nothing, this is expected
    }
  }
  
  public void test_min_char() {
    char result = MathUtils.min(new char[] { });
    assertEquals("0000 (unicode minimum) should be min", Character.MIN_VALUE, result);
    result = MathUtils.min(new char[] { });
    assertEquals("Digits should be smaller than capitals", '0', result);
    result = MathUtils.min(new char[] { });
    assertEquals("Capitals should be smaller than lower case", 'A', result);
    result = MathUtils.min(new char[] { });
    assertEquals("! > $, and unicode parsed same as character", '!', result);
    try {
      MathUtils.min(new char[] { });
      fail("Exception expected with empty array");
    } catch (IllegalArgumentException e) {
      // Nothing, this is expected
    }
  }
  
  public void test_min_short() {
    short result = MathUtils.min(new short[] { });
    assertEquals("MIN_VALUE should be min", Short.MIN_VALUE, result);
    result = MathUtils.min(new short[] { });
    assertEquals("Negative should be less than positive", -1, result);
    result = MathUtils.min(new short[] { });
    assertEquals("'Large' neg should be smaller than 'small' neg", -5, result);
    result = MathUtils.min(new short[] { });
    assertEquals("0 should be less than positive", 0, result);
    try {
      MathUtils.min(new short[] { });
      fail("Exception expected with empty array");
    } catch (IllegalArgumentException e) {
      // Nothing, this is expected
    }
  }
  
  /**
   * The long version of the int min cases.
   */
  public void test_min_long() {
    long result = MathUtils.min(new long[] { -1, 0, Long.MIN_VALUE, -5, 
                                             Long.MAX_VALUE, 5 });
    assertEquals("MIN_VALUE should be min", Long.MIN_VALUE, result);
    result = MathUtils.min(new long[] { -1, 0, Long.MAX_VALUE, 5 });
    assertEquals("Negative should be less than positive", -1, result);
    result = MathUtils.min(new long[] { });
    assertEquals("'Large' neg should be smaller than 'small' neg", -5, result);
    result = MathUtils.min(new long[] { 0, Long.MAX_VALUE, 5 });
    assertEquals("0 should be less than positive", 0, result);
    try {
      MathUtils.min(new long[] { });
      fail("Exception expected with empty array");
    } catch (IllegalArgumentException e) {
      // Nothing, this is expected
    }
  }

  /**
   * Float.MIN_VALUE (about 1.4e-45) is below 1.4e-44f, so it is the smallest of these positive
   * values.
   */
  public void test_min_float() {
    float result = MathUtils.min(new float[] { Float.MIN_VALUE, 1.4e-44f, Float.MAX_VALUE, 1.0f });
    assertEquals("MIN_VALUE should be smallest positive", Float.MIN_VALUE, result);
    // 0 is below even the smallest positive float.
    result = MathUtils.min(new float[] { 0, Float.MIN_VALUE, 5 });
    assertEquals("0 should be smaller than MIN_VALUE", 0.0f, result);
    // -3.4e37f is about a tenth of -Float.MAX_VALUE, so -MAX_VALUE is the smallest.
    result = MathUtils.min(new float[] { -3.4e37f, -Float.MAX_VALUE, Float.MIN_VALUE, 0 });
    assertEquals("-MAX_VALUE should be smallest negative", -Float.MAX_VALUE, result);
    // Negative infinity is below every finite float.
    result = MathUtils.min(new float[] { -Float.MAX_VALUE, -0.47f, -5, Float.NEGATIVE_INFINITY });
    assertEquals("NEGATIVE_INFINITY should be smaller than -MAX_VALUE", 
                 Float.NEGATIVE_INFINITY, result);
    try {
      MathUtils.min(new float[] { });
      fail("Exception expected with empty array");
    } catch (IllegalArgumentException e) {
      // Nothing, this is expected
    }
  }
  
  public void test_min_double() {
    // Double.MIN_VALUE (about 4.9e-324) is below 5e-323.
    double result = MathUtils.min(new double[] { Double.MIN_VALUE, 5e-323, Double.MAX_VALUE, 1 });
    assertEquals("MIN_VALUE should be smallest positive", Double.MIN_VALUE, result);
    result = MathUtils.min(new double[] { 0, Double.MIN_VALUE, 5 });
    assertEquals("0 should be smaller than MIN_VALUE", 0.0, result);
    // -1.7e307 is about a tenth of -Double.MAX_VALUE.
    result = MathUtils.min(new double[] { -1.7e307, -Double.MAX_VALUE, Double.MIN_VALUE, 0 });
    assertEquals("-MAX_VALUE should be smallest negative", -Double.MAX_VALUE, result);
    result = MathUtils.min(new double[] {-Double.MAX_VALUE, -0.47, -5, Double.NEGATIVE_INFINITY });
    assertEquals("NEGATIVE_INFINITY should be smaller than -MAX_VALUE", 
                 Double.NEGATIVE_INFINITY, result);
    try {
      MathUtils.min(new double[] { });
      fail("Exception expected with empty array");
    } catch (IllegalArgumentException e) {
      // Nothing, this is expected
    }
  }

  /**
   * A NaN anywhere in the array must make both max and min return NaN; results are checked with
   * isNaN because NaN never compares equal to itself.
   */
  public void test_minmax_NaN() {
    // Long.MAX_VALUE is widened to float in this initializer, which rounds it to about 9.2e18.
    float result = MathUtils.max(new float[] { -1, Float.NaN, -5, 
                                               Long.MAX_VALUE, 5 });
    assertTrue("Float.NaN should be larger than Long.MAX_VALUE", Float.isNaN(result));
    result = MathUtils.max(new float[] { 0, Float.MAX_VALUE, Float.NaN });
    assertTrue("NaN should be larger than MAX_VALUE", Float.isNaN(result));
    // Float.MAX_VALUE widens to double without loss here.
    double resultD = MathUtils.max(new double[] { -1, Double.NaN, -5, 
                                                  Float.MAX_VALUE, 5 });
    assertTrue("Double.NaN should be larger than Float.MAX_VALUE", Double.isNaN(resultD));
    resultD = MathUtils.max(new double[] { 0, Double.MAX_VALUE, Double.NaN });
    assertTrue("NaN should be larger than MAX_VALUE", Double.isNaN(resultD));
    result = MathUtils.min(new float[] { -1, Float.NaN, -5, Long.MIN_VALUE, 5 });
    assertTrue("Float.NaN should be smaller than Long.MIN_VALUE", Float.isNaN(result));
    result = MathUtils.min(new float[] { 0, Float.MIN_VALUE, Float.NaN });
    assertTrue("NaN should be smaller than MIN_VALUE", Float.isNaN(result));
    resultD = MathUtils.min(new double[] { -1, Double.NaN, -5, 
                                           Float.MIN_VALUE, 5 });
    assertTrue("Double.NaN should be smaller than Float.MIN_VALUE", Double.isNaN(resultD));
    // A NaN in the last position must still be the result.
    resultD = MathUtils.min(new double[] { 0, Double.MIN_VALUE, Double.NaN });
    assertTrue("NaN should be smaller than MIN_VALUE", Double.isNaN(resultD));
  }

  /**
   * sign returns 1, -1 or 0, and it is checked at both int extremes as well as at 1 and -1.
   */
  public void test_sign() {
    assertEquals("Sign should be positive, min", 1, MathUtils.sign(1));
    assertEquals("Sign should be positive, max", 1, MathUtils.sign(Integer.MAX_VALUE));
    assertEquals("Sign should be negative, max", -1, MathUtils.sign(-1));
    assertEquals("Sign should be negative, min", -1, MathUtils.sign(Integer.MIN_VALUE));
    assertEquals("Sign should be 0, pos", 0, MathUtils.sign(0));
    // For int, -0 is the same value as 0, so this repeats the zero case.
    assertEquals("Sign should be 0, neg", 0, MathUtils.sign(-0));
  }
}
