package com.ixrerex.netswipe.sdk.remote.ssl;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.DefaultHostnameVerifier;

/**
 * Checks that a server's own certificate is issued for the host being called.
 */
public class SslVerifier {

    private final String host;

    public SslVerifier(String host) {
        this.host = host;
    }

    void verify(X509Certificate certificate) throws CertificateException {
        try {
            // Checks the host against the names the certificate lists, wildcard names included.
            new DefaultHostnameVerifier().verify(host, certificate);
        } catch (SSLException e) {
            // Rethrown as CertificateException, the type a trust manager uses to reject a
            // certificate.
            throw new CertificateException(e.getMessage(), e);
        }
    }

    /**
     * A TLS context that trusts servers through a {@link CertChainTrustManager} with this verifier.
     */
    public SSLContext sslContext() throws GeneralSecurityException {
        SSLContext context = SSLContext.getInstance("TLS");
        // No key managers and the default random source; the trust manager alone decides which
        // servers are accepted.
        context.init(null, new TrustManager[] {new CertChainTrustManager(this, null)}, null);
        return context;
    }
}
