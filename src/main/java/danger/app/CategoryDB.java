/*
 * Keeps categories as SettingsDB keys, each mapped to an int id, and finds them by name ignoring
 * case with a linear scan unless mSortCategories hands lookup and sorting to the superclass. When
 * the store reports EVENT_DATASTORE_RESTORED, receiveEvent runs resolveAutoSyncConflicts, which
 * holds the mDataStore monitor while resolveAllRecords deletes records with duplicate names. It
 * then sorts if enabled, marks the conflict resolved and posts a restore event to the current app.
 * Each deletion that swaps one category id for a different one is reported to mAutoSyncNotifyee.
 */
package danger.app;

import danger.system.Hardware;
import danger.util.DEBUG;
import danger.util.StringUtils;

public class CategoryDB extends SettingsDB
{
    /**
     * Added to every generated id and then incremented, so back-to-back calls with unchanged clock
     * readings still give different values.
     */
    int         mIDOffset;
    /**
     * Gets EVENT_AUTOSYNC_CATEGORYID_CHANGED from resolveAllRecords; while null, no such event is
     * sent.
     */
    Listener    mAutoSyncNotifyee;
    /**
     * When true, find, find2 and sort use the SettingsDB versions; it starts false.
     */
    boolean     mSortCategories;

    static final int MAX_FIND_UNIQUE_IDTRIES        = 5;
    static final boolean DEBUG_RESOLVE              = false;
    public static final boolean SORT_CATEGORIES     = false;


    public CategoryDB(final String dbname, final boolean fAutoSync, final boolean fAutoInit)
    {
        super(dbname, fAutoSync, fAutoInit);
    }

    public CategoryDB(final String dbname, final boolean fAutoSync)
    {
        this(dbname, fAutoSync, false);
    }

    public CategoryDB(final String dbname)
    {
        this(dbname, false, false);
    }

    /**
     * The restore event is consumed here with true and never reaches the superclass; every other
     * event is passed on.
     */
    public boolean receiveEvent(final Event event)
    {
        switch (event.type)
        {
            /* datastore conflict event */
            case EventType.EVENT_DATASTORE_RESTORED:
                resolveAutoSyncConflicts();                
                return true;
        }
        return super.receiveEvent(event);
    }
    
    public void setSortCategories(final boolean sortCategories)
    {
        mSortCategories = sortCategories;
    }

    public boolean getSortCategories()
    {
        return mSortCategories;
    }

    public int numCategories()
    {
        return getNumEntries();
    }

    public int find(final String category)
    {
        // Returns the index of the first key equal to category ignoring case, or -1. For keys
        // "Work","Home", find("home") gives 1. A null category throws NullPointerException.
        int found = -1;

        /* if mSortCategories is set, defer to the superclass, otherwise search linearly.
         */
        if (mSortCategories)
            return super.find(category);

        for (int i=0, count = numCategories(); i < count; i++)
        {
            if (category.equalsIgnoreCase(getKey(i)))
            {
                found = i;
                break;
            }
        }
        return found;
    }

    protected int find2(final String category)
    {
        if (mSortCategories)
            return super.find2(category);
        /* if find() fails, fall back to the last element.
         */
         
        final int index = find(category);

        // With three categories and no match this yields 2; with none at all it yields -1.
        return index == -1 ? (numCategories() - 1) : index;
    }

    public String getCategory(final int index)
    {
        return getKey(index);
    }

    public int getCategoryFlags(final int index)
    {  
        return mDataStore.getRecordFlags(index);     
    }

    public void setCategoryFlags(final int index, final int flags)
    {
        mDataStore.setRecordFlags(index, flags);
    }

    public int getCategoryID(final int index)
    {
        try
        {
            return getIntValue(index);
        }

        catch (SettingsDBException sde)
        {
            // A value that cannot be read as an int gives -1.
            return(-1);
        }
    }

    public int getCategoryIndexByID(final int id)
    {
        int index = -1;

        // Ids are not guaranteed unique, so the lowest index holding the id wins.
        for (int i =0 , count = numCategories(); i < count; ++i)
        {
            if (getCategoryID(i) == id)
            {
                index = i;
                break;
            }
        }
        return index;
    }

    public String getCategoryByID(final int id)
    {
        final int index = getCategoryIndexByID(id);

        return index == -1 ? null : getCategory(index);
    }

    /** Builds an id from the clock, hardware timers, the boot count and a running offset.
     *  The result is not guaranteed to be unique.
     */

    int generateRandomID()
    {
        // The int sum wraps silently on overflow.
        return mIDOffset++ + ((int)(System.currentTimeMillis() / 1000)) + Hardware.getAbsoluteTime() +
           Hardware.getSystemTime() + Hardware.getBootCount();
    }

    public int addCategory(final String category)
    {
        int   id;
        // A name already present, in any case, returns its existing id and stores nothing.
        int index = find(category);

        if (index >= 0)
            return getCategoryID(index);

        id = generateRandomID();
        setIntValue(category, id);

        return id;
    }

    public boolean editCategory(final int index, final String updatedCategory)
    {
        if (index < 0 || index >= numCategories())
            return false;

        // A match at the same index is allowed, so changing only letter case passes this check;
        // the case-sensitive equals below then sees a difference and renames, e.g. "work" to
        // "Work".
        int dupeIdx = find(updatedCategory);

        if (dupeIdx >= 0 && dupeIdx != index)
            return false;

        if (getCategory(index).equals(updatedCategory))
            return true;

        renameKey(index, updatedCategory);
        return true;
    }

    public boolean removeCategory(final int index)
    {
        if ((index < 0) || (index >= numCategories()))
            return false;

        // Removes by key name, looked up through the index.
        remove(getCategory(index));
        return true;
    }

    protected void sort()
    {
        if (mSortCategories)
            super.sort();
    }

    /* removes records that carry the same category name, keeping one of each.
     */
    protected void resolveAllRecords()
    { 
        // For each record i, scans every later record j for one with the same header bytes and
        // name. Removing j steps j back so the shifted record is checked. Removing i steps i back
        // and breaks so the outer loop revisits that index.
        final Application app       = Application.getCurrentApp();        
        final int         numRecs   = mDataStore.getRecordCount();
        byte[]            dummy;

        for (int i = 0; i < numRecs; i++)
        {
            boolean notify  = false;
            int     tmpId0  = 0;
            int     tmpId1  = 0;
            byte    []r0    = mDataStore.getRecordData(i);
            byte    dbType0 = 0;
            byte    dbType1 = 0;           
            
            // Byte 0 is compared as a type and byte 1 holds the name length, so a non-empty record
            // is read as having at least two bytes.
            if (r0 != null && r0.length != 0)
            {
                dbType0  = r0[0];
                dbType1  = r0[1];
            }
            else
                continue;

            /* scan the remaining items for duplicates of the current one
             */

            for (int j=i+1; j<numRecs; j++)
            {
                if ((dummy = mDataStore.getRecordData(j)) == null || dummy.length == 0)
                    continue;

                // Records differing in type or name length are never duplicates, even when names
                // match ignoring case.
                if ( (dummy[0] != dbType0) || (dummy[1] != dbType1) ||
                     (CategoryDB.compareCategoryNames(r0, dummy) != 0) )
                {
                    continue;
                }   

                /* the record with a negative uid is the one removed. if both uids are
                   positive, the record with the higher uid is removed.
                 */

                final int uid0  = mDataStore.getRecordUID(i);
                         int uid1  = mDataStore.getRecordUID(j);

                // A negative uid marks the record to drop. If it is the negated uid of its twin
                // and still waits for autosync confirmation, only the flag is cleared and no id
                // change is reported.
                if (uid0 < 0)
                {
                    if ((uid0 == -uid1) && (mDataStore.autoSyncWaitForConfirm(i)))
                    {
                        mDataStore.autoSyncWaitForConfirm(i, false);
                    }
                    else
                    {
                        // tmpId0 is the id of the removed record and tmpId1 the id of the
                        // survivor.
                        tmpId0 = getCategoryID(i);
                        tmpId1 = getCategoryID(j);
                        notify = true;
                    }
                    mDataStore.removeRecord(i);
                    i--;
                    break;
                }
                else if (uid1 < 0)
                {
                    if ((uid1 == -uid0) && (mDataStore.autoSyncWaitForConfirm(j)))
                    {
                        mDataStore.autoSyncWaitForConfirm(j, false);
                    }
                    else
                    {
                        tmpId0 = getCategoryID(j);
                        tmpId1 = getCategoryID(i);
                        // Notify only when the removed record's id differs from the kept one's.
                        notify = tmpId0 != tmpId1;
                    }
                    mDataStore.removeRecord(j);
                    j--;
                    continue;
                }
                else
                {
                    DEBUG.p("### CategoryDB(" + mDataStore.getFullName() + "): dupl. recs with +uids");

                    // With both uids positive the lower uid survives: uids 4 and 9 keep 4 and drop
                    // 9.
                    if (uid0 < uid1)
                    {
                        DEBUG.p("- remove rec, uid = " + uid1);

                        tmpId0 = getCategoryID(j);
                        tmpId1 = getCategoryID(i);
                        notify = tmpId0 != tmpId1;
                        mDataStore.removeRecord(j);
                        j--;
                        continue;
                    }
                    else if (uid0 > uid1)
                    {
                        DEBUG.p("- remove rec, uid = " + uid0);

                        tmpId0 = getCategoryID(i);
                        tmpId1 = getCategoryID(j);
                        notify = tmpId0 != tmpId1;
                        mDataStore.removeRecord(i);
                        i--;
                        break;
                    }
                    else
                    {
                        DEBUG.p("- ALERT: dupl. recs have matching uids!");
                        DEBUG.p("- remove rec " + j + ", no autosync");
                        // Equal uids drop record j without sending that removal through autosync.
                        mDataStore.removeRecordWithoutAutoSync(j);
                        j--;
                        continue;
                    }
                }
            }
            
           /* tell the listener that one category id was replaced by another
            * (category dupe removed event).
            */
            if (notify && tmpId0 != tmpId1)
            {
                // The event carries the removed id then the kept id, so the listener can remap
                // references; it is skipped without a listener or a current app.
                if (mAutoSyncNotifyee != null && app != null)
                    app.sendEvent(app.event(mAutoSyncNotifyee, EventType.EVENT_AUTOSYNC_CATEGORYID_CHANGED, tmpId0, tmpId1, null));
            }
        }
    }

    protected void resolveAutoSyncConflicts()
    {
        try
        {
            // Locks the store so other code synchronized on mDataStore cannot interleave with
            // resolution and sorting.
            synchronized (mDataStore)
            {
                resolveAllRecords();

                if (mSortCategories)
                    sort();
            }
        }
        catch (final Exception e){}
        // Runs even when resolution threw, since the catch above swallows every exception.
        mDataStore.doneResolvingConflict();

        /* let the current app know the datastore has changed (datastore flush event).
         */
        Application app = Application.getCurrentApp();
        // Names the store so apps can tell which datastore changed.
        if (app != null)
            app.sendEvent(app.event(EventType.EVENT_DATASTORE_RESTORED, 0, 0, mDataStore.getFullName()));
    }

    public void setAutoSyncNotifyee(Listener notifyee)
    {
        mAutoSyncNotifyee = notifyee;
    }

    public void dumpStats()
    {
    }

    /* compares the names stored in two raw category records, ignoring case.
     */
    private static int compareCategoryNames(byte[] x, byte[] y)
    {
        int ret = 0;

        // A null or empty x sorts after y; if x is usable, a null or empty y sorts after x.
        if (x == null || x.length == 0)
            return 1;
        if (y == null || y.length == 0)
            return -1;

        try
        {
            // Each name starts at offset 2, with its length taken from byte 1 (unsigned). Any
            // exception counts as equal, which makes the records look like duplicates.
            ret = StringUtils.compareToIgnoreCase(x, 2, x[1] & 0xff, y, 2, y[1] & 0xff);
        }
        catch (Exception e)
        {
            ret = 0;
        }
        return ret;
    }
}
