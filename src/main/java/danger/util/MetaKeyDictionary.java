/*
 * Keeps a list of meta keys, which are strings starting with '&', each paired with a display
 * string and a function object that produces the key's current text. initialize fills the shared
 * static list once from four localized string pairs. getEntry searches that list linearly, and
 * isMetaKey, lookup and getDisplayString wrap that search. initialize must run before any lookup,
 * because getEntry reads mList directly.
 */
package danger.util;

import danger.SystemStrings;
import danger.system.Strings;

import java.util.Vector;

public class MetaKeyDictionary
{
    static final char META_KEY_SYMBOL = '&';

    static Vector   mList;


    /**
     * The null check makes repeat calls do nothing. If a string lookup throws, the entries added
     * so far stay and the list is already non-null, so later calls never retry the missing ones.
     */
    static final void initialize()
    {
        if (mList == null)
        {
            try
            {
                mList = new Vector();

                String  data[];
                SystemMetaFunction      functor;

                // Each pair gives the meta key at index 0 and its display string at index 1; the
                // integer given to SystemMetaFunction differs per pair, 1 to 4 in this order.
                data = Strings.getArray (SystemStrings.ID_DATE_STAMP_STRING_PAIR);
                functor = new SystemMetaFunction (1);
                add (data[0], data[1], functor);


                data = Strings.getArray (SystemStrings.ID_TIME_STAMP_STRING_PAIR);
                functor = new SystemMetaFunction (2);
                add (data[0], data[1], functor);


                data = Strings.getArray (SystemStrings.ID_USER_IDSTRING_PAIR);
                functor = new SystemMetaFunction (3);
                add (data[0], data[1], functor);


                data = Strings.getArray (SystemStrings.ID_PHONE_NUMBER_STRING_PAIR);
                functor = new SystemMetaFunction (4);
                add (data[0], data[1], functor);
            }
            catch (Exception ex)
            {
                //  keep whatever entries were added
            }
        }
    }




    /**
     * Keys not starting with '&' are rejected before searching; with duplicate keys, the earliest
     * added entry wins because the loop stops at the first match.
     */
    static final MetaKeyDictionaryEntry getEntry (String meta_key)
    {
        MetaKeyDictionaryEntry  entry, result;
        int                     i, count;

        //  null the result
        result = null;

        //  verify string is a meta key
        if (meta_key.charAt (0) != META_KEY_SYMBOL)
            return null;

        //  get count
        count = mList.size();

        //  now, search for meta-key, and return entry if found
        for (i=0; i<count; i++)
        {
            entry = (MetaKeyDictionaryEntry)mList.elementAt (i);
            if (meta_key.equals (entry.mMetaKey))
            {
                result = entry;
                break;
            }
        }

        return result;
    }


    public static final boolean isMetaKey (String meta_key_string)
    {
        if (getEntry (meta_key_string) != null)
        {
            return true;
        }
        else
            return false;
    }



    public static final String lookup (String meta_key_string)
    {
        MetaKeyDictionaryEntry  entry;
        String                  result;

        //  null the result
        result = null;

        //  get entry for the meta-key specified
        entry = getEntry (meta_key_string);
        if (entry != null)
        {   //  entry found, get a fresh string
            // The functor is called on every lookup, so the text is produced anew each time rather
            // than stored in the entry.
            result = entry.mFunctor.getMetaString();
        }

        return result;
    }



    public static final String getDisplayString (String meta_key_string)
    {
        MetaKeyDictionaryEntry  entry;
        String                  result;

        //  init result to null
        result = null;

        //  get entry for the meta-key specified
        entry = getEntry (meta_key_string);
        if (entry != null)
        {   //  entry found, return display string
            result = entry.mDisplayStr;
        }

        return result;
    }



    static final void add (String meta_key_string, String display_string, SystemMetaFunction functor)
    {
        MetaKeyDictionaryEntry  entry;
        entry = new MetaKeyDictionaryEntry (meta_key_string, display_string, functor);
        mList.addElement (entry);
    }
}
