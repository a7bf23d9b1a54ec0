package danger.util;

import java.util.LinkedList;

/**
 * Implementation of data type queue.
 * Provides an intuitive list holding interface
 * to support FIFO (First In First Out), and
 * LIFO (Last In First Out) pushing and popping. 
 * Based on LinkedList. Nulls are allowed.
 */
public class Queue {

	public Queue() {
		mQueue = new LinkedList();
	}

	public boolean isEmpty() { return mQueue.size() == 0; }
	public int size() { return mQueue.size(); }
	public void clear() { mQueue.clear(); }

	public void append(Object item) {
		mQueue.add(item); 
	}
	public void push(Object item) {
		mQueue.addFirst(item);
	}

	// return first item and remove it
	public Object pop() { 
		// Returns null when empty; since nulls may be stored, null does not prove emptiness.
		if (mQueue.size() == 0) return null;
		return mQueue.removeFirst(); 
	}
	// return first item, but do not remove it
	public Object peek() { 
		if (mQueue.size() == 0) return null;
		return mQueue.getFirst();
	}
	public Object remove(Object item) {
		// Removes only the first equal occurrence; a stored null removed yields null either way.
		if (mQueue.remove(item)) return item;
		else return null;
	}
	public Object get(int i) {
	  // Out-of-range indices return null instead of throwing.
	  if (i >= 0 && i < mQueue.size())
        return mQueue.get(i);
      else return null;
	}

	private LinkedList mQueue;

}
