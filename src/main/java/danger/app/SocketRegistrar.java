package danger.app;

import danger.net.IPCServerSocket;
import danger.net.IPCSocket;

import java.io.IOException;
import java.net.SocketException;
import java.util.Hashtable;

// --------------------------------------------------------------------------------

/**
 * This class stores a list of server sockets, which are active.  Thus, clients
 * created from this class (i.e: <code>IPCSocket</code>) will connect to the
 * correct <code>IPCServerSocket</code>.
 */
public final class SocketRegistrar
{
    
    private static final boolean DEBUG = true;

    // --------------------------------------------------------------------------------

    /**
     * No one can make any instances of this class.
     */
    private SocketRegistrar()
    {
    }
    
    // --------------------------------------------------------------------------------

    /**
     * This method creates, registers and returns an <code>IPCServerSocket</code>
     * with the given name.
     *
     * @throws IllegalArgumentException if a server socket with the name already exists
     */        
    public static IPCServerSocket makeServerSocket(String inName)
    {
        // DEBUG is always true, so every call logs to System.err.
        if (DEBUG) System.err.println("SocketRegistrar: makeServerSocket(" + inName + ")");
    
        if (inName == null)
        {
            throw new NullPointerException("name == null");
        }
    
        // The lookup and the put happen under one lock, so two callers cannot both register the
        // same name.
        synchronized(sSocketTable)
        {
            SocketInternals internals = (SocketInternals)sSocketTable.get(inName);
    
            if (internals != null)
            {
                throw new IllegalArgumentException(
                    "Server socket named \"" + inName + "\" already exists");
            }
            
            internals = new SocketInternals();

            // Every server gets the shared close listener, which removes its entry from the table
            // when it closes.
            internals.serverSocket = new IPCServerSocket(inName, sCloseListener);
            internals.connector = internals.serverSocket.getConnector();
            sSocketTable.put(inName, internals);
            
            return internals.serverSocket;
        }
        
    } // makeServerSocket(String name)
    
    // --------------------------------------------------------------------------------
    
    /**
     * This method connects to the server socket registered under the given
     * name and returns the connected <code>IPCSocket</code>.
     * @param inTimeout The timeout passed on to the connector.
     * @return the connected socket
     * @throws SocketException if no server with the name is registered.
     */
    public static IPCSocket makeSocket(String inName, int inTimeout) throws IOException
    {
        if (DEBUG) System.err.println("SocketRegistrar: makeSocket(" + inName + ")");
    
        if (inName == null)
        {
            throw new NullPointerException("name == null");
        }
        
        SocketInternals internals = null;
        
        // Only the lookup is locked. The connect happens outside the lock, so a slow connect does
        // not block other registrations.
        synchronized (sSocketTable)
        {
            internals = (SocketInternals)sSocketTable.get(inName);
        }
        
        if (DEBUG) System.err.println("SocketRegistrar: makeSocket(" + inName + ") found internals: " + internals);
    
        if (internals == null)
        {
            throw new SocketException("No server named \"" + inName + "\"");
        }
        
        // If the server closes after the lookup, the connector is still the one from the removed
        // entry.
        IPCSocket socket = internals.connector.connect(inTimeout);
        
        return socket;

    } // makeSocket(String name, int timeOut)

    // --------------------------------------------------------------------------------

    /**
     * This is the same as the other makeSocket() method, but the
     * timeout parameter here is set to zero.
     * @return the connected socket
     * @throws SocketException if no server with the name is registered.
     */
    public static IPCSocket makeSocket(String inName) throws IOException
    {
        // The timeout 0 is passed through to connect unchanged.
        return makeSocket(inName, 0);
    
    } // makeSocket(String name)
    
    // --------------------------------------------------------------------------------

    // removes server sockets from the table when they close
    private static class TheCloseListener implements IPCServerSocket.CloseListener
    {
        public void serverClosed(IPCServerSocket inServerSocket)
        {
            String name = inServerSocket.getName();
            synchronized (sSocketTable)
            {
                // Freeing the name lets makeServerSocket register it again.
                sSocketTable.remove(name);
            }
            
        } // serverClosed(IPCServerSocket inServerSocket)
        
    } // class TheCloseListener

    // --------------------------------------------------------------------------------

    // information we keep about an ipc socket
    private static class SocketInternals
    {
        public IPCServerSocket serverSocket;
        public IPCServerSocket.Connector connector;
    
        @Override
        public String toString()
        {
            return "SocketInternals[" + serverSocket + ", " + connector + "]";
        }
    } // class SocketInternals

    // --------------------------------------------------------------------------------

    /** 
     * This is the table of known socket names, which will be looked up when
     * you call <code>makeSocket(String name)</code>.
     */
    private static Hashtable sSocketTable = new Hashtable();
    
    /**
     * The CloseListener given to every server socket created here.
     */
    private static TheCloseListener sCloseListener = new TheCloseListener();

    // --------------------------------------------------------------------------------
    
} // class SocketRegistrar
