package com.novell.nam.common.ldap.jndi;

/**
 *  This interface provides the exposure for retrieving from an user
 *  store the user store replica uniquely associated with an operation
 *  into which that replica's systemId is injected.
 *
 * 
 */
public interface IJNDINAMPreferredReplica {
	// Method to associate an user store replica's systemId with an operation
	public void setPreferredReplicaId(JNDIUserStore userStore, String systemId);
	
	// Method to retrieve the user store replica's systemId, if associated with
	// the currently active operation (or NULL)
	public String getPreferredReplicaId(JNDIUserStore userStore);
	
}
