package com.raltarex.nam.common.util.agStaging.mapper;

/**
 * A proxy service mapped by the import, with its settings.
 */
public class ProxyServiceMapEntity extends MapEntity {

	private Setting settings;

	/**
	 * @return the settings
	 */
	public Setting getSettings() {
		return settings;
	}

	/**
	 * @param settings the settings to set
	 */
	public void setSettings(Setting settings) {
		this.settings = settings;
	}
}
