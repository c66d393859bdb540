/*
 * Serializable holder pairing a container name with a policy count and an extension count; the
 * extension count can be set outright or built up step by step.
 */
package com.raltarex.nam.common.util;

import java.io.Serializable;

public class PolicyMetadataBean implements Serializable {

	private static final long serialVersionUID = -7620315509150862880L;

	private String containerName;

	private int numberOfPolicies;

	private int numberfOfExtensions;

	public int getNumberOfPolicies() {
		return numberOfPolicies;
	}

	public void setNumberOfPolicies(int numberOfPolicies) {
		this.numberOfPolicies = numberOfPolicies;
	}

	public String getContainerName() {
		return containerName;
	}

	public void setContainerName(String containerName) {
		this.containerName = containerName;
	}

	public int getNumberfOfExtensions() {
		return numberfOfExtensions;
	}

	public void setNumberfOfExtensions(int numberfOfExtensions) {
		this.numberfOfExtensions = numberfOfExtensions;
	}

	/**
	 * Adds to the current extension count instead of replacing it, so on a new bean the running
	 * total starts from zero.
	 */
	public void addExtensions(int number) { 
		this.numberfOfExtensions += number;
	}
}
