/*
 * Runs one scenario from main. It seeds an in-memory LDAP directory, then registers a JNDI user
 * store with the manager and gives it a search context. A replica is built with that store as its
 * owner and with the directory's listening port. The store then does an admin search, a user
 * authentication and an attribute read before the manager and the directory are shut down.
 */
package com.novell.nam.common.example;

import com.novell.nam.common.datasource.SimpleWritableDataSource;
import com.novell.nam.common.ldap.jndi.JNDIUserStore;
import com.novell.nam.common.ldap.jndi.JNDIUserStoreManager;
import com.novell.nam.common.ldap.jndi.JNDIUserStoreReplica;
import com.novell.nam.common.ldap.jndi.JNDIUserStoreSearchContext;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Iterator;

import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Example of the LDAP user stores of the common library. It starts an
 * in-memory LDAP directory on loopback (UnboundID's InMemoryDirectoryServer,
 * standing in for eDirectory) with a few users; then, through the library,
 * it searches a user, authenticates them, reads their attributes and shuts down.
 */
public class LdapUserStoreExample
{
	private static final String BASE = "ou=users,o=example";
	private static final String ADMIN_DN = "cn=admin,o=example";
	private static final String ADMIN_PASSWORD = "admin-secret";

	public static void main(String[] args) throws Exception
	{
		// Every entry must sit under the o=example suffix, so the organization and unit entries
		// are added before the users, whose parent entry has to exist already.
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=example");
		config.addAdditionalBindCredentials(ADMIN_DN, ADMIN_PASSWORD);
		// Port 0 lets the operating system pick a free port; the real port is read back with
		// getListenPort once listening starts.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
		InMemoryDirectoryServer directory = new InMemoryDirectoryServer(config);
		directory.add("dn: o=example", "objectClass: organization", "o: example");
		directory.add("dn: " + BASE, "objectClass: organizationalUnit", "ou: users");
		// Each row holds cn, givenName and sn; a user's password is the cn plus a fixed suffix,
		// which matches the credential given when alice is authenticated.
		String[][] arUsers = {{"alice", "Alice", "Smith"}, {"bob", "Bob", "Jones"}, {"carol", "Carol", "Brown"}};
		for (String[] user : arUsers)
		{
			directory.add("dn: cn=" + user[0] + "," + BASE, "objectClass: inetOrgPerson", "cn: " + user[0],
					"givenName: " + user[1], "sn: " + user[2], "mail: " + user[0] + "@example.com",
					"userPassword: " + user[0] + "-password");
		}
		directory.startListening();
		System.out.println("Directory listening on 127.0.0.1:" + directory.getListenPort());

		JNDIUserStoreManager manager = new JNDIUserStoreManager();
		JNDIUserStore store = new JNDIUserStore(manager, "o=example", "Example Directory", ADMIN_DN, ADMIN_PASSWORD,
				JNDIUserStore.DIRTYPE_EDIR);
		manager.addUserStore(store);
		store.addSearchContext(new JNDIUserStoreSearchContext(0, SearchControls.SUBTREE_SCOPE, BASE));
		new JNDIUserStoreReplica(store, "replica-1", "Replica 1", "127.0.0.1", directory.getListenPort(), 10, false, null, null);

		// next() expects at least one match and throws NoSuchElementException if the search
		// returns nothing.
		Iterator<SearchResult> found = store.doAdminSearch(BASE, "(givenName=Alice)", new String[] {"cn"}, SearchControls.SUBTREE_SCOPE);
		// This gives the full DN, e.g. cn=alice,ou=users,o=example, which is used for both
		// authentication and the attribute read.
		String strDN = found.next().getNameInNamespace();
		System.out.println("Found user " + strDN);

		store.authenticateUser(strDN, "alice-password", new HashMap<String, Object>());
		System.out.println("Authenticated " + strDN);

		String[] arAttrs = {"givenName", "sn", "mail"};
		// The data source is keyed by the DN; after getObject returns, the requested attributes
		// are read back from it by name.
		SimpleWritableDataSource user = new SimpleWritableDataSource(strDN);
		store.getObject(ADMIN_DN, strDN, arAttrs, user);
		for (String strAttr : arAttrs)
		{
			System.out.println(strAttr + ": " + String.join(", ", user.getValues(strAttr)));
		}

		manager.initiateShutdown();
		directory.shutDown(true);
		// Ends the JVM even if any non-daemon threads are still running.
		System.exit(0);
	}
}
