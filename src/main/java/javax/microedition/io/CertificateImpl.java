/*
 * Adapts a java.security X509Certificate to the MIDP Certificate interface, reading each field
 * from the wrapped certificate. When the wrapped certificate is null, as in DUMMY, each field
 * getter returns a placeholder instead: empty names, a null serial, and a validity window from 0
 * to Long.MAX_VALUE. Type and version are fixed strings.
 */
package javax.microedition.io;

import java.math.BigInteger;
import java.security.cert.X509Certificate;

import javax.microedition.pki.Certificate;

/**
 * javax.microedition.io.CertificateImpl - implementation of X.509 Certificate
 * interface.
 * 
 */
class CertificateImpl implements Certificate
{
    // placeholder certificate without an underlying X509Certificate
    final static Certificate DUMMY;
    static
    {
        // A null certificate makes every field getter fall back to its placeholder value.
        DUMMY = new CertificateImpl( null );
    }
    
    // real X509Certificate
    private final X509Certificate x509;
    
    /**
     * Constructs an instance
     * @param x509 the real X509Certificate
     */
    CertificateImpl( final X509Certificate x509 )
    {
        this.x509 = x509;
    }
    
    // ---------------------------------------------------
    // Certificate interface methods
    // ---------------------------------------------------
    
    public String getIssuer ()
    {
        return
            (x509 != null)
            ? x509.getIssuerDN().getName()
            : "" ;
    }
    
    /**
     * Without a certificate the end is Long.MAX_VALUE and the start below is 0, so the placeholder
     * is valid at any time. Values are milliseconds since the epoch.
     */
    public long getNotAfter ()
    {
        return
            (x509 != null)
            ? x509.getNotAfter().getTime()
            : Long.MAX_VALUE ;
    }
    
    public long getNotBefore ()
    {
        return
            (x509 != null)
            ? x509.getNotBefore().getTime()
            : 0L ;
    }

    public String getSerialNumber ()
    {
        if (x509 != null)
        {
            BigInteger bigSerial = x509.getSerialNumber();
            if (bigSerial == null)
                return  null;
            
            //
            // Convert to colon-separated upper-case hex pairs,
            // i.e., "C0:D3" form
            //
            StringBuilder sb = new StringBuilder( bigSerial.toString( 16 ) );
            int len = sb.length();
            for (int idx = 0; idx < len; ++idx)
                sb.setCharAt( idx, Character.toUpperCase( sb.charAt( idx ) ) );
            // toString(16) drops leading zeros, so an odd length is padded to whole pairs: 0xABC
            // gives ABC, then 0ABC.
            if ((len & 1) == 1)
            {
                sb.insert( 0, '0' );
                ++len;
            }
            // Each insert lengthens the string, so len grows with it and idx steps over a pair and
            // its colon. For 0ABC a colon goes in at index 2, giving 0A:BC; idx then reaches 5,
            // equal to len, and the loop ends.
            for (int idx = 2; idx < len; idx += 3, ++len)
                sb.insert( idx, ':' );
            return  sb.toString();
        }
        else
            return  null;
    }
    
    public String getSigAlgName ()
    {
        return
            (x509 != null)
            ? x509.getSigAlgName()
            : "" ;
    }
    
    public String getSubject ()
    {
        return  (x509 != null) ? x509.getSubjectDN().getName() : "" ;
    }

    public String getType ()
    {
        return "X.509";
    }

    public String getVersion ()
    {
        return "2";
    }
}
