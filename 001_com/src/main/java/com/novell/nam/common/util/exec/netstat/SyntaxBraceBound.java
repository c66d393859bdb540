package com.novell.nam.common.util.exec.netstat;

import java.security.InvalidParameterException;

/**
 * Brace bound syntax part.  [a.b.c.d] in the netstat output.
 */
public class SyntaxBraceBound implements ISyntax
{
   private String m_strBraceBound = "";
   
   /**
    * Parse the brace bound string to extract the brace bound value.
    *
    * @throws InvalidParameterException if parse error occurred
    */
   public SyntaxBraceBound(String strBraceBound) throws InvalidParameterException
   {
      // Null or empty input leaves the value "" without error. A whitespace-only string is trimmed
      // to "" below and then fails the brace check.
      if ((null != strBraceBound) && (0 != strBraceBound.length()))
      {
         strBraceBound = strBraceBound.trim();
         if ((!strBraceBound.startsWith("[")) || (!strBraceBound.endsWith("]")))
            throw new InvalidParameterException("Brace Bound String does not start or end with brace! "+strBraceBound);
         // The stored value is trimmed but keeps its braces, so "[a.b]" is returned with the
         // brackets.
         m_strBraceBound = strBraceBound;
      }
   }
   
   /**
    * Get the raw brace bound string
    */
   public String getBraceBound() {return m_strBraceBound;}
   
   /**
    * Return true if the value is partially matched (i.e. contain) by one of the values in the list.
    * This is not identical matching because the wildcard matching rules in the parts makes exact
    * matching difficult.
    */
   public boolean equalsOneOf(Object[] arValues)
   {
      if (null != arValues)
      {
         for (int i=0; i<arValues.length; i++)
         {
            if (arValues[i] instanceof String)
            {
               if ((-1) != m_strBraceBound.indexOf((String)arValues[i]))
                  return true;
            }
         }
      }
      return false;
   }
   
   public String toString()
   {
      return m_strBraceBound;
   }
}
