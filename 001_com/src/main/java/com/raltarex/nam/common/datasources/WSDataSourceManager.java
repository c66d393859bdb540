/*
 * Holds web service data sources by name so they can be looked up one at a time and all shut down
 * together.
 */
package com.raltarex.nam.common.datasources;

import java.util.HashMap;
import java.util.Map;

public class WSDataSourceManager {
	
	private Map<String, WSDataSource> dataSources = new HashMap<String, WSDataSource>();
	
	public WSDataSource getDataSource(String name)
	{
		return dataSources.get(name);
	}
	
	public void addDataSource(String name, WSDataSource wsDataSource)
	{
		// A repeated name replaces the earlier instance, which shutDown then no longer reaches.
		dataSources.put(name, wsDataSource);
	}
	

	public void shutDown() {
        //shutdown all data sources
        for (Map.Entry<String, WSDataSource> entry : dataSources.entrySet()) {
            entry.getValue().shutDown();
        }
    }
}
