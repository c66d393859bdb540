package com.novell.nam.common.util.exec.netstat;

import java.security.InvalidParameterException;

/**
 * Syntax representing all numeric values in the data (i.e. 1234)
 */
public class SyntaxNumeric implements ISyntax
{
   private long m_lNumeric;
   private boolean m_bUnknown = false;
   
   /**
    * Create a numeric syntax
    *
    * @param strNumeric numeric string; null or empty means unknown.
    * @throws InvalidParameterException.  If the string contains a non digit character
    * @throws NumberFormatException if unable to create the number
    */
   public SyntaxNumeric(String strNumeric) throws InvalidParameterException, NumberFormatException
   {
      // An unknown value never matches in equalsOneOf and prints as "". The Long.MIN_VALUE
      // placeholder is returned by getNumeric.
      if ((null == strNumeric) || (0 == strNumeric.length()))
      {
         m_bUnknown = true;
         m_lNumeric = Long.MIN_VALUE;
      }
      else
      {
         // Any sign character is rejected, so negative numbers cannot be parsed. Digits beyond the
         // long range pass this check but throw NumberFormatException in parseLong.
         for (int i=0; i<strNumeric.length(); i++)
         {
            char c = strNumeric.charAt(i);
            if (!Character.isDigit(c))
               throw new InvalidParameterException("Non Numeric Character: "+c);
         }
         m_lNumeric = Long.parseLong(strNumeric);
      }
   }
   
   /*
    * Get long representation of the numeric value
    *
    * @return long int representation
    */
   public long getNumeric() {return m_lNumeric;}
   
   public boolean isUnknown() { return m_bUnknown; }
   
   /*
    * Test to see if this SyntaxNumeric equals one of the numbers in the array.
    *
    * @param arValues array of objects to compare to.  Object must be of type Integer or Long
    * @return true if this SyntaxNumeric equals one in the list
    *
    * @see ISyntax#equalsOneOf(Object[])
    */
   public boolean equalsOneOf(Object[] arValues)
   {
      if (!isUnknown() && (null != arValues))
      {
         for (int i=0; i<arValues.length; i++)
         {
            long lTargetValue = 0;
            // Integers are widened to long before comparing. Other number types and Strings are
            // skipped.
            if ((arValues[i] instanceof Integer) || (arValues[i] instanceof Long))
            {
               if (arValues[i] instanceof Integer)
                  lTargetValue = (long)((Integer)arValues[i]).intValue();
               else if (arValues[i] instanceof Long)
                  lTargetValue = ((Long)arValues[i]).longValue();
               if (lTargetValue == m_lNumeric)
                  return true;
            }
         }
      }
      return false;
   }
   
   public String toString()
   {
      if (isUnknown())
         return "";
      else
         return ""+m_lNumeric;
   }
}
