/*
 * Keeps data sources in a map by name. Adding under a name already used replaces the old source
 * without shutting it down. shutDown shuts down every source still held.
 */
package com.raltarex.nam.common.datasources;

import java.util.HashMap;
import java.util.Map;

public class DBDataSourceManager {
	
	private Map<String, DBDataSource> dataSources = new HashMap<String, DBDataSource>();
	
	public DBDataSource getDataSource(String name)
	{
		return dataSources.get(name);
	}
	
	public void addDataSource(String name, DBDataSource dbDataSource)
	{
		dataSources.put(name, dbDataSource);
	}

	public void shutDown() {
        //shutdown all data sources
        for (Map.Entry<String, DBDataSource> entry : dataSources.entrySet()) {
            entry.getValue().shutDown();
        }
    }
}
