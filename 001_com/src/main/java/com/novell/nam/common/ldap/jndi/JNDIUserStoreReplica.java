package com.novell.nam.common.ldap.jndi;

import com.novell.nam.common.util.HTMLUtil;

import java.security.InvalidParameterException;
import java.util.UUID;

public class JNDIUserStoreReplica implements IJNDIXML {
   /**
    * Delay in milliseconds (60 * 1000 = 60000) handed to each restart thread as its retry sleep;
    * the restart thread may divide it by six.
    */
   private static final  int RESTART_TIME = 60 * 1000;
   /**
    * Starts as a random UUID and may be replaced through setId, as initiateShutdown does; every
    * monitoring call and log line reads it afresh, so events sent after shutdown begins carry the
    * prefixed id.
    */
   private String m_strId;
   private String m_strSystemId;
   private String m_strDisplayName;
   private String m_strHost;
   private int m_iPort;
   private int m_iMaxConnections;
   private boolean m_bDoSSL;
   
   /**
    * Created in the constructor only after the replica is registered with its store, so it is null
    * until then; sanityCheck, getReplicaLoad, setSkipCount, setWaitReservationTimeouts and toXML
    * check it for null, while the connection methods use it directly.
    */
   private JNDIUserStoreReplicaConnectionPool m_ConnectionPool;
   /**
    * Non-null while a restart thread is pending; it is set in restart and cleared in
    * restartComplete, both synchronized on this replica, and read under the same lock in
    * initiateShutdown.
    */
   private JNDIUserStoreReplicaRestart m_restartThread;
   private JNDIUserStore m_userStore;
   private JNDIUserStoreManager m_userStoreManager;
   
   private String m_strSocketFactoryClassName;
   private String m_strSSLSocketFactoryClassName;
   
   /**
    * Throws InvalidParameterException for a null store and JNDIException for a null or empty host;
    * past those checks the replica is registered with the store even when the pool then fails to
    * open and the replica goes straight onto the restart thread.
    */
   public JNDIUserStoreReplica( JNDIUserStore userStore, String strSystemId, String strDisplayName, String strHost, int iPort, int iMaxConnections, boolean bDoSSL, String strSocketFactoryClassName, String strSSLSocketFactoryClassName ) throws JNDIException, InvalidParameterException {
      if ( null == userStore) {
         throw new InvalidParameterException( "User Store must not be null." );
      }
      m_userStore = userStore;
      // Fetched once; every log event and monitoring-listener lookup in this class goes through
      // this manager.
      m_userStoreManager = m_userStore.getUserStoreManager();
      
      m_strSystemId = strSystemId;
      m_strDisplayName = strDisplayName;
      m_strHost = strHost;
      m_iPort = iPort;
      m_iMaxConnections = iMaxConnections;
      m_bDoSSL = bDoSSL;
      
      // A fresh UUID per instance, so two replicas built with the same host and port still get
      // distinct ids.
      m_strId = UUID.randomUUID().toString();
      m_strSocketFactoryClassName = strSocketFactoryClassName;
      m_strSSLSocketFactoryClassName = strSSLSocketFactoryClassName;
      
      // Checked before registration, so a replica with no host never reaches the store.
      if ( null == m_strHost || 0 == m_strHost.length() ) {
         throw new JNDIException( "No Hostname specified" );
      }
      // Registered before the host is prefixed and before the pool exists, so the store can
      // already see this replica while m_ConnectionPool is still null.
      m_userStore.addUserStoreReplica( this );
      // Is there a protocol specified in the hostname?
      if ( -1 == m_strHost.indexOf( "://" ) ) {
         String strProtocol = "ldap://";
         if ( getDoSSL() ) {
            strProtocol = "ldaps://";
         }
         m_strHost = strProtocol + m_strHost;
      }

      m_restartThread = null;
      
      // The pool gets the store's admin username and password, the connection limit and both
      // socket factory class names given to this constructor.
      m_ConnectionPool = new JNDIUserStoreReplicaConnectionPool( userStore, this, userStore.getAdminUsername(), userStore.getAdminPassword(), m_iMaxConnections, m_strSocketFactoryClassName, m_strSSLSocketFactoryClassName );
      // The return value of open() is not used; isOpen() on the next line decides which branch
      // runs.
      m_ConnectionPool.open();
      if ( ! m_ConnectionPool.isOpen() ) {
          m_userStoreManager.fireLogEvent( new JNDILogEvent( JNDILogEvent.ID_LOG_JNDI_REPLICA_INITFAILURE, "", JNDILogEvent.SESSIONID_INAPPROPRIATE, null, JNDILogEvent.LEVEL_WARNING ) );  
          // The cause is recorded with value 0 before restart() so the monitoring listener sees
          // why this replica went onto the restart thread.
          addLdapReplicaRestartCause( "LDAP Replica Construction - Failed to open!", 0 );
          restart();
      } else {
         m_userStoreManager.fireLogEvent(new JNDILogEvent( JNDILogEvent.ID_LOG_JNDI_REPLICA_INITSUCCESS, "", JNDILogEvent.SESSIONID_INAPPROPRIATE, new Object[] { getHost() }, JNDILogEvent.LEVEL_WARNING ) );
      }
   }
   
   /**
    * Only logs the id at collection time when a manager is set; it does not close the pool.
    */
   protected void finalize() throws Throwable {
      if ( null != m_userStoreManager ) {                                       
         this.m_userStoreManager.fireLogEvent( new JNDILogEvent( "Garbage Collected JNDIUserStoreReplica: " + this.getId(), JNDILogEvent.LEVEL_WARNING ) );   
      }
   }
   
   public void sanityCheck() {
      if ( null != m_ConnectionPool ) {
         m_ConnectionPool.sanityCheck();
      }
   }
   
   /**
    * Prepares this instance of JNDIUserStoreReplica to be shutdown, by changing the id.
    * Also renames the Connection Pool of this replica.
    * 
    * The ids are prefixed with the name of the thread that put them out of service.
    * In tracing/logging a useful hint to what happened to the replica.
    * 
    * The heart of the replica shutdown process is in the shutdown method.
    */
   public void initiateShutdown() {
      // The current thread's name is prefixed to both ids, e.g. thread "main" turns id "abc" into
      // "main:abc"; the renaming happens outside the lock and before any restart thread is
      // stopped.
      this.setId( Thread.currentThread().getName() + ":" + this.getId() );
      this.m_ConnectionPool.setId( Thread.currentThread().getName() + ":" + this.m_ConnectionPool.getId() );
      // The lock keeps restart and restartComplete from changing m_restartThread between the check
      // and the two calls below.
      synchronized ( this ) {
         if ( isBeingRestarted() ) {
            // setStop makes the loop condition fail and interrupt cuts short a sleep, so the
            // thread ends instead of retrying.
            m_restartThread.setStop();
            m_restartThread.interrupt();
         }
      }
   }
   
   /**
    * True only when the pool reports no connections in use; shutdown() closes the pool whatever
    * this returns.
    */
   protected boolean isReadyForShutdown() {
      return 0 == m_ConnectionPool.getConnectionsInUse();
   }
   
   protected void shutdown() {
      m_ConnectionPool.close();
   }
   
   /**
    * A closed pool counts as shut down, which also holds while a restart thread has closed the
    * pool and not yet reopened it.
    */
   protected boolean isShutdown() {
      return ! m_ConnectionPool.isOpen();
   }
   
   public JNDIUserStore getUserStore() {
      return m_userStore;
   }
   
   public String getSystemId() {
      return m_strSystemId;
   }
   
   public String getDisplayName() {
      return m_strDisplayName;
   }
   
   public String getHost() {
      return m_strHost;
   }
   
   public int getPort() {
      return m_iPort;
   }
   
   public boolean getDoSSL() {
      return m_bDoSSL;
   }
   
   public int getMaxConnections() {
      return m_iMaxConnections;
   }
   
   public String getId() {
      return m_strId;
   }
   
   public void setId( String strId ) {
      this.m_strId = strId;
   }
      
   /**
    * Zero when the pool is missing or closed, as during a restart; otherwise the pool's own load
    * figure.
    */
   public int getReplicaLoad() {
      int iLoad = 0;
      if ( null != m_ConnectionPool && m_ConnectionPool.isOpen() ) {
         iLoad = m_ConnectionPool.getLoad();
      }
      return iLoad;
   }
   
   //*******************************************************************************
   // Start Connection Pool exposed methods
   //*******************************************************************************
   public void setSkipCount( int iSkipCount ) {
      // Forwards to the pool only once it exists; before that the value is dropped, not stored
      // here.
      if ( null != m_ConnectionPool ) {
         m_ConnectionPool.setSkipCount( iSkipCount );
      }
   }
   
   public void setWaitReservationTimeouts( long lTimeout, long lSleepPeriod ) {
      // Same guard as setSkipCount: both timeouts go straight to the pool and nothing is kept on
      // the replica.
      if ( null != m_ConnectionPool ) {
         m_ConnectionPool.setWaitReservationTimeouts( lTimeout, lSleepPeriod );
      }
   }
   //*******************************************************************************
   // End Connection Pool exposed methods
   //*******************************************************************************
   
   
   //*******************************************************************************
   // Start monitoring methods
   //*******************************************************************************
   public void addLdapCreateConnDuration( long lDuration ) {
      // Every monitoring method follows this pattern: the listener is fetched from the manager on
      // each call, so a listener set or removed later takes effect at once, and with no listener
      // the event is dropped.
      IJNDIMonitoringListener listener = m_userStoreManager.getMonitoringListener();
      if ( null != listener ) {
         listener.createConnectionDuration( getId(), getDisplayName(), lDuration );
      }
   }
   public void addLdapCloseConnDuration( long lDuration ) {
      IJNDIMonitoringListener listener = m_userStoreManager.getMonitoringListener();
      if ( null != listener ) {
         listener.closeConnectionDuration( getId(), getDisplayName(), lDuration );
      }
   }
   public void addLdapSearchDuration( long lDuration ) {
      IJNDIMonitoringListener listener = m_userStoreManager.getMonitoringListener();
      if ( null != listener ) {
         listener.searchDuration( getId(), getDisplayName(), lDuration );
      }
   }
   public void addLdapGetObjectDuration( long lDuration ) {
      IJNDIMonitoringListener listener = m_userStoreManager.getMonitoringListener();
      if ( null != listener ) {
         listener.getObjectDuration( getId(), getDisplayName(), lDuration );
      }
   }
   public void addLdapModifyObjectDuration( long lDuration ) {
      IJNDIMonitoringListener listener = m_userStoreManager.getMonitoringListener();
      if ( null != listener ) {
         listener.modifyObjectDuration( getId(), getDisplayName(), lDuration );
      }
   }
   public void addLdapCreateObjectDuration( long lDuration ) {
      IJNDIMonitoringListener listener = m_userStoreManager.getMonitoringListener();
      if ( null != listener ) {
         listener.createObjectDuration( getId(), getDisplayName(), lDuration );
      }
   }
   public void addLdapDeleteObjectDuration( long lDuration ) {
      IJNDIMonitoringListener listener = m_userStoreManager.getMonitoringListener();
      if ( null != listener ) {
         listener.deleteObjectDuration( getId(), getDisplayName(), lDuration );
      }
   }
   public void addLdapExtOperationDuration( long lDuration ) {
      IJNDIMonitoringListener listener = m_userStoreManager.getMonitoringListener();
      if ( null != listener ) {
         listener.extOperationDuration( getId(), getDisplayName(), lDuration );
      }
   }
   public void addLdapRebindOperationDuration( long lDuration ) {
      IJNDIMonitoringListener listener = m_userStoreManager.getMonitoringListener();
      if ( null != listener ) {
         listener.rebindDuration( getId(), getDisplayName(), lDuration );
      }
   }
   //------------------------------------------------------------------------------
   public void addLdapFailedCreateConnDuration( String strTag, long lDuration ) {
      // The failure variants pass a caller-supplied tag ahead of the duration; as above, nothing
      // happens without a listener.
      IJNDIMonitoringListener listener = m_userStoreManager.getMonitoringListener();
      if ( null != listener ) {
         listener.createConnectionFailure( getId(), getDisplayName(), strTag, lDuration );
      }
   }
   public void addLdapFailedCloseConnDuration( String strTag, long lDuration ) {
      IJNDIMonitoringListener listener = m_userStoreManager.getMonitoringListener();
      if ( null != listener ) {
         listener.closeConnectionFailure( getId(), getDisplayName(), strTag, lDuration );
      }
   }
   public void addLdapFailedSearchDuration( String strTag, long lDuration ) {
      IJNDIMonitoringListener listener = m_userStoreManager.getMonitoringListener();
      if ( null != listener ) {
         listener.searchFailure( getId(), getDisplayName(), strTag, lDuration );
      }
   }
   public void addLdapFailedGetObjectDuration( String strTag, long lDuration ) {
      IJNDIMonitoringListener listener = m_userStoreManager.getMonitoringListener();
      if ( null != listener ) {
         listener.getObjectFailure( getId(), getDisplayName(), strTag, lDuration );
      }
   }
   public void addLdapFailedModifyObjectDuration( String strTag, long lDuration ) {
      IJNDIMonitoringListener listener = m_userStoreManager.getMonitoringListener();
      if ( null != listener ) {
         listener.modifyObjectFailure( getId(), getDisplayName(), strTag, lDuration );
      }
   }
   public void addLdapFailedCreateObjectDuration( String strTag, long lDuration ) {
      IJNDIMonitoringListener listener = m_userStoreManager.getMonitoringListener();
      if ( null != listener ) {
         listener.createObjectFailure( getId(), getDisplayName(), strTag, lDuration );
      }
   }
   public void addLdapFailedDeleteObjectDuration( String strTag, long lDuration ) {
      IJNDIMonitoringListener listener = m_userStoreManager.getMonitoringListener();
      if ( null != listener ) {
         listener.deleteObjectFailure( getId(), getDisplayName(), strTag, lDuration );
      }
   }
   public void addLdapFailedExtOperationDuration( String strTag, long lDuration ) {
      IJNDIMonitoringListener listener = m_userStoreManager.getMonitoringListener();
      if ( null != listener ) {
         listener.extOperationFailure( getId(), getDisplayName(), strTag, lDuration );
      }
   }
   public void addLdapFailedRebindOperationDuration( String strTag, long lDuration ) {
      IJNDIMonitoringListener listener = m_userStoreManager.getMonitoringListener();
      if ( null != listener ) {
         listener.rebindFailure( getId(), getDisplayName(), strTag, lDuration );
      }
   }
   //------------------------------------------------------------------------------   
   public void addLdapReplicaRestartCause( String strTag, long lValue ) {
      // The constructor calls this with value 0 when the pool fails to open; how lValue is read is
      // up to the listener.
      IJNDIMonitoringListener listener = m_userStoreManager.getMonitoringListener();
      if ( null != listener ) {
         listener.replicaRestartCause( getId(), getDisplayName(), strTag, lValue );
      }
   }
   //------------------------------------------------------------------------------
   public void incAdminConnectionReservationWaitsExpired() {
      // The counter methods from here on pass only id and display name; any counting is done by
      // the listener.
      IJNDIMonitoringListener listener = m_userStoreManager.getMonitoringListener();
      if ( null != listener ) {
         listener.adminConnectionReservationWaitExpired( getId(), getDisplayName() );
      }
   }
   public void incUserConnectionReservationWaitsExpired() {
      IJNDIMonitoringListener listener = m_userStoreManager.getMonitoringListener();
      if ( null != listener ) {
         listener.userConnectionReservationWaitExpired( getId(), getDisplayName() );
      }
   }
   public void incAdminConnectionReservationWaitsSkipped() {
      IJNDIMonitoringListener listener = m_userStoreManager.getMonitoringListener();
      if ( null != listener ) {
         listener.adminConnectionReservationWaitSkipped( getId(), getDisplayName() );
      }
   }
   public void incUserConnectionReservationWaitsSkipped() {
      IJNDIMonitoringListener listener = m_userStoreManager.getMonitoringListener();
      if ( null != listener ) {
         listener.userConnectionReservationWaitSkipped( getId(), getDisplayName() );
      }
   }
   public void incAdminConnectionReservationWaitsHitMaxSkipped() {
      IJNDIMonitoringListener listener = m_userStoreManager.getMonitoringListener();
      if ( null != listener ) {
         listener.adminConnectionReservationWaitHitMaxSkipped( getId(), getDisplayName() );
      }
   }
   public void incUserConnectionReservationWaitsHitMaxSkipped() {
      IJNDIMonitoringListener listener = m_userStoreManager.getMonitoringListener();
      if ( null != listener ) {
         listener.userConnectionReservationWaitHitMaxSkipped( getId(), getDisplayName() );
      }
   }
   public void incAdminConnectionsInvalidatedForPendingUserWait() {
      IJNDIMonitoringListener listener = m_userStoreManager.getMonitoringListener();
      if ( null != listener ) {
         listener.adminConnectionInvalidatedForPendingUserWait( getId(), getDisplayName() );
      }
   }
   public void incUserConnectionsInvalidatedForPendingAdminWait() {
      IJNDIMonitoringListener listener = m_userStoreManager.getMonitoringListener();
      if ( null != listener ) {
         listener.userConnectionInvalidatedForPendingAdminWait( getId(), getDisplayName() );
      }
   }
   public void incUserConnectionsInvalidatedForReBindDisallowed() {
      IJNDIMonitoringListener listener = m_userStoreManager.getMonitoringListener();
      if ( null != listener ) {
         listener.userConnectionsInvalidatedForReBindDisallowed( getId(), getDisplayName() );
      }
   }
   public void incFailedRebindCommunicationException() {
      IJNDIMonitoringListener listener = m_userStoreManager.getMonitoringListener();
      if ( null != listener ) {
         listener.failedRebindCommunicationException( getId(), getDisplayName() );
      }
   }
   public void incFailedRebindAuthenticationException() {
      IJNDIMonitoringListener listener = m_userStoreManager.getMonitoringListener();
      if ( null != listener ) {
         listener.failedRebindAuthenticationException( getId(), getDisplayName() );
      }
   }
   public void incSuccessfulRebind() {
      IJNDIMonitoringListener listener = m_userStoreManager.getMonitoringListener();
      if ( null != listener ) {
         listener.successfulRebind( getId(), getDisplayName() );
      }
   }
   //------------------------------------------------------------------------------
   public void incAdminConnectionReservationExisting() {
      IJNDIMonitoringListener listener = m_userStoreManager.getMonitoringListener();
      if ( null != listener ) {
         listener.createdAdminConnectionReservationExisting( getId(), getDisplayName() );
      }
   }
   public void incAdminConnectionReservationNonExisting() {
      IJNDIMonitoringListener listener = m_userStoreManager.getMonitoringListener();
      if ( null != listener ) {
         listener.createdAdminConnectionReservationNonExisting( getId(), getDisplayName() );
      }
   }
   public void incUserConnectionReservationNonExisting() {
      IJNDIMonitoringListener listener = m_userStoreManager.getMonitoringListener();
      if ( null != listener ) {
         listener.createdUserConnectionReservationNonExisting( getId(), getDisplayName() );
      }
   }
   public void incUserConnectionReservationRebind() {
      IJNDIMonitoringListener listener = m_userStoreManager.getMonitoringListener();
      if ( null != listener ) {
         listener.createdUserConnectionReservationRebind( getId(), getDisplayName() );
      }
   }
   public void incAdminConnectionReservationWait() {
      IJNDIMonitoringListener listener = m_userStoreManager.getMonitoringListener();
      if ( null != listener ) {
         listener.createdAdminConnectionReservationWait( getId(), getDisplayName() );
      }
   }
   public void incUserConnectionReservationWait() {
      IJNDIMonitoringListener listener = m_userStoreManager.getMonitoringListener();
      if ( null != listener ) {
         listener.createdUserConnectionReservationWait( getId(), getDisplayName() );
      }
   }
   //*******************************************************************************
   // End monitoring methods
   //*******************************************************************************
   
   
   
   
   //*******************************************************************************
   // Start Replica Restart Thread exposed methods
   //*******************************************************************************
   public boolean isBeingRestarted() {
      return null != m_restartThread;
   }
   //*******************************************************************************
   // End Replica Restart Thread exposed methods
   //*******************************************************************************
   
   
   //-------------------------------------------------------------------------------
   // Start Connection access methods
   //-------------------------------------------------------------------------------
   public JNDIUserStoreReplicaConnection getAdminConnection() {
      // Any exception from the pool, checked or not, is logged at debug level and turned into a
      // null return, so callers must test the result for null.
      try {
         return m_ConnectionPool.getAdminConnection();
      }
      catch ( Exception e ) {
         m_userStoreManager.fireLogEvent( new JNDILogEvent( 
               "Attempting to get Admin Connection!", 
               new Object[] {e },
               JNDILogEvent.LEVEL_DEBUG ) );
      }
      return null;
   }
   
   //-------------------------------------------------------------------------------
   /**
    * Returns a Connection object to the pool; retires connections when the pool accepts it.
    * 
    * @param connection Connection object to attempt to place
    */
   public void putConnection(JNDIUserStoreReplicaConnection connection)
   {
      if(true == m_ConnectionPool.putConnection(connection))
      {
         JNDIUserStoreReplicaConnectionList.getInstance().retire( true );
      }
   }
   
   //-------------------------------------------------------------------------------
   /**
    * Returns a Connection object bound as the given user.
    * 
    * @param strUserDN user name to bind with
    * @param strPassword password to bind with
    * @return a connection from the pool
    * @throws JNDIException 
    */
   public JNDIUserStoreReplicaConnection getUserConnection(String strUserDN, String strPassword) throws JNDIException {
      // Unlike getAdminConnection, a JNDIException from the pool reaches the caller rather than
      // becoming null.
      return m_ConnectionPool.getUserConnection(strUserDN, strPassword);
   }
   //-------------------------------------------------------------------------------
   
   
   //-------------------------------------------------------------------------------
   // Start Replica Restart Block
   //-------------------------------------------------------------------------------
   public synchronized void restart() {
      // Synchronized, so two failures at once start at most one restart thread; a second call
      // while one is recorded only logs and returns.
      m_userStoreManager.fireLogEvent( new JNDILogEvent( "Replica: Id: " + getId() + ", host: " + getHost() + ", Initiating placement onto restart thread!", JNDILogEvent.LEVEL_DEBUG ) );
      if ( null != m_restartThread ) {
         m_userStoreManager.fireLogEvent( new JNDILogEvent( "Replica: Id: " + getId() + ", host: " + getHost() + ", Already on restart thread!", JNDILogEvent.LEVEL_DEBUG ) );
         return;
      }
      
      // The thread's constructor runs here under this lock and invalidates all connections on this
      // replica before start() is called.
      m_restartThread = new JNDIUserStoreReplicaRestart( this, m_ConnectionPool, RESTART_TIME );
      m_restartThread.start(); 
   }
   
   public synchronized void restartComplete(JNDIUserStoreReplicaRestart server) 
   {
      // Only the thread currently recorded may clear the field, so a call from any other
      // JNDIUserStoreReplicaRestart leaves m_restartThread as it is.
      if(m_restartThread == server)
      {
         m_restartThread = null;
      }
   }
   // End Replica Restart Block

   public synchronized void updateConnectionCount( int iNewConnectionCount ) {
      // Shares this replica's lock with restart and restartComplete; the new count goes to the
      // pool only, and getMaxConnections keeps returning the constructor value.
      this.m_ConnectionPool.updateConnectionCount( iNewConnectionCount );
   }

   //*******************************************************************************
   // Start Interface IJNDIXML methods
   //*******************************************************************************
   public synchronized String toXML()   
   {      
      // Starts with room for 125 characters; longer output grows the buffer.
      StringBuffer sb = new StringBuffer( 125 );
      //E.g.: <Replica id="55eea870-dc23-44b7-a825-e55ea76a9fc3" systemId="J214" displayName="JNDI Replica" host="ldaps://ldap.example" port="636" maxConnections="50" doSSL="true">
       
      sb.append( "<" ).append( "Replica" ).append( " " );
   
         // id, port, maxConnections and doSSL are always written, while systemId, displayName and
         // host are omitted when null, e.g. a null display name drops the displayName attribute
         // entirely.
         sb.append( "id" ).append( "=\"" ).append( getId() ).append( "\" " );
      
         if ( null != getSystemId() ) {
            sb.append( "systemId" ).append( "=\"" ).append( getSystemId() ).append( "\" " );
         }
      
         if ( null != getDisplayName() ) {
            sb.append( "displayName" ).append( "=\"" ).append( getDisplayName() ).append( "\" " );
         }

         if ( null != getHost() ) {
            sb.append( "host" ).append( "=\"" ).append( getHost() ).append( "\" " );
         }

         // The ints and the boolean become text by string concatenation, e.g. port 389 gives
         // port="389" and doSSL gives "true" or "false".
         sb.append( "port" ).append( "=\"" ).append( "" +  getPort()).append( "\" " );
         sb.append( "maxConnections" ).append( "=\"" ).append( "" +  getMaxConnections() ).append( "\" " );
         // This attribute also closes the start tag and adds a newline, so the pool's XML is
         // written as a child element.
         sb.append( "doSSL" ).append( "=\"" ).append( "" + getDoSSL() ).append( "\">\n" );
     
         if ( null != m_ConnectionPool ) {
            sb.append( m_ConnectionPool.toXML() );
         }
       
      sb.append( "</" ).append( "Replica" ).append( ">\n" );
 
      return sb.toString();
   }

   /**
    * Builds a one-cell header naming the class and id, then two rows of three labeled cells, and
    * lets HTMLUtil.getTableClassCorp lay them out.
    */
   public String toHTML() {
      String[][] arHeaders;
      String[][] arRows;
            
      arHeaders = new String[1][];
      arRows = new String[2][];
    
      arHeaders[0] = new String[] { this.getClass().getSimpleName() + ": " + "Id: " + getId() };
      
      String strDisplayName = "<b>" + "Display Name: </b>" + getDisplayName();
      String strHost = "<b>" + "Host: </b>" + getHost();
      String strPort = "<b>" + "Port: </b>" + getPort();
      arRows[0] = new String[] { strDisplayName, strHost, strPort };
      
      String strDoSSL = "<b>" + "SSL: </b>" + getDoSSL();
      String strMaxConnections = "<b>" + "Max Connections: </b>" + getMaxConnections();
      // The label is kept even with no user store; the store's display name is appended only when
      // one is set.
      String strUserStore = "<b>" + "User Store: </b>";
      if ( null != m_userStore ) {
         strUserStore += m_userStore.getDisplayName();
      }
      arRows[1] = new String[] { strDoSSL, strMaxConnections, strUserStore };
      
      return HTMLUtil.getTableClassCorp( arHeaders, arRows );
   }
   //*******************************************************************************
   // End Interface IJNDIXML methods
   //*******************************************************************************
}
