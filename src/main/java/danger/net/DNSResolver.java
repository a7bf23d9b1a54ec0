package danger.net;

import java.io.IOException;
import java.text.ParseException;

/**
 * Resolves a host name to its IP addresses (4 bytes each, network order).
 */
public interface DNSResolver
{
    /**
     * Returns the first address of the host, or null if it does not resolve.
     */
    public byte[] getAddress(String name) throws IOException, ParseException;

    /**
     * Returns every address of the host, or null if it does not resolve.
     */
    public byte[][] getAddresses(String name) throws IOException, ParseException;
}
