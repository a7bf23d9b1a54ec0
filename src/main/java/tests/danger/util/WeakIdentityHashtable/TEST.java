/*
 * Exercises a WeakIdentityHashtable, building a fresh map inside each test instead of sharing
 * fixtures. Keys are newly allocated TEST arrays, whose equals and hashCode come from Object, so
 * only the identical array finds its entry. Every query and mutating method must throw
 * NullPointerException on a null key or value, and otherwise return the value stored under that
 * exact key.
 */
package tests.danger.util.WeakIdentityHashtable;

import danger.util.DEBUG;
import danger.util.WeakIdentityHashtable;

import junit.framework.TestCase;

public class TEST extends TestCase {

   public void test_contains() {
      WeakIdentityHashtable map = new WeakIdentityHashtable();
      // The 2048 slots stay null; the array serves only as a distinct key object.
      TEST[] key = new TEST[2048];
      Object obj = new Object();

      try {
         map.contains(null);
         fail("Null value should be forbidden: exception not thrown");
      } catch (NullPointerException ex) { /* good - expected */ }

      // make sure to use ==
      map.put(key, obj);

      assertTrue("Map doesn't contain expected value", map.contains(obj));
   }

   public void test_containsKey() {
      WeakIdentityHashtable map = new WeakIdentityHashtable();
      TEST[] key = new TEST[2048];
      Object obj = new Object();

      try {
         map.containsKey(null);
         fail("Null key should be forbidden: exception not thrown");
      } catch (NullPointerException ex) { /* good - expected */ }

      // make sure to use ==
      map.put(key, obj);

      assertTrue("Map doesn't contain expected key", map.containsKey(key));
   }

   public void test_containsValue() {
      WeakIdentityHashtable map = new WeakIdentityHashtable();
      TEST[] key = new TEST[2048];
      Object obj = new Object();

      try {
         map.containsValue(null);
         fail("Null value should be forbidden: exception not thrown");
      } catch (NullPointerException ex) { /* good - expected */ }

      // make sure to use ==
      map.put(key, obj);

      assertTrue("Map doesn't contain expected value", map.containsValue(obj));
   }

   public void test_get() {
      WeakIdentityHashtable map = new WeakIdentityHashtable();
      TEST[] key = new TEST[2048];
      Object obj = new Object();

      try {
         map.get(null);
         fail("Null key should be forbidden: exception not thrown");
      } catch (NullPointerException ex) { /* good - expected */ }

      // make sure to use ==
      map.put(key, obj);

      assertEquals("Expected value not at given location", obj, map.get(key));
   }

   public void test_put_AddIndefinately() {
      WeakIdentityHashtable map = new WeakIdentityHashtable();

      // The map is new and empty here, so counting starts at zero.
      DEBUG.reallyGc();
      for(int i=0; i < 4000; i++) {
         TEST[] key = new TEST[1024];
         Object obj = new Object();
         map.put(key, obj);
         assertFalse("Map shouldn't be empty", map.isEmpty());
         assertEquals("Expected value not at given location", obj, map.get(key));
         // Each earlier key is reachable only through the map, so a key collected before this
         // check would drop the count below i + 1.
         assertEquals("Hash is of unexpected size", i+1, map.size());
      }
   }

   /**
    * The leading underscore keeps JUnit 3 from running this as a test.
    */
   public void _test_put_Collisions() {
   // todo
   }

   public void test_put_Nulls() {
      WeakIdentityHashtable map = new WeakIdentityHashtable();
      TEST[] obj = new TEST[2048];
      try {
         map.put(null, obj);
         fail("Null key should be forbidden: exception not thrown");
      } catch (NullPointerException ex) { /* good - expected */ }
      try {
         // obj, the array, acts as the key here, so only the null value can trigger the exception.
         map.put(obj, null);
         fail("Null value should be forbidden: exception not thrown");
      } catch (NullPointerException ex) { /* good - expected */ }
   }

   public void test_remove() {
      WeakIdentityHashtable map = new WeakIdentityHashtable();
      TEST[] key = new TEST[2048];
      Object obj = new Object();

      try {
         map.remove(null);
         fail("Null key should be forbidden: exception not thrown");
      } catch (NullPointerException ex) { /* good - expected */ }

      // make sure to use ==
      map.put(key, obj);

      // remove returns the stored value; contains then fails because obj was the map's only value.
      assertEquals("Removed value wasn't the expected one", obj, map.remove(key));
      assertFalse("Map still contains removed value", map.contains(obj));
   }
}
