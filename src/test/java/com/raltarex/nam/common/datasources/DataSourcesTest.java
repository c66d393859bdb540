/*
 * Exercises the web-service and LDAP data-source code against real loopback sockets. The first two
 * tests send WSClientCommon GET and POST calls to an in-process HttpServer or a self-signed HTTPS
 * server, then check the status, body and headers that arrive, or check that the call fails. The
 * third test validates a WSDataSourceProperty and an LdapDataSourceProperty as their fields
 * change. It also probes host availability against one port that listens and one that was just
 * closed. Every server is stopped in a finally block, so a failed assertion leaves no port bound.
 */
package com.raltarex.nam.common.datasources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.raltarex.nam.common.util.SelfSignedHttpsServer;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;

class DataSourcesTest {

    /**
     * Encodes the text as UTF-8 and then as standard Base64. It builds the Basic credentials and
     * also the data-source URLs, which WSDataSourceProperty takes encoded.
     */
    static String base64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void getAndPostCarryBasicAuthWithoutCustomHeaders() throws Exception {
        // The server thread adds one line per request before it responds, so when both calls have
        // returned, both lines are here.
        List<String> received = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api", exchange -> {
            // Each entry is the method, path, Authorization header and body, separated by spaces.
            // A GET sends no body, so its entry ends in a space.
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Authorization") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = "{\"ok\":true}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // Announces a 100-byte body but writes only 6 bytes before closing, so the client sees the
        // stream end early.
        server.createContext("/dropped", exchange -> {
            exchange.sendResponseHeaders(200, 100);
            exchange.getResponseBody().write("{\"ok\":".getBytes(StandardCharsets.UTF_8));
            exchange.getResponseBody().flush();
            exchange.close();
        });
        server.start();
        try {
            // Port 0 in create gives an ephemeral port, which is read back here. The expected
            // entries below show /api without ?q=1, so the query part never reaches the server in
            // either call.
            URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/api?q=1");
            String auth = "Basic " + base64("svc:svc-pw");
            Map<String, Object> get = new WSClientCommon().getResponse(url, new ArrayList<>(), null, null, 5000, auth, null, false);
            Map<String, Object> post = new WSClientCommon().postResponse(url, new ArrayList<>(), "{\"uid\":\"alice\"}", new ArrayList<>(), 5000, auth, null, false);

            assertEquals(200, get.get("statusCode"));
            assertEquals("{\"ok\":true}", get.get("Response_As_Is"));
            assertEquals(200, post.get("statusCode"));
            assertEquals(List.of("GET /api " + auth + " ", "POST /api " + auth + " {\"uid\":\"alice\"}"), received);

            URL dropped = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/dropped");
            // A body cut short of its declared length must surface as an exception, not as a
            // partial response.
            assertThrows(Exception.class, () -> new WSClientCommon().getResponse(dropped, new ArrayList<>(), null, null, 5000, auth, null, false));
        } finally {
            server.stop(0);
        }
    }

    @Test
    void httpsWithTheOverrideFlagChecksTheServerCertificate(@TempDir Path dir) throws Exception {
        // Answers 200 with no body (length -1); only whether the call gets through TLS matters
        // here.
        HttpsServer server = SelfSignedHttpsServer.start(SelfSignedHttpsServer.keyStore(dir), exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        try {
            URL url = new URL("https://localhost:" + server.getAddress().getPort() + "/api");
            // The server's certificate is self-signed and no trust store is set, so with the last
            // argument true the call is expected to throw.
            assertThrows(Exception.class, () -> new WSClientCommon().getResponse(url, new ArrayList<>(), null, null, 5000, "", null, true));
        } finally {
            server.stop(0);
        }
    }

    @Test
    void definitionsAreValidatedAndTheHostIsChecked() throws Exception {
        // The socket is bound and listening but never accepts; connections still complete through
        // its backlog.
        try (ServerSocket listener = new ServerSocket(0)) {
            WSDataSourceProperty ws = new WSDataSourceProperty("users-ws", base64("http://127.0.0.1:" + listener.getLocalPort()),
                    "svc", "svc-pw", "REST", "", "OBASICAUTH", "custom", "root", 5000);
            ws.validate();
            // The password must not appear in toString. The whole string is passed as the failure
            // message, so a leak shows what was printed.
            assertFalse(ws.toString().contains("svc-pw"), ws.toString());
            assertTrue(new WSDataSource(ws).hostAvailabilityCheck());
            // Clearing only the auth type is enough to make the same definition fail validation.
            ws.setAuthType(null);
            assertThrows(IllegalArgumentException.class, ws::validate);
        }
        int closedPort;
        // Opening and closing a socket yields a port that was just free, so nothing listens on it
        // and the connect is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            closedPort = closed.getLocalPort();
        }
        WSDataSource down = new WSDataSource(new WSDataSourceProperty("down", base64("http://127.0.0.1:" + closedPort), "", "", "REST", "", "NONE", "admin", "", 5000));
        Exception e = assertThrows(Exception.class, down::hostAvailabilityCheck);
        assertTrue(e.getMessage().contains("Connection refused"), e.getMessage());

        LdapDataSourceProperty.LdapReplica replica = new LdapDataSourceProperty.LdapReplica();
        replica.setLdapIP("127.0.0.1");
        replica.setLdapport(1389);
        replica.setLdapmaxNumOfConnections(10);
        LdapDataSourceProperty ldap = new LdapDataSourceProperty("users-ldap", "cn=admin,o=test", "admin-pw", "127.0.0.1", 1389,
                false, 10, 1, 10000, 15000, null, "eDirectory", List.of(replica), new ArrayList<>());
        // Replica port 1389 and then 389 both pass, and only the replica port 0 set below is
        // rejected. The top-level port stays 1389 throughout, so the replica's port is what gets
        // checked.
        ldap.validate();
        replica.setLdapport(389);
        ldap.validate();
        replica.setLdapport(0);
        assertThrows(IllegalArgumentException.class, ldap::validate);
        // The replica port is still 0, yet the message names the missing name, so the name check
        // fires first.
        ldap.setName(null);
        IllegalArgumentException missing = assertThrows(IllegalArgumentException.class, ldap::validate);
        assertEquals("data source name can't be empty", missing.getMessage());
    }
}
