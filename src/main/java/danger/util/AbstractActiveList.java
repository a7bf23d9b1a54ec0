package danger.util;

/**
 * Base list that forwards item updates from its ActiveObject items to weakly held delegates.
 */
public abstract class AbstractActiveList implements ActiveList,
                                                    ActiveObject.Delegate {

    /*
     * ------------------------------------------------------------------------
     * delegate management
     * ------------------------------------------------------------------------
     */

    public void addDelegate( Delegate delegate ) {
        // Null is rejected here so the weak list never holds a null entry.
        if ( delegate == null ) {
            throw new NullPointerException( "delegate == null" );
        } else {
            synchronized ( this ) {
                if ( mDelegates == null ) {
                    // The delegate list is created lazily, so a list with no delegates never
                    // allocates one.
                    mDelegates = new WeakDelegateList();
                }

                mDelegates.add( delegate );
            }
        }
    }

    public void removeDelegate( Delegate delegate ) {
        synchronized ( this ) {
            if ( mDelegates == null ) {
                // Removing before any delegate was added is an error, while later unknown
                // delegates are passed to the list's remove.
                throw new IllegalArgumentException( "not a delegate: " + delegate );
            } else {
                mDelegates.remove( delegate );
            }
        }
    }

    /*
     * ========================================================================
     * ActiveList operations
     * ========================================================================
     */

    /** Returns the {@code idx}'th item in the list. */
    public Object getItem( int idx ) {
        return get( idx );
    }

    /**
     * Copies an array of items from the list into a destination array.
     * Important: This method is synchronized on {@code this}.
     * 
     * @param startIdx
     *            -- the start index of the items to be copied in the list.
     * @param endIdx
     *            -- the end index of the items to be copied in the list.
     * @param dest
     *            -- the destination array into which to copy the item values.
     * @param destIdx
     *            -- the start index of the destination array.
     * @throws IndexOutOfBoundsException
     *             if the copy would cause access to data outside array bounds.
     */
    public void getItems( int startIdx, int endIdx, Object[] dest, int destIdx ) {

        // A negative count, from endIdx below startIdx, is caught by the sign test below.
        int count = endIdx - startIdx;
        int destLen = dest.length;

        synchronized ( this /* lock */) {
            // hoist the bounds-checking out of the loop
            int size = size();
            // OR-ing the three values is negative when any one of them is negative, which tests
            // all three in one step.
            if ( ( startIdx | destIdx | count ) < 0 || endIdx > size || destIdx + count > destLen ) {
                throw new IndexOutOfBoundsException();
            } else {
                for ( int i = 0; i < count; i++ )
                    dest[ destIdx + i ] = get( startIdx + i );
            }
        }
    }

    /**
     * Executes an operation on every item in the list. Not suitable for very
     * long running iterations.
     *  <em>Important:</em> This method is synchronized on {@code this}.
     */
    public void forEach( ForEach forEach ) {
        synchronized ( this /* lock */) {
            int size = size();

            for ( int i = 0; i < size; i++ ) {
                // The callback runs while the lock is held, so it must not wait on another thread
                // that needs this list.
                forEach.receive( get( i ) );
            }
        }
    }

    /**
     * Returns {@code indexOf(item)}.
     * <P>
     * Important: This method is synchronized for the duration of
     * the {@code indexOf} lookup.
     */
    public int eqIndexOf( Object item ) {
        synchronized ( this /* lock */) {
            return indexOf( item );
        }
    }

    /*
     * ========================================================================
     * ActiveObject: default item update implementation
     * ========================================================================
     */

    public void onUpdate( ActiveObject object ) {
        synchronized ( this /* lock */) {
            // Index lookup and notification share one lock, so the index cannot go stale between
            // them.
            int idx = indexOf( object );

            if ( idx != -1 ) {
                onItemUpdated( object, idx );
            }
            // otherwise, the updated item is not in the list
        }
    }

    /**
     * Called by the default {@code ActiveObject} item update
     * implementation. If this is overridden, subclasses may take a different
     * action on item changes.
     */
    public void onItemUpdated( Object item, int idx ) {
        // No delegates have been added yet when the list is null, so there is no one to notify.
        if ( mDelegates != null ) {
            mDelegates.onItemUpdated( this, item, idx );
        }
    }

    /**
     * Returns –1 if {@code item} is not in the list. Important: unsynchronized
     */
    public abstract int indexOf( Object item );

    /**
     * Gets the {@code idx}'th item in the list. Important: unsynchronized
     */
    public abstract Object get( int idx );

    /** Delegate list */
    protected WeakDelegateList mDelegates;
}
