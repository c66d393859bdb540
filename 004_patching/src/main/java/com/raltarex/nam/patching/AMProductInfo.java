/*
 * Finds the installed product version by running an external query and caching the result in a
 * static field for later calls. getProductVersion takes the Linux path (rpm queries through sh and
 * sed) or the Windows path (REG QUERY), then accepts the result only if it starts with a digit.
 * Both query helpers start the command, pass its output and error streams to ProcessDrainer
 * instances, wait for the process and the drainers, turn a non-zero exit into PatchingException,
 * and strip line breaks from the captured text. backupConfirmation is a separate prompt that ends
 * the program when the user declines.
 */
package com.raltarex.nam.patching;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The <code>AMProductInfo</code> class helps to get the Access Manager Product
 * Version from the system.
 * 
 */

public class AMProductInfo extends ProductInfoProvider {

	/**
	 * Shared by all instances and null until a lookup returns. A lookup that throws is retried on
	 * the next call, while a non-numeric result is cached and makes every later call throw.
	 */
	private static String version = null;
	protected static Logger logger = Logger.getLogger(AMProductInfo.class.getName());
	
	/**
	 * Returns the version number as a String. For Windows, version is
	 * obtained from the registry. For Linux, version is inferred from RPM
	 * package information.
	 * 
	 * @return version number as a String
	 * @throws PatchingException
	 *             failed to get the version number
	 */
	public synchronized String getProductVersion() throws PatchingException {
				
		if(version == null) {
			 synchronized(this){
				if( Os.isLinux()) {
					version = getLinuxVersion();
				} else {
					version = getWindowsVersion();
				}
				logger.log(Level.FINE, "The installed product version is "+version + ".");
			 }
		}
				
		// Accepts only a value whose first character is a digit. An empty string, or text such as
		// "-" left from a failed rpm query, is reported as not installed.
		if(!version.isEmpty() && Character.isDigit(version.charAt(0))) {
			return version;			
		} else {
			throw new PatchingException("Access Manager component(s) are not installed on this system.");
		}
	}	

	private String getWindowsVersion() throws PatchingException {		
		logger.log(Level.FINE, "Windows - Finding the installed product version.");
	
		String version;
		try {
			// If this key cannot be read, through a non-zero exit or an execution failure, the
			// second key is tried. A failure there propagates to the caller.
			version = getWindowsVersion("REG QUERY HKEY_LOCAL_MACHINE\\SOFTWARE\\Novell\\AccessManager /v Version");
			logger.log(Level.FINE, "The installation is AC or/and IDP.");
		} catch(PatchingException pe) {
			version = getWindowsVersion("REG QUERY HKEY_LOCAL_MACHINE\\SOFTWARE\\Novell\\AccessManager\\AccessGateway /v Version");
			logger.log(Level.FINE, "The installation is AG.");
		}
				
		logger.log(Level.FINE, "Registry query returned version as "+version);
		// The output is already joined into one line, so the split on four spaces expects exactly
		// four fields with the value last. For example, "KEY    Version    REG_SZ    1.2.3" gives
		// four parts and returns "1.2.3"; any other count is treated as an unknown format.
		String[] v = version.split("    ");
		logger.log(Level.FINE, "After spliting the version String into an aray of Strings, the array size is "+v.length+".");
		for(String v1 : v) {
			logger.log(Level.FINE, " The split version array element is "+v1);
		}
		
		if(v.length == 4 ) {
			return v[3];
		} else {
			logger.log(Level.WARNING, " The version string from registry is not in the expected format.");
			throw new PatchingException("Unable to find the version of the installed product.");
		}		
	}
	
	/**
	 * Runs the given registry query and returns its output without line breaks.
	 * 
	 * @param cmdLine the command to execute
	 * @return the command output
	 * @throws PatchingException
	 *             the command could not be executed or returned a non zero value
	 */
	private String getWindowsVersion(String cmdLine) throws PatchingException {

		Process process = null;
		ProcessDrainer outDrainer = null;
		ProcessDrainer errDrainer = null;
			
		int retVal = 0;
		try {
			// Runtime.exec with a single string splits the command on whitespace, so the query
			// runs without a shell.
			process = Runtime.getRuntime().exec(cmdLine);

			outDrainer = new ProcessDrainer(process.getInputStream(),
					new ByteArrayOutputStream(1024));
			errDrainer = new ProcessDrainer(process.getErrorStream(),
					new ByteArrayOutputStream(1024));

			// Both drainers start before waitFor, so output and error are taken from the child
			// while it runs rather than after it exits.
			outDrainer.start();
			errDrainer.start();

			process.waitFor();

			// Wait for the drainers to copy all of the output
			outDrainer.join();
			// Joining after waitFor ensures getOutput below sees everything copied from stdout.
			errDrainer.join();

			retVal = process.exitValue();
			
			if( retVal != 0 ) {
				logger.warning("The process " + cmdLine + " returned a non zero value. The return value is " + retVal+".");
				throw new PatchingException("Unable to find the version of the installed product. The process " + cmdLine
					+ " returned a non zero value. The return value is " + retVal+".");
			}
						
			logger.log(Level.FINE, "The process "+cmdLine+" returned "+retVal+".");
			String version = outDrainer.getOutput();
			// Removes every CR and LF, joining multi-line output into one line; for example,
			// "a\r\nb\r\n" becomes "ab".
			version = version.replaceAll("\\n|\\r|\\n\\r|\\r\\n", "");
			logger.log(Level.FINE, "version: "+version);
			return version;
			
		} catch (IOException ioe) {
			logger.log(Level.WARNING, "Unable to find the version of the installed product. Unable to execute the process " + cmdLine
					+ ".", ioe);
			throw new PatchingException("Unable to find the version of the installed product. Unable to execute the process " + cmdLine
					+ ".", ioe);
		} catch (InterruptedException ie) {
			logger.log(Level.WARNING, "Unable to find the version of the installed product. Unable to execute the process " + cmdLine
					+ ".", ie);
			throw new PatchingException("Unable to find the version of the installed product. Unable to execute the process " + cmdLine
					+ ".", ie);
		} finally {
			// Runs on success and failure alike, releasing the drainers, all three process streams
			// and the process. The null checks cover an exec that threw before these were created.
			if( outDrainer != null) {
				outDrainer.close();
			}
			if( errDrainer != null) {
				errDrainer.close();
			}
			if( process != null ) {
				Util.close(process.getErrorStream());
				Util.close(process.getInputStream());
				Util.close(process.getOutputStream());
				process.destroy();
			}	
		}	
	}
	
	private String getLinuxVersion() throws PatchingException {
		
		logger.log(Level.FINE, "Linux - Finding the installed product version.");
		
		String version;
		try {
			// The first package wins when its result starts with a digit. If its query throws, the
			// second package's result is returned unchecked. If it only yields a non-numeric
			// string, the second package is queried the same way. getProductVersion makes the
			// final digit check.
			String jccVersion =  getLinuxVersion("novell-jcc");
			if(!jccVersion.isEmpty() && Character.isDigit(jccVersion.charAt(0))) {
				logger.log(Level.FINE, "The installation is a type of device.");
				return jccVersion;				
			} 			
		} catch(PatchingException pe) {
			version =  getLinuxVersion("novell-devman");
			if(!version.isEmpty() && Character.isDigit(version.charAt(0))) {
				logger.log(Level.FINE, "The installation is AC.");		
			}
			return version;
		}		
		version = getLinuxVersion("novell-devman");
		if(!version.isEmpty() && Character.isDigit(version.charAt(0))) {
			logger.log(Level.FINE, "The installation is AC.");		
		}
		return version;		
	}
	
	private String getLinuxVersion(String rpm) throws PatchingException {
		
		// A shell is needed for the pipes. The first sed keeps only digits, dots and hyphens, and
		// the second removes the first double hyphen: "name-pkg-1.2.3-4" becomes "--1.2.3-4", then
		// "1.2.3-4". A pipeline's exit status is its last command's, so a failed rpm query does
		// not by itself trip the non-zero check below; the caller's leading-digit test catches it.
		String cmdLine = "rpm -q " + rpm + " | sed 's/[^-.0-9]//g' |  sed s/--//";
		Process process = null;
		ProcessDrainer outDrainer = null;
		ProcessDrainer errDrainer = null;

		int retVal = 0;
		try {
			process = Runtime.getRuntime().exec(new String[] { "sh", "-c", cmdLine });

			outDrainer = new ProcessDrainer(process.getInputStream(),
					new ByteArrayOutputStream(1024));
			errDrainer = new ProcessDrainer(process.getErrorStream(),
					new ByteArrayOutputStream(1024));

			outDrainer.start();
			errDrainer.start();

			process.waitFor();

			// Wait for the drainers to copy all of the output
			outDrainer.join();
			errDrainer.join();

			retVal = process.exitValue();
			
			if ( retVal != 0 ) {
				logger.warning("The process " + cmdLine + " returned a non zero value. The return value is " + retVal+".");
				throw new PatchingException("Unable to find the version of the installed product. The process " + cmdLine
					+ " returned a non zero value. The return value is " + retVal+".");
			}
			
			logger.log(Level.FINE, "The process "+cmdLine+" returned "+retVal+".");						

				String version = outDrainer.getOutput();
				version = version.replaceAll("\\n|\\r|\\n\\r|\\r\\n", "");
				logger.log(Level.FINE, "version: "+version);
				return version;			
		} catch (IOException ioe) {
			logger.log(Level.WARNING, "Unable to find the version of the installed product. Unable to execute the process " + cmdLine
					+ ".", ioe);
			throw new PatchingException("Unable to find the version of the installed product. Unable to execute the process " + cmdLine
					+ ".", ioe);
		} catch (InterruptedException ie) {
			logger.log(Level.WARNING, "Unable to find the version of the installed product. Unable to execute the process " + cmdLine
					+ ".", ie);
			throw new PatchingException("Unable to find the version of the installed product. Unable to execute the process " + cmdLine
					+ ".", ie);
		} finally {
			if( outDrainer != null) {
				outDrainer.close();
			}
			if( errDrainer != null) {
				errDrainer.close();
			}
			if( process != null ) {
				Util.close(process.getErrorStream());
				Util.close(process.getInputStream());
				Util.close(process.getOutputStream());
				process.destroy();
			}	
		}	
	}

	/**
	 * Take confirmation from user about taking backup of configuration
	 */
	public void backupConfirmation() {
		// If the user does not confirm, Util.exit is called with status 0 and the message.
		if (!Util.seekUserConfirmation(
				"Ensure that you have taken a backup of the configuration at the Primary Admin Console. Do you want to continue?",
				"Y", "N")) {
			Util.exit(0, "Exiting...");
		}
	}

	/**
	 * Test main to check the version of the Access Manager installation on this system.
	 * @param args command line arguments
	 * @throws Exception
	 */
	//CHECKSTYLE.OFF: IllegalThrows -- testing
	public static void main( String[] args ) throws Exception {
		// Prints the detected version, or lets PatchingException escape when no version is found.
		System.out.println("Version " + new AMProductInfo().getProductVersion());
	}
	//CHECKSTYLE.ON: IllegalThrows
}
