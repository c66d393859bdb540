/*
 * Detects the platform once at class load: an os.name starting with Windows counts as WINDOWS, and
 * every other system as LINUX.
 */
package com.raltarex.nam.patching;

public enum Os {
	LINUX,
	WINDOWS;
	
	private static Os OS; 
	
	static {
		OS = System.getProperty("os.name").startsWith("Windows")? WINDOWS:LINUX;
	}
	
	@Override
	public String toString() {
		if (this.equals(LINUX)) {
			return "Linux";
		} else {
			return "Windows";
		}
	}
	
	public static Os getOs() {
		return OS;
	}
	
	public static boolean isLinux() {
		return OS == LINUX;
	}

	public static boolean isWindows() {
		return OS == WINDOWS;
	}
}
