package com.raltarex.nam.common.util.agStaging.mapper;

import java.util.HashMap;

/**
 * The policies of a policy container, keyed by policy ID.
 */
public class PolicyList {

	private HashMap<String, PolicyMapEntity> polMap = new HashMap<String, PolicyMapEntity>();

	/**
	 * @return the polMap
	 */
	public HashMap<String, PolicyMapEntity> getPolMap() {
		return polMap;
	}

	/**
	 * @param polMap the polMap to set
	 */
	public void setPolMap(HashMap<String, PolicyMapEntity> polMap) {
		this.polMap = polMap;
	}
}
