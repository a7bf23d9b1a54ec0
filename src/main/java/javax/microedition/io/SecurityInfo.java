package javax.microedition.io;

import javax.microedition.pki.Certificate;

/**
 * Information about a secure network connection (MIDP 2.0).
 */
public interface SecurityInfo {
    /**
     * The certificate is the javax.microedition.pki type, not java.security.cert.
     */
    public Certificate getServerCertificate();

    public String getProtocolVersion();

    public String getProtocolName();

    public String getCipherSuite();
}
