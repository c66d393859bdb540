/*
 * String constants shared by the audit code: the location of its configuration file, keys and
 * accepted values read from that file, element and attribute names of an XML server configuration,
 * XPath expressions over that XML, and fixed message and connector values. There is no behaviour;
 * every field is static final.
 */
package com.novell.nam.common.audit;

public class AuditConstants {
	
	/**
	 * The file name is appended to both per-OS paths, so renaming it changes both.
	 */
	public static final String CONF_FILENAME					= 	"Auditlogging.cfg";
	public static final String CONF_FILEPATH_LINUX				= 	"/etc/" + CONF_FILENAME;
	public static final String CONF_FILEPATH_WINDOWS			= 	"C:\\Windows\\" + CONF_FILENAME;
	
	// Log location is different for Windows and Linux
	public static final String LOG_LOCATION_LINUX				=	"/var/opt/novell/syslog/";
	public static final String LOG_LOCATION_WINDOWS				=	"C:\\Program Files\\Novell\\Syslog\\";
	
	// Audit Logging Options
	public static final String AUDIT_TARGET_KEY					=	"LOGDEST";						//		Log destination:Syslog,console,PA
	/**
	 * SEND_TO_LOGFILE holds "console", so the constant name and the configured value differ.
	 */
	public static final String SEND_TO_LOGFILE 					= 	"console";
	public static final String SEND_TO_PA						= 	"PA";
	public static final String SEND_TO_SYSLOG					= 	"syslog";
	public static final String USE_LOGGER_WITH_NAME				=	"LoggerWithName";
	public static final String CUSTOM_LOGGER_NAME				=	"CustomLoggerName";
	public static final String FORMAT_KEY						=	"FORMAT";
	public static final String SECONDARY_FORMAT_KEY				=	"SECONDARYFORMAT";
	/**
	 * The key text of TERTIARY_FORMAT_KEY does not follow its constant name, so search by value
	 * when tracing where it is read.
	 */
	public static final String TERTIARY_FORMAT_KEY				=	"INTERSETFORMAT";

	
	/**
	 * Values expected under the format keys.
	 */
	public static final String FORMAT_CSV						=	"CSV";
	public static final String FORMAT_JSON						=	"JSON";
		

	/**
	 * AbstractAuditFormatter compares the mode with String.equals, so matching is case-sensitive
	 * and any value other than QUEUE_MODE gives direct appending.
	 */
	public static final String APPENDMODE_KEY 					= 	"APPENDMODE";
	public static final String DIRECT_MODE 						= 	"direct";
	public static final String QUEUE_MODE 						= 	"queue";
	
	public static final String INSTALLTYPE_KEY					=	"INSTALLTYPE";					//		Determines whether the current install is 'upgrade' or 'fresh'
	public static final String FRESH_INSTALL					=	"fresh";
	public static final String UPGRADE							=	"upgrade";

	/**
	 * Keys for a server address and port, kept separate from the XML attribute names below.
	 */
	public static final String SERVER_IP                      	= 	"SERVERIP";
	public static final String SERVER_PORT                    	= 	"SERVERPORT";

	// Tags within our custom conf file
	public static final String LOGGING_SERVERS          		= 	"secureLoggingServers";
	public static final String SERVER_ELEMENT        			= 	"server";
	public static final String LOGGING_PORT             		= 	"secureLoggingPort";
	public static final String PORT                     		= 	"port";
	public static final String SECONDARY_PORT           		= 	"secondaryPort";
	public static final String TERTIARY_PORT            		= 	"tertiaryPort";
	public static final String EVENTS                   		= 	"events";
	public static final String AUDIT_SERVER             		= 	"auditServer";
	public static final String INITIAL_SERVER           		= 	"initial";
	public static final String SERVER_TYPE                    	=   "type";
	public static final String FORMAT                         	= 	"format";
	public static final String SECONDARY_FORMAT               	= 	"secondaryFormat";
	public static final String HEALTH_CHANGES                 	= 	"healthChanges";
	public static final String SERVER_IMPORTS         	  		= 	"serverImports";
	public static final String SERVER_DELETES         	  		= 	"serverDeletes";
	public static final String SERVER_STATS          	  		= 	"serverStatistics";
	public static final String CONIFG_CHANGES                 	= 	"configChanges";
	/**
	 * SERVER_ELEMENT and LOGGING_SERVERS_ELEMENT hold the same tag, so either name selects the
	 * server element.
	 */
	public static final String LOGGING_SERVERS_ELEMENT        	= 	"server";
	public static final String IP_ADDRESS                     	= 	"address";
	public static final String LOGGING_ACTIONS				  	= 	"secureLoggingActions";
	public static final String NAT_ADDRESS					  	= 	"natAddress";		
	/**
	 * Attribute whose value, one of the three flags below, marks a server's tier.
	 */
	public static final String SERVER_FLAG					= 	"flag";
	public static final String PRIMARY_SERVER_FLAG			  	= 	"primary";
	public static final String SECONDARY_SERVER_FLAG		  	= 	"secondary";
	public static final String TERTIARY_SERVER_FLAG			  	= 	"tertiary";
	
	/**
	 * Root element that each XPath below spells out literally rather than concatenating this
	 * constant.
	 */
	public static final String BASE_X_PATH					 	= 	"/romaAppliancesContainer";

	public static final String STOP_ON_FAILURE					= 	"stoponfailure";
	
	/**
	 * Selects every server element regardless of flag.
	 */
	public static final String SERVER_XPATH_EXPR				= 	"/romaAppliancesContainer/secureLoggingServers/server";
	
	/**
	 * These literals repeat the tag, attribute and flag values above instead of building on them,
	 * so renaming any of those constants leaves the paths unchanged and they must be edited by
	 * hand.
	 */
	public static final String SERVER_XPATH_EXPR_PRIMARY		= 	"/romaAppliancesContainer/secureLoggingServers/server[@flag=\"primary\"]";
	public static final String PRIMARY_SERVER_ADDRESS			= 	"/romaAppliancesContainer/secureLoggingServers/server[@flag=\"primary\"]/@address";
	public static final String PRIMARY_SERVER_PORT				= 	"/romaAppliancesContainer/secureLoggingServers/server[@flag=\"primary\"]/@port";
	public static final String PRIMARY_SERVER_FORMAT			= 	"/romaAppliancesContainer/secureLoggingServers/server[@flag=\"primary\"]/@format";
	public static final String PRIMARY_NAT_SERVER				= 	"/romaAppliancesContainer/secureLoggingServers/server[@flag=\"primary\"]/@natAddress";
	
	public static final String SERVER_XPATH_EXPR_SECONDARY		= 	"/romaAppliancesContainer/secureLoggingServers/server[@flag=\"secondary\"]";
	/**
	 * The secondary and tertiary address constants carry no _ADDRESS suffix but select the same
	 * address attribute.
	 */
	public static final String SECONDARY_SERVER					= 	"/romaAppliancesContainer/secureLoggingServers/server[@flag=\"secondary\"]/@address";
	public static final String SECONDARY_SERVER_PORT			= 	"/romaAppliancesContainer/secureLoggingServers/server[@flag=\"secondary\"]/@port";
	public static final String SECONDARY_SERVER_FORMAT			= 	"/romaAppliancesContainer/secureLoggingServers/server[@flag=\"secondary\"]/@format";
	
	public static final String SERVER_XPATH_EXPR_TERTIARY		= 	"/romaAppliancesContainer/secureLoggingServers/server[@flag=\"tertiary\"]";
	public static final String TERTIARY_SERVER					= 	"/romaAppliancesContainer/secureLoggingServers/server[@flag=\"tertiary\"]/@address";
	public static final String TERTIARY_SERVER_PORT				= 	"/romaAppliancesContainer/secureLoggingServers/server[@flag=\"tertiary\"]/@port";
	public static final String TERTIARY_SERVER_FORMAT			= 	"/romaAppliancesContainer/secureLoggingServers/server[@flag=\"tertiary\"]/@format";
	
	//Interset messages
	public static final String AUDIT_INTERSET_MSG_SYSLOG_NOT_ENABLED = "Sending events to Interset is disabled as syslog is not configured in the Auditing UI";
	public static final String AUDIT_INTERSET_MSG_NO_CHANGES = "Audit configuration is up to date.";
	//Fixed values for Interset Connector configuration
	public static final String AUDIT_INTERSET_CONNECTOR_HOST = "127.0.0.1";
	public static final String AUDIT_INTERSET_CONNECTOR_PORT = "1291";
		
	
}
