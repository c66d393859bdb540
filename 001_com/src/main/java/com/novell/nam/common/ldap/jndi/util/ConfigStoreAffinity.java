/*
 * Remembers one preferred replica for one configuration store and reports it only when asked about
 * that same store. getByName and getByHost build instances by scanning the store's replicas, and
 * setPreferredReplicaId sets both ids directly; when no replica matches, both ids stay null and
 * lookups return null.
 */
package com.novell.nam.common.ldap.jndi.util;

import com.novell.nam.common.ldap.jndi.IJNDINAMPreferredReplica;
import com.novell.nam.common.ldap.jndi.JNDIUserStore;
import com.novell.nam.common.ldap.jndi.JNDIUserStoreReplica;

public class ConfigStoreAffinity implements IJNDINAMPreferredReplica{

	String m_primaryConfigStoreID = null;
	String m_primaryConfigStoreReplicaID = null;
	
	@Override
	public void setPreferredReplicaId(JNDIUserStore configStore, String strPreferredReplicaId) {
		m_primaryConfigStoreID = configStore.getId();
		m_primaryConfigStoreReplicaID = strPreferredReplicaId;		
	}
	
	@Override
	public String getPreferredReplicaId(JNDIUserStore userStore) {		
		// A store other than the remembered one, or no remembered replica, yields null.
		if(m_primaryConfigStoreID != null && 
				m_primaryConfigStoreID.equals(userStore.getId()) &&
				m_primaryConfigStoreReplicaID != null){	
			return m_primaryConfigStoreReplicaID;
		}
		return null;
	}
	
	public static IJNDINAMPreferredReplica getByName ( JNDIUserStore configStore, String strPreferredReplicaDispName)
	{
		ConfigStoreAffinity preferredConfigStore = new ConfigStoreAffinity();
		JNDIUserStoreReplica[] replicas = configStore.getUserStoreReplicas();
		// Every replica is checked without stopping, so if several display names match, the last
		// one in the array wins.
		for(JNDIUserStoreReplica replica : replicas)
		{
			if ((replica.getDisplayName()).equals(strPreferredReplicaDispName))
			{
				preferredConfigStore.m_primaryConfigStoreID = configStore.getId();
				preferredConfigStore.m_primaryConfigStoreReplicaID = replica.getId();
			}
		}

		return (IJNDINAMPreferredReplica)preferredConfigStore;
	}

	public static IJNDINAMPreferredReplica getByHost(JNDIUserStore configStore,
			String strPreferredReplicaHostName) {
		ConfigStoreAffinity preferredConfigStore = new ConfigStoreAffinity();
		JNDIUserStoreReplica[] replicas = configStore.getUserStoreReplicas();
		for(JNDIUserStoreReplica replica : replicas)
		{
			// This is a suffix match on the host: the value b.c matches host a.b.c, and as with
			// getByName the last match wins.
			if (replica.getHost().endsWith(strPreferredReplicaHostName))
			{
				preferredConfigStore.m_primaryConfigStoreID = configStore.getId();
				preferredConfigStore.m_primaryConfigStoreReplicaID = replica.getId();
			}
		}

		return (IJNDINAMPreferredReplica)preferredConfigStore;		
		
	}	
}
