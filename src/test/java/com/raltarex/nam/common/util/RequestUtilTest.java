package com.raltarex.nam.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class RequestUtilTest {

    @Test
    void sendRequestPostsTheBodyWithSessionCookieAndAuthorization() throws Exception {
        Map<String, String> received = new HashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/staging", exchange -> {
            received.put("method", exchange.getRequestMethod());
            received.put("cookie", exchange.getRequestHeaders().getFirst("Cookie"));
            received.put("authorization", exchange.getRequestHeaders().getFirst("Authorization"));
            received.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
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
        assertEquals("JSESSIONID=session-1", received.get("cookie"));
        assertEquals("Basic YWRtaW46c2VjcmV0", received.get("authorization"));
        assertEquals("<import/>", received.get("body"));
    }
}
