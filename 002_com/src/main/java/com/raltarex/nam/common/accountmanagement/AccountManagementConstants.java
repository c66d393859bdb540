/*
 * Holds the REST path strings for the account management configuration service.
 */
package com.raltarex.nam.common.accountmanagement;

/**
 * Constants related to Account management configuration
 */
public class AccountManagementConstants
{
  public static final String ACCOUNT_MANAGEMENT_CONFIG_REFRESH = "refresh";
  
  public static final String ACCOUNT_MANAGEMENT_CONFIG_URL = "/amsvc/v1/accountmgmtconfig/";
  
  /**
   * The base path ends in a slash, so this yields /amsvc/v1/accountmgmtconfig/refresh.
   */
  public static final String ACCOUNT_MANAGEMENT_CONFIG_REFRESH_URL = ACCOUNT_MANAGEMENT_CONFIG_URL + ACCOUNT_MANAGEMENT_CONFIG_REFRESH;
}
