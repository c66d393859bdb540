package com.raltarex.nam.common.analytics;

/**
 * Javabean which represents one node of the analytics cluster.
 */
public class AnalyticsNode
{

  private String name;
  private String ipAddress;

  public String getName()
  {
    return name;
  }

  public void setName (String name)
  {
    this.name = name;
  }

  public String getIpAddress()
  {
    return ipAddress;
  }

  public void setIpAddress (String ipAddress)
  {
    this.ipAddress = ipAddress;
  }

}
