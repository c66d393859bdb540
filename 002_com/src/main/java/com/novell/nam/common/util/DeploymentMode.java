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

    private static DeploymentMode currentDeploymentMode = DeploymentMode.MULTIPLE_MACHINES;

    static {
        String deploymentType = System.getProperty(DeploymentMode.DEPLOYMENT_MODE, DeploymentMode.MULTIPLE_MACHINES.toString());
        if (deploymentType.equals(SINGLE_MACHINE.toString())) {
            currentDeploymentMode = DeploymentMode.SINGLE_MACHINE;
        } else if (deploymentType.equals(MAG_APPLIANCE.toString())) {
            currentDeploymentMode = DeploymentMode.MAG_APPLIANCE;
        } else {
            currentDeploymentMode = DeploymentMode.MULTIPLE_MACHINES;
        }
    }

    public static DeploymentMode getDeploymentMode() {
        return currentDeploymentMode;
    }

    public static boolean isSingleMachine() {
        return currentDeploymentMode.equals(DeploymentMode.SINGLE_MACHINE);
    }

    public static boolean isMAGAppliance() {
        return currentDeploymentMode.equals(DeploymentMode.MAG_APPLIANCE);
    }

    public static boolean isLinux() {
        return System.getProperty("os.name").toLowerCase().indexOf( "linux" ) >= 0;
    }

    public static boolean isWindows() {
        return System.getProperty("os.name").toLowerCase().indexOf( "windows" ) >= 0;
    }
}
