package danger.util;

import java.util.Comparator;
import java.util.Vector;

/**
 *  Implementation of a dynamic sequential collection of objects. The
 *  collection raises low-level events: item added, range added, item
 *  removed, range removed, items reordered, and item updated.
 */
public class StdActiveList implements ActiveList, ActiveObject.Delegate
{
	/** Main constructor. */
	public StdActiveList()
	{
		mItems = new Vector();
		mActiveItemCount = 0;
		mDelegates = null;
	}

	public boolean equals(Object obj)
	{
		if (obj == this)
			return true;
		if (obj == null)
			return false;
		if (obj.getClass() != getClass())
			return false;

		StdActiveList other = (StdActiveList) obj;
		return other.mItems.equals(mItems);
	}

	public int hashCode()
	{
		return mItems.hashCode();
	}

	public final void addDelegate(ActiveList.Delegate delegate)
	{
		if (delegate == null)
			throw new NullPointerException("delegate == null");

		// The delegate list is guarded by the item vector's lock, the same one used for item
		// changes.
		synchronized (mItems) {
			if (mDelegates == null)
				mDelegates = new ActiveList.WeakDelegateList();

			mDelegates.add(delegate);
		}
	}

	public final void removeDelegate(ActiveList.Delegate delegate)
	{
		synchronized (mItems) {
			// Removing with no delegates ever added throws rather than being ignored.
			if (mDelegates == null)		// fail for typos
				throw new IllegalArgumentException("not a delegate: " + delegate);
				
			mDelegates.remove(delegate);
		}
	}
	
	public final int size()
	{
		return mItems.size();
	}

	public final Object getItem(int index)
	{
		return mItems.elementAt(index);
	}

	public final void getItems(int start, int end, Object[] items, int index)
	{
		int n = end - start;
		int itemsLength = items.length;

		synchronized (mItems) {
			int mItemsLength = mItems.size();
			// Keep score naively, count the bits
			if ((start|index|n) < 0 || end > mItemsLength		// start < 0 OR index < 0 OR end < 0 OR start > end OR end > size OR
			    || (index + n) > itemsLength)			// (index + n) > dest.length  
				throw new IndexOutOfBoundsException();

			for (int i = 0; i < n; i++)
				items[index + i] = mItems.elementAt(start + i);
		}
	}

	public final void forEach(ActiveList.ForEach proc)
	{
		synchronized (mItems) {
			int n = mItems.size();

			for (int i = 0; i < n; i++) {
				proc.receive(mItems.elementAt(i));
			}
		}
	}

	public final int eqIndexOf(Object item)
	{
		synchronized (mItems) {
			return VectorUtils.eqIndexOf(mItems, item);
		}
	}


	public final void addItem(Object item)
	{
		int last;

		synchronized (mItems) {
			last = mItems.size();
			mItems.addElement(item);

			if (item instanceof ActiveObject) {
				mActiveItemCount += 1;
				((ActiveObject) item).addDelegate(this);
			}

			// Subclass hooks run inside the lock; external delegates are notified after it is
			// released, so they may see later changes.
			onItemAdded(item, last);
		}

		if (mDelegates != null)
			mDelegates.onItemAdded(this,			// source
					       item,			// object
					       last);			// index
	}

	public final void insertItemAt(Object obj, int index)
	{
		synchronized (mItems) {
			mItems.insertElementAt(obj, index);

			if (obj instanceof ActiveObject) {
				mActiveItemCount += 1;
				((ActiveObject) obj).addDelegate(this);
			}

			onItemAdded(obj, index);
		}

		if (mDelegates != null)
			mDelegates.onItemAdded(this,			// source
					       obj,			// object
					       index);			// index
	}

	public final void insertRangeAt(Object src[], int start, int end, int index)
	{
		synchronized (mItems) {
			int n = end - start;
			int vLength = mItems.size();

			// Keep score naively, count the bits
			if ((start|index|n) < 0 || end > src.length		// start < 0 OR index < 0 OR end < 0 OR start > end OR end > src.length OR
			    || index > vLength)					// index > size
				throw new IndexOutOfBoundsException();

			// Copy it out, just in case the source is altered
			// before the delegates are notified
			Object copy[] = new Object[n];
			// Delegates get the copy, so later changes to the caller's array do not affect what
			// they see.
			System.arraycopy(src, start, copy, 0, n);

			for (int i = 0; i < n; i++) {
				Object obj = copy[i];
				// Inserting one at a time at increasing positions keeps the source order, e.g.
				// [a,b] at 2 lands in slots 2 and 3.
				mItems.insertElementAt(obj, index + i);

				if (obj instanceof ActiveObject) {
					mActiveItemCount += 1;
					((ActiveObject) obj).addDelegate(this);
				}
			}

			src = copy;
			onRangeAdded(src, index);
		}

		if (mDelegates != null)
			mDelegates.onRangeAdded(this, src, index);
	}

	public final void insertItemSorted(Comparator cmp, Object obj)
	{
		int index;

		synchronized (mItems) {
			index = VectorUtils.insertSorted(mItems, obj, cmp);

			if (obj instanceof ActiveObject) {
				mActiveItemCount += 1;
				((ActiveObject) obj).addDelegate(this);
			}

			onItemAdded(obj, index);
		}

		if (mDelegates != null)
			mDelegates.onItemAdded(this, obj, index);
	}

	public final void removeItem(Object obj)
	{
		int oldIndex;

		synchronized (mItems) {
			oldIndex = VectorUtils.eqRemoveElement(mItems, obj);
			if (oldIndex == -1)			// fail quite silently
				return;
			
			onItemRemoved(obj, oldIndex);

			// The count guard stops it going negative; this object is detached as a delegate from
			// removed ActiveObjects.
			if (mActiveItemCount > 0 && obj instanceof ActiveObject) {
				mActiveItemCount -= 1;
				((ActiveObject) obj).removeDelegate(this);
			}
		}

		if (mDelegates != null)
			mDelegates.onItemRemoved(this, obj, oldIndex);
	}

	public final void removeItemAt(int index)
	{
		Object obj;

		synchronized (mItems) {
			obj = mItems.elementAt(index);
			mItems.removeElementAt(index);

			onItemRemoved(obj, index);

			if (mActiveItemCount > 0 && obj instanceof ActiveObject) {
				mActiveItemCount -= 1;
				((ActiveObject) obj).removeDelegate(this);
			}
		}

		if (mDelegates != null)
			mDelegates.onItemRemoved(this, obj, index);
	}

	public final void removeRange(int start, int end)
	{
		Object items[];

		synchronized (mItems) {
			int vLength = mItems.size();

			// Unlike the other range checks this throws IllegalArgumentException, and an empty
			// range raises no event.
			if (start < 0 || end > vLength || start > end)
				throw new IllegalArgumentException("bad range");

			if (start == end)			// range is empty
				return;
			
			items = removeRange0(start, end, vLength);
		}

		if (mDelegates != null)
			mDelegates.onRangeRemoved(this, items, start);
	}

	public final void removeAllItems()
	{
		Object items[];

		synchronized (mItems) {
			int vLength = mItems.size();
			if (vLength == 0)
				return;
			
			items = removeRange0(0, vLength, vLength);
		}

		if (mDelegates != null)
			mDelegates.onRangeRemoved(this, items, 0);
	}

	public final void sort(Comparator cmp)
	{
		synchronized (mItems) {
			// Reordering active items does not touch their delegate registration.
			Collections.sort(mItems, cmp);
			onItemsReordered();
		}

		if (mDelegates != null)
			mDelegates.onItemsReordered(this);
	}

	// Delegate implementation for ActiveObject
	public void onUpdate(ActiveObject obj)
	{
		int index;

		synchronized (mItems) {
			index = VectorUtils.eqIndexOf(mItems, obj);
			// Updates from objects that are no longer in the list are ignored.
			if (index == -1)			// fail quite silently
				return;

			onItemUpdated(obj, index);
		}

		if (mDelegates != null)
			mDelegates.onItemUpdated(this, obj, index);
	}

	/* Subclass entry points, overriding these is lighterweight than using a
	 * delegate which raises events for everything. All methods are called from
	 * inside the Vector's lock, so these should be kept short.
	 */
	protected void onItemAdded(Object obj, int index)		{ }
	protected void onRangeAdded(Object items[], int index)	{ }
	public void onItemUpdated(Object obj, int index)			{ }
	protected void onItemRemoved(Object obj, int oldIndex)	{ }
	protected void onRangeRemoved(Object items[], int oldIndex)	{ }
	protected void onItemsReordered()						{ }


	/* Internals */
	private Object[] removeRange0(int start, int end, int vLength)
	{
		int n = end - start;
		Object items[] = new Object[n];

		if (n == vLength) {			// range spans vector
			// Clearest way is to just clear the whole vector
			mItems.copyInto(items);
			mItems.removeAllElements();
		} else {
			// Snag these items before they are removed
			for (int i = 0; i < n; i++)
				items[i] = mItems.elementAt(start + i);

			// Cutting from the tail truncates in one step; a middle range is removed from the back
			// so the earlier indexes stay valid.
			if (end == vLength) {		// surface-cut from end of vector
				mItems.setSize(start);
			} else {
				for (int i = end - 1; i >= start; i--)
					mItems.removeElementAt(i);
			}
		}

		// Removed ActiveObjects keep this list as a delegate and mActiveItemCount is not
		// decremented on range removal.
		onRangeRemoved(items, start);
		return items;
	}

	private Vector mItems;
	private int mActiveItemCount;
	private ActiveList.WeakDelegateList mDelegates;
}
