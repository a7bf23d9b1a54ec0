package danger.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 *  A {@code Map} which holds its keys weakly and compares them by identity ({@code ==}), not by
 *  {@code equals}. Null keys and values are allowed, as in {@code HashMap}. An entry goes away
 *  once its key has been collected. The key set, values and entry set are views that write
 *  through to the map.
 *  @see java.util.WeakHashMap
 *  @see java.util.IdentityHashMap
 */
public class WeakIdentityHashMap extends AbstractMap implements Map {
	/** Stands for the null key, which is held strongly. */
	private static final Object NULL_KEY = new Object();

	/**
	 * Keys are IdentityWeakReference objects, and values are held strongly. A value that refers to
	 * its own key keeps that key from ever being collected.
	 */
	private final HashMap mMap = new HashMap();
	private final ReferenceQueue mQueue = new ReferenceQueue();
	private Set mEntrySet;

	public WeakIdentityHashMap() {
	}

	/** A weak reference whose hash and equality follow the identity of its referent. */
	private static final class IdentityWeakReference extends WeakReference {
		private final int mHash;

		IdentityWeakReference(Object key, ReferenceQueue queue) {
			super(key, queue);
			// The hash is taken now so it stays the same after the referent is collected, which
			// lets expunge find the entry with mMap.remove(ref).
			mHash = System.identityHashCode(key);
		}

		public int hashCode() {
			return mHash;
		}

		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (!(o instanceof IdentityWeakReference))
				return false;
			Object key = get();
			// A reference whose referent is gone equals only itself. Lookups with a live key never
			// match a dead entry, but expunge still removes it by the same object.
			return key != null && key == ((IdentityWeakReference) o).get();
		}
	}

	private static Object maskNull(Object key) {
		// Masking gives the reference a referent. NULL_KEY is held by the class, so the null-key
		// entry is never expunged.
		return (key == null) ? NULL_KEY : key;
	}

	private static Object unmaskNull(Object key) {
		return (key == NULL_KEY) ? null : key;
	}

	/** Drops the entries whose keys have been collected. */
	private void expunge() {
		Object ref;
		// Only references made in put are registered with mQueue. The lookup references get a null
		// queue and are never enqueued.
		while ((ref = mQueue.poll()) != null)
			mMap.remove(ref);
	}

	public int size() {
		expunge();
		return mMap.size();
	}

	public boolean isEmpty() {
		return size() == 0;
	}

	public boolean containsKey(Object key) {
		expunge();
		return mMap.containsKey(new IdentityWeakReference(maskNull(key), null));
	}

	public Object get(Object key) {
		expunge();
		return mMap.get(new IdentityWeakReference(maskNull(key), null));
	}

	public Object put(Object key, Object value) {
		expunge();
		// For a key already present, HashMap keeps the first reference and replaces only the
		// value. The new reference matches nothing if it is later enqueued.
		return mMap.put(new IdentityWeakReference(maskNull(key), mQueue), value);
	}

	public Object remove(Object key) {
		expunge();
		return mMap.remove(new IdentityWeakReference(maskNull(key), null));
	}

	public void clear() {
		mMap.clear();
		while (mQueue.poll() != null)
			;
	}

	public Set entrySet() {
		if (mEntrySet == null) {
			// AbstractMap builds keySet, values, equals and hashCode on this set, so they skip
			// collected keys too.
			mEntrySet = new AbstractSet() {
				public Iterator iterator() {
					return new EntryIterator();
				}

				public int size() {
					return WeakIdentityHashMap.this.size();
				}

				public void clear() {
					WeakIdentityHashMap.this.clear();
				}
			};
		}
		return mEntrySet;
	}

	/** An entry of the map seen with its real key; setValue writes through. */
	private static final class Entry implements Map.Entry {
		private final Map.Entry mEntry;
		private final Object mKey; // holds the key strongly while the entry is in use

		Entry(Map.Entry entry, Object key) {
			mEntry = entry;
			mKey = key;
		}

		public Object getKey() {
			return unmaskNull(mKey);
		}

		public Object getValue() {
			return mEntry.getValue();
		}

		public Object setValue(Object value) {
			return mEntry.setValue(value);
		}

		public boolean equals(Object o) {
			if (!(o instanceof Map.Entry))
				return false;
			Map.Entry e = (Map.Entry) o;
			Object value = getValue();
			// Keys compare with ==, matching the identity hash in hashCode.
			return getKey() == e.getKey()
				&& (value == null ? e.getValue() == null : value.equals(e.getValue()));
		}

		public int hashCode() {
			Object value = getValue();
			return System.identityHashCode(getKey()) ^ (value == null ? 0 : value.hashCode());
		}

		public String toString() {
			return getKey() + "=" + getValue();
		}
	}

	/** Walks the live entries, skipping those whose keys have been collected. */
	private final class EntryIterator implements Iterator {
		private final Iterator mIterator;
		private Entry mNext;
		private Entry mLast;
		private Map.Entry mCurrent;

		EntryIterator() {
			// Dropping collected entries first keeps hasNext from walking over them.
			expunge();
			mIterator = mMap.entrySet().iterator();
		}

		public boolean hasNext() {
			// hasNext moves the inner iterator past the next live entry, so after next then
			// hasNext, mCurrent is ahead of mLast.
			while (mNext == null && mIterator.hasNext()) {
				Map.Entry e = (Map.Entry) mIterator.next();
				mCurrent = e;
				Object key = ((IdentityWeakReference) e.getKey()).get();
				if (key != null)
					mNext = new Entry(e, key);
			}
			return mNext != null;
		}

		public Object next() {
			if (!hasNext())
				throw new NoSuchElementException();
			Entry e = mNext;
			mNext = null;
			mLast = e;
			return e;
		}

		public void remove() {
			if (mLast == null)
				throw new IllegalStateException();
			// If hasNext has run since next, the inner iterator no longer points at mLast, and its
			// remove would drop the wrong entry.
			if (mCurrent == mLast.mEntry) {
				mIterator.remove();
			} else {
				// the inner iterator has moved on; let expunge drop the entry
				IdentityWeakReference ref = (IdentityWeakReference) mLast.mEntry.getKey();
				// Once cleared, the reference yields null, so new iterators skip the entry until
				// expunge removes it.
				ref.clear();
				ref.enqueue();
			}
			mLast = null;
		}
	}
}
