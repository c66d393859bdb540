/*
 * Installs patch files by copying each source entry of the patch jar over every target path, and
 * reverts by copying each target's backup back. On Linux, mend reads the target's permissions,
 * owner and group before the copy, restores them afterwards, and then applies the configured
 * permissions if any are set. Missing targets are skipped unless mendForcefully is set; in that
 * case parent folders are created with the permissions of the nearest existing ancestor. The apply
 * and revert messages each show on the progress bar at most once per call.
 */
package com.raltarex.nam.patching;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.GroupPrincipal;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.nio.file.attribute.UserPrincipal;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileMender extends AbstractMender {
	/**
	 * Takes the rwxr-x--- form read by PosixFilePermissions.fromString; null or empty keeps the
	 * current set, and a malformed string throws IllegalArgumentException.
	 */
	public void setPermissions (String perms) {
		if (perms != null && !perms.isEmpty()) {
			permissions = PosixFilePermissions.fromString(perms);
		}
	}

	/**
	 * Empty means no fixed permissions, so mend only restores the target's previous ones.
	 */
	protected Set<PosixFilePermission> permissions = new HashSet<PosixFilePermission>();
	
	public String toString() {
    	return new String(getClass().getSimpleName() + "[\n\t\t\t\t\t" +
				"patchId=" + patchId + ",\n\t\t\t\t\t" +
				"mendForcefully="+mendForcefully + ",\n\t\t\t\t\t" +
				"permissions="+(permissions==null?"":PosixFilePermissions.toString(permissions)) + ",\n\t\t\t\t\t" +
				"defaultFolder="+defaultFolder+",\n\t\t\t\t\t" +
				"sources=" + sources.toString()+ ",\n\t\t\t\t\t" +
	    		"targets=" + targets.toString() + "\n" +
	    		"\t\t\t\t]");
    }
    
    private final static Logger logger = Logger.getLogger(AbstractMender.class.getName());
    
    @Override
    public void mend(JarFile patchJar, ProgressBar pb) throws PatchingException {
    	boolean messageShown = false;
    	for (String patchSource: sources) {
    		String patchTarget = null;
    		InputStream sourceIs = null;
    		try {
	    		JarEntry jarEntry = patchJar.getJarEntry(patchSource);
	    		
	    		//The following is the last modified time of the file in the patch jar
	    		//The time when the file is extracted from the jar, it is changed to the current time.
	    		//We need to preserve this last modified time of the file in the jar.
	    		long lastModifiedTime = jarEntry.getTime();

	        	Iterator<String> it = targets.iterator();
	        	while (it.hasNext()) {
	        		patchTarget = it.next();
	        		File targetFile = new File(patchTarget);
	        		logger.fine("Installing the patch " + patchSource + " to " + patchTarget);
	        		Set<PosixFilePermission> currentFilePermissions = null;
	
	        		UserPrincipal currentFileOwner = null;
	        		GroupPrincipal currentGroup = null;
	        		// Read before the copy because Files.copy from a stream with REPLACE_EXISTING
	        		// writes a file with default attributes. For a missing target, owner and group
	        		// come from the nearest existing ancestor and the permission set is empty.
	        		if (Os.isLinux()) {
	        			currentFilePermissions = getCurrentFilePermissions(targetFile);
	
		        		currentFileOwner = getOwner(targetFile);
		        		currentGroup = getGroup(targetFile);
	        		}
	        		
	        		if (!targetFile.exists()) {
	        			if (mendForcefully) {
	        				logger.fine("The target " + patchTarget + " does not exist. Mending forcefully.");
	        				// The default folder must exist, even though the folders created are
	        				// the target's own parents.
	        				if (!(new File(getDefaultFolder())).exists()) {
	        					logger.fine("The default folder " + getDefaultFolder() + " configured for the patch " + patchTarget+" does not exist. This patch will not be installed.");
	                			continue;
	        				}
	
		        			if (!new File(targetFile.getParent()).exists()) {
			        			if (Os.isLinux()) {
			        				// New parent folders take the permissions of the nearest
			        				// existing ancestor, which getPermissions finds by walking
			        				// upward.
			        				Files.createDirectories(targetFile.getParentFile().toPath(),
			        						PosixFilePermissions.asFileAttribute(getPermissions(targetFile.getParentFile())));
			        			} else {
			        				Files.createDirectories(targetFile.getParentFile().toPath());
			        			}
		        			}
	        			} else {
		        			logger.fine("The target " + patchTarget + " does not exist. Mending forcefully is disabled. This patch will not be installed.");
	        				continue;        				
	        			}
	        		}
	        		// each target needs a fresh stream, the previous copy consumed the old one
	        		Util.close(sourceIs);
	        		sourceIs = patchJar.getInputStream(jarEntry);
	        		Files.copy(sourceIs, targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
	        		// Shown once, after the first copy that succeeds, between two blank messages;
	        		// the earlier message is then put back.
	        		if (!messageShown && getApplyMessage() != null && !getApplyMessage().isEmpty()) {
	        			String originalMessage = pb.getMessage();
	        			pb.resetMessage("");
	        			pb.resetMessage(getApplyMessage());
	        			pb.resetMessage("");
	        			pb.resetMessage(originalMessage);
	        			messageShown = true;
	        		}
	
	        		if (Os.isLinux()) {
		        		// An empty set means the target did not exist before, so the new file
		        		// keeps its default permissions.
		        		if (!currentFilePermissions.isEmpty()) {
		        			Files.setPosixFilePermissions(targetFile.toPath(), currentFilePermissions);
		        		}
		        		
		        		// Changing the owner needs the matching privilege; otherwise the
		        		// IOException ends mend.
		        		Files.setOwner(targetFile.toPath(), currentFileOwner);
		        		Files.getFileAttributeView(targetFile.toPath(), PosixFileAttributeView.class, LinkOption.NOFOLLOW_LINKS)
		        			.setGroup(currentGroup);
		        		
		        		// Configured permissions override the restored ones because they are
		        		// applied last.
		        		if (permissions.isEmpty()) {
		        			logger.fine("No specific permissions set for this target.");
		        		} else {
		        			logger.fine("Applying specific permissions " + PosixFilePermissions.toString(permissions) + " set for this target.");
		        			Files.setPosixFilePermissions(targetFile.toPath(), permissions);
		        		}
	        		}
	
	        		// Set last so the jar entry's time is what the target keeps after the
	        		// attribute changes.
	        		targetFile.setLastModified(lastModifiedTime);
	
	        		// Cleared so the error message names a target only while that target is being
	        		// processed.
	        		patchTarget = null;
	        	}
	        	Util.close(sourceIs);
	    	} catch (IOException ioe) {
	        	logger.log(Level.WARNING, "Installing the patch " + patchSource + " to " + patchTarget + " failed.", ioe);
	        	throw new PatchingException("Installing the patch " + patchSource + " to " + patchTarget + " failed.", ioe);
	        } finally {
	    		Util.close(sourceIs);
	    	}
    	}
    }
	
	/**
	 * A missing file gives an empty set instead of its parent's permissions, and mend reads that
	 * as nothing to restore.
	 */
	private static Set<PosixFilePermission> getCurrentFilePermissions(File file) throws IOException {
		if (Os.isLinux()) {
			if (file.exists()) {
				return Files.getPosixFilePermissions(file.toPath(), LinkOption.NOFOLLOW_LINKS);
			} else {
				return new HashSet<PosixFilePermission>(); 
			}
		} else {
			throw new UnsupportedOperationException("Not supportd for windows");
		}
	}
	/**
	 * Walks up to the first existing ancestor: for /opt/new/sub/a, where new and sub do not exist,
	 * it returns the permissions of /opt.
	 */
	private static Set<PosixFilePermission> getPermissions(File file) throws IOException {
		if (Os.isLinux()) {
			if (file.exists()) {
				return Files.getPosixFilePermissions(file.toPath(), LinkOption.NOFOLLOW_LINKS);
			} else {
				return getPermissions(file.getParentFile()); 
			}
		} else {
			throw new UnsupportedOperationException("Not supportd for windows");
		}
	}

	/**
	 * Same upward walk as getPermissions, so a new file is owned like its nearest existing
	 * ancestor.
	 */
	private static UserPrincipal getOwner(File file) throws IOException {
		if (Os.isLinux()) {
			if (file.exists()) {
				return Files.getOwner(file.toPath(),LinkOption.NOFOLLOW_LINKS);
			} else {
				return getOwner(file.getParentFile());
			}
		} else {
			throw new UnsupportedOperationException("Not supportd for windows");			
		}
	} 
	
	private static GroupPrincipal getGroup(File file) throws IOException {
		if (Os.isLinux()) {
			if (file.exists()) {
				return Files.readAttributes(file.toPath(), PosixFileAttributes.class,LinkOption.NOFOLLOW_LINKS).group();
			} else {
				return getGroup(file.getParentFile());
			}
		} else {
			throw new UnsupportedOperationException("Not supportd for windows");			
		}
	}
	
	@Override
	public void revert(String backupPath, ProgressBar pb) throws PatchingException {
		boolean messageShown = false;
		for (String patchTarget : targets) {
			File sourceFile = getBackupFile(backupPath, patchTarget);
			try {
				if (!sourceFile.exists()) {
					if (mendForcefully) {
						logger.fine("The patch " + sourceFile + " does not exist, nothing to revert, deleting the file patched forcefully "+ patchTarget + ".");
						Files.deleteIfExists(new File(patchTarget).toPath());
						if (!messageShown) {
							showRevertMessage(pb);
							messageShown = true;
						}
					} else {
						logger.fine("The patch " + sourceFile + " does not exist, nothing to revert.");
					}
					continue;
				}
				File targetFile = new File(patchTarget);
				logger.fine("Reverting the installed patch "+sourceFile.getCanonicalPath()+" to "+patchTarget+".");
	    		Files.copy(sourceFile.toPath(),
	    				targetFile.toPath(),
	    				StandardCopyOption.COPY_ATTRIBUTES,
	    				StandardCopyOption.REPLACE_EXISTING);
	    		if (!messageShown) {
	    			showRevertMessage(pb);
	    			messageShown = true;
	    		}
			} catch (IOException ioe) {
				logger.log(Level.WARNING, "Reverting the installed patch "+sourceFile.getName()+" failed.", ioe);
				throw new PatchingException("Reverting the installed patch "+sourceFile.getName()+" failed.", ioe);
			}
		}
	}

	/**
	 * Does nothing when pb is null or no revert message is set; otherwise it uses the same
	 * blank-message framing as the apply message in mend.
	 */
	private void showRevertMessage(ProgressBar pb) {
		if (pb != null && getRevertMessage() != null && !getRevertMessage().isEmpty()) {
			String originalMessage = pb.getMessage();
			pb.resetMessage("");
			pb.resetMessage(getRevertMessage());
			pb.resetMessage("");
			pb.resetMessage(originalMessage);	
		}
	}
}
