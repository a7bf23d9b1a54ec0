package danger.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.Certificate;

/** This class implements client sockets (also called just "sockets").
 * A socket is an endpoint for communication between two machines.
 * <p>
 * The actual work of the socket is performed by an instance of the
 * <code>SocketImpl</code> class, created by the installed
 * <code>SocketFactory</code>.
 */
public class Socket
{
  // -----------------------------------------------------------------------
  // Members
  // -----------------------------------------------------------------------
 
  private static SocketFactory mSocketFactory; 
  /**
   * connect() may replace this with the SocketImpl it returns, so every later call goes to that
   * object.
   */
  private SocketImpl mImplementation;

  // -----------------------------------------------------------------------
  // Socket constants
  // -----------------------------------------------------------------------

  // Bits for flags parameter 
  public static final int BACKGROUND_SOCKET       = 0x0001; 
  /**
   * Flag bits can be ORed together. They are passed to SocketImpl.connect() unchanged.
   */
  public static final int DISABLE_NAGLE           = 0x0002; 
  public static final int USE_ENCRYPTION          = 0x0004;
 
  // APNs
  public static final int APN_DANGER              = 0;
  public static final int APN_MMS                 = 1;
  public static final int APN_WAP                 = 2;
  public static final int APN_INTERNET            = 3;

  

  // -----------------------------------------------------------------------
  // Constructors
  // -----------------------------------------------------------------------
  
  /**
   * Creates an unconnected socket.
   */
  public Socket()
    throws java.io.IOException
  {
    // installFactory() must run first. Until then mSocketFactory is null, and this throws
    // NullPointerException.
    mImplementation = mSocketFactory.newSocket(this);
  }
  
  /**
   * Creates a streaming socket and connects it to the specified
   * port number on the named host.
   * Throws IOException on all errors, including
   * errors that would normally throw UnknownHostException
   * and ConnectException(CNXN_REFUSED/TIMED_OUT)
   *
   * @param      host   the host name.
   * @param      port   the port number.
   */
   public Socket(String host, int port)
    throws java.io.IOException
  {
    try {
      mImplementation = mSocketFactory.newSocket( this );
      // Delegates to connect() with timeout 0 and no flag bits.
      connect(host, port, 0);
    } catch (java.io.IOException e) {
      // If newSocket() itself failed, mImplementation is still null and there is nothing to close.
      // Otherwise the implementation is closed before rethrowing, so a failed constructor leaves
      // it closed.
      if(mImplementation!=null) mImplementation.close();
      throw(e);
    }
  } 

  /**
   * Construct a streaming socket and connect it to 
   * the remote host, specifying a timeout in milliseconds.
   * This timeout is not the same as "timeout on read()",
   * which is set via setSoTimeout().
   * Throws IOException on all errors, including
   * errors that would normally throw UnknownHostException
   * and ConnectException(CNXN_REFUSED/TIMED_OUT)
   */
   public Socket(String host, int port, int timeout)
    throws java.io.IOException
  {
    try {
      mImplementation = mSocketFactory.newSocket( this );
      connect(host, port, timeout);
    } catch (java.io.IOException e) {
      if(mImplementation!=null) mImplementation.close();
      throw(e);
    }
  }

  /**
   * Construct a streaming socket and connect it to 
   * the remote host, specifying a timeout in milliseconds.
   * This timeout is not the same as "timeout on read()",
   * which is set via setSoTimeout(). Also, flags can be
   * specified (e.g. to mark is as a background socket).
   * Throws IOException on all errors, including
   * errors that would normally throw UnknownHostException
   * and ConnectException(CNXN_REFUSED/TIMED_OUT)
   */
   public Socket(String host, int port, int timeout, int flags)
    throws java.io.IOException
  {
    try {
      mImplementation = mSocketFactory.newSocket( this );
      connect(host, port, timeout, flags);
    } catch (java.io.IOException e) {
      if(mImplementation!=null) mImplementation.close();
      throw(e);
    }
  }

  // -----------------------------------------------------------------------
  // API
  // -----------------------------------------------------------------------

   /**
   * Connect this Socket to the remote host, specifying a timeout in milliseconds.
   * This timeout is not the same as "timeout on read()",
   * which is set via setSoTimeout(). This method does not need to
   * be called when the Socket is instantiated with one of the Sockets constructors
   * that include hostname and port.
   *
   * @param      host   the host name.
   * @param      port   the port number.
   * @param      timeout (milliseconds)
   * @exception  IOException  if an I/O error occurs when creating the socket.
   *
   * Throws IOException on all errors, including
   * errors that would normally throw UnknownHostException
   * and ConnectException(CNXN_REFUSED/TIMED_OUT)
   */
  public void connect(String host, int port, int timeout)
    throws java.io.IOException
  {
    // No flag bits are passed. The returned SocketImpl becomes the one used from now on.
    mImplementation = mImplementation.connect(host, port, timeout, 0);
  }

  /**
   * Connect this Socket to the remote host, specifying a timeout in milliseconds.
   * This timeout is not the same as "timeout on read()",
   * which is set via setSoTimeout(). Also, flags can be
   * specified (e.g. to mark is as a background socket). 
   * This method does not need to
   * be called when the Socket is instantiated with one of the Sockets constructors
   * that include hostname and port.
   *
   * @param      host    the host name.
   * @param      port    the port number.
   * @param      timeout (milliseconds)
   * @param      flags   (BACKGROUND_SOCKET, DISABLE_NAGLE, USE_ENCRYPTION)
   * @exception  IOException  if an I/O error occurs when creating the socket.
   *
   * Throws IOException on all errors, including
   * errors that would normally throw UnknownHostException
   * and ConnectException(CNXN_REFUSED/TIMED_OUT)
   */
  public void connect(String host, int port, int timeout, int flags)
    throws java.io.IOException
  {
    // The returned SocketImpl becomes the one used from now on, so a factory can switch transports
    // at connect time.
    mImplementation = mImplementation.connect(host, port, timeout, flags );
  }

  /**
   * Socket keeps no state of its own, so closing is purely delegated.
   */
  public void close() 
  {
    mImplementation.close();
  }

  /**
   * Returns an input stream for this socket.
   *
   * @return     an input stream for reading bytes from this socket.
   * @exception  IOException  if an I/O error occurs when creating the
   *                          input stream.
   *
   */
  public InputStream getInputStream()
    throws IOException
  {
    return mImplementation.getInputStream();
  }

  public OutputStream getOutputStream()
    throws IOException
  {
    return mImplementation.getOutputStream();
  }

  /**
   * Enable/disable SO_TIMEOUT with the specified timeout, in
   * milliseconds.  With this option set to a non-zero timeout,
   * a read() call on the InputStream associated with this Socket
   * will block for only this amount of time.
   *
   * Throws SocketException if there is an error in creating or accessing the socket.
   */
  public void setSoTimeout( int timeout )
    throws java.net.SocketException
  {
    // Options are passed straight to the implementation; this class keeps no copy of them.
    mImplementation.setSoTimeout( timeout );
  }

  /**
   * Retrieve setting for SO_TIMEOUT.  0 returns implies that the
   * option is disabled (i.e., timeout of infinity).
   *
   * Throws SocketException if there is an error in creating or accessing the socket.
   * @return the setting for SO_TIMEOUT
   */
  public int getSoTimeout()
    throws java.net.SocketException
  {
    return mImplementation.getSoTimeout();
  }

  /**
   * Sets the SO_SNDBUF option to the specified value for this
   * Socket.  The SO_SNDBUF option is used by the platform's networking
   * code as a hint for the size to set the underlying network I/O buffers.
   *
   * Throws SocketException if there is an error in creating or accessing the socket.
   */
  public void setSendBufferSize( int size )
    throws java.net.SocketException
  {
    mImplementation.setSendBufferSize( size );
  }

  /**
   * Get value of the SO_SNDBUF option for this Socket, that is the
   * buffer size used by the platform for output on this Socket.
   *
   * Throws SocketException if there is an error in creating or accessing the socket.
   */
  public int getSendBufferSize()
    throws java.net.SocketException
  {
    return mImplementation.getSendBufferSize();
  }
  
  /** 
   * Disable/Enable Nagle's algorithm on this Socket. 
   *
   * Throws SocketException if there is an error in creating or accessing the socket.
   */
  public void setTcpNoDelay( boolean on )
    throws java.net.SocketException
  {
    mImplementation.setTcpNoDelay( on );
  }

  /**
   * Check whether the Nagle's algorithm is disabled on this Socket.
   *
   * Throws SocketException if there is an error in creating or accessing the socket.
   */
  public boolean getTcpNoDelay()
    throws java.net.SocketException
  {
    return mImplementation.getTcpNoDelay();
  }


  /**
   * Returns the linger timeout value.
   *
   * @see danger.io.Socket#setSoLinger
   *
   * Throws SocketException if there is an error in creating or accessing the socket.
   *
   * @return the linger setting of the underlying socket.
   * 
   */
  public int getSoLinger()
    throws java.net.SocketException
  {
    return mImplementation.getSoLinger();
  }

  /** 
   * When the socket is closed, setting close() to block for this amount
   * of time or until all buffered data is sent.
   *
   * Throws SocketException if there is an error in creating or accessing the socket.
   *
   * @see danger.io.Socket#getSoLinger
   *
   * @param  on whether lingering is enabled
   * @param  linger the amount of time in seconds for blocking a close() call
   */
  public void setSoLinger(boolean on, int linger) 
    throws java.net.SocketException
  {
    mImplementation.setSoLinger(on, linger);
  }
  
  /**
   * Enable/disable SO_KEEPALIVE in the underlying TCP/IP.
   *
   * @param on <code>true</code> to enable or <code>false</code>
   *        to turn off SO_KEEPALIVE.
   * @exception java.net.SocketException
   *            if an underlying protocol error occurs.
   */
  public void setKeepAlive(boolean on)
    throws java.net.SocketException
  {
    mImplementation.setKeepAlive(on);
  }


  /**
   * Tests if SO_KEEPALIVE is enabled.
   *
   * Throws SocketException if there is an error in creating or accessing the socket.
   *
   *
   * @return a <code>boolean</code> indicating if SO_KEEPALIVE is turned on, false otherwise
   * @see danger.io.Socket#setKeepAlive 
   */
  public boolean getKeepAlive()
    throws java.net.SocketException
  {
    return mImplementation.getKeepAlive();
  }

  /**
   * Get value of the SO_RCVBUF option for this Socket, that is the
   * buffer size used by the platform for input on this Socket.
   *
   * Throws SocketException if there is an error in creating or accessing the socket.
   */
  public int getReceiveBufferSize()
    throws java.net.SocketException
  {
    return mImplementation.getReceiveBufferSize();
  }

  /**
   * Sets the SO_RCVBUF option to the specified value for this
   * Socket.  The SO_RCVBUF option is used by the platform's networking
   * code as a hint for the size to set the underlying network I/O buffers.
   *
   * Throws SocketException if there is an error in creating or accessing the socket.
   */
  public void setReceiveBufferSize(int size)
    throws java.net.SocketException
  {
    mImplementation.setReceiveBufferSize( size );
  }

  /**
   * Returns the local port of the socket.
   */
  public int getLocalPort()
  {
    return mImplementation.getLocalPort();
  }

  // -----------------------------------------------------------------------
  // SSL API
  // -----------------------------------------------------------------------
 
  /**
   * Begins an SSL handshake with the SSL server to which this
   * socket is connected.
   *
   * Throws IOException on SSL handshake failure.
   */
  public void startSSLHandshake() throws java.io.IOException
  {
    mImplementation.startSSLHandshake();
  }

  /**
   *  Returns the name of the cipher suite being used on this 
   *  connection.
   *
   *  @return null(if still handshaking) or cipher suite name.
   */
  public String getSSLCipherSuite()
  {
    // The base SocketImpl returns null from every SSL getter, so an implementation that does not
    // override them reports null here.
    return mImplementation.getSSLCipherSuite();
  }


  /**
   * Returns the unique SSL session ID for the connection (null if still
   * handshaking)
   */
  public byte[] getSSLSessionID()
  {
    return mImplementation.getSSLSessionID();
  }

  /**
   * Returns the name of the SSL protocol being used on this 
   * connection
   * (null if still handshaking)
   */
  public String getSSLProtocol()
  {
    return mImplementation.getSSLProtocol();
  }


  /**
   * Returns the identity of the party with which this
   * socket connected, or null if the connected peer
   * was anonymous and thus evades authentication.
   *
   * @return the connected party's certificate chain,
   *   or <code>null</code>.
   */
  public Certificate[] getSSLPeerCertificates()
  {
    return mImplementation.getSSLPeerCertificates();
  }


  /**
   * Returns the list of ciphersuites which are currently
   * enabled for this connection.
   */
  public String[] getSSLSupportedCipherSuites()
  {
    return mImplementation.getSSLSupportedCipherSuites();
  }

  /**
   * Returns the list of protocols which are currently
   * enabled for this connection.
   */
  public String[] getSSLSupportedProtocols()
  {
    return mImplementation.getSSLSupportedProtocols();
  }


  /** The socket factory must be installed before an instance of Socket can be created. */
  public static void installFactory(SocketFactory factory)
  {
    // Only the first installed factory counts; later calls are silently ignored.
    if (null == mSocketFactory) {
      mSocketFactory = factory;
    }
  }
}
