package com.jallenia.customera.utils;

import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;

import okhttp3.OkHttpClient;
import tech.belnevex.core.utils.SslHelper;

/**
 * 本地端口服务（https://127.0.0.1）的证书处理
 */
public class SslUtils {

    private static final String LOCAL_HOST = "127.0.0.1";

    /**
     * 信任任意证书与主机名，只用于本机端口服务的请求
     */
    public static void disableSslVerification(OkHttpClient.Builder builder) throws Exception {
        SslHelper.ignoreSsl(builder);
        builder.hostnameVerifier((hostname, session) -> LOCAL_HOST.equals(hostname));
    }

    /**
     * 本机端口服务的自签证书（颁发给 127.0.0.1，仅因不受信任而报错）时继续加载并返回 true，否则返回 false
     */
    public static boolean proceedIfPinnedCertificate(SslErrorHandler handler, SslError error) {
        // Only an untrusted-certificate error can continue; expired, mismatched or other errors
        // return false and are left to the caller.
        if (handler == null || error == null || error.getPrimaryError() != SslError.SSL_UNTRUSTED) {
            return false;
        }
        SslCertificate certificate = error.getCertificate();
        if (certificate == null || certificate.getIssuedTo() == null
                || !LOCAL_HOST.equals(certificate.getIssuedTo().getCName())) {
            return false;
        }
        // Returning true tells the caller that the handler has already been answered.
        handler.proceed();
        return true;
    }
}
