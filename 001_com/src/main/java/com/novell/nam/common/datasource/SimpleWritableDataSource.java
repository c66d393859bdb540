package com.novell.nam.common.datasource;

import java.util.HashMap;
import java.util.Map;

/**
 * A writable data source holding the values of one directory object in memory.
 */
public class SimpleWritableDataSource implements WritableDataSource
{
	/** The DN of the directory object. */
	private String m_strDN;

	/** The values, by name. */
	private Map<String, String[]> m_hmValues = new HashMap<String, String[]>();

	/**
	 * Instantiates a SimpleWritableDataSource for a directory object.
	 * @param strDN the DN of the directory object.
	 */
	public SimpleWritableDataSource(String strDN)
	{
		m_strDN = strDN;
	}

	/**
	 * Gets the DN of the directory object.
	 * @return the DN.
	 */
	public String getDN()
	{
		return m_strDN;
	}

	public void setValue(String strName, String strValue)
	{
		m_hmValues.put(strName, new String[] {strValue});
	}

	public void setValues(String strName, String[] arValues)
	{
		m_hmValues.put(strName, arValues);
	}

	/**
	 * Gets the values of a name.
	 * @param strName the name.
	 * @return the values, or null if the name has none.
	 */
	public String[] getValues(String strName)
	{
		return m_hmValues.get(strName);
	}
}
