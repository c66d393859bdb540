/*
 * Base for connection reservations: each instance gets a random UUID string id, a connection-type
 * code and its creation time in milliseconds, all fixed at construction, and subclasses supply
 * toXML.
 */
package com.novell.nam.common.ldap.jndi;

import java.util.UUID;

abstract class ConnectionReservation
implements IJNDIXML {
    
    private String m_strId;
    private int m_iConnectionType;
    private long m_lCreatedTime;
    
    public ConnectionReservation(int iConnectionType) {
        m_strId = UUID.randomUUID().toString();
        m_iConnectionType = iConnectionType;
        m_lCreatedTime = System.currentTimeMillis();
    }
    
    public String getId() {
        return m_strId;
    }
    
    public int getConnectionType() {
        return m_iConnectionType;
    }
    
    /**
     * Recomputed from the wall clock on each call, so repeated calls return growing values.
     */
    public long getAge() {
        return System.currentTimeMillis() - m_lCreatedTime; 
    }
    
    public long getCreatedTime() {
        return m_lCreatedTime;
    }
    
    public abstract String toXML();
}
