/*
 * Declares an object that reports its own changes to delegates, and a weak delegate list that
 * forwards one onUpdate call to its entries. WeakDelegateList stores the changed object in
 * mUpdated, runs forEachAccept so that accept can pass it to each delegate, and then clears the
 * field. AbstractActiveList is one such delegate: its onUpdate looks the object up and, if it is
 * found, reports onItemUpdated with its index.
 */
package danger.util;

/**
 * An object that may notify its {@link Delegate}s of changes to its status.
 */
public /* abstract */ interface ActiveObject {

    /*
     * ========================================================================
     * mutators (unsynchronized)
     * ========================================================================
     */

    void addDelegate( Delegate delegate );

    void removeDelegate( Delegate delegate );

    void update() ;

    /*
     * ==========================================================================
     * Nested class WeakDelegateList
     * ==========================================================================
     */

    static class WeakDelegateList extends SimpleWeakList implements
            Delegate {

        /*
         * ====================================================================
         * lifecycle
         * ====================================================================
         */

        public WeakDelegateList( int initialCapacity ) {
            super( initialCapacity );

            // The field already defaults to null, so this assignment only states the empty
            // starting state.
            mUpdated = null;
        }

        public WeakDelegateList() {
            // A delegate list built with no argument starts with capacity 4.
            this( 4 );
        }

        /*
         * ====================================================================
         * accessors
         * ====================================================================
         */

        /**
         * @return the ActiveObject.Delegate corresponding to the given position
         *         in the list.
         */
        public final Delegate getDelegate( int i ) {
            return (Delegate) get( i );
        }

        /*
         * ====================================================================
         * mutators
         * ====================================================================
         */

        public void onUpdate( ActiveObject toUpdate ) {
            // Unlike the ActiveList mutators, this method is not final, so a subclass can change
            // the fan-out. Clearing mUpdated afterwards stops the list from keeping the updated
            // object reachable.
            mUpdated = toUpdate;

            forEachAccept();

            mUpdated = null;
        }

        /*
         * ====================================================================
         * SimpleWeakList overrides
         * ====================================================================
         */

        protected void accept( Object d ) {
            // Each entry is cast to Delegate; an entry of another type throws ClassCastException.
            Delegate del = (Delegate) d;

            del.onUpdate( mUpdated );
        }

        /*
         * ====================================================================
         * Protected instance fields
         * ====================================================================
         */

        // object protected instance fields
        protected ActiveObject mUpdated;

    } // WeakDelegateList

    /*
     * ========================================================================
     * Nested interface Delegate
     * ========================================================================
     */

    static interface Delegate {

        void onUpdate( ActiveObject activeObj );
    }

} // ActiveObject
