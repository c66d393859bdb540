package com.raltarex.nam.common.datasources;

/**
 * The properties common to all data sources: the name a data source is
 * known by and its type.
 */
public abstract class DataSourceProperty {

	private String name;
	private String type;

	public DataSourceProperty() {
	}

	public DataSourceProperty(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Checks that the definition is complete.
	 * @throws IllegalArgumentException a required property is missing
	 */
	public void validate() throws IllegalArgumentException {
		if (name == null || name.trim().isEmpty())
			throw new IllegalArgumentException("data source name can't be empty");
	}

	/**
	 * Resets the properties of the data source to their defaults.
	 */
	public abstract void clear();
}
