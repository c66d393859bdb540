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
        // Each slash gets a backslash before it, so o=a/b becomes o=a\/b.
        return strDN.replace("/", "\\/");
    }

    /**
     * Escapes a value for use in an LDAP search filter (RFC 4515), so that
     * its characters stand for themselves.
     *
     * @param strValue the value.
     * @return the escaped value.
     */
    public static String escapeFilterValue(String strValue) {
        // A null value throws NullPointerException here. It is not passed through as null the way
        // escapeForwardSlash does.
        StringBuilder sb = new StringBuilder(strValue.length());
        for (char c : strValue.toCharArray()) {
            if (c == '\\' || c == '*' || c == '(' || c == ')' || c == '\0') {
                // The character becomes a backslash and two lowercase hex digits. For example, *
                // becomes \2a and ( becomes \28. A backslash is escaped too, so it is never read
                // as the start of an escape.
                sb.append(String.format("\\%02x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
