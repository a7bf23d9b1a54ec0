/*
 * Holds one dictionary record: the meta key used for matching, its display text, and the function
 * object that produces its value.
 */
package danger.util;

 class MetaKeyDictionaryEntry
{
     String  mMetaKey;
     String  mDisplayStr;
     SystemMetaFunction  mFunctor;


     MetaKeyDictionaryEntry
        (
            String          meta_key_string,
            String          display_str,
            SystemMetaFunction    meta_functor
        )
    {
        mMetaKey = meta_key_string;
        mDisplayStr = display_str;
        mFunctor = meta_functor;
    }
}
