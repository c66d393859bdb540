package com.raltarex.nam.patching;

import java.io.File;

/**
 * The service name is the path to an executable script. It is invoked as "<name> start" and
 * "<name> stop".
 */
public class LinuxService extends AbstractService {

	@Override
	public String getStartCommand() {
		return name + " start";
	}

	@Override
	public String getStopCommand() {
		return name + " stop";
	}

	@Override
	public boolean exists() throws PatchingException {
		return new File(name).exists();
	}

	/** 
	 * @see com.raltarex.nam.patching.AbstractService#initialize()
	 */
	@Override
	public synchronized ServiceState initialize() throws PatchingException {
		// A state that is already set, for example by the user, is kept.
		if (initialState == null && exists()) {
			initialState = ServiceState.UNKNOWN;
			currentState = ServiceState.UNKNOWN; // default state of service is UNKNOWN unless explicitly set by the user
		}

		return initialState;
	}
}
