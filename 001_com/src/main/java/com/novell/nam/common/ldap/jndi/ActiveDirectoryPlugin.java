package com.novell.nam.common.ldap.jndi;

import java.nio.charset.StandardCharsets;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;

/**
 * The LDAP store plugin of Active Directory. Its bind failures carry the
 * reason as "data NNN" in the message, such as "data 52e" for invalid
 * credentials.
 */
public class ActiveDirectoryPlugin extends LDAPStorePlugin
{
	public String getDirectoryName()
	{
		return "Active Directory";
	}
	
	public String getGUIDAttributeName()
	{
		return "objectGUID";
	}
	
	public String getMemberAttributeName()
	{
		return "member";
	}
	
	public String getUserClassName()
	{
		return "user";
	}
	
	public String getUserNamingAttrName()
	{
		return "cn";
	}
	
	public String getFailedLoginCountAttributeName()
	{
		return "badPwdCount";
	}
	
	protected JNDIException getBindFailure(NamingException ne)
	{
		String strMessage = ne.getLocalizedMessage();
		if (null == strMessage)
		{
			return null;
		}
		if (strMessage.contains("data 52e") || strMessage.contains("data 525"))
		{
			return new JNDIExceptionIncorrectPassword(ne, strMessage);
		}
		if (strMessage.contains("data 775"))
		{
			return new JNDIExceptionIntruderDetection(ne, strMessage);
		}
		if (strMessage.contains("data 532") || strMessage.contains("data 773"))
		{
			return new JNDIExceptionExpiredPassword(ne, strMessage);
		}
		if (strMessage.contains("data 533") || strMessage.contains("data 701"))
		{
			return new JNDIExceptionDisabledAccount(ne, strMessage);
		}
		if (strMessage.contains("data 530") || strMessage.contains("data 531"))
		{
			return new JNDIExceptionRestrictedAccount(ne, strMessage);
		}
		return null;
	}
	
	/**
	 * Active Directory takes the password as the quoted password in UTF-16LE
	 * in unicodePwd, and creates the account enabled with a
	 * userAccountControl of 512 (a normal account).
	 */
	public Attributes preUserAccountCreation(String strCorrelationId, String name, String password, String context)
	{
		Attributes attrs = super.preUserAccountCreation(strCorrelationId, name, null, context);
		if (null != password)
		{
			attrs.put("unicodePwd", ("\"" + password + "\"").getBytes(StandardCharsets.UTF_16LE));
			attrs.put("userAccountControl", "512");
		}
		return attrs;
	}
}
