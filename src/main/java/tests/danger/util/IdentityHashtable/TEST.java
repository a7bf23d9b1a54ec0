/*
 * Exercises danger.util.IdentityHashtable under JUnit 3. setUp fills a fresh table with five keys
 * whose hashCode is always 0 and whose equals accepts any TestObj, so a table keyed by equality
 * would collapse them into one entry, while one keyed by reference keeps five. Each test runs
 * against that fixture, and tearDown clears it afterwards. The tests check size and enumeration of
 * keys and values, and that contains, containsKey, containsValue, get, put and remove reject null
 * with NullPointerException. They also check that put and remove return the prior value and that
 * values() keeps duplicate values.
 */
package tests.danger.util.IdentityHashtable;

import danger.util.IdentityHashtable;

import java.util.Collection;
import java.util.Enumeration;

import junit.framework.TestCase;

/**
 * Test cases for IdentityHashtable.
 */
public class TEST extends TestCase {

  /** If true, then debug log statements will be printed out. */
  protected static final boolean VERBOSE = true;
  
  /** 
   * A class with a hashCode() that returns a constant, and an equals()
   * that returns true for any TestObj.  This is the easiest way to enforce every
   * object being put in the IdentityHashtable ending up in the same bucket.
   */
  private static final class TestObj {
    public TestObj() {
      // nothing
    }
    /**
     * A constant hash sends every key to the same bucket, so lookups must walk a chain of
     * colliding entries.
     */
    public int hashCode() {
      return 0;
    }
    /**
     * Makes every TestObj equal to every other, so only reference comparison can tell the five
     * keys apart.
     */
    public boolean equals(Object o) {
      return (o instanceof TestObj);
    }
  }

  /** Prints given string out to log stream. */
  protected static void log(String s) {
    if (VERBOSE) {
      System.out.println("DEBUG: " + s);
    }
  }

  /**
   * Rebuilt for each test by setUp, then cleared and dropped by tearDown.
   */
  IdentityHashtable map;
  /**
   * Five distinct instances that are all equal() and share hash 0; the table must keep them apart
   * by reference.
   */
  TestObj aKey;
  TestObj bKey;
  TestObj cKey;
  TestObj dKey;
  TestObj eKey;
  /**
   * Each value is the literal empty string, and Java interns identical literals, so all five
   * fields refer to one String object.
   */
  String aVal;
  String bVal;
  String cVal;
  String dVal;
  String eVal;

  /**
   * Sets up test fixtures for a test.
   */
  protected void setUp() throws Exception {
    map = new IdentityHashtable();
    aKey = new TestObj();
    bKey = new TestObj();
    cKey = new TestObj();
    dKey = new TestObj();
    eKey = new TestObj();
    aVal = "";
    bVal = "";
    cVal = "";
    dVal = "";
    eVal = "";
    // Five puts of mutually equal keys; the later size checks depend on each put adding an entry
    // instead of replacing the previous one.
    map.put(aKey, aVal);
    map.put(bKey, bVal);
    map.put(cKey, cVal);
    map.put(dKey, dVal);
    map.put(eKey, eVal);
  }

  /**
   * Tears down all the test fixtures.
   */
  protected void tearDown() throws Exception {
    // Empties the table, then drops the reference so the next setUp starts from a new table.
    map.clear();
    map = null;
  }

  public void test_VerifyMap() {
    // These pass through TestObj.equals, which returns true for any pair, confirming the keys
    // collide under equality.
    assertEquals("Objects should be equal", aKey, aKey);
    assertEquals("Objects should be equal", aKey, bKey);
    assertEquals("Objects should be equal", aKey, cKey);
    assertEquals("Objects should be equal", aKey, dKey);
    assertEquals("Objects should be equal", aKey, eKey);
    assertFalse("Map should not be empty", map.isEmpty());
    // Five entries despite equal keys shows that the table compares keys by reference.
    assertEquals("Unexpected map size", 5, map.size());
    
    Object o;
    int keyCount = 0;
    Enumeration keyEnumeration = map.keys();
    while (keyEnumeration.hasMoreElements()) {
      o = keyEnumeration.nextElement();
      assertTrue("Key is of unexpected type", (o instanceof TestObj));
      // The non-short-circuit | evaluates every comparison; == checks identity because equals
      // would match any TestObj.
      assertTrue("Unexpected key found", (o == aKey | o == bKey 
                                                    | o == cKey | o == dKey 
                                                    | o == eKey));
      ++keyCount;
    }
    // Fails if the enumeration yields more or fewer keys than size() reports.
    assertEquals("Unexpected number of keys found", map.size(), keyCount);
   
    int valueCount = 0;
    boolean aFound = false;
    boolean bFound = false;
    boolean cFound = false;
    boolean dFound = false;
    boolean eFound = false;
    Enumeration valueEnumeration = map.elements();
    while (valueEnumeration.hasMoreElements()) {
      o = valueEnumeration.nextElement();
      assertTrue("Value is of unexpected type", (o instanceof String));
      // Each branch records the first match of its expected value and fails on a second match, so
      // a value seen twice is reported.
      if (o.equals(aVal)) {
        if (aFound == false) {
          aFound = true;
        } else {
          fail("Duplicate found when should be unique");
        }
      } else if (o.equals(bVal)) {
        if (bFound == false) {
          bFound = true;
        } else {
          fail("Duplicate found when should be unique");
        }
      } else if (o.equals(cVal)) {
        if (cFound == false) {
          cFound = true;
        } else {
          fail("Duplicate found when should be unique");
        }
      } else if (o.equals(dVal)) {
        if (dFound == false) {
          dFound = true;
        } else {
          fail("Duplicate found when should be unique");
        }
      } else if (o.equals(eVal)) {
        if (eFound == false) {
          eFound = true;
        } else {
          fail("Duplicate found when should be unique");
        }
      } else {
        fail("Unexpected value found");
      }
      ++valueCount;
    }
    assertEquals("Unexpected number of values found", map.size(), valueCount);
    // Bitwise & over all five flags requires that every expected value was seen.
    assertTrue("Expected value not found", (aFound & bFound & cFound & dFound 
                                            & eFound));
  }
  
  public void test_contains() {
    try {
      // As with java.util.Hashtable, a null argument is expected to raise NullPointerException;
      // returning normally falls through to fail.
      map.contains(null);
      fail("Null value should be forbidden: exception not thrown");
    } catch (NullPointerException e) {
      // Do nothing, this is correct behaviour
    }
    assertTrue("Map doesn't contain expected value", map.contains(aVal));
  }
  
  public void test_containsKey() {
    try {
      map.containsKey(null);
      fail("Null key should be forbidden: exception not thrown");
    } catch (NullPointerException e) {
      // Do nothing, this is correct behaviour
    }
    assertTrue("Map doesn't contain expected key", map.containsKey(aKey));
  }
  
  public void test_containsValue() {
    try {
      map.containsValue(null);
      fail("Null value should be forbidden: exception not thrown");
    } catch (NullPointerException e) {
      // Do nothing, this is correct behaviour
    }
    assertTrue("Map doesn't contain expected value", map.containsValue(bVal));
  }
  
  public void test_get() {
    try {
      map.get(null);
      fail("Null key should be forbidden: exception not thrown");
    } catch (NullPointerException e) {
      // Do nothing, this is correct behaviour
    }
    assertEquals("Expected value not at given location", aVal, map.get(aKey));
  }
  
  public void test_put_Nulls() {
    String s = "";
    try {
      map.put(null, s);
      fail("Null key should be forbidden: exception not thrown");
    } catch (NullPointerException e) {
      // Do nothing, this is correct behaviour
    }
    TestObj obj = new TestObj();
    try {
      map.put(obj, null);
      fail("Null value should be forbidden: exception not thrown");
    } catch (NullPointerException e) {
      // Do nothing, this is correct behaviour
    }
  }
  
  public void test_put_Replace() {
    // put returns the value it displaced: putting cVal back under cKey returns cVal, and putting
    // eVal under dKey returns dVal.
    assertEquals("Expected value not returned: replace with same", cVal, 
                 map.put(cKey, cVal));
    assertEquals("Expected value not returned: replace with different", 
                 dVal, map.put(dKey, eVal));
    assertEquals("New value not returned", eVal, map.get(dKey));
    // eKey's entry must be untouched even though dKey shares its bucket and is equal to it.
    assertEquals("Other buckets shouldn't be affected", eVal, map.get(eKey));
    // Replacing an existing key never adds an entry, so the size stays 5.
    assertEquals("Replacement failure: unexpected map size", 5, map.size());
  }
  
  public void test_remove() {
    try {
      map.remove(null);
      fail("Null key should be forbidden: exception not thrown");
    } catch (NullPointerException e) {
      // Do nothing, this is correct behaviour
    }
    // remove returns the value that was stored under bKey.
    assertEquals("Removed value wasn't the expected one", bVal, 
                 map.remove(bKey));
    assertFalse("Map still contains removed value", map.contains(bVal));
  }
  
  /**
   * This is a special case, where dupes start to exist as values.
   */
  public void test_values_Dupes() {
    TestObj obj = new TestObj();
    // A sixth, new key stored with aVal gives two entries holding the same value, so the size
    // becomes 6.
    map.put(obj, aVal);
    Collection collection = map.values();
    // values() must keep both copies of the duplicated value rather than collapsing them, so its
    // size matches the table's.
    assertEquals("Collection is of unexpected size", map.size(), 
                 collection.size());
    Object[] os = new Object[map.size()];
    int i = 0;
    // Each value must be one of the five expected strings; os collects them in iteration order.
    for (Object o : collection) {
      if (o.equals(aVal) | o.equals(bVal) | o.equals(cVal) 
                         | o.equals(dVal) | o.equals(eVal)) {
        os[i] = o;
        ++i;
      } else {
        fail("Unexpected value found");
      }
    }
    assertEquals("Too many values found", os.length, collection.size());
  }


}
