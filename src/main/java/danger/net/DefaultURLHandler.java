package danger.net;

import java.io.IOException;

/**
 * Handler for the protocols without a handler of their own: the URL is parsed by
 * URLStreamHandler.parseURL into host, port, file and ref.
 */
class DefaultURLHandler extends URLStreamHandler
{
	@Override
	protected URLConnection openConnection(URL url)
		throws IOException
	{
		// No connection is made for these protocols; callers get null.
		return null;
	}
}
