package com.novell.nam.common.datasource;

/**
 * A data source that named values are written into, such as the
 * attributes of a directory object read from a user store.
 */
public interface WritableDataSource
{
	/**
	 * Sets the single value of a name.
	 * @param strName the name.
	 * @param strValue the value.
	 */
	public void setValue(String strName, String strValue);

	/**
	 * Sets the values of a multi-valued name.
	 * @param strName the name.
	 * @param arValues the values.
	 */
	public void setValues(String strName, String[] arValues);
}
