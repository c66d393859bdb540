package com.novell.nam.common.ldap.jndi;

import java.util.HashMap;

/**
 *  This interface allows for monitoring operations being performed
 *  by the JNDIUserStore and JNDIUserStoreManager.
 *
 * 
 */
public interface IJNDIMonitoringListener {
	// Each userStoreId will correspond to the ID value of the user store.
	// Each replicaId will correspond to the systemId value of the replica.

	// Replica Restart causes
	public static final String REPLICA_RESTART_USERCONN_CE = "Create User Connection - Communications Exception!";
	/**
	 * Listeners that match a cause against these constants compare the full text, so the wording
	 * must stay exactly as written.
	 */
	public static final String REPLICA_RESTART_USERCONN_STE = "Create User Connection - Socket Timeout Exception!";
	public static final String REPLICA_RESTART_ADMINCONN_CE = "Create Admin Connection - Communications Exception!";
	public static final String REPLICA_RESTART_ADMINCONN_STE = "Create Admin Connection - Socket Timeout Exception!";
	public static final String REPLICA_RESTART_REPLICA_CONSTRUCTION_FTO = "LDAP Replica Construction - Failed to open!";
	/**
	 * Holds the same text as SPEC_RESTART_NAME_GNC_FR, so comparing the cause string matches both
	 * constants and cannot tell them apart.
	 */
	public static final String REPLICA_RESTART_NAME_GNC_FR = "Get Next Connection - Failed replica!";

	// This section tracks if it is a special situation
	public static final String SPEC_RESTART_NAME_GNC_FR = "Get Next Connection - Failed replica!";
	/**
	 * These mark special situations; apart from SPEC_RESTART_NAME_GNC_FR, none shares its text
	 * with a replica restart cause above.
	 */
	public static final String SPEC_RESTART_NAME_TTFNC_ACAC = "Try to Fill Needed Connections - Abandoned Create Admin Connection!";
	public static final String SPEC_RESTART_NAME_TTFNC_CE = "Try to Fill Needed Connections - Communications Exception!";
	public static final String SPEC_RESTART_NAME_OC_ACUC = "Obtain Connection - Abandoned Create User Connection!";
	/**
	 * Reads "Communication" without the trailing s used in SPEC_RESTART_NAME_TTFNC_CE, so the two
	 * strings never compare equal.
	 */
	public static final String SPEC_RESTART_NAME_OC_CE = "Obtain Connection - Communication Exception!";
	/**
	 * Differs from REPLICA_RESTART_REPLICA_CONSTRUCTION_FTO only by the missing "LDAP" prefix,
	 * which keeps the two causes distinguishable.
	 */
	public static final String SPEC_RESTART_NAME_RC_FTO = "Replica Construction - Failed to open!";


	// Connection Count entries
	public static final String CONNECTION_COUNTS_VERSION="Version";
	/**
	 * These are keys for the map passed to connectionCountsOverview; the map values are typed
	 * Object, so each value's type is whatever the producer stores.
	 */
	public static final String CONNECTION_COUNTS_TOTAL="Total";
	/**
	 * Each connection type has five keys: valid or invalid, each split into idle and not idle,
	 * plus not established. Example: the user keys run from UserInValidNotIdle to
	 * UserNotEstablished.
	 */
	public static final String CONNECTION_COUNTS_USER_INVALID_NOT_IDLE="UserInValidNotIdle";
	public static final String CONNECTION_COUNTS_USER_INVALID_IDLE="UserInValidIdle";
	public static final String CONNECTION_COUNTS_USER_VALID_NOT_IDLE="UserValidNotIdle";
	public static final String CONNECTION_COUNTS_USER_VALID_IDLE="UserValidIdle";
	public static final String CONNECTION_COUNTS_USER_NOT_ESTABLISHED="UserNotEstablished";
	/**
	 * The admin keys mirror the user keys; the capital V in "InValid" must be matched exactly when
	 * looking values up.
	 */
	public static final String CONNECTION_COUNTS_ADMIN_INVALID_NOT_IDLE="AdminInValidNotIdle";
	public static final String CONNECTION_COUNTS_ADMIN_INVALID_IDLE="AdminInValidIdle";
	public static final String CONNECTION_COUNTS_ADMIN_VALID_NOT_IDLE="AdminValidNotIdle";
	public static final String CONNECTION_COUNTS_ADMIN_VALID_IDLE="AdminValidIdle";
	public static final String CONNECTION_COUNTS_ADMIN_NOT_ESTABLISHED="AdminNotEstablished";


	// Callbacks for any Operations being performed on the User Store Manager
	
	// LDAP Operation performed -
	// times are in milliseconds
	// Note: the addOperationDetails() alternative is invoked if it is enabled
	//       through the isOperationDetailsEnabled() query.
	public void createConnectionDuration (String userStoreId, String replicaId, long duration);
	/**
	 * Every duration callback takes the user store ID, then the replica systemId, then the elapsed
	 * time in milliseconds.
	 */
	public void closeConnectionDuration (String userStoreId, String replicaId, long duration);
	public void searchDuration (String userStoreId, String replicaId, long duration);
	public void getObjectDuration (String userStoreId, String replicaId, long duration);
	public void modifyObjectDuration (String userStoreId, String replicaId, long duration);
	public void createObjectDuration (String userStoreId, String replicaId, long duration);
	public void deleteObjectDuration (String userStoreId, String replicaId, long duration);
	public void extOperationDuration (String userStoreId, String replicaId, long duration);
	public void rebindDuration (String userStoreId, String replicaId, long duration);

	// LDAP Operation failed -
	// times are in milliseconds
	// Note: the addOperationDetails() alternative is invoked if it is enabled
	//       through the isOperationDetailsEnabled() query.
	public void createConnectionFailure (String userStoreId, String replicaId, String reason, long duration);
	/**
	 * Failure callbacks add the reason text before the duration; the duration is still in
	 * milliseconds.
	 */
	public void closeConnectionFailure (String userStoreId, String replicaId, String reason, long duration);
	public void searchFailure (String userStoreId, String replicaId, String reason, long duration);
	public void getObjectFailure (String userStoreId, String replicaId, String reason, long duration);
	public void modifyObjectFailure (String userStoreId, String replicaId, String reason, long duration);
	public void createObjectFailure (String userStoreId, String replicaId, String reason, long duration);
	public void deleteObjectFailure (String userStoreId, String replicaId, String reason, long duration);
	public void extOperationFailure (String userStoreId, String replicaId, String reason, long duration);
	public void rebindFailure (String userStoreId, String replicaId, String reason, long duration);

	// Replica Restart - time is in milliseconds
	public void replicaRestartCause(String userStoreId, String replicaId, String cause, long duration);
	
	// if operation details should be captured through the addOperationDetails() callback
	public boolean isOperationDetailsEnabled();
	
	// Input/output are the parameters or results associated with the operation
	//  duration is in milliseconds
	public void addOperationDetails(String operationName, HashMap<String,String> inputProperties, HashMap<String,String> outputProperties, long duration, boolean success);
	
	// When replicas are activated and put into consideration as a source of new
	// connections
	// List replica system id
	public void replicaConsideredForConnection(String userStoreId, String systemId, String reason);
	
	// When replicas are not viable when considering source of providing new connections
	public void replicaIgnored(String userStoreId, String systemId, String reason);
	
	/**
	 * The replica is named here by systemId, the same value passed as replicaId in the other
	 * callbacks.
	 */
	public void gotUserConnection(String userStoreId, String systemId, String reason);
	
	/**
	 * Admin counterpart of gotUserConnection, with the same argument order.
	 */
	public void gotAdminConnection(String userStoreId, String systemId, String reason);

	// Replica Restart operation
	public void beginReplicaRestart(String userStoreId, String replicaId, String reason);
	public void retryReplicaRestart(String userStoreId, String replicaId, String reason);
	public void endReplicaRestart(String userStoreId, String replicaId, String reason);

	// Signifies that the specified user store was used to generate a created existing admin connection reservation
	public void createdAdminConnectionReservationExisting(String userStoreId, String systemId);

	// Signifies that the specified user store was used to generate a created non-existing admin
	// connection reservation
	public void createdAdminConnectionReservationNonExisting(String userStoreId, String systemId);

	// Signifies that the specified user store was used to generate a created non-existing user
	// connection reservation
	public void createdUserConnectionReservationNonExisting(String userStoreId, String systemId);
	
	// Signifies that the specified user store was used to generate a created non-existing user
	// connection reservation for invalidated admin fulfillement
	public void createdUserConnectionReservationRebind(String userStoreId, String systemId);

	// Signifies that we were directed to create a wait reservation for an admin connection
	// for the given user store
	public void createdAdminConnectionReservationWait(String userStoreId, String systemId);

	// Signifies that we were directed to create a wait reservation for a user connection
	// for the given user store
	public void createdUserConnectionReservationWait(String userStoreId, String systemId);

	// Signifies that the specified user store was used by an admin wait reservation
	// which expired
	public void adminConnectionReservationWaitExpired(String userStoreId, String systemId);

	// Signifies that the specified user store was used by an user wait reservation
	// which expired
	public void userConnectionReservationWaitExpired(String userStoreId, String systemId);

	// Signifies that the specified user store was used by an wait admin reservation
	// which was skipped
	public void adminConnectionReservationWaitSkipped(String userStoreId, String systemId);
	
	// Signifies that the specified user store was used by an wait user reservation
	// which was skipped
	public void userConnectionReservationWaitSkipped(String userStoreId, String systemId);
	
	// Signifies that the specified user store was used by an wait admin reservation
	// which reached the max skip count
	public void adminConnectionReservationWaitHitMaxSkipped(String userStoreId, String systemId);
	
	// Signifies that the specified user store was used by an wait user reservation
	// which reached the max skip count
	public void userConnectionReservationWaitHitMaxSkipped(String userStoreId, String systemId);
	
	// Signifies that the admin connection was created from the specified user store,
	// for the purpose of invalidating it, so that a pending user connection could
	// get fulfilled
	public void adminConnectionInvalidatedForPendingUserWait(String userStoreId, String systemId);

	// Signifies that the user connection was created from the specified user store,
	// for the purpose of invalidating it, so that a pending admin connection could
	// get fulfilled
	public void userConnectionInvalidatedForPendingAdminWait(String userStoreId, String systemId);

	// Signifies that the user connection could not be used because the ReBind flag is disabled,
	// so the connections were marked invalidated instead.
	public void userConnectionsInvalidatedForReBindDisallowed(String userStoreId, String systemId);

	// Signifies that the specified user store created an admin connection.
	public void adminConnectionCreated(String userStoreId, String systemId);

	// Signifies that the specified user store created a user connection.
	public void userConnectionCreated(String userStoreId, String systemId);

	// Signifies that a user connection on the specified user store was closed,
	// and the affected user store is reporting that it was in an non-established state,
	// though the connection was closed successfully.
	public void userConnectionNonEstablishedClosedSuccess(String userStoreId, String systemId);

	// Signifies that a admin connection on the specified user store was closed,
	// and the affected user store is reporting that it was in an non-established state,
	// though the connection was closed successfully.
	public void adminConnectionNonEstablishedClosedSuccess(String userStoreId, String systemId);

	// Signifies that a user connection on the specified user store was closed,
	// and the affected user store is reporting that the close operation was successful.
	public void userConnectionClosedSuccess(String userStoreId, String systemId);

	// Signifies that a admin connection on the specified user store was closed,
	// and the affected user store is reporting that the close operation was successful.
	public void adminConnectionClosedSuccess(String userStoreId, String systemId);

	// Signifies that a user connection on the specified user store was closed,
	// and the affected user store is reporting that the close operation failed
	public void userConnectionClosedError(String userStoreId, String systemId, String errorMessage);

	// Signifies that a admin connection on the specified user store was closed,
	// and the affected user store is reporting that the close operation failed
	public void adminConnectionClosedError(String userStoreId, String systemId, String errorMessage);

	// Signifies that a user connection on the specified user store was to be
	// rebound, and the affected user store is reporting that a communication
	// exception occurred while performing the rebind.
	public void failedRebindCommunicationException(String userStoreId, String systemId);

	// Signifies that a user connection on the specified user store was to be
	// rebound, and the affected user store is reporting that a
	// authentication exception occurred while performing the rebind.
	public void failedRebindAuthenticationException(String userStoreId, String systemId);

	// Signifies that a user connection on the specified user store was rebound.
	public void successfulRebind(String userStoreId, String systemId);
	
	// Method to gate if periodic callback thread should collect these statistics (which
	// is expensive) or not.	
	public boolean isReadyForPeriodicConnectionStatistics ();
	
	// Generates a table of counts on the quantity of connections in different
	// states.
	public void connectionCountsOverview (HashMap<String,Object> h);
	
}
