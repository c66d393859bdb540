/*
 * Receives debug events, one JNDIDebugEvent per debug call.
 */
package com.novell.nam.common.ldap.jndi;

public interface IJNDIDebugEventListener {
    
    public void debug(JNDIDebugEvent event);
}
