package danger.net;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.util.Vector;

/**
 * Socket used by servers to accept Unix domain
 * socket-style connections from clients.
 *
 */
public final class IPCServerSocket {
    /** Construct an IPC server socket with the
     * specified name and close listener.
     *
     * @param name the name of the server
     * @param l a CloseListener to be notified
     * when the server is closed.  may be null
     * @exception NullPointerException if the name==null
     */
    public IPCServerSocket(String name, CloseListener l) {
        System.err.println("IPCServerSocket: constructed "+name);
        if(name == null) {
            throw new NullPointerException("name == null");
        }
        this.name = name;
        this.closeListener = l;
        this.closed = false;
        this.timeout = 0;
        this.connector = new Connector();
        this.connectorAvailable = true;
        this.waitingSockets = new Vector(2);
    }

    /** Return a string representation of this server socket.
     * @return a string representation
     */
    public String toString() {
        return
            "IPCServerSocket["+
            "name="+name+
            ", timeout="+timeout+
            ", closed="+closed+
            "]";
    }

    /** Return the name of this server socket.
     * @return the server socket name
     */
    public String getName() {
        return this.name;
    }

    /** Return a {@link Connector} to this endpoint.
     * <p>
     *
     * Calling this method may be done at most once.
     * If called more than once, a {@link RuntimeException}
     * is thrown
     * 
     * @return a connector
     */
    public Connector getConnector() {
        System.err.println("IPCServerSocket: getConnector()");
        // All state is guarded by the connector's monitor, so accept, connect0 and close share one
        // lock.
        synchronized(this.connector) {
            if(!this.connectorAvailable) {
                throw new RuntimeException(
                    "Connector already handed out");
            }
            this.connectorAvailable = false;
            return this.connector;
        }
    }


    /** Accept a connection from a client.  Blocks until
     * a connection is made, the timeout expires or the server socket is closed.
     *
     * @return the new socket connected to a {@link Connector}
     * @exception InterruptedIOException if the accept
     * timeout has expired.
     * @exception IOException on I/O error or the server
     * is closed
     */
    public IPCSocket accept() throws IOException {
        System.err.println("IPCServerSocket: accept()");
        synchronized(this.connector) {
            if(this.closed) {
                throw
                    new SocketException("Server socket closed");
            }
            if(this.waitingSockets.size() == 0) {
                // No client connections waiting
                try {
                    System.err.println("IPCServerSocket: accept() waiting");
                    // A timeout of 0 waits with no limit. A wakeup that finds the queue still
                    // empty is reported as a timeout, even if the cause was close() or a spurious
                    // notify.
                    this.connector.wait(this.timeout);
                } catch(InterruptedException iex) {
                    throw new InterruptedIOException();
                }
                if(this.waitingSockets.size() == 0) {
                    throw
                        new InterruptedIOException("Socket timeout");
                }
            }
            // Rechecked after waking, because close() notifies waiters and clears the queue.
            if(this.closed) {
                // Server was closed while we were
                // asleep.
                throw
                    new SocketException("Server socket closed");
            }
            // Get the connecting client socket
            IPCSocket clientSocket = (IPCSocket)this.waitingSockets.firstElement();
            // Remove it from the queue
            this.waitingSockets.removeElementAt(0);
            // Notify any client waiting for the connection
            // to be made that the connection has been made
            IPCSocket srvSocket =
                IPCSocket.makeSocketConnectedTo(clientSocket);
            
            return srvSocket;
        }
    }
    /** Close this server socket.  Clients waiting for
     * their connection to be accepted are woken up.
     * If an attempt to close the server socket occurs
     * after the socket has already been closed, it has
     * no effect.
     * <p>
     * If the server was constructed with a <code>CloseListener</code>
     * it will be notified of this close.
     *
     * @exception IOException on I/O error
     */
    public void close() throws IOException {
        System.err.println("IPCServerSocket: close()");
        IPCSocket[] waitingSocketArray;
        synchronized(this.connector) {
            if(this.closed) {
                return;
            }
            this.closed = true;
            // Wakes every accept() waiter, so each one sees closed and throws.
            this.connector.notifyAll();
             
            // The queue is copied out under the lock so the sockets can be notified after
            // releasing it.
            waitingSocketArray = new IPCSocket[this.waitingSockets.size()];
            this.waitingSockets.copyInto(waitingSocketArray);
            this.waitingSockets.removeAllElements();
        }
        // Notify all of the nascent sockets while not
        // holding a lock on the "listener connector."  If we
        // still held the listener connector then we could
        // deadlock with threads trying to close their own
        // nascent sockets.
        for(int i=0; i<waitingSocketArray.length; ++i) {
            IPCSocket ps = waitingSocketArray[i];
            synchronized(ps) {
                // Notify anyone waiting for the socket
                // to be connected.
                ps.notifyAll();
            }
        }
        // The listener is called outside the lock, on the closing thread. It runs only once,
        // because repeat closes return early.
        if(this.closeListener != null) {
            this.closeListener.serverClosed(this);
        }
    }

    /** Returns true if the server socket is closed
     *
     * @return true if the server socket is closed
     */
    public boolean isClosed() {
        synchronized(this.connector) {
            return this.closed;
        }
    }

    /** Set the accept timeout.
     * @param timeout the timeout in millis
     * @exception SocketException if the server socket
     * is already closed
     * @exception IllegalArgumentException if the timeout < 0
     */
    public void setSoTimeout(int timeout) throws SocketException {
        // Zero is allowed and means accept() waits indefinitely.
        if(timeout < 0) {
            throw
                new IllegalArgumentException("timeout < 0");
        }
        synchronized(this.connector) {
            if(this.closed) {
                throw
                    new SocketException("Server socket closed");
            }
            this.timeout = timeout;
        }
    }

    /** Gets the accept timeout.
     * @exception IOException if the server socket
     * is already closed
     */
    public int getSoTimeout() throws IOException {
        synchronized(this.connector) {
            if(this.closed) {
                throw
                    new SocketException("Server socket closed");
            }
            return this.timeout;
        }
    }


    /** Make a connection to the server.  Blocks until
     * the connection is accepted or closed.
     *
     * @param timeout the time to wait in milliseconds
     * for the connection to be accepted.
     *
     * @exception SocketException if the socket
     * is closed while the connection is
     * being made.
     * @exception InterruptedIOException if the
     * connection times out
     * @exception IOException on I/O error.
     */
    IPCSocket connect0(int timeout) throws IOException {
        System.err.println("IPCServerSocket: connect0()");
        // Create a nascent socket to queue
        // up for the server socket to pick up
        // in the accept() call.  This nascent
        // socket will be used by the server
        // as the communication end point with
        // the client.  The client blocks waiting
        // for the server to connect the nascent
        // socket with the server's end point.
        IPCSocket sock = IPCSocket.makeNascentSocket();
        synchronized(this.connector) {
            if(this.closed) {
                throw
                    new SocketException("Server socket closed");
            }
            // Put the socket on the list of 
            // sockets wanting to be accepted.
            this.waitingSockets.addElement(sock);

            // Notify any blockers in accept()
            this.connector.notifyAll();
        }
        try {
            // Wait until we receive a notification
            // that the nascent socket has
            // been accepted or until we time out.
            // If someone closes the server socket
            // someone else will notify us and
            // it will appear that the socket has
            // been accepted.  Its not an error
            // condition if the socket is closed
            // while we're waiting for it to be
            // accepted.
            sock.waitForConnection(timeout);
            // We've been connected
            return sock;
        } finally {
            // Cleanup the waiting socket
            synchronized(this.connector) {
                // Removes the socket whether the wait succeeded, timed out or failed. Without
                // this, a timed-out client could later be handed to accept(). It is a no-op if
                // accept() already dequeued it.
                this.waitingSockets.removeElement(sock);
            }
        }
    }


    // Debug output flag
    private static final boolean DEBUG = true;
    // The endpoint name
    private final String name;
    // The close listener
    private final CloseListener closeListener;
    // The end point to the local machine
    private final Connector connector;
    // True until the getConnector method has been called 
    private boolean connectorAvailable;
    // True if the endpoint has been closed
    private boolean closed;
    // The timeout for accepting
    private int timeout;
    // The sockets waiting to be accepted
    private Vector waitingSockets;

    public interface CloseListener {
        /** Called when the server has been closed.
         * <p>
         * The call will occur on the thread that's closing
         * the socket and its a good idea to make sure
         * its not too long a call in order not to choke up
         * the closer.
         *
         * @param srv the server that was just closed
         */
        void serverClosed(IPCServerSocket srv);
    };

    /** The end of a server socket.
     */
    public class Connector {
        /**
         * Each call queues a new client and blocks until accept() pairs it, the timeout ends, or
         * the server closes.
         */
        public IPCSocket connect(int timeout) throws IOException {
            return IPCServerSocket.this.connect0(timeout);
        }
    }
    
}
