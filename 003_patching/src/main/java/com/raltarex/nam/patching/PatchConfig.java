package com.raltarex.nam.patching;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the configured patches of one patch jar with its services and target folders; the jar must
 * be opened through populateDefaultPatch before the jar-using methods.
 */
public class PatchConfig {
	
	private String applicableVersion;
	private String contains;
	private String name;
	private JarFile patchJar;
	private String description;
	private List<AbstractService> services;
	private List<Patch> patches;
	private List<String> defaultFolders;
	/**
	 * Starts true, so every method that calls ensureJarFileIsOpen throws IllegalStateException
	 * until setPatchJar runs.
	 */
	private boolean patchJarClosed = true;
	private List<AbstractService> activeServices;
	private String defaultDrive;
	
	private static Logger logger = Logger.getLogger(PatchConfig.class.getName());
	
	/**
	 * Constructor
	 */
	public PatchConfig() {
		services = new ArrayList<>();
		patches = new ArrayList<>();
		defaultFolders = new ArrayList<>();
		contains = "";
		if(Os.isWindows()) {
			defaultDrive = Util.getSystemDrive();
		}
	}
	
	/**
	 * Get method to get the patch jar 
	 * 
	 * @return patchJar
	 */
	public JarFile getPatchJar() {
		ensureJarFileIsOpen();
		return patchJar;
	}
	
	/**
	 * Closes the jarfile
	 */
	public void closeJar() {
		synchronized (this) {
			// The flag makes repeated calls close the jar only once; a close failure is ignored
			// and the jar still counts as closed.
			if(!patchJarClosed) {
				patchJarClosed = true;
				try {
					patchJar.close();
				} catch (IOException ioe) {
					// Ignore
				}
			}
		}
	}
	
	/**
	 * Check jarfile is open or not
	 */
	private void ensureJarFileIsOpen() {
		if (patchJarClosed) {
			throw new IllegalStateException("Patch jar file is closed");
		}
	}
	
	/**
	 * Get method returns name of the patch jar file
	 * 
	 * @return patch jar name
	 */
	private String getPatchJarName() {
		ensureJarFileIsOpen();
		String name = patchJar.getName();
		// Keeps the last path element; the leading dot is stripped only when the name holds no
		// separator.
		if (name.contains(File.separator)) {
			return name.substring(name.lastIndexOf(File.separator) + 1);
		}
		if (name.startsWith(".")) {
			return name.substring(1);
		}
		return name;
	}
	
	/**
	 * Setter method to set the jar file
	 * 
	 * @param patchJar as jar file
	 */
	private void setPatchJar(JarFile patchJar) {
		this.patchJar = patchJar;
		patchJarClosed = false;
	}
	
	/**
	 * Method to get the default patch
	 * 
	 * @param patchJar
	 * 
	 * @throws PatchingException
	 */
	public void populateDefaultPatch(JarFile patchJar) throws PatchingException {
		// Call after all configured patches are added: each non-directory entry outside META-INF
		// and the two folder prefixes must be a source of one of them, or this throws.
		setPatchJar(patchJar);
		final Enumeration<JarEntry> jarEntries = this.patchJar.entries();
		Patch p = new Patch();
		p.setId(Patch.DEFAULT_ID + getName());
		while (jarEntries.hasMoreElements()) {
			JarEntry jarEntry = jarEntries.nextElement();
			if (!jarEntry.isDirectory()) {
				String jarEntryName = jarEntry.getName();
				if(jarEntryName.startsWith("META-INF")) {
					continue;
				}
				if (jarEntryName.startsWith(Util.getJarFolderPrefix())) {
					// replaceFirst reads the prefix as a regular expression.
					String targetName = jarEntryName.replaceFirst(Util.getJarFolderPrefix(), "");
					if(Os.isWindows()) {
						// Gets the same drive prefix as addDefaultFolder, so the startsWith test
						// in getDefaultFolder compares paths of the same form.
						targetName = defaultDrive + targetName;
					}
					String defFolder = getDefaultFolder(targetName);
					// Each file entry becomes its own FileMender; an entry outside every
					// configured folder aborts the whole call.
					if (defFolder != null) {
						FileMender fm = new FileMender();
						fm.setDefaultFolder(defFolder);
						fm.addSource(jarEntryName);
						fm.addTarget(targetName);
						p.addMender(fm);
					} else {
						logger.log(Level.FINE, "The patch " + jarEntryName + " is not under the configured folders: " + getDefaultFolders());
						throw new PatchingException("The patch " + jarEntryName + " is not under the default folders: " + getDefaultFolders());
					}
				} else if (jarEntryName.startsWith(Util.getAntonymJarFolderPrefix())) {
					continue;
				} else if (!isJarEntryAccountedInPatchSources(jarEntry)) {
					logger.log(Level.FINE, "The patch " + jarEntryName + " is not part of a configured patch.");
					throw new PatchingException("The patch " + jarEntryName + " is not part of a configured patch.");
				}
			}
		}
		// Put first in the list, so the default patch is applied, backed up and erased before the
		// configured ones.
		patches.add(0, p);
	}
	
	/**
	 * This method checks whether the jar entry is a source of any configured patch
	 * 
	 * @param JarEntry object
	 * @return true/false 
	 */
	public boolean isJarEntryAccountedInPatchSources(JarEntry je) {
		Iterator<Patch> pIt = patches.iterator();
		boolean retValue = false;
		while(pIt.hasNext()) {
			Patch p = pIt.next();
			if(p.isAValidPatchSource(je.getName())) {
				retValue = true;
				break;
			}
		}
		return retValue;
	}
	
	/**
	 * Method returns ApplicableVersion String
	 * 
	 * @return applicableVersion
	 */
	public String getApplicableVersion() {
		return applicableVersion;
	}
	
	/**
	 * Setter method for  applicableVersion
	 * 
	 * @param applicableVersion
	 */
	public void setApplicableVersion(String applicableVersion) {
		this.applicableVersion = applicableVersion;
	}
	
	/**
	 * Method gives name as String
	 * 
	 * @return  name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Setter method for name
	 * 
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Method adds AbstractService to services
	 * 
	 * @param AbstractService object
	 */
	public void addService(AbstractService as) {
		services.add(as);
	}
	
	/**
	 * Method adds patch to List of patches.
	 * 
	 * @param patch
	 */
	public void addPatch(Patch p) {
		patches.add(p);
	}
	
	/**
	 * Adds a folder, a sub folder of which is patched, to the list of configured
	 * folders
	 * 
	 * @param defaultFolder
	 */
	public void addDefaultFolder(String df) {
		if(Os.isWindows()) {
			// The drive is added when the folder is added; setDeaultDrive later does not change
			// folders already added.
			df = defaultDrive + df;
		}
		defaultFolders.add(df);
	}
	
	/**
	 * Method gives List of defaultFolders 
	 * 
	 * @return defaultFolders
	 */
	public List<String> getDefaultFolders() {
		return defaultFolders;
	}
	
	/**
	 * Method sets contains list
	 * 
	 * @param c
	 */
	public void setContains(String c) {
		contains = c;
	}
	
	/**
	 * Getter method returns contains value
	 * 
	 * @return contains
	 */
	public String getContains() {
		return contains;
	}
	
	/**
	 * Method used to check if the given patch is there in this patch config
	 * 
	 * @param pc
	 * 
	 * @return true/false
	 */
	public boolean containsPatch(PatchConfig pc) {
		// Splits on runs of commas and whitespace, e.g. "HF8-1, HF8-2" gives HF8-1 and HF8-2;
		// names are matched exactly.
		return Arrays.asList(contains.split("[,\\s]+")).contains(pc.getName());
	}
	
	/**
	 * Method to check if all menders of the given patch config are part of this patch config
	 * 
	 * @param pc
	 * 
	 * @return true/false
	 */
	public boolean containRelationIntact(PatchConfig pc) {
		ArrayList<AbstractMender> thisMenders = new ArrayList<AbstractMender>();
		for(Patch p: patches) {
			thisMenders.addAll(p.getMenders());
		}
		
		ArrayList<AbstractMender> pcMenders  = new ArrayList<AbstractMender>();
		for(Patch p: pc.patches) {
			pcMenders.addAll(p.getMenders());
		}
		
		boolean retValue = true;
		for(AbstractMender am: pcMenders) {
			// Relies on AbstractMender.equals; every missing mender is logged, not just the first.
			if(thisMenders.contains(am) == false) {
				logger.log(Level.WARNING, am + ", which is part of " + pc.getName() + " but not part of " + getName() + ".");
				if(retValue) {
					retValue = false;
				}
			}
		}
		return retValue;
	}

	/**
	 * Checks if any file patched by this patch has been already patched by the
	 * input patch
	 * 
	 * @return true/false
	 */
	public boolean containsAnyTargets(PatchConfig pc) {
		ArrayList<String> thisTargets = new ArrayList<String>();
		Iterator<Patch> patchIt = this.patches.iterator();
		while(patchIt.hasNext()) {
			Patch p = patchIt.next();
			Iterator<AbstractMender> amIt =  p.getMenders().iterator();
			while(amIt.hasNext()) {
				thisTargets.addAll(amIt.next().getTargets());
			}
		}
		
		ArrayList<String> pcTargets = new ArrayList<String>();
		Iterator<Patch> pcIt = pc.patches.iterator();
		while(pcIt.hasNext()) {
			Patch p = pcIt.next();
			Iterator<AbstractMender> amIt =  p.getMenders().iterator();
			while(amIt.hasNext()) {
				pcTargets.addAll(amIt.next().getTargets());
			}
		}
		
		boolean retValue = false;
		for(String target: thisTargets) {
			// Compares target strings exactly; every shared target is logged before returning.
			if(pcTargets.contains(target)) {
				logger.log(Level.WARNING, target + ", which is part of " + this.getName() + " is already patched by " + pc.getName() + ".");
				if(retValue == false) {
					retValue = true;
				}
			}
		}
		return retValue;
	}

	
	/**
	 * Method checks whether patch is contained in any patch config
	 * 
	 * @param pcs
	 * 
	 * @return names of the patch configs containing this patch
	 */
	public List<String> containedBy(List<PatchConfig> pcs) {
		ArrayList<String> al = new ArrayList<String>();
		
		Iterator<PatchConfig> it = pcs.iterator();
		
		while(it.hasNext()) {
			PatchConfig pc =  it.next();
			
			if(pc.containsPatch(this)) {
				al.add(pc.getName());
			}
		}		
		return al;
	}
	
	/**
	 * Method return default folder
	 *  
	 * @param folder
	 * 
	 * @return default folder
	 */
	public String getDefaultFolder(String folder) {
		Iterator<String> defFolders = getDefaultFolders().iterator();
		String retValue = null;
		while (defFolders.hasNext()) {
			String f = defFolders.next();
			// The first folder in insertion order that is a plain string prefix wins; the match is
			// not limited to whole path elements.
			if (folder.startsWith(f)) {
				retValue = f;
				break;
			}
		}
		return retValue;
	}

	/**
	 * Checks for patch sources are intact or not
	 * 
	 * @return true/false
	 */
	public boolean patchSourcesIntact() {
		ensureJarFileIsOpen();
		boolean valid = true;
		for(Patch patch : patches) {
			if(!patch.validatePatchSource(patchJar)) {
				logger.warning("The sources for patch " + patch.getId() + " are not intact.");
				valid = false;
			}
		}
		return valid;
	}
	
	/**
	 * Method to check the conflict in patches
	 * 
	 * @return true/false
	 */
	public boolean patchesConflict() {
		// Checks each patch alone, then against every later patch, so each pair is compared once.
		for(int i = 0; i < patches.size(); i++) {
			if(patches.get(i).isThereAConflict()) {
				return true;
			}
			for(int j = i+1; j < patches.size(); j++) {
				if(patches.get(i).isThereAConflict(patches.get(j))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Apply patches 
	 * 
	 * @param pb
	 * 
	 * @throws PatchingException
	 */
	public void applyPatches(ProgressBar pb) throws PatchingException {
		ensureJarFileIsOpen();
		for (Patch patch : patches) {
			logger.fine("Installing the patch " + patch.getId());
			patch.applyPatch(patchJar, pb);
		}
		//Archive the patch to patch install location
		File jarFile = new File(patchJar.getName());
		String patchInstallFolder = Util.getPatchInstallPath();
		try {
			// The archived copy goes to installPath/name/jarName, the folder erasePatches later
			// moves away.
			final File backupFile = new File(patchInstallFolder + File.separator + name + File.separator + getPatchJarName());
			logger.fine("Creating the backup of the file " + getPatchJarName() + " at " + backupFile + ".");
			if(!backupFile.getParentFile().exists()) {
				if(!backupFile.getParentFile().mkdirs()) {
					//We were not able to create the backup folder.
					throw new PatchingException("Unable to create the folder " + backupFile.getParentFile() + ".");
				}
			}
			if(backupFile.getParentFile().exists()) {
				// Without REPLACE_EXISTING an existing copy makes this throw, which ends as a
				// PatchingException with the jar still open.
				Files.copy(jarFile.toPath(), backupFile.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
			}
			// The jar is closed only after a successful copy.
			closeJar();
		} catch (IOException ioe) {
			logger.log(Level.WARNING, "Unable to copy the file " + jarFile.getName() + " to " + patchInstallFolder + ".", ioe);
			throw new PatchingException("Unable to copy the file " + jarFile.getName() + " to " + patchInstallFolder + ".", ioe);
		}
	} 

	/**
	 * Erases patches
	 * 
	 * @throws PatchingException
	 */
	public void erasePatches() throws PatchingException {
		// Runs the erase with a null progress bar.
		erasePatches(null);
	}

	/**
	 * Erases patches
	 * 
	 * @param pb
	 * 
	 * @throws PatchingException
	 */
	public void erasePatches(ProgressBar pb) throws PatchingException {
		ensureJarFileIsOpen();
		for (Patch patch : patches) {
			logger.fine("Erasing the patch " + patch.getId());
			// Reverts from backupPath/name/patchId, the layout backup() writes.
			patch.erasePatch(Util.getPatchBackupPath() + File.separator + name, pb);
		}  
		// The timestamp suffix keeps repeated erasures of the same name apart in the dumping
		// folder.
		final String folderSuffix = "-" + System.currentTimeMillis();
		try {
			logger.fine("Moving backup files for the erased patch " + name + " to " + Util.getPatchDumpingFolder() + ".");
			Files.createDirectories(new File(Util.getPatchDumpingFolder() + File.separator + name + folderSuffix + File.separator + "backup").toPath());
			Files.move(new File(Util.getPatchBackupPath() + File.separator + name).toPath(), new File(Util.getPatchDumpingFolder() + File.separator + name + folderSuffix + File.separator + "backup" + File.separator + name).toPath());
		} catch (IOException ioe) {
			logger.log(Level.WARNING, "Unable to move the backup files for the erased patch " + name + " to " + Util.getPatchDumpingFolder() + ". Remove this folder manually.", ioe);
		}
		try {
			// After this every method that calls ensureJarFileIsOpen throws IllegalStateException.
			closeJar();
			patchJar = null;
			try {
				// Waits ten seconds before moving the install folder; an interrupt just ends the
				// wait early.
				Thread.sleep(10000);
			} catch (InterruptedException e) {
			}
			if(new File(Util.getPatchInstallPath() + File.separator + name).exists()) {
				logger.fine("Moving the patch files " + name + " to " + Util.getPatchDumpingFolder() + ".");
				Files.move(new File(Util.getPatchInstallPath() + File.separator + name).toPath(), new File(Util.getPatchDumpingFolder() + File.separator + name + folderSuffix + File.separator + name).toPath());
			}
		} catch (IOException ioe) {
			logger.log(Level.WARNING, "Unable to move the files for the erased patch " + name + "from " + Util.getPatchInstallPath() + File.separator + name +
					" to " + Util.getPatchDumpingFolder() + ". Remove this folder manually.", ioe);
			throw new PatchingException("Unable to move the files for the erased patch " + name + "from " + Util.getPatchInstallPath() + File.separator + name +
					" to " + Util.getPatchDumpingFolder() + ". Remove this folder manually.", ioe);
		}
	}
	
	/**
	 * Takes backups of the targets
	 */
	public void backup() throws PatchingException {
		// Backups land in backupPath/name/patchId, the path erasePatches reverts from.
		String backupPath = Util.getPatchBackupPath() + File.separator + name;
		File f = new File(backupPath);
		logger.fine("The backup folder is " + backupPath + ".");
		if (!f.exists()) {
			logger.fine("Creating the backup folder " + backupPath + ".");
			if (!f.mkdirs()) {
				logger.warning("Unable to create the backup folder " + backupPath + ".");
				throw new PatchingException("Unable to create the backup folder " + backupPath + ".");
			}
		}
		for (Patch patch : patches) {
			logger.fine("Backing up the targets for the patch " + patch.getId());
			patch.backup(backupPath);
		}
	}
	
	/**
	 * Stops the active services, i.e. those that exist or must be stopped
	 * 
	 * @param pb
	 * 
	 * @throws PatchingException
	 */
	public void stopServices(ProgressBar pb) throws PatchingException {
		List<AbstractService> activeServices = getActiveServices();
		// Sorts the cached list in place, so stop and start reorder the same list object.
		Collections.sort(activeServices, AbstractService.getStopOrderComparator());
		logger.fine("Ordered services for stop " + activeServices);
		for(AbstractService as : activeServices) {
			as.stopService(pb);
		}
	}
	
	/**
	 * Method starts services
	 * 
	 * @param pb
	 * 
	 * @throws PatchingException
	 */
	public void startServices(ProgressBar pb) throws PatchingException {
		List<AbstractService> activeServices = getActiveServices();
		Collections.sort(activeServices, AbstractService.getStartOrderComparator());
		logger.fine("Ordered services for start " + activeServices);
		for(AbstractService as : activeServices) {
			as.startService(pb);
		}
	}
	
	/**
	 * Get product version
	 * 
	 * @return productVersion
	 * @throws PatchingException
	 */
	public static String getProductVersion() throws PatchingException {
		return ProductInfoProvider.getDefault().getProductVersion();
	}

	/**
	 * Method tells whether applicableVersion is matching with product version
	 * 
	 * @return true/false
	 * @throws PatchingException
	 */
	public boolean versionMatches() throws PatchingException {
		logger.fine("The applicable version of this patch is " + applicableVersion + ".");
		String pVersion = getProductVersion();
		// Matches exactly or against the product version up to its first hyphen, e.g. product
		// "8.1-42" matches "8.1-42" and "8.1".
		return applicableVersion.equals(pVersion) || applicableVersion
				.equals((pVersion.contains("-") ? pVersion.substring(0, pVersion.indexOf("-")) : pVersion));
	}

	/**
	 * toString method of PatchConfig class
	 * 
	 * @return list
	 */
	@Override
	public String toString() {
		return new String("\nPatchConfig [\n\tname=" + name + ",\n\tdescription=" + description + ",\n\tapplicableVersion="
				+ applicableVersion + (Os.isWindows() ? ",\n\tdefaultDrive=" + defaultDrive : "") + ",\n\tcontains=[" + contains + "],\n\tservices= "
				+ getString(services) + ",\n\tpatches= " + patches.toString() + " \n]");
	}
	
	/**
	 * Method iterates the list and returns a string
	 * 
	 * @param al list
	 * 
	 * @return String
	 */
	private String getString(List<AbstractService> al) {
		
		// Like List.toString, but puts each service on its own indented line.
		Iterator<AbstractService> i = al.iterator();
        if (! i.hasNext())
            return "[]";

        StringBuilder sb = new StringBuilder();
        sb.append('[');
        while(true) {
            AbstractService e = i.next();
            sb.append(e);
            if (! i.hasNext())
                return sb.append(']').toString();
            sb.append(",\n\t\t ");
        }
	}

	/**
	 * Check to detect if the PC is applicable or not on this VM based 
	 * on what is present on the VM.
	 * 
	 * @return
	 */
	public boolean isApplicable() {
		// True when any mender's default folder exists and the mender is forced or at least one of
		// its targets exists.
		boolean applicable = false;
		Iterator<Patch> patchIt = this.patches.iterator();
		while(patchIt.hasNext()) {
			Patch p = patchIt.next();
			Iterator<AbstractMender> amIt =  p.getMenders().iterator();
			while(amIt.hasNext()) {
				AbstractMender am = amIt.next();
				if(am.getDefaultFolder() != null && new File(am.getDefaultFolder()).exists()) {
					if(am.mendForcefully) {
						applicable = true;
						break;
					} else {
						Iterator<String> amTargetsIt = am.getTargets().iterator();
						while(amTargetsIt.hasNext()) {
							if(new File(amTargetsIt.next()).exists()) {
								applicable = true;
								break;
							}
						}
					}
				}
			}
		}
		return applicable;
	}
	
	public Set<String> getDistinctPatchTargets() {
		HashSet<String> hs = new HashSet<>();
		Iterator<Patch> patchIt = this.patches.iterator();
		while(patchIt.hasNext()) {
			Patch p = patchIt.next();
			Iterator<AbstractMender> amIt =  p.getMenders().iterator();
			while(amIt.hasNext()) {
				hs.addAll(amIt.next().getTargets());
			}
		}
		return hs;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getDeaultDrive() {
		return defaultDrive;
	}
	
	public void setDeaultDrive(String defaultDrive) {
		this.defaultDrive = defaultDrive;
	}


	/**
	 * Overrides finalize method of object class
	 */
	@Override
	protected void finalize() throws Throwable {
		patchJar.close();
	}

	public void restartServices(ProgressBar pb) throws PatchingException {
		stopServices(pb);
		startServices(pb);
	}

	/**
	 * Filled on the first call and then reused, so later changes in whether a service exists are
	 * not seen.
	 */
	public synchronized List<AbstractService> getActiveServices() throws PatchingException {
		if(activeServices == null) {
			activeServices = new ArrayList<>();
			for(AbstractService as : services) {
				if(as.exists() || as.isMustStop()) {
					activeServices.add(as);
				}
			}
		}
		return activeServices;
	}
	
	public List<String> getActiveServiceNames() throws PatchingException {
		ArrayList<String> al = new ArrayList<>();
		List<AbstractService> activeServices = getActiveServices();
		for(AbstractService as : activeServices) {
			// Must-stop services that do not exist are active but left out of the names.
			if(as.exists()) {
				al.add(as.getName());
			}
		}
		return al;
	}
	
	/**
	 * checkes the minimum space requirement
	 * 
	 * @return true/false
	 */
	public boolean isEnoughFreeSpaceAvailable() {
		return Util.doMeetMinimumSpaceRequirements();
	}
	
	/**
	 * Gets the Version for which patchconfig is designed
	 * 
	 * @return Version
	 */
	public String getVersion() {
		// Digits before the first hyphen, kept only if they form one trailing run, e.g. "HF8-123"
		// gives "8" and "H1F8-123" gives "".
		String versionPart = null;
		if(this.name.contains("-")) {
			versionPart = this.name.substring(0, this.name.indexOf("-"));
		} else {
			versionPart = this.name;
		}
		char[] characters = versionPart.toCharArray();
	    StringBuffer version = new StringBuffer();
	    for(char character: characters) {
	    	if(Character.isDigit(character)) {
	    		version.append(character);
	    	}
	    }
	    if(!versionPart.endsWith(version.toString())) {
	    	return "";
	    } else {
	    	return version.toString();
	    }
	}
	
	/**
	 * Gets BuildId for which patchconfig is designed
	 * 
	 * @return BuildId
	 */
	public String getBuildId() {
		// Text after the first hyphen must be all digits, e.g. "HF8-123" gives "123" and "HF8-12a"
		// gives ""; without a hyphen the whole name is tested.
		String buildIdPart = null;
		if(this.name.contains("-")) {
			buildIdPart = this.name.substring(this.name.indexOf("-") + 1);
		} else {
			buildIdPart = this.name;
		}
		char[] characters = buildIdPart.toCharArray();
	    StringBuffer buildId = new StringBuffer();
	    for(char character: characters) {
	    	if(Character.isDigit(character)) {
	    		buildId.append(character);
	    	} else {
	    		return "";
	    	}
	    }
	    return buildId.toString();
	}

	/**
	 * Validation check for patch name
	 * 
	 * Patch name of form HF8-123
	 * 
	 * @return true/false
	 */
	public boolean isNameValid() {
		return this.name.startsWith("HF") && this.name.contains("-") && !getVersion().isEmpty() && !getBuildId().isEmpty();
	}
	
}
