/*
 * Checks RequestUtil against loopback servers. sendRequest must carry the method, session cookie,
 * Authorization header and body to a plain HTTP server. HTTPS calls must fail unless the JVM trust
 * store holds the server's self-signed certificate and the host name matches it. The trust store
 * properties are cleared and the servers stopped in finally blocks.
 */
package com.raltarex.nam.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;

class RequestUtilTest {

    @Test
    void sendRequestPostsTheBodyWithSessionCookieAndAuthorization() throws Exception {
        // Written on the server thread, and read only after the response code has arrived and the
        // server has stopped.
        Map<String, String> received = new HashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/staging", exchange -> {
            received.put("method", exchange.getRequestMethod());
            received.put("cookie", exchange.getRequestHeaders().getFirst("Cookie"));
            received.put("authorization", exchange.getRequestHeaders().getFirst("Authorization"));
            received.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A status of 201 with length -1 sends no body; only the status code is read.
            exchange.sendResponseHeaders(201, -1);
            exchange.close();
        });
        server.start();
        try {
            HttpURLConnection conn = RequestUtil.sendRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/staging",
                    "session-1", "Basic YWRtaW46c2VjcmV0", "POST", "<import/>");
            assertEquals(201, conn.getResponseCode());
        } finally {
            server.stop(0);
        }
        assertEquals("POST", received.get("method"));
        // The session argument arrives as the value of a JSESSIONID cookie.
        assertEquals("JSESSIONID=session-1", received.get("cookie"));
        assertEquals("Basic YWRtaW46c2VjcmV0", received.get("authorization"));
        assertEquals("<import/>", received.get("body"));
    }

    @Test
    void httpsRequestsCheckTheServerCertificateAndItsHostName(@TempDir Path dir) throws Exception {
        File keyStore = SelfSignedHttpsServer.keyStore(dir);
        HttpsServer server = SelfSignedHttpsServer.start(keyStore, exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        String port = ":" + server.getAddress().getPort() + "/";
        try {
            // No trust store property is set yet, so the self-signed certificate is unknown and
            // the request fails with an SSLException.
            HttpURLConnection untrusted = RequestUtil.sendRequest("https://localhost" + port, null, null, "GET", null);
            assertThrows(SSLException.class, untrusted::getResponseCode);

            System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", SelfSignedHttpsServer.PASSWORD);
            assertEquals(200, RequestUtil.invokeExtURL("https://localhost" + port, "GET", null).getResponseCode());
            HttpURLConnection otherHost = RequestUtil.invokeExtURL("https://127.0.0.1" + port, "GET", null);
            assertThrows(SSLException.class, otherHost::getResponseCode);
        } finally {
            // Clearing both properties keeps later tests in the same JVM from seeing this trust
            // store.
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
            server.stop(0);
        }
    }
}
