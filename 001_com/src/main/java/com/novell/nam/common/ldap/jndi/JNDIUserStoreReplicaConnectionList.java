/*
 * Keeps one process-wide list of cached LDAP replica connections, counts how they are added and
 * removed, and closes invalidated ones on a timer. getInstance lazily builds the single list, and
 * its constructor starts a background thread that calls retire every five seconds. Callers use add
 * for each new connection and invalidateAllConnectionsOnReplica to mark a replica's connections
 * invalid. retire later removes and closes those whose invalidation is older than a wait period,
 * chosen by whether the connection is established and checked out. All list access locks
 * m_listConnections, and the counters feed getStatistics, which backs the toHTML and toXML
 * reports.
 */
package com.novell.nam.common.ldap.jndi;

import com.novell.nam.common.util.HTMLUtil;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class JNDIUserStoreReplicaConnectionList {
	/**
	 * Created only by getInstance, which is synchronized, so concurrent first calls still build
	 * one list and one retirement thread.
	 */
	static private JNDIUserStoreReplicaConnectionList m_instance = null; // singleton
	/**
	 * Every method shares this list and also locks on it; code that reads or changes it holds this
	 * monitor so the background retire pass and callers do not interleave.
	 */
	private ArrayList<JNDIUserStoreReplicaConnection> m_listConnections = new ArrayList<JNDIUserStoreReplicaConnection>();
	/**
	 * Started in the constructor and stopped only through finalize, which sets its die flag and
	 * interrupts its sleep.
	 */
	private JNDIUserStoreReplicaConnectionListRetirementThread m_retireThread;
	private static final int RETIRE_FREQUENCY_MILLIS = 5000; // retire every 5 seconds

	// the invalid wait period is how long we will wait since the connection was mark invalidated before we will attempt to close it
	// different wait periods are required depending on the state of the cached connection
	public static final long INVALID_WAIT_PERIOD_ESTABLISHED_CHECKEDIN = (5 * 1000); // 5 seconds, connection was invallid, still established and currently not in use
	/**
	 * retire compares a connection's invalidated interval with one of these three periods using
	 * strict greater-than, so a checked-in established connection invalidated exactly 5000 ms ago
	 * waits one more pass.
	 */
	public static final long INVALID_WAIT_PERIOD_ESTABLISHED_CHECKEDOUT = (120 * 1000); // 2 minutes, connection was invalid, still established but currently in use
	/**
	 * Used by retire for any connection whose isConnectionEstablished is false, whether or not it
	 * is checked out.
	 */
	private static final long INVALID_WAIT_PERIOD_NONESTABLISHED = (5 * 60 * 1000); // 5 minutes, connection was invallid, still not established

	/**
	 * Set true for the selection, removal and closing part of retire and cleared in its finally
	 * block; getStatistics reports it in slot IDX_RETIREMENT_IN_PROGRESS and skips the added-total
	 * consistency check while it is true.
	 */
	private boolean m_bRetirementInProgress = false;
	/**
	 * Lifetime totals that are never reset: added counts grow in add, removed counts in retire's
	 * removal step, and close counts in retire's close step; user and admin are told apart by
	 * comparing getType with USER_CONNECTION.
	 */
	private long m_lTotalUserConnectionsAdded;
	private long m_lTotalAdminConnectionsAdded;
	private long m_lUserConnectionCloseNonEstablished;
	private long m_lAdminConnectionCloseNonEstablished;
	private long m_lUserConnectionCloseSuccess;
	private long m_lAdminConnectionCloseSuccess;
	private long m_lUserConnectionCloseError;
	private long m_lAdminConnectionCloseError;
	private long m_lTotalUserConnectionsRemoved;
	private long m_lTotalAdminConnectionsRemoved;
	/**
	 * Positions inside the array built by getStatistics and read by toHTML and toXML;
	 * COUNT_STATISTICS is the array length, so a new slot needs an index below it or a larger
	 * count.
	 */
	private static final int IDX_RETIREMENT_IN_PROGRESS = 0;
	private static final int IDX_USER_TOTAL_ADDED = 3;
	private static final int IDX_USER_TOTAL_REMOVED = 4;
	private static final int IDX_USER_CURRENT_VALID_INUSE = 5;
	private static final int IDX_USER_CURRENT_VALID_OUTOFUSE = 6;
	private static final int IDX_USER_CURRENT_INVALID_ESTABLISHED = 7;
	private static final int IDX_USER_CURRENT_INVALID_NONESTABLISHED = 8;
	private static final int IDX_USER_TOTAL_FORCECLOSE_SUCCESS = 9;
	private static final int IDX_USER_TOTAL_FORCECLOSE_ERROR = 10;
	private static final int IDX_USER_TOTAL_FORCECLOSE_NONESTABLISHED = 11;
	private static final int IDX_USER_TOTAL_ADDEDERROR = 12;
	private static final int IDX_ADMIN_TOTAL_ADDED = 13;
	private static final int IDX_ADMIN_TOTAL_REMOVED = 14;
	private static final int IDX_ADMIN_CURRENT_VALID_INUSE = 15;
	private static final int IDX_ADMIN_CURRENT_VALID_OUTOFUSE = 16;
	private static final int IDX_ADMIN_CURRENT_INVALID_ESTABLISHED = 17;
	private static final int IDX_ADMIN_CURRENT_INVALID_NONESTABLISHED = 18;
	private static final int IDX_ADMIN_TOTAL_FORCECLOSE_SUCCESS = 19;
	private static final int IDX_ADMIN_TOTAL_FORCECLOSE_ERROR = 20;
	private static final int IDX_ADMIN_TOTAL_FORCECLOSE_NONESTABLISHED = 21;
	private static final int IDX_ADMIN_TOTAL_ADDEDERROR = 22;
	private static final int COUNT_STATISTICS = 23;

	
    /**
     * The background thread that checks the list and determines which connections are no longer valid.
     * When invalid connections are found, they are closed and removed from the connection list.
     */
	private class JNDIUserStoreReplicaConnectionListRetirementThread extends Thread {

		/**
		 * The list whose retire method this thread drives; the constructor passes in the singleton
		 * being built.
		 */
		JNDIUserStoreReplicaConnectionList m_list;
		/**
		 * Checked before every loop pass in run; once set, the loop ends after its current sleep
		 * and retire call unless an interrupt ends it sooner.
		 */
		private boolean m_bDie = false;

		
		/**
	     *  JNDIUserStoreReplicaConnectionListRetirementThread constructor.  Associates this thread with a JNDIUserStoreReplicaConnectionList object.
	     *  @param list The JNDIUserStoreReplicaConnectionList object handled by this thread.
	     */
		public JNDIUserStoreReplicaConnectionListRetirementThread( JNDIUserStoreReplicaConnectionList list ) {
			super();
			m_list = list;
		}
		
		
	    /**
	     *  Set the die flag, this will ask the thread to terminate.
	     */
		public void setDie() {
			m_bDie = true;
		}
		
		
	    /**
	     *  The main thread method.
	     *  Sleep for RETIRE_FREQUENCY_MILLIS milliseconds then call the associated object's retire method.
	     */
		public void run() {
			// Sleep comes before retire, so the first pass runs about RETIRE_FREQUENCY_MILLIS
			// after the thread starts; an interrupt makes sleep throw InterruptedException, which
			// leaves the loop and ends the thread without any report.
			try
			{
				while( !m_bDie ) {
					sleep( RETIRE_FREQUENCY_MILLIS );
					// Passes false so each timed pass also sends the connection-count overview to
					// ready listeners.
					m_list.retire( false );
				}
			} catch ( InterruptedException ignore ) {
			}
		
		}
	}

	
	private JNDIUserStoreReplicaConnectionList() {
		super();
		// The thread starts running inside the constructor, before getInstance has stored the
		// instance; its first retire call waits out the first sleep.
		m_retireThread = new JNDIUserStoreReplicaConnectionListRetirementThread( this );
		m_retireThread.start();
	}

	/**
     *  Retrieve a static instance of the connection list.
     *  Connection pooling implies only one instance of the object should exist so that connections may be shared throughout the process.
     *  @return The static instance.
     */
	static public synchronized JNDIUserStoreReplicaConnectionList getInstance() {
		// The first caller builds the list and starts the retirement thread; later callers get the
		// same object.
		if( null == m_instance )
			m_instance = new JNDIUserStoreReplicaConnectionList();
		return m_instance;
	}


	/**
     *  Ask the retirement thread to terminate and interrupt it.
     */
	protected void finalize() throws Throwable {
		// The flag alone would stop the loop only after the current sleep ends; the interrupt
		// wakes it at once, and any Throwable from interrupt is ignored so finalization continues.
		m_retireThread.setDie();
		try
		{
			m_retireThread.interrupt();
		}
		catch ( Throwable ignore )
		{
		}
	}
	
	
	/**
     *  Add a connection to the list.
     *  Also update the relevant list statistics as well as the JNDIUserStoreManager monitoringListener.
     *  @param connection The JNDIUserStoreReplicaConnection object to add.
     */
	public void add( JNDIUserStoreReplicaConnection connection ) {
		// The connection is appended even when no user store manager or listener exists; the added
		// totals and the created event move only when both are present.
		synchronized( m_listConnections ) {
			m_listConnections.add( connection );
			JNDIUserStoreReplica userStoreReplica = connection.getUserStoreReplica();
			JNDIUserStoreManager userStoreManager = userStoreReplica.getUserStore().getUserStoreManager();
			if( null != userStoreManager ) {
				IJNDIMonitoringListener listener = userStoreManager.getMonitoringListener();
				if( null != listener ) {
					// connection type 0 is a user connection, anything else an admin connection
					if( connection.getType() == JNDIUserStoreReplicaConnection.USER_CONNECTION ) {
						m_lTotalUserConnectionsAdded++;
						// The listener call runs inside the synchronized block, so add returns
						// only after the created event has been handled.
						listener.userConnectionCreated( userStoreReplica.getId(), userStoreReplica.getDisplayName() );
					} else {
						m_lTotalAdminConnectionsAdded++;
						listener.adminConnectionCreated( userStoreReplica.getId(), userStoreReplica.getDisplayName() );
					}
				}
			}
		}
	}
	
	
	/**
     *  @return The number of connections in the list.
     */
	public int size() {
		// Read under the lock so the count matches the list at one moment even while add or retire
		// run; it can change as soon as the lock is released.
		int size;
		synchronized( m_listConnections ) {
			size = m_listConnections.size();
		}
		return size;
	}
	
	
	/**
     *  Mark all connections in the list associated with the given replica invalidated.
     *  @param replica The replica for which connections will be invalidated.
     */
	public void invalidateAllConnectionsOnReplica( JNDIUserStoreReplica replica ) {
		// Replicas are matched by equal id strings, not by object identity, so connections held
		// through another replica object with the same id are marked too.
		String strReplicaId = replica.getId();
		synchronized( m_listConnections ) {
			for( int i = 0; i < m_listConnections.size(); i++ )
			{
				JNDIUserStoreReplicaConnection candidate =  m_listConnections.get( i );
				String strCandidateReplicaId = candidate.getUserStoreReplica().getId();
				if( strCandidateReplicaId.equals( strReplicaId ) )
				{
					// Only marks the connection; it stays in the list and still counts in size and
					// getConnectionCountForReplica until a later retire pass finds its invalidated
					// interval past the matching wait period.
					candidate.setInvalidated();
				}
			}
		}
	}
	
	
	/**
     *  Determine the number of connections associated with the given replica.
     *  @param replica The replica for which connections will be counted.
     *  @return The number of connections associated with the given replica.
     */
	public int getConnectionCountForReplica( JNDIUserStoreReplica replica ) {
		// Counts every entry whose replica id equals the given one, including connections already
		// invalidated but not yet retired; returns 0 when none match or the list is empty.
		int iCount = 0;
		String strReplicaId = replica.getId();
		synchronized( m_listConnections ) {
			// count the entries on this replica
			for( int i = 0; i < m_listConnections.size(); i++ )
			{
				JNDIUserStoreReplicaConnection candidate =  m_listConnections.get( i );
				String strCandidateReplicaId = candidate.getUserStoreReplica().getId();
				if( strCandidateReplicaId.equals( strReplicaId ) )
				{
					iCount++;
				}
			}
		}
		return iCount;
	}
	
	
	/**
     *  Look for connections in the list that are invalid based on the defined wait periods, if found, close those connections and remove them from the list.
     *  The close events are raised to the monitoring listeners in any case.
     *  If the flag bRetireOnly is false, the periodic connection count overview is also sent to the ready monitoring listeners.
     *  @param bRetireOnly Flag to skip the periodic connection count overview.
     */
	protected void retire( boolean bRetireOnly ) {
		// Managers seen on any listed connection, gathered during selection so the overview below
		// still reaches managers whose connections were all retired in this pass.
		ArrayList<JNDIUserStoreManager> alUserStoreManagers = new ArrayList<JNDIUserStoreManager>();
		ArrayList<JNDIUserStoreReplicaConnection> alToBeRetired = new ArrayList<JNDIUserStoreReplicaConnection>();
		// Work is split in two: selection and removal happen under the list lock, while close
		// calls and events run after it is released, so slow closes do not block add, size or the
		// other readers.
		try {
			// retrieve a list of invalid connections to be removed
			m_bRetirementInProgress = true;
			synchronized( m_listConnections ) {
				// retrieve a list of all user store managers
				for( int j = 0; j < m_listConnections.size(); j++ ) {
					JNDIUserStoreReplicaConnection candidate = m_listConnections.get( j );
					if( false == alUserStoreManagers.contains( candidate.getUserStoreManager() ) )
						alUserStoreManagers.add( candidate.getUserStoreManager() );
					// A zero interval is treated as never invalidated, so such a connection is
					// never picked here.
					long lAge = candidate.getInvalidatedInterval();
					if( 0 != lAge ) {
						boolean bEstablished = candidate.isConnectionEstablished();
						boolean bCheckedOut = candidate.isCheckedOut();
						// Example: invalidated 6000 ms ago, established and checked in, 6000 >
						// 5000 so it is retired now; if checked out it waits until past 120000 ms,
						// and if not established until past 300000 ms whatever its check-out
						// state.
						if( bEstablished && !bCheckedOut && ( lAge > INVALID_WAIT_PERIOD_ESTABLISHED_CHECKEDIN ) ) {
							alToBeRetired.add( candidate );
						} else if( bEstablished && bCheckedOut && ( lAge > INVALID_WAIT_PERIOD_ESTABLISHED_CHECKEDOUT ) ) {
							alToBeRetired.add( candidate );
						} else if( !bEstablished && ( lAge > INVALID_WAIT_PERIOD_NONESTABLISHED ) ) {
							alToBeRetired.add( candidate );
						}
					}
				}
				// remove selected items from the connection list
				for( int j = 0; j < alToBeRetired.size(); j++ ) {
					// Removal uses ArrayList.remove by object equality, and the removed totals are
					// bumped in the same locked block, so a getStatistics snapshot sees both
					// changes together.
					m_listConnections.remove( alToBeRetired.get( j ) );
					if( alToBeRetired.get( j ).getType() == JNDIUserStoreReplicaConnection.USER_CONNECTION ) {
						m_lTotalUserConnectionsRemoved++;
					} else {
						m_lTotalAdminConnectionsRemoved++;
					}
				}
			}
			
			// close connections and raise the applicable monitoring events
			for( int i = 0; i < alToBeRetired.size(); i++ )
			{
				JNDIUserStoreReplicaConnection retiree = alToBeRetired.get( i );
				JNDIUserStoreReplica userStoreReplica = retiree.getUserStoreReplica();
				// The listener is looked up through the replica's user store here, while the
				// manager list above uses the connection's own getUserStoreManager; a null manager
				// leaves the listener null, which skips counting and events for that retiree.
				JNDIUserStoreManager userStoreManager = userStoreReplica.getUserStore().getUserStoreManager();
				IJNDIMonitoringListener listener = null;
				if( null != userStoreManager ) {
					listener = userStoreManager.getMonitoringListener();
				}
				try {
					// Read before close so the counter and event describe the state the connection
					// had when it was chosen, not after closing.
					boolean bEstablished = retiree.isConnectionEstablished();
					retiree.close();
					if( null != listener ) {
						// Non-established retirees count as non-established closes and established
						// ones as successful closes; neither counter moves without a listener.
						if( !bEstablished ) {
							if( retiree.getType() == JNDIUserStoreReplicaConnection.USER_CONNECTION ) {
								m_lUserConnectionCloseNonEstablished++;
								listener.userConnectionNonEstablishedClosedSuccess( userStoreReplica.getId(), userStoreReplica.getDisplayName() );
							}
							else {
								m_lAdminConnectionCloseNonEstablished++;
								listener.adminConnectionNonEstablishedClosedSuccess( userStoreReplica.getId(), userStoreReplica.getDisplayName() );
							}
						} else {
							if( retiree.getType() == JNDIUserStoreReplicaConnection.USER_CONNECTION ) {
								m_lUserConnectionCloseSuccess++;
								listener.userConnectionClosedSuccess( userStoreReplica.getId(), userStoreReplica.getDisplayName() );
							}
							else {
								m_lAdminConnectionCloseSuccess++;
								listener.adminConnectionClosedSuccess( userStoreReplica.getId(), userStoreReplica.getDisplayName() );
							}
						}
					}
				} catch ( Throwable t ) {
					if( null != listener ) {
						if( retiree.getType() == JNDIUserStoreReplicaConnection.USER_CONNECTION ) {
							m_lUserConnectionCloseError++;
							listener.userConnectionClosedError( userStoreReplica.getId(), userStoreReplica.getDisplayName(), t.getClass().getSimpleName() );
						}
						else {
							m_lAdminConnectionCloseError++;
							listener.adminConnectionClosedError( userStoreReplica.getId(), userStoreReplica.getDisplayName(), t.getClass().getSimpleName() );
						}
					}
				}
			}
		}
		finally
		{
			// Cleared even if selection or closing throws, so getStatistics does not keep
			// reporting a retirement in progress.
			m_bRetirementInProgress = false;
		}
		
		// some quick stat checks
		if( ( false == bRetireOnly ) && ( 0 != alUserStoreManagers.size() ) )
		{
			// Reached only when bRetireOnly is false and the list held connections at the start of
			// this pass. Several managers may share one listener; each is kept once, and only if
			// it reports isReadyForPeriodicConnectionStatistics.
			ArrayList<IJNDIMonitoringListener> alMonitoringListeners = new ArrayList<IJNDIMonitoringListener>();
			for( int i = 0; i < alUserStoreManagers.size(); i++ )
			{
				IJNDIMonitoringListener listener = alUserStoreManagers.get( i ).getMonitoringListener();
				if( ( null != listener ) && listener.isReadyForPeriodicConnectionStatistics() )
				{
					if( false == alMonitoringListeners.contains( listener ) )
					{
						alMonitoringListeners.add( listener );
					}
				}
			}
			if( 0 != alMonitoringListeners.size() ) {
				long lTotal = 0;
				long lUserInValidNotIdle = 0;
				long lUserInValidIdle = 0;
				long lUserValidNotIdle = 0;
				long lUserValidIdle = 0;
				long lUserNotEstablished = 0;
				long lAdminInValidNotIdle = 0;
				long lAdminInValidIdle = 0;
				long lAdminValidNotIdle = 0;
				long lAdminValidIdle = 0;
				long lAdminNotEstablished = 0;

				// Any failure while counting or notifying is caught below and dropped, so the
				// timer thread keeps running; listeners after a failing one receive nothing in
				// that pass.
				try
				{
					// Counts reflect the list after this pass's removals. Unlike getStatistics,
					// non-established comes first regardless of invalidation, and both valid and
					// invalid established connections are split by idleness.
					synchronized( m_listConnections ) {
						lTotal = m_listConnections.size();
						for( int j = 0; j < m_listConnections.size(); j++ )
						{
							JNDIUserStoreReplicaConnection candidate = m_listConnections.get( j );
							boolean bIsEstablished = candidate.isConnectionEstablished();
							boolean bIdle = false;
							long lUsedInterval = candidate.getLastTimeUsedInterval();
							long lIdleConnectionTimeOut = candidate.getUserStore().getIdleLdapConnectionTimeout();
							// Idle means a non-zero idle timeout and a last-use interval above it;
							// with timeout 60000 and last use 90000 ms ago the connection is idle,
							// and a timeout of 0 never marks one idle.
							if( ( 0 != lIdleConnectionTimeOut ) && ( lIdleConnectionTimeOut < lUsedInterval ) )
							{
								bIdle = true;
							}
							boolean bInvalid = false;
							if( 0 != candidate.getInvalidatedInterval() )
								bInvalid = true;
							if( candidate.getType() == JNDIUserStoreReplicaConnection.USER_CONNECTION ) {
								if( !bIsEstablished ) {
									lUserNotEstablished++;
								} else if( bInvalid ) {
									if( bIdle )
										lUserInValidIdle++;
									else
										lUserInValidNotIdle++;
								} else {
									if( bIdle )
										lUserValidIdle++;
									else
										lUserValidNotIdle++;
								}
							} else {
								if( !bIsEstablished ) {
									lAdminNotEstablished++;
								} else if( bInvalid ) {
									if( bIdle )
										lAdminInValidIdle++;
									else
										lAdminInValidNotIdle++;
								} else {
									if( bIdle )
										lAdminValidIdle++;
									else
										lAdminValidNotIdle++;
								}
							}
						}
					}
	
					for( int i = 0; i < alMonitoringListeners.size(); i++ ) {
						IJNDIMonitoringListener listener = alMonitoringListeners.get( i );
						// Each listener gets its own new map; "Version" is a fixed "1.0" marker
						// and "Total" is the list size, which equals the sum of the ten category
						// counts because every connection lands in exactly one.
						HashMap<String, Object> hmCounts = new HashMap<String, Object>();
						hmCounts.put( "Version", "1.0" );
						hmCounts.put( "Total", new Long( lTotal ) );
						hmCounts.put( "UserInValidNotIdle", new Long( lUserInValidNotIdle ) );
						hmCounts.put( "UserInValidIdle", new Long( lUserInValidIdle ) );
						hmCounts.put( "UserValidNotIdle", new Long( lUserValidNotIdle ) );
						hmCounts.put( "UserValidIdle", new Long( lUserValidIdle ) );
						hmCounts.put( "UserNotEstablished", new Long( lUserNotEstablished ) );
						hmCounts.put( "AdminInValidNotIdle", new Long( lAdminInValidNotIdle ) );
						hmCounts.put( "AdminInValidIdle", new Long( lAdminInValidIdle ) );
						hmCounts.put( "AdminValidNotIdle", new Long( lAdminValidNotIdle ) );
						hmCounts.put( "AdminValidIdle", new Long( lAdminValidIdle ) );
						hmCounts.put( "AdminNotEstablished", new Long( lAdminNotEstablished ) );
	
						listener.connectionCountsOverview( hmCounts );
					}
				} catch ( Throwable eat ) {
				} 
			}
		}
	}
	
	
	/**
     *  Retrieve the statistics for the connection list.
     *  @return An array of numbers representing the different statistics of the connection list.
     */
	private long[] getStatistics() {
		// Slots never written stay 0, which toHTML and toXML read as no mismatch and no retirement
		// running.
		long[] arStatistics = new long[COUNT_STATISTICS];
		long lUserInValid = 0;
		long lAdminInValid = 0;
		long lUserNotEstablished = 0;
		long lAdminNotEstablished = 0;
		long lUserValidInUse = 0;
		long lAdminValidInUse = 0;
		long lUserValidOutOfUse = 0;
		long lAdminValidOutOfUse = 0;
		synchronized( m_listConnections ) {
			for( int i = 0; i < m_listConnections.size(); i++ )
			{
				JNDIUserStoreReplicaConnection candidate = m_listConnections.get( i );
				boolean bIsEstablished = candidate.isConnectionEstablished();
				long lInValidInterval = candidate.getInvalidatedInterval();
				// Valid connections are split only by idleness, without checking whether they are
				// established; invalid ones are split by whether they are established.
				if( 0 == lInValidInterval ) {
					// not marked as invalid
					long lUsedInterval = candidate.getLastTimeUsedInterval();
					long lIdleConnectionTimeOut = candidate.getUserStore().getIdleLdapConnectionTimeout();
					// Example: idle timeout 60000 and last use 30000 ms ago counts as InUse, 90000
					// ms ago as OutOfUse; a timeout of 0 counts every valid connection as InUse.
					if( ( 0 != lIdleConnectionTimeOut ) && ( lIdleConnectionTimeOut < lUsedInterval ) ) {
						// not in invalid, last used is greater then idle connection timeout setting
						if( candidate.getType() == JNDIUserStoreReplicaConnection.USER_CONNECTION )
							lUserValidOutOfUse++;
						else
							lAdminValidOutOfUse++;
					} else {
						// not in invalid, last used is within the active window, count is as InUse
						if( candidate.getType() == JNDIUserStoreReplicaConnection.USER_CONNECTION )
							lUserValidInUse++;
						else
							lAdminValidInUse++;
					}
				} else {
					// marked as invalid
					if( bIsEstablished ) {
						if( candidate.getType() == JNDIUserStoreReplicaConnection.USER_CONNECTION )
							lUserInValid++;
						else
							lAdminInValid++;
					} else {
						if( candidate.getType() == JNDIUserStoreReplicaConnection.USER_CONNECTION )
							lUserNotEstablished++;
						else
							lAdminNotEstablished++;
					}
				}
			}
			
			// Each connection counted as added is expected to be either counted as removed or
			// still listed in one category, so this sum is compared with the added total. Example:
			// 10 added, 3 removed and 7 listed gives 10 and no mismatch; a sum of 11 would put 11
			// in the ADDEDERROR slot.
			long lUserSum =  m_lTotalUserConnectionsRemoved + lUserValidInUse + lUserValidOutOfUse +
				lUserInValid + lUserNotEstablished;
			long lAdminSum =  m_lTotalAdminConnectionsRemoved + lAdminValidInUse + lAdminValidOutOfUse +
				lAdminInValid + lAdminNotEstablished;
			if( m_bRetirementInProgress ) {
				arStatistics[IDX_RETIREMENT_IN_PROGRESS] = 1;
			}
			arStatistics[IDX_USER_TOTAL_ADDED] = m_lTotalUserConnectionsAdded;
			arStatistics[IDX_USER_TOTAL_REMOVED] = m_lTotalUserConnectionsRemoved;
			arStatistics[IDX_USER_CURRENT_VALID_INUSE] = lUserValidInUse;
			arStatistics[IDX_USER_CURRENT_VALID_OUTOFUSE] = lUserValidOutOfUse;
			arStatistics[IDX_USER_CURRENT_INVALID_ESTABLISHED] = lUserInValid;
			arStatistics[IDX_USER_CURRENT_INVALID_NONESTABLISHED] = lUserNotEstablished;
			arStatistics[IDX_USER_TOTAL_FORCECLOSE_SUCCESS] = m_lUserConnectionCloseSuccess;
			arStatistics[IDX_USER_TOTAL_FORCECLOSE_ERROR] = m_lUserConnectionCloseError;
			arStatistics[IDX_USER_TOTAL_FORCECLOSE_NONESTABLISHED] = m_lUserConnectionCloseNonEstablished;
			// Skipped while retirement runs, leaving the slot at 0; on a mismatch the slot holds
			// the computed sum, not the difference.
			if( ( !m_bRetirementInProgress ) && ( lUserSum != m_lTotalUserConnectionsAdded ) ) {
				arStatistics[IDX_USER_TOTAL_ADDEDERROR] = lUserSum;
			}
			arStatistics[IDX_ADMIN_TOTAL_ADDED] = m_lTotalAdminConnectionsAdded;
			arStatistics[IDX_ADMIN_TOTAL_REMOVED] = m_lTotalAdminConnectionsRemoved;
			arStatistics[IDX_ADMIN_CURRENT_VALID_INUSE] = lAdminValidInUse;
			arStatistics[IDX_ADMIN_CURRENT_VALID_OUTOFUSE] = lAdminValidOutOfUse;
			arStatistics[IDX_ADMIN_CURRENT_INVALID_ESTABLISHED] = lAdminInValid;
			arStatistics[IDX_ADMIN_CURRENT_INVALID_NONESTABLISHED] = lAdminNotEstablished;
			arStatistics[IDX_ADMIN_TOTAL_FORCECLOSE_SUCCESS] = m_lAdminConnectionCloseSuccess;
			arStatistics[IDX_ADMIN_TOTAL_FORCECLOSE_ERROR] = m_lAdminConnectionCloseError;
			arStatistics[IDX_ADMIN_TOTAL_FORCECLOSE_NONESTABLISHED] = m_lAdminConnectionCloseNonEstablished;
			if( ( !m_bRetirementInProgress ) && ( lAdminSum != m_lTotalAdminConnectionsAdded ) ) {
				arStatistics[IDX_ADMIN_TOTAL_ADDEDERROR] = lAdminSum;
			}
		}
		return arStatistics;
	}

	
	/**
     *  @return An HTML formatted string representation of the current statistics for the list.
     */
	public String toHTML() {
		// The statistics are taken under one lock and the connection rows under a second, so the
		// two tables can disagree if the list changes in between.
		long[] arStatistics = getStatistics();
		// Nine fixed rows, plus a tenth "Total Added !=" row only when either side has a mismatch;
		// the cell stays empty for a side without one.
		int iRowCount = 9;
		if( ( 0 != arStatistics[IDX_USER_TOTAL_ADDEDERROR] ) || ( 0 != arStatistics[IDX_ADMIN_TOTAL_ADDEDERROR] ) ) {
			iRowCount = 10;
		}
		String[][] arHeaders = new String[1][];
		String[][] arRows = new String[iRowCount][];
		arHeaders[0] = new String[] { "", "User Connections", "Admin Connections" };
		arRows[0] = new String[] { "Total Added", "" + arStatistics[IDX_USER_TOTAL_ADDED], "" + arStatistics[IDX_ADMIN_TOTAL_ADDED] };
		arRows[1] = new String[] { "Total Removed", "" + arStatistics[IDX_USER_TOTAL_REMOVED], "" + arStatistics[IDX_ADMIN_TOTAL_REMOVED] };
		arRows[2] = new String[] { "Current Valid and InUse", "" + arStatistics[IDX_USER_CURRENT_VALID_INUSE], "" + arStatistics[IDX_ADMIN_CURRENT_VALID_INUSE] };
		arRows[3] = new String[] { "Current Valid and OutOfUse", "" + arStatistics[IDX_USER_CURRENT_VALID_OUTOFUSE], "" + arStatistics[IDX_ADMIN_CURRENT_VALID_OUTOFUSE] };
		arRows[4] = new String[] { "Current InValid Established", "" + arStatistics[IDX_USER_CURRENT_INVALID_ESTABLISHED], "" + arStatistics[IDX_ADMIN_CURRENT_INVALID_ESTABLISHED] };
		arRows[5] = new String[] { "Current InValid Non Established", "" + arStatistics[IDX_USER_CURRENT_INVALID_NONESTABLISHED], "" + arStatistics[IDX_ADMIN_CURRENT_INVALID_NONESTABLISHED] };
		arRows[6] = new String[] { "Total Force Close Success", "" + arStatistics[IDX_USER_TOTAL_FORCECLOSE_SUCCESS], "" + arStatistics[IDX_ADMIN_TOTAL_FORCECLOSE_SUCCESS] };
		arRows[7] = new String[] { "Total Force Close Error", "" + arStatistics[IDX_USER_TOTAL_FORCECLOSE_ERROR], "" + arStatistics[IDX_ADMIN_TOTAL_FORCECLOSE_ERROR] };
		arRows[8] = new String[] { "Total Force Close Non Established", "" + arStatistics[IDX_USER_TOTAL_FORCECLOSE_NONESTABLISHED], "" + arStatistics[IDX_ADMIN_TOTAL_FORCECLOSE_NONESTABLISHED] };
		if( ( 0 != arStatistics[IDX_USER_TOTAL_ADDEDERROR] ) || ( 0 != arStatistics[IDX_ADMIN_TOTAL_ADDEDERROR] ) ) {
			arRows[9] = new String[] { "Total Added !=", "", "" };
			if( 0 != arStatistics[IDX_USER_TOTAL_ADDEDERROR] ) {
				arRows[9][1] = "" + arStatistics[IDX_USER_TOTAL_ADDEDERROR];
			}
			if( 0 != arStatistics[IDX_ADMIN_TOTAL_ADDEDERROR] ) {
				arRows[9][2] = "" + arStatistics[IDX_ADMIN_TOTAL_ADDEDERROR];
			}
		}
		// Three tables are built with the HTMLUtil helper: the counts, one row per connection from
		// each connection's own toHTML, and an outer one-column table holding both.
		String strOverview = HTMLUtil.getTableClassCorp( arHeaders, arRows );
		
		synchronized( m_listConnections ) {
			arHeaders = new String[1][];
			arRows = new String[m_listConnections.size()][];
			String strHeader = "Current LDAP Connections";
			// The header gains a bold notice when the statistics snapshot showed a retirement pass
			// running.
			if( 0 != arStatistics[IDX_RETIREMENT_IN_PROGRESS] ) {
				strHeader += "<b>: Retirement in progress!</b>";
			}
			arHeaders[0] = new String[] { strHeader };
			for( int i = 0; i < m_listConnections.size(); i++ )
			{
				JNDIUserStoreReplicaConnection candidate = m_listConnections.get( i );
				arRows[i] = new String[] { candidate.toHTML() };
			}
		}
		String strConnections = HTMLUtil.getTableClassCorp( arHeaders, arRows );
		
		arHeaders = new String[1][];
		arRows = new String[2][];
		arHeaders[0] = new String[] { "LDAP Connections" };
		arRows[0] = new String[] { strOverview };
		arRows[1] = new String[] { strConnections };

		return HTMLUtil.getTableClassCorp( arHeaders, arRows );
	}

	
	/**
     *  @return An XML formatted string representation of the current statistics for the list.
     */
	public String toXML() {
		// The XML carries the same nine counts as the fixed HTML rows but leaves out the
		// retirement flag and the mismatch slots.
		long[] arStatistics = getStatistics();
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = null;
		try
		{
			docBuilder = docFactory.newDocumentBuilder();

			// root elements
			Document doc = docBuilder.newDocument();
			Element root = doc.createElement( "LdapConnections" );
			doc.appendChild( root );

			Element totalAdded = doc.createElement( "TotalAdded" );
			totalAdded.setAttribute( "user", String.valueOf( arStatistics[IDX_USER_TOTAL_ADDED] ) );
			totalAdded.setAttribute( "admin", String.valueOf( arStatistics[IDX_ADMIN_TOTAL_ADDED] ) );
			root.appendChild( totalAdded );

			Element totalRemoved = doc.createElement( "TotalRemoved" );
			totalRemoved.setAttribute( "user", String.valueOf( arStatistics[IDX_USER_TOTAL_REMOVED] ) );
			totalRemoved.setAttribute( "admin", String.valueOf( arStatistics[IDX_ADMIN_TOTAL_REMOVED] ) );
			root.appendChild( totalRemoved );

			Element currentValidInUse = doc.createElement( "CurrentValidInUse" );
			currentValidInUse.setAttribute( "user", String.valueOf( arStatistics[IDX_USER_CURRENT_VALID_INUSE] ) );
			currentValidInUse.setAttribute( "admin", String.valueOf( arStatistics[IDX_ADMIN_CURRENT_VALID_INUSE] ) );
			root.appendChild( currentValidInUse );

			Element currentValidOutOfUse = doc.createElement( "CurrentValidOutOfUse" );
			currentValidOutOfUse.setAttribute( "user", String.valueOf( arStatistics[IDX_USER_CURRENT_VALID_OUTOFUSE] ) );
			currentValidOutOfUse.setAttribute( "admin", String.valueOf( arStatistics[IDX_ADMIN_CURRENT_VALID_OUTOFUSE] ) );
			root.appendChild( currentValidOutOfUse );

			Element currentInvalidEstb = doc.createElement( "CurrentInvalidEstd" );
			currentInvalidEstb.setAttribute( "user", String.valueOf( arStatistics[IDX_USER_CURRENT_INVALID_ESTABLISHED] ) );
			currentInvalidEstb.setAttribute( "admin", String.valueOf( arStatistics[IDX_ADMIN_CURRENT_INVALID_ESTABLISHED] ) );
			root.appendChild( currentInvalidEstb );

			Element currentInvalidNonEstb = doc.createElement( "CurrentInvalidNonEstd" );
			currentInvalidNonEstb.setAttribute( "user", String.valueOf( arStatistics[IDX_USER_CURRENT_INVALID_NONESTABLISHED] ) );
			currentInvalidNonEstb.setAttribute( "admin", String.valueOf( arStatistics[IDX_ADMIN_CURRENT_INVALID_NONESTABLISHED] ) );
			root.appendChild( currentInvalidNonEstb );

			Element totalForceCloseSuccess = doc.createElement( "TotalForceCloseSuccess" );
			totalForceCloseSuccess.setAttribute( "user", String.valueOf( arStatistics[IDX_USER_TOTAL_FORCECLOSE_SUCCESS] ) );
			totalForceCloseSuccess.setAttribute( "admin", String.valueOf( arStatistics[IDX_ADMIN_TOTAL_FORCECLOSE_SUCCESS] ) );
			root.appendChild( totalForceCloseSuccess );

			Element totalForceCloseError = doc.createElement( "TotalForceCloseError" );
			totalForceCloseError.setAttribute( "user", String.valueOf( arStatistics[IDX_USER_TOTAL_FORCECLOSE_ERROR] ) );
			totalForceCloseError.setAttribute( "admin", String.valueOf( arStatistics[IDX_ADMIN_TOTAL_FORCECLOSE_ERROR] ) );
			root.appendChild( totalForceCloseError );

			Element totalForceCloseNonEstb = doc.createElement( "TotalForceCloseNonEstd" );
			totalForceCloseNonEstb.setAttribute( "user", String.valueOf( arStatistics[IDX_USER_TOTAL_FORCECLOSE_NONESTABLISHED] ) );
			totalForceCloseNonEstb.setAttribute( "admin", String.valueOf( arStatistics[IDX_ADMIN_TOTAL_FORCECLOSE_NONESTABLISHED] ) );
			root.appendChild( totalForceCloseNonEstb );
			
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty( OutputKeys.INDENT, "yes" );
			transformer.setOutputProperty( OutputKeys.OMIT_XML_DECLARATION, "yes" );
			StreamResult result = new StreamResult( new StringWriter() );
			// Only the root element is transformed and OMIT_XML_DECLARATION drops the declaration,
			// so the string starts directly with the LdapConnections element, indented.
			DOMSource source = new DOMSource( root );
			transformer.transform( source, result );
			return result.getWriter().toString();
		}
		catch( ParserConfigurationException pce )
		{
			// On a builder or transformer failure the method still returns a LdapConnections
			// element, with the exception message as error text in place of the counts.
			return "<LdapConnections><error>" + pce.getMessage() + "</error></LdapConnections>";
		} 
		catch( TransformerException tfe )
		{
			return "<LdapConnections><error>" + tfe.getMessage() + "</error></LdapConnections>";
		}
	}
}
