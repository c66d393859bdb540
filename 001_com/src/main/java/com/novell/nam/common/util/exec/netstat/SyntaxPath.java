package com.novell.nam.common.util.exec.netstat;

import java.security.InvalidParameterException;

/**
 * This is the path syntax part (i.e. /sbin/init)
 */
public class SyntaxPath implements ISyntax
{
   private String m_strPath;
   
   /**
    * Create the path
    * 
    * @param strPath path of the file; null is stored as an empty string.
    */
   public SyntaxPath(String strPath) throws InvalidParameterException
   {
      // Any string is accepted as a path; nothing is checked.
      m_strPath = strPath;
      if (null == m_strPath) m_strPath = "";
   }
   
   public String getPath() {return m_strPath;}
   
   /*
    * Test to see if this SyntaxPath is identical to one of the path strings in the array.
    *
    * @param arValues array of objects to compare to.  Object must be of type String
    * @return true if this SyntaxPath is identical to one in the list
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
               // Paths are compared ignoring case, so "/SBIN/init" matches "/sbin/init".
               if (m_strPath.equalsIgnoreCase((String)arValues[i]))
                  return true;
            }
         }
      }
      return false;
   }
   
   public String toString()
   {
      return m_strPath;
   }
}
