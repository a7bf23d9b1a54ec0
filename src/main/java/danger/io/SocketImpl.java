package danger.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.Certificate;

// -------------------------------------------------------------------------

/**
 * <tt>SocketImpl</tt> is an abstraction of a simple BSD socket.
 * Normally, its interface is a strict subset of the
 * Socket class, but the connect() method is repeated in order
 * to allow the factory to select a non-IP transport.
 */
public abstract class SocketImpl
{

  // Obtain a stream input/output
  public abstract InputStream getInputStream() 
    throws IOException;

  /**
   * Socket forwards its calls here without changes, so implementations see exactly the caller's
   * arguments.
   */
  public abstract OutputStream getOutputStream()
    throws IOException;
 
  // Connect the socket to a remote host 
  public abstract SocketImpl connect( String host, int port, int timeout, int flags) 
    throws IOException;

  // Close the socket
  public abstract void close();

  // Socket configuration

  public abstract void setSoTimeout( int timeout )
    throws java.net.SocketException;

  public abstract int getSoTimeout()
    throws java.net.SocketException;

  public abstract void setSendBufferSize( int size )
    throws java.net.SocketException;

  public abstract int getSendBufferSize()
    throws java.net.SocketException;

  public abstract void setTcpNoDelay( boolean on )
    throws java.net.SocketException;

  public abstract boolean getTcpNoDelay()
    throws java.net.SocketException;

  public abstract int getSoLinger()
    throws java.net.SocketException;

  public abstract void setSoLinger(boolean on, int linger)
    throws java.net.SocketException;

  public abstract boolean getKeepAlive()
    throws java.net.SocketException;

  public abstract void setKeepAlive(boolean on)
    throws java.net.SocketException;

  public abstract int getReceiveBufferSize()
    throws java.net.SocketException;

  public abstract void setReceiveBufferSize(int size)
    throws java.net.SocketException;

  /**
   * A public mutable static shared by every SocketImpl. It defaults to false.
   */
  public static boolean DISABLE_NETWORK = false;

  public abstract void startSSLHandshake()
    throws java.io.IOException;

  public abstract int getLocalPort();

  /**
   * These SSL getters default to null, so only SSL-capable implementations need to override them.
   */
  public String getSSLCipherSuite()
  {
    return null;
  };

  public byte[] getSSLSessionID()
  {
    return null;
  };
        
  public String getSSLProtocol()
  {
    return null;
  };

  public Certificate[] getSSLPeerCertificates()
  {
    return null;
  };

  public String[] getSSLSupportedCipherSuites()
  {
    return null;
  };
 
  public String[] getSSLSupportedProtocols()
  {
    return null;
  };
 
}
