package com.raltarex.nam.common.util.agStaging.mapper;

/**
 * A policy or policy extension mapped by the import, with its type.
 */
public class PolicyMapEntity extends MapEntity {

	private String type;

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}
}
