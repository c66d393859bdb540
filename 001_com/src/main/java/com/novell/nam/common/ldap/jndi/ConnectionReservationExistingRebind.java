/*
 * Existing-connection reservation whose only difference is its XML type attribute, existingRebind;
 * because it extends the existing class, type checks must test this subclass first, as
 * ConnectionReservationWait does.
 */
package com.novell.nam.common.ldap.jndi;

class ConnectionReservationExistingRebind
extends ConnectionReservationExisting {
    
    public ConnectionReservationExistingRebind(int iConnectionType, JNDIUserStoreReplicaConnection connection) {
        super(iConnectionType, connection);
    }
    
    /**
     * Repeats the parent's rendering instead of calling it, so any change to attribute names or
     * order has to be made in both; e.g. an admin reservation with no connection renders
     * connectionType admin, type existingRebind and connection none.
     */
    public synchronized String toXML() {
        StringBuffer sb = new StringBuffer(125);
        sb.append("<").append("ConnectionReservation").append(" ");
        sb.append("id").append("=\"").append(getId()).append("\" ");
        String strConnectionType = "user";
        if(JNDIUserStoreReplicaConnection.ADMIN_CONNECTION == getConnectionType())
        {
            strConnectionType = "admin";
        }
        sb.append("connectionType").append("=\"").append(strConnectionType).append("\" ");
        sb.append("type").append("=\"").append("existingRebind").append("\" ");
        sb.append("createdTime").append("=\"").append(getCreatedTime()).append("\" ");
        sb.append("age").append("=\"").append(getAge()).append("\" ");
        String strConnection = "none";
        if(null != getConnection())
        {
            strConnection = getConnection().getId();
        }
        sb.append("connection").append("=\"").append(strConnection).append("\" ");
        sb.append("/>\n");
        return sb.toString();
    }
}
