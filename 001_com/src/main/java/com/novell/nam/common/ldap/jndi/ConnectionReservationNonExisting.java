/*
 * Reservation with no connection object, rendered as a ConnectionReservation element of type
 * nonExisting.
 */
package com.novell.nam.common.ldap.jndi;

class ConnectionReservationNonExisting
extends ConnectionReservation {
    
    public ConnectionReservationNonExisting(int iConnectionType) {
        super(iConnectionType);
    }
    
    public synchronized String toXML() {
        StringBuffer sb = new StringBuffer(125);
        sb.append("<").append("ConnectionReservation").append(" ");
        sb.append("id").append("=\"").append(getId()).append("\" ");
        // Type codes other than ADMIN_CONNECTION are written as user.
        String strConnectionType = "user";
        if(JNDIUserStoreReplicaConnection.ADMIN_CONNECTION == getConnectionType())
        {
            strConnectionType = "admin";
        }
        sb.append("connectionType").append("=\"").append(strConnectionType).append("\" ");
        sb.append("type").append("=\"").append("nonExisting").append("\" ");
        sb.append("createdTime").append("=\"").append(getCreatedTime()).append("\" ");
        // Ends after age: unlike the existing variants there is no connection attribute, since
        // this class holds no connection.
        sb.append("age").append("=\"").append(getAge()).append("\" ");
        sb.append("/>\n");
        return sb.toString();
    }
    
    public String toHTML() {
        return null;
    }
}
