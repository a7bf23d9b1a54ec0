/*
 * Resolves host names by asking a remote repeater instead of a local resolver. Each lookup opens a
 * new socket to the repeater host and port that ProxySocketImpl reports, discards one greeting
 * line, sends one "1:resolve:<name>" request line and reads one reply line. AddressResolution
 * parses that reply into a resolved flag and a list of dotted address strings, which getAddress
 * and getAddresses turn into byte arrays. Calls share no state apart from the constant request
 * prefix, and nothing is cached, so every lookup costs one connection.
 */
package danger.net;

import danger.io.Socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class DNSResolverImpl implements danger.net.DNSResolver
{

    // request prefix sent to the repeater's resolver (protocol version 1)
    static private String RESOLVE_PREFIX = "1:resolve:";

    public DNSResolverImpl()
    {
    }

    /**
     *  Used to connect to a repeater and resolve the ip address for the "Host:' in 
     * the user or proxy selected access point.
     */
    public byte[] getAddress(String name) throws IOException,
            java.text.ParseException
    {
        try
        {
            // Only the first address of a resolved reply is returned. A "no-resolve" reply gives
            // null rather than an exception.
            AddressResolution resolution = getAddressResolution(name);
            if (resolution.resolved)
            {
                return toByteArray(resolution.ipAddresses[0]);
            } else
            {
                return null;
            }
        } catch (IOException ioe)
        {
            // IOException and ParseException are logged to standard error and rethrown unchanged.
            // Any other exception is logged with its stack trace and turned into a null return, so
            // callers see null both for "not found" and for unexpected runtime failures.
            System.err.println("IOException: " + ioe.getMessage());
            throw ioe;
        } catch (java.text.ParseException pe)
        {
            System.err.println("Parse Exception: " + pe.getMessage()
                    + " at offset " + pe.getErrorOffset());
            throw pe;
        } catch (Exception e)
        {
            System.err.println("uncaught Exception: " + e.getClass() + " "
                    + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    public byte[][] getAddresses(String name) throws IOException,
            java.text.ParseException
    {
        try
        {
            AddressResolution resolution = getAddressResolution(name);
            if (resolution.resolved)
            {
                byte[][] addresses = new byte[resolution.ipAddresses.length][];
                for (int ii = 0; ii < addresses.length; ++ii)
                {
                    addresses[ii] = toByteArray(resolution.ipAddresses[ii]);
                }
                return addresses;
            } else
            {
                return null;
            }
        } catch (IOException ioe)
        {
            System.err.println("IOException: " + ioe.getMessage());
            throw ioe;
        } catch (java.text.ParseException pe)
        {
            System.err.println("Parse Exception: " + pe.getMessage()
                    + " at offset " + pe.getErrorOffset());
            throw pe;
        } catch (Exception e)
        {
            System.err.println("uncaught Exception: " + e.getClass() + " "
                    + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Return the response from the repeater as a parsed AddressResolution object.
     */
    static private AddressResolution getAddressResolution(String hostname)
            throws IOException, java.text.ParseException
    {
        // The repeater host and port are read from ProxySocketImpl on each lookup rather than
        // stored here.
        String response = getAddressResolutionString(hostname, ProxySocketImpl.getRepeaterHost(),
                ProxySocketImpl.getRepeaterPort());
        return new AddressResolution(response);
    }

    /**
     * Does not parse the result from the repeater, returning it as a string.
     */
    static private String getAddressResolutionString(String hostname,
            String repeaterHost, int repeaterPort) throws IOException
    {
        Socket resolverSocket = null;
        InputStream resolverIn = null;
        OutputStream resolverOut = null;
        try
        {
            // open the socket now
            resolverSocket = new Socket(repeaterHost, repeaterPort);
            resolverIn = resolverSocket.getInputStream();
            resolverOut = resolverSocket.getOutputStream();
            
            readLine(resolverIn);  // discard the repeater's greeting line
            // getBytes uses the platform default charset, and the newline ends the request, so for
            // "example.org" the bytes sent are "1:resolve:example.org\n".
            resolverOut.write((RESOLVE_PREFIX + hostname + "\n").getBytes());
            // Only the first line after the greeting is taken as the reply; anything the repeater
            // sends after it is never read.
            return readLine(resolverIn);
        } finally
        {
            // The socket is closed on every path, including when the write or a read throws. Close
            // failures are swallowed so they cannot replace the returned reply or the exception
            // already in flight.
            if (resolverSocket != null)
            {
                try
                {
                    resolverSocket.close();
                } catch (Exception immaterial)
                {
                }
            }
        }
    }

    /**
     * Read an "unbounded" line from the input stream.  Strip off CR/LF.  If the
     * stream is terminated without a newline, ignore this condition.
     */
    static private String readLine(InputStream in) throws IOException
    {
        StringBuilder strBuilder = new StringBuilder();
        int ch = in.read();
        // End of stream before any byte is the only case reported as an error. A stream that ends
        // after some characters yields the partial line.
        if (ch < 0)
        {
            throw new IOException("Disconnected.");
        }
        while (ch != '\n')
        {
            // Each byte becomes one char with the same code point, so bytes above 127 are not
            // decoded as multi-byte text.
            strBuilder.append((char) ch);
            ch = in.read();
            if (ch < 0)
            {
                break;
            }
        }
        // Only one trailing carriage return is removed, so "abc\r\n" gives "abc" and a bare "\r\n"
        // gives "".
        if (strBuilder.length() > 0 && strBuilder.charAt(strBuilder.length() - 1) == '\r')
        {
            strBuilder.setLength(strBuilder.length() - 1);
        }
        return strBuilder.toString();
    }
    
    /**
     * Convert the ip address assumed to be in "dotted" notation to a byte array.
     */
    static private byte[] toByteArray(String ipAddress)
            throws java.text.ParseException
    {

        // Character position in ipAddress, reported as the ParseException error offset; it
        // advances by each token's length plus one for the following dot.
        int offset = 0;
        StringTokenizer token_st = new StringTokenizer(ipAddress, ".");
        // The array length is the number of dot-separated tokens, so nothing forces four parts:
        // "1.2" yields two bytes. StringTokenizer skips empty tokens, so "1..2" also yields two.
        int token_count = token_st.countTokens();
        byte[] result = new byte[token_count];
        for (int ii = 0; ii < token_count; ++ii)
        {
            if (!token_st.hasMoreTokens())
            {
                throw new java.text.ParseException(
                        "Bad IP Address, no more tokens:" + ipAddress, offset);
            }
            String token = token_st.nextToken();
            try
            {
                // The narrowing cast keeps the low eight bits, so 192 is stored as -64 (0xC0), and
                // values wrap modulo 256, e.g. 256 becomes 0.
                result[ii] = (byte) Integer.parseInt(token);
            } catch (NumberFormatException nfe)
            {
                // A non-numeric token such as "a" in "10.a.0.1" is reported with the offset where
                // that token starts, here 3.
                throw new java.text.ParseException(
                        "Bad IP Address, number format exception for " + token + ":" + ipAddress,
                        offset);
            }
            offset += token.length();
            if (token_st.hasMoreTokens())
            {
                offset++; // skip over a period "."
            }
        }
        if (token_st.hasMoreTokens())
        {
            throw new java.text.ParseException(
                    "Bad IP Address, too many tokens:" + ipAddress, offset);
        }

        return result;
    }

    
    /**
     * Convenience class to hold the parsed contents of the response to our
     * request for address resolution.
     */
    static private class AddressResolution
    {

        private AddressResolution(String response) throws java.text.ParseException
        {
            StringTokenizer response_st = new StringTokenizer(
                    response, ":");
            int offset = 0;
            try
            {
                // skip the leading version token
                offset += response_st.nextToken().length() + 1;
                String resolved = response_st.nextToken();
                offset += resolved.length() + 1;
                // The status word is matched case-insensitively, so "RESOLVED" and "No-Resolve"
                // are accepted too.
                if (resolved.equalsIgnoreCase("resolved"))
                {
                    this.resolved = true;
                    String addresses = response_st.nextToken(); //IP addresses dot form (IP address separator is semi-colon)
                    ipAddresses = parseIpAddresses(addresses);
                    // A fourth colon-separated field is rejected. Because StringTokenizer skips
                    // empty fields, a lone trailing colon does not count as one.
                    if (response_st.hasMoreTokens())
                    {
                        throw new java.text.ParseException(
                                "Too many tokens from resolver: [" + response + "]",
                                offset);
                    }
                } else
                {
                    if (resolved.equalsIgnoreCase("no-resolve"))
                    {
                        // ipAddresses stays null in this case, so callers must check resolved
                        // before touching it.
                        this.resolved = false;
                    } else
                    {
                        throw new java.text.ParseException(
                                "Unrecognized response (" + resolved + ") from resolver: [" + response + "]",
                                offset);
                    }
                }
            } catch (NoSuchElementException nsee)
            {
                // A missing field, such as "1:resolved" with no address list or an empty reply,
                // surfaces as NoSuchElementException and is rethrown as a ParseException at the
                // offset reached.
                throw new java.text.ParseException(
                        "Unrecognized response from resolver: [" + response + "]",
                        offset);
            }
        }

        /**
         * Parse the semi-colon separated IP addresses into an array.
         */
        private String[] parseIpAddresses(String addresses)
        {
            StringTokenizer hosts_st = new StringTokenizer(addresses, ";");
            // countTokens sizes the array exactly. Empty entries between semicolons are dropped,
            // so "a;;b" gives two addresses.
            String[] ipAddrs = new String[hosts_st.countTokens()];
            int offset = 0;
            while (hosts_st.hasMoreTokens())
            {
                String ipAddress = hosts_st.nextToken();
                ipAddrs[offset++] = ipAddress;
            }
            return ipAddrs;
        }

        /** 
         * Return the parsed response re-formatted as a string, without the
         * leading version token.
         */
        public String toString()
        {
            StringBuffer buf = new StringBuffer();
            buf.append(resolved ? "resolved" : "no-resolve").append(":");
            for (int ii = 0; ii < ipAddresses.length; ++ii)
            {
                if (ii != 0)
                {
                    buf.append(";");
                }
                buf.append(ipAddresses[ii]);
            }
            return buf.toString();
        }

        /**
         * Both fields are set only by the constructor and are never changed afterwards.
         */
        private boolean resolved;
        private String[] ipAddresses;
    }
}
