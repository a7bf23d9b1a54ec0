/*
 * Declares the fields of a certificate that MIDP exposes to applications.
 */
package javax.microedition.pki;

/**
 * An abstraction of a certificate (MIDP 2.0).
 */
public interface Certificate {
    public String getSubject();

    public String getIssuer();

    public String getType();

    public String getVersion();

    public String getSigAlgName();

    /**
     * Under MIDP, the not-before and not-after times bound the certificate's validity, as
     * milliseconds since the epoch.
     */
    public long getNotBefore();

    public long getNotAfter();

    public String getSerialNumber();
}
