/*
 * Validates TLS server certificate chains in two stages. A chain must hold at least two
 * certificates and pass the platform's default trust manager, then its first certificate goes to
 * the supplied SslVerifier. The verifier and listener are set once in the constructor.
 */
package com.ixrerex.netswipe.sdk.remote.ssl;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class CertChainTrustManager implements X509TrustManager {

    final SslVerifier verifier;
    final TrustListener listener;

    CertChainTrustManager(SslVerifier verifier, TrustListener listener) {
        this.verifier = verifier;
        this.listener = listener;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // the chain must hold at least two certificates and pass the platform's validation;
        // the first one is then verified
        if (chain.length < 2)
            throw new CertificateException("SSL Certificate Chain is not sufficient");

        platformTrustManager().checkServerTrusted(chain, authType);
        // Reached only if platform validation did not throw. chain[0] is the server's own
        // certificate.
        verifier.verify(chain[0]);
    }

    /**
     * Builds a new factory on every call. Initialising with a null KeyStore makes it use the
     * system default trust store, and the first X509TrustManager found is returned. Security
     * exceptions are wrapped so callers see only CertificateException.
     */
    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager)
                    return (X509TrustManager) manager;
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No X509TrustManager available");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }

}
