/*
 * Defines an observable list and the means of telling observers about its changes through six
 * Delegate callbacks. WeakDelegateList holds delegates in a SimpleWeakList and is itself a
 * Delegate, so a list implementation calls one method on it and that call is repeated for its
 * entries. Each broadcast stores an operation code and its arguments in fields, runs
 * forEachAccept, and then clears the object references; accept turns the stored code back into a
 * call. AbstractActiveList creates this delegate list on its first addDelegate and feeds it
 * onItemUpdated.
 */
package danger.util;

/**
 * A list whose changes can be observed through {@link Delegate}s.
 *
 */

public interface ActiveList {

    void addDelegate( Delegate delegate );

    /**
     * In AbstractActiveList, addDelegate rejects null with a NullPointerException. removeDelegate
     * throws IllegalArgumentException if no delegate was ever added.
     */
    void removeDelegate( Delegate delegate ) ;

    int size() ;


    Object getItem( int idx );

    /**
     * endIdx is exclusive: AbstractActiveList copies endIdx - startIdx items, so getItems(2, 5,
     * dest, 0) fills dest[0], dest[1] and dest[2] with items 2, 3 and 4.
     */
    void getItems( int startIdx, int endIdx, Object[] dest, int destIdx );

    /**
     * Executes an operation on every item in the list. Not suitable for very
     * long running iterations.
     */
    void forEach( ForEach forEach );

    /**
     * Returns the index of {@code item}, or -1 if it is not in the list.
     * <P>
     * Important: The <em>implementation</em> is responsible for ensuring that
     * the return value is not invalidated by concurrent operations. 
     */
    int eqIndexOf( Object item );

    static class WeakDelegateList extends SimpleWeakList implements Delegate {

        /*
         * ====================================================================
         * constants
         * ====================================================================
         */

        // protected class constants
        protected static final int ON_ITEM_UPDATED = 0;
        /**
         * These codes are stored in mOperation. ActiveFolder.WeakDelegateList continues at 6, so
         * the values here must stay within 0 to 5.
         */
        protected static final int ON_ITEM_ADDED = 1;
        protected static final int ON_ITEM_REMOVED = 2;
        protected static final int ON_RANGE_ADDED = 3;
        protected static final int ON_RANGE_REMOVED = 4;
        protected static final int ON_ITEMS_REORDERED = 5;

        /*
         * ====================================================================
         * lifecycle
         * ====================================================================
         */

        public WeakDelegateList( int initialCapacity ) {
            super( initialCapacity );

            // These fields already default to null, so the assignments only make the empty
            // starting state explicit.
            mList = null;
            mItem = null;
            mItems = null;
        }

        public WeakDelegateList() {
            // A delegate list built with no argument starts with capacity 4.
            this( 4 );
        }

        /**
         * @return the ActiveList.Delegate corresponding to the given position in the list.
         */
        public final Delegate getDelegate( int i )
        {
            // If a stored entry is not a Delegate, the cast throws ClassCastException.
            return (Delegate)get( i );
        }
            
        /*
         * ====================================================================
         * mutators
         * ====================================================================
         */

        public final void onItemUpdated( ActiveList list, Object item, int idx ) {
            // These mutators are final, so a subclass adds events only through new codes handled
            // in accept, as ActiveFolder.WeakDelegateList does. mIndex stays set after the
            // broadcast because an int keeps nothing reachable.
            mOperation = ON_ITEM_UPDATED;
            mList = list;
            mItem = item;
            mIndex = idx;

            forEachAccept();

            // Clearing mList and mItem after forEachAccept means the delegate list no longer keeps
            // the list or the item reachable between broadcasts.
            mList = null;
            mItem = null;
        }

        public final void onItemAdded( ActiveList list, Object item, int idx ) {
            mOperation = ON_ITEM_ADDED;
            mList = list;
            mItem = item;
            mIndex = idx;

            forEachAccept();

            mList = null;
            mItem = null;
        }
        
        /**
         * mItems holds the array as given and mIndex holds the start index. The array reaches
         * delegates as is, without being copied here.
         */
        public final void onRangeAdded( ActiveList list, Object[] items, int startidx ) {
            mOperation = ON_RANGE_ADDED;
            mList = list ;
            mItems = items ;
            mIndex = startidx ;
            
            forEachAccept() ;

            mList = null ;
            mItems = null ;
        }

        public final void onItemRemoved( ActiveList list, Object item, int idx ) {
            mOperation = ON_ITEM_REMOVED;
            mList = list;
            mItem = item;
            mIndex = idx;

            forEachAccept();

            mList = null;
            mItem = null;
        }
        
        public final void onRangeRemoved( ActiveList list, Object[] items, int startidx ) {
            mOperation = ON_RANGE_REMOVED;
            mList = list ;
            mItems = items ;
            mIndex = startidx ;
            
            forEachAccept() ;

            mList = null ;
            mItems = null ;
        }

        /**
         * No item or index goes with this event. Any stale mIndex left in the fields is not passed
         * on for this code.
         */
        public final void onItemsReordered( ActiveList list ) {
            mOperation = ON_ITEMS_REORDERED;
            mList = list;

            forEachAccept();

            mList = null;
        }

        /*
         * ====================================================================
         * SimpleWeakList overrides
         * ====================================================================
         */

        protected void accept( Object d ) {
            // Every entry is cast to ActiveList.Delegate before the switch, so an entry of another
            // type throws ClassCastException even when the code is unknown.
            ActiveList.Delegate del = (ActiveList.Delegate) d;

            switch ( mOperation ) {
                case ON_ITEM_UPDATED:
                    del.onItemUpdated( mList, mItem, mIndex );
                    break;

                case ON_ITEM_ADDED:
                    del.onItemAdded( mList, mItem, mIndex );
                    break;

                case ON_ITEM_REMOVED:
                    del.onItemRemoved( mList, mItem, mIndex );
                    break;

                case ON_RANGE_ADDED:
                    del.onRangeAdded( mList, mItems, mIndex ) ;
                    break ;

                case ON_RANGE_REMOVED:
                    del.onRangeRemoved( mList, mItems, mIndex ) ;
                    break ;
                
                case ON_ITEMS_REORDERED:
                    del.onItemsReordered( mList );
                    break;

                // Unknown codes reach no delegate here; codes 6 to 8 are handled only by the
                // ActiveFolder subclass before it falls back to this method.
                default:
                    break;
            }
        }

        /*
         * ====================================================================
         * Protected instance fields
         * ====================================================================
         */

        // list protected instance fields
        protected int mOperation;
        /**
         * These fields are protected so that ActiveFolder.WeakDelegateList can reuse mOperation,
         * mList and mItem for its own events.
         */
        protected ActiveList mList;
        protected Object mItem;
        protected Object[] mItems ;
        protected int mIndex;

    } // WeakDelegateList

    /**
     * AbstractActiveList.forEach calls receive for each item while holding the list's lock, so
     * receive runs under that lock.
     */
    static interface ForEach {

        void receive( Object val );
    }

    /**
     * Index arguments are positions in the list passed as list; AbstractActiveList sends
     * onItemUpdated with the index that indexOf found.
     */
    static interface Delegate {

        void onItemUpdated( ActiveList list, Object item, int idx );
        void onItemAdded( ActiveList list, Object item, int idx ) ;
        void onRangeAdded( ActiveList list, Object[] items, int startidx ) ;

        void onItemRemoved( ActiveList list, Object item, int idx ) ;
        void onRangeRemoved( ActiveList list, Object[] items, int startidx ) ;

        void onItemsReordered( ActiveList list );
    }

} // ActiveList
