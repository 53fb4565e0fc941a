/*
 * Apache HttpClient SSL socket factory whose trust source is the given KeyStore, or the default
 * trust material when that store holds no entries.
 */
package com.health.client.common.engine;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 以指定KeyStore中的证书作为信任源的SSLSocketFactory；
 * KeyStore为空时使用系统信任的CA证书。
 */
public class CustomSSLSocketFactory extends SSLSocketFactory {

    public CustomSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException,
            KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        // An empty store is passed on as null to the Apache constructor; size() throws if the
        // store was never loaded.
        super(truststore.size() > 0 ? truststore : null);
    }
}
