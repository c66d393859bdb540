/*
 * Decodes the reply to GetEffectiveRightsRequest: the constructor parses one BER integer from the
 * given slice, and getRights wraps that number as entry or attribute rights depending on the
 * attribute name passed down from the request.
 */
package com.novell.nam.common.ldap.jndi.ext;

import com.sun.jndi.ldap.BerDecoder;

import java.io.IOException;

import javax.naming.ldap.ExtendedResponse;

public final class GetEffectiveRightsResponse implements ExtendedResponse
{
  private String OID = "2.16.840.1.113719.1.27.100.34";

  private byte[] responseBer;
  private int rights;
  private String attrName;

  public GetEffectiveRightsResponse(String id, byte[] berValue, int offset, int length, String attrName)
  {
    responseBer = berValue;
    this.attrName = attrName;

    BerDecoder ber = new BerDecoder(berValue, offset, length);

    try
    {
      rights = ber.parseInt();
    }
    catch (IOException e)
    {
    }
  }

  @Override
  public byte[] getEncodedValue()
  {
    // This is the whole array given to the constructor, not only the offset/length slice that was
    // parsed.
    return responseBer;
  }

  @Override
  public String getID()
  {
    return OID;
  }

  public NdsRights getRights()
  {
    if (attrName.equals(NdsRights.ENTRY_RIGHTS))
    {
      return new NdsEntryRights(rights);
    }
    else {
      return new NdsAttributeRights(attrName, rights);
    }
  }
}
