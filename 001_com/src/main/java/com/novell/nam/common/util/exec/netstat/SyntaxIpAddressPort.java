package com.novell.nam.common.util.exec.netstat;

import java.security.InvalidParameterException;
import java.util.StringTokenizer;

/**
 * This is the IpAddress:Port syntax part
 */
public class SyntaxIpAddressPort implements ISyntax
{
   private String m_strIpAddress = "";
   private       int    m_iPort = 0;

   private static final String WILDCARD = "*";
   private static final String IP_WILDCARD = ":::";
   private static final String ALLADDRESS_ALLPORT1 = WILDCARD + ":" + WILDCARD;  // "*:*" 
   private static final String ALLADDRESS_ALLPORT2 = IP_WILDCARD + WILDCARD; // ":::*"
   
   public static final String ALL_IPADDRESS = WILDCARD; 
   /**
    * Both sentinels are negative so they cannot collide with a parsed port. equalsOneOf and
    * toString branch on them.
    */
   public static final int ALL_PORT = -1; // -1 reserved for connection since valid port is > 0
   public static final int NO_PORT = -2;   // no port specified.
   
   /**
    * Parse the ip address and port
    * 
    * @param strIpAddressPort ip address and port string.
    * @throws InvalidParameterException.  If the ip address or port format is invalid
    * @throws NumberFormatException if the port is not a number
    */
   public SyntaxIpAddressPort(String strIpAddressPort) throws InvalidParameterException, NumberFormatException
   {
      // A null argument throws NullPointerException. Surrounding whitespace is ignored.
      strIpAddressPort = strIpAddressPort.trim();
      if (0 == strIpAddressPort.length())
         m_iPort = NO_PORT; // empty string
      else if ((strIpAddressPort.equals(ALLADDRESS_ALLPORT1)) || (strIpAddressPort.equals(ALLADDRESS_ALLPORT2)))
      {
         m_strIpAddress = ALL_IPADDRESS;
         m_iPort = ALL_PORT;
      }
      else
      {
         if (strIpAddressPort.startsWith(IP_WILDCARD)) 
         { // ':::' prefix means all addresses, the rest is the port
            m_strIpAddress = ALL_IPADDRESS;
            strIpAddressPort = strIpAddressPort.substring(IP_WILDCARD.length());
            m_iPort = Integer.parseInt(strIpAddressPort);
         }
         else
         {
            // must be IP:PORT
            StringTokenizer st = new StringTokenizer(strIpAddressPort, ":", false);
            // StringTokenizer merges adjacent colons, so "a::b" counts as two tokens, while any
            // address with more colons is rejected. "*:80" passes here but then fails the
            // dotted-address check below.
            if (2 != st.countTokens())
               throw new InvalidParameterException("Invalid Ip Address and Port String: " + strIpAddressPort);
            m_strIpAddress = st.nextToken();
            String strPort = st.nextToken();
            if (strPort.equals(WILDCARD))
            {
               // wildcard for all ports.
               m_iPort = ALL_PORT;
            } else
            {
                // The port is parsed before the address is checked, so a bad port throws
                // NumberFormatException even when the address is also malformed.
                m_iPort = Integer.parseInt(strPort);
            }
            // Each of the four parts must be 1 to 3 characters that parse as an int. Only the
            // length and the parse are checked, so "999" passes.
            st = new StringTokenizer(m_strIpAddress, ".", false);
            if (4 != st.countTokens())
               throw new InvalidParameterException("Invalid Ip Address Format: " + m_strIpAddress);
            for (int i=0; i<4; i++)
            {
               String strAddressPart = st.nextToken();
               if (strAddressPart.length() > 3) // too long!
                  throw new InvalidParameterException("Invalid Ip Address Format: " + m_strIpAddress);
               else
               {
                  try
                  {
                     Integer.parseInt(strAddressPart);
                  } catch (NumberFormatException nfe)
                  {
                     throw new InvalidParameterException("Invalid Ip Address Format. Non Numeric: " + m_strIpAddress);
                  }
               }
            }
         }
      }
   }
   
   /**
    * Get the ip address
    * An empty string is returned if not set.
    */
   public String getIpAddress() {return m_strIpAddress;}
   
   /**
    * Get port
    * ALL_PORT is reserved and connotes that this object applied to all ports.
    * NO_PORT is returned if no port has been specified (empty string).
    */
   public int getPort() {return m_iPort;}
   
   /*
    * Test to see if this SyntaxIpAddressPort is identical to one of the SyntaxIpAddressPort
    * values in the array.
    *
    * @param arValues array of objects to compare to.  Object must be of type String or Integer
    * @return true if this SyntaxIpAddressPort is identical to one in the list
    *
    * @see ISyntax#equalsOneOf(Object[])
    */
   public boolean equalsOneOf(Object[] arValues)
   {
      if (null != arValues)
      {
         for (int i=0; i<arValues.length; i++)
         {
            if (arValues[i] instanceof String)
            {
               String  strPattern = (String)arValues[i];
               StringTokenizer st = new StringTokenizer(strPattern, ":", false);
               if (1 == st.countTokens())
               {
                  // just IP address matching
                  if (m_strIpAddress.equals(strPattern))
                     return true;
               } else if (2 == st.countTokens())
               {
                  // address and port
                  String strPatternIpAddress = st.nextToken();
                  String strPatternPort = st.nextToken();
                  if (m_strIpAddress.equals(strPatternIpAddress))
                  {
                     // An object parsed with a wildcard port matches any port in the pattern.
                     if (ALL_PORT == m_iPort)
                        return true;
                     else if (strPatternPort.equals(""+m_iPort))
                        return true;
                  }
               }
            } else if (arValues[i] instanceof Integer)
            {  // checking port only.
               // An Integer compares the port only. A wildcard port matches every Integer.
               if (ALL_PORT == m_iPort)
                  return true;
               else if (((Integer)arValues[i]).intValue() == m_iPort)
                  return true;
            }
         }
      }
      return false;   
   }

   public String toString()
   {
      // ":::*" is rendered as "*:*". An empty input renders as ":".
      if (ALL_PORT == m_iPort)
         return m_strIpAddress + ":" + WILDCARD;
      else if (NO_PORT == m_iPort)
         return m_strIpAddress + ":";
      else
         return m_strIpAddress + ":" + m_iPort;
   }
}
