/*
 * Runs a replica's reconnect in its own thread. Construction invalidates the replica's
 * connections, and run() then closes the pool, waits a fixed minute and calls the pool's open()
 * until it succeeds, the user store starts shutting down or setStop is called. On success it calls
 * restartComplete on the replica, so a later failure can start a new thread. Every exit reports
 * endReplicaRestart to the monitoring listener, and audit events mark the connection lost and
 * reestablished.
 */
package com.novell.nam.common.ldap.jndi;

import java.util.HashMap;
import java.util.UUID;

public class JNDIUserStoreReplicaRestart extends Thread
{
   private JNDIUserStoreReplica m_replica;
   private JNDIUserStoreReplicaConnectionPool m_ConnectionPool;
   private long m_sleeptime;
   /**
    * Volatile so that setStop from another thread is seen at the next loop check without a lock.
    */
   private volatile boolean m_doRun;
   
   JNDIUserStoreReplicaRestart( JNDIUserStoreReplica replica, JNDIUserStoreReplicaConnectionPool pool, long sleeptime ) {
      super();
      this.setName( "JNDIReplicaRestart-" + UUID.randomUUID().toString() );
      m_replica = replica;
      m_ConnectionPool = pool;
      m_sleeptime = sleeptime;
      m_doRun = true;
      
      //Invalidate all connections
      JNDIUserStoreReplicaConnectionList.getInstance().invalidateAllConnectionsOnReplica( replica );
      
      // If this is the only replica in the sole user store, retry the restart more often
      if ( 1 == m_replica.getUserStore().getUserStoreReplicaCount() && 1 == m_replica.getUserStore().getUserStoreManager().getUserStoreCount() ) {
         // Example: 60000 ms becomes 10000 ms between retries when the replica is the only one in
         // the only user store; otherwise the full delay applies.
         m_sleeptime = m_sleeptime / 6;
      }
      m_replica.getUserStore().getUserStoreManager().fireLogEvent( new JNDILogEvent( "Replica: Id: " + m_replica.getId() + ", host: " + m_replica.getHost() + ", Initiating placement onto restart thread!", JNDILogEvent.LEVEL_INFO ) );
   }
   
   public void run() {
      try {
         //-----------------
         // Start of logging
         //-----------------
         this.beginReplicaRestart( m_replica.getId(), m_replica.getDisplayName(), m_replica.getHost() );
         m_replica.getUserStore().getUserStoreManager().fireLogEvent( 
                  new JNDILogEvent( "JNDI server at " + m_ConnectionPool.getHost() + " is no longer servicing connections." +
                  "  An attempt to restart will occur shortly.", JNDILogEvent.LEVEL_INFO ) );        
         
         // Invalidated and then closed, so the replica reports zero load and isShutdown true until
         // open() succeeds again.
         m_ConnectionPool.invalidateAllConnections();
         m_ConnectionPool.close();
         
         HashMap<String, String> hm = new HashMap<String, String>();
         hm.put( "target", m_replica.getDisplayName() );
         hm.put( "string1", m_replica.getHost() );
         m_replica.getUserStore().getUserStoreManager().fireAuditEvent( 
               new JNDIAuditEvent( JNDIAuditEvent.ID_AUDIT_USERSTORE_CONNECTION_LOST, hm, JNDIAuditEvent.LEVEL_INFO ) );
         //-----------------
         // End of logging
         //------------------
         
         Thread.sleep( RESTART_TIME );
         
         // The first wait above uses the class's own 60000 ms constant, not m_sleeptime, so it is
         // never shortened; only the later retries sleep m_sleeptime.
         while ( m_doRun && ! m_replica.getUserStore().isShuttingDown()) {
            if ( m_ConnectionPool.open() ) {
               // Called before m_doRun is cleared; restartComplete is synchronized on the replica,
               // so it waits while initiateShutdown holds that lock.
               m_replica.restartComplete(this);
               m_doRun = false;
               
               //-----------------
               // Start of logging
               //-----------------
               m_replica.getUserStore().getUserStoreManager().fireLogEvent( 
                     new JNDILogEvent( "Restarted JNDIServerHandler for host " + m_ConnectionPool.getHost(), JNDILogEvent.LEVEL_DEBUG ) );               
               HashMap<String, String> hmap = new HashMap<String, String>();
               hmap.put( "target", m_replica.getDisplayName() );
               hmap.put( "string1", m_replica.getHost() );
               m_replica.getUserStore().getUserStoreManager().fireAuditEvent( 
                     new JNDIAuditEvent( JNDIAuditEvent.ID_AUDIT_USERSTORE_CONNECTION_REESTABLISHED, hmap, JNDIAuditEvent.LEVEL_INFO ) );  
               //-----------------
               // End of logging
               //-----------------
            } else {
               m_replica.getUserStore().getUserStoreManager().fireLogEvent( 
                  new JNDILogEvent( "Replica " + m_replica.getHost() + " restart failed! Will try again after " + m_sleeptime + " milliseconds!", JNDILogEvent.LEVEL_DEBUG ) );
               // Each failed open reports a retry to the listener before the thread sleeps.
               this.retryReplicaRestart( m_replica.getId(), m_replica.getDisplayName(), m_replica.getHost() );
               Thread.sleep( m_sleeptime );
            }
         }
         
         m_replica.getUserStore().getUserStoreManager().fireLogEvent( 
               new JNDILogEvent( "Replica " + m_replica.getHost() + " restart thread exiting! Terminating restart thread!", JNDILogEvent.LEVEL_DEBUG ) );
      } catch (InterruptedException ie) {
         // An interrupt, as sent by the replica's initiateShutdown, ends the thread here without
         // calling restartComplete, so the replica's m_restartThread stays set.
         m_replica.getUserStore().getUserStoreManager().fireLogEvent( 
               new JNDILogEvent( "Replica " + m_replica.getHost() + " restart interrupted! Terminating restart thread!", JNDILogEvent.LEVEL_DEBUG ) );
      } finally {
         // Runs on every exit, including success, stop, interrupt and unchecked exceptions, so
         // each beginReplicaRestart event gets its end event.
         this.endReplicaRestart( m_replica.getId(), m_replica.getDisplayName(), m_replica.getHost() );
      }
   }
   
   public void beginReplicaRestart( String strReplicaId, String strReplicaDisplayName, String strReplicaHost ) {
      IJNDIMonitoringListener listener = m_replica.getUserStore().getUserStoreManager().getMonitoringListener();      
      if ( null != listener ) {
         listener.beginReplicaRestart( strReplicaId, strReplicaDisplayName, strReplicaHost );
      }
   }
   public void retryReplicaRestart( String strReplicaId, String strReplicaDisplayName, String strReplicaHost ) {
      IJNDIMonitoringListener listener = m_replica.getUserStore().getUserStoreManager().getMonitoringListener();      
      if ( null != listener ) {
         listener.retryReplicaRestart( strReplicaId, strReplicaDisplayName, strReplicaHost );
      }
   }
   public void endReplicaRestart( String strReplicaId, String strReplicaDisplayName, String strReplicaHost ) {
      IJNDIMonitoringListener listener = m_replica.getUserStore().getUserStoreManager().getMonitoringListener();      
      if ( null != listener ) {
         listener.endReplicaRestart( strReplicaId, strReplicaDisplayName, strReplicaHost );
      }
   }
   
   public void setStop()
   {
       // Only clears the flag; a sleeping thread keeps sleeping until its current sleep ends
       // unless it is also interrupted.
       this.m_doRun = false;
   }

   /**
    * Fixed first delay before any open attempt, 60 * 1000 = 60000 ms, separate from the sleeptime
    * passed in.
    */
   private static final int RESTART_TIME = 60 * 1000;
}
