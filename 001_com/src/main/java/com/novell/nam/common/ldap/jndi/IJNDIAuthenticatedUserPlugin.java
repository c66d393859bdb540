/*
 * Two callbacks given a user's DN, password and a shared cookie map: the first receives a replica
 * connection, the second the replica and may throw JNDIException.
 */
package com.novell.nam.common.ldap.jndi;

import java.util.HashMap;

public interface IJNDIAuthenticatedUserPlugin {

    public void onAuthenticatedPrePutConnection(JNDIUserStoreReplicaConnection connection, String dn, String password, HashMap<String, Object> authenticatedPluginCookies);
    public void onAuthenticatedPostPutConnection(JNDIUserStoreReplica replica, String dn, String password, HashMap<String, Object> authenticatedPluginCookies)
    throws JNDIException;
}
