/*
 * Snapshots an SSL session when built: the cipher suite and the first peer certificate are kept,
 * while protocol name and version are constant strings.
 */
package javax.microedition.io;

import java.io.IOException;
import java.security.cert.X509Certificate;

import javax.microedition.pki.Certificate;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

class SecurityInfoImpl implements SecurityInfo {
    private final String mCipherSuite;
    private final Certificate mCertificate;

    SecurityInfoImpl(SSLSocket socket) throws IOException {
	SSLSession session = socket.getSession();
	mCipherSuite = session.getCipherSuite();
	// getPeerCertificates throws SSLPeerUnverifiedException, an IOException, when the peer is
	// unverified; a null or empty chain is rejected below.
	X509Certificate[] certs =
	    (X509Certificate[]) 
	    session.getPeerCertificates();

	if (certs == null || certs.length == 0) {
	    throw new IOException("no certificates found");
	}

	// Return the first certificate in the chain, which may
	// or may not be the only certificate.
	mCertificate = new CertificateImpl(certs[0]);
    }

    public String getCipherSuite() {
	return mCipherSuite;
    }

    public String getProtocolName() {
	return "TLS";
    }

    public String getProtocolVersion() {
	return "3.1";
    }

    public Certificate getServerCertificate() {
	return mCertificate;
    }
}
