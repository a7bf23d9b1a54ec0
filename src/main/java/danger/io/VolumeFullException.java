/*
 * IOException subtype with no extra state beyond an optional message.
 */
package danger.io;

import java.io.IOException;

public class VolumeFullException extends IOException
{
    public VolumeFullException()
    {
        super();
    }
    public VolumeFullException(String s)
    {
        super(s);
    }
}
