/*
 * Exercises a WeakHashtable keyed by five fresh Objects, each mapped to a one-letter String in
 * setUp and cleared in tearDown, so every test starts from five entries. Lookups, containment
 * checks, put and remove must throw NullPointerException on a null key or value, and otherwise
 * return the stored values. One test grows an emptied map to 4000 entries while each earlier key
 * stays reachable only through the map, checking size and retrieval after every put.
 */
package tests.danger.util.WeakHashtable;

import danger.util.DEBUG;
import danger.util.WeakHashtable;

import java.util.Enumeration;

import junit.framework.TestCase;

public class TEST extends TestCase {

   WeakHashtable map;

   /**
    * Holding the keys in fields keeps them strongly reachable while each test runs, so no entry
    * made in setUp can vanish through collection.
    */
   Object a, b, c, d, e;
   String aStr, bStr, cStr, dStr, eStr;

   protected void setUp() throws Exception {
      map = new WeakHashtable();
      a = new Object();
      b = new Object();
      c = new Object();
      d = new Object();
      e = new Object();
      aStr = "a";
      bStr = "b";
      cStr = "c";
      dStr = "d";
      eStr = "e";

      map.put(a, aStr);
      map.put(b, bStr);
      map.put(c, cStr);
      map.put(d, dStr);
      map.put(e, eStr);
   }

   protected void tearDown() throws Exception {
      map.clear();
      map = null;
   }

   public void test_contains() {
      try {
         // contains is tested apart from containsValue below; both are held to the same null rule
         // and the same positive result.
         map.contains(null);
         fail("Null value should be forbidden: exception not thrown");
      } catch (NullPointerException ex) { /* good - expected */ }

      assertTrue("Map doesn't contain expected value", map.contains(aStr));
   }

   public void test_containsValue() {
      try {
         map.containsValue(null);
         fail("Null value should be forbidden: exception not thrown");
      } catch (NullPointerException ex) { /* good - expected */ }

      assertTrue("Map doesn't contain expected value", map.containsValue(aStr));
   }

   public void test_containsKey() {
      try {
         map.containsKey(null);
         fail("Null key should be forbidden: exception not thrown");
      } catch (NullPointerException ex) { /* good - expected */ }

      assertTrue("Map doesn't contain expected key", map.containsKey(a));
   }

   public void test_get() {
      try {
         map.get(null);
         fail("Null key should be forbidden: exception not thrown");
      } catch (NullPointerException ex) { /* good - expected */ }

      assertEquals("Expected value not at given location", aStr, map.get(a));
   }

   public void test_put_AddIndefinately() {
      // Clearing first matters because setUp already put five entries; without it the size check
      // below would need i + 6.
      map.clear();
      assertTrue("Map should be empty", map.isEmpty());

      DEBUG.reallyGc();
      for(int i=0; i < 4000; i++) {
         // A new array each pass is a distinct key, since arrays keep Object's identity equals and
         // hashCode; once the pass ends, the map holds the only reference to it.
         String[] string = new String[1024];
         Object obj = new Object();
         map.put(string, obj);
         assertFalse("Map shouldn't be empty", map.isEmpty());
         assertEquals("Expected value not at given location", obj, map.get(string));
         // Expects exactly i + 1 entries, e.g. 1 after the first put and 4000 after the last; a
         // key collected before this check would lower the count.
         assertEquals("Hash is of unexpected size (may fail occasionally from early gc)", i + 1, map.size());
      }
   }

   /**
    * The leading underscore keeps JUnit 3 from running this, since it only picks up public methods
    * whose names start with "test".
    */
   public void _test_put_Collisions() {
   // todo
   }

   public void test_put_Null() {
      try {
         map.put(null, aStr);
         fail("Null key should be forbidden: exception not thrown");
      } catch (NullPointerException ex) { /* good - expected */ }
      // Key a is valid, so any NullPointerException here comes from the null value alone.
      try {
         map.put(a, null);
         fail("Null value should be forbidden: exception not thrown");
      } catch (NullPointerException ex) { /* good - expected */ }
   }

   public void test_put_Replacement() {
      // put returns the replaced value "d"; remove then returns the newer "e", after which get
      // finds nothing.
      assertEquals("Should replace old value with new", dStr, map.put(d, eStr));
      assertEquals("New value should be found", eStr, map.get(d));
      assertEquals("Didn't remove expected value", eStr, map.remove(d));
      assertEquals("Bucket should be empty", null, map.get(d));

      // a second put with an equal key replaces the first value
      String numStr = "abc";
      // Both literals are the same interned String, so the second put reuses the exact key of the
      // first and replaces 1 with 2.
      String numStr2 = "abc";
      assertTrue("Both keys reference the same object", numStr.equals(numStr2));
      map.put(numStr, 1);
      map.put(numStr2, 2);
      assertEquals("New value should be returned", Integer.valueOf(2), map.get(numStr));
   }

   public void test_put_VerifyMap() {
      assertFalse("Map shouldn't be empty", map.isEmpty());
      assertEquals("Map is of unexpected size", 5, map.size());

      int i = 0;
      // i counts the keys the enumeration yields; each must be one of the five originals, and the
      // total must be 5.
      for(Enumeration f = map.keys(); f.hasMoreElements(); i++) {
         Object obj = f.nextElement();
         assertTrue("Expected key not found in map", obj == a || obj == b
                     || obj == c || obj == d || obj == e);
      }
      assertEquals("Wrong number of keys found in map", 5, i);

      int j = 0;
      for(Enumeration f = map.elements(); f.hasMoreElements(); j++) {
         Object obj = f.nextElement();
         assertTrue("Value found is not a String", obj instanceof String);
         // The == checks require the very String instances stored in setUp to come back.
         assertTrue("Expected value not found in map", obj == aStr || obj == bStr
                     || obj == cStr || obj == dStr || obj == eStr);
      }
      assertEquals("Wrong number of values found in map", 5, j);
   }

   public void test_remove() {
      try {
         map.remove(null);
         fail("Null key should be forbidden: exception not thrown");
      } catch (NullPointerException ex) { /* good - expected */ }

      // remove hands back the removed value; contains then fails because no other key maps to "b".
      assertEquals("Removed value wasn't the expected one", bStr, map.remove(b));
      assertFalse("Map still contains removed value", map.contains(bStr));
   }
}
