package danger.util;

import java.io.Serializable;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

/**
 * IdentityHashtable is just like a Hashtable, except that it uses IdentityHashMap as
 * its underlying implementation.
 * @see java.util.Hashtable
 * @see java.util.IdentityHashMap
 */
public class IdentityHashtable 
	extends Dictionary 
	implements Map, Cloneable, Serializable
{

    /**
     * Every operation delegates to this map, so keys are matched by reference, not by equals.
     */
    private final IdentityHashMap mImpl;

   /**
     * Constructs an empty Hashtable.
     */
    public IdentityHashtable() {
	mImpl = new IdentityHashMap();
    }

    public IdentityHashtable(int initialCapacity) {
	mImpl = new IdentityHashMap(initialCapacity);
    }

    public IdentityHashtable(Map t) {
	mImpl = new IdentityHashMap(t);
    }

    /**
     * Clears this hashtable so that it contains no keys.
     */
    public synchronized void clear() {
	mImpl.clear();
    }

    /**
     * Creates a shallow copy of this hashtable.  All the structure of the
     * hashtable itself is copied, but the keys and values are not cloned.
     * This is a relatively expensive operation.
     *
     * @return  a clone of the hashtable.
     */
    public synchronized Object clone() {
	// The copy gets its own IdentityHashMap holding the same key and value references.
	return new IdentityHashtable(this);
    }

    /**
     * Tests if some key maps into the specified value in this hashtable.
     * This operation is more expensive than the {@link #containsKey
     * containsKey} method.<p>
     * <strong>
     * Note that this method is identical in functionality to containsValue,
     * (which is part of the Map interface in the collections framework).
     * </strong>
     *
     * @param      value   a value to search for.
     * @return     <code>true</code> if and only if some key maps to the
     *             <code>value</code> argument in this hashtable as 
     *             determined by reference equality;
     *             <code>false</code> otherwise.
     * @exception  NullPointerException  if the value is <code>null</code>.
     * @see        #containsKey(Object)
     * @see        #containsValue(Object)
     * @see        java.util.Map
     */
    public synchronized boolean contains(Object value) {
	if (value == null) {
	    throw new NullPointerException();
	}
	// Values are compared by reference, matching containsValue.
	return mImpl.containsValue(value);
    }

    /**
     * Tests if the specified object is a key in this hashtable.
     * 
     * @param   key   possible key.
     * @return  <code>true</code> if and only if the specified object 
     *          is a key in this hashtable, as determined by 
     *          reference equality; <code>false</code> otherwise.
     * @exception  NullPointerException  if the key is <code>null</code>.
     * @see     #contains(Object)
     */
    public synchronized boolean containsKey(Object key) {
	if (key == null) {
	    throw new NullPointerException();
	}
	return mImpl.containsKey(key);
    }

    /**
     * Returns true if this hashtable maps one or more keys to the specified
     * value. <p>
     *
     * <strong>Note that this method is identical in functionality to
     * contains (which predates the Map interface).</strong>
     *
     * @param value value whose presence in this hashtable is to be tested.
     * @see     java.util.Map
     */
    public synchronized boolean containsValue(Object value) {
	if (value == null) {
	    throw new NullPointerException();
	}
	return mImpl.containsValue(value);
    }
    
    /**
     * Returns an enumeration of the values in this hashtable.
     * Use the Enumeration methods on the returned object to fetch the elements
     * sequentially.
     *
     * @return  an enumeration of the values in this hashtable.
     * @see     java.util.Enumeration
     * @see     #keys()
     * @see     IdentityHashtable#keySet() 
     * @see     java.util.Map
     */
    public synchronized Enumeration elements() {
	return java.util.Collections.enumeration(mImpl.values());
    }

    /**
     * Returns a collection view of the mappings contained in this map.
     */
    public synchronized Set entrySet()
    {
	// The returned view is backed by mImpl, so reading it later happens outside this object's
	// lock.
	return mImpl.entrySet();
    }

   /**
     * Compares the specified Object with this Map for equality, as per the
     * definition in the Map interface.
     * 
     * @return true if mImpl has the same mappings as the Map o.
     * @see java.util.Map.equals(Object)
     */
    public synchronized boolean equals(Object o) {
       // Equality is decided by the inner IdentityHashMap and follows its rules for comparing
       // against o.
       return mImpl.equals(o);
    }

    /**
     * Returns the value to which the specified key is mapped in this hashtable.
     *
     * @param key a key in the hashtable.
     * @return the value to which the key is mapped in this hashtable;
     *          <code>null</code> if the key is not mapped to any value in 
     *          this hashtable.
     * @see     #put(Object, Object)
     */
    public synchronized Object get(Object key) {
	// Null keys are rejected even though IdentityHashMap itself would accept them, to behave like
	// Hashtable.
	if (key == null)
	    throw new NullPointerException();
	return mImpl.get(key);
    }

    /**
     * Returns a hashcode for this Map.
     * 
     * @return the hashcode of the mappings in mImpl.
     */
    public synchronized int hashCode() {
	return mImpl.hashCode();
    }

    /**
     * Tests if this hashtable maps no keys to values.
     *
     * @return  <code>true</code> if this hashtable maps no keys to values;
     *          <code>false</code> otherwise.
     */
    public synchronized boolean isEmpty() {
	return mImpl.isEmpty();
    }

    /**
     * Returns an enumeration of the keys in this hashtable.
     *
     * @return  an enumeration of the keys in this hashtable.
     * @see     java.util.Enumeration
     * @see     #elements()
     * @see     IdentityHashtable#keySet() 
     * @see     java.util.Map
     */
    public synchronized Enumeration keys() {
	// The enumeration wraps the live key set, so changing the table while enumerating can make it
	// fail.
	return java.util.Collections.enumeration(mImpl.keySet());
    }

    /**
     * Returns a set view of the keys contained in this map.
     */
    public synchronized Set keySet() {
	return mImpl.keySet();
    }

    /**
     * Maps the specified <code>key</code> to the specified 
     * <code>value</code> in this hashtable. Neither the key nor the 
     * value can be <code>null</code>. <p>
     *
     * The value can be retrieved by calling the <code>get</code> method 
     * with the same key object as the original key.
     *
     * @param      key     the hashtable key.
     * @param      value   the value.
     * @return     the previous value to which the key was mapped in this hashtable,
     *               or <code>null</code> if the key did not have a previous 
     *               mapping.
     * @exception  NullPointerException  if the key or value is 
     *               <code>null</code>.
     * @see     #get(Object)
     */
    public synchronized Object put(Object key, Object value) {
	// Make sure neither the key nor the value is null
	if ((key == null) || (value == null)) {
	    throw new NullPointerException();
	}
	// Returns the previous value for this exact key object; an equal but distinct key gets a
	// separate entry.
	return mImpl.put(key, value);
    }
    
    /**
     * Copies all of the mappings from the specified map to this one.
     *
     * These mappings replace any mappings that this map had for any of the 
     * keys currently in the specified Map.
     *
     * @param t mappings to be stored in this map.
     */
    public synchronized void putAll(Map t)
    {
	// Unlike put, this does not reject null keys or values, so nulls can enter through this path.
	mImpl.putAll(t);
    }

    /**
     * Removes the key (and its corresponding value) from this 
     * hashtable. This method does nothing if the key is not in the hashtable.
     *
     * @param   key   the key that needs to be removed.
     * @return  the value to which the key had been mapped in this hashtable,
     *          or <code>null</code> if the key did not have a mapping.
     */
    public synchronized Object remove(Object key) {
	// A null key throws rather than returning null.
	if (key == null) {
	    throw new NullPointerException();
	}
	return mImpl.remove(key);
    }

    /**
     * Returns the number of keys in this hashtable.
     *
     * @return  the number of keys in this hashtable.
     */
    public synchronized int size() {
	return mImpl.size();
    }

    /**
     * Returns a rather long string representation of this Map.
     */
    public synchronized String toString() {
	return mImpl.toString();
    }

    /**
     * Returns a collection view of the values contained in this map.
     */
    public synchronized Collection values() {
	return mImpl.values();
    }
}
