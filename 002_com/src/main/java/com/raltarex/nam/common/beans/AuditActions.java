/*
 * Binds one XML attribute, stoponfailure, straight to a String field, so its text is kept as
 * written and is null when the attribute is absent.
 */
package com.raltarex.nam.common.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class AuditActions
{
  @XmlAttribute(name = "stoponfailure")
  private String stopOnFailure;

  public String getStopOnFailure()
  {
    return stopOnFailure;
  }

  public void setStopOnFailure(String stopOnFailure)
  {
    this.stopOnFailure = stopOnFailure;
  }

}
