package com.fm.libcore4all.core;

import com.fm.libcore4all.utils.StringUtils;

import java.net.HttpURLConnection;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.impl.client.HttpClientBuilder;

public class SSLModifyer {
    public static final String HTTPS_STR = "https://";
    private static SSLModifyer sslModifyer = null;

    public static SSLModifyer getInstance() {
        if (sslModifyer == null) {
            sslModifyer = new SSLModifyer();
        }
        return sslModifyer;
    }

    /**
     * Always returns null; the next getInstance call builds a new instance.
     */
    public static SSLModifyer reset() {
        sslModifyer = null;
        return sslModifyer;
    }

    protected boolean hasStartWithHttps(String url) {
        boolean result = false;
        if (!StringUtils.isEmpty(url)) {
            if (url.toLowerCase().startsWith(HTTPS_STR)) {
                result = true;
            }
        }
        return result;
    }

    protected SSLContext createSSLContext() throws Exception {
        // A new context is built on every call; none is cached.
        SSLContext sc = SSLContext.getInstance("SSL");
        sc.init(null, null, new SecureRandom());
        return sc;
    }

    public HttpURLConnection modifyConnectionForSsl(HttpURLConnection conn) throws Exception {
        if (conn != null) {
            if (conn.getURL() != null) {
                String url = conn.getURL().toString();
                if (hasStartWithHttps(url)) {
                    // Create an SSL context with the platform's default trust managers
                    SSLContext sc = createSSLContext();
                    // Install the SSL context's socket factory
                    HttpsURLConnection connection = (HttpsURLConnection) conn;
                    connection.setSSLSocketFactory(sc.getSocketFactory());
                }
            }

        }
        // The same connection object is returned, so callers may ignore the result.
        return conn;
    }

    public HttpClientBuilder modifyHttpClientBuilderForSsl(HttpClientBuilder httpClientBuilder, String sendPostUrl) throws Exception {
        if (!StringUtils.isEmpty(sendPostUrl)) {
            if (hasStartWithHttps(sendPostUrl)) {
                // Create an SSL context with the platform's default trust managers
                SSLContext sc = createSSLContext();
                httpClientBuilder.setSSLContext(sc);
            }
        }
        // The builder is changed in place and returned for chaining.
        return httpClientBuilder;
    }
}
