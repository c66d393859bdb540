/*
 * Groups menders under one patch id and runs them as a unit. It checks that their sources exist in
 * the patch jar, finds conflicts among its own menders or with another patch's, and backs up,
 * applies and reverts their targets. Both backup and erasePatch add the id to the base path they
 * are given, so they must receive the same base path.
 */
package com.raltarex.nam.patching;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Logger;

public class Patch {
	
	private String id;
	private String description;
	private List<AbstractMender> menders;
	private static Logger logger = Logger.getLogger(Patch.class.getName());
	static final String DEFAULT_ID = "DEFAULT_";

	public Patch() {
		menders = new ArrayList<>();
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void addMender(AbstractMender am) {
		// The current id is copied into the mender as it is added, so setId must come first; a
		// later setId does not reach menders already added.
		am.setPatchId(id);
		menders.add(am);
	}
	
	@Override
	public String toString() {
		return new String("Patch [\n\t\t\tid=" + id + ",\n\t\t\tdescription=" + description + ",\n\t\t\tmenders= " + menders.toString() + " \n\t\t]");
	}

	public boolean validatePatchSource(JarFile jarFile) {
		boolean valid = true;
		// The check does not stop at the first missing entry, so every missing source is logged
		// before false is returned.
		for (AbstractMender am : menders) {
			List<String> patchSources = am.getSources();
			for (String ps: patchSources) {
				JarEntry jarEntry = jarFile.getJarEntry(ps);
				if(jarEntry == null) {
					logger.warning("The patch source " + ps + " for patch ID " + id + " does not exist.");
					valid = false;
				}
			}
		}
		return valid;
	}
	
	public boolean isAValidPatchSource(String source) {
		boolean valid = false;
		for (AbstractMender am : menders) {
			if (am.getSources().contains(source)) {
				valid = true;
				break;
			}
		}
		return valid;
	}

	public boolean isThereAConflict() {
		logger.fine("Checking if the patch " + id + " has any internal conflicts.");
		for (int i = 0; i < menders.size(); i++) {
			// Starting j at i + 1 compares each pair once and never a mender with itself; three
			// menders give three checks.
			for (int j = i + 1; j < menders.size(); j++) {
				if(menders.get(i).isThereAConflict(menders.get(j))) {
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean isThereAConflict(Patch patch) {
		for (AbstractMender am : menders) {
			logger.fine("Checking if patch " + id + " conflicts with patch " + patch.getId() + ".");
			for (AbstractMender patcham : patch.menders) {
				if (am.isThereAConflict(patcham)) {
					return true;
				}
			}
		}
		return false;
	}
	
	public void applyPatch(JarFile patchJar, ProgressBar pb) throws PatchingException {
		// Sorts the stored list in place, so the list returned by getMenders changes order too;
		// erasePatch re-sorts it with the erase comparator.
		Collections.sort(menders, AbstractMender.getApplyOrderComparator());
		for (AbstractMender am : menders) {
			am.mend(patchJar, pb);
		}
	}
	
	public void erasePatch(String backupPath, ProgressBar pb) throws PatchingException {
		Collections.sort(menders, AbstractMender.getEraseOrderComparator());
		for (AbstractMender am : menders) {
			am.revert(backupPath + File.separator + id, pb);
		}
	}
	
	public void backup(String backupPath) throws PatchingException {
		for (AbstractMender am : menders) {
			am.backup(backupPath + File.separator + id);
		}
	}

	public List<AbstractMender> getMenders() {
		return menders;
	}
	
	public boolean isDefaultPatch() {
		// Throws NullPointerException if setId was never called.
		return id.startsWith(DEFAULT_ID);
	}

} // end of patch
