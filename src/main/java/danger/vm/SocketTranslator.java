package danger.vm;

import java.lang.reflect.Field;
import java.net.Socket;
import java.net.SocketImpl;

/**
 * danger.vm.SocketTranslator - VM-specific access to the implementation
 * behind a {@code java.net.Socket}.
 */
public final class SocketTranslator
{
    /** Never instantiated */
    private SocketTranslator() {}

    /**
     * Returns the SocketImpl the socket works through, or null if the VM
     * does not give access to it.
     */
    public static SocketImpl getSocketImpl(Socket socket)
    {
        try
        {
            // Reads the private impl field by reflection; any failure, such as a missing field or
            // denied access, returns null instead of throwing.
            Field f = Socket.class.getDeclaredField("impl");
            f.setAccessible(true);
            return (SocketImpl) f.get(socket);
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
