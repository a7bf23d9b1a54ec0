/*
 * Presents certificate details held in plain fields, such as subject, issuer, version, signature
 * algorithm, hex serial number and validity bounds, as a java.security.cert.X509Certificate. Each
 * call rebuilds the validity dates from separate GMT year, month, day, hour, minute and second
 * fields. checkValidity compares a time against those two dates, and the subject and issuer
 * strings become X500Principal objects on request.
 */
package danger.crypto;

import java.security.Principal;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;
import java.util.TimeZone;

import javax.security.auth.x500.X500Principal;

public class DeviceX509Certificate extends X509Certificate
{
    /**
     * Distinguished names stored as strings; X500Principal throws IllegalArgumentException when
     * asked to parse one it cannot read.
     */
    private String mSubject;
    private String mIssuer;
    private String mType;

    private int mVersion;
    private String mSignatureAlgorithmName;
    private String mSignatureAlgorithmOID;

    /**
     * The dates come from getNotAfter and getNotBefore, so they print through Date.toString in the
     * default time zone rather than as the stored GMT fields.
     */
    public String toString()
    {
        return "Subject: " + mSubject + "\n" + 
                "Issuer: " + mIssuer + "\n" +
                "Type: " + mType + "\n" +
                "Version: " + mVersion + "\n" +
                "Signature Algorithm: " + mSignatureAlgorithmName + " (" + mSignatureAlgorithmOID + ")\n" +
                "Not After: " + getNotAfter().toString() + "\n" +
                "Not Before: " + getNotBefore().toString() + "\n" +
                "Serial Number: " + mSerialNumber + "\n";
    }

    public void checkValidity()
        throws CertificateExpiredException, CertificateNotYetValidException
    {
        checkValidity(new Date());
    }
    
    /**
     * The bounds are inclusive because after and before are strict: with notAfter at 12:00:00 GMT,
     * a date at exactly 12:00:00.000 passes, while one a millisecond later throws
     * CertificateExpiredException. The expiry check runs first.
     */
    public void checkValidity(Date currentDate)
        throws CertificateExpiredException, CertificateNotYetValidException
    {
        if (currentDate.after(getNotAfter()))
        {
            throw new CertificateExpiredException();
        }
        else if (currentDate.before(getNotBefore()))
        {
            throw new CertificateNotYetValidException();
        }
    }

    public void verify(java.security.PublicKey key)
        throws java.security.SignatureException
    {
        //TODO: Implement me
        throw new java.security.SignatureException("Certificate signature verification is not supported");
    }

    public void verify(java.security.PublicKey key, String sigProvider)
        throws java.security.SignatureException
    {
        //TODO: Implement me
        throw new java.security.SignatureException("Certificate signature verification is not supported");
    }
    
    /**
     * A new principal is parsed from the stored string on every call.
     */
    public Principal getSubjectDN()
    {
        return new X500Principal(mSubject);
    }
    
    public Principal getIssuerDN()
    {
        return new X500Principal(mIssuer);
    }
    
    /**
     * Calendar months count from zero, hence the minus one: a stored month of 1 becomes January. A
     * lenient Calendar rolls out-of-range values over, so day 32 of month 1 becomes February 1.
     */
    public Date getNotAfter()
    {
        Calendar cal =  Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.set(mNotAfterYear, mNotAfterMonth - 1, mNotAfterDay, 
          mNotAfterHour, mNotAfterMinute, mNotAfterSecond);
        // Calendar.getInstance starts from the current time, so without this the Date would carry
        // the current milliseconds and differ between calls.
        cal.clear(Calendar.MILLISECOND);
        return cal.getTime();
    }
    
    /**
     * Built like getNotAfter, from the notBefore fields.
     */
    public Date getNotBefore()
    {
        Calendar cal =  Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.set(mNotBeforeYear, mNotBeforeMonth - 1, mNotBeforeDay, 
          mNotBeforeHour, mNotBeforeMinute, mNotBeforeSecond);
        cal.clear(Calendar.MILLISECOND);
        return cal.getTime();
    }
    
    /**
     * Parses the stored serial as hexadecimal, so "1f" gives 31. A non-hex string throws
     * NumberFormatException.
     */
    public java.math.BigInteger getSerialNumber()
    {
        return new java.math.BigInteger(mSerialNumber, 16);
    }
    
    public int hashCode()
    {
        //TODO: Implement me
        return 0;
    }
    
    public boolean equals(Object other)
    {
        //TODO: Implement me
        return false;
    }
    
    public byte[] getEncoded()
    {
        //TODO: Implement me
        return null;
    }

    public java.security.PublicKey getPublicKey()
    {
        //TODO: Implement me
        return new X509PublicKey(java.math.BigInteger.ZERO, java.math.BigInteger.ZERO);
    }
    
    public String getSigAlgName()
    {
        return mSignatureAlgorithmName;
    }
    
    public String getSigAlgOID()
    {
        return mSignatureAlgorithmOID;
    }
    
    public byte[] getSigAlgParams()
    {
        //TODO: Implement me
        return null;
    }
    
    public Set getCriticalExtensionOIDs()
    {
        //TODO: Implement me
        return null;
    }
    
    public Set getNonCriticalExtensionOIDs()
    {
        //TODO: Implement me
        return null;
    }
    
    public boolean hasUnsupportedCriticalExtension()
    {
        //TODO: Implement me
        return false;
    }
    
    public byte[] getExtensionValue(String oid)
    {
        //TODO: Implement me
        return null;
    }

    public byte[] getTBSCertificate()
        throws CertificateEncodingException
    {
        //TODO: Implement me
        return null;
    }
    
    public byte[] getSignature()
    {
        //TODO: Implement me
        return null;
    }

    public int getBasicConstraints()
    {
        //TODO: Implement me
        return -1;
    }
    
    public boolean[] getKeyUsage()
    {
        //TODO: Implement me
        return null;
    }

    public boolean[] getIssuerUniqueID()
    {
        //TODO: Implement me
        return null;
    }

    public boolean[] getSubjectUniqueID()
    {
        //TODO: Implement me
        return null;
    }
    
    public int getVersion()
    {
        return mVersion;
    }



    /**
     * Month is counted from 1, since getNotBefore and getNotAfter subtract one before handing it
     * to Calendar.
     */
    private int mNotBeforeMonth;
    private int mNotBeforeDay;
    private int mNotBeforeYear;
    private int mNotBeforeHour;
    private int mNotBeforeMinute;
    private int mNotBeforeSecond;

    private int mNotAfterMonth;
    private int mNotAfterDay;
    private int mNotAfterYear;
    private int mNotAfterHour;
    private int mNotAfterMinute;
    private int mNotAfterSecond;

    // hex digits
    private String mSerialNumber;



    /**
     * Small RSAPublicKey value holder. Being an inner class, each instance keeps a reference to
     * its enclosing certificate.
     */
    class X509PublicKey implements RSAPublicKey
    {
        private java.math.BigInteger mModulus;
        private java.math.BigInteger mExponent;
        
        X509PublicKey(java.math.BigInteger modulus, java.math.BigInteger exponent)
        {
            mModulus = modulus;
            mExponent = exponent;
        }
        
        public String getAlgorithm()
        {
            return "RSA";
        }
        public byte[] getEncoded()
        {
            //TODO: Implement me
            return null;
        }
        
        public String getFormat()
        {
            //TODO: Implement me
            return "";
        }
        
        public java.math.BigInteger getPublicExponent()
        {
            return mExponent;
        }
        
        public java.math.BigInteger getModulus()
        {
            return mModulus;
        }
    }

    
}
