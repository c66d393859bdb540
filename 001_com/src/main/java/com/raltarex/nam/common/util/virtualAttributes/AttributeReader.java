package com.raltarex.nam.common.util.virtualAttributes;

import java.util.List;
import java.util.Map;

import org.apache.http.conn.ssl.SSLConnectionSocketFactory;

/**
 * Reads attribute values either by query, for database and LDAP, or by a web service call.
 */
public interface AttributeReader {
	/**
	 * Fetches the attribute values from the data source and returns as list
	 * @param name Name of the database or LDAP store as configured in the attribute query
	 * @param query Query to be executed against database for retrieving the values from fetchAttributeNames 
	 * @param fetchAttributeNames List of attributes to be fetched from LDAP, or the values of the database query's parameters in order
	 * @return List of values (each row in the list mapped to fetchAttributesNames)  
	 * @throws Exception Exception thrown in case query execution fails
	 */
	List<List<Object>> fetchAttributes(String name, String query, String[] fetchAttributeNames) throws Exception;

	/**
	 * Callers read statusCode (an Integer), reasonPhrase and Response_As_Is from the returned map.
	 * A null return means no result.
	 */
	Map<String, Object> fetchAttributes(String name, AttributeQuery attrquery, String[] fetchAttributeNames, SSLConnectionSocketFactory sslConnectionSocketFactory, boolean isOverrideHostNameVerifier) throws Exception;
}
