/*
 * Gives HTTPS tests a server on 127.0.0.1. Call keyStore first: it writes a fresh key pair and
 * certificate into a PKCS12 file. start then loads that file and serves every path through one
 * handler. The server it returns is already running, and the caller must stop it.
 */
package com.raltarex.nam.common.util;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * An HTTPS server on loopback whose certificate, made by keytool, is self-signed and names only localhost.
 */
public class SelfSignedHttpsServer {

    /**
     * Protects both the key store file and its key entry. Tests also pass it as the trust store
     * password when they trust the same file.
     */
    public static final String PASSWORD = "changeit";

    public static File keyStore(Path dir) throws Exception {
        File keyStore = dir.resolve("localhost.p12").toFile();
        // Runs keytool from the running JDK. The certificate is valid for 2 days and names
        // localhost both as the subject and as the DNS alternative name. inheritIO sends keytool's
        // output to the test console.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "localhost", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "san=dns:localhost",
                "-validity", "2", "-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass", PASSWORD)
                .inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        return keyStore;
    }

    public static HttpsServer start(File keyStore, HttpHandler handler) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore.toPath())) {
            store.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // Only key managers are given; the null trust managers and null random source leave the
        // platform defaults in place.
        context.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", handler);
        server.start();
        return server;
    }
}
