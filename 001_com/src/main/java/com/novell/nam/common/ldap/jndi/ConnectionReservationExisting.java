/*
 * Reservation holding a replica connection object, which may be null, that renders itself as one
 * self-closing ConnectionReservation XML element whose type attribute is existing.
 */
package com.novell.nam.common.ldap.jndi;

class ConnectionReservationExisting
extends ConnectionReservation {
    
    private JNDIUserStoreReplicaConnection m_connection;
    
    public ConnectionReservationExisting(int iConnectionType, JNDIUserStoreReplicaConnection connection) {
        super(iConnectionType);
        m_connection = connection;
    }
    
    public JNDIUserStoreReplicaConnection getConnection() {
        return m_connection;
    }
    
    public synchronized String toXML() {
        StringBuffer sb = new StringBuffer(125);
        sb.append("<").append("ConnectionReservation").append(" ");
        sb.append("id").append("=\"").append(getId()).append("\" ");
        // Any type code other than ADMIN_CONNECTION is written as user.
        String strConnectionType = "user";
        if(JNDIUserStoreReplicaConnection.ADMIN_CONNECTION == getConnectionType())
        {
            strConnectionType = "admin";
        }
        sb.append("connectionType").append("=\"").append(strConnectionType).append("\" ");
        sb.append("type").append("=\"").append("existing").append("\" ");
        // Age is read at render time, so two calls on one reservation give different age values.
        sb.append("createdTime").append("=\"").append(getCreatedTime()).append("\" ");
        sb.append("age").append("=\"").append(getAge()).append("\" ");
        // A null connection is written as none, so the connection attribute is always present.
        String strConnection = "none";
        if(null != getConnection())
        {
            strConnection = getConnection().getId();
        }
        sb.append("connection").append("=\"").append(strConnection).append("\" ");
        sb.append("/>\n");
        return sb.toString();
    }
    
    
    public String toHTML() {
        return null;
    }
}
