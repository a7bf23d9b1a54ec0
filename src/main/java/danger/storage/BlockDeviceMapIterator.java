/*
 * Wraps an Iterator and casts each element to BlockDevice; remove deletes from the collection
 * behind the wrapped iterator, such as the map's values view.
 */
package danger.storage;

import java.util.Iterator;

public class BlockDeviceMapIterator
{
    Iterator mIterator;

    public BlockDeviceMapIterator(Iterator iter)
    {
        mIterator = iter;
    }

    public boolean hasNext()
    {
        return mIterator.hasNext();
    }

    public BlockDevice next()
    {
        return (BlockDevice)mIterator.next();
    }

    public void remove()
    {
        mIterator.remove();
    }
}
