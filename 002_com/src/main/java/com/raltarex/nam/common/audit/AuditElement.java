/*
 * Maps the audit settings XML: a root element named romaAppliancesContainer holding four child
 * elements for events, secure logging servers, the audit server and secure logging actions.
 */
package com.raltarex.nam.common.audit;

import com.raltarex.nam.common.beans.AuditActions;
import com.raltarex.nam.common.beans.AuditEvents;
import com.raltarex.nam.common.beans.AuditType;
import com.raltarex.nam.common.beans.LoggingServer;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The root name differs from the class name, so documents bound to this class must use
 * romaAppliancesContainer as their top element.
 */
@XmlRootElement(name = "romaAppliancesContainer")
@XmlAccessorType (XmlAccessType.FIELD)
public class AuditElement
{
  // With field access JAXB binds these package-private fields directly, so each element name comes
  // from its annotation; auditType, for example, reads and writes auditServer.
  @XmlElement(name= "events")
  AuditEvents auditEvents;
  
  @XmlElement(name= "secureLoggingServers")
  LoggingServer loggingServers;
  
  @XmlElement(name= "auditServer")
  AuditType auditType;
  
  @XmlElement(name= "secureLoggingActions")
  AuditActions auditActions;

  public AuditEvents getAuditEvents ()
  {
    return auditEvents;
  }

  public void setAuditEvents (AuditEvents auditEvents)
  {
    this.auditEvents = auditEvents;
  }

  public LoggingServer getLoggingServers ()
  {
    return loggingServers;
  }

  public void setLoggingServers (LoggingServer loggingServers)
  {
    this.loggingServers = loggingServers;
  }

  public AuditType getAuditType ()
  {
    return auditType;
  }

  public void setAuditType (AuditType auditType)
  {
    this.auditType = auditType;
  }

  public AuditActions getAuditActions ()
  {
    return auditActions;
  }

  public void setAuditActions (AuditActions auditActions)
  {
    this.auditActions = auditActions;
  }

}
