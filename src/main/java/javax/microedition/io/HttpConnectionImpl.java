/*
 * Adapts a commons-httpclient method and a SocketHttpConnection to the HttpConnection API. The
 * constructor parses the URL and prepares a GET method, or a POST method in write-only mode; while
 * still in setup, the method and the properties may change. The first call that needs the response
 * (a status or header getter, openInputStream, or flushing the output stream) goes through
 * fetchResponseIfNeeded. That method opens the socket, copies the properties into headers, commits
 * any buffered body and executes the method once. close nulls mConnection, so later state checks
 * throw.
 */
package javax.microedition.io;

import danger.midlet.AppInfo;
import danger.util.DateUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpRecoverableException;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.HttpsURL;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.HeadMethod;
import org.apache.commons.httpclient.methods.PostMethod;

class HttpConnectionImpl implements HttpConnection {
    /**
     * Set to null by close, which is what marks this connection closed; package-visible so the
     * HTTPS subclass can reach the socket.
     */
    SocketHttpConnection mConnection;
    private HttpURL mURL;
    private HttpMethod mMethod;
    /**
     * Properties only become headers when connectIfNeeded first opens the socket, so they reach
     * the request only if set before then.
     */
    private Hashtable mRequestProperties =
	new Hashtable();

    private final int mMode;
    private InputStream mInputStream;
    private OutputStream mOutputStream;
    private String mCookie; // cookie request property, handed to the HTTP state

    HttpConnectionImpl(String name, int mode, int timeoutMillis)
	throws IOException
    {
	// Peel off the scheme and any number of slashes after it;
	// something must follow them.
	int len = name.length();
	int colon = name.indexOf(':') + 1;
	int charix;

	for (charix = colon; charix < len; charix++) {
	    if (name.charAt(charix) != '/') {
		break;
	    }
	}

	if (charix >= len) {
	    throw new IllegalArgumentException("invalid name");
	}

	try {
	    boolean secure = name.startsWith("https:");

	    mURL = secure ? new HttpsURL(name) : new HttpURL(name);
	    mConnection = new SocketHttpConnection(
		    mURL.getHost(), mURL.getPort(), secure);

	    // Only Connector.WRITE starts as POST; READ and READ_WRITE start as GET.
	    if (mode == Connector.WRITE) {
		initMethod(new PostMethod(name));
	    } else {
		initMethod(new GetMethod(name));
	    }
	} catch (URIException e) {
	    throw new IllegalArgumentException("invalid URL " + name);
	}
	mMode = mode;

	mConnection.setConnectionTimeout(timeoutMillis);
	mConnection.setSoTimeout(timeoutMillis);
    }

    /**
     * Every method object, first or replacement, passes through here, so each one is validated and
     * follows redirects.
     */
    private void initMethod(HttpMethodBase method) throws IOException {
	if (!method.validate()) {
	    throw new IOException("invalid URL " + getURL());
	}
	method.setFollowRedirects(true);
	mMethod = method;
    }

    /**
     * Throws if already closed, because checkSetupOrConnected sees the nulled mConnection.
     */
    public void close() throws IOException {
	checkSetupOrConnected();
	mConnection.close();
	mMethod.releaseConnection();
	mConnection = null;
    }

    public InputStream openInputStream() throws IOException {
	if (mMode == Connector.WRITE) {
	    throw new IOException("connection is write-only");
	}
	if (mInputStream != null) {
	    throw new IOException("input stream already open");
	}
	fetchResponseIfNeeded();
	mInputStream = mMethod.getResponseBodyAsStream();
	// A response without a body yields an empty stream, so the caller reads end of stream instead
	// of getting null.
	if (mInputStream == null) {
	    mInputStream = new ByteArrayInputStream(new byte[0]);
	}
	return mInputStream;
    }

    public DataInputStream openDataInputStream() throws IOException {
	return new DataInputStream(openInputStream());
    }

    public OutputStream openOutputStream() throws IOException {
	if (mMode == Connector.READ) {
	    throw new IOException("connection is read-only");
	}
	// checkSetup throws once closed or executed; its false result, meaning an output stream exists
	// or the socket is open, is reported here as already open.
	if (!checkSetup()) {
	    throw new IOException("output stream already open");
	}
	// Output is buffered in memory. The first flush or close commits it as the POST body and
	// fetches the response, and later flushes do nothing more because mOutputStream is then null.
	mOutputStream = new ByteArrayOutputStream() {
	    public void flush() throws IOException {
		super.flush();
		if (mOutputStream != null) {
		    if (mMethod instanceof PostMethod) {
			((PostMethod) mMethod).setRequestBody(
				new ByteArrayInputStream(toByteArray()));
		    }
		    // Cleared before fetching, since fetchResponseIfNeeded flushes any non-null
		    // mOutputStream and would otherwise call back into this flush.
		    mOutputStream = null;
		    fetchResponseIfNeeded();
		}
	    }
	    public void close() throws IOException {
		flush();
		super.close();
	    }
	};
	return mOutputStream;
    }

    public DataOutputStream openDataOutputStream() throws IOException {
	return new DataOutputStream(openOutputStream());
    }

    public String getEncoding() {
	try {
	    return getHeaderField("content-encoding");
	} catch (IOException e) {
	    return null;
	}
    }

    public long getLength() {
	try {
	    String s = getHeaderField("content-length");
	    // Missing or empty gives -1, as does an unparsable value such as "abc"; "512" gives 512.
	    return (s == null || "".equals(s))
		? -1 : Long.parseLong(s);
	} catch (IOException e) {
	    return -1;
	} catch (NumberFormatException e) {
	    // an unparsable length is reported as unknown
	    return -1;
	}
    }

    public String getType() {
	try {
	    return getHeaderField("content-type");
	} catch (IOException e) {
	    return null;
	}
    }

    public String getURL() {
	try {
	    return mURL.getURIReference();
	} catch (URIException e) {
	    return null;
	}
    }

    public String getProtocol() {
	return mURL.getScheme();
    }

    public String getHost() {
	try {
	    return mURL.getHost();
	} catch (URIException e) {
	    return null;
	}
    }

    public String getFile() {
	try {
	    String s = mURL.getPath();
	    return "/".equals(s) ? null : s;
	} catch (URIException e) {
	    return null;
	}
    }

    public String getRef() {
	try {
	    return mURL.getFragment();
	} catch (URIException e) {
	    return null;
	}
    }

    public String getQuery() {
	try {
	    return mURL.getQuery();
	} catch (URIException e) {
	    return null;
	}
    }

    public int getPort() {
	return mURL.getPort();
    }

    public String getRequestMethod() {
	return mMethod.getName();
    }

    /**
     * Only GET, POST and HEAD are accepted, each rebuilt from the current URL. With an output
     * stream or the socket already open the call is silently ignored.
     */
    public void setRequestMethod(String method) throws IOException {
	if (method == null) {
	    throw new NullPointerException("null method");
	}
	if ("GET".equals(method)) {
	    if (checkSetup()) {
		initMethod(new GetMethod(getURL()));
	    }
	} else if ("POST".equals(method)) {
	    if (checkSetup()) {
		initMethod(new PostMethod(getURL()));
	    }
	} else if ("HEAD".equals(method)) {
	    if (checkSetup()) {
		initMethod(new HeadMethod(getURL()));
	    }
	} else {
	    throw new IOException("unsupported request method");
	}
    }

    public String getRequestProperty(String key) {
	return (String) mRequestProperties.get(key);
    }

    public void setRequestProperty(String key, String value)
	throws IOException
    {
	// Ignored under the same conditions as setRequestMethod; a later put with the same key
	// replaces the value.
	if (checkSetup()) {
	    mRequestProperties.put(key, value);
	}
    }

    public int getResponseCode() throws IOException {
	fetchResponseIfNeeded();
	return mMethod.getStatusCode();
    }

    public String getResponseMessage() throws IOException {
	fetchResponseIfNeeded();
	return mMethod.getStatusText();
    }

    public long getExpiration() throws IOException {
	return getHeaderFieldDate("expires", 0);
    }

    public long getDate() throws IOException {
	return getHeaderFieldDate("date", 0);
    }

    public long getLastModified() throws IOException {
	return getHeaderFieldDate("last-modified", 0);
    }

    /**
     * A missing header gives null, while a header present with a null value gives an empty string.
     */
    public String getHeaderField(String name) throws IOException {
	fetchResponseIfNeeded();
	Header h = mMethod.getResponseHeader(name);
	if (h == null) {
	    return null;
	}
	String s = h.getValue();
	return s != null ? s : "";
    }

    public int getHeaderFieldInt(String name, int def)
	    throws IOException
    {
	String value  = getHeaderField(name);

	if (value == null || "".equals(value)) {
	    return def;
	}
	try {
	    return Integer.parseInt(value);
	} catch (NumberFormatException e) {
	    return def;
	}
    }

    public long getHeaderFieldDate(String name, long def)
	    throws IOException
    {
	String value  = getHeaderField(name);

	if (value == null || "".equals(value)) {
	    return def;
	}
	int time = DateUtils.rfc822DateToTimeStamp(value);
	// A parser result of 0 counts as failure and yields def. The value is taken as seconds and
	// widened to long before multiplying, so 2000000000 becomes 2000000000000 milliseconds instead
	// of overflowing int.
	return time != 0 ? (long) time * 1000 : def;
    }

    public String getHeaderField(int index) throws IOException {
	fetchResponseIfNeeded();
	Header[] headers = mMethod.getResponseHeaders();
	// With 3 headers, index 3 or more returns null.
	if (index >= headers.length) {
	    return null;
	}
	String s = headers[index].getValue();
	return s != null ? s : "";
    }

    public String getHeaderFieldKey(int index) throws IOException {
	fetchResponseIfNeeded();
	Header[] headers = mMethod.getResponseHeaders();
	if (index >= headers.length) {
	    return null;
	}
	return headers[index].getName();
    }

    /**
     * Throws when closed or already executed; otherwise true only while no output stream is
     * pending and the socket is not yet open.
     */
    private boolean checkSetup() throws IOException {
	if (mConnection == null || mMethod.hasBeenUsed()) {
	    throw new IOException("no longer in setup state");
	}
	return mOutputStream == null
	    && !mConnection.isOpen();
    }

    /**
     * Package-private so HttpsConnectionImpl can wrap it. Opens the socket at most once, turning a
     * connect timeout into InterruptedIOException, and copies the properties into headers only at
     * that moment.
     */
    void connectIfNeeded() throws IOException {
	checkSetupOrConnected();
	if (!mConnection.isOpen()) {
	    try {
		mConnection.open();
	    } catch (org.apache.commons.httpclient.HttpConnection.ConnectionTimeoutException e) {
		throw new InterruptedIOException(e.getMessage());
	    }

	    // Copy the request properties into headers, remembering the cookie
	    for (Enumeration iter = mRequestProperties.keys();
		 iter.hasMoreElements();) {
		String key = (String) iter.nextElement();
		// The cookie key matches in any case; its value is kept for the HTTP state and still sent
		// as an ordinary header.
		if (key.equalsIgnoreCase("cookie")) {
		    mCookie = mRequestProperties.get(key).toString();
		}
		mMethod.setRequestHeader(key, (String) mRequestProperties.get(key));
	    }

	    if (AppInfo.getAppInfo().isUntrusted()) {
		mMethod.addRequestHeader("User-Agent", "UNTRUSTED/1.0");
	    }
	}
    }

    /**
     * After the method has executed, later calls only recheck the connection, so every getter sees
     * the same single response.
     */
    private void fetchResponseIfNeeded() throws IOException {
	// flushing a pending output stream commits the request
	connectIfNeeded();
	if (mOutputStream != null) {
	    mOutputStream.flush();
	}
	if (!mMethod.hasBeenUsed()) {
	    try {
		HttpState state = new HttpState();

		// Hand the cookie property to the HTTP state
		if (mCookie != null) {
		    // When the cookie has no '=', the whole string is the name and the value is empty,
		    // since the HTTP state refuses an empty name.
		    int eq = mCookie.indexOf('=');

		    // Host example.org on port 80 gives the domain "example.org:80"; path and secure flag
		    // come from this request.
		    String domain = mConnection.getHost() + ":" + mConnection.getPort();
		    Cookie cookie = new Cookie(domain,
			    eq < 0 ? mCookie : mCookie.substring(0, eq),
			    eq < 0 ? "" : mCookie.substring(eq + 1));
		    cookie.setPath(mMethod.getPath());
		    cookie.setSecure(mConnection.isSecure());
		    state.addCookie(cookie);
		}

		mMethod.execute(state, mConnection);
	    } catch (HttpRecoverableException e) {
		// Recoverable errors with an I/O cause surface as that IOException; otherwise the wrapper
		// itself is rethrown.
		Throwable cause = e.getCause();
		if (cause instanceof IOException) {
		    // rethrow the underlying I/O error
		    throw (IOException) cause;
		}
		throw e;
	    }
	}
    }

    /**
     * Only checks for close; unlike checkSetup it still passes after the request has executed.
     */
    private void checkSetupOrConnected() throws IOException {
	if (mConnection == null) {
	    throw new IOException("connection has been closed");
	}
    }
}
