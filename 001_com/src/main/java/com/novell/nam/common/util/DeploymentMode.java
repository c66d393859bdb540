/*
 * Holds the deployment mode, chosen once per class loader from a system property, with static
 * checks against it. It also has operating-system tests that read the os.name property on each
 * call.
 */
package com.novell.nam.common.util;

public enum DeploymentMode {

	SINGLE_MACHINE {
		@Override
		public String toString() {
			return "SingleMachine";
		}
	},
	
	MULTIPLE_MACHINES {
		@Override
		public String toString() {
			return "MultipleMachines";
		}
	},

	MAG_APPLIANCE {
		@Override
		public String toString() {
			return "MAGAppliance";
		}
	};
	
	public static String DEPLOYMENT_MODE = "com.novell.nam.common.util.DeploymentMode";
	public static String DEFAULT_NAM_TENANT = "nam";
	
	private static DeploymentMode currentDeploymentMode = MULTIPLE_MACHINES;
	
	// Read the deployment mode as set on the provided system property
	static {
		String deploymentType = System.getProperty(DEPLOYMENT_MODE, MULTIPLE_MACHINES.toString());
		// Matching is exact and case-sensitive against the toString names. Any other value, such
		// as "singlemachine", falls back to MULTIPLE_MACHINES, which is also the default when the
		// property is unset.
		currentDeploymentMode = deploymentType.equals(SINGLE_MACHINE.toString())?SINGLE_MACHINE:
			(deploymentType.equals(MAG_APPLIANCE.toString())?MAG_APPLIANCE:MULTIPLE_MACHINES);
	}
	
	public static DeploymentMode getDeploymentMode() {
		return currentDeploymentMode;
	}
	
	public static boolean isSingleMachine() {
		return currentDeploymentMode.equals(SINGLE_MACHINE);
	}
	
	public static boolean isMAGAppliance() {
		return currentDeploymentMode.equals(MAG_APPLIANCE);
	}

	public static boolean isLinux() {
		return System.getProperty("os.name").toLowerCase().indexOf( "linux" ) >= 0;
	}

	public static boolean isWindows() {
		return System.getProperty("os.name").toLowerCase().indexOf( "windows" ) >= 0;
	}
}
