/*
 * Extends ActiveList with folder state (an open flag, a title and a data object) and adds a
 * delegate list that broadcasts changes to that state. ActiveFolder.WeakDelegateList reuses the
 * stored-operation scheme of ActiveList.WeakDelegateList. Each onSet method writes an operation
 * code and its arguments into fields, calls forEachAccept, and the accept override reads those
 * fields back for every delegate it is handed. List events still go through the inherited final
 * methods, and they reach the superclass accept through the default branch.
 */
package danger.util;

/**
 * An {@link ActiveList} of {@link ActiveList}s which may be <em>opened</em>
 * to hide/reveal their child rows.
 *
 * @see ActiveList
 */
public /* abstract */ interface ActiveFolder extends ActiveList {

    void setSynch( Object synch );

    boolean isOpen();

    String getTitle();

    Object getData();

    int tlSize();

    Object tlGetItem( int idx );

    void tlGetItems( int startIdx, int endIdx, Object[] dest, int destIdx );

    void folderForEach( FolderForEach forEach, boolean forEachFlags );

    int tlEqIndexOf( Object object );

    /**
     * It implements ActiveFolder.Delegate itself, so one instance can be passed wherever a folder
     * delegate is accepted, and it forwards each call to its entries.
     */
    static class WeakDelegateList extends ActiveList.WeakDelegateList
                                  implements ActiveFolder.Delegate {

        /*
         * ====================================================================
         * constants
         * ====================================================================
         */

        // protected class constants
        protected static final int ON_SET_OPEN = 6;
        /**
         * Codes 6 to 8 follow the list codes 0 to 5 of the superclass, so both sets share
         * mOperation without clashing; a new code must avoid 0 to 8.
         */
        protected static final int ON_SET_TITLE = 7;
        protected static final int ON_SET_DATA = 8;

        /*
         * ====================================================================
         * lifecycle
         * ====================================================================
         */

        public WeakDelegateList( int initialCapacity ) {
            super( initialCapacity );
        }

        /**
         * This reaches the superclass no-argument constructor, which starts the list with capacity
         * 4.
         */
        public WeakDelegateList() {
            super();
        }

        /*
         * ====================================================================
         * accessors
         * ====================================================================
         */

        public ActiveFolder getFolder() {
            // Returns null; this list records no folder of its own.
            return null;
        }

        /*
         * ====================================================================
         * mutators
         * ====================================================================
         */

        public void onSetOpen( ActiveFolder list, boolean open ) {
            // mOpen is left set after the broadcast, since a boolean keeps nothing reachable; only
            // mList is cleared.
            mOperation = ON_SET_OPEN;
            mList = list;
            mOpen = open;

            forEachAccept();

            // Clearing mList drops the reference to the folder once forEachAccept has returned.
            mList = null;
        }

        public void onSetTitle( ActiveFolder list, String title ) {
            // The title travels in the inherited mItem field and accept casts it back to String.
            mOperation = ON_SET_TITLE;
            mList = list;
            mItem = title;

            forEachAccept();

            mList = null;
            mItem = null;
        }

        /**
         * This follows the same pattern as onSetTitle, with an arbitrary object in mItem; both
         * references are cleared afterwards.
         */
        public void onSetData( ActiveFolder list, Object data ) {
            mOperation = ON_SET_DATA;
            mList = list;
            mItem = data;

            forEachAccept();

            mList = null;
            mItem = null;
        }

        /*
         * ====================================================================
         * SimpleWeakList overrides
         * ====================================================================
         */

        protected void accept( Object d ) {
            // Folder operations go only to entries that implement ActiveFolder.Delegate; plain
            // ActiveList delegates are skipped silently. mList is declared as ActiveList, so it is
            // cast back to ActiveFolder. The cast holds because only the onSet methods store these
            // codes, and they always pass an ActiveFolder.
            switch ( mOperation ) {
                case ON_SET_OPEN: {
                    if ( d instanceof ActiveFolder.Delegate ) {
                        ActiveFolder.Delegate del = (ActiveFolder.Delegate) d;

                        del.onSetOpen( (ActiveFolder) mList, mOpen );
                    }
                }
                    break;

                case ON_SET_TITLE: {
                    if ( d instanceof ActiveFolder.Delegate ) {
                        ActiveFolder.Delegate del = (ActiveFolder.Delegate) d;

                        del.onSetTitle( (ActiveFolder) mList, (String) mItem );
                    }
                }
                    break;

                case ON_SET_DATA: {
                    if ( d instanceof ActiveFolder.Delegate ) {
                        ActiveFolder.Delegate del = (ActiveFolder.Delegate) d;

                        del.onSetData( (ActiveFolder) mList, mItem );
                    }
                }
                    break;

                default:
                    // Codes 0 to 5 fall through to the superclass, which casts every entry to
                    // ActiveList.Delegate. ActiveFolder.Delegate extends that interface, so folder
                    // delegates also receive list events.
                    super.accept( d );
                    break;
            }
        }

        /*
         * ====================================================================
         * Protected instance fields
         * ====================================================================
         */

        // folder protected instance fields
        protected boolean mOpen;

    } // WeakDelegateList

    static interface FolderForEach {

        void receive( ActiveFolder folder, Object item );
    }

    /**
     * Because it extends ActiveList.Delegate, an implementer must handle all six list callbacks as
     * well as the three folder callbacks.
     */
    static interface Delegate extends ActiveList.Delegate {

        ActiveFolder getFolder();

        void onSetOpen( ActiveFolder list, boolean open );

        void onSetTitle( ActiveFolder list, String title );

        void onSetData( ActiveFolder list, Object data );
    }

} // ActiveFolder
