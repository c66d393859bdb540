/*
 * Describes one audit server as five XML attributes bound by field access: address, format, port,
 * NAT address and flag.
 */
package com.raltarex.nam.common.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class AuditServer
{
  @XmlAttribute(name =  "address")
  private String address;
  
  @XmlAttribute(name =  "format")
  private String format;
  
  /**
   * The port is kept as a String, so it is never checked here to be numeric or in range; like
   * every attribute in this class it is null when the XML omits it.
   */
  @XmlAttribute(name =  "port")
  private String port;
  
  @XmlAttribute(name =  "natAddress")
  private String natAddress;
  
  @XmlAttribute(name =  "flag")
  private String flag;
  
  public String getAddress ()
  {
    return address;
  }
  
  public void setAddress (String address)
  {
    this.address = address;
  }
  
  public String getFormat ()
  {
    return format;
  }
  
  public void setFormat (String format)
  {
    this.format = format;
  }
  
  public String getPort ()
  {
    return port;
  }
  
  public void setPort (String port)
  {
    this.port = port;
  }
  
  public String getNatAddress ()
  {
    return natAddress;
  }
  
  public void setNatAddress (String natAddress)
  {
    this.natAddress = natAddress;
  }
  
  public String getFlag ()
  {
    return flag;
  }
  
  public void setFlag (String flag)
  {
    this.flag = flag;
  }

}
