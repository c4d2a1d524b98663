package com.evrovan.udp.httprequest.secure;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * The https socket factory: TLS whose trust store holds the platform's trusted certificates, with
 * the factory's default host name check.
 */
public class HttpRequestSSLSocketFactory {

    public static SocketFactory getSocketFactory() throws KeyManagementException, KeyStoreException,
            NoSuchAlgorithmException, CertificateException, UnrecoverableKeyException, IOException {
        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        trustStore.load(null, null);
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        int n = 0;
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                for (X509Certificate certificate : ((X509TrustManager) manager).getAcceptedIssuers()) {
                    trustStore.setCertificateEntry("ca" + (n++), certificate);
                }
            }
        }
        return new SSLSocketFactory(trustStore);
    }
}
