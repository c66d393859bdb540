package com.novell.nam.common.ldap.jndi;

/**
*
* Common base exception for reporting errors.
*
* 
*/

public class JNDIException extends Exception {


	/**
	 * These constructors never set the standard Throwable cause, so getCause() sees nothing unless
	 * initCause is called; the root is reached only through getRoot.
	 */
	private Throwable m_root = null;

	/**
	 * Creates a new instance of <code>JNDIException</code>.
	 * @param message Human readable message suitable for display to
	 * 				  the user.
	 */
	public JNDIException(String message) {
		super(message);
	}

	/**
	 * Creates a new instance of <code>JNDIException</code>.
	 * @param baseException The underlying exception.
	 */
	public JNDIException(Throwable baseException) {
		// Message comes from baseException.getLocalizedMessage(), which may be null; a null
		// baseException throws NullPointerException.
		this(baseException, baseException.getLocalizedMessage());
	}

	/**
	 * Creates a new instance of <code>JNDIException</code>.
	 * @param baseException The underlying exception.
	 * @param message Human readable message suitable for display to
	 * 				  the user.
	 */
	public JNDIException(Throwable baseException, String message) {
		super(message);
		m_root = baseException;
	}

	/**
	 * Determine if a root cause exception has been provided.
	 */
	public boolean hasRoot() {
		return m_root != null;
	}

	/**
	 * Get the root cause exception (if available).
	 *
	 * @return The root cause exception if has been set; otherwise, null.
	 */
	public Throwable getRoot() {
		return m_root;
	}

	/**
	 * Prints this exception's stack trace along with the root cause
	 * stack trace (if available).
	 */
	public void printStackTrace() {
		// Only this no-argument form appends the root's trace; the PrintStream and PrintWriter
		// overloads print this exception alone.
		super.printStackTrace();
		if (m_root != null) {
			m_root.printStackTrace();
		}
	}

	/**
	 * Returns a string representation of this throwable exception
	 * including the root cause.
	 */
	public String toString() {
		if (m_root == null) {
			return super.toString();
		}
		else {
			// Example: "com.novell.nam.common.ldap.jndi.JNDIException: lookup failed Root Cause:
			// java.net.ConnectException: refused".
			return super.toString() + " Root Cause: " + m_root.toString();
		}
	}

}//class
