package danger.util;

import java.io.PrintStream;
import java.util.Comparator;
import java.util.Vector;

/**
 * Standard implementation of {@link ActiveFolder}.
 * <p>
 * All access to the folder's state is guarded by <code>mSynch</code>,
 * which may be replaced while a thread waits for it; every locking
 * method therefore re-checks the lock after acquiring it and retries
 * if it has changed. Delegates are notified outside the lock.
 */
public class StdActiveFolder implements ActiveFolder {
	/**
	 * Serves both as the default lock object and as the delegate registered on every child, so
	 * child events reach this folder through it.
	 */
	private final StdActiveFolder.InternalDelegate mInternalDelegate =
		new StdActiveFolder.InternalDelegate();

	/** Vector of delegates. */
	private WeakDelegateList mDelegates = null;

	/** Synchronization object. */
	private volatile Object mSynch = mInternalDelegate;

	/** Whether the folder is open. */
	private boolean mOpen = false;

	/** Folder title. */
	private String mTitle = "";

	/** Folder data. */
	private Object mData = null;

	/** This folder's items. */
	private Vector mItems = new Vector();

	/**
	 * Number of visible items, counting the contents of
	 * open subfolders.
	 */
	private int mVisibleSize = 0;

	/**
	 * Equality test. Note that this uses
	 * <code>mItems</code> as the only list of items.
	 * 
	 * @see Object#equals(Object)
	 */
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		// getClass() rather than instanceof, so a subclass instance never equals a plain
		// StdActiveFolder.
		if (obj == null || obj.getClass() != getClass())
			return false;

		final StdActiveFolder afo = (StdActiveFolder)obj;
		return
			mData == afo.mData &&
			mTitle.equals(afo.mTitle) &&
			mItems.equals(afo.mItems);
	}

	/**
	 * Standard hash code. Note that this uses <code>mItems</code>
	 * as the only list of items.
	 * 
	 * @see Object#hashCode()
	 */
	public int hashCode() {
		// Uses the identity hash of mData because equals compares mData with ==, not equals(); the
		// 17/37 steps combine data, title and items.
		return
			  37
			* (37 * (37 * 17 + System.identityHashCode(mData))
			+ mTitle.hashCode())
			+ mItems.hashCode();
	}

	/**
	 * Return a string representation of this folder.
	 * Subclasses may want to override this method.
	 * 
	 * @see Object#toString()
	 */
	public String toString() {
		return mTitle;
	}

	/**
	 * Create a new, empty folder.
	 * This folder starts out as being closed.
	 */
	public StdActiveFolder() {
		;
	}

	/** Reset the synchronization object. */
	public final void setSynch(final Object synch) {
		// Null means "go back to our own lock", so a folder detached from a parent stops sharing
		// the parent's lock.
		final Object maybe = synch != null ? synch : mInternalDelegate;
		while (true) {
			Object curSynch = mSynch;
			// Holds the old lock and then the new one while pushing the new lock down, so every
			// subfolder switches before this folder publishes it.
			synchronized (curSynch) {
				if (curSynch != mSynch) {
					/* Changed while we were waiting. */
					continue;
				}

				synchronized (maybe) {
					int i;
					final int size = mItems.size();
					for (i = 0; i < size; i++) {
						final Object o = mItems.elementAt(i);
						if (o instanceof ActiveFolder) {
							final ActiveFolder af = (ActiveFolder)o;
							// Recursive: a whole subtree ends up sharing one lock.
							af.setSynch(maybe);
						}
					}
				
					mSynch = maybe;
				}
			}
			break;
		}
	}

	/** Return whether the folder is open. */
	public final boolean isOpen() {
		return mOpen;
	}

	/** Return the title string. */
	public final String getTitle() {
		return mTitle;
	}

	/** Return the data object. */
	public final Object getData() {
		return mData;
	}
	
	/** Return the number of top-level items in the folder. */
	public final int tlSize() {
		return mItems.size();
	}

	/** Return the item at a top-level index. */
	public final Object tlGetItem(final int index) {
		return mItems.elementAt(index);
	}

	/**
	 * Write a uniform sequence of top-level items to an array.
	 * Each item is simply an Object reference, assigned to the
	 * array. No hierarchy flattening is performed.
	 * 
	 * @throws IndexOutOfBoundsException
	 *             if its preconditions are not
	 *             met.
	 */
	public final void tlGetItems(int start, int end, Object[] dst, int dstPos) {
		final int n = end - start;
		final int dstLen = dst.length;
		while (true) {
			final Object curSynch = mSynch;
			synchronized (curSynch) {
				if (curSynch != mSynch)
					continue;

				final int size = mItems.size();
				// ORing the three values yields a negative result when any of them is negative, so
				// one test covers start, dstPos and an inverted range (e.g. start 3, end 1 gives n
				// = -2).
				if (((start | dstPos | n) < 0) ||
					end > size ||
					dstPos + n > dstLen)
					throw new IndexOutOfBoundsException();

				for (int i = 0; i < n; i++)
					dst[dstPos + i] = mItems.elementAt(start + i);
			}
			break;
		}
	}

	/**
	 * Iterate over folder items in order. You can optionally
	 * descend into subfolders.
	 * 
	 * @see FolderForEach
	 */
	public final void folderForEach(
		FolderForEach fe,
		final boolean deep) {

		while (true) {
			final Object curSynch = mSynch;
			synchronized (curSynch) {
				if (curSynch != mSynch)
					continue;

				final int size = mItems.size();
				int i;
				// Shallow and deep walks report each item with this folder as its parent; the deep
				// walk enters subfolders whether they are open or not.
				if (!deep) {
					for (i = 0; i < size; i++)
						fe.receive(this, mItems.elementAt(i));
				} else {
					for (i = 0; i < size; i++) {
						final Object o = mItems.elementAt(i);
						fe.receive(this, o);
						if (o instanceof ActiveFolder) {
							final ActiveFolder af = (ActiveFolder)o;
							af.folderForEach(fe, true);
						}
					}
				}
			}
			break;
		}
	}

	/**
	 * Return the eq-index of an item in the top-level of
	 * the folder's storage.
	 * 
	 * @see VectorUtils#eqIndexOf(Vector, Object)
	 * @see ActiveList#eqIndexOf(Object)
	 */
	public final int tlEqIndexOf(final Object obj) {
		while (true) {
			final Object curSynch = mSynch;
			synchronized (curSynch) {
				if (curSynch != mSynch)
					continue;
				return VectorUtils.eqIndexOf(mItems, obj);
			}
		}
	}

	/**
	 * Add a delegate.
	 * 
	 * @see ActiveList#addDelegate(Delegate)
	 */
	public final void addDelegate(final ActiveList.Delegate del) {
		if (del == null)
			throw new NullPointerException("delegate == null");

		while (true) {
			final Object curSynch = mSynch;
			synchronized (curSynch) {
				if (curSynch != mSynch)
					continue;

				// The delegate list is created lazily on first registration.
				if (mDelegates == null)
					mDelegates = new WeakDelegateList();
				mDelegates.add(del);
			}

			break;
		}
	}

	/**
	 * Remove a delegate.
	 * 
	 * @see ActiveList#removeDelegate(Delegate)
	 */
	public final void removeDelegate(final ActiveList.Delegate delegate) {
		while (true) {
			final Object curSynch = mSynch;
			synchronized (curSynch) {
				if (curSynch != mSynch)
					continue;
				
				// Throws only when no delegate was ever added; otherwise the call is passed to the
				// list as is.
				if (mDelegates == null)
					throw new IllegalArgumentException(
						"not a delegate: "
						+delegate);

				mDelegates.remove(delegate);
			}

			break;
		}
	}

	/**
	 * Return the size of this list once folder
	 * contents have been folded in.
	 * 
	 * @see ActiveList#size()
	 */
	public final int size() {
		// Read without taking the lock.
		return mVisibleSize;
	}

	/**
	 * Index in the folded view of a sequence.
	 * 
	 * @throws IndexOutOfBoundsException
	 *             if <i>index</i> &lt; 0 or
	 *             index &gt;= {@link #size()}.
	 * @see ActiveList#getItem(int)
	 */
	public final Object getItem(int index) {
		while (true) {
			Object curSynch = mSynch;
			synchronized (curSynch) {
				if (curSynch != mSynch)
					continue;
		
				if (index < 0 || index >= mVisibleSize)
					throw new IndexOutOfBoundsException();
		
				// Each top-level item takes one visible slot and an open subfolder takes size()
				// more. With [A, F(open: x, y), B], index 3 passes A (2 left), passes F (1 left),
				// and 1 < 2 returns F.getItem(1), which is y.
				final int size = mItems.size();
				for (int i = 0; i < size; i++) {
					final Object o = mItems.elementAt(i);
					if (index == 0) {
						return o;
					} else {
						index--;
						if (o instanceof ActiveFolder) {
							final boolean haveElem;
							final ActiveFolder af = (ActiveFolder)o;
							if (af.isOpen()) {
								final int fSize = af.size();
								haveElem = index < fSize;
								if (haveElem)
									return af.getItem(index);
	
								// Closed subfolders and open ones not containing the index only
								// shift the remaining index.
								index -= fSize;
							}
						}
					}
				}
			}

			break;
		}

		// Reached only if the walk runs out before the range check's mVisibleSize says it should.
		throw new RuntimeException(
			"shouldn't happen: strange folder activity");
	}

	/**
	 * Write a uniform sequence of items to an array.
	 * The hierarchy is flattened.
	 * 
	 * @throws IndexOutOfBoundsException
	 *             if its preconditions are not
	 *             met.
	 * 
	 * @see ActiveList#getItems(int, int, Object[], int)
	 */
	public final void getItems(int fStart, int fEnd, Object[] dst, int dstPos) {
		int n = fEnd - fStart;
		final int dstLen = dst.length;
		while (true) {
			Object curSynch = mSynch;
			synchronized (curSynch) {
				if (curSynch != mSynch)
					continue;
		
				if (((fStart | dstPos | n) < 0)
					|| fEnd > mVisibleSize
					|| dstPos + n > dstLen)
					throw new IndexOutOfBoundsException();

				// Returning early avoids walking the items for an empty range.
				if (n == 0)
					return;

				final int tlSize = mItems.size();
				for (int i = 0; i < tlSize; i++) {
					final Object o = mItems.elementAt(i);
					// fStart counts down to the first wanted visible position; once it reaches
					// zero every later item is copied.
					if (fStart == 0) {
						dst[dstPos++] = o;
						if (--n == 0)
							return;
					} else {
						fStart--;
					}

					if (o instanceof ActiveFolder) {
						final ActiveFolder af = (ActiveFolder)o;
						if (!af.isOpen())
							continue;
						
						final int fSize = af.size();
						if (fStart < fSize) {
							// Copy at most what is left in the subfolder and what is still wanted;
							// after that the copy continues from the start of the following items.
							int todo = fSize - fStart;
							if (todo > n)
								todo = n;
							af.getItems(fStart, fStart + todo, dst, dstPos);
							fStart = 0;
							dstPos += todo;
							n -= todo;
							if (n == 0)
								return;
						} else {
							fStart -= fSize;
						}
					}
				}
			}

			break;
		}
		
		throw new RuntimeException(
			"shouldn't happen: strange folder activity");
	}

	/**
	 * Iterate over folder contents in order.
	 * 
	 * @see ActiveList#forEach(ForEach)
	 */
	public final void forEach(final ActiveList.ForEach fe) {
		while (true) {
			final Object curSynch = mSynch;
			synchronized (curSynch) {
				if (curSynch != mSynch)
					continue;

				final int size = mItems.size();
				for (int i = 0; i < size; i++) {
					final Object o = mItems.elementAt(i);
					// Depth-first, parent before its contents; closed subfolders are reported but
					// not entered. The callback runs while the lock is held.
					fe.receive(o);
					if (o instanceof ActiveFolder) {
						final ActiveFolder af = (ActiveFolder)o;
						if (af.isOpen())
							af.forEach(fe);
					}
				}
			}
			break;
		}
	}

	/**
	 * Return the eq-index of an item in the folded view.
	 * 
	 * @see VectorUtils#eqIndexOf(Vector, Object)
	 * @see ActiveList#eqIndexOf(Object)
	 */
	public final int eqIndexOf(final Object obj) {
		while (true) {
			final Object curSynch = mSynch;
			synchronized (curSynch) {
				if (curSynch != mSynch)
					continue;

				int folded = 0;
				final int size = mItems.size();
				for (int i = 0; i < size; i++) {
					Object o = mItems.elementAt(i);
					// Identity comparison, not equals().
					if (o == obj)
						return folded;
					folded++;
					if (o instanceof ActiveFolder) {
						final ActiveFolder af = (ActiveFolder)o;
						if (af.isOpen()) {
							final int faeiVal =
								af.eqIndexOf(obj);

							if (faeiVal != -1)
								return folded + faeiVal;
							// The item was not inside this open subfolder, so skip all of its
							// visible positions.
							folded += af.size();
						}
					}
				}
			}

			break;
		}
		
		return -1;
	}

	/**
	 * Set the open flag.
	 * 
	 * @see ActiveFolder#setOpen(boolean)
	 */
	public final void setOpen(final boolean open) {
		while (true) {
			final Object curSynch = mSynch;
			synchronized (curSynch) {
				if (curSynch != mSynch)
					continue;

				// No change means no notification.
				if (mOpen == open)
					return;

				mOpen = open;
			}

			// Delegates are called after the lock is released.
			if (mDelegates != null)
				mDelegates.onSetOpen(this, open);
			break;
		}
	}

	/**
	 * Set the folder title. Note that <i>title</i> cannot be
	 * <code>null</code>: if this happens, the title will be
	 * silently changed to an empty String.
	 * 
	 * @see ActiveFolder#setTitle(String)
	 */
	public final void setTitle(String title) {
		if (title == null)
			title = "";
		
		while (true) {
			final Object curSynch = mSynch;
			synchronized (curSynch) {
				if (curSynch != mSynch)
					continue;

				// Compared by reference, so an equal but distinct String still counts as a change
				// and is reported.
				if (mTitle == title)
					return;

				mTitle = title;
			}

			if (mDelegates != null)
				mDelegates.onSetTitle(this, title);
			break;
		}
	}

	/**
	 * Set the data object.
	 * 
	 * @see ActiveFolder#setData(Object)
	 */
	public final void setData(final Object data) {
		while (true) {
			final Object curSynch = mSynch;
			synchronized (curSynch) {
				if (curSynch != mSynch)
					continue;

				if (mData == data)
					return;

				mData = data;
			}

			if (mDelegates != null)
				mDelegates.onSetData(this, data);
			break;
		}
	}

	/**
	 * Add a top-level item at the end. If the item is an open
	 * folder, its contents are reported as an added range.
	 * 
	 * @see ActiveFolder#tlAddItem(Object)
	 */
	public final void tlAddItem(final Object item) {
		while (true) {
			final Object curSynch = mSynch;
			Object[] items;
			int fi;
			synchronized (curSynch) {
				if (curSynch != mSynch)
					continue;
	
				// The visible index is taken before insertion; inserting at size() gives the
				// position just past the last visible item.
				fi = topLevelToVisibleIndex(mItems.size());
				items = tlInsertItemAt0(item, mItems.size(), fi);
			}

			if (mDelegates != null) {
				// A null array means a single visible slot was added; otherwise the array starts
				// with the folder and continues with its visible contents.
				if (items == null)
					mDelegates.onItemAdded(
						this, item, fi);
				else
					mDelegates.onRangeAdded(
						this, items, fi);
			}

			break;
		}
	}

	/**
	 * Insert an item at a top-level index.
	 * 
	 * @throws ArrayIndexOutOfBoundsException
	 *             if <i>tlIndex > tlSize()</i>.
	 * @see ActiveFolder#tlInsertItemAt(Object, int)
	 */
	public final void tlInsertItemAt(final Object item, final int tlIndex) {
		while (true) {
			final Object curSynch = mSynch;
			Object[] items;
			int fi;
			synchronized (curSynch) {
				if (curSynch != mSynch)
					continue;

				fi = topLevelToVisibleIndex(tlIndex);
				items = tlInsertItemAt0(item, tlIndex, fi);
			}

			if (mDelegates != null) {
				if (items == null)
					mDelegates.onItemAdded(
						this, item, fi);
				else
					mDelegates.onRangeAdded(
						this, items, fi);
			}
			
			break;
		}
	}

	/**
	 * Remove the specified top-level item. Does nothing
	 * if the item is not in the top level.
	 * 
	 * @see #tlRemoveItemAt(int)
	 */
	public final void tlRemoveItem(final Object obj) {
		while (true) {
			final Object curSynch = mSynch;
			Object[] items;
			int fi;
			synchronized (curSynch) {
				if (curSynch != mSynch)
					continue;

				final int tlIndex = VectorUtils.eqIndexOf(mItems, obj);
				// Not a direct child: nothing changes and nothing is reported.
				if (tlIndex == -1)
					return;

				fi = topLevelToVisibleIndex(tlIndex);
				items = tlRemoveItemAt0(tlIndex, fi, obj);
			}
			
			if (mDelegates != null) {
				if (items == null)
					mDelegates.onItemRemoved(
						this, obj, fi);
				else
					mDelegates.onRangeRemoved(
						this, items, fi);
			}

			break;
		}
	}

	/**
	 * Remove an item at a top-level index. The contents of an
	 * open subfolder are reported as part of a removed range.
	 * 
	 * @throws ArrayIndexOutOfBoundsException
	 *             if <i>tlIndex &gt;= tlSize()</i>.
	 * @see ActiveFolder#tlRemoveItemAt(int)
	 */
	public final void tlRemoveItemAt(final int tlIndex) {
		while (true) {
			final Object curSynch = mSynch;
			Object obj;
			Object[] items;
			int fi;
			synchronized (curSynch) {
				if (curSynch != mSynch)
					continue;

				// elementAt rejects a bad index before any state has changed.
				obj = mItems.elementAt(tlIndex);
				fi = topLevelToVisibleIndex(tlIndex);
				items = tlRemoveItemAt0(tlIndex, fi, obj);
			}

			if (mDelegates != null) {
				if (items == null)
					mDelegates.onItemRemoved(
						this, obj, fi);
				else
					mDelegates.onRangeRemoved(
						this, items, fi);
			}

			break;
		}
	}

	/**
	 * Remove a top-level range. The contents of open
	 * subfolders are reported as removed, too.
	 * 
	 * @see ActiveFolder#tlRemoveRange(int, int)
	 */
	public final void tlRemoveRange(final int start, final int end) {
		while (true) {
			final Object curSynch = mSynch;
			Object[] items;
			int fi;
			synchronized (curSynch) {
				if (curSynch != mSynch)
					continue;

				final int size = mItems.size();
				if (start < 0
					|| end > size
					|| start > end)
					throw new IllegalArgumentException(
						"bad range");

				// An empty range changes nothing and sends no event.
				if (start == end)
					return;
				fi = topLevelToVisibleIndex(start);
				// The array holds the whole visible span of the range, including contents of open
				// subfolders.
				items = new Object[topLevelToVisibleIndex(end)-fi];
				tlRemoveRange0(start, end, fi, items);
			}

			if (mDelegates != null)
				mDelegates.onRangeRemoved(this, items, fi);
			break;
		}
	}

	/**
	 * Remove all top-level items.
	 * 
	 * @see ActiveFolder#tlRemoveAllItems()
	 */
	public final void tlRemoveAllItems() {
		Object[] items;
		while (true) {
			final Object curSynch = mSynch;
			synchronized (curSynch) {
				if (curSynch != mSynch)
					continue;

				final int size = mItems.size();
				if (size == 0)
					return;
		
				items = new Object[topLevelToVisibleIndex(size)];
				tlRemoveRange0(0, size, 0, items);
			}
			break;
		}

		// Delegates are notified once, after the lock is released.
		if (mDelegates != null)
			mDelegates.onRangeRemoved(this, items, 0);
	}
	
	/**
	 * Sort the top level.
	 * 
	 * @see ActiveFolder#tlSort(Comparator)
	 */
	public final void tlSort(final Comparator comparator) {
		while (true) {
			final Object curSynch = mSynch;
			synchronized (curSynch) {
				if (curSynch != mSynch)
					continue;

				Collections.sort(mItems, comparator);
				// The subclass hook runs under the lock; delegates follow after it is released.
				onItemsReordered();
			}

			if (mDelegates != null)
				mDelegates.onItemsReordered(this);
			break;
		}
	}

	/**
	 * Print out a debug representation of this active folder.
	 * Might want to override this for more appropriate output.
	 */
	public void debugPrint(PrintStream out) {
		while (true) {
			Object curSynch = mSynch;
			synchronized (curSynch) {
				if (curSynch != mSynch)
					continue;
				// Recounts the visible items while printing and reports a count that differs from
				// mVisibleSize.
				if (debugPrint0(this, 0, out) != mVisibleSize)
					out.println(
						"[visible size mismatch: "
						+mVisibleSize
						+"]");
			}
			break;
		}
	}

	/**
	 * Workhorse for {@link #debugPrint(PrintStream)}. Returns
	 * the number of visible items printed.
	 */
	private static int debugPrint0(
		final ActiveFolder af,
		int depth,
		final PrintStream out) {

		// Two spaces of indent per nesting level.
		final char[] spaces = new char[2 * depth];
		for (int i = 0; i < spaces.length; i++)
			spaces[i] = ' ';

		int total = 0;
		final int tlSize = af.tlSize();
		for (int i = 0; i < tlSize; i++) {
			out.print(spaces);
			final Object o = af.tlGetItem(i);
			total++;
			if (o instanceof ActiveFolder) {
				final ActiveFolder next = (ActiveFolder)o;
				final boolean open = next.isOpen();
				// "-" marks an open folder, "+" a closed one and "*" a plain item; only open
				// folders are printed recursively.
				out.print(open ? "- " : "+ ");
				out.println(next);
				if (open)
					total += debugPrint0(next, depth + 1, out);
			} else {
				out.print("* ");
				out.println(o);
			}
		}

		return total;
	}

	/**
	 * Callback made when a visible item has been updated.
	 * 
	 * @param item Item that did update.
	 * @param index Visible index of the item.
	 */
	public void onItemUpdated(final Object item, final int index) {
		;
	}

	/**
	 * Callback made when an item is added.
	 * This is a short-cut for
	 * {@link ActiveList.Delegate#onItemAdded(ActiveList, Object, int)}:
	 * the {@link ActiveList} instance will be <code>this</code>.
	 * 
	 * @param item Item that was added.
	 * @param index Visible index of the item.
	 * 
	 * @see ActiveList.Delegate#onItemAdded(ActiveList, Object, int)
	 */
	protected void onItemAdded(final Object item, final int index) {
		;
	}

	/**
	 * Callback made when a range of items is added.
	 * This is a short-cut for
	 * {@link ActiveList.Delegate#onRangeAdded(ActiveList, Object[], int)}.
	 * 
	 * @param items The added items, in visible order.
	 * @param index Visible index of the first added item.
	 * 
	 * @see ActiveList.Delegate#onRangeAdded(ActiveList, Object[], int)
	 */
	protected void onRangeAdded(final Object[] items, final int index) {
		;
	}

	/**
	 * Callback made when an item is removed.
	 * This is a short-cut for
	 * {@link ActiveList.Delegate#onItemRemoved(ActiveList, Object, int)}:
	 * the {@link ActiveList} instance will be <code>this</code>.
	 * 
	 * @param item Item that was removed.
	 * @param index Visible index of the item.
	 * 
	 * @see ActiveList.Delegate#onItemRemoved(ActiveList, Object, int)
	 */
	protected void onItemRemoved(final Object item, final int index) {
		;
	}

	/**
	 * Callback made when a range of items is removed.
	 * This is a short-cut for
	 * {@link ActiveList.Delegate#onRangeRemoved(ActiveList, Object[], int)}.
	 * 
	 * @param items The removed items, in visible order.
	 * @param index Visible index of the first removed item.
	 * 
	 * @see ActiveList.Delegate#onRangeRemoved(ActiveList, Object[], int)
	 */
	protected void onRangeRemoved(final Object[] items, final int index) {
		;
	}

	/**
	 * Callback made when this list or one of its subfolders
	 * was reordered.
	 * 
	 * @see ActiveList.Delegate#onItemsReordered(ActiveList)
	 */
	protected void onItemsReordered() {
		;
	}

	/** Compute the visible index corresponding to a top-level index. */
	private int topLevelToVisibleIndex(int idx) {
		// Each earlier item adds one position and each earlier open subfolder adds its size().
		// With [A, F(open, 2 items), B], index 2 maps to 2 + 2 = 4.
		int fl = idx;
		while (idx > 0) {
			idx--;
			final Object o = mItems.elementAt(idx);
			if (o instanceof ActiveFolder) {
				final ActiveFolder af = (ActiveFolder)o;
				if (af.isOpen())
					fl += af.size();
			}
		}

		return fl;
	}

	/** Insert item at a top-level index; <code>fi</code> is its visible index. */
	private Object[] tlInsertItemAt0(
		final Object obj,
		final int tlIndex,
		final int fi) {

		Object[] items = null;
		mItems.insertElementAt(obj, tlIndex);
		mVisibleSize++;
		if (obj instanceof ActiveObject) {
			final ActiveObject ao = (ActiveObject)obj;
			// Registering our internal delegate makes the child's changes bubble up to this
			// folder.
			ao.addDelegate(mInternalDelegate);
		} else if (obj instanceof ActiveFolder) {
			final ActiveFolder af = (ActiveFolder)obj;
			af.addDelegate(mInternalDelegate);
			// The subfolder adopts this folder's lock so the tree shares one lock.
			af.setSynch(mSynch);
			if (af.isOpen()) {
				final int size = af.size();
				mVisibleSize += size;
				// Slot 0 is the folder itself and its visible contents follow, matching the
				// visible order that starts at fi.
				items = new Object[size + 1];
				items[0] = af;
				af.getItems(0, size, items, 1);
			}
		}

		if (items == null)
			onItemAdded(obj, fi);
		else
			onRangeAdded(items, fi);

		return items;
	}

	/** Remove item at a top-level index; <code>fi</code> is its visible index. */
	private Object[] tlRemoveItemAt0(
		final int tlIndex,
		final int fi,
		final Object obj) {

		Object[] items = null;
		mItems.removeElementAt(tlIndex);
		mVisibleSize--;
		if (obj instanceof ActiveObject) {
			final ActiveObject ao = (ActiveObject)obj;
			ao.removeDelegate(mInternalDelegate);
		} else if (obj instanceof ActiveFolder) {
			final ActiveFolder af = (ActiveFolder)obj;
			af.removeDelegate(mInternalDelegate);
			// The detached folder goes back to its own lock.
			af.setSynch(null);
			if (af.isOpen()) {
				final int size = af.size();
				mVisibleSize -= size;
				items = new Object[size + 1];
				items[0] = af;
				af.getItems(0, size, items, 1);
			}
		}

		if (items == null)
			onItemRemoved(obj, fi);
		else
			onRangeRemoved(items, fi);

		return items;
	}

	/** Remove a top-level range; <code>fi</code> is the visible index of its start. */
	private void tlRemoveRange0(
		final int start,
		final int end,
		final int fi,
		final Object[] items) {

		int n = 0;
		// Fills items in visible order: each top-level item, followed by the contents of open
		// subfolders.
		for (int i = start; i < end; i++) {
			final Object obj = mItems.elementAt(i);
			items[n++] = obj;
			if (obj instanceof ActiveObject) {
				final ActiveObject ao = (ActiveObject)obj;
				ao.removeDelegate(mInternalDelegate);
			} else if (obj instanceof ActiveFolder) {
				final ActiveFolder af = (ActiveFolder)obj;
				af.removeDelegate(mInternalDelegate);
				af.setSynch(null);
				if (af.isOpen()) {
					final int size = af.size();
					af.getItems(0, size, items, n);
					n += size;
				}
			}
		}

		// Removing from the end keeps the lower indices valid while the loop runs.
		for (int i = end - 1; i >= start; i--)
			mItems.removeElementAt(i);
		// items.length is exactly the visible span that was removed.
		mVisibleSize -= items.length;
		onRangeRemoved(items, fi);
	}

	/** Internal delegate implementation. */
	private class InternalDelegate
		implements ActiveFolder.Delegate, ActiveObject.Delegate {

		/** An item inside a subfolder was updated. */
		private static final int FOLDER_ITEM_UPDATED = 1;

		/** An item was added to a subfolder. */
		private static final int FOLDER_ITEM_ADDED = 2;

		/** A range of items was added to a subfolder. */
		private static final int FOLDER_RANGE_ADDED = 3;

		/** An item was removed from a subfolder. */
		private static final int FOLDER_ITEM_REMOVED = 4;

		/** A range of items was removed from a subfolder. */
		private static final int FOLDER_RANGE_REMOVED = 5;

		/**
		 * Updates from simple {@link ActiveObject} instances.
		 * 
		 * @see StdActiveFolder#onItemUpdated(Object, int)
		 * @see ActiveObject.Delegate#onUpdate(ActiveObject)
		 */
		public void onUpdate(final ActiveObject obj) {
			onWhateverUpdated(obj);
		}

		public ActiveFolder getFolder() {
			return StdActiveFolder.this;
		}

		/**
		 * A subfolder was opened or closed: report the folder as
		 * updated and its contents as added or removed.
		 * 
		 * @see ActiveFolder.Delegate#onSetOpen(ActiveFolder, boolean)
		 */
		public void onSetOpen(final ActiveFolder obj, final boolean open) {
			while (true) {
				final Object curSynch = mSynch;
				Object[] items;
				int fi;
				synchronized (curSynch) {
					if (curSynch != mSynch)
						continue;

					// Events from folders that are no longer direct children are ignored.
					final int eqIdx = VectorUtils.eqIndexOf(mItems, obj);
					if (eqIdx == -1)
						return;

					fi = topLevelToVisibleIndex(eqIdx);
					final int size = obj.size();
					items = new Object[size];
					obj.getItems(0, size, items, 0);
					// The contents appear or disappear just below the folder's own row, hence fi +
					// 1.
					mVisibleSize += open ? size : -size;
					StdActiveFolder.this.onItemUpdated(obj, fi);
					if (open) {
						StdActiveFolder.this.onRangeAdded(items, fi + 1);
					} else {
						StdActiveFolder.this.onRangeRemoved(items, fi + 1);
					}
				}
	
				if (mDelegates != null) {
					mDelegates.onItemUpdated(StdActiveFolder.this, obj, fi);
					if (open) {
						mDelegates.onRangeAdded(StdActiveFolder.this, items, fi + 1);
					} else {
						mDelegates.onRangeRemoved(StdActiveFolder.this, items, fi + 1);
					}
				}

				break;
			}
		}

		/** A subfolder's title or data changed: report it as updated. */
		public void onSetTitle(final ActiveFolder obj, final String newTitle) {
			onWhateverUpdated(obj);
		}
		public void onSetData(final ActiveFolder obj, final Object newData) {
			onWhateverUpdated(obj);
		}

		/**
		 * Map to an appropriate auxilliary event.
		 * 
		 * @see #FOLDER_ITEM_UPDATED
		 */
		public void onItemUpdated(
			final ActiveList obj,
			final Object item,
			final int index) {

			onFolderActivity((ActiveFolder)obj, item, index, FOLDER_ITEM_UPDATED);
		}

		/**
		 * Map to an appropriate auxilliary event.
		 * 
		 * @see #FOLDER_ITEM_ADDED
		 */
		public void onItemAdded(
			final ActiveList obj,
			final Object item,
			final int index) {

			onFolderActivity((ActiveFolder)obj, item, index, FOLDER_ITEM_ADDED);
		}

		/**
		 * Map to an appropriate auxilliary event.
		 * 
		 * @see #FOLDER_RANGE_ADDED
		 */
		public void onRangeAdded(
			final ActiveList obj,
			final Object[] items,
			final int index) {

			onFolderActivity((ActiveFolder)obj, items, index, FOLDER_RANGE_ADDED);
		}

		/**
		 * Map to an appropriate auxilliary event.
		 * 
		 * @see #FOLDER_ITEM_REMOVED
		 */
		public void onItemRemoved(
			final ActiveList obj,
			final Object item,
			final int index) {

			onFolderActivity((ActiveFolder)obj, item, index, FOLDER_ITEM_REMOVED);
		}

		/**
		 * Map to an appropriate auxilliary event.
		 * 
		 * @see #FOLDER_RANGE_REMOVED
		 */
		public void onRangeRemoved(
			final ActiveList obj,
			final Object[] items,
			final int index) {

			onFolderActivity((ActiveFolder)obj, items, index, FOLDER_RANGE_REMOVED);
		}

		/**
		 * If the list is one of our top-level items, relay a
		 * {@link StdActiveFolder#onItemsReordered()}.
		 * 
		 * @see ActiveList.Delegate#onItemsReordered(ActiveList)
		 */
		public void onItemsReordered(final ActiveList obj) {
			while (true) {
				final Object curSynch = mSynch;
				synchronized (curSynch) {
					if (curSynch != mSynch)
						continue;

					if (VectorUtils.eqIndexOf(mItems, obj) == -1)
						return;

					StdActiveFolder.this.onItemsReordered();
				}

				break;
			}
			
			if (mDelegates != null)
				mDelegates.onItemsReordered(StdActiveFolder.this);
		}

		/**
		 * Report a top-level item as updated, if it is one of
		 * ours. This is non-hierarchical, as opposed to
		 * {@link #onFolderActivity(ActiveFolder, Object, int, int)}.
		 * 
		 * @see #onUpdate(ActiveObject)
		 * @see StdActiveFolder#onItemUpdated(Object, int)
		 */
		private void onWhateverUpdated(final Object objUpdate) {
			while (true) {
				final Object curSynch = mSynch;
				int fi;
				synchronized (curSynch) {
					if (curSynch != mSynch)
						continue;

					final int objIndex = VectorUtils.eqIndexOf(mItems, objUpdate);
					if (objIndex == -1)
						return;
					fi = topLevelToVisibleIndex(objIndex);
					StdActiveFolder.this.onItemUpdated(objUpdate, fi);
				}

				if (mDelegates != null)
					mDelegates.onItemUpdated(StdActiveFolder.this, objUpdate, fi);

				break;
			}
		}

		/**
		 * Dispatch a hierarchical folder event. This is the
		 * event handler workhorse.
		 * 
		 * @param af Folder that received the event.
		 * @param item Affected item.
		 * @param fi Relative index of <code>item</code> within <code>af</code>.
		 * @param overload Which overloaded method to call into.
		 * 
		 * @see #FOLDER_ITEM_UPDATED
		 * @see #FOLDER_ITEM_ADDED
		 * @see #FOLDER_RANGE_ADDED
		 * @see #FOLDER_ITEM_REMOVED
		 * @see #FOLDER_RANGE_REMOVED
		 * @see StdActiveFolder#onItemUpdated(Object, int)
		 * @see StdActiveFolder#onItemAdded(Object, int)
		 * @see StdActiveFolder#onRangeAdded(Object[], int)
		 * @see StdActiveFolder#onItemRemoved(Object, int)
		 * @see StdActiveFolder#onRangeRemoved(Object[], int)
		 */
		private void onFolderActivity(
			final ActiveFolder af,
			Object item,
			int fi,
			final int overload) {

			// The child reports indices relative to itself; they are shifted into this folder's
			// visible sequence. Example: a child at visible index 3 reporting index 0 becomes 4.
			while (true) {
				final Object curSynch = mSynch;
				final boolean open;
				final int objFI;
				synchronized (curSynch) {
					if (curSynch != mSynch)
						continue;

					// Changes inside a closed child are invisible here, so mVisibleSize stays
					// unchanged and only the folder row is reported.
					open = af.isOpen();
					final int objIndex = VectorUtils.eqIndexOf(mItems, af);
					if (objIndex == -1)
						return;
					objFI = topLevelToVisibleIndex(objIndex);
					if (open) {
						/* Convert to an index in our own visible sequence. */
						fi += objFI + 1;
						switch (overload) {
							case FOLDER_ITEM_UPDATED: StdActiveFolder.this.onItemUpdated(item, fi); break;
							case FOLDER_ITEM_ADDED: {
								mVisibleSize++;
								StdActiveFolder.this.onItemAdded(item, fi);
								break;
							}
							case FOLDER_RANGE_ADDED: {
								final Object[] items = (Object[])item;
								mVisibleSize += items.length;
								StdActiveFolder.this.onRangeAdded(items, fi);
								break;
							}
							case FOLDER_ITEM_REMOVED: {
								mVisibleSize--;
								StdActiveFolder.this.onItemRemoved(item, fi);
								break;
							}
							case FOLDER_RANGE_REMOVED: {
								final Object[] items = (Object[])item;
								mVisibleSize -= items.length;
								StdActiveFolder.this.onRangeRemoved(items, fi);
								break;
							}
						}
					}

					// The folder's own row is always reported as updated, open or not.
					StdActiveFolder.this.onItemUpdated(af, objFI);
				}
				
				if (mDelegates != null) {
					if (open) {
						switch (overload) {
							case FOLDER_ITEM_UPDATED:
								mDelegates.onItemUpdated(StdActiveFolder.this, item, fi); break;
							case FOLDER_ITEM_ADDED:
								mDelegates.onItemAdded(StdActiveFolder.this, item, fi); break;
							case FOLDER_RANGE_ADDED:
								mDelegates.onRangeAdded(StdActiveFolder.this, (Object[])item, fi); break;
							case FOLDER_ITEM_REMOVED:
								mDelegates.onItemRemoved(StdActiveFolder.this, item, fi); break;
							case FOLDER_RANGE_REMOVED:
								mDelegates.onRangeRemoved(StdActiveFolder.this, (Object[])item, fi); break;
						}
					}
					
					mDelegates.onItemUpdated(StdActiveFolder.this, af, objFI);
				}

				break;
			}
		}
	}
}
