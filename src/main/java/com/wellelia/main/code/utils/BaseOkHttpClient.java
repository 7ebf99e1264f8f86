/*
 * Builds OkHttpClient builders whose TLS setup depends on the Android version: below API 21 a
 * TLSSocketFactory with the platform default trust manager, otherwise one connection spec limited
 * to TLS 1.1 and 1.2 and a fixed set of AES-128 cipher suites. getRetrofit adds 15-second timeouts
 * on top, and AccountsController builds its login clients from it. Each call returns a new
 * builder, so changes by one caller do not reach another.
 */
package com.wellelia.main.code.utils;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

public class BaseOkHttpClient {
    public static OkHttpClient.Builder get() {
        OkHttpClient.Builder builder;

        if (android.os.Build.VERSION.SDK_INT < 21) {
            builder = new OkHttpClient.Builder();

            try {
                // Platform default trust manager, used together with the TLS-enabling socket factory
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                final SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, trustManagers, new SecureRandom());


                // The first trust manager is cast to X509TrustManager; if any caught exception
                // occurs first, the builder keeps OkHttp's default socket factory.
                builder.sslSocketFactory(new TLSSocketFactory(), (X509TrustManager) trustManagers[0]);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            }
        } else {
            // Starts from MODERN_TLS but replaces its versions and suites, so a server offering
            // only TLS 1.3 or other suites cannot connect.
            ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_1, TlsVersion.TLS_1_2)
                    .cipherSuites(
                            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256)
                    .build();

            // This single spec replaces the whole list and has no cleartext entry, so plain http
            // URLs fail.
            builder = new OkHttpClient.Builder().connectionSpecs(Collections.singletonList(cs));
        }

        return builder;
    }

    /**
     * A response stalled past 15 seconds ends in SocketTimeoutException, which the login callbacks
     * report as a timeout.
     */
    public static OkHttpClient.Builder getRetrofit() {
        return get().connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS);
    }
}
