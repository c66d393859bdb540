/*
 * Runs virtual attribute evaluation end to end. VirtualAttrScriptEngine.runJavaScript calls a
 * script's main with input values matched by alias, and in web-service mode it hands main the raw
 * response. AttributeQueryService runs an AttributeQuery against the data source manager for its
 * type: a loopback HttpServer for ws, an in-memory H2 database for db, and an in-memory LDAP
 * directory for ldap. It replaces the %uid% placeholder and maps the results to output attribute
 * names. Each test owns its servers and stops them in a finally block.
 */
package com.raltarex.nam.common.util.virtualAttributes;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.directory.SearchControls;

import org.junit.jupiter.api.Test;

import com.novell.nam.common.ldap.jndi.JNDIUserStore;
import com.novell.nam.common.ldap.jndi.JNDIUserStoreManager;
import com.novell.nam.common.ldap.jndi.JNDIUserStoreReplica;
import com.novell.nam.common.ldap.jndi.JNDIUserStoreSearchContext;
import com.raltarex.nam.common.datasources.DBDataSource;
import com.raltarex.nam.common.datasources.DBDataSourceManager;
import com.raltarex.nam.common.datasources.WSDataSource;
import com.raltarex.nam.common.datasources.WSDataSourceManager;
import com.raltarex.nam.common.datasources.WSDataSourceProperty;
import com.sun.net.httpserver.HttpServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

class VirtualAttributeTest {

    /**
     * Builds a one-parameter VirtualAttribute only to get an input parameter whose alias is the
     * given placeholder; the attribute itself is then dropped.
     */
    static VirtualAttributeInputParam input(String alias) {
        VirtualAttribute va = new VirtualAttribute();
        va.addInputParam(alias, "uid", "User Id", "token-uid", "default", "ldap", null, new ArrayList<String>());
        return va.getInputParams().get(0);
    }

    @Test
    void scriptJoinsAndUpperCasesItsInputs() throws Exception {
        VirtualAttribute va = new VirtualAttribute();
        // main's parameters have the same names as the input aliases added next, in the same
        // order.
        va.setScript("function main(first, last) {\n  return (first + ' ' + last).toUpperCase();\n}");
        va.addInputParam("first", "givenName", "Given Name", "token-first", "default", "ldap", null, new ArrayList<String>());
        va.addInputParam("last", "sn", "Surname", "token-last", "default", "ldap", null, new ArrayList<String>());

        // A value with a quote, and later one with CR LF, come back upper-cased and otherwise
        // unchanged, so neither character breaks the call.
        Map<String, List<String>> values = Map.of("first", List.of("alice"), "last", List.of("o'smith"));
        assertEquals(List.of("ALICE O'SMITH"), VirtualAttrScriptEngine.runJavaScript(va.getScript(), va.getInputParams(), values, false));
        values = Map.of("first", List.of("alice"), "last", List.of("smith\r\njr"));
        assertEquals(List.of("ALICE SMITH\r\nJR"), VirtualAttrScriptEngine.runJavaScript(va.getScript(), va.getInputParams(), values, false));

        // An empty script fails with this exact message.
        Exception e = assertThrows(Exception.class, () -> VirtualAttrScriptEngine.runJavaScript("", va.getInputParams(), new HashMap<>(), false));
        assertEquals("Passed script is empty!", e.getMessage());
    }

    @Test
    void webServiceScriptReturnsEachElementOfAnArray() throws Exception {
        // The script ends with a line comment after main's closing brace, and main must still run.
        String script = "function main(Response_As_Is) {\n  return JSON.parse(Response_As_Is).users;\n} // the users";
        List<String> result = VirtualAttrScriptEngine.runJavaScript(script, new ArrayList<>(), new HashMap<>(), false, true,
                "{\"users\":[{\"uid\":\"alice\"},{\"uid\":\"bob\"},[\"x\",\"y\"]]}");
        // Each array element becomes one result string. Objects come back as JSON text, while the
        // nested array comes back as [x,y] without quotes.
        assertEquals(List.of("{\"uid\":\"alice\"}", "{\"uid\":\"bob\"}", "[x,y]"), result);
    }

    @Test
    void webServiceQuerySendsTheInputsHeadersAndBasicAuthAndParsesTheResponse() throws Exception {
        Map<String, String> received = new HashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received.put("uri", exchange.getRequestURI().toString());
            received.put("tenant", exchange.getRequestHeaders().getFirst("X-Tenant"));
            received.put("authorization", exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] body = "{\"first\":\"Alice\",\"last\":\"Smith\",\"mail\":\"alice@example.com\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // The data source takes its base URL Base64-encoded.
            String url = Base64.getEncoder().encodeToString(("http://127.0.0.1:" + server.getAddress().getPort()).getBytes(StandardCharsets.UTF_8));
            WSDataSourceManager wsManager = new WSDataSourceManager();
            // The data source itself holds empty credentials, so the user name and password set on
            // the query below build the Basic header.
            wsManager.addDataSource("users-ws", new WSDataSource(new WSDataSourceProperty("users-ws", url, "", "", "REST", "", "OBASICAUTH", "custom", "", 5000)));

            AttributeQuery aq = new AttributeQuery();
            aq.setDataSourceName("users-ws");
            aq.setDataSourceType("ws");
            aq.setDataSourceUserName("svc");
            aq.setDataSourcePassword("svc-pw");
            aq.setWsMethod("GET");
            // %uid% appears in the path, in the X-Tenant header template and as the alias of the
            // single data input. Each occurrence is replaced by the value passed to the call.
            aq.setQuery("/users/%uid%?format=json");
            aq.getWsHeaders().add(new AttributeQuery.HeaderParam("X-Tenant", "tenant-of-%uid%", "plain"));
            aq.getDataInputs().add(input("%uid%"));
            aq.getOutputAttributes().add(new AttributeQuery.Pair("name", "fullName"));
            aq.getOutputAttributes().add(new AttributeQuery.Pair("mail", "email"));
            // The object the script returns is keyed by the second name of each output Pair, and
            // those same names key the result map.
            aq.setWsResParsingFn("function main(Response_As_Is) {\n  var u = JSON.parse(Response_As_Is);\n"
                    + "  return {fullName: u.first + ' ' + u.last, email: u.mail};\n} // name and mail");

            AttributeQueryService service = new AttributeQueryService(aq, null, null, wsManager);
            Map<String, List<Object>> attrs = service.getAttributeValuesForWS(null, false, false, Map.of("%uid%", List.of("alice")), false);

            assertEquals(List.of("Alice Smith"), attrs.get("fullName"));
            assertEquals(List.of("alice@example.com"), attrs.get("email"));
            assertEquals("/users/alice?format=json", received.get("uri"));
            assertEquals("tenant-of-alice", received.get("tenant"));
            assertEquals("Basic " + Base64.getEncoder().encodeToString("svc:svc-pw".getBytes(StandardCharsets.UTF_8)), received.get("authorization"));
            // The stored header template keeps its placeholder, so the query can run again for
            // another user.
            assertEquals("tenant-of-%uid%", aq.getWsHeaders().get(0).getHeaderValue());
        } finally {
            server.stop(0);
        }
    }

    @Test
    void databaseQueryMapsTheColumnsToTheOutputAttributes() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the setup connection closes,
        // so the data source's own connections see the table.
        String url = "jdbc:h2:mem:virtualattributes;DB_CLOSE_DELAY=-1";
        try (Connection c = DriverManager.getConnection(url, "sa", ""); Statement s = c.createStatement()) {
            s.execute("create table users (uid varchar(20), dept varchar(20), phone varchar(20))");
            // Besides the ordinary rows, one uid holds a quote (written doubled in SQL) and one
            // holds the literal placeholder text.
            s.execute("insert into users values ('alice', 'Sales', '555-0100'), ('bob', 'IT', '555-0199'), ('o''brien', 'HR', '555-0142'), ('x%uid%', 'Ops', '555-0111')");
        }
        DBDataSourceManager dbManager = new DBDataSourceManager();
        dbManager.addDataSource("hr-db", new DBDataSource(url, "sa", ""));
        AttributeQuery aq = new AttributeQuery();
        aq.setDataSourceName("hr-db");
        aq.setDataSourceType("db");
        aq.setQuery("select dept, phone from users where uid = '%uid%'");
        aq.getOutputAttributes().add(new AttributeQuery.Pair("dept", "department"));
        aq.getOutputAttributes().add(new AttributeQuery.Pair("phone", "telephone"));

        // A plain value selects exactly one row, and each column lands under its output name.
        Map<String, List<Object>> attrs = new AttributeQueryService(aq, null, dbManager, null).getAttributeValues(Map.of("%uid%", "alice"), false);
        assertEquals(List.of("Sales"), attrs.get("department"));
        assertEquals(List.of("555-0100"), attrs.get("telephone"));
        // A value with a quote must still match its row, so the quote cannot end the SQL string
        // literal early.
        attrs = new AttributeQueryService(aq, null, dbManager, null).getAttributeValues(Map.of("%uid%", "o'brien"), false);
        assertEquals(List.of("HR"), attrs.get("department"));
        // The placeholder is followed by a LIKE wildcard, so a prefix of the quoted uid is enough
        // to find its row.
        aq.setQuery("select dept, phone from users where uid like '%uid%%'");
        attrs = new AttributeQueryService(aq, null, dbManager, null).getAttributeValues(Map.of("%uid%", "o'b"), false);
        assertEquals(List.of("HR"), attrs.get("department"));
        // This value contains the placeholder itself. The Ops row is found only if the substituted
        // text is not substituted a second time.
        attrs = new AttributeQueryService(aq, null, dbManager, null).getAttributeValues(Map.of("%uid%", "x%uid%"), false);
        assertEquals(List.of("Ops"), attrs.get("department"));
    }

    @Test
    void ldapQueryReadsTheUserStore() throws Exception {
        // Sets up an in-memory directory with root o=test, an extra bind DN for the admin and a
        // loopback listener on an ephemeral port.
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=test");
        config.addAdditionalBindCredentials("cn=admin,o=test", "admin-pw");
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
        InMemoryDirectoryServer directory = new InMemoryDirectoryServer(config);
        directory.add("dn: o=test", "objectClass: organization", "o: test");
        directory.add("dn: cn=alice,o=test", "objectClass: inetOrgPerson", "cn: alice", "sn: Smith",
                "mail: alice@example.com", "mail: a.smith@example.com");
        // The Java string doubles each backslash, so the LDIF DN escapes one backslash, and the cn
        // value holds a single backslash.
        directory.add("dn: cn=corp\\\\carol,o=test", "objectClass: inetOrgPerson", "cn: corp\\carol", "sn: Jones");
        directory.startListening();
        JNDIUserStoreManager manager = new JNDIUserStoreManager();
        try {
            JNDIUserStore store = new JNDIUserStore(manager, "test-store", "Test", "cn=admin,o=test", "admin-pw", JNDIUserStore.DIRTYPE_EDIR);
            manager.addUserStore(store);
            store.addSearchContext(new JNDIUserStoreSearchContext(0, SearchControls.SUBTREE_SCOPE, "o=test"));
            // Points the replica at the directory's actual listen port, which is known only after
            // startListening.
            new JNDIUserStoreReplica(store, "r1", "Replica 1", "127.0.0.1", directory.getListenPort(), 5, false, null, null);

            AttributeQuery aq = new AttributeQuery();
            aq.setDataSourceName("test-store");
            aq.setDataSourceType("ldap");
            aq.setQuery("(cn=%uid%)");
            aq.getOutputAttributes().add(new AttributeQuery.Pair("sn", "surname"));
            aq.getOutputAttributes().add(new AttributeQuery.Pair("mail", "email"));

            Map<String, List<Object>> attrs = new AttributeQueryService(aq, manager, null, null).getAttributeValues(Map.of("%uid%", "alice"), false);
            assertEquals(List.of("Smith"), attrs.get("surname"));
            // A multi-valued attribute comes back as a single list element: an array of all its
            // values. A single value comes back as a plain string.
            assertArrayEquals(new Object[] {"alice@example.com", "a.smith@example.com"}, (Object[]) attrs.get("email").get(0));
            // The backslash in this value is special in LDAP filters, so it must be escaped when
            // placed into (cn=%uid%) for the entry to be found.
            attrs = new AttributeQueryService(aq, manager, null, null).getAttributeValues(Map.of("%uid%", "corp\\carol"), false);
            assertEquals(List.of("Jones"), attrs.get("surname"));
        } finally {
            manager.initiateShutdown();
            directory.shutDown(true);
        }
    }
}
