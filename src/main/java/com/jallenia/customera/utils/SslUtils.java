package com.jallenia.customera.utils;

import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * 本地端口服务（https://127.0.0.1）的证书处理
 */
public class SslUtils {

    private static final String LOCAL_HOST = "127.0.0.1";

    /**
     * 信任任意证书与主机名，只用于本机端口服务的请求
     */
    public static void disableSslVerification(OkHttpClient.Builder builder) throws Exception {
        X509TrustManager trustManager = new X509TrustManager() {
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
        sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
        builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
        builder.hostnameVerifier((hostname, session) -> LOCAL_HOST.equals(hostname));
    }

    /**
     * 本机端口服务的自签证书（颁发给 127.0.0.1，仅因不受信任而报错）时继续加载并返回 true，否则返回 false
     */
    public static boolean proceedIfPinnedCertificate(SslErrorHandler handler, SslError error) {
        if (handler == null || error == null || error.getPrimaryError() != SslError.SSL_UNTRUSTED) {
            return false;
        }
        SslCertificate certificate = error.getCertificate();
        if (certificate == null || certificate.getIssuedTo() == null
                || !LOCAL_HOST.equals(certificate.getIssuedTo().getCName())) {
            return false;
        }
        handler.proceed();
        return true;
    }
}
