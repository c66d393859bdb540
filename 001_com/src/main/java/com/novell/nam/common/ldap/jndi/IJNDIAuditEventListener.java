/*
 * Receives audit events, one JNDIAuditEvent per accept call.
 */
package com.novell.nam.common.ldap.jndi;

public interface IJNDIAuditEventListener {
    
    public void accept(JNDIAuditEvent event);
}
