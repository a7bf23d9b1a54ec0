/*
 * Wraps a WeakIdentityHashMap so that each method holds the table's lock while it calls through to
 * the map. Get, put, remove and the contains methods throw NullPointerException for a null key or
 * value, which the inner map would otherwise accept. Views and enumerations are made under the
 * lock, but iterating them later runs outside it.
 */
package danger.util;

import java.util.Collection;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;

/**
 *  Implementation of a {@code Hashtable} which holds its keys weakly and compares them by
 *  identity ({@code ==}). Null keys and values are not supported.
 *  @see WeakIdentityHashMap
 *  @see WeakHashtable
 */
public class WeakIdentityHashtable extends Dictionary implements Map {
	private final WeakIdentityHashMap impl;

	public WeakIdentityHashtable() {
		this.impl = new WeakIdentityHashMap();
	}

	public synchronized void clear() { impl.clear(); }

	/**
	 * The Dictionary name for containsValue, with the same null check.
	 */
	public synchronized boolean contains(Object value) {
		if (value == null) {
			throw new NullPointerException();
		}
		return impl.containsValue(value);
	}

	public synchronized boolean containsKey(Object key) {
		if (key == null) {
			throw new NullPointerException();
		}
		return impl.containsKey(key);
	}

	public synchronized boolean containsValue(Object value) {
		if (value == null) {
			throw new NullPointerException();
		}
		return impl.containsValue(value);
	}

	/**
	 * Enumerates the live values view, so entries whose keys are collected before they are reached
	 * are skipped.
	 */
	public synchronized Enumeration elements() {
		return java.util.Collections.enumeration(impl.values());
	}

	public synchronized Set entrySet() { return impl.entrySet(); }

	public synchronized boolean equals(Object obj) { return impl.equals(obj); }

	public synchronized Object get(Object key) {
		if (key == null) {
			throw new NullPointerException();
		}
		return impl.get(key);
	}

	public synchronized int hashCode() { return impl.hashCode(); }

	public synchronized boolean isEmpty() { return impl.isEmpty(); }

	public synchronized Enumeration keys() {
		return java.util.Collections.enumeration(impl.keySet());
	}

	public synchronized Set keySet() { return impl.keySet(); }

	public synchronized Object put(Object key, Object value) {
		// Both checks run before the map is touched, so a rejected put leaves the table unchanged.
		if (key == null || value == null) {
			throw new NullPointerException();
		}
		return impl.put(key, value);
	}

	public synchronized void putAll(Map t) { impl.putAll(t); }

	public synchronized Object remove(Object key) {
		if (key == null) {
			throw new NullPointerException();
		}
		return impl.remove(key);
	}

	public synchronized int size() { return impl.size(); }

	public synchronized String toString() { return impl.toString(); }

	public synchronized Collection values() { return impl.values(); }
}
