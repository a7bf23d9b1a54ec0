package danger.util;

import danger.app.IPCMessage;
import danger.app.Registrar;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 *  Methods for manipulating URLs.
 */
public class URLHelper {
	static final boolean RUN_URL_TESTS = false;
	static final String PROTOCOL_MARKER = "://";
	static final String HTTP_PROTOCOL_HEADER = "http://";
	public static final String JAVASCRIPT_PROTOCOL = "javascript:";
	/**
	 *  Protocol for internal communication with the browser that an
	 *  application may perform.
	 */
	public static final String CLIENT_PROTOCOL = "client:";
	/**
	 *  Protocol used for invoking a search from the application.
	 */
	public static final String SEARCH_PROTOCOL = "search:";
	/**
	 *  Protocol used for invoking an action on a local file.
	 */
	public static final String FILE_PROTOCOL = "file:";
	static final int HTTP_PROTOCOL_HEADER_LENGTH = HTTP_PROTOCOL_HEADER.length();
	static final String kCharEncoding_ISO8859_1 = "iso-8859-1";
	static final int DEFAULT_PORT = 80;
	static final char[] HEX_DIGITS = new char[] {
		'0', '1', '2', '3', '4', '5', '6', '7',
		'8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
	};
	/**
	 *  Resolve a relative URL
	 *  @param baseURL The absolute URL of the base page.
	 *  @param url A relative or absolute URL.
	 *  @return The full page/path URL, with fragment.
	 */
	public static String resolveFullPathUrl(String baseURL, String url) {
		if (url == null) {
			return url;
		}
		if (url.length() == 0) {
			// strip off the fragment
			int pos = baseURL.indexOf('#');
			if (pos > 0) {
				baseURL = baseURL.substring(0, pos);
			}
			return baseURL;
		}
		if (!StringUtils.isEmpty(getKnownProtocol(url))) {
			// The relative url is actually an absolute url
			return url;
		}

		// Absolute paths and sibling-relative names (like "c.html") take their split point from
		// the switch below; "//host" forms keep only the base protocol.
		boolean lastIsDir = false;
		StringBuilder sb = new StringBuilder();
		int i;
		int pathStart;
		char c = url.charAt(0);
		if (url.length() > 1 && c == '/' && url.charAt(1) == '/') {
			  sb.append(getProtocol(baseURL));
			  sb.append(url);
		}
		else {
			pathStart = baseURL.indexOf(PROTOCOL_MARKER);
			if (pathStart >= 0) {
				// lookup our starting search position
				int hostStart = pathStart + PROTOCOL_MARKER.length();
				pathStart = baseURL.indexOf('/', hostStart);
				if (pathStart == -1) {
					pathStart = baseURL.length();
				}
				// a query or fragment directly after the host ends the host part
				int baseQueryStart = baseURL.indexOf('?', hostStart);
				if (baseQueryStart >= 0 && baseQueryStart < pathStart) {
					pathStart = baseQueryStart;
				}
				int baseFragStart = baseURL.indexOf('#', hostStart);
				if (baseFragStart >= 0 && baseFragStart < pathStart) {
					pathStart = baseFragStart;
				}
			}
			else {
				pathStart = 0;
				// Without "://" the base is taken as a bare path, and the result is forced onto
				// http.
				sb.append(HTTP_PROTOCOL_HEADER);
			}

			// get the actual end position of the base path
			switch(c) {
				case '/':
					// A leading '/' replaces the whole base path: the base is cut at the first '/'
					// at or after pathStart, or at pathStart when the base's query or fragment
					// starts there.
					i = baseURL.indexOf('/', pathStart);
					if (i < 0) {
						i = baseURL.length();
					}
					if (i > pathStart && (baseURL.charAt(pathStart) == '?' || baseURL.charAt(pathStart) == '#')) {
						i = pathStart;
					}
					break;
				case '#':
					i = baseURL.indexOf('#', pathStart);
					if (i < 0) {
						i = baseURL.length();
					}
					break;
				// A leading '?' keeps the base path but drops its query and fragment; when the
				// base has no '?', the cut falls at its '#' or its end.
				case '?':
					i = baseURL.indexOf('?', pathStart);
					if (i < 0) {
						i = baseURL.indexOf('#', pathStart);
						if (i < 0) {
							i = baseURL.length();
						}
					}
					break;
				default:
					String oldBaseUrl = baseURL;
					i = baseURL.indexOf('?', pathStart);
					if (i < 0) {
						i = baseURL.indexOf('#', pathStart);
					}
					// The query or fragment is cut away first, so a '/' inside "?x=a/b" is not
					// mistaken for the last directory separator.
					if (i > 0) {
						oldBaseUrl = baseURL.substring(0, i);
					}

					// scan from the end to determine the end of the base path
					i = oldBaseUrl.lastIndexOf('/');
					if (i >= pathStart) {
						// found the '/'
						i ++;
					}
					else {
						// append a slash first
						lastIsDir = true;
						i = oldBaseUrl.length();
					}
			}
			if (lastIsDir) {
				sb.append(baseURL.substring(0, i));
				sb.append('/');
			}
			else {
				 sb.append(baseURL.substring(0, i));
			}
			sb.append(url);
			coalescePath(sb, pathStart);
		}
		return sb.toString();
	}
	/**
	 * Removes "/./" and "/seg/.." in place, starting at startPath and stopping at the first '?' or
	 * '#'; the tail is then shifted down to close the gap. startPath must be a valid index into
	 * sb.
	 */
	static void coalescePath(StringBuilder sb, int startPath) {
		int len = sb.length();
		char c1;
		char c2 = 0;
		char c3 = 0;
		char c4;
		c1 = sb.charAt(startPath);
		int scanPos = startPath;
		int writePos = scanPos;
		while(scanPos < len && c1 != '?' && c1 != '#') {
			if (scanPos < len - 2) {
				c2 = sb.charAt(scanPos + 1);
				c3 = sb.charAt(scanPos + 2);
			}
			else {
				c2 = 0;
				c3 = 0;
			}
			// For "/./" only the '/' is skipped; the next '/' is copied, so "/a/./b" becomes
			// "/a/b".
			if (c1 == '/' && c2 == '.' && c3 == '/') {
				scanPos ++;
			}
			else {
				if (scanPos < len - 3) {
					c4 = sb.charAt(scanPos + 3);
				}
				else {
					c4 = 0;
				}
				// "/.." counts as a parent step only when followed by '/', '?', '#' or the end, so
				// "/..foo" stays as it is.
				if (c1 == '/' && c2 == '.' && c3 == '.' &&
						(c4 == '/' || scanPos + 3 == len || c4 == '?' || c4 == '#')) {
					if (writePos != startPath) {
						writePos --;
					}
					// The write position moves back to the previous '/', dropping one segment, but
					// never goes past startPath, so extra ".." segments cannot climb above the
					// root.
					while (sb.charAt(writePos) != '/' && writePos != startPath) {
						writePos --;
					}
					scanPos += 2;
					// at the end of a url with just /../ or /../? or /../#
					// position us to emit the final slash
					if (sb.charAt(scanPos) == '.' && (scanPos + 1) == len) {
						writePos ++;
					}
				}
				else {
					// copy the character
					sb.setCharAt(writePos, c1);
					writePos ++;
				}
			}
			scanPos ++;
			if (scanPos < len) {
				c1 = sb.charAt(scanPos);
			}
		}
		// Copies the query and fragment, untouched, down to the new end of the path.
		while (scanPos != len) {
			sb.setCharAt(writePos++, sb.charAt(scanPos++));
		}
		// if just pointing to the current directory with /., remove the trailing .
		if (writePos > startPath + 1 && sb.charAt(writePos - 1) == '.' && sb.charAt(writePos - 2) == '/') {
			writePos --;
		}
		if (writePos < len) {
			sb.delete(writePos, len);
		}
	}

	/**
	 * Exceptions are swallowed, so a null string reports false instead of throwing.
	 */
	protected static boolean containsUpperChar(String st) {
		boolean containsUpperChar = false;
		try {
			int i = st.length();
			while ((i --) != 0) {
				if (Character.isUpperCase(st.charAt(i))) {
					containsUpperChar = true;
					break;
				}
			}
		}
		catch (Exception exception) {
			// ignore any exception here
		}
		return containsUpperChar;
	}
	/**
	 *  Canonicalizes a URL, removing any default ports, lowercasing the protocol and server
	 *  name.
	 *  @param url  The url to canonicalize.
	 *  @return  The canonicalized URL.
	 */
	public static String canonicalizeURL(String url) {
		String outURL = url;
		String lowerURL;

		lowerURL = url;

		// determine the location of the protocol end
		int protocolEnd = lowerURL.indexOf(PROTOCOL_MARKER);
		// A "://" that appears only after a '/', '?' or '#' lies in the path or query, so the URL
		// is treated as having no protocol.
		if (protocolEnd != -1) {
			// ensure that the slash isn't before the protocol marker.
			// if so, then there is no protocol indicator
			int slash = lowerURL.indexOf('/');
			int question = lowerURL.indexOf('?');
			int pound = lowerURL.indexOf('#');
			if ((slash != -1 && slash < protocolEnd) || (question != -1 && question < protocolEnd) || (pound != -1 && pound < protocolEnd)) {
				protocolEnd = -1;
			}
		}

		if (protocolEnd == -1) {
			// early out, there's no protocol
			return outURL;
		}

		// skip canonicalization on any javascript url
		if (isJavaScriptUrl(url)) {
			return outURL;
		}

		// extract the components of the URL
		String protocol = lowerURL.substring(0, protocolEnd + PROTOCOL_MARKER.length());
		String pathAndServer = lowerURL.substring(protocolEnd + PROTOCOL_MARKER.length());

		// normalize the protocol
		boolean dirty = false;	// track whether or not we change anything
		if (containsUpperChar(protocol)) {
			protocol = protocol.toLowerCase();
			dirty = true;
		}

		// determine the starting point of the path
		int pathStart = pathAndServer.indexOf('/');
		final int queryStart = pathAndServer.indexOf('?');
		if (queryStart != -1 && (pathStart == -1 || queryStart < pathStart)) {
			pathStart = queryStart;
		}
		if (pathStart == -1) {
			pathStart = pathAndServer.length();
		}

		// separate the server from the path
		String server = pathAndServer.substring(0, pathStart);
		String path = pathAndServer.substring(pathStart);

		// extract any userinfo
		String userInfo = null;
		final int userInfoEnd = server.indexOf('@');
		if (userInfoEnd != -1) {
			// The userinfo is kept with its '@' so that it can be appended back as is.
			userInfo = server.substring(0, userInfoEnd + 1);
			// reset the server string
			server = server.substring(userInfoEnd + 1);
		}

		// remove the query from the server, since technically anything can be in the query
		final int query = server.indexOf('?');
		if (query != -1) {
			server = server.substring(0, query);
		}

		// determine the port number
		int portNumber = -1;
		int portIndex = server.indexOf(':');
		if (portIndex != -1) {
			if (portIndex < server.length() - 1) {
				try {
					portNumber = Integer.parseInt(server.substring(portIndex + 1));
				}
				catch (NumberFormatException exception) {
					// port number is invalid
					portNumber = -1;
				}
				// remove the default port
				if (portNumber == DEFAULT_PORT) {
					portNumber = -1;
					dirty = true;
				}
			}
			// always truncate off the port value
			server = server.substring(0, portIndex);
		}

		// extract the server name, and if needed, lowercase it
		if (containsUpperChar(server)) {
			server = server.toLowerCase();
			dirty = true;
		}

		if (dirty) {
			// change, rebuild the URL
			StringBuilder sb = new StringBuilder();
			sb.append(protocol);
			if (userInfo != null) {
				sb.append(userInfo);
			}
			sb.append(server);
			if (portNumber != -1) {
				sb.append(':');
				sb.append(portNumber);
			}
			sb.append(path);
			outURL = sb.toString();
		}
		return outURL;
	}
	public static boolean isJavaScriptUrl(String url) {
		if (getProtocol(url).equalsIgnoreCase(JAVASCRIPT_PROTOCOL)) {
			return true;
		}
		return false;
	}
	public static void urlTest() {
	}
	public static void parseURLTest() {
	}
	public static void canonicalizeURLTest() {
	}
	/**
	 * Compare two URL's
	 * @param url1
	 * @param url2
	 * @return true if they are the same, false otherwise.
	 */
	public static boolean equalURLNoFragment(String url1, String url2) {
		// Either argument being null makes the URLs unequal, even when both are null.
		if (url1 == null || url2 == null) {
			return false;
		}

		// We are going to ignore any ref link for this comparison.
		int refStart1 = url1.indexOf('#');
		int refStart2 = url2.indexOf('#');
		int urlStart1 = 0;
		int urlStart2 = 0;
		if (url1.startsWith(HTTP_PROTOCOL_HEADER)) {
			urlStart1 = HTTP_PROTOCOL_HEADER_LENGTH;
		}
		if (url2.startsWith(HTTP_PROTOCOL_HEADER)) {
			urlStart2 = HTTP_PROTOCOL_HEADER_LENGTH;
		}
		if (urlStart1 > 0 && urlStart2 > 0) {
			// the URL's start the same http:// protocol, so ignore the protocol
			// otherwise, leave off any http:// if any
			urlStart1 = 0;
			urlStart2 = 0;
		}
		String sb1;
		if (refStart1 == -1) {
			if (urlStart1 == 0) {
				sb1 = url1;
			}
			else {
				sb1 = url1.substring(urlStart1);
			}
		}
		else {
			sb1 = url1.substring(urlStart1, refStart1);
			
		}
		String sb2;
		if (refStart2 == -1) {
			if (urlStart2 == 0) {
				sb2 = url2;
			}
			else {
				sb2 = url2.substring(urlStart2);
            }
		}
		else {
			sb2 = url2.substring(urlStart2, refStart2);
		}
		return equalURL(sb1, sb2);
	}
	/** Compare two url strings.
	* Handles differences of a '/' at the end
	*   returns true if "http://a/b" matches
	*   "http://a/b/"
	* @param url1 The first string to compare
	* @param url2 The second string to compare
	* @return True if the strings are equal.
	*/
	public static boolean equalURL(String url1, String url2) {
		boolean isEqual;

		isEqual = false;
		String sp1;
		String sp2;
		if (url1.equals(url2)) {
			isEqual = true;
		}
		else {
			// put the longer string first
			int lenStr1 = url1.length(),lenStr2 = url2.length();
			// Only a length difference of exactly one is considered: the longer string must
			// contain the shorter one and end in '/'. Any other mismatch is unequal.
			if (lenStr1 - lenStr2 == 1) {
				sp1 = url1;
				sp2 = url2;
			}
			else if (lenStr2 - lenStr1 == 1) {
				sp1 = url2;
				sp2 = url1;
			}
			else {
				sp1 = sp2 = null;
			}
			if (sp1 != null) {
				if (sp1.indexOf(sp2) != -1 && sp1.charAt(sp1.length() - 1) == '/') {
					isEqual = true;
				}
			}
		}
		return isEqual;
	}
	static boolean isAlpha(char c) { return( ('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z') ); }
	static boolean isDigit(char c) { return('0' <= c && c <= '9'); }
	public static String getProtocol(String url) {
		// ignore leading spaces
		url = url.trim();
		if (url.length() == 0) {
			return "";
		}
		int colon = url.indexOf(':');
		if (colon == -1) {
			return "";
		}
		if (!isAlpha(url.charAt(0))) {
			return "";
		}
		for (int i = 1; i < colon; i ++) {
			char c = url.charAt(i);
			if (!isAlpha(c) && !isDigit(c) && c != '+' && c != '-' && c != '.') {
				return "";
			}
		}
		// we are going to lowercase the protocol to ease parsing and matching at higher layers.
		return url.substring(0, colon + 1).toLowerCase();
	}
	public static String getKnownProtocol(String url) {
		// A scheme counts as known only if a "url." provider is registered for it or it is one of
		// the four built-in protocols; otherwise "" is returned.
		String ret = getProtocol(url).toLowerCase();
		Object handler = Registrar.getProvider("url." + ret);
		if (handler == null
			&& !ret.equals(JAVASCRIPT_PROTOCOL)
			&& !ret.equals(CLIENT_PROTOCOL)
			&& !ret.equals(SEARCH_PROTOCOL)
			&& !ret.equals(FILE_PROTOCOL)
		) {
			ret = "";
		}
		return(ret);
	}
	/** Goto the URL.
	 * This routes the URL to the handler registered for its protocol.
	 */
	public static void gotoURL(String url) throws MalformedURLException {
		gotoURL(url, "url.");
	}
	/** Create the URL in a background window.
	 * @param url The url to goto.
	 */
	public static void gotoURLInBackground(String url) throws MalformedURLException {
		gotoURL(url, "background_url.");
	}
	private static void gotoURL(String url, String msgPrefix) throws MalformedURLException {
		String protocol = getProtocol(url);
		IPCMessage m = new IPCMessage();
		m.addItem("url", url);
		// The message goes to msgPrefix + protocol, such as "url.http:"; a send result of 0 means
		// no handler was reached.
		if (0 == Registrar.sendMessage(msgPrefix + protocol, m, null)) {
			throw new MalformedURLException("URL:  No handler for '"+protocol+"'");
		}
	}
	/**
	 * A byte value indexes this table: AS_IS chars are copied as they are, SPACE becomes "%20",
	 * and 0 (the default) is percent-escaped. '%' and '#' are AS_IS, so existing escapes and
	 * fragments are kept.
	 */
	private static final byte[] URL_CHAR_MAP = new byte[256];
	private static final byte AS_IS = 1;
	private static final byte SPACE = 2;
	
	static {
		for (int i = 0; i < 26; i ++) {
			URL_CHAR_MAP['A' + i] = AS_IS;
			URL_CHAR_MAP['a' + i] = AS_IS;
		}
		for (int i = '0'; i <= '9'; i ++) {
			URL_CHAR_MAP[i] = AS_IS;
		}

		URL_CHAR_MAP['-'] = AS_IS;
		URL_CHAR_MAP['_'] = AS_IS;
		URL_CHAR_MAP['.'] = AS_IS;
		URL_CHAR_MAP['*'] = AS_IS;
		URL_CHAR_MAP['!'] = AS_IS;
		URL_CHAR_MAP['#'] = AS_IS;
		URL_CHAR_MAP['$'] = AS_IS;
		URL_CHAR_MAP['%'] = AS_IS;
		URL_CHAR_MAP['&'] = AS_IS;
		URL_CHAR_MAP['('] = AS_IS;
		URL_CHAR_MAP[')'] = AS_IS;
		URL_CHAR_MAP['+'] = AS_IS;
		URL_CHAR_MAP[','] = AS_IS;
		URL_CHAR_MAP['/'] = AS_IS;
		URL_CHAR_MAP[':'] = AS_IS;
		URL_CHAR_MAP[';'] = AS_IS;
		URL_CHAR_MAP['='] = AS_IS;
		URL_CHAR_MAP['?'] = AS_IS;
		URL_CHAR_MAP['@'] = AS_IS;
		URL_CHAR_MAP['|'] = AS_IS;
		URL_CHAR_MAP['~'] = AS_IS;

		URL_CHAR_MAP[' '] = SPACE;
	}

	public static String encode(String input, byte charmap[]) {
		if (charmap == null) {
			return URLEncoder.encode(input);
		}

		StringBuilder buf = null;

		byte[] bytes;
		// The bytes use the platform default encoding, not necessarily UTF-8.
		bytes = input.getBytes(); // platform default encoding
		int len = bytes.length;

		// create a buffer of the right size
		buf = new StringBuilder(len);

		int idx;
		for (int i = 0; i < len; i ++) {
			byte rawByte = bytes[i];
			int b = (rawByte & 0x00FF);
			byte code = charmap[b];
			switch (code) {
			 case AS_IS:
				buf.append((char) b);
				break;
			 case SPACE:
				buf.append("%20");
				break;
			 default:
				buf.append('%');
				idx = b >> 4;
				// Adding 7 for digits of 10 and above skips from '9' to 'A', so 0x3C gives "%3C".
				buf.append((char) (idx + '0' + ((idx / 10) * 7)));
				idx = b & 0x0F;
				buf.append((char) (idx + '0' + ((idx / 10) * 7)));
				break;
			}
		}

		return buf.toString();
	}
	public static String urlEncode(String inputEnc, String encoding, byte charmap[])
		throws UnsupportedEncodingException {
		// intern() makes the == comparisons with the literals valid.
		String lowerEncoding = encoding.toLowerCase().intern();
		if (lowerEncoding == "utf-8" || lowerEncoding == "utf8") {
			return encode(inputEnc, charmap);
		}
		else if (lowerEncoding == kCharEncoding_ISO8859_1) {
			return encodeISO8859_1(inputEnc, charmap);
		}
		else {
			// no support for any other encoding
			throw new UnsupportedEncodingException(encoding);
		}
	}
	private static String encodeISO8859_1(String input, byte charmap[]) {
		if (charmap == null) {
			try {
				return URLEncoder.encode(input, kCharEncoding_ISO8859_1);
			}
			catch (UnsupportedEncodingException e) {
				return null;
			}
		}

		int len = input.length();
		int charmapLen = charmap.length;
		if (charmapLen > 256) {
			charmapLen = 256;
		}
		char[] encoded = null;
		int encodedPos = 0;
		int i;
		// Optimize for clean strings
		int copyPos = 0;
		for (i = 0; i < len; i ++) {
			char c = input.charAt(i);
			byte encode;
			// Chars at or beyond the table length are escaped as SPACE, which is "%20", so
			// non-Latin-1 text is lost.
			if (c >= charmapLen) {
				// too big a value for the array >= to length of charmap array
				encode = SPACE;
			}
			else {
				encode = charmap[c];
			}
			if (encode == AS_IS) {
				continue;
			}
			if (encode == SPACE) {
				c = ' ';
			}
			if (encoded == null) {
				// Allocated only at the first char that needs escaping. The size allows for every
				// remaining char growing to 3, for example 10 chars with the first escape at 4
				// gives 4 + 18 = 22.
				encoded = new char[i + 3 * (len - i) /*worst case size*/ ];
			}
			if (copyPos < i) {
				int cnt = i - copyPos;
				input.getChars(copyPos, i, encoded, encodedPos);
				encodedPos += cnt;
			}
			encoded[encodedPos++] = '%';
			int v = c;
			encoded[encodedPos++] = HEX_DIGITS[v >> 4];
			encoded[encodedPos++] = HEX_DIGITS[v & 0xF];
			copyPos = i + 1;
		}
		// Check for an entirely clean string
		if (encoded != null) {
			if (copyPos < i) {
				int cnt = i - copyPos;
				input.getChars(copyPos, i, encoded, encodedPos);
				encodedPos += cnt;
			}
			input = new String(encoded, 0, encodedPos);
		}
		// When no char needed escaping, the input instance itself is returned.
		return input;
	}
	/**
	 * Performs an automatic encoding using ISO8859-1
	 */
	public static String getEncodedURLNoTarget(URL url) {
		String scheme = url.getProtocol();
		String authority = url.getAuthority();
		String path = url.getPath();
		String query = url.getQuery();
		StringBuilder sb = new StringBuilder();
		sb.append(scheme);
		sb.append("://");
		sb.append(authority);
		if (!StringUtils.isEmpty(path)) {
			path = encodeISO8859_1(path, URL_CHAR_MAP);
			sb.append(path);
		}
		if (!StringUtils.isEmpty(query)) {
			query = encodeISO8859_1(query, URL_CHAR_MAP);
			sb.append('?');
			sb.append(query);
		}
		return sb.toString();
	}
	public static String encodeHrefURL(String s) {
		if (StringUtils.isEmpty(s)) {
			return s;
		}
		return encodeISO8859_1(s, URL_CHAR_MAP);
	}
}
