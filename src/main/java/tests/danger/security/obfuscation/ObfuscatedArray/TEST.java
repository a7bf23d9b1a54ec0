package tests.danger.security.obfuscation.ObfuscatedArray;

import danger.security.obfuscation.ObfuscatedArray;
import danger.security.obfuscation.ObfuscationFactory;

import junit.framework.TestCase;

/**
 * A set of JUnit tests for the ObfuscatedArray class in
 * danger.security.obfuscation.
 *
 */
public class TEST extends TestCase {

  /**
   * Set in setUp and checked for null there, so a missing factory fails each test before its body
   * runs.
   */
  private ObfuscationFactory m_factory;

    
  protected void setUp () throws Exception {
    m_factory = ObfuscationFactory.getFactory();
    assertNotNull("Could not find AuthFactory!", m_factory);
    
  }

  
  protected void tearDown () throws Exception {
  }


  /*********************************************************
   * Byte array obfuscation
   *********************************************************/
  public void test_byte_array_factory() {
    try {
      System.out.println("Testing byte array factory obfuscation:");
      // Values 0 to 34 make every position distinct, so any element that comes back in the wrong
      // place fails the comparison below.
      byte[] bytes = new byte[35];
      for (int i=0; i < 35; i++)
        bytes[i] = (byte)i;
      printArray(bytes);
      ObfuscatedArray test = ObfuscationFactory.getFactory().createObfuscatedArray(bytes,5);
      // The scrambled bytes are kept for the import-mode check further down, which must rebuild
      // the array from them alone.
      byte[] scrambledBytes = test.exportTransform();
      printArray(scrambledBytes);
      byte[] recoveredBytes = test.recoverByteArray();
      printArray(recoveredBytes);
      for (int i=0; i<bytes.length; i++)
        assertEquals("Failed to obfuscate and deobfuscated correctly!", bytes[i], recoveredBytes[i]);

      // now test one more time using the import method.  Reuse the size set up above.
      System.out.println("Testing byte array factory obfuscation IN IMPORT MODE:");
      // This instance is created from the array type only, with no data; importTransform then
      // loads the bytes exported above before any recovery is attempted.
      ObfuscatedArray testImportMode = ObfuscationFactory.getFactory().createObfuscatedArray(bytes.getClass());
      testImportMode.importTransform(scrambledBytes);
      byte[] recoveredBytes2 = testImportMode.recoverByteArray();
      printArray(recoveredBytes2);
      for (int i=0; i<bytes.length; i++)
        assertEquals("Failed to obfuscate and deobfuscated correctly in import mode!", bytes[i], recoveredBytes2[i]);
      System.out.println("Test completed successfully.");
    }
    catch (Exception e) {
      System.out.println("Test failed.");
      e.printStackTrace();
    }
  }

  /*********************************************************
   * Short array obfuscation
   *********************************************************/
  public void test_short_array_factory() {
    try {
      System.out.println("Testing short array factory obfuscation:");
      short[] shorts = new short[35];
      for (int i=0; i < 35; i++)
        shorts[i] = (short)(-i);
      printShortArray(shorts);
      ObfuscatedArray test = ObfuscationFactory.getFactory().createObfuscatedArray(shorts,2);
      // Whatever the element type, the exported form is a byte array, which is why the byte
      // printer is used here.
      byte[] scrambledBytes = test.exportTransform();
      printArray(scrambledBytes);
      short[] recoveredShorts = test.recoverShortArray();
      printShortArray(recoveredShorts);
      for (int i=0; i<shorts.length; i++)
        assertEquals("Failed to obfuscate and deobfuscated correctly!", shorts[i], recoveredShorts[i]);
      System.out.println("Test completed successfully.");
    }
    catch (Exception e) {
      System.out.println("Test failed.");
      e.printStackTrace();
    }
  }

  /*********************************************************
   * Int array obfuscation
   *********************************************************/
  public void test_int_array_factory() {
    try {
      System.out.println("Testing int array factory obfuscation:");
      int[] ints = new int[35];
      for (int i=0; i < 35; i++)
        ints[i] = -i;
      printIntArray(ints);
      // Built the same way as the short case, with 0 to -34 so every negative int has all four
      // bytes set.
      ObfuscatedArray test = ObfuscationFactory.getFactory().createObfuscatedArray(ints,2);
      byte[] scrambledBytes = test.exportTransform();
      printArray(scrambledBytes);
      int[] recoveredInts = test.recoverIntArray();
      printIntArray(recoveredInts);
      for (int i=0; i<ints.length; i++)
        assertEquals("Failed to obfuscate and deobfuscated correctly!", ints[i], recoveredInts[i]);
      System.out.println("Test completed successfully.");
    }
    catch (Exception e) {
      System.out.println("Test failed.");
      e.printStackTrace();
    }
  }
  /*********************************************************
   * Long array obfuscation
   *********************************************************/
  public void test_long_array_factory() {
    try {
      System.out.println("Testing long array factory obfuscation:");
      long[] longs = new long[35];
      for (int i=0; i < 35; i++)
        longs[i] = -i;
      printLongArray(longs);
      ObfuscatedArray test = ObfuscationFactory.getFactory().createObfuscatedArray(longs,2);
      byte[] scrambledBytes = test.exportTransform();
      printArray(scrambledBytes);
      long[] recoveredLongs = test.recoverLongArray();
      printLongArray(recoveredLongs);
      for (int i=0; i<longs.length; i++)
        assertEquals("Failed to obfuscate and deobfuscated correctly!", longs[i], recoveredLongs[i]);
      System.out.println("Test completed successfully.");
    }
    catch (Exception e) {
      System.out.println("Test failed.");
      e.printStackTrace();
    }
  }
  
  /***********************
   * UTILITY FUNCTIONS
   ***********************
   */
  private void printArray(byte[] array) {
    // Prints each element followed by a comma and space in index order, leaving a trailing
    // separator before the closing newline.
    System.out.println("Array printed:");
    for (int i=0; i<array.length; i++)
      System.out.print(array[i]+", ");
    System.out.println("");
  }
  private void printBooleanArray(boolean[] array) {
    System.out.println("Boolean Array printed:");
    for (int i=0; i<array.length; i++)
      System.out.print(array[i]+", ");
    System.out.println("");
  }
  private void printShortArray(short[] array) {
    System.out.println("Short Array printed:");
    for (int i=0; i<array.length; i++)
      System.out.print(array[i]+", ");
    System.out.println("");
  }
  private void printIntArray(int[] array) {
    System.out.println("Int Array printed:");
    for (int i=0; i<array.length; i++)
      System.out.print(array[i]+", ");
    System.out.println("");
  }
  private void printLongArray(long[] array) {
    System.out.println("Long Array printed:");
    for (int i=0; i<array.length; i++)
      System.out.print(array[i]+", ");
    System.out.println("");
  }
  private void printCharArray(char[] array) {
    System.out.println("Char Array printed:");
    for (int i=0; i<array.length; i++)
      System.out.print(array[i]+", ");
    System.out.println("");
  }
}
