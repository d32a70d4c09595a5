/*
 * Configures the TLS of an OkHttp builder in one of two ways. ignoreSsl installs a trust manager
 * that accepts any certificate chain and a hostname verifier that accepts any host. verifySsl
 * installs the platform's default trusted certificates and OkHttp's standard hostname verifier.
 * Each call sets the socket factory together with its matching trust manager.
 */
package tech.belnevex.core.utils;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * Sets the TLS checks of an OkHttp client builder: off for the local service (127.0.0.1, whose
 * certificate no authority signs), the platform's own checks for every other host.
 */
public class SslHelper {

    public static void ignoreSsl(OkHttpClient.Builder builder) throws Exception {
        X509TrustManager trustAll = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // A null key-manager array means no client certificate is offered.
        sslContext.init(null, new TrustManager[]{trustAll}, new SecureRandom());
        builder.sslSocketFactory(sslContext.getSocketFactory(), trustAll);
        builder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return true;
            }
        });
    }

    public static void verifySsl(OkHttpClient.Builder builder) throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default trusted certificates.
        factory.init((KeyStore) null);
        X509TrustManager trustManager = null;
        // Keeps the last X509TrustManager the factory returns; OkHttp takes this same instance
        // alongside the socket factory.
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                trustManager = (X509TrustManager) manager;
            }
        }
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // A null SecureRandom lets the provider choose its default source.
        sslContext.init(null, new TrustManager[]{trustManager}, null);
        builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
        builder.hostnameVerifier(OkHostnameVerifier.INSTANCE);
    }
}
