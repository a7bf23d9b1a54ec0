package javax.microedition.io;

import danger.jsr120.MessageConnectionImpl;
import danger.jsr120.ServerMessageConnectionImpl;
import danger.midlet.MIDletSecurityManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * javax.microedition.io.Connector - factory for opening connections
 *      by URL scheme.
 * <p>
 */
public class Connector
{
    /** Not instantiable */
    private Connector() {}

    // Mode flags

    /** Access mode READ. */
    public static final int READ = 1;
    /** Access mode WRITE. */
    public static final int WRITE = 2;
    /** Access mode READ_WRITE. */
    public static final int READ_WRITE = (READ | WRITE);

    // -------------------------------------------------------------------
    // Public API
    // -------------------------------------------------------------------
    
    /**
     * Creates and opens a connection given a String name. This method
     * calls {@code open( name, READ_WRITE, false )}.
     *
     * @param name The URL for the target of the connection.
     * @return A {@code Connection} to the target.
     * @throws IllegalArgumentException if the name parameter is invalid.
     * @throws ConnectionNotFoundException if the protocol cannot be found.
     * @throws IOException if some other kind of I/O error occurs.
     */
    public static Connection open (String name) throws IOException
    {
        return  open( name, READ_WRITE, false );
    }

    /**
     * Creates and opens a connection given a String name for the target
     * and an access mode specifying read-write, read or write. This
     * method calls {@code open( name, mode, false )}.
     *
     * @param name The URL for the target of the connection.
     * @param mode Either {@code READ}, {@code WRITE}, or {@code READ_WRITE}.
     * @return A {@code Connection} to the target.
     * @throws IllegalArgumentException if the name or mode parameter is invalid.
     * @throws ConnectionNotFoundException if the protocol cannot be found.
     * @throws IOException if some other kind of I/O error occurs.
     */
    public static Connection open (String name, int mode) throws IOException
    {
        return  open( name, mode, false );
    }

    /**
     * Creates and opens a connection given a String name for the target
     * and an access mode specifying read-write, read or write. With
     * {@code timeouts} set, the connection is opened with a timeout;
     * otherwise without one.
     *
     * @param name The URL for the target of the connection.
     * @param mode Either {@code READ}, {@code WRITE}, or {@code READ_WRITE}.
     * @param timeouts true will force read/write timeouts to be propagated
     * @return A {@code Connection} to the target.
     * @throws IllegalArgumentException if the name or mode parameter is invalid.
     * @throws ConnectionNotFoundException if the protocol cannot be found.
     * @throws IOException if some other kind of I/O error occurs.
     */
    public static Connection open( String name, int mode, boolean timeouts )
      throws IOException
    {
        Connection   conn = null;
        
        // The colon is required here, which also keeps the substring in the unsupported-scheme
        // message within bounds.
        if (name == null || name.indexOf( ':' ) < 0)
            throw new IllegalArgumentException(INVALID_NAME);
        // Only the exact values 1, 2 and 3 pass; 0 or any other bit combination is rejected.
        if (!( mode == READ || mode == WRITE || mode == READ_WRITE ))
            throw new IllegalArgumentException("invalid mode");
        
        // Only the http, https, socket and ssl connections receive this timeout; file and sms
        // ignore the flag.
        int timeout = (timeouts) ? 60000 : 0;
        if (name.startsWith( "http:" ))
        {
            //
            // HTTP (unsecured)
            //
            MIDletSecurityManager.verifyPermission(
                0,
                name
            );
            // In every branch the permission check precedes construction; keep that order in new
            // branches.
            conn = new HttpConnectionImpl( name, mode, timeout );
        }
        else if (name.startsWith( "https:" ))
        {
            //
            // HTTPS (secured with SSL)
            //
            MIDletSecurityManager.verifyPermission(
                1,
                name
            );
            conn = new HttpsConnectionImpl( name, mode, timeout );
        }
        else if (name.startsWith( "socket:" ))
        {
            //
            // SOCKET (unsecured)
            //
            MIDletSecurityManager.verifyPermission(
                3,
                name
            );
            conn = new SocketConnectionImpl( name, mode, timeout );
        }
        else if (name.startsWith( "ssl:" ))
        {
            //
            // SECURE SOCKET (secured with SSL)
            //
            MIDletSecurityManager.verifyPermission(
                4,
                name
            );
            conn = new SecureConnectionImpl( name, mode, timeout );

        }
        else if ( name.startsWith( "file:") )
        {
            // 52: file read permission, 51: file write permission
            if( mode == READ )
            {
                MIDletSecurityManager.verifyPermission(
                        52,
                        name);
            }

            if( mode == WRITE )
            {
                MIDletSecurityManager.verifyPermission(
                        51,
                        name);
            }

            // READ_WRITE needs both permissions, with write (51) checked first.
            if( mode == READ_WRITE )
            {
                MIDletSecurityManager.verifyPermission(
                        51,
                        name);

                MIDletSecurityManager.verifyPermission(
                        52,
                        name);
            }
            // File connections take no timeout.
            conn = new FileConnectionImpl( name, mode );
        }
        else if ( name.startsWith( "sms://" ) )
        {
            MIDletSecurityManager.verifyPermission(
                10,
                name
            );
            if (name.charAt( 6 ) == ':')
            {
                //
                // Server connection ("sms://:port")
                //
                conn = new ServerMessageConnectionImpl( name, mode , false);
            }
            else
            {
                // Client connections accept only WRITE or READ_WRITE; READ fails here, after the
                // permission check has already run.
                if (mode != WRITE && mode != READ_WRITE)
                    throw new IllegalArgumentException("invalid mode for client");
                
                conn = new MessageConnectionImpl( name, mode );
            }
        }
        else
        {
            //
            // UNKNOWN
            //
            throw new ConnectionNotFoundException(
                "scheme '" 
                + name.substring( 0, name.indexOf( ':' ) )
                + "' not supported"
            );
        }
        
        //
        // Return
        //
        return  conn;
    }

    /**
     * Creates and opens a {@code DataInputStream} given a String name for
     * the target. This is a shortcut for creating a {@code DataInputStream}
     * connection, which should be closed when it is no longer needed (and
     * not the underlying {@code DataInputStream}). The mode is always
     * {@code READ}.
     * <p>
     * @param name the URL for the target of the connection.
     * @return A {@code DataInputStream} to the target.
     * @throws IllegalArgumentException if the name parameter is invalid.
     * @throws ConnectionNotFoundException if the protocol cannot be found.
     * @throws IOException if some other kind of I/O error occurs.
     */
    public static DataInputStream openDataInputStream (String name)
      throws IOException
    {
        Connection conn = open( name, READ );
        if (conn instanceof InputConnection)
            return  ((InputConnection)conn).openDataInputStream();
        // A connection of the wrong type is closed before the exception so it is not left open.
        conn.close();
        throw new IllegalArgumentException("Not implemented");
    }

    /**
     * Creates and opens a {@code DataOutputStream} given a String name for
     * the target. This is a shortcut for creating a {@code DataOutputStream}
     * connection, which should be closed when it is no longer needed (and
     * not the underlying {@code DataOutputStream}). The mode is always
     * {@code WRITE}.
     * <p>
     * @param name the URL for the target of the connection.
     * @return A {@code DataOutputStream} to the target.
     * @throws IllegalArgumentException if the name parameter is invalid.
     * @throws ConnectionNotFoundException if the protocol cannot be found.
     * @throws IOException if some other kind of I/O error occurs.
     */
    public static DataOutputStream openDataOutputStream (String name)
      throws IOException
    {
        // Opened WRITE, which a client sms address accepts.
        Connection conn = open( name, WRITE );
        if (conn instanceof OutputConnection)
            return  ((OutputConnection)conn).openDataOutputStream();
        // Same close-before-throw as openDataInputStream.
        conn.close();
        throw new IllegalArgumentException("Not implemented");
    }

    /**
     * Creates and opens an {@code InputStream} given a String name for the
     * target. This is a shortcut for creating an {@code InputStream}
     * connection, which should be closed when it is no longer needed (and
     * not the underlying {@code InputStream}). The mode is always
     * {@code READ}.
     * <p>
     * @param name the URL for the target of the connection.
     * @return An {@code InputStream} to the target.
     * @throws IllegalArgumentException if the name parameter is invalid.
     * @throws ConnectionNotFoundException if the protocol cannot be found.
     * @throws IOException if some other kind of I/O error occurs.
     */
    public static InputStream openInputStream (String name)
      throws IOException
    {
        // Opened READ, with the same mode limits as openDataInputStream.
        Connection conn = open( name, READ );
        if (conn instanceof InputConnection)
            return  ((InputConnection)conn).openInputStream();
        conn.close();
        throw new IllegalArgumentException("Not implemented");
    }

    /**
     * Creates and opens an {@code OutputStream} given a String name for the
     * target. This is a shortcut for creating an {@code OutputStream}
     * connection, which should be closed when it is no longer needed (and
     * not the underlying {@code OutputStream}). The mode is always
     * {@code WRITE}.
     * <p>
     * @param name the URL for the target of the connection.
     * @return An {@code OutputStream} to the target.
     * @throws IllegalArgumentException if the name parameter is invalid.
     * @throws ConnectionNotFoundException if the protocol cannot be found.
     * @throws IOException if some other kind of I/O error occurs.
     */
    public static OutputStream openOutputStream (String name)
      throws IOException
    {
        Connection conn = open( name, WRITE );
        if (conn instanceof OutputConnection)
            return  ((OutputConnection)conn).openOutputStream();
        // Same close-before-throw as the other stream shortcuts.
        conn.close();
        throw new IllegalArgumentException("Not implemented");
    }

    /** general error string */
    static final String INVALID_NAME = "invalid name";
}
