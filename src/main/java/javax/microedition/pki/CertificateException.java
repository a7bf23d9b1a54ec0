/*
 * An IOException that carries the certificate in question and a one-byte reason code. Both are
 * fixed at construction and only read back afterwards.
 */
package javax.microedition.pki;

import java.io.IOException;

/**
 * Thrown when an error occurs using a certificate (MIDP 2.0).
 */
public class CertificateException extends IOException {
    /**
     * There are fourteen reason codes, numbered 1 to 14 with no gaps. They fit in a byte, which is
     * how the constructors take them and how getReason returns them.
     */
    public static final byte BAD_EXTENSIONS = 1;
    public static final byte CERTIFICATE_CHAIN_TOO_LONG = 2;
    public static final byte EXPIRED = 3;
    public static final byte UNAUTHORIZED_INTERMEDIATE_CA = 4;
    public static final byte MISSING_SIGNATURE = 5;
    public static final byte NOT_YET_VALID = 6;
    public static final byte SITENAME_MISMATCH = 7;
    public static final byte UNRECOGNIZED_ISSUER = 8;
    public static final byte UNSUPPORTED_SIGALG = 9;
    public static final byte INAPPROPRIATE_KEY_USAGE = 10;
    public static final byte BROKEN_CHAIN = 11;
    public static final byte ROOT_CA_EXPIRED = 12;
    public static final byte UNSUPPORTED_PUBLIC_KEY_TYPE = 13;
    public static final byte VERIFICATION_FAILED = 14;

    /**
     * Either field may be null or hold any byte, since the constructors store what they receive
     * without checking it.
     */
    private final Certificate mCertificate;
    private final byte mStatus;

    /**
     * This delegates with a null message, so getMessage returns null and the reason code alone
     * describes the failure.
     */
    public CertificateException(Certificate certificate, byte status) {
        this(null, certificate, status);
    }

    public CertificateException(String message, Certificate certificate, byte status) {
        super(message);
        mCertificate = certificate;
        mStatus = status;
    }

    public Certificate getCertificate() {
        return mCertificate;
    }

    /**
     * This returns the status byte exactly as it was passed in, whether or not it matches one of
     * the constants above.
     */
    public byte getReason() {
        return mStatus;
    }
}
