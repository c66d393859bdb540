/*
 * Gives the shared LDAPStorePlugin logic the iPlanet attribute and class names, and maps bind
 * failures by searching the message for known phrases.
 */
package com.novell.nam.common.ldap.jndi;

import javax.naming.NamingException;

/**
 * The LDAP store plugin of iPlanet (Sun ONE) Directory Server. Its bind
 * failures are told by the text of the message.
 */
public class IPlanetPlugin extends LDAPStorePlugin
{
	public String getDirectoryName()
	{
		return "iPlanet";
	}
	
	public String getGUIDAttributeName()
	{
		return "nsUniqueId";
	}
	
	public String getMemberAttributeName()
	{
		return "uniqueMember";
	}
	
	public String getUserClassName()
	{
		return "inetOrgPerson";
	}
	
	public String getUserNamingAttrName()
	{
		return "uid";
	}
	
	public String getFailedLoginCountAttributeName()
	{
		return "passwordRetryCount";
	}
	
	protected JNDIException getBindFailure(NamingException ne)
	{
		String strMessage = ne.getLocalizedMessage();
		if (null == strMessage)
		{
			return null;
		}
		// Lower-casing makes the search ignore case, while the exception keeps the original text.
		// The checks run in order, so a message naming both a retry limit and an expired password
		// becomes intruder detection.
		String strLowerCase = strMessage.toLowerCase();
		if (strLowerCase.contains("retry limit"))
		{
			return new JNDIExceptionIntruderDetection(ne, strMessage);
		}
		if (strLowerCase.contains("password expired") || strLowerCase.contains("password has expired"))
		{
			return new JNDIExceptionExpiredPassword(ne, strMessage);
		}
		if (strLowerCase.contains("inactivated"))
		{
			return new JNDIExceptionDisabledAccount(ne, strMessage);
		}
		// There is no incorrect-password phrase, so invalid credentials fall to the base class
		// default.
		return null;
	}
}
