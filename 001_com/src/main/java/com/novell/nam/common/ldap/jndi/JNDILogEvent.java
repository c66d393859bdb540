package com.novell.nam.common.ldap.jndi;

/**
 * The JNDILogEvent class provides a standard definition/representation
 * for logging events that may be generated from the Novell JNDI library.
 * 
 * Log Events set a level attribute. Implementers may use a Log Listener
 * which will impose certain levels of logging, even though the log event
 * allocated and set it's level.
 * 
 * Log Events can set the firing Session and it's Id. For events that
 * are not bound to a certain Session, if their session Id is unknown,
 * or if the session Id is expected to be at an inappropriate state
 * the standard definition constants can be set.    
 */
public class JNDILogEvent 
{
	/////////////////////////////////////////////////////////////////////////
	//                              Definitions
	/////////////////////////////////////////////////////////////////////////
	/** Defines the log message session Id as unknown. */
	public final static String SESSIONID_UNKNOWN = null;
	/** Defines the log message Session Id as being unavailable. */
	public final static String SESSIONID_UNAVAILABLE = null;
	/** Defines the log message session Id as inappropriate for the log event. */
	public final static String SESSIONID_INAPPROPRIATE = null;
	
	/** Log Listeners may implement 'fatal' log events. */
	public final static int LEVEL_FATAL = 0;
	/** Log listeners may implement 'warning' log events. */
	public final static int LEVEL_WARNING = 1;
	/** Log listeners may (should) implement 'info' log events. */
	public final static int LEVEL_INFO = 2;
	/** Log listeners may (should) implement 'debug' log events. */
	public final static int LEVEL_DEBUG = 3;
	

	/////////////////////////////////////////////////////////////////////////
	//                                Data
	/////////////////////////////////////////////////////////////////////////
	/** The Id of the formatted message to be logged. */
	private int m_iId;
	
	/** The actual text message to be logged. */
	private String m_strMessage;
	
	/** The session Id that is either firing the message, or is affected by the message. */
	private String m_strSession;
	
	/** The replacement values for the formatted message. */
	private Object m_arObjects[];
	
	/** The level of logging. */
	private int m_iLevel;
	
	/////////////////////////////////////////////////////////////////////////
	//                              Construction 
	/////////////////////////////////////////////////////////////////////////

	/**
	 * Instantiates a JNDILogEvent instance.
	 * @param strMessage the text message to log.
	 * @param iLevel the level of logging.
	 */
	public JNDILogEvent(String strMessage, int iLevel)
	{
		// Text-only event: the Id is ID_TEXT_MESSAGE (0), so listeners should read getMessage().
		// The session is SESSIONID_UNKNOWN (null) and there are no replacement values.
		this(ID_TEXT_MESSAGE,strMessage,SESSIONID_UNKNOWN,null,iLevel);
	}
	
	/**
	 * Instantiates a JNDILogEvent instance.
	 * @param strMessage the text message to log.
	 * @param arObjects the replacement values to be substituted into the formatted string.
	 * @param iLevel the level of logging.
	 */
	public JNDILogEvent(String strMessage,Object arObjects[],int iLevel)
	{
		// The Id is still ID_TEXT_MESSAGE, so strMessage itself carries the format and arObjects
		// holds the values substituted into it.
		this(ID_TEXT_MESSAGE,strMessage,SESSIONID_UNKNOWN,arObjects,iLevel);
	}
	
	/**
	 * Instantiates a JNDILogEvent instance.
	 * @param iId the Id of the formatted message.
	 * @param arObjects the replacement values for the formatted string.
	 * @param iLevel the level of logging.
	 */
	public JNDILogEvent(int iId,Object arObjects[],int iLevel)
	{
		// Id-based event with no text, so getMessage() returns null and toString() prints "null"
		// for the message.
		this(iId,null,SESSIONID_UNKNOWN,arObjects,iLevel);
	}

	/**
	 * Instantiates a JNDILogEvent instance
	 * @param iId the Id of the formatted message.
	 * @param strMessage the text message to log 
	 * @param strSession the Id of the Session that is firing the event.
	 * @param arObjects the replacement values for the formatted string.
	 * @param iLevel the level of logging.
	 */
	public JNDILogEvent(int iId,String strMessage,String strSession,Object arObjects[],int iLevel)
	{
		// Nothing is checked. A level outside LEVEL_FATAL..LEVEL_DEBUG (0..3) passes through
		// unchanged, and the array is kept by reference, so later changes made by the caller show
		// up in getObjects().
		super();
		m_iId = iId;
		m_arObjects = arObjects;
		m_strSession = strSession;
		m_strMessage = strMessage;
		m_iLevel = iLevel;
	}
	
	/////////////////////////////////////////////////////////////////////////
	//                              Accessors 
	/////////////////////////////////////////////////////////////////////////	
	
	/**
	 * Gets the Id of the formatted message for the log event. This value
	 * is used in place of the text message string. Not all log events 
	 * may set string Id.
	 * @return the message Id.
	 */
	public int getId()
	{
		return m_iId;
	}

	
	/**
	 * Gets the Objects used as replacement values in the formatted string.
	 * @return the Objects.
	 */
	public Object[] getObjects()
	{
		// This is the same array given to the constructor, so changes to its elements are seen by
		// every holder of this event.
		return m_arObjects;
	}

	/**
	 * Gets the Id of the Session that fired the log event.
	 * @return the Session Id.
	 */
	public String getSession()
	{
		// All three SESSIONID_* constants are null, so a null here cannot tell unknown,
		// unavailable and inappropriate apart.
		return m_strSession;
	}
	
	/**
	 * Get the text message for a log event. This value is used in place
	 * of the formatted message string.  Not all log events may set 
	 * a text message.
	 * @return the text message for the log event. 
	 */
	public String getMessage()
	{
		return m_strMessage;
	}

	/**
	 * Gets the level of the log event.
	 * @return the log level.
	 */
	public int getLevel()
	{
		return m_iLevel;
	}
	
	/**
	 * Gets a String representation of the JNDILogEvent
	 * @return string representation of JNDILogEvent.
	 */
	public String toString()
	{
		// Only the class name and the message text are printed; the Id, level, session and values
		// are left out. For an Id-based event this gives "JNDILogEvent\nnull\n".
		StringBuffer sbuffLogEvent = new StringBuffer();
		sbuffLogEvent.append(getClass().getSimpleName()
							 ).append("\n"
							 ).append(getMessage()
						 	 ).append("\n");
		
		return sbuffLogEvent.toString();
	}
	
	/////////////////////////////////////////////////////////////////////////
	//                              String Ids
	/////////////////////////////////////////////////////////////////////////
	
	/**
	 * @see #getId() 
	 */
	public final static int ID_TEXT_MESSAGE = 0;
	
	/**
	 * An unknown directory type was given, the default is used.
	 */
	public final static int ID_UNKNOWN_DIRECTORY_TYPE_USING_DEFAULT = 1;
	
	/**
	 * A LDAP store plugin class could not be instantiated.
	 */
	public final static int ID_CANNOT_INSTANTIATE_LDAP_STORE_PLUGIN_CLASS = 2;
	
	/**
	 * A replica could not be initialized.
	 */
	public final static int ID_LOG_JNDI_REPLICA_INITFAILURE = 3;
	
	/**
	 * A replica was initialized.
	 */
	public final static int ID_LOG_JNDI_REPLICA_INITSUCCESS = 4;
}
