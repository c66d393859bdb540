/*
 * Wraps the entry rights bit mask from an effective-rights reply and answers one boolean per right
 * by testing its bit.
 */
package com.novell.nam.common.ldap.jndi.ext;

public final class NdsEntryRights implements NdsRights
{
	  public static final int BROWSE       		= 0x00000001;
	  public static final int ADD            		= 0x00000002;
	  public static final int DELETE           	= 0x00000004;
	  public static final int RENAME           	= 0x00000008;
	  /**
	   * Supervisor is 0x10 here, whereas NdsAttributeRights uses 0x20; bit 0x20 is never tested by
	   * this class.
	   */
	  public static final int SUPERVISOR      		= 0x00000010;
	  public static final int INHERIT_CTL   		= 0x00000040;
  /**
   * Kept as received, so bits without a constant stay in the mask but are never reported.
   */
  protected int rights;

  public NdsEntryRights(int rights)
  {
    this.rights = rights;
  }

  public int getRights()
  {
    return rights;
  }

  public boolean hasBrowse()
  {
    return ((rights & BROWSE) != 0);
  }

  public boolean hasAdd()
  {
    return ((rights & ADD) != 0);
  }

  public boolean hasDelete()
  {
    return ((rights & DELETE) != 0);
  }

  public boolean hasRename()
  {
    return ((rights & RENAME) != 0);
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
    // For example, rights 0x11 print browse and supervisor as true and add, delete, rename and
    // inherit_ctl as false.
    return "browse: " + hasBrowse() + ", add: " + hasAdd() + ", delete: " +
           hasDelete() + ", rename: " + hasRename() + ", supervisor: " +
           hasSupervisor() + ", inherit_ctl: " + hasInheritCtl();
  }
}
