package danger.io;

import java.io.IOException;

// -------------------------------------------------------------------------

/**
 * A factory for creating sockets. The Socket class
 * has a static SocketFactory instance member, which connects
 * the Socket instance with the SocketImpl implementation.
 */
public abstract class SocketFactory
{
  /**
   * Creates a new socket.
   *
   * @return A reference to a new SocketImpl object.
   */
  public abstract SocketImpl newSocket(Object socketInstance) throws IOException;
  

}
