/*
 * Reads audit settings from a key=value file into a map and builds Log4j 2 logging chains from
 * them: a size-rolled file appender, a syslog appender, and a failover appender that sends each
 * event to syslog and switches to the file when syslog throws. syslogConfiguration builds up to
 * three such chains (primary, secondary, tertiary) inside one private LoggerContext and returns
 * their loggers keyed by output format, while consoleConfiguration builds a file-only chain. The
 * create methods all read the primaryConfig field, so it must be set first, and each failover
 * appender looks at whether the matching syslog field is set, so the syslog appender must be
 * created before it. close stops the primary chain and the context and drops the map, so it must
 * be the last call on an instance.
 */
package com.novell.nam.common.audit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.FailoverAppender;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.appender.SyslogAppender;
import org.apache.logging.log4j.core.appender.rolling.DefaultRolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.RollingFileManager;
import org.apache.logging.log4j.core.appender.rolling.SizeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.config.AppenderRef;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.apache.logging.log4j.core.net.Facility;
import org.apache.logging.log4j.core.net.Protocol;
import org.apache.logging.log4j.spi.ExtendedLogger;
import org.apache.logging.log4j.util.EnglishEnums;

public class AuditConfiguration {
    /**
     * Keys looked up in configMap; they must match the trimmed left-hand sides of lines in the
     * configuration file.
     */
    private static String SERVER_IP_KEY = "SERVERIP";
    private static String SERVER_PORT_KEY = "SERVERPORT";
    private static String ROLLOVER_SIZE_KEY = "ROLLFILEMAXSIZE";
    private static String ROLLOVER_FILE_NUM = "MAXFILES";
    private static String SECONDARY_SERVER_IP_KEY = "SECONDARYSERVERIP";
    private static String SECONDARY_SERVER_PORT_KEY = "SECONDARYSERVERPORT";
    /**
     * Fallback values returned by the getters when a key is absent or blank; ports and sizes stay
     * strings until the appender builders parse them.
     */
    private static String DEFAULT_SERVER_PORT = "1290";
    /**
     * Never read from the file; the tertiary syslog appender always uses this port on the primary
     * syslog host.
     */
    private static String DEFAULT_INTEGRATOR_SYSLOG_PORT = "1291";
    private static String DEFAULT_SERVER_IP = "localhost";
    private static String DEFAULT_PROTOCOL = "TCP";
    /**
     * Parsed by SizeBasedTriggeringPolicy, so "2MB" means 2 × 1024 × 1024 = 2,097,152 bytes before
     * a rollover.
     */
    private static String DEFAULT_ROLLOVER_SIZE = "2MB";
    private static String DEFAULT_ROLLOVER_FILE_NUM = "10";

    /**
     * Logger context built by syslogConfiguration or consoleConfiguration; each call replaces the
     * previous one without stopping it.
     */
    private LoggerContext ctx = null;
    /**
     * Configuration of ctx; every create method passes it to Log4j, so it must be set before any
     * appender is built.
     */
    private org.apache.logging.log4j.core.config.Configuration primaryConfig = null;
    private RollingFileAppender primaryRollappender = null;
    private SyslogAppender primarySyslog = null;
    private FailoverAppender primaryFail = null;
    private LoggerConfig primaryLoggerConfig = null;


    /**
     * Assigned from ctx.getConfiguration(), so it is the same object as primaryConfig, and all
     * three chains share one configuration.
     */
    private org.apache.logging.log4j.core.config.Configuration secondaryConfig = null;
    private RollingFileAppender secondaryRollappender = null;
    private SyslogAppender secondarySyslog = null;
    private FailoverAppender secondaryFail = null;
    private LoggerConfig secondaryLoggerConfig = null;


    /**
     * Also the same configuration object as primaryConfig, taken from the same context.
     */
    private org.apache.logging.log4j.core.config.Configuration tertiaryConfig = null;
    private RollingFileAppender tertiaryRollappender = null;
    private SyslogAppender tertiarySyslog = null;
    private FailoverAppender tertiaryFail = null;
    private LoggerConfig tertiaryLoggerConfig = null;



    /**
     * Holds the parsed file plus anything set through the setters; later lines or setter calls
     * overwrite earlier values for the same key.
     */
    private Map<String, String> configMap = new HashMap<String, String>();
    /**
     * One-way flag: it starts false and the setter can only turn it on.
     */
    private boolean errorInConfig = false;
	/**
	 * When non-null, replaces the OS-dependent default directory; the log file name is appended
	 * directly, so it needs a trailing separator.
	 */
	private String logDir;    


    public boolean isErrorInConfig() {
	return errorInConfig;
    }

	/**
	 * Takes no argument and never clears the flag, so once set it stays true for this instance.
	 */
	public void setErrorInConfig() {
		this.errorInConfig = true;
	}


    /**
     * Loads the OS-specific file into configMap and returns true only when the whole file was
     * read; on any exception, such as a missing file, it returns false and keeps whatever lines
     * were stored before the failure.
     */
    public boolean readAuditConfig() {

	boolean readSuccess = false;
	String confFileName = "/etc/Auditlogging.cfg";
	// Checks the os.name system property, so any OS whose name contains "windows" uses the C: path
	// and all others use /etc.
	if (-1 != System.getProperty("os.name").toLowerCase().indexOf("windows")) {
	    confFileName = "C:\\Windows\\Auditlogging.cfg";
	}

	System.out.println("Reading configuration from " + confFileName);
	try (BufferedReader in = new BufferedReader(new FileReader(confFileName))) {
	    String line;
	    while ((line = in.readLine()) != null) {
		System.out.println(line);
		// Splitting on '=' drops trailing empty strings, so "KEY=" gives one part and is skipped,
		// "KEY=a=b" gives three parts and is skipped, and "=x" stores under an empty key.
		String[] parts = line.split("=");
		// Lines without exactly one separator, including blank lines and any comment lines, are
		// ignored silently.
		if (parts.length == 2) {
		    configMap.put(parts[0].trim(), parts[1].trim());
		}
	    }
	    // Reached only after EOF, so a read error part way through still returns false.
	    readSuccess = true;
	} catch (Exception e) {
	    e.printStackTrace();
	}

	return readSuccess;
    }
    
    /**
     * Returns APPENDMODE as stored when it contains any non-space character, otherwise "queue";
     * INSTALLTYPE below follows the same rule with "fresh".
     */
    public String getAppendMode(){
    	String AppendMode = configMap.get("APPENDMODE");
    	
    	// The blank check trims, but the returned value is not trimmed; values from the file are
    	// already trimmed, while values from setConfigKey may not be.
    	if (AppendMode != null && AppendMode.trim().length() > 0) {
    		return AppendMode;    
    	}
		return "queue";
    
    }	
    
    public String getInstallationType(){
    	String InstallMode = configMap.get("INSTALLTYPE");
    	
    	if (InstallMode != null && InstallMode.trim().length() > 0) {
    		return InstallMode;    
    	}
		return "fresh";
    
    }


    /**
     * Host for the primary and tertiary syslog appenders; blank or missing gives localhost.
     */
    public String getSyslogIP() {
	String ip = configMap.get(SERVER_IP_KEY);
	if (ip != null && ip.trim().length()  > 0){
	    return ip;
	}
	return DEFAULT_SERVER_IP;
    }

    /**
     * Returned as a string and parsed later by Integer.parseInt, so a non-numeric value makes
     * createSyslogAppender catch the error and return null.
     */
    public String getSyslogPort() {
	String port = configMap.get(SERVER_PORT_KEY);
	if (port != null && port.trim().length() > 0) {
	    return port;
	}
	return DEFAULT_SERVER_PORT;
    }


    /**
     * Constant, with no configuration key behind it.
     */
    public String getIntegratorServiveSyslogPort() {
    	
    	return DEFAULT_INTEGRATOR_SYSLOG_PORT;
    }
    

    /**
     * Returns null rather than a default so createSecondarySyslogAppender can fall back to the
     * primary host; the port getter below does the same.
     */
    public String getSecondarySyslogIP() {
	String ip = configMap.get(SECONDARY_SERVER_IP_KEY);
	if (ip != null && ip.trim().length()  > 0){
	    return ip;
	}
	return null;
    }
    
    
    public String getSecondarySyslogPort() {
	String port = configMap.get(SECONDARY_SERVER_PORT_KEY);
	if (port != null && port.trim().length()  > 0) {
	    return port;
	}
	return null;
    }


    public String getConnectionprotocol() {
	return DEFAULT_PROTOCOL;
    }

    
    /**
     * Overrides the directory used by all three rolling appenders; pass null to go back to the OS
     * default.
     */
    public void setLogDir(String dir) {
    	logDir = dir;
    }

    public void setSyslogIP(String serverIP) {
    	configMap.put(AuditConfiguration.SERVER_IP_KEY,serverIP);
        }

	/**
	 * Stores the port as a decimal string, which is the form getSyslogPort returns and the syslog
	 * builder parses.
	 */
	public void setSyslogPort(int serverPort) {
    	configMap.put(AuditConfiguration.SERVER_PORT_KEY,String.valueOf(serverPort));
	}
	
	public String getLoggingTarget() {
			return configMap.get("LOGDEST");
	}
	
	public void setLoggingTarget(String LoggingTarget) {
		configMap.put("LOGDEST",LoggingTarget);
    }
	
	public void setLoggingFormat(String loggingfmt) {
		configMap.put("FORMAT",loggingfmt);
    }
	
	/**
	 * Compares LOGDEST with "console" ignoring case; a missing LOGDEST gives false here and in the
	 * other target checks, since equalsIgnoreCase(null) is false.
	 */
	public boolean isSendAuditToFile() {
    	if("console".equalsIgnoreCase(getLoggingTarget())) {
    		return true;
    	}
    	return false;
    }

public boolean isFreshInstall() {
	    	if("fresh".equalsIgnoreCase(getInstallationType())) {
	    		return true;
	    	}
	    	return false;
	    }	
	
	public boolean isSendAuditToPA() {
		if("PA".equalsIgnoreCase(getLoggingTarget())) {
    		return true;
    	}
    	return false;   		
    }
	
	public boolean isSendAuditToSyslog() {
    	if("syslog".equalsIgnoreCase(getLoggingTarget())) {
    		return true;
    	}
    	return false;
    }
	
	/**
	 * The primary logger is stored in the map returned by syslogConfiguration under this value,
	 * which may be null.
	 */
	public String getLoggingFormat() {
			return configMap.get("FORMAT");
	}
	
	public String getSecondaryLoggingFormat() {
		return configMap.get("SECONDARYFORMAT");
	}

	/**
	 * Any non-null value turns on the tertiary chain in syslogConfiguration, though that logger is
	 * stored under "CEF" and not under this value.
	 */
	public String getTertiaryLoggingFormat() {
		return configMap.get("INTERSETFORMAT");
    }
	
	public boolean isCSVFormat() {
    	if("CSV".equalsIgnoreCase(getLoggingFormat())){
    		return true;
		}
    	return false;
	}
	
	public boolean isJsonFormat() {
		if("JSON".equalsIgnoreCase(getLoggingFormat())){
    		return true;
	    	}
	    	return false;
}
	
	/**
	 * Size string handed to SizeBasedTriggeringPolicy.createPolicy, for example "2MB".
	 */
	public String getRollingTriggeringsize() {
		String size = configMap.get(ROLLOVER_SIZE_KEY);
		if (size != null && size.trim().length() > 0) {
			return size;    
		}
		return DEFAULT_ROLLOVER_SIZE;
		
	}
	  
	/**
	 * Passed as the max argument of DefaultRolloverStrategy, so it bounds the number of numbered
	 * archive files kept.
	 */
	public String getRollingMaxfiles() {
		String maxfiles = configMap.get(ROLLOVER_FILE_NUM);
		if (maxfiles != null && maxfiles.trim().length() > 0) {
		return maxfiles;    
		}
		return DEFAULT_ROLLOVER_FILE_NUM;
			
	}
	  
	  /**
	   * Result ends in a path separator on both defaults, because callers append
	   * "audit_common.log" directly.
	   */
	  public String getFileDir()
	  {
	    if (logDir != null) {
	      return logDir;
	    }
	      if (-1 != System.getProperty("os.name").toLowerCase().indexOf("windows")) {
	      return "C:\\Program Files\\Novell\\Syslog\\";
	    
	    }
	    return "/var/opt/novell/syslog/";
	  }
	  
	  /**
	   * Same steps as createRollingAppender below on the same file, except the appender is named
	   * SECONDARY_ROLL; returns null when the file is missing or Log4j rejects the settings.
	   */
	  public RollingFileAppender createSecondaryRollingAppender()
	  {
		  SizeBasedTriggeringPolicy policy = null;
		    
		  DefaultRolloverStrategy strategy = null;
		  RollingFileManager fileManager = null;
			RollingFileAppender temprollappender = null;
		  String size = getRollingTriggeringsize();
		  String maxfiles = getRollingMaxfiles();
		    String filedirectory = getFileDir();
		     

		    // The directory is not created here; only the file is, and only when its parent
		    // already exists and is writable.
		    File logFile = new File(filedirectory + "audit_common.log");
		      if (!logFile.exists()) {
		      System.out.println("Creating " + logFile.getAbsolutePath());
		      
		      try {
		      if ((logFile.getParentFile().exists()) && (logFile.getParentFile().canWrite()))
		      {
		      logFile.createNewFile();
		      }
		      else
		      {
		  
		    	  System.out.println("Parent directory does not exist or there is no write permission. This will be created when audit is enabled on the UI.");
		      }
		      
		      } catch (Exception e) {
				  System.out.println("**** Issue in creating logfile "+ e.getMessage()); //$NON-NLS-1$
				  e.printStackTrace();
		      }
		      }
		      System.out.println("**** File Created"); //$NON-NLS-1$
		      if (!logFile.exists()) {
		    	  System.out.println("Failed to create the log file " + filedirectory + "audit_common.log and hence failed to create file appender");

		      } else {
		    	  System.out.println("succedded in creating log file " + filedirectory + "audit_common.log");
		         
		       	try{
		    	    policy = SizeBasedTriggeringPolicy.createPolicy(size);
		    	    // Archive indexes start at 1 and go up to maxfiles; the "min" index mode puts
		    	    // the newest archive at index 1 and shifts older ones up.
		    	    strategy = DefaultRolloverStrategy.createStrategy(maxfiles, "1", "min" , null, null, false, primaryConfig);
		    	    fileManager = RollingFileManager.getFileManager(filedirectory + "audit_common.log", filedirectory + "audit_common-%i.log",true, true, policy, strategy, null, PatternLayout.createDefaultLayout(), 8192, false, false, null, null, null, primaryConfig);
		    	    policy.initialize(fileManager);
		    	    
		    	   temprollappender = RollingFileAppender.createAppender(filedirectory + "audit_common.log", filedirectory + "audit_common-%i.log", "true", "SECONDARY_ROLL", "true", "8192", "true", policy, strategy, PatternLayout.createDefaultLayout(), null, "false", "false", (String)null, primaryConfig);
		    	} catch (Exception e) {
					e.printStackTrace();
		    	}

		    }  
		      return temprollappender;
	  }
	  
	  /**
	   * Same steps as createRollingAppender on the same file and pattern, with the appender named
	   * TERTIARY_ROLL.
	   */
	  public RollingFileAppender createTertiaryRollingAppender()
	  {
		  SizeBasedTriggeringPolicy policy = null;
		    
		  DefaultRolloverStrategy strategy = null;
		  RollingFileManager fileManager = null;
			RollingFileAppender temprollappender = null;
		  String size = getRollingTriggeringsize();
		  String maxfiles = getRollingMaxfiles();
		    String filedirectory = getFileDir();
		     

		    File logFile = new File(filedirectory + "audit_common.log");
		      if (!logFile.exists()) {
		      System.out.println("Creating " + logFile.getAbsolutePath());
		      
		      try {
		      if ((logFile.getParentFile().exists()) && (logFile.getParentFile().canWrite()))
		      {
		      logFile.createNewFile();
		      }
		      else
		      {
		    	  System.out.println("Parent directory does not exist or there is no write permission. This will be created when audit is enabled on the UI.");
		      }
		      
		      } catch (Exception e) {
				  System.out.println("**** Issue in creating logfile "+ e.getMessage()); //$NON-NLS-1$
				  e.printStackTrace();
		      }
		      }
		      System.out.println("**** File Created"); //$NON-NLS-1$
		      if (!logFile.exists()) {
		    	  System.out.println("Failed to create the log file " + filedirectory + "audit_common.log and hence failed to create file appender");

		      } else {
		    	  System.out.println("succedded in creating log file " + filedirectory + "audit_common.log");
		         
		       	try{
		    	    policy = SizeBasedTriggeringPolicy.createPolicy(size);
		    	    strategy = DefaultRolloverStrategy.createStrategy(maxfiles, "1", "min" , null, null, false, primaryConfig);
		    	    fileManager = RollingFileManager.getFileManager(filedirectory + "audit_common.log", filedirectory + "audit_common-%i.log",true, true, policy, strategy, null, PatternLayout.createDefaultLayout(), 8192, false, false, null, null, null, primaryConfig);
		    	    policy.initialize(fileManager);
		    	    
		    	    
		    	   temprollappender = RollingFileAppender.createAppender(filedirectory + "audit_common.log", filedirectory + "audit_common-%i.log", "true", "TERTIARY_ROLL", "true", "8192", "true", policy, strategy, PatternLayout.createDefaultLayout(), null, "false", "false", (String)null, primaryConfig);
		    	} catch (Exception e) {
					e.printStackTrace();
		    	}

		    }  
		      return temprollappender;
	  }
	  
	  
	  /**
	   * Builds TERTIARY_FAIL with TERTIARY_SYS as its target when tertiarySyslog is set, with ROLL
	   * as the fallback and a one-second retry interval; exceptions are printed and give null.
	   */
	  public FailoverAppender createTertiaryFailoverAppender()
	  {
		  String[] failover = {"ROLL"};
		  FailoverAppender tempfail = null;
		    try
		    {
		    
		       // without a syslog appender the file appender takes the events
		       tempfail =  FailoverAppender.createAppender("TERTIARY_FAIL", (tertiarySyslog != null) ? "TERTIARY_SYS" : failover[0], failover, "1", primaryConfig, null, "false");
		    
		    }
		    catch (Exception e) {
		      e.printStackTrace();
		    }
		    return tempfail;
	  }
	  
	  /**
	   * Same as createTertiaryFailoverAppender but named SECONDARY_FAIL and aimed at
	   * SECONDARY_SYS, so secondarySyslog must be set first.
	   */
	  public FailoverAppender createSecondaryFailoverAppender()
	  {
		  String[] failover = {"ROLL"};
		  FailoverAppender tempfail = null;
		    try
		    {
		    
		       // without a syslog appender the file appender takes the events
		       tempfail =  FailoverAppender.createAppender("SECONDARY_FAIL", (secondarySyslog != null) ? "SECONDARY_SYS" : failover[0], failover, "1", primaryConfig, null, "false");
		    
		    }
		    catch (Exception e) {
		      e.printStackTrace();
		    }
		    return tempfail;
	  }
	  
	  
	  /**
	   * Builds the ROLL appender for the primary chain; ROLL is also the fallback name every
	   * failover appender refers to, so this appender must exist in the configuration before any
	   * failover appender starts.
	   */
	  public RollingFileAppender createRollingAppender()
	  {
	    SizeBasedTriggeringPolicy policy = null;
	    
	    DefaultRolloverStrategy strategy = null;
	    RollingFileManager fileManager = null;
		RollingFileAppender temprollappender = null;
	    String size = getRollingTriggeringsize();
	      String maxfiles = getRollingMaxfiles();
	      String filedirectory = getFileDir();
	     

	      File logFile = new File(filedirectory + "audit_common.log");
	      // First makes sure the file exists; the appender is only built when the file is present
	      // after this attempt.
	      if (!logFile.exists()) {
	      System.out.println("Creating " + logFile.getAbsolutePath());
	      
	      try {
	      // If the directory exists but is not writable, or createNewFile fails, the later
	      // exists() check skips the appender and null is returned.
	      if ((logFile.getParentFile().exists()) && (logFile.getParentFile().canWrite()))
	      {
	      logFile.createNewFile();
	      }
	      else
	      {
	  
	    	  System.out.println("Parent directory does not exist or there is no write permission. This will be created when audit is enabled on the UI.");
	      }
	      
	      } catch (Exception e) {
			  System.out.println("**** Issue in creating logfile "+ e.getMessage()); //$NON-NLS-1$
			  e.printStackTrace();
	      }
	      }
	      System.out.println("**** File crteated"); //$NON-NLS-1$
	      // Decides the result: without the file there is no appender and callers treat null as a
	      // failed setup.
	      if (!logFile.exists()) {
	    	  System.out.println("Failed to create the log file " + filedirectory + "audit_common.log and hence failed to create file appender");

	      } else {
	    	  System.out.println("succedded in creating log file " + filedirectory + "audit_common.log");
	         
	       	try{
	    	    // Throws for an unparsable size string, which the catch below turns into a null
	    	    // result.
	    	    policy = SizeBasedTriggeringPolicy.createPolicy(size);
	    	    strategy = DefaultRolloverStrategy.createStrategy(maxfiles, "1", "min" , null, null, false, primaryConfig);
	    	    // Opens the file in append mode with an 8192-byte buffer and the default pattern
	    	    // layout, and rolls to audit_common-1.log, audit_common-2.log and so on.
	    	    fileManager = RollingFileManager.getFileManager(filedirectory + "audit_common.log", filedirectory + "audit_common-%i.log",true, true, policy, strategy, null, PatternLayout.createDefaultLayout(), 8192, false, false, null, null, null, primaryConfig);
	    	    // Gives the size policy the manager whose file size it checks before the appender
	    	    // is built around them.
	    	    policy.initialize(fileManager);
	    	   // String arguments follow the older factory signature: append, name ROLL, buffered
	    	   // I/O, 8192 buffer size and immediate flush, then ignoreExceptions false and
	    	   // advertise false.
	    	   temprollappender = RollingFileAppender.createAppender(filedirectory + "audit_common.log", filedirectory + "audit_common-%i.log", "true", "ROLL", "true", "8192", "true", policy, strategy, PatternLayout.createDefaultLayout(), null, "false", "false", (String)null, primaryConfig);
	    	} catch (Exception e) {
				e.printStackTrace();
	    	}

	    }  
	      return temprollappender;
	  }
	  
	  /**
	   * Builds the SYS appender that createFailoverAppender targets; returns null if the port does
	   * not parse or Log4j rejects the settings.
	   */
	  public SyslogAppender createSyslogAppender() 
	  {
		  System.out.println("creating Primary syslog appender");
		  String port = getSyslogPort();
	      String protocol = getConnectionprotocol();
	      SyslogAppender tempsyslog = null;
	      try
			{
				// ignoreExceptions is false so a send failure reaches the FailoverAppender and
				// makes it switch to ROLL; the empty format picks Log4j's plain BSD syslog layout
				// instead of RFC 5424, and facility LOCAL0 marks this stream apart from LOCAL1 and
				// LOCAL2 used by the other two.
				tempsyslog = SyslogAppender.newSyslogAppenderBuilder()
			    .withHost(getSyslogIP())
			    .withPort(Integer.parseInt(port))
			    .withProtocol(EnglishEnums.valueOf(Protocol.class, protocol))
			    .withSslConfiguration(null)
			    .withConnectTimeoutMillis(0)
			    .withReconnectDelayMillis(0)
			    .withImmediateFail(Boolean.FALSE)
			    .withImmediateFlush(Boolean.TRUE)
			    .setIgnoreExceptions(Boolean.FALSE)
			    .setAppName("AccessManager")
			    .setName("SYS")
			    .setFacility(Facility.toFacility("LOCAL0")) 
			    .setId("App")
			    .setEnterpriseNumber(18060)
			    .setMdcId("mdc")
			    .setMdcPrefix("md:")
			    .setEventPrefix("dm:")
			    .setIncludeMdc(Boolean.FALSE)
			    .setNewLine(Boolean.TRUE)
			    .setEscapeNL("jj")
			    .setMsgId("Audit")
			    .setConfiguration(primaryConfig)
			    .setExcludes(null)
			    .setIncludes(null)
			    .setRequired(null)
			    .setFormat("")
			    .setFilter(null)
			    .setCharsetName(null)
			    .setExceptionPattern(null)
			    .setLoggerFields(null)
				.withAdvertise(Boolean.FALSE)
			    .build();  
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		  
		  return tempsyslog;
	  }
	  
	  /**
	   * Same builder settings as the primary appender, named SECONDARY_SYS with facility LOCAL1.
	   */
	  public SyslogAppender createSecondarySyslogAppender() 
	  {
		  System.out.println("creating Ssecondarys syslog appender");
		  // Each of port and host falls back to the primary value on its own, so only
		  // SECONDARYSERVERIP may be set and the primary port is still used.
		  String port = getSecondarySyslogPort() != null ? getSecondarySyslogPort() : getSyslogPort();
	      String protocol = getConnectionprotocol();
	      SyslogAppender tempsyslog = null;
	      try
			{
				tempsyslog = SyslogAppender.newSyslogAppenderBuilder()
			    .withHost(getSecondarySyslogIP() != null ? getSecondarySyslogIP() : getSyslogIP())
			    .withPort(Integer.parseInt(port))
			    .withProtocol(EnglishEnums.valueOf(Protocol.class, protocol))
			    .withSslConfiguration(null)
			    .withConnectTimeoutMillis(0)
			    .withReconnectDelayMillis(0)
			    .withImmediateFail(Boolean.FALSE)
			    .withImmediateFlush(Boolean.TRUE)
			    .setIgnoreExceptions(Boolean.FALSE)
			    .setAppName("AccessManager")
			    .setName("SECONDARY_SYS")
			    .setFacility(Facility.toFacility("LOCAL1")) 
			    .setId("App")
			    .setEnterpriseNumber(18060)
			    .setMdcId("mdc")
			    .setMdcPrefix("md:")
			    .setEventPrefix("dm:")
			    .setIncludeMdc(Boolean.FALSE)
			    .setNewLine(Boolean.TRUE)
			    .setEscapeNL("jj")
			    .setMsgId("Audit")
			    .setConfiguration(primaryConfig)
			    .setExcludes(null)
			    .setIncludes(null)
			    .setRequired(null)
			    .setFormat("")
			    .setFilter(null)
			    .setCharsetName(null)
			    .setExceptionPattern(null)
			    .setLoggerFields(null)
				.withAdvertise(Boolean.FALSE)
			    .build();  
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		  
		  return tempsyslog;
	  }
	  
	  
	  
	  
	  /**
	   * Same builder settings again, named TERTIARY_SYS with facility LOCAL2, sent to the primary
	   * host on the fixed port.
	   */
	  public SyslogAppender createTertiarySyslogAppender() 
	  {
		  System.out.println("creating Tertiary syslog appender");
		  // Not configurable; always the constant from getIntegratorServiveSyslogPort.
		  String port = getIntegratorServiveSyslogPort();
	      String protocol = getConnectionprotocol();
	      SyslogAppender tempsyslog = null;
	      try
			{
				tempsyslog = SyslogAppender.newSyslogAppenderBuilder()
			    .withHost(getSyslogIP())
			    .withPort(Integer.parseInt(port))
			    .withProtocol(EnglishEnums.valueOf(Protocol.class, protocol))
			    .withSslConfiguration(null)
			    .withConnectTimeoutMillis(0)
			    .withReconnectDelayMillis(0)
			    .withImmediateFail(Boolean.FALSE)
			    .withImmediateFlush(Boolean.TRUE)
			    .setIgnoreExceptions(Boolean.FALSE)
			    .setAppName("AccessManager")
			    .setName("TERTIARY_SYS")
			    .setFacility(Facility.toFacility("LOCAL2")) 
			    .setId("App")
			    .setEnterpriseNumber(18060)
			    .setMdcId("mdc")
			    .setMdcPrefix("md:")
			    .setEventPrefix("dm:")
			    .setIncludeMdc(Boolean.FALSE)
			    .setNewLine(Boolean.TRUE)
			    .setEscapeNL("jj")
			    .setMsgId("Audit")
			    .setConfiguration(primaryConfig)
			    .setExcludes(null)
			    .setIncludes(null)
			    .setRequired(null)
			    .setFormat("")
			    .setFilter(null)
			    .setCharsetName(null)
			    .setExceptionPattern(null)
			    .setLoggerFields(null)
				.withAdvertise(Boolean.FALSE)
			    .build();  
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		  
		  return tempsyslog;
	  }
	  
	  
	  
	  /**
	   * Targets SYS when primarySyslog was built, otherwise ROLL directly; either way ROLL is the
	   * fallback and retries happen at one-second intervals.
	   */
	  public FailoverAppender createFailoverAppender()
	  {
		  String[] failover = {"ROLL"};
		  FailoverAppender tempfail = null;
		    try
		    {
		    
		       // without a syslog appender the file appender takes the events
		       tempfail =  FailoverAppender.createAppender("FAIL", (primarySyslog != null) ? "SYS" : failover[0], failover, "1", primaryConfig, null, "false");
		    
		    }
		    catch (Exception e) {
		      e.printStackTrace();
		    }
		    return tempfail;
	  }

      /**
       * Writes any key as given, without the trimming readAuditConfig applies.
       */
      public void setConfigKey(String key, String value) {
			  configMap.put(key, value);
        }

	  /**
	   * Uses Log4j's global LogManager, not the private context, so its output follows whatever
	   * configuration that global context has.
	   */
	  public Logger loggerWithName()
	  {
		  String LoggerName = configMap.get("CustomLoggerName");
	      return LogManager.getLogger(LoggerName);
		 
	  }

      /**
       * Builds the chains in a fixed order (rolling, syslog, failover, logger config) because each
       * step looks up or references the one before, and returns the loggers keyed by format, or
       * null if any rolling appender cannot be built.
       */
      public Map<String, Logger>  syslogConfiguration() {
	  Map<String, Logger> ctxList = new HashMap<String, Logger>();
	  
    	try {
    	  System.out.println("creating primary failoverappender where primary appender is syslogappender and failover appender is fileappender");
    	    // A fresh named context keeps these appenders apart from the application's global
    	    // Log4j configuration.
    	    ctx = new LoggerContext("syslog");
    	    primaryConfig = ctx.getConfiguration();
    	    primaryRollappender = createRollingAppender();
    	    if (primaryRollappender == null)
    	    {
    	    	return null;
    	    }
    	    // Started and added before the failover appender is built, because the failover
    	    // appender finds ROLL by name in this configuration.
    	    primaryRollappender.start();
    	    primaryConfig.addAppender(primaryRollappender);
    	    // A null syslog appender is allowed; the chain then falls through to ROLL only.
    	    primarySyslog = createSyslogAppender();
    	    if (primarySyslog == null)
    	    {
    	    	
    	    }
    	    else 
    	    {
    	    	primarySyslog.start();
    	    	primaryConfig.addAppender(primarySyslog);
    	    }
    	    primaryFail = createFailoverAppender();
    	    if (primaryFail == null)
    	    {
        	    System.out.println("Failed in creating primary  failoverappender where primary appender is syslogappender and failover appender is fileappender");
		
    	    }
    	    else
    	    {
	    	    primaryFail.start();
	    	    primaryConfig.addAppender(primaryFail);
	    	    // createLogger gets a reference by the name FAIL, and addAppender attaches the
	    	    // started instance to the logger config.
	    	    AppenderRef ref3 = AppenderRef.createAppenderRef("FAIL", null, null);
	    	    AppenderRef[] refs = {ref3};
	    	    // Arguments are additivity false, level ALL, the logger name, and includeLocation
	    	    // true, so events are not passed on to the root logger.
	    	    primaryLoggerConfig = LoggerConfig.<LoggerConfig>createLogger("false", Level.ALL, "syslogger", "true", refs, null, primaryConfig, null);	    
	    	    primaryLoggerConfig.addAppender(primaryFail, null, null);
	    	    primaryConfig.addLogger("syslogger", primaryLoggerConfig);
	    	    // Makes loggers taken from ctx use the new logger config; without it getLogger
	    	    // would still see the old one.
	    	    ctx.updateLoggers();
	    	    System.out.println("Succedded in creating primary failoverappender");
	    	    // The key is FORMAT as read, possibly null; this entry is only added when the
	    	    // failover appender was created.
	    	    ctxList.put(getLoggingFormat(), ctx.getLogger("syslogger"));
    	    }
    	    // The secondary chain is built only when SECONDARYFORMAT is set and differs from
    	    // FORMAT, because an equal key would replace the primary entry in the map.
    	    if (getSecondaryLoggingFormat() == null){  
	    	    ;
	    	 }   
    	    else if (getSecondaryLoggingFormat().equals(getLoggingFormat())) {
    	    	
    	    }
    	    else {
    	    System.out.println("creating secondary failoverappender where primary appender is syslogappender and failover appender is fileappender");
    	    // Same object as primaryConfig, so the secondary appenders are added to the shared
    	    // configuration.
    	    secondaryConfig = ctx.getConfiguration();
    	    secondaryRollappender = createSecondaryRollingAppender();
    	    if (secondaryRollappender == null)
    	    {
    	    	return null;
    	    }
    	    secondaryRollappender.start();
    	    secondaryConfig.addAppender(secondaryRollappender);
    	    secondarySyslog = createSecondarySyslogAppender();
    	    if (secondarySyslog == null)
    	    {
    	    	
    	    }
    	    else 
    	    {
    	    	secondarySyslog.start();
    	    	secondaryConfig.addAppender(secondarySyslog);
    	    }
    	    secondaryFail = createSecondaryFailoverAppender();
    	    if (secondaryFail == null)
    	    {
    	    	System.out.println("Failed in creating secondary failoverappender where primary appender is syslogappender and failover appender is fileappender");
		
    	    }
    	    else
    	    {
	    	    secondaryFail.start();
	    	    secondaryConfig.addAppender(secondaryFail);
	    	    AppenderRef ref3 = AppenderRef.createAppenderRef("FAIL", null, null);
	    	    AppenderRef[] refs = {ref3};
	    	    secondaryLoggerConfig = LoggerConfig.<LoggerConfig>createLogger("false", Level.ALL, "secondary_syslogger", "true", refs, null, primaryConfig, null);	    
	    	    secondaryLoggerConfig.addAppender(secondaryFail, null, null);
	    	    secondaryConfig.addLogger("secondary_syslogger", secondaryLoggerConfig);
	    	    ctx.updateLoggers();
	    	    System.out.println("Succedded in creating secondary failoverappender");
    	    	}  
	    	    // Keyed by SECONDARYFORMAT, for example FORMAT=JSON with SECONDARYFORMAT=CSV gives
	    	    // two entries, JSON and CSV.
	    	    ctxList.put(getSecondaryLoggingFormat(), ctx.getLogger("secondary_syslogger"));
    	    }
    	  
    	    
    	    // With no INTERSETFORMAT the map holds only the primary and any secondary entries.
    	    if (getTertiaryLoggingFormat() == null){  
    	    	return ctxList;
    	    	 } 
    	    System.out.println("creating Integration service failoverappender where primary appender is syslogappender and failover appender is fileappender");
    	    // Reaching here means INTERSETFORMAT is set; a null rolling appender below discards
    	    // the entries already built and returns null.
    	    tertiaryConfig = ctx.getConfiguration();
    	    tertiaryRollappender = createTertiaryRollingAppender();
    	    if (tertiaryRollappender == null)
    	    {
    	    	return null;
    	    }
    	    tertiaryRollappender.start();
    	    tertiaryConfig.addAppender(tertiaryRollappender);
    	    tertiarySyslog = createTertiarySyslogAppender();
    	    if (tertiarySyslog == null)
    	    {
    	    	
    	    }
    	    else 
    	    {
    	    	tertiarySyslog.start();
    	    	tertiaryConfig.addAppender(tertiarySyslog);
    	    }
    	    tertiaryFail = createTertiaryFailoverAppender();
    	    if (tertiaryFail == null)
    	    {
    	    	System.out.println("Failed in creating Integration service failoverappender where primary appender is syslogappender and failover appender is fileappender");
		
    	    }
    	    else
    	    {
	    	    tertiaryFail.start();
	    	    tertiaryConfig.addAppender(tertiaryFail);
	    	    AppenderRef ref3 = AppenderRef.createAppenderRef("FAIL", null, null);
	    	    AppenderRef[] refs = {ref3};
	    	    tertiaryLoggerConfig = LoggerConfig.<LoggerConfig>createLogger("false", Level.ALL, "tertiary_syslogger", "true", refs, null, primaryConfig, null);	    
	    	    tertiaryLoggerConfig.addAppender(tertiaryFail, null, null);
	    	    tertiaryConfig.addLogger("tertiary_syslogger", tertiaryLoggerConfig);
	    	    ctx.updateLoggers();
	    	    System.out.println("Succedded in creating Integration service failoverappender");
    	    	}  
	    	    // Always stored under "CEF", whatever the INTERSETFORMAT value is.
	    	    ctxList.put("CEF", ctx.getLogger("tertiary_syslogger"));
	    
    	}
    	catch (Exception e)
		{
			e.printStackTrace();
			// On an unexpected exception the partly filled map is returned rather than null.
			return ctxList;
		}
	  return ctxList;
    	
    } 
    
    
    /**
     * Returns the primary logger from the current context, or null before syslogConfiguration or
     * consoleConfiguration runs and after close.
     */
    public ExtendedLogger getSyslogLogger() {
    	if (ctx != null) {
            return (ExtendedLogger)ctx.getLogger("syslogger");
	}
	return null;
    }
    
    /**
     * File-only setup: a logger named consolelogger wired straight to ROLL, with no syslog or
     * failover step, returned in a map with the single key "JSON".
     */
    public Map<String, Logger> consoleConfiguration()
    {
    	 
    	try
    	{
    		// Appender
    	    ctx = new LoggerContext("console");
    	    primaryConfig = ctx.getConfiguration();
    	    primaryRollappender = createRollingAppender();
    	    if (primaryRollappender == null) {
    	    	System.out.println("Failed in creating file appender");
		return null;
    	    }
    	    primaryRollappender.start();
    	    primaryConfig.addAppender(primaryRollappender);
    	    // Refers to ROLL, the name createRollingAppender gives the primary file appender.
    	    AppenderRef ref3 = AppenderRef.createAppenderRef("ROLL", null, null);
    	    AppenderRef[] refs = {ref3};
    	    primaryLoggerConfig = LoggerConfig.<LoggerConfig>createLogger("false", Level.ALL, "consolelogger", "true", refs, null, primaryConfig, null);	    
    	    primaryLoggerConfig.addAppender(primaryRollappender, null, null);
    	    primaryConfig.addLogger("consolelogger", primaryLoggerConfig);
    	    ctx.updateLoggers();
    	    System.out.println("Succedded in creating file appender");
    	}
    	catch (Exception e) 
    	{
    	  e.printStackTrace();
    	}
    	Map<String, Logger> ctxList = new HashMap<String, Logger>();
    	// Reads ctx after the try block, so it relies on the context having been built above.
    	ctxList.put("JSON", ctx.getLogger("consolelogger"));
    	return ctxList;
    }

    /**
     * Stops in dependency order, appenders then logger config then configuration then context, and
     * nulls each field so a second call does nothing.
     */
    public void close() 
    {
	if (primaryRollappender != null) {
	    primaryRollappender.stop();
	    primaryRollappender = null;
	}
	if (primarySyslog != null) {
	    primarySyslog.stop();
	    primarySyslog = null;
	}
	if (primaryFail != null) {
	    primaryFail.stop();
	    primaryFail = null;
	}
	if (primaryLoggerConfig != null) {
	    primaryLoggerConfig.stop();
	    primaryLoggerConfig = null;
    }
	if (primaryConfig != null) {
	    primaryConfig.stop();
	    primaryConfig = null;
	}
	if (ctx != null) {
	    ctx.stop();
	    ctx = null;
	}
	// After this, every getter that reads configMap throws NullPointerException, so no other
	// method may follow close.
	if (configMap != null) {
	    configMap = null;
    }
    }

    /**
     * True only for LOGDEST "LoggerWithName" ignoring case, which selects loggerWithName instead
     * of a built context.
     */
    public boolean useLoggerWithName() {
        if ("LoggerWithName".equalsIgnoreCase(getLoggingTarget())) {
    		return true;
    	}
    	return false;   
    }
}
