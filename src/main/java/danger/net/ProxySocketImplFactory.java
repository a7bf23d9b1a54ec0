/*
 * Returns a new, unconnected ProxySocketImpl for each createSocketImpl call.
 */
package danger.net;

import java.net.SocketImpl;
import java.net.SocketImplFactory;

public class ProxySocketImplFactory implements SocketImplFactory
{
	public SocketImpl createSocketImpl()
	{
		return new ProxySocketImpl();
	}
	
}
