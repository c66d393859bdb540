package com.raltarex.nam.common.util.agStaging.mapper;

import java.util.HashSet;
import java.util.Set;

/**
 * An entity mapped by the import: its name, what the import does with it,
 * its ID on the source setup and the entities that refer to it.
 */
public class MapEntity {

	/**
	 * What the import does with an entity.
	 */
	public enum ImportAction {
		NEW, OVERWRITE, DONT_OVERWRITE
	}

	private String name;
	private ImportAction action;
	private String sourceID;
	private Set<String> refferedBy;

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the action
	 */
	public ImportAction getAction() {
		return action;
	}

	/**
	 * @param action the action to set
	 */
	public void setAction(ImportAction action) {
		this.action = action;
	}

	/**
	 * @return the sourceID
	 */
	public String getSourceID() {
		return sourceID;
	}

	/**
	 * @param sourceID the sourceID to set
	 */
	public void setSourceID(String sourceID) {
		this.sourceID = sourceID;
	}

	/**
	 * @return the refferedBy
	 */
	public Set<String> getRefferedBy() {
		return refferedBy;
	}

	/**
	 * @param refferedBy the refferedBy to set
	 */
	public void setRefferedBy(Set<String> refferedBy) {
		this.refferedBy = refferedBy;
	}

	public void addToRefferedBy(String reffByParent) {
		if(this.refferedBy == null) {
			this.refferedBy = new HashSet<String>();
		}
		this.refferedBy.add(reffByParent);
	}
}
