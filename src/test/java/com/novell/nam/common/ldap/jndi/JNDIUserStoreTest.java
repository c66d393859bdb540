/*
 * Runs JNDIUserStore and JNDIUserStoreManager against UnboundID in-memory LDAP servers on
 * loopback, set up to answer like eDirectory. startDirectory() adds a GetEffectiveRights extended
 * operation and a bind interceptor that locks out one user, and seeds the same entries with a
 * description unique to each directory. addReplica() then registers that directory with the store.
 * setUp() builds one eDirectory store with a subtree search context, and tearDown() shuts down the
 * manager and then every directory started. The tests cover XML and HTML dumps, binds and rebinds,
 * the mapping of bind failures, search, read and write, rights, replica failover and preference,
 * and shutdown.
 */
package com.novell.nam.common.ldap.jndi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.naming.directory.BasicAttributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.novell.nam.common.datasource.SimpleWritableDataSource;
import com.novell.nam.common.ldap.jndi.util.ConfigStoreAffinity;
import com.novell.nam.common.ldap.jndi.util.GetAttributes;
import com.unboundid.asn1.ASN1Integer;
import com.unboundid.asn1.ASN1OctetString;
import com.unboundid.asn1.ASN1StreamReader;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryExtendedOperationHandler;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.InMemoryRequestHandler;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.ExtendedRequest;
import com.unboundid.ldap.sdk.ExtendedResult;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.ResultCode;

/**
 * The user stores against in-memory directories on loopback that answer as eDirectory does.
 */
class JNDIUserStoreTest {

    /**
     * BASE is the only search context, so searches see alice and locked but not the admin entry.
     */
    static final String BASE = "ou=users,o=test";
    /**
     * ADMIN is not an entry in the directory; it can bind only through the additional bind
     * credentials added in startDirectory().
     */
    static final String ADMIN = "cn=admin,o=test";
    static final String ALICE = "cn=alice," + BASE;
    static final String LOCKED = "cn=locked," + BASE;

    /**
     * Every directory started is kept here, so tearDown can shut down all of them, including
     * replicas a test has already stopped.
     */
    final List<InMemoryDirectoryServer> directories = new ArrayList<>();
    JNDIUserStoreManager manager;
    JNDIUserStore store;

    /** A directory answering GetEffectiveRights (all entry rights for the admin, browse for others) and locking out one user. */
    InMemoryDirectoryServer startDirectory(String description) throws Exception {
        // The base DN o=test must match the root entry added below, or the adds would be rejected.
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=test");
        config.addAdditionalBindCredentials(ADMIN, "admin-pw");
        // Port 0 gets a free port; the null socket factory means plain LDAP with no TLS.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
        config.addExtendedOperationHandler(new InMemoryExtendedOperationHandler() {
            public String getExtendedOperationHandlerName() {
                return "GetEffectiveRights";
            }

            public List<String> getSupportedExtendedRequestOIDs() {
                return Collections.singletonList("2.16.840.1.113719.1.27.100.33");
            }

            public ExtendedResult processExtendedOperation(InMemoryRequestHandler handler, int messageID, ExtendedRequest request) {
                try {
                    // The request value is read as three BER strings in a fixed order: the object
                    // DN, then the trustee DN, then the attribute name.
                    ASN1StreamReader reader = new ASN1StreamReader(new ByteArrayInputStream(request.getValue().getValue()));
                    String object = reader.readString();
                    String trustee = reader.readString();
                    String attrName = reader.readString();
                    // Nonzero rights are given only for "[Entry Rights]" on alice: 0x1F when the
                    // trustee is the admin and 0x01 for anyone else. For example, alice with
                    // trustee locked gives 0x01, and any other object gives 0.
                    int rights = !"[Entry Rights]".equals(attrName) || !ALICE.equals(object) ? 0 : ADMIN.equals(trustee) ? 0x1F : 0x01;
                    // The result value is the BER encoding of the rights integer wrapped as an
                    // octet string, which getEntryEffectiveRights decodes.
                    return new ExtendedResult(messageID, ResultCode.SUCCESS, null, null, null, "2.16.840.1.113719.1.27.100.34",
                            new ASN1OctetString(new ASN1Integer(rights).encode()), null);
                } catch (Exception e) {
                    // A request value that cannot be decoded yields PROTOCOL_ERROR carrying the
                    // exception message, not a thrown exception.
                    return new ExtendedResult(messageID, ResultCode.PROTOCOL_ERROR, e.getMessage(), null, null, null, null, null);
                }
            }
        });
        config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
            // The interceptor runs before the password check, so a bind as locked fails even with
            // the right password. The store is expected to turn this reply into
            // JNDIExceptionIntruderDetection.
            public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) throws LDAPException {
                if (LOCKED.equals(request.getRequest().getBindDN())) {
                    throw new LDAPException(ResultCode.UNWILLING_TO_PERFORM, "NDS error: login lockout (-197)");
                }
            }
        });
        InMemoryDirectoryServer directory = new InMemoryDirectoryServer(config);
        directory.add("dn: o=test", "objectClass: organization", "o: test");
        directory.add("dn: " + BASE, "objectClass: organizationalUnit", "ou: users");
        // Alice has two mail values for the multi-value read, and a description that differs per
        // directory so a test can tell which replica answered.
        directory.add("dn: " + ALICE, "objectClass: inetOrgPerson", "cn: alice", "sn: Smith", "mail: alice@example.com",
                "mail: a.smith@example.com", "description: " + description, "userPassword: alice-pw");
        directory.add("dn: " + LOCKED, "objectClass: inetOrgPerson", "cn: locked", "sn: Out", "userPassword: locked-pw");
        // Listening starts only after the entries are added, so no client sees a half-filled tree,
        // and getListenPort() becomes valid.
        directory.startListening();
        directories.add(directory);
        return directory;
    }

    JNDIUserStoreReplica addReplica(String name, InMemoryDirectoryServer directory) throws Exception {
        // A replica that is built successfully becomes part of the store: the test that rejects an
        // empty host still counts one replica afterwards.
        return new JNDIUserStoreReplica(store, name, name, "127.0.0.1", directory.getListenPort(), 10, false, null, null);
    }

    @BeforeEach
    void setUp() throws Exception {
        manager = new JNDIUserStoreManager();
        // DIRTYPE_EDIR makes the store use the eDirectory behaviour tested here, and the dumps
        // call it "eDirectory".
        store = new JNDIUserStore(manager, "o=test", "Test Directory", ADMIN, "admin-pw", JNDIUserStore.DIRTYPE_EDIR);
        manager.addUserStore(store);
        // Order 0 and SUBTREE_SCOPE under BASE; the XML dump shows this scope as 2, the value of
        // SearchControls.SUBTREE_SCOPE.
        store.addSearchContext(new JNDIUserStoreSearchContext(0, SearchControls.SUBTREE_SCOPE, BASE));
    }

    @AfterEach
    void tearDown() {
        // The manager is shut down before the directories, so its pools close while the servers
        // can still answer. The shutdown test calls this a second time.
        manager.initiateShutdown();
        directories.forEach(d -> d.shutDown(true));
    }

    @Test
    void configuredManagerShowsItsStoresReplicasAndSearchContexts() throws Exception {
        JNDIUserStoreReplica replica = addReplica("Replica 1", startDirectory("one"));

        String xml = manager.toXML();
        assertTrue(xml.contains("<UserStore id=\"" + store.getId() + "\" systemId=\"o=test\" displayName=\"Test Directory\" directoryName=\"eDirectory\""), xml);
        assertTrue(xml.contains("<SearchContext order=\"0\" scope=\"2\" context=\"" + BASE + "\" />"), xml);
        assertTrue(xml.contains("host=\"ldap://127.0.0.1\" port=\"" + replica.getPort() + "\""), xml);
        String html = manager.toHTML();
        assertTrue(html.contains("User Stores (1)") && html.contains("User Store Replicas (1)") && html.contains("Search Contexts (1)"), html);
        assertTrue(html.contains("<b>User Class: </b>User") && html.contains("<b>Context: </b>" + BASE), html);
        assertEquals(store, manager.getUserStoreForId("o=test"));

        // An empty host is rejected in the constructor, and the replica count below shows that no
        // replica was added.
        assertThrows(JNDIException.class, () -> new JNDIUserStoreReplica(store, "none", "No Host", "", 389, 10, false, null, null));
        assertEquals(1, store.getUserStoreReplicaCount());
    }

    @Test
    void authenticationBindsThenRebindsAndMapsTheDirectoryFailures() throws Exception {
        addReplica("Replica 1", startDirectory("one"));
        List<String> debug = new ArrayList<>();
        // Debug messages are collected, so the test can tell a new user connection from a rebind
        // of an existing one.
        manager.setDebugEventListener(event -> debug.add(event.getMessage()));
        List<JNDIAuditEvent> audit = new ArrayList<>();
        manager.setAuditEventListener(audit::add);

        store.authenticateUser(ALICE, "alice-pw", new HashMap<>());
        assertTrue(debug.stream().anyMatch(m -> m.startsWith("Leaving: CreatedNewUserConn:")), debug.toString());
        // The second login for the same user must rebind the connection made by the first one, not
        // create a new one.
        store.authenticateUser(ALICE, "alice-pw", new HashMap<>());
        assertTrue(debug.stream().anyMatch(m -> m.startsWith("Rebind Success:")), debug.toString());

        // A wrong password maps to JNDIExceptionIncorrectPassword. The empty audit list checked
        // next shows that this case raises no audit event.
        assertThrows(JNDIExceptionIncorrectPassword.class, () -> store.authenticateUser(ALICE, "wrong", new HashMap<>()));

        assertTrue(audit.isEmpty());
        // The lockout reply maps to JNDIExceptionIntruderDetection and also raises exactly one
        // audit event, ID_AUDIT_INTRUDER_LOCKOUT, whose target is the locked DN.
        assertThrows(JNDIExceptionIntruderDetection.class, () -> store.authenticateUser(LOCKED, "locked-pw", new HashMap<>()));
        assertEquals(1, audit.size());
        assertEquals(JNDIAuditEvent.ID_AUDIT_INTRUDER_LOCKOUT, audit.get(0).getId());
        assertEquals(LOCKED, audit.get(0).getProperty(JNDIAuditEvent.KEY_TARGET));
    }

    @Test
    void searchReadAndWriteObjects() throws Exception {
        // Marking description as binary makes the data source read below return it Base64-encoded:
        // the value "one" is expected as its Base64 text.
        manager.setBinaryLdapAttributeNames(new ArrayList<>(List.of("description")));
        addReplica("Replica 1", startDirectory("one"));

        // Searches the subtree under BASE for one mail value; only alice matches, by either of her
        // two values.
        Iterator<SearchResult> found = store.doAdminSearch(BASE, "(mail=alice@example.com)", new String[] {"cn"}, SearchControls.SUBTREE_SCOPE);
        assertEquals(ALICE, found.next().getNameInNamespace());
        assertFalse(found.hasNext());

        assertEquals("Smith", store.getObject(ALICE, new String[] {"sn"}).getAttributes().get("sn").get());
        SimpleWritableDataSource alice = new SimpleWritableDataSource(ALICE);
        store.getObject(ADMIN, ALICE, new String[] {"sn", "mail", "description"}, alice);
        assertArrayEquals(new String[] {"Smith"}, alice.getValues("sn"));
        // Both mail values come back, not only the first.
        assertEquals(2, alice.getValues("mail").length);
        assertArrayEquals(new String[] {Base64.getEncoder().encodeToString("one".getBytes())}, alice.getValues("description"));
        assertEquals(BASE, GetAttributes.getParentFromDN(ALICE));
        // A DN with a single component has no parent, so the result is the empty string.
        assertEquals("", GetAttributes.getParentFromDN("o=test"));

        // Names and values are matched by position, so sn gets "Jones" and description gets
        // "changed".
        store.modifyAttributes(ALICE, new String[] {"sn", "description"}, new Object[] {"Jones", "changed"});
        assertEquals("Jones", store.getObject(ALICE, new String[] {"sn"}).getAttributes().get("sn").get());

        BasicAttributes attrs = new BasicAttributes(true);
        attrs.put("objectClass", "inetOrgPerson");
        attrs.put("cn", "bob");
        attrs.put("sn", "Brown");
        // The new entry is named from the cn attribute under BASE, giving the DN
        // cn=bob,ou=users,o=test.
        store.createObject(BASE, "cn", attrs);
        List<SimpleWritableDataSource> children = store.getChildren(BASE, new String[] {"sn"}, "inetOrgPerson");
        // Three inetOrgPerson children: the seeded alice and locked, plus bob.
        assertEquals(3, children.size());
        assertTrue(children.stream().anyMatch(c -> c.getDN().equals("cn=bob," + BASE) && "Brown".equals(c.getValues("sn")[0])));

        store.deleteObject("cn=bob," + BASE);
        // After the delete, only the two seeded entries remain.
        assertEquals(2, store.getChildren(BASE, new String[] {"sn"}, "inetOrgPerson").size());
    }

    @Test
    void effectiveRightsAreReadWithTheEDirectoryExtendedOperation() throws Exception {
        addReplica("Replica 1", startDirectory("one"));
        // The directory set up in startDirectory() answers the GetEffectiveRights extended
        // operation.
        assertTrue(store.supportsEffectiveRightsRetrieval());

        // Builds the request for object alice and trustee admin, sends it, and decodes the
        // integer; the handler above answers 0x1F.
        int adminRights = store.getEntryEffectiveRights(store.extendedOperation(store.getEntryEffectiveRightsExtendedRequest(ALICE, ADMIN)));
        assertEquals(0x1F, adminRights);
        assertTrue(store.hasEntrySupervisorRights(adminRights) && store.hasEntryDeleteRights(adminRights));

        // With locked as trustee the handler answers 0x01, which must count as browse but not as
        // supervisor or add.
        int userRights = store.getEntryEffectiveRights(store.extendedOperation(store.getEntryEffectiveRightsExtendedRequest(ALICE, LOCKED)));
        assertTrue(store.hasEntryBrowseRights(userRights));
        assertFalse(store.hasEntrySupervisorRights(userRights) || store.hasEntryAddRights(userRights));
    }

    @Test
    void authenticationFailsOverToTheReplicaThatIsUp() throws Exception {
        InMemoryDirectoryServer first = startDirectory("one");
        JNDIUserStoreReplica stopped = addReplica("Replica 1", first);
        addReplica("Replica 2", startDirectory("two"));
        // The first replica stays registered but no longer listens, so a login sent to it first
        // has to move to replica 2.
        first.shutDown(true);

        // Prefers the stopped replica, so the login tries it first; it still succeeds, through
        // replica 2.
        JNDIPreferredReplica preferred = new JNDIPreferredReplica(store.getId(), stopped.getId());
        store.authenticateUser(ALICE, "alice-pw", new HashMap<>(), preferred);
        // The failed replica is marked as being restarted.
        assertTrue(stopped.isBeingRestarted());
    }

    @Test
    void preferredReplicaIsUsedFirst() throws Exception {
        JNDIUserStoreReplica one = addReplica("Replica 1", startDirectory("one"));
        JNDIUserStoreReplica two = addReplica("Replica 2", startDirectory("two"));
        String[] description = {"description"};

        // The description tells the replicas apart: "two" comes only from the second directory, so
        // the preferred replica answered.
        assertEquals("two", store.getObject(ALICE, description, new JNDIPreferredReplica(store.getId(), two.getId()))
                .getAttributes().get("description").get());
        assertEquals("one", store.getObject(ALICE, description, new JNDIPreferredReplica(store.getId(), one.getId()))
                .getAttributes().get("description").get());
        // Finds the replica by its display name, and it has to lead to the same directory as
        // preferring it by id.
        assertEquals("two", store.getObject(ALICE, description, ConfigStoreAffinity.getByName(store, "Replica 2"))
                .getAttributes().get("description").get());
    }

    @Test
    void initiateShutdownClosesThePools() throws Exception {
        addReplica("Replica 1", startDirectory("one"));
        // A successful login leaves pooled connections open, so the shutdown has something to
        // close.
        store.authenticateUser(ALICE, "alice-pw", new HashMap<>());
        assertFalse(store.isShutdown());

        manager.initiateShutdown();
        // Shutdown finishes in the background; the loop polls every 100 ms for up to 10 seconds.
        for (int i = 0; i < 100 && !store.isShutdown(); i++) {
            Thread.sleep(100);
        }
        assertTrue(store.isShutdown());
        assertTrue(store.isShuttingDown());
        // After shutdown the manager no longer holds the store.
        assertEquals(0, manager.getUserStoreCount());
    }
}
