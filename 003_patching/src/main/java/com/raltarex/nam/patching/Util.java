package com.raltarex.nam.patching;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.channels.Channel;
import java.nio.file.Files;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Generic Utils.
 * 
 */
public class Util {

	/**
	 * Default Patch directory of Access Manager Appliance.
	 */
	private final static String DEFAULT_LINUX_PATCH_PATH = "/opt/novell/nam/patches";

	/**
	 * Default Windows Patch directory.
	 */
	private final static String DEFAULT_WINDOWS_PATCH_PATH = getSystemDrive() + "\\Program Files\\Novell\\patches";

	/**
	 * Default Patch Log directory of Access Manager Appliance.
	 */
	private final static String DEFAULT_LINUX_LOG_PATH = "/tmp/novell_access_manager/patches";

	/**
	 * Default Windows Log paths.
	 */
	private final static String DEFAULT_WINDOWS_LOG_PATH = getSystemDrive() + "\\Program Files\\Novell\\log\\patches";

	/**
	 * Default Patch Config XML name that is located in the patching.jar
	 */
	private final static String DEFAULT_PATCH_CONFIG = "patchconfig.xml";

	/**
	 * Name of the patching jar file.
	 */
	private final static String PATCHING_JAR_FILE_NAME = "patching.jar";

	/**
	 * Name of the ProductVersionJarFile.
	 */
	private final static String PRODUCT_VERSION_JAR_FILE_NAME = "productversion.jar";

	/**
	 * The prefix for the Linux and Windows.
	 */
	private final static String DEFAULT_LINUX_JAR_FOLDER_PREFIX = "Linux";
	private final static String DEFAULT_WINDOWS_JAR_FOLDER_PREFIX = "Windows";

	/**
	 * Minimum free space per directory, built from powers of 1024. For example, 1024 * 1024 * 1024
	 * is 1073741824. On systems other than Linux only the system drive is checked.
	 */
	private final static Directory[] DIRECTORIES = Os.isLinux() ? new Directory[] {
			new Directory("/opt/novell/", 1024 * 1024 * 1024),
			new Directory("/opt/volera/", 5 * 1024 * 1024),
			new Directory("/var/opt/novell/", 1024 * 1024 * 1024),
			new Directory("/etc/", 1024 * 1024),
			new Directory("/tmp/novell_access_manager/", 10 * 1024 * 1024) } : new Directory[] {
			new Directory(getSystemDrive(), 1024 * 1024 * 1024) };

	/**
	 * Log the messages to the log.
	 */
	private static Logger logger = Logger.getLogger(Util.class.getName());

	/**
	 * Returns the Patch path.
	 */
	private final static String PATCH_PATH = Os.isLinux() ? System.getProperty("com.raltarex.nam.patching.patchpath",
			DEFAULT_LINUX_PATCH_PATH) : System.getProperty("com.raltarex.nam.patching.patchpath",
			DEFAULT_WINDOWS_PATCH_PATH);

	/**
	 * Returns the Patch Log path.
	 */
	private final static String LOG_PATH = Os.isLinux() ? System.getProperty("com.raltarex.nam.patching.logpath",
			DEFAULT_LINUX_LOG_PATH) : System.getProperty("com.raltarex.nam.patching.logpath", DEFAULT_WINDOWS_LOG_PATH);

	/**
	 * Read once at class load. Boolean.valueOf is true only for "true" in any case, so any other
	 * value, such as "yes", turns enforcement off.
	 */
	private static boolean ENFORCE_SIGNED_PATCHES = Boolean.valueOf(System.getProperty(
			"com.raltarex.nam.patching.enforcesignedpatches", "true"));
	/**
	 * Logs the operating system and the patch and log locations in use.
	 */
	public static void logEnvironmentDetails() {
		logger.fine("The operating system is " + Os.getOs().toString() + ".");
		logger.fine("Using the patch location " + PATCH_PATH + ".");
		logger.fine("Using the patch log location " + LOG_PATH + ".");
	}

	/**
	 * Returns the patch backup directory.
	 */
	public static String getPatchBackupPath() {
		// With the Linux default this is /opt/novell/nam/patches/backup.
		return PATCH_PATH + File.separator + "backup";
	}

	/**
	 * Returns the Patch Config file name.
	 */
	public static String getDefaultPatchConfig() {
		return DEFAULT_PATCH_CONFIG;
	}

	public static String getPatchInstallPath() {
		return PATCH_PATH + File.separator + "installed";
	}

	/**
	 * Directory where the last patching jars are dumped.
	 */
	public static String getPatchDumpingFolder() {
		return PATCH_PATH + File.separator + "erased";
	}

	/**
	 * Directory where PatchInstaller and PatchUninstaller logs are located.
	 */
	public static String getLogPath() {
		return LOG_PATH;
	}

	/**
	 * @return the patchingJarFileName
	 */
	public static String getPatchingJarName() {
		return PATCHING_JAR_FILE_NAME;
	}

	/**
	 * Name of the Product version jar.
	 */
	public static String getProductVersionJarName() {
		return PRODUCT_VERSION_JAR_FILE_NAME;
	}

	
	public static String getJarFolderPrefix() {
		if (Os.isWindows()) {
			return DEFAULT_WINDOWS_JAR_FOLDER_PREFIX;
		}
		return DEFAULT_LINUX_JAR_FOLDER_PREFIX;
	}

	/**
	 * Returns the prefix folder of the other operating system.
	 */
	public static String getAntonymJarFolderPrefix() {
		if (Os.isWindows()) {
			return DEFAULT_LINUX_JAR_FOLDER_PREFIX;
		}
		return DEFAULT_WINDOWS_JAR_FOLDER_PREFIX;
	}

	/**
	 * Closes the input stream.
	 * 
	 * @param is
	 *            input stream to be closed.
	 */
	public static void close(InputStream is) {
		// Close failures are ignored in all the close helpers.
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Closes the output stream.
	 * 
	 * @param os
	 *            outputStream to be closed.
	 */
	public static void close(OutputStream os) {
		if (os != null) {
			try {
				os.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Closes the JarFile stream.
	 * 
	 * @param jf
	 */
	public static void close(JarFile jf) {
		if (jf != null) {
			try {
				jf.close();
			} catch (IOException ie) {
			}
		}
	}

	public static void close(Reader r) {
		if (r != null) {
			try {
				r.close();
			} catch (IOException e) {

			}
		}
	}
	
	/**
	 * Synchronized exit through the Runtime.
	 * @param status
	 */
	private synchronized static void exit(int status) {
		// Runtime.exit does not return; synchronized keeps concurrent exits on Util.class one at a
		// time.
		Runtime.getRuntime().exit(status);
	}
	
	/**
	 * Exit after logging the given message.
	 * @param status
	 * @param infoMessage
	 */
	public static void exit(int status, String infoMessage) {
		logInfo(infoMessage);
		exit(status);
	}
	
	/**
	 * Log with following message.
	 * @param message
	 */
	private static void logInfo(String message) {
		logger.log(Level.INFO, message);
	}
	
	/**
	 * Dump Log File of the Patching.
	 * @param status
	 * @param infoMessage
	 */
	public static void exit(int status, String infoMessage, File logFile, String newFilePrefix) {
		logInfo(infoMessage);
		// The log is copied before exiting so the copy outlives the JVM.
		duplicateLogFile(logFile, newFilePrefix);
		exit(status);
	}
	
	/**
	 * Copies the logfile to the logging directory.
	 * @param logFile
	 */
	public static void duplicateLogFile(File logFile, String newFilePrefix) {
		if(logFile != null) {
			// The name reads like "<prefix>_<millis>_<log name>". The millisecond stamp keeps
			// repeated copies from colliding, since Files.copy fails on an existing target.
			File destFile = new File(Util.getLogPath() + File.separator + newFilePrefix + "_" + System.currentTimeMillis() + "_"  + logFile.getName());
			logger.log(Level.INFO, "The log file " + logFile + " has been copied to " + destFile + " for future reference.");
			try {
				// Copy failures, including a folder that cannot be created, are ignored.
				if(destFile.getParentFile().exists() || destFile.getParentFile().mkdirs()){
					Files.copy(logFile.toPath(), destFile.toPath());
				}
			} catch (IOException io) {
			}
		}
	}
	
	/**
	 * User Confirmation is done.
	 */
	public static boolean seekUserConfirmation(String message, String ok, String cancel) {
        // In automation mode the answer is always yes, without a prompt.
        if(Util.isAutomationEnvironment()) {
			logger.log(Level.INFO, "Executing in automation environment, not seeking user confirmation for " + message + ".");
			return true;
		}
		String userInput = "";
		System.out.println("\r");
		try {
			do {
				if(ok.equalsIgnoreCase(userInput)
						&& cancel.equalsIgnoreCase(userInput)) {
					return true;
				}
				// without a console there is no answer, which is the default
				userInput = (System.console() == null) ? null : System.console().readLine("%s", message + " (" + ok + "/"
						+ cancel + ") ["+ cancel +"] : ");
				// No console or a blank answer counts as cancel, so the default result is false.
				// Any other answer repeats the prompt.
				if(userInput == null || userInput.trim().isEmpty()) {
					userInput = cancel;
				}
				if (ok.equalsIgnoreCase(userInput)) {
					return true;
				}
				if(cancel.equalsIgnoreCase(userInput)) {
					return false;
				}
			}while(true);
		} finally {
			// Runs on every return, so the next output starts on a fresh line.
			System.out.println();
		}
	}

	public static boolean isJVMVendorSunOrOracle() {
		String vendor = System.getProperty("java.vm.vendor");
		return vendor.startsWith("Oracle") || vendor.startsWith("Sun");
	}

	/**
	 * @param fc
	 */
	public static void close(Channel fc) {
		if (fc != null) {
			try {
				fc.close();
			} catch (IOException io) {

			}
		}
	}

	/**
	 * @return the enforceSignedPatches
	 */
	public static boolean isSignedPatchesEnforced() {
		return Util.ENFORCE_SIGNED_PATCHES;
	}
	
	/**
	 * Read on every call, unlike the signed-patch flag, which is read once.
	 */
	public static boolean isAutomationEnvironment() {
		return Boolean.valueOf(System.getProperty("com.raltarex.nam.patching.enableautomation", "false"));
	}

	public static void main(String[] args) {
		try {
			ProgressBar pb = new ProgressBar("Testing asdfgfasdf");
			pb.showProgressBar();
			Thread.sleep(5000);
			pb.resetMessage("Again Testing ");
			Thread.sleep(5000);
			
			pb.pauseProgressBar();
			if(!seekUserConfirmation("Are you ready?", "Y"
					, "N")) {
				System.out.println("Exiting");
				exit(0);
			}
			pb.resumeProgressBar();
			Thread.sleep(5000);
			pb.stopProgressBar();
			System.out.println("Done " + pb);
			pb = null;
			if(!Util.seekUserConfirmation("Are you ready once more?", "Y"
					, "N")) {
				System.out.println("Exiting111");
				exit(0);
			}
			exit(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getSystemDrive() {
		// Null when the SystemDrive variable is not set.
		return System.getenv("SystemDrive");
	}

	public static boolean doMeetMinimumSpaceRequirements() {
		boolean meets = true;
		for (Directory dir : DIRECTORIES) {
			// Every directory is still checked after one fails, but the result stays false.
			if (meets) {
				meets = dir.doesMeetMinimumFreeSpaceRequirement();
			} else {
				dir.doesMeetMinimumFreeSpaceRequirement();
			}
		}
		return meets;
	}
	public static void execCmd(String cmdLine) throws PatchingException {
		// Splits on whitespace only, so quotes are not honoured and an argument containing spaces
		// needs the array form.
		execCmd(cmdLine.trim().split("\\s+"), null, null);
	}
	public static void execCmd(String[] cmdArray, String[] env, File workDir) throws PatchingException {
		String cmdLine = String.join(" ", cmdArray);
		Process process = null;
		ProcessDrainer outDrainer = null;
		ProcessDrainer errDrainer = null;
		try {
			process = Runtime.getRuntime().exec(cmdArray, env, workDir);
			// Both output streams are drained on separate threads so the child never blocks on a
			// full pipe.
			outDrainer = new ProcessDrainer(process.getInputStream(), new ByteArrayOutputStream(1024));
			errDrainer = new ProcessDrainer(process.getErrorStream(), new ByteArrayOutputStream(1024));
			outDrainer.start();
			errDrainer.start();
			process.waitFor();
			int retVal = process.exitValue();
			if(retVal != 0) {
				logger.log(Level.WARNING, "The process " 
						+ cmdLine + " returned a non zero value. The return value is " 
						+ retVal + ".");
				// Any nonzero exit value is a failure for the caller.
				throw new PatchingException("The process " 
						+ cmdLine + " returned a non zero value. The return value is " 
						+ retVal + "."); 
			}
			logger.log(Level.FINE, "The process " + cmdLine + " returned " + retVal + ".");
		} catch (IOException ioe) {
			logger.log(Level.WARNING, "Unable to execute the process " + cmdLine + ".", ioe);
			throw new PatchingException("Unable to execute the process " + cmdLine + ".", ioe);
		} catch (InterruptedException ie) {
			logger.log(Level.WARNING, "Unable to execute the process " + cmdLine + ".", ie);
			throw new PatchingException("Unable to execute the process " + cmdLine + ".", ie);
		} finally {
			// Drainers and streams are closed and the process destroyed on every path, including
			// failures.
			if(outDrainer != null) {
				outDrainer.close();
			}
			if(errDrainer != null) {
				errDrainer.close();
			}
			if(process != null) {
				close(process.getErrorStream());
				close(process.getInputStream());
				close(process.getOutputStream());
				process.destroy();
			}
		}
	}
}
