/*
 * Exercises lookups and null handling in the weak identity tables, writing through entry views,
 * iterator removal, and a SimpleWeakList item removed while forEachAccept walks it.
 */
package danger.util;

import java.util.Iterator;
import java.util.Map;

import junit.framework.TestCase;

/** T3: weak identity tables drop an entry once its key is collected, and match keys by ==; weak lists. */
public class WeakIdentityHashtableTest extends TestCase {

	public void testKeyReleasedAfterCollection() throws InterruptedException {
		WeakIdentityHashtable table = new WeakIdentityHashtable();
		Object kept = new Object();
		table.put(kept, "kept");
		table.put(new Object(), "dropped");
		// Up to 50 rounds of gc and a 20 ms sleep, stopping once the unreferenced key's entry
		// goes; kept stays reachable through its local.
		for (int i = 0; i < 50 && table.size() > 1; i++) {
			System.gc();
			Thread.sleep(20);
		}
		assertEquals(1, table.size());
		assertEquals("kept", table.get(kept));
	}

	public void testKeysComparedByIdentity() {
		WeakIdentityHashtable table = new WeakIdentityHashtable();
		// new String gives a key equal to the later lookup key but not the same object, so that
		// lookup finds nothing.
		String key = new String("key");
		table.put(key, "a");
		assertNull(table.get(new String("key")));
		assertEquals("a", table.get(key));
		try {
			table.put(key, null);
			fail("null value accepted");
		} catch (NullPointerException e) {
		}
	}

	public void testMapViewsWriteThrough() {
		WeakIdentityHashMap map = new WeakIdentityHashMap();
		Object a = new Object();
		map.put(a, "a");
		// The map takes a null key; the loop edits a's value through its entry and removes the
		// null entry through the iterator.
		map.put(null, "n");
		for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			if (e.getKey() == a)
				e.setValue("b");
			else
				it.remove();
		}
		assertEquals(1, map.size());
		assertEquals("b", map.get(a));
		assertFalse(map.containsKey(null));
	}

	public void testIteratorRemovesEntryReturnedBeforeHasNext() {
		WeakIdentityHashMap map = new WeakIdentityHashMap();
		Object a = new Object(), b = new Object();
		map.put(a, "a");
		map.put(b, "b");
		Iterator it = map.entrySet().iterator();
		Object first = ((Map.Entry) it.next()).getKey();
		// hasNext looks ahead, yet remove must drop the entry next returned; iteration order is
		// not fixed, so first names it.
		assertTrue(it.hasNext());
		it.remove();
		assertEquals(1, map.size());
		assertFalse(map.containsKey(first));
		assertTrue(map.containsKey(first == a ? b : a));
	}

	public void testWeakListItemRemovesItselfDuringForEach() {
		final StringBuffer seen = new StringBuffer();
		final SimpleWeakList list = new SimpleWeakList() {
			protected void accept(Object o) {
				seen.append(o);
				if (o.equals("a"))
					remove(o);
			}
		};
		String a = "a", b = "b", c = "c";
		list.add(a);
		list.add(b);
		list.add(c);
		// All three are visited although a removes itself mid-walk.
		list.forEachAccept();
		assertEquals("abc", seen.toString());
		assertEquals(2, list.size());
	}
}
