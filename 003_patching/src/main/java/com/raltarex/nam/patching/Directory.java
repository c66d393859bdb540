/*
 * Pairs a folder path with a minimum byte count and reports whether the folder's usable space
 * meets it.
 */
package com.raltarex.nam.patching;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

class Directory {
	protected static Logger logger = Logger.getLogger(Directory.class.getName());
	
	private String name;
	private long minimumRequiredFreeSpace;
	
	public Directory (String name, long minimumRequiredFreeSpace) {
		this.name = name;
		this.minimumRequiredFreeSpace = minimumRequiredFreeSpace;
	}
	
	/**
	 * A folder that does not exist passes. A shortfall is logged in gigabytes; for example, a
	 * minimum of 2147483648 bytes shows as 2.0 GB.
	 */
	public boolean doesMeetMinimumFreeSpaceRequirement () {
		File f = new File(name);
		if (f.exists() && f.getUsableSpace()<minimumRequiredFreeSpace) {
			logger.log(Level.INFO, "The folder " + name + " does not have the required minimum fress space "+minimumRequiredFreeSpace/(1024.0*1024*1024)+" GB.");
			return false;
		}
		return true;
	}
}
