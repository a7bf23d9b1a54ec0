/*
 * Presents a filtered view of another ActiveList that exposes only the items for which isVisible
 * returns true, numbered with contiguous filtered indices. The array mVisibles maps each filtered
 * index to its source index. Its first mVisibleCount entries hold those source indices in
 * ascending order. The inner delegate subscribes to the source list. On each add, remove, update
 * or reorder it patches or rebuilds that map, then forwards the event to this list's own delegates
 * with translated indices. All mutable state is guarded by the monitor of mInternalDelegate.
 */
package danger.util;

/**
 * Filter an ActiveList; thread-safe.
 */
public class FilteredActiveList implements ActiveList
{
    public FilteredActiveList() {
        this(null);
    }

    /**
     * Sizes mVisibles to the source before the first scan and subscribes afterwards.
     * mInternalDelegate is already non-null here because field initializers run before the
     * constructor body.
     */
    public FilteredActiveList(ActiveList list) {
        mList = list;
        mVisibleCount = 0;
        mDelegates = null;

        if (list != null) {
            mVisibles = new int[list.size()];
            updateVisibles();
            list.addDelegate(mInternalDelegate);
        } else {
            // Without a source the view is empty until setList supplies one.
            mVisibles = new int[10];
        }
    }

    //
    // Power API
    //

    /**
     * Call when some of your items have changed.
     */
    public void visibilityChanged() {
        // Rescans the whole source under the lock, then reports a reorder, since one visibility
        // change can add and remove filtered positions at once.
        synchronized (mInternalDelegate) {
            updateVisibles();
        }
        if (null != mDelegates) {
            mDelegates.onItemsReordered(this);
        }
    }

    public void setList(ActiveList list) {
        synchronized (mInternalDelegate) {
            // Setting the same list again does nothing.
            if (list == mList) {
                return;
            }

            if (mList != null) {
                mList.removeDelegate(mInternalDelegate);
            }

            mList = list;
            if (list != null) {
                list.addDelegate(mInternalDelegate);
            }

            // Rebuilds the map from the new source, or empties the view when it is null; this
            // list's delegates are not notified here.
            updateVisibles();
        }
    }

    //
    // ActiveList API
    //

    public final void addDelegate(ActiveList.Delegate delegate) {
        if (delegate == null) {
            throw new NullPointerException("delegate == null");
        }
        synchronized (mInternalDelegate) {
            // Delegate storage is created lazily, so mDelegates stays null until the first
            // registration and each forwarding path checks for null.
            if (mDelegates == null) {
                mDelegates = new ActiveList.WeakDelegateList();
            }
            mDelegates.add(delegate);
        }
    }

    public final void removeDelegate(ActiveList.Delegate delegate) {
        synchronized (mInternalDelegate) {
            // Removing a delegate before any was ever added is reported as an error rather than
            // ignored.
            if (mDelegates == null) {
                throw new IllegalArgumentException("not a delegate: " + delegate);
            }
            mDelegates.remove(delegate);
        }
    }

    public final int size() {
        return mVisibleCount;
    }

    public Object getItem(int which) {
        synchronized (mInternalDelegate) {
            // which is a filtered index; mVisibles turns it into the source index.
            if (which < 0 || which >= mVisibleCount) {
                throw new IllegalArgumentException("which out of range");
            }
            return mList.getItem(mVisibles[which]);
        }
    }

    public void getItems(int start, int end, Object[] activeListArray, int arrayBase)
    {
        final int len = end - start;
        final int activeListArrayLen = activeListArray.length;

        synchronized (mInternalDelegate) {
            final int myVisibleCount = mVisibleCount;
            // ORing the three values gives a negative number exactly when at least one has its
            // sign bit set, so one test rejects a negative start, a negative arrayBase, or end
            // before start.
            if ((start | arrayBase | len) < 0 ||
                end > myVisibleCount ||
                arrayBase + len > activeListArrayLen) {
                // Whoops.  Instead of sorting out which arguments
                // were bad (it's ok, really, we know it was broken),
                // just throw IndexOutOfBoundsException.
                throw new IndexOutOfBoundsException();
            }

            // Items are fetched one by one through the map, because visible items need not be
            // adjacent in the source.
            for (int i = 0; i < len; i++) {
                final int src = mVisibles[start + i];
                activeListArray[arrayBase + i] = mList.getItem(src);
            }
        }
    }

    public void forEach(ActiveList.ForEach forer) {
        synchronized (mInternalDelegate) {
            final int len = mVisibleCount;
            for (int i = 0; i < len; i++) {
                forer.receive(mList.getItem(mVisibles[i]));
            }
        }
    }

    public int eqIndexOf(Object obj) {
        synchronized (mInternalDelegate) {
            final int len = mVisibleCount;
            for (int i = 0; i < len; i++) {
                Object got = mList.getItem(mVisibles[i]);
                // Compares by identity, not equals, and returns the filtered position.
                if (got == obj) {
                    return i;
                }
            }
        }
        return -1;
    }

    //
    // rest of the implementation
    //

    /**
     * This gets called everywhere, locked or not, so be careful.
     */
    protected boolean isVisible(Object obj) {
        // The base filter shows everything; subclasses can override it. It runs while the lock is
        // held in updateVisibles and in the delegate handlers.
        return true;
    }

    /**
     * Full rescan that records the source index of each visible item in ascending order. Every
     * caller except the constructor holds the lock.
     */
    private void updateVisibles() {
        if (mList == null) {
            mVisibleCount = 0;
            return;
        }

        int len = mList.size();

        // Grow the array if too small, or reallocate it if oversized.
        final int myArrayLen = mVisibles.length;
        // For example, 20 items with 12 slots gives 40 slots, and 50 items with 100 slots gives
        // 60, since 100 exceeds both 12 and 30.
        if (myArrayLen < len) {
            mVisibles = new int[len * 3/2 + 10];
        } else if ((myArrayLen > len / 4) && (myArrayLen > 30)) {
            mVisibles = new int[len + 10];
        }

        int vi = 0;
        Object obj;
        for (int i = 0; i < len; i++) {
            obj = mList.getItem(i);
            if (isVisible(obj)) {
                mVisibles[vi] = i;
                vi++;
            }
        }
        mVisibleCount = vi;
    }

    // Binary search for the first visible index whose raw index is >= which.
    private int rawToVisibleCeil(int which) {
        // For mVisibles [1,4,7] and which 5, the first probe at 4 moves low to 2, and the probe at
        // 7 moves high to 2. The result is 2, the slot of the first larger entry; an exact match
        // returns its own slot.
        int high = mVisibleCount;
        int low = 0;
        int mid = (high + low) >> 1;

        while (high > low) {
            final int at = mVisibles[mid];
            if (at == which) {
                return mid;
            } else if (at < which) {
                low = mid + 1;
            } else {
                high = mid;
            }
            mid = (high + low) >> 1;
        }

        return mid;
    }

    private int insertVisible(int which) {
        // Example: inserting visible source index 5 into [1,4,7] finds slot 2, pushes 7 up to 8,
        // and yields [1,4,5,8] with return value 2.
        int at = rawToVisibleCeil(which);

        /* We need an extra space at the end. */
        if (mVisibleCount == mVisibles.length) {
            int[] newVisibles = new int[mVisibleCount * 3/2 + 10];
            System.arraycopy(mVisibles, 0, newVisibles, 0,
                             mVisibleCount);
            mVisibles = newVisibles;

        }

        /* Shift everything after us up, bumping the raw indices */
        for (int i = mVisibleCount; i > at; i--) {
            // Entries after the insertion point move up one slot and gain 1, because their source
            // positions moved up too.
            mVisibles[i] = mVisibles[i-1] + 1;
        }

        mVisibles[at] = which;
        mVisibleCount++;

        return at;
    }

    // inc all visibles greater than which.
    private void insertInvisible(int which) {
        // Example: inserting hidden source index 2 into [1,4,7] starts at slot 1 and yields
        // [1,5,8]; the count is unchanged.
        int at = rawToVisibleCeil(which);

        /* We need an extra space at the end.  */
        if (mVisibleCount == mVisibles.length) {
            int[] newVisibles = new int[mVisibleCount * 3/2 + 10];
            System.arraycopy(mVisibles, 0, newVisibles, 0,
                             mVisibleCount);
            mVisibles = newVisibles;
        }

        for (int i = mVisibleCount - 1; i >= at; i--) {
            mVisibles[i]++;
        }
    }

    private int removeVisible(int which) {
        // Example: removing visible source index 4 from [1,4,7] finds slot 1, shifts 7 down as 6,
        // and yields [1,6] with return value 1.
        int at = rawToVisibleCeil(which);

        /* memcpy the next bits over us */
        for (int i = at+1; i < mVisibleCount; i++) {
            mVisibles[i-1] = mVisibles[i] - 1;
        }

        mVisibleCount--;
        return at;
    }

    // Dec all visibles greater than which.
    private void removeInvisible(int which) {
            // Example: removing hidden source index 3 from [1,4,7] starts at slot 1 and yields
            // [1,3,6].
            int at = rawToVisibleCeil(which);

            for (int i = at; i < mVisibleCount; i++) {
                mVisibles[i]--;
            }
    }

    /**
     * Compacts in place by keeping entries below start unchanged, dropping those in [start,end)
     * and lowering the rest by len. For example, [1,4,7,9] with start 3 and end 8 becomes [1,4].
     */
    private void removeRange(int start, int end) {
        int len = end - start;
        int at = 0;
        for (int i = 0; i < mVisibleCount; i++) {
            int o = mVisibles[i];
            if (o < start) {
                at++;
                continue;
            }
            if (o >= end) {
                mVisibles[at] = mVisibles[i] - len;
                at++;
            }
        }
        mVisibleCount = at;
    }

    //
    // instance variables
    //

    private ActiveList mList;

    /**
     * Equals size(). Slots of mVisibles beyond this count are spare capacity.
     */
    private int mVisibleCount;

    // Array of visibles.
    private int[] mVisibles;

    /* Delegate set */
    private ActiveList.WeakDelegateList mDelegates;

    /* Class for connecting delegates */
    private class InternalDelegate implements Delegate {
        public InternalDelegate() { }

        /**
         * Updates to hidden items are dropped; visible ones are forwarded with the filtered index.
         */
        public void onItemUpdated(ActiveList list, Object item, int which)
        {
            int at;
            synchronized (mInternalDelegate) {
                if (list != mList) {
                    return;
                } else if (mDelegates == null) {
                    return;
                } else if (!isVisible(item)) {
                    return;
                }

                at = rawToVisibleCeil(which);
            }
            mDelegates.onItemUpdated(FilteredActiveList.this, item, at);
        }

        public void onItemAdded(ActiveList list, Object item, int which)
        {
            int at;
            synchronized (mInternalDelegate) {
                if (list != mList) {
                    return;
                } else if (!isVisible(item)) {
                    // A hidden item is not forwarded, but it still raises the source indices of
                    // later visible items by one.
                    insertInvisible(which);
                    return;
                }
                at = insertVisible(which);
            }
            if (mDelegates != null) {
                mDelegates.onItemAdded(FilteredActiveList.this, item, at);
            }
        }

        public void onRangeAdded(ActiveList list, Object[] items, int start)
        {
            synchronized (mInternalDelegate) {
                if (list != mList) {
                    return;
                }
                // Items go in one at a time in order, so each raw index start + i already accounts
                // for the earlier ones. The nested synchronized block in onItemAdded is reentrant
                // for this thread.
                for (int i = 0; i < items.length; i++) {
                    onItemAdded(list, items[i], start + i);
                }
            }
        }

        public void onItemRemoved(ActiveList list, Object item, int which)
        {
            int at;
            synchronized (mInternalDelegate) {
                if (list != mList) {
                    return;
                } else if (!isVisible(item)) {
                    // A hidden item is not forwarded, but later visible source indices still drop
                    // by one.
                    removeInvisible(which);
                    return;
                }
                at = removeVisible(which);
            }
            if (null != mDelegates) {
                mDelegates.onItemRemoved(FilteredActiveList.this, item, at);
            }
        }

        public void onRangeRemoved(ActiveList list, Object[] items, int start)
        {
            final int end = start + items.length;
            Object[] newItems;
            int newAt;

            synchronized (mInternalDelegate) {
                if (list != mList) {
                    return;
                }
                // For [1,4,7,9], start 3 and five items, the visible slots are 1 up to 3. items[1]
                // and items[4] are reported at filtered index 1.
                newAt = rawToVisibleCeil(start);
                int newEnd = rawToVisibleCeil(end);
                int newLen = newEnd - newAt;
                // newItems stays null when no removed item was visible, and then nothing is
                // forwarded.
                newItems = (0 == newLen) ? null : new Object[newLen];
                for (int i = 0; i < newLen; i++) {
                    int old = mVisibles[newAt + i] - start;
                    newItems[i] = items[old];
                }
                // Remove everything in the range.
                removeRange(start, end);
            }

            if ((newItems != null) && (mDelegates != null)) {
                mDelegates.onRangeRemoved(FilteredActiveList.this,
                                          newItems, newAt);
            }
        }

        public void onItemsReordered(ActiveList list)
        {
            synchronized (mInternalDelegate) {
                if (list != mList) {
                    return;
                }
                // Source order changed, so indices cannot be patched and the map is rebuilt.
                updateVisibles();
            }
            if (null != mDelegates) {
                mDelegates.onItemsReordered(FilteredActiveList.this);
            }
        }
    }

    /**
     * Serves both as the listener registered on the source list and as the lock that guards all
     * mutable state.
     */
    private final InternalDelegate mInternalDelegate =
        new InternalDelegate();
}
