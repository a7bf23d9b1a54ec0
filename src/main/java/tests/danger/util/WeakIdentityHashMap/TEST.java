/*
 * Exercises a WeakIdentityHashMap that, unlike the Hashtable variants, accepts null keys and null
 * values and answers null lookups with false or null instead of throwing. setUp maps three fresh
 * Objects to the boxed integers 1, 2 and 3, and tearDown clears the map. The tests check what put
 * returns, how size changes, and that entrySet, keySet and values act as live views whose clear
 * empties the map.
 */
package tests.danger.util.WeakIdentityHashMap;

import danger.util.WeakIdentityHashMap;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import junit.framework.TestCase;

import tests.testmonkey.annotation.Bug;

/**
 * Needed because the map, sets, iterators and entries are used as raw types.
 */
@SuppressWarnings("unchecked")
public class TEST extends TestCase {

   protected static final boolean VERBOSE = true;

   protected static void log(String message) {
      System.out.println("DEBUG: " + message);
   }

   WeakIdentityHashMap map;

   Object key1, key2, key3;
   /**
    * put boxes these ints to Integer, so lookups compare against Integer.valueOf(val1) and so on.
    */
   int val1, val2, val3;

   protected void setUp() throws Exception {
      map = new WeakIdentityHashMap();
      key1 = new Object();
      key2 = new Object();
      key3 = new Object();
      val1 = 1;
      val2 = 2;
      val3 = 3;

      // make sure to use ==
      map.put(key1, val1);
      map.put(key2, val2);
      map.put(key3, val3);
   }

   protected void tearDown() throws Exception {
      map.clear();
      map = null;
   }

   public void test_NoNulls() {
      assertFalse("Map should not be empty", map.isEmpty());
      assertEquals("Hash is of unexpected size", 3, map.size());
      // Before any null is inserted, null queries return false or null, and remove(null) removes
      // nothing.
      assertFalse("Map contains null value and shouldn't", map.containsValue(null));
      assertFalse("Map contains null key and shouldn't", map.containsKey(null));
      assertEquals("Nothing should be found at invalid null key", null, map.get(null));
      assertEquals("Something removed at invalid null key", null, map.remove(null));
   }

   public void test_ReplaceWithNullValue() {
      assertFalse("Map should contain no null values", map.containsValue(null));
      assertEquals("Wrong value expected location", Integer.valueOf(val1), map.get(key1));

      // A null value is a real mapping: size stays 3 and containsValue(null) turns true.
      map.put(key1, null);

      assertEquals("Wrong value expected location", null, map.get(key1));
      assertTrue("Map should contain a null value", map.containsValue(null));
      assertFalse("Map shouldn't contain replaced value", map.containsValue(Integer.valueOf(val1)));
      assertEquals("Hash is of unexpected size", 3, map.size());
   }

   @Bug(bugNumber = 57420, dateFiled = "7/11/07")
   public void test_put_Replace_CheckReturnVal() {
      assertEquals("Unexpected value returned", Integer.valueOf(val1), map.get(key1));
      assertFalse("Map should contain no null values", map.containsValue(null));
      // put must return the value it replaced, here 1, even when the new value is null.
      assertEquals("Should return old value (fixed in Rockford only)", Integer.valueOf(val1), map.put(key1, null));

      assertEquals("Unexpected value returned", Integer.valueOf(val2), map.get(key2));
      assertFalse("Map contains unexpected value", map.containsValue(Integer.valueOf(100)));
      assertEquals("Should return old value", Integer.valueOf(val2), map.put(key2, Integer.valueOf(100)));
      assertEquals("Unexpected value returned", Integer.valueOf(100), map.get(key2));
   }

   public void test_PutNewNullKey() {
      int newVal = 0;
      // No entry exists at the null key yet, so put returns null and size goes from 3 to 4; remove
      // then returns the stored 0 and size drops back to 3.
      assertEquals("Couldn't insert value at null key", null, map.put(null, Integer.valueOf(newVal)));
      assertEquals("Hash is of unexpected size", 4, map.size());
      assertTrue("Map should contain a null key", map.containsKey(null));
      assertEquals("Expected value not found at null key", Integer.valueOf(newVal), map.get(null));
      assertEquals("Wrong value removed at null key", Integer.valueOf(newVal), map.remove(null));
      assertEquals("Hash is of unexpected size", 3, map.size());
   }

   public void test_PutNulls() {
      // A null return cannot tell an absent key from a null value, so the size of 4 is what proves
      // the insert.
      assertEquals("Couldn't insert null value at null key", null, map.put(null, null));
      assertEquals("Hash is of unexpected size", 4, map.size());
      assertTrue("Map should contain a null value", map.containsValue(null));
      assertTrue("Map should contain a null key", map.containsKey(null));
      assertEquals("Expected value not found at null key", null, map.get(null));

      assertEquals("Wrong value removed at null key", null, map.remove(null));
      assertEquals("Hash is of unexpected size", 3, map.size());

      // After its removal the null key can be inserted again, bringing size back to 4.
      assertEquals("Couldn't insert null value at null key", null, map.put(null, null));
      assertEquals("Hash is of unexpected size", 4, map.size());

      map.clear();
      assertTrue("Map should be empty", map.isEmpty());
   }

   public void test_entrySet() {
      Object key4 = new Object();
      map.put(key4, null);
      // The map now holds five entries, the three from setUp plus key4 to null and null to 5, so
      // the check covers both a null value and a null key.
      map.put(null, 5);

      Set set = map.entrySet();
      assertEquals("Set of entries is of unexpected size", map.size(), set.size());

      for(Iterator it = set.iterator(); it.hasNext();) {
         Map.Entry e = (Map.Entry) it.next();
         assertEquals("Entry's key-value pair doesn't match Map's key-value pair", e.getValue(), map.get(e.getKey()));
      }

      // Clearing the entry set must empty the backing map, so the set is a view rather than a
      // copy.
      set.clear();
      assertTrue("Map should be empty", map.isEmpty());
      assertTrue("Collection of no values should be empty", map.entrySet().isEmpty());
   }

   public void test_keySet() {
      map.put(null, 4);
      Set set = map.keySet();
      assertEquals("Set of keys is of unexpected size", map.size(), set.size());
      assertTrue("Set does not contain expected key", set.contains(key1));
      assertTrue("Set does not contain expected null key", set.contains(null));
      for(Iterator setIt = set.iterator(); setIt.hasNext();) {
         Object obj = setIt.next();
         // Object.equals is identity, so each key must be one of the three originals or null.
         assertTrue("Unexpected key found in map", obj == null || obj.equals(key1) || obj.equals(key2) || obj.equals(key3));
      }

      // Removing through the key set returns true and drops the mapping; key2 and key3 stay until
      // clear.
      assertTrue("Unable to remove expected key", set.remove(key1));
      assertTrue("Unable to remove expected key, null", set.remove(null));

      set.clear();
      assertTrue("Map should be empty", map.isEmpty());
      // Fetching a new key set checks that it too reflects the emptied map.
      Set set2 = map.keySet(); // refetch
      assertTrue("Collection of no values should be empty", set2.isEmpty());
      assertFalse("Set contains unexpected key", set2.contains(key1));
   }

   public void test_values_Unique() {
      Object key4 = new Object();
      map.put(key4, null);

      Collection c = map.values();
      assertEquals("Collection is of unexpected size", map.size(), c.size());
      // One flag per expected value; a second hit on a flag fails, catching a value reported
      // twice.
      boolean is1 = false, is2 = false, is3 = false, is4 = false;
      for(Iterator it = c.iterator(); it.hasNext();) {
         Object obj = it.next();
         if(obj == null) {
            assertFalse("Duplicate found when should be unique", is4);
            is4 = true;
         } else if(obj.equals(val1)) {
            assertFalse("Duplicate found when should be unique", is1);
            is1 = true;
         } else if(obj.equals(val2)) {
            assertFalse("Duplicate found when should be unique", is2);
            is2 = true;
         } else if(obj.equals(val3)) {
            assertFalse("Duplicate found when should be unique", is3);
            is3 = true;
         } else {
            fail("Unexpected value found");
         }
      }
      // The non-short-circuit & still needs all four flags true.
      assertTrue("Expected value not found", is1 & is2 & is3 & is4);

      c.clear();
      assertTrue("Map should be empty", map.isEmpty());
      assertTrue("Collection of no values should be empty", map.values().isEmpty());
   }

   public void test_values_Dupes() {
      Object key4 = new Object();
      // key4 also maps to 1, so values must yield 1 twice among four items; the collection keeps
      // duplicates.
      map.put(key4, val1);

      Collection c = map.values();
      assertEquals("Collection is of unexpected size", map.size(), c.size());
      // arr has map.size() slots, 4 here; an iterator yielding more than 4 values would throw on
      // arr[i].
      Object[] arr = new Object[map.size()];
      int i = 0;
      for(Iterator it = c.iterator(); it.hasNext();) {
         Object obj = it.next();
         // Every value stored here is non-null, so calling equals on obj cannot throw.
         if(obj.equals(val1) || obj.equals(val2) || obj.equals(val3)) {
            arr[i] = obj;
            i++;
         } else {
            fail("Unexpected value found");
         }
      }
      assertEquals("Too many values found", arr.length, c.size());

      c.clear();
      assertTrue("Map should be empty", map.isEmpty());
      assertTrue("Collection of no values should be empty", map.values().isEmpty());
   }
}
