/*
 * Protocol handler base class: subclasses open connections, and parseURL splits a spec into host,
 * port, file path and anchor. URL.parseURL calls it with start just past the protocol prefix and
 * limit at the spec's end. Parts not found in the spec keep the values the URL already holds, with
 * null host, file and anchor turned into empty strings. setURL then writes them back through
 * URL.set.
 */
package danger.net;

import java.io.IOException;

/*
Base class for protocol handlers used by URL.
*/
public abstract class URLStreamHandler {
    /**
     * URL.openConnection caches the returned connection, and URL.getContent reads from it.
     */
    protected abstract URLConnection openConnection(URL u) throws IOException;

    protected void parseURL(URL u, String spec, int start, int limit) {
        String protocol = u.getProtocol();
        String host = u.getHost();;
        int port = u.getPort();
        String file = u.getFile();
        String ref = u.getRef();
        boolean queryOnly = false;

        if (start < limit) {
            int questionMark = spec.indexOf('?');
            queryOnly = questionMark == start;
            if (questionMark != -1) {
                int poundSign = spec.indexOf('#', questionMark + 1);
                if (poundSign != -1) {
                    spec.substring(questionMark+1, poundSign);
                    ref = spec.substring(poundSign+1, limit);
                } else {
                    spec.substring(questionMark+1, limit);
                }
                if (limit > questionMark) 
                    limit = questionMark;
                spec = spec.substring(0, questionMark);
            }
        }

        /*
        * Parse the authority part if any
        */
        boolean noHost = false;
        // Host parsing runs with an empty protocol or when "//" follows start; otherwise the URL's
        // existing host and port stay.
        if (protocol.equals("")) {
            noHost = true;
        } else if ((start <= limit - 2) && (spec.charAt(start) == '/') && (spec.charAt(start + 1) == '/')) {
            start += 2;
            noHost = true;
        }
		
        // The host ends at the first '/', else '#', else '?', else (char)1, else limit; in the
        // example "h:80" gives host "h" and port 80.
        if (noHost) {
            int slash = spec.indexOf('/', start);
			
            if (slash < 0) {
                slash = spec.indexOf('#', start);
                if (slash < 0) {
                    slash = spec.indexOf('?', start);
                    if (slash < 0) {
                        slash = spec.indexOf((char)1, start);
                        if (slash < 0) {
                            slash = limit;
                        }
                    }
                }
            }

            host = spec.substring(start, slash);
            int portnum = host.indexOf(':');
            port = -1;
            // A colon with nothing after it leaves port -1, and a non-numeric port makes
            // Integer.parseInt throw NumberFormatException.
            if (portnum >= 0) {
                if (host.length() > portnum + 1)
                    port = Integer.parseInt(host.substring(portnum+1));
                host = host.substring(0,portnum);
            }
			
            start = slash;
            if (host != null && host.length() > 0) {
                file = "";
            }
        }

        host = host == null ? "" : host;

        /*
        * Parse the file path if any
        */
        if (start < limit && spec.charAt(start) == '/') {

            // find the end of the path
            int ref_index = spec.indexOf('#', start);
            if(ref_index < 0){
                ref_index = spec.indexOf('?', start);

                if(ref_index < 0){

                    // (char)1 also acts as a delimiter
                    ref_index = spec.indexOf((char)1, start);

                    if(ref_index < 0){
                        ref_index = limit;
                    }
                }
            }

            // The leading '/' is dropped, so the example's file is "p/q".
            file = spec.substring(start+1, ref_index);

            start = ref_index;

        } else if (queryOnly && file != null) {
            int ind = file.lastIndexOf('/');
            ind = ind < 0 ? 0 : ind;
            file = file.substring(0, ind) + "/";
        }

        file = file == null ? "" : file;

        /*
        * Parse the anchor if any
        */
        if (start < limit && spec.charAt(start) == '#') {

            // find the end of the fragment
            int ref_index = spec.indexOf('?', start);

            if(ref_index < 0){

                // (char)1 also acts as a delimiter
                ref_index = spec.indexOf((char)1, start);

                if(ref_index < 0){
                    ref_index = limit;
                }
            }
            ref = spec.substring(start+1, ref_index); // plus 1

        }

        ref = ref == null ? "" : ref;  

        this.setURL(u, protocol, host, port, file, ref);
    }

    protected String toExternalForm(URL u) {
        return null;
    }

    /*
    * Stores the parsed components into the URL.
    */
    protected void setURL(URL u, String protocol, String host, int port, String file, String ref) {
        u.set(protocol, host, port, file, ref);  
    }

}
