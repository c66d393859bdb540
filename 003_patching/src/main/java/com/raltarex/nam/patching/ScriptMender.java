/*
 * Mends files like its parent FileMender and can also run each target as a script, with the
 * argument "apply" after the files are copied or "revert" before the parent's revert. Each run is
 * turned on by its own flag through the setters; with a flag off only a fine log line is written
 * for that direction. Scripts run in their own folder through Util.execCmd, so a non-zero exit
 * becomes a PatchingException that stops the remaining targets.
 */
package com.raltarex.nam.patching;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ScriptMender extends FileMender {
	/**
	 * Log the messages to the log.
	 */
	private final static Logger logger = Logger.getLogger(ScriptMender.class.getName());

	/**
	 * Enable Execution of the Script during apply.
	 */
	private boolean executeApply;
	

	/**
	 * Enable Execution of the Script during revert.
	 */
	private boolean executeRevert;


	/**
	 * @return the executeApply
	 */
	public boolean isExecuteApply() {
		return executeApply;
	}

	/**
	 * @param executeApply the executeApply to set
	 */
	public void setExecuteApply(boolean executeApply) {
		this.executeApply = executeApply;
	}

	/**
	 * @return the executeRevert
	 */
	public boolean isExecuteRevert() {
		return executeRevert;
	}

	/**
	 * @param executeRevert the executeRevert to set
	 */
	public void setExecuteRevert(boolean executeRevert) {
		this.executeRevert = executeRevert;
	}

	@Override
	/**
	 * Mend by copying the files and executing the script if specified in the
	 * patch config.
	 */
	public void mend(JarFile patchJar, ProgressBar pb) throws PatchingException {
		// The copy runs first so that the scripts are in place at their targets before any is
		// executed.
		super.mend(patchJar, pb);
		if(executeApply) {
			File patchFile = null;
			try {
				for(String target : targets) {
					patchFile = new File(target);
					// A target missing after the copy is skipped without an error.
					if(patchFile.exists()) {
						if(Os.isLinux()) {
							// On Linux the script gets mode rwxrwxr-- (774) before it runs, so its
							// owner and group may execute it.
							Set<PosixFilePermission> perms = new HashSet<PosixFilePermission>();
							perms.add(PosixFilePermission.OWNER_READ);
							perms.add(PosixFilePermission.OWNER_WRITE);
							perms.add(PosixFilePermission.OWNER_EXECUTE);

							perms.add(PosixFilePermission.GROUP_READ);
							perms.add(PosixFilePermission.GROUP_WRITE);
							perms.add(PosixFilePermission.GROUP_EXECUTE);

							perms.add(PosixFilePermission.OTHERS_READ);
							Files.setPosixFilePermissions(patchFile.toPath(), perms);
						}
						// A null environment makes the child inherit this process's environment;
						// the working directory is the folder holding the script.
						Util.execCmd(getApplyCommand(target), null, patchFile.getParentFile());
					}
				}
			} catch (IOException ioe) {
				logger.log(Level.WARNING, "Unable to execute the script file  " + patchFile + ".", ioe);
				throw new PatchingException("Unable to execute the script file  " + patchFile + ".", ioe);
			}
		} else {
			logger.fine("Apply is not enabled for this patch " + toString());
		}
	}
	
	@Override
	public void revert(String backupPath, ProgressBar pb)  throws PatchingException {
		// Scripts run before super.revert, and a failing one throws from execCmd, so super.revert
		// is then not reached. Unlike mend, no existence check is made on the targets.
		if(executeRevert) {
			for(String target : targets) {
				Util.execCmd(getRevertCommand(target), null, new File(target).getParentFile());
			}
		} else {
			logger.fine("Revert is not enabled for this patch " + toString());
		}
		super.revert(backupPath, pb);
	}

	private String[] getApplyCommand(String target) {
		// The script path itself is the program, e.g. target "fix.sh" gives {"fix.sh", "apply"}.
		return new String[] { target, "apply" };
	}
	
	private String[] getRevertCommand(String target) {
		return new String[] { target, "revert" };
	}
	
	@Override
	protected Integer getExecutionWeigtage() {
		// A fixed weight of 100, whatever the targets or flags.
		return 100;
	}

	@Override
	public String toString() {
		return new String(getClass().getSimpleName() + 
				"[\n\t\t\t\t\tpatchId=" + patchId + 
				",\n\t\t\t\t\tmendForcefully="+ mendForcefully + 
				",\n\t\t\t\t\texecuteApply=" + executeApply + 
				",\n\t\t\t\t\texecuteRevert=" + executeRevert + 
				",\n\t\t\t\t\tpermissions=" + (permissions == null ? "" : PosixFilePermissions.toString(permissions)) + 
				",\n\t\t\t\t\tdefaultFolder=" + defaultFolder + 
				",\n\t\t\t\t\tsources=" + sources.toString() +
				",\n\t\t\t\t\ttargets=" + targets.toString() 
				+ "\n\t\t\t\t]");
	}
}
