/*
 * Binds five audit event switches, one XML attribute each, to String fields read directly by JAXB
 * through field access.
 */
package com.raltarex.nam.common.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class AuditEvents
{

  /**
   * Every value stays raw text: nothing here parses or checks it, and an attribute missing from
   * the XML leaves its field null. The explicit names fix the XML attribute names, so renaming a
   * field leaves the XML unchanged.
   */
  @XmlAttribute(name= "healthChanges")
  private String healthChanges;
  @XmlAttribute(name= "serverImports")
  private String serverImports;
  @XmlAttribute(name= "serverDeletes")
  private String serverDeletes;
  @XmlAttribute(name= "serverStatistics")
  private String serverStatistics;
  @XmlAttribute(name= "configChanges")
  private String configChanges;
  
  public String getHealthChanges()
  {
    return healthChanges;
  }

  public void setHealthChanges(String healthChanges)
  {
    this.healthChanges = healthChanges;
  }

  public String getServerImports()
  {
    return serverImports;
  }

  public void setServerImports(String serverImports)
  {
    this.serverImports = serverImports;
  }

  public String getServerDeletes()
  {
    return serverDeletes;
  }

  public void setServerDeletes(String serverDeletes)
  {
    this.serverDeletes = serverDeletes;
  }

  public String getServerStatistics()
  {
    return serverStatistics;
  }

  public void setServerStatistics(String serverStatistics)
  {
    this.serverStatistics = serverStatistics;
  }

  public String getConfigChanges()
  {
    return configChanges;
  }

  public void setConfigChanges(String configChanges)
  {
    this.configChanges = configChanges;
  }

}
