/*
 * Encodes an LDAP extended request asking for a trustee's effective rights on an object, over
 * either its entry or one named attribute, and passes the attribute name to the response it
 * creates so the returned number is read as the right kind of rights.
 */
package com.novell.nam.common.ldap.jndi.ext;

import com.sun.jndi.ldap.BerEncoder;

import java.io.IOException;

import javax.naming.NamingException;
import javax.naming.ldap.ExtendedRequest;
import javax.naming.ldap.ExtendedResponse;

public final class GetEffectiveRightsRequest implements ExtendedRequest
{
  public static final String OID = "2.16.840.1.113719.1.27.100.33";

  private String object;
  private String trustee;
  private String attrName;

  public GetEffectiveRightsRequest(String object, String trustee)
  {
    this.object = object;
    this.trustee = trustee;
    // Equal to NdsRights.ENTRY_RIGHTS, so replies to this form decode as NdsEntryRights.
    attrName = "[Entry Rights]";
  }

  public GetEffectiveRightsRequest(String object, String trustee, String attrName)
  {
    this.object = object;
    this.trustee = trustee;
    this.attrName = attrName;
  }

  @Override
  public ExtendedResponse createExtendedResponse(String id, byte[] berValue, int offset, int length) throws NamingException
  {
    return new GetEffectiveRightsResponse(id, berValue, offset, length, attrName);
  }

  @Override
  public byte[] getEncodedValue()
  {
    BerEncoder ber = new BerEncoder();

    try
    {
      // Object, trustee and attribute name are written in this order as back-to-back octet
      // strings, with no enclosing sequence around them.
      ber.encodeString(object, true);
      ber.encodeString(trustee, true);
      ber.encodeString(attrName, true);
    }
    catch (IOException e)
    {
    }

    return ber.getTrimmedBuf();
  }

  @Override
  public String getID()
  {
    return OID;
  }

  public String getObject()
  {
    return object;
  }

  public String getTrustee()
  {
    return trustee;
  }

  public String getAttributeName()
  {
    return attrName;
  }
}
