/*
 * Common type for decoded rights masks, plus bracketed names for special trustees and for the
 * entry and all-attributes rights targets.
 */
package com.novell.nam.common.ldap.jndi.ext;

public interface NdsRights
{
  public static final String PUBLIC = "[Public]";
  public static final String ROOT = "[Root]";
  public static final String CREATOR = "[Creator]";
  public static final String SELF = "[Self]";

  public static final String ENTRY_RIGHTS = "[Entry Rights]";
  public static final String ALL_ATTRIBUTES_RIGHTS = "[All Attributes Rights]";

  public int getRights();
}
