/*
 * Receives log events, one JNDILogEvent per accept call.
 */
package com.novell.nam.common.ldap.jndi;

public interface IJNDILogEventListener {
    
    public void accept(JNDILogEvent event);
}
