/*
 * Holds the rights bit mask returned for a single attribute together with that attribute's name,
 * and answers one boolean per right by testing its bit.
 */
package com.novell.nam.common.ldap.jndi.ext;

public final class NdsAttributeRights implements NdsRights
{
	  public static final int COMPARE       		= 0x00000001;
	  public static final int READ            		= 0x00000002;
	  public static final int WRITE           		= 0x00000004;
	  public static final int SELF            		= 0x00000008;
	  /**
	   * Bit 0x10 has no constant here, and supervisor uses 0x20, unlike NdsEntryRights where it is
	   * 0x10, so masks from the two classes cannot share constants.
	   */
	  public static final int SUPERVISOR      		= 0x00000020;
	  public static final int INHERIT_CTL   		= 0x00000040;
	  
	  private int rights;
	  private String attrName;

  public NdsAttributeRights(String attrName, int rights)
  {
	this.attrName = attrName;
    this.rights = rights;
  }

  public int getRights()
  {
    return rights;
  }

  public String getAttrName()
  {
    return attrName;
  }

  public boolean hasCompare()
  {
    return ((rights & COMPARE) != 0);
  }

  public boolean hasRead()
  {
    return ((rights & READ) != 0);
  }

  public boolean hasWrite()
  {
    return ((rights & WRITE) != 0);
  }

  public boolean hasSelf()
  {
    return ((rights & SELF) != 0);
  }

  public boolean hasSupervisor()
  {
    return ((rights & SUPERVISOR) != 0);
  }

  public boolean hasInheritCtl()
  {
    return ((rights & INHERIT_CTL) != 0);
  }

  @Override
  public String toString()
  {
    // For example, rights 0x22 print read and supervisor as true and the other four as false.
    return "compare: " + hasCompare() + ", read: " + hasRead() + 
           ", write: " + hasWrite() + ", self: " + hasSelf() + 
           ", supervisor: " + hasSupervisor() +
           ", inherit_ctl: " + hasInheritCtl();
  }
}
