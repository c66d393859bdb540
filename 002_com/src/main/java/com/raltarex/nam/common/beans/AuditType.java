/*
 * Holds an audit type's initial and type values; JAXB binds each field directly to the XML
 * attribute of the same name, and the getters and setters only read and write those fields.
 */
package com.raltarex.nam.common.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class AuditType
{
  @XmlAttribute(name = "initial")
  private String initial;

  @XmlAttribute(name = "type")
  private String type;

  public String getInitial()
  {
    return initial;
  }

  public void setInitial(String initial)
  {
    this.initial = initial;
  }

  public String getType()
  {
    return type;
  }

  public void setType(String type)
  {
    this.type = type;
  }

}
