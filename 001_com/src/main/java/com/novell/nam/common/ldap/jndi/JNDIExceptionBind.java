/*
 * A JNDIException subtype callers can catch on its own; the root-only constructor takes the root's
 * localized message as its message.
 */
package com.novell.nam.common.ldap.jndi;

public class JNDIExceptionBind extends JNDIException {
	public static final long serialVersionUID = 11122008001L;

	public JNDIExceptionBind(Throwable root, String message) { super(root, message); }

	public JNDIExceptionBind(Exception root) { super(root); }

	public JNDIExceptionBind(String message) { super(message); }
}
