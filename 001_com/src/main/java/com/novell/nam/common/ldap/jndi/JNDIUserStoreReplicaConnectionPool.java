package com.novell.nam.common.ldap.jndi;

import java.util.ArrayList;
import java.util.UUID;

import javax.naming.directory.Attributes;

/**
 * This object provides a connection pooling to the <code>JNDIUserStoreReplica</code> object.
 * The pool maintains a set of <code>JNDIUserStoreReplicaConnection</code> objects.
 *
 * <p>This object is used by the <code>JNDIUserStoreReplica</code> for access to the directory
 * server specified by the Host name associated with the <code>JNDIUserStoreReplica</code> object.
 *
 * <p>The main methods are:
 * <ul><li><code>JNDIUserStoreReplicaConnection</code> getAdminConnection()
 *     <li><code>JNDIUserStoreReplicaConnection</code> getUserConnection(strUserName, strUserPassword)
 *     <li><code>synchronized</code> boolean putConnection(connection)
 *     </ul>
 * </p>
 *
 * The pool contains 4 <code>ArrayLists</code>:
 * <ul><li><code>ArrayList</code> m_alAdminConnections
 *     <li><code>ArrayList</code> m_alUserConnections
 *     <li><code>ArrayList</code> m_alAdminConnectionReservations
 *     <li><code>ArrayList</code> m_alUserConnectionReservations
 *     </ul>
 *
 * <p>Any time a pool method wishes to access a pool <code>ArrayList</code>, it must be synchronized on the
 * pool itself to avoid collisions. </p>
 */
class JNDIUserStoreReplicaConnectionPool implements IJNDIXML
   {
   //////////////////////////////////////////////////////////////////////////////////////
   //
   // Instance Variables
   //
   //////////////////////////////////////////////////////////////////////////////////////
   private JNDIUserStoreManager m_userStoreManager;               // the manager (for tracing)
   private JNDIUserStore m_userStore;                             // the directory server
   private JNDIUserStoreReplica m_userStoreReplica;               // the directory server TCP/IP host

   private String m_strId;                                        // this pool's Id


   protected String m_strAdminUserName;                             // admin user name
   protected String m_strAdminPassword;                             // admin password


   /**
    * Starts false. Only open() sets it true; close() or a failed open() clears it.
    */
   private boolean m_bOpen;                                       // is this pool open

   /**
    * Caps pooled connections plus reservations of both types together, not just checked-out
    * connections.
    */
   private int m_iMaxConnections;                                 // maximum number allowed

   
   /**
    * Holds idle and checked-out connections alike. A connection leaves only through retirement,
    * removal on check-in, open() or close().
    */
   private ArrayList<JNDIUserStoreReplicaConnection>
         m_alAdminConnections;                                    // the connections
   private ArrayList<JNDIUserStoreReplicaConnection> 
         m_alUserConnections;
   /**
    * Holds both non-existing reservations and waits, always appended, so list order is arrival
    * order.
    */
   private ArrayList<ConnectionReservation>
         m_alAdminConnectionReservations;                         // reservations
   private ArrayList<ConnectionReservation>
         m_alUserConnectionReservations;

   private String m_strSocketFactoryClassName=null;
   private String m_strSSLSocketFactoryClassName=null;

   ////////////////////////////////////////////////////////////////////////////////////
   //
   // skipCount, how many times will the pool allow a newly released admin connection
   // to skip over a pending user reservation (and vice-versa),
   // the default is 10, the max allowed is 500K
   //
   // note: this only applies when both an admin and a user request are both waiting
   //
   public static final int SKIP_COUNT_DEFAULT = 10;                 // default skipCount
   public static final int SKIP_COUNT_MAXIMUM = 500000;             // maximum allowed

   private int m_iSkipCount = SKIP_COUNT_DEFAULT;                   // skipCount, defaults to 10

   ////////////////////////////////////////////////////////////////////////////////////
   //
   // waitReservationTimeout: when a thread stacks up (waits) for a connection
   //                         this indicates how long (in milliseconds) they will wait
   //
   public static long WAIT_RESERVATION_TIMEOUT_MINIMUM = 500L;
   public static long WAIT_RESERVATION_TIMEOUT_DEFAULT = (60 * 1000L);

   private long m_lWaitReservationTimeout =
         WAIT_RESERVATION_TIMEOUT_DEFAULT;                         // 60 seconds

   ////////////////////////////////////////////////////////////////////////////////////
   //
   // waitReservationSleepPeriod: when a thread stacks up (waits) for a connection
   //                         this indicates how often (in milliseconds) they will wake up
   //                         to see if their reservation has been honored.
   //
   public static long WAIT_RESERVATION_SLEEP_MINIMUM = 5L;
   public static long WAIT_RESERVATION_SLEEP_DEFAULT = 20L;

   /**
    * Field initializers run in declaration order, so the timeout and sleep period must stay above
    * the iteration count computed from them: 60000/20 = 3000.
    */
   private long m_lWaitReservationSleepPeriod =
         WAIT_RESERVATION_SLEEP_DEFAULT;                           // 20 milliseconds

   ////////////////////////////////////////////////////////////////////////////////////
   //
   // waitReservationIterationCount: when a thread is waiting for a connection
   //                                this indicates how many sleep periods it will
   //                                wait before giving up on its reservation.
   //
   //                                The following values are examples:
   //                                  60000/  10 is  6000
   //                                  60000/  20 is  3000
   //                                  60000/  50 is  1200
   //                                  60000/ 100 is   600
   //                                  60000/1000 is    60
   //
   private long m_lWaitReservationIterationCount =
      m_lWaitReservationTimeout/m_lWaitReservationSleepPeriod;

   /////////////////////////////////////////////////////////////////////////////////////
   //
   // default maximum connection count, used when zero is configured
   //
   public static final int MAX_CONNECTION_COUNT_DEFAULT = 10;

   /////////////////////////////////////////////////////////////////////////////////////
   //
   // pool connection return codes
   //
   public static final boolean PUTCONNECTION_CALLER_MUST_CALL_RETIRE = true;
   /**
    * putConnection returns true only when it dropped a user connection because rebind is not
    * allowed; callers then call retire(true) on the connection list.
    */
   public static final boolean PUTCONNECTION_CALLER_MAY_CALL_RETIRE = false;



   //////////////////////////////////////////////////////////////////////////////////////
   //
   // Constructor
   //
   //////////////////////////////////////////////////////////////////////////////////////
   /**
    * Creates a pool object for the passed in replica and admin user. The number of connections
    * that can be reserved (checked out) is reflected in <code>iMaxConnections</code>.
    */
   public JNDIUserStoreReplicaConnectionPool(
         JNDIUserStore userStore,
         JNDIUserStoreReplica userStoreReplica,
         String strAdminUserName,
         String strAdminPassword,
         int iMaxConnections,
         String strSocketFactoryClassName,
         String strSSLSocketFactoryClassName
         )
      {
      /////////////////////////////////////////////////////////////////////////////////
      //
      // put the parameters in the instance variables
      //
      initialize(userStore, userStoreReplica, strAdminUserName, strAdminPassword, iMaxConnections);
   
      /////////////////////////////////////////////////////////////////////////////////
      //
      // Arrays, hold the connections, reservations,
      //
      m_alAdminConnections = new ArrayList<JNDIUserStoreReplicaConnection>();
      m_alUserConnections = new ArrayList<JNDIUserStoreReplicaConnection>();
      m_alAdminConnectionReservations = new ArrayList<ConnectionReservation>();
      m_alUserConnectionReservations = new ArrayList<ConnectionReservation>();
   
      m_strSocketFactoryClassName = strSocketFactoryClassName;
      m_strSSLSocketFactoryClassName = strSSLSocketFactoryClassName;
   
   
      }
      
      protected void finalize() throws Throwable
      {
    		  // Logs only while the store still has a manager.
    		  if(null != m_userStore.getUserStoreManager())
    			  m_userStore.getUserStoreManager().fireLogEvent
                      (new JNDILogEvent("Garbage Collected JNDIUserStoreReplicaConnectionPool: " + getId(),
                                      JNDILogEvent.LEVEL_DEBUG));
    	  
      }

   /**
    * Helper method for constructor.
    *
    * @param userStore <code>JNDIUserStore</code>
    * @param userStoreReplica <code>JNDIUserStoreReplica</code>
    * @param strAdminUserName the admin user name. May be null.
    * @param strAdminPassword the admin password. May be null.
    * @param iMaxConnections the max number of connections allowed against this directory server.
    */
   private void initialize(
         JNDIUserStore userStore,
         JNDIUserStoreReplica userStoreReplica,
         String strAdminUserName,
         String strAdminPassword,
         int iMaxConnections
         )
      {
      // The random UUID keeps ids distinct for several pools of the same replica, in the form PL,
      // the UUID, a colon, then the replica id. setId can replace it.
      m_strId = "PL" + UUID.randomUUID().toString() + ":" + userStoreReplica.getId();
      m_userStore = userStore;
      m_userStoreManager = userStore.getUserStoreManager();
      m_userStoreReplica = userStoreReplica;
      m_strAdminUserName = strAdminUserName;             // note: may be null, connection will check
      m_strAdminPassword = strAdminPassword;             // note: may be null, connection will check
      // Only exactly 0 falls back to 10; a negative value is stored as given.
      if(0 == iMaxConnections)
          {
          iMaxConnections = MAX_CONNECTION_COUNT_DEFAULT;
          }
      m_iMaxConnections = iMaxConnections;
      m_bOpen = false;
      
      //
      // output what values are being used for the various conditions
      // get some feedback into the ldap log on what is being set
      //
      StringBuffer sb = new StringBuffer(1024);
      sb.append("Initialized Connection Pool: Id: " + m_strId);
      sb.append("\n    UserStore: " + m_userStore.getDisplayName());
      sb.append("\n    Replica Host: " + m_userStoreReplica.getHost());
      sb.append("\n    Pool Open?: " + m_bOpen);
      sb.append("\n    Max Connections: " + m_iMaxConnections);
      // Only the admin user name is logged, never the password.
      if(null != m_strAdminUserName)
          {
          sb.append("\n    User Name: " + m_strAdminUserName);
          }
      m_userStore.getUserStoreManager().fireLogEvent
          (new JNDILogEvent(sb.toString(), JNDILogEvent.LEVEL_DEBUG));
      }

   public synchronized void sanityCheck()
      {
      // Writes to standard output, not the log. The reserved count uses the same sum as the cap
      // check in reserveConnection.
      System.out.println("Sanity check:  " + System.currentTimeMillis());

      int iReservedConnections = m_alUserConnections.size() + m_alAdminConnections.size() +
                             m_alAdminConnectionReservations.size() + m_alUserConnectionReservations.size();

      System.out.println("  Reserved Connections: " + iReservedConnections);

      System.out.println("  User Connections: ");
      JNDIUserStoreReplicaConnection c;
      for(int i =0; i<m_alUserConnections.size(); i++)
         {
         c = m_alUserConnections.get(i);
         System.out.println("    CkOt: " + c.isCheckedOut() + ", Inv: " +  c.getInvalidatedInterval() + ", CkOtAge: " + c.getCheckedOutAge());
         }

      System.out.println("  Admin Connections: ");
      for(int i =0; i<m_alAdminConnections.size(); i++)
         {
         c = m_alAdminConnections.get(i);
         System.out.println("    CkOt: " + c.isCheckedOut() + ", Inv: " +  c.getInvalidatedInterval() + ", CkOtAge: " + c.getCheckedOutAge());
         }

       System.out.println("  User Reservations: ");
       for(int i =0; i<m_alUserConnectionReservations.size(); i++)
         {
         ConnectionReservation r = m_alUserConnectionReservations.get(i);
         System.out.println("    Type: " + r.getClass().getSimpleName() + ", Age: " +  r.getAge());
         }

      System.out.println("  Admin Reservations: ");
      for(int i =0; i<m_alAdminConnectionReservations.size(); i++)
         {
         ConnectionReservation r = m_alAdminConnectionReservations.get(i);
         System.out.println("    Type: " + r.getClass().getSimpleName() + ", Age: " +  r.getAge());
         }

      }


   //////////////////////////////////////////////////////////////////////////////////////
   //
   // accessor methods
   //
   //////////////////////////////////////////////////////////////////////////////////////
   /**
    * @return The id of this pool.
    */
   public String getId()
      {
      return m_strId;
      }
   
   public void setId(String strId) {
	   m_strId = strId;
   }

   /**
    * @return The host (directory server) for this pool.
    */
   public String getHost()
      {
      return m_userStoreReplica.getHost();
      }

   /**
    * @return <int> The maximum number of connections that can be checked out at any one time.
    */
   public int getMaxConnections()
      {
      return m_iMaxConnections;
      }

   /**
    * Load is the percentage of system utilization. Admin and User
    * reservations count against the load as well as checked out connections.
    *
    * @return <int> percentage of full utilization.
    */
   public synchronized int getLoad()
      {
      // Example: 3 checked out plus 1 admin and 1 user reservation with max 10 gives (3+2)*100/10
      // = 50. Waits count too, so the value can pass 100. Idle pooled connections do not count,
      // and integer division truncates.
      int iNumerator = getConnectionsInUse();

      iNumerator += m_alAdminConnectionReservations.size();
      iNumerator += m_alUserConnectionReservations.size();
      iNumerator *= 100;

      return iNumerator / getMaxConnections();

      }


   /**
    * @return <int> A count of admin and user connections currently checked out.
    */
   public synchronized int getConnectionsInUse()
      {
      // Only checked-out connections count; idle pooled ones do not.
      int iCount = 0;

      for(int i=0; i<m_alAdminConnections.size(); i++)
         {
         if(m_alAdminConnections.get(i).isCheckedOut())
            {
            iCount++;
            }
         } // for

      for(int i=0; i<m_alUserConnections.size(); i++)
         {
         if(m_alUserConnections.get(i).isCheckedOut())
            {
            iCount++;
            }
         } // for

      return iCount;
      }



   /**
    * SkipCount, how many times will the pool allow a newly released admin connection
    * to disregard a pending user reservation (and vice-versa). The maximum allowed
    * is 500,000. A negative value resets it to the default.
    *
    * @param iSkipCount The skipCount for this pool.
    */
   public void setSkipCount(int iSkipCount)
      {
      // A negative value goes back to 10, not to 0. A value of 0 is kept and means an older waiter
      // of the other type is never passed over. Values above 500000 are cut to 500000.
      m_iSkipCount = iSkipCount;

      //
      // keep the skipCount between 0 and 500,000
      //
      if(m_iSkipCount < 0)
         {
         m_iSkipCount = SKIP_COUNT_DEFAULT;
         }
      else if (m_iSkipCount > SKIP_COUNT_MAXIMUM)
         {
         m_iSkipCount = SKIP_COUNT_MAXIMUM;
         }
      }


   /**
    * waitReservationTimeout: when a thread stacks up (waits) for a connection
    *                         this indicates how long the pool will wait for
    *                         another thread to release a connection before it "times out"
    *                         and fails the reservation request. Minimum of 500 milliseconds.
    *
    * waitReservationSleepPeriod: when a thread stacks up waiting
    *                             for a connection this sleep period indicates
    *                             how often it will wake up and check to see if
    *                             its reservation has been honored yet. Minimum
    *                             of 5 milliseconds, and never more than the timeout.
    *
    * The iterationCount is the timeout divided by the period, ex: if timeout is 60 seconds
    * and the period is 10 milliseconds then the thread will wake up 6000 times to check if
    * its connection is ready.
    *
    * @param lTimeout in milliseconds
    * @param lSleepPeriod in milliseconds
    */
   public void setWaitReservationTimeouts(long lTimeout, long lSleepPeriod)
      {
      // Example: a timeout of 100 becomes 500, and a sleep of 1 becomes 5. With timeout 500 and
      // sleep 800, the sleep drops to 500 and the count is 1. The sleep is never below 5 and never
      // above the timeout, so the division below always yields at least 1. It truncates: timeout
      // 1000 with sleep 300 gives 3 checks, 900 ms of sleeping.
      m_lWaitReservationTimeout = lTimeout;
      if(m_lWaitReservationTimeout < WAIT_RESERVATION_TIMEOUT_MINIMUM)
         {
         m_lWaitReservationTimeout = WAIT_RESERVATION_TIMEOUT_MINIMUM;
         }

      m_lWaitReservationSleepPeriod = lSleepPeriod;
      if(m_lWaitReservationSleepPeriod < WAIT_RESERVATION_SLEEP_MINIMUM)
         {
         m_lWaitReservationSleepPeriod = WAIT_RESERVATION_SLEEP_MINIMUM;
         }

      //
      // don't let the sleep period be greater than the timeout period
      //
      if(m_lWaitReservationSleepPeriod > m_lWaitReservationTimeout)
         {
         m_lWaitReservationSleepPeriod = m_lWaitReservationTimeout;
         }

      //
      // update iteration count
      //
      m_lWaitReservationIterationCount =
         m_lWaitReservationTimeout / m_lWaitReservationSleepPeriod;
      }

   /**
    * Create a new arrayList holding only the wait reservations of the passed in list.
    * The source list is left unchanged.
    */
   private synchronized ArrayList<ConnectionReservationWait> getWaitReservations(ArrayList<ConnectionReservation> alReservationsSource)
      {
      // The result shares its elements with the source list. Removing from it leaves the pool
      // lists unchanged, so callers remove from the pool lists themselves.
      ArrayList<ConnectionReservationWait> alResult = new ArrayList<ConnectionReservationWait>();

      for(int i=0; i<alReservationsSource.size(); i++)
         {
         ConnectionReservation reservation = alReservationsSource.get(i);
         if(reservation instanceof ConnectionReservationWait)
             {
             alResult.add((ConnectionReservationWait)reservation);
             }
         }

      return alResult;
      }

   //////////////////////////////////////////////////////////////////////////////////////
   //
   // helper methods
   //
   /////////////////////////////////////////////////////////////////////////////////////
   /**
    * Reserves a connection for the caller to then use. The caller must either
    * convert this reservation into a connection or cancel the reservation.
    *
    * This method will throw a <code>JNDIException</code> if a wait is needed and
    * the maximum number of waiting reservations has been reached.
    */
   private synchronized ConnectionReservation reserveConnection(int iConnectionType) throws JNDIException
       {
       if(m_userStoreManager.isDebugEnabled())
          {
          m_userStoreManager.fireDebugEvent(new JNDIDebugEvent("Entering: Type: " + iConnectionType));
          }

       // Starts at zero and grows by the slots freed by retiring below.
       int iNonExistingReservationAvailable = 0;

       ////////////////////////////////////////////////////////////////////////////////////
       //
       // if there are connections that have been idle for too long, then
       // retire them
       //
       int iRetiredAdminConnections = retireOldConnections(m_alAdminConnections, m_userStore.getIdleLdapConnectionTimeout());
       int iRetiredUserConnections = retireOldConnections(m_alUserConnections, m_userStore.getIdleLdapConnectionTimeout());
       iNonExistingReservationAvailable += (iRetiredAdminConnections + iRetiredUserConnections);

       if(m_userStoreManager.isDebugEnabled())
          {
          if(0!=iRetiredAdminConnections || 0!=iRetiredUserConnections)
              {
              m_userStoreManager.fireDebugEvent(new JNDIDebugEvent("Retired Admin: "
                  + iRetiredAdminConnections + ", Retired User: " + iRetiredUserConnections));
              }
          }

       ////////////////////////////////////////////////////////////////////////////////////
       //
       // grab the wait reservations, the slots freed by retired connections
       // are handed to them below
       //
       ArrayList<ConnectionReservationWait> alWaitsAdmin = getWaitReservations(m_alAdminConnectionReservations);
       ArrayList<ConnectionReservationWait> alWaitsUser = getWaitReservations(m_alUserConnectionReservations);

       ConnectionReservation reservation;
       ConnectionReservationWait reservationWait;

       ////////////////////////////////////////////////////////////////////////////////////
       //
       // each retired connection frees a slot, give it to the oldest waiter
       // (admin or user) as a new non-existing reservation
       //
       for(; 0 != iNonExistingReservationAvailable && (0 != alWaitsAdmin.size() || 0 != alWaitsUser.size()); iNonExistingReservationAvailable--)
          {
          reservationWait = null;
          if(0 == alWaitsUser.size())
             {
             reservationWait = alWaitsAdmin.remove(0);
             }
          else if(0 == alWaitsAdmin.size())
             {
             reservationWait = alWaitsUser.remove(0);
             }
          else
             {
             ConnectionReservationWait reservationWaitUser = alWaitsUser.get(0);
             ConnectionReservationWait reservationWaitAdmin = alWaitsAdmin.get(0);
             // A higher age means a longer wait; on equal age the admin waiter is served.
             if(reservationWaitUser.getAge() > reservationWaitAdmin.getAge())
                {
                reservationWait = reservationWaitUser;
                alWaitsUser.remove(reservationWaitUser);
                }
             else
                {
                reservationWait = reservationWaitAdmin;
                alWaitsAdmin.remove(reservationWaitAdmin);
                }
             }

          if(JNDIUserStoreReplicaConnection.ADMIN_CONNECTION == reservationWait.getConnectionType())
             {
             reservation = new ConnectionReservationNonExisting(JNDIUserStoreReplicaConnection.ADMIN_CONNECTION);
             m_userStoreReplica.incAdminConnectionReservationNonExisting();
             m_alAdminConnectionReservations.add(reservation);
             // alWaitsAdmin is a copy, so the wait must also be removed from the pool list itself.
             // The new reservation takes the place the retired connection left in the reserved
             // total.
             m_alAdminConnectionReservations.remove(reservationWait);
             // Set after the lists are updated. The waiting thread polls getReservation without
             // the lock, and its following cancelReservation blocks until this method releases the
             // lock.
             reservationWait.setReservation(reservation);

             if(m_userStoreManager.isDebugEnabled())
                {
                m_userStoreManager.fireDebugEvent(new JNDIDebugEvent("WaitFilledFromRetiredAdmin: Wait:"
                    + reservationWait.getId()));
                }
             }
          else if(JNDIUserStoreReplicaConnection.USER_CONNECTION == reservationWait.getConnectionType())
             {
             reservation = new ConnectionReservationNonExisting(JNDIUserStoreReplicaConnection.USER_CONNECTION);
             m_userStoreReplica.incUserConnectionReservationNonExisting();
             m_alUserConnectionReservations.add(reservation);
             m_alUserConnectionReservations.remove(reservationWait);
             reservationWait.setReservation(reservation);

             if(m_userStoreManager.isDebugEnabled())
                {
                m_userStoreManager.fireDebugEvent(new JNDIDebugEvent("WaitFilledFromRetiredUser: Wait:"
                    + reservationWait.getId()));
                }
             }
          }

       //
       // if incoming request is for an admin connection
       //
       if(JNDIUserStoreReplicaConnection.ADMIN_CONNECTION == iConnectionType)
          {
          ////////////////////////////////////////////////////////////////////////////////////
          //
          // if there is an admin conn. available, then use that, immediately return
          //
          JNDIUserStoreReplicaConnection connection;
          for(int i=0; i<m_alAdminConnections.size(); i++)
             {
             connection = m_alAdminConnections.get(i);
             // The first idle admin connection in list order is checked out and returned as it is,
             // with no rebind. Admin connections in this pool are only ever created with the
             // pool's admin credentials.
             if(!connection.isCheckedOut())
                {
                connection.setCheckedOut(true);
                connection.setCheckedOutTime(System.currentTimeMillis());

                if(m_userStoreManager.isDebugEnabled())
                   {
                   m_userStoreManager.fireDebugEvent(new JNDIDebugEvent("Leaving: "
                       + "Existing: Conn:" + connection.getId()));
                   }

                ////////////////////////////////////////////////////////////////////////////////////
                //
                // iConnectionType = Admin, Reservation = Existing, statistics
                //
                m_userStoreReplica.incAdminConnectionReservationExisting();

                return new ConnectionReservationExisting(iConnectionType, connection);
                }
             }

          ////////////////////////////////////////////////////////////////////////////////////
          //
          // no existing connection, see if we make a new admin one or
          // stack up waiting for a connection to open
          //
          ConnectionReservationNonExisting reservation2;

          // The cap counts every pooled connection of both types, checked out or idle, plus every
          // reservation including waits. Example: max 10 with 6 admin connections and 4 user
          // reservations gives 10, so a new request has to wait. An idle connection of the other
          // type keeps its slot until it is retired.
          int iReservedConnections = m_alUserConnections.size() + m_alAdminConnections.size() +
                                 m_alAdminConnectionReservations.size() + m_alUserConnectionReservations.size();
          if(iReservedConnections < m_iMaxConnections)
              {
             ////////////////////////////////////////////////////////////////////////////////////
             //
             // iConnectionType = Admin, Reservation = NonExisting, statistics
             //
             m_userStoreReplica.incAdminConnectionReservationNonExisting();

              reservation2 = new ConnectionReservationNonExisting(iConnectionType);
              m_alAdminConnectionReservations.add(reservation2);

              if(m_userStoreManager.isDebugEnabled())
                  {
                  m_userStoreManager.fireDebugEvent(new JNDIDebugEvent("Leaving: "
                      + "Non-Existing:" + reservation2.getId()));
                  }

              return reservation2;
              }

          ////////////////////////////////////////////////////////////////////////////////////
          //
          // Before we wait and stack up for an admin connection, let's see if there is
          // a max-wait configuration. If so, then let's see how many waiters are already waiting.
          //
          int iMaxWaitReservations = m_userStore.getMaxWaitReservations();
          // With a limit set, waits of both types are counted together. Example: with a limit of 5
          // and 5 waits queued, the sixth would-be waiter gets
          // JNDIExceptionLDAPServiceNotAvailable, and no wait is added or counted.
          if(JNDIUserStore.MAX_WAIT_RESERVATIONS_ALLOWED_VALUE_UNLIMITED != iMaxWaitReservations)
              {
              alWaitsAdmin = getWaitReservations(m_alAdminConnectionReservations);
              alWaitsUser = getWaitReservations(m_alUserConnectionReservations);

              if((alWaitsAdmin.size() + alWaitsUser.size()) >= iMaxWaitReservations)
                  {
                  throw new JNDIExceptionLDAPServiceNotAvailable("Maximum number of waiting threads has been reached!");
                  }
              }

          ////////////////////////////////////////////////////////////////////////////////////
          //
          // iConnectionType = Admin, Reservation = Wait, stacked and stats
          //
          m_userStoreReplica.incAdminConnectionReservationWait();

          ConnectionReservationWait wait = new ConnectionReservationWait(iConnectionType);
          m_alAdminConnectionReservations.add(wait);

          if(m_userStoreManager.isDebugEnabled())
              {
              m_userStoreManager.fireDebugEvent(new JNDIDebugEvent("Leaving: "
                  + "Wait:" + wait.getId()));
              }

          return wait;
          }

       ////////////////////////////////////////////////////////////////////////////////////
       //
       // if incoming request is for an user connection.
       //
       else if (JNDIUserStoreReplicaConnection.USER_CONNECTION == iConnectionType)
           {
           ////////////////////////////////////////////////////////////////////////////////////
           //
           // if there is an user conn. available, then check it out and
           // return it to be rebound as the requesting user
           //
           JNDIUserStoreReplicaConnection connection;
           for(int i=0; i<m_alUserConnections.size(); i++)
              {
              connection = m_alUserConnections.get(i);
              // An idle user connection is still bound as whoever used it last. It is therefore
              // returned as ExistingRebind, and getUserConnection rebinds it as the requesting
              // user.
              if(!connection.isCheckedOut())
                 {
                 connection.setCheckedOut(true);
                 connection.setCheckedOutTime(System.currentTimeMillis());

                 if(m_userStoreManager.isDebugEnabled())
                     {
                     m_userStoreManager.fireDebugEvent(new JNDIDebugEvent("Leaving: "
                         + "Existing Rebind: Conn:" + connection.getId()));
                     }

                 ////////////////////////////////////////////////////////////////////////////////////
                 //
                 // we can simply check out this existing conn and then re-bind
                 //
                 m_userStoreReplica.incUserConnectionReservationRebind();  // its a re-bind
                 return new ConnectionReservationExistingRebind(iConnectionType, connection);
                 }
              }


           ////////////////////////////////////////////////////////////////////////////////////
           //
           // no existing connection, see if we make a new user one or
           // stack up waiting for a connection to open
           //
           ConnectionReservationNonExisting reservation2;
           int iReservedConnections = m_alUserConnections.size() + m_alAdminConnections.size() +
                                    m_alAdminConnectionReservations.size() + m_alUserConnectionReservations.size();
           if(iReservedConnections < m_iMaxConnections)
               {
               ////////////////////////////////////////////////////////////////////////////////////
               //
               // iConnectionType = User, Reservation = NonExisting, statistics
               //
               m_userStoreReplica.incUserConnectionReservationNonExisting();

               reservation2 = new ConnectionReservationNonExisting(iConnectionType);
               m_alUserConnectionReservations.add(reservation2);

               if(m_userStoreManager.isDebugEnabled())
                   {
                   m_userStoreManager.fireDebugEvent(new JNDIDebugEvent("Leaving: "
                       + "Non-Existing: " + reservation2.getId()));
                   }

               return reservation2;
               }

           ////////////////////////////////////////////////////////////////////////////////////
           //
           // Before we wait and stack up for a user connection, let's see if there is
           // a max-wait configuration. If so, then let's see how many waiters are already waiting.
           //
           int iMaxWaitReservations = m_userStore.getMaxWaitReservations();
           // The same shared limit as on the admin path; the exception is thrown before any wait
           // is added or counted.
           if(JNDIUserStore.MAX_WAIT_RESERVATIONS_ALLOWED_VALUE_UNLIMITED != iMaxWaitReservations)
               {
               alWaitsAdmin = getWaitReservations(m_alAdminConnectionReservations);
               alWaitsUser = getWaitReservations(m_alUserConnectionReservations);

               if((alWaitsAdmin.size() + alWaitsUser.size()) >= iMaxWaitReservations)
                   {
                   throw new JNDIExceptionLDAPServiceNotAvailable("Maximum number of waiting threads has been reached!");
                   }
               }


           //
           // iConnectionType = User, Reservation = Wait, stacked and stats
           //
           m_userStoreReplica.incUserConnectionReservationWait();

           ConnectionReservationWait wait = new ConnectionReservationWait(iConnectionType);
           m_alUserConnectionReservations.add(wait);

           if(m_userStoreManager.isDebugEnabled())
              {
              m_userStoreManager.fireDebugEvent(new JNDIDebugEvent("Leaving: Wait: " + wait.getId()));
              }

           return wait;
           }

       //
       // we should *never* get here
       //
       return null;
       }

   //////////////////////////////////////////////////////////////////////////////////////
   //
   // admin connection pool methods
   //
   //////////////////////////////////////////////////////////////////////////////////////
   /**
    * @return <code>JNDIUserStoreReplicaConnection</code>
    */
   public JNDIUserStoreReplicaConnection getAdminConnection() throws JNDIException
      {
      if(m_userStoreManager.isDebugEnabled())
          {
          m_userStoreManager.fireDebugEvent(new JNDIDebugEvent("Entering"));
          }

      ////////////////////////////////////////////////////////////////////////////////////
      //
      // if the pool is closed and the replica is restarting, then there is no chance
      // of obtaining a connection.
      //
       if(!m_bOpen && m_userStoreReplica.isBeingRestarted())
          {
          // Reached only when the pool is closed and the replica is restarting at once. A closed
          // pool whose replica is not restarting still hands out connections.
          m_userStoreManager.fireLogEvent
             (new JNDILogEvent("Pool Id: " + getId() +
                 ", Cannot obtain connection from a closed or restarting connection pool! Pool Id: " +
                 m_strId + ", pool open: "  + m_bOpen + ", replica restarting!",
                 JNDILogEvent.LEVEL_DEBUG));

          throw new JNDIExceptionLDAPServiceNotAvailable();
          }

      JNDIUserStoreReplicaConnection connection = null;

      ConnectionReservation reservation = reserveConnection(JNDIUserStoreReplicaConnection.ADMIN_CONNECTION);
      // The loop ends only through return or throw. A filled wait replaces reservation, and the
      // next pass handles it as Existing or NonExisting, the only types an admin wait is given.
      // reserveConnection returns null only for an unknown connection type, which skips the loop.
      while(null != reservation)
         {
         if(reservation instanceof ConnectionReservationExistingRebind)
             {
             // Only user reservations are ever handed out as ExistingRebind, so this type on the
             // admin path means the reservation lists are inconsistent.
             throw new JNDIException("An admin connection reservation should never be of type Existing ReBind!");
             }

        else if(reservation instanceof ConnectionReservationExisting)
             {
             ////////////////////////////////////////////////////////////////////////////////////
             //
             // we have an existing connection, return it and leave
             //
             connection = ((ConnectionReservationExisting)reservation).getConnection();

             if(m_userStoreManager.isDebugEnabled())
                 {
                 m_userStoreManager.fireDebugEvent(new JNDIDebugEvent("Leaving: ExistingConn:" + connection.getId()));
                 }

             return connection;
             }

        else if(reservation instanceof ConnectionReservationNonExisting)
            {
            ////////////////////////////////////////////////////////////////////////////////////
            //
            // we are a new conn. create it
            //
            long lStartTime = System.currentTimeMillis();
            // Creation runs outside the pool lock, so other threads can reserve and return
            // connections meanwhile. The reservation keeps the slot until completeReservation or
            // cancelReservation.
            try
               {
               connection = new JNDIUserStoreReplicaConnection(
                        m_userStore, m_userStoreReplica, m_strAdminUserName, m_strAdminPassword, JNDIUserStoreReplicaConnection.ADMIN_CONNECTION,m_strSocketFactoryClassName,m_strSSLSocketFactoryClassName);

               long lDuration = System.currentTimeMillis() - lStartTime;
               // Only successful creations are recorded here; failures are recorded separately by
               // exception class name.
               m_userStoreReplica.addLdapCreateConnDuration(lDuration);

               // Adds the connection to the pool as checked out and drops the reservation, but
               // only while the reservation is still listed.
               completeReservation(reservation, connection);

               if(m_userStoreManager.isDebugEnabled())
                  {
                  m_userStoreManager.fireDebugEvent(new JNDIDebugEvent("Leaving: CreatedNewAdminConn:"
                      + connection.getId() + ", Interval:" + lDuration));
                  }

               return connection;
               }

            catch(Throwable t)
               {
               long lDuration = System.currentTimeMillis() - lStartTime;

               if(m_userStoreManager.isDebugEnabled())
                  {
                  m_userStoreManager.fireDebugEvent(new JNDIDebugEvent("Leaving: Exception on CreatedNewAdminConn:"
                      + t.getClass().getSimpleName() + " Inverval:" + lDuration));
                  }

               // The slot is released before the error is examined, so a failed create never keeps
               // a reserved place.
               cancelReservation(reservation);

               m_userStoreReplica.addLdapFailedCreateConnDuration(t.getClass().getSimpleName(), lDuration);

               m_userStoreManager.fireLogEvent
                  (new JNDILogEvent("Exception while attempting to create ldap connection!",
                     new Object[]{t}, JNDILogEvent.LEVEL_DEBUG));


               //
               // check for communications exception, need to fail and then restart...
               //
               if(t instanceof JNDIExceptionCommunication)
                  {
                  m_userStoreReplica.addLdapReplicaRestartCause("Create Admin Connection - Communications Exception!",
                      System.currentTimeMillis() - lStartTime);
                  m_userStoreReplica.restart();

                  throw new JNDIExceptionLDAPServiceNotAvailable();
                  }

               //
               // check for socket timeout exception, need to fail and then restart...
               //
               else if(t instanceof JNDIExceptionSocketTimeout)
                  {
                  m_userStoreReplica.addLdapReplicaRestartCause("Create Admin Connection - Socket Timeout Exception!",
                      System.currentTimeMillis() - lStartTime);
                  m_userStoreReplica.restart();

                  throw new JNDIExceptionLDAPServiceNotAvailable();
                  }

               //
               // if anything bad happened, then just rethrow it up the chain
               //
               throw (t instanceof JNDIException) ? (JNDIException)t : new JNDIException(t);
               } // catch
            } // else if


         else if(reservation instanceof ConnectionReservationWait)
             {
             ConnectionReservationWait reservationWait = (ConnectionReservationWait)reservation;
             long lStartTime = System.currentTimeMillis();
             try
                {
                ////////////////////////////////////////////////////////////////////////////////////
                //
                // we need to wait for a conn, notify the reservation of the "good until" time
                //
                reservationWait.setGoodUntil(System.currentTimeMillis() + m_lWaitReservationTimeout);

                if(m_userStoreManager.isDebugEnabled())
                   {
                   m_userStoreManager.fireDebugEvent(new JNDIDebugEvent("Start Sleep"));
                   }

                //
                // sleep for wait reservation interval*number of intervals = timeout length
                //
                for(int i=0; i < m_lWaitReservationIterationCount; i++)
                   {
                   if(null != reservationWait.getReservation())
                       {
                       break;
                       }

                   Thread.sleep(m_lWaitReservationSleepPeriod);
                   }

                if(m_userStoreManager.isDebugEnabled())
                   {
                   m_userStoreManager.fireDebugEvent(new JNDIDebugEvent("End Sleep: No Interrupt: Interval:"
                       + (System.currentTimeMillis() - lStartTime)));
                   }
                }

              catch(InterruptedException ie)
                 {
                // An interrupt ends the wait early; the code goes on to the cancel and result
                // check exactly as after a normal wakeup.
                if(m_userStoreManager.isDebugEnabled())
                   {
                   m_userStoreManager.fireDebugEvent(new JNDIDebugEvent("End Sleep: Interrupted: Interval:"
                       + (System.currentTimeMillis() - lStartTime)));
                   }

                 //
                 // interrupted, fall thru and check whether the reservation was filled
                 //
                 } // catch


             ////////////////////////////////////////////////////////////////////////////////////
             //
             // woke up, immediately cancel this wait reservation
             //
             cancelReservation(reservationWait);

             reservation = reservationWait.getReservation();
             if(null == reservation)
                 {
                 if(m_userStoreManager.isDebugEnabled())
                     {
                     m_userStoreManager.fireDebugEvent(new JNDIDebugEvent("Leaving: "
                         + "Wait Reservation UnFulfilled" +
                         ": Wait:" + reservationWait.getId() + ", Age:" + reservationWait.getAge()));
                     }

                 ////////////////////////////////////////////////////////////////////////////////////
                 //
                 // no need to do a completeReservation here since the cause of
                 // reservation failure is an expired wait timer
                 //
                 m_userStoreReplica.incAdminConnectionReservationWaitsExpired();

                 // The wait is already out of the list, so nothing can fill it any more. Its slot
                 // is released, and the caller gets service-not-available.
                 throw new JNDIExceptionLDAPServiceNotAvailable();
                 }

             if(m_userStoreManager.isDebugEnabled())
                 {
                 m_userStoreManager.fireDebugEvent(new JNDIDebugEvent("Wait Reservation Filled: Wait:"
                     + reservationWait.getId() + ", Age:" + reservationWait.getAge() + ", Res:" + reservation.getId()));
                 }

             ////////////////////////////////////////////////////////////////////////////////////
             //
             // the wait was filled with another reservation, loop to handle it
             //
             }
         }

      //
      // we should *never* get here
      //
      return null;
      }


   //////////////////////////////////////////////////////////////////////////////////////
   //
   // user connection pool methods
   //
   //////////////////////////////////////////////////////////////////////////////////////
   /**
    * @param strUserName <code>String</code>
    * @param strUserPassword <code>String</code>
    *
    * @return <code>JNDIUserStoreReplicaConnection</code>
    */
   public JNDIUserStoreReplicaConnection getUserConnection(String strUserName, String strUserPassword) throws JNDIException
      {
      if(m_userStoreManager.isDebugEnabled())
          {
          m_userStoreManager.fireDebugEvent(new JNDIDebugEvent("Entering"));
          }

      ////////////////////////////////////////////////////////////////////////////////////
      //
      // if the pool is closed and the replica is restarting, then there is no chance
      // of obtaining a connection.
      //
      if(!m_bOpen && m_userStoreReplica.isBeingRestarted())
         {
         // Same closed-and-restarting rule as on the admin path.
         m_userStoreManager.fireLogEvent
            (new JNDILogEvent("Pool Id: " + getId() +
                ", Cannot obtain connection from a closed or restarting connection pool! Pool Id: " +
                m_strId + ", pool open: "  + m_bOpen + ", replica restarting!",
                JNDILogEvent.LEVEL_DEBUG));

         if(m_userStoreManager.isDebugEnabled())
            {
            m_userStoreManager.fireDebugEvent(new JNDIDebugEvent("Leaving: InRestart"));
            }

         throw new JNDIExceptionLDAPServiceNotAvailable();
         }

     JNDIUserStoreReplicaConnection connection = null;

     Attributes attributes = null;

     ConnectionReservation reservation = reserveConnection(JNDIUserStoreReplicaConnection.USER_CONNECTION);
     // The label lets the communication handler start over with a fresh reservation.
     OUTER_WHILE:
     while(null != reservation)
        {
        //=================================================================================================
        if(reservation instanceof ConnectionReservationExistingRebind)
           {
           ////////////////////////////////////////////////////////////////////////////////////
           //
           // we have an existing connection, rebind it and return it
           //
           connection = ((ConnectionReservationExistingRebind)reservation).getConnection();

           long lStartTime = System.currentTimeMillis();

           try
              {
              // rebind as the requesting user, no retries
              connection.rebind(strUserName, strUserPassword, JNDIUserStoreReplicaConnection.USER_CONNECTION);

              if(m_userStoreManager.isDebugEnabled())
                  {
                  m_userStoreManager.fireDebugEvent(new JNDIDebugEvent("Rebind Success: Conn:"
                      + connection.getId() + ", Interval:" + (System.currentTimeMillis() - lStartTime)));
                  }

              return connection;
              }
           catch(JNDIExceptionCommunication ce)
              {
              if(m_userStoreManager.isDebugEnabled())
                  {
                  m_userStoreManager.fireDebugEvent(new JNDIDebugEvent("Rebind Exception: " +  ce.getClass().getSimpleName()));
                  }

              //
              // invalidate the connection (dated 5 seconds ago) and check it in so that
              // it gets retired, then try for another reservation
              //
              connection.setInvalidated(System.currentTimeMillis() - JNDIUserStoreReplicaConnectionList.INVALID_WAIT_PERIOD_ESTABLISHED_CHECKEDIN);
              connection.setCheckedOut(false);
              connection.setCheckedOutTime(JNDIUserStoreReplicaConnection.INVALID_CHECKED_OUT_TIME);

              // reserveConnection first runs retireOldConnections, which can drop this invalidated
              // connection before a new reservation is picked. The loop repeats as long as rebinds
              // fail this way, each pass taking another reservation.
              reservation = reserveConnection(JNDIUserStoreReplicaConnection.USER_CONNECTION);
              continue OUTER_WHILE;
              }
           catch(JNDIException ne)
              {
              ////////////////////////////////////////////////////////////////////////////////////
              //
              // bind failed, no retries, give the connection back to the pool
              // and rethrow
              //
              if(m_userStoreManager.isDebugEnabled())
                  {
                  m_userStoreManager.fireDebugEvent
                     (new JNDIDebugEvent("Rebind Exception: " + ne.getClass().getSimpleName()
                     + ", Interval:" + (System.currentTimeMillis() - lStartTime)));
                  }

              // putConnection may hand the connection to a waiting thread or take it out of the
              // pool. When it returns true, retire must be called on the shared connection list
              // before the error is rethrown.
              if(true == putConnection(connection))
            	  JNDIUserStoreReplicaConnectionList.getInstance().retire(true);

              throw ne;
              }
           catch(Throwable t)
              {
              if(m_userStoreManager.isDebugEnabled())
                  {
                  m_userStoreManager.fireDebugEvent
                     (new JNDIDebugEvent("Rebind Exception: " + t.getClass().getSimpleName()
                     + ", Interval:" + (System.currentTimeMillis() - lStartTime)));
                  }

              // Same check-in as for a JNDIException; the Throwable is then wrapped in a
              // JNDIException.
              if(true == putConnection(connection))
            	  JNDIUserStoreReplicaConnectionList.getInstance().retire(true);

              throw new JNDIException(t);
               }
           } // if ConnectionReservationExistingRebind

        //=================================================================================================
        else if(reservation instanceof ConnectionReservationExisting)
             {
             // User reservations are only ever ExistingRebind or NonExisting, so this type means
             // the reservation lists are inconsistent.
             throw new JNDIException("A user connection reservation should never be of type Existing!");
             } //

        //=================================================================================================
        else if(reservation instanceof ConnectionReservationNonExisting)
            {
            ////////////////////////////////////////////////////////////////////////////////////
            //
            // we are a new conn. create it
            //
            long lStartTime = System.currentTimeMillis();
            try
               {
               // A new user connection is bound with the requesting user's credentials, not the
               // pool's admin ones.
               connection = new JNDIUserStoreReplicaConnection(
                        m_userStore, m_userStoreReplica, strUserName, strUserPassword, JNDIUserStoreReplicaConnection.USER_CONNECTION,m_strSocketFactoryClassName,m_strSSLSocketFactoryClassName);

               long lDuration = System.currentTimeMillis() - lStartTime;
               m_userStoreReplica.addLdapCreateConnDuration(lDuration);

               completeReservation(reservation, connection);

               if(m_userStoreManager.isDebugEnabled())
                  {
                  m_userStoreManager.fireDebugEvent(new JNDIDebugEvent("Leaving: CreatedNewUserConn:"
                      + connection.getId() + ", Interval:" + (System.currentTimeMillis() - lStartTime)));
                  }
               return connection;
               }

            catch(Throwable t)
               {
               if(m_userStoreManager.isDebugEnabled())
                  {
                  m_userStoreManager.fireDebugEvent(new JNDIDebugEvent("Leaving: Exception on CreatedNewUserConn:"
                      + t.getClass().getSimpleName() + ", Interval:" + (System.currentTimeMillis() - lStartTime)));
                  }

               cancelReservation(reservation);

               long lDuration = System.currentTimeMillis() - lStartTime;
               m_userStoreReplica.addLdapFailedCreateConnDuration(t.getClass().getSimpleName(), lDuration);

               m_userStoreManager.fireLogEvent
                  (new JNDILogEvent("Exception while attempting to create ldap connection!",
                     new Object[]{t}, JNDILogEvent.LEVEL_DEBUG));

               //
               // check for communications exception, need to fail and then restart...
               //
               if(t instanceof JNDIExceptionCommunication)
                  {
                  // Same restart handling as for admin connections, recorded under the user cause
                  // text.
                  m_userStoreReplica.addLdapReplicaRestartCause("Create User Connection - Communications Exception!",
                      System.currentTimeMillis() - lStartTime);
                  m_userStoreReplica.restart();

                  throw new JNDIExceptionLDAPServiceNotAvailable();
                  }

               //
               // check for socket timeout exception, need to fail and then restart...
               //
               else if(t instanceof JNDIExceptionSocketTimeout)
                  {
                  m_userStoreReplica.addLdapReplicaRestartCause("Create User Connection - Socket Timeout Exception!",
                      System.currentTimeMillis() - lStartTime);
                  m_userStoreReplica.restart();

                  throw new JNDIExceptionLDAPServiceNotAvailable();
                  }

               //
               // if anything bad happened, then just rethrow it up the chain
               //
               throw (t instanceof JNDIException) ? (JNDIException)t : new JNDIException(t);
               } // catch
            } // else if

         else if(reservation instanceof ConnectionReservationWait)
             {
             long lStartTime = System.currentTimeMillis();

             ConnectionReservationWait reservationWait = (ConnectionReservationWait)reservation;
             try
                 {
                 ////////////////////////////////////////////////////////////////////////////////////
                 //
                 // we need to wait for a conn, notify the reservation of the "good until" time
                 //
                 reservationWait.setGoodUntil(System.currentTimeMillis() + m_lWaitReservationTimeout);

                 if(m_userStoreManager.isDebugEnabled())
                    {
                    m_userStoreManager.fireDebugEvent(new JNDIDebugEvent("Start Sleep"));
                    }

                 //
                 // sleep for wait reservation interval*number of intervals = timeout length
                 //
                 for(int i=0; i < m_lWaitReservationIterationCount; i++)
                      {
                      if(null != reservationWait.getReservation())
                          {
                          break;
                          }

                      Thread.sleep(m_lWaitReservationSleepPeriod);
                      }

                 if(m_userStoreManager.isDebugEnabled())
                    {
                    m_userStoreManager.fireDebugEvent(new JNDIDebugEvent("End Sleep: No Interrupt: Interval:"
                        + (System.currentTimeMillis() - lStartTime)));
                    }
                 }

               catch(InterruptedException ie)
                  {
                  // As on the admin path, an interrupt only shortens the wait; the result is
                  // checked as usual.
                  if(m_userStoreManager.isDebugEnabled())
                      {
                      m_userStoreManager.fireDebugEvent(new JNDIDebugEvent("End Sleep: Interrupted: Interval:"
                          + (System.currentTimeMillis() - lStartTime)));
                      }

                  //
                  // interrupted, fall thru and check whether the reservation was filled
                  //
                  } // catch

          ////////////////////////////////////////////////////////////////////////////////////
          //
          // woke up, immediately cancel this wait reservation
          //
          cancelReservation(reservationWait);

          reservation = reservationWait.getReservation();
          if(null == reservation)
              {
              if(m_userStoreManager.isDebugEnabled())
                  {
                  m_userStoreManager.fireDebugEvent(new JNDIDebugEvent("Leaving: "
                      + "Wait Reservation UnFulfilled" +
                      ": Wait:" + reservationWait.getId() + ", Age:" + reservationWait.getAge()));
                  }
              ////////////////////////////////////////////////////////////////////////////////////
              //
              // no need to do a completeReservation here since the cause of
              // reservation failure is an expired wait timer
              //
              m_userStoreReplica.incUserConnectionReservationWaitsExpired();

              throw new JNDIExceptionLDAPServiceNotAvailable();
              }

          if(m_userStoreManager.isDebugEnabled())
              {
              m_userStoreManager.fireDebugEvent(new JNDIDebugEvent("Wait Reservation Filled: Wait:"
                  + reservationWait.getId() + ", Age:" + reservationWait.getAge() + ", Res:" + reservation.getId()));
              }

          ////////////////////////////////////////////////////////////////////////////////////
          //
          // the wait was filled with another reservation, loop to handle it
          //
          }
       }

      //
      // we should *never* get here
      //
      return null;
      }

   ////////////////////////////////////////////////////////////////////////////////////
   //
   // helper functions for both concurrency and connection pooling
   //
   ////////////////////////////////////////////////////////////////////////////////////
   /**
    * If the reservation is still pending, the newly created connection is added to the
    * pool as checked out and the reservation is removed.
    */
   private synchronized void completeReservation(ConnectionReservation reservation, JNDIUserStoreReplicaConnection connection)
       {
       if(JNDIUserStoreReplicaConnection.ADMIN_CONNECTION == reservation.getConnectionType())
           {
           // If the reservation is no longer listed, the connection is not added to the pool, yet
           // the caller still returns it.
           if(m_alAdminConnectionReservations.contains(reservation))
              {
              connection.setCheckedOut(true);
              connection.setCheckedOutTime(System.currentTimeMillis());
              m_alAdminConnections.add(connection);
              m_alAdminConnectionReservations.remove(reservation);
              }
           }
       else if(JNDIUserStoreReplicaConnection.USER_CONNECTION == reservation.getConnectionType())
           {
           if(m_alUserConnectionReservations.contains(reservation))
              {
              connection.setCheckedOut(true);
              connection.setCheckedOutTime(System.currentTimeMillis());
              m_alUserConnections.add(connection);
              m_alUserConnectionReservations.remove(reservation);
              }
           }
       }

   private synchronized void cancelReservation(ConnectionReservation reservation)
       {
       if(JNDIUserStoreReplicaConnection.ADMIN_CONNECTION == reservation.getConnectionType())
           {
           // Cancelling a reservation that is no longer listed, such as a wait already filled and
           // removed, does nothing.
           if(m_alAdminConnectionReservations.contains(reservation))
              {
              m_alAdminConnectionReservations.remove(reservation);
              }
           }
      else if(JNDIUserStoreReplicaConnection.USER_CONNECTION == reservation.getConnectionType())
           {
           if(m_alUserConnectionReservations.contains(reservation))
              {
              m_alUserConnectionReservations.remove(reservation);
              }
           }
         }

   /**
    * This method is used for both admin and user connections. It retires connections
    * that have been invalidated or have not been used for too long.
    *
    * @param alConnections <code>ArrayList<JNDIUserStoreReplicaConnection></code> could be either user or admin.
    * @param lIdleConnectionTimeOut the idle timeout, 0 disables the idle check.
    * @return the number of retired connections.
    */
    private int retireOldConnections(
          ArrayList<JNDIUserStoreReplicaConnection> alConnections,
          long lIdleConnectionTimeOut
          )
       {
       ArrayList<JNDIUserStoreReplicaConnection> alToBeRemoved = new ArrayList<JNDIUserStoreReplicaConnection>();
       JNDIUserStoreReplicaConnection connection;
       // Not synchronized itself; it is called only from reserveConnection, under the pool lock.
       // Retired connections are collected first and removed after the scan, because removing
       // inside the index loop would skip the next element.
       for(int i=0; i<alConnections.size(); i++)
          {
          connection = alConnections.get(i);
          long lInterval = connection.getLastTimeUsedInterval();
          long lInvalidated = connection.getInvalidatedInterval();
          boolean bRetireConnection = false;
          // Any nonzero invalidated interval retires the connection, whether checked out or not.
          if(0 != lInvalidated)        // the connection has been flagged as invalidated
              {
              m_userStoreManager.fireLogEvent
                 (new JNDILogEvent("Closing LDAP connection due to invalidation of connection! "
                 	+ "Interval: " + lInvalidated + ", Connection: Id: "
                 	+ connection.getId() + ", host: " + connection.getUserStoreReplica().getHost(),
                 	JNDILogEvent.LEVEL_DEBUG));
              bRetireConnection = true;
              }
          else if(0 != lIdleConnectionTimeOut && lIdleConnectionTimeOut < lInterval)
             {
             // An idle timeout of 0 turns idle retirement off. A checked-out connection is retired
             // only past ten times the timeout. With a timeout of 300, an interval above 3000 is
             // needed for a checked-out one, while an idle one goes as soon as its interval passes
             // 300.
             if(connection.isCheckedOut())
                {
                // 10 times idle time is too old, even if somebody grabbed it
                if(10 * lIdleConnectionTimeOut < lInterval)
                 {
                 m_userStoreManager.fireLogEvent
                    (new JNDILogEvent("Closing in-use LDAP connection due to connection timeout! "
                    	+ "Interval: " + lInterval + ", Timeout: " + lIdleConnectionTimeOut
                    	+ ", Connection: Id: " + connection.getId()
                    	+ ", host: " + connection.getUserStoreReplica().getHost(),
                    	JNDILogEvent.LEVEL_DEBUG));

                 bRetireConnection = true;
                  }
                }
             else
                {
                //
                // idle and not checked out, retire it
                //
                 m_userStoreManager.fireLogEvent
                    (new JNDILogEvent("Closing LDAP connection due to connection timeout! "
                    	+ "Interval: " + lInterval + ", Timeout: " + lIdleConnectionTimeOut
                    	+ ", Connection: Id: " + connection.getId()
                    	+ ", host: " + connection.getUserStoreReplica().getHost(),
                    	JNDILogEvent.LEVEL_DEBUG));

                bRetireConnection = true;
                }
             } // if(0 != lIdleConnectionTimeOut)
          if(bRetireConnection)
             {
             try
                 {
                 if(connection.isCheckedOut())
                    {
                    // Printed to standard output, not the log. The holder keeps its reference, but
                    // the pool no longer lists the connection.
                    System.out.println("LDAP; Warning! Invalidating a checked out connection:");
                    }

                // add to the to-remove list
                alToBeRemoved.add(connection);

                 // The connection is not closed here. It is only backdated by
                 // INVALID_WAIT_PERIOD_ESTABLISHED_CHECKEDIN and removed from the list below.
                 connection.setInvalidated(System.currentTimeMillis() - JNDIUserStoreReplicaConnectionList.INVALID_WAIT_PERIOD_ESTABLISHED_CHECKEDIN);
                 }
             catch(Throwable t)
                 {
                 m_userStoreManager.fireLogEvent
                     (new JNDILogEvent("Attempting to close an LDAP connection!", new Object[]{t},
                         JNDILogEvent.LEVEL_DEBUG));
                 }
             }
          } // for

       //
       // remove the retired connections
       //
       for(int i=0; i<alToBeRemoved.size(); i++)
          {
          if(m_userStoreManager.isDebugEnabled())
             {
             m_userStoreManager.fireDebugEvent(new JNDIDebugEvent("Retire Conn:" + alToBeRemoved.get(i).getId() + ", Invalidated"));
             }

          // Removal is by equality, not by index, since earlier removals shift the positions.
          alConnections.remove(alToBeRemoved.get(i));
          }

       // The number of slots freed; reserveConnection hands up to that many to waiting threads.
       return alToBeRemoved.size();
       }

   /**
    * Checks a connection back into the pool. The first still valid pending wait reservation
    * (admin or user, chosen by age and skip count) is filled from the returning connection.
    * If there was no pending reservation, then the returning connection is checked back
    * into the pool.
    *
    * @return <code>boolean</code> true if the caller must call
    * <code>JNDIUserStoreReplicaConnectionList.retire()</code>, false otherwise.
    */
   public synchronized boolean putConnection(JNDIUserStoreReplicaConnection connection)
       {
       if(m_userStoreManager.isDebugEnabled())
           {
           m_userStoreManager.fireDebugEvent(new JNDIDebugEvent("Entering: Conn:" + connection.getId()));
           }

       //
       // find the first still valid admin and user wait reservations
       //
       ConnectionReservationWait pendingAdminReservation = null;
       ConnectionReservationWait pendingUserReservation = null;
       ArrayList<ConnectionReservationWait> alToBeRemovedAdmin = new ArrayList<ConnectionReservationWait>();
       ArrayList<ConnectionReservationWait> alToBeRemovedUser = new ArrayList<ConnectionReservationWait>();
       ConnectionReservation reservation;
       ConnectionReservationWait reservationWait;

       //
       // Only pick the first admin and user reservations that
       // still have a good timeout period, the expired ones will be
       // removed.
       //
       for(int i=0; i<m_alAdminConnectionReservations.size(); i++)
          {
          reservation = m_alAdminConnectionReservations.get(i);
          if(reservation instanceof ConnectionReservationWait)
              {
              reservationWait = (ConnectionReservationWait)reservation;
              if(reservationWait.stillGood())
                  {
                  if(null == pendingAdminReservation)
                      {
                      pendingAdminReservation = reservationWait;
                      }
                  }
              else
                  {
                  //
                  // expired, removed below
                  //
                  alToBeRemovedAdmin.add(reservationWait);
                  }
              }
          }

       for(int i=0; i<m_alUserConnectionReservations.size(); i++)
          {
          reservation = m_alUserConnectionReservations.get(i);
          if(reservation instanceof ConnectionReservationWait)
              {
              reservationWait = (ConnectionReservationWait)reservation;
              if(reservationWait.stillGood())
                  {
                  if(null == pendingUserReservation)
                      {
                      pendingUserReservation = reservationWait;
                      }
                  }
              else
                  {
                  //
                  // expired, removed below
                  //
                  alToBeRemovedUser.add(reservationWait);
                  }
              }
          }

       /////////////////////////////////////////////////////////////////////////////
       //
       // remove the expired admin wait reservations
       //
       for(int i=0; i<alToBeRemovedAdmin.size(); i++)
          {
          if(m_userStoreManager.isDebugEnabled())
              {
              m_userStoreManager.fireDebugEvent
                 (new JNDIDebugEvent("RetireOldAdminWait:" + alToBeRemovedAdmin.get(i).getId()));
              }
          m_alAdminConnectionReservations.remove(alToBeRemovedAdmin.get(i));
          }

       /////////////////////////////////////////////////////////////////////////////
       //
       // remove the expired user wait reservations
       //
       for(int i=0; i<alToBeRemovedUser.size(); i++)
          {
          if(m_userStoreManager.isDebugEnabled())
              {
              m_userStoreManager.fireDebugEvent
                 (new JNDIDebugEvent("RetireOldUserWait:" + alToBeRemovedUser.get(i).getId()));
              }
          m_alUserConnectionReservations.remove(alToBeRemovedUser.get(i));
          }


       ////////////////////////////////////////////////////////////////////////////////////
       //
       // pick the pending reservation that will be filled by this checked in connection
       //
       // the scenarios for pending reservations:
       //
       //    neither pending
       //    admin pending
       //    user pending
       //    both admin and user pending
       ConnectionReservationWait pendingWaitReservation = null; // null if neither pending

       // When only one type has a valid waiter, it gets the connection whatever the connection's
       // type. When both wait, the waiter matching the returning connection's type wins if it has
       // waited at least as long. The other waiter wins only if it is older and has already been
       // passed over m_iSkipCount times. Example with skip count 10: an older user waiter is
       // passed over by ten admin check-ins, raising its counter to 10, and the eleventh admin
       // check-in goes to it. With skip count 0, the older waiter always wins at once.
       if((null != pendingAdminReservation) && (null == pendingUserReservation))
          {
          pendingWaitReservation = pendingAdminReservation;
          }

       else if((null == pendingAdminReservation) && (null != pendingUserReservation))
          {
          pendingWaitReservation = pendingUserReservation;
          }

       // both types are pending >>>>
       else if((null != pendingAdminReservation) && (null != pendingUserReservation))
          {
          // compare the skip counts and ages
          long lUserResSkipped = pendingUserReservation.getSkipped();
          long lAdminResSkipped = pendingAdminReservation.getSkipped();

          long lUserResAge = pendingUserReservation.getAge();
          long lAdminResAge = pendingAdminReservation.getAge();


          // we have a checked in admin conn.
          if(JNDIUserStoreReplicaConnection.ADMIN_CONNECTION == connection.getType())
             {
             ///// pending admin has been waiting longer
             if(lAdminResAge >= lUserResAge)
                {
                pendingWaitReservation = pendingAdminReservation;
                }

             ///// pending user has reached the skip limit (don't let them skip more)
             else if(lUserResSkipped >= m_iSkipCount)
                {
                pendingWaitReservation = pendingUserReservation;

                m_userStoreReplica.incUserConnectionReservationWaitsHitMaxSkipped();  // hit the limit, let them thru
                }
             else
                {
                pendingWaitReservation = pendingAdminReservation;

                // Only this path raises the skip counter, so it counts the admin check-ins that
                // passed this user waiter by although it had waited longer.
                pendingUserReservation.incSkipped();
                m_userStoreReplica.incUserConnectionReservationWaitsSkipped();    // yes, they've skipped again
                }
             }

          // we have a checked in user conn.
          else if(JNDIUserStoreReplicaConnection.USER_CONNECTION == connection.getType())
             {
             ///// pending user has been waiting longer
             if(lUserResAge >= lAdminResAge)
                {
                pendingWaitReservation = pendingUserReservation;
                }

             ///// pending admin has reached the skip limit (don't let them skip more)
             else if(lAdminResSkipped >= m_iSkipCount)
                {
                pendingWaitReservation = pendingAdminReservation;

                m_userStoreReplica.incAdminConnectionReservationWaitsHitMaxSkipped();  // hit the limit, let them thru
                }
             else
                {
                pendingWaitReservation = pendingUserReservation;

                // Counterpart of the user case: counts the user check-ins that passed an older
                // admin waiter by.
                pendingAdminReservation.incSkipped();
                m_userStoreReplica.incAdminConnectionReservationWaitsSkipped();    // yes, they've skipped again

                }
             }
          }

       //////////////////////////////////////////////////////////////////////////////////////
       //
       // handle the returning connection based on its type and the type of the
       // pending reservation (if any).
       //
       if(JNDIUserStoreReplicaConnection.ADMIN_CONNECTION == connection.getType())
           {
           if(null != pendingWaitReservation)
              {
              ////////////////////////////////////////////////////////////////////////////////////
              //
              // incoming connection is an admin connection and the pending is for admin connection,
              // hand this connection to the waiting admin reservation
              //
              if(JNDIUserStoreReplicaConnection.ADMIN_CONNECTION == pendingWaitReservation.getConnectionType())
                 {
                 if(m_userStoreManager.isDebugEnabled())
                     {
                     m_userStoreManager.fireDebugEvent
                         (new JNDIDebugEvent("ReuseConn: A->A: + Wait:"
                         + pendingWaitReservation.getId() + ", Conn:" + connection.getId()));
                     }

                 connection.setCheckedOutTime(System.currentTimeMillis());
                 // pendingWaitReservation is of admin type here, so it is pendingAdminReservation.
                 // The connection is never marked checked in; it passes straight from the
                 // returning caller to the waiter. Only its checkout time is restarted, so its
                 // checked-out age counts from the hand-over.
                 pendingAdminReservation.setReservation(new ConnectionReservationExisting(JNDIUserStoreReplicaConnection.ADMIN_CONNECTION, connection));

                 ////////////////////////////////////////////////////////////////////////////////////
                 //
                 // iConnectionType = Admin, Reservation = Existing, statistics
                 //
                 m_userStoreReplica.incAdminConnectionReservationExisting();

                 ////////////////////////////////////////////////////////////////////////////////////
                 //
                 // remove from pending
                 //
                 m_alAdminConnectionReservations.remove(pendingWaitReservation);

                 return PUTCONNECTION_CALLER_MAY_CALL_RETIRE;
                 } // if ADMIN<-->ADMIN
              ////////////////////////////////////////////////////////////////////////////////////
              //
              // we have an incoming admin, and pending wait user connection, invalidate
              // the admin connection and give the waiter a new non-existing reservation
              //
              else
                  {
                  connection.setCheckedOut(false);
                  connection.setCheckedOutTime(JNDIUserStoreReplicaConnection.INVALID_CHECKED_OUT_TIME);
                  // The invalidation time is set back by INVALID_WAIT_PERIOD_ESTABLISHED_CHECKEDIN
                  // plus 1 ms, so from the start the connection counts as invalidated for strictly
                  // longer than that period. This is one millisecond past the plain backdating
                  // used when retiring. Removing it from m_alAdminConnections frees its place in
                  // the total that reserveConnection compares with m_iMaxConnections.
                  connection.setInvalidated(System.currentTimeMillis() - JNDIUserStoreReplicaConnectionList.INVALID_WAIT_PERIOD_ESTABLISHED_CHECKEDIN - 1);
                  m_alAdminConnections.remove(connection);

                  reservation = new ConnectionReservationNonExisting(JNDIUserStoreReplicaConnection.USER_CONNECTION);   // do the specific "user" case

                  ////////////////////////////////////////////////////////////////////////////////////
                  //
                  // iConnectionType = User, Reservation = NonExisting, statistics
                  //
                  m_userStoreReplica.incUserConnectionReservationNonExisting();

                  // The new non-existing reservation takes the slot the removed admin connection
                  // just gave up. The user waiter then creates a fresh user connection in
                  // getUserConnection, so the reserved total does not grow.
                  m_alUserConnectionReservations.add(reservation);           // the new non-existing reservation

                  ////////////////////////////////////////////////////////////////////////////////////
                  //
                  // remove from pending AFTER the add
                  //
                  m_alUserConnectionReservations.remove(pendingWaitReservation);

                   if(m_userStoreManager.isDebugEnabled())
                      {
                      m_userStoreManager.fireDebugEvent(new JNDIDebugEvent
                          ("InvalidateAdminConn: A->U: + Wait:"
                          + pendingWaitReservation.getId() + ", NewNon-Existing:" + reservation.getId() + "InvalidatedConn:" + connection.getId()));
                      }
                   // setReservation comes last. The waiting thread polls getReservation without
                   // the pool lock, and the cancelReservation it calls next blocks until this
                   // method returns, so it sees the lists already updated.
                   pendingWaitReservation.setReservation(reservation);

                   ////////////////////////////////////////////////////////////////////////////////////
                   //
                   // invalidation statistics
                   //
                   m_userStoreReplica.incAdminConnectionsInvalidatedForPendingUserWait();

                   return PUTCONNECTION_CALLER_MAY_CALL_RETIRE;
                  }
              }
           } // if admin

       //
       // the incoming connection is a user connection and somebody is waiting
       //
       else if(JNDIUserStoreReplicaConnection.USER_CONNECTION == connection.getType() && null != pendingWaitReservation)
           {
           //
           // incoming connection is a user connection and the pending is for user connection
           //
           if(JNDIUserStoreReplicaConnection.USER_CONNECTION == pendingWaitReservation.getConnectionType())
              {
              //
              // without rebind the connection cannot be reused for another user, invalidate it
              // and give the waiter a new non-existing reservation
              //
              if(! m_userStore.isUserConnectionRebindAllowed())
                 {
                 connection.setCheckedOut(false);
                 connection.setCheckedOutTime(JNDIUserStoreReplicaConnection.INVALID_CHECKED_OUT_TIME);
                 // Backdated one millisecond past the wait period, as for the other invalidations
                 // on check-in, and removed from the pool, because a connection bound as its last
                 // user cannot serve another user without rebind.
                 connection.setInvalidated(System.currentTimeMillis() - JNDIUserStoreReplicaConnectionList.INVALID_WAIT_PERIOD_ESTABLISHED_CHECKEDIN - 1);
                 m_alUserConnections.remove(connection);

                 reservation = new ConnectionReservationNonExisting(JNDIUserStoreReplicaConnection.USER_CONNECTION);

                 if(m_userStoreManager.isDebugEnabled())
                    {
                    m_userStoreManager.fireDebugEvent(new JNDIDebugEvent
                       ("InvalidateUserConn: U->U: + Wait:"
                       + pendingWaitReservation.getId() + ", NewNon-Existing:" + reservation.getId() + "InvalidatedConn:" + connection.getId()));
                    }

                 m_userStoreReplica.incUserConnectionReservationNonExisting();
                 m_alUserConnectionReservations.add(reservation);
                 m_alUserConnectionReservations.remove(pendingWaitReservation);
                 pendingWaitReservation.setReservation(reservation);

                 m_userStoreReplica.incUserConnectionsInvalidatedForReBindDisallowed();

                 // Unlike the other hand-over paths, this one returns
                 // PUTCONNECTION_CALLER_MUST_CALL_RETIRE, as does the no-waiter branch further
                 // down. Both are the paths where a user connection is dropped because rebind is
                 // not allowed.
                 return PUTCONNECTION_CALLER_MUST_CALL_RETIRE;
                 }

              if(m_userStoreManager.isDebugEnabled())
                  {
                  m_userStoreManager.fireDebugEvent(new JNDIDebugEvent("ReuseConn: U->U: + Wait:"
                      + pendingWaitReservation.getId() + ", Conn:" + connection.getId()));
                  }

              connection.setCheckedOutTime(System.currentTimeMillis());
              // The wait here is pendingUserReservation. The connection is still bound as its
              // previous user, so the waiter gets an ExistingRebind reservation and
              // getUserConnection rebinds it as the waiting user. It stays checked out throughout.
              pendingUserReservation.setReservation(new ConnectionReservationExistingRebind(JNDIUserStoreReplicaConnection.USER_CONNECTION, connection));

              ////////////////////////////////////////////////////////////////////////////////////
              //
              // rebind statistics
              //
              m_userStoreReplica.incUserConnectionReservationRebind();

              ////////////////////////////////////////////////////////////////////////////////////
              //
              // remove from pending
              //
              m_alUserConnectionReservations.remove(pendingWaitReservation);

              return PUTCONNECTION_CALLER_MAY_CALL_RETIRE;
              }
           ////////////////////////////////////////////////////////////////////////////////////
           //
           // we have an incoming user, and pending wait admin connection, invalidate
           // the user connection and give the waiter a new non-existing reservation
           //
           else
               {
               connection.setCheckedOut(false);
               connection.setCheckedOutTime(JNDIUserStoreReplicaConnection.INVALID_CHECKED_OUT_TIME);
               connection.setInvalidated(System.currentTimeMillis() - JNDIUserStoreReplicaConnectionList.INVALID_WAIT_PERIOD_ESTABLISHED_CHECKEDIN - 1);
               m_alUserConnections.remove(connection);

               reservation = new ConnectionReservationNonExisting(JNDIUserStoreReplicaConnection.ADMIN_CONNECTION);

               m_userStoreReplica.incAdminConnectionReservationNonExisting();
               // Same exchange in the other direction: the slot of the dropped user connection
               // becomes a non-existing admin reservation for the waiting admin thread.
               m_alAdminConnectionReservations.add(reservation); // the new non-existing reservation

               ////////////////////////////////////////////////////////////////////////////////////
               //
               // remove from pending AFTER the add
               //
               m_alAdminConnectionReservations.remove(pendingWaitReservation);

                if(m_userStoreManager.isDebugEnabled())
                   {
                   m_userStoreManager.fireDebugEvent(new JNDIDebugEvent
                      ("InvalidateUserConn: U->A: + Wait:"
                      + pendingWaitReservation.getId() + ", NewNon-Existing:" + reservation.getId() + "InvalidatedConn:" + connection.getId()));
                   }
                pendingWaitReservation.setReservation(reservation);

                ////////////////////////////////////////////////////////////////////////////////////
                //
                // invalidation statistics
                //
                m_userStoreReplica.incUserConnectionsInvalidatedForPendingAdminWait();

                return PUTCONNECTION_CALLER_MAY_CALL_RETIRE;
               } // else
           } // else if(JNDIUserStoreReplicaConnection.USER_CONNECTION == connection.getType())

       ////////////////////////////////////////////////////////////////////////////////
       //
       // no reservation was filled, check to see if we should close and
       // retire this connection anyways
       ////////////////////////////////////////////////////////////////////////////////
       if(JNDIUserStoreReplicaConnection.USER_CONNECTION == connection.getType())
          {
          //
          // if we are a user connection and we do not have rebind privileges then
          // the connection cannot be reused, invalidate it
          //
          if(! m_userStore.isUserConnectionRebindAllowed())
             {
             // With no waiter and no rebind, a user connection stays bound as its last user and
             // cannot be reused. It is taken out of the pool, and the caller must call retire.
             connection.setCheckedOut(false);
             connection.setCheckedOutTime(JNDIUserStoreReplicaConnection.INVALID_CHECKED_OUT_TIME);
             connection.setInvalidated(System.currentTimeMillis() - JNDIUserStoreReplicaConnectionList.INVALID_WAIT_PERIOD_ESTABLISHED_CHECKEDIN - 1);
             m_alUserConnections.remove(connection);

             m_userStoreReplica.incUserConnectionsInvalidatedForReBindDisallowed();

             return PUTCONNECTION_CALLER_MUST_CALL_RETIRE;
             }
          }

       // Reached only for an admin connection with no valid waiter, or a user connection with no
       // valid waiter while rebind is allowed.
       if(m_userStoreManager.isDebugEnabled())
          {
          m_userStoreManager.fireDebugEvent(new JNDIDebugEvent("NoPendingResExists: CheckIn: Conn::" + connection.getId()));
          }

       ///////////////////////////////////////////////////////////////////////////////////////
       //
       // no reservations to fill, check the connection back in
       //
       connection.setCheckedOut(false);
       connection.setCheckedOutTime(JNDIUserStoreReplicaConnection.INVALID_CHECKED_OUT_TIME);

       return PUTCONNECTION_CALLER_MAY_CALL_RETIRE;       // not marked for "retirement" by default
       }

   /**
    * Flags all connections of this pool as invalidated, so that the pool will
    * retire them the next time it examines its connections.
    */
   public synchronized void invalidateAllConnections()
      {
      JNDIUserStoreReplicaConnection connection;

      if(null != m_alAdminConnections)
         {
         for(int i=0; i<m_alAdminConnections.size(); i++)
            {
            connection = m_alAdminConnections.get(i);

            // Connections stay in the lists. The next reserveConnection retires them, checked-out
            // ones included.
            connection.setInvalidated();
            }
         }

      if(null != m_alUserConnections)
         {
         for(int i=0; i<m_alUserConnections.size(); i++)
            {
            connection = m_alUserConnections.get(i);

            connection.setInvalidated();
            }
         }
      }



   /**
    * Closes the pool, removing all connections from it and flagging them as invalidated.
    */
   public synchronized void close()
      {
      // Logged before the open check, so every call is logged, even on a closed pool.
      m_userStoreManager.fireLogEvent
          (new JNDILogEvent("Pool Id: " + m_strId + ", Closing pool on host: " + m_userStoreReplica.getHost(),
                  JNDILogEvent.LEVEL_DEBUG));

      ////////////////////////////////////////////////////////////////////////////////////////////
      //
      // let's not close a closed pool again
      //
      if(! m_bOpen) return;

      // Reservations, including waits, are left in place; waiting threads end through their own
      // timeout. Connections are invalidated with the current time, not backdated as in open().
      m_bOpen = false;

      if(null != m_alAdminConnections)
         {
         while(m_alAdminConnections.size() > 0)
            {
            // Removing from the end avoids shifting the remaining elements.
            JNDIUserStoreReplicaConnection c = m_alAdminConnections.remove(m_alAdminConnections.size()-1);
            c.setInvalidated(System.currentTimeMillis());
            } // while
         } // if

      if(null != m_alUserConnections)
         {
         while(m_alUserConnections.size() > 0)
            {
            JNDIUserStoreReplicaConnection c = m_alUserConnections.remove(m_alUserConnections.size()-1);
            c.setInvalidated(System.currentTimeMillis());
            } // while
         } // if
      }

   public synchronized boolean open()
      {
      m_userStoreManager.fireLogEvent
         (new JNDILogEvent("Pool Id: " + m_strId + ", Opening pool on host: " + m_userStoreReplica.getHost(),
                 JNDILogEvent.LEVEL_DEBUG));

      ////////////////////////////////////////////////////////////////////////////////////////////
      //
      // let's not reopen an open pool
      //
      if(m_bOpen)
          {
          return m_bOpen;
          }

      // Only admin connections are cleared on open; pooled user connections stay.
      if(null != m_alAdminConnections)
         {
         //
         // remove the old admin connections
         //
         while(m_alAdminConnections.size() > 0)
            {
            // remove from list
            JNDIUserStoreReplicaConnection c = m_alAdminConnections.remove(m_alAdminConnections.size()-1);

            // and flag it for retirement
            c.setInvalidated(System.currentTimeMillis() - JNDIUserStoreReplicaConnectionList.INVALID_WAIT_PERIOD_ESTABLISHED_CHECKEDIN);
            }

         // now lets reopen the pool, if possible
         try
            {
            // m_bOpen is set before the probe because getAdminConnection refuses when the pool is
            // closed and the replica is restarting. With the flag set, the probe runs even during
            // a restart.
            m_bOpen = true;

            ////////////////////////////////////////////////////////////////////////////////////////////
            //
            // we will re-open just by creating a connection (and a bind)
            //
            JNDIUserStoreReplicaConnection c = getAdminConnection();
            if(null != c)
               {
               boolean bRetire = putConnection(c);
               m_userStoreManager.fireLogEvent
                  (new JNDILogEvent("Pool Id: " + m_strId + ", Open Successful!",
                     JNDILogEvent.LEVEL_DEBUG));
               
               // true means the returned connection was taken out of the pool, so retire must be
               // called on the shared connection list.
               if(true == bRetire)
            	   JNDIUserStoreReplicaConnectionList.getInstance().retire(true);
               }

            } // try
         catch(Exception e)
            {
            // Any failure of the probe, including a create error that restarted the replica,
            // leaves the pool closed.
            m_bOpen = false;
            } // catch

         } // if

       else
           {
           m_bOpen = true;       // no admin connection list, just mark the pool open
           }

      return m_bOpen;
      }

   public synchronized boolean isOpen()
      {
      return m_bOpen;
      }
   
   /** 
    * Sets a new connection limit for the pool. A limit below the present number
    * of connections is allowed, the pool will not grow again until enough
    * connections are gone.
    * 
    * @param iNewConnectionCount <code>int</code>
    */
   public synchronized void updateConnectionCount(int iNewConnectionCount)
      {
      // Unlike initialize, a value of 0 is stored as given, not replaced by
      // MAX_CONNECTION_COUNT_DEFAULT.
      m_iMaxConnections = iNewConnectionCount;
      }

   //////////////////////////////////////////////////////////////////////////////////////
   //
   // implement the IJNDIXML interface
   //
   //////////////////////////////////////////////////////////////////////////////////////
   /**
    * This implementation will contain all the connections and all the reservations.
    */
   public synchronized String toXML()
      {
      StringBuffer sb = new StringBuffer(125);
      sb.append("<").append("ConnectionPool").append(" ");
      sb.append("id").append("=").append("\"").append(this.getId()).append("\" ");
      // The admin password is not written to the XML.
      if(null != m_strAdminUserName)
          {
          sb.append("adminUserName").append("=").append("\"").append(m_strAdminUserName).append("\" ");
          }
      sb.append("maxConnections").append("=").append("\"").append(this.getMaxConnections()).append("\" ");
      sb.append("skipCount").append("=").append("\"").append(m_iSkipCount).append("\" ");
      sb.append("waitResTimeout").append("=").append("\"").append(m_lWaitReservationTimeout).append("\" ");
      sb.append("waitResSleep").append("=").append("\"").append(m_lWaitReservationSleepPeriod).append("\" ");
      sb.append("waitResSleepIterCount").append("=").append("\"").append(m_lWaitReservationIterationCount).append("\" ");
      // getLoad is synchronized as well; the lock is reentrant.
      sb.append("load").append("=").append("\"").append(this.getLoad()).append("\" ");
      sb.append(">\n");

      ConnectionReservation cr;
      if(0 != m_alAdminConnectionReservations.size())
         {
         sb.append("<").append("AdminReservations").append(">\n");
         for(int i=0; i<m_alAdminConnectionReservations.size(); i++)
            {
            cr = m_alAdminConnectionReservations.get(i);
            sb.append(cr.toXML());
            }
         sb.append("</").append("AdminReservations").append(">\n");
         }

      if(0 != m_alUserConnectionReservations.size())
           {
           sb.append("<").append("UserReservations").append(">\n");
           for(int i=0; i<m_alUserConnectionReservations.size(); i++)
              {
              cr = m_alUserConnectionReservations.get(i);
              sb.append(cr.toXML());
              }
           sb.append("</").append("UserReservations").append(">\n");
           }

      JNDIUserStoreReplicaConnection conn;

      if(0 != m_alAdminConnections.size())
         {
         sb.append("<").append("AdminConnections").append(">\n");
         for(int i=0; i<m_alAdminConnections.size(); i++)
            {
            conn = m_alAdminConnections.get(i);
            sb.append(conn.toXML());
            }
         sb.append("</").append("AdminConnections").append(">\n");
         }

      if(0 != m_alUserConnections.size())
         {
         sb.append("<").append("UserConnections").append(">\n");
         for(int i=0; i<m_alUserConnections.size(); i++)
            {
            conn = m_alUserConnections.get(i);
            sb.append(conn.toXML());
            }
         sb.append("</").append("UserConnections").append(">\n");
         }

      sb.append("</").append("ConnectionPool").append(">\n");

      return sb.toString();
      }

   /**
    * Method required by IJNDIXML interface, not supported here.
    */
   public String toHTML()
      {
      return null;
      }

}
