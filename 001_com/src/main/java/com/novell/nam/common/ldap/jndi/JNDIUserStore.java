/*
 * Represents one LDAP user store as a set of replicas and search contexts, and routes directory
 * reads, writes, searches, extended operations and user binds through pooled replica connections
 * with failover. Each operation asks getNextConnection for a connection and tries the operation on
 * it. It returns the connection with putConnection in a finally block, and on a communication or
 * socket-timeout failure it passes the failed connection back so that replica is restarted and
 * another untried one is picked. Replica choice honours an optional preferred-replica callback
 * first, then walks the replicas least-loaded first, and reports each step to the manager's
 * monitoring listener. Directory-specific names, rights decoding and connection hooks are
 * delegated to the LDAPStorePlugin chosen from the directory type in the constructor. Shutdown
 * runs in three steps, initiateShutdown, then polling isReadyForShutdown, then shutdown, and each
 * step is forwarded to every replica.
 */
package com.novell.nam.common.ldap.jndi;

import com.novell.nam.common.datasource.SimpleWritableDataSource;
import com.novell.nam.common.datasource.WritableDataSource;
import com.novell.nam.common.util.HTMLUtil;

import internal.atlaslite.jcce.util.StringUtil;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.naming.AuthenticationException;
import javax.naming.NamingEnumeration;
import javax.naming.OperationNotSupportedException;
import javax.naming.PartialResultException;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.ExtendedRequest;
import javax.naming.ldap.ExtendedResponse;

public class JNDIUserStore implements IJNDIXML
    {
    /**
     * Directory type codes passed to the constructor. Each known value selects one plugin from
     * LDAPStoreTypeManager. Any other value, for example 7, falls back to the getEDirectoryPlugin
     * plugin and logs a warning.
     */
    public static final int DIRTYPE_UNKNOWN = 0;
    public static final int DIRTYPE_EDIR = 1;
    public static final int DIRTYPE_ACTIVEDIRECTORY = 2;
    public static final int DIRTYPE_IPLANET = 3;
    
    public static final int DIRTYPE_CUSTOM1 = 4;
    public static final int DIRTYPE_CUSTOM2 = 5;
    public static final int DIRTYPE_CUSTOM3 = 6;
    
    
    /**
     * Idle connection timeouts are in milliseconds, and 0 means no timeout.
     * setIdleLdapConnectionTimeout raises any other value below IDLELDAP_CONN_TIMEOUT_MIN (3 *
     * 1000 = 3000 ms) to that minimum. The default is 10 * 1000 = 10000 ms.
     */
    public static final long IDLELDAP_CONN_TIMEOUT_NONE = 0;
    public static final long IDLELDAP_CONN_TIMEOUT_SECONDS_MIN = 3;
    public static final long IDLELDAP_CONN_TIMEOUT_MIN = (IDLELDAP_CONN_TIMEOUT_SECONDS_MIN * 1000);
    public static final long IDLELDAP_CONN_TIMEOUT_SECONDS_DEFAULT = 10;
    public static final long IDLELDAP_CONN_TIMEOUT_DEFAULT = (IDLELDAP_CONN_TIMEOUT_SECONDS_DEFAULT * 1000);
    
    /**
     * Pause in milliseconds that each operation takes once no replica could give it a connection,
     * just before it throws JNDIExceptionLDAPServiceNotAvailable.
     */
    private static final long NO_LDAP_SERVICE_SLEEP = 4000;
    

    /**
     * Passed by the overloads that take no preferred replica. getNextConnection sees null, skips
     * the preference step and goes straight to load order.
     */
    public static final IJNDINAMPreferredReplica NO_PREFERRED_REPLICA = null;
    
    public static final long SUSPICIOUS_DEFAULT = 7500;
    /**
     * The completely-suspicious default is one and a half idle timeouts: 10 + 10 / 2 = 15 seconds,
     * or 10000 + 5000 = 15000 ms. The minimum below is one second above the idle minimum: 3 + 1 =
     * 4 seconds, or 4000 ms.
     */
    public static final long COMPLETELY_SUSPICIOUS_SECONDS_DEFAULT = (IDLELDAP_CONN_TIMEOUT_SECONDS_DEFAULT + (IDLELDAP_CONN_TIMEOUT_SECONDS_DEFAULT / 2));
    public static final long COMPLETELY_SUSPICIOUS_DEFAULT = (IDLELDAP_CONN_TIMEOUT_DEFAULT + (IDLELDAP_CONN_TIMEOUT_DEFAULT / 2));
    
    public static final long COMPLETELY_SUSPICIOUS_SECONDS_MINIMUM = (IDLELDAP_CONN_TIMEOUT_SECONDS_MIN + 1);
    public static final long COMPLETELY_SUSPICIOUS_MINIMUM = (COMPLETELY_SUSPICIOUS_SECONDS_MINIMUM * 1000);
    public static final long COMPLETELY_SUSPICIOUS_USE_DEFAULTS = 0;
    
    private long m_lSuspicious = SUSPICIOUS_DEFAULT;
    private long m_lCompletelySuspicious = COMPLETELY_SUSPICIOUS_DEFAULT;

    
    /**
     * The id is a random UUID with a "US" prefix, made for each instance, so two stores with the
     * same system id still get distinct ids. initiateShutdown later prefixes it with the name of
     * the calling thread.
     */
    private String m_strId;
    private String m_strSystemId;
    private JNDIUserStoreManager m_userStoreManager;
    
    private String m_strDisplayName;
    /**
     * Acting identity used by every overload that omits a user DN; those overloads substitute
     * getAdminUsername().
     */
    private String m_strAdminUsername;
    private String m_strAdminPassword;
    private int m_iDirType;
    /**
     * Admin username with a random UUID appended, built once in the constructor.
     */
    private String m_strUniqueAdminUsername;
    private static final boolean ALLOW_USERCONNECTION_REBIND_DEFAULT = true;
    /**
     * Public and non-final, so it can be read or written directly as well as through
     * setUserConnectionRebindAllowed. It starts as true.
     */
    public boolean m_bAllowReBind = ALLOW_USERCONNECTION_REBIND_DEFAULT;
    
    public static final long BIND_TIMEOUT_DEFAULT = 15000;
    /**
     * Bind timeout in milliseconds. It stays 0 until setBindTimeout is called, which replaces
     * negative input with BIND_TIMEOUT_DEFAULT (15000).
     */
    private long m_lBindTimeout;
    
    /**
     * -1 marks an unlimited number of wait reservations. setMaxWaitReservations clamps anything
     * lower than -1 up to this value.
     */
    public static final int MAX_WAIT_RESERVATIONS_ALLOWED_VALUE_UNLIMITED =-1;
    public static final int MAX_WAIT_RESERVATIONS_ALLOWED_DEFAULT = MAX_WAIT_RESERVATIONS_ALLOWED_VALUE_UNLIMITED; 
    private int m_iMaxWaitReservations =  MAX_WAIT_RESERVATIONS_ALLOWED_DEFAULT;

    private boolean m_bShuttingDown;
    /**
     * Both arrays stay null until the first add and grow by copying into a new array one slot
     * longer. Every reader must handle null rather than an empty array.
     */
    private JNDIUserStoreSearchContext[] m_arSearchContexts;
    private JNDIUserStoreReplica[] m_arReplicas;
    private long m_lIdleConnectionTimeout;
    
    /**
     * Chosen once in the constructor from m_iDirType. Every directory-specific getter and hook
     * near the end of the class delegates to it.
     */
    private LDAPStorePlugin m_ldapStorePlugin;
    /**
     * Created lazily on the first addAuthenticatedPluginCookie. After each successful
     * authenticateUser its entries are merged into the caller's cookie map.
     */
    private HashMap<String, Object> m_hmAuthenticatedPluginCookies;

    /**
     * Only a null manager is rejected, with InvalidParameterException, because the manager is
     * needed to log the plugin fallback. The idle timeout goes through its setter so the minimum
     * clamp applies, although the default of 10000 ms is already above 3000.
     */
    public JNDIUserStore(JNDIUserStoreManager manager, String strSystemId, String strDisplayName, String strAdminUsername, String strAdminPassword, int iDirType) throws LDAPStorePluginException, InvalidParameterException 
        {
        super();
        
        if (null == manager) throw new InvalidParameterException("User Store Manager must not be null.");

        m_strId = "US" + UUID.randomUUID().toString();
        m_strSystemId = strSystemId;
        m_strDisplayName = strDisplayName;
        m_strAdminUsername = strAdminUsername;
        m_strAdminPassword = strAdminPassword;
        m_iDirType = iDirType;
        m_bShuttingDown = false;
        
        m_userStoreManager = manager;

        setIdleLdapConnectionTimeout(IDLELDAP_CONN_TIMEOUT_DEFAULT);
        
        m_strUniqueAdminUsername = m_strAdminUsername + UUID.randomUUID().toString();
        
        // A plugin lookup failure here is swallowed so the store can still be built. The null
        // check after the chain then treats it the same as an unknown type code.
        try 
            {
            // Choose the plugin
            if (m_iDirType == DIRTYPE_EDIR)
                {
                m_ldapStorePlugin = LDAPStoreTypeManager.getInstance().getEDirectoryPlugin();
                }
            else if (m_iDirType == DIRTYPE_ACTIVEDIRECTORY)
                {
                m_ldapStorePlugin = LDAPStoreTypeManager.getInstance().getActiveDirectoryPlugin();
                }
            else if (m_iDirType == DIRTYPE_IPLANET)
                {
                m_ldapStorePlugin = LDAPStoreTypeManager.getInstance().getIPlanetPlugin();
                }
            else if (m_iDirType == DIRTYPE_CUSTOM1)
                {
                m_ldapStorePlugin = LDAPStoreTypeManager.getInstance().getCustom1Plugin();
                }
            else if (m_iDirType == DIRTYPE_CUSTOM2)
                {
                m_ldapStorePlugin = LDAPStoreTypeManager.getInstance().getCustom2Plugin();
                }
            else if (m_iDirType == DIRTYPE_CUSTOM3)
                {
                m_ldapStorePlugin = LDAPStoreTypeManager.getInstance().getCustom3Plugin();
                }
            }
        catch (LDAPStorePluginException e)
            {
            // ignored; falls back to the eDirectory plugin below
            }
        
        // Verify that we've selected a plugin
        if (null == m_ldapStorePlugin)
            {
            // No plugin, log a warning
            m_userStoreManager.fireLogEvent(new JNDILogEvent(JNDILogEvent.ID_UNKNOWN_DIRECTORY_TYPE_USING_DEFAULT, new Object[] {new Integer(m_iDirType), m_strDisplayName}, JNDILogEvent.LEVEL_WARNING));
            // The fallback keeps a plugin assigned for the delegate methods. An exception from
            // this second lookup is not caught and leaves the constructor as
            // LDAPStorePluginException.
            m_ldapStorePlugin = LDAPStoreTypeManager.getInstance().getEDirectoryPlugin();
            }
        
        }

    /**
     * Runs when the store is garbage collected and only logs a debug event with the store id,
     * through m_userStoreManager.
     */
    protected void finalize()
        throws Throwable
        {
        m_userStoreManager.fireLogEvent(new JNDILogEvent("Garbage Collected JNDIUserStore: " + getId(), JNDILogEvent.LEVEL_DEBUG));
        
        }
    
    
    // Shutdown Methods
    //////////////////////////////////////////////////////////////////////////
    protected synchronized void initiateShutdown()
        {
        // First shutdown step: marks the store as shutting down and tells each replica to begin
        // its own shutdown. The id gets the current thread name as a prefix, so a store with id
        // "US1" shut down from thread "T" becomes "T:US1", and getId returns that from then on.
        setId(Thread.currentThread().getName() + ":" +  getId());
        
        m_bShuttingDown = true;
        if (null != m_arReplicas)
            {
            for (int i = 0; i < m_arReplicas.length; i++)
                {
                m_arReplicas[i].initiateShutdown();
                }
            }
        }

    // Check the replicas to see if they are cool to be shutdown
    protected synchronized boolean isReadyForShutdown()
        {
        // Second step, meant to be polled. It returns false as soon as one replica is not ready,
        // and true when every replica is ready or there are no replicas.
        if (null != m_arReplicas)
            {
            for (int i = 0; i < m_arReplicas.length; i++)
                {
                if (!m_arReplicas[i].isReadyForShutdown()) return false;
                }
            }
        
        return true;
        }
    
    // Shut down the replicas
    protected synchronized void shutdown()
        {
        // Final step. It forwards to each replica without checking readiness, so the order of
        // calls relies on isReadyForShutdown having returned true first.
        if (null != m_arReplicas)
            {
            for (int i = 0; i < m_arReplicas.length; i++)
                {
                m_arReplicas[i].shutdown();
                }
            }
        }
    
    /**
     * Set by initiateShutdown; nothing in this class resets it to false.
     */
    public boolean isShuttingDown() {
    	return m_bShuttingDown;
    }
    
    /**
     * True when every replica reports shut down, or when there are no replicas.
     */
    protected boolean isShutdown()
        {
        if (null != m_arReplicas)
            {
            for (int i = 0; i < m_arReplicas.length; i++)
                {
                if (!m_arReplicas[i].isShutdown()) return false;
                }
            }
        
        return true;
        }
 
    
    public String getId()
        {
        return m_strId;
        }
    
    public void setId(String strId)
        {
        m_strId = strId;
        }

    public void setSystemId(String strSystemId)
        {
        m_strSystemId = strSystemId;
        }

    public String getSystemId()
        {
        return m_strSystemId;
        }

    public String getDisplayName()
        {
        return m_strDisplayName;
        }

    public String getAdminUsername() 
        {
        return m_strAdminUsername;
        }

    public String getAdminPassword()
        {
        return m_strAdminPassword;
        }

    public int getDirType()
        {
        return m_iDirType;
        }
    
    /**
     * allows the user to set maximum bind timeout
     * @param lBindTimeout
     */
    public void setBindTimeout(long lBindTimeout) {
        // Zero is kept as given and only negative values are replaced, so -5 becomes 15000 while 0
        // stays 0.
        m_lBindTimeout = lBindTimeout;
        if(m_lBindTimeout < 0){
        	//no negative numbers, defaulting
        	m_lBindTimeout = BIND_TIMEOUT_DEFAULT;
        }
        
    }

    public long getBindTimeout() {
        return m_lBindTimeout;
    }
    
    public JNDIUserStoreManager getUserStoreManager()
        {
        return m_userStoreManager;
        }
    
    /**
     * Logs through whichever manager is non-null: the new one on the first assignment, the old one
     * otherwise. Assigning the same manager again logs nothing.
     */
    public void setUserStoreManager(JNDIUserStoreManager manager)
        {
        // Log any change of manager
        if (m_userStoreManager != manager)
            {
            if (null == m_userStoreManager)
                manager.fireLogEvent(new JNDILogEvent("Assigning initial manager to user store! Manager: " + manager.getId(), JNDILogEvent.LEVEL_DEBUG));
            else if (null == manager)
                m_userStoreManager.fireLogEvent(new JNDILogEvent("Assigning null manager to user store! Previous manager: " + m_userStoreManager.getId(), JNDILogEvent.LEVEL_DEBUG));
            else
                m_userStoreManager.fireLogEvent(new JNDILogEvent("Assigning new manager to user store! New manager: " + manager.getId() + ", Previous manager: " + m_userStoreManager.getId(), JNDILogEvent.LEVEL_DEBUG));
            }
            
        m_userStoreManager = manager;
        }
    
    public long getIdleLdapConnectionTimeout()
        {
        return m_lIdleConnectionTimeout;
        }

    /**
     * For example, 0 stays 0 (no timeout), 2000 is raised to 3000 and 5000 is kept. Negative
     * values are also below the minimum and become 3000.
     */
    public void setIdleLdapConnectionTimeout(long interval)
        {
        if( (0 != interval) && (interval < IDLELDAP_CONN_TIMEOUT_MIN))
            {
            interval = IDLELDAP_CONN_TIMEOUT_MIN;
            }
        
        m_lIdleConnectionTimeout = interval;
        }
    
    
    /**
     * A later call with the same key replaces the earlier value.
     */
    public void addAuthenticatedPluginCookie(String strKey, Object oValue)
        {
        if (null == m_hmAuthenticatedPluginCookies) m_hmAuthenticatedPluginCookies = new HashMap<String, Object>();
        m_hmAuthenticatedPluginCookies.put(strKey, oValue);
        }
    
    public Object getAuthenticatedPluginCookieValue(String strKey)
        {
        if (null != m_hmAuthenticatedPluginCookies) return m_hmAuthenticatedPluginCookies.get(strKey);
        return null;
        }
    
    /**
     * Checks the GUID attribute name of each plugin type in turn and returns true on the first
     * exact, case-sensitive match. A plugin lookup exception ends the whole scan and returns
     * false.
     */
    public static boolean isAnyDirTypeGUIDAttrName(String strAttributeName)
        {
        try 
            {
            LDAPStorePlugin ldapStorePlugin = LDAPStoreTypeManager.getInstance().getEDirectoryPlugin();
            if (null != ldapStorePlugin)
                {
                String strGUIDAttrName = ldapStorePlugin.getGUIDAttributeName();
                if (null != strGUIDAttrName && strGUIDAttrName.equals(strAttributeName)) return true;
                }
            
            ldapStorePlugin = LDAPStoreTypeManager.getInstance().getActiveDirectoryPlugin();
            if (null != ldapStorePlugin)
                {
                String strGUIDAttrName = ldapStorePlugin.getGUIDAttributeName();
                if (null != strGUIDAttrName && strGUIDAttrName.equals(strAttributeName)) return true;
                }
            
            ldapStorePlugin = LDAPStoreTypeManager.getInstance().getIPlanetPlugin();
            if (null != ldapStorePlugin)
                {
                String strGUIDAttrName = ldapStorePlugin.getGUIDAttributeName();
                if (null != strGUIDAttrName && strGUIDAttrName.equals(strAttributeName)) return true;
                }
            
            ldapStorePlugin = LDAPStoreTypeManager.getInstance().getCustom1Plugin();
            if (null != ldapStorePlugin)
                {
                String strGUIDAttrName = ldapStorePlugin.getGUIDAttributeName();
                if (null != strGUIDAttrName && strGUIDAttrName.equals(strAttributeName)) return true;
                }
            
            ldapStorePlugin = LDAPStoreTypeManager.getInstance().getCustom2Plugin();
            if (null != ldapStorePlugin)
                {
                String strGUIDAttrName = ldapStorePlugin.getGUIDAttributeName();
                if (null != strGUIDAttrName && strGUIDAttrName.equals(strAttributeName)) return true;
                }

            ldapStorePlugin = LDAPStoreTypeManager.getInstance().getCustom3Plugin();
            if (null != ldapStorePlugin)
                {
                String strGUIDAttrName = ldapStorePlugin.getGUIDAttributeName();
                if (null != strGUIDAttrName && strGUIDAttrName.equals(strAttributeName)) return true;
                }
            }
        catch (LDAPStorePluginException e)
            {
            // eat it and return false
            }
        
        
        
        return false;
        }

    
    public boolean isEDir()
        {
        return (getDirType() == DIRTYPE_EDIR);
        }

    public boolean isActiveDirectory()
        {
        return (getDirType() == DIRTYPE_ACTIVEDIRECTORY);
        }

    public boolean isIPlanet()
        {
        return (getDirType() == DIRTYPE_IPLANET);
        }

    
    /**
     * Null slots are skipped. The method returns true as soon as one replica uses SSL.
     */
    public boolean areAnyReplicasLDAPS()
        {
        if (null != m_arReplicas)
            {
            for (int i = 0; i < m_arReplicas.length; i++)
                {
                if (null != m_arReplicas[i])
                    {
                    if (m_arReplicas[i].getDoSSL()) return true;
                    }
                }
            }

        return false;
        }
    
    
    
    
    
    /**
     * @param replica
     */
    public void addUserStoreReplica(JNDIUserStoreReplica replica)
        {
        // Be carful!, its easy to treat this array like an ArrayList! ;*)
        if (null == m_arReplicas)
            {
            // The first add creates a one-element array. Later adds copy into an array one longer
            // and append, so replicas keep insertion order and duplicates are kept.
            m_arReplicas = new JNDIUserStoreReplica[1];
            m_arReplicas[0] = replica;
            }
        else
            {
            JNDIUserStoreReplica[] ar = new JNDIUserStoreReplica[m_arReplicas.length + 1];
            for (int i = 0; i < m_arReplicas.length; i++)
                {
                ar[i] = m_arReplicas[i];
                }
            
            ar[m_arReplicas.length] = replica;  // Add the new one
            m_arReplicas = ar; // Overwrite our array
            }

        }
    
    /**
     * Matches replicas by getId, not by reference. Precondition: exactly one stored replica has
     * the id of the argument, because the result array is sized one smaller before the copy loop
     * runs.
     */
    public void removeUserStoreReplica(JNDIUserStoreReplica replica)
        {
        // Be carful!, its easy to treat this array like an ArrayList! ;*)
        if (m_arReplicas == null || (m_arReplicas.length < 1)) return;
        
        // Removing the only replica leaves the array null rather than empty, which matches the
        // null checks everywhere else.
        if ( (m_arReplicas.length == 1) && (m_arReplicas[0].getId().equals(replica.getId())) )
            {
            m_arReplicas = null;
            return;
            }
        else
            {
            JNDIUserStoreReplica[] ar = new JNDIUserStoreReplica[m_arReplicas.length - 1];
            int r = 0;  // One index for the array we are extracting from, a different index for the array we are returning.
            for (int i = 0; i < m_arReplicas.length; i++)
                {
                if (!m_arReplicas[i].getId().equals(replica.getId()))
                    {
                    ar[r] = m_arReplicas[i];
                    r++;
                    }
                }

            m_arReplicas = ar; // Overwrite our array
            }

        }

    /**
     * Zero when the array is null; otherwise the array length.
     */
    public int getUserStoreReplicaCount()
        {
        if (m_arReplicas == null) return 0;
        return m_arReplicas.length;
        }
    
    public JNDIUserStoreReplica[] getUserStoreReplicas()
        {
        return m_arReplicas;
        }
    
    
    /**
     * Loads come back in the same order as getUserStoreReplicas, or as an empty array when there
     * are no replicas.
     */
    public int[] getLoad()
        {
        int[] arLoads = new int[] {};
        if (null != m_arReplicas)
            {
            arLoads = new int[m_arReplicas.length];
            for (int i = 0; i < m_arReplicas.length; i++)
                {
                arLoads[i] = m_arReplicas[i].getReplicaLoad();
                }
            }
        return arLoads;
        }

    /*
     * Sorts the Replicas by how busy they are.  The replica with the least number of connection in use will be at the front of the array
     */
    private JNDIUserStoreReplica[] getUserStoreReplicasInLoadOrder()
        {
        // No replicas at all
        if (null == m_arReplicas) return new JNDIUserStoreReplica[0];
        // Short-circuit for less than two replicas
        if (m_arReplicas.length <= 1) return getUserStoreReplicas();
        
        // Pair each replica with its current load so the pairs can be sorted
        JNDIUserStoreReplicaLoad[] arReplicaLoads = new JNDIUserStoreReplicaLoad[m_arReplicas.length];
        // Each load is read once into its pair, so the sort works on a snapshot and is not
        // disturbed if loads change meanwhile.
        for (int i = 0; i < m_arReplicas.length; i++)
            arReplicaLoads[i] = new JNDIUserStoreReplicaLoad(m_arReplicas[i], m_arReplicas[i].getReplicaLoad());

        // Check to see if any of the loads are different. (save some cpu time if they aren't!)
        boolean bLoadsAreDifferent = false;
        // Only neighbouring loads are compared, which is enough: if every adjacent pair is equal,
        // all loads are equal. For example, loads 2, 2, 5 set the flag at i = 2.
        for (int i = 1; i < arReplicaLoads.length; i++)
            {
            if ( arReplicaLoads[i - 1].getLoad() != arReplicaLoads[i].getLoad() )
                {
                bLoadsAreDifferent = true;
                }
            }

        // List provides the shuffle facility
        ArrayList<JNDIUserStoreReplicaLoad> al = new ArrayList<JNDIUserStoreReplicaLoad>(arReplicaLoads.length);
        for (int i = 0; i < arReplicaLoads.length; i++)
            {
            al.add(arReplicaLoads[i]);
            }

        // With equal loads, a fresh shuffle on every call spreads connections over the replicas
        // instead of always starting with the first. With unequal loads, Collections.sort is
        // stable, so replicas with equal load keep their array order. For example, loads 3, 1, 3
        // give replica 1, then replica 0, then replica 2.
        if (!bLoadsAreDifferent)
            {
            // Shuffle to spread load over all replicas
            Collections.shuffle(al);
            }
        else
            {
            // Sort by load, least loaded first
            Collections.sort(al);
            }
        
        // Populate the return array with the replicas from the load objects
        JNDIUserStoreReplica[] arReturn = new JNDIUserStoreReplica[al.size()];
        // Unwraps the pairs back into replicas in their sorted or shuffled order.
        for (int i = 0; i < al.size(); i++)
            {
            JNDIUserStoreReplicaLoad load = al.get(i);
            arReturn[i] = load.getReplica();
            }
    
        return arReturn;
        }
    
    /**
     * This class has a natural ordering that is inconsistent with equals because the ordering is based on but not equivalent to the 
     * load.  The natural ordering is used to quickly order the load delegates
     */
    private class JNDIUserStoreReplicaLoad implements Comparable<JNDIUserStoreReplicaLoad>
        {
        private JNDIUserStoreReplica m_replica;
        private int m_iLoad = 0;
        
        public JNDIUserStoreReplicaLoad(JNDIUserStoreReplica replica, int iLoad)
            {
            this.m_replica = replica;
            this.m_iLoad = iLoad;
            }
        
        public JNDIUserStoreReplica getReplica() { return m_replica; }
        public int getLoad() { return m_iLoad; }
        
        /**
         * This effectively sorts the replicas with the ones with the least number of connections in use at the beginning of the array
         */
        public int compareTo(JNDIUserStoreReplicaLoad load)
            {
            // Protect against junk
            if (!(load instanceof JNDIUserStoreReplicaLoad))
                {
                return -1;
                }

            int iThisLoad = this.getLoad();
            int iThatLoad = load.getLoad();
            // Returns only -1, 0 or 1 instead of subtracting the loads, so extreme load values
            // cannot overflow the result.
            if (iThisLoad == iThatLoad) return 0;  // Its Zen time
            
            if (iThisLoad > iThatLoad) return 1;
            
            return -1;
            }
        
        }

    /**
     * @param context
     */
    public void addSearchContext(JNDIUserStoreSearchContext context)
        {
        // Be carful!, its easy to treat this array like an ArrayList! ;*)
        if (null == m_arSearchContexts)
            {
            m_arSearchContexts = new JNDIUserStoreSearchContext[1];
            m_arSearchContexts[0] = context;
            }
        else
            {
            // Same grow-by-copy as for replicas. No order or duplicate check is applied, so
            // getSearchContext returns the first context whose order matches.
            JNDIUserStoreSearchContext[] ar = new JNDIUserStoreSearchContext[m_arSearchContexts.length + 1];
            for (int i = 0; i < m_arSearchContexts.length; i++)
                {
                ar[i] = m_arSearchContexts[i];
                }
            
            ar[m_arSearchContexts.length] = context;  // Add the new one
            m_arSearchContexts = ar; // Overwrite our array
            }
        }
    

    public int getSearchContextCount()
        {
        if (m_arSearchContexts == null) return 0;
        return m_arSearchContexts.length;
        }
    
    
    public JNDIUserStoreSearchContext[] getSearchContexts()
        {
        return m_arSearchContexts;
        }
    
    /**
     * Looks contexts up by their getOrder value, not by array index. It returns the first match,
     * or null when nothing matches or there are no contexts.
     */
    public JNDIUserStoreSearchContext getSearchContext(int order)
        {
        if (null != m_arSearchContexts)
            {
            for (int i = 0; i < m_arSearchContexts.length; i++)
                {
                JNDIUserStoreSearchContext context = m_arSearchContexts[i];
                if (order == context.getOrder()) return context;
                }
            }
        
        return null;
        }
    
    
    /**
     * Pushes the same count to every replica. Being synchronized, it cannot interleave with the
     * synchronized shutdown methods on this store.
     */
    public synchronized void updateConnectionCount(int iNewConnectionCount)
        {
        if (null != m_arReplicas)
            {
            for (int i = 0; i < m_arReplicas.length; i++)
                {
                m_arReplicas[i].updateConnectionCount(iNewConnectionCount);
                }
            }
        
        }
 
    /**
     * allow rebind or not
     * @param bAllowReBind
     */
    
    public void setUserConnectionRebindAllowed(boolean bAllowReBind)
    	{
    	m_bAllowReBind = bAllowReBind;
    	}
    
    /**
     * allow rebind for reusing user connections
     * @return whether rebind is allowed
     */
    
    protected boolean isUserConnectionRebindAllowed()
    	{
    	return m_bAllowReBind ;
    	}

    
    /**
     * Sets the maximum number of wait reservations; a negative value means unlimited
     * 
     * @param iMaxWaitReservations
     */
    public void setMaxWaitReservations(int iMaxWaitReservations)
        {
        // For example, -5 becomes -1 (unlimited), 0 stays 0 and 10 stays 10.
        m_iMaxWaitReservations = iMaxWaitReservations;
        if (MAX_WAIT_RESERVATIONS_ALLOWED_VALUE_UNLIMITED > m_iMaxWaitReservations)
            {
            m_iMaxWaitReservations = MAX_WAIT_RESERVATIONS_ALLOWED_VALUE_UNLIMITED;
            }
        }
    
    protected int getMaxWaitReservations()
        {
        return m_iMaxWaitReservations;
        }




    /**
     * Overloads without a preferred replica pass NO_PREFERRED_REPLICA. Those without a user DN
     * substitute getAdminUsername(). Every chain therefore ends in a five-argument method that
     * runs the failover loop.
     */
    public void modifyAttribute(String dn, String attribute, String value)
    throws JNDIException
    {
    modifyAttribute(dn, attribute, value,
                      NO_PREFERRED_REPLICA);
    }


    public void modifyAttribute(String dn, String attribute, String[] attrValues)
    throws JNDIException
    {
    modifyAttribute(dn, attribute, attrValues,
                      NO_PREFERRED_REPLICA);
    }


    public void modifyAttributes(String dn, String[] attrs, Object[] attrValues)
    throws JNDIException
    {
    modifyAttributes(dn, attrs, attrValues,
                      NO_PREFERRED_REPLICA);
    }


    public void modifyAttribute(String userDN, String dn, String attribute, Object value)
    throws JNDIException
    {
    modifyAttribute(userDN, dn, attribute, value,
                      NO_PREFERRED_REPLICA);
    }


    public void modifyAttributes(String userDN, String dn, String[] attrs, Object[] values)
    throws JNDIException
    {
    modifyAttributes(userDN, dn, attrs, values,
                                   NO_PREFERRED_REPLICA);
    }


    public void modifyAttribute(String userDN, String dn, String attribute, String[] attrValues)
    throws JNDIException
    {
    modifyAttribute(userDN, dn, attribute, attrValues,
                      NO_PREFERRED_REPLICA);
    }


    /**
     * Acts as the admin account; it forwards to the method that takes a user DN.
     */
    public void modifyAttribute(String dn, String attribute, String value,
                              IJNDINAMPreferredReplica preferredReplica)
    throws JNDIException
    {
    modifyAttribute(getAdminUsername(), dn, attribute, value,
                                    preferredReplica);
    }


    public void modifyAttribute(String dn, String attribute, String[] attrValues,
                              IJNDINAMPreferredReplica preferredReplica)
    throws JNDIException
    {
    modifyAttribute(getAdminUsername(), dn, attribute, attrValues,
                                    preferredReplica);
    }


    public void modifyAttributes(String dn, String[] attrs, Object[] attrValues,
                              IJNDINAMPreferredReplica preferredReplica)
    throws JNDIException
    {
    modifyAttributes(getAdminUsername(), dn, attrs, attrValues,
                                     preferredReplica);
    }


    /**
     * All the operations that follow call getNextConnection with a null password, so they always
     * get an admin connection. The DN handed to it is then used only for logging by callers, not
     * for binding.
     */
    public void modifyAttribute(String userDN, String dn, String attribute, Object value,
                              IJNDINAMPreferredReplica preferredReplica)
    throws JNDIException
    {
    m_userStoreManager.fireLogEvent(new JNDILogEvent("Target object dn: " + dn + ", Acting as: " + userDN + ", Attribute: " + attribute, JNDILogEvent.LEVEL_DEBUG));

    JNDIUserStoreReplicaConnection connection = null;
    Set<String> alTriedReplicaIds = new HashSet<String>();

    // Each pass hands the previous connection to getNextConnection, which restarts that
    // connection's replica and picks one not yet tried; the loop ends when none is left. Because
    // putConnection runs in finally, a failed connection has already gone back to its replica
    // before it comes back here as failedConnection.
    while ((connection = getNextConnection(connection, preferredReplica, alTriedReplicaIds, dn, null))
         != null)
    {
    try
    {
    connection.modifyAttribute(dn, attribute, value);
    return;
    }
    catch (JNDIExceptionCommunication e)
    {
    }
    catch (JNDIExceptionSocketTimeout e)
    {
    }
    catch (JNDIException se)
    {
    // jump ship and respect the message!
    throw se;
    }
    finally
    {
    // Runs on success, on failover and on rethrow alike, so each borrowed connection goes back to
    // its replica exactly once.
    putConnection(connection);
    }
    }

    // Couldn't get a successful connection!
    try { Thread.sleep(NO_LDAP_SERVICE_SLEEP); } catch (Throwable t) { }
    // Reached only when getNextConnection returns null: every replica was tried, was being
    // restarted, or there were none. The sleep above delays the caller before the failure is
    // reported, and an interruption during it is swallowed.
    throw new JNDIExceptionLDAPServiceNotAvailable();
    }


    /**
     * Only JNDIExceptionCommunication moves on to another replica here. Any other JNDIException is
     * rethrown after the connection is returned.
     */
    public void modifyAttributes(String userDN, String dn, String[] attrs,
               Object[] values, IJNDINAMPreferredReplica preferredReplica)
    throws JNDIException
    {
    JNDIUserStoreReplicaConnection connection = null;
    Set<String> alTriedReplicaIds = new HashSet<String>();

    while ((connection = getNextConnection(connection, preferredReplica, alTriedReplicaIds, dn, null))
         != null)
    {
    try
    {
    connection.modifyAttributes(dn, attrs, values);
    return;
    }
    catch (JNDIExceptionCommunication ce)
    {
    }
    catch (JNDIException se)
    {
    // jump ship and respect the message!
    throw se;
    }
    finally
    {
    putConnection(connection);
    }
    }

    // Couldn't get a successful connection!
    try { Thread.sleep(NO_LDAP_SERVICE_SLEEP); } catch (Throwable t) { }
    throw new JNDIExceptionLDAPServiceNotAvailable();
    }

    /**
     * Multi-value variant: on communication or socket-timeout failure it fails over; any other
     * JNDIException stops the operation.
     */
    public void modifyAttribute(String userDN, String dn, String attribute,
     String[] attrValues, IJNDINAMPreferredReplica preferredReplica)
    throws JNDIException
    {
    JNDIUserStoreReplicaConnection connection = null;
    Set<String> alTriedReplicaIds = new HashSet<String>();

    while ((connection = getNextConnection(connection, preferredReplica, alTriedReplicaIds, dn, null))
         != null)
    {
    try
    {
    connection.modifyAttribute(dn, attribute, attrValues);
    return;
    }
    catch (JNDIExceptionCommunication e)
    {
    }
    catch (JNDIExceptionSocketTimeout e)
    {
    }
    catch (JNDIException se)
    {
    // jump ship and respect the message!
    throw se;
    }
    finally
    {
    putConnection(connection);
    }
    }

    // Couldn't get a successful connection!
    try { Thread.sleep(NO_LDAP_SERVICE_SLEEP); } catch (Throwable t) { }
    throw new JNDIExceptionLDAPServiceNotAvailable();
    }

    /**
     * Reads as the admin account without a preferred replica.
     */
    public SearchResult getObject(String dn, String[] attrs)
    throws JNDIException
    {

    return getObject(getAdminUsername(), dn, attrs,
                                  NO_PREFERRED_REPLICA);
    }


    public SearchResult getObject(String userDN, String dn, String[] attrs)
    throws JNDIException
    {

    return getObject(userDN, dn, attrs,
                                  NO_PREFERRED_REPLICA);
    }


    public void getObject(String userDN, String dn, String[] attrs, WritableDataSource ds)
    throws JNDIException
    {
    getObject(userDN, dn, attrs, ds, NO_PREFERRED_REPLICA);
    }


    /**
     * Reads into the supplied data source instead of returning a result. Here userDN, not dn, is
     * the DN passed to getNextConnection, which matters only for user connections. Only
     * JNDIExceptionCommunication triggers failover.
     */
    public void getObject(String userDN, String dn, String[] attrs, WritableDataSource ds,
                        IJNDINAMPreferredReplica preferredReplica)
    throws JNDIException
    {
    // Nice for debugging
    StringBuffer sb = new StringBuffer(256);
    sb.append("Target object dn: ").append(dn).append("\n");
    sb.append("Acting as: ").append(userDN).append("\n");
    if (null != attrs && 0 != attrs.length)
    {
    for (int i = 0; i < attrs.length; i++)
    {
    sb.append(" Attr: ").append(attrs[i]).append("\n");
    }
    }
    else
    {
    sb.append("Attrs: null or zero!");
    }
    m_userStoreManager.fireLogEvent(new JNDILogEvent(sb.toString(), JNDILogEvent.LEVEL_DEBUG));

    JNDIUserStoreReplicaConnection connection = null;
    Set<String> alTriedReplicaIds = new HashSet<String>();

    while ((connection = getNextConnection(connection, preferredReplica, alTriedReplicaIds, userDN, null))
         != null)
    {
    try
    {
    connection.getObject(dn, attrs, ds);
    return;
    }
    catch (JNDIExceptionCommunication ce)
    {
    }
    catch (JNDIException se)
    {
    // jump ship and respect the message!
    throw se;
    }
    finally
    {
    putConnection(connection);
    }
    }

    // Couldn't get a successful connection!
    try { Thread.sleep(NO_LDAP_SERVICE_SLEEP); } catch (Throwable t) { }
    throw new JNDIExceptionLDAPServiceNotAvailable();
    }


    public SearchResult getObject(String dn, String[] attrs,
                                IJNDINAMPreferredReplica preferredReplica)
    throws JNDIException
    {

    return getObject(getAdminUsername(), dn, attrs,
                                  preferredReplica);
    }


    /**
     * The debug log lists each requested attribute, or notes a null or empty array. attrs is
     * passed on to the connection unchanged, including null.
     */
    public SearchResult getObject(String userDN, String dn, String[] attrs,
                                IJNDINAMPreferredReplica preferredReplica)
    throws JNDIException
    {
    // Nice for debugging
    StringBuffer sb = new StringBuffer(256);
    sb.append("Target object dn: ").append(dn).append("\n");
    sb.append("Acting as: ").append(userDN).append("\n");
    if (null != attrs && 0 != attrs.length)
    {
    for (int i = 0; i < attrs.length; i++)
    {
    sb.append(" Attr: ").append(attrs[i]).append("\n");
    }
    }
    else
    {
    sb.append("Attrs: null or zero!");
    }
    m_userStoreManager.fireLogEvent(new JNDILogEvent(sb.toString(), JNDILogEvent.LEVEL_DEBUG));

    JNDIUserStoreReplicaConnection connection = null;
    Set<String> alTriedReplicaIds = new HashSet<String>();

    while ((connection = getNextConnection(connection, preferredReplica, alTriedReplicaIds, dn, null))
         != null)
    {
    try
    {
    SearchResult sr = connection.getObject(dn, attrs);
    return sr;
    }
    catch (JNDIExceptionCommunication e)
    {
    }
    catch (JNDIExceptionSocketTimeout e)
    {
    }
    catch (JNDIException se)
    {
    // jump ship and respect the message!
    throw se;
    }
    finally
    {
    putConnection(connection);
    }
    }

    // Couldn't get a successful connection!
    try { Thread.sleep(NO_LDAP_SERVICE_SLEEP); } catch (Throwable t) { }
    throw new JNDIExceptionLDAPServiceNotAvailable();
    }


    /**
     * This variant of getObject(...) reads the object through an admin connection, trying the replica with the given id first
     * 
     * @param strPreferredReplica - id of the replica to try first
     */
    public SearchResult getObject(String dn, String[] attrs, String strPreferredReplica)
    throws JNDIException
    {
    // Nice for debugging
    StringBuffer sb = new StringBuffer(256);
    sb.append("Target object dn: ").append(dn).append("\n");
    sb.append("Preferred Replica: ").append(strPreferredReplica).append("\n");
    if (null != attrs && 0 != attrs.length)
    {
    for (int i = 0; i < attrs.length; i++)
    {
    sb.append(" Attr: ").append(attrs[i]).append("\n");
    }
    }
    else
    {
    sb.append("Attrs: null or zero!");
    }
    m_userStoreManager.fireLogEvent(new JNDILogEvent(sb.toString(), JNDILogEvent.LEVEL_DEBUG));

    JNDIUserStoreReplicaConnection connection = null;
    ArrayList<String> alReplicas = new ArrayList<String>();

    // Uses getNextAdminConnection, which takes the preferred replica as a plain id string and
    // hands out only admin connections. The list it fills records the replica ids tried during
    // this call.
    while ((connection = getNextAdminConnection(connection, strPreferredReplica, alReplicas))
         != null)
    {
    try
    {
    SearchResult sr = connection.getObject(dn, attrs);
    return sr;
    }
    catch (JNDIExceptionCommunication ce)
    {
    }
    catch (JNDIException se)
    {
    // jump ship and respect the message!
    throw se;
    }
    finally
    {
    putConnection(connection);
    }
    }

    // Couldn't get a successful connection!
    try { Thread.sleep(NO_LDAP_SERVICE_SLEEP); } catch (Throwable t) { }
    throw new JNDIExceptionLDAPServiceNotAvailable();
    }


    /**
     * The deleteObject overloads follow the same defaulting chain as modifyAttribute.
     */
    public void deleteObject(String dn)
    throws JNDIException
    {
    deleteObject(dn, NO_PREFERRED_REPLICA);
    }


    public void deleteObject(String userDN, String dn)
    throws JNDIException
    {
    deleteObject(userDN, dn, NO_PREFERRED_REPLICA);
    }


    public void deleteObject(String dn, IJNDINAMPreferredReplica preferredReplica)
    throws JNDIException
    {
    deleteObject(getAdminUsername(), dn, preferredReplica);
    }


    /**
     * Note the DN passed to getNextConnection is userDN, the acting identity, while the connection
     * deletes dn.
     */
    public void deleteObject(String userDN, String dn, IJNDINAMPreferredReplica preferredReplica)
    throws JNDIException
    {
    JNDIUserStoreReplicaConnection connection = null;
    Set<String> alTriedReplicaIds = new HashSet<String>();

    while ((connection = getNextConnection(connection, preferredReplica, alTriedReplicaIds, userDN, null))
         != null)
    {
    try
    {
    connection.deleteObject(dn);
    return;
    }
    catch (JNDIExceptionCommunication e)
    {
    }
    catch (JNDIExceptionSocketTimeout e)
    {
    }
    catch (JNDIException se)
    {
    // jump ship and respect the message!
    throw se;
    }
    finally
    {
    putConnection(connection);
    }
    }

    // Couldn't get a successful connection!
    try { Thread.sleep(NO_LDAP_SERVICE_SLEEP); } catch (Throwable t) { }
    throw new JNDIExceptionLDAPServiceNotAvailable();
    }




    /**
     * The createObject overloads default the acting user and the preferred replica in the same
     * way.
     */
    public void createObject(String dn, String name, Attributes attrs)
    throws JNDIException
    {
    createObject(dn, name, attrs, NO_PREFERRED_REPLICA);
    }


    public void createObject(String userDN, String dn, String name, Attributes attrs)
    throws JNDIException
    {
    createObject(userDN, dn, name, attrs, NO_PREFERRED_REPLICA);
    }


    public void createObject(String dn, String name, Attributes attrs, IJNDINAMPreferredReplica preferredReplica)
    throws JNDIException
    {
    createObject(getAdminUsername(), dn, name, attrs,
                  preferredReplica);
    }


    /**
     * dn is both passed to getNextConnection and used by the connection as the place where name is
     * created with attrs.
     */
    public void createObject(String userDN, String dn, String name, Attributes attrs,
                           IJNDINAMPreferredReplica preferredReplica)
    throws JNDIException
    {
    JNDIUserStoreReplicaConnection connection = null;
    Set<String> alTriedReplicaIds = new HashSet<String>();

    while ((connection = getNextConnection(connection, preferredReplica, alTriedReplicaIds, dn, null))
         != null)
    {
    try
    {
    connection.createObject(dn, name, attrs);
    return;
    }
    catch (JNDIExceptionCommunication e)
    {
    }
    catch (JNDIExceptionSocketTimeout e)
    {
    }
    catch (JNDIException se)
    {
    // jump ship and respect the message!
    throw se;
    }
    finally
    {
    putConnection(connection);
    }
    }

    // Couldn't get a successful connection!
    try { Thread.sleep(NO_LDAP_SERVICE_SLEEP); } catch (Throwable t) { }
    throw new JNDIExceptionLDAPServiceNotAvailable();
    }


    /**
     * The getChildren overloads default the acting user and the preferred replica in the same way.
     */
    public List<SimpleWritableDataSource> getChildren(String dn, String[] attributes, String objectClass)
    throws JNDIException
    {

    return getChildren(dn, attributes, objectClass,
                                                  NO_PREFERRED_REPLICA);
    }


    public List<SimpleWritableDataSource> getChildren(String dn, String[] attributes, String objectClass,
                                                IJNDINAMPreferredReplica preferredReplica)
    throws JNDIException
    {
    return getChildren(getAdminUsername(), dn, attributes,
                                                objectClass, preferredReplica);
    }


    public List<SimpleWritableDataSource> getChildren(String userDN, String dn, String[] attributes, String objectClass,
                                                IJNDINAMPreferredReplica preferredReplica)
    throws JNDIException
    {
    JNDIUserStoreReplicaConnection connection = null;
    Set<String> alTriedReplicaIds = new HashSet<String>();

    while ((connection = getNextConnection(connection, preferredReplica, alTriedReplicaIds, userDN, null))
         != null)
    {
    try
    {
    // The list comes back from the connection as built; finally still returns the connection
    // before the caller receives the list.
    return connection.getChildren(dn, attributes, objectClass);
    }
    catch (JNDIExceptionCommunication e)
    {
    }
    catch (JNDIExceptionSocketTimeout e)
    {
    }
    catch (JNDIException se)
    {
    // jump ship and respect the message!
    throw se;
    }
    finally
    {
    putConnection(connection);
    }
    }

    // Couldn't get a successful connection!
    try { Thread.sleep(NO_LDAP_SERVICE_SLEEP); } catch (Throwable t) { }
    throw new JNDIExceptionLDAPServiceNotAvailable();
    }


    public List<SimpleWritableDataSource> getChildren(String userDN, String dn,
                                                String[] attributes, String objectClass)
    throws JNDIException
    {

    return getChildren(userDN, dn, attributes, objectClass, NO_PREFERRED_REPLICA);
    }


    /**
     * The doAdminSearch overloads build SearchControls from attrs and scope where needed and fill
     * in the admin user and NO_PREFERRED_REPLICA. All of them end in the seven-argument variant.
     */
    public Iterator<SearchResult> doAdminSearch(String base,
                                      String filter,
                                      String[] attrs,
                                      int scope)
    {
    return doAdminSearch(base, filter, attrs, scope, NO_PREFERRED_REPLICA);
    }


    public Iterator<SearchResult> doAdminSearch(String base,
                                      String filter,
                                      String[] attrs,
                                      int scope,
                                      String userID)
    {
    return doAdminSearch(base, filter, attrs, scope, userID, NO_PREFERRED_REPLICA);
    }


    public Iterator<SearchResult> doAdminSearch(String base,
                                      String filter,
                                      SearchControls constraints)
    {
    return doAdminSearch(base, filter, constraints, NO_PREFERRED_REPLICA);
    }


    public Iterator<SearchResult> doAdminSearch(String base,
                                      String filter,
                                      SearchControls constraints,
                                      String userID)
    {
    return doAdminSearch(base, filter, constraints, userID, NO_PREFERRED_REPLICA);
    }


    public Iterator<SearchResult> doAdminSearch(String base,
                                      String filter,
                                      SearchControls constraints,
                                      Control[] arRequestControls,
                                      Control[][] arResponseControls,
                                      String userID)
    {
    return doAdminSearch(base, filter, constraints, arRequestControls, arResponseControls, userID, NO_PREFERRED_REPLICA);
    }


    public Iterator<SearchResult> doAdminSearch(String base,
                                      String filter,
                                      String[] attrs,
                                      int scope,
                                      IJNDINAMPreferredReplica preferredReplica)
    {
    return doAdminSearch(base, filter, attrs, scope, getAdminUsername(), preferredReplica);
    }


    public Iterator<SearchResult> doAdminSearch(String base,
                                      String filter,
                                      String[] attrs,
                                      int scope,
                                      String userID,
                                      IJNDINAMPreferredReplica preferredReplica)
    {
    // attrs null leaves SearchControls returning all attributes, while an empty array would
    // request none.
    SearchControls constraints = new SearchControls();
    constraints.setSearchScope(scope);
    if (null != attrs)
    {
    constraints.setReturningAttributes(attrs);
    }

    return doAdminSearch(base, filter, constraints, userID, preferredReplica);
    }


    public Iterator<SearchResult> doAdminSearch(String base,
                                      String filter,
                                      SearchControls constraints,
                                      IJNDINAMPreferredReplica preferredReplica)
    {
    return doAdminSearch(base, filter, constraints, getAdminUsername(), preferredReplica);
    }


    public Iterator<SearchResult> doAdminSearch(String base,
                                      String filter,
                                      SearchControls constraints,
                                      String userID,
                                      IJNDINAMPreferredReplica preferredReplica)
    {
    return doAdminSearch(base, filter, constraints, null, null, userID, preferredReplica);
    }


    /**
     * Unlike the other operations, this one never throws. Failures are logged, and an iterator
     * over whatever results were gathered is returned, possibly empty.
     */
    public Iterator<SearchResult> doAdminSearch(String base,
                                      String filter,
                                      SearchControls constraints,
                                      Control[] arRequestControls,
                                      Control[][] arResponseControls,
                                      String userID,
                                      IJNDINAMPreferredReplica preferredReplica)
    {
    JNDIUserStoreReplicaConnection connection = null;
    List<SearchResult> results = new LinkedList<SearchResult>();
    try
    {
    m_userStoreManager.fireLogEvent(new JNDILogEvent("Base context: " + base + ", Filter: " + filter + ", Scope: " + constraints.getSearchScope() + ", Request Controls: " + arRequestControls + ", UserId: " + userID, JNDILogEvent.LEVEL_DEBUG));
    Set<String> alTriedReplicaIds = new HashSet<String>();
    while ((connection = getNextConnection(connection, preferredReplica, alTriedReplicaIds, base, null)) != null)
    {
    m_userStoreManager.fireLogEvent(new JNDILogEvent("Try connection: " + connection.getUserStoreReplica().getHost(), JNDILogEvent.LEVEL_DEBUG));
    try
    {
    // Search from the base DN
    try
    {
    // The whole enumeration is drained into the list before the connection is returned, so callers
    // iterate a detached list rather than a live LDAP enumeration.
    NamingEnumeration<SearchResult> ne = connection.doSearch(base, constraints, filter, arRequestControls, arResponseControls);
    while (ne.hasMore())
    {
    results.add(ne.next());
    }
    }
    catch (PartialResultException pre)
    {
    // A PartialResultException is logged at debug level, and the results read so far are still
    // returned as a success.
    m_userStoreManager.fireLogEvent(new JNDILogEvent("Searching for LDAP object: base: " + base + ", filter: " + filter, new Object[] {pre}, JNDILogEvent.LEVEL_DEBUG));
    }

    m_userStoreManager.fireLogEvent(new JNDILogEvent("Found " + results.size() + " results!", JNDILogEvent.LEVEL_DEBUG));

    return results.iterator();
    }
    catch (JNDIExceptionCommunication ce)
    {
    m_userStoreManager.fireLogEvent(new JNDILogEvent("While performing a LDAP search: Base context: " + base + ", Filter: " + filter + ", Scope: " + constraints.getSearchScope() + ", UserId: " + userID, new Object[] {ce}, JNDILogEvent.LEVEL_DEBUG));
    // continue skips the break below, so the loop asks for another replica. The finally block
    // still returns this connection first.
    continue;
    }
    catch (JNDIExceptionSocketTimeout ste)
    {
    m_userStoreManager.fireLogEvent(new JNDILogEvent("While performing a LDAP search: Base context: " + base + ", Filter: " + filter + ", Scope: " + constraints.getSearchScope() + ", UserId: " + userID, new Object[] {ste}, JNDILogEvent.LEVEL_DEBUG));
    continue;
    }
    catch (JNDIExceptionNameNotFound nnfe)
    {
    // Nothing found
    m_userStoreManager.fireLogEvent(new JNDILogEvent("No hits for search!", new Object[] {nnfe}, JNDILogEvent.LEVEL_DEBUG));
    }
    catch (Exception e)
    {
    m_userStoreManager.fireLogEvent(new JNDILogEvent("While performing a LDAP search: Base context: " + base + ", Filter: " + filter + ", Scope: " + constraints.getSearchScope() + ", UserId: " + userID, new Object[] {e}, JNDILogEvent.LEVEL_DEBUG));
    }
    finally
    {
    putConnection(connection);
    }
    // Reached after a not-found or other exception. The search stops without failover and falls
    // through to return the results gathered.
    break;
    }
    // connection is null here only when the loop ran out of replicas, because the break leaves the
    // last connection assigned.
    if (null == connection)
    {
    m_userStoreManager.fireLogEvent(new JNDILogEvent("Unable to obtain non-null connection!", JNDILogEvent.LEVEL_DEBUG));
    }
    }
    catch (JNDIException e) {}
    // A JNDIException thrown while getting a connection is dropped by the empty catch above, so
    // that case also ends here with the results gathered so far.
    return results.iterator();
    }




    /**
     * This overload passes a null userID. It reaches getNextConnection unused, because the
     * password there is null.
     */
    public ExtendedResponse extendedOperation(ExtendedRequest request)
    throws JNDIException
    {
    return extendedOperation(request, (String) null);
    }


    public ExtendedResponse extendedOperation(ExtendedRequest request, String userID)
    throws JNDIException
    {
    return extendedOperation(request, userID, NO_PREFERRED_REPLICA);
    }


    public ExtendedResponse extendedOperation(ExtendedRequest request,
                                            IJNDINAMPreferredReplica preferredReplica)
    throws JNDIException
    {
    return extendedOperation(request, getAdminUsername(),
                              preferredReplica);
    }


    /**
     * Sends the request on an admin connection. Communication and socket-timeout failures move to
     * the next replica, and any other JNDIException is rethrown.
     */
    public ExtendedResponse extendedOperation(ExtendedRequest request,
                                            String userID,
                                            IJNDINAMPreferredReplica preferredReplica)
    throws JNDIException
    {
    JNDIUserStoreReplicaConnection connection = null;
    Set<String> alTriedReplicaIds = new HashSet<String>();

    while ((connection = getNextConnection(connection, preferredReplica, alTriedReplicaIds, userID, null))
         != null)
    {
    try
    {
    ExtendedResponse er = connection.extendedOperation(request);
    return er;
    }
    catch (JNDIExceptionCommunication e)
    {
    }
    catch (JNDIExceptionSocketTimeout e)
    {
    }
    catch (JNDIException se)
    {
    // jump ship and respect the message!
    throw se;
    }
    finally
    {
    putConnection(connection);
    }
    }

    // Couldn't get a successful connection!
    try { Thread.sleep(NO_LDAP_SERVICE_SLEEP); } catch (Throwable t) { }
    throw new JNDIExceptionLDAPServiceNotAvailable();
    }

    public void authenticateUser(String dn, String password, HashMap<String, Object> hmAuthenticatedPluginCookies)
    throws JNDIException
    {
    authenticateUser(dn, password, hmAuthenticatedPluginCookies, NO_PREFERRED_REPLICA);
    }


    /**
     * Authenticates by getting a connection bound as dn with password. With a non-null password,
     * getNextConnection asks replicas for user connections and, within this one call, tries each
     * untried replica that is not restarting. There is no retry loop here.
     */
    public void authenticateUser(String dn, String password, HashMap<String, Object> hmAuthenticatedPluginCookies, IJNDINAMPreferredReplica preferredReplica)
    throws JNDIException
    {
    long lStartTime = System.currentTimeMillis();
    long lDuration = 0;

    HashMap<String, String> hmInParameters = null;
    HashMap<String, String> hmOutParameters = null;

    // Details are gathered only when a listener exists and has details enabled. A non-null
    // hmOutParameters is then the single test for reporting below, and it also guarantees listener
    // is non-null.
    IJNDIMonitoringListener listener = m_userStoreManager.getMonitoringListener();
    if (null != listener)
    {
    if (listener.isOperationDetailsEnabled())
    {
    hmInParameters = new HashMap<String, String>();
    hmInParameters.put("UserDN", dn);
    hmOutParameters = new HashMap<String, String>();
    }
    }

    JNDIUserStoreReplicaConnection connection = null;
    try
    {
    Set<String> alTriedReplicaIds = new HashSet<String>();
    // The non-null password is what makes getNextConnection hand out a user connection; with a
    // null password it would return an admin connection. A JNDIException other than
    // JNDIExceptionLDAPServiceNotAvailable from a replica leaves getNextConnection and is recorded
    // and rethrown here.
    connection = getNextConnection(connection, preferredReplica, alTriedReplicaIds, dn, password);
    }
    catch (JNDIException je)
    {
    if (null != hmOutParameters)
    {
    hmOutParameters.put("Exception", "The Connection Bind Threw: " + getExceptionDescription(je, 4));
    lDuration = System.currentTimeMillis() - lStartTime;
    listener.addOperationDetails("AuthenticateUser", hmInParameters, hmOutParameters, lDuration, false);
    }

    je.printStackTrace();
    throw je;
    }

    IJNDIAuthenticatedUserPlugin plugin = m_userStoreManager.getAuthenticatedUserPlugin();
    if (null != connection)
    {
    // Cookies are copied only when both maps exist. Store entries overwrite caller entries that
    // have the same key.
    if (null != m_hmAuthenticatedPluginCookies && null != hmAuthenticatedPluginCookies)
    {
    hmAuthenticatedPluginCookies.putAll(m_hmAuthenticatedPluginCookies);
    }

    // The replica is captured before putConnection so that the post-put hook still gets it after
    // the connection has been handed back.
    JNDIUserStoreReplica replica = connection.getUserStoreReplica();
    if (null != m_userStoreManager && null != plugin)
    {
    try
    {
    // The pre-put hook runs while the authenticated connection is still held. Any Throwable it
    // throws is ignored and does not fail the login.
    plugin.onAuthenticatedPrePutConnection(connection, dn, password, hmAuthenticatedPluginCookies);
    }
    catch (Throwable t)
    {
    }
    }

    // The connection goes back to its replica between the two hooks, whatever the pre-put hook
    // did.
    putConnection(connection);

    if (null != m_userStoreManager && null != plugin)
    {
    try
    {
    // The post-put hook can refuse the login: a JNDIException from it is reported and rethrown.
    // Any other Throwable is ignored.
    plugin.onAuthenticatedPostPutConnection(replica, dn, password, hmAuthenticatedPluginCookies);
    }
    catch (JNDIException je)
    {

    if (null != hmOutParameters)
    {
    hmOutParameters.put("Exception", "The Post Put Connection Plugin Threw: " + getExceptionDescription(je, 4));
    lDuration = System.currentTimeMillis() - lStartTime;
    listener.addOperationDetails("AuthenticateUser", hmInParameters, hmOutParameters, lDuration, false);

    je.printStackTrace();
    }

    throw je;
    }
    catch (Throwable t)
    {
    }
    }

    // Success is reported with the total time from lStartTime, covering the bind and both hooks.
    if (null != hmOutParameters)
    {
    lDuration = System.currentTimeMillis() - lStartTime;
    listener.addOperationDetails("AuthenticateUser", hmInParameters, hmOutParameters, lDuration, true);
    }

    return;
    }
    else
    {
    // No replica produced a connection. This is recorded as a failure, followed by the same pause
    // and throw as the other operations.
    if (null != hmOutParameters)
    {
    hmOutParameters.put("Exception", "LDAP Service Not Available: Null Connection");
    lDuration = System.currentTimeMillis() - lStartTime;
    listener.addOperationDetails("AuthenticateUser", hmInParameters, hmOutParameters, lDuration, false);
    }

    // Couldn't get a successful connection!
    try { Thread.sleep(NO_LDAP_SERVICE_SLEEP); } catch (Throwable t) { }
    throw new JNDIExceptionLDAPServiceNotAvailable();
    }
    }



    /**
     * Returns one connection or null. Phase one runs only on the first call of an operation, when
     * the tried set is empty, and tries the replica the preferred-replica callback names. Phase
     * two walks the remaining replicas least-loaded first. Each replica tried goes into
     * alTriedReplicaIds, which the caller keeps across calls, so a replica is offered at most once
     * per operation.
     */
    private JNDIUserStoreReplicaConnection getNextConnection(JNDIUserStoreReplicaConnection failedConnection,
    IJNDINAMPreferredReplica preferredReplica,
    Set<String> alTriedReplicaIds,
    String userDN,
    String password)
    throws JNDIException
    {
      JNDIUserStoreReplicaConnection connection = null;
      int iPreviousServerIdx = -1;

      // if password != null, we are looking for a user connection
      boolean bLookingForUserConnection = password != null;

      // A non-null failedConnection means the previous attempt on it failed, so its replica is
      // restarted with a logged cause. The isBeingRestarted checks below then pass over it.
      if (failedConnection != null)
        {
        JNDIUserStoreReplica failedReplica = failedConnection.getUserStoreReplica();
        if (null != failedReplica)
          {
          failedReplica.addLdapReplicaRestartCause("Get Next Connection - Failed replica!", 0);
          failedReplica.restart();
          }

        for (int i = 0; i < m_arReplicas.length; i++)
          {
          if (m_arReplicas[i].getSystemId().equals(failedReplica.getSystemId())) iPreviousServerIdx = i;
          }
        }

   
      m_userStoreManager.fireLogEvent(new JNDILogEvent("getNextConnection() attempting to get preferred replica from the IPreferredReplica interface", JNDILogEvent.LEVEL_DEBUG));
    
      if (null != preferredReplica)
        {
        String strPreferredReplicaId = preferredReplica.getPreferredReplicaId(this);

        // The preference is honoured only on the first attempt. Once any replica has been tried,
        // for example after the preferred one failed, selection falls through to load order and
        // the preferred id is not tried again.
        if (alTriedReplicaIds.isEmpty() && null != strPreferredReplicaId)
          {
          JNDIUserStoreReplica replica = null;
          if (null != m_arReplicas)
            {
            for (int i = 0; i < m_arReplicas.length; i++)
              {
              // Replicas with a null or empty id are never matched. If several share the preferred
              // id, the loop has no break, so the last one in the array is chosen.
              if (null != m_arReplicas[i].getId()
                  && (0 != m_arReplicas[i].getId().length()))
                {
                if (m_arReplicas[i].getId().equals(strPreferredReplicaId))
                  {
                  replica = m_arReplicas[i];
                  }
                }
              }
            }
          m_userStoreManager.fireLogEvent(new JNDILogEvent("getNextConnection() replica selected from preferred ", JNDILogEvent.LEVEL_DEBUG));
          
          // A preferred replica that is being restarted is not added to the tried set. Phase two
          // then passes over it through its own isBeingRestarted check.
          if (replica != null && !replica.isBeingRestarted())
            {
            alTriedReplicaIds.add(replica.getId());
            replicaConsideredForConnection(replica);

            try
              {
              if (bLookingForUserConnection)
                connection = replica.getUserConnection(userDN, password);
              else
                connection = replica.getAdminConnection();
              }
            catch (JNDIExceptionLDAPServiceNotAvailable e) { /* try the next replica */ }

            // When the preferred replica succeeds, the callback is not updated; only a connection
            // found in phase two calls setPreferredReplicaId.
            if (null != connection)
              {
              if (bLookingForUserConnection)
                {
                gotUserConnection(replica);
                }
              else
                {
                gotAdminConnection(replica);
                }
              }
            }
          }
        }

      // Reached when there is no preference, or when the preferred replica was missing, restarting
      // or unavailable.
      if (connection == null)
        {

        // Load order is recomputed on each call, so a retry after a failure sees current loads.
        JNDIUserStoreReplica[] arReplicasByLoadOrder = getUserStoreReplicasInLoadOrder();
        
          for (int i = 0; i < arReplicasByLoadOrder.length; i++)
            {
            // Replicas already tried in this operation, including the preferred one from phase
            // one, and replicas being restarted are reported as ignored instead of being
            // contacted.
            if (!arReplicasByLoadOrder[i].isBeingRestarted() && !alTriedReplicaIds.contains(arReplicasByLoadOrder[i].getId()))
              {
              
              alTriedReplicaIds.add(arReplicasByLoadOrder[i].getId());
              replicaConsideredForConnection(arReplicasByLoadOrder[i]);
              try
                {
                if (bLookingForUserConnection)
                  connection = arReplicasByLoadOrder[i].getUserConnection(userDN, password);
                else
                  connection = arReplicasByLoadOrder[i].getAdminConnection();
                }
              catch (JNDIExceptionLDAPServiceNotAvailable e) { /* try the next replica */ }
              
              if (null != connection)
                {
                // Records the replica that worked through the callback, which can offer it back as
                // the preferred id on a later call.
                if (null != preferredReplica)
                  {
                  preferredReplica.setPreferredReplicaId(this, arReplicasByLoadOrder[i].getId());
                  }

                if (bLookingForUserConnection)
                  {
                  gotUserConnection(arReplicasByLoadOrder[i]);

                  
                  return connection;
                  }
                else
                  {
                  gotAdminConnection(arReplicasByLoadOrder[i]);

                  return connection;
                  }
                }
              }
            else
              {
              replicaIgnored(arReplicasByLoadOrder[i]);
              }
            }
          }

      // null here means no replica produced a connection in this call, and the callers treat that
      // as the end of failover.
      return connection;

    }


    /**
     * Admin-only counterpart used by the getObject variant that takes a preferred id string. It
     * returns null when there are no replicas or when all of them have been tried without success.
     */
    private JNDIUserStoreReplicaConnection getNextAdminConnection(JNDIUserStoreReplicaConnection failedConnection, String strPreferredReplicaId, ArrayList<String> alTriedReplicaIds)
    {
    JNDIUserStoreReplicaConnection connection = null;

    if (failedConnection != null)
    {
    JNDIUserStoreReplica failedReplica = failedConnection.getUserStoreReplica();
    if (null != failedReplica)
    {
    failedReplica.addLdapReplicaRestartCause("Get Next Connection - Failed replica!", 0);
    failedReplica.restart();
    }
    }

    JNDIUserStoreReplica replica = null;
    if (null == m_arReplicas) return null;
    // The preferred id is used only on the first call and is matched without checking restart
    // state. It joins the tried list as soon as it matches.
    if (0 == alTriedReplicaIds.size() && null != strPreferredReplicaId)
    {
    for (int i = 0; i < m_arReplicas.length; i++)
    {
    if (m_arReplicas[i].getId().equals(strPreferredReplicaId))
    {
    replica = m_arReplicas[i];
    alTriedReplicaIds.add(replica.getId());
    replicaConsideredForConnection(replica);
    }
    }
    }
    // Each pass takes at most one untried replica in array order, not load order, marking it tried
    // even if it is restarting, and asks it for an admin connection. The loop stops on a
    // connection or once the tried list is as long as the array. For example, with three replicas
    // where the first is restarting and the second returns null, the passes try index 1, then
    // index 2.
    do
    {
    if (null == replica)
    {
    for (int i = 0; i < m_arReplicas.length && null == replica; i++)
    {
    if (!isStringIn(m_arReplicas[i].getId(), alTriedReplicaIds, false))
    {
    replicaConsideredForConnection(m_arReplicas[i]);
    alTriedReplicaIds.add(m_arReplicas[i].getId());

    if (!m_arReplicas[i].isBeingRestarted())
    {
    replica = m_arReplicas[i];
    }
    else
    {
    replicaIgnored(m_arReplicas[i]);
    }
    }
    }
    }
    if (null != replica)
    {
    connection = replica.getAdminConnection();
    // Cleared so the next pass looks for a new untried replica instead of asking the same one
    // again.
    replica = null;
    }
    }
    while (null == connection && alTriedReplicaIds.size() < m_arReplicas.length);

    return connection;
    }

    /**
     * Linear search that returns false for a null or empty list, or for a null target. It also
     * returns false if an element cannot be cast to String.
     */
    private static boolean isStringIn(String strTarget, ArrayList<String> alList, boolean bCaseIgnore)
    {
    try
    {
    if (null == alList || 0 == alList.size() || null == strTarget) return false;

    for (int i = 0; i < alList.size(); i++)
    {
    if (bCaseIgnore)
    {
    if (strTarget.equalsIgnoreCase(alList.get(i))) return true;
    }
    else
    {
    if (strTarget.equals((String) alList.get(i))) return true;
    }
    }

    return false;
    }
    catch(java.lang.ClassCastException cce)
    {
    // If this occurs, then we were not successful finding the index of the target value
    return false;
    }
    }

    /**
     * Hands a connection back to the replica that owns it. A connection with no replica is
     * dropped.
     */
    private void putConnection(JNDIUserStoreReplicaConnection connection)
    {
    JNDIUserStoreReplica replica = connection.getUserStoreReplica();
    if (null != replica)
    {
    replica.putConnection(connection);
    }
    }

    private int getNextReplicaIndex(int oldIndex, String id)
    {
    int replicaIndex = oldIndex, userIndex = getReplicaforID(id);
    if (replicaIndex == -1)
      {
      return userIndex;
      }
    else if (replicaIndex == (m_arReplicas.length-1))
      {
      replicaIndex = 0;
      }
    else
      {
      replicaIndex++;
      }
    if (replicaIndex == userIndex)
      {
      m_userStoreManager.fireLogEvent(new JNDILogEvent("All possible user store replica indexes have been checked", JNDILogEvent.LEVEL_DEBUG));
      replicaIndex = -1;
      }
    return replicaIndex;
    }

    private int getReplicaforID(String id)
       {
       if (id == null)
           {
          return 0;
         }
       int code = id.hashCode();
       if (code<0)
          {
          code = code * -1;
          }
       return (code % m_arReplicas.length);

       }







    // IJNDIMonitoringListener Interface Conveniences
    //////////////////////////////////////////////////////////////////////////

    // Let the listener know that we're considering a replica for a connection
    public void replicaConsideredForConnection(JNDIUserStoreReplica replica)
    {
    // Each monitoring helper reads the listener from the manager on every call, so a listener
    // attached or removed later takes effect at once. With no listener the helpers do nothing.
    IJNDIMonitoringListener listener = m_userStoreManager.getMonitoringListener();
    if (null != listener)
    {
    listener.replicaConsideredForConnection(replica.getId(), replica.getDisplayName(), replica.getHost());
    }
    }

    // Let the listener know that we ignored a replica in this stage of the selection process
    public void replicaIgnored(JNDIUserStoreReplica replica)
    {
    IJNDIMonitoringListener listener = m_userStoreManager.getMonitoringListener();
    if (null != listener)
    {
    listener.replicaIgnored(replica.getId(), replica.getDisplayName(), replica.getHost());
    }
    }

    // Let the listener know that we selected a replica
    public void gotUserConnection(JNDIUserStoreReplica replica)
    {
    IJNDIMonitoringListener listener = m_userStoreManager.getMonitoringListener();
    if (null != listener)
    {
    listener.gotUserConnection(replica.getId(), replica.getDisplayName(), replica.getHost());
    }
    }


    // Let the listener know that we selected a replica
    public void gotAdminConnection(JNDIUserStoreReplica replica)
    {
    IJNDIMonitoringListener listener = m_userStoreManager.getMonitoringListener();
    if (null != listener)
    {
    listener.gotAdminConnection(replica.getId(), replica.getDisplayName(), replica.getHost());
    }
    }






  /**
   * Builds a UserStore element with the store's settings as attributes, followed by optional
   * SearchContexts and Replicas children taken from each item's own toXML.
   */
  public String toXML()
      {
      StringBuffer sb = new StringBuffer(125);
      sb.append("<").append("UserStore").append(" ");
      sb.append("id").append("=\"").append(getId()).append("\" ");
      sb.append("systemId").append("=\"").append(getSystemId()).append("\" ");
      sb.append("displayName").append("=\"").append(getDisplayName()).append("\" ");
      sb.append("directoryName").append("=\"").append(getDirectoryName()).append("\" ");

      // The admin username is written only when it is non-null, and the admin password is not
      // written at all.
      if (null != m_strAdminUsername)
        {
        sb.append("adminUserName").append("=\"").append(m_strAdminUsername).append("\" ");
        }

      sb.append("idleTimeout").append("=\"").append(getIdleLdapConnectionTimeout()).append("\" ");
      sb.append("bindTimeout").append("=\"").append(getBindTimeout()).append("\" ");
      sb.append("allowRebind").append("=\"").append(isUserConnectionRebindAllowed()).append("\" ");
      sb.append("maxWaitReservations").append("=\"").append(getMaxWaitReservations()).append("\" ");
      sb.append(">\n");

      // SearchContexts is left out for a null or empty array, while Replicas is written for any
      // non-null array.
      if (null != m_arSearchContexts && 0 != m_arSearchContexts.length)
        {
        sb.append("<").append("SearchContexts").append(">\n");
        
        for (int i = 0; i < m_arSearchContexts.length; i++)
          {
          JNDIUserStoreSearchContext context = m_arSearchContexts[i];
          sb.append(context.toXML());
          }
        
        sb.append("</").append("SearchContexts").append(">\n");
        }

      if (null != m_arReplicas)
        {
        sb.append("<").append("Replicas").append(">\n");
        
        for (int i = 0; i < m_arReplicas.length; i++)
          {
          JNDIUserStoreReplica userStoreReplica = m_arReplicas[i];
          sb.append(userStoreReplica.toXML());
          }
        
        sb.append("</").append("Replicas").append(">\n");
        }
      
      sb.append("</").append("UserStore").append(">\n");
      return sb.toString();
      }

  // Returns a nicely formatted diagnostic String description from the Exception List
  private String getExceptionDescription(JNDIException je, int iMaxDepth)
    {
    // Joins the simple class names of je and its cause chain with ": ", starting at getRoot and
    // following getCause, up to iMaxDepth names. It then appends the localized message of the last
    // throwable reached. With depth 4, a JNDIExceptionCommunication whose root is a
    // NamingException caused by a SocketException gives "JNDIExceptionCommunication:
    // NamingException: SocketException: " followed by the message of the SocketException.
    StringBuffer sb = new StringBuffer(512);

    // iMaxDepth must be greater than zero
    if (iMaxDepth < 1) iMaxDepth = 1;


    int iCurrentDepth = 0;
    Throwable t = null;
    Throwable tLast = null;
    // Check the root throwable
    if (null != je)
      {
      // Set the last exception to the original
      tLast = je;

      sb.append(je.getClass().getSimpleName());
      iCurrentDepth++;

      // Descend through the cause chain (remember to reset the last throwable and to increment the current depth)
      t = je.getRoot();
      // tLast moves only along getCause. If the root has no cause, the message comes from je
      // itself.
      while (null != t && iCurrentDepth < iMaxDepth)
        {
        sb.append(": ").append(t.getClass().getSimpleName());
        iCurrentDepth++;
        t = t.getCause();
        if (null != t) tLast = t;
        }

      // Append the message from the last throwable, (it could be null)
      sb.append(": ").append(tLast.getLocalizedMessage());
      }

    return sb.toString();
    }





  /**
   * These getters pass straight to the plugin chosen in the constructor, so their results depend
   * entirely on the directory type.
   */
  public String getDirectoryName()
      {
      return m_ldapStorePlugin.getDirectoryName();
      }

  public String getGUIDAttributeName()
      {
      return m_ldapStorePlugin.getGUIDAttributeName();
      }

  public String getMemberAttributeName()
      {
      return m_ldapStorePlugin.getMemberAttributeName();
      }

  public String getUserClassName()
      {
      return m_ldapStorePlugin.getUserClassName();
      }

  public String getUserNamingAttrName()
      {
      return m_ldapStorePlugin.getUserNamingAttrName();
      }
  
  public String getFailedLoginCountAttributeName()
  {
	  return m_ldapStorePlugin.getFailedLoginCountAttributeName();
  }
  
  /**
   * Connection hooks: the plugin can adjust the JNDI environment before a connection is created,
   * and can turn authentication or unsupported-operation errors into JNDIException.
   */
  public void onCreateConnection(Hashtable<String, Object> environment)
      {
      m_ldapStorePlugin.onCreateConnection(environment);
      }

  public Attributes preUserAccountCreation (String strCorrelationId, String name, String password, String context)
  {
  	return m_ldapStorePlugin.preUserAccountCreation (strCorrelationId, name, password, context);
  }

  public Hashtable<String, Object> postUserAccountCreation (String strCorrelationId, String name, String password, String context)
  {
  	return m_ldapStorePlugin.postUserAccountCreation (strCorrelationId, name, password, context);
  }

  public void onCreateConnectionException(AuthenticationException ae)
      throws JNDIException
      {
      m_ldapStorePlugin.onCreateConnectionException(ae);
      }

  public void onCreateConnectionException(OperationNotSupportedException onse)
      throws JNDIException
      {
      m_ldapStorePlugin.onCreateConnectionException(onse);
      }


  /**
   * By their types, the rights methods chain together. A get...EffectiveRightsExtendedRequest
   * builds a request to send with extendedOperation, get...EffectiveRights decodes the response
   * into an int, and the has...Rights methods test that int.
   */
  public boolean supportsEffectiveRightsRetrieval()
      {
      return m_ldapStorePlugin.supportsEffectiveRightsRetrieval();
      }

  public ExtendedRequest getEntryEffectiveRightsExtendedRequest(String objectDN, String trusteeDN)
      {
      return m_ldapStorePlugin.getEntryEffectiveRightsExtendedRequest(objectDN, trusteeDN);
      }

  public ExtendedRequest getAttributeEffectiveRightsExtendedRequest(String objectDN, String trusteeDN)
      {
      return m_ldapStorePlugin.getAttributeEffectiveRightsExtendedRequest(objectDN, trusteeDN);
      }




  public int getEntryEffectiveRights(ExtendedResponse response)
      {
      return m_ldapStorePlugin.getEntryEffectiveRights(response);
      }

  public int getAttributeEffectiveRights(ExtendedResponse response)
      {
      return m_ldapStorePlugin.getAttributeEffectiveRights(response);
      }


  public boolean hasEntrySupervisorRights(int iEntryRights)
      {
      return m_ldapStorePlugin.hasEntrySupervisorRights(iEntryRights);
      }


  public boolean hasEntryBrowseRights(int iEntryRights)
      {
      return m_ldapStorePlugin.hasEntryBrowseRights(iEntryRights);
      }


  public boolean hasEntryRenameRights(int iEntryRights)
      {
      return m_ldapStorePlugin.hasEntryRenameRights(iEntryRights);
      }


  public boolean hasEntryDeleteRights(int iEntryRights)
      {
      return m_ldapStorePlugin.hasEntryDeleteRights(iEntryRights);
      }


  public boolean hasEntryAddRights(int iEntryRights)
      {
      return m_ldapStorePlugin.hasEntryAddRights(iEntryRights);
      }


  public boolean hasAttributeCompareRights(int iAttributeRights)
      {
      return m_ldapStorePlugin.hasAttributeCompareRights(iAttributeRights);
      }


  public boolean hasAttributeReadRights(int iAttributeRights)
      {
      return m_ldapStorePlugin.hasAttributeReadRights(iAttributeRights);
      }


  public boolean hasAttributeWriteRights(int iAttributeRights)
      {
      return m_ldapStorePlugin.hasAttributeWriteRights(iAttributeRights);
      }

  public boolean hasAttributeSelfRights(int iAttributeRights)
      {
      return m_ldapStorePlugin.hasAttributeSelfRights(iAttributeRights);
      }

  public boolean hasAttributeSupervisorRights(int iAttributeRights)
      {
      return m_ldapStorePlugin.hasAttributeSupervisorRights(iAttributeRights);
      }


  public boolean hasObjectSearchRights(int iEntryRights, int iAttributeRights)
      {
      return m_ldapStorePlugin.hasObjectSearchRights(iEntryRights, iAttributeRights);
      }



  
  
  
  //////////////////////////////////////////////////////////////////////////
  // HTML
  //////////////////////////////////////////////////////////////////////////
  public String toHTML()
      {
      // Builds a nested HTML table with seven rows of store details. The plugin, the replicas and
      // the search contexts each render as an inner table, or as a placeholder string when absent.
      String[][] arHeaders;
      String[][] arRows;
      
      arHeaders = new String[1][];
      arRows = new String[7][];
      
      arHeaders[0] = new String[] {getClass().getSimpleName() + " Id: " + m_strId};
      
      String strDisplayName = "<b>Display Name: </b>" + getDisplayName();
      String strManagerId = "<b>Manager Id: </b>" + ((null != m_userStoreManager) ? m_userStoreManager.getId() : "None");
      String strDirType = "<b>Dir Type: </b>" + m_iDirType; 
      arRows[0] = new String [] {strDisplayName, strManagerId, strDirType};

      String strCheckLocked = "<b>Check for SS Locked: </b>" + getDisplayName();
      String strTimeouts = "<b>Timeouts: </b>" + " Idle Conn: " + getIdleLdapConnectionTimeout();
      arRows[1] = new String[] {strCheckLocked, strTimeouts};

      String strAdminUsername = StringUtil.partition(getAdminUsername(), 45, 55, ",", ",<br>", "-", ""); 
      strAdminUsername = "<b>Admin Username: </b>" + strAdminUsername;
      arRows[2] = new String[] {strAdminUsername};
      
      String strDN = StringUtil.partition(getSystemId(), 45, 55, ",", ",<br>", "-", ""); 
      strDN = "<b>Usrt Store DN: </b>" + strDN;
      arRows[3] = new String[] {strDN};
      
      String strPlugin = "No LDAP Plugin";
      if (null != m_ldapStorePlugin)
          {
          String[][] arHeadersPlugin = new String[1][];
          String[][] arRowsPlugin = new String[2][];
          
          String strPluginClass = StringUtil.partition(m_ldapStorePlugin.getClass().getName(), 40, 50, ",", ",<br>", "-", ""); 
          arHeadersPlugin[0] = new String[] {strPluginClass};
          

          String strUserClass = "<b>User Class: </b>" + m_ldapStorePlugin.getUserClassName(); 
          String strUserClassNaming = "<b>User Class Naming Attr: </b>" + m_ldapStorePlugin.getUserNamingAttrName(); 
          arRowsPlugin[0] = new String[] {strUserClass, strUserClassNaming};
          
          String strGUIDAttr = "<b>GUID Attr: </b>" + m_ldapStorePlugin.getGUIDAttributeName(); 
          String strMemberAttr = "<b>Member Attr: </b>" + m_ldapStorePlugin.getMemberAttributeName();
          arRowsPlugin[1] = new String[] {strGUIDAttr, strMemberAttr};
          
          // The plugin table has one header row holding its class name and two rows of attribute
          // names.
          strPlugin = HTMLUtil.getTableClassCorp(arHeadersPlugin, arRowsPlugin);
          }

      arRows[4] = new String[] {strPlugin};
      
    
      
      String strReplicas = "No User Store Replicas";
      if (null != m_arReplicas && 0 != m_arReplicas.length)
        {
          String[][] arHeadersReplicas = new String[1][];
          String[][] arRowsReplicas = new String[m_arReplicas.length][];
          arHeadersReplicas[0] = new String[] {"User Store Replicas (" + m_arReplicas.length + ")"};
        
          for (int i = 0; i < m_arReplicas.length; i++)
            {
            JNDIUserStoreReplica userStoreReplica = m_arReplicas[i];
            arRowsReplicas[i] = new String [] {userStoreReplica.toHTML()};
            }
          
          strReplicas = HTMLUtil.getTableClassCorp(arHeadersReplicas, arRowsReplicas);
        }
      
      arRows[5] = new String[] {strReplicas};
      
      
      
      String strSearchContexts = "No Search Contexts";
      if (null != m_arSearchContexts && 0 != m_arSearchContexts.length)
        {
        String[][] arHeadersContexts = new String[1][];
        String[][] arRowsContexts = new String[m_arSearchContexts.length][];
        arHeadersContexts[0] = new String[] {"Search Contexts (" + m_arSearchContexts.length + ")"};
        
        for (int i = 0; i < m_arSearchContexts.length; i++)
          {
          JNDIUserStoreSearchContext context = m_arSearchContexts[i];
          arRowsContexts[i] = new String[] {context.toHTML()};
          }

        strSearchContexts = HTMLUtil.getTableClassCorp(arHeadersContexts, arRowsContexts);
        }
      arRows[6] = new String[] {strSearchContexts};
      
      
      // The outer table wraps all seven rows under one header naming the class and store id.
      return HTMLUtil.getTableClassCorp(arHeaders, arRows);
      }
  
  
}
