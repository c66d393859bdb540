/*
 * Base for patch menders: each holds a patch id, source entry names and target paths, and
 * subclasses supply mend and revert. backup copies each existing target under a backup folder, and
 * getBackupFile computes the same location so a subclass's revert can find that copy.
 * isThereAConflict and isSame compare two menders by their source and target lists, and equals
 * delegates to isSame. The two comparators order menders by getExecutionWeigtage, ascending for
 * applying and descending for erasing.
 */
package com.raltarex.nam.patching;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractMender {
	/**
	 * Entry names that the subclasses look up in the patch jar; compared by value in the conflict
	 * and equality checks.
	 */
	protected List<String> sources = new ArrayList<String>(); 
	/**
	 * Paths on disk that the patch writes to; backup and the subclasses' revert work on one
	 * element at a time.
	 */
	protected List<String> targets = new ArrayList<String>();
	protected String patchId;
	/**
	 * When true, FileMender creates a missing target instead of skipping it; in backup it only
	 * changes the log text.
	 */
	protected boolean mendForcefully;
	/**
	 * On Windows setDefaultFolder prefixes it with the system drive; FileMender requires it to
	 * exist before creating a missing target.
	 */
	protected String defaultFolder;
	
	private String applyMessage;
	private String revertMessage;
	
	private final static Logger logger = Logger.getLogger(AbstractMender.class.getName());
	public String toString() {
		return new String(getClass().getSimpleName() + "[\n\t\t\t\t\t" +
				"patchId=" + patchId + ",\n\t\t\t\t\t" +
				"mendForcefully="+mendForcefully+",\n\t\t\t\t\t" +
				"defaultFolder="+defaultFolder+",\n\t\t\t\t\t" +
				"sources=" + sources.toString()+ ",\n\t\t\t\t\t" +
				"targets=" + targets.toString() + "\n" +
				"\t\t\t\t]");
	}
	
	/**
	 * Reports a conflict only when a source is shared with am and, for that source, a target is
	 * shared too. For example, sources [a] vs [a,b] with targets [x,y] vs [y] conflict on a to y,
	 * while shared sources with disjoint targets do not.
	 */
	public boolean isThereAConflict(AbstractMender am) {		
		for (String patchSource : sources) {
			if (am.sources.contains(patchSource)) {
				for (String patchTarget : targets) {
					logger.fine("Checking if the patch is already installed for " + patchSource + " at  " + patchTarget + ".");
					if (am.targets.contains(patchTarget)) {
						logger.fine("Yes, patch id " + am.getPatchId() + " has installed the patch " + patchSource + " to " + patchTarget + ". " + patchId + " cannot be installed.");
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public abstract void mend(JarFile patchJar, ProgressBar pb) throws PatchingException;
	public abstract void revert(String backupPath, ProgressBar pb) throws PatchingException;
	
	public String getPatchId() {
		return patchId;
	}
	public void setPatchId(String patchId) {
		this.patchId = patchId;
	}
	
	public List<String> getSources() {
		return sources;
	}
	public void setSources(List<String> sources) {
		this.sources = sources;
	}
	public List<String> getTargets() {
		return targets;
	}
	public void setTargets(List<String> targets) {
		this.targets = targets;
	}
	
	public void addSource(String source) {
		this.sources.add(source);
	}
	public void addTarget(String target) {
		this.targets.add(target);
	}

	/**
	 * Creates the backup folder if needed, then copies each existing target, with its attributes,
	 * to the backup path followed by the target's canonical path. Targets that do not exist are
	 * skipped whatever mendForcefully says. An IOException stops the loop with a
	 * PatchingException, and copies already made stay in place.
	 */
	public void backup (String backupPath) throws PatchingException {
		File f = new File(backupPath);
		logger.fine("The backup folder is " + backupPath + ".");
		if (!f.exists()) {
			logger.fine("Creating the backup folder " + backupPath + ".");
			if (!f.mkdirs()) {
				logger.fine("Unable to create the backup folder " + backupPath + ".");
				throw new PatchingException("Unable to create the backup folder "+backupPath+".");
			}
		}
		for (String file : targets) {
			File originalFile = new File(file);
			try {
				if (!originalFile.exists()) {
					if (mendForcefully) {
						logger.fine("Target " + originalFile + " does not exist. " +
								"Mending forcefully is true, nothing to backup.");					
					} else {
						logger.fine("Target " + originalFile + " does not exist, nothing to backup.");
					}
					continue;
				}
				File backupFile = null;
				if (Os.isWindows()) {
					String filePath = originalFile.getCanonicalPath(); // to backup, the canonical path is needed
					if (filePath.contains(":")) { // contains the drive name like in "c:\" which might be different for different environments. The file name would look like c:\system32\file.jar.bak
						filePath = filePath.substring(filePath.indexOf(":")+1); // therefore, strip the drive name and just append the path after backup folder.
					}
					backupFile = new File(backupPath + File.separator + filePath);
				} else {
					// The canonical path starts with the separator, so /opt/app/a.jar under /bak
					// gives /bak//opt/app/a.jar, which File normalizes to /bak/opt/app/a.jar.
					backupFile = new File(backupPath+File.separator+originalFile.getCanonicalPath());
				}
				Files.createDirectories(backupFile.getParentFile().toPath());
				logger.fine("Creating a backup of the file " + originalFile.getAbsolutePath()+" at " + backupFile);
	    		// Without REPLACE_EXISTING, an existing backup of the same name makes Files.copy
	    		// throw, and that becomes a PatchingException below.
	    		Files.copy(originalFile.toPath(),
	    				new File(backupFile.getParentFile()+File.separator+originalFile.getName()).toPath(),
	    				StandardCopyOption.COPY_ATTRIBUTES);
			} catch (IOException ioe) {
				logger.log(Level.SEVERE, "Unable to backup the file " + originalFile.getAbsolutePath()+" to "+backupPath+".", ioe);
				throw new PatchingException("Unable to copy the file "+ originalFile.getAbsolutePath() + " to "+backupPath+".", ioe);
			}
		}
	}
	
	/**
	 * The file that backup() keeps the copy of a target in: below the backup
	 * folder, at the canonical path of the target's folder, without a drive name.
	 */
	protected static File getBackupFile(String backupPath, String target) throws PatchingException {
		File originalFile = new File(target);
		try {
			String filePath = originalFile.getCanonicalPath();
			if (Os.isWindows() && filePath.contains(":")) {
				filePath = filePath.substring(filePath.indexOf(":")+1);
			}
			// Built from the parent folder plus the target's own name, like the copy in backup().
			// For example, C:\app\lib\a.jar with backup path D:\bak gives D:\bak\app\lib\a.jar.
			return new File(new File(backupPath + File.separator + filePath).getParentFile(), originalFile.getName());
		} catch (IOException ioe) {
			throw new PatchingException("Unable to find the backup of the file " + target + ".", ioe);
		}
	}

	public boolean isMendForcefully() {
		return mendForcefully;
	}
	public void setMendForcefully(boolean mendForcefully) {
		this.mendForcefully = mendForcefully;
	}
	/**
	 * True when am's lists contain every element of this mender's lists, so the check depends on
	 * direction: sources [a] and [a,b] give true one way and false the other. patchId and
	 * defaultFolder are not compared.
	 */
	public boolean isSame (AbstractMender am) {
		if (am.sources.containsAll(sources) && am.targets.containsAll(targets)) {
			return true;
		}
		return false;
	}
	/**
	 * Combines patchId, both lists and, when set, defaultFolder with the usual multiply-by-31
	 * scheme; patchId must not be null here.
	 */
	public int hashCode() {
		int hashCode = 1;
		hashCode = 31*hashCode + patchId.hashCode();
		hashCode = 31*hashCode + sources.hashCode();
        hashCode = 31*hashCode + targets.hashCode();
        hashCode = (defaultFolder != null ? 31*hashCode + defaultFolder.hashCode(): hashCode);
        return hashCode;
	}
	
	public boolean equals(Object anObject) {
		if (this == anObject) {
			return true;
		} 
		if (anObject instanceof AbstractMender) {
			AbstractMender anotherMender = (AbstractMender)anObject;
			return isSame(anotherMender);
		}
		return false;
	}
	public String getDefaultFolder() {
		return defaultFolder;
	}
	/**
	 * On Windows, prefixes the value with Util.getSystemDrive() unless it already starts with it;
	 * other systems keep the value unchanged. On Windows a null value throws NullPointerException.
	 */
	public void setDefaultFolder(String defaultFolder) {
		if (Os.isWindows()) {
			if (!defaultFolder.startsWith(Util.getSystemDrive())) {
				defaultFolder = Util.getSystemDrive() + defaultFolder;
			}
		}
		this.defaultFolder = defaultFolder;		
	}
	
	protected Integer getExecutionWeigtage() {
		return 10;
	}
	
	static Comparator<AbstractMender> getApplyOrderComparator() {
		return new Comparator<AbstractMender>() {

			@Override
			public int compare(AbstractMender o1, AbstractMender o2) {
				return o1.getExecutionWeigtage().compareTo(o2.getExecutionWeigtage());
			}
		};
	}
	/**
	 * Reverse of the apply order, so the menders applied first are erased last.
	 */
	static Comparator<AbstractMender> getEraseOrderComparator() {
		return getApplyOrderComparator().reversed();
	}

	public String getApplyMessage() {
		return applyMessage;
	}

	public void setApplyMessage(String applyMessage) {
		this.applyMessage = applyMessage;
	}

	public String getRevertMessage() {
		return revertMessage;
	}

	public void setRevertMessage(String revertMessage) {
		this.revertMessage = revertMessage;
	}
	
}
