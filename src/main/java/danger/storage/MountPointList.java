/*
 * A list of MountPoint copies: addMount and the copying constructor both store new MountPoint
 * objects. findByPath searches in order and returns the first mount whose path equals the
 * argument, or null if none does.
 */
package danger.storage;

import java.util.ArrayList;

public class MountPointList extends ArrayList
{
    public MountPointList()
    {}

    public MountPointList(MountPointList list)
    {
        int count = list.size();
        for (int i = 0; i < count; i++)
        {
            addMount(list.getMount(i));
        }
    }

    public void addMount(MountPoint mount)
    {
        add(new MountPoint(mount));
    }

    public MountPoint getMount(int i)
    {
        return (MountPoint)get(i);
    }

    public MountPoint removeMount(int i)
    {
        return (MountPoint)remove(i);
    }

    public MountPoint findByPath(String path)
    {
        int count = size();
        for (int i = 0; i < count; i++)
        {
            MountPoint mount = getMount(i);
            if (mount.getPath().equals(path))
            {
                return mount;
            }
        }
        return null;
    }
}
