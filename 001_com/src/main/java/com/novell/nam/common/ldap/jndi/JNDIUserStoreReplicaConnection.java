/*
 * Wraps one LDAP connection to a single replica of a user store. The constructor opens and binds
 * it through the JNDI LDAP provider, and the connection is then used for entry reads, searches,
 * child listings, creates, modifies, deletes and extended operations. Each operation follows the
 * same pattern: start a timer, collect input parameters when the monitoring listener wants
 * operation details, call the DirContext, report success or failure durations to the replica, log
 * any failure and rethrow it as a JNDIException subtype, then stamp the last-used time. The
 * checked-out flag and time, the idle time and a one-way invalidated time describe the
 * connection's lifecycle to callers. rebind reuses the open context under new credentials, and
 * close releases it.
 */
package com.novell.nam.common.ldap.jndi;

import com.novell.nam.common.datasource.SimpleWritableDataSource;
import com.novell.nam.common.datasource.WritableDataSource;
import com.novell.nam.common.util.HTMLUtil;
import com.novell.nam.common.util.LDAPUtil;

import internal.atlaslite.jcce.util.StringUtil;

import java.net.BindException;
import java.net.SocketTimeoutException;
import java.util.Base64;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.InterruptedNamingException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.ExtendedRequest;
import javax.naming.ldap.ExtendedResponse;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

/**
 * Implements IJNDIXML so monitoring can render each connection through toXML and toHTML.
 */
public class JNDIUserStoreReplicaConnection implements IJNDIXML {

	/**
	 * Taken from the user store in the constructor; supplies log, debug and audit event dispatch,
	 * extra binary attribute names and the monitoring listener.
	 */
	private JNDIUserStoreManager m_userStoreManager;
	private JNDIUserStore m_userStore;
	/**
	 * Supplies host, port and the SSL flag, and receives every success and failure duration and
	 * rebind counter this class records.
	 */
	private JNDIUserStoreReplica m_userStoreReplica;
	private String m_strId; // Unique id of this connection.

	/**
	 * Used for the bind, the intruder-lockout audit and toHTML. rebind changes the context's
	 * credentials but not these two fields, so they keep the constructor's values.
	 */
	private String m_strUserName;
	private String m_strUserPassword;

	/**
	 * Only changed through setCheckedOut; this class reads it in toXML and never sets it itself.
	 */
	private boolean m_bCheckedOut;
	/**
	 * Sentinel meaning no checkout time was recorded; getCheckedOutAge reports 0 while the field
	 * holds it.
	 */
	public static final long INVALID_CHECKED_OUT_TIME = -1;
	private long m_lCheckedOutTime = INVALID_CHECKED_OUT_TIME;
	/**
	 * Null until the constructor connects, and null again after a successful close.
	 */
	private DirContext m_ldapContext;
	/**
	 * JNDI LDAP provider factory, passed as the initial context factory.
	 */
	public static final String INITCTX = "com.sun.jndi.ldap.LdapCtxFactory";
	/**
	 * Epoch millis of the last successful operation, written by setLastTimeUsed. It stays 0 if the
	 * constructor fails before the connection is made.
	 */
	public long m_lLastUsedTime; // Set to time the connection is last used.

	public static final long CONNECTION_STILL_VALID = 0;
	/**
	 * Any value other than CONNECTION_STILL_VALID is the epoch-millis moment the connection was
	 * invalidated. The setInvalidated methods only write it while it is still 0.
	 */
	public long m_lInvalidatedTime; // 0 means it still valid.

	public static final int USER_CONNECTION = 0;
	public static final int ADMIN_CONNECTION = 1;
	/**
	 * Either USER_CONNECTION or ADMIN_CONNECTION; toXML labels any value other than 0 as admin.
	 */
	private int m_iType;

	/**
	 * Builds the provider environment, opens and binds the context, and throws a JNDIException
	 * subtype chosen from the naming failure. The instance is already registered in the connection
	 * list when it throws.
	 */
	public JNDIUserStoreReplicaConnection(JNDIUserStore userStore, JNDIUserStoreReplica userStoreReplica,
			String strUserName, String strUserPassword, int iType, String strSocketFactoryClassName,
			String strSSLSocketFactoryClassName) throws JNDIException {
		this.m_userStoreManager = userStore.getUserStoreManager();
		this.m_userStore = userStore;
		this.m_userStoreReplica = userStoreReplica;
		this.m_strUserName = strUserName;
		this.m_strUserPassword = strUserPassword;
		// Random per-instance id that ties log lines, debug events and the XML/HTML output to this
		// connection.
		this.m_strId = UUID.randomUUID().toString();
		this.m_iType = iType;

		// Registration happens before the connect attempt, so the shared list can hold an instance
		// whose bind later fails.
		JNDIUserStoreReplicaConnectionList list = JNDIUserStoreReplicaConnectionList.getInstance();
		list.add(this);

		// Marks the connection as invalidated from now until the bind succeeds and the field is
		// reset to CONNECTION_STILL_VALID below.
		m_lInvalidatedTime = System.currentTimeMillis();
		String strHost = m_userStoreReplica.getHost();
		int iPort = m_userStoreReplica.getPort();

		// The default LDAP port is left off the URL. For example, host "ldap1" on port 389 gives
		// "ldap1", and on port 636 it gives "ldap1:636".
		String providerURL = strHost;
		if (iPort != 389) {
			providerURL = strHost + ":" + String.valueOf(iPort);
		}

		Hashtable<String, Object> env = new Hashtable<String, Object>(5, 0.75f);

		env.put(Context.INITIAL_CONTEXT_FACTORY, INITCTX);
		env.put(Context.PROVIDER_URL, providerURL);

		// The JNDI LDAP connect timeout, in milliseconds, must be a string value, hence the
		// empty-string concatenation.
		env.put("com.sun.jndi.ldap.connect.timeout", "" + m_userStore.getBindTimeout());

		// With SSL the SSL socket factory is used, otherwise the plain one. A factory name is only
		// put into the environment when it is non-null and non-empty, so the provider default
		// applies otherwise.
		if (userStoreReplica.getDoSSL()) {
			env.put(Context.SECURITY_PROTOCOL, "ssl");
			if ((null != strSSLSocketFactoryClassName) && (0 != strSSLSocketFactoryClassName.length())) {
				env.put("java.naming.ldap.factory.socket", strSSLSocketFactoryClassName);
			}
		} else {
			if ((null != strSocketFactoryClassName) && (0 != strSocketFactoryClassName.length())) {
				env.put("java.naming.ldap.factory.socket", strSocketFactoryClassName);
			}
		}

		// With a null user name no authentication properties are set at all. A null or empty
		// password leaves the credentials key unset while the principal and simple authentication
		// are still sent.
		if (null != m_strUserName) {
			env.put(Context.SECURITY_AUTHENTICATION, "simple");
			env.put(Context.SECURITY_PRINCIPAL, m_strUserName);
			if ((null != m_strUserPassword) && (m_strUserPassword.length() > 0)) {
				env.put(Context.SECURITY_CREDENTIALS, m_strUserPassword);
			}
		}

		// Called after the defaults are in place and before logging and connecting, so anything it
		// puts into env is both logged and used for the connection.
		this.m_userStore.onCreateConnection(env);

		StringBuffer sb = new StringBuffer(512);
		sb.append("Connection: " + m_strId + ", Environment Parameters for InitialDirContext() method call:\n");

		// Every environment entry is logged at debug level, with the credentials value replaced by
		// asterisks.
		Enumeration<String> keys = env.keys();
		while (keys.hasMoreElements()) {
			String strKey = keys.nextElement();
			Object oValue = env.get(strKey);
			// Mask the password in the log output.
			if (strKey.equals(Context.SECURITY_CREDENTIALS)) {
				oValue = "*****";
			}
			sb.append("Key: " + strKey + ", Value: " + oValue + "\n");
		}
		m_userStoreManager.fireLogEvent(new JNDILogEvent(sb.toString(), JNDILogEvent.LEVEL_DEBUG));

		long lStartTime = System.currentTimeMillis();
		long lDuration = 0;
		HashMap<String, String> hmInParameters = null;
		HashMap<String, String> hmOutParameters = null;
		try {
			// Parameter maps are only built when the listener wants operation details. Each later
			// use of hmOutParameters sits behind the same check because the maps stay null
			// otherwise.
			if (isOperationDetailsEnabled()) {
				hmInParameters = new HashMap<String, String>();
				hmInParameters.put("Ip", m_userStoreReplica.getHost());
				hmInParameters.put("Type", "" + m_iType);
				hmInParameters.put("User", strUserName);

				hmOutParameters = new HashMap<String, String>();
			}

			// The TCP connect and the simple bind both happen inside this constructor call, so
			// every failure below comes from here or from the environment setup that follows.
			m_ldapContext = new InitialLdapContext(env, null);
			// Declares GUID, root-certificate and configured attributes as binary before any
			// operation runs, so their values come back as byte arrays (see toStringValue).
			setContextEnvironmentProperties(m_ldapContext);
			setLastTimeUsed();
			m_lInvalidatedTime = CONNECTION_STILL_VALID; // This connection is
															// still valid.
			lDuration = (System.currentTimeMillis() - lStartTime);

			if (isOperationDetailsEnabled()) {
				addOperationDetails("Create Connection", hmInParameters, hmOutParameters, lDuration, true);
			}
		} catch (CommunicationException ce) {
			if (isOperationDetailsEnabled()) {
				hmOutParameters.put("Exception", ce.toString());
				addOperationDetails("Create Connection", hmInParameters, hmOutParameters, lDuration, false);
			}

			Throwable tRoot = ce.getRootCause();
			if (null != tRoot) {
				if (tRoot instanceof BindException) {
					if (m_userStoreManager.isDebugEnabled()) {
						m_userStoreManager.fireDebugEvent(new JNDIDebugEvent(
								"BindException: Your server may have run out of available ports to ldap!"));
					}
					m_userStoreManager
							.fireLogEvent(new JNDILogEvent("BindException: Your server may have run out of available ports to ldap!",
									new Object[] { ce }, JNDILogEvent.LEVEL_DEBUG));

					throw new JNDIExceptionBind(ce, ce.getLocalizedMessage());
				} else if (tRoot instanceof SocketTimeoutException) {
					m_userStoreManager.fireLogEvent(new JNDILogEvent(
							"SocketTimeoutException: The LDAP replica may be down or unreachable!", new Object[] { ce },
							JNDILogEvent.LEVEL_DEBUG));
					throw new JNDIExceptionSocketTimeout(ce, ce.getLocalizedMessage());
				}
			}
			m_userStoreManager.fireLogEvent(new JNDILogEvent("CommunicationException: Connection: " + m_strId
					+ ", Attempting to create InitialDirContext for replica: " + m_userStoreReplica.getDisplayName(),
					new Object[] { ce }, JNDILogEvent.LEVEL_DEBUG));

			throw new JNDIExceptionCommunication(ce, ce.getLocalizedMessage());
		} catch (AuthenticationException ae) {
			if (isOperationDetailsEnabled()) {
				hmOutParameters.put("Exception", ae.toString());
				addOperationDetails("Create Connection", hmInParameters, hmOutParameters, lDuration, false);
			}

			m_userStoreManager.fireLogEvent(new JNDILogEvent("AuthenticationException: Connection: " + m_strId
					+ ", Attempting to create InitialDirContext for replica: " + m_userStoreReplica.getDisplayName(),
					new Object[] { ae }, JNDILogEvent.LEVEL_DEBUG));

			// This may throw an intruder detection exception.
			m_userStore.onCreateConnectionException(ae);

			throw new JNDIException(ae, ae.getLocalizedMessage());
		} catch (OperationNotSupportedException onse) {
			if (isOperationDetailsEnabled()) {
				hmOutParameters.put("Exception", onse.toString());
				addOperationDetails("Create Connection", hmInParameters, hmOutParameters, lDuration, false);
			}

			m_userStoreManager.fireLogEvent(new JNDILogEvent("OperationNotSupportedException: Connection: " + m_strId
					+ ", Attempting to create InitialDirContext for replica: " + m_userStoreReplica.getDisplayName(),
					new Object[] { onse }, JNDILogEvent.LEVEL_DEBUG));

			try {
				// This may throw an intruder detection exception.
				m_userStore.onCreateConnectionException(onse);
			} catch (JNDIExceptionIntruderDetection jeid) {
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("target", m_strUserName);
				hm.put("string1", m_userStoreReplica.getHost());
				m_userStoreManager.fireAuditEvent(new JNDIAuditEvent(JNDIAuditEvent.ID_AUDIT_INTRUDER_LOCKOUT, hm, JNDIAuditEvent.LEVEL_INFO));
				throw jeid;
			}

			throw new JNDIException(onse, onse.getLocalizedMessage());
		} catch (InterruptedNamingException ine) {
			if (isOperationDetailsEnabled()) {
				hmOutParameters.put("Exception", ine.toString());
				addOperationDetails("Create Connection", hmInParameters, hmOutParameters, lDuration, false);
			}

			m_userStoreManager.fireLogEvent(new JNDILogEvent("InterruptedNamingException: Connection: " + m_strId
					+ ", Attempting to create InitialDirContext for replica: " + m_userStoreReplica.getDisplayName(),
					new Object[] { ine }, JNDILogEvent.LEVEL_DEBUG));

			throw new JNDIException(ine, ine.getLocalizedMessage());
		} catch (NamingException e) {
			if (isOperationDetailsEnabled()) {
				hmOutParameters.put("Exception", e.toString());
				addOperationDetails("Create Connection", hmInParameters, hmOutParameters, lDuration, false);
			}

			m_userStoreManager.fireLogEvent(new JNDILogEvent("NamingException: Connection: " + m_strId
					+ ", Attempting to create InitialDirContext for replica: " + m_userStoreReplica.getDisplayName(),
					new Object[] { e }, JNDILogEvent.LEVEL_DEBUG));

			throw new JNDIException(e, e.getLocalizedMessage());
		}
	}

	/**
	 * Switches the open context to another identity instead of opening a new connection, and
	 * updates the connection type. Success and failure counters and durations go to the replica's
	 * rebind statistics.
	 */
	public void rebind(String strUserName, String strUserPassword, int iType) throws JNDIException {

		long lStartTime = System.currentTimeMillis();
		HashMap<String, String> hmInParameters = null;
		HashMap<String, String> hmOutParameters = null;
		if (isOperationDetailsEnabled()) {
			hmInParameters = new HashMap<String, String>();
			hmInParameters.put("Ip", m_userStoreReplica.getHost());
			hmInParameters.put("Type", "" + m_iType);
			hmInParameters.put("Rebind to User", strUserName);

			hmOutParameters = new HashMap<String, String>();
		}
		try {
			// With the JNDI LDAP provider, a security environment change takes effect on the next
			// operation. The read below therefore both triggers and proves the new bind.
			m_ldapContext.addToEnvironment(Context.SECURITY_PRINCIPAL, strUserName);
			m_ldapContext.addToEnvironment(Context.SECURITY_CREDENTIALS, strUserPassword);
			// The type is changed before the bind is verified, so it keeps the new value even when
			// the rebind then fails.
			this.m_iType = iType;

			// Reads only the cn of the user's own entry. getObject records its own get-object
			// duration and operation details as well, so a rebind appears under both operations.
			this.getObject(strUserName, new String[] { "cn" });
			long lDuration = (System.currentTimeMillis() - lStartTime);
			m_userStoreReplica.addLdapRebindOperationDuration(lDuration);

			if (isOperationDetailsEnabled()) {
				addOperationDetails("Rebind Connection", hmInParameters, hmOutParameters,
						((System.currentTimeMillis() - lStartTime)), true);
			}
			m_userStoreReplica.incSuccessfulRebind();
		} catch (JNDIException je) {
			long lDuration = (System.currentTimeMillis() - lStartTime);
			Throwable tRoot = je.getRoot();
			// For communication failures, the failed-rebind duration is only recorded when the
			// cause underneath is a BindException. The failed-rebind counter is incremented in
			// every case.
			if (tRoot instanceof CommunicationException) {
				CommunicationException ce = (CommunicationException) tRoot;
				m_userStoreReplica.incFailedRebindCommunicationException();

				if (isOperationDetailsEnabled()) {
					hmOutParameters.put("Exception", ce.toString());
					addOperationDetails("Rebind Connection", hmInParameters, hmOutParameters,
							((System.currentTimeMillis() - lStartTime)), false);
				}

				Throwable tRootRoot = ce.getRootCause();
				if ((null != tRootRoot) && (tRootRoot instanceof BindException)) {
					m_userStoreManager.fireLogEvent(
							new JNDILogEvent("Your server may have run out of available ports to ldap!", new Object[] { ce }, JNDILogEvent.LEVEL_DEBUG));
					m_userStoreReplica.addLdapFailedRebindOperationDuration(tRootRoot.getClass().getSimpleName(), lDuration);
				}

				m_userStoreManager.fireLogEvent(new JNDILogEvent("CommunicationException: Connection: " + m_strId
						+ ", Attempting to create InitialDirContext for replica: " + m_userStoreReplica.getDisplayName(),
						new Object[] { ce }, JNDILogEvent.LEVEL_DEBUG));

				throw new JNDIExceptionCommunication(ce, ce.getLocalizedMessage());
			} else if (tRoot instanceof AuthenticationException) {
				m_userStoreReplica.addLdapFailedRebindOperationDuration(tRoot.getClass().getSimpleName(), lDuration);
				AuthenticationException ae = (AuthenticationException) tRoot;
				m_userStoreReplica.incFailedRebindAuthenticationException();

				if (isOperationDetailsEnabled()) {
					hmOutParameters.put("Exception", ae.toString());
					addOperationDetails("Rebind Connection", hmInParameters, hmOutParameters,
							((System.currentTimeMillis() - lStartTime)), false);
				}

				m_userStoreManager.fireLogEvent(new JNDILogEvent("AuthenticationException: Connection: " + m_strId
						+ ", Attempting to create InitialDirContext for replica: " + m_userStoreReplica.getDisplayName(),
						new Object[] { ae }, JNDILogEvent.LEVEL_DEBUG));

				// This may throw an intruder detection exception.
				m_userStore.onCreateConnectionException(ae);

				throw new JNDIException(ae, ae.getLocalizedMessage());
			} else if (tRoot instanceof OperationNotSupportedException) {
				m_userStoreReplica.addLdapFailedRebindOperationDuration(tRoot.getClass().getSimpleName(), lDuration);
				OperationNotSupportedException onse = (OperationNotSupportedException) tRoot;
				if (isOperationDetailsEnabled()) {
					hmOutParameters.put("Exception", onse.toString());
					addOperationDetails("Rebind Connection", hmInParameters, hmOutParameters,
							((System.currentTimeMillis() - lStartTime)), false);
				}

				m_userStoreManager
						.fireLogEvent(new JNDILogEvent(
								"OperationNotSupportedException: Connection: " + m_strId
										+ ", Attempting to create InitialDirContext for replica: "
										+ m_userStoreReplica.getDisplayName(),
								new Object[] { onse }, JNDILogEvent.LEVEL_DEBUG));

				try {
					// This may throw an intruder detection exception.
					m_userStore.onCreateConnectionException(onse);
				} catch (JNDIExceptionIntruderDetection jeid) {
					HashMap<String, String> hm = new HashMap<String, String>();
					hm.put("target", strUserName);
					hm.put("string1", m_userStoreReplica.getHost());
					m_userStoreManager.fireAuditEvent(new JNDIAuditEvent(JNDIAuditEvent.ID_AUDIT_INTRUDER_LOCKOUT, hm, JNDIAuditEvent.LEVEL_INFO));
					throw jeid;
				}

				throw new JNDIException(onse, onse.getLocalizedMessage());
			} else if (tRoot instanceof InterruptedNamingException) {
				m_userStoreReplica.addLdapFailedRebindOperationDuration(tRoot.getClass().getSimpleName(), lDuration);
				InterruptedNamingException ine = (InterruptedNamingException) tRoot;
				if (isOperationDetailsEnabled()) {
					hmOutParameters.put("Exception", ine.toString());
					addOperationDetails("Rebind Connection", hmInParameters, hmOutParameters,
							((System.currentTimeMillis() - lStartTime)), false);
				}

				m_userStoreManager.fireLogEvent(new JNDILogEvent("InterruptedNamingException: Connection: " + m_strId
						+ ", Attempting to create InitialDirContext for replica: " + m_userStoreReplica.getDisplayName(),
						new Object[] { ine }, JNDILogEvent.LEVEL_DEBUG));

				throw new JNDIException(ine, ine.getLocalizedMessage());
			} else if (tRoot instanceof NamingException) {
				m_userStoreReplica.addLdapFailedRebindOperationDuration(tRoot.getClass().getSimpleName(), lDuration);
				NamingException e = (NamingException) tRoot;
				if (isOperationDetailsEnabled()) {
					hmOutParameters.put("Exception", e.toString());
					addOperationDetails("Rebind Connection", hmInParameters, hmOutParameters,
							((System.currentTimeMillis() - lStartTime)), false);
				}

				m_userStoreManager.fireLogEvent(new JNDILogEvent("NamingException: Connection: " + m_strId
						+ ", Attempting to create InitialDirContext for replica: " + m_userStoreReplica.getDisplayName(),
						new Object[] { e }, JNDILogEvent.LEVEL_DEBUG));

				throw new JNDIException(e, e.getLocalizedMessage());
			}
		} catch (NamingException ne) {
			long lDuration = (System.currentTimeMillis() - lStartTime);
			m_userStoreReplica.addLdapFailedRebindOperationDuration(ne.getClass().getSimpleName(), lDuration);

			if (isOperationDetailsEnabled()) {
				hmOutParameters.put("Exception", ne.toString());
				addOperationDetails("Rebind Connection", hmInParameters, hmOutParameters,
						((System.currentTimeMillis() - lStartTime)), false);
			}

			m_userStoreManager.fireLogEvent(new JNDILogEvent("NamingException: Connection: " + m_strId
					+ ", Attempting to create InitialDirContext for replica: " + m_userStoreReplica.getDisplayName(),
					new Object[] { ne }, JNDILogEvent.LEVEL_DEBUG));

			throw new JNDIException(ne, ne.getLocalizedMessage());
		} finally {
			long lDelta = System.currentTimeMillis() - lStartTime;
			if (lDelta > 3000) {
				m_userStoreManager.fireLogEvent(new JNDILogEvent(
						"Really long rebind(): " + lDelta + ", Thread: " + Thread.currentThread().getName(),
						JNDILogEvent.LEVEL_DEBUG));
			}
		}
	}

	/**
	 * Emits a debug event when the garbage collector finalizes the instance; it releases nothing.
	 */
	@Override
	protected void finalize() throws Throwable {
		if ((null != m_userStoreManager) && m_userStoreManager.isDebugEnabled()) {
			this.m_userStoreManager.fireDebugEvent(new JNDIDebugEvent("Garbage Collected: " + getId()));
		}
	}

	public JNDIUserStore getUserStore() {
		return m_userStore;
	}

	public JNDIUserStoreManager getUserStoreManager() {
		return m_userStoreManager;
	}

	public JNDIUserStoreReplica getUserStoreReplica() {
		return m_userStoreReplica;
	}

	public String getId() {
		return m_strId;
	}

	public int getType() {
		return m_iType;
	}

	public void setCheckedOut(boolean b) {
		m_bCheckedOut = b;
	}

	public boolean isCheckedOut() {
		return m_bCheckedOut;
	}

	public void setCheckedOutTime(long lCheckedOutTime) {
		m_lCheckedOutTime = lCheckedOutTime;
	}

	public long getCheckedOutTime() {
		return m_lCheckedOutTime;
	}

	/**
	 * Milliseconds since checkout. For example, a checkout time 1500 ms ago gives 1500, and with
	 * INVALID_CHECKED_OUT_TIME the result is 0.
	 */
	public long getCheckedOutAge() {
		if (INVALID_CHECKED_OUT_TIME == m_lCheckedOutTime) {
			return 0;
		}
		return (System.currentTimeMillis() - m_lCheckedOutTime);
	}

	private void setLastTimeUsed() {
		m_lLastUsedTime = System.currentTimeMillis();
	}

	/**
	 * Milliseconds since the last successful operation. If no operation ever succeeded,
	 * m_lLastUsedTime is 0 and the result is the current epoch time.
	 */
	public long getLastTimeUsedInterval() {
		long lCurrentTime = System.currentTimeMillis();
		return lCurrentTime - m_lLastUsedTime;
	}

	/**
	 * Returns 0 for a valid connection, otherwise the milliseconds since invalidation. An
	 * invalidation 2000 ms ago gives 2000.
	 */
	public long getInvalidatedInterval() {
		if (m_lInvalidatedTime == CONNECTION_STILL_VALID) {
			return CONNECTION_STILL_VALID;
		} else {
			long lCurrentTime = System.currentTimeMillis();
			return lCurrentTime - m_lInvalidatedTime;
		}
	}

	// Once set invalidated, always invalidated.
	public void setInvalidated() {
		if (m_lInvalidatedTime == CONNECTION_STILL_VALID) {
			m_lInvalidatedTime = System.currentTimeMillis();
		}
	}

	// Once set invalidated, always invalidated.
	public void setInvalidated(long lTimeInvalidated) {
		if (m_lInvalidatedTime == CONNECTION_STILL_VALID) {
			m_lInvalidatedTime = lTimeInvalidated;
		}
	}

	/**
	 * True only between a successful constructor connect and a successful close.
	 */
	public boolean isConnectionEstablished() {
		return (null != m_ldapContext);
	}

	public DirContext getDirContext() {
		return this.m_ldapContext;
	}

	/**
	 * Deletes the entry at strDN. Any Throwable, including a null context after close, is recorded
	 * as a failed delete and rethrown as a JNDIException.
	 */
	public void deleteObject(String strDN) throws JNDIException {
		long lStartTime = System.currentTimeMillis();
		HashMap<String, String> hmInParameters = null;
		HashMap<String, String> hmOutParameters = null;
		try {
			if (isOperationDetailsEnabled()) {
				hmInParameters = new HashMap<String, String>();
				hmInParameters.put("Ip", m_userStoreReplica.getHost());
				hmInParameters.put("Type", "" + m_iType);
				hmInParameters.put("Object", strDN);

				hmOutParameters = new HashMap<String, String>();
			}

			// destroySubcontext removes the single entry named by the DN.
			m_ldapContext.destroySubcontext(strDN);
			long lDuration = (System.currentTimeMillis() - lStartTime);
			m_userStoreReplica.addLdapDeleteObjectDuration(lDuration);

			if (isOperationDetailsEnabled()) {
				addOperationDetails("Delete Object", hmInParameters, hmOutParameters, lDuration, true);
			}
		} catch (Throwable t) {
			long lDuration = (System.currentTimeMillis() - lStartTime);
			m_userStoreReplica.addLdapFailedDeleteObjectDuration(t.getClass().getSimpleName(), lDuration);

			if (isOperationDetailsEnabled()) {
				hmOutParameters.put("Exception", t.toString());
				addOperationDetails("Delete Object", hmInParameters, hmOutParameters, lDuration, false);
			}

			m_userStoreManager.fireLogEvent(
					new JNDILogEvent("Exception while attempting to delete user store object!", new Object[] { t }, JNDILogEvent.LEVEL_DEBUG));
			if (t instanceof SocketTimeoutException) {
				throw new JNDIExceptionSocketTimeout(t, "Exception while attempting to delete user store object!");
			} else {
				throw new JNDIException(t, "Attempting to delete a user store object!");
			}
		}
		setLastTimeUsed();
	}

	/**
	 * Creates an entry whose RDN is built from the naming attribute and its first value. For
	 * example, naming attribute "cn" with cn=bob under "ou=users" creates "cn=bob,ou=users".
	 */
	public void createObject(String strDN, String strNamingAttr, Attributes attributes) throws JNDIException {
		long lStartTime = System.currentTimeMillis();
		HashMap<String, String> hmInParameters = null;
		HashMap<String, String> hmOutParameters = null;
		try {
			// If the attributes lack the naming attribute, get returns null and the dereference
			// fails. The catch block below turns that into a JNDIException.
			String subPartDN = strNamingAttr + "=" + (String) attributes.get(strNamingAttr).get();

			if (m_userStoreManager.isDebugEnabled()) {
				m_userStoreManager.fireDebugEvent(new JNDIDebugEvent("Will create directory object: " + subPartDN + ","
						+ strDN + " on host " + getUserStoreReplica().getHost()));
			}

			if (isOperationDetailsEnabled()) {
				hmInParameters = new HashMap<String, String>();
				hmInParameters.put("Ip", m_userStoreReplica.getHost());
				hmInParameters.put("Type", "" + m_iType);
				hmInParameters.put("Object", subPartDN + "," + strDN);
				hmInParameters.put("Naming Attribute", strNamingAttr);

				hmOutParameters = new HashMap<String, String>();
			}
			// The duration is taken and recorded here, before createSubcontext runs, so the
			// success duration excludes the create itself.
			long lDuration = System.currentTimeMillis() - lStartTime;
			m_userStoreReplica.addLdapCreateObjectDuration(lDuration);
			m_ldapContext.createSubcontext(subPartDN + "," + strDN, attributes);

			if (isOperationDetailsEnabled()) {
				addOperationDetails("Create Object", hmInParameters, hmOutParameters, lDuration, true);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			long lDuration = (System.currentTimeMillis() - lStartTime);
			m_userStoreReplica.addLdapFailedCreateObjectDuration(t.getClass().getSimpleName(), lDuration);

			if (isOperationDetailsEnabled()) {
				hmOutParameters.put("Exception", t.toString());
				addOperationDetails("Create Object", hmInParameters, hmOutParameters, lDuration, false);
			}

			m_userStoreManager.fireLogEvent(
					new JNDILogEvent("Exception while attempting to create user store object!", new Object[] { t }, JNDILogEvent.LEVEL_DEBUG));
			if (t instanceof SocketTimeoutException) {
				throw new JNDIExceptionSocketTimeout(t, "Exception while attempting to create user store object!");
			} else {
				throw new JNDIException(t, "Attempting to create a user store object!");
			}
		}
		setLastTimeUsed();
	}

	/**
	 * Reads exactly one entry with a base-object search and an any-objectClass filter. A null
	 * attribute list asks for all attributes. Returns the first result.
	 */
	public SearchResult getObject(String strDN, String[] attributes) throws JNDIException {
		SearchResult searchResult = null;
		long lStartTime = System.currentTimeMillis();
		HashMap<String, String> hmInParameters = null;
		HashMap<String, String> hmOutParameters = null;
		try {
			if (isOperationDetailsEnabled()) {
				hmInParameters = new HashMap<String, String>();
				hmInParameters.put("Ip", m_userStoreReplica.getHost());
				hmInParameters.put("Type", "" + m_iType);
				hmInParameters.put("Object", strDN);
				hmInParameters.put("Filter", "(objectClass=*)");
				hmInParameters.put("Scope", "Object");

				if (null != attributes) {
					hmInParameters.put("Attributes", toSingleString(attributes, ", "));
				}

				hmOutParameters = new HashMap<String, String>();
			}

			SearchControls constraints = new SearchControls();
			constraints.setSearchScope(SearchControls.OBJECT_SCOPE);

			if (attributes != null) {
				constraints.setReturningAttributes(attributes);
			}

			// Properly escape all front slashes so that they're not interpreted
			// as DN part separators
			NamingEnumeration<SearchResult> results = m_ldapContext.search(LDAPUtil.escapeForwardSlash(strDN),
					"(objectClass=*)", constraints);
			// If the search yields nothing, next throws NoSuchElementException, which the
			// Throwable catch rethrows as a JNDIException.
			searchResult = results.next();

			long lDuration = System.currentTimeMillis() - lStartTime;
			m_userStoreReplica.addLdapGetObjectDuration(lDuration);

			if (isOperationDetailsEnabled()) {
				if (null != searchResult.getAttributes()) {
					// The value logged as "Hit Count" is the number of attributes on the entry,
					// not a count of entries.
					hmOutParameters.put("Hit Count", "" + searchResult.getAttributes().size());
				}
				addOperationDetails("Get Object", hmInParameters, hmOutParameters, lDuration, true);
			}
		} catch (Throwable t) {
			long lDuration = (System.currentTimeMillis() - lStartTime);
			m_userStoreReplica.addLdapFailedGetObjectDuration(t.getClass().getSimpleName(), lDuration);

			if (isOperationDetailsEnabled()) {
				hmOutParameters.put("Exception", t.toString());
				addOperationDetails("Get Object", hmInParameters, hmOutParameters, lDuration, false);
			}

			m_userStoreManager.fireLogEvent(
					new JNDILogEvent("Exception while attempting to get a user store object!", new Object[] { t }, JNDILogEvent.LEVEL_DEBUG));
			// The failed duration is keyed by the exception's simple class name, and only a direct
			// SocketTimeoutException becomes the timeout subtype.
			if (t instanceof SocketTimeoutException) {
				t.printStackTrace();
				throw new JNDIExceptionSocketTimeout(t, "Exception while attempting to get a user store object!");
			} else {
				throw new JNDIException(t, "Attempting to get a user store object!");
			}
		}
		setLastTimeUsed();
		return searchResult;
	}

	/**
	 * Copies the entry's attributes into the data source through convertResult. Any exception,
	 * including a JNDIException from the read, is wrapped again in a new JNDIException.
	 */
	public void getObject(String dn, String[] attrs, WritableDataSource ds) throws JNDIException {
		try {
			SearchResult result = getObject(dn, attrs);
			convertResult(result, ds);
			setLastTimeUsed();
		} catch (Exception e) {
			throw new JNDIException(e);
		}
	}

	/**
	 * A null value becomes a null values array, which modifyAttributes turns into a removal of the
	 * attribute.
	 */
	public void modifyAttribute(String dn, String attrName, Object attrValue) throws JNDIException {
		Object[] arAttrValues = null;
		if (null != attrValue) {
			arAttrValues = new Object[] { attrValue };
		}
		modifyAttributes(dn, new String[] { attrName }, arAttrValues);
	}

	/**
	 * Chooses the modification from the array shapes. For example, names {a,b} with values {x,""}
	 * replace a with x and remove b. Names {mail} with values {p,q} replace mail with both values.
	 * Names {mail} with {x} replace mail. Names {mail} with null or an empty array remove mail.
	 */
	public void modifyAttributes(String strDN, String arAttrNames[], Object arAttrValues[]) throws JNDIException {
		long lStartTime = System.currentTimeMillis();
		HashMap<String, String> hmInParameters = null;
		HashMap<String, String> hmOutParameters = null;

		try {
			// Measured before any LDAP call, so the duration recorded here and reported on success
			// is near zero.
			long lDuration = System.currentTimeMillis() - lStartTime;
			m_userStoreReplica.addLdapModifyObjectDuration(lDuration);

			if (isOperationDetailsEnabled()) {
				hmInParameters = new HashMap<String, String>();
				hmInParameters.put("Ip", m_userStoreReplica.getHost());
				hmInParameters.put("Type", "" + m_iType);
				hmInParameters.put("Object", strDN);

				if (null != arAttrNames) {
					hmInParameters.put("Attributes", toSingleString(arAttrNames, ", "));
				}

				hmOutParameters = new HashMap<String, String>();
			}

			if (null != arAttrNames) {
				// Parallel arrays: names and values are paired by index, and the loop walks the
				// names array.
				if ((null != arAttrValues) && (1 < arAttrNames.length) && (1 < arAttrValues.length)) {
					ModificationItem[] items = new ModificationItem[arAttrNames.length];
					for (int i = 0; i < arAttrNames.length; i++) {
						// Derive modification operation: add/replace,
						// delete....
						int iReplaceOrRemove = (arAttrValues[i] != null) ? DirContext.REPLACE_ATTRIBUTE
								: DirContext.REMOVE_ATTRIBUTE;
						if ((null != arAttrValues[i]) && (arAttrValues[i] instanceof String)
								&& (0 == ((String) arAttrValues[i]).length())) {
							iReplaceOrRemove = DirContext.REMOVE_ATTRIBUTE;
							// An empty string is treated like null and its slot is cleared in the
							// caller's array, which this method therefore modifies.
							arAttrValues[i] = null;
						}
						items[i] = new ModificationItem(iReplaceOrRemove,
								new BasicAttribute(arAttrNames[i], arAttrValues[i]));
					}
					m_ldapContext.modifyAttributes(strDN, items);
				} else if ((null != arAttrValues) && (1 == arAttrNames.length) && (1 < arAttrValues.length)) {
					// Multi-valued attribute...
					BasicAttributes bas = new BasicAttributes();
					BasicAttribute ba = new BasicAttribute(arAttrNames[0]);
					for (int i = 0; i < arAttrValues.length; i++) {
						ba.add(arAttrValues[i]);
					}
					bas.put(ba);

					m_ldapContext.modifyAttributes(strDN, DirContext.REPLACE_ATTRIBUTE, bas);
				} else if (1 == arAttrNames.length) {
					Object oAttrValue = null;
					if ((null != arAttrValues) && (1 == arAttrValues.length)) {
						oAttrValue = arAttrValues[0];
					}

					// Derive modification operation: add/replace, delete....
					int iReplaceOrRemove = (oAttrValue != null) ? DirContext.REPLACE_ATTRIBUTE
							: DirContext.REMOVE_ATTRIBUTE;
					if ((null != oAttrValue) && (oAttrValue instanceof String)
							&& (0 == ((String) oAttrValue).length())) {
						iReplaceOrRemove = DirContext.REMOVE_ATTRIBUTE;
						oAttrValue = null;
					}
					m_ldapContext.modifyAttributes(strDN, iReplaceOrRemove,
							new BasicAttributes(arAttrNames[0], oAttrValue));
				} else {
					// More than one name combined with a null or single-element values array lands
					// here. The Throwable catch below rewraps this exception, so the caller gets a
					// JNDIException whose cause is this one.
					throw new JNDIException("Unknown user store object modify request!");
				}
			}

			if (isOperationDetailsEnabled()) {
				addOperationDetails("Modify Object", hmInParameters, hmOutParameters, lDuration, true);
			}
		} catch (Throwable t) {
			long lDuration = (System.currentTimeMillis() - lStartTime);
			m_userStoreReplica.addLdapFailedModifyObjectDuration(t.getClass().getSimpleName(), lDuration);

			if (isOperationDetailsEnabled()) {
				hmOutParameters.put("Exception", t.toString());
				addOperationDetails("Modify Object", hmInParameters, hmOutParameters, lDuration, false);
			}

			m_userStoreManager.fireLogEvent(
					new JNDILogEvent("Exception while attempting to modify a user store object!", new Object[] { t }, JNDILogEvent.LEVEL_DEBUG));
			if (t instanceof SocketTimeoutException) {
				throw new JNDIExceptionSocketTimeout(t, "Exception while attempting to modify a user store object!");
			} else {
				throw new JNDIException(t, "Attempting to modify a user store object!");
			}
		}
		setLastTimeUsed();
	}

	/**
	 * A String array passes straight through: several values become a multi-valued replace, one
	 * value a single replace, and null or empty a removal.
	 */
	public void modifyAttribute(String dn, String attrName, String[] attrValues) throws JNDIException {
		modifyAttributes(dn, new String[] { attrName }, attrValues);
	}

	/**
	 * Sends an LDAP extended request and returns the response. The result is null when the context
	 * is not an InitialLdapContext, for example after close set it to null.
	 */
	public ExtendedResponse extendedOperation(ExtendedRequest request) throws JNDIException {
		ExtendedResponse response = null;
		long lStartTime = System.currentTimeMillis();
		HashMap<String, String> hmInParameters = null;
		HashMap<String, String> hmOutParameters = null;

		try {
			if (isOperationDetailsEnabled()) {
				hmInParameters = new HashMap<String, String>();
				hmInParameters.put("Ip", m_userStoreReplica.getHost());
				hmInParameters.put("Type", "" + m_iType);

				hmOutParameters = new HashMap<String, String>();
			}

			if (m_ldapContext instanceof InitialLdapContext) {
				response = ((InitialLdapContext) m_ldapContext).extendedOperation(request);
				long lDuration = System.currentTimeMillis() - lStartTime;
				m_userStoreReplica.addLdapExtOperationDuration(lDuration);

				if (isOperationDetailsEnabled()) {
					addOperationDetails("Extended Operation", hmInParameters, hmOutParameters, lDuration, true);
				}
				setLastTimeUsed();
			}
		} catch (Throwable t) {
			long lDuration = (System.currentTimeMillis() - lStartTime);
			m_userStoreReplica.addLdapFailedExtOperationDuration(t.getClass().getSimpleName(), lDuration);

			if (isOperationDetailsEnabled()) {
				hmOutParameters.put("Exception", t.toString());
				addOperationDetails("Extended Operation", hmInParameters, hmOutParameters, lDuration, false);
			}

			m_userStoreManager.fireLogEvent(new JNDILogEvent("Exception while attempting extended ldap operation!",
					new Object[] { t }, JNDILogEvent.LEVEL_DEBUG));

			// Only communication failures other than the protocol-error message, and direct socket
			// timeouts, are rethrown. For any other failure the method logs and returns null.
			if (t instanceof CommunicationException) {
				if (!t.getMessage().startsWith("[LDAP: error code 2")) {
					throw new JNDIExceptionCommunication(t, t.getLocalizedMessage());
				} // "error code 2" = LDAP_PROTOCOL_ERROR
			} else if (t instanceof SocketTimeoutException) {
				throw new JNDIExceptionSocketTimeout(t, "Exception while attempting extended ldap operation!");
			}
		}
		return response;
	}

	/**
	 * Lists the direct children of strDN, optionally restricted to one objectClass, as data
	 * sources keyed by their full DN.
	 */
	public List<SimpleWritableDataSource> getChildren(String strDN, String[] attributes, String objectClass)
			throws JNDIException {
		long lStartTime = System.currentTimeMillis();
		HashMap<String, String> hmInParameters = null;
		HashMap<String, String> hmOutParameters = null;

		try {
			List<SimpleWritableDataSource> list = new LinkedList<SimpleWritableDataSource>();
			// Without an objectClass the filter matches every child. For example, "person" gives
			// "(objectClass=person)".
			String strFilter = "(objectClass=*)";
			if (objectClass != null) {
				strFilter = "(objectClass=" + objectClass + ")";
			}

			SearchControls constraints = new SearchControls();
			constraints.setSearchScope(SearchControls.ONELEVEL_SCOPE);
			if (attributes != null) {
				constraints.setReturningAttributes(attributes);
			}

			if (isOperationDetailsEnabled()) {
				hmInParameters = new HashMap<String, String>();
				hmInParameters.put("Ip", m_userStoreReplica.getHost());
				hmInParameters.put("Type", "" + m_iType);
				hmInParameters.put("Parent", "" + strDN);
				hmInParameters.put("Filter", "" + strFilter);

				if (null != attributes) {
					hmInParameters.put("Attributes", toSingleString(attributes, ", "));
				}

				hmInParameters.put("Scope", "One Level");

				hmOutParameters = new HashMap<String, String>();
			}

			NamingEnumeration<SearchResult> results = m_ldapContext.search(strDN, strFilter, constraints);
			// The idle clock is stamped once the search returns, before the results are read.
			setLastTimeUsed();
			while (results.hasMore()) {
				SearchResult result = results.next();
				String strNewDN = result.getName();
				// Relative names are joined with the base. For example, "cn=bob" under
				// "ou=users,o=org" gives "cn=bob,ou=users,o=org". An empty base keeps the name as
				// it is.
				if (result.isRelative() && (0 < strDN.length())) {
					strNewDN = (strNewDN + "," + strDN);
				}
				SimpleWritableDataSource sds = new SimpleWritableDataSource(strNewDN);
				list.add(sds);
				convertResult(result, sds);
			}

			long lDuration = System.currentTimeMillis() - lStartTime;
			m_userStoreReplica.addLdapSearchDuration(lDuration);

			if (isOperationDetailsEnabled()) {
				addOperationDetails("Get Children", hmInParameters, hmOutParameters, lDuration, true);
			}
			return list;
		} catch (Throwable t) {
			long lDuration = (System.currentTimeMillis() - lStartTime);
			m_userStoreReplica.addLdapFailedSearchDuration(t.getClass().getSimpleName(), lDuration);

			if (isOperationDetailsEnabled()) {
				hmOutParameters.put("Exception", t.toString());
				addOperationDetails("Get Children", hmInParameters, hmOutParameters, lDuration, false);
			}

			m_userStoreManager.fireLogEvent(new JNDILogEvent(
					"Exception while attempting to search for user store objects in getChildren()!", new Object[] { t }, JNDILogEvent.LEVEL_DEBUG));
			if (t instanceof SocketTimeoutException) {
				throw new JNDIExceptionSocketTimeout(t,
						"Exception while attempting to search for user store objects in getChildren()!");
			} else {
				throw new JNDIException(t, "Attempting to search for user store objects in getChildren()!");
			}
		}
	}

	/**
	 * Copies each attribute into the data source by id. No values become an empty string, one
	 * value a single value, and several values a String array in server order.
	 */
	private void convertResult(SearchResult result, WritableDataSource ds) throws NamingException, Exception {
		Attributes attributes = result.getAttributes();
		NamingEnumeration<? extends Attribute> attrEnum = attributes.getAll();
		while (attrEnum.hasMore()) {
			Attribute attr = (Attribute) attrEnum.next();
			int valueCount = attr.size();
			if (valueCount == 0) {
				ds.setValue(attr.getID(), "");
			} else if (valueCount == 1) {
				ds.setValue(attr.getID(), toStringValue(attr.get()));
			} else {
				String[] values = new String[valueCount];
				for (int i = 0; i < valueCount; i++) {
					values[i] = toStringValue(attr.get(i));
				}
				ds.setValues(attr.getID(), values);
			}
		}
	}

	/** A value as text; the value of a binary attribute, a byte array, in Base64. */
	private static String toStringValue(Object value) {
		// A null value passes through the cast as null. Byte arrays from binary attributes become
		// Base64 text, and every other value is cast to String.
		return (value instanceof byte[]) ? Base64.getEncoder().encodeToString((byte[]) value) : (String) value;
	}

	/**
	 * Runs a search with the caller's base, filter and controls. Request controls apply only when
	 * both control arrays are given and the response holder has exactly one slot, which then
	 * receives the response controls.
	 */
	public NamingEnumeration<SearchResult> doSearch(String strSearchBase, SearchControls constraints, String strFilter,
			Control[] arRequestControls, Control[][] arResponseControls) throws JNDIException {
		NamingEnumeration<SearchResult> result = null;
		long lStartTime = System.currentTimeMillis();
		HashMap<String, String> hmInParameters = null;
		HashMap<String, String> hmOutParameters = null;
		boolean bDoControls = false;

		try {
			if (isOperationDetailsEnabled()) {
				hmInParameters = new HashMap<String, String>();
				hmInParameters.put("Ip", m_userStoreReplica.getHost());
				hmInParameters.put("Type", "" + m_iType);
				hmInParameters.put("Base", "" + strSearchBase);
				hmInParameters.put("Filter", "" + strFilter);
				hmInParameters.put("Scope", "" + constraints.getSearchScope());

				hmOutParameters = new HashMap<String, String>();
			}

			bDoControls = ((null != arRequestControls) && (null != arResponseControls)
					&& (1 == arResponseControls.length));
			if (bDoControls) {
				((LdapContext) m_ldapContext).setRequestControls(arRequestControls);
			}

			// Properly escape all front slashes so that they're not interpreted
			// as DN part separators
			result = m_ldapContext.search(LDAPUtil.escapeForwardSlash(strSearchBase), strFilter, constraints);

			if (bDoControls) {
				// Response controls are read right after the search, and the request controls are
				// then cleared so they do not carry over to later operations on this shared
				// context.
				arResponseControls[0] = ((LdapContext) m_ldapContext).getResponseControls();
				((LdapContext) m_ldapContext).setRequestControls(null);
			}

			long lDuration = System.currentTimeMillis() - lStartTime;
			m_userStoreReplica.addLdapSearchDuration(lDuration);

			if (isOperationDetailsEnabled()) {
				addOperationDetails("Search", hmInParameters, hmOutParameters, lDuration, true);
			}
		} catch (Throwable t) {
			long lDuration = (System.currentTimeMillis() - lStartTime);
			m_userStoreReplica.addLdapFailedSearchDuration(t.getClass().getSimpleName(), lDuration);

			if (isOperationDetailsEnabled()) {
				hmOutParameters.put("Exception", t.toString());
				addOperationDetails("Search", hmInParameters, hmOutParameters, lDuration, false);
			}

			m_userStoreManager.fireLogEvent(
					new JNDILogEvent("Exception while attempting to search for a user store object!", new Object[] { t }, JNDILogEvent.LEVEL_DEBUG));
			// On failure the request controls are still cleared, and any error from clearing them
			// is ignored so the original failure is the one thrown.
			if (bDoControls) {
				try {
					((LdapContext) m_ldapContext).setRequestControls(null);
				} catch (NamingException e) {
				}
			}
			if (t instanceof SocketTimeoutException) {
				throw new JNDIExceptionSocketTimeout(t, "Exception while attempting to search for a user store object!");
			} else {
				throw new JNDIException(t, "Attempting to search for a user store object!");
			}
		}
		setLastTimeUsed();
		return result;
	}

	/**
	 * Closing twice is harmless because the context is set to null after a successful close. If
	 * close throws, the context stays non-null and the failure is only logged.
	 */
	public void close() {
		if (m_ldapContext == null) {
			return;
		}
		long lStartTime = System.currentTimeMillis();
		HashMap<String, String> hmInParameters = null;
		HashMap<String, String> hmOutParameters = null;

		try {
			if (isOperationDetailsEnabled()) {
				hmInParameters = new HashMap<String, String>();
				hmInParameters.put("Ip", m_userStoreReplica.getHost());
				hmInParameters.put("Type", "" + m_iType);

				hmOutParameters = new HashMap<String, String>();
			}

			m_ldapContext.close();
			m_ldapContext = null;

			long lDuration = System.currentTimeMillis() - lStartTime;
			m_userStoreReplica.addLdapCloseConnDuration(lDuration);

			if (isOperationDetailsEnabled()) {
				addOperationDetails("Close", hmInParameters, hmOutParameters, lDuration, true);
			}

			if (m_userStoreManager.isDebugEnabled()) {
				m_userStoreManager.fireDebugEvent(new JNDIDebugEvent("Hard Close Conn:" + getId()));
			}
		} catch (Throwable t) {
			long lDuration = (System.currentTimeMillis() - lStartTime);
			m_userStoreReplica.addLdapFailedCloseConnDuration(t.getClass().getSimpleName(), lDuration);

			if (isOperationDetailsEnabled()) {
				hmOutParameters.put("Exception", t.toString());
				addOperationDetails("Close", hmInParameters, hmOutParameters, lDuration, false);
			}

			m_userStoreManager.fireLogEvent(
					new JNDILogEvent("Exception while attempting to close a user store connection!", new Object[] { t }, JNDILogEvent.LEVEL_DEBUG));
		}
	}

	/**
	 * JNDI LDAP environment key that lists, space separated, the attributes the provider returns
	 * as byte arrays.
	 */
	private static java.lang.String BINARY_ATTR = "java.naming.ldap.attributes.binary";
	private static java.lang.String BINARY_ATTR_ROOT_CERT_VALUE = "nDSPKITrustedRootCertificate";

	/**
	 * Builds the binary attribute list from the configured names followed by the GUID attribute
	 * and BINARY_ATTR_ROOT_CERT_VALUE. For example, configured "photo" gives "photo <guid> <root
	 * cert>". The list is appended to an existing BINARY_ATTR value or added as a new one.
	 * Failures are only logged.
	 */
	private void setContextEnvironmentProperties(DirContext context) {
		try {
			// Support GUID and trusted cert attributes by default.
			String strStaticBinaryAttrs = m_userStore.getGUIDAttributeName() + " " + BINARY_ATTR_ROOT_CERT_VALUE;

			String strDynamicBinaryAttrs = m_userStoreManager.getSpaceSeperatedBinaryLdapAttributeNames();
			String strBinaryAttrs = "";
			// With no configured names, the list holds just the GUID attribute name and the root
			// certificate attribute, without a leading space.
			if (0 == strDynamicBinaryAttrs.length()) {
				strBinaryAttrs = strStaticBinaryAttrs;
			} else {
				strBinaryAttrs = (strDynamicBinaryAttrs + " " + strStaticBinaryAttrs);
			}

			boolean bFound = false;
			Hashtable<?, ?> ht = context.getEnvironment();
			Enumeration<?> eKeys = ht.keys();
			while (eKeys.hasMoreElements()) {
				String strKey = (String) eKeys.nextElement();
				String strValue = (String) ht.get(strKey);
				if (strKey.equals(BINARY_ATTR)) {
					strValue = strValue + " " + strBinaryAttrs;
					context.addToEnvironment(BINARY_ATTR, strValue);
					bFound = true;
					m_userStoreManager.fireLogEvent(new JNDILogEvent(
							"Augmented property of DirContext Environment: Property Name: " + strKey + ", Value: " + strValue,
							JNDILogEvent.LEVEL_DEBUG));
				}
			}

			// Adds the key only when the environment had no existing binary list to augment.
			if (false == bFound) {
				context.addToEnvironment(BINARY_ATTR, strBinaryAttrs);
				m_userStoreManager.fireLogEvent(new JNDILogEvent(
						"Added property to DirContext Environment: Property Name: " + BINARY_ATTR + ", Value: " + strBinaryAttrs,
						JNDILogEvent.LEVEL_DEBUG));
			}
		} catch (NamingException ne) {
			m_userStoreManager.fireLogEvent(
					new JNDILogEvent("Error setting JNDi Context envirnment variables!", new Object[] { ne }, JNDILogEvent.LEVEL_DEBUG));
		}
	}

	/**
	 * False when no monitoring listener is registered; otherwise the listener decides.
	 */
	public boolean isOperationDetailsEnabled() {
		IJNDIMonitoringListener listener = m_userStoreManager.getMonitoringListener();
		if (null != listener) {
			return listener.isOperationDetailsEnabled();
		}
		return false;
	}

	/**
	 * Checks the listener again before forwarding, so calls made while details are disabled are
	 * dropped.
	 */
	public void addOperationDetails(String strOperationName, HashMap<String, String> hmInParameters,
			HashMap<String, String> hmOutParameters, long lDuration, boolean bSuccess) {
		IJNDIMonitoringListener listener = m_userStoreManager.getMonitoringListener();
		if ((null != listener) && listener.isOperationDetailsEnabled()) {
			listener.addOperationDetails(strOperationName, hmInParameters, hmOutParameters, lDuration, bSuccess);
		}
	}

	/**
	 * Joins with the separator between items only. For example, {"cn","mail"} with ", " gives "cn,
	 * mail". Null or an empty array gives "".
	 */
	public static String toSingleString(String arStrings[], String strSeperator) {
		StringBuffer sb = new StringBuffer(1024);
		if (null != arStrings) {
			for (int i = 0; i < arStrings.length; i++) {
				if (0 != i) {
					sb.append(strSeperator);
				}
				sb.append(arStrings[i]);
			}
		}
		return sb.toString();
	}

	/**
	 * Produces one self-closing Connection element. For example: id, type "user", checkedOut
	 * "false" and IdleAge "1200".
	 */
	@Override
	public synchronized String toXML() {
		StringBuffer sb = new StringBuffer(125);

		sb.append("<").append("Connection").append(" ");
		sb.append("id").append("=" + '"' + getId() + '"').append(" ");

		String strType = "admin";
		if (USER_CONNECTION == getType()) {
			strType = "user";
		}
		sb.append("type").append("=" + '"' + strType + '"').append(" ");

		sb.append("checkedOut").append("=" + '"' + isCheckedOut() + '"').append(" ");
		// The checkout age is written only while the connection is checked out.
		if (isCheckedOut()) {
			sb.append("checkedOutAge").append("=" + '"' + getCheckedOutAge() + '"').append(" ");
		}

		sb.append("IdleAge").append("=" + '"' + getLastTimeUsedInterval() + '"').append(" ");

		// The invalidated age is only written for invalidated connections.
		long lInvalidatedAge = getInvalidatedInterval();
		if (CONNECTION_STILL_VALID != lInvalidatedAge) {
			sb.append("InvalidatedAge").append("=" + '"' + lInvalidatedAge + '"').append(" ");
		}
		sb.append(" />\n");

		return sb.toString();
	}

	@Override
	public String toHTML() {
		String[][] arHeaders = new String[1][];
		String[][] arRows = new String[3][];

		arHeaders[0] = new String[] { getClass().getSimpleName() + " Id: " + m_strId };

		String strUserStore = ("<b>User Store: </b>" + m_userStore.getDisplayName());
		String strDirContext = ("<b>DirContext: </b>" + ((m_ldapContext == null) ? "null" : "non-null"));
		String strType = ("<b>Type (0=User,1=Admin): </b>" + getType());
		arRows[0] = new String[] { strUserStore, strDirContext, strType };

		String strReplica = ("<b>Replica: </b>" + m_userStoreReplica.getDisplayName());
		String strIdleFor = ("<b>Idle For: </b>" + getLastTimeUsedInterval() + " millis");
		String strInvalidFor = ("<b>Invalid for: </b>" + getInvalidatedInterval() + " millis");
		arRows[1] = new String[] { strReplica, strIdleFor, strInvalidFor };

		// The user name goes through StringUtil.partition before being placed in the last row.
		String strUserName = StringUtil.partition(m_strUserName, 30, 40, ",",
				",<br>", "-", "");
		strUserName = ("<b>User Name: </b>" + strUserName);
		arRows[2] = new String[] { strUserName };

		return HTMLUtil.getTableClassCorp(arHeaders, arRows);
	}
}
