package com.novell.nam.common.util.exec.netstat;

import java.security.InvalidParameterException;

/**
 * This is alpha numeric syntax part
 */
public class SyntaxAlphaNumeric implements ISyntax
{
   private String m_strAlphaNumeric = "";
   
   /*
    * Create the alpha numeric syntax
    *
    * @param strAlphaNumeric Alpha and/or Numeric data.
    * @throws InvalidParameterException.  If a parse error occurs
    */
   public SyntaxAlphaNumeric(String strAlphaNumeric) throws InvalidParameterException
   {
      // A null argument throws NullPointerException here. An empty string passes and is stored as
      // "". Underscore is allowed besides letters and digits, and Character.isLetter/isDigit also
      // accept non-ASCII letters and digits.
      for (int i=0; i<strAlphaNumeric.length(); i++)
      {
         char c = strAlphaNumeric.charAt(i);
         if (('_' != c) && (!Character.isLetter(c)) && (!Character.isDigit(c)))
            throw new InvalidParameterException("Non AlphaNumeric Character: "+c);
      }
      m_strAlphaNumeric = strAlphaNumeric;
   }
   
   /**
    * Get the alpha numeric value
    */
   public String getAlphaNumeric() {return m_strAlphaNumeric;}
   
   /*
    * Test to see if this SyntaxAlphaNumeric equals (ignoring case) one of the strings in the array.
    *
    * @param arValues array of objects to compare to.  Object must be of type String
    * @return true if this SyntaxAlphaNumeric equals one in the list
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
               // The match ignores case, and entries that are not Strings are skipped instead of
               // rejected.
               if (m_strAlphaNumeric.equalsIgnoreCase((String)arValues[i]))
                  return true;
            }
         }
      }
      return false;
   }
   
   public String toString()
   {
      return m_strAlphaNumeric;
   }
}
