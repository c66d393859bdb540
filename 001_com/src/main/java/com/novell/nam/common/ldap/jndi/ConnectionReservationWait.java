/*
 * Reservation that carries an optional deadline, a skip counter and a second reservation that
 * fulfils it; a new instance has no deadline, zero skips and a null fulfilment until setGoodUntil,
 * incSkipped and setReservation are called.
 */
package com.novell.nam.common.ldap.jndi;

class ConnectionReservationWait
extends ConnectionReservation {
    
    /**
     * Sentinel meaning no deadline: while goodUntil holds it, stillGood returns true regardless of
     * time.
     */
    public static final long INVALID_GOOD_UNTIL = -1;

    private ConnectionReservation m_reservation;
    private long m_lGoodUntil = INVALID_GOOD_UNTIL;
    private long m_lSkipped = 0;
    
    public ConnectionReservationWait(int iConnectionType) {
        super(iConnectionType);
    }
    
    public void setGoodUntil(long lGoodUntil) {
        m_lGoodUntil = lGoodUntil;
    }
    
    public long getGoodUntil() {
        return m_lGoodUntil;
    }
    
    /**
     * Compares against the wall clock with strict less-than; e.g. with goodUntil set to now plus
     * 500, it is true for under 500 ms and false from the deadline on.
     */
    public boolean stillGood() {
        if(INVALID_GOOD_UNTIL != m_lGoodUntil)
        {
            return System.currentTimeMillis() < m_lGoodUntil;
        }
        return true;
    }
    
    public void setReservation(ConnectionReservation reservation) {
        m_reservation = reservation;
    }
    
    public ConnectionReservation getReservation() {
        return m_reservation;
    }
    
    public void incSkipped() {
        ++m_lSkipped;
    }
    
    public long getSkipped() {
        return m_lSkipped;
    }
    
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
        sb.append("type").append("=\"").append("wait").append("\" ");
        sb.append("createdTime").append("=\"").append(getCreatedTime()).append("\" ");
        sb.append("age").append("=\"").append(getAge()).append("\" ");
        // Skipped count and raw goodUntil are written as numbers, so a reservation without a
        // deadline shows goodUntil -1.
        sb.append("skipped").append("=\"").append(getSkipped()).append("\" ");
        sb.append("goodUntil").append("=\"").append(getGoodUntil()).append("\" ");
        String strFulfillmentReservation = "none";
        // ExistingRebind must be tested before Existing because it is a subclass; in the other
        // order rebind fulfilments would be reported as existing. A null reservation matches none
        // of the tests and is written as none.
        if(getReservation() instanceof ConnectionReservationExistingRebind)
        {
            strFulfillmentReservation = "existingRebind";
        }
        else if(getReservation() instanceof ConnectionReservationExisting)
        {
            strFulfillmentReservation = "existing";
        }
        else if(getReservation() instanceof ConnectionReservationNonExisting)
        {
            strFulfillmentReservation = "nonExisting";
        }
        sb.append("fulfillment").append("=\"").append(strFulfillmentReservation).append("\" ");
        sb.append("/>\n");
        return sb.toString();
    }
    
    public String toHTML() {
        return null;
    }
}
