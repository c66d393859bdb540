package com.novell.nam.common.util;

/**
 * Contains common utility routines for LDAP names.
 */
public class LDAPUtil {

    /**
     * Escapes the forward slashes of a DN so that JNDI, which reads a string
     * name as a composite name, does not take them for name separators.
     *
     * @param strDN the DN.
     * @return the escaped DN, or null for a null DN.
     */
    public static String escapeForwardSlash(String strDN) {
        if (null == strDN) {
            return null;
        }
        return strDN.replace("/", "\\/");
    }
}
