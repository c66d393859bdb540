/*
 * Carries the analytics configuration as one mutable bean: log settings, geolocation provider
 * details, a list of analytics nodes, audit switches and cluster addressing. Callers fill it
 * through the setters, then turn it into text with toXml for JAXB or toJson for Jackson. Both
 * return an empty string instead of throwing when serialization fails. isValidLogLevel checks the
 * stored log level before it is used. The maps and the node list are handed out and replaced by
 * reference, so changes made through a getter's result change this bean directly.
 */
package com.raltarex.nam.common.analytics;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Javabean which represents the analytics configuration information as a whole.
 */

@XmlRootElement
public class AnalyticsConfigBean
{

  private String lastModificationTime;
  private String dnsName;
  private String logLevel;
  private String logFilePath;
  private boolean geoLocationEnabled;
  private String geoProviderName;
  private int geoProviderType;
  /**
   * Starts as an empty map, so a new bean serializes an empty map instead of none; the setter
   * swaps in the caller's own map, null included.
   */
  private HashMap<String, String>  geoPropertyMap = new HashMap<String, String> ();
  /**
   * Same as the map above: empty at first, and replaced by reference in setAnalyticsNodes.
   */
  private List<AnalyticsNode> analyticsNodes = new ArrayList<AnalyticsNode> ();
  private boolean overallAuditStatus;
  private HashMap<String, String>  auditMap = new HashMap<String, String> ();
  private String virtualIP;
  private String clusterName;

  public String getClusterName()
  {
    return clusterName;
  }

  public void setClusterName (String clusterName)
  {
    this.clusterName = clusterName;
  }

  public String getDnsName()
  {
    return dnsName;
  }
  
  public void setDnsName (String dnsName)
  {
    this.dnsName = dnsName;
  }
  
  public String getLogLevel()
  {
    return logLevel;
  }

  public void setLogLevel (String logLevel)
  {
    this.logLevel = logLevel;
  }

  public String getLogFilePath()
  {
    return logFilePath;
  }

  public void setLogFilePath (String logFilePath)
  {
    this.logFilePath = logFilePath;
  }

  public String getLastModificationTime()
  {
    return lastModificationTime;
  }
  
  public void setLastModificationTime (String lastModificationTime)
  {
    this.lastModificationTime = lastModificationTime;
  }
  
  public boolean isGeoLocationEnabled()
  {
    return geoLocationEnabled;
  }

  public void setGeoLocationEnabled (boolean isGeoLocationEnabled)
  {
    this.geoLocationEnabled = isGeoLocationEnabled;
  }

  public String getGeoProviderName()
  {
    return geoProviderName;
  }

  public void setGeoProviderName (String geoProviderName)
  {
    this.geoProviderName = geoProviderName;
  }
  
  public int getGeoProviderType()
  {
    return geoProviderType;
  }
  
  public void setGeoProviderType (int geoProviderType)
  {
    this.geoProviderType = geoProviderType;
  }

  public HashMap<String, String> getGeoPropertyMap()
  {
    return geoPropertyMap;
  }

  public void setGeoPropertyMap (HashMap<String, String> propertyMap)
  {
    this.geoPropertyMap = propertyMap;
  }
  
  public boolean isOverallAuditStatus()
  {
    return overallAuditStatus;
  }

  public void setOverallAuditStatus (boolean overallAuditStatus)
  {
    this.overallAuditStatus = overallAuditStatus;
  }
  
  public HashMap<String, String> getAuditMap()
  {
    return auditMap;
  }

  public void setAuditMap (HashMap<String, String> auditMap)
  {
    this.auditMap = auditMap;
  }

  public String getVirtualIP()
  {
    return virtualIP;
  }
  
  public void setVirtualIP (String virtualIP)
  {
    this.virtualIP = virtualIP;
  }
  
  public List<AnalyticsNode> getAnalyticsNodes()
  {
    return analyticsNodes;
  }

  public void setAnalyticsNodes (List<AnalyticsNode> analyticsNodes)
  {
    this.analyticsNodes = analyticsNodes;
  }

  /**
   * Builds a fresh JAXB context on every call and marshals this bean with indented output; on a
   * JAXBException the stack trace is printed and an empty string comes back.
   */
  public String toXml ()
  {
    String xml= "";
    try
    {
      StringWriter sw = new StringWriter();

      // Marshalling the bean itself works because the class is annotated as an XML root element;
      // without it JAXB would reject this object.
      JAXBContext ctx = JAXBContext.newInstance(AnalyticsConfigBean.class);
      Marshaller marshaller = ctx.createMarshaller();
      marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);

      marshaller.marshal(this, sw);
      xml = sw.toString();
    }
    catch (JAXBException e)
    {
      e.printStackTrace();
    }
    return xml;
  }
  
  /**
   * Method to convert to json string 
   */
  public String toJson ()
  {
    // Jackson serializes through public getters, so boolean properties take their names from the
    // is methods, and isValidLogLevel also shows up as a validLogLevel entry in the JSON.
    String jsonStr = "";
    try
    {
      ObjectMapper om = new ObjectMapper();
      StringWriter sw = new StringWriter();
      om.writeValue(sw, this);
      jsonStr = sw.getBuffer().toString();
    }
    catch (JsonGenerationException e)
    {
      e.printStackTrace();
    }
    catch (JsonMappingException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    return jsonStr;
  }
  
  /**
   * Helper to validate whether Loglevel is valid or not
   */
  public boolean isValidLogLevel()
  {
    // Valid means equal, ignoring case, to info, debug or error. For example DEBUG passes while
    // warn fails, and a null level fails because equalsIgnoreCase returns false for null.
    boolean isValid = true;
    if (!AnalyticsConstants.LOGLEVEL_DEFAULT.equalsIgnoreCase(getLogLevel()) 
        && !"debug".equalsIgnoreCase(getLogLevel()) && !"error".equalsIgnoreCase(getLogLevel()) )
    {
      isValid = false;
    }
    return isValid;
  }
  
}
