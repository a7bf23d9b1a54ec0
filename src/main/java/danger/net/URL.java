package danger.net;

import danger.app.IPCMessage;
import danger.app.Registrar;

import java.io.IOException;
import java.io.InputStream;

/**
* Simplified replacement for java.net.URL.
*/
public class URL {
    boolean mArgsParsed = false;
    String mSpec;
    int mPort;
    URLStreamHandler mHandler;
    IPCMessage mArguments;
    String mPath;
    String mProtocol;
    String mHost;
    String mFile;
    String mRef;

    URLConnection mURLConnection;
    static URLStreamHandlerFactory mHandlerFactory = null;
    static final String HTTP_PROTOCOL_HEADER = "http://";
    static final int HTTP_PROTOCOL_HEADER_LENGTH = 7;


    /**
     * A static method that allows simple URL's to be launched on the phone
     * Essentially this is a one-liner, but it's useful enough to put in this class.
     * @param url
     * @throws URLException
     */
    public static void gotoURL(String url) throws URLException {
        String protocol = getProtocol(url);
        IPCMessage msg = new IPCMessage();
        msg.addItem("url", url);
        // A zero result from sendMessage is taken to mean that no handler for "url.<protocol>"
        // exists.
        if (0 == Registrar.sendMessage("url." + protocol, msg, null)) {
            throw new URLException("URL:  No handler for '" + protocol + "'");
        }
    }


    public static void gotoURL(URL url) throws URLException {
        gotoURL(url.toString());
    }


    public URL(String url) {
    mSpec = url;
    parseURL(url);
    }

    protected void parseURL(String url) {
    // The protocol includes the trailing colon, e.g. "http:"; an empty protocol leaves the whole
    // string as the file.
    mProtocol = getProtocol(url);

    if (mHandlerFactory != null) {
        // if we found a handler, call it
        URLStreamHandler h = mHandlerFactory.createURLStreamHandler(mProtocol);
        if (h != null) {
        mHandler = h;
        // A handler parses the text after the protocol and fills in the fields through set().
        h.parseURL(this, url, mProtocol.length(), url.length());
        return;
        }
    }
    // no handler: everything after the protocol is the file
    mFile = url.substring(mProtocol.length());
    }


  public final Object getContent() throws IOException {
    if (mURLConnection == null)
      mURLConnection = this.openConnection();
    if (mURLConnection != null) {
      return mURLConnection.getContent();
    }
    else {
      return null;
    }
  }
  
  public final InputStream openStream() throws java.io.IOException {
    return null;
  }
  
  public URLConnection openConnection() throws IOException {
    if (mHandler != null) {
      mURLConnection = mHandler.openConnection(this);
    }
    else {
      return null;
    }
    return mURLConnection;
  }
  
  public static void setURLStreamHandlerFactory(URLStreamHandlerFactory f) {
    mHandlerFactory = f;
  }

  /**
   * Sets the parsed components of this URL.
   */
  protected void set(String protocol, String host, int port, String filePath, String anchor) {
      mProtocol = protocol;
      mHost = host;
      mPort = port;
      mFile = filePath;
      mRef = anchor;
  }
   
  /**
   * Retrieves this URL's spec.
   */
  public String getSpec() {
      return mSpec;
  }


  /**
   * Retrieves the port of this URL.
   */
    public int getPort() { return mPort; }
    public String getProtocol() { return mProtocol; }
    public String getHost() { return mHost; }
    public String getFile() { return mFile; } 

    public String getRef() { return mRef; } 
    /**
     * Every comparison returns false and all hashes are 0, so URL objects are unsuitable as map
     * keys.
     */
    public boolean equals(Object o) { return false; }  
    public int hashCode() { return 0; }
    public boolean sameFile(URL u) { return false; }

    public String toString() { return mSpec; }
    public String toExternalForm() { return mSpec; }

    public static boolean equalURLNoFragment(String a, String b) {
        // strip the url for the fragment first -->
        int index = a.indexOf('#');
        int aProtoLen = (a.startsWith(HTTP_PROTOCOL_HEADER) ? HTTP_PROTOCOL_HEADER_LENGTH : 0);
        int bProtoLen = (b.startsWith(HTTP_PROTOCOL_HEADER) ? HTTP_PROTOCOL_HEADER_LENGTH : 0);
        // Assumes comparing two urls with the same protocol
        if (aProtoLen > 0 && bProtoLen > 0) {
            aProtoLen = bProtoLen = 0;
        }
        if (index == -1) {
            a = (aProtoLen==0) ? a : a.substring(aProtoLen);
        } else {
            a = a.substring(aProtoLen, index);
        }

        index = b.indexOf('#');
        if (index == -1) {
            b = (bProtoLen==0) ? b : b.substring(bProtoLen);
        } else {
            b = b.substring(bProtoLen, index);
        }
        return equalURL(a, b);
    }

    public static boolean equalURL(String a, String b) {

        if (a.equals(b)) {
            return true;
        }

        int aLen = a.length();
        int bLen = b.length();

        // equal if they differ only by a trailing '/'
        if (aLen - bLen == 1) {
            // Example: "a/b/" and "a/b" are equal; "a/bc" and "a/b" are not, since the extra
            // character is not '/'.
            if ((a.indexOf(b) != -1)) {
                if (a.charAt(aLen - 1) == '/') {
                    return true;
                }
            }
            return false;
        }
        if (bLen - aLen == 1) {
            if ((b.indexOf(a) != -1)) {
                if (b.charAt(bLen - 1) == '/') {
                    return true;
                }
            }
            return false;
        }

        return false;
    }


/*
 * We provide a static getProtocol that will extract the protocol name from
 * a url.
 */
  public static String getProtocol(String url)
  {
    // Only text up to the first ':' is checked, so "host:80/x" is rejected because of its '/', and
    // a string without ':' gives "".
    int colonIdx = url.indexOf(':');
    if (colonIdx != -1) {
    // 1st make sure the protocol section is lower case
      String protocol = (url.substring(0, colonIdx + 1)).toLowerCase();
    // 2nd make sure the protocol does not contain any / ? . & or #
    // As anything with those characters is probably a user error
      if ((protocol.indexOf('/') != -1) || (protocol.indexOf('?') != -1) || (protocol.indexOf('.') != -1) ||
           (protocol.indexOf('&') != -1) || (protocol.indexOf('#') != -1))
        return "";
      return protocol;
    }
    else
      return "";
  }

  /**
   * Parses lazily on first use. Keys are lower-cased and values are trimmed and URL-decoded; a key
   * without '=' gets an empty value, and a duplicate key is added again.
   */
  private final void readArgs()
  {
    int idx = mSpec.indexOf('?');
    int start;
    int end;
    String key;
    String value;

    start = idx+1;
    end = mSpec.length();
    if (idx == -1 ) {
      mArguments = new IPCMessage();
      mPath = mFile;
      mArgsParsed = true;
      return;
    }
    // The path is the text between the protocol and the '?'.
    mPath = mSpec.substring(mProtocol.length(), start-1);

    for (; start < end; start = idx+1) {
      for (idx = start; idx < end && mSpec.charAt(idx) != '=' && mSpec.charAt(idx) != '&'; idx++);

      key = mSpec.substring(start, idx);

      if (idx < end && mSpec.charAt(idx) == '=')
        idx++;
      for (start = idx; idx < end && mSpec.charAt(idx) != '&'; idx++);

      if (start < idx)
        value =  java.net.URLDecoder.decode(stripWhiteSpace(mSpec.substring(start, idx)));
      else
        value = "";

      if (mArguments == null)
        mArguments = new IPCMessage();

      // argument keys are stored lower case
      mArguments.addItem(key.toLowerCase(), value);

    }
    mArgsParsed = true;
  }

  private final String stripWhiteSpace(String in)
  {
    int start;
    int end;

    end= in.length();
    for (start = 0;start < end;start++)
    {
        if (!Character.isWhitespace(in.charAt(start)))
            break;
    }

    if (start == end)
        return "";

    // Reached only when at least one non-whitespace character exists, so end never drops below
    // start.
    for (end--; end >=0;end--)
        if (!Character.isWhitespace(in.charAt(end)))
            break;
    return in.substring(start, end+1);
  }

  public final String getPath(){
    if (!mArgsParsed)
      readArgs();
    return mPath;
  }

  public final String getArgument(String id){
    if (!mArgsParsed)
      readArgs();
    // mArguments stays null only for a '?' with nothing after it.
    if (mArguments == null)
      return "";
    // For now all args are lower case
    String arg = mArguments.findString(id.toLowerCase());
    return (arg == null) ? "" : arg;
  }
}
