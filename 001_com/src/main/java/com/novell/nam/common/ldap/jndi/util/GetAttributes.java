/*
 * Static helpers that read values out of JNDI attribute sets and split simple distinguished names.
 * Each attribute reader looks up the id, returns early when the attribute is absent and wraps any
 * NamingException in JNDIException; the single-value readers read only one value of the attribute.
 */
package com.novell.nam.common.ldap.jndi.util;

import com.novell.nam.common.ldap.jndi.JNDIException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

public class GetAttributes {
	public static String getStringAttr(Attributes attributes, String attrID) throws JNDIException {
		try {
			Attribute attr=attributes.get(attrID);
			if ( attr == null ){
				return null;
			}
			// Only one value is read; a non-String value makes this cast throw ClassCastException.
			return (String) attr.get();
		} catch (NamingException e) {
			throw new JNDIException(e);
		}
	}
	
	/** returns byte[] for binary attributes, String for String attribute values **/
	public static Object getByteArrayAttr(Attributes attributes, String attrID) throws JNDIException {
		try {
			Attribute attr=attributes.get(attrID);
			if ( attr == null ){
				return null;
			}
			// Unlike getStringAttr, the value is returned uncast, so callers must check its type.
			return attr.get();
		} catch (NamingException e) {
			throw new JNDIException(e);
		}
	}
	
	
	public static ArrayList<String> getStringAttrs(Attributes attributes, String attrID) throws JNDIException {
		ArrayList<String> al = new ArrayList<String>();
		try {
			Attribute attr = attributes.get(attrID);
			// An absent attribute gives null here, whereas getLDAPAttrs returns an empty set for
			// the same case.
			if (null == attr)
				return null;
			NamingEnumeration<String> ne =  (NamingEnumeration<String>) attr.getAll();
			while (ne.hasMore())
				al.add(ne.next());
			return al;
		} catch (NamingException e) {
			throw new JNDIException(e);
		}
	}

	/**
	 * gets entry name from a distinguished name
	 * @param dn
	 * @return name of an entry
	 */
	public static String getNameFromDN(String dn) {
		if ( dn == null ){
			return null;
		}
		// Returns the text between the first '=' and the first ','. For "cn=admin,o=org" start is
		// 3 and end is 8, giving "admin"; without a comma the rest of the string is used.
		int startIndex = dn.indexOf('=') + 1;
		int endIndex = dn.indexOf(',');
		if ( endIndex == -1 ){
			endIndex = dn.length();
		}
		return dn.substring(startIndex, endIndex);
	}
	
	public static String getParentFromDN(String dn) {
		if ( dn == null ){
			return null;
		}
		int startIndex = dn.indexOf(',') + 1;
		// With no comma the result is empty: "o=org" gives "", while "cn=admin,o=org" gives
		// "o=org".
		if ( startIndex == 0 ){
			startIndex = dn.length();
		}
		return dn.substring(startIndex);
	}
	
	public static String getLDAPAttr(Attributes attributes, String attrID) throws JNDIException {
		String ldapAttr;
		try {
			Attribute attr = attributes.get(attrID);
			if (attr == null)
			{
				return null;
			}
			if(attr.get() instanceof String)
				ldapAttr=(String) attr.get();
			else
				ldapAttr= new String((byte[])attr.get());
		} catch (NamingException e) {
			throw new JNDIException(e);
		}
		return ldapAttr;
	}
	
	/** returns byte[] for binary attributes, String for String attribute values **/
	public static Object getByteArrayLDAPAttr(Attributes attributes, String attrID) throws JNDIException {
		try {
			Attribute attr=attributes.get(attrID);
			if ( attr == null ){
				return null;
			}
			return attr.get();
		} catch (NamingException e) {
			throw new JNDIException(e);
		}
	}
	
	
	public static Set<String> getLDAPAttrs(Attributes attributes, String attrID) throws JNDIException {
		Set<String> set = new HashSet<String>();
		try {
			Attribute attr = attributes.get(attrID);
			if (null == attr)
				return set;
			NamingEnumeration<String> ne =  (NamingEnumeration<String>) attr.getAll();
			// Duplicate values collapse into one and their order is not kept.
			while (ne.hasMore())
				set.add(ne.next());
			return set;
		} catch (NamingException e) {
			throw new JNDIException(e);
		}
	}
}
