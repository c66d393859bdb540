/*
 * Gives the shared LDAPStorePlugin logic the eDirectory names of the user class, naming, GUID,
 * member and failed-login attributes, and turns bind failure messages into JNDIException
 * subclasses by the parenthesised code they hold. It also answers effective rights queries. A
 * caller builds a request with one of the two request builders and sends it. It then passes the
 * response to the matching getter and tests the returned integer with the hasEntry or hasAttribute
 * checks.
 */
package com.novell.nam.common.ldap.jndi;

import com.novell.nam.common.ldap.jndi.ext.GetEffectiveRightsRequest;
import com.novell.nam.common.ldap.jndi.ext.GetEffectiveRightsResponse;
import com.novell.nam.common.ldap.jndi.ext.NdsAttributeRights;
import com.novell.nam.common.ldap.jndi.ext.NdsEntryRights;
import com.novell.nam.common.ldap.jndi.ext.NdsRights;

import javax.naming.NamingException;
import javax.naming.ldap.ExtendedRequest;
import javax.naming.ldap.ExtendedResponse;

/**
 * The LDAP store plugin of eDirectory. Its bind failures carry the NDS
 * error code, such as "NDS error: failed authentication (-669)"; its
 * effective rights are read with the GetEffectiveRights extended operation.
 */
public class EDirectoryPlugin extends LDAPStorePlugin
{
	public String getDirectoryName()
	{
		return "eDirectory";
	}
	
	public String getGUIDAttributeName()
	{
		return "GUID";
	}
	
	public String getMemberAttributeName()
	{
		return "member";
	}
	
	public String getUserClassName()
	{
		return "User";
	}
	
	public String getUserNamingAttrName()
	{
		return "cn";
	}
	
	public String getFailedLoginCountAttributeName()
	{
		return "loginIntruderAttempts";
	}
	
	/**
	 * The codes are tested in order and the first one found wins, so a message holding both (-669)
	 * and (-197) is reported as an incorrect password. A null message or an unlisted code gives
	 * null. The base class then turns that into an incorrect password for invalid credentials, and
	 * into no exception for an unwilling bind.
	 */
	protected JNDIException getBindFailure(NamingException ne)
	{
		String strMessage = ne.getLocalizedMessage();
		if (null == strMessage)
		{
			return null;
		}
		if (strMessage.contains("(-669)"))
		{
			return new JNDIExceptionIncorrectPassword(ne, strMessage);
		}
		if (strMessage.contains("(-197)"))
		{
			return new JNDIExceptionIntruderDetection(ne, strMessage);
		}
		if (strMessage.contains("(-222)"))
		{
			return new JNDIExceptionExpiredPassword(ne, strMessage);
		}
		// (-223) is the only code in these plugins that maps to an expiring rather than an expired
		// password.
		if (strMessage.contains("(-223)"))
		{
			return new JNDIExceptionExpiringPassword(ne, strMessage);
		}
		if (strMessage.contains("(-220)"))
		{
			return new JNDIExceptionDisabledAccount(ne, strMessage);
		}
		if (strMessage.contains("(-218)") || strMessage.contains("(-219)"))
		{
			return new JNDIExceptionRestrictedAccount(ne, strMessage);
		}
		return null;
	}
	
	/**
	 * Returning true tells callers to use the requests and checks below instead of the base
	 * defaults, which grant no rights.
	 */
	public boolean supportsEffectiveRightsRetrieval()
	{
		return true;
	}
	
	public ExtendedRequest getEntryEffectiveRightsExtendedRequest(String objectDN, String trusteeDN)
	{
		return new GetEffectiveRightsRequest(objectDN, trusteeDN);
	}
	
	public ExtendedRequest getAttributeEffectiveRightsExtendedRequest(String objectDN, String trusteeDN)
	{
		// Unlike the entry request, this passes NdsRights.ALL_ATTRIBUTES_RIGHTS as a third
		// argument. The attribute checks below wrap their integer with the same constant.
		return new GetEffectiveRightsRequest(objectDN, trusteeDN, NdsRights.ALL_ATTRIBUTES_RIGHTS);
	}
	
	public int getEntryEffectiveRights(ExtendedResponse response)
	{
		// Both getters read the same value from the response, so which rights it holds depends on
		// the request it answers. A response of another class throws ClassCastException.
		return ((GetEffectiveRightsResponse) response).getRights().getRights();
	}
	
	public int getAttributeEffectiveRights(ExtendedResponse response)
	{
		return ((GetEffectiveRightsResponse) response).getRights().getRights();
	}
	
	public boolean hasEntrySupervisorRights(int iEntryRights)
	{
		// Each entry check wraps the integer in a new NdsEntryRights and asks it for a single
		// right, so the bit tests live in that class.
		return new NdsEntryRights(iEntryRights).hasSupervisor();
	}
	
	/**
	 * hasObjectSearchRights of the base class combines this check with hasAttributeCompareRights.
	 */
	public boolean hasEntryBrowseRights(int iEntryRights)
	{
		return new NdsEntryRights(iEntryRights).hasBrowse();
	}
	
	public boolean hasEntryRenameRights(int iEntryRights)
	{
		return new NdsEntryRights(iEntryRights).hasRename();
	}
	
	public boolean hasEntryDeleteRights(int iEntryRights)
	{
		return new NdsEntryRights(iEntryRights).hasDelete();
	}
	
	public boolean hasEntryAddRights(int iEntryRights)
	{
		return new NdsEntryRights(iEntryRights).hasAdd();
	}
	
	public boolean hasAttributeCompareRights(int iAttributeRights)
	{
		return new NdsAttributeRights(NdsRights.ALL_ATTRIBUTES_RIGHTS, iAttributeRights).hasCompare();
	}
	
	public boolean hasAttributeReadRights(int iAttributeRights)
	{
		return new NdsAttributeRights(NdsRights.ALL_ATTRIBUTES_RIGHTS, iAttributeRights).hasRead();
	}
	
	public boolean hasAttributeWriteRights(int iAttributeRights)
	{
		return new NdsAttributeRights(NdsRights.ALL_ATTRIBUTES_RIGHTS, iAttributeRights).hasWrite();
	}
	
	public boolean hasAttributeSelfRights(int iAttributeRights)
	{
		return new NdsAttributeRights(NdsRights.ALL_ATTRIBUTES_RIGHTS, iAttributeRights).hasSelf();
	}
	
	public boolean hasAttributeSupervisorRights(int iAttributeRights)
	{
		return new NdsAttributeRights(NdsRights.ALL_ATTRIBUTES_RIGHTS, iAttributeRights).hasSupervisor();
	}
}
