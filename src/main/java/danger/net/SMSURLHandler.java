package danger.net;

import java.io.IOException;

class SMSURLHandler extends URLStreamHandler
{
	@Override
	protected URLConnection openConnection(URL url)
		throws IOException
	{
		return null;
	}

	/**
	 * Keeps only the decoded text between start and the first '?' (char 63) as the path; the query
	 * part is dropped and host and port are left empty.
	 */
	@Override
	protected void parseURL(URL url, String spec, int start, int limit)
	{
		String protocol = url.getProtocol();
		String path = null;
		if (start < limit) {
			int end = spec.indexOf(63, start);
			if (end < 0)
				end = limit;
			if (end > start)
				path = java.net.URLDecoder.decode(spec.substring(start, end));
		}

		if (path == null)
			path = "";
		this.setURL(url, protocol, "", 0, path, "");
	}
}
