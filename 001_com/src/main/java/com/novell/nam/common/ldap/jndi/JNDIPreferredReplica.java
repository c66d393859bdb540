package com.novell.nam.common.ldap.jndi;

import java.util.HashMap;
import java.util.Map;

/**
 * The JNDIPreferredReplica class supports the ability to set 
 * the preferred replica for each user store in a manager. 
 * These are the User Stores that the manager manages.
 * 
 * The class manages an internal Map of user store Ids to
 * preferred replica Ids.
 */
public class JNDIPreferredReplica implements IJNDINAMPreferredReplica
{
	/////////////////////////////////////////////////////////////////////////
	//                              Data
	/////////////////////////////////////////////////////////////////////////

	/** Map containing each cached user store Id and the preferred replica's Id for that user store. */
	private Map<String,String> m_hmPreferredReplicas;
	
	/////////////////////////////////////////////////////////////////////////
	//                              Construction
	/////////////////////////////////////////////////////////////////////////	
	
	/**
	 * Instantiates a JNDIPreferredReplica instance.
	 */
	public JNDIPreferredReplica()
	{
		super();
		
		// A plain HashMap without synchronization. Null keys and values are accepted, and a stored
		// null reads the same as no entry.
		m_hmPreferredReplicas = new HashMap<String,String>();
	}
	
	/**
	 * Instantiates a JNDIPreferredReplica instance.
	 * @param strUserStoreId the user store Id for the preferred replica to set.
	 * @param strUserStoreReplicaId the preferred replica Id for the user store Id specified.
	 */
	public JNDIPreferredReplica(String strUserStoreId, String strUserStoreReplicaId)
	{
		this();
		
		// The map starts with exactly one entry.
		m_hmPreferredReplicas.put(strUserStoreId, strUserStoreReplicaId);
	}
	
	/////////////////////////////////////////////////////////////////////////
	//                              Preferred Replicas
	/////////////////////////////////////////////////////////////////////////
	
	/**
	 * Sets the preferred User Store Replica to the value specified 
	 * for the specified user store.
	 * @param userStore the user store to set the preferred replica for. 
	 * @param strPreferredReplicaId the preferred replica Id to set.
	 */
	public void setPreferredReplicaId(JNDIUserStore userStore, String strPreferredReplicaId)
	{
		// The map is keyed by userStore.getId(), not by the system Id. A null userStore throws
		// NullPointerException here. Afterwards the store Id maps only to strPreferredReplicaId,
		// as it does after the String overload.
		String strExisting = m_hmPreferredReplicas.get(userStore.getId());
		if (null != strExisting)
		{
			m_hmPreferredReplicas.remove(userStore.getId());
		}
		m_hmPreferredReplicas.put(userStore.getId(), strPreferredReplicaId);
	}
	
	/**
	 * Gets the preferred user store replica Id for the specified user store.
	 * @param userStore the user store to get the preferred replica for.
	 * @return the preferred replica Id for the user store.
	 */
	public String getPreferredReplicaId(JNDIUserStore userStore)
	{
		return m_hmPreferredReplicas.get(userStore.getId());
	}
	
	/**
	 * Sets the preferred User Store Replica to the value specified 
	 * for the user store with the specified Id.
	 * @param userStoreId the Id of the user store to set the preferred replica for. 
	 * @param strPreferredReplicaId the preferred replica Id to set.
	 */
	public void setPreferredReplicaId(String userStoreId, String strPreferredReplicaId)
	{
		// put replaces any earlier replica Id for this store Id.
		m_hmPreferredReplicas.put(userStoreId, strPreferredReplicaId);
	}
	
	/**
	 * Gets the preferred user store replica Id for the user store with the specified Id.
	 * @param userStoreId the Id of the user store to get the preferred replica for.
	 * @return the preferred replica Id for the user store.
	 */
	public String getPreferredReplicaId(String userStoreId)
	{
		// Returns null both when no preference was set and when null was stored.
		return m_hmPreferredReplicas.get(userStoreId);
	}
}
