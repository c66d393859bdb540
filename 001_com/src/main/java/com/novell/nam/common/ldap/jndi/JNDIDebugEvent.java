package com.novell.nam.common.ldap.jndi;

/**
 *
 *  Represents a debug event worthy of targeted capture by logging calls.
 *
 * 
 */

public class JNDIDebugEvent {
//**********************************************************************************************
 //** Members
 //**********************************************************************************************	
 	private String m_strMessage;
 	private String m_strClassName;
 	private String m_strMethodName;
 	private int m_iLineNumber;
 	private String m_strThreadName;
 	private long m_lTime;

  //**********************************************************************************************
  //** Constructor
  //**********************************************************************************************
 	public JNDIDebugEvent (String strMessage) {
 		// Assign the time and default values
 		m_lTime = System.currentTimeMillis();
 		// These defaults remain when no caller frame is available.
 		m_strClassName = "";
 		m_strMethodName = "";
 		m_iLineNumber = -1;
 		
 		// Create this object
 		m_strMessage = strMessage;
 		
 		Thread thread = Thread.currentThread();
 		m_strThreadName = thread.getName();
 		
 		StackTraceElement stackTrace[] = Thread.currentThread().getStackTrace();
 		// Frame 0 is getStackTrace and frame 1 this constructor, so frame 2 is the code that built
 		// the event. The JVM may omit frames, and then the defaults stay.
 		if ((null != stackTrace) && (3 <= stackTrace.length)) {
 			// A subclass constructor calling this one shifts frame 2 to that subclass constructor.
 			m_strClassName = stackTrace[2].getClassName();
 			m_strMethodName = stackTrace[2].getMethodName();
 			m_iLineNumber = stackTrace[2].getLineNumber();
 			
 			// Strip off the package prefix
 			int iIdx = m_strClassName.lastIndexOf(".");
 			// Example: "com.example.Pool$Worker" becomes "Pool$Worker"; a class in the default
 			// package has no dot and is kept whole.
 			if (-1 != iIdx) {
 				m_strClassName = m_strClassName.substring(iIdx + 1);
 			}
 		}
 	}
 	
 	// Method to trigger for retrieving the event message
  public String getMessage () {
  	return m_strMessage;
  }

  // Method to trigger for retrieving the class name of the event
  public String getClassName () {
  	return m_strClassName;
  }
  
  // Method to trigger for retrieving the method name of the event
  public String getMethodName () {
  	return m_strMethodName;
  }
  
  // Method to trigger for retrieving the thread name of the event
  public String getThreadName () {
  	return m_strThreadName;
  }
  
  // Method to trigger for retrieving the line of the event
  public int getLineNumber () {
  	return m_iLineNumber;
  }
  
  // Method to trigger for retrieving the time of the event
  public long getTime () {
  	return m_lTime;
  }
  
}
