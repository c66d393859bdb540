/*
 * Holds the audit servers bound from XML elements named server and picks one by its flag value
 * (primary, secondary or tertiary) with a linear scan that returns the first match.
 */
package com.raltarex.nam.common.beans;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class LoggingServer {
/**
 * Each server element becomes one list entry; JAXB writes the field directly because the access
 * type is FIELD.
 */
@XmlElement(name="server")
    private List<AuditServer> auditServers;
public List<AuditServer> getAuditServers() {
    return auditServers;
}

public void setAuditServers(List<AuditServer> auditServers) {
    this.auditServers = auditServers;
}


    /**
     * Returns the first entry whose flag equals primary exactly, case-sensitive, or null when the
     * list is unset or nothing matches.
     */
    public AuditServer getPrimaryAuditServer() {
        if (auditServers != null) {
            for (int i = 0; i < auditServers.size(); i++) {
                AuditServer auditServer = auditServers.get(i);
                if ("primary".equals(auditServer.getFlag())) {
                    return auditServer;
                }
            }
        }
        return null;
    }

    public AuditServer getSecondaryAuditServer() {
        if (auditServers != null) {
            for (int i = 0; i < auditServers.size(); i++) {
                AuditServer auditServer = auditServers.get(i);
                if ("secondary".equals(auditServer.getFlag())) {
                    return auditServer;
                }
            }
        }
        return null;
    }

    /**
     * Same scan as the two methods above, but matches the flag tertiary.
     */
    public AuditServer getIntersetAuditServer() {
        if (auditServers != null) {
            for (int i = 0; i < auditServers.size(); i++) {
                AuditServer auditServer = auditServers.get(i);
                if ("tertiary".equals(auditServer.getFlag())) {
                    return auditServer;
                }
            }
        }
        return null;
    }
}
