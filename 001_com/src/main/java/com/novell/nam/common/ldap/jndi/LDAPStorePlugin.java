package com.novell.nam.common.ldap.jndi;

import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.ldap.ExtendedRequest;
import javax.naming.ldap.ExtendedResponse;

/**
 * What a user store needs to know of one type of directory: the names of
 * its attributes and classes, how its bind failures are reported and, where
 * the directory supports them, its effective rights.
 * 
 * A directory without effective rights retrieval keeps the defaults of this
 * class, which grant no rights.
 */
public abstract class LDAPStorePlugin
{
	/////////////////////////////////////////////////////////////////////////
	//                              Names
	/////////////////////////////////////////////////////////////////////////
	
	public abstract String getDirectoryName();
	
	public abstract String getGUIDAttributeName();
	
	public abstract String getMemberAttributeName();
	
	public abstract String getUserClassName();
	
	public abstract String getUserNamingAttrName();
	
	public abstract String getFailedLoginCountAttributeName();
	
	/////////////////////////////////////////////////////////////////////////
	//                              Connections
	/////////////////////////////////////////////////////////////////////////
	
	/**
	 * Called with the environment of each new connection before it is
	 * created; a directory may add entries.
	 * @param environment the JNDI environment of the connection.
	 */
	public void onCreateConnection(Hashtable<String, Object> environment)
	{
	}
	
	/**
	 * Maps a bind failure of the directory to the JNDIException that tells
	 * its cause.
	 * @param ne the failure reported by JNDI.
	 * @return the exception telling the cause, or null if it is not known.
	 */
	protected abstract JNDIException getBindFailure(NamingException ne);
	
	/**
	 * Called when a bind fails with invalid credentials.
	 * @throws JNDIException the cause the directory gives, else an incorrect password.
	 */
	public void onCreateConnectionException(AuthenticationException ae)
		throws JNDIException
	{
		JNDIException je = getBindFailure(ae);
		throw (null != je) ? je : new JNDIExceptionIncorrectPassword(ae, ae.getLocalizedMessage());
	}
	
	/**
	 * Called when the directory is unwilling to perform a bind.
	 * @throws JNDIException the cause the directory gives, if it is known.
	 */
	public void onCreateConnectionException(OperationNotSupportedException onse)
		throws JNDIException
	{
		JNDIException je = getBindFailure(onse);
		if (null != je)
		{
			throw je;
		}
	}
	
	/////////////////////////////////////////////////////////////////////////
	//                              User Accounts
	/////////////////////////////////////////////////////////////////////////
	
	/**
	 * Gets the attributes of a user account to create.
	 * @param strCorrelationId the id that correlates the pre and post calls.
	 * @param name the value of the naming attribute.
	 * @param password the password, or null.
	 * @param context the DN of the container of the account.
	 * @return the attributes of the new account.
	 */
	public Attributes preUserAccountCreation(String strCorrelationId, String name, String password, String context)
	{
		Attributes attrs = new BasicAttributes(true);
		attrs.put("objectClass", getUserClassName());
		attrs.put(getUserNamingAttrName(), name);
		attrs.put("cn", name);
		attrs.put("sn", name);
		if (null != password)
		{
			attrs.put("userPassword", password);
		}
		return attrs;
	}
	
	/**
	 * Gets the attribute values to set on a user account once it is created.
	 * @return the values by attribute name, empty if there are none.
	 */
	public Hashtable<String, Object> postUserAccountCreation(String strCorrelationId, String name, String password, String context)
	{
		return new Hashtable<String, Object>();
	}
	
	/////////////////////////////////////////////////////////////////////////
	//                              Effective Rights
	/////////////////////////////////////////////////////////////////////////
	
	public boolean supportsEffectiveRightsRetrieval()
	{
		return false;
	}
	
	public ExtendedRequest getEntryEffectiveRightsExtendedRequest(String objectDN, String trusteeDN)
	{
		return null;
	}
	
	public ExtendedRequest getAttributeEffectiveRightsExtendedRequest(String objectDN, String trusteeDN)
	{
		return null;
	}
	
	public int getEntryEffectiveRights(ExtendedResponse response)
	{
		return 0;
	}
	
	public int getAttributeEffectiveRights(ExtendedResponse response)
	{
		return 0;
	}
	
	public boolean hasEntrySupervisorRights(int iEntryRights)
	{
		return false;
	}
	
	public boolean hasEntryBrowseRights(int iEntryRights)
	{
		return false;
	}
	
	public boolean hasEntryRenameRights(int iEntryRights)
	{
		return false;
	}
	
	public boolean hasEntryDeleteRights(int iEntryRights)
	{
		return false;
	}
	
	public boolean hasEntryAddRights(int iEntryRights)
	{
		return false;
	}
	
	public boolean hasAttributeCompareRights(int iAttributeRights)
	{
		return false;
	}
	
	public boolean hasAttributeReadRights(int iAttributeRights)
	{
		return false;
	}
	
	public boolean hasAttributeWriteRights(int iAttributeRights)
	{
		return false;
	}
	
	public boolean hasAttributeSelfRights(int iAttributeRights)
	{
		return false;
	}
	
	public boolean hasAttributeSupervisorRights(int iAttributeRights)
	{
		return false;
	}
	
	public boolean hasObjectSearchRights(int iEntryRights, int iAttributeRights)
	{
		return hasEntryBrowseRights(iEntryRights) && hasAttributeCompareRights(iAttributeRights);
	}
}
