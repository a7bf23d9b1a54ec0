package danger.util;

import java.lang.ref.WeakReference;

/**
 *  Class to implement a list of WeakReferences.  The user is not allowed
 *  to directly access the references held.  The user can add and remove
 *  the objects (with references generated automatically) or they can
 *  forEachAccept() the objects or forEachAccept()(callback) to access
 *  its non-weak references.
 *
 *  You should not modify the object wrapped up inside of the dang
 *  thing.  If this is an issue with class cast exceptions, then improve
 *  this class or add a Simple Weak Map to honor it.
 *
 */
public class SimpleWeakList
{
	// The list to store references
	private WeakReference  mRefs[];
	private int  mSize;
	private long mNextReapTime = 0;
	/**
	 * reap() runs at most once per minute, so dead references can remain and still count toward
	 * size().
	 */
	private static final long REAP_DELAY = 60*1000L;

	/** Constructor:  default */
	public SimpleWeakList(int initialCapacity)
	{
		mRefs = new WeakReference[initialCapacity];
		mSize = 0;
	}

	/** Constructor:  default initialsize */
	public SimpleWeakList()
	{
		this(4);
	}

	public final void add(Object obj)
	{
		reap();
		
		int size = mSize;

		if (size == mRefs.length)	{
			// grow the table
			WeakReference newRefs[] = new WeakReference[ 5+(3*size)/2 ];
			System.arraycopy(mRefs, 0, newRefs, 0, size);
			mRefs = newRefs;
		}

		mRefs[size] = new WeakReference(obj);
		mSize += 1;
	}

	/**
		Remove this specific item.  All comparisons are done using ==.
		Requires a linque compactifcation of the list.

		Automatically reaps dead references.
	*/
	public final void remove(Object obj)
	{
		boolean removed = false;
		int write = 0;
		int size = mSize;

		// Compacts in place: live, non-matching references move down, and dead ones are dropped
		// along with every match.
		for (int read=0; read < size; read++)	{
			WeakReference ref = mRefs[read];
			Object content = ref.get();
			if (content == null)
				continue;

			if (matchesTarget(content, obj))
				removed = true;
			else	{
				mRefs[ write ] = ref;
				write += 1;
			}
		}

		// Lets null out any removed items to help gc perform all the other
		// stuff.
		for (int rem = write; rem < size; rem++)
			mRefs[rem] = null;

		mSize = write;	

		// Throws only after compaction, so dead entries are gone even when the object was not
		// found.
		if (removed == false)
			throw new IllegalArgumentException("not in list: " + obj);
	}

	/**
		Returns true if this item is in our list.
	*/
	public final boolean contains(Object obj)
	{
		for (int i=0; i < mSize;  i++)	{
			Object item = mRefs[i].get();

			if (item == null)
				continue;

			if (matchesTarget(item, obj))
				return true;
		}

		return false;
	}

	public final int size()
	{
		return mSize;
	}

	/**
		Derefernce the weak reference inside of the list.
		It is fast... and unsave.
	*/
	public final Object get(int i)
	{
		// The result may be null when the referent was collected, and indexes shift after any reap
		// or remove.
		WeakReference ref = mRefs[i];
		return ref.get();
	}

	/**
		Calls accept(Object) unless the reference is dead...
	*/
	public final void forEachAccept()
	{
		forEachAccept(null);
	}

	/**
		Calls accept(Object, callback) for each live item.
		
		If the reference is dead, the accept will not be called.
	*/
	public final void forEachAccept(Object callback)
	{
		reap();

		// Captures the array and the size first, so if accept() adds entries the loop sees only
		// the items present at the start.
		WeakReference cpy[] = mRefs.clone();
		int size = mSize;

		for (int i =0; i < size; i++)	{
			Object item = cpy[i].get();
			
			if (item == null)
				continue;

			accept(item, callback);
		}
	}

	/**
		The accept callback for forEachAccept().  If you don't
		define this, make sure to override the two-accept
		call version.

		@param o The object inside the referce that is not null.
	*/
	protected void accept(Object o)
	{
	}

	/**
		The version with the extra callback.  This basically pushes the
		calling forEach's thread callback to make up for the not being
		able to get at locals thanks to inner classes.
		@param callback The callback object passe into forEach().
		@param item The object inside the referce that is not null.
	*/
	protected void accept(Object item, Object callback)
	{
		accept(item);
	}

	/**
		Compare two objects.  This is used by all the methods that
		search for equality.  Throws no NPE, forgiving arguments that
		are null by doing nothing.

		For this to match, the two items have to be the same.

		The objects being passed into the methods are inside of
		a hard references.
	*/
	protected boolean matchesTarget(Object contents, Object findThis)
	{
		return contents == findThis;
	}

	/**
		Remove items that have disappeared.
	*/
	private void reap()
	{
		int safeSize = mSize;
		int writeAt = 0;
		final long now = System.currentTimeMillis();

		// Throttle: skips the scan until REAP_DELAY has passed since the last one.
		if (now < mNextReapTime)
			return;

		mNextReapTime = now + REAP_DELAY;

		for (int i = 0; i < safeSize; i++)	{
			WeakReference item = mRefs[i];
			if (item.get() == null)
				continue;

			mRefs[writeAt] = item;
			writeAt += 1;
		}

		// Lets null out any removed items to help gc perform all the other
		// stuff.
		for (int rem = writeAt; rem < safeSize; rem++)
			mRefs[rem] = null;

		mSize = writeAt;
	}

}
