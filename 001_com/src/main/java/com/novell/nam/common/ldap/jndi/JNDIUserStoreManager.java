package com.novell.nam.common.ldap.jndi;

import com.novell.nam.common.util.HTMLUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

/**
 * The JNDIUserStoreManager manages a list of JNDIUserStore instances
 * and an optional trust config datastore.
 * 
 * All the User Stores and Replicas configured through this
 * manager will be shared among every one use of it.
 */
public class JNDIUserStoreManager implements IJNDIXML
{
	/////////////////////////////////////////////////////////////////////////
	//                                 Data
	/////////////////////////////////////////////////////////////////////////
	
	/** The trust config datastore for this configuration. */ 
	private JNDIUserStore m_trustConfigDataStore;
	
	/** A list of platform user stores. */
	private ArrayList<JNDIUserStore> m_alUserStores;
	
	/**
	 * A generated identifier ("MG" followed by a random UUID). It is not
	 * dependent on the session state.
	 */
	private String m_strId;
	
	/** Names of binary LDAP attributes that have to be returned in byte arrays. */
	private ArrayList<String> m_alLdapAttrsBinary;
	
	/** Space separated values of all binary LDAP attributes. */
	private String m_strLdapAttrsBinary;

	/**
	 * The installed log event listener.
	 */
	private IJNDILogEventListener m_logEventListener;
	
	/**
	 * Security and Audit Event listeners.
	 */
	private IJNDIAuditEventListener m_auditEventListener;
	
	/**
	 * Debugging event listener.
	 */
	private IJNDIDebugEventListener m_debugEventlistener;
	
	/**
	 * Monitoring Event Listener.
	 */
	private IJNDIMonitoringListener m_monitoringListener;
	
	/**
	 * Installed after authentication user plugin.
	 */
	private IJNDIAuthenticatedUserPlugin m_authenticatedUserPlugin;
	
	
	/////////////////////////////////////////////////////////////////////////
	//                         Construction, Initialization, Shutdown
	/////////////////////////////////////////////////////////////////////////
	
	/**
	 * Construction. Server list data is empty. Ready for input.
	 */
	public JNDIUserStoreManager()
	{
		super();
		
		m_trustConfigDataStore = null;
		
		m_alUserStores = new ArrayList<JNDIUserStore>();
		
		// For example "MG" followed by a 36-character UUID string. The value is fixed for the life
		// of this instance and survives initiateShutdown(), so a restarted manager keeps its Id.
		m_strId = "MG" + UUID.randomUUID().toString();
	}
	
	/////////////////////////////////////////////////////////////////////////
	//                              Configuration
	/////////////////////////////////////////////////////////////////////////

	/**
	 * Sets the Trust Config Datastore.
	 * @param trustConfigDataStore the trust config datastore.
	 */
	public void setTrustConfigDataStore(JNDIUserStore trustConfigDataStore)
	{
		m_trustConfigDataStore  = trustConfigDataStore;
		
		//*****************************************************************
		// Here we add one fixed search context for the admin users. 
		// Its order is one greater than the count of previously set
		// search contexts, or 0 if no search contexts have been added.
		//*****************************************************************
		int adminUsersSearchContextOrder = 0;	
		// The order is worked out from the contexts already on the store: 0 contexts gives order
		// 0, and 3 contexts gives order 4.
		if (0 != m_trustConfigDataStore.getSearchContextCount())
		{
			adminUsersSearchContextOrder = m_trustConfigDataStore.getSearchContextCount() + 1; 
		}
		// Every call adds another admin context, so setting the same store twice adds it twice. A
		// null argument throws at the count check, after the field has already been assigned.
		m_trustConfigDataStore.addSearchContext(new JNDIUserStoreSearchContext(adminUsersSearchContextOrder,2,
				"ou=UsersContainer,ou=Partition,ou=PartitionsContainer,ou=VCDN_Root,ou=accessManagerContainer,o=novell"));
		// Links the store back to this manager, so the store is tied to this manager's listeners
		// and settings.
		m_trustConfigDataStore.setUserStoreManager(this);
	}
	
	/**
	 * Gets the trust config data store.
	 * @return the data store.
	 */
	public JNDIUserStore getTrustConfigDataStore()
	{
		return m_trustConfigDataStore;
	}
	
	/**
	 * Sets the list of user stores.
	 * @param alUserStores list of user stores.
	 */
	public void setUserStores(ArrayList<JNDIUserStore> alUserStores)
	{
		// The list is kept by reference, not copied. A null list makes addUserStore, getUserStores
		// and the replica lookup throw, although areAnyUserStoreLDAPS, getLoad and the printers
		// tolerate it.
		m_alUserStores = alUserStores;
	}	
	
	/**
	 * Adds a single user store to the end of the list.
	 * @param userStore the user store.
	 */	
	public void addUserStore(JNDIUserStore userStore)
	{
		m_alUserStores.add(userStore);
	}
	
	/**
	 * Gets an iterator to the user stores in this list.
	 * @return an iterator to the user stores.
	 */
	public Iterator<JNDIUserStore> getUserStores()
	{
		// The iterator runs over the live list: adding a store while iterating fails on the next
		// step. After initiateShutdown() it keeps walking the old list.
		return m_alUserStores.iterator();
	}
	
	/**
	 * Gets the count of user stores in this list.
	 * @return the count of user stores.
	 */
	public int getUserStoreCount()
	{
		return m_alUserStores.size();
	}
	
	/**
	 * Gets the Id of this user store manager.
	 * @return the generated static Id.
	 */
	public String getId()
	{
		return m_strId;
	}
	
	/**
	 * Shuts down this user store manager. A separate thread
	 * shuts down every user store on it's list.
	 */
	public void initiateShutdown()
	{		
		// Returns without waiting. The background thread may take about 60 seconds to finish, and
		// listeners stay set so it can still report through this manager.
		if (isDebugEnabled())
		{
			fireDebugEvent(new JNDIDebugEvent("Initiating shutdown of User Store Manager: Id: " + getId()));
		}
		
		//*****************************************************************
		// Here we perform the shutdown and wait in a separate thread so
		// the caller is not blocked.
		//*****************************************************************
		JNDIUserStoreManagerShutDownThread shutdownThread = 
			new JNDIUserStoreManagerShutDownThread(this,m_alUserStores,m_trustConfigDataStore);
		
		// The thread already holds the current list and trust config store. Clearing the fields
		// before building it would hand it an empty list, and it would return without shutting
		// anything down.
		shutdownThread.start();
		
		//*****************************************************************
		// Here we snap off the user stores from the arraylists, and replace
		// the user stores back to empty. This will allow this manager to
		// be started back up again.
		//*****************************************************************
		m_alUserStores = new ArrayList<JNDIUserStore>();
		// Listeners, the Id and the binary attribute names are kept. A trust config store must be
		// set again before reuse.
		m_trustConfigDataStore = null;
	}

	/////////////////////////////////////////////////////////////////////////
	//                              Debugging & Monitoring
	/////////////////////////////////////////////////////////////////////////
	
	/**
	 * Sets the current monitoring listener for the entire user store manager.
	 * @param listener the monitoring listener to set.
	 * @return the previous monitoring listener that was set. null if none.
	 */
	public IJNDIMonitoringListener setMonitoringListener(IJNDIMonitoringListener listener)
	{
		// The swap lets a caller restore the earlier listener later; null removes monitoring.
		IJNDIMonitoringListener previous = m_monitoringListener;
		m_monitoringListener = listener;
		return previous;
	}
	
	/**
	 * Gets the current monitoring listener for the entire user store manager.
	 * @return the current monitoring listener.
	 */
	public IJNDIMonitoringListener getMonitoringListener()
	{
		return m_monitoringListener;
	}
	
	/**
	 * Gets a flag indicating whether a monitoring listener exists.
	 * @return true if a monitoring listener exists.
	 */
	public boolean existsMonitoringListener()
	{
		return null != m_monitoringListener;
	}
	
	/**
	 * Sets a debug event listener for all the user stores.
	 * @param listener the debug listener to set.
	 * @return the previous debug event listener set. Null if no previous.
	 */
	public IJNDIDebugEventListener setDebugEventListener(IJNDIDebugEventListener listener)
	{
		IJNDIDebugEventListener previous = m_debugEventlistener;
		m_debugEventlistener = listener;
		return previous;
	}
	
	/**
	 * Fires a debug event.
	 * @param debugEvent the debug event to fire.
	 */
	public void fireDebugEvent(JNDIDebugEvent debugEvent)
	{
		// With no listener the event is dropped. Callers check isDebugEnabled() first so the
		// message is not built for nothing.
		if (null != m_debugEventlistener)
		{
			m_debugEventlistener.debug(debugEvent);
		}
	}
	
	/**
	 * Determines whether debugging is enabled for an entire manager.
	 * @return true if debugging is on.
	 */
	public boolean isDebugEnabled()
	{
		return null != m_debugEventlistener;
	}

	/////////////////////////////////////////////////////////////////////////
	//                              Logging & Auditing
	/////////////////////////////////////////////////////////////////////////
	
	/**
	 * Sets a log event listener for all the user stores.
	 * @param l the log event listener.
	 */
	public void setLogEventListener(IJNDILogEventListener l)
	{
		m_logEventListener = l;
	}
	
	/**
	 * Determines whether a log event listener exists yet.
	 * @return true if a log event listener has been set.
	 */
	public boolean existsLogEventListener()
	{
		return null != m_logEventListener;
	}
	
	/**
	 * Sets a audit event listener for all the user stores.
	 * @param l the audit event listener.
	 */
	public void setAuditEventListener(IJNDIAuditEventListener l)
	{
		m_auditEventListener = l;
	}
	
	/**
	 * Determines whether a audit event listener exists yet.
	 * @return true if a audit event listener has been set.
	 */
	public boolean existsAuditEventListener()
	{
		return null != m_auditEventListener;
	}
	
	/**
	 * Fires a log event. Convenience method for use by all the
	 * user stores and replicas in this manager.
	 * @param event the log event to fire.
	 */
	void fireLogEvent(JNDILogEvent event)
	{
		// Package-private so that stores and replicas in this package report through one listener.
		// With no listener the event is dropped.
		if (null != m_logEventListener)
		{
			m_logEventListener.accept(event);
		}
	}
	
	/**
	 * Fires a audit event. Convenience method for use by all the
	 * user stores and replicas in this manager.
	 * @param event the audit event to fire.
	 */
	void fireAuditEvent(JNDIAuditEvent event)
	{
		if (null != m_auditEventListener)
		{
			m_auditEventListener.accept(event);
		}				
	}
	
	/**
	 * Sets the user plugin that does special work when a user 
	 * is authenticated.
	 * @param plugin the plugin instance to set.
	 */
	public void setAuthenticatedUserPlugin(IJNDIAuthenticatedUserPlugin plugin)
	{
		m_authenticatedUserPlugin = plugin;
	}
	
	/**
	 * Determines whether a auth. user plugin has been installed.
	 * @return true if an authenticated user plugin has been installed.
	 */
	public boolean existsAuthenticatedUserPlugin()
	{
		return null != m_authenticatedUserPlugin;
	}
	
	/**
	 * Gets the installed authenticated user plugin.
	 * @return the plugin, null if none has been installed.
	 */
	public IJNDIAuthenticatedUserPlugin getAuthenticatedUserPlugin()
	{
		return m_authenticatedUserPlugin;
	}
	
	/////////////////////////////////////////////////////////////////////////
	//                            Convenience Data/Utility Methods
	/////////////////////////////////////////////////////////////////////////

	/**
	 * Gets the replica for the specified Id.
	 * @param strId the replica id to retrieve the replica for.
	 * @return replica for the specified Id. null if replica does not exist.
	 */
	public JNDIUserStoreReplica getUserStoreReplicaForId(String strId)
	{		
		// Only the user store list is searched. The trust config store is searched only if it was
		// also added to that list, and the first replica whose system Id matches wins.
		JNDIUserStore userStore = null;
		JNDIUserStoreReplica[] arReplicas = null;
		
		for (int i = 0; i < m_alUserStores.size(); i++)
		{
			userStore = m_alUserStores.get(i);
			arReplicas = userStore.getUserStoreReplicas();
			if (null != arReplicas)
			{
				for (int r = 0; r < arReplicas.length; r++)
				{
					if (arReplicas[r].getSystemId().equals(strId))
					{
						return arReplicas[r];
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Retrieves the user store with the specified system Id.
	 * @param strId the system Id.
	 * @return the user store retrieved. null if not contained in the list.
	 */
	public JNDIUserStore getUserStoreForId(String strId)
	{		
		JNDIUserStore userStore = null;
		
		// A null Id returns null without scanning. Matching is on getSystemId(), not getId(), and
		// the trust config store is not searched.
		if (null != strId)
		{
			for (int i = 0; i < m_alUserStores.size(); i++)
			{
				userStore = m_alUserStores.get(i);
				if (userStore.getSystemId().equals(strId))
				{
					return userStore;
				}
			}
		}		
		return null;
	}
	
	/**
	 * Determines whether any user store has the any LDAPS servers.
	 * @return true if any user store has LDAPS servers.
	 */
	public boolean areAnyUserStoreLDAPS()
	{
		// Tolerates a null list and null entries; the trust config store is not checked.
		if (null != m_alUserStores)
		{
			JNDIUserStore usUserStore;
			for (int i = 0; i < m_alUserStores.size(); i++)
			{
				usUserStore = m_alUserStores.get(i);
				if (null != usUserStore)
				{
					if (usUserStore.areAnyReplicasLDAPS())
					{
						return true;
					}
				}
			}
		}		
		return false;
	}
	
	/**
	 * Sets an array list of binary LDAP attribute names that needs to be
	 * retrieved as byte arrays instead of Strings.
	 * @param al list of binary LDAP attribute names.
	 */
	public void setBinaryLdapAttributeNames(ArrayList<String> al)
	{
		m_alLdapAttrsBinary = al;
		// Clears the cached joined string so the next getSpaceSeperatedBinaryLdapAttributeNames()
		// rebuilds it. Changing the list in place later does not clear the cache.
		m_strLdapAttrsBinary = null;
	}
	
	/**
	 * Gets the array list of binary LDAP attribute names that
	 * needs to be retrieved as byte arrays instead of Strings.
	 * @return the list of binary LDAP attribute names.
	 */
	public ArrayList<String> getBinaryLdapAttributeNames()
	{
		return m_alLdapAttrsBinary;
	}
	
	/**
	 * Gets binary LDAP attributes that need to be retrieve as byte arrays
	 * instead of Strings as a space seperated String.
	 * @return the String of binary LDAP attributes that need to be returned as byte arrays.
	 */
	public String getSpaceSeperatedBinaryLdapAttributeNames()
	{
		// Built once and cached. For example, ["jpegPhoto","userCertificate"] gives "jpegPhoto
		// userCertificate". A null or empty list gives "", which is cached too.
		if (null == m_strLdapAttrsBinary)
		{
			m_strLdapAttrsBinary = "";
			if (null != m_alLdapAttrsBinary)
			{
				StringBuffer sb = new StringBuffer(128);
				for (int i = 0; i < m_alLdapAttrsBinary.size(); i++)
				{
					if (0 != i)
					{			
						sb.append(" ");
					}
					sb.append(m_alLdapAttrsBinary.get(i));
				}
				m_strLdapAttrsBinary = sb.toString();
			}
		}
		return m_strLdapAttrsBinary;
	}
	
	/**
	 * Gets the load for every user store and it's replicas.
	 * @return the load for every user store and it's replicas.
	 */
	public int[][] getLoad()
	{
		// One row per user store, in list order, with each row as returned by the store's
		// getLoad(). A null list gives zero rows, and the trust config store is not included.
		int[][] arLoads = new int[0][];
		
		if (null != m_alUserStores)
		{
			arLoads = new int[m_alUserStores.size()][];
			
			for (int i = 0; i < m_alUserStores.size(); i++)
			{
				arLoads[i] = m_alUserStores.get(i).getLoad(); 
			}
		}
		return arLoads;
	}
	
	/**
	 * Gets the approximate load for all user stores and replicas.
	 * @return the average user store load.
	 */
	public int getAverageLoad()
	{
		// Integer average over every value, truncated. For example, rows {3,4} and {2} give 9/3 =
		// 3, and {1,2} gives 1.
		int[][] arLoads = getLoad();
		
		int iSum = 0;
		int iCount = 0;
		for (int i = 0; i < arLoads.length; i++)
		{
			int[] arUserStoreLoads = arLoads[i];
			for (int k = 0; k < arUserStoreLoads.length; k++)
			{
				iSum += arUserStoreLoads[k];
				iCount++;
			}
		}
		// No values at all gives 0 rather than dividing by zero.
		return (0 == iCount) ? 0 : (iSum / iCount);
	}
	
	/////////////////////////////////////////////////////////////////////////
	//                                Printing
	/////////////////////////////////////////////////////////////////////////
	
	 /** @see IJNDIXML#toXML() */
	 public String toXML()
	 {
		// Output order is binary attributes, then the trust config store, then the user stores. An
		// empty section writes no element.
		StringBuffer sb = new StringBuffer(125);
		sb.append("<").append("UserStoreManager").append(" "); 
		sb.append("id").append("=\"").append(getId()).append("\" ");
		sb.append(">\n");
		
		if (null != m_alLdapAttrsBinary && 0 != m_alLdapAttrsBinary.size())
		{
			sb.append("<").append("BinaryAttributes").append(">\n");
			for (int b = 0; b < m_alLdapAttrsBinary.size(); b++)
			{
				sb.append("<").append("BinaryAttribute").append(">");
				sb.append(m_alLdapAttrsBinary.get(b));				
				sb.append("</").append("BinaryAttribute").append(">\n");
			}
			sb.append("</").append("BinaryAttributes").append(">\n");
		}
		//
		// Trust Config First.
		//
		if (null != m_trustConfigDataStore)
		{
			sb.append("<").append("TrustConfigDataStore").append(">\n");
			sb.append(m_trustConfigDataStore.toXML());
			sb.append("</").append("TrustConfigDataStore").append(">\n");
		}
		
		//
		// User Stores Next.
		//
		if (null != m_alUserStores && 0 != m_alUserStores.size())
		{
			sb.append("<").append("UserStores").append(">\n");
			for (int b = 0; b < m_alUserStores.size(); b++)
			{
				sb.append(m_alUserStores.get(b).toXML());
			}
			sb.append("</").append("UserStores").append(">\n");
		}
		
		sb.append("</").append("UserStoreManager").append(">\n");
		
		return sb.toString();
	 }
	 
	 /** @see IJNDIXML#toHTML() */
	 public String toHTML()
	 {
		// Always two rows, trust config first and then user stores, with placeholder text when
		// either is absent.
		String[][] arHeaders = new String[1][];
		String[][] arRows = new String[2][];
				
		arHeaders[0] = new String[]{ this.getClass().getSimpleName() + ": Id: " + getId()};
		
		String strTrustConfig = "No Trust-Config Datastore";
		if (null != m_trustConfigDataStore)
		{
			String[][] arHeadersTCD = new String[1][];
			String[][] arRowsTCD = new String[1][];
			arHeadersTCD[0] = new String[]{"Trust Config Datastore"};
			arRowsTCD[0] = new String[]{m_trustConfigDataStore.toHTML()};
			strTrustConfig = HTMLUtil.getTableClassCorp(arHeadersTCD,arRowsTCD);
		}
		arRows[0] = new String[]{strTrustConfig};
		
		String strUserStores = "No User Stores";
		if (null != m_alUserStores && 0 != m_alUserStores.size())
		{			
			String[][] arHeadersUS = new String[1][];
			String[][] arRowsUS = new String[m_alUserStores.size()][];
			
			arHeadersUS[0] = new String[]{"User Stores (" + m_alUserStores.size() + ")"};
			
			JNDIUserStore userStore;
			for (int i = 0; i < m_alUserStores.size(); i++)
			{
				userStore = m_alUserStores.get(i);
				arRowsUS[i] = new String[]{userStore.toHTML()};
			}
			strUserStores = HTMLUtil.getTableClassCorp(arHeadersUS,arRowsUS);
		}
		
		arRows[1] = new String[]{strUserStores};
				 
		return HTMLUtil.getTableClassCorp(arHeaders,arRows);
	 }
}
